package eu.bratavex.dhp.schema.solr;

import lombok.Data;

/**
 * The journal a result was published in.
 */
@Data
public class Journal {
	private String name;
}
