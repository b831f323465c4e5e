/*
 * Implements the header mapper directly as a Spring component, with null-tolerant accessors for
 * nested values. Each overload returns null only when all of its object arguments are null.
 * Otherwise it fills what is present and leaves the rest at the header's defaults. The total comes
 * from numFound and falls back to 0 when there is no result list.
 */
package eu.bratavex.mappers.response;

import eu.bratavex.dto.request.EntityRequest;
import eu.bratavex.dto.response.CustomSolrHeader;
import eu.bratavex.solr.BasicSolrQuery;
import eu.bratavex.solr.CustomSolrParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocumentList;
import org.springframework.stereotype.Component;

@Component
public class CustomSolrHeaderMapperImpl implements CustomSolrHeaderMapper {

    @Override
    public CustomSolrHeader toSearchHeader(QueryResponse queryResponse, int page, int size) {
        if (queryResponse == null) {
            return null;
        }

        CustomSolrHeader customSolrHeader = new CustomSolrHeader();

        if (queryResponse != null) {
            customSolrHeader.setTotal(queryResponseResultsNumFound(queryResponse));
            customSolrHeader.setCursorMark(queryResponse.getNextCursorMark());
        }
        customSolrHeader.setPage(page);
        customSolrHeader.setSize(size);
        // The literal "query" is written here, matching the interface mapping.
        customSolrHeader.setQuery("query");

        return customSolrHeader;
    }

    @Override
    public CustomSolrHeader toSearchHeader(QueryResponse queryResponse, EntityRequest entityRequest) {
        if (queryResponse == null && entityRequest == null) {
            return null;
        }

        CustomSolrHeader customSolrHeader = new CustomSolrHeader();

        if (queryResponse != null) {
            customSolrHeader.setTotal(queryResponseResultsNumFound(queryResponse));
        }
        // Page and size are copied only when they are set, so a missing value keeps the header's
        // default.
        if (entityRequest != null) {
            if (entityRequest.getPage() != null) {
                customSolrHeader.setPage(entityRequest.getPage());
            }
            if (entityRequest.getSize() != null) {
                customSolrHeader.setSize(entityRequest.getSize());
            }
            // This overload takes the cursor mark from the request as sent, whereas the
            // three-argument form takes Solr's next cursor mark from the response.
            customSolrHeader.setCursorMark(entityRequest.getCursorMark());
        }
        // The query field carries Solr's parsed debug query, or null when the request ran without
        // debug.
        customSolrHeader.setQuery(mapDebugQuery(queryResponse));

        return customSolrHeader;
    }

    @Override
    public CustomSolrHeader toSearchHeader(QueryResponse queryResponse, EntityRequest entityRequest, CustomSolrParams customSolrParams) {
        if (queryResponse == null && entityRequest == null && customSolrParams == null) {
            return null;
        }

        CustomSolrHeader customSolrHeader = new CustomSolrHeader();

        if (queryResponse != null) {
            customSolrHeader.setTotal(queryResponseResultsNumFound(queryResponse));
            // nextCursorMark is present only when cursor paging was requested; otherwise null is
            // passed through.
            customSolrHeader.setCursorMark(queryResponse.getNextCursorMark());
        }
        if (entityRequest != null) {
            if (entityRequest.getPage() != null) {
                customSolrHeader.setPage(entityRequest.getPage());
            }
            if (entityRequest.getSize() != null) {
                customSolrHeader.setSize(entityRequest.getSize());
            }
        }
        if (customSolrParams != null) {
            customSolrHeader.setQuery(customSolrParamsBasicSolrQueryQuery(customSolrParams));
            List<String> fq = customSolrParamsBasicSolrQueryFq(customSolrParams);
            if (fq != null) {
                // The filter and facet lists are copied, so later changes to the params do not
                // reach the header.
                customSolrHeader.setFq(new ArrayList<String>(fq));
            }

            List<String> facetFields = customSolrParams.getFacetFields();
            if (facetFields != null) {
                customSolrHeader.setFacetField(new ArrayList<String>(facetFields));
            }
        }
        // Both debug fields come from the response's debug map and are null when debug was off.
        customSolrHeader.setDebugQuery(mapDebugQuery(queryResponse));
        customSolrHeader.setDebugFq(mapDebugFq(queryResponse));

        return customSolrHeader;
    }

    /**
     * numFound is Solr's total match count across all pages, not the page size; for example, 250
     * hits with 10 rows gives 250, and a missing result list gives 0.
     */
    private long queryResponseResultsNumFound(QueryResponse queryResponse) {
        if (queryResponse == null) {
            return 0;
        }
        SolrDocumentList results = queryResponse.getResults();
        if (results == null) {
            return 0;
        }
        long numFound = results.getNumFound();
        return numFound;
    }

    /**
     * Walks from params to basic query to query string, and returns null at the first missing
     * link.
     */
    private String customSolrParamsBasicSolrQueryQuery(CustomSolrParams customSolrParams) {
        if (customSolrParams == null) {
            return null;
        }
        BasicSolrQuery basicSolrQuery = customSolrParams.getBasicSolrQuery();
        if (basicSolrQuery == null) {
            return null;
        }
        String query = basicSolrQuery.getQuery();
        if (query == null) {
            return null;
        }
        return query;
    }

    /**
     * Does the same null-safe walk for the filter query list, returning the original list, which
     * the caller copies.
     */
    private List<String> customSolrParamsBasicSolrQueryFq(CustomSolrParams customSolrParams) {
        if (customSolrParams == null) {
            return null;
        }
        BasicSolrQuery basicSolrQuery = customSolrParams.getBasicSolrQuery();
        if (basicSolrQuery == null) {
            return null;
        }
        List<String> fq = basicSolrQuery.getFq();
        if (fq == null) {
            return null;
        }
        return fq;
    }
}
