package eu.bratavex.dhp.schema.solr;

import lombok.Data;

/**
 * An access right, e.g. code "c_abf2" with label "OPEN".
 */
@Data
public class BestAccessRight {
	/**
	 * The code is the vocabulary term. The label is the readable name, such as "OPEN".
	 */
	private String code;
	private String label;
}
