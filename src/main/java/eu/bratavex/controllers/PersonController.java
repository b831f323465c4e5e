/*
 * Serves person lookups, searches and CSV export under /persons. Most handlers bind parameters
 * into a PersonRequest and delegate to PersonService or CsvDownloadService, with @Validated
 * enabling the person-specific constraint checks. The ORCID lookup instead talks to Solr itself:
 * it maps the request to PID query parameters, runs the query through SolrRepository, and maps the
 * response to a single record. An empty result raises DocumentNotFoundException. Unlike the other
 * two entity controllers, this one exposes only the plain CSV download.
 */
package eu.bratavex.controllers;

import eu.bratavex.dto.request.EntityRequest;
import eu.bratavex.dto.request.FacetRequest;
import eu.bratavex.dto.request.PersonRequest;
import eu.bratavex.dto.request.validators.EntityFieldConstraint;
import eu.bratavex.dto.request.validators.FacetFieldValueContraint;
import eu.bratavex.dto.response.CustomSolrResponse;
import eu.bratavex.exception.DocumentNotFoundException;
import eu.bratavex.mappers.response.CustomSolrResponseMapper;
import eu.bratavex.mappers.solr.CustomSolrParamsMapper;
import eu.bratavex.repository.SolrRepository;
import eu.bratavex.services.CsvDownloadService;
import eu.bratavex.services.PersonService;
import eu.bratavex.solr.CustomSolrParams;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.Valid;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/persons")
@Validated
public class PersonController extends EntityController {
  /**
   * Handles lookup by internal id, search and facet search.
   */
  @Autowired
  PersonService personService;

  /**
   * Used only by the ORCID lookup, to build PID-based Solr parameters.
   */
  @Autowired
  CustomSolrParamsMapper customSolrParamsMapper;

  /**
   * Runs the ORCID query directly instead of going through PersonService.
   */
  @Autowired
  SolrRepository solrRepository;

  /**
   * Turns the ORCID query result into a single-entity response.
   */
  @Autowired
  CustomSolrResponseMapper customSolrResponseMapper;

  @Autowired
  CsvDownloadService downloadService;

  @GetMapping(value = "/{id}", produces = "application/json")
  public String getById(@PathVariable String id) throws SolrServerException, IOException {
    PersonRequest personRequest = new PersonRequest();
    // The id property is an array, so the path id becomes a one-element array such as ["abc"].
    personRequest.setId(new String[]{id});
    return personService.getById(personRequest);
  }

  @GetMapping(value = "/orcid/{id}", produces = "application/json")
  public String getById(PersonRequest personRequest) {
    CustomSolrParams customSolrParams = customSolrParamsMapper.toCustomPidSolrParams(
      personRequest);
    QueryResponse queryResponse = solrRepository.query(customSolrParams);
    // An empty result list leads to DocumentNotFoundException instead of a record.
    if (queryResponse.getResults() != null && queryResponse.getResults().size() < 1 ||
      queryResponse.getResults().isEmpty()) {
      // getId() is an array holding the one ORCID of the path.
      throw new DocumentNotFoundException(
        "Person with orcid: " + personRequest.getId()[0] + " not found.");
    }
    // Only the record string is returned and written as the JSON body.
    return customSolrResponseMapper.toSingleEntityResponse(queryResponse).getRecord();
  }

  @GetMapping(value = "/search", produces = "application/json")
  public CustomSolrResponse search(@Valid @EntityFieldConstraint(type = EntityRequest.Type.person) PersonRequest personRequest) {
    return personService.search(personRequest);
  }

  @GetMapping(path = "/facetSearch", produces = "application/json")
  public CustomSolrResponse facetSearch(@Valid @EntityFieldConstraint(type = EntityRequest.Type.person) PersonRequest personRequest,
                                        @Valid @FacetFieldValueContraint(type = FacetRequest.Type.person) FacetRequest facetRequest) {
    // Same as defaultFacetSearch apart from the final argument, 10 here and 100 there.
    return personService.facetSearch(personRequest, facetRequest, 10);
  }

  @GetMapping(path = "/defaultFacetSearch", produces = "application/json")
  public CustomSolrResponse defaultFacetSearch(@Valid @EntityFieldConstraint(type = EntityRequest.Type.person) PersonRequest personRequest,
                                               @Valid @FacetFieldValueContraint(type = FacetRequest.Type.person) FacetRequest facetRequest) {
    return personService.facetSearch(personRequest, facetRequest, 100);
  }

  @GetMapping(path = "/fetchCsv", produces = "application/octet-stream")
  public void streamCsv(@Valid @EntityFieldConstraint(type = EntityRequest.Type.person) PersonRequest personRequest,
                        HttpServletResponse response) {
    // Must precede opening and writing the stream, because headers are frozen once the response
    // commits.
    response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"persons.csv\"");
    response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);

    try (OutputStream outputStream = response.getOutputStream()) {
      // The stream is closed by the try block afterwards; true is the only flag value this
      // controller uses.
      downloadService.streamCsv(personRequest, outputStream, true);
    } catch (IOException e) {
      // If rows were already flushed, the 500 status no longer reaches the client. The exception
      // is not rethrown.
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
  }

}
