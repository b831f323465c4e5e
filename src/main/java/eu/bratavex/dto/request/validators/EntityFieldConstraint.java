package eu.bratavex.dto.request.validators;

import eu.bratavex.dto.request.EntityRequest;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Checks the query parameters and the sortBy of an entity request against what its entity type allows.
 */
@Constraint(validatedBy = EntityRequestValidator.class)
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface EntityFieldConstraint {
    String message() default "Invalid request parameters.";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    /**
     * Selects which entity's rules apply, so the same annotation serves every entity endpoint.
     */
    EntityRequest.Type type();
}
