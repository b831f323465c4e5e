/*
 * Mutable Lombok bean that groups the inputs of one Solr query; SygmaService gets it from
 * CustomSolrParamsMapper and passes it unchanged to SolrRepository.query.
 */
package eu.bratavex.solr;

import java.util.List;
import java.util.Map;

import lombok.Data;

import org.apache.solr.client.solrj.SolrQuery;

@Data
public class CustomSolrParams {
	BasicSolrQuery basicSolrQuery;
	List<String> facetFields;

	Map<String, String> nestedFacets;

	Map<String, String> rangeFacets;

	String jsonFacet;

	int start;
	int rows;

	String cursorMark;

	/**
	 * These initializers give every new instance facet false, mincount 1, offset 0 and debugQuery
	 * true, while the other int fields start at zero.
	 */
	boolean facet = false;

	int mincount = 1;

	int offset = 0;

	int facetLimit;

	List<SolrQuery.SortClause> sort;

	boolean debugQuery = true;

	public CustomSolrParams() {
	}

	@Override
	public String toString() {
		return "CustomSolrParams{" +
			"basicSolrQuery=" + basicSolrQuery +
			", facetFields=" + facetFields +
			", nestedFacets=" + nestedFacets +
			", rangeFacets=" + rangeFacets +
			", start=" + start +
			", rows=" + rows +
			", cursorMark='" + cursorMark + '\'' +
			", facet=" + facet +
			", mincount=" + mincount +
			", offset=" + offset +
			", facetLimit=" + facetLimit +
			", jsonFacet='" + jsonFacet + '\'' +
			", debugQuery=" + debugQuery +
			", sort='" + sort + '\'' +
			'}';
	}
}
