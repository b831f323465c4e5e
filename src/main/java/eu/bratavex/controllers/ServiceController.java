/*
 * Serves /services with GET endpoints that bind query parameters into a ServiceRequest and send it
 * to ServiceService or CsvDownloadService. @Validated on the class makes Spring enforce the @Valid
 * and service-specific constraint annotations before a handler body runs. JSON handlers return the
 * service result directly. The four download handlers set attachment headers, then let
 * CsvDownloadService write into the servlet output stream, choosing between streamCsv and
 * streamSpecialCsv and a true or false flag.
 */
package eu.bratavex.controllers;

import eu.bratavex.dto.request.EntityRequest;
import eu.bratavex.dto.request.FacetRequest;
import eu.bratavex.dto.request.ServiceRequest;
import eu.bratavex.dto.request.validators.EntityFieldConstraint;
import eu.bratavex.dto.request.validators.FacetFieldValueContraint;
import eu.bratavex.dto.response.CustomSolrResponse;
import eu.bratavex.services.CsvDownloadService;
import eu.bratavex.services.ServiceService;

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
@RequestMapping("/services")
@Validated
public class ServiceController {

	@Autowired
	ServiceService serviceService;

	@Autowired
	CsvDownloadService downloadService;

	@GetMapping(value = "/{id}", produces = "application/json")
	public String getById(@PathVariable String id) throws SolrServerException, IOException {
		// The path id becomes a one-element array, the form the request's id field takes. Solr and
		// I/O exceptions are not caught here.
		ServiceRequest request = new ServiceRequest();
		request.setId(new String[] { id });
		return serviceService.getById(request);
	}

	/**
	 * The bound request is rejected before reaching the service if it breaks the service field
	 * rules.
	 */
	@GetMapping(value = "/search", produces = "application/json")
	public CustomSolrResponse search(
			@Valid @EntityFieldConstraint(type = EntityRequest.Type.service) ServiceRequest request) {
		return serviceService.search(request);
	}

	@GetMapping(path = "/facetSearch", produces = MediaType.APPLICATION_JSON_VALUE)
	public CustomSolrResponse facetSearch(
			@Valid @EntityFieldConstraint(type = EntityRequest.Type.service) ServiceRequest searchRequest,
			@Valid @FacetFieldValueContraint(type = FacetRequest.Type.service) FacetRequest facetRequest) {

		// 10 is passed as the third argument, while defaultFacetSearch sends 100 for the same kind
		// of request.
		return serviceService.facetSearch(searchRequest, facetRequest, 10);
	}

	@GetMapping(path = "/defaultFacetSearch", produces = MediaType.APPLICATION_JSON_VALUE)
	public CustomSolrResponse defaultFacetSearch(
			@Valid @EntityFieldConstraint(type = EntityRequest.Type.service) ServiceRequest serviceRequest,
			@Valid @FacetFieldValueContraint(type = FacetRequest.Type.service) FacetRequest facetRequest) {
		// Both arguments carry @Valid and the constraint, like facetSearch; only the number
		// differs.
		return serviceService.facetSearch(serviceRequest, facetRequest, 100);
	}

	@GetMapping(path = "/fetchCsv", produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
	public void streamCsv(@Valid @EntityFieldConstraint(type = EntityRequest.Type.service) ServiceRequest serviceRequest,
		HttpServletResponse response) {
		// Set before the stream opens, because headers cannot change once the response is
		// committed. Browsers save the body as services.csv.
		response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"services.csv\"");
		response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);

		// The stream is closed by try-with-resources once the service returns. Any IOException
		// becomes status 500, visible to the client only if nothing has been committed yet.
		try (OutputStream outputStream = response.getOutputStream()) {
			// true versus false in streamNoTitleCsv is the sole difference between these
			// endpoints, which share a file name.
			downloadService.streamCsv(serviceRequest, outputStream, true);
		} catch (IOException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	@GetMapping(path = "/fetchNoTitleCsv", produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
	public void streamNoTitleCsv(@Valid @EntityFieldConstraint(type = EntityRequest.Type.service) ServiceRequest serviceRequest,
		HttpServletResponse response) {
		response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"services.csv\"");
		response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);

		try (OutputStream outputStream = response.getOutputStream()) {
			downloadService.streamCsv(serviceRequest, outputStream, false);
		} catch (IOException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	@GetMapping(path = "/fetchSpecialCsv", produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
	public void streamSpecialCsv(@Valid @EntityFieldConstraint(type = EntityRequest.Type.service) ServiceRequest serviceRequest,
		HttpServletResponse response) {
		response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"services.csv\"");
		response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);

		try (OutputStream outputStream = response.getOutputStream()) {
			// Uses streamSpecialCsv instead of streamCsv, with true. streamSpecialNoTitleCsv below
			// passes false.
			downloadService.streamSpecialCsv(serviceRequest, outputStream, true);
		} catch (IOException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	@GetMapping(path = "/fetchSpecialNoTitleCsv", produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
	public void streamSpecialNoTitleCsv(@Valid @EntityFieldConstraint(type = EntityRequest.Type.service) ServiceRequest serviceRequest,
		HttpServletResponse response) {
		response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"services.csv\"");
		response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);

		try (OutputStream outputStream = response.getOutputStream()) {
			downloadService.streamSpecialCsv(serviceRequest, outputStream, false);
		} catch (IOException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
