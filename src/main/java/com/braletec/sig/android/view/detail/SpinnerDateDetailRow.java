package com.braletec.sig.android.view.detail;

import android.widget.Button;

import com.braletec.sig.android.quickpay.R;

/**
 * A SpinnerDateDetailRow with a date button.
 */
public class SpinnerDateDetailRow extends JPSpinnerDetailRow {

    /**
     * Constructs an SpinnerDetailRow with the given label, default selection and hint.
     *
     * @param label the label
     * @param defaultSelection the default selection id
     * @param hint the hint value
     */
    public SpinnerDateDetailRow(final String label, final String defaultSelection, String hint) {
        // defaultSelection becomes the row id, and hint is stored in the inherited field.
        super(label);
        super.setId(defaultSelection);
        this.hint = hint;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLayout() {
        return R.layout.date_spinner_detail_row;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValue() {
    	// The value is the label of the chosen delivery mode, not a date.
    	return getSpinnerLabel();
    }

	private String getSpinnerLabel() {
		// Position 1 means "deliver by". Every other position, including 0, means "deliver on".
		return getSpinner(this).getSelectedItemPosition() == 1 ?
                getString(R.string.deliver_by) :
                getString(R.string.deliver_on);
	}

    /**
     * Gets the date button
     * @return the date button.
     */
    public final Button getDateButton() {
        return (Button) rowView.findViewById(R.id.jp_date_button);
    }
    
    public final void setButtonDescription(String datePickerType){
    	// The label, date picker type and tap-to-change phrase are joined with no separator.
    	getDateButton().setContentDescription(getSpinnerLabel()+datePickerType + getString(R.string.tap_to_change));
    }

}
