package com.braletec.sig.android.activity;

/**
 * Interface for all classes implementing a resettable form.
 */
public interface ResettableForm {

    /**
     * Method for resetting the form
     */
    public void resetForm();
}
