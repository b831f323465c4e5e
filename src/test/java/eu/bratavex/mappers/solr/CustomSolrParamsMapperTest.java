/*
 * Drives CustomSolrParamsMapperImpl through each mapping it offers: plain, OR-mode, id, pid and
 * cursor searches, plus JSON facets. It then reads back the query, filter queries, paging, sort
 * and facet JSON that the mapper produces. The expected strings fix the rules a change must keep.
 * The type filter comes first in each fq list, each request filter gets its own fq in a fixed
 * order, and Solr special characters are escaped. Free text must have balanced brackets and
 * quotes, and the record identifier is the last sort clause. Invalid input is expected to raise
 * SyntaxErrorException instead of reaching Solr.
 */
package eu.bratavex.mappers.solr;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import eu.bratavex.dto.request.FacetRequest;
import eu.bratavex.dto.request.OrganizationRequest;
import eu.bratavex.dto.request.PersonRequest;
import eu.bratavex.dto.request.ProjectRequest;
import eu.bratavex.dto.request.ResearchProductRequest;
import eu.bratavex.exception.SyntaxErrorException;
import eu.bratavex.solr.CustomSolrParams;

import java.time.LocalDate;
import java.time.Year;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrQuery.SortClause;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Solr params each request mapping builds, through the mapper the services use.
 */
class CustomSolrParamsMapperTest {

	/**
	 * Instantiated directly, without a container; each test builds fresh requests, so one shared
	 * mapper is enough.
	 */
	private final CustomSolrParamsMapper mapper = new CustomSolrParamsMapperImpl();

	@Test
	void searchPutsTheDefaultsFirstAndEachFilterInItsOwnEscapedFq() {
		ResearchProductRequest request = new ResearchProductRequest();
		request.setSearch("open science");
		request.setType(new String[] { "publication" });
		request.setRelFunder(new String[] { "ec__________::EC||European Commission", "nsf" });
		// The first pid is a quoted phrase with a stray inner quote, so it stays a phrase and only
		// the inner quote is escaped; the second is bare, so its slash and space are escaped.
		request.setPid(new String[] { "\"10.5555/a\"b\"", "10.1/x y" });
		request.setPage(2);
		request.setSize(5);

		CustomSolrParams params = mapper.toCustomSolrParams(request);

		assertEquals("__all:(open science)", params.getBasicSolrQuery().getQuery());
		// The fq order is pid, type, funder, although the setters ran type, funder, pid, so the
		// order comes from the mapper and not from the request; values within one filter are ORed.
		assertEquals(List.of("oaftype:result",
			"pid:(\"10.5555/a\\\"b\" OR 10.1\\/x\\ y)",
			"resulttypeid:(publication)",
			"relfunder:(ec__________\\:\\:EC\\|\\|European\\ Commission OR nsf)"), params.getBasicSolrQuery().getFq());
		// Start is page times size, 2 × 5 = 10, so pages count from zero.
		assertEquals(10, params.getStart());
		assertEquals(5, params.getRows());
		// With no sortBy, relevance comes first and the record identifier breaks ties.
		assertEquals(List.of(SortClause.desc("score"), SortClause.asc("__indexrecordidentifier")), params.getSort());
	}

	@Test
	void freeTextKeepsItsSyntaxOnlyWhenBalanced() {
		ResearchProductRequest request = new ResearchProductRequest();
		// Surrounding spaces are trimmed, and field syntax, parentheses and quotes are kept, but
		// the bare slash in 10.1/x is still escaped.
		request.setSearch(" title:(open OR \"closed access\") 10.1/x ");
		assertEquals("__all:(title:(open OR \"closed access\") 10.1\\/x)",
			mapper.toCustomSolrParams(request).getBasicSolrQuery().getQuery());

		// An unclosed parenthesis or an unclosed quote is rejected instead of being sent to Solr.
		request.setSearch("(open");
		assertThrows(SyntaxErrorException.class, () -> mapper.toCustomSolrParams(request));
		request.setSearch("\"open");
		assertThrows(SyntaxErrorException.class, () -> mapper.toCustomSolrParams(request));
	}

	@Test
	void existenceFlagsNegateWithFalseAndTheObjectIdentifierCannotNegate() {
		ProjectRequest project = new ProjectRequest();
		project.setHasFunder(false);
		// A leading minus in the object identifier is escaped, so the value is matched literally
		// and not read as a negation.
		project.setObjIdentifier("-corda::1");
		CustomSolrParams params = mapper.toCustomSolrParams(project);
		// With no search text the query is __all:(*:*); hasFunder false appends a negated
		// existence clause to the query, not to fq.
		assertEquals("__all:(*:*) AND -funder:*", params.getBasicSolrQuery().getQuery());
		assertEquals(List.of("oaftype:project", "__indexrecordidentifier:\\-corda\\:\\:1"), params.getBasicSolrQuery().getFq());

		ResearchProductRequest product = new ResearchProductRequest();
		product.setHasFunderRel(true);
		product.setHasPersonRel(false);
		product.setIsGreen(false);
		params = mapper.toCustomSolrParams(product);
		assertEquals("__all:(*:*) AND relfunder:*", params.getBasicSolrQuery().getQuery());
		// The flags land in different places: hasFunderRel goes into the query, hasPersonRel false
		// becomes a negated fq, and isGreen becomes a literal false match rather than an existence
		// test.
		assertEquals(List.of("oaftype:result", "-orcidtypevalue:*", "isgreen:false"), params.getBasicSolrQuery().getFq());
	}

	@Test
	void sortMapsEachSortByFieldAndEndsOnTheRecordIdentifier() {
		ResearchProductRequest request = new ResearchProductRequest();
		// sortBy is a comma-separated list of API field and direction pairs; each field is renamed
		// to its Solr field, and an explicit sort drops the default score clause.
		request.setSortBy("publicationDate ASC, citationCount DESC");
		assertEquals(List.of(SortClause.asc("resultdateofacceptance"), SortClause.desc("citation_count"),
			SortClause.asc("__indexrecordidentifier")), mapper.toCustomSolrParams(request).getSort());

		ProjectRequest project = new ProjectRequest();
		project.setSortBy("endDate DESC");
		// The cursor variant applies the same mapping and the same closing identifier clause.
		assertEquals(List.of(SortClause.desc("projectenddate"), SortClause.asc("__indexrecordidentifier")),
			mapper.toCustomCursorSolrParams(project).getSort());
	}

	@Test
	void orModeOrsTheTextClausesAndMovesTheRequestFiltersIntoTheQuery() {
		ResearchProductRequest request = new ResearchProductRequest();
		request.setSearch("x");
		request.setMainTitle("y");
		request.setSdg(new String[] { "a" });
		request.setFos(new String[] { "b" });

		CustomSolrParams params = mapper.toCustomSolrOrParams(request);

		// The text clauses, search and mainTitle, are ORed in one group and the list filters are
		// ORed in another, with AND joining the two groups; only the type filter is left in fq.
		assertEquals("(__all:(x) OR resulttitle:(y)) AND (sdg:(a) OR fos:(b))", params.getBasicSolrQuery().getQuery());
		assertEquals(List.of("oaftype:result"), params.getBasicSolrQuery().getFq());
	}

	@Test
	void idLookupsMatchTheIdOrTheDuplicateIdOfOneRecord() {
		ResearchProductRequest product = new ResearchProductRequest();
		product.setId(new String[] { "doi::a" });
		CustomSolrParams params = mapper.toCustomIdSolrParams(product);
		// An id lookup matches either the main identifier or the duplicate id, at start 0 with a
		// single row.
		assertEquals("__indexrecordidentifier:(doi\\:\\:a) OR dupid:(doi\\:\\:a)", params.getBasicSolrQuery().getQuery());
		assertEquals(0, params.getStart());
		assertEquals(1, params.getRows());

		OrganizationRequest organization = new OrganizationRequest();
		organization.setId(new String[] { " openorgs::x " });
		// For organizations the id is trimmed, and dupid is matched as an unescaped quoted phrase
		// instead of an escaped group.
		assertEquals("__indexrecordidentifier:(openorgs\\:\\:x) OR dupid:\"openorgs::x\"",
			mapper.toCustomIdSolrParams(organization).getBasicSolrQuery().getQuery());

		product.setId(new String[] { "a", "b" });
		// More than one id is rejected.
		assertThrows(SyntaxErrorException.class, () -> mapper.toCustomIdSolrParams(product));
	}

	@Test
	void orcidLookupQueriesThePersonPid() {
		PersonRequest person = new PersonRequest();
		person.setId(new String[] { "0000-0002-1825-0097" });
		CustomSolrParams params = mapper.toCustomPidSolrParams(person);
		// Hyphens in the ORCID are escaped, and the lookup uses the pid field with the person type
		// filter.
		assertEquals("pid:(0000\\-0002\\-1825\\-0097)", params.getBasicSolrQuery().getQuery());
		assertEquals(List.of("oaftype:person"), params.getBasicSolrQuery().getFq());
	}

	@Test
	void authorOrcidExpressionsKeepTheirOperators() {
		ResearchProductRequest request = new ResearchProductRequest();
		request.setAuthorOrcid(new String[] { "0000-0001 or \"0000-0002\"", "\"0000-0003" });
		// Lowercase "or" becomes OR, quotes are dropped even when unbalanced, and each id is
		// quoted with the ||orcid suffix; the index is 1 because index 0 holds the type filter.
		assertEquals("orcidtypevalue:(\"0000-0001||orcid\" OR \"0000-0002||orcid\" OR \"0000-0003||orcid\")",
			mapper.toCustomSolrParams(request).getBasicSolrQuery().getFq().get(1));
	}

	@Test
	void publicationDatesAndYearsBecomeRangesWithOpenBounds() {
		ResearchProductRequest request = new ResearchProductRequest();
		request.setFromPublicationDate(LocalDate.of(2020, 1, 1));
		request.setPubDateOp("NOT");
		// The third part of a range is its own operator: "not" puts that range alone into a
		// negated fq, while plain ranges are ORed in one fq, and an empty side becomes *.
		// pubDateOp NOT likewise negates the fromPublicationDate bound.
		request.setPublicationDateRange(new String[] { "2019-01-01,2019-12-31", ",2018-06-30", "2021-01-01,,not" });
		request.setFromPublicationYear(Year.of(2019));
		request.setPublicationYear(new String[] { "2021", "2022" });

		// Each start date is set to T00:00:00Z and each end date is stretched to T23:59:59Z, so a
		// range covers whole days; years use the separate resultacceptanceyear field.
		assertEquals(List.of("oaftype:result",
			"-resultdateofacceptance:[2020-01-01T00:00:00Z TO *]",
			"-resultdateofacceptance:[2021-01-01T00:00:00Z TO *]",
			"(resultdateofacceptance:[2019-01-01T00:00:00Z TO 2019-12-31T23:59:59Z] OR resultdateofacceptance:[* TO 2018-06-30T23:59:59Z])",
			"resultacceptanceyear:([2019 TO *])",
			"resultacceptanceyear:(2021 OR 2022)"), mapper.toCustomSolrParams(request).getBasicSolrQuery().getFq());

		// A value without a comma, non-date text, and any operator other than not are each
		// rejected; the range string doubles as the failure message.
		for (String range : List.of("2020-01-01", "x,y", "2020-01-01,2020-02-01,AND")) {
			request.setPublicationDateRange(new String[] { range });
			assertThrows(SyntaxErrorException.class, () -> mapper.toCustomSolrParams(request), range);
		}
	}

	@Test
	void projectYearsFillTheirTemplatesAndAnActiveRangeNeedsBothEnds() {
		ProjectRequest request = new ProjectRequest();
		request.setStartYear(Year.of(2020));
		request.setActiveStartYear(Year.of(2019));
		request.setActiveEndYear(Year.of(2021));
		request.setFundingStreamId(new String[] { "H2020" });
		// startYear covers the whole year of projectstartdate. The active pair selects projects
		// that overlap 2019–2021: started by the end year and ending from the start year. A
		// funding stream is matched at any of the three levels.
		assertEquals(List.of("oaftype:project",
			"projectstartdate:[2020-01-01T00:00:00Z TO 2020-12-31T23:59:59Z]",
			"(projectstartyear:[* TO 2021] AND projectendyear:[2019 TO *])",
			"(fundinglevel0_name:(H2020) OR fundinglevel1_name:(H2020) OR fundinglevel2_name:(H2020))"),
			mapper.toCustomSolrParams(request).getBasicSolrQuery().getFq());

		// An active start year without an active end year is rejected.
		request.setActiveEndYear(null);
		assertThrows(SyntaxErrorException.class, () -> mapper.toCustomSolrParams(request));
	}

	@Test
	void jsonFacetHoldsTermsNestedRangeStatAndCitationsByYearFacets() throws Exception {
		FacetRequest facetRequest = new FacetRequest();
		facetRequest.setFacetFields(List.of("relfunder"));
		facetRequest.setNestedFacets(Map.of("fos", "sdg"));
		Map<String, String> ranges = new LinkedHashMap<>();
		ranges.put("year__resultacceptanceyear", "2018,2020");
		ranges.put("date__projectstartdate", "2015,NOW,funder");
		// year__broken has only one bound, so it is expected to be left out of the facet JSON
		// without an exception, unlike a bad publication date range.
		ranges.put("year__broken", "2018");
		facetRequest.setRangeFacets(ranges);
		facetRequest.setStatFacets(List.of("sum__citation_count", "count__country"));
		facetRequest.setCitationsByYear(true);

		// The last argument, 10, sets the limit of top-level term facets and the facet limit;
		// sub-facets use limit 5 and mincount 1.
		CustomSolrParams params = mapper.toCustomSolrParams(new ResearchProductRequest(), facetRequest, 10);
		JsonNode json = new ObjectMapper().readTree(params.getJsonFacet());

		assertEquals("{\"type\":\"terms\",\"field\":\"relfunder\",\"limit\":10}", json.get("relfunder").toString());
		assertEquals("{\"type\":\"terms\",\"field\":\"fos\",\"limit\":10,\"mincount\":1,\"facet\":"
			+ "{\"sdg\":{\"type\":\"terms\",\"field\":\"sdg\",\"limit\":5,\"mincount\":1}}}", json.get("nested__fos").toString());
		// The year range "2018,2020" gives end 2021, one past the upper bound, so that the 2020
		// bucket is included. The date range turns 2015 into the start of that year and keeps NOW,
		// and its third part adds a terms sub-facet.
		assertEquals("{\"type\":\"range\",\"field\":\"resultacceptanceyear\",\"start\":2018,\"end\":2021,\"gap\":1}",
			json.get("resultacceptanceyear").toString());
		assertEquals("{\"type\":\"range\",\"field\":\"projectstartdate\",\"start\":\"2015-01-01T00:00:00Z\",\"end\":\"NOW\","
			+ "\"gap\":\"+1YEAR\",\"facet\":{\"funder\":{\"type\":\"terms\",\"field\":\"funder\",\"limit\":5,\"mincount\":1}}}",
			json.get("projectstartdate").toString());
		assertNull(json.get("broken"));
		// Stat facets become plain function strings: sum__ gives sum(field) and count__ gives
		// unique(field).
		assertEquals("sum(citation_count)", json.get("sum__citation_count").asText());
		assertEquals("unique(country)", json.get("count__country").asText());
		// citationsByYear is a year range from 2000 to the current year that sums citation_count
		// per bucket; unlike requested ranges, its end is not raised by one.
		assertEquals("{\"type\":\"range\",\"field\":\"resultacceptanceyear\",\"start\":2000,\"end\":" + Year.now().getValue()
			+ ",\"gap\":1,\"facet\":{\"sum_citationcount\":\"sum(citation_count)\"}}", json.get("citationsByYear").toString());
		assertEquals(10, params.getFacetLimit());
		assertTrue(params.isFacet());

		// An empty FacetRequest yields no JSON facet at all, and browse-all sets the term limit to
		// -1, which Solr reads as no limit.
		assertNull(mapper.toCustomSolrParams(new ResearchProductRequest(), new FacetRequest(), 10).getJsonFacet());
		assertEquals(-1, new ObjectMapper().readTree(mapper.toCustomSolrParamsForBrowseAll(new ProjectRequest(), facetRequest)
			.getJsonFacet()).get("relfunder").get("limit").asInt());
	}
}
