package eu.bratavex.mappers;

import eu.bratavex.exception.SyntaxErrorException;

import java.time.LocalDate;
import java.time.Year;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.solr.client.solrj.util.ClientUtils;

/**
 * Helpers the request mappers use to turn request values into parts of Solr queries.
 */
public class Utils {

	/**
	 * A blank string counts as empty.
	 */
	public static boolean isNullOrEmpty(String value) {
		// Whitespace-only text counts as empty, e.g. "  ".
		return value == null || value.isBlank();
	}

	/**
	 * An array counts as empty when it holds no non-blank value.
	 */
	public static boolean isNullOrEmpty(String[] values) {
		// An empty array, or one of only blanks such as {"", " "}, counts as empty.
		return values == null || Arrays.stream(values).allMatch(Utils::isNullOrEmpty);
	}

	/**
	 * Any other value, such as a Boolean, a date or a year, is empty only when null, so
	 * Boolean.FALSE is a value.
	 */
	public static boolean isNullOrEmpty(Object value) {
		// Overloads are chosen by static type: a String held in an Object variable is only checked
		// for null here.
		return value == null;
	}

	/**
	 * Free text keeps its query syntax, but quotes and parentheses must be balanced. A "/" is
	 * escaped, so text such as a DOI is not read as a regular expression.
	 */
	public static String validateAndClean(String value) {
		String cleaned = value.trim();
		// Counts every double quote, so "a "b" c" passes and "a "b" fails.
		if (cleaned.chars().filter(c -> c == '"').count() % 2 != 0) {
			throw new SyntaxErrorException("Unbalanced quotes in: " + cleaned);
		}
		int depth = 0;
		for (char c : cleaned.toCharArray()) {
			depth += c == '(' ? 1 : c == ')' ? -1 : 0;
			if (depth < 0) {
				// Stopping at the first negative depth keeps ")(" rejected. Counting on would end
				// at 0 and let it pass.
				break;
			}
		}
		if (depth != 0) {
			throw new SyntaxErrorException("Unbalanced parentheses in: " + cleaned);
		}
		// A "/" not already preceded by a backslash becomes "\/", e.g. 10.1000/xyz gives
		// 10.1000\/xyz. An existing "\/" is left as it is.
		return cleaned.replaceAll("(?<!\\\\)/", "\\\\/");
	}

	public static String validateAndClean(Boolean value) {
		// Gives "true" or "false" for the boolean templates, such as isgreen:%s.
		return String.valueOf(value);
	}

	/**
	 * The whole value is escaped as one term, so a leading "-", "!" or "NOT" cannot negate the
	 * filter and no other syntax gets through.
	 */
	public static String validateCleanAndGuardNegation(String value) {
		// Trimming comes first so that outer spaces do not become escaped spaces. The escape also
		// covers inner spaces, so "-a b" gives \-a\ b as a single term.
		return ClientUtils.escapeQueryChars(value.trim());
	}

	/**
	 * Escapes each non-blank value and joins them with the operator, e.g. a:b and c give
	 * "a\:b OR c". A value already in double quotes stays a phrase.
	 */
	public static String escapeAndJoin(String[] values, String operator) {
		// A lone " is both quoted and ending in a quote. The length check sends it to
		// escapeQueryChars instead of taking substring(1, 0). An unclosed quote such as "abc is
		// escaped as plain text. An all-blank or empty array gives "".
		return Arrays.stream(values)
			.filter(value -> !isNullOrEmpty(value))
			.map(String::trim)
			.map(value -> isQuoted(value) && value.length() > 1 && value.endsWith("\"")
				? "\"" + value.substring(1, value.length() - 1).replace("\\", "\\\\").replace("\"", "\\\"") + "\""
				: ClientUtils.escapeQueryChars(value))
			.collect(Collectors.joining(" " + operator + " "));
	}

	/**
	 * True when the value opens with a double quote, whether or not it is closed.
	 */
	public static boolean isQuoted(String value) {
		return value != null && value.startsWith("\"");
	}

	/**
	 * Fills the template's %s with a date range from the start of "from" to the end of "to"; a
	 * missing bound is open (*).
	 */
	public static String formatSolrDateRange(String template, LocalDate from, LocalDate to) {
		// LocalDate prints as ISO, e.g. from 2020-01-01 with no "to" gives [2020-01-01T00:00:00Z
		// TO *].
		return String.format(template, "[" + (from == null ? "*" : from + "T00:00:00Z") + " TO "
			+ (to == null ? "*" : to + "T23:59:59Z") + "]");
	}

	/**
	 * Fills the template's %s with an inclusive year range; a missing bound is open (*).
	 */
	public static String formatSolrYearRange(String template, Year from, Year to) {
		// E.g. 2020 and 2021 give [2020 TO 2021]. Both bounds are inclusive.
		return String.format(template, "[" + (from == null ? "*" : from) + " TO " + (to == null ? "*" : to) + "]");
	}

	/**
	 * Fills the template with the first and the last year, in that order.
	 */
	public static String formatActiveYearRange(String template, Year from, Year to) {
		// The order matters: templates such as activeYear read the first year as %1$s and the last
		// as %2$s.
		return String.format(template, from, to);
	}

	/**
	 * An ISO date (yyyy-MM-dd), or null when the text is blank or not such a date.
	 */
	public static LocalDate parseIsoDateOrNull(String value) {
		try {
			// The text must be exactly yyyy-MM-dd after trimming. "2020-1-5" and "2020-13-01" both
			// give null.
			return isNullOrEmpty(value) ? null : LocalDate.parse(value.trim());
		} catch (DateTimeParseException e) {
			return null;
		}
	}
}
