/*
 * Lombok @Data bean pairing a query string with a list named fq.
 */
package eu.bratavex.solr;

import java.util.List;

import lombok.Data;

@Data
public class BasicSolrQuery {
	String query;
	List<String> fq;
}
