package eu.bratavex.dhp.schema.solr;

import java.util.List;

import lombok.Data;

/**
 * One indexed record, parsed from the stored __json field of a Solr document. Only the part that
 * matches the record's entity (result, project, datasource, organization or person) is set.
 */
@Data
public class SolrRecord {
	private RecordHeader header;
	private List<Pid> pid;
	private Result result;
	private Project project;
	private Datasource datasource;
	private Organization organization;
	private Person person;
	/**
	 * May be null. Readers in this code treat null as no links.
	 */
	private List<RelatedRecord> links;
}
