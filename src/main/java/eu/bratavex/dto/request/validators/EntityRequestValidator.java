/*
 * Checks that every raw query parameter of the current HTTP request is a name this endpoint
 * accepts, and that sortBy fits a pattern for the entity type. Plain names are compared, ignoring
 * case, with the declared fields of EntityRequest, PagingRequest, FacetRequest and the runtime
 * request class. Bracketed rangeFacets[...] and nestedFacets[...] names and statFacets values are
 * checked against FacetFieldsValidator's per-type lists. The parameter check runs before the sort
 * check, and the first failure ends validation with a single message. The request is read through
 * Spring's RequestContextHolder.
 */
package eu.bratavex.dto.request.validators;

import eu.bratavex.dto.request.EntityRequest;
import eu.bratavex.dto.request.FacetRequest;
import eu.bratavex.dto.request.PagingRequest;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class EntityRequestValidator implements ConstraintValidator<EntityFieldConstraint, EntityRequest> {

    /**
     * Each pattern accepts one or more "field ASC|DESC" terms, with an optional comma and
     * whitespace after each. For example, "publicationDate DESC, relevance ASC" matches for
     * product, while "startDate DESC" fails for datasource. Because the comma is optional, terms
     * separated only by spaces also match.
     */
    private static final Map<EntityRequest.Type, String> validSortPatterns = new HashMap<>();

    static {
        validSortPatterns.put(
                EntityRequest.Type.product,
                "^((relevance|publicationDate|dateOfCollection|influence|popularity|citationCount|impulse)\\s+(ASC|DESC),?\\s*)+$"
        );
        validSortPatterns.put(
                EntityRequest.Type.project,
                "^((relevance|startDate|endDate)\\s+(ASC|DESC),?\\s*)+$"
        );
        validSortPatterns.put(
                EntityRequest.Type.datasource,
                "^((relevance)\\s+(ASC|DESC),?\\s*)+$"
        );
        validSortPatterns.put(
                EntityRequest.Type.service,
                "^((relevance)\\s+(ASC|DESC),?\\s*)+$"
        );
        validSortPatterns.put(
                EntityRequest.Type.organization,
                "^((relevance)\\s+(ASC|DESC),?\\s*)+$"
        );
        validSortPatterns.put(
                EntityRequest.Type.person,
                "^((relevance)\\s+(ASC|DESC),?\\s*)+$"
        );
    }

    /**
     * getDeclaredFields includes private fields but not inherited ones, so each class adds only
     * its own field names.
     */
    private final Set<String> defaultEntityParams = Stream.of(EntityRequest.class.getDeclaredFields())
            .map(Field::getName)
            .collect(Collectors.toSet());

    private final Set<String> defaultPagingParams = Stream.of(PagingRequest.class.getDeclaredFields())
            .map(Field::getName)
            .collect(Collectors.toSet());

    private final Set<String> defaultFacetParams = Stream.of(FacetRequest.class.getDeclaredFields())
            .map(Field::getName)
            .collect(Collectors.toSet());

    /**
     * This is a concurrent set because isValid adds to it on every call. It only grows over the
     * validator's lifetime.
     */
    private Set<String> validParams = ConcurrentHashMap.newKeySet();
    private EntityRequest.Type type;

    @Override
    public void initialize(EntityFieldConstraint constraintAnnotation) {
        // The type name must also exist in FacetRequest.Type. isValid calls
        // FacetRequest.Type.valueOf(type.name()), which throws IllegalArgumentException for a
        // missing name.
        type = constraintAnnotation.type();
        validParams.addAll(this.defaultEntityParams);
        validParams.addAll(this.defaultPagingParams);
        validParams.addAll(this.defaultFacetParams);
        ConstraintValidator.super.initialize(constraintAnnotation);
    }

    @Override
    public boolean isValid(EntityRequest entityRequest, ConstraintValidatorContext constraintValidatorContext) {

        // Adds the fields declared on the actual runtime class, so a subclass's own fields count
        // as allowed parameters. These names stay in validParams for later calls.
        validParams.addAll(Stream.of(entityRequest.getClass().getDeclaredFields())
                .map(Field::getName)
                .collect(Collectors.toSet()));

        // This needs a request bound to the current thread. Outside one, getRequestAttributes
        // returns null and this line throws a NullPointerException.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();

        // Lowercasing both sides makes the name check case-insensitive. For example, a parameter
        // "PAGESIZE" matches a field named "pageSize".
        Set<String> validParamsLower = validParams.stream().map(String::toLowerCase).collect(Collectors.toSet());

        // Pre-compute lowercase allowed facet sets for this type
        Set<String> allowedRangeLower = FacetFieldsValidator.allowedRangeFacetValues
                .getOrDefault(FacetRequest.Type.valueOf(type.name()), Set.of())
                .stream().map(String::toLowerCase).collect(Collectors.toSet());
        Set<String> allowedFacetLower = FacetFieldsValidator.allowedFacetValues
                .getOrDefault(FacetRequest.Type.valueOf(type.name()), Set.of())
                .stream().map(String::toLowerCase).collect(Collectors.toSet());
        Set<String> allowedStatLower = FacetFieldsValidator.allowedStatFacetValues
                .getOrDefault(FacetRequest.Type.valueOf(type.name()), Set.of())
                .stream().map(String::toLowerCase).collect(Collectors.toSet());

        // Checks the parameter names the client actually sent, not the bound object's values. The
        // loop returns on the first name that is not allowed.
        for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
            String key = entry.getKey();

            // For example, "rangeFacets[year__projectstartyear]" gives inner
            // "year__projectstartyear". The first "__" is at index 4, so the field is
            // "projectstartyear". Without any "__", the whole inner text is the field.
            if (key.startsWith("rangeFacets[") && key.endsWith("]")) {
                String inner = key.substring("rangeFacets[".length(), key.length() - 1);
                int sep = inner.indexOf("__");
                String field = sep >= 0 ? inner.substring(sep + 2) : inner;
                if (!allowedRangeLower.contains(field.toLowerCase())) {
                    constraintValidatorContext.disableDefaultConstraintViolation();
                    constraintValidatorContext.buildConstraintViolationWithTemplate(
                            "Unexpected request parameter: " + escapeMessageTemplate(key) + ". Allowed range facet fields for " + type + " are: "
                                    + FacetFieldsValidator.allowedRangeFacetValues.getOrDefault(FacetRequest.Type.valueOf(type.name()), Set.of())
                    ).addConstraintViolation();
                    return false;
                }
            } else if (key.startsWith("nestedFacets[") && key.endsWith("]")) {
                // The whole bracket content is the parent field name; no prefix is stripped here.
                String field = key.substring("nestedFacets[".length(), key.length() - 1);
                if (!allowedFacetLower.contains(field.toLowerCase())) {
                    constraintValidatorContext.disableDefaultConstraintViolation();
                    constraintValidatorContext.buildConstraintViolationWithTemplate(
                            "Unexpected request parameter: " + escapeMessageTemplate(key) + ". Allowed facet fields for " + type + " are: "
                                    + FacetFieldsValidator.allowedFacetValues.getOrDefault(FacetRequest.Type.valueOf(type.name()), Set.of())
                    ).addConstraintViolation();
                    return false;
                }
            } else if ("statFacets".equals(key)) {
                // A repeated statFacets parameter yields several values, and each is checked. Text
                // before the first "__" is dropped without being checked, so
                // "count__relorganization" gives "relorganization".
                for (String value : entry.getValue()) {
                    int sep = value.indexOf("__");
                    String field = sep >= 0 ? value.substring(sep + 2) : value;
                    if (!allowedStatLower.contains(field.toLowerCase())) {
                        constraintValidatorContext.disableDefaultConstraintViolation();
                        constraintValidatorContext.buildConstraintViolationWithTemplate(
                                "Unexpected statFacets value: " + escapeMessageTemplate(value) + ". Allowed stat facet fields for " + type + " are: "
                                        + FacetFieldsValidator.allowedStatFacetValues.getOrDefault(FacetRequest.Type.valueOf(type.name()), Set.of())
                        ).addConstraintViolation();
                        return false;
                    }
                }
            } else if (!validParamsLower.contains(key.toLowerCase())) {
                constraintValidatorContext.disableDefaultConstraintViolation();
                constraintValidatorContext.buildConstraintViolationWithTemplate(
                        "Unexpected request parameter: " + escapeMessageTemplate(key) + ". Allowed values are: " + validParams
                ).addConstraintViolation();
                return false;
            }
        }

        // Pattern.matches compiles the pattern on every call and must match the whole sortBy
        // value.
        if (!Pattern.matches(validSortPatterns.get(type), entityRequest.getSortBy())) {
            constraintValidatorContext.buildConstraintViolationWithTemplate(
                    "sortBy parameter is not valid. Valid pattern for " + type + " is: " + validSortPatterns.get(type)
            ).addConstraintViolation();
            return false;
        }

        return true;
    }

    /**
     * Backslash-escapes \, {, } and $ so that text from the client is not treated as a message
     * parameter or expression by the validation message interpolator. For example, "{x}" becomes
     * "\{x\}". String.valueOf turns null into "null".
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
