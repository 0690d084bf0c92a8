/*
 * Renders a duration row that pairs a check box with a text field, restored from a
 * CheckBoxAndEditTextState, and keeps the two mutually exclusive: checking the box clears the
 * text, and typing into the text unchecks the box. setDisplayValue installs both listeners and
 * needs the row view to exist, since every accessor looks views up in rowView. onRowViewCreated
 * fills the sub label and swaps the or-text wording for auto loan or lease accounts, and
 * setSubViewContentDescription later reads that text back.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.view.CheckBoxAndEditTextState;

public class RecurrenceDurationDetailRow extends AbstractDetailRow {

    public RecurrenceDurationDetailRow(String subLabel, final CheckBoxAndEditTextState value,
            String accountType) {
        super(getString(R.string.duration), value);
        this.accountType = accountType;
        subLabelText = subLabel;
    }

    @Override
    void setDisplayValue(Object value) {
        CheckBoxAndEditTextState checkBoxAndEditTextState = (CheckBoxAndEditTextState) value;
        ((CheckBox)rowView.findViewById(R.id.check_box)).setChecked(checkBoxAndEditTextState.isCheckedState());
        ((EditText)rowView.findViewById(valueViewId)).setText(checkBoxAndEditTextState.getTextValue());
        // This runs after the text is set, so a checked state always wins. Any stored text is
        // cleared and the box is checked again, even if a watcher left from an earlier call
        // unchecked it during the setText above.
        if(checkBoxAndEditTextState.isCheckedState()){
            ((CheckBox)rowView.findViewById(R.id.check_box)).setChecked(true);
            ((EditText)rowView.findViewById(valueViewId)).setText("");
        }
        ((CheckBox)rowView.findViewById(R.id.check_box)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                  try {
                      if(isChecked){
                          // Clearing the field fires the text watcher with count 0, so it does not
                          // uncheck the box again.
                          getValueEditText().setText("");
                      }
                  } finally {
                      BehaviorAnalyticsAspect.getInstance().trackCheckedChange(compoundButton);
                  }
            }
        });
        // Replaces the watcher of an earlier call, so each reset leaves only one attached.
        ((EditText)rowView.findViewById(valueViewId)).removeTextChangedListener(uncheckWatcher);
        uncheckWatcher = new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted. Deleting or clearing the field
                // leaves the box alone, and any typed character unchecks it.
                if(count>0 && getCheckBox().isChecked()){
                    getCheckBox().setChecked(false);
                }
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        ((EditText)rowView.findViewById(valueViewId)).addTextChangedListener(uncheckWatcher);
    }

    @Override
    public int getLayout() {
        // Zero means no override and selects the default duration layout.
        return layoutOverride == 0 ? R.layout.duration_group_row
                : layoutOverride;
    }

    int layoutOverride = 0;

    private String accountType;
    private String subLabelText;
    private TextWatcher uncheckWatcher;

    @Override
    public Object getValue() {
        // Returns the field's live Editable, not the CheckBoxAndEditTextState passed to the
        // constructor.
        return ((EditText)rowView.findViewById(valueViewId)).getText();
    }

    public final EditText getValueEditText() {
        return (EditText)rowView.findViewById(valueViewId);
    }
    @Override
    protected void onRowViewCreated(Context context) {
        try{
        // The match ignores case. For these two account types the or-text prompt asks for
        // remaining months instead.
        if ("AUTO_LOAN".equalsIgnoreCase(accountType)
                || "AUTO_LEASE".equalsIgnoreCase(accountType)) {
            TextView orText = (TextView)rowView.findViewById(R.id.or_text);
            orText.setText(getString(R.string.enter_remaining_months));
        }
        ((TextView)rowView.findViewById(R.id.sub_label)).setText(subLabelText);
        } finally {
            BehaviorAnalyticsAspect.getInstance().trackDetailRow(this);
         }
    }

    /**
     * substring(4) drops the first four characters of the or-text, so that text must be at least
     * four characters long or this throws.
     */
    @Override
    protected void setSubViewContentDescription() {
     (rowView.findViewById(R.id.check_box)).setContentDescription(this.getLabel() + " " +
     ((TextView)rowView.findViewById(R.id.or_text)).getText().toString().substring(4));
     final RecurrenceDurationDetailRow row= this;
     ViewCompat.setAccessibilityDelegate((rowView.findViewById(valueViewId)),new AccessibilityDelegateCompat(){
         @Override
         public boolean performAccessibilityAction(View host,
                 int action, Bundle args)
         {
             // The default action still runs. The description is then rebuilt from the current
             // text, label and sub label, and true is returned whatever the default result was.
             super.performAccessibilityAction(host, action, args);
             host.setContentDescription(row.getValueEditText().getText().toString()+", " +
             row.getLabel() + " " +row.subLabelText);
             return true;
         }
     });

    }

    /**
     * Get the row view which should be added to the layout
     * 
     * @return the row view
     */
    @Override
    public View getRowView() {
        return rowView;
    }
    
    /**
     * Like the other accessors, this looks the view up on each call and needs rowView already
     * built.
     */
    public final CheckBox getCheckBox(){
        return (CheckBox)rowView.findViewById(R.id.check_box);
    }

}
