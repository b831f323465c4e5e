/*
 * Drives invalid and unknown requests through the full HTTP stack and reads the error_message
 * field of each JSON answer after asserting its status. Invalid parameters must give 400 with a
 * message that starts with the expected reason. Unknown ids must give 404 with an exact message. A
 * query that Solr rejects must give 400 with a message ending in Solr's own reason.
 */
package eu.bratavex.controllers;

import com.fasterxml.jackson.databind.JsonNode;

import eu.bratavex.ApiTest;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Error answers: each carries one error_message.
 */
class ErrorApiTest extends ApiTest {

	@Test
	void invalidRequestsAnswer400WithTheReason() {
		// Only the start of each message is compared, because some messages go on with further
		// text, such as the list of allowed values.
		Map<String, String> reasons = Map.of(
			"/researchProducts/search?foo=1", "Unexpected request parameter: foo.",
			"/projects/search?sortBy=title ASC", "",
			"/datasources/facetSearch?facetFields=funder", "Facet 'funder' is not valid facet field for entity datasource.",
			"/organizations/search?page=26&size=10", "Exceeded maximum number of returned records: page=26 * size=10 > 250",
			"/researchProducts/search?fromPublicationDate=2020-01-01&pubDateOp=AND", "pubDateOp must be NOT",
			"/researchProducts/search?publicationDateRange=2020-01-01", "publicationDateRange must be 'from,to' or 'from,to,NOT'.");
		// Map.of has no fixed iteration order, so each failure message names the path and the
		// message actually received.
		reasons.forEach((path, reason) -> {
			String message = json(get(path), HttpStatus.BAD_REQUEST).path("error_message").asText();
			assertTrue(!message.isEmpty() && message.startsWith(reason), path + ": " + message);
		});
	}

	@Test
	void unknownIdsAnswer404NamingTheEntityAndTheId() {
		// A service id asked for under /datasources counts as unknown, so datasource lookups do
		// not return services.
		Map<String, String> messages = Map.of(
			"/researchProducts/x::1", "Research product with id: x::1 not found.",
			"/projects/x::1", "Project with id: x::1 not found.",
			"/datasources/eosc________::svc-compute", "Datasource with id: eosc________::svc-compute not found.",
			"/services/x::1", "Service with id: x::1 not found.",
			"/organizations/x::1", "Organization with id: x::1 not found.",
			"/persons/x::1", "Person with id: x::1 not found.",
			"/persons/orcid/0000-0000-0000-0000", "Person with orcid: 0000-0000-0000-0000 not found.");
		messages.forEach((path, message) ->
			assertEquals(message, json(get(path), HttpStatus.NOT_FOUND).path("error_message").asText(), path));
	}

	@Test
	void aQuerySolrRejectsAnswersWithSolrsStatus() {
		// A field unknown to the Solr schema makes Solr reject the query, and that 400 reaches the
		// client.
		JsonNode response = json(get("/researchProducts/search?search=nofield:x"), HttpStatus.BAD_REQUEST);
		assertTrue(response.path("error_message").asText().endsWith("undefined field nofield"), response.toString());
	}
}
