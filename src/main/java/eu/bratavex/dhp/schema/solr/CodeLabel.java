package eu.bratavex.dhp.schema.solr;

import lombok.Data;

/**
 * A vocabulary term shown by its label.
 */
@Data
public class CodeLabel {
	/**
	 * Only the label is parsed. The class has no field for the term's code.
	 */
	private String label;
}
