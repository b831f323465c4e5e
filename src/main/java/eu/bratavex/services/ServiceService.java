package eu.bratavex.services;

import eu.bratavex.dto.request.FacetRequest;
import eu.bratavex.dto.request.ServiceRequest;
import eu.bratavex.dto.response.CustomSolrResponse;
import eu.bratavex.exception.DocumentNotFoundException;
import eu.bratavex.mappers.request.ServiceRequestMapper;
import eu.bratavex.mappers.response.CustomSolrResponseMapper;
import eu.bratavex.mappers.solr.CustomSolrParamsMapper;
import eu.bratavex.repository.SolrRepository;
import eu.bratavex.solr.CustomSolrParams;

import org.apache.solr.client.solrj.response.QueryResponse;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This is the service class fort he Service entity.
 */
@Service
public class ServiceService {
	/**
	 * Service for the Service entity. Each method maps a request to Solr params, runs one query
	 * and maps the response.
	 */
	@Autowired
	SolrRepository solrRepository;

	@Autowired
	ServiceRequestMapper mapper;

	@Autowired
	CustomSolrParamsMapper customSolrParamsMapper;

	@Autowired
	CustomSolrResponseMapper customSolrResponseMapper;

	/**
	 * Get a single service based on an id (sourceType:ID).
	 *
	 * @param serviceRequest The id of the Service.
	 * @return A String representing a Service model.
	 */
	public String getById(ServiceRequest serviceRequest) {
		// The service ids become an id lookup query sent once to Solr.
		CustomSolrParams customSolrParams = customSolrParamsMapper.toCustomIdSolrParams(serviceRequest);
		QueryResponse queryResponse = this.solrRepository.query(customSolrParams);

		// When nothing matches, the call throws DocumentNotFoundException with the first requested
		// id instead of returning an empty record.
		if ((queryResponse.getResults() != null && queryResponse.getResults().size() < 1) ||
			queryResponse.getResults().isEmpty()) {
			throw new DocumentNotFoundException("Service with id: " + serviceRequest.getId()[0] + " not found.");
		}

		var customSolrResponse = this.customSolrResponseMapper.toSingleEntityResponse(queryResponse);
		return customSolrResponse.getRecord();
	}

	/**
	 * Perform a search over services based on the filters.
	 *
	 * @param serviceRequest The request body with the search filters.
	 * @return A CustomSolrResponse, which might have facets with it.
	 */
	public CustomSolrResponse search(ServiceRequest serviceRequest) {
		// The filters are mapped into params that are also echoed in the response.
		CustomSolrParams customSolrParams = customSolrParamsMapper.toCustomSolrParams(serviceRequest);
		QueryResponse queryResponse = solrRepository.query(customSolrParams);

		return customSolrResponseMapper.toCustomSolrResponse(queryResponse, serviceRequest, customSolrParams);
	}

	/**
	 * Perform a search over a facet of the Service search index.
	 *
	 * @param serviceRequest The entity request body with the specific entity name and the filters.
	 * @param facetRequest The facet request body with the facet name and a query.
	 * @param facetLimit The number of values to return for the given facet.
	 * @return A response with the limit number of values of a facet.
	 */
	public CustomSolrResponse facetSearch(ServiceRequest serviceRequest, FacetRequest facetRequest,
											  Integer facetLimit) {
		// The service filters are combined with the facet name, facet query and limit.
		CustomSolrParams customSolrParams = customSolrParamsMapper.toCustomSolrParams(serviceRequest,
			facetRequest, facetLimit);
		QueryResponse queryResponse = solrRepository.query(customSolrParams);

		return customSolrResponseMapper.toCustomSolrResponse(queryResponse, serviceRequest, customSolrParams);
	}

	/**
	 * This is a search over a facet of the Solr index.
	 *
	 * It combines the filters from the top level search, and a facet query, if present. However, the search
	 * query term is not applied to the facet params.
	 *
	 * @param serviceRequest The entity request body loaded with the user's filters.
	 * @param facetRequest The facet request body containing a potential facet query.
	 * @return A CustomSolrResponse from which the facets can be deduced.
	 */
	public CustomSolrResponse internalFacetSearch(ServiceRequest serviceRequest,
													  FacetRequest facetRequest) {
		// These params apply the filters and the facet query but not the search term, so facet
		// counts ignore the typed query.
		CustomSolrParams customSolrParams = customSolrParamsMapper.toCustomSolrParamsForBrowseAll(serviceRequest, facetRequest);
		QueryResponse queryResponse = solrRepository.query(customSolrParams);

		return customSolrResponseMapper.toCustomSolrResponse(queryResponse, serviceRequest, customSolrParams);
	}

}
