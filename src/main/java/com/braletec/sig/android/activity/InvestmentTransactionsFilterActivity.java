/*
 * Lets the user pick a transaction filter type and a date range, then returns both to the calling
 * screen. The filter types come from the filter_types extra and fill one spinner. The range
 * spinner shows fixed labels, and the parallel code of the selected label is what gets returned.
 * Incoming filter_type and range extras preselect the spinners, falling back to the first entry.
 * The apply button sends the chosen type and range code back with RESULT_FIRST_USER and finishes.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.InvestmentTransaction;
import com.braletec.sig.android.util.Predicate;
import com.braletec.sig.android.util.Predicates;
import com.braletec.sig.android.util.StringUtil;

import java.util.List;

public class InvestmentTransactionsFilterActivity extends AuthenticatedNavDrawerActivity {

	/**
	 * rangeLabels and rangeValues are parallel arrays: one spinner position indexes both, so they
	 * must keep the same length and order. For example, position 2 shows "Last 7 Days" and returns
	 * LAST_7_DAYS.
	 */
	private final static String[] rangeLabels = new String[] { "Current Day", "Prior Day", "Last 7 Days", "Last 14 Days", "Last 30 Days" };
	private final static String[] rangeValues = new String[] { "CURRENT_DAY", "PRIOR_DAY", "LAST_7_DAYS", "LAST_14_DAYS", "LAST_30_DAYS" };

	private List<InvestmentTransaction.FilterType> filterTypes;
	private Spinner filterSpinner;
	private Spinner rangeSpinner;

	/**
	 * Sets up the filter screen.
	 *
	 * @param savedInstanceState Any saved state from previous runs of the activity.
	 */
	@Override
	public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
		setTitle(R.string.filter_by);
		inflateContentWithToolbar(R.layout.view_investment_transactions_filter_layout);

		// extras is used below without a null check, so the caller must start this screen with
		// extras.
		Bundle extras = getIntent().getExtras();
		filterSpinner = (Spinner) findViewById(R.id.filter_by);
		// An unchecked cast from the filter_types extra. This one list is both the spinner's data
		// and the source of the value returned on apply.
		filterTypes = (List<InvestmentTransaction.FilterType>) getIntent().getSerializableExtra("filter_types");

		// The item layout is shared with the bill pay payee spinner: the text goes into its account_name view.
		filterSpinner.setAdapter(new ArrayAdapter<InvestmentTransaction.FilterType>(this, R.layout.spinner_dropdown_item, R.id.account_name, filterTypes) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Each collapsed spinner view gets a grey bottom border. Only getView is
				// overridden, so the dropdown rows keep the adapter's default look.
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_border_1px_grey_1px));
				return view;
			}
		});

		if (extras.containsKey("filter_type")) {
			final InvestmentTransaction.FilterType filterType = (InvestmentTransaction.FilterType) extras
					.getSerializable("filter_type");

			new Predicates<InvestmentTransaction.FilterType>();
			// Finds the incoming type's position by equals. A type missing from the list gives a
			// negative index, which is reset to 0 below.
			int index = Predicates.indexOf(filterTypes, new Predicate<InvestmentTransaction.FilterType>() {
				@Override
				public boolean test(final InvestmentTransaction.FilterType input) {
					return input.equals(filterType);
				}
			});

			if (index < 0) {
				index = 0;
			}
			filterSpinner.setSelection(index);
		} else {
			filterSpinner.setSelection(0);
		}

		rangeSpinner = (Spinner) findViewById(R.id.by_range);
		rangeSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, R.id.account_name, rangeLabels) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_border_1px_grey_1px));
				return view;
			}
		});

		// Checks every code without breaking; the codes are distinct, so at most one matches. For
		// example, LAST_14_DAYS selects position 3, while a missing, empty or unknown range leaves
		// position 0, Current Day.
		int index = 0;
		String range = extras.getString("range");
		if (StringUtil.hasText(range)) {
			for (int i = 0; i < rangeValues.length; ++i) {
				if (range.equals(rangeValues[i])) {
					index = i;
				}
			}
		}
		rangeSpinner.setSelection(index);

		findViewById(R.id.button_apply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BehaviorAnalyticsAspect.aspectOf();
				BehaviorAnalyticsAspect.trackViewClick(v);
				Intent data = new Intent();
				// The selected positions are used directly as indexes into filterTypes and
				// rangeValues.
				data.putExtra("filter_type", filterTypes.get(filterSpinner.getSelectedItemPosition()));
				data.putExtra("range", rangeValues[rangeSpinner.getSelectedItemPosition()]);
				// Result code RESULT_FIRST_USER carries the same "filter_type" and "range" keys read on entry, so
				// the result can be passed back in as input.
				setResult(RESULT_FIRST_USER, data);
				finish();
			}
		});
	}
}
