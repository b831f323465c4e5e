/*
 * Pairs a metadata header with a result body through plain getters and setters. Either part stays
 * null until it is set.
 */
package eu.bratavex.dto.response;

public class CustomSolrResponse {

	private CustomSolrHeader header;
	private CustomSolrBody body;

	public CustomSolrHeader getHeader() {
		return header;
	}

	public void setHeader(CustomSolrHeader header) {
		this.header = header;
	}

	public CustomSolrBody getBody() {
		return body;
	}

	public void setBody(CustomSolrBody body) {
		this.body = body;
	}

}
