package eu.bratavex.solr.query;

/**
 *  The field name is always __all.
 * 
 * */
public class KeywordQuery  extends FieldQuery {	
	KeywordQuery(String fieldName, String fieldValue) {
		super(fieldName, fieldValue);
		// Overwrites the passed fieldName, so the argument is ignored.
		this.fieldName="__all";
	}
}
