package eu.bratavex.services;

import eu.bratavex.dto.request.FacetRequest;
import eu.bratavex.dto.request.OrganizationRequest;
import eu.bratavex.dto.response.CustomSolrResponse;
import eu.bratavex.exception.DocumentNotFoundException;
import eu.bratavex.mappers.response.CustomSolrResponseMapper;
import eu.bratavex.mappers.solr.CustomSolrParamsMapper;
import eu.bratavex.repository.SolrRepository;
import eu.bratavex.solr.CustomSolrParams;

import java.io.IOException;

import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This is the service class fort he Organization entity.
 */
@Service
public class OrganizationService {

	/**
	 * This logger is not used by any method in this class.
	 */
	private static final Logger log = LoggerFactory.getLogger(OrganizationService.class);

	@Autowired
	SolrRepository solrRepository;

	@Autowired
	CustomSolrParamsMapper customSolrParamsMapper;

	@Autowired
	CustomSolrResponseMapper customSolrResponseMapper;

	/**
	 * Get a single organization based on an id.
	 * 
	 * @param organizationRequest The id of the Organization.
	 * @return A String representing an Organization model.
	 */
	public String getById(OrganizationRequest organizationRequest) throws SolrServerException, IOException {
		// The request's ids become an id lookup, which is sent as a plain query.
		CustomSolrParams customSolrParams = customSolrParamsMapper.toCustomIdSolrParams(organizationRequest);
		QueryResponse queryResponse = solrRepository.query(customSolrParams);

		// A lookup that matches nothing becomes DocumentNotFoundException, so callers never
		// receive an empty record.
		if ((queryResponse.getResults() != null && queryResponse.getResults().size() < 1) ||
			queryResponse.getResults().isEmpty()) {
			// Only the first id of the request is reported in the message.
			throw new DocumentNotFoundException("Organization with id: " + organizationRequest.getId()[0] + " not found.");
		}

		var customSolrResponse = customSolrResponseMapper.toSingleEntityResponse(queryResponse);

		return customSolrResponse.getRecord();
	}

	/**
	 * Perform a search over different Organizations based on the search filters.
	 * 
	 * @param organizationRequest The request body with the search filters.
	 * @return A CustomSolrResponse, which might have facets with it.
	 */
	public CustomSolrResponse search(OrganizationRequest organizationRequest) {
		// The search params are built from the request filters and kept for echoing them in the
		// response.
		CustomSolrParams customSolrParams = customSolrParamsMapper.toCustomSolrParams(organizationRequest);
		QueryResponse queryResponse = solrRepository.query(customSolrParams);

		return customSolrResponseMapper.toCustomSolrResponse(queryResponse, organizationRequest, customSolrParams);
	}

	/**
	 * Perform a search over a facet of the Organization search index.
	 *
	 * @param organizationRequest The entity request body with the specific entity name and the filters.
	 * @param facetRequest The facet request body with the facet name and a query.
	 * @param facetLimit The number of values to return for the given facet.
	 * @return A response with the limit number of values of a facet.
	 */
	public CustomSolrResponse facetSearch(OrganizationRequest organizationRequest,
											  FacetRequest facetRequest, Integer facetLimit) {
		// The entity filters are combined with the facet name, facet query and limit in one params
		// object.
		CustomSolrParams customSolrParams = customSolrParamsMapper.toCustomSolrParams(organizationRequest,
			facetRequest, facetLimit);
		QueryResponse queryResponse = solrRepository.query(customSolrParams);

		return customSolrResponseMapper.toCustomSolrResponse(queryResponse, organizationRequest, customSolrParams);
	}
}
