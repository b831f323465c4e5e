/*
 * Implements the body mapper as a Spring component, filling results and facets through the
 * interface's default helpers.
 */
package eu.bratavex.mappers.response;

import eu.bratavex.dto.response.CustomSolrBody;

import org.apache.solr.client.solrj.response.QueryResponse;
import org.springframework.stereotype.Component;

@Component
public class CustomSolrBodyMapperImpl implements CustomSolrBodyMapper {

    @Override
    public CustomSolrBody toCustomSolrBody(QueryResponse queryResponse) {
        // A null response maps to null rather than to an empty body.
        if (queryResponse == null) {
            return null;
        }
        CustomSolrBody customSolrBody = new CustomSolrBody();

        customSolrBody.setResults(extractResults(queryResponse));
        customSolrBody.setFacetResponse(extractFacets(queryResponse));

        return customSolrBody;
    }
}
