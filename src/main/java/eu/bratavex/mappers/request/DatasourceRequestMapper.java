/*
 * Translates a DatasourceRequest into the parts of a Solr query: a main query string, a list of
 * filter queries and sort parameters. Each request value that is present is escaped or validated
 * through Utils and substituted into a format template, looked up by key in collections shared
 * from SolrQueryMapper. Main-query clauses are joined with AND, while filters stay separate list
 * entries that start from the default filters. The two abstract mappings bind extractQuery or
 * extractIdQuery, together with extractFq, to the query and fq of a BasicSolrQuery; sort
 * parameters are read separately from the sortBy text.
 */
package eu.bratavex.mappers.request;

import eu.bratavex.dto.request.DatasourceRequest;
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

/**
 * The Spring component model lets the implementation be injected as a bean; the constants below
 * are implicitly public static final and refer to the same collections held by SolrQueryMapper.
 */
@Mapper(componentModel = "spring")
public interface DatasourceRequestMapper {

    /**
     * Templates keyed by request parameter name, filled by String.format; a key missing from the
     * map gives a null format, and String.format then throws NullPointerException.
     */
    final Map<String, String> solrFieldMapping = SolrQueryMapper.dataSourceFieldMapping;

    /**
     * Holds the single template that extractIdQuery fills with the requested id.
     */
    final Map<String, String> idFieldMapping = SolrQueryMapper.dataSourceIdFieldMapping;

    /**
     * Filters added to every filter list that extractFq builds.
     */
    final List<String> defaultFq = SolrQueryMapper.dataSourceDefaultFqMapping;

    /**
     * Maps public sort field names to Solr field names for extractSort and extractSortParams.
     */
    final Map<String, String> sortFieldMapping = SolrQueryMapper.dataSourceSortMapping;

    /**
     * Both mappings compute query and fq through expressions that call the default methods below,
     * rather than copying same-named request properties.
     */
    @Mappings({
            @Mapping(target = "query", expression = "java( extractQuery(datasourceRequest) )"),
            @Mapping(target = "fq", expression = "java( extractFq(datasourceRequest) )")
    })
    BasicSolrQuery toBasicSolrQuery(DatasourceRequest datasourceRequest);

    /**
     * Uses the same filters as toBasicSolrQuery, but the main query is the single-id lookup from
     * extractIdQuery.
     */
    @Mappings({
            @Mapping(target = "query", expression = "java( extractIdQuery(datasourceRequest) )"),
            @Mapping(target = "fq", expression = "java( extractFq(datasourceRequest) )")
    })
    BasicSolrQuery toBasicIdSolrQuery(DatasourceRequest datasourceRequest);

    /**
     * Builds the main query as AND-joined clauses, and the search clause is always present. For
     * example, no search text plus officialName values a and b gives the search template filled
     * with *:*, then AND, then the officialName template filled with the two escaped values joined
     * by OR.
     */
    default String extractQuery(DatasourceRequest datasourceRequest) {
        ArrayList<String> qList = new ArrayList<>();
        if (!Utils.isNullOrEmpty(datasourceRequest.getSearch())) {
            // Free text goes through validateAndClean rather than escapeAndJoin, so it stays one
            // cleaned expression instead of an OR list.
            qList.add(String.format(solrFieldMapping.get("search"), Utils.validateAndClean(datasourceRequest.getSearch())));
        } else {
            // if there is not search parameter -- match all results
            qList.add(String.format(solrFieldMapping.get("search"), "*:*"));
        }
        // Values of one name parameter widen the match through OR, while separate parameters
        // narrow it through the final AND join.
        if (!Utils.isNullOrEmpty(datasourceRequest.getOfficialName())) {
            qList.add(String.format(solrFieldMapping.get("officialName"), Utils.escapeAndJoin(datasourceRequest.getOfficialName(), "OR")));
        }
        if (!Utils.isNullOrEmpty(datasourceRequest.getEnglishName())) {
            qList.add(String.format(solrFieldMapping.get("englishName"), Utils.escapeAndJoin(datasourceRequest.getEnglishName(), "OR")));
        }
        if (!Utils.isNullOrEmpty(datasourceRequest.getRelOrganizationName())) {
            qList.add(String.format(solrFieldMapping.get("relOrganizationName"), Utils.escapeAndJoin(datasourceRequest.getRelOrganizationName(), "OR")));
        }
        if (!Utils.isNullOrEmpty(datasourceRequest.getRelOrganizationShortName())) {
            qList.add(String.format(solrFieldMapping.get("relOrganizationShortName"), Utils.escapeAndJoin(datasourceRequest.getRelOrganizationShortName(), "OR")));
        }
        // With only the search clause present, the result is that clause alone, with no AND.
        return String.join(" AND ", qList);
    }


    /**
     * Builds the filter queries, one list entry per supplied parameter, so each is sent as its own
     * filter; a request with no filter parameters yields only the default filters.
     */
    default List<String> extractFq(DatasourceRequest datasourceRequest) {
        ArrayList<String> fqList = new ArrayList<>();
        // Copying into a new list keeps the shared defaultFq unchanged when request filters are
        // appended below.
        fqList.addAll(defaultFq);
        // objIdentifier goes through validateCleanAndGuardNegation instead of escapeAndJoin, so it
        // is validated as one expression rather than OR-joined values.
        if (!Utils.isNullOrEmpty(datasourceRequest.getObjIdentifier())) {
            fqList.add(String.format(solrFieldMapping.get("objIdentifier"),
                    Utils.validateCleanAndGuardNegation(datasourceRequest.getObjIdentifier())));
        }
        if (!Utils.isNullOrEmpty(datasourceRequest.getPid())) {
            fqList.add(String.format(solrFieldMapping.get("pid"), Utils.escapeAndJoin(datasourceRequest.getPid(), "OR")));
        }
        if (!Utils.isNullOrEmpty(datasourceRequest.getSubjects())) {
            fqList.add(String.format(solrFieldMapping.get("subjects"), Utils.escapeAndJoin(datasourceRequest.getSubjects(), "OR")));
        }
        if (!Utils.isNullOrEmpty(datasourceRequest.getDataSourceTypeName())) {
            fqList.add(String.format(solrFieldMapping.get("dataSourceTypeName"), Utils.escapeAndJoin(datasourceRequest.getDataSourceTypeName(), "OR")));
        }
        if (!Utils.isNullOrEmpty(datasourceRequest.getCollectedFromName())) {
            fqList.add(String.format(solrFieldMapping.get("collectedFromName"), Utils.escapeAndJoin(datasourceRequest.getCollectedFromName(), "OR")));
        }
        if (!Utils.isNullOrEmpty(datasourceRequest.getEoscDatasourceType())) {
            fqList.add(String.format(solrFieldMapping.get("eoscdatasourcetype"), Utils.escapeAndJoin(datasourceRequest.getEoscDatasourceType(), "OR")));
        }
        if (!Utils.isNullOrEmpty(datasourceRequest.getOdLanguages())) {
            fqList.add(String.format(solrFieldMapping.get("odLanguages"), Utils.escapeAndJoin(datasourceRequest.getOdLanguages(), "OR")));
        }
        if (!Utils.isNullOrEmpty(datasourceRequest.getCompatibilityId())) {
            fqList.add(String.format(solrFieldMapping.get("compatibilityId"), Utils.escapeAndJoin(datasourceRequest.getCompatibilityId(), "OR")));
        }
        if (!Utils.isNullOrEmpty(datasourceRequest.getCompatibilityName())) {
            fqList.add(String.format(solrFieldMapping.get("compatibilityName"), Utils.escapeAndJoin(datasourceRequest.getCompatibilityName(), "OR")));
        }
        if (!Utils.isNullOrEmpty(datasourceRequest.getContentTypes())) {
            fqList.add(String.format(solrFieldMapping.get("contentTypes"), Utils.escapeAndJoin(datasourceRequest.getContentTypes(), "OR")));
        }
        if (!Utils.isNullOrEmpty(datasourceRequest.getCountry())) {
            fqList.add(String.format(solrFieldMapping.get("country"), Utils.escapeAndJoin(datasourceRequest.getCountry(), "OR")));
        }
        // thematic is cleaned as a single value instead of being escaped and OR-joined like its
        // neighbours.
        if (!Utils.isNullOrEmpty(datasourceRequest.getThematic())) {
            fqList.add(String.format(solrFieldMapping.get("thematic"), Utils.validateAndClean(datasourceRequest.getThematic())));
        }
        if (!Utils.isNullOrEmpty(datasourceRequest.getJurisdiction())) {
            fqList.add(String.format(solrFieldMapping.get("jurisdiction"), Utils.escapeAndJoin(datasourceRequest.getJurisdiction(), "OR")));
        }
        if (!Utils.isNullOrEmpty(datasourceRequest.getEoscType())) {
            fqList.add(String.format(solrFieldMapping.get("eoscType"), Utils.escapeAndJoin(datasourceRequest.getEoscType(), "OR")));
        }
        if (!Utils.isNullOrEmpty(datasourceRequest.getRelOrganizationId())) {
            fqList.add(String.format(solrFieldMapping.get("relOrganizationId"), Utils.escapeAndJoin(datasourceRequest.getRelOrganizationId(), "OR")));
        }
        if (!Utils.isNullOrEmpty(datasourceRequest.getRelCommunityId())) {
            fqList.add(String.format(solrFieldMapping.get("relCommunityId"), Utils.escapeAndJoin(datasourceRequest.getRelCommunityId(), "OR")));
        }
        // The filters that use escapeAndJoin follow one pattern: the values are OR-joined before
        // they fill the template, so a new filter needs a template key in solrFieldMapping plus
        // one block like this.
        if (!Utils.isNullOrEmpty(datasourceRequest.getRelCollectedFromDatasourceId())) {
            fqList.add(String.format(solrFieldMapping.get("relCollectedFromDatasourceId"),
                    Utils.escapeAndJoin(datasourceRequest.getRelCollectedFromDatasourceId(), "OR")));
        }

        return fqList;
    }

    /**
     * Builds a lookup by exactly one id: more than one value is rejected with SyntaxErrorException
     * before any clause is built. getId() must be non-null because its length is read directly.
     * Joining a one-element list with OR returns that clause unchanged.
     */
    default String extractIdQuery(DatasourceRequest datasourceRequest) {
        ArrayList<String> idList = new ArrayList<>();
        if (datasourceRequest.getId().length > 1) throw new SyntaxErrorException("Illegal multiple value parameter. Id parameter must be unique.");
        idList.add(String.format(idFieldMapping.get("id"), Utils.escapeAndJoin(datasourceRequest.getId(), "OR")));
        return String.join(" OR ", idList);
    }

    /**
     * Reads one pair split on a single space, so title asc gives the key
     * sortFieldMapping.get("title") and the order asc, passed through as written; a sortBy with
     * only one token has no second element, and the indexing throws.
     */
    default SortParam extractSort(DatasourceRequest datasourceRequest) {
        SortParam sortParam = new SortParam();

        // Assume Valid args

        String[] sortParams = datasourceRequest.getSortBy().split(" ");

        sortParam.getSort().put(sortFieldMapping.get(sortParams[0]), sortParams[1]);

        return sortParam;
    }

    /**
     * Builds one SortParam per comma-separated pair, keeping their order. For bestAccessrightDate
     * desc, title asc the second piece is trimmed to title asc, split into title and asc, and
     * stored as the mapped title field with asc; a field absent from sortFieldMapping maps to a
     * null key.
     */
    default List<SortParam> extractSortParams(DatasourceRequest datasourceRequest) {
        List<SortParam> sortParamList = new ArrayList<>();

        // Assume Valid args
        // We expect the following format bestAccessrightDate desc, title asc

        String[] sortByPairs = datasourceRequest.getSortBy().split(",");

        for (String pair : sortByPairs) {
            SortParam sortParam = new SortParam();
            // Trimming first stops the space after a comma from producing an empty first token,
            // and splitting on \s+ tolerates several spaces between field and order.
            String[] parts = pair.trim().split("\\s+");
            String field = parts[0];

            sortParam.getSort().put(sortFieldMapping.get(field), parts[1]);

            sortParamList.add(sortParam);
        }


        return sortParamList;
    }

}
