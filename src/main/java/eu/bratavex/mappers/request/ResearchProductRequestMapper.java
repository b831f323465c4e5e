/*
 * Builds the Solr query parts for a research product search request: a main query string, a list
 * of filter queries, and sort parameters. MapStruct generates the implementation as a Spring bean,
 * and each mapping method fills BasicSolrQuery's query and fq by calling the default methods
 * below. Search, title, description, author name, the project and funder flags, and source go into
 * the query through enhanceWithSimpleFields. Every other request field becomes a filter entry
 * through enhanceWithFq, rendered from a template looked up by key in the tables shared from
 * SolrQueryMapper. In AND mode the query clauses are ANDed and fq holds the default filters
 * followed by the request filters. In OR mode the query clauses are ORed, the request filters are
 * folded into the query, and fq keeps only the defaults.
 */
package eu.bratavex.mappers.request;

import eu.bratavex.dto.request.ResearchProductRequest;
import eu.bratavex.exception.SyntaxErrorException;
import eu.bratavex.mappers.Utils;
import eu.bratavex.mappers.solr.SolrQueryMapper;
import eu.bratavex.solr.BasicSolrQuery;
import eu.bratavex.solr.SortParam;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

import static eu.bratavex.mappers.Utils.escapeAndJoin;
import static eu.bratavex.mappers.Utils.formatSolrDateRange;
import static eu.bratavex.mappers.Utils.formatSolrYearRange;
import static eu.bratavex.mappers.Utils.isNullOrEmpty;
import static eu.bratavex.mappers.Utils.isQuoted;
import static eu.bratavex.mappers.Utils.validateAndClean;
import static eu.bratavex.mappers.Utils.validateCleanAndGuardNegation;

/**
 * With the spring component model, MapStruct generates a class implementing this interface and
 * registers it as a Spring bean, so callers inject it rather than instantiate it.
 */
@Mapper(componentModel = "spring")
public interface ResearchProductRequestMapper {
	/**
	 * Interface fields are implicitly public static final, so all four tables are shared by every
	 * call. Each key looked up below must be present, because String.format with a null template
	 * throws a NullPointerException.
	 */
	Map<String, String> solrFieldMapping = SolrQueryMapper.researchProductFieldMapping;

	/**
	 * Holds the "id" and "dupid" templates, used only by extractIdQuery.
	 */
	Map<String, String> idFieldMapping = SolrQueryMapper.researchProductIdFieldMapping;

	/**
	 * Added to the front of every fq list, in both AND and OR mode.
	 */
	List<String> defaultFq = SolrQueryMapper.researchProductDefaultFqMapping;

	/**
	 * Translates the field names a client may sort by into the names used in the generated sort
	 * parameters.
	 */
	Map<String, String> sortFieldMapping = SolrQueryMapper.researchProductSortMapping;

	/**
	 * Translates upper-case access right codes into quoted display labels. Lookup is
	 * case-sensitive, so "open" is not matched and is passed through unchanged by getOrDefault,
	 * just like any code missing from the table.
	 */
	Map<String, String> bestAccessRightLabelMapping = Map
		.of(
			"OPEN SOURCE", "\"Open Source\"",
			"OPEN", "\"Open Access\"",
			"EMBARGO", "\"Embargo\"",
			"RESTRICTED", "\"Restricted\"",
			"CLOSED", "\"Closed Access\"",
			"UNKNOWN", "\"not available\""
		);

	/**
	 * Plain AND mapping: the query clauses are ANDed, and fq holds the defaults plus every request
	 * filter.
	 */
	@Mappings({
		@Mapping(target = "query", expression = "java(extractQuery(researchProductsRequest))"),
		@Mapping(target = "fq", expression = "java(extractFq(researchProductsRequest))")
	})
	BasicSolrQuery toBasicSolrQuery(ResearchProductRequest researchProductsRequest);

	/**
	 * OR mapping: passing true to both helpers moves the request filters into the query string and
	 * leaves only the defaults in fq.
	 */
	@Mappings({
		@Mapping(target = "query", expression = "java(extractQuery(researchProductsRequest, true))"),
		@Mapping(target = "fq", expression = "java(extractFq(researchProductsRequest, true))")
	})
	BasicSolrQuery toBasicSolrOrQuery(ResearchProductRequest researchProductsRequest);

	/**
	 * Lookup by identifier: the query matches the single id in either the id or dupid field, while
	 * fq still carries the defaults and the request filters.
	 */
	@Mappings({
		@Mapping(target = "query", expression = "java(extractIdQuery(researchProductsRequest))"),
		@Mapping(target = "fq", expression = "java( extractFq(researchProductsRequest))")
	})
	BasicSolrQuery toBasicIdSolrQuery(ResearchProductRequest researchProductsRequest);

	/**
	 * The list is never empty, because enhanceWithSimpleFields always adds the search clause
	 * first. The join therefore yields at least that one clause, and with no other fields set
	 * there is no " AND ".
	 */
	default String extractQuery(ResearchProductRequest researchProductsRequest) {
		ArrayList<String> qList = new ArrayList<>();
		enhanceWithSimpleFields(researchProductsRequest, qList);

		return String.join(" AND ", qList);
	}

	/**
	 * Same clause list as extractQuery, joined with " OR " instead. Used by the OR branch of
	 * extractQuery(request, true).
	 */
	default String extractOrQuery(ResearchProductRequest researchProductsRequest) {
		ArrayList<String> qList = new ArrayList<>();
		enhanceWithSimpleFields(researchProductsRequest, qList);

		return String.join(" OR ", qList);
	}

	/**
	 * Appends clauses to qList in a fixed order, with search always first, then title,
	 * description, author name, the two relation flags and source. A field is skipped when
	 * isNullOrEmpty reports it as absent.
	 */
	private static void enhanceWithSimpleFields(ResearchProductRequest researchProductsRequest, ArrayList<String> qList) {
		// Default search (search with no target field specification)
		if (!isNullOrEmpty(researchProductsRequest.getSearch())) {
			qList.add(String.format(solrFieldMapping.get("search"), validateAndClean(researchProductsRequest.getSearch())));
		} else {
			// When no search text is given, the match-all pattern "*:*" is placed into the search
			// template, so the query always keeps at least one clause.
			qList.add(String.format(solrFieldMapping.get("search"), "*:*"));
		}

		// Main title query
		if (!isNullOrEmpty(researchProductsRequest.getMainTitle())) {
			// "OR" is passed as a second argument for templates that contain a second specifier.
			// String.format ignores arguments beyond the specifiers a template uses.
			qList.add(String.format(solrFieldMapping.get("mainTitle"), validateAndClean(researchProductsRequest.getMainTitle()), "OR"));
		}
		// Description query
		if (!isNullOrEmpty(researchProductsRequest.getDescription())) {
			qList.add(String.format(solrFieldMapping.get("description"), validateAndClean(researchProductsRequest.getDescription()), "OR"));
		}
		// Author name query
		if (!isNullOrEmpty(researchProductsRequest.getAuthorFullName())) {
			// Multiple author names are escaped and joined with OR by escapeAndJoin, so a single
			// clause matches any of the given names.
			qList.add(String.format(solrFieldMapping.get("authorFullName"), escapeAndJoin(researchProductsRequest.getAuthorFullName(), "OR")));
		}

		// Has project relation (existence check)
		if (!isNullOrEmpty(researchProductsRequest.getHasProjectRel())) {
			// A leading "-" negates the clause in Solr query syntax. true therefore selects
			// records that have the relation, and false selects records that lack it.
			if (researchProductsRequest.getHasProjectRel())
				qList.add(solrFieldMapping.get("hasProjectRel"));
			else
				qList.add("-" + solrFieldMapping.get("hasProjectRel"));

		}
		// Has funder relation (existence check)
		if (!isNullOrEmpty(researchProductsRequest.getHasFunderRel())) {
			if (researchProductsRequest.getHasFunderRel())
				qList.add(solrFieldMapping.get("hasFunderRel"));
			else
				qList.add("-" + solrFieldMapping.get("hasFunderRel"));
		}

		// Source filter
		if(!isNullOrEmpty(researchProductsRequest.getSource())) {
			// The same cleaned value is passed twice because the source template is formatted with
			// two arguments.
			qList.add(String.format(solrFieldMapping.get("source"), validateAndClean(researchProductsRequest.getSource()), validateAndClean(researchProductsRequest.getSource())));
		}
	}

	/**
	 * In OR mode, the request filters (without the defaults) are ORed together and ANDed onto the
	 * OR query. For example, clauses A, B and filters F1, F2 give "(A OR B) AND (F1 OR F2)", and
	 * with no filter just "A OR B".
	 */
	default String extractQuery(ResearchProductRequest researchProductsRequest, boolean isOr) {
		// Both branches rebuild the clause list from the request on each call. Nothing is cached
		// between calls.
		if (isOr) {
			ArrayList<String> fqList = new ArrayList<>();
			// The request filters are collected here without defaultFq, which extractFq(request,
			// true) keeps in fq instead.
			enhanceWithFq(researchProductsRequest, fqList);

			System.out.println("Will return " + String.join(" AND ", extractOrQuery(researchProductsRequest) + String.join(" OR ", extractFq(researchProductsRequest, isOr))));
			// Example: query clauses A and B with filters F1 and F2 give "(A OR B) AND (F1 OR
			// F2)". The parentheses keep the AND from binding tighter than the ORs inside each
			// group.
			return fqList.isEmpty() ? extractOrQuery(researchProductsRequest)
				: "(" + extractOrQuery(researchProductsRequest) + ") AND (" + String.join(" OR ", fqList) + ")";
		} else
			return extractQuery(researchProductsRequest);
	}

	/**
	 * The same single id is formatted into both the id and dupid templates, and the two clauses
	 * are ORed, so a record matching on either field is returned.
	 */
	default String extractIdQuery(ResearchProductRequest researchProductRequest) {
		ArrayList<String> idList = new ArrayList<>();
		// Rejects more than one id with a SyntaxErrorException before anything is built. The
		// method reads getId() without a null check, so the request must carry the array.
		if (researchProductRequest.getId().length > 1){
			throw new SyntaxErrorException("Illegal multiple value parameter. Id parameter must be unique.");
		}
		//id
		idList.add(String.format(idFieldMapping.get("id"), escapeAndJoin(researchProductRequest.getId(), "OR")));
		// dupid
		idList.add(String.format(idFieldMapping.get("dupid"), escapeAndJoin(researchProductRequest.getId(), "OR")));
		// Example: an id X gives "<id clause for X> OR <dupid clause for X>".
		return String.join(" OR ", idList);
	}

	/**
	 * Returns a new list on each call, so callers may change it without touching defaultFq.
	 */
	default List<String> extractFq(ResearchProductRequest researchProductsRequest) {
		ArrayList<String> fqList = new ArrayList<>();
		fqList.addAll(defaultFq);
		enhanceWithFq(researchProductsRequest, fqList);

		return fqList;
	}

	/**
	 * In OR mode the request filters are already part of the query built by extractQuery(request,
	 * true). Only the defaults are returned here, which keeps the filters from being applied
	 * twice.
	 */
	default List<String> extractFq(ResearchProductRequest researchProductsRequest, boolean isOr) {
		if (isOr) {
			ArrayList<String> fqList = new ArrayList<>();
			fqList.addAll(defaultFq);
			return fqList;
		} else
			return extractFq(researchProductsRequest);
	}

	/**
	 * Appends one fq entry per field that is present, in the order of the checks below. Most
	 * fields with several values go through escapeAndJoin with OR, so any listed value matches
	 * within that entry.
	 */
	private static void enhanceWithFq(ResearchProductRequest researchProductsRequest, ArrayList<String> fqList) {

		// Openaire ID field
		if (!isNullOrEmpty(researchProductsRequest.getObjIdentifier())) {
			// objIdentifier is passed through validateCleanAndGuardNegation rather than
			// validateAndClean, which is the cleaning step used for the free-text fields.
			fqList.add(String.format(solrFieldMapping.get("objIdentifier"), validateCleanAndGuardNegation(researchProductsRequest.getObjIdentifier())));
		}

		// Original ID
		if (!isNullOrEmpty(researchProductsRequest.getOriginalId())) {
			fqList.add(String.format(solrFieldMapping.get("originalId"), escapeAndJoin(researchProductsRequest.getOriginalId(), "OR")));
		}

		// PID filter
		if (!isNullOrEmpty(researchProductsRequest.getPid())) {
			fqList.add(String.format(solrFieldMapping.get("pid"), escapeAndJoin(researchProductsRequest.getPid(), "OR")));
		}

		// Type
		if (!isNullOrEmpty(researchProductsRequest.getType())) {
			fqList.add(String.format(solrFieldMapping.get("type"), escapeAndJoin(researchProductsRequest.getType(), "OR")));
		}

		// EOSC interoperability guidelines
		if (!isNullOrEmpty(researchProductsRequest.getEoscIfGuidelines())) {
			fqList.add(String.format(solrFieldMapping.get("eoscIfGuidelines"), escapeAndJoin(researchProductsRequest.getEoscIfGuidelines(), "OR")));
		}

		// Country code
		if (!isNullOrEmpty(researchProductsRequest.getCountryCode())) {
			fqList.add(String.format(solrFieldMapping.get("countryCode"), escapeAndJoin(researchProductsRequest.getCountryCode(), "OR")));
		}

		// Country name
		if (!isNullOrEmpty(researchProductsRequest.getCountry())) {
			// Country names are formatted into the same countryCode template as country codes.
			fqList.add(String.format(solrFieldMapping.get("countryCode"), escapeAndJoin(researchProductsRequest.getCountry(), "OR")));
		}
		// Author ID
		if (!isNullOrEmpty(researchProductsRequest.getAuthorId())) {
			fqList.add(String.format(solrFieldMapping.get("authorId"), escapeAndJoin(researchProductsRequest.getAuthorId(), "OR")));
		}
		// Each ORCID value may contain AND, OR or NOT. The value is split on those words, each
		// operand is wrapped as a quoted phrase ending in "||orcid", and the expression is rebuilt
		// with the operators in their original order.
		if (!isNullOrEmpty(researchProductsRequest.getAuthorOrcid())) {
			List<String> expressionParts = new ArrayList<>();

			for (String authorOrcidRaw : researchProductsRequest.getAuthorOrcid()) {
				// Split while keeping track of operators
				String[] rawTokens = authorOrcidRaw.split("(?i)\\b(AND|OR|NOT)\\b");
				// This regex matches the same words the split uses, in the same order, so the
				// operator at index i sits between tokens i and i+1. The words are upper-cased so
				// the rebuilt expression uses Solr's operator spelling. Word boundaries keep words
				// like "ORIGIN" from being split.
				Matcher opMatcher = Pattern.compile("(?i)\\b(AND|OR|NOT)\\b").matcher(authorOrcidRaw);
				List<String> operators = new ArrayList<>();
				while (opMatcher.find()) {
					operators.add(opMatcher.group().toUpperCase());
				}

				// Wrap each token in appropriate field. An empty token (before a leading NOT, or
				// between AND and NOT) stays empty, so each operator keeps its place.
				List<String> processedTokens = Arrays.stream(rawTokens)
					.map(String::trim)
					.map(s -> {
						// Empty tokens stay empty rather than being quoted, so that a leading NOT
						// yields " NOT ..." instead of a quoted empty phrase.
						if (s.isEmpty()) return s;
						if (isQuoted(s)) {
							int lastQuoteIndex = s.lastIndexOf("\"");
							// The outer quotes are stripped before escaping, so the value is
							// wrapped in exactly one pair of quotes. If the last quote is the
							// first character, only the opening quote is dropped.
							String inner = lastQuoteIndex > 0 ? s.substring(1, lastQuoteIndex) : s.substring(1);
							// Example: the token x becomes "x||orcid" inside quotes, with any
							// backslash or quote in x escaped first.
							return "\"" + escapePhraseContent(inner) + "||orcid\"";
						} else {
							return "\"" + escapePhraseContent(s) + "||orcid\"";
						}
					})
					.collect(Collectors.toList());

				// Reconstruct boolean expression
				StringBuilder combined = new StringBuilder();
				// Example: "x or y" splits into the tokens x and y with the operator list [OR],
				// and is rebuilt as "x||orcid" OR "y||orcid", each operand in quotes.
				for (int i = 0; i < processedTokens.size(); i++) {
					combined.append(processedTokens.get(i));
					if (i < operators.size()) {
						combined.append(" ").append(operators.get(i)).append(" ");
					}
				}

				expressionParts.add(combined.toString());
			}

			// Join all parts with an OR
			String finalExpression = String.join(" OR ", expressionParts);
			// The expressions from all request values are ORed, so one fq entry matches any of
			// them.
			fqList.add(String.format(solrFieldMapping.get("authorOrcid"), finalExpression));
		}

		// Sub-community
		if (!isNullOrEmpty(researchProductsRequest.getSubCommunity())) {
			fqList.add(String.format(solrFieldMapping.get("subCommunity"), escapeAndJoin(researchProductsRequest.getSubCommunity(), "OR")));
		}
		// Best open access right label
		if (!isNullOrEmpty(researchProductsRequest.getBestOpenAccessRightLabel())) {
			// Codes such as OPEN or CLOSED are replaced with their quoted labels before joining.
			// Other values are kept as given.
			String[] mappedBestAccessRightLabels = Arrays.stream(researchProductsRequest.getBestOpenAccessRightLabel())
				.map(s -> bestAccessRightLabelMapping.getOrDefault(s, s))
				.toArray(String[]::new);

			fqList.add(String.format(solrFieldMapping.get("bestAccessRightLabel"),
				escapeAndJoin(mappedBestAccessRightLabels, "OR")));
		}
		// Subjects
		if (!isNullOrEmpty(researchProductsRequest.getSubjects())) {
			fqList.add(String.format(solrFieldMapping.get("subjects"), escapeAndJoin(researchProductsRequest.getSubjects(), "OR")));
		}
		// Publisher
		if (!isNullOrEmpty(researchProductsRequest.getPublisher())) {
			fqList.add(String.format(solrFieldMapping.get("publisher"), escapeAndJoin(researchProductsRequest.getPublisher(), "OR")));
		}
		// Influence class
		if (!isNullOrEmpty(researchProductsRequest.getInfluenceClass())) {
			fqList.add(String.format(solrFieldMapping.get("influence"), escapeAndJoin(researchProductsRequest.getInfluenceClass(), "OR")));
		}
		// Popularity class
		if (!isNullOrEmpty(researchProductsRequest.getPopularityClass())) {
			fqList.add(String.format(solrFieldMapping.get("popularity"), escapeAndJoin(researchProductsRequest.getPopularityClass(), "OR")));
		}
		// Impulse class
		if (!isNullOrEmpty(researchProductsRequest.getImpulseClass())) {
			fqList.add(String.format(solrFieldMapping.get("impulse"), escapeAndJoin(researchProductsRequest.getImpulseClass(), "OR")));
		}
		// Citation count class
		if (!isNullOrEmpty(researchProductsRequest.getCitationCountClass())) {
			fqList.add(String.format(solrFieldMapping.get("citationCount"), escapeAndJoin(researchProductsRequest.getCitationCountClass(), "OR")));
		}

		// Related Result ID
		if (!isNullOrEmpty(researchProductsRequest.getRelResultId())) {
			fqList.add(String.format(solrFieldMapping.get("relResultId"), escapeAndJoin(researchProductsRequest.getRelResultId(), "OR")));
		}
		// Related Organization ID
		if (!isNullOrEmpty(researchProductsRequest.getRelOrganizationId())) {
			fqList.add(String.format(solrFieldMapping.get("relOrganizationId"), escapeAndJoin(researchProductsRequest.getRelOrganizationId(), "OR")));
		}
		// Related Organization
		if (!isNullOrEmpty(researchProductsRequest.getRelOrganization())) {
			fqList.add(String.format(solrFieldMapping.get("relOrganization"), escapeAndJoin(researchProductsRequest.getRelOrganization(), "OR")));
		}
		// Related Community ID
		if (!isNullOrEmpty(researchProductsRequest.getRelCommunityId())) {
			fqList.add(String.format(solrFieldMapping.get("relCommunityId"), escapeAndJoin(researchProductsRequest.getRelCommunityId(), "OR")));
		}
		// Related Community name
		if (!isNullOrEmpty(researchProductsRequest.getRelCommunityName())) {
			fqList.add(String.format(solrFieldMapping.get("relCommunityName"), escapeAndJoin(researchProductsRequest.getRelCommunityName(), "OR")));
		}
		// Related Funder
		if (!isNullOrEmpty(researchProductsRequest.getRelFunder())) {
			fqList.add(String.format(solrFieldMapping.get("relFunder"), escapeAndJoin(researchProductsRequest.getRelFunder(), "OR")));
		}
		// Related Project
		if (!isNullOrEmpty(researchProductsRequest.getRelProject())) {
			fqList.add(String.format(solrFieldMapping.get("relProject"), escapeAndJoin(researchProductsRequest.getRelProject(), "OR")));
		}
		// Related Project ID
		if (!isNullOrEmpty(researchProductsRequest.getRelProjectId())) {
			fqList.add(String.format(solrFieldMapping.get("relProjectId"), escapeAndJoin(researchProductsRequest.getRelProjectId(), "OR")));
		}
		// Related Project code
		if (!isNullOrEmpty(researchProductsRequest.getRelProjectCode())) {
			fqList.add(String.format(solrFieldMapping.get("relProjectCode"), escapeAndJoin(researchProductsRequest.getRelProjectCode(), "OR")));
		}
		// Related result type
		if (!isNullOrEmpty(researchProductsRequest.getRelResultType())) {
			fqList.add(String.format(solrFieldMapping.get("relResultType"), escapeAndJoin(researchProductsRequest.getRelResultType(), "OR")));
		}

		// Has person relation (existence check)
		if (!isNullOrEmpty(researchProductsRequest.getHasPersonRel())) {
			// true adds the existence clause and ANDs a negated orcidtypevalue clause onto it, so
			// both conditions sit in one fq entry. false only negates the existence clause.
			if (researchProductsRequest.getHasPersonRel())
				fqList.add(solrFieldMapping.get("hasPersonRel") + " AND -orcidtypevalue:\"||*\"");
			else
				fqList.add("-" + solrFieldMapping.get("hasPersonRel"));
		}


		// Funding Stream Short Name
		if(!isNullOrEmpty(researchProductsRequest.getRelProjectFundingShortName())){
			fqList.add(String.format(solrFieldMapping.get("relProjectFundingShortName"), escapeAndJoin(researchProductsRequest.getRelProjectFundingShortName(), "OR")));
		}
		// Funding Stream ID
		if(!isNullOrEmpty(researchProductsRequest.getRelProjectFundingStreamId())) {
			String relProjectFundingStreamId = escapeAndJoin(researchProductsRequest.getRelProjectFundingStreamId(), "OR");
			// The joined value is passed three times because this template takes three arguments.
			fqList.add(String.format(solrFieldMapping.get("relProjectFundingStreamId"), relProjectFundingStreamId, relProjectFundingStreamId, relProjectFundingStreamId));
		}
		// Funding Hierarchy ID - Level 0
		if (!isNullOrEmpty(researchProductsRequest.getRelFundingLevel0Id())) {
			String relFundingLevel0Id = escapeAndJoin(researchProductsRequest.getRelFundingLevel0Id(), "OR");
			fqList.add(String.format(solrFieldMapping.get("relFundingLevel0Id"), relFundingLevel0Id));
		}
		// Funding Hierarchy ID - Level 1
		if (!isNullOrEmpty(researchProductsRequest.getRelFundingLevel1Id())) {
			String relFundingLevel1Id = escapeAndJoin(researchProductsRequest.getRelFundingLevel1Id(), "OR");
			fqList.add(String.format(solrFieldMapping.get("relFundingLevel1Id"), relFundingLevel1Id));
		}
		// Funding Hierarchy ID - Level 2
		if (!isNullOrEmpty(researchProductsRequest.getRelFundingLevel2Id())) {
			String relFundingLevel2Id = escapeAndJoin(researchProductsRequest.getRelFundingLevel2Id(), "OR");
			fqList.add(String.format(solrFieldMapping.get("relFundingLevel2Id"), relFundingLevel2Id));
		}

		// Language
		if (!isNullOrEmpty(researchProductsRequest.getLanguage())) {
			fqList.add(String.format(solrFieldMapping.get("language"), escapeAndJoin(researchProductsRequest.getLanguage(), "OR")));
		}

		// Related Hosting Data Source Name
		if (!isNullOrEmpty(researchProductsRequest.getRelHostingDataSource())) {
			fqList.add(String.format(solrFieldMapping.get("relHostingDataSource"), escapeAndJoin(researchProductsRequest.getRelHostingDataSource(), "OR")));
		}
		// Related Hosting Data Source ID
		if (!isNullOrEmpty(researchProductsRequest.getRelHostingDataSourceId())) {
			fqList.add(String.format(solrFieldMapping.get("relHostingDataSourceId"), escapeAndJoin(researchProductsRequest.getRelHostingDataSourceId(), "OR")));
		}
		// Related Collected From Data Source ID
		if (!isNullOrEmpty(researchProductsRequest.getRelCollectedFromDatasourceId())) {
			fqList.add(String.format(solrFieldMapping.get("relCollectedFromDatasourceId"), escapeAndJoin(researchProductsRequest.getRelCollectedFromDatasourceId(), "OR")));
		}


		// Instance type
		if (!isNullOrEmpty(researchProductsRequest.getInstanceType())) {
			fqList.add(String.format(solrFieldMapping.get("instanceType"), escapeAndJoin(researchProductsRequest.getInstanceType(), "OR")));
		}
		// SDG
		if (!isNullOrEmpty(researchProductsRequest.getSdg())) {
			fqList.add(String.format(solrFieldMapping.get("sdg"), escapeAndJoin(researchProductsRequest.getSdg(), "OR")));
		}
		// FOS
		if (!isNullOrEmpty(researchProductsRequest.getFos())) {
			fqList.add(String.format(solrFieldMapping.get("fos"), escapeAndJoin(researchProductsRequest.getFos(), "OR")));
		}

		// FOS label
		if (!isNullOrEmpty(researchProductsRequest.getFosLabel())) {
			fqList.add(String.format(solrFieldMapping.get("fosLabel"),
				escapeAndJoin(researchProductsRequest.getFosLabel(), "OR")));
		}

		// license
		if (researchProductsRequest.getHasLicense() != null) {
			// The Boolean is rendered by %s as "true" or "false". A null flag means no filter, so
			// false produces an explicit false filter rather than being skipped.
			fqList.add(String.format(solrFieldMapping.get("hasLicense"), researchProductsRequest.getHasLicense()));
		}
		// peerReview
		if (researchProductsRequest.getIsPeerReviewed() != null) {
			fqList.add(String.format(solrFieldMapping.get("isPeerReviewed"), researchProductsRequest.getIsPeerReviewed()));
		}
		// diamond journal
		if (researchProductsRequest.getIsInDiamondJournal() != null) {
			fqList.add(String.format(solrFieldMapping.get("isInDiamondJournal"), researchProductsRequest.getIsInDiamondJournal()));
		}
		// publicly funded
		if (researchProductsRequest.getIsPubliclyFunded() != null) {
			fqList.add(String.format(solrFieldMapping.get("isPubliclyFunded"), researchProductsRequest.getIsPubliclyFunded()));
		}
		// green
		if (researchProductsRequest.getIsGreen() != null) {
			fqList.add(String.format(solrFieldMapping.get("isGreen"), researchProductsRequest.getIsGreen()));
		}
		// Open Access Color
		if (!isNullOrEmpty(researchProductsRequest.getOpenAccessColor())) {
			fqList.add(String.format(solrFieldMapping.get("openAccessColor"), escapeAndJoin(researchProductsRequest.getOpenAccessColor(), "OR")));
		}

		// Publication Date Range
		if (!isNullOrEmpty(researchProductsRequest.getFromPublicationDate()) || !isNullOrEmpty(researchProductsRequest.getToPublicationDate())) {
			if (!isNullOrEmpty(researchProductsRequest.getPubDateOp())) {
				// The comparison with "NOT" is case-sensitive. Any other operator value, like an
				// absent one, uses the inclusive publicationDate template.
				if (researchProductsRequest.getPubDateOp().equals("NOT"))
					fqList.add(formatSolrDateRange(solrFieldMapping.get("notPublicationDate"), researchProductsRequest.getFromPublicationDate(),
						researchProductsRequest.getToPublicationDate()));
				else {
					fqList.add(formatSolrDateRange(solrFieldMapping.get("publicationDate"), researchProductsRequest.getFromPublicationDate(),
						researchProductsRequest.getToPublicationDate()));
				}
			} else {
				fqList.add(formatSolrDateRange(solrFieldMapping.get("publicationDate"), researchProductsRequest.getFromPublicationDate(),
					researchProductsRequest.getToPublicationDate()));
			}
		}
		// Multiple publication date ranges ("from,to" or "from,to,NOT"); inclusive ranges are ORed together
		if (!Utils.isNullOrEmpty(researchProductsRequest.getPublicationDateRange())) {
			// Ranges marked NOT each become their own fq entry. Inclusive ranges are gathered here
			// and then added together as one ORed group.
			List<String> inclusiveRanges = new ArrayList<>();
			for (String rawRange : researchProductsRequest.getPublicationDateRange()) {
				// Null or empty entries are skipped rather than rejected.
				if (Utils.isNullOrEmpty(rawRange)) {
					continue;
				}
				// The -1 limit keeps trailing empty fields. Without it, "2020-01-01," would split
				// into one part and be rejected, instead of being read as a range with no upper
				// bound.
				String[] parts = rawRange.split(",", -1);
				if (parts.length < 2 || parts.length > 3) {
					throw new SyntaxErrorException("publicationDateRange must be 'from,to' or 'from,to,NOT'.");
				}
				// The range is rejected only when both ends parse to null. A single open end is
				// allowed.
				LocalDate from = Utils.parseIsoDateOrNull(parts[0]);
				LocalDate to = Utils.parseIsoDateOrNull(parts[1]);
				if (from == null && to == null) {
					throw new SyntaxErrorException("publicationDateRange must define at least one of from/to.");
				}
				// The operator check ignores case here, unlike the pubDateOp check above. Any
				// third field other than NOT raises a SyntaxErrorException.
				String op = parts.length == 3 ? parts[2].trim() : "";
				boolean isNot = op.equalsIgnoreCase("NOT");
				if (!op.isEmpty() && !isNot) {
					throw new SyntaxErrorException("publicationDateRange operator must be NOT.");
				}
				if (isNot) {
					fqList.add(Utils.formatSolrDateRange(solrFieldMapping.get("notPublicationDate"), from, to));
				} else {
					inclusiveRanges.add(Utils.formatSolrDateRange(solrFieldMapping.get("publicationDate"), from, to));
				}
			}
			// Example: two inclusive ranges R1 and R2 plus one NOT range N leave fq with N
			// followed by "(R1 OR R2)". The parentheses keep the group intact if the entries are
			// later joined, as in OR mode.
			if (!inclusiveRanges.isEmpty()) {
				fqList.add("(" + String.join(" OR ", inclusiveRanges) + ")");
			}
		}
		// Publication Year Range
		if (!isNullOrEmpty(researchProductsRequest.getFromPublicationYear()) || !isNullOrEmpty(researchProductsRequest.getToPublicationYear())) {
			System.out.println("From publication year " + researchProductsRequest.getFromPublicationYear());
			System.out.println("to publication year " + researchProductsRequest.getToPublicationYear());
			// The from/to year range and the explicit year list below use the same publicationYear
			// template but produce separate fq entries.
			fqList.add(formatSolrYearRange(solrFieldMapping.get("publicationYear"), researchProductsRequest.getFromPublicationYear(),
				researchProductsRequest.getToPublicationYear()));
		}

		// Each listed year is escaped and ORed into a single entry.
		if (!isNullOrEmpty(researchProductsRequest.getPublicationYear())) {
			fqList.add(String.format(solrFieldMapping.get("publicationYear"),
				escapeAndJoin(researchProductsRequest.getPublicationYear(), "OR")));

		}
	}

	/**
	 * Backslashes must be doubled before quotes are escaped. Done the other way round, the
	 * backslash inserted before each quote would itself be doubled. Example: a"b becomes a\"b.
	 */
	private static String escapePhraseContent(String value) {
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Expects sortBy as "field direction" separated by one space, and fills the SortParam's sort
	 * map with a single entry. A value with no space leaves no second element, and indexing it
	 * throws an ArrayIndexOutOfBoundsException.
	 */
	default SortParam extractSort(ResearchProductRequest researchProductRequest) {
		SortParam sortParam = new SortParam();
		String[] sortParams = researchProductRequest.getSortBy().split(" ");
		// An unmapped field name makes sortFieldMapping return null, which is then used as the
		// key.
		sortParam.getSort().put(sortFieldMapping.get(sortParams[0]), sortParams[1]);
		return sortParam;
	}

	/**
	 * Returns one SortParam per comma-separated pair, in the order given. Example: "a asc, b desc"
	 * yields two SortParams whose sort maps hold the mapped a with asc, then the mapped b with
	 * desc.
	 */
	default List<SortParam> extractSortParams(ResearchProductRequest researchProductRequest) {
		List<SortParam> sortParamList = new ArrayList<>();
		String[] sortByPairs = researchProductRequest.getSortBy().split(",");
		for (String pair : sortByPairs) {
			SortParam sortParam = new SortParam();
			// Trimming and splitting on runs of whitespace accept extra spaces around and inside
			// each pair. A pair without a direction still fails on the index that follows.
			String[] parts = pair.trim().split("\\s+");
			String field = parts[0];
			sortParam.getSort().put(sortFieldMapping.get(field), parts[1]);
			sortParamList.add(sortParam);
		}
		return sortParamList;
	}
}
