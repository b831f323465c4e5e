/*
 * Holds one person as a CSV row with Lombok-generated accessors. The column order is fixed by
 * @JsonPropertyOrder and the headers come from each @JsonProperty.
 */
package eu.bratavex.helpers.csv;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import lombok.Data;

@Data
@JsonPropertyOrder({"givenName", "familyName", "orcid", "coAuthors", "projects"})
public class PersonCsv implements CsvEntity {

	@JsonProperty("Given Name")
	String givenName;

	// The "Last Name" header maps to familyName.
	@JsonProperty("Last Name")
	String familyName;
	@JsonProperty("ORCID")
	String orcid;
	// Co-authors and projects are single strings here, not lists.
	@JsonProperty("Co-authors")
	String coAuthors;

	@JsonProperty("Projects")
	String projects;
}
