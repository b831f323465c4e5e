/*
 * Jackson writes the fields as CSV columns in the JsonPropertyOrder sequence, headed by their
 * JsonProperty names rather than the field names.
 */
package eu.bratavex.helpers.csv;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

import lombok.Data;

/**
 * One row per research product, or per product and project in the special export. The three
 * flags are false unless the record says otherwise.
 */
@Data
@JsonPropertyOrder({"researchProduct", "title", "authors", "publicationYear", "doi", "type", "peerReviewed",
	"diamondJournal", "journal", "downloadFrom", "publiclyFunded", "funder_Project", "access", "green", "oaColour",
	"relatedOrganizations"})
public class ResearchProductCsv implements CsvEntity {

	@JsonProperty("Research Product")
	String researchProduct;
	@JsonProperty("Title")
	String title;
	@JsonProperty("Authors")
	List<String> authors;
	@JsonProperty("Publication Year")
	String publicationYear;
	// A list, since one product can carry several DOIs.
	@JsonProperty("DOI")
	List<String> doi;
	@JsonProperty("Type")
	String type;
	@JsonProperty("Peer Reviewed")
	String peerReviewed;
	// Primitive boolean, so a row whose flag was never set writes false, never an empty cell.
	@JsonProperty("Diamond Journal")
	boolean diamondJournal;
	@JsonProperty("Journal")
	String journal;
	@JsonProperty("Download From")
	String downloadFrom;
	@JsonProperty("Publicly Funded")
	boolean publiclyFunded;
	// In the export built by ResearchProductCsvConverter, each row holds one isProducedBy link
	// here, formatted by the mapper's extractFunder.
	@JsonProperty("Funder|Project Name (GA Number)")
	String funder_Project;
	@JsonProperty("Access")
	String access;
	@JsonProperty("Green")
	boolean green;
	@JsonProperty("OA Colour")
	String oaColour;
	@JsonProperty("Related Organizations")
	String relatedOrganizations;
}
