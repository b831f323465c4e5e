/*
 * Builds CustomSolrParams objects from incoming entity and facet requests, with one builder per
 * kind of search: paged and faceted, browse-all faceting with a fixed limit of -1, plain or
 * OR-joined paged search, single-row lookups by id or pid, and fixed-size cursor batches. Each
 * method starts from a fresh CustomSolrParams and copies size, cursor mark and facet settings from
 * the request. It then sets query, start, sort and fixed values through mapping helpers inherited
 * from CustomSolrParamsMapper. Every method returns null when all its arguments are null.
 */
package eu.bratavex.mappers.solr;

import eu.bratavex.dto.request.EntityRequest;
import eu.bratavex.dto.request.FacetRequest;
import eu.bratavex.solr.CustomSolrParams;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean so callers can inject the CustomSolrParamsMapper interface.
 */
@Component
public class CustomSolrParamsMapperImpl implements CustomSolrParamsMapper {

    /**
     * Paged, faceted search: returns null only when all three arguments are null; otherwise each
     * non-null part is copied in.
     */
    @Override
    public CustomSolrParams toCustomSolrParams(EntityRequest entityRequest, FacetRequest facetRequest, Integer facetlimit) {
        if ( entityRequest == null && facetRequest == null && facetlimit == null ) {
            return null;
        }

        CustomSolrParams customSolrParams = new CustomSolrParams();

        if ( entityRequest != null ) {
            if ( entityRequest.getSize() != null ) {
                // Rows is set only when the request gives a size; otherwise CustomSolrParams keeps
                // whatever value it starts with.
                customSolrParams.setRows( entityRequest.getSize() );
            }
            customSolrParams.setCursorMark( mapQueryToQueryString( entityRequest.getCursorMark() ) );
        }
        if ( facetRequest != null ) {
            List<String> facetFields = facetRequest.getFacetFields();
            if ( facetFields != null ) {
                // Copies into a new list so later changes to the request's list do not reach the
                // params.
                customSolrParams.setFacetFields( new ArrayList<String>( facetFields ) );
            }
            Map<String, String> nestedFacets = facetRequest.getNestedFacets();
            if ( nestedFacets != null ) {
                // LinkedHashMap keeps the entries in the source map's iteration order while giving
                // the params their own copy.
                customSolrParams.setNestedFacets( new LinkedHashMap<String, String>( nestedFacets ) );
            }
            Map<String, String> rangeFacets = facetRequest.getRangeFacets();
            if ( rangeFacets != null ) {
                customSolrParams.setRangeFacets( new LinkedHashMap<String, String>( rangeFacets ) );
            }
            customSolrParams.setFacet( facetRequest.isFacet() );
        }
        // Facet limit is set only when given, but the same value, null included, is still passed
        // to mapJsonFacet below.
        if ( facetlimit != null ) {
            customSolrParams.setFacetLimit( facetlimit );
        }

        customSolrParams.setBasicSolrQuery(mapBasicSolrQuery(entityRequest));
        // Start is page times size, e.g. page 2 with size 20 gives 40, so page 0 starts at the
        // first row.
        customSolrParams.setStart(entityRequest.getPage() * entityRequest.getSize());
        customSolrParams.setJsonFacet(mapJsonFacet(facetRequest, facetlimit));
        // Mincount and offset are fixed at 1 and 0 for every request built here.
        customSolrParams.setMincount(1);
        customSolrParams.setOffset(0);
        customSolrParams.setSort(mapSort( entityRequest ));




        return customSolrParams;
    }

    /**
     * Browse-all variant: same copying as the faceted builder, but facet limit is forced to -1 in
     * both the JSON facet and the params, whatever the request holds.
     */
    @Override
    public CustomSolrParams toCustomSolrParamsForBrowseAll( EntityRequest entityRequest, FacetRequest facetRequest ) {
        if ( entityRequest == null && facetRequest == null ) {
            return null;
        }

        CustomSolrParams customSolrParams = new CustomSolrParams();

        if ( entityRequest != null ) {
            if ( entityRequest.getSize() != null ) {
                customSolrParams.setRows( entityRequest.getSize() );
            }
            customSolrParams.setCursorMark( mapQueryToQueryString( entityRequest.getCursorMark() ) );
        }
        if ( facetRequest != null ) {
            List<String> facetFields = facetRequest.getFacetFields();
            if ( facetFields != null ) {
                customSolrParams.setFacetFields( new ArrayList<String>( facetFields ) );
            }
            Map<String, String> nestedFacets = facetRequest.getNestedFacets();
            if ( nestedFacets != null ) {
                customSolrParams.setNestedFacets( new LinkedHashMap<String, String>( nestedFacets ) );
            }
            Map<String, String> rangeFacets = facetRequest.getRangeFacets();
            if ( rangeFacets != null ) {
                customSolrParams.setRangeFacets( new LinkedHashMap<String, String>( rangeFacets ) );
            }
            customSolrParams.setFacet( facetRequest.isFacet() );
        }

        customSolrParams.setBasicSolrQuery(mapBasicSolrQuery(entityRequest));
        customSolrParams.setJsonFacet(mapJsonFacet(facetRequest, -1));
        customSolrParams.setStart(entityRequest.getPage() * entityRequest.getSize());
        customSolrParams.setMincount(1);
        customSolrParams.setOffset(0);
        customSolrParams.setFacetLimit(-1);
        customSolrParams.setSort(mapSort( entityRequest ));




        return customSolrParams;
    }

    /**
     * Plain paged search with faceting switched off and a fixed facet limit of 10.
     */
    @Override
    public CustomSolrParams toCustomSolrParams(EntityRequest request) {
        if ( request == null ) {
            return null;
        }

        CustomSolrParams customSolrParams = new CustomSolrParams();

        if ( request.getSize() != null ) {
            customSolrParams.setRows( request.getSize() );
        }
        customSolrParams.setCursorMark( mapQueryToQueryString( request.getCursorMark() ) );

        customSolrParams.setBasicSolrQuery(mapBasicSolrQuery(request));
        customSolrParams.setStart(request.getPage() * request.getSize());
        customSolrParams.setFacet(false);
        customSolrParams.setMincount(1);
        customSolrParams.setOffset(0);
        customSolrParams.setFacetLimit(10);
        customSolrParams.setSort(mapSort( request ));




        return customSolrParams;
    }

    /**
     * Same as the single-request builder, except the query is built by mapBasicSolrOrQuery.
     */
    @Override
    public CustomSolrParams toCustomSolrOrParams(EntityRequest request) {
        if ( request == null ) {
            return null;
        }

        CustomSolrParams customSolrParams = new CustomSolrParams();

        if ( request.getSize() != null ) {
            customSolrParams.setRows( request.getSize() );
        }
        customSolrParams.setCursorMark( mapQueryToQueryString( request.getCursorMark() ) );

        customSolrParams.setBasicSolrQuery(mapBasicSolrOrQuery(request));
        customSolrParams.setStart(request.getPage() * request.getSize());
        customSolrParams.setFacet(false);
        customSolrParams.setMincount(1);
        customSolrParams.setOffset(0);
        customSolrParams.setFacetLimit(10);
        customSolrParams.setSort(mapSort( request ));




        return customSolrParams;
    }

    /**
     * Single-result lookup: start 0 and rows 1 regardless of the request's page and size;
     * mincount, offset and facet limit are not set.
     */
    @Override
    public CustomSolrParams toCustomIdSolrParams( EntityRequest request ) {
        if ( request == null ) {
            return null;
        }

        CustomSolrParams customSolrParams = new CustomSolrParams();

        customSolrParams.setCursorMark( mapQueryToQueryString( request.getCursorMark() ) );

        customSolrParams.setBasicSolrQuery(mapBasicIdSolrQuery(request));
        customSolrParams.setStart(0);
        customSolrParams.setRows(1);
        customSolrParams.setFacet(false);
        customSolrParams.setSort(mapSort( request ));




        return customSolrParams;
    }

    /**
     * Same shape as the id lookup, but the query comes from mapBasicPidSolrQuery.
     */
    @Override
    public CustomSolrParams toCustomPidSolrParams( EntityRequest request ) {
        if ( request == null ) {
            return null;
        }

        CustomSolrParams customSolrParams = new CustomSolrParams();

        customSolrParams.setCursorMark( mapQueryToQueryString( request.getCursorMark() ) );

        customSolrParams.setBasicSolrQuery(mapBasicPidSolrQuery(request));
        customSolrParams.setStart(0);
        customSolrParams.setRows(1);
        customSolrParams.setFacet(false);
        customSolrParams.setSort(mapSort( request ));




        return customSolrParams;
    }

    /**
     * Cursor batch: rows fixed at 500 and start 0 whatever the request asks, with cursor mark and
     * sort from mapCursorMark and mapSortForCursor rather than the helpers the paged builders use.
     */
    @Override
    public CustomSolrParams toCustomCursorSolrParams(EntityRequest request) {
        if ( request == null ) {
            return null;
        }

        CustomSolrParams customSolrParams = new CustomSolrParams();


        customSolrParams.setBasicSolrQuery(mapBasicSolrQuery(request));
        customSolrParams.setStart(0);
        customSolrParams.setRows(500);
        customSolrParams.setFacet(false);
        customSolrParams.setCursorMark(mapCursorMark(request));
        customSolrParams.setSort(mapSortForCursor(request));




        return customSolrParams;
    }
}
