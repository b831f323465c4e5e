package eu.bratavex.dhp.schema.solr;

import lombok.Data;

/**
 * Header of a record: its identifier.
 */
@Data
public class RecordHeader {
	private String id;
}
