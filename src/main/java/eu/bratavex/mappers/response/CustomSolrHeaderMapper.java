/*
 * Declares three ways to build the search header from a Solr response. They differ in where paging
 * and query text come from: plain ints, the entity request, or the request together with the query
 * parameters. Debug fields are read from the response's debug map by default helpers. These return
 * null when debugging was off, and an empty string when debugging was on but the key is absent.
 */
package eu.bratavex.mappers.response;

import eu.bratavex.dto.request.EntityRequest;
import eu.bratavex.dto.response.CustomSolrHeader;
import eu.bratavex.solr.CustomSolrParams;

import java.util.Map;
import java.util.Optional;

import org.apache.solr.client.solrj.response.QueryResponse;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;

@Mapper(componentModel = "spring")
public interface CustomSolrHeaderMapper {

    /**
     * The query field is set to the literal text "query", not to the query that was sent.
     */
    @Mapping(target = "total", source = "queryResponse.results.numFound")
    @Mapping(target = "query", constant = "query")
    @Mapping(target = "page", source = "page")
    @Mapping(target = "size", source = "size")
    @Mapping(target = "cursorMark", source = "queryResponse.nextCursorMark")
    CustomSolrHeader toSearchHeader(QueryResponse queryResponse, int page, int size);

    /**
     * In this form, query holds the parsed debug query rather than the raw query string.
     */
    @Mapping(target = "total", source = "queryResponse.results.numFound")
    @Mapping(target = "query", expression = "java(mapDebugQuery(queryResponse))")
    @Mapping(target = "page", source = "entityRequest.page")
    @Mapping(target = "size", source = "entityRequest.size")
    CustomSolrHeader toSearchHeader(QueryResponse queryResponse, EntityRequest entityRequest);

    /**
     * The full form keeps the raw query and filters taken from the params, and puts Solr's parsed
     * versions in debugQuery and debugFq.
     */
    @Mapping(target = "total", source = "queryResponse.results.numFound")
    @Mapping(target = "query", source = "customSolrParams.basicSolrQuery.query")
    @Mapping(target = "fq", source = "customSolrParams.basicSolrQuery.fq")
    @Mapping(target = "facetField", source = "customSolrParams.facetFields")
    @Mapping(target = "debugQuery", expression = "java(mapDebugQuery(queryResponse))")
    @Mapping(target = "debugFq", expression = "java(mapDebugFq(queryResponse))")
    @Mapping(target = "page", source = "entityRequest.page")
    @Mapping(target = "size", source = "entityRequest.size")
    @Mapping(target = "cursorMark", source = "queryResponse.nextCursorMark")
    CustomSolrHeader toSearchHeader(QueryResponse queryResponse, EntityRequest entityRequest, CustomSolrParams customSolrParams);

    /**
     * Reads "parsedquery", the query as Solr parsed it; when debug is on but the key is missing,
     * the result is "" rather than null, so the two cases stay distinct.
     */
    default String mapDebugQuery(QueryResponse queryResponse) {
        Map<String, Object> debugMap = queryResponse.getDebugMap();
        if (debugMap != null) {
            return Optional.ofNullable(queryResponse.getDebugMap().get("parsedquery")).map(Object::toString).orElse("");
        }
        return null;
    }

    /**
     * Uses the same null-versus-empty scheme for the "facet-debug" entry.
     */
    default String mapDebugFacet(QueryResponse queryResponse) {
        Map<String, Object> debugMap = queryResponse.getDebugMap();
        if (debugMap != null) {
            return Optional.ofNullable(queryResponse.getDebugMap().get("facet-debug")).map(Object::toString).orElse("");
        }
        return null;
    }

    /**
     * Uses the same scheme for "parsed_filter_queries", whose list value is turned into text by
     * toString.
     */
    default String mapDebugFq(QueryResponse queryResponse) {
        Map<String, Object> debugMap = queryResponse.getDebugMap();
        if (debugMap != null) {
            return Optional.ofNullable(queryResponse.getDebugMap().get("parsed_filter_queries"))
                    .map(Object::toString).orElse("");
        }
        return null;
    }
    
}
