/*
 * Serves organization lookups, searches and CSV downloads under /organizations. Path or query
 * parameters are bound into an OrganizationRequest, which goes to OrganizationService for JSON
 * answers or to CsvDownloadService for file downloads. @Validated on the class enables the
 * parameter-level constraint annotations, which check the request against the organization entity
 * and facet rules before any service call. The four CSV handlers share one sequence: set
 * attachment headers and content type, open the response stream, stream into it, and turn an
 * IOException into status 500.
 */
package eu.bratavex.controllers;

import eu.bratavex.dto.request.EntityRequest;
import eu.bratavex.dto.request.FacetRequest;
import eu.bratavex.dto.request.OrganizationRequest;
import eu.bratavex.dto.request.validators.EntityFieldConstraint;
import eu.bratavex.dto.request.validators.FacetFieldValueContraint;
import eu.bratavex.dto.response.CustomSolrResponse;
import eu.bratavex.services.CsvDownloadService;
import eu.bratavex.services.OrganizationService;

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
@RequestMapping("/organizations")
@Validated
public class OrganizationController extends EntityController{
    /**
     * Handles the id lookup, search and both facet endpoints.
     */
    @Autowired
    OrganizationService organizationService;
    /**
     * Writes CSV rows straight into the servlet output stream for the four download endpoints.
     */
    @Autowired
    CsvDownloadService downloadService;

    @GetMapping(value = "/{id}", produces = "application/json")
    public String getById(@PathVariable String id) throws SolrServerException, IOException {
        // id is an array-valued property, so the one path segment is wrapped as a one-element
        // array; for example, /organizations/xyz gives ["xyz"].
        OrganizationRequest organizationRequest = new OrganizationRequest();
        organizationRequest.setId(new String[]{id});
        return organizationService.getById(organizationRequest);
    }
    @GetMapping(value = "/search", produces = "application/json")
    public CustomSolrResponse search( @Valid @EntityFieldConstraint(type= EntityRequest.Type.organization) OrganizationRequest organizationRequest) {
        return organizationService.search(organizationRequest);
    }
    @GetMapping(path = "/facetSearch", produces = "application/json")
    public CustomSolrResponse facetSearch(@Valid @EntityFieldConstraint(type= EntityRequest.Type.organization) OrganizationRequest organizationRequest, @Valid @FacetFieldValueContraint(type= FacetRequest.Type.organization) FacetRequest facetRequest) {
        // Same call as defaultFacetSearch, except that 10 is passed instead of 100 as the final
        // argument.
        return organizationService.facetSearch(organizationRequest, facetRequest, 10);
    }
    @GetMapping(path = "/defaultFacetSearch", produces = "application/json")
    public CustomSolrResponse defaultFacetSearch(@Valid @EntityFieldConstraint(type= EntityRequest.Type.organization) OrganizationRequest organizationRequest, @Valid @FacetFieldValueContraint(type= FacetRequest.Type.organization) FacetRequest facetRequest) {
        return organizationService.facetSearch(organizationRequest, facetRequest, 100);
    }

    @GetMapping(path = "/fetchCsv", produces = "application/octet-stream")
    public void streamCsv(@Valid @EntityFieldConstraint(type= EntityRequest.Type.organization) OrganizationRequest organizationRequest, HttpServletResponse response) {
        // Set before getOutputStream and any write, since headers cannot change after the response
        // is committed.
        response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"organizations.csv\"");
        response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);

        // Closing the stream at the end of the try block flushes the CSV and completes the
        // response.
        try (OutputStream outputStream = response.getOutputStream()) {
            // The true flag is what distinguishes this endpoint from fetchNoTitleCsv, which passes
            // false.
            downloadService.streamCsv(organizationRequest, outputStream, true);
        } catch (IOException e) {
            // Once part of the CSV is flushed, the response is committed and this status cannot
            // replace the 200 already sent. The exception is swallowed here.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    @GetMapping(path = "/fetchNoTitleCsv", produces = "application/octet-stream")
    public void streamNoTitleCsv(@Valid @EntityFieldConstraint(type= EntityRequest.Type.organization) OrganizationRequest organizationRequest, HttpServletResponse response) {
        response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"organizations.csv\"");
        response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);

        try (OutputStream outputStream = response.getOutputStream()) {
            downloadService.streamCsv(organizationRequest, outputStream, false);
        } catch (IOException e) {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    @GetMapping(path = "/fetchSpecialCsv", produces = "application/octet-stream")
    public void streamSpecialCsv(@Valid @EntityFieldConstraint(type= EntityRequest.Type.organization) OrganizationRequest organizationRequest, HttpServletResponse response) {
        response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"organizations.csv\"");
        response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);

        try (OutputStream outputStream = response.getOutputStream()) {
            // Same shape as fetchCsv but routed to streamSpecialCsv; the NoTitle variant below
            // passes false.
            downloadService.streamSpecialCsv(organizationRequest, outputStream, true);
        } catch (IOException e) {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    @GetMapping(path = "/fetchSpecialNoTitleCsv", produces = "application/octet-stream")
    public void streamSpecialNoTitleCsv(@Valid @EntityFieldConstraint(type= EntityRequest.Type.organization) OrganizationRequest organizationRequest, HttpServletResponse response) {
        response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"organizations.csv\"");
        response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);

        try (OutputStream outputStream = response.getOutputStream()) {
            downloadService.streamSpecialCsv(organizationRequest, outputStream, false);
        } catch (IOException e) {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
}
