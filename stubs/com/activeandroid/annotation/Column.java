// Stand-in for the ActiveAndroid library (not served by any registry here).
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a Model as a column (the field's name when name is empty). List fields are
 * never columns, even when annotated.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /**
     * What happens to this row when the Model row it points at is deleted. NO_ACTION declares
     * no constraint at all; CASCADE becomes an enforced foreign key.
     */
    enum ForeignKeyAction {
        CASCADE, NO_ACTION
    }

    String name() default "";

    boolean index() default false;

    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;
}
