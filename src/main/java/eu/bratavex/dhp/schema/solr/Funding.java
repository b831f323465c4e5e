package eu.bratavex.dhp.schema.solr;

import lombok.Data;

/**
 * The funding of a project.
 */
@Data
public class Funding {
	/**
	 * Of the funding, only its funder is kept.
	 */
	private Funder funder;
}
