/*
 * Turns the inherited check box and text row into an occurrence-count row. It restricts the field
 * to number input of at most three characters and accepts only a positive count.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.CheckBoxAndEditTextState;

public class RemainingOccurencesDetailRow extends EditTextCheckBoxDetailRow {

    public RemainingOccurencesDetailRow(String label,
            CheckBoxAndEditTextState checkBoxAndFields) {
        super(label, checkBoxAndFields);
    }

    @Override
    protected void onRowViewCreated(Context context) {
        try{
        super.onRowViewCreated(context);
        getValueView().setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(3);
        getValueView().setFilters(filterArray);
        }finally {
            BehaviorAnalyticsAspect.getInstance().trackDetailRow(this);
         }
    }
    
    @Override
    public boolean isValid() {
        String numberOfOccurrences = getValueView().getText().toString();
        if (StringUtil.isBlank(numberOfOccurrences) ) {
            return false;
        }else if (numberOfOccurrences.startsWith("0")) {
            return false;
        }
        return Integer.parseInt(numberOfOccurrences) >= 0;
    }


}
