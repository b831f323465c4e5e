/*
 * Builds a PersonCsv from a SolrRecord. The given and family names come from private helpers that
 * step through the record's person and return null when it or the name is missing. The ORCID,
 * co-author and project columns come from the interface's default methods.
 */
package eu.bratavex.mappers.csv;

import eu.bratavex.dhp.schema.solr.Person;
import eu.bratavex.dhp.schema.solr.SolrRecord;
import eu.bratavex.helpers.csv.PersonCsv;

import org.springframework.stereotype.Component;

@Component
public class PersonCsvMapperImpl implements PersonCsvMapper {

	@Override
	public PersonCsv toPersonCsv(SolrRecord solrRecord) {
		if ( solrRecord == null ) {
			return null;
		}

		PersonCsv personCsv = new PersonCsv();

		personCsv.setGivenName( solrRecordPersonGivenName( solrRecord ) );
		personCsv.setFamilyName( solrRecordPersonFamilyName( solrRecord ) );
		// These three columns are reached only after the null check above, which the default
		// methods rely on because they call the record's getters directly.
		personCsv.setOrcid( extractOrcid( solrRecord ) );
		personCsv.setCoAuthors( extractCoAuthors( solrRecord ) );
		personCsv.setProjects( extractProjects( solrRecord ) );

		return personCsv;
	}

	private String solrRecordPersonGivenName(SolrRecord solrRecord) {
		if ( solrRecord == null ) {
			return null;
		}
		Person person = solrRecord.getPerson();
		if ( person == null ) {
			return null;
		}
		String givenName = person.getGivenName();
		if ( givenName == null ) {
			return null;
		}
		return givenName;
	}

	private String solrRecordPersonFamilyName(SolrRecord solrRecord) {
		if ( solrRecord == null ) {
			return null;
		}
		Person person = solrRecord.getPerson();
		if ( person == null ) {
			return null;
		}
		String familyName = person.getFamilyName();
		if ( familyName == null ) {
			return null;
		}
		return familyName;
	}
}
