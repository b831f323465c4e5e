/*
 * Declares a Spring-managed MapStruct mapper that flattens the datasource part of a SolrRecord
 * into one DatasourceCsv row: official name, type and compatibility labels, access-info packages
 * as oaipmh, and website URL.
 */
package eu.bratavex.mappers.csv;

import eu.bratavex.dhp.schema.solr.SolrRecord;
import eu.bratavex.helpers.csv.DatasourceCsv;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;

@Mapper(componentModel = "spring")
public interface DatasourceCsvMapper {
	@Mapping(target = "name", source = "datasource.officialname")
	@Mapping(target = "type", source = "datasource.datasourcetype.label")
	@Mapping(target = "compatibility", source = "datasource.openairecompatibility.label")
	@Mapping(target = "oaipmh", source = "datasource.accessinfopackage")
	@Mapping(target = "websiteUrl", source = "datasource.websiteurl")
	DatasourceCsv toDatasourceCsv(SolrRecord solrRecord);
}
