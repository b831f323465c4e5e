/*
 * Holds one project as a CSV row with Lombok-generated accessors. Columns follow the
 * @JsonPropertyOrder sequence under the @JsonProperty headers.
 */
package eu.bratavex.helpers.csv;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

import lombok.Data;

@Data
@JsonPropertyOrder({"title", "funder", "startDate", "endDate", "participants"})
public class ProjectCsv implements CsvEntity {

	@JsonProperty("Title")
	String title;
	@JsonProperty("Funder")
	String funder;
	// Dates are kept as plain strings with no parsing or format check.
	@JsonProperty("Start date")
	String startDate;

	@JsonProperty("End date")
	String endDate;

	@JsonProperty("Participants")
	List<String> participants;
}
