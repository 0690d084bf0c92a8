/*
 * Reuses the SSN/DOB row for the forgotten user ID / password screen, with its own toggle handling
 * and hints. SsnToggleListener switches the mode first and then notifies the listener. Because
 * this listener never adds or removes the SSN formatter, the formatter attached by the parent's
 * setup stays on the SSN field in both modes. setSsnMode here changes only hints, text, visibility
 * and focus, so the label keeps the text set at creation.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.fragment.ForgetUserIdPasswordFragment;

/**
 * SsnDobDetailRow variant used by the forgotten user ID / password screen.
 */
public class SsnDobUserIdPasswordDetailRow extends SsnDobDetailRow {

    /**
     * The toggle listener is replaced by SsnToggleListener. That listener switches
     * mode before notifying and never adds or removes the SSN formatter.
     */
    public SsnDobUserIdPasswordDetailRow(String labelText, String valueText,
        View.OnClickListener dobClickListener, ForgetUserIdPasswordFragment toggleChangeListener) {
        // The fragment is passed as the parent's toggle listener, so it must implement
        // IToggleChangeListener.
        super(labelText, valueText, dobClickListener, toggleChangeListener);
    }

    @Override
    protected void onRowViewCreated(Context context) {
        try {
            super.onRowViewCreated(context);
            ssnToggle.setOnCheckedChangeListener(new SsnToggleListener(this));
        } finally {
            BehaviorAnalyticsAspect.aspectOf();
            BehaviorAnalyticsAspect.trackDetailRow(this);
        }
    }

    @Override
    protected final void attachToggleListener() {
        // The parent's onRowViewCreated calls this override, so its anonymous listener that adds
        // and removes the formatter is never installed on this row.
        ssnToggle.setOnCheckedChangeListener(new SsnToggleListener(this));
    }

    @Override
    protected final void setSsnMode(boolean isChecked) {
        if (isChecked) {
            // Unlike the parent, neither branch changes the label text or sets setLabelFor.
            ssnEditText.setHint(R.string.description_edit_text_check_box_detail_row);
            ssnEditText.setText("");
            ssnEditText.setVisibility(View.VISIBLE);
            dobEditText.setVisibility(View.GONE);
            InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(ssnEditText, InputMethodManager.SHOW_IMPLICIT);
        }
        else {
            dobEditText.setHint(R.string.hint_ssn_dob_user_id_password_detail_row);
            dobEditText.setText("");
            ssnEditText.setVisibility(View.GONE);
            dobEditText.setVisibility(View.VISIBLE);
            dobEditText.requestFocus();
        }
    }

    /**
     * Exposes the same checked state that getActiveEditText uses to pick a field.
     */
    public final boolean isToggleChecked() {
        return ssnToggle.isChecked();
    }

    /**
     * Static, so it holds the row only through the field below; being in the same package lets it
     * reach the row's protected toggleListener.
     */
    static class SsnToggleListener implements CompoundButton.OnCheckedChangeListener {
        private SsnDobUserIdPasswordDetailRow row;

        SsnToggleListener(SsnDobUserIdPasswordDetailRow row) {
            this.row = row;
        }

        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
            try {
                if(isChecked) {
                    this.row.setSsnMode(true);
                } else {
                    this.row.setSsnMode(false);
                }

                // notify the listener when mode has changed
                this.row.toggleListener.onToggleChanged(isChecked);
            } finally {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackCheckedChange(checkBox);
            }

        }
    }
}
