/*
 * Runtime-visible marker for types, readable by reflection on a class, with an optional string
 * value that defaults to empty.
 */
package com.braletec.sig.android.activity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface EnglishOnlySupported
{
    String value() default "";
}
