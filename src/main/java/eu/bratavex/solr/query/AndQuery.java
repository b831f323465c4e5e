/*
 * Marks a two-sided query whose sides CombinedParser joins with AND.
 */
package eu.bratavex.solr.query;

public class AndQuery extends CombinedQuery{
	
	public String operator = "AND";

}
