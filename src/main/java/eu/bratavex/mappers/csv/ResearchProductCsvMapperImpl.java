/*
 * Turns a SolrRecord into a ResearchProductCsv row for CSV export. Both public methods run the
 * same sequence. Private helpers each walk from the record to its result and on to one field,
 * returning null as soon as a link is missing. The author, DOI, peer-review, download and
 * related-organisation columns come from extract methods inherited from ResearchProductCsvMapper.
 * The only difference between the two is that toSimpleResearchProductCsv never sets the
 * funder/project column, and the class holds no state of its own.
 */
package eu.bratavex.mappers.csv;

import eu.bratavex.dhp.schema.solr.BestAccessRight;
import eu.bratavex.dhp.schema.solr.Journal;
import eu.bratavex.dhp.schema.solr.OpenAccessColor;
import eu.bratavex.dhp.schema.solr.Result;
import eu.bratavex.dhp.schema.solr.SolrRecord;
import eu.bratavex.helpers.csv.ResearchProductCsv;

import org.springframework.stereotype.Component;

@Component
public class ResearchProductCsvMapperImpl implements ResearchProductCsvMapper {

	/**
	 * Returns null for a null record; otherwise every column setter runs, and each private helper
	 * returns null instead of throwing when the result or a nested object is missing.
	 */
	@Override
	public ResearchProductCsv toResearchProductCsv(SolrRecord solrRecord) {
		if (solrRecord == null) {
			return null;
		}

		ResearchProductCsv researchProductCsv = new ResearchProductCsv();

		// Both researchProduct and type are filled from the same result type, so the two columns
		// always hold identical text.
		researchProductCsv.setResearchProduct(solrRecordResultResulttype(solrRecord));
		researchProductCsv.setTitle(solrRecordResultMaintitle(solrRecord));
		researchProductCsv.setPublicationYear(solrRecordResultPublicationdate(solrRecord));
		researchProductCsv.setType(solrRecordResultResulttype(solrRecord));
		// Boolean columns are set only when the source value is present; for a missing flag the
		// setter is never called and the row keeps whatever value it had at construction.
		Boolean isInDiamondJournal = solrRecordResultIsInDiamondJournal(solrRecord);
		if (isInDiamondJournal != null) {
			researchProductCsv.setDiamondJournal(isInDiamondJournal);
		}
		researchProductCsv.setJournal(solrRecordResultJournalName(solrRecord));
		Boolean publiclyFunded = solrRecordResultPubliclyFunded(solrRecord);
		if (publiclyFunded != null) {
			researchProductCsv.setPubliclyFunded(publiclyFunded);
		}
		researchProductCsv.setAccess(solrRecordResultBestaccessrightLabel(solrRecord));
		Boolean isGreen = solrRecordResultIsGreen(solrRecord);
		if (isGreen != null) {
			researchProductCsv.setGreen(isGreen);
		}
		// The colour is written as the enum constant's name(), so the CSV text is exactly the
		// declared constant; when the colour is absent the column is never set.
		OpenAccessColor openAccessColor = solrRecordResultOpenAccessColor(solrRecord);
		if (openAccessColor != null) {
			researchProductCsv.setOaColour(openAccessColor.name());
		}
		researchProductCsv.setAuthors(extractAuthor(solrRecord));
		researchProductCsv.setDoi(extractDoi(solrRecord));
		researchProductCsv.setPeerReviewed(extractPeerReviewed(solrRecord));
		researchProductCsv.setDownloadFrom(extractDownloadFrom(solrRecord));
		// Funder and project text is written only in this method; the simple mapping below skips
		// it, leaving that column at its initial value.
		researchProductCsv.setFunder_Project(extractFunder(solrRecord));
        researchProductCsv.setRelatedOrganizations(extractRelatedOrganizations(solrRecord));

        return researchProductCsv;
	}

    /**
     * Follows the same steps and order as toResearchProductCsv except for the funder/project
     * column; a column added to one of the two methods is not picked up by the other.
     */
    @Override
    public ResearchProductCsv toSimpleResearchProductCsv(SolrRecord solrRecord) {
        if (solrRecord == null) {
            return null;
        }

        ResearchProductCsv researchProductCsv = new ResearchProductCsv();

        researchProductCsv.setResearchProduct(solrRecordResultResulttype(solrRecord));
        researchProductCsv.setTitle(solrRecordResultMaintitle(solrRecord));
        researchProductCsv.setPublicationYear(solrRecordResultPublicationdate(solrRecord));
        researchProductCsv.setType(solrRecordResultResulttype(solrRecord));
        Boolean isInDiamondJournal = solrRecordResultIsInDiamondJournal(solrRecord);
        if (isInDiamondJournal != null) {
            researchProductCsv.setDiamondJournal(isInDiamondJournal);
        }
        researchProductCsv.setJournal(solrRecordResultJournalName(solrRecord));
        Boolean publiclyFunded = solrRecordResultPubliclyFunded(solrRecord);
        if (publiclyFunded != null) {
            researchProductCsv.setPubliclyFunded(publiclyFunded);
        }
        researchProductCsv.setAccess(solrRecordResultBestaccessrightLabel(solrRecord));
        Boolean isGreen = solrRecordResultIsGreen(solrRecord);
        if (isGreen != null) {
            researchProductCsv.setGreen(isGreen);
        }
        OpenAccessColor openAccessColor = solrRecordResultOpenAccessColor(solrRecord);
        if (openAccessColor != null) {
            researchProductCsv.setOaColour(openAccessColor.name());
        }
        researchProductCsv.setAuthors(extractAuthor(solrRecord));
        researchProductCsv.setDoi(extractDoi(solrRecord));
        researchProductCsv.setPeerReviewed(extractPeerReviewed(solrRecord));
        researchProductCsv.setDownloadFrom(extractDownloadFrom(solrRecord));
        researchProductCsv.setRelatedOrganizations(extractRelatedOrganizations(solrRecord));

        return researchProductCsv;
    }

	/**
	 * Walks record, then result, then result type, returning null at the first missing link; the
	 * final null check returns the same value either way, so a present value passes through
	 * unchanged.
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
	 * Returns the Boolean object as is, so the caller can tell an absent flag (null) from an
	 * explicit false.
	 */
	private Boolean solrRecordResultIsInDiamondJournal(SolrRecord solrRecord) {
		if (solrRecord == null) {
			return null;
		}
		Result result = solrRecord.getResult();
		if (result == null) {
			return null;
		}
		Boolean isInDiamondJournal = result.getIsInDiamondJournal();
		if (isInDiamondJournal == null) {
			return null;
		}
		return isInDiamondJournal;
	}

	/**
	 * Goes one level deeper than most helpers: a result without a journal and a journal without a
	 * name both give null.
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

	private Boolean solrRecordResultPubliclyFunded(SolrRecord solrRecord) {
		if (solrRecord == null) {
			return null;
		}
		Result result = solrRecord.getResult();
		if (result == null) {
			return null;
		}
		Boolean publiclyFunded = result.getPubliclyFunded();
		if (publiclyFunded == null) {
			return null;
		}
		return publiclyFunded;
	}

	/**
	 * Reads the label of the best access right rather than the right object itself; null when
	 * either the right or its label is missing.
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

	private Boolean solrRecordResultIsGreen(SolrRecord solrRecord) {
		if (solrRecord == null) {
			return null;
		}
		Result result = solrRecord.getResult();
		if (result == null) {
			return null;
		}
		Boolean isGreen = result.getIsGreen();
		if (isGreen == null) {
			return null;
		}
		return isGreen;
	}

	/**
	 * Returns the enum itself; the caller turns it into text through name().
	 */
	private OpenAccessColor solrRecordResultOpenAccessColor(SolrRecord solrRecord) {
		if (solrRecord == null) {
			return null;
		}
		Result result = solrRecord.getResult();
		if (result == null) {
			return null;
		}
		OpenAccessColor openAccessColor = result.getOpenAccessColor();
		if (openAccessColor == null) {
			return null;
		}
		return openAccessColor;
	}
}
