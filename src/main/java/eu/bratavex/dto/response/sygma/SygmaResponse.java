/*
 * Models the root response element of the sygma namespace, holding a header followed by wrapped
 * publication and dataset lists, with Lombok supplying accessors and value methods.
 */
package eu.bratavex.dto.response.sygma;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

import lombok.Data;

@Data
@JacksonXmlRootElement(localName = "response", namespace = "http://namespace.openaire.eu/sygma")
public class SygmaResponse {

    @JacksonXmlProperty(localName = "header", namespace = "http://namespace.openaire.eu/sygma")
    private SygmaHeader header;

    /**
     * Each list sits inside its own container element, with publications holding repeated
     * publication children and datasets holding dataset children.
     */
    @JacksonXmlElementWrapper(localName = "publications", namespace = "http://namespace.openaire.eu/sygma")
    @JacksonXmlProperty(localName = "publication", namespace = "http://namespace.openaire.eu/sygma")
    private List<SygmaPublication> publications;

    @JacksonXmlElementWrapper(localName = "datasets", namespace = "http://namespace.openaire.eu/sygma")
    @JacksonXmlProperty(localName = "dataset", namespace = "http://namespace.openaire.eu/sygma")
    private List<SygmaDataset> datasets;

}
