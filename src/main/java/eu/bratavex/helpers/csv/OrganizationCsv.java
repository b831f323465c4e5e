/*
 * One organization export row; Jackson writes Name, then Country, using the JsonProperty names as
 * column headers.
 */
package eu.bratavex.helpers.csv;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import lombok.Data;

@Data
@JsonPropertyOrder({"name", "country"})
public class OrganizationCsv implements CsvEntity {

	@JsonProperty("Name")
	String name;

	@JsonProperty("Country")
	String country;
}
