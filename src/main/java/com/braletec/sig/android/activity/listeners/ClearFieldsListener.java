package com.braletec.sig.android.activity.listeners;

import android.view.View;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.activity.ResettableForm;

/**
 * Click listener for a form's clear button: resets every field of the given form.
 */
public class ClearFieldsListener implements View.OnClickListener {

    private ResettableForm form;

    public ClearFieldsListener(ResettableForm form) {
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        BehaviorAnalyticsAspect.getInstance();
        BehaviorAnalyticsAspect.trackViewClick(v);
        form.resetForm();
    }
}
