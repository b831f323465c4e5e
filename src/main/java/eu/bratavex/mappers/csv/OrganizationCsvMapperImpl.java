/*
 * Builds an OrganizationCsv from a SolrRecord, filling the name and country columns through two
 * private helpers. Each helper walks the nested fields and returns null at the first missing step.
 * Only a null record yields null; a record without an organization gives a row with both columns
 * null.
 */
package eu.bratavex.mappers.csv;

import eu.bratavex.dhp.schema.solr.CodeLabel;
import eu.bratavex.dhp.schema.solr.Organization;
import eu.bratavex.dhp.schema.solr.SolrRecord;
import eu.bratavex.helpers.csv.OrganizationCsv;

import org.springframework.stereotype.Component;

@Component
public class OrganizationCsvMapperImpl implements OrganizationCsvMapper {

	@Override
	public OrganizationCsv toOrganizationCsv(SolrRecord solrRecord) {
		if ( solrRecord == null ) {
			return null;
		}

		OrganizationCsv organizationCsv = new OrganizationCsv();

		organizationCsv.setName( solrRecordOrganizationLegalname( solrRecord ) );
		organizationCsv.setCountry( solrRecordOrganizationCountryLabel( solrRecord ) );

		return organizationCsv;
	}

	private String solrRecordOrganizationLegalname(SolrRecord solrRecord) {
		if ( solrRecord == null ) {
			return null;
		}
		Organization organization = solrRecord.getOrganization();
		if ( organization == null ) {
			return null;
		}
		String legalname = organization.getLegalname();
		if ( legalname == null ) {
			return null;
		}
		return legalname;
	}

	/**
	 * The country is reduced to its label, so an organization with a country object but no label
	 * gives a null column, just as one with no country does.
	 */
	private String solrRecordOrganizationCountryLabel(SolrRecord solrRecord) {
		if ( solrRecord == null ) {
			return null;
		}
		Organization organization = solrRecord.getOrganization();
		if ( organization == null ) {
			return null;
		}
		CodeLabel country = organization.getCountry();
		if ( country == null ) {
			return null;
		}
		String label = country.getLabel();
		if ( label == null ) {
			return null;
		}
		return label;
	}

}
