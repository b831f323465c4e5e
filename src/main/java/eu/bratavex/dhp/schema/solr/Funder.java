package eu.bratavex.dhp.schema.solr;

import lombok.Data;

/**
 * The funder of a project.
 */
@Data
public class Funder {
	/**
	 * When a funder is printed, the short name wins over the name (see
	 * ProjectCsvMapper.extractFunder).
	 */
	private String shortname;
	private String name;
}
