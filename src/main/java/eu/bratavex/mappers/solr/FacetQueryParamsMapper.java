/*
 * Declares an empty MapStruct mapper that may call the organization and datasource request
 * mappers; it has no mapping methods.
 */
package eu.bratavex.mappers.solr;

import eu.bratavex.mappers.request.DatasourceRequestMapper;
import eu.bratavex.mappers.request.OrganizationRequestMapper;

import org.mapstruct.Mapper;

@Mapper( componentModel = "spring", uses = {OrganizationRequestMapper.class, DatasourceRequestMapper.class} )
public interface FacetQueryParamsMapper {


}
