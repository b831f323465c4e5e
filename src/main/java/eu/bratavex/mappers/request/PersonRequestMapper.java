/*
 * Turns a PersonRequest into the parts of a BasicSolrQuery: a main query string, a list of filter
 * queries and sort parameters. Every clause is built by filling a format template, looked up by
 * key in the SolrQueryMapper maps that the constants below alias. Each of the three to* methods
 * pairs one query builder (free text, id or pid) with the same extractFq. The implementing class
 * calls these default methods in that order, query first and then filters.
 */
package eu.bratavex.mappers.request;

import eu.bratavex.dto.request.PersonRequest;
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
public interface PersonRequestMapper {

    /**
     * These constants alias the shared SolrQueryMapper collections. Each key looked up below must
     * exist there, because String.format throws NullPointerException on a null template.
     */
    public static Map<String, String> solrFieldMapping = SolrQueryMapper.personFieldMapping;
    public static Map<String, String> idFieldMapping = SolrQueryMapper.personIdFieldMapping;
    public static List<String> defaultFq = SolrQueryMapper.personDefaultFqMapping;
    public static Map<String, String> sortFieldMapping = SolrQueryMapper.personSortMapping;

    /**
     * Both query and fq come from the default methods in this interface; these mappings set no
     * sort.
     */
    @Mappings({
            @Mapping(target = "query", expression = "java( extractQuery(personRequest) )"),
            @Mapping(target = "fq", expression = "java( extractFq(personRequest) )")
    })
    BasicSolrQuery toBasicSolrQuery(PersonRequest personRequest);

    @Mappings({
            @Mapping(target = "query", expression = "java( extractIdQuery(personRequest) )"),
            @Mapping(target = "fq", expression = "java( extractFq(personRequest) )")
    })
    BasicSolrQuery toBasicIdSolrQuery(PersonRequest personRequest);

    @Mappings({
            @Mapping(target = "query", expression = "java( extractPidQuery(personRequest) )"),
            @Mapping(target = "fq", expression = "java( extractFq(personRequest) )")
    })
    BasicSolrQuery toBasicPidSolrQuery(PersonRequest personRequest);

    default String extractQuery(PersonRequest personRequest) {

        ArrayList<String> qList = new ArrayList<>();

        // Each filled field adds one template clause. With givenName "Ann" and lastName "Lee", the
        // result is the givenName clause, then " AND ", then the lastName clause.
        if (!Utils.isNullOrEmpty(personRequest.getSearch())) {
            qList.add(String.format(solrFieldMapping.get("search"), Utils.validateAndClean(personRequest.getSearch())));
        }
        if (!Utils.isNullOrEmpty(personRequest.getGivenName())) {
            qList.add(String.format(solrFieldMapping.get("givenName"), Utils.validateAndClean(personRequest.getGivenName())));
        }
        if (!Utils.isNullOrEmpty(personRequest.getLastName())) {
            qList.add(String.format(solrFieldMapping.get("lastName"), Utils.validateAndClean(personRequest.getLastName())));
        }

        // If search, given name and last name are all empty, the search template is filled with
        // match-all "*:*", so the query string is never empty.
        if (qList.isEmpty()) {
            qList.add(String.format(solrFieldMapping.get("search"), "*:*"));
        }

        return String.join(" AND ", qList);
    }

    default String extractIdQuery(PersonRequest personRequest) {

        ArrayList<String> idList = new ArrayList<>();

        // A null id array fails here on .length. Zero or one value passes; two or more raise
        // SyntaxErrorException before any query text is built.
        if (personRequest.getId().length > 1) {
            throw new SyntaxErrorException("Illegal multiple value parameter. Id parameter must be unique.");
        }
        idList.add(String.format(idFieldMapping.get("id"), Utils.escapeAndJoin(personRequest.getId(), "OR")));

        // The list only ever holds the one formatted clause, so its first element is the whole
        // query.
        return idList.get(0);
    }

    default String extractPidQuery(PersonRequest personRequest) {
        if (personRequest.getId().length > 1) {
            throw new SyntaxErrorException("Illegal multiple value parameter. Id parameter must be unique.");
        }
        // Uses the id array, not getPid, to fill the "pid" template of idFieldMapping, after the
        // same single-value check.
        return String.format(idFieldMapping.get("pid"), Utils.escapeAndJoin(personRequest.getId(), "OR"));
    }

    default List<String> extractFq(PersonRequest personRequest) {

        ArrayList<String> fqList = new ArrayList<>();

        // Copying defaultFq into a fresh list keeps the shared static list from being extended by
        // the filters appended below.
        fqList.addAll(defaultFq); // Default fq params

        if (!Utils.isNullOrEmpty(personRequest.getObjIdentifier())) {
            // objIdentifier goes through validateCleanAndGuardNegation, while the array fields
            // below are passed to escapeAndJoin with "OR". Each filled field adds one fq entry, in
            // the order written.
            fqList.add(String.format(solrFieldMapping.get("objIdentifier"), Utils.validateCleanAndGuardNegation(personRequest.getObjIdentifier())));
        }
        if (!Utils.isNullOrEmpty(personRequest.getPid())) {
            fqList.add(String.format(solrFieldMapping.get("pid"), Utils.escapeAndJoin(personRequest.getPid(), "OR")));
        }

        if (!Utils.isNullOrEmpty(personRequest.getRelProject())) {
            fqList.add(String.format(solrFieldMapping.get("relProject"), Utils.escapeAndJoin(personRequest.getRelProject(), "OR")));
        }
        if (!Utils.isNullOrEmpty(personRequest.getRelProjectId())) {
            fqList.add(String.format(solrFieldMapping.get("relProjectId"), Utils.escapeAndJoin(personRequest.getRelProjectId(), "OR")));
        }
        if (!Utils.isNullOrEmpty(personRequest.getRelOrganization())) {
            fqList.add(String.format(solrFieldMapping.get("relOrganization"), Utils.escapeAndJoin(personRequest.getRelOrganization(), "OR")));
        }
        if (!Utils.isNullOrEmpty(personRequest.getRelOrganizationId())) {
            fqList.add(String.format(solrFieldMapping.get("relOrganizationId"), Utils.escapeAndJoin(personRequest.getRelOrganizationId(), "OR")));
        }
        if (!Utils.isNullOrEmpty(personRequest.getRelOrganizationCountryId())) {
            fqList.add(String.format(solrFieldMapping.get("relOrganizationCountryId"), Utils.escapeAndJoin(personRequest.getRelOrganizationCountryId(), "OR")));
        }

        return fqList;
    }

    default SortParam extractSort(PersonRequest personRequest) {

        SortParam sortParam = new SortParam();

        // Splits on single spaces, so "name asc" gives field "name" and direction "asc". A null
        // sortBy, or one with no space, throws; a field missing from sortFieldMapping becomes a
        // null key.
        String[] sortParams = personRequest.getSortBy().split(" ");

        sortParam.getSort().put(sortFieldMapping.get(sortParams[0]), sortParams[1]);

        return sortParam;
    }

    default List<SortParam> extractSortParams(PersonRequest personRequest) {
        List<SortParam> sortParamList = new ArrayList<>();
        // Comma-separated pairs give one SortParam each, in input order. "name asc, id desc"
        // yields two, the second built from " id desc" after trimming.
        String[] sortByPairs = personRequest.getSortBy().split(",");

        for (String pair : sortByPairs) {
            SortParam sortParam = new SortParam();
            // Split by whitespace
            String[] parts = pair.trim().split("\\s+");
            String field = parts[0]; // Field name before whitespace

            // parts[1] is required, so a pair with no direction throws
            // ArrayIndexOutOfBoundsException. The field name is mapped through sortFieldMapping
            // and becomes null if unknown.
            sortParam.getSort().put(sortFieldMapping.get(field), parts[1]);

            sortParamList.add(sortParam);
        }

        return sortParamList;
    }
}
