package eu.bratavex.dhp.schema.solr;

/**
 * Open access colour of a result.
 */
public enum OpenAccessColor {
	/**
	 * The constants are lower case, so name() gives the value as written, e.g. "gold".
	 */
	gold,
	hybrid,
	bronze
}
