/*
 * Turns a ServiceRequest into the parts of a Solr query: a main query string, a list of filter
 * queries, a single-id lookup query and sort parameters. Each request value that is present is
 * escaped or cleaned and put into a format template, looked up by key in the SolrQueryMapper
 * tables. Absent values add nothing. toBasicSolrQuery and toBasicIdSolrQuery each pair a query
 * builder with extractFq, so both carry the same filters. The two sort builders stand apart and
 * read only sortBy.
 */
package eu.bratavex.mappers.request;

import eu.bratavex.dto.request.ServiceRequest;
import eu.bratavex.exception.SyntaxErrorException;
import eu.bratavex.mappers.solr.SolrQueryMapper;
import eu.bratavex.solr.BasicSolrQuery;
import eu.bratavex.solr.SortParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

import static eu.bratavex.mappers.Utils.escapeAndJoin;
import static eu.bratavex.mappers.Utils.isNullOrEmpty;
import static eu.bratavex.mappers.Utils.validateAndClean;
import static eu.bratavex.mappers.Utils.validateCleanAndGuardNegation;

@Mapper(componentModel = "spring")
public interface ServiceRequestMapper {

    /**
     * These constants refer to the same map and list objects as SolrQueryMapper, so every template
     * used below is whatever that class holds; each template is filled with exactly one argument.
     */
    public static final Map<String, String> solrFieldMapping = SolrQueryMapper.serviceFieldMapping;
    public static final Map<String, String> idFieldMapping = SolrQueryMapper.serviceIdFieldMapping;
    public static final List<String> defaultFq = SolrQueryMapper.serviceDefaultFqMapping;
    public static final Map<String, String> sortFieldMapping = SolrQueryMapper.serviceSortMapping;

    @Mappings({
            @Mapping(target = "query", expression = "java( extractQuery(serviceRequest) )"),
            @Mapping(target = "fq", expression = "java( extractFq(serviceRequest) )")
    })
    BasicSolrQuery toBasicSolrQuery(ServiceRequest serviceRequest);

    /**
     * Only the main query differs from toBasicSolrQuery, so an id lookup is still narrowed by
     * defaultFq and by any other filter set on the request.
     */
    @Mappings({
            @Mapping(target = "query", expression = "java( extractIdQuery(serviceRequest) )"),
            @Mapping(target = "fq", expression = "java( extractFq(serviceRequest) )")
    })
    BasicSolrQuery toBasicIdSolrQuery(ServiceRequest serviceRequest);

    /**
     * Builds the main query as an AND of one clause per present field, with the search clause
     * always first: search "x" plus one official name gives the search template filled from "x",
     * then " AND ", then the officialName template. A key missing from solrFieldMapping hands
     * String.format a null format, which throws NullPointerException.
     */
    default String extractQuery(ServiceRequest serviceRequest) {

        ArrayList<String> qList = new ArrayList<>();

        if (!isNullOrEmpty(serviceRequest.getSearch())) qList.add(String.format(solrFieldMapping.get("search"), validateAndClean(serviceRequest.getSearch())));
        else qList.add(String.format(solrFieldMapping.get("search"), "*:*"));

        // Each multi-valued name field is escaped and OR-joined inside its own template, so any
        // one listed name satisfies that clause.
        if (!isNullOrEmpty(serviceRequest.getOfficialName())) qList.add(String.format(solrFieldMapping.get("officialName"), escapeAndJoin(serviceRequest.getOfficialName(), "OR")));
        if (!isNullOrEmpty(serviceRequest.getEnglishName())) qList.add(String.format(solrFieldMapping.get("englishName"), escapeAndJoin(serviceRequest.getEnglishName(), "OR")));
        if (!isNullOrEmpty(serviceRequest.getRelOrganizationName())) qList.add(String.format(solrFieldMapping.get("relOrganizationName"), escapeAndJoin(serviceRequest.getRelOrganizationName(), "OR")));
        if (!isNullOrEmpty(serviceRequest.getRelOrganizationShortName())) qList.add(String.format(solrFieldMapping.get("relOrganizationShortName"), escapeAndJoin(serviceRequest.getRelOrganizationShortName(), "OR")));

        return String.join(" AND ", qList);

    }

    default List<String> extractFq(ServiceRequest serviceRequest) {

        // The defaults are added to a new list, so appending request filters never changes the
        // shared defaultFq list; filters stay separate elements in the order added.
        ArrayList<String> fqList = new ArrayList<>();

        // Default filters
        fqList.addAll(defaultFq);

        // objIdentifier is taken as one value through validateCleanAndGuardNegation instead of
        // being escaped and OR-joined.
        if (!isNullOrEmpty(serviceRequest.getObjIdentifier())) fqList.add(String.format(solrFieldMapping.get("objIdentifier"), validateCleanAndGuardNegation(serviceRequest.getObjIdentifier())));
        if (!isNullOrEmpty(serviceRequest.getPid())) fqList.add(String.format(solrFieldMapping.get("pid"), escapeAndJoin(serviceRequest.getPid(), "OR")));
        if (!isNullOrEmpty(serviceRequest.getSubjects())) fqList.add(String.format(solrFieldMapping.get("subjects"), escapeAndJoin(serviceRequest.getSubjects(), "OR")));
        if (!isNullOrEmpty(serviceRequest.getDataSourceTypeName())) fqList.add(String.format(solrFieldMapping.get("dataSourceTypeName"), escapeAndJoin(serviceRequest.getDataSourceTypeName(), "OR")));
        if (!isNullOrEmpty(serviceRequest.getCollectedFromName())) fqList.add(String.format(solrFieldMapping.get("collectedFromName"), escapeAndJoin(serviceRequest.getCollectedFromName(), "OR")));
        if (!isNullOrEmpty(serviceRequest.getEoscDatasourceType())) fqList.add(String.format(solrFieldMapping.get("eoscdatasourcetype"), escapeAndJoin(serviceRequest.getEoscDatasourceType(), "OR")));
        if (!isNullOrEmpty(serviceRequest.getOdLanguages())) fqList.add(String.format(solrFieldMapping.get("odLanguages"), escapeAndJoin(serviceRequest.getOdLanguages(), "OR")));
        if (!isNullOrEmpty(serviceRequest.getCompatibilityId())) fqList.add(String.format(solrFieldMapping.get("compatibilityId"), escapeAndJoin(serviceRequest.getCompatibilityId(), "OR")));
        if (!isNullOrEmpty(serviceRequest.getCompatibilityName())) fqList.add(String.format(solrFieldMapping.get("compatibilityName"), escapeAndJoin(serviceRequest.getCompatibilityName(), "OR")));
        if (!isNullOrEmpty(serviceRequest.getContentTypes())) fqList.add(String.format(solrFieldMapping.get("contentTypes"), escapeAndJoin(serviceRequest.getContentTypes(), "OR")));
        if (!isNullOrEmpty(serviceRequest.getCountry())) fqList.add(String.format(solrFieldMapping.get("country"), escapeAndJoin(serviceRequest.getCountry(), "OR")));
        // thematic is likewise one value through validateAndClean, unlike the array fields around
        // it.
        if (!isNullOrEmpty(serviceRequest.getThematic())) fqList.add(String.format(solrFieldMapping.get("thematic"), validateAndClean(serviceRequest.getThematic())));
        if (!isNullOrEmpty(serviceRequest.getJurisdiction())) fqList.add(String.format(solrFieldMapping.get("jurisdiction"), escapeAndJoin(serviceRequest.getJurisdiction(), "OR")));
        if (!isNullOrEmpty(serviceRequest.getEoscType())) fqList.add(String.format(solrFieldMapping.get("eoscType"), escapeAndJoin(serviceRequest.getEoscType(), "OR")));
        if (!isNullOrEmpty(serviceRequest.getRelOrganizationId())) fqList.add(String.format(solrFieldMapping.get("relOrganizationId"), escapeAndJoin(serviceRequest.getRelOrganizationId(), "OR")));
        if (!isNullOrEmpty(serviceRequest.getRelCommunityId())) fqList.add(String.format(solrFieldMapping.get("relCommunityId"), escapeAndJoin(serviceRequest.getRelCommunityId(), "OR")));
        if (!isNullOrEmpty(serviceRequest.getRelCollectedFromDatasourceId())) fqList.add(String.format(solrFieldMapping.get("relCollectedFromDatasourceId"), escapeAndJoin(serviceRequest.getRelCollectedFromDatasourceId(), "OR")));


        return fqList;

    }

    /**
     * Accepts exactly one id: more than one value throws SyntaxErrorException before any template
     * is filled, and a null id array throws NullPointerException at the length check. The list
     * holds one clause, so the OR join returns it unchanged.
     */
    default String extractIdQuery(ServiceRequest serviceRequest) {

        ArrayList<String> idList = new ArrayList<>();

        // Check if we have multiple id params
        if (serviceRequest.getId().length > 1)  {
            throw new SyntaxErrorException("Illegal multiple value parameter. Id parameter must be unique.");
        }
        idList.add(String.format(idFieldMapping.get("id"), escapeAndJoin(serviceRequest.getId(), "OR")));

        return String.join(" OR ", idList);
    }

    /**
     * Reads sortBy as one "field direction" pair split on single spaces: "title desc" maps "title"
     * through sortFieldMapping and stores "desc" under the mapped name. Text without a space makes
     * sortParams[1] throw ArrayIndexOutOfBoundsException, and a null sortBy throws
     * NullPointerException.
     */
    default SortParam extractSort(ServiceRequest serviceRequest) {

        SortParam sortParam = new SortParam();
        String[] sortParams = serviceRequest.getSortBy().split(" ");
        sortParam.getSort().put(sortFieldMapping.get(sortParams[0]), sortParams[1]);
        return sortParam;
    }

    /**
     * Handles comma-separated pairs, one SortParam each in input order: "title asc, date desc"
     * yields two entries, since each pair is trimmed and split on any run of whitespace. Every
     * pair still needs a direction.
     */
    default List<SortParam> extractSortParams(ServiceRequest serviceRequest) {

        List<SortParam> sortParamList = new ArrayList<>();
        String[] sortByPairs = serviceRequest.getSortBy().split(",");

        for (String pair : sortByPairs) {
            SortParam sortParam = new SortParam();
            String[] parts = pair.trim().split("\\s+");
            String field = parts[0];
            sortParam.getSort().put(sortFieldMapping.get(field), parts[1]);
            sortParamList.add(sortParam);
        }

        return sortParamList;
    }

}
