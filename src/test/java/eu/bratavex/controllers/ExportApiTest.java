/*
 * Checks the export endpoints by comparing whole response bodies, line by line, with rows built
 * from the sample records. ALPHA and BETA are row templates whose %s slot takes the funder and
 * project column, so one template serves both the joined form and the one-row-per-project form.
 * The NoTitle variants leave out the header line. The HTML test counts rows and checks escaping,
 * and the browse tests check facet buckets while expecting no records. The SyGMa tests parse XML
 * with Jackson's XmlMapper and read it through JSON pointers.
 */
package eu.bratavex.controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import eu.bratavex.ApiTest;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The CSV, HTML and SyGMa exports and the browse endpoints over HTTP, answered from the sample
 * records.
 */
class ExportApiTest extends ApiTest {

	/**
	 * Header row shared by the research product CSV exports: each column name that contains a
	 * space is quoted and each single-word name is not.
	 */
	private static final String PRODUCT_HEADER = "\"Research Product\",Title,Authors,\"Publication Year\",DOI,Type,"
		+ "\"Peer Reviewed\",\"Diamond Journal\",Journal,\"Download From\",\"Publicly Funded\","
		+ "\"Funder|Project Name (GA Number)\",Access,Green,\"OA Colour\",\"Related Organizations\"";

	/**
	 * Row of the publication that has two projects; String.format fills the quoted funder column,
	 * which differs between the plain and the special export.
	 */
	private static final String ALPHA = "publication,\"Reproducible workflows for open research infrastructures\","
		+ "\"Anna Smith;Bob Jones\",2021-03-15,10.5555/alpha.2021,publication,yes,true,\"Journal of Open Research\","
		+ "\"https://doi.org/10.5555/alpha.2021\",true,%s,\"Open Access\",false,gold,"
		+ "\"National and Kapodistrian University of Athens;Delft University of Technology\"";

	/**
	 * The BETA title holds <, > and &, which the CSV keeps as they are and the HTML must escape;
	 * its funder slot is filled with an empty string, and its last two columns are empty.
	 */
	private static final String BETA = "publication,\"Closed access methods in <digital> libraries & archives\","
		+ "\"Carla Brown\",2019-07-01,10.5555/beta.2019,publication,no,false,\"Digital Library Letters\","
		+ "\"https://publisher.example.com/beta\",false,%s,\"Closed Access\",false,,";

	@Test
	void researchProductCsvHasOneRowPerRecordAfterAnOptionalHeader() {
		ResponseEntity<String> response = get("/researchProducts/fetchCsv?type=publication");
		assertEquals("attachment; filename=\"research-products.csv\"", response.getHeaders().getFirst(HttpHeaders.CONTENT_DISPOSITION));
		// The plain export joins every project of a product into one cell, separated by
		// semicolons.
		assertEquals(List.of(PRODUCT_HEADER, String.format(ALPHA, "\"EC|ALPHA(101000001);NSF|OMEGA(2100002)\""), String.format(BETA, "")),
			lines(response));
		// NoTitle exports give only the data rows; the search term narrows them to BETA.
		assertEquals(List.of(String.format(BETA, "")), lines(get("/researchProducts/fetchNoTitleCsv?search=libraries")));
	}

	@Test
	void specialCsvHasOneRowPerProjectOfEachProduct() {
		// The special export repeats ALPHA once per project, with a single funder entry in each
		// row, while BETA, which has no project, stays a single row.
		assertEquals(List.of(PRODUCT_HEADER, String.format(ALPHA, "\"EC|ALPHA(101000001)\""),
			String.format(ALPHA, "\"NSF|OMEGA(2100002)\""), String.format(BETA, "")),
			lines(get("/researchProducts/fetchSpecialCsv?type=publication")));
		// relFunder keeps only ALPHA, yet both of its project rows are still written, so the
		// filter selects products, not project rows.
		assertEquals(List.of(String.format(ALPHA, "\"EC|ALPHA(101000001)\""), String.format(ALPHA, "\"NSF|OMEGA(2100002)\"")),
			lines(get("/researchProducts/fetchSpecialNoTitleCsv?type=publication&relFunder=nsf_________::NSF||National Science Foundation")));
	}

	@Test
	void entityCsvsHoldTheColumnsOfEachEntity() {
		assertEquals(List.of("Title,Funder,\"Start date\",\"End date\",Participants",
			"\"Alpha: Open Research Infrastructure\",EC,2020-01-01,2023-12-31,"
				+ "\"National and Kapodistrian University of Athens;Delft University of Technology\"",
			"\"Omega: Scalable Data Analysis\",NSF,2018-06-01,2021-05-31,\"Delft University of Technology\""),
			lines(get("/projects/fetchCsv")));
		assertEquals(List.of("Name,Type,Compatibility,OAI-PMH,Website",
			"\"Athens Open Repository\",\"Institutional Repository\",\"OpenAIRE 4.0 (inst.&thematic. repo.)\","
				+ "\"https://repo.example.org/oai\",https://repo.example.org"),
			lines(get("/datasources/fetchCsv?country=GR")));
		// Services use the datasource columns; the compatibility cell reads "not available" and
		// the OAI-PMH cell is empty.
		assertEquals(List.of("\"Notebook Service for Researchers\",Service,\"not available\",,\"https://notebooks.example.org\""),
			lines(get("/services/fetchNoTitleCsv?country=NL")));
		assertEquals(List.of("Name,Country", "\"Delft University of Technology\",Netherlands",
			"\"National and Kapodistrian University of Athens\",Greece"), lines(get("/organizations/fetchCsv")));
		assertEquals(List.of("\"National and Kapodistrian University of Athens\",Greece"),
			lines(get("/organizations/fetchNoTitleCsv?countryCode=GR")));
		assertEquals(List.of("\"Given Name\",\"Last Name\",ORCID,Co-authors,Projects",
			"Bob,Jones,0000-0001-5109-3700,\"Anna Smith\",\"EC|ALPHA (101000001);NSF|OMEGA (2100002)\"",
			"Anna,Smith,0000-0002-1825-0097,\"Bob Jones\",\"EC|ALPHA (101000001)\""), lines(get("/persons/fetchCsv")));
	}

	@Test
	void htmlTableHasOneEscapedRowPerProduct() {
		String html = get("/researchProducts/fetchHtml?type=publication").getBody();
		// Splitting with limit -1 keeps trailing empty parts, so the number of "<tr>" is the
		// number of parts minus one; three for the two publications that the CSV tests list.
		assertEquals(3, html.split("<tr>", -1).length - 1);
		assertTrue(html.contains("<tr><td>publication</td><td>Closed access methods in &lt;digital&gt; libraries &amp; archives</td>"
			+ "<td>Carla Brown</td><td>2019-07-01</td><td>10.5555/beta.2019</td><td>https://publisher.example.com/beta</td>"
			+ "<td>Article</td><td>Digital Library Letters</td><td></td><td>Closed Access</td></tr>"), html);
		// The funder cell joins the projects the same way as the plain CSV does, but without
		// quotes.
		assertTrue(html.contains("<td>EC|ALPHA(101000001);NSF|OMEGA(2100002)</td><td>Open Access</td></tr>"), html);
		assertTrue(html.endsWith("</tbody></table>"), html);
	}

	@Test
	void browseAllGivesEveryFundingBucketAndNoRecords() {
		for (String path : List.of("researchProducts/relfunder", "researchProducts/relfundinglevel0_id",
			"researchProducts/relfundinglevel1_id", "researchProducts/relfundinglevel2_id", "projects/funder",
			"projects/fundinglevel0_id", "projects/fundinglevel1_id", "projects/fundinglevel2_id")) {
			JsonNode response = json("/browseAll/" + path);
			assertEquals(List.of(), ids(response), path);
			String facet = path.substring(path.indexOf('/') + 1);
			// In the sample records each funding bucket counts one project but two research
			// products.
			String count = path.startsWith("projects") ? "1" : "2";
			// Removing "rel" maps each product facet onto the project facet of the same level, so
			// one switch serves both lists; level 2 falls through to default.
			List<String> expected = switch (facet.replace("rel", "")) {
				case "funder" -> List.of("European Commission=" + count, "National Science Foundation=" + count);
				case "fundinglevel0_id" -> List.of("Horizon 2020 Framework Programme=" + count,
					"Directorate for Computer and Information Science and Engineering=" + count);
				case "fundinglevel1_id" -> List.of("Research and Innovation action=" + count);
				default -> List.of("Infrastructure for the European Open Science Cloud=" + count);
			};
			assertEquals(expected, buckets(response, facet), path);
		}
	}

	@Test
	void researcherWorksListsAndStreamsTheWorksOfAnOrcid() throws Exception {
		JsonNode works = json("/browseAll/researcher-works?orcid=0000-0001-5109-3700");
		assertEquals(List.of("doi_________::pub-alpha", "doi_________::soft-delta"), ids(works));
		// The header total equals the number of listed ids, so both works of the ORCID come back
		// in one page.
		assertEquals(2, works.at("/header/total").asInt());

		ResponseEntity<String> stream = get("/browseAll/researcherWorks?orcid=0000-0001-5109-3700");
		assertEquals("attachment; filename=\"researcher_works.json\"", stream.getHeaders().getFirst(HttpHeaders.CONTENT_DISPOSITION));
		// The download is a single JSON document; findValuesAsText collects every field named id
		// in document order, so no other id fields may appear.
		assertEquals(List.of("doi_________::pub-alpha", "doi_________::soft-delta"),
			JSON.readTree(stream.getBody()).findValuesAsText("id"));
	}

	@Test
	void sygmaListsThePublicationsAndDatasetsOfAProject() throws Exception {
		// XmlMapper reads the XML into a JsonNode, so elements are reached with JSON pointers just
		// like the JSON answers.
		XmlMapper xml = new XmlMapper();
		JsonNode publications = xml.readTree(get("/sygma/publications?funder=H2020&projectID=101000001&page=1").getBody());
		// page=1 is echoed back, size comes out as 10 without being given, and one publication
		// matches.
		assertEquals("1|10|1", publications.at("/header/page").asText() + "|" + publications.at("/header/size").asText()
			+ "|" + publications.at("/header/total").asText());
		JsonNode publication = publications.at("/publications/publication");
		assertEquals("doi_________::pub-alpha", publication.at("/openaireid").asText());
		assertEquals("Article|10.5555/alpha.2021|c_abf2", publication.at("/publicationtype").asText() + "|"
			+ publication.at("/doi").asText() + "|" + publication.at("/bestlicense").asText());

		// funder is lower case here and still finds the project, as the total of 1 shows.
		JsonNode datasets = xml.readTree(get("/sygma/datasets?funder=h2020&projectID=101000001").getBody());
		assertEquals("1", datasets.at("/header/total").asText());
		assertEquals("doi_________::data-gamma", datasets.at("/datasets/dataset/openaireid").asText());
		assertEquals("doi_________::pub-alpha", datasets.at("/datasets/dataset/relatedpublications/publication/openaireid").asText());
		// asText("missing") returns the default only when the node is absent, so an empty result
		// shows that the doi element is present but empty.
		assertEquals("", datasets.at("/datasets/dataset/relatedpublications/publication/doi").asText("missing"));
		// An unknown project number answers with a total of 0 instead of an error.
		assertEquals("0", xml.readTree(get("/sygma/publications?funder=H2020&projectID=999").getBody()).at("/header/total").asText());
	}

	private static List<String> lines(ResponseEntity<String> response) {
		// String.lines splits on any line terminator and drops a trailing empty line, so a final
		// newline adds no element.
		return response.getBody().lines().toList();
	}
}
