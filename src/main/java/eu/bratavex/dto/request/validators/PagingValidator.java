package eu.bratavex.dto.request.validators;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.springframework.beans.BeanWrapperImpl;

public class PagingValidator implements ConstraintValidator<PagingConstraint, Object> {
    private String parameter1;
    private String parameter2;

    /**
     * Initializes the constraint validator with the specified parameter names.
     *
     * @param constraintAnnotation The annotation instance for the current constraint.
     */
    @Override
    public void initialize(PagingConstraint constraintAnnotation) {
        this.parameter1 = constraintAnnotation.parameter1();
        this.parameter2 = constraintAnnotation.parameter2();
    }

    /**
     * Validates whether the product of two specified integer parameters does not exceed 250.
     * If either parameter is not an integer, validation fails.
     *
     */
    @Override
    public boolean isValid(Object value, ConstraintValidatorContext constraintValidatorContext) {
        // A null object is considered valid
        if (value == null) {
            // A null object passes, so a separate not-null constraint must enforce presence.
            return true;
        }

        // Extract parameter values
        BeanWrapperImpl wrapper = new BeanWrapperImpl(value);
        // The properties are read by name through bean accessors. A name with no matching readable
        // property makes BeanWrapperImpl throw.
        Object param1Value = wrapper.getPropertyValue(parameter1);
        Object param2Value = wrapper.getPropertyValue(parameter2);

        // Both parameters must be integers
        if (param1Value instanceof Integer && param2Value instanceof Integer) {
            int param1 = (Integer) param1Value;
            int param2 = (Integer) param2Value;

            // The limit is on page times size. For example, page=10 and size=25 gives 250 and
            // passes, while size=26 gives 260 and fails.
            if (param1 * param2 > 250) {
                constraintValidatorContext.disableDefaultConstraintViolation();
                constraintValidatorContext
                        .buildConstraintViolationWithTemplate("Exceeded maximum number of returned records: page=" + param1 + " * size=" + param2 + " > 250")
                        .addConstraintViolation();
                return false;
            }
        } else {
            // A null or non-Integer property fails validation, without a custom message.
            return false;
        }

        return true;
    }
}
