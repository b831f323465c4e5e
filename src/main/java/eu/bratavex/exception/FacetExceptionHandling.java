/*
 * Converts exceptions raised while handling web requests into JSON error responses. Most handlers
 * put the exception's message into a new map under the single key "error_message" and pair it with
 * a status. That status is 400 for constraint, syntax and binding failures, 404 for missing
 * documents and unreadable properties, and the remote code for Solr errors.
 */
package eu.bratavex.exception;

import jakarta.validation.ConstraintViolationException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.springframework.beans.NotReadablePropertyException;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class FacetExceptionHandling {

	@ExceptionHandler(ConstraintViolationException.class)
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	public ResponseEntity<Map<String,String>> handleValidationExceptions(ConstraintViolationException constraintViolationException){
			Map<String, String> errors = new HashMap<>();

			// Every violation writes to the same key, so with several violations only the last one
			// iterated is kept, and set iteration order is not fixed.
			constraintViolationException.getConstraintViolations().forEach(error ->{
				errors.put("error_message", error.getMessage());

			});
			return new ResponseEntity<Map<String,String>>(errors, HttpStatus.BAD_REQUEST);
	}

	/**
	 * The SyntaxErrorException message is passed through unchanged.
	 */
	@ExceptionHandler(SyntaxErrorException.class)
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	public ResponseEntity<Map<String,String>> handleValidationExceptions(SyntaxErrorException syntaxErrorException){
		Map<String, String> errors = new HashMap<>();

		errors.put("error_message", syntaxErrorException.getMessage());
		return new ResponseEntity<Map<String,String>>(errors, HttpStatus.BAD_REQUEST);
	}

	@ExceptionHandler(BindException.class)
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	public ResponseEntity<Map<String,String>> handleValidationBindException(BindException bindException){
		Map<String, String> errors = new HashMap<>();

		final String message;
		// An object-level error is preferred over a field error, and the exception's own message
		// is the last resort.
		if(bindException.getBindingResult().getGlobalError() != null){
			message = bindException.getBindingResult().getGlobalError().getDefaultMessage();
		}
		else if(bindException.getBindingResult().getFieldError() != null){
			message = bindException.getBindingResult().getFieldError().getDefaultMessage();
		} else {
			message = bindException.getMessage();
		}

		errors.put("error_message", message);
		return new ResponseEntity<Map<String,String>>(errors, HttpStatus.BAD_REQUEST);
	}

	@ExceptionHandler(DocumentNotFoundException.class)
	@ResponseStatus(HttpStatus.NOT_FOUND)
	public ResponseEntity<Map<String,String>> handleDocumentNotFoundExceptions(DocumentNotFoundException documentNotFoundException){
		Map<String, String> errors = new HashMap<>();
		errors.put("error_message", documentNotFoundException.getMessage());


		return new ResponseEntity<>(errors, HttpStatus.NOT_FOUND);
	}

	public ResponseEntity<Object> handleValidationExceptions(MethodArgumentNotValidException ex) {
		// Each field error becomes "field: message", so a field "rows" with message "must be
		// positive" gives "rows: must be positive". The body is a JSON list, not a map.
		List<String> errors = ex.getBindingResult().getFieldErrors().stream()
				.map(error -> error.getField() + ": " + error.getDefaultMessage())
				.collect(Collectors.toList());

		return new ResponseEntity<>(errors, HttpStatus.BAD_REQUEST);
	}

	@ExceptionHandler(HttpSolrClient.RemoteSolrException.class)
	public ResponseEntity<Map<String, String>> handleRemoteSolrException(HttpSolrClient.RemoteSolrException ex) {
		Map<String, String> errors = new HashMap<>();

		errors.put("error_message", ex.getMessage());

		// The status is taken from the Solr error's code. HttpStatus.valueOf throws
		// IllegalArgumentException for a code it does not define.
		return new ResponseEntity<>(errors, HttpStatus.valueOf(ex.code()));
	}

	@ExceptionHandler(NotReadablePropertyException.class)
	@ResponseStatus(HttpStatus.NOT_FOUND)
	public ResponseEntity<Map<String,String>> notReadablePropertyExceptions(NotReadablePropertyException notReadablePropertyException){
		Map<String, String> errors = new HashMap<>();
		errors.put("error_message", notReadablePropertyException.getMessage());


		// This is the same one-key body as the document-not-found handler.
		return new ResponseEntity<>(errors, HttpStatus.NOT_FOUND);
	}
}
