/*
 * Implements the response mapper as a Spring component, assembling search and single-entity
 * responses from the mapper instances held as interface constants.
 */
package eu.bratavex.mappers.response;

import eu.bratavex.dto.request.EntityRequest;
import eu.bratavex.dto.response.CustomSolrResponse;
import eu.bratavex.dto.response.SingleEntityResponse;
import eu.bratavex.solr.CustomSolrParams;

import org.apache.solr.client.solrj.response.QueryResponse;
import org.springframework.stereotype.Component;

@Component
public class CustomSolrResponseMapperImpl implements CustomSolrResponseMapper {

    @Override
    public CustomSolrResponse toCustomSolrResponse(QueryResponse queryResponse, EntityRequest entityRequest, CustomSolrParams customSolrParams) {
        // Returns null only when all three inputs are null; a null response on its own still gives
        // a response with a header and a null body.
        if (queryResponse == null && entityRequest == null && customSolrParams == null) {
            return null;
        }

        CustomSolrResponse customSolrResponse = new CustomSolrResponse();

        // Uses the shared factory instances from the interface rather than injected beans.
        customSolrResponse.setHeader(customSolrHeaderMapper.toSearchHeader(queryResponse, entityRequest, customSolrParams));
        customSolrResponse.setBody(customSolrBodyMapper.toCustomSolrBody(queryResponse));

        return customSolrResponse;
    }

    @Override
    public SingleEntityResponse toSingleEntityResponse(QueryResponse queryResponse) {
        if (queryResponse == null) {
            return null;
        }

        SingleEntityResponse singleEntityResponse = new SingleEntityResponse();

        // mapSingleEntity takes the first hit's __json, so the response must contain at least one
        // document.
        singleEntityResponse.setRecord(mapSingleEntity(queryResponse));

        return singleEntityResponse;
    }
}
