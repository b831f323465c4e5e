package eu.bratavex.dhp.schema.solr;

import lombok.Data;

/**
 * An author of a result; rank is the position in the author list, starting at 1.
 */
@Data
public class Author {
	/**
	 * Integer rather than int, so a record without a rank leaves it null.
	 */
	private String fullname;
	private Integer rank;
}
