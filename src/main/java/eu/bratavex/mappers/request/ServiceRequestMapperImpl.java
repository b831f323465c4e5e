/*
 * Spring component implementing ServiceRequestMapper directly; both methods build a BasicSolrQuery
 * from the interface's default extractors, setting the query before the filters.
 */
package eu.bratavex.mappers.request;

import eu.bratavex.dto.request.ServiceRequest;
import eu.bratavex.solr.BasicSolrQuery;

import org.springframework.stereotype.Component;

@Component
public class ServiceRequestMapperImpl implements ServiceRequestMapper{

    @Override
    public BasicSolrQuery toBasicSolrQuery(ServiceRequest serviceRequest) {

        // A null request yields null rather than an empty query, so callers must check the result.
        if ( serviceRequest == null ) {
            return null;
        }

        BasicSolrQuery basicSolrQuery = new BasicSolrQuery();

        basicSolrQuery.setQuery( extractQuery(serviceRequest) );
        basicSolrQuery.setFq( extractFq(serviceRequest) );

        return basicSolrQuery;
    }

    @Override
    public BasicSolrQuery toBasicIdSolrQuery(ServiceRequest serviceRequest) {
        if ( serviceRequest == null ) {
            return null;
        }

        BasicSolrQuery basicSolrQuery = new BasicSolrQuery();

        // An id request with several ids fails here with SyntaxErrorException, before extractFq
        // runs.
        basicSolrQuery.setQuery( extractIdQuery(serviceRequest) );
        basicSolrQuery.setFq( extractFq(serviceRequest) );

        return basicSolrQuery;

    }
}
