/*
 * Shows a spinner of FrequencyOption labels and selects the option whose id matches the given id.
 * When nothing matches, it uses the position after the last item. onRowViewCreated lets the parent
 * find the spinner, then builds an ArrayAdapter from the option labels and applies the selection.
 * reset restores the id given at construction.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.domain.FrequencyOption;
import com.braletec.sig.android.quickpay.R;

import java.util.List;

public class FrequencyDetailRow extends JPSpinnerDetailRow
{
	public List<FrequencyOption> frequencyOptions;
	private String selectedId;
	private String initialId;
	/**
	 * Item layout for the adapter when non-zero; 0 means R.layout.spinner_item is used.
	 */
	int selectedLayoutId = 0;
	/**
	 * Row layout override; 0 keeps spinner_detail_row.
	 */
	int customLayoutId = 0;

	public FrequencyDetailRow(String label, String selectedId, List<FrequencyOption> frequencyOptions, String initialId)
	{
		super(label);
		this.frequencyOptions = frequencyOptions;

		this.selectedId = selectedId;
		this.initialId = initialId;
	}

	@Override
	public int getLayout()
	{
		return customLayoutId != 0 ? customLayoutId : R.layout.spinner_detail_row;
	}

	@Override
	protected void onRowViewCreated(Context context)
	{
        try
        {
            // The parent must run first, since it finds the spinner that setAdapter and
            // setSelection use.
            super.onRowViewCreated(context);
            // A null option list gives a null adapter, so getOptionLabels is reached only when the
            // list exists.
            ArrayAdapter<String> adapter =
                    frequencyOptions != null
                            ? ( selectedLayoutId != 0
                            ? new ArrayAdapter<String>(rowView.getContext(), selectedLayoutId, getOptionLabels())
                            : new ArrayAdapter<String>(rowView.getContext(), R.layout.spinner_item, getOptionLabels()))
                            : null;
            setAdapter(adapter);
            int selection = findOptionIndex(selectedId, frequencyOptions);
            if ( selection < 0 )
            {
                // Indicate that user has not selected an option
            	spinner.setSelection(spinner.getCount());
            }
            else
            {
            	// The false argument selects the item without animation.
            	spinner.setSelection(selection,false);
            }

        }
        finally
        {
              BehaviorAnalyticsAspect.aspectOf();
              BehaviorAnalyticsAspect.trackDetailRow( this );
        }
	}

	@Override
	public void reset()
	{
		selectedId = initialId;
		int selection = findOptionIndex(selectedId, frequencyOptions);
		spinner.setSelection(selection);
	}

	/**
	 * Case-insensitive id match that returns the first matching index. A null list, a null id or
	 * no match gives -1. For example, with ids W and M and optionId m, the result is 1.
	 */
	private static int findOptionIndex(String optionId, List<FrequencyOption> options)
	{
		if ( options != null && optionId != null )
		{
			for ( int i = 0; i < options.size(); i++ )
			{
				if ( optionId.equalsIgnoreCase(options.get(i).getId()) )
				{
					return i;
				}
			}
		}

		return -1;
	}

	private String[] getOptionLabels()
	{
		String[] values = new String[frequencyOptions.size()];
		for (int i = 0; i < frequencyOptions.size() ; i++)
		{
			values[i] = frequencyOptions.get(i).getLabel();
		}

		return values;
	}
}
