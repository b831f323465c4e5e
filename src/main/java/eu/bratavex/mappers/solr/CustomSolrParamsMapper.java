/*
 * Turns an incoming search request, optionally with a facet request, into a CustomSolrParams
 * object for Solr through MapStruct-generated methods. Each abstract method fixes paging, row
 * count, the facet switch and the sort, and hands the query body to a default method. That default
 * method checks the request's runtime subtype and passes it to that entity's request mapper.
 * Sorting goes through the same kind of dispatch and then through parseSortClauses, which always
 * ends with a tie-breaking clause. mapJsonFacet writes the Solr JSON Facet API body by hand, and
 * jsonEscape keeps names and values valid inside its quoted strings.
 */
package eu.bratavex.mappers.solr;

import eu.bratavex.dto.request.DatasourceRequest;
import eu.bratavex.dto.request.EntityRequest;
import eu.bratavex.dto.request.FacetRequest;
import eu.bratavex.dto.request.OrganizationRequest;
import eu.bratavex.dto.request.PersonRequest;
import eu.bratavex.dto.request.ProjectRequest;
import eu.bratavex.dto.request.ResearchProductRequest;
import eu.bratavex.dto.request.ServiceRequest;
import eu.bratavex.mappers.request.DatasourceRequestMapper;
import eu.bratavex.mappers.request.OrganizationRequestMapper;
import eu.bratavex.mappers.request.PersonRequestMapper;
import eu.bratavex.mappers.request.ProjectRequestMapper;
import eu.bratavex.mappers.request.ResearchProductRequestMapper;
import eu.bratavex.mappers.request.ServiceRequestMapper;
import eu.bratavex.solr.BasicSolrQuery;
import eu.bratavex.solr.CustomSolrParams;
import eu.bratavex.solr.SortParam;

import java.time.Year;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.core.util.Integers;
import org.apache.solr.client.solrj.SolrQuery;
import org.mapstruct.Mapper;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

/**
 * The spring component model makes the generated implementation a Spring bean. The default methods
 * below do not draw on the uses list; they call Mappers.getMapper for the entity mapper each time
 * they run.
 */
@Mapper(componentModel = "spring",
        uses = {OrganizationRequestMapper.class, DatasourceRequestMapper.class, ProjectRequest.class})
public interface CustomSolrParamsMapper {
    // Paged, faceted search. start is page times size, so page 2 with size 10 gives start 20 and
    // rows 10, skipping the first 20 hits, which means page counts from zero. The caller's
    // facetlimit fills the facetLimit field and also sets the bucket limit inside the JSON facet
    // body. There a null limit falls back to 100 for terms facets and to 10 for nested facets.
    @Mappings({
            // basicSolrQuery comes from a default method rather than from property mapping,
            // because its builder depends on the request subtype.
            @org.mapstruct.Mapping(target = "basicSolrQuery", expression = "java(mapBasicSolrQuery(entityRequest))"),
            @org.mapstruct.Mapping(target = "facetFields", source = "facetRequest.facetFields"),
            @org.mapstruct.Mapping(target = "nestedFacets", source = "facetRequest.nestedFacets"),
            @org.mapstruct.Mapping(target = "rangeFacets", source = "facetRequest.rangeFacets"),
            @org.mapstruct.Mapping(target = "start", expression = "java(entityRequest.getPage() * entityRequest.getSize())"),
            @org.mapstruct.Mapping(target = "rows", source = "entityRequest.size"),
            @org.mapstruct.Mapping(target = "facet", source = "facetRequest.facet"),
            @org.mapstruct.Mapping(target = "jsonFacet", expression = "java(mapJsonFacet(facetRequest, facetlimit))"),
            @org.mapstruct.Mapping(target = "mincount", constant = "1"),
            @org.mapstruct.Mapping(target = "offset", constant = "0"),
            @org.mapstruct.Mapping(target = "facetLimit", source = "facetlimit"),
            @org.mapstruct.Mapping(target = "sort", expression = "java(mapSort(entityRequest))")
    })
    CustomSolrParams toCustomSolrParams(EntityRequest entityRequest, FacetRequest facetRequest, Integer facetlimit);

    // Same as the faceted search, except that the bucket limit is -1 both in facetLimit and in the
    // JSON facet body. In the Solr JSON Facet API that asks for every bucket rather than the top
    // few.
    @Mappings({
            @org.mapstruct.Mapping(target = "basicSolrQuery", expression = "java(mapBasicSolrQuery(entityRequest))"),
            @org.mapstruct.Mapping(target = "facetFields", source = "facetRequest.facetFields"),
            @org.mapstruct.Mapping(target = "nestedFacets", source = "facetRequest.nestedFacets"),
            @org.mapstruct.Mapping(target = "rangeFacets", source = "facetRequest.rangeFacets"),
            @org.mapstruct.Mapping(target = "jsonFacet", expression = "java(mapJsonFacet(facetRequest, -1))"),
            @org.mapstruct.Mapping(target = "start", expression = "java(entityRequest.getPage() * entityRequest.getSize())"),
            @org.mapstruct.Mapping(target = "rows", source = "entityRequest.size"),
            @org.mapstruct.Mapping(target = "facet", source = "facetRequest.facet"),
            @org.mapstruct.Mapping(target = "mincount", constant = "1"),
            @org.mapstruct.Mapping(target = "offset", constant = "0"),
            @org.mapstruct.Mapping(target = "facetLimit", constant = "-1"),
            @org.mapstruct.Mapping(target = "sort", expression = "java(mapSort(entityRequest))")
    })
    CustomSolrParams toCustomSolrParamsForBrowseAll(EntityRequest entityRequest, FacetRequest facetRequest);

    // Plain paged search with faceting switched off. No facet request is taken, though facetLimit
    // is still set to 10.
    @Mappings({
            @org.mapstruct.Mapping(target = "basicSolrQuery", expression = "java(mapBasicSolrQuery(entityRequest))"),
            @org.mapstruct.Mapping(target = "start", expression = "java(entityRequest.getPage() * entityRequest.getSize())"),
            @org.mapstruct.Mapping(target = "rows", source = "entityRequest.size"),
            @org.mapstruct.Mapping(target = "facet", constant = "false"),
            @org.mapstruct.Mapping(target = "mincount", constant = "1"),
            @org.mapstruct.Mapping(target = "offset", constant = "0"),
            @org.mapstruct.Mapping(target = "facetLimit", constant = "10"),
            @org.mapstruct.Mapping(target = "sort", expression = "java(mapSort(entityRequest))")
    })
    CustomSolrParams toCustomSolrParams(EntityRequest entityRequest);

    // Differs from the plain paged search only in its query builder, mapBasicSolrOrQuery. For a
    // ServiceRequest that builder returns null.
    @Mappings({
            @org.mapstruct.Mapping(target = "basicSolrQuery", expression = "java(mapBasicSolrOrQuery(entityRequest))"),
            @org.mapstruct.Mapping(target = "start", expression = "java(entityRequest.getPage() * entityRequest.getSize())"),
            @org.mapstruct.Mapping(target = "rows", source = "entityRequest.size"),
            @org.mapstruct.Mapping(target = "facet", constant = "false"),
            @org.mapstruct.Mapping(target = "mincount", constant = "1"),
            @org.mapstruct.Mapping(target = "offset", constant = "0"),
            @org.mapstruct.Mapping(target = "facetLimit", constant = "10"),
            @org.mapstruct.Mapping(target = "sort", expression = "java(mapSort(entityRequest))")
    })
    CustomSolrParams toCustomSolrOrParams(EntityRequest entityRequest);

    // Single-record lookup: start 0 and rows 1 return only the top hit of the identifier query
    // built by mapBasicIdSolrQuery.
    @Mappings({
            @org.mapstruct.Mapping(target = "basicSolrQuery", expression = "java(mapBasicIdSolrQuery(entityRequest))"),
            @org.mapstruct.Mapping(target = "start", constant = "0"),
            @org.mapstruct.Mapping(target = "rows", constant = "1"),
            @org.mapstruct.Mapping(target = "facet", constant = "false"),
            @org.mapstruct.Mapping(target = "sort", expression = "java(mapSort(entityRequest))")
    })
    CustomSolrParams toCustomIdSolrParams(EntityRequest entityRequest);

    // Like the identifier lookup, but the query comes from mapBasicPidSolrQuery. That method
    // handles only PersonRequest, so any other subtype leaves basicSolrQuery null.
    @Mappings({
            @org.mapstruct.Mapping(target = "basicSolrQuery", expression = "java(mapBasicPidSolrQuery(entityRequest))"),
            @org.mapstruct.Mapping(target = "start", constant = "0"),
            @org.mapstruct.Mapping(target = "rows", constant = "1"),
            @org.mapstruct.Mapping(target = "facet", constant = "false"),
            @org.mapstruct.Mapping(target = "sort", expression = "java(mapSort(entityRequest))")
    })
    CustomSolrParams toCustomPidSolrParams(EntityRequest entityRequest);


    // Cursor paging for walking a whole result set 500 rows at a time. Solr requires start 0
    // whenever cursorMark is used. The sort comes from mapSortForCursor and ends with the
    // __indexrecordidentifier clause, and the first request gets the cursor mark "*" from
    // mapCursorMark.
    @Mappings({
            @org.mapstruct.Mapping(target = "basicSolrQuery", expression = "java(mapBasicSolrQuery(entityRequest))"),
            @org.mapstruct.Mapping(target = "start", constant = "0"),
            @org.mapstruct.Mapping(target = "rows", constant = "500"),
            @org.mapstruct.Mapping(target = "facet", constant = "false"),
            @org.mapstruct.Mapping(target = "shards.tolerant", constant = "true"),
            @org.mapstruct.Mapping(target = "cursorMark", expression = "java(mapCursorMark(entityRequest))"),
            @org.mapstruct.Mapping(target = "sort", expression = "java(mapSortForCursor(entityRequest))")
    })
    CustomSolrParams toCustomCursorSolrParams(EntityRequest entityRequest);



    // Substitutes the Solr match-all query "*:*" for a null query; an empty string is returned
    // unchanged.
    default String mapQueryToQueryString(String query){
        return query != null ? query : "*:*";
    }

    // Checks the request's runtime type in a fixed order and lets the matching entity mapper build
    // the query body. Any other subtype, or a null request, yields null, since instanceof is false
    // for null. The branch order only matters if one request class extends another.
    default BasicSolrQuery mapBasicSolrQuery(EntityRequest entityRequest) {
        if (entityRequest instanceof OrganizationRequest) {
            // Each cast targets the type instanceof has just confirmed, so it cannot throw
            // ClassCastException.
            return Mappers.getMapper(OrganizationRequestMapper.class).toBasicSolrQuery((OrganizationRequest) entityRequest);
        }
        else if (entityRequest instanceof DatasourceRequest) {
            return Mappers.getMapper(DatasourceRequestMapper.class).toBasicSolrQuery((DatasourceRequest) entityRequest);
        }
        else if (entityRequest instanceof ServiceRequest) {
            return Mappers.getMapper(ServiceRequestMapper.class).toBasicSolrQuery((ServiceRequest) entityRequest);
        }
        else if (entityRequest instanceof ProjectRequest) {
            return Mappers.getMapper(ProjectRequestMapper.class).toBasicSolrQuery((ProjectRequest) entityRequest);
        }
        else if (entityRequest instanceof ResearchProductRequest) {
            return Mappers.getMapper(ResearchProductRequestMapper.class).toBasicSolrQuery((ResearchProductRequest) entityRequest);
        }
        else if (entityRequest instanceof PersonRequest) {
            return Mappers.getMapper(PersonRequestMapper.class).toBasicSolrQuery((PersonRequest) entityRequest);
        }
        return null;
    }

    // Same dispatch as mapBasicSolrQuery, with two differences. ResearchProductRequest goes to
    // toBasicSolrOrQuery instead. ServiceRequest has no branch and falls through to null.
    default BasicSolrQuery mapBasicSolrOrQuery(EntityRequest entityRequest) {
        if (entityRequest instanceof OrganizationRequest) {
            return Mappers.getMapper(OrganizationRequestMapper.class).toBasicSolrQuery((OrganizationRequest) entityRequest);
        }
        else if (entityRequest instanceof DatasourceRequest) {
            return Mappers.getMapper(DatasourceRequestMapper.class).toBasicSolrQuery((DatasourceRequest) entityRequest);
        }
        else if (entityRequest instanceof ProjectRequest) {
            return Mappers.getMapper(ProjectRequestMapper.class).toBasicSolrQuery((ProjectRequest) entityRequest);
        }
        else if (entityRequest instanceof ResearchProductRequest) {
            return Mappers.getMapper(ResearchProductRequestMapper.class).toBasicSolrOrQuery((ResearchProductRequest) entityRequest);
        }
        else if (entityRequest instanceof PersonRequest) {
            return Mappers.getMapper(PersonRequestMapper.class).toBasicSolrQuery((PersonRequest) entityRequest);
        }

        return null;
    }

    // Dispatches to each entity mapper's toBasicIdSolrQuery for the same six subtypes as
    // mapBasicSolrQuery; anything else, or null, gives null.
    default BasicSolrQuery mapBasicIdSolrQuery(EntityRequest entityRequest) {
        if (entityRequest instanceof OrganizationRequest) {
            return Mappers.getMapper(OrganizationRequestMapper.class).toBasicIdSolrQuery((OrganizationRequest) entityRequest);
        }
        else if (entityRequest instanceof ProjectRequest) {
        return Mappers.getMapper(ProjectRequestMapper.class).toBasicIdSolrQuery((ProjectRequest) entityRequest);
    }
        else if (entityRequest instanceof DatasourceRequest) {
            return Mappers.getMapper(DatasourceRequestMapper.class).toBasicIdSolrQuery((DatasourceRequest) entityRequest);
        }
        else if (entityRequest instanceof ServiceRequest) {
            return Mappers.getMapper(ServiceRequestMapper.class).toBasicIdSolrQuery((ServiceRequest) entityRequest);
        }
        else if (entityRequest instanceof ResearchProductRequest) {
            return Mappers.getMapper(ResearchProductRequestMapper.class).toBasicIdSolrQuery((ResearchProductRequest) entityRequest);
        }
        else if (entityRequest instanceof PersonRequest) {
            return Mappers.getMapper(PersonRequestMapper.class).toBasicIdSolrQuery((PersonRequest) entityRequest);
        }
        return null;
    }

    // Only person requests have this lookup; every other request, null included, gets null.
    default BasicSolrQuery mapBasicPidSolrQuery(EntityRequest entityRequest) {
        if (entityRequest instanceof PersonRequest) {
            return Mappers.getMapper(PersonRequestMapper.class).toBasicPidSolrQuery((PersonRequest) entityRequest);
        }
        return null;
    }

    // Asks the matching entity mapper for its sort parameters and turns them into Solr sort
    // clauses. With no sort parameters the result is relevance order, score descending, then the
    // tie-breaker. An unlisted subtype gives null rather than an empty list.
    default List<SolrQuery.SortClause> mapSort(EntityRequest entityRequest) {
        if (entityRequest instanceof OrganizationRequest) {
            return parseSortClauses(Mappers.getMapper(OrganizationRequestMapper.class).extractSortParams((OrganizationRequest) entityRequest), false);
        }
        else if (entityRequest instanceof ProjectRequest) {
            return parseSortClauses(Mappers.getMapper(ProjectRequestMapper.class).extractSortParams((ProjectRequest) entityRequest), false);
        }
        else if (entityRequest instanceof DatasourceRequest) {
            return parseSortClauses(Mappers.getMapper(DatasourceRequestMapper.class).extractSortParams((DatasourceRequest) entityRequest), false);
        }
        else if (entityRequest instanceof ServiceRequest) {
            return parseSortClauses(Mappers.getMapper(ServiceRequestMapper.class).extractSortParams((ServiceRequest) entityRequest), false);
        }
        else if (entityRequest instanceof ResearchProductRequest) {
            return parseSortClauses(Mappers.getMapper(ResearchProductRequestMapper.class).extractSortParams((ResearchProductRequest) entityRequest), false);
        }
        else if (entityRequest instanceof PersonRequest) {
            return parseSortClauses(Mappers.getMapper(PersonRequestMapper.class).extractSortParams((PersonRequest) entityRequest), false);
        }
        return null;
    }

    // Same per-entity dispatch as mapSort, used for cursor queries. The list it returns always
    // ends with the __indexrecordidentifier clause, which keeps the row order stable from one
    // cursor page to the next.
    default List<SolrQuery.SortClause> mapSortForCursor(EntityRequest entityRequest) {
        if (entityRequest instanceof OrganizationRequest) {
            return parseSortClauses(Mappers.getMapper(OrganizationRequestMapper.class).extractSortParams((OrganizationRequest) entityRequest), true);
        }
        else if (entityRequest instanceof ProjectRequest) {
            return parseSortClauses(Mappers.getMapper(ProjectRequestMapper.class).extractSortParams((ProjectRequest) entityRequest), true);
        }
        else if (entityRequest instanceof DatasourceRequest) {
            return parseSortClauses(Mappers.getMapper(DatasourceRequestMapper.class).extractSortParams((DatasourceRequest) entityRequest), true);
        }
        else if (entityRequest instanceof ServiceRequest) {
            return parseSortClauses(Mappers.getMapper(ServiceRequestMapper.class).extractSortParams((ServiceRequest) entityRequest), false);
        }
        else if (entityRequest instanceof ResearchProductRequest) {
            return parseSortClauses(Mappers.getMapper(ResearchProductRequestMapper.class).extractSortParams((ResearchProductRequest) entityRequest), true);
        }
        else if (entityRequest instanceof PersonRequest) {
            return parseSortClauses(Mappers.getMapper(PersonRequestMapper.class).extractSortParams((PersonRequest) entityRequest), true);
        }
        return null;
    }

    // Solr starts a cursor from the mark "*", so a null or empty mark is replaced by it. Any other
    // value is passed through unchanged, so paging resumes from that mark.
    default String mapCursorMark(EntityRequest entityRequest) {
        if (entityRequest.getCursorMark() == null || entityRequest.getCursorMark().isEmpty()) {
            return "*";
        }
        return entityRequest.getCursorMark();
    }

    // Turns each map entry of one SortParam into a clause, in the map's iteration order. The
    // direction is ascending when the value equals "ASC" in any letter case and descending for any
    // other text. A null value throws NullPointerException at equalsIgnoreCase. For example
    // {"title":"asc","year":"x"} gives title asc, year desc, then __indexrecordidentifier asc.
    private List<SolrQuery.SortClause> parseSortClauses(SortParam sort, boolean isCursor) {
        List<SolrQuery.SortClause> sortClauses = new ArrayList<>();
        // A null SortParam means relevance order.
        if (sort == null) {
            sortClauses.add(new SolrQuery.SortClause("score", SolrQuery.ORDER.desc));
        }
        else {
            for (Map.Entry<String, String> entry : sort.getSort().entrySet()) {
                String field = entry.getKey();
                SolrQuery.ORDER order = entry.getValue().equalsIgnoreCase("ASC") ? SolrQuery.ORDER.asc : SolrQuery.ORDER.desc;
                sortClauses.add(new SolrQuery.SortClause(field, order));
            }
        }

        // Appended on every path so that rows with equal earlier sort values keep a fixed order
        // between pages.
        sortClauses.add(new SolrQuery.SortClause("__indexrecordidentifier", SolrQuery.ORDER.asc));

        return sortClauses;
    }


    // List form of the method above: entries from all SortParams are flattened in list order. A
    // null or empty list falls back to score descending.
    private List<SolrQuery.SortClause> parseSortClauses(List<SortParam> sortParams, boolean isCursor) {
        List<SolrQuery.SortClause> sortClauses = new ArrayList<>();
        if (sortParams == null || sortParams.isEmpty()) {
            sortClauses.add(new SolrQuery.SortClause("score", SolrQuery.ORDER.desc));
        }
        else {
            for (SortParam sortParam : sortParams) {
                for (Map.Entry<String, String> entry : sortParam.getSort().entrySet()) {
                    String field = entry.getKey();
                    SolrQuery.ORDER order = entry.getValue().equalsIgnoreCase("ASC") ? SolrQuery.ORDER.asc : SolrQuery.ORDER.desc;
                    sortClauses.add(new SolrQuery.SortClause(field, order));
                }
            }
        }

        // The same unconditional tie-breaker; it is added even when a SortParam already names
        // __indexrecordidentifier.
        sortClauses.add(new SolrQuery.SortClause("__indexrecordidentifier", SolrQuery.ORDER.asc));

        return sortClauses;
    }

    // Writes one JSON object for Solr's JSON Facet API in a fixed section order: terms facets,
    // nested facets, range facets, statistics, then the citations-by-year range. The first flag
    // writes a comma before every entry after the first. It returns null when there is no facet
    // request or when no section has content, so no empty object is produced.
    default String mapJsonFacet(FacetRequest facetRequest, Integer facetlimit) {
        if (facetRequest == null) return null;

        boolean hasFacetFields = facetRequest.getFacetFields() != null && !facetRequest.getFacetFields().isEmpty();
        boolean hasStatFacets = facetRequest.getStatFacets() != null && !facetRequest.getStatFacets().isEmpty();
        boolean hasNestedFacets = facetRequest.getNestedFacets() != null && !facetRequest.getNestedFacets().isEmpty();
        boolean hasRangeFacets = facetRequest.getRangeFacets() != null && !facetRequest.getRangeFacets().isEmpty();
        boolean hasCitationsByYear = facetRequest.isCitationsByYear();

        // A request whose lists and maps are all null or empty, with citationsByYear off, is
        // treated like no request.
        if (!hasFacetFields && !hasStatFacets && !hasNestedFacets && !hasRangeFacets && !hasCitationsByYear) return null;

        StringBuilder sb = new StringBuilder();
        sb.append("{");
        boolean first = true;

        // Each facet field becomes a terms facet keyed by its own name. With facetlimit 20 and the
        // field country, the entry is "country":{"type":"terms","field":"country","limit":20}.
        if (hasFacetFields) {
            for (int i = 0; i < facetRequest.getFacetFields().size(); i++) {
                var field = facetRequest.getFacetFields().get(i);
                if (!first) sb.append(",");
                first = false;

                // String.valueOf accepts non-string list elements, and the escaped name serves as
                // both key and field.
                String fieldName = jsonEscape(String.valueOf(field));
                sb.append("\"").append(fieldName).append("\":{");
                sb.append("\"type\":\"terms\",");
                sb.append("\"field\":\"").append(fieldName).append("\",");
                sb.append("\"limit\":").append(facetlimit != null ? facetlimit : 100);
                sb.append("}");
            }
        }

        // Each map entry yields a terms facet on the parent field, keyed nested__ plus that name,
        // so it cannot clash with a plain terms facet on the same field. A non-blank child adds a
        // sub-facet holding the top five child values per parent bucket. For example, parent a
        // with child b gives
        // "nested__a":{...,"facet":{"b":{"type":"terms","field":"b","limit":5,"mincount":1}}}.
        if (hasNestedFacets) {
            for (Map.Entry<String, String> entry : facetRequest.getNestedFacets().entrySet()) {
                String parentField = entry.getKey();
                String childField = entry.getValue();

                if (!first) sb.append(",");
                first = false;

                String nestedKey = "nested__" + parentField;
                sb.append("\"").append(jsonEscape(nestedKey)).append("\":{");
                sb.append("\"type\":\"terms\",");
                sb.append("\"field\":\"").append(jsonEscape(parentField)).append("\",");
                // Unlike the terms section, a null facetlimit falls back to 10 here; mincount 1
                // drops parent buckets with no documents.
                sb.append("\"limit\":").append(facetlimit != null ? facetlimit : 10).append(",");
                sb.append("\"mincount\":1");

                if (childField != null && !childField.isBlank()) {
                    sb.append(",\"facet\":{");
                    sb.append("\"").append(jsonEscape(childField)).append("\":{");
                    sb.append("\"type\":\"terms\",");
                    sb.append("\"field\":\"").append(jsonEscape(childField)).append("\",");
                    sb.append("\"limit\":5,");
                    sb.append("\"mincount\":1");
                    sb.append("}}");
                }

                sb.append("}");
            }
        }


        if (hasRangeFacets) {
            for (Map.Entry<String, String> entry : facetRequest.getRangeFacets().entrySet()) {
                String key = entry.getKey();

                // Both prefixes are six characters long, so substring(6) strips either one and
                // leaves the field name. A key with neither prefix is used whole.
                boolean isYearMode = key.startsWith("year__");
                boolean isDateMode = key.startsWith("date__");
                String field = isYearMode || isDateMode ? key.substring(6) : key;

                // The value has the form start,end or start,end,nestedField, and the split limit
                // of 3 keeps any further commas in the third part. A null value, or one without a
                // comma, is skipped before any comma is written, so the separators stay correct.
                String[] parts = entry.getValue() != null ? entry.getValue().split(",", 3) : new String[0];
                if (parts.length < 2) continue; // skip invalid entries

                String start = parts[0].trim();
                String end = parts[1].trim();
                String nestedField = parts.length == 3 ? parts[2].trim() : null;

                if (!first) sb.append(",");
                first = false;

                sb.append("\"").append(jsonEscape(field)).append("\":{");
                sb.append("\"type\":\"range\",");
                sb.append("\"field\":\"").append(jsonEscape(field)).append("\",");

                // Year mode writes numeric bounds and adds one to the end. That is needed because
                // each range bucket includes only its lower bound by default, so an end of 2020
                // would leave 2020 out. year__pubyear with 2010,2020 gives start 2010, end 2021,
                // gap 1: eleven buckets, 2010 through 2020.
                if (isYearMode) {
                    sb.append("\"start\":").append(Integers.parseInt(start)).append(",");
                    int intEnd = Integers.parseInt(end) + 1;
                    sb.append("\"end\":").append(intEnd).append(",");
                    sb.append("\"gap\":1");
                } else if (isDateMode) {
                    String startValue = start + "-01-01T00:00:00Z";
                    String endValue = end.equalsIgnoreCase("NOW") ? end : end + "-12-31T23:59:59Z";
                    sb.append("\"start\":\"").append(jsonEscape(startValue)).append("\",");
                    sb.append("\"end\":\"").append(jsonEscape(endValue)).append("\",");
                    sb.append("\"gap\":\"+1YEAR\"");
                } else {
                    sb.append("\"start\":\"").append(jsonEscape(start)).append("\",");
                    sb.append("\"end\":\"").append(jsonEscape(end)).append("\",");
                    sb.append("\"gap\":\"+1YEAR\"");
                }

                // Nested terms facet
                if (nestedField != null && !nestedField.isBlank()) {
                    sb.append(",\"facet\":{");
                    sb.append("\"").append(jsonEscape(nestedField)).append("\":{");
                    sb.append("\"type\":\"terms\",");
                    sb.append("\"field\":\"").append(jsonEscape(nestedField)).append("\",");
                    sb.append("\"limit\":5,");
                    sb.append("\"mincount\":1");
                    sb.append("}}");
                }

                sb.append("}");
            }
        }


        // Statistic entries choose their function by prefix. count__x becomes
        // "count__x":"unique(x)", a distinct-value count, and sum__x becomes "sum__x":"sum(x)".
        // The field part is escaped once and reused in both the key and the function.
        if (hasStatFacets) {
            for (String entry : facetRequest.getStatFacets()) {
                if (!first) sb.append(",");
                first = false;

                if (entry.startsWith("count__")) {
                    String field = jsonEscape(entry.substring("count__".length()));
                    sb.append("\"count__").append(field).append("\":\"unique(").append(field).append(")\"");
                }
                else if (entry.startsWith("sum__")) {
                    String field = jsonEscape(entry.substring("sum__".length()));
                    sb.append("\"sum__").append(field).append("\":\"sum(").append(field).append(")\"");
                }
            }
        }

        // A fixed range over resultacceptanceyear, from 2000 up to the current year of the system
        // clock, with one bucket per year. Each bucket carries the sum of citation_count over its
        // documents. The first flag is left as it is because nothing is written after this
        // section.
        if (hasCitationsByYear) {
            if (!first) sb.append(",");
            final int START_YEAR = 2000;
            final int currentYear = Year.now().getValue();
            sb.append("\"citationsByYear\":{");
            sb.append("\"type\":\"range\",");
            sb.append("\"field\":\"resultacceptanceyear\",");
            sb.append("\"start\":").append(START_YEAR).append(",");
            sb.append("\"end\":").append(currentYear).append(",");
            sb.append("\"gap\":1,");
            sb.append("\"facet\":{\"sum_citationcount\":\"sum(citation_count)\"}");
            sb.append("}");
        }

        sb.append("}");
        return sb.toString();
    }

    private String jsonEscape(String value) {
        if (value == null) return "null";
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

}
