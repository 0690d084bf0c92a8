package com.braletec.sig.android.uicore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Holds the screen names of the annotated type.
 */
@Inherited
@Target(ElementType.TYPE)
@Retention (RetentionPolicy.RUNTIME)
public @interface ScreenDetail {
     // Read at runtime; @Inherited gives subclasses their superclass's names unless they annotate
     // themselves.
     String[] values() default {};
}
