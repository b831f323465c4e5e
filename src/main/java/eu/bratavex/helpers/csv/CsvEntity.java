/*
 * Marker interface without methods that gives the CSV row classes a common type.
 */
package eu.bratavex.helpers.csv;

public interface CsvEntity {
}
