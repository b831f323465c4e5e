/*
 * Research product part of a stored record, with its instances, authors and open access flags.
 */
package eu.bratavex.dhp.schema.solr;

import java.util.List;

import lombok.Data;

/**
 * A research product: publication, dataset, software or other research product.
 */
@Data
public class Result {
	private String resulttype;
	private String maintitle;
	private List<String> otherTitles;
	private List<String> description;
	private String publicationdate;
	private List<Author> author;
	private List<Instance> instance;
	private Journal journal;
	private List<String> source;
	private BestAccessRight bestaccessright;
	/**
	 * Boxed flags stay null when the record omits them, unlike the primitive booleans of the CSV
	 * row.
	 */
	private Boolean isInDiamondJournal;
	private Boolean publiclyFunded;
	private Boolean isGreen;
	private OpenAccessColor openAccessColor;
}
