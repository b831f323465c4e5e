/*
 * Combines the header and body mappers into the full search response. It also maps a single-entity
 * lookup to the stored JSON of its first hit.
 */
package eu.bratavex.mappers.response;

import eu.bratavex.dto.request.EntityRequest;
import eu.bratavex.dto.response.CustomSolrResponse;
import eu.bratavex.dto.response.SingleEntityResponse;
import eu.bratavex.solr.CustomSolrParams;

import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.factory.Mappers;

@Mapper(componentModel = "spring", uses = CustomSolrBodyMapper.class)
public interface CustomSolrResponseMapper {

    // Mapper instances obtained through the MapStruct factory
    CustomSolrHeaderMapper customSolrHeaderMapper = Mappers.getMapper(CustomSolrHeaderMapper.class);
    /**
     * Interface fields are implicitly static and final, so both mappers are created once through
     * the MapStruct factory and shared by the expressions above and by the implementing class;
     * they are separate from any Spring-managed instances.
     */
    CustomSolrBodyMapper customSolrBodyMapper = Mappers.getMapper(CustomSolrBodyMapper.class);

    @Mapping(target = "header", expression = "java(customSolrHeaderMapper.toSearchHeader(queryResponse, entityRequest, customSolrParams))")
    @Mapping(target = "body", expression = "java(customSolrBodyMapper.toCustomSolrBody(queryResponse))")
    CustomSolrResponse toCustomSolrResponse(QueryResponse queryResponse, EntityRequest entityRequest, CustomSolrParams customSolrParams);

    // Map the first document's JSON to the single entity
    @Mapping(target = "record", expression = "java(mapSingleEntity(queryResponse))")
    SingleEntityResponse toSingleEntityResponse(QueryResponse queryResponse);

    // Extract the JSON from the first SolrDocument for the record field
    default String mapSingleEntity(QueryResponse queryResponse) {
        // Requires at least one hit, because get(0) on an empty result list throws, and a first
        // document without "__json" fails on toString.
        SolrDocument doc = queryResponse.getResults().get(0);
        return doc.get("__json").toString();
    }

}
