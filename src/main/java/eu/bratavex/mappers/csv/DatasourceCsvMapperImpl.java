/*
 * Fills a DatasourceCsv from a SolrRecord by reading each column through its own private getter
 * chain. Each chain walks from the record to its datasource and then to the field, returning null
 * at the first missing link. A null record gives null. A record without a datasource still gives a
 * row, with every column null.
 */
package eu.bratavex.mappers.csv;

import eu.bratavex.dhp.schema.solr.CodeLabel;
import eu.bratavex.dhp.schema.solr.Datasource;
import eu.bratavex.dhp.schema.solr.SolrRecord;
import eu.bratavex.helpers.csv.DatasourceCsv;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class DatasourceCsvMapperImpl implements DatasourceCsvMapper {

	@Override
	public DatasourceCsv toDatasourceCsv(SolrRecord solrRecord) {
		if ( solrRecord == null ) {
			return null;
		}

		DatasourceCsv datasourceCsv = new DatasourceCsv();

		datasourceCsv.setName( solrRecordDatasourceOfficialname( solrRecord ) );
		datasourceCsv.setType( solrRecordDatasourceDatasourcetypeLabel( solrRecord ) );
		datasourceCsv.setCompatibility( solrRecordDatasourceOpenairecompatibilityLabel( solrRecord ) );
		// The access-info list is copied into a new ArrayList, so the row does not share the
		// record's list. When the source list is null, setOaipmh is not called at all, whereas the
		// other columns are set to null explicitly.
		List<String> accessinfopackage = solrRecordDatasourceAccessinfopackage( solrRecord );
		if ( accessinfopackage != null ) {
			datasourceCsv.setOaipmh( new ArrayList<String>( accessinfopackage ) );
		}
		datasourceCsv.setWebsiteUrl( solrRecordDatasourceWebsiteurl( solrRecord ) );

		return datasourceCsv;
	}

	/**
	 * The null check on solrRecord repeats the caller's check, so each helper also returns null
	 * when called alone with a null record.
	 */
	private String solrRecordDatasourceOfficialname(SolrRecord solrRecord) {
		if ( solrRecord == null ) {
			return null;
		}
		Datasource datasource = solrRecord.getDatasource();
		if ( datasource == null ) {
			return null;
		}
		String officialname = datasource.getOfficialname();
		if ( officialname == null ) {
			return null;
		}
		return officialname;
	}

	/**
	 * Type and compatibility read the label of a CodeLabel, so a datasource whose type object
	 * exists but has no label gives a null column, the same as a missing type.
	 */
	private String solrRecordDatasourceDatasourcetypeLabel(SolrRecord solrRecord) {
		if ( solrRecord == null ) {
			return null;
		}
		Datasource datasource = solrRecord.getDatasource();
		if ( datasource == null ) {
			return null;
		}
		CodeLabel datasourcetype = datasource.getDatasourcetype();
		if ( datasourcetype == null ) {
			return null;
		}
		String label = datasourcetype.getLabel();
		if ( label == null ) {
			return null;
		}
		return label;
	}

	private String solrRecordDatasourceOpenairecompatibilityLabel(SolrRecord solrRecord) {
		if ( solrRecord == null ) {
			return null;
		}
		Datasource datasource = solrRecord.getDatasource();
		if ( datasource == null ) {
			return null;
		}
		CodeLabel openairecompatibility = datasource.getOpenairecompatibility();
		if ( openairecompatibility == null ) {
			return null;
		}
		String label = openairecompatibility.getLabel();
		if ( label == null ) {
			return null;
		}
		return label;
	}

	private List<String> solrRecordDatasourceAccessinfopackage(SolrRecord solrRecord) {
		if ( solrRecord == null ) {
			return null;
		}
		Datasource datasource = solrRecord.getDatasource();
		if ( datasource == null ) {
			return null;
		}
		List<String> accessinfopackage = datasource.getAccessinfopackage();
		if ( accessinfopackage == null ) {
			return null;
		}
		return accessinfopackage;
	}

	private String solrRecordDatasourceWebsiteurl(SolrRecord solrRecord) {
		if ( solrRecord == null ) {
			return null;
		}
		Datasource datasource = solrRecord.getDatasource();
		if ( datasource == null ) {
			return null;
		}
		String websiteurl = datasource.getWebsiteurl();
		if ( websiteurl == null ) {
			return null;
		}
		return websiteurl;
	}
}
