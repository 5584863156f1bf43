/*
 * Field annotation that Saripaar checks at runtime with TimeRule through @ValidateUsing; unlike
 * Phone it declares no required flag, only sequence, message resource and message text.
 */
package pl.renrezo.validation.annotations;

import com.mobsandgeeks.saripaar.annotation.ValidateUsing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pl.renrezo.validation.rules.TimeRule;

@ValidateUsing(TimeRule.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Time {
    int sequence() default -1;

    int messageResId() default -1;

    String message() default "Wrong time, should be hour:minute";
}
