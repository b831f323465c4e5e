/*
 * Every table is filled once by the static initializer when the class loads, and each map is a
 * LinkedHashMap, so iteration follows insertion order. Each entity owns four tables: request field
 * to filter template, id field to lookup template, default filter queries, and sortBy name to sort
 * field. A template with several %s, such as source or fundingStreamId, needs the value supplied
 * once per %s, since String.format throws when an argument is missing. The service field table is
 * copied from the datasource table partway through the initializer.
 */
package eu.bratavex.mappers.solr;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The query templates of every entity, the contract with the Solr index. One collection holds
 * every entity; each default filter list picks one entity by its type field. Field and id
 * templates are filled with String.format: a %s takes the escaped request value, and a template
 * used as it is (an existence check such as hasProjectRel) holds none. Range templates take the
 * whole range, e.g. [2020 TO 2021], in their %s. Sort maps give the Solr field of each sortBy name.
 */
public class SolrQueryMapper {

	// Research products
	public static final Map<String, String> researchProductFieldMapping = new LinkedHashMap<>();
	/**
	 * Id lookups wrap the value in parentheses, so a joined value such as a OR b stays bound to
	 * the id field.
	 */
	public static final Map<String, String> researchProductIdFieldMapping = new LinkedHashMap<>();
	/**
	 * oaftype:result admits every kind of research product; the type filter narrows to one kind
	 * through resulttypeid.
	 */
	public static final List<String> researchProductDefaultFqMapping = new ArrayList<>();
	/**
	 * relevance sorts on score, Solr's ranking of the match for the query at hand; the other names
	 * sort on indexed fields.
	 */
	public static final Map<String, String> researchProductSortMapping = new LinkedHashMap<>();

	// Projects
	public static final Map<String, String> projectFieldMapping = new LinkedHashMap<>();
	/**
	 * Projects are looked up by record id alone, with no dupid entry.
	 */
	public static final Map<String, String> projectIdRequestMapping = new LinkedHashMap<>();
	/**
	 * The one default filter keeps project records only.
	 */
	public static final List<String> projectDefaultFqMapping = new ArrayList<>();
	public static final Map<String, String> projectSortMapping = new LinkedHashMap<>();

	// Datasources: datasource records whose EOSC type is "Data Source"
	public static final Map<String, String> dataSourceFieldMapping = new LinkedHashMap<>();
	public static final Map<String, String> dataSourceIdFieldMapping = new LinkedHashMap<>();
	/**
	 * Both filters apply together, so a datasource record passes only when its EOSC type is Data
	 * Source as well.
	 */
	public static final List<String> dataSourceDefaultFqMapping = new ArrayList<>();
	public static final Map<String, String> dataSourceSortMapping = new LinkedHashMap<>();

	// Services: datasource records whose EOSC type is "Service"; they take the same filters as datasources
	public static final Map<String, String> serviceFieldMapping = new LinkedHashMap<>();
	/**
	 * Same id template as datasources, held in a map of its own.
	 */
	public static final Map<String, String> serviceIdFieldMapping = new LinkedHashMap<>();
	/**
	 * Shares oaftype:datasource with datasources; only the EOSC type filter tells the two apart.
	 */
	public static final List<String> serviceDefaultFqMapping = new ArrayList<>();
	public static final Map<String, String> serviceSortMapping = new LinkedHashMap<>();

	// Organizations
	public static final Map<String, String> organizationRequestMapping = new LinkedHashMap<>();
	/**
	 * Organizations accept dupid besides the record id; its template differs from the research
	 * product one.
	 */
	public static final Map<String, String> organizationIdRequestMapping = new LinkedHashMap<>();
	public static final List<String> organizationDefaultFqMapping = new ArrayList<>();
	public static final Map<String, String> organizationSortMapping = new LinkedHashMap<>();

	// Persons
	public static final Map<String, String> personFieldMapping = new LinkedHashMap<>();
	public static final Map<String, String> personIdFieldMapping = new LinkedHashMap<>();
	public static final List<String> personDefaultFqMapping = new ArrayList<>();
	public static final Map<String, String> personSortMapping = new LinkedHashMap<>();

	static {
		// The parentheses keep a free-text query with several terms or operators scoped to __all;
		// without them, only the first term would hit that field.
		researchProductFieldMapping.put("search", "__all:(%s)");
		researchProductFieldMapping.put("mainTitle", "resulttitle:(%s)");
		researchProductFieldMapping.put("description", "resultdescription:(%s)");
		researchProductFieldMapping.put("authorFullName", "resultauthor:(%s)");
		// relprojectid:* matches any record holding at least one value in that field, that is, at
		// least one linked project id.
		researchProductFieldMapping.put("hasProjectRel", "relprojectid:*");
		researchProductFieldMapping.put("hasFunderRel", "relfunder:*");
		// Two %s, filled with the same value: Nature gives (resultsource:(Nature) OR
		// resultjournal:(Nature)), so a match in either field passes.
		researchProductFieldMapping.put("source", "(resultsource:(%s) OR resultjournal:(%s))");
		// No parentheses around %s, so only a single escaped term is bound to the field; a second
		// term would fall to the default field.
		researchProductFieldMapping.put("objIdentifier", "__indexrecordidentifier:%s");
		researchProductFieldMapping.put("originalId", "originalid:(%s)");
		researchProductFieldMapping.put("pid", "pid:(%s)");
		researchProductFieldMapping.put("type", "resulttypeid:(%s)");
		researchProductFieldMapping.put("eoscIfGuidelines", "eoscifguidelines:(%s)");
		researchProductFieldMapping.put("countryCode", "country:(%s)");
		researchProductFieldMapping.put("authorId", "authorid:(%s)");
		researchProductFieldMapping.put("authorOrcid", "orcidtypevalue:(%s)");
		researchProductFieldMapping.put("subCommunity", "subcommunity:(%s)");
		researchProductFieldMapping.put("bestAccessRightLabel", "resultbestaccessright:(%s)");
		researchProductFieldMapping.put("subjects", "resultsubject:(%s)");
		researchProductFieldMapping.put("publisher", "resultpublisher:(%s)");
		researchProductFieldMapping.put("influence", "influenceclass:(%s)");
		researchProductFieldMapping.put("popularity", "popularityclass:(%s)");
		researchProductFieldMapping.put("impulse", "impulseclass:(%s)");
		researchProductFieldMapping.put("citationCount", "citationcountclass:(%s)");
		researchProductFieldMapping.put("relResultId", "relresultid:(%s)");
		researchProductFieldMapping.put("relOrganizationId", "relorganizationid:(%s)");
		researchProductFieldMapping.put("relOrganization", "relorganization:(%s)");
		researchProductFieldMapping.put("relCommunityId", "communityid:(%s)");
		researchProductFieldMapping.put("relCommunityName", "community:(%s)");
		researchProductFieldMapping.put("relFunder", "relfunder:(%s)");
		researchProductFieldMapping.put("relProject", "relproject:(%s)");
		researchProductFieldMapping.put("relProjectId", "relprojectid:(%s)");
		researchProductFieldMapping.put("relProjectCode", "relprojectcode:(%s)");
		researchProductFieldMapping.put("relResultType", "relresulttype:(%s)");
		// Existence check on orcidtypevalue, the field that authorOrcid filters, so any value
		// there makes the record match.
		researchProductFieldMapping.put("hasPersonRel", "orcidtypevalue:*");
		researchProductFieldMapping.put("relProjectFundingShortName", "relfundershortname:(%s)");
		// Three %s for the three funding levels; the value fills each, so a stream name matches at
		// any level.
		researchProductFieldMapping.put("relProjectFundingStreamId", "(relfundinglevel0_name:(%s) OR relfundinglevel1_name:(%s) OR relfundinglevel2_name:(%s))");
		researchProductFieldMapping.put("relFundingLevel0Id", "relfundinglevel0_id:(%s)");
		researchProductFieldMapping.put("relFundingLevel1Id", "relfundinglevel1_id:(%s)");
		researchProductFieldMapping.put("relFundingLevel2Id", "relfundinglevel2_id:(%s)");
		researchProductFieldMapping.put("language", "resultlanguagename:(%s)");
		researchProductFieldMapping.put("relHostingDataSource", "resulthostingdatasource:(%s)");
		researchProductFieldMapping.put("relHostingDataSourceId", "resulthostingdatasourceid:(%s)");
		researchProductFieldMapping.put("relCollectedFromDatasourceId", "collectedfromdatasourceid:(%s)");
		researchProductFieldMapping.put("instanceType", "instancetypename:(%s)");
		researchProductFieldMapping.put("sdg", "sdg:(%s)");
		researchProductFieldMapping.put("fos", "fos:(%s)");
		researchProductFieldMapping.put("fosLabel", "foslabel:(%s)");
		// Boolean flags take a bare true or false, as Utils.validateAndClean(Boolean) yields, with
		// no parentheses.
		researchProductFieldMapping.put("hasLicense", "haslicense:%s");
		researchProductFieldMapping.put("isPeerReviewed", "peerreviewed:%s");
		researchProductFieldMapping.put("isInDiamondJournal", "isindiamondjournal:%s");
		researchProductFieldMapping.put("isPubliclyFunded", "publiclyfunded:%s");
		researchProductFieldMapping.put("isGreen", "isgreen:%s");
		researchProductFieldMapping.put("openAccessColor", "openaccesscolor:(%s)");
		// The leading minus excludes matches: with [2020-01-01T00:00:00Z TO 2020-12-31T23:59:59Z],
		// it keeps records not accepted during 2020, including those with no date.
		researchProductFieldMapping.put("notPublicationDate", "-resultdateofacceptance:%s");
		// Filled with a range from Utils.formatSolrDateRange; from 2021-01-01 with no end gives
		// resultdateofacceptance:[2021-01-01T00:00:00Z TO *].
		researchProductFieldMapping.put("publicationDate", "resultdateofacceptance:%s");
		// A year range from Utils.formatSolrYearRange, e.g. 2019 to 2020 gives
		// resultacceptanceyear:([2019 TO 2020]).
		researchProductFieldMapping.put("publicationYear", "resultacceptanceyear:(%s)");

		researchProductIdFieldMapping.put("id", "__indexrecordidentifier:(%s)");
		researchProductIdFieldMapping.put("dupid", "dupid:(%s)");

		researchProductDefaultFqMapping.add("oaftype:result");

		researchProductSortMapping.put("relevance", "score");
		researchProductSortMapping.put("publicationDate", "resultdateofacceptance");
		researchProductSortMapping.put("dateOfCollection", "dateofcollection");
		researchProductSortMapping.put("influence", "influence");
		researchProductSortMapping.put("popularity", "popularity");
		// Sort names need not equal field names: citationCount sorts on citation_count, while the
		// filter of that name uses citationcountclass.
		researchProductSortMapping.put("citationCount", "citation_count");
		researchProductSortMapping.put("impulse", "impulse");

		projectFieldMapping.put("search", "__all:(%s)");
		projectFieldMapping.put("title", "projecttitle:(%s)");
		projectFieldMapping.put("keywords", "projectkeywords:(%s)");
		// Existence check: any project with a funder value passes.
		projectFieldMapping.put("hasFunder", "funder:*");
		projectFieldMapping.put("objIdentifier", "__indexrecordidentifier:%s");
		projectFieldMapping.put("notStartDate", "-projectstartdate:%s");
		projectFieldMapping.put("startDate", "projectstartdate:%s");
		projectFieldMapping.put("notEndDate", "-projectenddate:%s");
		projectFieldMapping.put("endDate", "projectenddate:%s");
		// Two %s, both the same year: 2020 gives projectstartdate:[2020-01-01T00:00:00Z TO
		// 2020-12-31T23:59:59Z], covering that whole calendar year.
		projectFieldMapping.put("startYear", "projectstartdate:[%s-01-01T00:00:00Z TO %s-12-31T23:59:59Z]");
		projectFieldMapping.put("endYear", "projectenddate:[%s-01-01T00:00:00Z TO %s-12-31T23:59:59Z]");
		// Indexed arguments: %2$s is the last year and %1$s the first, the order in which
		// formatActiveYearRange passes them. From 2018 to 2020 gives (projectstartyear:[* TO 2020]
		// AND projectendyear:[2018 TO *]), which keeps projects that start by 2020 and end in 2018
		// or later, so they overlap those years.
		projectFieldMapping.put("activeYear", "(projectstartyear:[* TO %2$s] AND projectendyear:[%1$s TO *])");
		projectFieldMapping.put("projectoamandatepublications", "projectoamandatepublications:%s");
		projectFieldMapping.put("code", "projectcode:(%s)");
		projectFieldMapping.put("acronym", "projectacronym:(%s)");
		projectFieldMapping.put("country", "country:(%s)");
		projectFieldMapping.put("funder", "funder:(%s)");
		projectFieldMapping.put("fundingShortName", "fundershortname:(%s)");
		// Like relProjectFundingStreamId on research products, one value fills all three levels,
		// here on the project's own funding fields.
		projectFieldMapping.put("fundingStreamId", "(fundinglevel0_name:(%s) OR fundinglevel1_name:(%s) OR fundinglevel2_name:(%s))");
		projectFieldMapping.put("fundinglevel0Id", "fundinglevel0_id:(%s)");
		projectFieldMapping.put("fundinglevel1Id", "fundinglevel1_id:(%s)");
		projectFieldMapping.put("fundinglevel2Id", "fundinglevel2_id:(%s)");
		projectFieldMapping.put("callIdentifier", "projectcallidentifier:(%s)");
		projectFieldMapping.put("relResultId", "relresultid:(%s)");
		projectFieldMapping.put("relCommunityId", "communityid:(%s)");
		projectFieldMapping.put("relOrganizationCountryCode", "relorganizationcountryid:(%s)");
		projectFieldMapping.put("relOrganizationName", "relorganizationname:(%s)");
		projectFieldMapping.put("relOrganizationId", "relorganizationid:(%s)");
		projectFieldMapping.put("relCollectedFromDatasourceId", "collectedfromdatasourceid:(%s)");

		projectIdRequestMapping.put("id", "__indexrecordidentifier:(%s)");

		projectDefaultFqMapping.add("oaftype:project");

		projectSortMapping.put("relevance", "score");
		projectSortMapping.put("startDate", "projectstartdate");
		projectSortMapping.put("endDate", "projectenddate");

		dataSourceFieldMapping.put("search", "__all:(%s)");
		dataSourceFieldMapping.put("officialName", "datasourceofficialname:(%s)");
		dataSourceFieldMapping.put("englishName", "datasourceenglishname:(%s)");
		dataSourceFieldMapping.put("relOrganizationName", "relorganizationname:(%s)");
		dataSourceFieldMapping.put("relOrganizationShortName", "relorganizationshortname:(%s)");
		dataSourceFieldMapping.put("objIdentifier", "__indexrecordidentifier:%s");
		dataSourceFieldMapping.put("pid", "pid:(%s)");
		dataSourceFieldMapping.put("subjects", "datasourcesubjects:(%s)");
		dataSourceFieldMapping.put("dataSourceTypeName", "datasourcetypename:(%s)");
		dataSourceFieldMapping.put("collectedFromName", "collectedfromname:(%s)");
		dataSourceFieldMapping.put("eoscdatasourcetype", "eoscdatasourcetype:(%s)");
		dataSourceFieldMapping.put("odLanguages", "datasourceodlanguages:(%s)");
		dataSourceFieldMapping.put("compatibilityId", "datasourcecompatibilityid:(%s)");
		dataSourceFieldMapping.put("compatibilityName", "datasourcecompatibilityname:(%s)");
		dataSourceFieldMapping.put("contentTypes", "datasourceodcontenttypes:(%s)");
		dataSourceFieldMapping.put("country", "country:(%s)");
		// No parentheses, so as with objIdentifier, only a single term binds to the field.
		dataSourceFieldMapping.put("thematic", "datasourcethematic:%s");
		dataSourceFieldMapping.put("jurisdiction", "datasourcejurisdiction:(%s)");
		dataSourceFieldMapping.put("eoscType", "eosctype:(%s)");
		dataSourceFieldMapping.put("relOrganizationId", "relorganizationid:(%s)");
		dataSourceFieldMapping.put("relCommunityId", "communityid:(%s)");
		dataSourceFieldMapping.put("relCollectedFromDatasourceId", "collectedfromdatasourceid:(%s)");

		dataSourceIdFieldMapping.put("id", "__indexrecordidentifier:(%s)");

		dataSourceDefaultFqMapping.add("oaftype:datasource");
		// The quotes make Data Source one phrase; unquoted, the space would split it and Source
		// would be searched in the default field.
		dataSourceDefaultFqMapping.add("eosctype:\"Data Source\"");

		dataSourceSortMapping.put("relevance", "score");

		// Copies the datasource templates at this point; a datasource entry put after this line
		// would not reach services.
		serviceFieldMapping.putAll(dataSourceFieldMapping);
		serviceIdFieldMapping.put("id", "__indexrecordidentifier:(%s)");

		serviceDefaultFqMapping.add("oaftype:datasource");
		// Service is one word, so it needs no quotes.
		serviceDefaultFqMapping.add("eosctype:Service");

		serviceSortMapping.put("relevance", "score");

		organizationRequestMapping.put("search", "__all:(%s)");
		organizationRequestMapping.put("legalName", "organizationlegalname:(%s)");
		organizationRequestMapping.put("legalShortName", "organizationlegalshortname:(%s)");
		// Two %s with the same value: a name matches either the full or the short legal name.
		organizationRequestMapping.put("fullOrShortMapping", "(organizationlegalname:(%s) OR organizationlegalshortname:(%s))");
		organizationRequestMapping.put("objIdentifier", "__indexrecordidentifier:%s");
		organizationRequestMapping.put("pid", "pid:(%s)");
		organizationRequestMapping.put("pidClass", "pidclass:(%s)");
		organizationRequestMapping.put("countryCode", "country:(%s)");
		organizationRequestMapping.put("relResultId", "relresultid:(%s)");
		organizationRequestMapping.put("relCommunityId", "communityid:(%s)");
		organizationRequestMapping.put("relCollectedFromDatasourceId", "collectedfromdatasourceid:(%s)");

		organizationIdRequestMapping.put("id", "__indexrecordidentifier:(%s)");
		// Unlike the research product dupid, the value sits in double quotes and is matched as one
		// phrase, not as a grouped query.
		organizationIdRequestMapping.put("dupid", "dupid:\"%s\"");

		organizationDefaultFqMapping.add("oaftype:organization");

		organizationSortMapping.put("relevance", "score");

		personFieldMapping.put("search", "__all:(%s)");
		personFieldMapping.put("givenName", "persongivenname:(%s)");
		personFieldMapping.put("lastName", "personfamilyname:(%s)");
		personFieldMapping.put("objIdentifier", "__indexrecordidentifier:%s");
		personFieldMapping.put("pid", "pid:(%s)");
		personFieldMapping.put("relProject", "relproject:(%s)");
		personFieldMapping.put("relProjectId", "relprojectid:(%s)");
		personFieldMapping.put("relOrganization", "relorganization:(%s)");
		personFieldMapping.put("relOrganizationId", "relorganizationid:(%s)");
		personFieldMapping.put("relOrganizationCountryId", "relorganizationcountryid:(%s)");

		personIdFieldMapping.put("id", "__indexrecordidentifier:(%s)");
		// Persons can be fetched by a persistent identifier as well as by record id, through the
		// same pid field as the pid filter.
		personIdFieldMapping.put("pid", "pid:(%s)");

		personDefaultFqMapping.add("oaftype:person");

		personSortMapping.put("relevance", "score");
	}
}
