package eu.bratavex.services;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import eu.bratavex.dto.request.FacetRequest;
import eu.bratavex.dto.request.PersonRequest;
import eu.bratavex.dto.response.CustomSolrResponse;
import eu.bratavex.exception.DocumentNotFoundException;
import eu.bratavex.mappers.response.CustomSolrBodyMapper;
import eu.bratavex.mappers.response.CustomSolrResponseMapper;
import eu.bratavex.mappers.solr.CustomSolrParamsMapper;
import eu.bratavex.repository.SolrRepository;
import eu.bratavex.solr.CustomSolrParams;

import org.apache.solr.client.solrj.response.QueryResponse;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This is the service class fort he Person entity.
 */
@Service
public class PersonService {

	@Autowired
	SolrRepository solrRepository;

	@Autowired
	CustomSolrParamsMapper customSolrParamsMapper;

	@Autowired
	CustomSolrResponseMapper customSolrResponseMapper;

	@Autowired
	CustomSolrBodyMapper customSolrBodyMapper;

	/**
	 * Unknown JSON properties are ignored. No method in this class currently uses this mapper.
	 */
	final ObjectMapper objectMapper = new ObjectMapper()
		.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * Get a person based on the id.
	 *
	 * @param personRequest The request body for the search.
	 * @return A single Person result, a string representation of the Person entity, extracted from a QueryResponse.
	 */
	public String getById(PersonRequest personRequest) {
		// The person ids are turned into an id lookup query.
		CustomSolrParams customSolrParams = customSolrParamsMapper.toCustomIdSolrParams(personRequest);
		QueryResponse queryResponse = solrRepository.query(customSolrParams);

		// With no matching document the call throws DocumentNotFoundException, and the message
		// carries the first id.
		if ((queryResponse.getResults() != null && queryResponse.getResults().size() < 1) ||
			queryResponse.getResults().isEmpty()) {
			throw new DocumentNotFoundException("Person with id: " + personRequest.getId()[0] + " not found.");
		}

		// The mapper is reached only when at least one result exists.
		var customSolrResponse = customSolrResponseMapper.toSingleEntityResponse(queryResponse);

		return customSolrResponse.getRecord();
	}

	/**
	 * Perform a search over authors based on the given filters.
	 *
	 * @param personRequest The request body for the Person entity, containing the search filters.
	 * @return A CustomSolrResponse wrapping the results and having the search filters echoed.
	 */
	public CustomSolrResponse search(PersonRequest personRequest) {
		// The request filters become Solr params, which the response mapper also receives so it
		// can echo them.
		CustomSolrParams customSolrParams = customSolrParamsMapper.toCustomSolrParams(personRequest);
		QueryResponse queryResponse = solrRepository.query(customSolrParams);

		return customSolrResponseMapper.toCustomSolrResponse(queryResponse, personRequest, customSolrParams);
	}

	/**
	 * Perform a search over a facet of the Person entity index, having the filters from the PersonRequest.
	 *
	 * @param personRequest The entity request body with the specific entity name and the filters.
	 * @param facetRequest The facet request body with the facet name and a query.
	 * @param facetlimit The number of values to return for the given facet.
	 * @return A CustomSolrResponse wrapping the query results with the applied filters.
	 */
	public CustomSolrResponse facetSearch(PersonRequest personRequest, FacetRequest facetRequest,
										  Integer facetlimit) {
		// The facet request and limit are merged with the person filters. The response echoes the
		// combined params.
		CustomSolrParams customSolrParams = customSolrParamsMapper.toCustomSolrParams(personRequest,
			facetRequest, facetlimit);
		QueryResponse queryResponse = solrRepository.query(customSolrParams);

		return customSolrResponseMapper.toCustomSolrResponse(queryResponse, personRequest, customSolrParams);
	}

}
