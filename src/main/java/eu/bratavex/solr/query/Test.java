/*
 * Builds sample field queries and prints their Solr strings to standard output.
 */
package eu.bratavex.solr.query;

public class Test {
	
public static void main(String[] args) {
	CombinedQuery cq = new AndQuery();
	FieldQuery left = new FieldQuery("author", "Alice");
	cq.leftFieldQuery = left;
	// Prints author:Alice, the plain form without parentheses.
	System.out.println(CombinedParser.toSolr(left));
	FieldQuery right = new FieldQuery("author", "Bob");
	cq.rightFieldQuery = right;
	System.out.println(CombinedParser.toSolr(right));
	
	OrQuery orQuery = new OrQuery();
	orQuery.leftFieldQuery = left;
	orQuery.rightFieldQuery = right;
	// Prints author:Alice OR author:Bob, with each side rendered through the FieldQuery overload.
	System.out.println(CombinedParser.toSolr(orQuery));
	
	cq = new AndQuery();
	cq.leftFieldQuery = left;
	cq.rightFieldQuery = right;
	
}

}
