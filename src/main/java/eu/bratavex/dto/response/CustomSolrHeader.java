/*
 * Holds query, filter, facet and paging metadata for a search result. Lombok's @Data generates the
 * accessors, equals, hashCode and toString.
 */
package eu.bratavex.dto.response;

import java.util.List;

import lombok.Data;

@Data
public class CustomSolrHeader {

    private String query;
    private List<String> fq;
    private List<String> facetField;
    private String debugQuery;
    private String debugFq;
    private long total;
    private int page;
    private int size;
    private String cursorMark;

}
