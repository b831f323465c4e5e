/*
 * Each test sends GET requests through the inherited helpers, which assert a 200 status and parse
 * the JSON. It then checks a single field, the list of record ids or the facet buckets against the
 * sample records. Lookups by id, search filters and facet counts are checked for projects,
 * datasources, services, organizations and persons, and sort order for projects.
 */
package eu.bratavex.controllers;

import com.fasterxml.jackson.databind.JsonNode;

import eu.bratavex.ApiTest;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The jobs of projects, datasources, services, organizations and persons over HTTP, answered from
 * the sample records.
 */
class EntityApiTest extends ApiTest {

	@Test
	void getByIdReturnsTheRecordOfEachEntity() {
		assertEquals("Alpha: Open Research Infrastructure", json("/projects/corda__h2020::a1b2c3").at("/project/title").asText());
		assertEquals("Athens Open Repository", json("/datasources/opendoar____::1001").at("/datasource/officialname").asText());
		// A service comes back under the datasource key, so its name is read from
		// /datasource/officialname.
		assertEquals("Alpha Compute Service", json("/services/eosc________::svc-compute").at("/datasource/officialname").asText());
		assertEquals("Delft University of Technology", json("/organizations/openorgs____::tud").at("/organization/legalname").asText());
		// A lookup by this id answers with a record whose header id is a different one, so the
		// header is checked rather than a name.
		assertEquals("openorgs____::uoa", json("/organizations/pending_org_::uoa-copy").at("/header/id").asText());
		assertEquals("Smith", json("/persons/orcid_______::0000-0002-1825-0097").at("/person/familyName").asText());
	}

	@Test
	void personOrcidLookupFindsThePersonByItsOrcid() {
		assertEquals("orcid_______::0000-0001-5109-3700", json("/persons/orcid/0000-0001-5109-3700").at("/header/id").asText());
	}

	@Test
	void searchAppliesTheFiltersOfEachEntity() {
		// The funding stream and both active-year filters together leave a single project.
		assertEquals(List.of("corda__h2020::a1b2c3"),
			ids(json("/projects/search?fundingStreamId=H2020&activeStartYear=2022&activeEndYear=2024&sortBy=startDate ASC")));
		// Both projects are linked to the same organization; endDate ASC decides that the NSF
		// project comes first.
		assertEquals(List.of("nsf_________::d4e5f6", "corda__h2020::a1b2c3"),
			ids(json("/projects/search?relOrganizationId=openorgs____::tud&sortBy=endDate ASC")));
		assertEquals(List.of("re3data_____::r3d1002"), ids(json("/datasources/search?country=NL&thematic=true")));
		assertEquals(List.of("eosc________::svc-notebook"), ids(json("/services/search?search=notebook")));
		assertEquals(List.of("openorgs____::uoa"), ids(json("/organizations/search?fullOrShortName=UoA&countryCode=GR")));
		assertEquals(List.of("orcid_______::0000-0001-5109-3700"),
			ids(json("/persons/search?lastName=jones&relProjectId=nsf_________::d4e5f6")));
	}

	@Test
	void facetSearchCountsTheFacetsOfEachEntity() {
		JsonNode projects = json("/projects/facetSearch?facetFields=funder&nestedFacets[funder]=country"
			+ "&rangeFacets[year__projectstartyear]=2018,2020&statFacets=count__country");
		// Each funder has one project; the nested country facet is read from inside the first
		// funder bucket, under the nested__ key.
		assertEquals(List.of("European Commission=1", "National Science Foundation=1"), buckets(projects, "funder"));
		assertEquals(List.of("GR=1", "NL=1"), buckets(projects.at("/body/facetResponse/facets/nested__funder/0/nestedFacets/country")));
		// The range 2018,2020 gives one bucket per year in the range, including 2019 with a count
		// of 0.
		assertEquals(List.of("2018=1", "2019=0", "2020=1"), buckets(projects, "projectstartyear"));
		// A count__ stat facet gives a single bucket named after the field; here two records have
		// a country.
		assertEquals(List.of("country=2"), buckets(projects, "count__country"));

		JsonNode datasources = json("/datasources/facetSearch?facetFields=datasourcetypename&statFacets=count__country");
		assertEquals(List.of("Data Repository=1", "Institutional Repository=1"), buckets(datasources, "datasourcetypename"));
		assertEquals(List.of("country=2"), buckets(datasources, "count__country"));
		assertEquals(List.of("Service=2"), buckets(json("/services/facetSearch?facetFields=eosctype"), "eosctype"));
		// For organizations the stat is taken over relfunder rather than country.
		JsonNode organizations = json("/organizations/facetSearch?facetFields=countrynojurisdiction&statFacets=count__relfunder");
		assertEquals(List.of("GR=1", "NL=1"), buckets(organizations, "countrynojurisdiction"));
		assertEquals(List.of("relfunder=2"), buckets(organizations, "count__relfunder"));
		assertEquals(List.of("ALPHA=2", "OMEGA=1"), buckets(json("/persons/facetSearch?facetFields=relproject"), "relproject"));
	}

	@Test
	void defaultFacetSearchCountsTheFacetsOfTheFilteredRecords() {
		assertEquals(List.of("Horizon 2020 Framework Programme=1"),
			buckets(json("/projects/defaultFacetSearch?country=GR&facetFields=fundinglevel0_id"), "fundinglevel0_id"));
		assertEquals(List.of("OpenAIRE Data (funded, referenced datasets)=1"), buckets(
			json("/datasources/defaultFacetSearch?thematic=true&facetFields=datasourcecompatibilityname"), "datasourcecompatibilityname"));
		assertEquals(List.of("NL=1"), buckets(json("/services/defaultFacetSearch?search=notebook&facetFields=country"), "country"));
		assertEquals(List.of("European Commission=2", "National Science Foundation=1"),
			buckets(json("/organizations/defaultFacetSearch?facetFields=relfunder"), "relfunder"));
		// Both the relProject and the givenName filter narrow the persons before counting, which
		// leaves one person in Greece.
		assertEquals(List.of("Greece=1"),
			buckets(json("/persons/defaultFacetSearch?relProject=corda__h2020::a1b2c3||ALPHA&givenName=anna&facetFields=relorganizationcountry"),
				"relorganizationcountry"));
	}
}
