package eu.bratavex.dhp.schema.solr;

import lombok.Data;

/**
 * A project; dates are kept as the strings of the record, funding names its funder.
 */
@Data
public class Project {
	private String title;
	private String startdate;
	private String enddate;
	private Funding funding;
}
