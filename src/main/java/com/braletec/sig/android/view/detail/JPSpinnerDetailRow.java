package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.activity.TransferStartActivity;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.HintPlaceholderAdapter;
import com.braletec.sig.android.view.SpinnerHintAdapter;

/**
 * Base spinner row. With a SpinnerHintAdapter the hint sits at position getCount(), one past the
 * last real item.
 */
public class JPSpinnerDetailRow extends AbstractDetailRow
{
	public Spinner spinner;
	public AdapterView.OnItemSelectedListener itemSelectedListener;
	public Context context;
	public TransferStartActivity.ToSpinnerTouchGuard externalTouchListener;
	private int defaultSelection = 0;

	/**
	 * The selection is also kept as the default for resetSelection; -1 means none.
	 */
	public JPSpinnerDetailRow(String label,int selection)
	{
		super(label, selection);
		defaultSelection = selection;
	}

	public JPSpinnerDetailRow(String label)
	{
		this(label,-1);
	}

	@Override
	void setDisplayValue(final Object displayValue)
	{
	}

	/**
	 * Kept for a spinner created later; a spinner that already exists gets the listener in a
	 * posted ItemSelectedListenerSetter, after the selection events already queued.
	 */
	public void setItemSelectedListener(AdapterView.OnItemSelectedListener listener)
	{
		this.itemSelectedListener = listener;
		if (spinner != null)
		{
			spinner.post(new ItemSelectedListenerSetter(this, listener));
		}
	}

	@Override
	public int getLayout()
	{
		return R.layout.spinner_detail_row;
	}

	@Override
	protected void onRowViewCreated(Context context)
	{
		try
		{
			// The tag is the label if present, else the id; the spinner gets the same tag.
			if (StringUtil.isNotEmpty(label)) {
				setViewTag(label);
			} else if (StringUtil.isNotEmpty(getId())) {
				setViewTag(getId());
			}
			spinner = (Spinner) rowView.findViewById(valueViewId);
			// Only a listener set before the view is created is attached here.
			if (itemSelectedListener != null) {
				spinner.setOnItemSelectedListener(itemSelectedListener);
			}
			spinner.setTag(rowView.getTag());
			this.context = context;
		}
		finally
		{
			BehaviorAnalyticsAspect.aspectOf();
			BehaviorAnalyticsAspect.trackDetailRow(this);
		}
	}

	/**
	 * Returns whether a real item, not the trailing hint position, is selected.
	 *
	 * @return true if the selected position is neither the hint position nor invalid
	 */
	public final boolean hasValidSelection() {
		int pos = spinner.getSelectedItemPosition();
		SpinnerAdapter adapter = this.spinner.getAdapter();
		boolean hasAdapter = adapter != null;
		// Example: with 3 items the hint is at 3, so only positions 0 to 2 count. Without an
		// adapter the spinner's own count is used.
		return pos != (hasAdapter ? adapter.getCount() : this.spinner.getCount()) && pos != AdapterView.INVALID_POSITION;
	}

	public static Spinner getSpinner(JPSpinnerDetailRow row)
	{
		return row.spinner;
	}

	/**
	 * Returns position of the selected item, minus one when a hint placeholder adapter is used and a hint is set.
	 */
	public final int getSelectedPosition() {
		final int selectedItemPosition = spinner.getSelectedItemPosition();
		if (spinner.getAdapter() instanceof HintPlaceholderAdapter) {
			// With a placeholder adapter and a hint, position 0 is the placeholder, so it maps to
			// -1 and item 1 to 0.
			return StringUtil.isNotEmpty(getHint()) ? (selectedItemPosition - 1) : selectedItemPosition;
		} else {
			return selectedItemPosition;
		}
	}

	/**
	 * Restores the default selection.
	 */
	public final void resetSelection() {
		int selection = defaultSelection;
		// -1, the constructor default, equals INVALID_POSITION.
		if (selection == AdapterView.INVALID_POSITION) {
			// without a default, select the hint item of a hint adapter, else the first item
			selection = (spinner.getAdapter() instanceof SpinnerHintAdapter) ? spinner.getAdapter().getCount()
					: 0;

		}
		spinner.setSelection(selection);
	}

	public void setAdapter(BaseAdapter adapter) {
			spinner.setAdapter(adapter);
			final boolean isHintAdapter = adapter instanceof SpinnerHintAdapter;
			if (isHintAdapter) {
				//when populating the adapter we set the selection to the hint item
				spinner.setSelection(adapter.getCount());
				spinner.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						BehaviorAnalyticsAspect.aspectOf();
						BehaviorAnalyticsAspect.trackTouchEvent(v, event);
						Spinner spinner = (Spinner) v;

						// Touching while the hint is selected moves to the first enabled item; if
						// none is enabled, the hint stays.
						if (isHintAdapter && spinner.getSelectedItemPosition() == spinner.getCount()) {
							for (int index = 0; index < spinner.getAdapter().getCount(); index++) {
								if (((SpinnerHintAdapter) spinner.getAdapter()).isEnabled(index)) {
									spinner.setSelection(index);
									break;
								}
							}
						}

						if (externalTouchListener != null) {
							externalTouchListener.onTouch(v, event);
						}
						// Returning false lets the spinner still handle the touch itself.
						return false;
					}
				});
			} else {

				spinner.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						BehaviorAnalyticsAspect.aspectOf();
						BehaviorAnalyticsAspect.trackTouchEvent(v, event);
						if (externalTouchListener != null) {
							externalTouchListener.onTouch(v, event);
						}
						return false;
					}
				});
			}
	}

	@Override
	public void reset()
	{
		resetSelection();
	}

	/** The row's spinner as seen by callers that pick items by the selected position. */
	public class RowSpinnerAdapter {
		public final JPSpinnerDetailRow outer = JPSpinnerDetailRow.this;

		public final int getSelectedItemPosition() {
			return spinner.getSelectedItemPosition();
		}
	}

	public static class ItemSelectedListenerSetter implements Runnable {

		private JPSpinnerDetailRow spinnerRow;
		private final AdapterView.OnItemSelectedListener listener;

		public ItemSelectedListenerSetter(JPSpinnerDetailRow row, AdapterView.OnItemSelectedListener itemSelectedListener) {
			this.spinnerRow = row;
			this.listener = itemSelectedListener;
		}

		@Override
		public void run() {
			// The row's spinner must already exist when this runs.
			spinnerRow.spinner.setOnItemSelectedListener(listener);
		}
	}
}
