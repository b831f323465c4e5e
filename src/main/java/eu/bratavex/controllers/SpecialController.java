/*
 * Serves /browseAll with eight facet endpoints and two endpoints that gather every research
 * product for one ORCID. The facet endpoints cover four fields for research products and four for
 * projects. Each browse handler builds a fresh FacetRequest naming one fixed field, forces page
 * and size to 0 on the bound request, and calls the service's internalFacetSearch, which takes no
 * facet limit argument. The ORCID endpoints build a request from the single orcid parameter. They
 * either return the cursorSearch result as JSON or stream cursorSearchStream output as a file
 * download.
 */
package eu.bratavex.controllers;

import eu.bratavex.dto.request.FacetRequest;
import eu.bratavex.dto.request.ProjectRequest;
import eu.bratavex.dto.request.ResearchProductRequest;
import eu.bratavex.dto.response.CustomSolrResponse;
import eu.bratavex.services.ProjectService;
import eu.bratavex.services.ResearchProductService;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/browseAll")
public class SpecialController extends EntityController {

	/**
	 * Per-instance logger, used only in the streaming handler's error path.
	 */
	Logger log = LogManager.getLogger(SpecialController.class);

	@Autowired
	ProjectService projectService;

	@Autowired
	ResearchProductService researchProductService;

	/*
	researchProducts
	 */
	@GetMapping(value = "/researchProducts/relfunder",produces = "application/json")
	public CustomSolrResponse browseResearchProductsFunders (ResearchProductRequest researchProductRequest){
		FacetRequest facetRequest = new FacetRequest();
		// The FacetRequest is created here rather than bound, so any facet fields the client sends
		// are not used. List.of gives an immutable one-element list.
		facetRequest.setFacetFields(List.of("relfunder"));
		// Set after binding, so they override the client's values: page=3&size=50 becomes page 0,
		// size 0.
		researchProductRequest.setPage(0);
		researchProductRequest.setSize(0);
		return researchProductService.internalFacetSearch(researchProductRequest,facetRequest);
	}


	@GetMapping(value = "/researchProducts/relfundinglevel0_id",produces = "application/json")
	public CustomSolrResponse browseResearchProductsFundingLevel0 (ResearchProductRequest researchProductRequest){
		FacetRequest facetRequest = new FacetRequest();
		facetRequest.setFacetFields(List.of("relfundinglevel0_id"));
		researchProductRequest.setPage(0);
		researchProductRequest.setSize(0);
		return researchProductService.internalFacetSearch(researchProductRequest,facetRequest);
	}

	@GetMapping(value = "/researchProducts/relfundinglevel1_id",produces = "application/json")
	public CustomSolrResponse browseResearchProductsFundingLevel1 (ResearchProductRequest researchProductRequest){
		FacetRequest facetRequest = new FacetRequest();
		facetRequest.setFacetFields(List.of("relfundinglevel1_id"));
		researchProductRequest.setPage(0);
		researchProductRequest.setSize(0);
		return researchProductService.internalFacetSearch(researchProductRequest,facetRequest);
	}

	@GetMapping(value = "/researchProducts/relfundinglevel2_id",produces = "application/json")
	public CustomSolrResponse browseResearchProductsFundingLevel2 (ResearchProductRequest researchProductRequest){
		FacetRequest facetRequest = new FacetRequest();
		facetRequest.setFacetFields(List.of("relfundinglevel2_id"));
		researchProductRequest.setPage(0);
		researchProductRequest.setSize(0);
		return researchProductService.internalFacetSearch(researchProductRequest,facetRequest);
	}

	/*
	PROJECT
	 */
	@GetMapping(value = "/projects/funder",produces = "application/json")
	public CustomSolrResponse browseProjectFunders (ProjectRequest projectRequest){
		FacetRequest facetRequest = new FacetRequest();
		facetRequest.setFacetFields(List.of("funder"));
		projectRequest.setPage(0);
		projectRequest.setSize(0);
		return projectService.internalFacetSearch(projectRequest,facetRequest);
	}

	@GetMapping(value = "/projects/fundinglevel0_id",produces = "application/json")
	public CustomSolrResponse browseProjectFundingLevel0 (ProjectRequest projectRequest){
		FacetRequest facetRequest = new FacetRequest();
		facetRequest.setFacetFields(List.of("fundinglevel0_id"));
		projectRequest.setPage(0);
		projectRequest.setSize(0);
		return projectService.internalFacetSearch(projectRequest, facetRequest);
	}

	@GetMapping(value = "/projects/fundinglevel1_id",produces = "application/json")
	public CustomSolrResponse browseProjectFundingLevel1 (ProjectRequest projectRequest){
		FacetRequest facetRequest = new FacetRequest();
		facetRequest.setFacetFields(List.of("fundinglevel1_id"));
		projectRequest.setPage(0);
		projectRequest.setSize(0);
		return projectService.internalFacetSearch(projectRequest, facetRequest);
	}

	@GetMapping(value = "/projects/fundinglevel2_id",produces = "application/json")
	public CustomSolrResponse browseProjectFundingLevel2 (ProjectRequest projectRequest){
		FacetRequest facetRequest = new FacetRequest();
		facetRequest.setFacetFields(List.of("fundinglevel2_id"));
		projectRequest.setPage(0);
		projectRequest.setSize(0);
		return projectService.internalFacetSearch(projectRequest, facetRequest);
	}

	@GetMapping(value = "/researcher-works", produces = "application/json")
	public CustomSolrResponse fetchAllWorksByAuthorOrcid(@RequestParam String orcid) {
		ResearchProductRequest researchProductRequest = new ResearchProductRequest();
		researchProductRequest.setAuthorOrcid(new String[]{orcid});
		return researchProductService.cursorSearch(researchProductRequest);
	}

	@GetMapping(value = "/researcherWorks", produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
	public void streamAllWorksByAuthorOrcid(@RequestParam String orcid, HttpServletResponse response) {
		ResearchProductRequest researchProductRequest = new ResearchProductRequest();
		researchProductRequest.setAuthorOrcid(new String[]{orcid});

		// Headers go out before the stream is opened, since they cannot change after the response
		// is committed.
		response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"researcher_works.json\"");
		response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);

		// Try-with-resources closes the stream after cursorSearchStream returns, which ends the
		// body.
		try (OutputStream outputStream = response.getOutputStream()) {
			researchProductService.cursorSearchStream(researchProductRequest, outputStream);
		} catch (IOException e) {
			// The ORCID fills the {} placeholder, and the trailing exception is logged with its
			// stack trace. The 500 status only reaches the client if nothing was committed yet.
			log.error("Error streaming researcher works for ORCID: {}.", orcid, e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
