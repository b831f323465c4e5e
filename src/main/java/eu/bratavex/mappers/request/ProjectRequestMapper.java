/*
 * Builds the main query and the filter list of a BasicSolrQuery from a ProjectRequest, and builds
 * sort parameters when asked. Clauses come from format templates in the SolrQueryMapper project
 * maps that the constants below alias; a missing key hands String.format a null template and
 * throws. Free-text fields feed the query string, joined with AND, while identifiers, dates, years
 * and relations each add one fq entry. The implementing class calls extractQuery or extractIdQuery
 * first and then extractFq, so a SyntaxErrorException from either reaches the caller.
 */
package eu.bratavex.mappers.request;

import eu.bratavex.dto.request.ProjectRequest;
import eu.bratavex.exception.SyntaxErrorException;
import eu.bratavex.mappers.Utils;
import eu.bratavex.mappers.solr.SolrQueryMapper;
import eu.bratavex.solr.BasicSolrQuery;
import eu.bratavex.solr.SortParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

@Mapper(componentModel = "spring")
public interface ProjectRequestMapper {

    /**
     * These alias the shared maps and list by reference; nothing in this interface writes to them.
     */
    public static Map<String, String> solrFieldMapping = SolrQueryMapper.projectFieldMapping;
    public static Map<String, String> idFieldMapping = SolrQueryMapper.projectIdRequestMapping;
    public static List<String> defaultFq = SolrQueryMapper.projectDefaultFqMapping;
    public static Map<String, String> sortFieldMapping = SolrQueryMapper.projectSortMapping;

    /**
     * Only query and fq are mapped here; these methods set no sort.
     */
    @Mappings({
            @Mapping(target = "query",
                    expression = "java( extractQuery(projectRequest))"),
            @Mapping(target = "fq",
                    expression = "java( extractFq(projectRequest))"),
    })
    BasicSolrQuery toBasicSolrQuery(ProjectRequest projectRequest);

    @Mappings({
            @Mapping(target = "query", expression = "java( extractIdQuery(projectRequest) )"),
            @Mapping(target = "fq", expression = "java( extractFq(projectRequest) )")
    })
    BasicSolrQuery toBasicIdSolrQuery(ProjectRequest projectRequest);

    default String extractQuery(ProjectRequest projectRequest) {

        ArrayList<String> qList = new ArrayList<>();

        // Unlike the person mapper, the search clause always comes first: the cleaned search text
        // when given, otherwise match-all "*:*". With no search and title "x", the result is the
        // "*:*" search clause, then AND, then the title clause.
        if (!Utils.isNullOrEmpty(projectRequest.getSearch())) {
            qList.add(String.format(solrFieldMapping.get("search"), Utils.validateAndClean(projectRequest.getSearch())));
        } else {
            qList.add(String.format(solrFieldMapping.get("search"), "*:*"));
        }

        if (!Utils.isNullOrEmpty(projectRequest.getTitle())) {
            qList.add(String.format(solrFieldMapping.get("title"), Utils.validateAndClean(projectRequest.getTitle())));
        }
        if (!Utils.isNullOrEmpty(projectRequest.getKeywords())) {
            qList.add(String.format(solrFieldMapping.get("keywords"), Utils.validateAndClean(projectRequest.getKeywords())));
        }
        // hasFunder acts as a three-way switch. Unset adds nothing; true adds the bare hasFunder
        // clause without formatting; false prefixes it with "-" so Solr excludes the matching
        // documents.
        if (!Utils.isNullOrEmpty(projectRequest.getHasFunder())) {
            if (projectRequest.getHasFunder()) {
                qList.add(solrFieldMapping.get("hasFunder"));
            } else {
                qList.add("-" + solrFieldMapping.get("hasFunder"));
            }
        }

        return String.join(" AND ", qList);
    }

    default String extractIdQuery(ProjectRequest projectRequest) {

        ArrayList<String> idList = new ArrayList<>();

        // A null id array throws on .length, and more than one id is rejected with
        // SyntaxErrorException.
        if (projectRequest.getId().length > 1) {
            throw new SyntaxErrorException("Illegal multiple value parameter. Id parameter must be unique.");
        }

        idList.add(String.format(idFieldMapping.get("id"), Utils.escapeAndJoin(projectRequest.getId(), "OR")));

        // idList holds exactly one clause, so joining with " OR " returns it unchanged.
        return String.join(" OR ", idList);
    }

    default List<String> extractFq(ProjectRequest projectRequest) {

        ArrayList<String> fqList = new ArrayList<>();

        // Default filters are copied first so that request filters never extend the shared static
        // list.
        fqList.addAll(defaultFq); // Default fq params

        if (!Utils.isNullOrEmpty(projectRequest.getObjIdentifier())) {
            fqList.add(String.format(solrFieldMapping.get("objIdentifier"), Utils.validateCleanAndGuardNegation(projectRequest.getObjIdentifier())));
        }

        // A start-date range is added only when fromStartDate is set; toStartDate is passed as it
        // is, even when empty. The operator matters only when it equals "NOT" exactly,
        // case-sensitive, which picks the notStartDate template; any other value, or no operator,
        // uses startDate.
        if (!Utils.isNullOrEmpty(projectRequest.getFromStartDate())) {
            if (!Utils.isNullOrEmpty(projectRequest.getStartDateOp())) { // if there is also a defined filter operator for start date
                if (projectRequest.getStartDateOp().equals("NOT")) {
                    fqList.add(Utils.formatSolrDateRange(solrFieldMapping.get("notStartDate"), projectRequest.getFromStartDate(), projectRequest.getToStartDate()));
                } else {
                    fqList.add(Utils.formatSolrDateRange(solrFieldMapping.get("startDate"), projectRequest.getFromStartDate(), projectRequest.getToStartDate()));
                }
            } else {
                fqList.add(Utils.formatSolrDateRange(solrFieldMapping.get("startDate"), projectRequest.getFromStartDate(), projectRequest.getToStartDate()));
            }
        }

        // End dates follow the same rules, using the notEndDate and endDate templates.
        if (!Utils.isNullOrEmpty(projectRequest.getFromEndDate())) {
            if (!Utils.isNullOrEmpty(projectRequest.getEndDateOp())) {
                if (projectRequest.getEndDateOp().equals("NOT")) {
                    fqList.add(Utils.formatSolrDateRange(solrFieldMapping.get("notEndDate"), projectRequest.getFromEndDate(), projectRequest.getToEndDate()));
                } else {
                    fqList.add(Utils.formatSolrDateRange(solrFieldMapping.get("endDate"), projectRequest.getFromEndDate(), projectRequest.getToEndDate()));
                }
            } else {
                fqList.add(Utils.formatSolrDateRange(solrFieldMapping.get("endDate"), projectRequest.getFromEndDate(), projectRequest.getToEndDate()));
            }
        }

        if (!Utils.isNullOrEmpty(projectRequest.getStartYear())) {
            // The year is supplied as two format arguments, so a template with two placeholders
            // gets the same value, such as 2020, in both.
            fqList.add(String.format(solrFieldMapping.get("startYear"), projectRequest.getStartYear(), projectRequest.getStartYear()));
        }

        if (!Utils.isNullOrEmpty(projectRequest.getEndYear())) {
            fqList.add(String.format(solrFieldMapping.get("endYear"), projectRequest.getEndYear(), projectRequest.getEndYear()));
        }

        // An active-year range needs both ends. Both filled adds one formatted range; exactly one
        // filled throws SyntaxErrorException; neither filled adds nothing.
        if (!Utils.isNullOrEmpty(projectRequest.getActiveStartYear()) && !Utils.isNullOrEmpty(projectRequest.getActiveEndYear())) {
            fqList.add(Utils.formatActiveYearRange(solrFieldMapping.get("activeYear"), projectRequest.getActiveStartYear(), projectRequest.getActiveEndYear()));
        } else if ((!Utils.isNullOrEmpty(projectRequest.getActiveStartYear()) && Utils.isNullOrEmpty(projectRequest.getActiveEndYear())) || (Utils.isNullOrEmpty(projectRequest.getActiveStartYear()) && !Utils.isNullOrEmpty(projectRequest.getActiveEndYear()))) {
            throw new SyntaxErrorException("Active year range must contain both start and end year values.");
        }

        if (!Utils.isNullOrEmpty(projectRequest.getProjectoamandatepublications())) {
            // This field is validated and cleaned like free text, rather than escaped and joined
            // like the array filters that follow.
            fqList.add(String.format(solrFieldMapping.get("projectoamandatepublications"), Utils.validateAndClean(projectRequest.getProjectoamandatepublications())));
        }
        if (!Utils.isNullOrEmpty(projectRequest.getCode())) {
            // Each array filter from here on is passed to escapeAndJoin with "OR" and becomes its
            // own fq entry. Solr intersects separate fq entries, so different filters combine as
            // AND.
            fqList.add(String.format(solrFieldMapping.get("code"), Utils.escapeAndJoin(projectRequest.getCode(), "OR")));
        }
        if (!Utils.isNullOrEmpty(projectRequest.getAcronym())) {
            fqList.add(String.format(solrFieldMapping.get("acronym"), Utils.escapeAndJoin(projectRequest.getAcronym(), "OR")));
        }
        if (!Utils.isNullOrEmpty(projectRequest.getCountry())) {
            fqList.add(String.format(solrFieldMapping.get("country"), Utils.escapeAndJoin(projectRequest.getCountry(), "OR")));
        }
        if (!Utils.isNullOrEmpty(projectRequest.getFunder())) {
            fqList.add(String.format(solrFieldMapping.get("funder"), Utils.escapeAndJoin(projectRequest.getFunder(), "OR")));
        }
        if (!Utils.isNullOrEmpty(projectRequest.getFundingShortName())) {
            fqList.add(String.format(solrFieldMapping.get("fundingShortName"), Utils.escapeAndJoin(projectRequest.getFundingShortName(), "OR")));
        }
        if (!Utils.isNullOrEmpty(projectRequest.getFundingStreamId())) {
            // The joined value is computed once and supplied as three format arguments to the
            // fundingStreamId template.
            String fundingStreamId = Utils.escapeAndJoin(projectRequest.getFundingStreamId(), "OR");
            fqList.add(String.format(solrFieldMapping.get("fundingStreamId"), fundingStreamId, fundingStreamId, fundingStreamId));
        }
        if (!Utils.isNullOrEmpty(projectRequest.getFundinglevel0Id())) {
            fqList.add(String.format(solrFieldMapping.get("fundinglevel0Id"), Utils.escapeAndJoin(projectRequest.getFundinglevel0Id(), "OR")));
        }
        if (!Utils.isNullOrEmpty(projectRequest.getFundinglevel1Id())) {
            fqList.add(String.format(solrFieldMapping.get("fundinglevel1Id"), Utils.escapeAndJoin(projectRequest.getFundinglevel1Id(), "OR")));
        }
        if (!Utils.isNullOrEmpty(projectRequest.getFundinglevel2Id())) {
            fqList.add(String.format(solrFieldMapping.get("fundinglevel2Id"), Utils.escapeAndJoin(projectRequest.getFundinglevel2Id(), "OR")));
        }
        if (!Utils.isNullOrEmpty(projectRequest.getCallIdentifier())) {
            fqList.add(String.format(solrFieldMapping.get("callIdentifier"), Utils.escapeAndJoin(projectRequest.getCallIdentifier(), "OR")));
        }

        // Relation filters follow the same pattern of one entry per filled field.
        if (!Utils.isNullOrEmpty(projectRequest.getRelResultId())) {
            fqList.add(String.format(solrFieldMapping.get("relResultId"), Utils.escapeAndJoin(projectRequest.getRelResultId(), "OR")));
        }
        if (!Utils.isNullOrEmpty(projectRequest.getRelCommunityId())) {
            fqList.add(String.format(solrFieldMapping.get("relCommunityId"), Utils.escapeAndJoin(projectRequest.getRelCommunityId(), "OR")));
        }
        if (!Utils.isNullOrEmpty(projectRequest.getRelOrganizationCountryCode())) {
            fqList.add(String.format(solrFieldMapping.get("relOrganizationCountryCode"), Utils.escapeAndJoin(projectRequest.getRelOrganizationCountryCode(), "OR")));
        }
        if (!Utils.isNullOrEmpty(projectRequest.getRelOrganizationName())) {
            fqList.add(String.format(solrFieldMapping.get("relOrganizationName"), Utils.escapeAndJoin(projectRequest.getRelOrganizationName(), "OR")));
        }
        if (!Utils.isNullOrEmpty(projectRequest.getRelOrganizationId())) {
            fqList.add(String.format(solrFieldMapping.get("relOrganizationId"), Utils.escapeAndJoin(projectRequest.getRelOrganizationId(), "OR")));
        }
        if (!Utils.isNullOrEmpty(projectRequest.getRelCollectedFromDatasourceId())) {
            fqList.add(String.format(solrFieldMapping.get("relCollectedFromDatasourceId"), Utils.escapeAndJoin(projectRequest.getRelCollectedFromDatasourceId(), "OR")));
        }

        return fqList;
    }

    default SortParam extractSort(ProjectRequest projectRequest) {

        SortParam sortParam = new SortParam();

        // A single space separates field and direction: "title desc" maps "title" through
        // sortFieldMapping and stores "desc". A missing direction throws
        // ArrayIndexOutOfBoundsException.
        String[] sortParams = projectRequest.getSortBy().split(" ");

        sortParam.getSort().put(sortFieldMapping.get(sortParams[0]), sortParams[1]);

        return sortParam;
    }


    default List<SortParam> extractSortParams(ProjectRequest projectRequest) {
        List<SortParam> sortParamList = new ArrayList<>();
        // Splitting on commas, then trimming and splitting on any run of whitespace, tolerates
        // spaces after the commas. "startDate asc, title desc" gives two single-entry SortParams,
        // in order.
        String[] sortByPairs = projectRequest.getSortBy().split(",");

        for (String pair : sortByPairs) {
            SortParam sortParam = new SortParam();
            // Split by whitespace
            String[] parts = pair.trim().split("\\s+");
            String field = parts[0]; // Field name before whitespace

            // Unknown field names map to a null key, and a pair without a direction throws.
            sortParam.getSort().put(sortFieldMapping.get(field), parts[1]);

            sortParamList.add(sortParam);
        }

        return sortParamList;
    }
}
