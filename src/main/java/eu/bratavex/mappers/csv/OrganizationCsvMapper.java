/*
 * Declares a Spring-managed MapStruct mapper that turns a SolrRecord's organization into an
 * OrganizationCsv row holding its legal name and country label.
 */
package eu.bratavex.mappers.csv;

import eu.bratavex.dhp.schema.solr.SolrRecord;
import eu.bratavex.helpers.csv.OrganizationCsv;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;

@Mapper(componentModel = "spring")
public interface OrganizationCsvMapper {

    @Mapping(target = "name", source = "organization.legalname")
    @Mapping(target = "country", source = "organization.country.label")
    OrganizationCsv toOrganizationCsv(SolrRecord solrRecord);

}
