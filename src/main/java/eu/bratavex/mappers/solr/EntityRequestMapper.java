/*
 * Declares a MapStruct mapper, exposed as a Spring bean, that turns organization and datasource
 * requests into a BasicSolrQuery.
 */
package eu.bratavex.mappers.solr;

import eu.bratavex.dto.request.DatasourceRequest;
import eu.bratavex.dto.request.OrganizationRequest;
import eu.bratavex.solr.BasicSolrQuery;

import org.mapstruct.Mapper;

@Mapper( componentModel = "spring" )
public interface EntityRequestMapper {


    BasicSolrQuery map(OrganizationRequest request);
    BasicSolrQuery map(DatasourceRequest request);
}
