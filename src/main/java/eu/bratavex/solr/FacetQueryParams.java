/*
 * Carries faceted Solr query settings; defaults request zero rows, faceting on, minimum count one.
 */
package eu.bratavex.solr;

import java.util.List;

import lombok.Data;

@Data
public class FacetQueryParams {

  BasicSolrQuery basicSolrQuery;

  List<String> facetFields;

  int start = 0;

  int rows = 0;

  boolean facet = true;

  int mincount = 1;

  int offset = 0;

  int limit;
}
