package eu.bratavex;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import eu.bratavex.portalSearch.PortalSearchApplication;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.util.UriComponentsBuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Base of the end-to-end tests: the whole application on a random port, against the Solr host
 * with the sample records.
 */
@SpringBootTest(classes = PortalSearchApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ApiTest {

	static {
		// The static block runs when the class is initialised, before the Spring context is built,
		// so Solr is listening when the application connects; start() itself runs once for all
		// subclasses.
		SolrHostProcess.start();
	}

	protected static final ObjectMapper JSON = new ObjectMapper();

	@Autowired
	protected TestRestTemplate rest;

	/**
	 * GET of a path with its query, encoded as a client would send it.
	 */
	protected ResponseEntity<String> get(String pathAndQuery) {
		// encode() percent-encodes the spaces and brackets of queries such as "sortBy=startDate
		// ASC" or "nestedFacets[funder]=country", and passing a URI keeps the template from
		// encoding them a second time.
		URI uri = UriComponentsBuilder.fromUriString(rest.getRootUri() + pathAndQuery).encode().build().toUri();
		return rest.getForEntity(uri, String.class);
	}

	protected JsonNode json(String pathAndQuery) {
		return json(get(pathAndQuery), HttpStatus.OK);
	}

	protected static JsonNode json(ResponseEntity<String> response, HttpStatus status) {
		// The body is the failure message, so an unexpected status shows what the server answered.
		assertEquals(status, response.getStatusCode(), response.getBody());
		try {
			return JSON.readTree(response.getBody());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The record ids of a search response, in the order returned.
	 */
	protected static List<String> ids(JsonNode response) {
		List<String> ids = new ArrayList<>();
		// path() gives missing nodes instead of null, so a response without results yields an
		// empty list.
		response.path("body").path("results").forEach(record -> ids.add(record.path("header").path("id").asText()));
		return ids;
	}

	/**
	 * "name=count" of each bucket of a facet, in the order returned.
	 */
	protected static List<String> buckets(JsonNode response, String facet) {
		return buckets(response.path("body").path("facetResponse").path("facets").path(facet));
	}

	protected static List<String> buckets(JsonNode bucketList) {
		List<String> buckets = new ArrayList<>();
		// count is read as text, so a stat sum shows as a decimal, e.g. "citation_count=20.0".
		bucketList.forEach(bucket -> buckets.add(bucket.path("name").asText() + "=" + bucket.path("count").asText()));
		return buckets;
	}
}
