package eu.bratavex.dhp.schema.solr;

import java.util.List;

import lombok.Data;

/**
 * One manifestation of a result, as found in one source.
 */
@Data
public class Instance {
	private String instancetype;
	private BestAccessRight accessright;
	private String refereed;
	/**
	 * A list, because one instance may be reachable at several URLs.
	 */
	private List<String> url;
}
