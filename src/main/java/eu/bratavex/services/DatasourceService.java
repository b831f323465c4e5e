package eu.bratavex.services;

import eu.bratavex.dto.request.DatasourceRequest;
import eu.bratavex.dto.request.FacetRequest;
import eu.bratavex.dto.response.CustomSolrResponse;
import eu.bratavex.exception.DocumentNotFoundException;
import eu.bratavex.mappers.response.CustomSolrResponseMapper;
import eu.bratavex.mappers.solr.CustomSolrParamsMapper;
import eu.bratavex.repository.SolrRepository;
import eu.bratavex.solr.CustomSolrParams;

import org.apache.solr.client.solrj.response.QueryResponse;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This is the service class fort he Datasource entity.
 */
@Service
public class DatasourceService {

	@Autowired
	SolrRepository solrRepository;

	@Autowired
	CustomSolrParamsMapper customSolrParamsMapper;

	@Autowired
	CustomSolrResponseMapper customSolrResponseMapper;

	/**
	 * Get a single datasource based on an id (sourceType:ID).
	 * 
	 * @param datasourceRequest The id of the Datasource.
	 * @return A String representing a Datasource model.
	 */
	public String getById(DatasourceRequest datasourceRequest) {
		// The id parameters are built from the request's ids, and Solr is queried once through the
		// shared repository.
		CustomSolrParams customSolrParams = customSolrParamsMapper.toCustomIdSolrParams(datasourceRequest);
		QueryResponse queryResponse = this.solrRepository.query(customSolrParams);

		// An empty result list means no document matched the id. The service raises
		// DocumentNotFoundException instead of returning an empty record.
		if ((queryResponse.getResults() != null && queryResponse.getResults().size() < 1) ||
			queryResponse.getResults().isEmpty()) {
			// Only the first requested id appears in the message, so a multi-id request reports
			// just that one.
			throw new DocumentNotFoundException("Datasource with id: " + datasourceRequest.getId()[0] + " not found.");
		}

		// The single-entity mapper only runs once at least one document is known to exist.
		var customSolrResponse = this.customSolrResponseMapper.toSingleEntityResponse(queryResponse);
		return customSolrResponse.getRecord();
	}

	/**
	 * Perform a search over datasources based on the filters.
	 * 
	 * @param datasourceRequest The request body with the search filters.
	 * @return A CustomSolrResponse, which might have facets with it.
	 */
	public CustomSolrResponse search(DatasourceRequest datasourceRequest) {
		// Filters from the request become Solr params here. The same params object is passed on so
		// the mapper can echo what was applied.
		CustomSolrParams customSolrParams = customSolrParamsMapper.toCustomSolrParams(datasourceRequest);
		QueryResponse queryResponse = solrRepository.query(customSolrParams);

		return customSolrResponseMapper.toCustomSolrResponse(queryResponse, datasourceRequest, customSolrParams);
	}

	/**
	 * Perform a search over a facet of the Datasource search index.
	 * 
	 * @param datasourceRequest The entity request body with the specific entity name and the filters.
	 * @param facetRequest The facet request body with the facet name and a query.
	 * @param facetlimit The number of values to return for the given facet.
	 * @return A response with the limit number of values of a facet.
	 */
	public CustomSolrResponse facetSearch(DatasourceRequest datasourceRequest, FacetRequest facetRequest,
												Integer facetlimit) {
		// The facet name, facet query and limit are merged with the entity filters into one query.
		// A null limit is passed through unchanged.
		CustomSolrParams customSolrParams = customSolrParamsMapper.toCustomSolrParams(datasourceRequest,
			facetRequest, facetlimit);
		QueryResponse queryResponse = solrRepository.query(customSolrParams);

		return customSolrResponseMapper.toCustomSolrResponse(queryResponse, datasourceRequest, customSolrParams);
	}
}
