/*
 * Holds per-entity-type allow lists for plain, stat and range facet fields, and validates a
 * FacetRequest against the list for the annotation's type. The checks run in a fixed order:
 * facetFields, nestedFacets parents and children, statFacets prefixes and fields, rangeFacets
 * prefixes, fields and value format, and finally the product-only citationsByYear flag. The first
 * failure replaces the default message with a specific one and returns false. The three maps are
 * package-private and are also read by EntityRequestValidator, which compares against them
 * case-insensitively, whereas this class compares exact strings.
 */
package eu.bratavex.dto.request.validators;

import eu.bratavex.dto.request.FacetRequest;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * All three maps are filled once in the static initializer below and are not changed afterwards by
 * the code shown here.
 */
public class FacetFieldsValidator implements ConstraintValidator<FacetFieldValueContraint, FacetRequest> {

    // Mapping of FacetRequest types to their allowed facet field values
    static final Map<FacetRequest.Type, Set<String>> allowedFacetValues = new HashMap<>();

    /**
     * Keys are the field names that follow a count__ or sum__ prefix. Service and person map to
     * empty sets, so every stat facet is rejected for them.
     */
    static final Map<FacetRequest.Type, Set<String>> allowedStatFacetValues;

    /**
     * Keys are the field names that follow a year__ or date__ prefix. Only product and project
     * have non-empty sets.
     */
    static final Map<FacetRequest.Type, Set<String>> allowedRangeFacetValues;

    static {
        // PRODUCT facet types
        allowedFacetValues.put(
                FacetRequest.Type.product,
                Set.of(
                        "fos", "foslabel", "relfunder", "sdg", "country", "resultlanguagename", "resulthostingdatasource", "resultbestaccessright",
                        "resulttypeid", "instancetypename", "community", "conceptname", "eoscifguidelines", "relproject", "relfundinglevel0_id", "relfundinglevel1_id", "relfundinglevel2_id",
                        "relorganization", "haslicense", "openaccesscolor", "resultacceptanceyear"
                )
        );

        // PROJECT facet types
        allowedFacetValues.put(
                FacetRequest.Type.project,
                Set.of(
                        "funder", "fundinglevel0_id", "fundinglevel1_id", "fundinglevel2_id", "projectoamandatepublications", "projectstartyear", "projectendyear", "country", "relorganization"
                )
        );

        // DATASOURCE facet types
        allowedFacetValues.put(
                FacetRequest.Type.datasource,
                Set.of(
                        "eoscdatasourcetype", "datasourceodlanguages", "datasourceodcontenttypes", "datasourcecompatibilityname",
                        "country", "collectedfromname", "datasourcejurisdiction", "datasources", "datasourcethematic", "datasourcetypename"
                )
        );

        // SERVICE facet types
        allowedFacetValues.put(
                FacetRequest.Type.service,
                Set.of(
                        "eoscdatasourcetype", "datasourceodlanguages", "datasourceodcontenttypes", "datasourcecompatibilityname",
                        "datasourcejurisdiction", "datasources", "datasourcethematic", "datasourcetypename",
                        "eosctype", "country", "collectedfromname"
                )
        );

        // ORGANIZATION facet types
        allowedFacetValues.put(
                FacetRequest.Type.organization,
                Set.of(
                        "countrynojurisdiction", "relfunder"
                )
        );

        // PERSON facet types
        allowedFacetValues.put(
                FacetRequest.Type.person,
                Set.of(
                        "relproject", "relorganization", "relorganizationcountry"
                )
        );

        // Stat facet fields (count__/sum__ supported fields)
        allowedStatFacetValues = new HashMap<>();

        // For product, "sum__citation_count" and "count__citation_count" both reduce to
        // "citation_count" and pass.
        allowedStatFacetValues.put(
                FacetRequest.Type.product,
                Set.of("citation_count")
        );

        allowedStatFacetValues.put(
                FacetRequest.Type.project,
                Set.of("country", "relorganization")
        );

        allowedStatFacetValues.put(
                FacetRequest.Type.datasource,
                Set.of("country")
        );

        allowedStatFacetValues.put(
                FacetRequest.Type.service,
                Set.of()
        );

        allowedStatFacetValues.put(
                FacetRequest.Type.organization,
                Set.of("countrynojurisdiction", "relproject", "relfunder")
        );

        allowedStatFacetValues.put(
                FacetRequest.Type.person,
                Set.of()
        );

        // Range facet fields (year__/date__ supported fields)
        allowedRangeFacetValues = new HashMap<>();

        allowedRangeFacetValues.put(
                FacetRequest.Type.product,
                Set.of("resultacceptanceyear")
        );

        // Project accepts both year and date fields, and the prefix is not tied to the field. So
        // "date__projectstartyear" and "year__projectstartdate" pass this list check.
        allowedRangeFacetValues.put(
                FacetRequest.Type.project,
                Set.of("projectstartyear", "projectendyear", "projectstartdate", "projectenddate")
        );

        allowedRangeFacetValues.put(
                FacetRequest.Type.datasource,
                Set.of()
        );

        allowedRangeFacetValues.put(
                FacetRequest.Type.service,
                Set.of()
        );

        allowedRangeFacetValues.put(
                FacetRequest.Type.organization,
                Set.of()
        );

        allowedRangeFacetValues.put(
                FacetRequest.Type.person,
                Set.of()
        );
    }

    // Variable to store the type to check
    private FacetRequest.Type type;

    // Initialize method to store the type
    @Override
    public void initialize(FacetFieldValueContraint constraintAnnotation) {
        // The type comes from the annotation and selects which entry of each map applies.
        this.type = constraintAnnotation.type();
    }

    @Override
    public boolean isValid(FacetRequest facetRequest, ConstraintValidatorContext context) {
        // Null check for facetRequest and its facet fields
        if (facetRequest == null || facetRequest.facetFields == null) {
            return true; // Skip validation if there are no facet fields
        }

        // Check if the allowed values are available for the provided type
        Set<String> allowedFields = allowedFacetValues.get(type);
        // This branch is reached only for a type with no entry in allowedFacetValues.
        if (allowedFields == null) {
            context.disableDefaultConstraintViolation();
            context.buildConstraintViolationWithTemplate("You need to specify at least one facet field. Possible values are: '" + allowedFacetValues.get(type) + "'")
                    .addConstraintViolation();
            return false;
        }

        // Validate the facetFields contained in the FacetRequest
        for (String field : facetRequest.facetFields) {
            // The comparison is exact and case-sensitive. For example, "FOS" is rejected for
            // product even though "fos" is listed.
            if (!allowedFields.contains(field)) {
                context.disableDefaultConstraintViolation();
                context.buildConstraintViolationWithTemplate("Facet '" + escapeMessageTemplate(field) + "' is not valid facet field for entity " + type + ". Allowed values are: " + allowedFacetValues.get(type))
                        .addConstraintViolation();
                return false;
            }
        }

        System.out.println("Nested Facets: " + facetRequest.nestedFacets);

        if (facetRequest.nestedFacets != null) {
            // Each key is a parent facet that must be in the type's plain list. A null or blank
            // child means no nesting and is accepted. A non-blank child must also be in that list.
            for (Map.Entry<String, String> entry : facetRequest.nestedFacets.entrySet()) {
                String parent = entry.getKey();
                String child = entry.getValue();

                if (!allowedFields.contains(parent)) {
                    context.disableDefaultConstraintViolation();
                    context.buildConstraintViolationWithTemplate(
                            "Parent facet '" + escapeMessageTemplate(parent) + "' is not a valid facet field for entity " + type +
                                    ". Allowed values are: " + allowedFacetValues.get(type)
                    ).addConstraintViolation();
                    return false;
                }

                if (child != null && !child.isBlank() && !allowedFields.contains(child)) {
                    context.disableDefaultConstraintViolation();
                    context.buildConstraintViolationWithTemplate(
                            "Child facet '" + escapeMessageTemplate(child) + "' nested under '" + escapeMessageTemplate(parent) +
                                    "' is not a valid facet field for entity " + type +
                                    ". Allowed values are: " + allowedFacetValues.get(type)
                    ).addConstraintViolation();
                    return false;
                }
            }
        }

        System.out.println("RANGE FACET: " + facetRequest.rangeFacets);

        // Every entry needs a count__ or sum__ prefix. The rest of the entry is then looked up in
        // the type's stat list.
        if (facetRequest.statFacets != null) {
            Set<String> allowedStatFields = allowedStatFacetValues.get(type);

            for (String entry : facetRequest.statFacets) {
                if (!entry.startsWith("count__") && !entry.startsWith("sum__")) {
                    context.disableDefaultConstraintViolation();
                    context.buildConstraintViolationWithTemplate(
                            "Stat facet '" + escapeMessageTemplate(entry) + "' must be prefixed with 'count__' or 'sum__' " +
                                    "(e.g. 'count__relorganization' or 'sum__citationcount')"
                    ).addConstraintViolation();
                    return false;
                }

                // For example, "count__relorganization" drops its 7-character prefix, giving
                // "relorganization". "sum__country" drops 5 characters, giving "country".
                String field = entry.startsWith("count__") ? entry.substring("count__".length())
                        : entry.substring("sum__".length());

                // allowedStatFields is null only for a type with no entry. For service and person
                // it is empty, so every field is rejected.
                if (allowedStatFields == null || !allowedStatFields.contains(field)) {
                    context.disableDefaultConstraintViolation();
                    context.buildConstraintViolationWithTemplate(
                            "Stat facet field '" + escapeMessageTemplate(field) + "' is not valid for entity " + type +
                                    ". Allowed values are: " + allowedStatFacetValues.get(type)
                    ).addConstraintViolation();
                    return false;
                }
            }
        }

        if (facetRequest.rangeFacets != null) {
            Set<String> allowedRangeFields = allowedRangeFacetValues.get(type);

            // Each entry's key needs a year__ or date__ prefix followed by an allowed range field.
            // Its value needs at least "start,end", plus an optional third nested field.
            for (Map.Entry<String, String> entry : facetRequest.rangeFacets.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                if (!key.startsWith("year__") && !key.startsWith("date__")) {
                    context.disableDefaultConstraintViolation();
                    context.buildConstraintViolationWithTemplate(
                            "Range facet '" + escapeMessageTemplate(key) + "' must be prefixed with 'year__' or 'date__' " +
                                    "(e.g. 'year__projectstartyear' or 'date__resultdateofacceptance')"
                    ).addConstraintViolation();
                    return false;
                }

                // "year__" and "date__" are both six characters, so one substring strips either
                // prefix. For example, "date__projectenddate" gives "projectenddate".
                String field = key.substring("year__".length());

                if (allowedRangeFields == null || !allowedRangeFields.contains(field)) {
                    context.disableDefaultConstraintViolation();
                    context.buildConstraintViolationWithTemplate(
                            "Range facet '" + escapeMessageTemplate(field) + "' is not a valid range facet field for entity " + type +
                                    ". Allowed values are: " + allowedRangeFacetValues.get(type)
                    ).addConstraintViolation();
                    return false;
                }

                // Value must be in "start,end" or "start,end,nestedField" format
                String[] rangeParts = value != null ? value.split(",", 3) : new String[0];
                if (rangeParts.length < 2) {
                    context.disableDefaultConstraintViolation();
                    context.buildConstraintViolationWithTemplate(
                            "Range facet '" + field + "' must have a value in the format 'start,end' or 'start,end,nestedField' " +
                                    "(e.g. '1990,2024' or '1990,2024,resulttypeid')"
                    ).addConstraintViolation();
                    return false;
                }

                // For year__ prefix the start and end must be 4-digit integers
                if (key.startsWith("year__")) {
                    String start = rangeParts[0].trim();
                    String end   = rangeParts[1].trim();
                    // String.matches needs the whole trimmed value to be exactly four digits, so
                    // "99" and "2024a" fail. Only the format is checked, so a start later than the
                    // end passes. date__ values get no content check.
                    if (!start.matches("\\d{4}") || !end.matches("\\d{4}")) {
                        context.disableDefaultConstraintViolation();
                        context.buildConstraintViolationWithTemplate(
                                "Range facet '" + field + "' with prefix 'year__' requires 4-digit integer start and end values " +
                                        "(e.g. '2000,2026')"
                        ).addConstraintViolation();
                        return false;
                    }
                }

                // Validate the nested field (third part) if present
                if (rangeParts.length == 3) {
                    // The third part is trimmed. A blank third part is ignored, and a non-blank
                    // one must be in the type's plain facet list.
                    String nestedField = rangeParts[2].trim();
                    if (!nestedField.isBlank() && !allowedFields.contains(nestedField)) {
                        context.disableDefaultConstraintViolation();
                        context.buildConstraintViolationWithTemplate(
                                "Nested field '" + escapeMessageTemplate(nestedField) + "' in range facet '" + escapeMessageTemplate(field) + "' is not a valid facet field for entity " + type +
                                        ". Allowed values are: " + allowedFacetValues.get(type)
                        ).addConstraintViolation();
                        return false;
                    }
                }
            }
        }

        // This runs after all the facet checks, so any earlier failure's message takes precedence
        // over this one.
        if (facetRequest.citationsByYear && type != FacetRequest.Type.product) {
            context.disableDefaultConstraintViolation();
            context.buildConstraintViolationWithTemplate("'citationsByYear' facet is only available for entity type 'product'")
                    .addConstraintViolation();
            return false;
        }

        return true;
    }

    /**
     * Uses the same escaping as EntityRequestValidator: \, {, } and $ get a backslash, so
     * client-supplied facet names are not interpreted by the message interpolator.
     */
    private static String escapeMessageTemplate(String text) {
        String s = String.valueOf(text);
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == '{' || c == '}' || c == '$') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
