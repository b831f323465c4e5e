/*
 * Builds a ProjectCsv from a SolrRecord. The title, start date and end date are read from the
 * record's project through private helpers that return null when the project or field is missing.
 * The funder and participants columns are filled by extractFunder and extractParticipants.
 */
package eu.bratavex.mappers.csv;

import eu.bratavex.dhp.schema.solr.Project;
import eu.bratavex.dhp.schema.solr.SolrRecord;
import eu.bratavex.helpers.csv.ProjectCsv;

import org.springframework.stereotype.Component;

@Component
public class ProjectCsvMapperImpl implements ProjectCsvMapper {

	@Override
	public ProjectCsv toProjectCsv(SolrRecord solrRecord) {
		if ( solrRecord == null ) {
			return null;
		}

		ProjectCsv projectCsv = new ProjectCsv();

		projectCsv.setTitle( solrRecordProjectTitle( solrRecord ) );
		// Dates are passed on as the strings stored on the project, without parsing or formatting.
		projectCsv.setStartDate( solrRecordProjectStartdate( solrRecord ) );
		projectCsv.setEndDate( solrRecordProjectEnddate( solrRecord ) );

		// These two are called only for a non-null record and are set even when the record has no
		// project.
		projectCsv.setFunder( extractFunder( solrRecord ) );
		projectCsv.setParticipants( extractParticipants( solrRecord ) );

		return projectCsv;
	}

	private String solrRecordProjectTitle(SolrRecord solrRecord) {
		if ( solrRecord == null ) {
			return null;
		}
		Project project = solrRecord.getProject();
		if ( project == null ) {
			return null;
		}
		String title = project.getTitle();
		if ( title == null ) {
			return null;
		}
		return title;
	}

	private String solrRecordProjectStartdate(SolrRecord solrRecord) {
		if ( solrRecord == null ) {
			return null;
		}
		Project project = solrRecord.getProject();
		if ( project == null ) {
			return null;
		}
		String startdate = project.getStartdate();
		if ( startdate == null ) {
			return null;
		}
		return startdate;
	}

	private String solrRecordProjectEnddate(SolrRecord solrRecord) {
		if ( solrRecord == null ) {
			return null;
		}
		Project project = solrRecord.getProject();
		if ( project == null ) {
			return null;
		}
		String enddate = project.getEnddate();
		if ( enddate == null ) {
			return null;
		}
		return enddate;
	}
}
