package eu.bratavex.dhp.schema.solr;

/**
 * Type of a record; the constants print in lower case, as they are written in the records.
 */
public enum RecordType {
	/**
	 * Enum names are matched against the record values, so renaming a constant changes what can be
	 * read.
	 */
	publication,
	dataset,
	software,
	otherresearchproduct,
	project,
	datasource,
	organization,
	person
}
