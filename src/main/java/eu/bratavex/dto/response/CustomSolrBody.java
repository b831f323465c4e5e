package eu.bratavex.dto.response;

import com.fasterxml.jackson.annotation.JsonRawValue;

import java.util.List;

import lombok.Data;

/**
 * The records of one page, each the raw stored JSON of a record, and the facets computed for the
 * whole result set.
 */
@Data
public class CustomSolrBody {

	/**
	 * Written without quoting or escaping, so each string must already be valid JSON.
	 */
	@JsonRawValue
	private List<String> results;

	private FacetResponse facetResponse;

}
