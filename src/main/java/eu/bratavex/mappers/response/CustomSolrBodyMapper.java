/*
 * Turns a SolrJ query response into the service's body object, which holds two things: the raw
 * JSON string stored on each result document, and the facets flattened into a map from facet name
 * to a list of entries. Classic term facets from getFacetFields are read first. Then the JSON
 * Facet section under the raw response's "facets" key is walked, so a JSON facet with the same
 * name as a term facet replaces it in the map. Bucket facets become "terms" entries, or "nested"
 * entries when their buckets hold one level of sub-facet buckets. Prefixed scalar stats become
 * single "count" or "sum" entries, and date-shaped bucket values are cut down to their year.
 */
package eu.bratavex.mappers.response;

import eu.bratavex.dto.response.CustomSolrBody;
import eu.bratavex.dto.response.FacetResponse;
import eu.bratavex.mappers.solr.FacetFieldMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.util.NamedList;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.factory.Mappers;

@Mapper(componentModel = "spring")
public interface CustomSolrBodyMapper {

    /**
     * Both targets are filled by the default helpers below, which reshape the Solr data rather
     * than copy properties across.
     */
    @Mapping(target = "results", expression = "java(extractResults(queryResponse))")
    @Mapping(target = "facetResponse", expression = "java(extractFacets(queryResponse))")
    CustomSolrBody toCustomSolrBody(QueryResponse queryResponse);

    // ----------------------------------
    // Helper methods (using default methods in the interface)
    // ----------------------------------

    default FacetResponse extractFacets(QueryResponse response) {
        FacetResponse facetResponse = new FacetResponse();
        // A default interface method cannot use injected fields, so the mapper is taken from the
        // MapStruct factory on every call.
        FacetFieldMapper facetFieldMapper = Mappers.getMapper(FacetFieldMapper.class);

        // Process standard term facets
        List<FacetField> facets = response.getFacetFields();
        // getFacetFields can be null when the response has no classic facet section, and then term
        // facets are skipped.
        if (facets != null) {
            for (FacetField facet : facets) {
                List<FacetResponse.FacetFields> facetFieldsResponseList = new ArrayList<>();
                for (FacetField.Count count : facet.getValues()) {
                    FacetResponse.FacetFields fField = facetFieldMapper.toFacetResponse(count);
                    // Every classic facet value is labelled "terms" after conversion, whatever the
                    // converter set.
                    fField.setType("terms");
                    facetFieldsResponseList.add(fField);
                }
                // Each field gets one map entry keyed by its name, even when it has no values and
                // the list is empty.
                facetResponse.getFacets().put(facet.getName(), facetFieldsResponseList);
            }
        }

        // Process JSON facets (buckets, sum and count)
        if (response.getResponse().get("facets") != null) {
            // The entries are read by index because both the name and the value of each one are
            // needed.
            NamedList<Object> jsonFacets = (NamedList<Object>) response.getResponse().get("facets");
            for (int i = 0; i < jsonFacets.size(); i++) {
                String facetName = jsonFacets.getName(i);
                // The top-level "count" is the size of the facet domain, not a facet, so it is
                // skipped.
                if (!facetName.equals("count")) {
                    Object facetValue = jsonFacets.getVal(i);

                    // NamedList values are treated as bucket facets, and any other value counts as
                    // a scalar stat that is kept only when its name has a known prefix.
                    if (facetValue instanceof NamedList) {
                        NamedList<Object> bucketList = (NamedList<Object>) facetValue;
                        Object buckets = bucketList.get("buckets");

                        // A NamedList without a "buckets" list produces no map entry.
                        if (buckets instanceof List) {
                            List<NamedList<Object>> bucketNamedList = (List<NamedList<Object>>) buckets;
                            List<FacetResponse.FacetFields> facetFieldsResponseList = new ArrayList<>();

                            for (NamedList<Object> bucket : bucketNamedList) {
                                String val = bucket.get("val").toString();
                                // The count is parsed from its string form, so an Integer or a
                                // Long both work; for example, an Integer 42 becomes "42", then
                                // 42L, and is stored as "42".
                                long count = Long.parseLong(bucket.get("count").toString());

                                FacetResponse.FacetFields fField = new FacetResponse.FacetFields();
                                fField.setId(val);
                                // The id keeps the raw bucket value, while the display name goes
                                // through extractYearIfDate.
                                fField.setName(extractYearIfDate(val, facetFieldMapper));
                                fField.setCount(String.valueOf(count));
                                fField.setType("terms");

                                // Process sub-facets (nested facets)
                                Map<String, List<FacetResponse.FacetFields>> nestedFacets = new HashMap<>();
                                // Any bucket key other than val and count may be a sub-facet, but
                                // only NamedList values that hold a buckets list are kept; other
                                // keys are ignored.
                                for (int j = 0; j < bucket.size(); j++) {
                                    String key = bucket.getName(j);
                                    if (!key.equals("val") && !key.equals("count")) {
                                        Object nestedValue = bucket.getVal(j);
                                        if (nestedValue instanceof NamedList) {
                                            NamedList<Object> nestedBucketList = (NamedList<Object>) nestedValue;
                                            Object nestedBuckets = nestedBucketList.get("buckets");
                                            if (nestedBuckets instanceof List) {
                                                List<NamedList<Object>> nestedBucketNamedList = (List<NamedList<Object>>) nestedBuckets;
                                                List<FacetResponse.FacetFields> nestedFacetFieldsList = new ArrayList<>();
                                                for (NamedList<Object> nBucket : nestedBucketNamedList) {
                                                    String nVal = nBucket.get("val").toString();
                                                    long nCount = Long.parseLong(nBucket.get("count").toString());

                                                    FacetResponse.FacetFields nfField = new FacetResponse.FacetFields();
                                                    nfField.setId(nVal);
                                                    // Nested names go straight through mapName, so a
                                                    // date-shaped value here is not cut down to its
                                                    // year.
                                                    nfField.setName(facetFieldMapper.mapName(nVal));
                                                    nfField.setCount(String.valueOf(nCount));
                                                    nfField.setType("terms");
                                                    nestedFacetFieldsList.add(nfField);
                                                }
                                                nestedFacets.put(key, nestedFacetFieldsList);
                                            }
                                        }
                                    }
                                }
                                // The type changes to "nested" only when at least one sub-facet
                                // was found; otherwise nestedFacets stays unset.
                                if (!nestedFacets.isEmpty()) {
                                    fField.setNestedFacets(nestedFacets);
                                    fField.setType("nested");
                                }
                                facetFieldsResponseList.add(fField);
                            }
                            facetResponse.getFacets().put(facetName, facetFieldsResponseList);
                        }
                    } else if (facetName.startsWith("count__")) {
                        // Strip the prefix for count
                        String actualFieldName = facetName.substring(7);
                        List<FacetResponse.FacetFields> facetFieldsResponseList = new ArrayList<>();
                        FacetResponse.FacetFields fField = new FacetResponse.FacetFields();
                        fField.setId(actualFieldName);
                        fField.setName(actualFieldName);
                        fField.setCount(facetValue.toString());
                        fField.setType("count");
                        facetFieldsResponseList.add(fField);
                        // For example, "count__price" with the value 17 gives id and name "price",
                        // count "17" and type "count", while the map key keeps the full prefixed
                        // name.
                        facetResponse.getFacets().put(facetName, facetFieldsResponseList);
                    } else if (facetName.startsWith("sum__")) {
                        // Strip the prefix for sum
                        String actualFieldName = facetName.substring(5);
                        List<FacetResponse.FacetFields> facetFieldsResponseList = new ArrayList<>();
                        FacetResponse.FacetFields fField = new FacetResponse.FacetFields();
                        fField.setId(actualFieldName);
                        fField.setName(actualFieldName);
                        fField.setCount(facetValue.toString());
                        fField.setType("sum");
                        facetFieldsResponseList.add(fField);
                        // The "sum__" prefix is five characters, so "sum__price" gives "price";
                        // names with neither prefix are dropped.
                        facetResponse.getFacets().put(facetName, facetFieldsResponseList);
                    }
                }
            }
        }
        return facetResponse;
    }

    /**
     * Matches the shape produced by Date.toString (day name, month, two-digit day, time, zone,
     * four-digit year) and returns the last four characters, which are the year; any other value,
     * null included, goes to mapName.
     */
    default String extractYearIfDate(String val, FacetFieldMapper facetFieldMapper) {
        if (val != null && val.matches("\\w+ \\w+ \\d{2} \\d{2}:\\d{2}:\\d{2} \\S+ \\d{4}")) {
            return val.substring(val.length() - 4);
        }
        return facetFieldMapper.mapName(val);
    }

    /**
     * Each document's "__json" field is cast to String in Solr's result order, and a document
     * without that field adds a null.
     */
    default List<String> extractResults(QueryResponse response) {
        SolrDocumentList docs = response.getResults();
        return docs.stream()
                .map(doc -> (String) doc.get("__json"))
                .collect(Collectors.toList());
    }
}
