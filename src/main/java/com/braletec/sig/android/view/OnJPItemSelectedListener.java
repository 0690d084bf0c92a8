/*
 * Declares an empty interface, so implementers gain no methods.
 */
package com.braletec.sig.android.view;

public interface OnJPItemSelectedListener {
};
