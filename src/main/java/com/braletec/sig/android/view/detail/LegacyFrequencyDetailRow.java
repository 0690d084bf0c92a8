/*
 * Shows a frequency spinner whose items come from a supplied list of LabeledValue entries or, when
 * no list is given, from the labels of MMBFrequency. onRowViewCreated installs the adapter and
 * then picks the starting item from the selected string. When nothing matches, it uses the
 * position after the last item.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.domain.LabeledValue;
import com.braletec.sig.android.domain.MMBFrequency;
import com.braletec.sig.android.quickpay.R;

import java.util.ArrayList;

public class LegacyFrequencyDetailRow extends JPSpinnerDetailRow
{
    /**
     * When null, MMBFrequency supplies both the item labels and the selected position.
     */
    public ArrayList<LabeledValue> labeledValues;
    private String selectedValue;

    public LegacyFrequencyDetailRow(String label, String selectedValue)
    {
        super(label);
        this.selectedValue = selectedValue;
    }

    public LegacyFrequencyDetailRow(String label, String selectedValue,
            ArrayList<LabeledValue> frequencies)
    {
        super(label);
        this.selectedValue = selectedValue;
        labeledValues = frequencies;
    }

    @Override
    protected void onRowViewCreated(Context context)
    {
        try
        {
            super.onRowViewCreated(context);
            ArrayAdapter adapter = labeledValues != null
				? new ArrayAdapter(rowView.getContext(), R.layout.spinner_item, getValueLabels())
				: new ArrayAdapter(rowView.getContext(), R.layout.spinner_item, MMBFrequency.labeledValues());
            setAdapter(adapter);
            // In the list case the string is compared with each entry's value, but in the
            // MMBFrequency case it is converted from a label, so callers must pass the matching
            // kind.
            int selection = labeledValues != null ? findValueIndex(selectedValue, labeledValues)
                    : MMBFrequency.getPositionFor(MMBFrequency.fromLabel(selectedValue));
            if ( selection < 0 )
            {
                // Indicate that user has not selected an option
            	spinner.setSelection(spinner.getCount());
            }
            else
            {
            	spinner.setSelection(selection,false);
            }
        }
        finally
        {
              BehaviorAnalyticsAspect.aspectOf();
              BehaviorAnalyticsAspect.trackDetailRow( this );
        }
    }

    private static int findValueIndex(String labelValue, ArrayList<LabeledValue> labeledValues)
    {
        for (int i = 0; i < labeledValues.size(); i++)
        {
            // Case-insensitive match against getValue, not getLabel. labelValue must be non-null
            // when the list has entries, and -1 means no match.
            if ( labelValue.equalsIgnoreCase(labeledValues.get(i).getValue()) ) return i;
        }

        return -1;
    }

    private String[] getValueLabels()
    {
        String[] values = new String[labeledValues.size()];
        int index = 0;
        for (LabeledValue value : labeledValues)
        {
            // Labels keep list order, so a spinner position equals the index into labeledValues.
            values[index++] = value.getLabel();
        }

        return values;
    }
}
