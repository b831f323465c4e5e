package eu.bratavex.solr;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

/**
 * Sort clauses as Solr field to direction, kept in the order they were added.
 */
@Data
public class SortParam {
	/**
	 * LinkedHashMap keeps the clauses in the order they were put; a plain HashMap would lose that
	 * order.
	 */
	private Map<String, String> sort = new LinkedHashMap<>();
}
