/*
 * Serves datasource lookups, searches and CSV downloads under /datasources. Each handler turns
 * path or query parameters into a DatasourceRequest and hands it to DatasourceService for JSON
 * results or to CsvDownloadService for downloads. Class-level @Validated makes Spring run the
 * @EntityFieldConstraint and @FacetFieldValueContraint checks on method parameters, so failing
 * requests are rejected before any service call. Every CSV handler follows one sequence: set
 * attachment headers, open the response stream, stream into it, and map an IOException to status
 * 500.
 */
package eu.bratavex.controllers;

import eu.bratavex.dto.request.DatasourceRequest;
import eu.bratavex.dto.request.EntityRequest;
import eu.bratavex.dto.request.FacetRequest;
import eu.bratavex.dto.request.validators.EntityFieldConstraint;
import eu.bratavex.dto.request.validators.FacetFieldValueContraint;
import eu.bratavex.dto.response.CustomSolrResponse;
import eu.bratavex.services.CsvDownloadService;
import eu.bratavex.services.DatasourceService;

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
@RequestMapping("/datasources")
@Validated
public class DatasourceController extends EntityController{
    /**
     * Backs the JSON endpoints; getById's String result is written to the body as is.
     */
    @Autowired
    DatasourceService datasourceService;

    /**
     * Shared by the four CSV endpoints, which differ only in the stream method called and the
     * boolean passed.
     */
    @Autowired
    CsvDownloadService downloadService;

    @GetMapping(value = "/{id}", produces = "application/json")
    public String getById(@PathVariable String id) throws SolrServerException, IOException {
        // The request's id property is an array, so the single path id becomes a one-element
        // array; for example, /datasources/abc gives ["abc"].
        DatasourceRequest datasourceRequest = new DatasourceRequest();
        datasourceRequest.setId(new String[]{id});
        return datasourceService.getById(datasourceRequest);
    }



    @GetMapping(value = "/search", produces = "application/json")
    public CustomSolrResponse search( @Valid @EntityFieldConstraint(type = EntityRequest.Type.datasource) DatasourceRequest datasourceRequest) {
        return datasourceService.search(datasourceRequest);
    }
    @GetMapping(path = "/facetSearch", produces = "application/json")
    public CustomSolrResponse facetSearch(@Valid @EntityFieldConstraint(type = EntityRequest.Type.datasource) DatasourceRequest datasourceRequest, @Valid @FacetFieldValueContraint(type = FacetRequest.Type.datasource) FacetRequest facetRequest) {
        // Takes the same parameters as defaultFacetSearch; only the last argument differs, 10 here
        // and 100 there.
        return datasourceService.facetSearch(datasourceRequest, facetRequest, 10);
    }
    @GetMapping(path = "/defaultFacetSearch", produces = "application/json")
    public CustomSolrResponse defaultFacetSearch(@Valid @EntityFieldConstraint(type = EntityRequest.Type.datasource) DatasourceRequest datasourceRequest, @Valid @FacetFieldValueContraint(type = FacetRequest.Type.datasource) FacetRequest facetRequest) {
        return datasourceService.facetSearch(datasourceRequest, facetRequest, 100);
    }

    @GetMapping(path = "/fetchCsv", produces = "application/octet-stream")
    public void streamCsv(@Valid @EntityFieldConstraint(type = EntityRequest.Type.datasource) DatasourceRequest datasourceRequest, HttpServletResponse response) {
        // Headers are set before the stream is opened and written, because header changes are
        // ignored once the response is committed.
        response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"datasources.csv\"");
        response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);

        // try-with-resources closes the servlet stream after streaming, which flushes it and ends
        // the response.
        try (OutputStream outputStream = response.getOutputStream()) {
            // Passes true here and false in fetchNoTitleCsv; that flag is the only difference
            // between the two endpoints.
            downloadService.streamCsv(datasourceRequest, outputStream, true);
        } catch (IOException e) {
            // If bytes were already flushed, the response is committed and this status no longer
            // reaches the client. The exception is not rethrown.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    @GetMapping(path = "/fetchNoTitleCsv", produces = "application/octet-stream")
    public void streamNoTitleCsv(@Valid @EntityFieldConstraint(type = EntityRequest.Type.datasource) DatasourceRequest datasourceRequest, HttpServletResponse response) {
        response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"datasources.csv\"");
        response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);

        try (OutputStream outputStream = response.getOutputStream()) {
            downloadService.streamCsv(datasourceRequest, outputStream, false);
        } catch (IOException e) {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    @GetMapping(path = "/fetchSpecialCsv", produces = "application/octet-stream")
    public void streamSpecialCsv(@Valid @EntityFieldConstraint(type = EntityRequest.Type.datasource) DatasourceRequest datasourceRequest, HttpServletResponse response) {
        response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"datasources.csv\"");
        response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);

        try (OutputStream outputStream = response.getOutputStream()) {
            // Calls streamSpecialCsv instead of streamCsv; fetchSpecialNoTitleCsv passes false to
            // the same method.
            downloadService.streamSpecialCsv(datasourceRequest, outputStream, true);
        } catch (IOException e) {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    @GetMapping(path = "/fetchSpecialNoTitleCsv", produces = "application/octet-stream")
    public void streamSpecialNoTitleCsv(@Valid @EntityFieldConstraint(type = EntityRequest.Type.datasource) DatasourceRequest datasourceRequest, HttpServletResponse response) {
        response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"datasources.csv\"");
        response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);

        try (OutputStream outputStream = response.getOutputStream()) {
            downloadService.streamSpecialCsv(datasourceRequest, outputStream, false);
        } catch (IOException e) {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

}
