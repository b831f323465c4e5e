/*
 * Checks over HTTP that the micrometer.info metric has the value 1 and carries the build version,
 * name and SCM tag as tags.
 */
package eu.bratavex.controllers;

import com.fasterxml.jackson.databind.JsonNode;

import eu.bratavex.ApiTest;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ActuatorApiTest extends ApiTest {

	@Test
	void versionMetricIsOneWithTheBuildInformationAsTags() {
		JsonNode metric = json("/actuator/metrics/micrometer.info");
		assertEquals(1.0, metric.at("/measurements/0/value").asDouble());
		Map<String, String> tags = new HashMap<>();
		// Keeps the first value of each tag under its tag name, so the map equals the expected one
		// whatever order the tags come in.
		metric.path("availableTags").forEach(tag -> tags.put(tag.path("tag").asText(), tag.at("/values/0").asText()));
		assertEquals(Map.of("version", "1.0.0", "name", "portal-search", "scmtag", "HEAD"), tags);
	}
}
