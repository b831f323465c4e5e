/*
 * Holds one data source as a CSV row. @JsonPropertyOrder fixes the column order, @JsonProperty
 * gives each column's header, and Lombok @Data generates accessors, equals and hashCode.
 */
package eu.bratavex.helpers.csv;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

import lombok.Data;

@Data

@JsonPropertyOrder({"name", "type", "compatibility", "oaipmh", "websiteUrl"})
public class DatasourceCsv implements CsvEntity {

	@JsonProperty("Name")
	String name;
	@JsonProperty("Type")

	String type;
	@JsonProperty("Compatibility")
	String compatibility;
	// The OAI-PMH column holds a list of strings, unlike the other columns.
	@JsonProperty("OAI-PMH")

	List<String> oaipmh;

	@JsonProperty("Website")
	String websiteUrl;
}
