/*
 * Spring bean that implements both ProjectRequestMapper conversions by hand. A null request gives
 * null; otherwise a new BasicSolrQuery gets its query from extractQuery or extractIdQuery and its
 * filters from extractFq.
 */
package eu.bratavex.mappers.request;

import eu.bratavex.dto.request.ProjectRequest;
import eu.bratavex.solr.BasicSolrQuery;

import org.springframework.stereotype.Component;

@Component
public class ProjectRequestMapperImpl implements ProjectRequestMapper {

    @Override
    public BasicSolrQuery toBasicSolrQuery(ProjectRequest projectRequest) {
        if (projectRequest == null) {
            return null;
        }

        BasicSolrQuery basicSolrQuery = new BasicSolrQuery();

        basicSolrQuery.setQuery(extractQuery(projectRequest));
        basicSolrQuery.setFq(extractFq(projectRequest));

        return basicSolrQuery;
    }

    @Override
    public BasicSolrQuery toBasicIdSolrQuery(ProjectRequest projectRequest) {
        if (projectRequest == null) {
            return null;
        }

        BasicSolrQuery basicSolrQuery = new BasicSolrQuery();

        // Id lookups still carry every request filter from extractFq, including the defaults.
        basicSolrQuery.setQuery(extractIdQuery(projectRequest));
        basicSolrQuery.setFq(extractFq(projectRequest));

        return basicSolrQuery;
    }


}
