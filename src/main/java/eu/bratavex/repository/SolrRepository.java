/*
 * Builds SolrJ queries from a CustomSolrParams and sends them through the client held by the
 * injected SolrConnectionManager. query uses offset paging with optional facets, and cursorQuery
 * uses Solr cursorMark deep paging, with its request built by generateCursorSolrQuery. queryOr
 * folds the main query and the filter queries into a single OR query. query and cursorQuery time
 * each round trip, log total time, Solr's qTime and their difference, and warn when either passes
 * 10 seconds. All three return null when SolrJ throws SolrServerException or IOException, so
 * callers must expect null.
 */
package eu.bratavex.repository;

import eu.bratavex.mappers.solr.FacetFieldMapper;
import eu.bratavex.solr.CustomSolrParams;
import eu.bratavex.solr.SolrConnectionManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class SolrRepository {

	@Autowired
	private SolrConnectionManager solrConnectionManager;

	@Autowired
	FacetFieldMapper facetFieldMapper;

	private final Logger log = LogManager.getLogger(this.getClass());

	/**
	 * Copies the caller's parameters onto a new SolrQuery and returns only the stored __json field
	 * of each hit.
	 */
	public QueryResponse query(final CustomSolrParams customSolrParams)  {

		// Taken before the query is built, so totalMs also covers building the query, the network
		// round trip and response parsing.
		long start = System.nanoTime();

		SolrQuery solrQuery = new SolrQuery();

		if (customSolrParams.getBasicSolrQuery() != null) {
			solrQuery.setQuery(customSolrParams.getBasicSolrQuery().getQuery());
		}

		// Each fq string becomes its own filter query, which Solr intersects with the main query's
		// results.
		if (customSolrParams.getBasicSolrQuery() != null && customSolrParams.getBasicSolrQuery().getFq() != null) {
			customSolrParams.getBasicSolrQuery().getFq().stream().forEach(solrQuery::addFilterQuery);
		}
		solrQuery.setFacet(customSolrParams.isFacet());

		// json.facet takes precedence, so plain facet fields are ignored whenever a JSON facet is
		// also set.
		if (customSolrParams.getJsonFacet() != null) {
			solrQuery.setParam("json.facet", customSolrParams.getJsonFacet());
		} else if (customSolrParams.getFacetFields() != null) {
			customSolrParams.getFacetFields().stream().forEach(solrQuery::addFacetField);
		}

		solrQuery.setFacetMinCount(customSolrParams.getMincount());
		solrQuery.setFacetLimit(customSolrParams.getFacetLimit());
		solrQuery.setStart(customSolrParams.getStart());
		solrQuery.setRows(customSolrParams.getRows());
		// Sort clauses are added in list order, so the first clause is the primary sort key.
		customSolrParams.getSort().stream().forEach(solrQuery::addSort);
		solrQuery.setShowDebugInfo(false);
		// Only __json is requested; the CSV service parses this field back into a SolrRecord.
		solrQuery.setFields("__json");

		try {
			QueryResponse response = solrConnectionManager.solrClient.query(solrQuery);
			long totalMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
			long qTime = response.getQTime();
			// Time not spent inside Solr, for example total=1200ms with qTime=900ms gives
			// overhead=300ms.
			long overheadMs = totalMs - qTime;

			log.info("[Search] Solr timing for query: {}, total={}ms, qTime={}ms, overhead={}ms", solrQuery, totalMs,
				qTime, overheadMs);

			// The 10000 ms threshold applies to each part on its own, so a fast Solr call behind a
			// slow network still warns.
			if (qTime > 10000 || overheadMs > 10000) {
				log.warn(
					"[Search] Slow Solr query detected for query: {}, total={}ms, qTime={}ms, overhead={}ms", solrQuery,
					totalMs, qTime, overheadMs);
			}

			return response;
		} catch (SolrServerException | IOException e) {
			log.error("Fait to get response for query {}.", solrQuery, e);
			return null;
		}

	}

	/**
	 * Fetches one page of a cursor walk; the caller feeds each returned next cursor mark back
	 * through CustomSolrParams.
	 */
	public QueryResponse cursorQuery(final CustomSolrParams customSolrParams) {

		long start = System.nanoTime();

		SolrQuery solrQuery = generateCursorSolrQuery(customSolrParams);

		try {
			QueryResponse response = solrConnectionManager.solrClient.query(solrQuery);
			long totalMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);

			long qTime = response.getQTime();
			long overheadMs = totalMs - qTime;
			log.info("[Cursor] Response for query: {}, total={}ms, qTime={}ms, overhead={}ms", solrQuery, totalMs, qTime,
				overheadMs);

			if (qTime > 10000 || overheadMs > 10000) {
				log.warn(
					"[Cursor] Slow Solr query detected for query: {}, total={}ms, qTime={}ms, overhead={}ms", solrQuery,
					totalMs, qTime, overheadMs);
			}

			return response;
		} catch (SolrServerException | IOException e) {
			log.error("Fait to get response for query {}.", solrQuery, e);
			return null;
		}
	}

	/**
	 * Builds a request with no start offset, because Solr's cursorMark replaces offset paging;
	 * Solr accepts a cursor only when the sort includes the uniqueKey field.
	 */
	private static SolrQuery generateCursorSolrQuery(CustomSolrParams customSolrParams) {
		SolrQuery solrQuery = new SolrQuery();
		solrQuery.setQuery(customSolrParams.getBasicSolrQuery().getQuery());
		customSolrParams.getBasicSolrQuery().getFq().stream().forEach(solrQuery::addFilterQuery);
		// Turns off classic facet parameters; json.facet, set below, is a separate parameter.
		solrQuery.setFacet(false);
		// The first page uses the cursor mark held by the params, which the CSV service starts at
		// "*".
		solrQuery.set("cursorMark", customSolrParams.getCursorMark());
		solrQuery.setRows(customSolrParams.getRows()); // for creating the cursor to deep paginate the results
		for (SolrQuery.SortClause sortClause : customSolrParams.getSort()) {
			solrQuery.addSort(sortClause);
		}

		if (customSolrParams != null && customSolrParams.getJsonFacet() != null) {
			solrQuery.setParam("json.facet", customSolrParams.getJsonFacet());

		} else if (customSolrParams != null && customSolrParams.getFacetFields() != null) {
			customSolrParams.getFacetFields().stream().forEach(solrQuery::addFacetField);
		}

		solrQuery.setShowDebugInfo(false);
		solrQuery.setFields("__json");
		return solrQuery;
	}


	/**
	 * Example: query "a:1" with fq ["b:2","c:3"] becomes q="a:1 OR b:2 OR c:3", so filters widen
	 * the match instead of narrowing it.
	 */
	public QueryResponse queryOr(final CustomSolrParams customSolrParams) {

		SolrQuery solrQuery = new SolrQuery();

		String clientQuery = customSolrParams.getBasicSolrQuery().getQuery();
		List<String> clientFq = customSolrParams.getBasicSolrQuery().getFq();

		// && binds tighter than ||, so this reads: query present, or filter list non-empty; when
		// neither holds, no q is set at all.
		if (clientQuery != null || clientFq != null && !clientFq.isEmpty()) {
			if (clientQuery != null && clientFq != null && !clientFq.isEmpty()) {
				solrQuery.setQuery(
					customSolrParams.getBasicSolrQuery().getQuery() + " OR "
						+ String.join(" OR ", customSolrParams.getBasicSolrQuery().getFq()));
			} else if (clientQuery != null) {
				solrQuery.setQuery(customSolrParams.getBasicSolrQuery().getQuery());
			} else if (clientFq != null && !clientFq.isEmpty()) {
				solrQuery.setQuery(String.join(" OR ", customSolrParams.getBasicSolrQuery().getFq()));
			}

		}

		solrQuery.setFacet(customSolrParams.isFacet());

		if (customSolrParams.getJsonFacet() != null) {
			solrQuery.setParam("json.facet", customSolrParams.getJsonFacet());
		} else if (customSolrParams.getFacetFields() != null) {
			customSolrParams.getFacetFields().stream().forEach(solrQuery::addFacetField);
		}

		solrQuery.setFacetMinCount(customSolrParams.getMincount());
		solrQuery.setFacetLimit(customSolrParams.getFacetLimit());
		solrQuery.setStart(customSolrParams.getStart());
		solrQuery.setRows(customSolrParams.getRows());
		customSolrParams.getSort().stream().forEach(solrQuery::addSort);
		solrQuery.setShowDebugInfo(true);

		try {
			// No timing or slow-query logging here, unlike query and cursorQuery.
			return solrConnectionManager.solrClient.query(solrQuery);
		} catch (SolrServerException | IOException e) {
			log.error("Fail to get response for query {}", solrQuery, e);
			return null;
		}

	}
}
