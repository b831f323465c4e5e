/*
 * Maps one dataset to XML through Jackson's XML annotations, with every element in the same sygma
 * namespace. Scalar fields become single elements. The doi and webresource lists repeat directly
 * under the root, while authors and related publications sit inside wrapper elements. Lombok's
 * @Data supplies the accessors Jackson reads.
 */
package eu.bratavex.dto.response.sygma;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

import lombok.Data;

@Data
@JacksonXmlRootElement
@JsonPropertyOrder({"openaireid", "author", "doi","description","publicationtype","title", "webresource","bestlicense","relatedpublications"})
public class SygmaDataset {

	@JacksonXmlProperty(localName = "openaireid", namespace = "http://namespace.openaire.eu/sygma")
	String openaireid;

	// With wrapping off, each DOI becomes its own doi element under the root. For example, two
	// DOIs produce two sibling doi elements.
	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "doi", namespace = "http://namespace.openaire.eu/sygma")
	List<String> doi;

	@JacksonXmlProperty(localName = "description", namespace = "http://namespace.openaire.eu/sygma")
	String description;

	@JacksonXmlProperty(localName = "title", namespace = "http://namespace.openaire.eu/sygma")
	String title;

	// Writes an authors element that contains one author element per entry.
	@JacksonXmlElementWrapper(localName = "authors", namespace = "http://namespace.openaire.eu/sygma")
	@JacksonXmlProperty(localName = "author", namespace = "http://namespace.openaire.eu/sygma")
	List<String> authors;

	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "webresource", namespace = "http://namespace.openaire.eu/sygma")
	List<String> webresource;

	// Each SygmaPublication is written as a publication element inside the relatedpublications
	// wrapper.
	@JacksonXmlElementWrapper(localName = "relatedpublications", namespace = "http://namespace.openaire.eu/sygma")
	@JacksonXmlProperty(localName = "publication", namespace = "http://namespace.openaire.eu/sygma")
	List<SygmaPublication> relatedPublications;

	@JacksonXmlProperty(localName = "bestlicense", namespace = "http://namespace.openaire.eu/sygma")
	String bestlicense;

}
