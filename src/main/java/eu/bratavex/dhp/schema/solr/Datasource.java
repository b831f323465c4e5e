/*
 * Datasource part of a stored record; its type and compatibility are vocabulary terms read by
 * their label.
 */
package eu.bratavex.dhp.schema.solr;

import java.util.List;

import lombok.Data;

/**
 * A datasource or service.
 */
@Data
public class Datasource {
	private String officialname;
	private CodeLabel datasourcetype;
	private CodeLabel openairecompatibility;
	private List<String> accessinfopackage;
	private String websiteurl;
}
