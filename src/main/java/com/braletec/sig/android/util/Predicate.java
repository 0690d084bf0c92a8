/*
 * A single-method test on one value, used by Predicates.
 */
package com.braletec.sig.android.util;

public interface Predicate<T> {
    boolean test(T t);
}
