package eu.bratavex.services;

import eu.bratavex.dto.request.FacetRequest;
import eu.bratavex.dto.request.ProjectRequest;
import eu.bratavex.dto.response.CustomSolrResponse;
import eu.bratavex.exception.DocumentNotFoundException;
import eu.bratavex.mappers.request.ProjectRequestMapper;
import eu.bratavex.mappers.response.CustomSolrResponseMapper;
import eu.bratavex.mappers.solr.CustomSolrParamsMapper;
import eu.bratavex.repository.SolrRepository;
import eu.bratavex.solr.CustomSolrParams;

import org.apache.solr.client.solrj.response.QueryResponse;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service for the Project entity. Each method maps a request to Solr params, runs one query and
 * maps the response.
 */
@Service
public class ProjectService {
	@Autowired
	SolrRepository solrRepository;

	@Autowired
	ProjectRequestMapper mapper;

	@Autowired
	CustomSolrParamsMapper customSolrParamsMapper;

	@Autowired
	CustomSolrResponseMapper customSolrResponseMapper;

	/**
	 * Get a single project based on an id (sourceType:ID).
	 *
	 * @param projectRequest The id of the Project.
	 * @return A String representing a Project model.
	 */
	public String getById(ProjectRequest projectRequest) {
		// The project ids become an id lookup, sent to Solr as a single query.
		CustomSolrParams customSolrParams = customSolrParamsMapper.toCustomIdSolrParams(projectRequest);
		QueryResponse queryResponse = this.solrRepository.query(customSolrParams);

		// An empty result is turned into DocumentNotFoundException, reporting the first requested
		// id.
		if ((queryResponse.getResults() != null && queryResponse.getResults().size() < 1) ||
			queryResponse.getResults().isEmpty()) {
			throw new DocumentNotFoundException("Project with id: " + projectRequest.getId()[0] + " not found.");
		}

		var customSolrResponse = this.customSolrResponseMapper.toSingleEntityResponse(queryResponse);
		return customSolrResponse.getRecord();
	}

	/**
	 * Perform a search over projects based on the filters.
	 *
	 * @param projectRequest The request body with the search filters.
	 * @return A CustomSolrResponse, which might have facets with it.
	 */
	public CustomSolrResponse search(ProjectRequest projectRequest) {
		// The params are kept so the response can echo the applied filters.
		CustomSolrParams customSolrParams = customSolrParamsMapper.toCustomSolrParams(projectRequest);
		QueryResponse queryResponse = solrRepository.query(customSolrParams);

		return customSolrResponseMapper.toCustomSolrResponse(queryResponse, projectRequest, customSolrParams);
	}

	/**
	 * Perform a search over a facet of the Project search index.
	 *
	 * @param projectRequest The entity request body with the specific entity name and the filters.
	 * @param facetRequest The facet request body with the facet name and a query.
	 * @param facetLimit The number of values to return for the given facet.
	 * @return A response with the limit number of values of a facet.
	 */
	public CustomSolrResponse facetSearch(ProjectRequest projectRequest, FacetRequest facetRequest,
											  Integer facetLimit) {
		// Entity filters, facet name, facet query and limit are combined into one query.
		CustomSolrParams customSolrParams = customSolrParamsMapper.toCustomSolrParams(projectRequest,
			facetRequest, facetLimit);
		QueryResponse queryResponse = solrRepository.query(customSolrParams);

		return customSolrResponseMapper.toCustomSolrResponse(queryResponse, projectRequest, customSolrParams);
	}

	/**
	 * This is a search over a facet of the Solr index.
	 *
	 * It combines the filters from the top level search, and a facet query, if present. However, the search
	 * query term is not applied to the facet params.
	 *
	 * @param projectRequest The entity request body loaded with the user's filters.
	 * @param facetRequest The facet request body containing a potential facet query.
	 * @return A CustomSolrResponse from which the facets can be deduced.
	 */
	public CustomSolrResponse internalFacetSearch(ProjectRequest projectRequest,
													  FacetRequest facetRequest) {
		// These browse-all params carry the request filters and the facet query but leave out the
		// search term. Facet counts therefore reflect the filters only.
		CustomSolrParams customSolrParams = customSolrParamsMapper.toCustomSolrParamsForBrowseAll(projectRequest, facetRequest);
		QueryResponse queryResponse = solrRepository.query(customSolrParams);

		return customSolrResponseMapper.toCustomSolrResponse(queryResponse, projectRequest, customSolrParams);
	}
}
