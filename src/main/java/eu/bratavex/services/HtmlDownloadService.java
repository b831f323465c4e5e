/*
 * Builds a downloadable HTML table of research products that match a request's filters. The mapper
 * turns the request into cursor parameters, one cursor query fetches records, and the body mapper
 * yields each record as a JSON string. Each string is parsed into a SolrRecord, mapped to a
 * ResearchProductHtml, and written as one row of ten escaped cells. The header and the row cells
 * must stay in the same order and count.
 */
package eu.bratavex.services;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import eu.bratavex.dhp.schema.solr.SolrRecord;
import eu.bratavex.dto.request.EntityRequest;
import eu.bratavex.dto.response.CustomSolrBody;
import eu.bratavex.helpers.html.ResearchProductHtml;
import eu.bratavex.mappers.html.ResearchProductsHtmlMapper;
import eu.bratavex.mappers.response.CustomSolrBodyMapper;
import eu.bratavex.mappers.solr.CustomSolrParamsMapper;
import eu.bratavex.repository.SolrRepository;
import eu.bratavex.solr.CustomSolrParams;

import java.util.List;

import org.apache.solr.client.solrj.response.QueryResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This is the service class for the Html download feature.
 */
@Service
public class HtmlDownloadService {

	private static final Logger log = LoggerFactory.getLogger(HtmlDownloadService.class);

	@Autowired
	CustomSolrParamsMapper customSolrParamsMapper;

	@Autowired
	SolrRepository solrRepository;

	@Autowired
	CustomSolrBodyMapper customSolrBodyMapper;

	@Autowired
	ResearchProductsHtmlMapper researchProductsHtmlMapper;

	/**
	 * Unknown JSON properties are ignored, so stored fields that SolrRecord does not declare do
	 * not stop parsing.
	 */
	final ObjectMapper objectMapper = new ObjectMapper()
		.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * Fetch the list of ResearchProduct records and wrap them in a Html table, in order to be downloaded from the
	 * frontend.
	 * 
	 * @param entityRequest The request body for the ResearchProduct entity, containing the search filters.
	 * @return A string containing the Html table.
	 */
	public String fetchHtml(EntityRequest entityRequest) {

		CustomSolrParams solrParams = customSolrParamsMapper.toCustomCursorSolrParams(entityRequest);
		// Only this single cursor page is fetched; no further cursor marks are requested, so the
		// table holds just the first page.
		QueryResponse queryResponse = solrRepository.cursorQuery(solrParams);

		CustomSolrBody solrBody = customSolrBodyMapper.toCustomSolrBody(queryResponse);

		List<String> jsonResults = solrBody.getResults();

		StringBuilder htmlBuilder = new StringBuilder();
		// Ten header columns, matching the ten cells appended per row below; adding a column means
		// changing both places.
		htmlBuilder
			.append("<table>")
			.append("<thead><tr>")
			.append(
				"<th>Type</th><th>Title</th><th>Authors</th><th>Publication Year</th><th>DOI</th><th>Permanent Identifier</th>"
					+ "<th>Publication type</th><th>Journal</th><th>Project Name (GA Number)</th><th>Access Mode</th>");
		htmlBuilder.append("</tr></thead><tbody>");

		// The try wraps the whole loop, so an exception on one record stops all later rows while
		// rows already appended stay in the builder.
		try {
			for (String resultString : jsonResults) {
				SolrRecord solrRecord = objectMapper.readValue(resultString, SolrRecord.class);
				ResearchProductHtml researchProductHtml = researchProductsHtmlMapper.toResearchProductHtml(solrRecord);

				htmlBuilder.append("<tr>")
					.append("<td>")
					.append(escapeHtml(researchProductHtml.getType()))
					.append("</td>")
					.append("<td>")
					.append(escapeHtml(researchProductHtml.getTitle()))
					.append("</td>")
					.append("<td>")
					.append(escapeHtml(researchProductHtml.getAuthors()))
					.append("</td>")
					.append("<td>")
					.append(escapeHtml(researchProductHtml.getPublicationYear()))
					.append("</td>")
					.append("<td>")
					.append(escapeHtml(researchProductHtml.getDoi()))
					.append("</td>")
					.append("<td>")
					.append(escapeHtml(researchProductHtml.getPermanentIdentifier()))
					.append("</td>")
					.append("<td>")
					.append(escapeHtml(researchProductHtml.getPublicationType()))
					.append("</td>")
					.append("<td>")
					.append(escapeHtml(researchProductHtml.getJournal()))
					.append("</td>")
					.append("<td>")
					.append(escapeHtml(researchProductHtml.getProjectName_gaNumber()))
					.append("</td>")
					.append("<td>")
					.append(escapeHtml(researchProductHtml.getAccessMode()))
					.append("</td>")
					.append("</tr>");
			}
		} catch (Exception e) {
			// The exception is only logged; execution falls through and the table is closed and
			// returned.
			log.error("Something went wrong with the HTML parsing.", e);
		}

		// Appended whether or not the loop failed, so the body and table tags are always closed.
		htmlBuilder.append("</tbody></table>");

		return htmlBuilder.toString();
	}

	private static String escapeHtml(Object value) {
		// String.valueOf turns null into the text "null" and other objects into their toString, so
		// missing fields show as "null" in the cell.
		String text = String.valueOf(value);
		// Sized to the input length as a starting capacity; escaped entities make the result
		// longer and the builder grows as needed.
		StringBuilder escaped = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				// The ampersand case is part of a single pass over the characters. For example,
				// "a<b&c" becomes "a&lt;b&amp;c".
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				// Quotes are escaped too, so a value can sit inside a quoted attribute without
				// ending it.
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
