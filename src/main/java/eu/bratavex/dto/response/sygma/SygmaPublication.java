/*
 * Maps one publication record to namespaced XML elements in a fixed order for serialization with
 * Jackson, while Lombok generates the accessors, equals, hashCode and toString.
 */
package eu.bratavex.dto.response.sygma;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

import lombok.Data;

@Data
@JsonPropertyOrder({
        "openaireid",
        "doi",
        "description",
        "publicationtype",
        "title",
        "author",
        "sourcejournal",
        "dateofacceptance",
        "webresource",
        "bestlicense"
})
public class SygmaPublication {

    @JacksonXmlProperty (localName = "openaireid", namespace = "http://namespace.openaire.eu/sygma")
    String openaireid;

    // Unwrapped: each DOI becomes its own repeated doi element directly inside the publication,
    // with no enclosing list element; sourcejournal and webresource below work the same way.
    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "doi", namespace = "http://namespace.openaire.eu/sygma")
    List<String> doi;

    // Written even when null, overriding any mapper-wide inclusion rule, so the element is always
    // present; dateofacceptance below does the same.
    @JacksonXmlProperty (localName = "description", namespace = "http://namespace.openaire.eu/sygma")
    @JsonInclude(JsonInclude.Include.ALWAYS)
    String description;

    @JacksonXmlProperty (localName = "publicationtype", namespace = "http://namespace.openaire.eu/sygma")
    String publicationtype;


    @JacksonXmlProperty (localName = "title", namespace = "http://namespace.openaire.eu/sygma")
    String title;

    // Wrapped: the list is emitted as one authors element holding an author element per name; the
    // property name author is what the order above refers to.
    @JacksonXmlElementWrapper(localName = "authors", namespace = "http://namespace.openaire.eu/sygma")
    @JacksonXmlProperty(localName = "author", namespace = "http://namespace.openaire.eu/sygma")
    List<String> authors;

    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "sourcejournal", namespace = "http://namespace.openaire.eu/sygma")
    List<String> sourcejournal;

    @JacksonXmlProperty (localName = "dateofacceptance", namespace = "http://namespace.openaire.eu/sygma")
    @JsonInclude(JsonInclude.Include.ALWAYS)
    String dateofacceptance;

    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "webresource", namespace = "http://namespace.openaire.eu/sygma")
    List<String> webresource;

    @JacksonXmlProperty (localName = "bestlicense", namespace = "http://namespace.openaire.eu/sygma")
    String bestlicense;

}
