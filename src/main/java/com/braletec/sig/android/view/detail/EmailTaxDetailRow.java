/*
 * Builds a detail row with two alternative edit fields sharing one layout: a formatted field that
 * runs a TaxTextFormatWatcher, and a plain field shown with a visible label. onRowViewCreated
 * caches the label and both fields. It must run before setEmailSelected, setDisplayValue or the
 * accessibility setup, because those use the cached views. The public emailSelected flag decides
 * which field getValue, setValue and isValid read, and setEmailSelected switches the visible field
 * and moves focus. When the flag is true the text is checked as a tax id, and when it is false it
 * is checked as an email address.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.util.text.TaxTextFormatWatcher;

public class EmailTaxDetailRow extends AbstractDetailRow
{
    private Context rowContext;
    private TextView labelView;
    // Text changed listeners
    private TaxTextFormatWatcher taxFormatWatcher;
    // View mode components
    private EditText formattedEditText;
    /**
     * Alternate field, found through plainFieldViewId. It alone gets the row hint, the
     * required-field watcher and the accessibility delegate.
     */
    private EditText plainEditText;
    private int plainFieldViewId = R.id.plain_value;
    // View mode flag - true shows the formatted field, false the plain field
    public boolean emailSelected = true;

    /**
     * Constructor.
     * 
     * @param label
     *            the label to be displayed to the left of the value
     * @param value
     *            the actual value of the detail row, not necessarily what is displayed
     */

    public EmailTaxDetailRow(final String label, final String value)
    {
        super(label, value);
        this.label = label;
        this.value = value;
    }

    @Override
    void setDisplayValue(final Object displayValue)
    {
        // Writes the label view, not an edit field. labelView stays null until onRowViewCreated
        // runs, and a value that is not a String fails the cast.
        labelView.setText((String) displayValue);
    }

    @Override
    public int getLayout()
    {
        return R.layout.edittext_detail_row;
    }

    @Override
    public Object getValue()
    {
        // Reads whichever field the current mode selects, so the same row returns different text
        // after setEmailSelected flips the flag.
        return getActiveEditText().getText().toString();
    }

    @Override
    public void setValue(final Object newValue)
    {
        getActiveEditText().setText((String) newValue);
    }

    /**
     * Returns the edit text of the current mode (formatted/plain)
     */
    public final EditText getActiveEditText()
    {
        // Looks the field up on each call instead of using the cached references, so rowView must
        // already exist. valueViewId names the formatted field and plainFieldViewId the plain one.
        return emailSelected ? (EditText) rowView.findViewById(valueViewId)
                : (EditText) rowView.findViewById(plainFieldViewId);
    }

    @Override
    public boolean isValid()
    {
        String val = getActiveEditText().getText().toString();

        // True pairs the formatted field with the tax id check, and false pairs the plain field
        // with the email check.
        return emailSelected ? StringUtil.isValidTaxId(val) : StringUtil.isValidEmail(val);
    }

    @Override
    protected void onRowViewCreated(Context context)
    {
        // Tracking sits in finally, so the row is reported to analytics even if a lookup or cast
        // here throws.
        try
        {
            rowContext = context;
            labelView = (TextView) getRowView().findViewById(R.id.label);
            formattedEditText = (EditText) getRowView().findViewById(valueViewId);
            plainEditText = (EditText) getRowView().findViewById(plainFieldViewId);
            labelView.setText(label);
            // The plain field starts with the row hint. applyEmailMode(false) later replaces it
            // with the email hint resource.
            plainEditText.setHint(hint);
            taxFormatWatcher = new TaxTextFormatWatcher();
            // Only the formatted field is watched, so tax formatting applies in that mode alone.
            formattedEditText.addTextChangedListener(taxFormatWatcher);         
        }
        finally
        {
              BehaviorAnalyticsAspect.aspectOf();
              BehaviorAnalyticsAspect.trackDetailRow( this );
        }
    }

    /**
     * Applies the specified mode to the layout
     * 
     * @param valueSelected
     *            true = formatted field, false = plain field
     */
    public final void setEmailSelected(boolean valueSelected)
    {
        emailSelected = valueSelected;
        // Visibility is applied before focus so that focus lands on a field that is now shown. A
        // row that is GONE only drops focus from the active field.
        applyEmailMode(emailSelected);

        if (getRowView().getVisibility() == View.GONE)
        {
            getActiveEditText().clearFocus();
        }
        else
        {
            getActiveEditText().requestFocus();
        }
    }

    private void applyEmailMode(boolean valueSelected)
    {
        // Formatted field selected
        if (valueSelected)
        {
            labelView.setVisibility(View.GONE);
            formattedEditText.setVisibility(View.VISIBLE);
            plainEditText.setVisibility(View.GONE);
            formattedEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        else
        {
            labelView.setVisibility(View.VISIBLE);
            // Replaces the label text set in onRowViewCreated. The formatted mode only hides the
            // label, so this text remains after switching back.
            labelView.setText("Email address");
            plainEditText.setHint(R.string.quick_pay_recipients_email_hint);
            plainEditText.setVisibility(View.VISIBLE);
            plainEditText.setCursorVisible(true);
            formattedEditText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setSubViewContentDescription()
    {
    	final EmailTaxDetailRow row = this;
    	// The description is rebuilt on every accessibility action from the current plain text, so
    	// it follows edits. It joins the label, the text_is_a string, the plain text and the hint
    	// with no other separators.
    	ViewCompat.setAccessibilityDelegate(plainEditText, new AccessibilityDelegateCompat() {
    		@Override
				public boolean performAccessibilityAction(View host, int action, Bundle args) {
					super.performAccessibilityAction(host, action, args);
						String hint = row.getHint();
						host.setContentDescription(row.getLabel() + EmailTaxDetailRow.getString(R.string.text_is_a) + row.plainEditText.getText().toString() + hint);
					// Returns true whatever the base call reported.
					return true;
				}
    	});
    }

    /**
     * Attach the RFValidation listener to the plain edit text field, if required.
     * 
     * @param commonListener
     *            the text watcher
     */
    @Override
    public void attachRequiredKeyListener(DetailViewRequiredFieldValidator.RequiredFieldTextWatcher commonListener)
    {
        // Only the plain field gets the required-field watcher, so text typed into the formatted
        // field never reaches it.
        if (getIsRequiredOrRequiredCustom())
        {
            plainEditText.addTextChangedListener(commonListener);
        }
    }
}
