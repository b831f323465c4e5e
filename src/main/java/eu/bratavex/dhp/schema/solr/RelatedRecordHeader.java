package eu.bratavex.dhp.schema.solr;

import lombok.Data;

/**
 * What a link points to and how: relation type and class, target id and record type.
 */
@Data
public class RelatedRecordHeader {
	private String relationType;
	/**
	 * Compared ignoring case against classes such as isProducedBy and hasParticipant.
	 */
	private String relationClass;
	private String relatedIdentifier;
	private RecordType relatedRecordType;
}
