/*
 * Implements EntityRequestMapper: each map method returns null for a null request and otherwise a
 * new, empty BasicSolrQuery, since no request property is copied onto it.
 */
package eu.bratavex.mappers.solr;

import eu.bratavex.dto.request.DatasourceRequest;
import eu.bratavex.dto.request.OrganizationRequest;
import eu.bratavex.solr.BasicSolrQuery;

import org.springframework.stereotype.Component;

/**
 * Spring bean that satisfies injection of EntityRequestMapper.
 */
@Component
public class EntityRequestMapperImpl implements EntityRequestMapper {

    @Override
    public BasicSolrQuery map( OrganizationRequest request ) {
        if ( request == null ) {
            return null;
        }

        BasicSolrQuery basicSolrQuery = new BasicSolrQuery();



        return basicSolrQuery;
    }

    @Override
    public BasicSolrQuery map( DatasourceRequest request ) {
        if ( request == null ) {
            return null;
        }

        BasicSolrQuery basicSolrQuery = new BasicSolrQuery();



        return basicSolrQuery;
    }
}
