package eu.bratavex.helpers.html;

import lombok.Data;

/**
 * One row of the research product HTML table.
 */
@Data
public class ResearchProductHtml {
	String type;
	String title;
	String authors;
	String publicationYear;
	String doi;
	String permanentIdentifier;
	String publicationType;
	String journal;
	String projectName_gaNumber;
	String accessMode;
}
