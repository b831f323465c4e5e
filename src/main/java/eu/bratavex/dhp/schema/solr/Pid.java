package eu.bratavex.dhp.schema.solr;

import lombok.Data;

/**
 * A persistent identifier, e.g. typeCode "doi" or "orcid" with its value.
 */
@Data
public class Pid {
	private String typeCode;
	private String value;
}
