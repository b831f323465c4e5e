/*
 * Person part of a stored record, holding only a given and a family name.
 */
package eu.bratavex.dhp.schema.solr;

import lombok.Data;

/**
 * A person.
 */
@Data
public class Person {
	private String givenName;
	private String familyName;
}
