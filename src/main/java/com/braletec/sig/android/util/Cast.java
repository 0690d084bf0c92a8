package com.braletec.sig.android.util;

/**
 * Perform lint-proof casting operations by leveraging type inference.
 * Example:
 * public List<Object> getList() {...}
 * public void foo() {
 *   List<String> list = Cast.cast(getList());
 * }
 */
public class Cast {
    /**
     * The cast is unchecked. A wrong target type fails only where the result is used.
     */
    public static <T> T cast(Object value) {
        return (T) value;
    }
}
