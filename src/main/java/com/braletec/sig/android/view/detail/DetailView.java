package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.uicore.view.AmountView;
import com.google.common.collect.ObjectArrays;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * A view representing a vertical list of DetailRow objects
 */
public class DetailView extends LinearLayout {

	/**
	 * The list of rows in this DetailView
	 */
	public AbstractDetailRow[] rows;

	/**
	 * Random supplies value view ids. usedViewIds records them in flat-row order so save and
	 * restore can map them back.
	 */
	private Random random = new Random();
	private LayoutInflater inflater;
	private ArrayList<Integer> usedViewIds = new ArrayList<Integer>();

	public DetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Allows rows to implement onSaveInstanceState to save information about
	 * their state across screen rotation If this method is implemented, the row
	 * should also override onRestoreInstanceState so row state is restored
	 * properly
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		ArrayList<Integer> errorPositions = new ArrayList<Integer>();
		ArrayList<Parcelable> childStates = new ArrayList<Parcelable>();
		AbstractDetailRow[] flatRows = this.getFlatRows();
		if (flatRows != null) {
			// Child view i is assumed to belong to flat row i, matching the order addRowView adds
			// them.
			for (int i = 0; i < flatRows.length; i++) {
				View child = this.getChildAt(i);
				TextView label;
				if (child != null) {
					label = (TextView) child.findViewById(R.id.label);
				} else {
					// A missing child gets a throwaway TextView, which has no error, so the check
					// below needs no null handling.
					label = new TextView(getContext());
				}
				boolean hasError = label != null && label.getError() != null;

				if (hasError) {
					errorPositions.add(i);
				}

				// Null states are skipped, so positions in childStates do not line up with row
				// positions.
				Parcelable childState = flatRows[i].onSaveInstanceState();

				if (childState != null) {
					childStates.add(childState);
				}
			}
		}

		return new DetailViewState(super.onSaveInstanceState(), usedViewIds, errorPositions,
				childStates);
	}

	/**
	 * Restores state specific to this view as well as enabling row specific
	 * state restoration
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof DetailViewState) {
			AbstractDetailRow[] flatRows = this.getFlatRows();
			DetailViewState dvs = (DetailViewState) state;

			if (flatRows != null) {
				ArrayList<Integer> restoredIds = dvs.viewIds;

				// These should usually be the same length. If they aren't, be
				// sure not to update
				// a view that doesn't exist
				int maxLength = Math.min(flatRows.length, Math.min(usedViewIds.size(), restoredIds.size()));

				// For example, with 5 rows, 5 current ids and 4 saved ids, only the first 4 views
				// and rows are updated.
				for (int i = 0; i < maxLength; i++) {
					// Swaps this run's random id for the saved one, so the view and its row agree
					// with the restored state.
					findViewById(usedViewIds.get(i)).setId(restoredIds.get(i));
					flatRows[i].setValueViewId(restoredIds.get(i));
				}

				usedViewIds = restoredIds;

				// resetRowStyle is called with each saved index.
				ArrayList<Integer> hiddenIds = dvs.hiddenIds;
				for (Integer hidden : hiddenIds) {
					resetRowStyle(hidden);
				}

				ArrayList<Parcelable> childStates = dvs.childStates;
				if (childStates.size() > 0) {
					// Every row receives every saved child state, so each row must ignore states
					// that are not its own.
					for (int i = 0; i < maxLength; i++) {
						for (int j = 0; j < childStates.size(); j++) {
							flatRows[i].onRestoreInstanceState(childStates.get(j));
						}
					}
				}

			}

			super.onRestoreInstanceState(dvs.getSuperState());
			return;
		}

		super.onRestoreInstanceState(state);
	}

	/**
	 * Sets the rows that are in this DetailView. Removes all the pre-existing rows.
	 * 
	 * @param rows
	 *            The rows to add to the DetailView
	 */
	public void setRows(final AbstractDetailRow... rows) {
		removeAllViews();
		this.rows = null;
		usedViewIds = new ArrayList<Integer>();
		addRows(rows);
	}

	/**
	 * Adds additional rows to the existing DetailView.
	 * 
	 * @param rows
	 *            Additional rows
	 */
	public final void addRows(final AbstractDetailRow... rows) {
		int startingIndex;

		// The first call starts at index 0; later calls append. For example, with 3 existing rows
		// and 2 new ones, views are built for indices 3 and 4 only.
		if (this.rows == null) {
			this.rows = nonNullRows(rows);
			startingIndex = 0;
		} else {
			startingIndex = this.rows.length;
			AbstractDetailRow[] tempRows = nonNullRows(rows);
			this.rows = ObjectArrays.concat(this.rows, tempRows, AbstractDetailRow.class);
		}

		// add newly added rows to ui
		for (int i = startingIndex, size = this.rows.length; i < size; ++i) {

			// A group contributes one view per direct child and no view of its own.
			AbstractDetailRow row = this.rows[i];

			if (row instanceof DetailRowGroup) {
				for (Iterator iterator = ((DetailRowGroup) row).rows.iterator(); iterator.hasNext();) {
					AbstractDetailRow child = (AbstractDetailRow) iterator.next();

					addRowView(child);
				}
			} else {
				addRowView(row);
			}
		}

		// apply styles to all rows.
		final AbstractDetailRow[] allRows = this.getFlatRows();
		// All rows are restyled because new rows can change which row is last visible, and that
		// row hides its separator.
		for (int i = 0; i < allRows.length; ++i) {
			styleRow(i);
		}
	}

	/**
	 * Adds the row to the DetailView
	 * 
	 * @param row
	 */
	private void addRowView(final AbstractDetailRow row) {
		// drop any transient data held by the row before its view is built
		row.clearTransientData();

		// Inflated without a parent; the view is attached later by addView.
		View rowView = inflater.inflate(row.getLayout(), null);

		// A row is focusable only when it is clickable; styleRow relies on focusability to apply
		// the highlight background.
		final boolean isClickable = row.isClickable();
		rowView.setClickable(isClickable);
		rowView.setFocusable(isClickable);

		if (row.getBackgroundColorResId() != AbstractDetailRow.NO_VALUE) {
			rowView.setBackgroundColor(getContext().getResources().getColor(row.getBackgroundColorResId()));
		}

		TextView label = (TextView) rowView.findViewById(R.id.label);
		if (label != null) {
			label.setText(Html.fromHtml(row.getLabel()).toString());

			if (row.getLabelColorResId() != AbstractDetailRow.NO_VALUE) {
				label.setTextColor(getContext().getResources().getColor(row.getLabelColorResId()));
			}

			// The typeface style is applied only when a label color is also set.
			if (row.getLabelColorResId() != AbstractDetailRow.NO_VALUE && row.getTypeface() != null) {
				label.setTypeface(label.getTypeface(), row.getTypeface().getStyle());
			}

			// Single-line labels are capped at half the screen width, e.g. 1080px gives 540px.
			if (row instanceof DetailRow || row instanceof AccountNameMaskDetailRow) {
				// Enable multiline on the Label for certain detail rows that implements the multi-line method.
				label.setSingleLine(!row.isMultiLineText());

				if (!row.isMultiLineText()) {
					label.setMaxWidth(ChaseApplication.getScreenWidth() >> 1);
				}
			}

		}

		View valueView = rowView.findViewById(R.id.value_do_not_use_this_id);

		final boolean isTextView = valueView instanceof TextView && !(valueView instanceof SwitchCompat);

		// Single-line values are truncated with an ellipsis; multi-line values wrap.
		if (isTextView) {
			TextView valueTextView = (TextView) valueView;

			// the text of an amount view is left untouched
			if (!(valueView instanceof AmountView)) {

				valueTextView.setText(Html.fromHtml(row.getLabel()).toString());
				if (row.getValueColorResId() != AbstractDetailRow.NO_VALUE) {
					valueTextView.setTextColor(getContext().getResources().getColor(row.getValueColorResId()));
				}
			}

			if (row.isMultiLineText()) {
				valueTextView.setSingleLine(false);
			} else {
				valueTextView.setEllipsize(TextUtils.TruncateAt.END);
			}
		}

		if (!row.isEnabled()) {
			rowView.setEnabled(false);
		}

		// Draws random ids until it finds one that is non-negative and not already used by a view
		// in this hierarchy.
		int id;

		// pick a random non-negative id not already used in this view
		while ((id = random.nextInt()) < 0 || findViewById(id) != null) {
		}

		usedViewIds.add(id);
		// The layout must contain the value view. Its shared resource id is replaced, so later
		// lookups go through the row's valueViewId.
		valueView.setId(id);
		row.setValueViewId(id);

		// setLabelFor exists from API 17. On those versions the layout must contain R.id.label,
		// because label is dereferenced here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			label.setLabelFor(id);
		}

		// The view is added before the callback, so the row's view is already a child of this view
		// when onRowViewCreated runs.
		addView(rowView);
		row.onRowViewCreated(rowView, getContext());
	}

	/**
	 * Applies background, label, separator and visibility styling to the row at the given position.
	 * 
	 * @param position
	 */
	public final void styleRow(int position) {
		// Flat rows never contain groups, so getRowView does not hit the group's
		// UnsupportedOperationException.
		final AbstractDetailRow row = getFlatRows()[position];
		View rowView = row.getRowView();

		// Highlight clickable rows
		if (rowView.isFocusable()) {
			// Focusability was set from isClickable in addRowView.
			rowView.setBackgroundResource(R.drawable.ic_adapter_generator_2);
		}

		View label = rowView.findViewById(R.id.label);
		if (label != null) {
			label.setVisibility(row.shouldHideLabel() ? View.GONE : View.VISIBLE);
		}

		// Show/Hide separator
		View separator = rowView.findViewById(R.id.separator);
		if (separator != null) {

			separator.setVisibility(row.shouldShowSeparator() ? View.VISIBLE : View.GONE);

			// Always hide separator at the very bottom.
			if (isLastVisibleRow(position)) {
				// The last visible row never shows a separator, whatever shouldShowSeparator says.
				separator.setVisibility(View.GONE);
			}
		}

		CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.check_box);
		if (checkBox != null) {
			checkBox.setVisibility(View.VISIBLE);
			View repeating = rowView.findViewById(R.id.repeating_details);
			// Layouts with a check box must also have a separator and repeating_details; the
			// separator is moved below repeating_details.
			RelativeLayout.LayoutParams layoutParams = 
					(RelativeLayout.LayoutParams) separator.getLayoutParams();
			layoutParams.addRule(RelativeLayout.BELOW, repeating.getId());
			separator.setLayoutParams(layoutParams);
		}

		rowView.setOnClickListener(row.getOnClickListener());

		rowView.setVisibility(row.isHidden() ? View.GONE : View.VISIBLE);
	}

	private boolean isLastVisibleRow(int position) {
		// Scans from the end for the first non-hidden row. For example, with rows 0–4 and only row
		// 4 hidden, row 3 is last. If every row is hidden, this returns false.
		for (int i = getFlatRows().length - 1; i >= 0; --i) {
			if (!getFlatRows()[i].isHidden()) {
				return position == i;
			}
		}
		return false;
	}

	private static AbstractDetailRow[] nonNullRows(AbstractDetailRow[] rowsArray) {
		ArrayList<AbstractDetailRow> rowList = new ArrayList<AbstractDetailRow>();

		for (AbstractDetailRow row : rowsArray) {
			if (row != null) {
				rowList.add(row);
			}
		}

		// Nulls are dropped, so row indices can differ from the positions of the arguments passed
		// in.
		return rowList.toArray(new AbstractDetailRow[0]);
	}

	/**
	 * Resets the style of a DetailRow for the given id.
	 * 
	 * @param label
	 *            Id of the DetailRow.
	 */
	public final void resetRowStyleById(String label) {
		// An unknown id gives -1, so getChildAt returns null and only a throwaway TextView is
		// changed.
		resetRowStyle(indexOfRow(label));
	}

	/**
	 * Removes any drawables for a DetailRow with the given id.
	 * 
	 * @param label
	 *            Id of the DetailRow.
	 */
	public final void clearRowDrawables(String label) {
		clearRowDrawables(indexOfRow(label));
	}

	public final void clearRowDrawables(int index) {
		View tempDetailRowView = this.getChildAt(index);
		TextView field;
		if (tempDetailRowView != null) {
			field = (TextView) tempDetailRowView.findViewById(R.id.label);
		} else {
			field = new TextView(getContext());
		}
		field.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	}

	public final int indexOfRow(String label) {
		AbstractDetailRow[] labelFlatRows = this.getFlatRows();

		if (labelFlatRows == null) {
			return -1;
		}

		for (int i = 0; i < labelFlatRows.length; i++) {
			AbstractDetailRow row = labelFlatRows[i];

			// First match wins. getId() must be non-null for every row checked before the match.
			if (row != null && row.getId().equals(label)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * End state: small padding, error cleared, and a fixed right-hand drawable. Each step
	 * re-fetches the label, and an out-of-range index changes a throwaway view.
	 */
	public final void resetRowStyle(int rowIndex) {
		View tempDetailRowView = this.getChildAt(rowIndex);
		TextView field;
		if (tempDetailRowView != null) {
			field = (TextView) tempDetailRowView.findViewById(R.id.label);
		} else {
			field = new TextView(getContext());
		}
		field.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.small_padding));

		tempDetailRowView = this.getChildAt(rowIndex);
		field = tempDetailRowView != null ? (TextView) tempDetailRowView.findViewById(R.id.label) : new TextView(
				getContext());
		field.setError(null);
		tempDetailRowView = this.getChildAt(rowIndex);
		field = tempDetailRowView != null ? (TextView) tempDetailRowView.findViewById(R.id.label) : new TextView(
				getContext());
		field.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_detail_view, 0);
	}

	/**
	 * Gets value of row with the specified id.
	 * 
	 * @param label
	 *            Id of the row
	 * @return String value of row
	 */
	public final String getRowStringValue(String label) {
		// An unknown id gives index -1 and throws ArrayIndexOutOfBoundsException; check hasRow
		// first.
		return (this.getFlatRows())[indexOfRow(label)].getStringValue();
	}

	/**
	 * Gets row by the specified id.
	 * 
	 * @param label
	 *            Id of the row to search for
	 * @return Row with given id
	 */
	public final AbstractDetailRow getRowById(String label) {
		int index = indexOfRow(label);
		if (this.rows != null && index >= 0) {
			return getFlatRows()[index];
		}
		return null;
	}

	/**
	 * Checks if row with specified id exists
	 * 
	 * @param label
	 *            Id of the row to search for
	 * @return true if row exists; false if row does not exist
	 */
	public final boolean hasRow(String label) {
		return indexOfRow(label) >= 0;
	}

	/**
	 * Styles all the rows
	 */
	public final void styleAllRows() {
		for (int i = 0; i < this.getFlatRows().length; i++) {
			styleRow(i);
		}
	}

	/**
	 * Gets row by the specified alias.
	 * 
	 * @param alias
	 *            Alias of the row to search for
	 * @return Row with given alias
	 */
	public final AbstractDetailRow getRowByAlias(String alias) {
		for (AbstractDetailRow curr : getFlatRows()) {
			// alias must be non-null; rows with a null alias never match.
			if (alias.equals(curr.getAlias())) {
				return curr;
			}
		}
		return null;
	}

	/**
	 * Collects all the rows even if they are nested.
	 * 
	 * @return array of rows
	 */
	public final AbstractDetailRow[] getFlatRows() {
		// Returns null when no rows were ever added. Empty groups add nothing.
		ArrayList<AbstractDetailRow> ret = new ArrayList();

		if (rows == null) {
			return null;
		}

		for (AbstractDetailRow r : rows) {
			collectRows(ret, r);
		}

		return ret.toArray(new AbstractDetailRow[ret.size()]);
	}

	private void collectRows(ArrayList<AbstractDetailRow> ret, AbstractDetailRow row) {
		// Walks depth-first, so nested groups flatten in declaration order.
		if (row instanceof DetailRowGroup) {
			for (Iterator iterator = ((DetailRowGroup) row).rows.iterator(); iterator.hasNext();) {
				collectRows(ret, (AbstractDetailRow) iterator.next());
			}
		} else {
			ret.add(row);
		}
	}
}
