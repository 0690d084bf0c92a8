/*
 * A row that takes either an SSN or a date of birth in one slot, with a toggle choosing which
 * field is shown. onRowViewCreated must run first: it looks up the label, both EditTexts and the
 * toggle, attaches the toggle listener and the SSN formatter, and starts the row checked (SSN).
 * Each toggle change goes through setSsnMode, which swaps visibility, label and hint and clears
 * the newly shown field. getValue, setValue and isValid all read or write whichever EditText
 * getActiveEditText picks from the toggle state.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.util.text.SSNFormattingTextWatcher;

import java.util.Calendar;

/**
 * Represents a detail row with SSN/DOB and the ability to toggle between the two
 */
public class SsnDobDetailRow extends AbstractDetailRow {
    protected EditText dobEditText;
    protected ToggleButton ssnToggle;
    protected EditText ssnEditText;
    protected IToggleChangeListener toggleListener;

    private TextView labelView;
    private SSNFormattingTextWatcher ssnFormatter;
    protected Context context;

    /*
     * Id of the DOB field within the row layout. The SSN field uses valueViewId from the parent class.
     */
    private int dobViewId = R.id.dob_edittext;

    /**
     * Handles taps on the DOB field, which gets no keyboard, so this listener is the only way that
     * field is filled.
     */
    private final View.OnClickListener clickListener;

    public SsnDobDetailRow(String labelText, String valueText, View.OnClickListener dobClickListener,
        IToggleChangeListener toggleListener) {
        super(labelText, valueText);
        this.label = labelText;
        this.value = valueText;
        clickListener = dobClickListener;
        this.toggleListener = toggleListener;
    }

    @Override
    void setDisplayValue(Object displayValue) {
        String labelText = (String)displayValue;

        labelView.setText(labelText);
    }

    @Override
    public void setValue(Object newVal) {
        String value = (String)newVal;

        getActiveEditText().setText(value);
    }

    @Override
    public int getLayout() {
        return R.layout.detail_row_ssn_dob;
    }

    /**
     * Returns a SSN or DOB value depending on the state of the toggle button.
     */
    @Override
    public Object getValue() {
        return getActiveEditText().getText().toString();
    }

    public final EditText getDobEditText() {
        return dobEditText;
    }

    /**
     * 
     * @return The active EditText, either the one that contains DOB or SSN depending on which one is displayed at the
     *         moment.
     */
    public final EditText getActiveEditText() {
        // Picks the field by the toggle's checked state; isSsnVisible uses visibility instead.
        // Both agree once setSsnMode has run for the current state.
        if (ssnToggle.isChecked()) {
            return (EditText)rowView.findViewById(valueViewId);
        } else {
            return (EditText)rowView.findViewById(dobViewId);
        }
    }

    /**
     * Perform validations on the DOB/SSN value being entered.
     */
    @Override
    public boolean isValid() {
        String value = getActiveEditText().getText().toString();
        // Handle the mandatory case
        if (StringUtil.isBlank(value)) {
            return false;
        }

        // Chooses the rule by which field is visible. The DOB field is checked only against the
        // current time.
        if (isSsnVisible()) {
            return StringUtil.isValidTaxId(value);
        } else {
            Calendar dobCalendar = Calendar.getInstance();
            dobCalendar.setTime(StringUtil.parseDate(value));
            // A DOB is accepted when the parsed date is at or before now, so tomorrow's date fails
            // and today's passes.
            return value != null && dobCalendar.getTimeInMillis() <= Calendar.getInstance().getTimeInMillis();
        }
    }

    @Override
    protected void onRowViewCreated(Context context) {
        try {
            this.context = context;
            labelView = (TextView)getRowView().findViewById(R.id.label);
            ssnEditText = (EditText)getRowView().findViewById(valueViewId);
            dobEditText = (EditText)getRowView().findViewById(dobViewId);

            // Disables the keyboard for DOB
            dobEditText.setInputType(InputType.TYPE_NULL);

            ssnToggle = (ToggleButton)getRowView().findViewById(R.id.ssn_toggle);

            dobEditText.setOnClickListener(clickListener);
            // The listener is attached before setChecked(true) below, so a change of state there
            // goes through the listener.
            attachToggleListener();

            labelView.setText(label);

            ssnEditText.setHint(hint);

            ssnToggle.setChecked(true);

            ssnFormatter = new SSNFormattingTextWatcher();
            ssnEditText.addTextChangedListener(ssnFormatter);
        }
        finally {
            // Sits in finally so the row is tracked even if view setup throws.
            BehaviorAnalyticsAspect.aspectOf();
            BehaviorAnalyticsAspect.trackDetailRow(this);
        }
    }

    protected void attachToggleListener() {
        ssnToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton toggleButton, boolean isChecked) {
                try {
                    // The outside listener is told before the mode switch, so it still sees the
                    // old field visible.
                    toggleListener.onToggleChanged(isChecked);
                    if (isChecked) {
                        setSsnMode(true);
                        // Adding on check and removing on uncheck keeps the formatter on the SSN
                        // field only while SSN mode is active.
                        ssnEditText.addTextChangedListener(ssnFormatter);
                    }
                    else {
                        setSsnMode(false);
                        ssnEditText.removeTextChangedListener(ssnFormatter);
                    }
                }
                finally {
                    BehaviorAnalyticsAspect.aspectOf();
                    BehaviorAnalyticsAspect.trackCheckedChange(toggleButton);
                }
            }
        });
    }

    protected void setSsnMode(boolean isChecked) {
        if (isChecked) {
            labelView.setText("Social Security Number");
            // setLabelFor exists only from API 17, so older devices skip the accessibility link.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                labelView.setLabelFor(valueViewId);
            }
            ssnEditText.setHint(R.string.hint_ssn_number);

            // Clearing on each switch drops the entry from the last time this mode was shown, so
            // getValue returns an empty string until the user types again.
            ssnEditText.setText("");
            ssnEditText.setVisibility(View.VISIBLE);
            ssnEditText.requestFocus();
            InputMethodManager mgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Asks for the keyboard after focus is requested; the DOB branch never asks, since
            // that field has no input type.
            mgr.showSoftInput(ssnEditText, InputMethodManager.SHOW_IMPLICIT);

            dobEditText.setVisibility(View.GONE);
        } else {
            labelView.setText("Date of Birth");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                labelView.setLabelFor(dobViewId);
            }
            dobEditText.setHint(R.string.hint_ssn_dob_detail_row);

            dobEditText.setText("");

            ssnEditText.setVisibility(View.GONE);
            dobEditText.setVisibility(View.VISIBLE);
            dobEditText.requestFocus();
        }
    }

    public final boolean isSsnVisible() {
        return ssnEditText.getVisibility() == View.VISIBLE;
    }

    public interface IToggleChangeListener {
        public void onToggleChanged(boolean isSSN);
    }

    @Override
    public void attachRequiredKeyListener(DetailViewRequiredFieldValidator.RequiredFieldTextWatcher requiredKeyListener) {
        // Only the SSN field gets the required-field watcher, so edits in the DOB field do not
        // trigger it.
        if (getIsRequiredOrRequiredCustom()) {
            // keep required key listener.
            ssnEditText.addTextChangedListener(requiredKeyListener);
        }

    }
}
