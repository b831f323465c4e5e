/*
 * A field name and value pair, constructible only within this package.
 */
package eu.bratavex.solr.query;

public class FieldQuery {
	
	FieldQuery(String fieldName, String fieldValue) {
		super();
		this.fieldName = fieldName;
		this.fieldValue = fieldValue;
	}
	public String fieldName;
	public String fieldValue;
	
	

}
