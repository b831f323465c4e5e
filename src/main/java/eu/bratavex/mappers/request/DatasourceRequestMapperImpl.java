/*
 * Implements both request-to-query methods by filling a new BasicSolrQuery with the query and
 * filters built by the DatasourceRequestMapper default methods; a null request returns null
 * instead of throwing.
 */
package eu.bratavex.mappers.request;

import eu.bratavex.dto.request.DatasourceRequest;
import eu.bratavex.solr.BasicSolrQuery;

import org.springframework.stereotype.Component;

@Component
public class DatasourceRequestMapperImpl implements DatasourceRequestMapper {
    @Override
    public BasicSolrQuery toBasicSolrQuery(DatasourceRequest datasourceRequest) {
        if (datasourceRequest == null) {
            return null;
        }

        BasicSolrQuery basicSolrQuery = new BasicSolrQuery();

        basicSolrQuery.setQuery(extractQuery(datasourceRequest));
        basicSolrQuery.setFq(extractFq(datasourceRequest));

        return basicSolrQuery;
    }

    @Override
    public BasicSolrQuery toBasicIdSolrQuery(DatasourceRequest datasourceRequest) {
        if (datasourceRequest == null) {
            return null;
        }

        BasicSolrQuery basicSolrQuery = new BasicSolrQuery();

        // The id lookup still carries the full filter list, so the default and request filters
        // also apply to the requested id.
        basicSolrQuery.setQuery(extractIdQuery(datasourceRequest));
        basicSolrQuery.setFq(extractFq(datasourceRequest));

        return basicSolrQuery;
    }
}
