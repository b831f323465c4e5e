package eu.bratavex.dhp.schema.solr;

import java.util.List;

import lombok.Data;

/**
 * A link from a record to another record, with the fields of the target that the exports show.
 */
@Data
public class RelatedRecord {
	/**
	 * Which fields are set depends on the target. Readers must allow null, as extractParticipants
	 * does for legalname.
	 */
	private RelatedRecordHeader header;
	private String title;
	private String dateofacceptance;
	private List<String> author;
	private String description;
	private String legalname;
	private String legalshortname;
	private String projectTitle;
	private String acronym;
	private String code;
	private Funding funding;
	private String givenName;
	private String familyName;
}
