/*
 * Fills a new BasicSolrQuery with the query and filters built by the OrganizationRequestMapper
 * default methods, and returns null for a null request instead of throwing.
 */
package eu.bratavex.mappers.request;

import eu.bratavex.dto.request.OrganizationRequest;
import eu.bratavex.solr.BasicSolrQuery;

import org.springframework.stereotype.Component;

@Component
public class OrganizationRequestMapperImpl implements OrganizationRequestMapper {
    @Override
    public BasicSolrQuery toBasicSolrQuery(OrganizationRequest organizationRequest) {
        if (organizationRequest == null) {
            return null;
        }

        BasicSolrQuery basicSolrQuery = new BasicSolrQuery();


        basicSolrQuery.setQuery(extractQuery(organizationRequest));
        basicSolrQuery.setFq(extractFq(organizationRequest));




        return basicSolrQuery;
    }

    @Override
    public BasicSolrQuery toBasicIdSolrQuery(OrganizationRequest organizationRequest) {
        if (organizationRequest == null) {
            return null;
        }

        BasicSolrQuery basicSolrQuery = new BasicSolrQuery();


        // The id-or-dupid lookup is still combined with the full filter list, so the default and
        // request filters also apply to the matched record.
        basicSolrQuery.setQuery(extractIdQuery(organizationRequest));
        basicSolrQuery.setFq(extractFq(organizationRequest));


        return basicSolrQuery;
    }

}
