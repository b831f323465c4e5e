package eu.bratavex.dto.response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Facets keyed by facet name, each a list of buckets.
 */
@Data
public class FacetResponse {

	/**
	 * A HashMap, so the order of facet names in the response is not kept.
	 */
	private Map<String, List<FacetFields>> facets = new HashMap<>();

	/**
	 * One bucket: the indexed value as id, its display name, the count (or the stat value) and
	 * the facet type ("terms", "nested", "count" or "sum"). A nested bucket holds its sub-facets.
	 */
	@Data
	public static class FacetFields {
		private String id;
		private String name;
		/**
		 * A String, so a sum can be carried as well as an integer count.
		 */
		private String count;
		private String type;
		/**
		 * Has the same shape as facets, so nesting can go to any depth.
		 */
		private Map<String, List<FacetFields>> nestedFacets;
	}
}
