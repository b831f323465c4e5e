/*
 * Feeds CustomSolrBodyMapperImpl a hand-built QueryResponse and checks the CustomSolrBody it
 * returns. The raw NamedList carries stored documents, classic facet_fields counts and JSON
 * facets. The two helpers at the bottom build the JSON facet shape: buckets wraps bucket lists
 * under "buckets", and bucket gives each one a val, a count and at most one sub-facet. The
 * expected values show how each facet is mapped: it stays keyed by its Solr name, its display name
 * is the part after "||", its count becomes a string, and its type follows from its shape.
 */
package eu.bratavex.mappers.response;

import eu.bratavex.dto.response.CustomSolrBody;
import eu.bratavex.dto.response.FacetResponse.FacetFields;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.util.NamedList;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * How a Solr response with term and JSON facets becomes the response body.
 */
class CustomSolrBodyMapperTest {

	@Test
	void resultsAreTheStoredRecordsAndJsonFacetsBecomeNamedBuckets() {
		// Only the __json field is set, and the expected result is that raw JSON string itself,
		// not a parsed object or the other document fields.
		SolrDocumentList documents = new SolrDocumentList();
		SolrDocument document = new SolrDocument();
		document.setField("__json", "{\"header\":{\"id\":\"a\"}}");
		documents.add(document);

		// The top-level "count" entry and the prefix-less "unprefixed" number are both expected to
		// be missing from the facet map, while the count__ and sum__ numbers are kept as stat
		// facets.
		NamedList<Object> facets = new NamedList<>();
		facets.add("count", 6L);
		facets.add("relfunder", buckets(bucket("ec::EC||European Commission", 2,
			"resulttypeid", buckets(bucket("ec::EC::H2020||Horizon 2020", 1, null, null)))));
		// A Date bucket value is expected to be named by its year alone, "2020", typed terms and
		// given no nested map.
		facets.add("projectstartdate", buckets(bucket(new Date(1593561600000L), 3, null, null)));
		facets.add("count__country", 2);
		facets.add("sum__citation_count", 27.0);
		facets.add("unprefixed", 5);

		// The classic facet_counts/facet_fields form holds plain name-to-count pairs; funder from
		// here lands in the same map as the JSON facets.
		NamedList<Object> funderCounts = new NamedList<>();
		funderCounts.add("nsf::NSF||National Science Foundation", 4);
		NamedList<Object> facetFields = new NamedList<>();
		facetFields.add("funder", funderCounts);
		NamedList<Object> facetCounts = new NamedList<>();
		facetCounts.add("facet_fields", facetFields);

		NamedList<Object> response = new NamedList<>();
		response.add("response", documents);
		response.add("facet_counts", facetCounts);
		response.add("facets", facets);

		CustomSolrBody body = new CustomSolrBodyMapperImpl().toCustomSolrBody(new QueryResponse(response, null));

		assertEquals(List.of("{\"header\":{\"id\":\"a\"}}"), body.getResults());
		Map<String, List<FacetFields>> result = body.getFacetResponse().getFacets();
		assertEquals(Set.of("funder", "relfunder", "projectstartdate", "count__country", "sum__citation_count"), result.keySet());
		FacetFields termFunder = result.get("funder").get(0);
		assertEquals(List.of("nsf::NSF||National Science Foundation", "National Science Foundation", "4", "terms"),
			List.of(termFunder.getId(), termFunder.getName(), termFunder.getCount(), termFunder.getType()));
		// A bucket that carries a sub-facet is typed nested and keeps its children under the
		// sub-facet name; the child, having no sub-facet, is typed terms.
		FacetFields funder = result.get("relfunder").get(0);
		assertEquals(List.of("ec::EC||European Commission", "European Commission", "2", "nested"),
			List.of(funder.getId(), funder.getName(), funder.getCount(), funder.getType()));
		FacetFields level = funder.getNestedFacets().get("resulttypeid").get(0);
		assertEquals(List.of("Horizon 2020", "1", "terms"), List.of(level.getName(), level.getCount(), level.getType()));
		assertEquals("2020", result.get("projectstartdate").get(0).getName());
		assertEquals("terms", result.get("projectstartdate").get(0).getType());
		assertNull(result.get("projectstartdate").get(0).getNestedFacets());
		// For count__country the part after the double underscore becomes the name; for
		// sum__citation_count that part becomes the id, and the double 27.0 stays "27.0".
		FacetFields count = result.get("count__country").get(0);
		assertEquals(List.of("country", "2", "count"), List.of(count.getName(), count.getCount(), count.getType()));
		FacetFields sum = result.get("sum__citation_count").get(0);
		assertEquals(List.of("citation_count", "27.0", "sum"), List.of(sum.getId(), sum.getCount(), sum.getType()));
	}

	/**
	 * Wraps the given buckets under the "buckets" key, the shape every bucketed JSON facet takes
	 * here.
	 */
	private static NamedList<Object> buckets(NamedList<?>... buckets) {
		NamedList<Object> facet = new NamedList<>();
		facet.add("buckets", List.of(buckets));
		return facet;
	}

	/**
	 * A null subFacet makes a leaf bucket; otherwise subBuckets, usually built by buckets, is
	 * added under that name.
	 */
	private static NamedList<Object> bucket(Object value, long count, String subFacet, NamedList<Object> subBuckets) {
		NamedList<Object> bucket = new NamedList<>();
		bucket.add("val", value);
		bucket.add("count", count);
		if (subFacet != null) {
			bucket.add(subFacet, subBuckets);
		}
		return bucket;
	}
}
