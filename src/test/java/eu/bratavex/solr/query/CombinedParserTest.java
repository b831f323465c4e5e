/*
 * Checks CombinedParser.toSolr on AND and OR queries, where each side is rendered according to its
 * own type.
 */
package eu.bratavex.solr.query;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * How combined queries are written for Solr.
 */
class CombinedParserTest {

	/**
	 * A KeywordQuery ignores its field and searches __all, a NotQuery writes field:(!value), and a
	 * plain FieldQuery writes field:value without brackets.
	 */
	@Test
	void eachSideKeepsItsOwnFormInAndAndOrQueries() {
		AndQuery andQuery = new AndQuery();
		andQuery.leftFieldQuery = new KeywordQuery("title", "open science");
		andQuery.rightFieldQuery = new NotQuery("author", "Bob");
		assertEquals("__all:(open science) AND author:(!Bob)", CombinedParser.toSolr(andQuery));

		OrQuery orQuery = new OrQuery();
		orQuery.leftFieldQuery = new FieldQuery("author", "Alice");
		orQuery.rightFieldQuery = new NotQuery("author", "Bob");
		assertEquals("author:Alice OR author:(!Bob)", CombinedParser.toSolr(orQuery));
	}
}
