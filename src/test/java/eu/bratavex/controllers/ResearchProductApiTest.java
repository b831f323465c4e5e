/*
 * Sends research product queries through the inherited helpers and compares the returned record
 * ids, in order, with the sample records. The searchOr tests also read header.query, the Solr
 * query the service built, to show how text clauses and filters are combined. The facet tests read
 * term, nested, range, stat and citations-by-year buckets from a single response. byDOI posts a
 * JSON body through the TestRestTemplate directly.
 */
package eu.bratavex.controllers;

import com.fasterxml.jackson.databind.JsonNode;

import eu.bratavex.ApiTest;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The research product jobs over HTTP, answered from the sample records.
 */
class ResearchProductApiTest extends ApiTest {

	@Test
	void getByIdFindsARecordByItsIdAndByItsDuplicateId() {
		assertEquals("doi_________::pub-alpha", json("/researchProducts/doi_________::pub-alpha").at("/header/id").asText());
		// A lookup by this other id answers with pub-alpha, so both its header id and its title
		// are those of pub-alpha.
		JsonNode duplicate = json("/researchProducts/dedup_wf_001::pub-alpha-copy");
		assertEquals("doi_________::pub-alpha", duplicate.at("/header/id").asText());
		assertEquals("Reproducible workflows for open research infrastructures", duplicate.at("/result/maintitle").asText());
	}

	@Test
	void searchAppliesEveryFilter() {
		// The repeated type values act as alternatives, since both a dataset and a publication
		// come back; relFunder narrows them, and DESC puts the later publication date first.
		JsonNode response = json("/researchProducts/search?type=publication&type=dataset&relFunder=ec__________::EC||European Commission"
			+ "&sortBy=publicationDate DESC");
		assertEquals(List.of("doi_________::data-gamma", "doi_________::pub-alpha"), ids(response));
		assertEquals(2, response.at("/header/total").asInt());

		assertEquals(List.of("doi_________::pub-beta"),
			ids(json("/researchProducts/search?search=libraries&bestOpenAccessRightLabel=CLOSED&fromPublicationYear=2019&toPublicationYear=2019")));
		// authorOrcid accepts AND and NOT between ORCIDs: products of the first author that lack
		// the second.
		assertEquals(List.of("doi_________::data-gamma", "doi_________::other-zeta"),
			ids(json("/researchProducts/search?authorOrcid=0000-0002-1825-0097 AND NOT 0000-0001-5109-3700")));
		// A leading NOT alone excludes the ORCID; together with type=publication only pub-beta is
		// left.
		assertEquals(List.of("doi_________::pub-beta"),
			ids(json("/researchProducts/search?authorOrcid=NOT 0000-0001-5109-3700&type=publication")));
	}

	@Test
	void searchOrWidensTheTextClausesAndAndsTheFilters() {
		JsonNode response = json("/researchProducts/searchOr?search=survey&mainTitle=climate&country=NL");
		// The ORed text clauses are grouped and ANDed with the filter group, so data-gamma, which
		// matches a text clause, drops out for not being in NL.
		assertEquals("(__all:(survey) OR resulttitle:(climate)) AND (country:(NL))", response.at("/header/query").asText());
		assertEquals(List.of("doi_________::data-epsilon"), ids(response));
		// With libraries as the text term, pub-beta matches as well; publicationDate ASC decides
		// the order of the two.
		assertEquals(List.of("doi_________::data-epsilon", "doi_________::pub-beta"),
			ids(json("/researchProducts/searchOr?search=libraries&mainTitle=climate&country=NL&sortBy=publicationDate ASC")));
	}

	@Test
	void hasProjectRelKeepsTheProductsWithOrWithoutAProject() {
		assertEquals(List.of("doi_________::data-gamma", "doi_________::pub-alpha", "doi_________::soft-delta"),
			ids(json("/researchProducts/search?hasProjectRel=true")));
		// The two answers share no id, so the flag splits the products into those with a project
		// and those without.
		assertEquals(List.of("doi_________::data-epsilon", "doi_________::other-zeta", "doi_________::pub-beta"),
			ids(json("/researchProducts/search?hasProjectRel=false")));
	}

	@Test
	void searchOrWithoutFiltersOrsTheTextClauses() {
		JsonNode response = json("/researchProducts/searchOr?search=survey&mainTitle=climate&sortBy=publicationDate ASC");
		// With no filter, the query is only the ORed text clauses, without parentheses or an AND
		// group.
		assertEquals("__all:(survey) OR resulttitle:(climate)", response.at("/header/query").asText());
		assertEquals(List.of("doi_________::data-epsilon", "doi_________::data-gamma"), ids(response));
	}

	@Test
	void facetSearchCountsTermNestedRangeStatAndCitationsByYearFacets() {
		JsonNode response = json("/researchProducts/facetSearch?type=publication&type=dataset&facetFields=relfunder"
			+ "&nestedFacets[relfunder]=resulttypeid&rangeFacets[year__resultacceptanceyear]=2018,2020"
			+ "&statFacets=sum__citation_count&citationsByYear=true&size=0");
		// size=0 returns no records, while header.total still counts the four matches that the
		// facets are computed over.
		assertEquals(4, response.at("/header/total").asInt());
		assertEquals(List.of(), ids(response));
		assertEquals(List.of("European Commission=2", "National Science Foundation=1"), buckets(response, "relfunder"));
		assertEquals(List.of("dataset=1", "publication=1"),
			buckets(response.at("/body/facetResponse/facets/nested__relfunder/0/nestedFacets/resulttypeid")));
		// The range asks for 2018 to 2020, so 2020 appears with a count of 0.
		assertEquals(List.of("2018=1", "2019=1", "2020=0"), buckets(response, "resultacceptanceyear"));
		// A sum__ stat gives a single bucket named after the field, holding the sum as a decimal.
		assertEquals(List.of("citation_count=20.0"), buckets(response, "sum__citation_count"));
		// The citations-by-year facet has one bucket per year; entries 21 and 22 of the list are
		// the buckets named 2021 and 2022.
		assertEquals(List.of("2021=1", "2022=1"), buckets(response, "citationsByYear").subList(21, 23));
	}

	@Test
	void defaultFacetSearchCountsTheFacetsOfTheFilteredRecords() {
		JsonNode response = json("/researchProducts/defaultFacetSearch?country=GR&facetFields=resulttypeid&facetFields=country");
		assertEquals(List.of("dataset=1", "other=1", "publication=1"), buckets(response, "resulttypeid"));
		// The NL bucket comes from a product that passes the GR filter and also has NL as a
		// country.
		assertEquals(List.of("GR=3", "NL=1"), buckets(response, "country"));
	}

	@Test
	void byDoiFindsEachDoiWithinTheCountry() {
		Map<String, List<String>> body = Map.of("doiArray", List.of("10.5555/alpha.2021", "10.5555/beta.2019"));
		// The map is sent as a JSON body holding doiArray; country narrows the lookup, so for GR
		// only pub-alpha remains.
		JsonNode response = json(rest.postForEntity("/researchProducts/byDOI?country=NL", body, String.class), HttpStatus.OK);
		assertEquals(List.of("doi_________::pub-alpha", "doi_________::pub-beta"), ids(response));
		response = json(rest.postForEntity("/researchProducts/byDOI?country=GR", body, String.class), HttpStatus.OK);
		assertEquals(List.of("doi_________::pub-alpha"), ids(response));
	}
}
