/*
 * Holds the two field queries a subclass joins; both start null.
 */
package eu.bratavex.solr.query;

public class CombinedQuery {
	
	public FieldQuery leftFieldQuery;
	public FieldQuery rightFieldQuery;



}
