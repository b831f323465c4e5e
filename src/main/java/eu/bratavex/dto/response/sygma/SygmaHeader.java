package eu.bratavex.dto.response.sygma;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;

/**
 * Paging header of the response: one-based page, page size and total number of matches.
 */
@Data
public class SygmaHeader {

    /**
     * Each element carries the sygma namespace. Page here is one-based, unlike the zero-based
     * PagingRequest page.
     */
    @JacksonXmlProperty(localName = "page", namespace = "http://namespace.openaire.eu/sygma")
    String page;

    @JacksonXmlProperty(localName = "size", namespace = "http://namespace.openaire.eu/sygma")
    String size;

    @JacksonXmlProperty(localName = "total", namespace = "http://namespace.openaire.eu/sygma")
    String total;

}
