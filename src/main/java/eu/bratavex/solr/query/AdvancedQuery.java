package eu.bratavex.solr.query;

import java.util.List;

public class AdvancedQuery {

	/**
	 * Grouped as shown in the comment below; nothing here builds that string.
	 */
	List<CombinedQuery> leftFieldQueries;
	List<CombinedQuery> rightFieldQueries;
	
/*
 * 
(leftFieldQuery0 AND/OR leftFieldQuery1...) AND/OR (rightFieldQuery0 AND/OR rightFieldQuery1...)
 */
	
}
