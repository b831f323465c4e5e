/*
 * Turns an OrganizationRequest into a Solr main query, a filter list and sort parameters, using
 * format templates and default filters shared from SolrQueryMapper. Present request values are
 * escaped or validated with Utils and substituted into the templates. Main-query clauses are
 * AND-joined, while filters stay separate list entries. Id lookups match either the id field or a
 * dupid field, and the abstract mappings bind these builders to the query and fq of a
 * BasicSolrQuery.
 */
package eu.bratavex.mappers.request;

import eu.bratavex.dto.request.OrganizationRequest;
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
public interface OrganizationRequestMapper {

    /**
     * Templates keyed by parameter name for both query and filter clauses; a missing key gives a
     * null format, and String.format throws.
     */
    final Map<String, String> solrFieldMapping =  SolrQueryMapper.organizationRequestMapping;

    final List<String> defaultFq = SolrQueryMapper.organizationDefaultFqMapping;

    /**
     * Holds the id and dupid templates that extractIdQuery uses together.
     */
    final Map<String, String> idFieldMapping = SolrQueryMapper.organizationIdRequestMapping;

    final Map<String, String> sortFieldMapping = SolrQueryMapper.organizationSortMapping;

    @Mappings({
            @Mapping(target = "query", expression = "java(extractQuery(organizationRequest))"),
            @Mapping(target = "fq", expression = "java(extractFq(organizationRequest))")
    })
    BasicSolrQuery toBasicSolrQuery(OrganizationRequest organizationRequest);

    @Mappings({
            @Mapping(target = "query", expression = "java( extractIdQuery(organizationRequest) )"),
            @Mapping(target = "fq", expression = "java( extractFq(organizationRequest) )")
    })
    BasicSolrQuery toBasicIdSolrQuery(OrganizationRequest organizationRequest);


    /**
     * The search text, or *:* when it is absent, is always the first clause; each name clause
     * after it OR-joins its own values and is AND-joined to the rest.
     */
    default String extractQuery (OrganizationRequest organizationRequest) {
        ArrayList<String> qList = new ArrayList<>();

        if (!Utils.isNullOrEmpty(organizationRequest.getSearch())) {
            qList.add(String.format(solrFieldMapping.get("search"), Utils.validateAndClean(organizationRequest.getSearch())));
        } else {
            qList.add(String.format(solrFieldMapping.get("search"), "*:*"));
        }
        if (!Utils.isNullOrEmpty(organizationRequest.getLegalName())) {
            qList.add(String.format(solrFieldMapping.get("legalName"), Utils.escapeAndJoin(organizationRequest.getLegalName(), "OR")));
        }

        if (!Utils.isNullOrEmpty(organizationRequest.getLegalShortName())) {
            qList.add(String.format(solrFieldMapping.get("legalShortName"), Utils.escapeAndJoin(organizationRequest.getLegalShortName(), "OR")));
        }

        if (!Utils.isNullOrEmpty(organizationRequest.getFullOrShortName())) {
            // This template takes two placeholders, and both are filled with the same OR-joined
            // names.
            qList.add(String.format(solrFieldMapping.get("fullOrShortMapping"),
                    Utils.escapeAndJoin(organizationRequest.getFullOrShortName(), "OR"),
                    Utils.escapeAndJoin(organizationRequest.getFullOrShortName(), "OR")));
        }
        return String.join(" AND ", qList);
    }

    /**
     * Builds the id lookup as two OR-joined clauses, so a record matches through either its id or
     * its dupid field. More than one id throws SyntaxErrorException, and an empty array passes
     * that check but fails at getId()[0]. For an id x, the result is the id template with escaped
     * x, then OR, then the dupid template with cleaned x.
     */
    default String extractIdQuery (OrganizationRequest organizationRequest) {
        ArrayList<String> idList = new ArrayList<>();

        if (organizationRequest.getId().length > 1) throw new SyntaxErrorException("Illegal multiple value parameter. Id parameter must be unique.");

        idList.add(String.format(idFieldMapping.get("id"), Utils.escapeAndJoin(organizationRequest.getId(), "OR")));
        // The dupid clause uses the trimmed first id through validateAndClean, not the escaping
        // applied to the id clause.
        idList.add(String.format(idFieldMapping.get("dupid"), Utils.validateAndClean(organizationRequest.getId()[0].trim())));

        return String.join(" OR ", idList);
    }

    /**
     * Starts from a new list holding the default filters, so the shared defaultFq is never
     * modified, then appends one filter per supplied parameter.
     */
    default List<String> extractFq(OrganizationRequest organizationRequest) {

        ArrayList<String> fqList = new ArrayList<>();
        fqList.addAll(defaultFq);

        if (!Utils.isNullOrEmpty(organizationRequest.getObjIdentifier())) {
            fqList.add(String.format(solrFieldMapping.get("objIdentifier"),
                    Utils.validateCleanAndGuardNegation(organizationRequest.getObjIdentifier())));
        }

        if (!Utils.isNullOrEmpty(organizationRequest.getPid())) {
            fqList.add(String.format(solrFieldMapping.get("pid"), Utils.escapeAndJoin(organizationRequest.getPid(), "OR")));
        }

        if (!Utils.isNullOrEmpty(organizationRequest.getPidClass())) {
            fqList.add(String.format(solrFieldMapping.get("pidClass"), Utils.escapeAndJoin(organizationRequest.getPidClass(), "OR")));
        }

        if (!Utils.isNullOrEmpty(organizationRequest.getCountryCode())) {
            fqList.add(String.format(solrFieldMapping.get("countryCode"), Utils.escapeAndJoin(organizationRequest.getCountryCode(), "OR")));
        }

        // country values are written through the countryCode template, so both parameters produce
        // filters of the same form; when both are given, the result holds two separate filters.
        if (!Utils.isNullOrEmpty(organizationRequest.getCountry())) {
            fqList.add(String.format(solrFieldMapping.get("countryCode"), Utils.escapeAndJoin(organizationRequest.getCountry(), "OR")));
        }

        if (!Utils.isNullOrEmpty(organizationRequest.getRelResultId())) {
            fqList.add(String.format(solrFieldMapping.get("relResultId"), Utils.escapeAndJoin(organizationRequest.getRelResultId(), "OR")));
        }

        if (!Utils.isNullOrEmpty(organizationRequest.getRelCommunityId())) {
            fqList.add(String.format(solrFieldMapping.get("relCommunityId"), Utils.escapeAndJoin(organizationRequest.getRelCommunityId(), "OR")));
        }

        if (!Utils.isNullOrEmpty(organizationRequest.getRelCollectedFromDatasourceId())) {
            fqList.add(String.format(solrFieldMapping.get("relCollectedFromDatasourceId"), Utils.escapeAndJoin(organizationRequest.getRelCollectedFromDatasourceId(), "OR")));
        }

        return fqList;
    }

    /**
     * Maps the first space-separated field and order of sortBy to a SortParam, with the order
     * passed through as written; a sortBy with one token has no order element, and the indexing
     * throws.
     */
    default SortParam extractSort(OrganizationRequest organizationRequest) {
        SortParam sortParam = new SortParam();

        // Assume Valid args

        String[] sortParams = organizationRequest.getSortBy().split(" ");

        sortParam.getSort().put(sortFieldMapping.get(sortParams[0]),sortParams[1]);

        extractSortParams(organizationRequest);

        // SortOrder is already in solr readable format

        return sortParam;
    }

    /**
     * Builds one SortParam per comma-separated pair, in order; each pair is trimmed and split on
     * runs of whitespace, so legalName asc, country desc gives two entries with the mapped fields
     * and orders asc and desc.
     */
    default List<SortParam> extractSortParams(OrganizationRequest organizationRequest) {
        List<SortParam> sortParamList = new ArrayList<>();

        // Assume Valid args
        // We expect the following format bestAccessrightDate desc, title asc

        String[] sortByPairs = organizationRequest.getSortBy().split(",");

        for (String pair : sortByPairs) {
            SortParam sortParam = new SortParam();
            String[] parts = pair.trim().split("\\s+");
            String field = parts[0];

            sortParam.getSort().put(sortFieldMapping.get(field),parts[1]);

            sortParamList.add(sortParam);
        }


        return sortParamList;
    }
}
