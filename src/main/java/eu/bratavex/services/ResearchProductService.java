package eu.bratavex.services;

import eu.bratavex.dto.request.FacetRequest;
import eu.bratavex.dto.request.ResearchProductRequest;
import eu.bratavex.dto.response.CustomSolrResponse;
import eu.bratavex.exception.DocumentNotFoundException;
import eu.bratavex.mappers.request.ResearchProductRequestMapper;
import eu.bratavex.mappers.response.CustomSolrResponseMapper;
import eu.bratavex.mappers.solr.CustomSolrParamsMapper;
import eu.bratavex.repository.SolrRepository;
import eu.bratavex.solr.CustomSolrParams;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description This is the service class for the ResearchProduct entity.
 */
@Service
public class ResearchProductService {
	@Autowired
	SolrRepository solrRepository;

	@Autowired
	ResearchProductRequestMapper mapper;

	@Autowired
	CustomSolrParamsMapper customSolrParamsMapper;

	@Autowired
	CustomSolrResponseMapper customSolrResponseMapper;

	Logger log = LogManager.getLogger(this.getClass());

	/**
	 * @param researchProductRequest
	 * @return
	 * @description Get a single ResearchProduct model.
	 */
	public String getById(ResearchProductRequest researchProductRequest) throws SolrServerException, IOException {
		// The research product ids become an id lookup query.
		CustomSolrParams customSolrParams = customSolrParamsMapper.toCustomIdSolrParams(researchProductRequest);
		QueryResponse queryResponse = this.solrRepository.query(customSolrParams);

		// No match raises DocumentNotFoundException. Its message names the research product and the
		// first id.
		if ((queryResponse.getResults() != null && queryResponse.getResults().size() < 1) ||
			queryResponse.getResults().isEmpty()) {
			throw new DocumentNotFoundException("Research product with id: " + researchProductRequest.getId()[0] +
				" not found.");
		}

		return this.customSolrResponseMapper.toSingleEntityResponse(queryResponse).getRecord();
	}

	/**
	 * @param researchProductRequest
	 * @return
	 * @description Perform an AND search over ResearchProduct models.
	 */
	public CustomSolrResponse search(ResearchProductRequest researchProductRequest) {
		CustomSolrParams customSolrParams = customSolrParamsMapper.toCustomSolrParams(researchProductRequest);
		QueryResponse queryResponse = solrRepository.query(customSolrParams);

		return customSolrResponseMapper.toCustomSolrResponse(queryResponse, researchProductRequest, customSolrParams);
	}

	/**
	 * @param researchProductRequest
	 * @return
	 * @description Perform an OR search over researchProducts.
	 */
	public CustomSolrResponse searchOr(ResearchProductRequest researchProductRequest) {
		// This uses the OR variant of the params mapping, so the filters widen the result set
		// instead of narrowing it.
		CustomSolrParams customSolrParams = customSolrParamsMapper.toCustomSolrOrParams(researchProductRequest);
		QueryResponse queryResponse = solrRepository.query(customSolrParams);

		return customSolrResponseMapper.toCustomSolrResponse(queryResponse, researchProductRequest, customSolrParams);
	}

	/**
	 * @param researchProductRequest
	 * @param facetRequest
	 * @return
	 * @description Perform a search over a facet of the ResearchProduct search index.
	 */
	public CustomSolrResponse facetSearch(ResearchProductRequest researchProductRequest, FacetRequest facetRequest,
											  Integer facetLimit) {
		CustomSolrParams customSolrParams = customSolrParamsMapper.toCustomSolrParams(researchProductRequest,
			facetRequest, facetLimit);
		QueryResponse queryResponse = solrRepository.query(customSolrParams);

		return customSolrResponseMapper.toCustomSolrResponse(queryResponse, researchProductRequest, customSolrParams);
	}

	/**
	 * This is a search over a facet of the Solr index.
	 *
	 * It combines the filters from the top level search, and a facet query, if present. However, the search
	 * query term is not applied to the facet params.
	 *
	 * @param researchProductRequest The entity request body loaded with the user's filters.
	 * @param facetRequest The facet request body containing a potential facet query.
	 * @return A CustomSolrResponse from which the facets can be deduced.
	 */
	public CustomSolrResponse internalFacetSearch(ResearchProductRequest researchProductRequest,
													  FacetRequest facetRequest) {
		// The params keep the filters and the facet query but drop the search term, so the facets
		// describe the filtered set only.
		CustomSolrParams customSolrParams = customSolrParamsMapper.toCustomSolrParamsForBrowseAll(researchProductRequest, facetRequest);
		QueryResponse queryResponse = solrRepository.query(customSolrParams);

		return customSolrResponseMapper.toCustomSolrResponse(queryResponse, researchProductRequest, customSolrParams);
	}

	/**
	 * @param researchProductRequest
	 * @return
	 * @description Server-side cursor based search over ResearchProduct models.
	 */
	public CustomSolrResponse cursorSearch(ResearchProductRequest researchProductRequest) {
		// Accumulates every page into the response built from the first page. That first response
		// carries the header and the total.
		CustomSolrResponse customSolrResponse = null;

		// "*" is Solr's starting cursor mark. Each later request sends the mark returned by the
		// previous page.
		String cursorMark = "*";
		int streamedRows = 0;
		int total = 0;
		CustomSolrParams customSolrParams = customSolrParamsMapper.toCustomCursorSolrParams(researchProductRequest);
		boolean hasMoreResults;
		do {
			QueryResponse queryResponse = solrRepository.cursorQuery(customSolrParams);
			// On the first page the response is created and the total is read from its header.
			// Later pages only append their results to that first body.
			if (streamedRows == 0) {
				customSolrResponse = customSolrResponseMapper.toCustomSolrResponse(queryResponse, researchProductRequest, customSolrParams);
				total = Long.valueOf(customSolrResponse.getHeader().getTotal()).intValue();
			} else {
				customSolrResponse.getBody().getResults().addAll(
						customSolrResponseMapper.toCustomSolrResponse(queryResponse, researchProductRequest, customSolrParams).getBody().getResults()
				);
			}
			// This counts pages, not documents.
			streamedRows++;
			String nextCursorMark = queryResponse.getNextCursorMark();

			// Solr signals the last page by returning the same cursor mark that was sent, so the
			// loop stops here.
			if (cursorMark.equals(nextCursorMark)) {
				break;
			}

			hasMoreResults = nextCursorMark != cursorMark;
			cursorMark = nextCursorMark;
			// The same params object is mutated, so every following query resumes from the new
			// mark.
			customSolrParams.setCursorMark(cursorMark);
		} while (streamedRows < total && streamedRows < 2000 && hasMoreResults);

		return customSolrResponse;
	}

	/**
	 * Streams each document's stored JSON straight to the output stream, page by page, until the
	 * cursor stops advancing. The documents form one JSON array.
	 */
	public void cursorSearchStream(ResearchProductRequest request, OutputStream outputStream) {
		CustomSolrParams initialParams = customSolrParamsMapper.toCustomCursorSolrParams(request);
		String cursorMark = "*";
		String separator = "";

		try {
			outputStream.write('[');
			while (true) {
				QueryResponse queryResponse = solrRepository.cursorQuery(initialParams);
				SolrDocumentList docs = queryResponse.getResults();

				for (SolrDocument doc : docs) {
					// The raw "__json" field is written as is, in UTF-8, after a comma from the
					// second document on.
					String json = (String) doc.get("__json");
					outputStream.write((separator + json).getBytes(StandardCharsets.UTF_8));
					separator = ",";
					// Flushing per document lets the client receive data while paging continues.
					outputStream.flush();
				}

				// Stop once the cursor mark no longer changes
				String nextCursorMark = queryResponse.getNextCursorMark();
				if (cursorMark.equals(nextCursorMark)) {
					break;
				}
				cursorMark = nextCursorMark;
				initialParams.setCursorMark(cursorMark);
			}
			outputStream.write(']');
		} catch (IOException ioe) {
			// An IO error ends streaming after whatever was already written. It is logged and not
			// rethrown.
			log.error("Error during Solr cursor search.", ioe);
		} finally {
			try {
				// The stream is always closed here, on success and on failure, so callers must not
				// write to it afterwards.
				outputStream.close();
			} catch (IOException ioe) {
				log.error("Error closing OutputStream", ioe);
			}
		}
	}
}
