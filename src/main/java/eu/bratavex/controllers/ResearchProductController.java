/*
 * Serves /researchProducts. GET handlers bind query parameters into a ResearchProductRequest, have
 * it validated against the product field and facet rules, and pass it on. ResearchProductService
 * handles lookup, search, searchOr and faceting, HtmlDownloadService renders HTML, and
 * CsvDownloadService streams CSV. A POST handler at /byDOI builds its own request from a JSON list
 * of DOIs plus optional countries and then runs the ordinary search. The CSV handlers set download
 * headers, hand the servlet output stream to the service, and map I/O failure to status 500.
 */
package eu.bratavex.controllers;

import eu.bratavex.dto.request.EntityRequest;
import eu.bratavex.dto.request.FacetRequest;
import eu.bratavex.dto.request.ResearchProductRequest;
import eu.bratavex.dto.request.validators.EntityFieldConstraint;
import eu.bratavex.dto.request.validators.FacetFieldValueContraint;
import eu.bratavex.dto.response.CustomSolrResponse;
import eu.bratavex.exception.SyntaxErrorException;
import eu.bratavex.services.CsvDownloadService;
import eu.bratavex.services.HtmlDownloadService;
import eu.bratavex.services.ResearchProductService;

import jakarta.annotation.Nullable;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.Valid;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import org.apache.solr.client.solrj.SolrServerException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/researchProducts")
@Validated
public class ResearchProductController extends EntityController {

	@Autowired
	ResearchProductService researchProductService;

	@Autowired
	CsvDownloadService downloadService;

	@Autowired
	HtmlDownloadService htmlDownloadService;

	@GetMapping(value = "/{id}", produces = "application/json")
	public String getById(@PathVariable String id) throws SolrServerException, IOException {
		// The single path id goes into a one-element array because the request stores ids as an
		// array. The service returns the JSON text directly.
		ResearchProductRequest request = new ResearchProductRequest();
		request.setId(new String[] { id });
		return researchProductService.getById(request);
	}

	@GetMapping(value = "/search", produces = "application/json")
	public CustomSolrResponse search(
			@Valid @EntityFieldConstraint(type = EntityRequest.Type.product) ResearchProductRequest request) {
		return researchProductService.search(request);
	}

	/**
	 * Takes the same validated request as search and differs only in calling the service's
	 * searchOr.
	 */
	@GetMapping(value = "/searchOr", produces = "application/json")
	public CustomSolrResponse searchOr(
		@Valid @EntityFieldConstraint(type = EntityRequest.Type.product) ResearchProductRequest request) {
		return researchProductService.searchOr(request);
	}
	

	@GetMapping(path = "/facetSearch", produces = MediaType.APPLICATION_JSON_VALUE)
	public CustomSolrResponse facetSearch(
			@Valid @EntityFieldConstraint(type = EntityRequest.Type.product) ResearchProductRequest searchRequest,
			@Valid @FacetFieldValueContraint(type = FacetRequest.Type.product) FacetRequest facetRequest) {

		// Passes 10 as the third argument, while defaultFacetSearch passes 100 with otherwise
		// identical inputs.
		return researchProductService.facetSearch(searchRequest, facetRequest, 10);
	}

	@GetMapping(path = "/defaultFacetSearch", produces = MediaType.APPLICATION_JSON_VALUE)
	public CustomSolrResponse defaultFacetSearch(
			@Valid @EntityFieldConstraint(type = EntityRequest.Type.product) ResearchProductRequest researchProductRequest,
			@Valid @FacetFieldValueContraint(type = FacetRequest.Type.product) FacetRequest facetRequest) {
		return researchProductService.facetSearch(researchProductRequest, facetRequest, 100);
	}

	/**
	 * No produces value is declared, so the content type of the returned String is left to
	 * Spring's content negotiation.
	 */
	@GetMapping(path = "/fetchHtml")
	public String fetchHtml(@Valid @EntityFieldConstraint(type = EntityRequest.Type.product) ResearchProductRequest researchProductRequest) {
		return htmlDownloadService.fetchHtml(researchProductRequest);
	}

	@GetMapping(path = "/fetchCsv", produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
	public void streamCsv(@Valid @EntityFieldConstraint(type = EntityRequest.Type.product) ResearchProductRequest researchProductRequest,
		HttpServletResponse response) {
		// Headers must be set before anything is written, since a committed response ignores
		// header changes. Every CSV variant here uses the same research-products.csv file name.
		response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"research-products.csv\"");
		response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);

		// Closing the stream through try-with-resources ends the body. A 500 set in the catch only
		// reaches the client if no output has been committed yet.
		try (OutputStream outputStream = response.getOutputStream()) {
			// The boolean is the only difference from streamNoTitleCsv, which passes false.
			downloadService.streamCsv(researchProductRequest, outputStream, true);
		} catch (IOException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	@GetMapping(path = "/fetchNoTitleCsv", produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
	public void streamNoTitleCsv(@Valid @EntityFieldConstraint(type = EntityRequest.Type.product) ResearchProductRequest researchProductRequest,
		HttpServletResponse response) {
		response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"research-products.csv\"");
		response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);

		try (OutputStream outputStream = response.getOutputStream()) {
			downloadService.streamCsv(researchProductRequest, outputStream, false);
		} catch (IOException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	@GetMapping(path = "/fetchSpecialCsv", produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
	public void streamSpecialCsv(@Valid @EntityFieldConstraint(type = EntityRequest.Type.product) ResearchProductRequest researchProductRequest,
		HttpServletResponse response) {
		response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"research-products.csv\"");
		response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);

		try (OutputStream outputStream = response.getOutputStream()) {
			// Special variant through streamSpecialCsv with true. The handler below passes false.
			downloadService.streamSpecialCsv(researchProductRequest, outputStream, true);
		} catch (IOException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	@GetMapping(path = "/fetchSpecialNoTitleCsv", produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
	public void streamSpecialNoTitleCsv(@Valid @EntityFieldConstraint(type = EntityRequest.Type.product) ResearchProductRequest researchProductRequest,
		HttpServletResponse response) {
		response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"research-products.csv\"");
		response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);

		try (OutputStream outputStream = response.getOutputStream()) {
			downloadService.streamSpecialCsv(researchProductRequest, outputStream, false);
		} catch (IOException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	@PostMapping(value = "/byDOI", consumes = "application/json", produces = "application/json")
	public CustomSolrResponse getByDOI(@RequestBody DOIRequest doiRequest, @RequestParam @Nullable String[] country) {
		// A body without doiArray leaves this null, which is answered as a bad request.
		final String[] doiArray = doiRequest.getDoiArray();
		if (doiArray == null) throw new SyntaxErrorException("The request body must contain a doiArray.");

		ResearchProductRequest researchProductRequest = new ResearchProductRequest();
		// Each DOI is wrapped in double quotes before it is used as a pid value, so 10.1/abc
		// becomes "10.1/abc". A null element becomes the quoted text null, and an empty doiArray
		// yields an empty pid array.
		String[] quotedDoiArray = Arrays.stream(doiArray)
				.map(doi -> "\"" + doi + "\"")
				.toArray(String[]::new);
		researchProductRequest.setPid(quotedDoiArray);
		// An empty country array is treated like an absent one, so no country is set on the
		// request.
		if (country != null && country.length > 0) {
			researchProductRequest.setCountry(country);
		}

		// The built request goes through the same service search as the /search endpoint.
		return researchProductService.search(researchProductRequest);
	}

	/**
	 * JSON body type whose doiArray property binds through the getter and setter. It is static so
	 * Jackson can create it without an enclosing controller instance.
	 */
	public static class DOIRequest {
		private String[] doiArray;

		public String[] getDoiArray() {
			return doiArray;
		}

		public void setDoiArray(String[] doiArray) {
			this.doiArray = doiArray;
		}
	}
}
