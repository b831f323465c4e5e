package eu.bratavex.exception;

/**
 * A request parameter that cannot be turned into a valid Solr query; answered with 400.
 */
public class SyntaxErrorException extends RuntimeException {

	/**
	 * Thrown by Utils.validateAndClean for unbalanced quotes or parentheses.
	 */
	public SyntaxErrorException(String message) {
		super(message);
	}
}
