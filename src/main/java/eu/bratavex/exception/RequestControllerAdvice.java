/*
 * Declares an empty class with no annotations, fields or methods.
 */
package eu.bratavex.exception;

public class RequestControllerAdvice {
}
