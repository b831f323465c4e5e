/*
 * Builds Solr query strings by plain concatenation, one overload per query type, with no escaping
 * of values; And and Or queries render each side through the FieldQuery overload.
 */
package eu.bratavex.solr.query;

public class CombinedParser {
	
	public static String toSolr(NotQuery notQuery) {
		// Field author with value Alice gives author:(!Alice).
		return notQuery.fieldName + ":" + "(!"+notQuery.fieldValue+")";
	}	
	
	public static String toSolr(AndQuery andQuery) {
		// A null side falls through to the plain case and throws NullPointerException.
		return toSolr(andQuery.leftFieldQuery) + " AND " + toSolr(andQuery.rightFieldQuery);
	}
	
	public static String toSolr(OrQuery orQuery) {
		return toSolr(orQuery.leftFieldQuery) + " OR " + toSolr(orQuery.rightFieldQuery);
	}
	
	public static String toSolr(FieldQuery fieldQuery) {
		// Overload resolution is static, so a side typed FieldQuery is dispatched here on its
		// runtime type.
		if (fieldQuery instanceof NotQuery notQuery) return toSolr(notQuery);
		if (fieldQuery instanceof KeywordQuery keywordQuery) return toSolr(keywordQuery);
		return fieldQuery.fieldName + ":" + fieldQuery.fieldValue;
	}
	
	public static String toSolr(KeywordQuery fieldQuery) {
		// Value foo bar gives __all:(foo bar), since the KeywordQuery constructor sets the field
		// name.
		return fieldQuery.fieldName + ":(" + fieldQuery.fieldValue+")";
	}

}
