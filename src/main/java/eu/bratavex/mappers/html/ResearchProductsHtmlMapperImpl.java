/*
 * Implements ResearchProductsHtmlMapper as a Spring component that builds a ResearchProductHtml
 * from a SolrRecord. The five plain fields come from private helpers that follow record, result
 * and any nested object, returning null at the first missing step. The five computed fields come
 * from the interface's default methods, which join list values with ';'.
 */
package eu.bratavex.mappers.html;

import eu.bratavex.dhp.schema.solr.BestAccessRight;
import eu.bratavex.dhp.schema.solr.Journal;
import eu.bratavex.dhp.schema.solr.Result;
import eu.bratavex.dhp.schema.solr.SolrRecord;
import eu.bratavex.helpers.html.ResearchProductHtml;

import org.springframework.stereotype.Component;

@Component
public class ResearchProductsHtmlMapperImpl implements ResearchProductsHtmlMapper {

	/**
	 * Returns null for a null record; otherwise the copied fields are set before the computed
	 * ones, and each copied field is null when its source path is incomplete.
	 */
	@Override
	public ResearchProductHtml toResearchProductHtml(SolrRecord solrRecord) {
		if (solrRecord == null) {
			return null;
		}

		ResearchProductHtml researchProductHtml = new ResearchProductHtml();

		researchProductHtml.setType(solrRecordResultResulttype(solrRecord));
		researchProductHtml.setTitle(solrRecordResultMaintitle(solrRecord));
		researchProductHtml.setPublicationYear(solrRecordResultPublicationdate(solrRecord));
		researchProductHtml.setJournal(solrRecordResultJournalName(solrRecord));
		researchProductHtml.setAccessMode(solrRecordResultBestaccessrightLabel(solrRecord));
		researchProductHtml.setAuthors(extractAuthor(solrRecord));
		researchProductHtml.setDoi(extractDoi(solrRecord));
		researchProductHtml.setPermanentIdentifier(extractPermanentIdentifier(solrRecord));
		researchProductHtml.setPublicationType(extractPublicationType(solrRecord));
		researchProductHtml.setProjectName_gaNumber(extractFunder(solrRecord));

		return researchProductHtml;
	}

	/**
	 * Each helper checks record, then result, then the field; the last check returns the same
	 * value either way, so the helper just passes a present value through.
	 */
	private String solrRecordResultResulttype(SolrRecord solrRecord) {
		if (solrRecord == null) {
			return null;
		}
		Result result = solrRecord.getResult();
		if (result == null) {
			return null;
		}
		String resulttype = result.getResulttype();
		if (resulttype == null) {
			return null;
		}
		return resulttype;
	}

	private String solrRecordResultMaintitle(SolrRecord solrRecord) {
		if (solrRecord == null) {
			return null;
		}
		Result result = solrRecord.getResult();
		if (result == null) {
			return null;
		}
		String maintitle = result.getMaintitle();
		if (maintitle == null) {
			return null;
		}
		return maintitle;
	}

	private String solrRecordResultPublicationdate(SolrRecord solrRecord) {
		if (solrRecord == null) {
			return null;
		}
		Result result = solrRecord.getResult();
		if (result == null) {
			return null;
		}
		String publicationdate = result.getPublicationdate();
		if (publicationdate == null) {
			return null;
		}
		return publicationdate;
	}

	/**
	 * Two nested steps follow the result: a missing journal and a journal without a name both give
	 * null.
	 */
	private String solrRecordResultJournalName(SolrRecord solrRecord) {
		if (solrRecord == null) {
			return null;
		}
		Result result = solrRecord.getResult();
		if (result == null) {
			return null;
		}
		Journal journal = result.getJournal();
		if (journal == null) {
			return null;
		}
		String name = journal.getName();
		if (name == null) {
			return null;
		}
		return name;
	}

	/**
	 * Yields the access right's label text, or null when either the right or its label is absent.
	 */
	private String solrRecordResultBestaccessrightLabel(SolrRecord solrRecord) {
		if (solrRecord == null) {
			return null;
		}
		Result result = solrRecord.getResult();
		if (result == null) {
			return null;
		}
		BestAccessRight bestaccessright = result.getBestaccessright();
		if (bestaccessright == null) {
			return null;
		}
		String label = bestaccessright.getLabel();
		if (label == null) {
			return null;
		}
		return label;
	}
}
