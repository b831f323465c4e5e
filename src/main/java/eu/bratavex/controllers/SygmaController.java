/*
 * Exposes two GET endpoints under /sygma that return XML listings of publications or datasets.
 * Each one binds query parameters into a SygmaRequest and shifts its page to zero-based. It then
 * maps the request to a ResearchProductRequest, fixes the product type and passes the result to
 * SygmaService.
 */
package eu.bratavex.controllers;

import eu.bratavex.dto.request.ResearchProductRequest;
import eu.bratavex.dto.request.SygmaRequest;
import eu.bratavex.mappers.request.SygmaRequestMapper;
import eu.bratavex.services.ResearchProductService;
import eu.bratavex.services.SygmaService;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sygma")
public class SygmaController {

    @Autowired
    ResearchProductService researchProductService;
    @Autowired
    SygmaRequestMapper sygmaMapper;

    @Autowired
    SygmaService sygmaService;

    @GetMapping(value = "/publications", produces = "application/xml")
    public String listPublications(@ModelAttribute SygmaRequest sygmaRequest) throws IOException {

        // This changes the bound request in place and must run before mapping, so that the mapped
        // request carries the zero-based page.
        generateCompliantPageParameter(sygmaRequest);

        ResearchProductRequest researchProductRequest = sygmaMapper.toResearchProductRequest(sygmaRequest);
        // This is set after mapping, so the type is always publication and replaces any type the
        // mapper may have filled.
        researchProductRequest.setType(new String[]{"publication"});

        return sygmaService.searchPublications(researchProductRequest);
    }

    @GetMapping(value = "/datasets", produces = "application/xml")
    public String listDatasets(@ModelAttribute SygmaRequest sygmaRequest) throws IOException {

        generateCompliantPageParameter(sygmaRequest);
        ResearchProductRequest researchProductRequest = sygmaMapper.toResearchProductRequest(sygmaRequest);
        researchProductRequest.setType(new String[]{"dataset"});

        return sygmaService.searchDatasets(researchProductRequest);
    }

    // Converts the 1-based page of the request to a 0-based page
    public void generateCompliantPageParameter(SygmaRequest sygmaRequest) {
        // Example: page 3 becomes 2, while page 1, page 0 and any negative page all become 0, so
        // the first page is reached either way.
        if (sygmaRequest.getPage() > 0) sygmaRequest.setPage(sygmaRequest.getPage() - 1);
        else sygmaRequest.setPage(0);
    }

}
