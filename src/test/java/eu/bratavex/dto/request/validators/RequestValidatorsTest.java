/*
 * Runs the Bean Validation constraints directly, without a Spring context. Parameter constraints
 * are read from the methods of the nested Endpoint class and checked with validateParameters. The
 * entity checks also read the raw query parameters from a MockHttpServletRequest bound to
 * RequestContextHolder, which is reset after each test. Violation messages are collected into a
 * set, and each test compares either the whole set or its first message with the expected text.
 */
package eu.bratavex.dto.request.validators;

import eu.bratavex.dto.request.EntityRequest;
import eu.bratavex.dto.request.FacetRequest;
import eu.bratavex.dto.request.ResearchProductRequest;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The request constraints as a controller parameter carries them.
 */
class RequestValidatorsTest {

	private final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

	/**
	 * The methods exist only to carry the constraint annotations on their parameters; their bodies
	 * are empty and are never called.
	 */
	static class Endpoint {
		public void product(@EntityFieldConstraint(type = EntityRequest.Type.product) ResearchProductRequest request) {
		}

		public void productFacets(@FacetFieldValueContraint(type = FacetRequest.Type.product) FacetRequest facetRequest) {
		}

		public void project(@FacetFieldValueContraint(type = FacetRequest.Type.project) FacetRequest facetRequest) {
		}
	}

	@AfterEach
	void clearRequest() {
		// The request attributes sit in a thread-local holder, so resetting them keeps one test's
		// parameters from reaching the next.
		RequestContextHolder.resetRequestAttributes();
	}

	@Test
	void entityParametersMustBeFieldsOfTheRequestsOrFacetsAllowedForTheEntity() {
		// Plain fields, facetFields and bracketed facet names that are allowed for products give
		// no violation.
		assertEquals(Set.of(), productViolations(Map.of("SEARCH", "x", "size", "5", "facetFields", "relfunder",
			"rangeFacets[year__resultacceptanceyear]", "2000,2020", "nestedFacets[fos]", "sdg",
			"statFacets", "sum__citation_count"), new ResearchProductRequest()));

		// An unknown name fails with a message that goes on to list the allowed names, so only its
		// start is compared.
		assertTrue(productViolations(Map.of("foo", "1"), new ResearchProductRequest()).iterator().next()
			.startsWith("Unexpected request parameter: foo. Allowed values are: "));
		// A range facet belonging to another entity is rejected, and the message gives the
		// product's allowed range fields.
		assertTrue(productViolations(Map.of("rangeFacets[year__projectstartyear]", "2000,2020"), new ResearchProductRequest())
			.iterator().next().contains("Allowed range facet fields for product are: [resultacceptanceyear]"));
		assertTrue(productViolations(Map.of("nestedFacets[funder]", "x"), new ResearchProductRequest())
			.iterator().next().startsWith("Unexpected request parameter: nestedFacets[funder]"));
		assertTrue(productViolations(Map.of("statFacets", "count__country"), new ResearchProductRequest())
			.iterator().next().startsWith("Unexpected statFacets value: count__country"));
	}

	@Test
	void sortByMustNameSortFieldsOfTheEntityWithAnUpperCaseDirection() {
		ResearchProductRequest request = new ResearchProductRequest();
		// Several comma-separated clauses pass when each names a product sort field with an
		// upper-case direction.
		request.setSortBy("publicationDate ASC, citationCount DESC");
		assertEquals(Set.of(), productViolations(Map.of(), request));

		// title is not a product sort field, asc is lower case, and startDate is a project field;
		// anyMatch is used because other violations may appear as well.
		for (String sortBy : List.of("title ASC", "publicationDate asc", "startDate DESC")) {
			request.setSortBy(sortBy);
			assertTrue(productViolations(Map.of(), request).stream().anyMatch(m -> m.startsWith("sortBy parameter is not valid")),
				sortBy);
		}
	}

	@Test
	void facetFieldsNestedRangeAndStatFacetsMustBeAllowedForTheEntity() throws Exception {
		FacetRequest facets = new FacetRequest();
		facets.setFacetFields(List.of("relfunder"));
		facets.setNestedFacets(Map.of("fos", "sdg"));
		// The range value carries a third part after the two years and still passes.
		facets.setRangeFacets(Map.of("year__resultacceptanceyear", "2000,2020,fos"));
		facets.setStatFacets(List.of("sum__citation_count"));
		facets.setCitationsByYear(true);
		assertEquals(Set.of(), facetViolations("product", facets));
		// citationsByYear is checked per entity, so the project endpoint rejects it with exactly
		// one message.
		assertEquals(Set.of("'citationsByYear' facet is only available for entity type 'product'"),
			facetViolations("project", withFields(List.of("funder"), f -> f.setCitationsByYear(true))));

		assertTrue(facetViolations("product", withFields(List.of("funder"), f -> { })).iterator().next()
			.startsWith("Facet 'funder' is not valid facet field for entity product"));
		// A nested child must also be allowed under its parent, so fos with funder fails.
		assertTrue(facetViolations("product", withFields(List.of("fos"), f -> f.setNestedFacets(Map.of("fos", "funder"))))
			.iterator().next().startsWith("Child facet 'funder' nested under 'fos'"));
		assertTrue(facetViolations("product", withFields(List.of("fos"), f -> f.setRangeFacets(Map.of("resultacceptanceyear", "1,2"))))
			.iterator().next().startsWith("Range facet 'resultacceptanceyear' must be prefixed"));
		// Both years must have four digits, so 90 fails even though it is an integer.
		assertTrue(facetViolations("product", withFields(List.of("fos"), f -> f.setRangeFacets(Map.of("year__resultacceptanceyear", "90,2024"))))
			.iterator().next().contains("requires 4-digit integer start and end values"));
		assertTrue(facetViolations("product", withFields(List.of("fos"), f -> f.setStatFacets(List.of("citation_count"))))
			.iterator().next().startsWith("Stat facet 'citation_count' must be prefixed"));
	}

	@Test
	void pagingAllowsAtMost250Records() {
		ResearchProductRequest request = new ResearchProductRequest();
		request.setPage(25);
		request.setSize(10);
		assertEquals(Set.of(), messages(validator.validate(request)));
		// Page 25 times size 10 is exactly 250 and passes, while page 26 gives 260 and fails, so
		// the limit of 250 is inclusive.
		request.setPage(26);
		assertEquals(Set.of("Exceeded maximum number of returned records: page=26 * size=10 > 250"),
			messages(validator.validate(request)));
	}

	/**
	 * Binds the parameters as the current request before validating, because the entity constraint
	 * reads them from there rather than from the request object.
	 */
	private Set<String> productViolations(Map<String, String> parameters, ResearchProductRequest request) {
		MockHttpServletRequest httpRequest = new MockHttpServletRequest();
		httpRequest.setParameters(parameters);
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(httpRequest));
		try {
			Method method = Endpoint.class.getMethod("product", ResearchProductRequest.class);
			return messages(validator.forExecutables().validateParameters(new Endpoint(), method, new Object[] { request }));
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}

	private Set<String> facetViolations(String entity, FacetRequest facets) throws Exception {
		// Any entity name other than product is checked against the project method.
		Method method = Endpoint.class.getMethod("product".equals(entity) ? "productFacets" : "project", FacetRequest.class);
		return messages(validator.forExecutables().validateParameters(new Endpoint(), method, new Object[] { facets }));
	}

	/**
	 * Starts from the given facet fields and lets the consumer change one more property, so each
	 * case differs in a single setting.
	 */
	private static FacetRequest withFields(List<String> fields, Consumer<FacetRequest> change) {
		FacetRequest facets = new FacetRequest();
		facets.setFacetFields(fields);
		change.accept(facets);
		return facets;
	}

	/**
	 * Only the messages are kept, in a set, so duplicates collapse and order plays no part in the
	 * comparisons.
	 */
	private static <T> Set<String> messages(Set<ConstraintViolation<T>> violations) {
		return violations.stream().map(ConstraintViolation::getMessage).collect(Collectors.toSet());
	}
}
