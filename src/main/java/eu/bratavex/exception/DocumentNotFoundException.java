package eu.bratavex.exception;

/**
 * A requested record is not in the index; answered with 404.
 */
public class DocumentNotFoundException extends RuntimeException {

	/**
	 * Unchecked, so it can be thrown without being declared.
	 */
	public DocumentNotFoundException(String message) {
		super(message);
	}
}
