/*
 * Describes which facets to compute: plain facet fields, statistics, nested and range facets, and
 * flags for citations by year and for faceting at all.
 */
package eu.bratavex.dto.request;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

public class FacetRequest {

	@Getter @Setter @NonNull public List<String> facetFields;

	@Getter @Setter
	public List<String> statFacets;

	@Getter @Setter
	public Map<String, String> nestedFacets;

	@Getter @Setter
	public Map<String, String> rangeFacets;

	@Getter @Setter
	public boolean citationsByYear = false;

	@Getter @Setter
	public boolean facet = true;


    @Override
	public String toString() {
		return "FacetRequest{, facetFields=" + facetFields + ", statFacets=" + statFacets + ", nestedFacets=" + nestedFacets + ", rangeFacets=" + rangeFacets + ", citationsByYear=" + citationsByYear + '}';
	}

	public enum Type {
		product,
		project,
		datasource,
		service,
		organization,
		person
	}

}
