package eu.bratavex.dto.request.validators;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Checks that the product of two integer properties of the annotated class does not exceed 250.
 */
@Constraint(validatedBy = PagingValidator.class)
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PagingConstraint {
    String message() default "Invalid paging parameters.";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    /**
     * These are property names, not values. For PagingRequest they are "page" and "size".
     */
    String parameter1();

    String parameter2();
}
