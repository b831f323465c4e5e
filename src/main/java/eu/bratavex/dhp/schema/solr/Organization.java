/*
 * Organization part of a stored record: legal name and country label.
 */
package eu.bratavex.dhp.schema.solr;

import lombok.Data;

/**
 * An organization.
 */
@Data
public class Organization {
	private String legalname;
	private CodeLabel country;
}
