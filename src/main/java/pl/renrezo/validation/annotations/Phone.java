package pl.renrezo.validation.annotations;

import com.mobsandgeeks.saripaar.annotation.ValidateUsing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pl.renrezo.validation.rules.PhoneRule;

/**
 * Field annotation checked by PhoneRule. RUNTIME retention is required so the validator can read
 * it through reflection.
 */
@ValidateUsing(PhoneRule.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Phone {
    int sequence() default -1;

    /**
     * Indicates whether the annotated form element is required. Default is false.
     *
     * @return Returns true if the form element is required false otherwise.
     */
    boolean required() default false;

    int messageResId() default -1;

    // Used as the error text when the value is rejected.
    String message() default "Wrong phone format.";
}
