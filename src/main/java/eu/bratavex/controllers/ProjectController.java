/*
 * Exposes GET endpoints under /projects that turn query parameters into a ProjectRequest and pass
 * it on. ProjectService handles lookup, search and faceting, and CsvDownloadService writes CSV
 * downloads. @Validated on the class makes Spring check the @Valid and custom constraint
 * annotations on handler arguments before the handler body runs, so a rejected request never
 * reaches a service. The four CSV handlers share one pattern: set the download headers, open the
 * servlet output stream, and let the service write into it. They differ only in which service
 * method they call and in the boolean they pass.
 */
package eu.bratavex.controllers;

import eu.bratavex.dto.request.EntityRequest;
import eu.bratavex.dto.request.FacetRequest;
import eu.bratavex.dto.request.ProjectRequest;
import eu.bratavex.dto.request.validators.EntityFieldConstraint;
import eu.bratavex.dto.request.validators.FacetFieldValueContraint;
import eu.bratavex.dto.response.CustomSolrResponse;
import eu.bratavex.services.CsvDownloadService;
import eu.bratavex.services.ProjectService;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.Valid;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.solr.client.solrj.SolrServerException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/projects")
@Validated
public class ProjectController extends EntityController {

	@Autowired
	ProjectService projectService;

	@Autowired
	CsvDownloadService downloadService;

	@GetMapping(value = "/{id}", produces = "application/json")
	public String getById(@PathVariable String id) throws SolrServerException, IOException {
		// The path segment is wrapped in a one-element array because the request carries ids as an
		// array. The service returns the JSON body already as a String, and Solr or I/O errors
		// propagate to Spring's exception handling.
		ProjectRequest request = new ProjectRequest();
		request.setId(new String[] { id });
		return projectService.getById(request);
	}

	/**
	 * Query parameters are bound into the ProjectRequest and checked against the project field
	 * rules before the search runs.
	 */
	@GetMapping(value = "/search", produces = "application/json")
	public CustomSolrResponse search(
			@Valid @EntityFieldConstraint(type = EntityRequest.Type.project) ProjectRequest request) {
		return projectService.search(request);
	}

	@GetMapping(path = "/facetSearch", produces = MediaType.APPLICATION_JSON_VALUE)
	public CustomSolrResponse facetSearch(
			@Valid @EntityFieldConstraint(type = EntityRequest.Type.project) ProjectRequest searchRequest,
			@Valid @FacetFieldValueContraint(type = FacetRequest.Type.project) FacetRequest facetRequest) {

		// Passes 10 as the third argument, where defaultFacetSearch passes 100. Otherwise the two
		// endpoints make the same service call.
		return projectService.facetSearch(searchRequest, facetRequest, 10);
	}

	@GetMapping(path = "/defaultFacetSearch", produces = MediaType.APPLICATION_JSON_VALUE)
	public CustomSolrResponse defaultFacetSearch(
			@Valid @EntityFieldConstraint(type = EntityRequest.Type.project) ProjectRequest projectRequest,
			@FacetFieldValueContraint(type = FacetRequest.Type.project) FacetRequest facetRequest) {
		return projectService.facetSearch(projectRequest, facetRequest, 100);
	}

	@GetMapping(path = "/fetchCsv", produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
	public void streamCsv(@Valid @EntityFieldConstraint(type = EntityRequest.Type.project) ProjectRequest projectRequest,
		HttpServletResponse response) {
		// Headers are set before the stream is opened, because header changes are ignored once the
		// response is committed. The attachment disposition makes browsers save the body as
		// projects.csv.
		response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"projects.csv\"");
		response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);

		// Try-with-resources closes the stream after the service returns, which completes the
		// response body. An IOException from opening, writing or closing becomes status 500, which
		// only reaches the client if the response has not yet been committed.
		try (OutputStream outputStream = response.getOutputStream()) {
			// true here, versus false in streamNoTitleCsv, is the only difference between the two
			// endpoints. Both download under the same file name.
			downloadService.streamCsv(projectRequest, outputStream, true);
		} catch (IOException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	@GetMapping(path = "/fetchNoTitleCsv", produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
	public void streamNoTitleCsv(@Valid @EntityFieldConstraint(type = EntityRequest.Type.project) ProjectRequest projectRequest,
		HttpServletResponse response) {
		response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"projects.csv\"");
		response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);

		try (OutputStream outputStream = response.getOutputStream()) {
			downloadService.streamCsv(projectRequest, outputStream, false);
		} catch (IOException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	@GetMapping(path = "/fetchSpecialCsv", produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
	public void streamSpecialCsv(@Valid @EntityFieldConstraint(type = EntityRequest.Type.project) ProjectRequest projectRequest,
		HttpServletResponse response) {
		response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"projects.csv\"");
		response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);

		try (OutputStream outputStream = response.getOutputStream()) {
			// Same flow as streamCsv, but through streamSpecialCsv with the flag set to true. The
			// no-title variant below passes false.
			downloadService.streamSpecialCsv(projectRequest, outputStream, true);
		} catch (IOException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	@GetMapping(path = "/fetchSpecialNoTitleCsv", produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
	public void streamSpecialNoTitleCsv(@Valid @EntityFieldConstraint(type = EntityRequest.Type.project) ProjectRequest projectRequest,
		HttpServletResponse response) {
		response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"projects.csv\"");
		response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);

		try (OutputStream outputStream = response.getOutputStream()) {
			downloadService.streamSpecialCsv(projectRequest, outputStream, false);
		} catch (IOException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
