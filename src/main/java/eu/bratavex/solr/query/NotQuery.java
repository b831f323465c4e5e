/*
 * A field query that CombinedParser renders negated, as field:(!value).
 */
package eu.bratavex.solr.query;

public class NotQuery  extends FieldQuery {
	
	public String operator = "NOT";
	
	NotQuery(String fieldName, String fieldValue) {
		super(fieldName, fieldValue);
	} 
}
