/*
 * Marks a two-sided query whose sides CombinedParser joins with OR.
 */
package eu.bratavex.solr.query;

public class OrQuery extends CombinedQuery{
	
	public String operator = "OR";

}
