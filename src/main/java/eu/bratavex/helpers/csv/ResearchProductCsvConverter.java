package eu.bratavex.helpers.csv;

import eu.bratavex.dhp.schema.solr.RelatedRecord;
import eu.bratavex.dhp.schema.solr.SolrRecord;
import eu.bratavex.mappers.csv.ResearchProductCsvMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Flattens a research product into CSV rows, one per project that produced it.
 */
@Component
public class ResearchProductCsvConverter {

	@Autowired
	ResearchProductCsvMapper researchProductCsvMapper;

	/**
	 * Each isProducedBy link gives its own row, whose funder_Project column holds that link alone,
	 * formatted as extractFunder formats it. A record without such a link gives one row with no
	 * project.
	 */
	public List<ResearchProductCsv> flattenProjects(SolrRecord solrRecord) {
		List<ResearchProductCsv> rows = new ArrayList<>();
		// Null links count as no links, giving the single row without a project below.
		for (RelatedRecord link : Optional.ofNullable(solrRecord.getLinks()).orElse(Collections.emptyList())) {
			if (link.getHeader() != null && "isProducedBy".equalsIgnoreCase(link.getHeader().getRelationClass())) {
				// A copy holding only this link, so extractFunder sees exactly one project. The
				// product fields still come from the full record.
				SolrRecord projectOnly = new SolrRecord();
				projectOnly.setLinks(List.of(link));
				// A new row for each link, so rows never share one object.
				ResearchProductCsv row = researchProductCsvMapper.toSimpleResearchProductCsv(solrRecord);
				row.setFunder_Project(researchProductCsvMapper.extractFunder(projectOnly));
				rows.add(row);
			}
		}
		// Ensures every product appears at least once, even with no isProducedBy link.
		if (rows.isEmpty()) {
			rows.add(researchProductCsvMapper.toSimpleResearchProductCsv(solrRecord));
		}
		return rows;
	}
}
