package eu.bratavex.dto.request.validators;

import eu.bratavex.dto.request.FacetRequest;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Checks the facet fields of a facet request against what its entity type allows.
 */
@Constraint(validatedBy = FacetFieldsValidator.class)
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface FacetFieldValueContraint {
    String message() default "Invalid facet parameters.";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    /**
     * Selects which entity's facet fields are allowed.
     */
    FacetRequest.Type type();
}
