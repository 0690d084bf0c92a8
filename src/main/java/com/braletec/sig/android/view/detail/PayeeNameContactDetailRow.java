/*
 * Shows a payee name with an optional subtitle beneath it, and hides the subtitle when it is
 * empty. The constructor stores the row value as the name and turns a null subtitle into an empty
 * string. setAccessibility sets the row description on every accessibility action from the texts
 * of the two views, prefixed by the label.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.StringUtil;

public class PayeeNameContactDetailRow extends AbstractDetailRow
{
    /**
     * Kept after creation; the accessibility delegate reaches the same view through host instead.
     */
    private TextView nameTxt;
    private String name;
    private String subtitle;

    @Override
    void setDisplayValue(final Object displayValue)
    {

    }

    /**
     * Constructor.
     *
     * @param label   the label to be displayed to the left of the value
     * @param value   the actual value of the detail row, not necessarily what is displayed
     * @param subtitle pass a detail string to override the default blank
     */
    public PayeeNameContactDetailRow(String label, String value, String subtitle)
    {
        super(label, value);
        this.name = value;
        this.subtitle = subtitle;
        // An empty subtitle makes onRowViewCreated hide its view.
        if (subtitle == null) this.subtitle = "";
    }

    @Override
    public int getLayout()
    {
        return R.layout.payee_name_contact_detail_row;
    }

    /**
     * Sets the name and subtitle fields.
     */
    @Override
    protected void onRowViewCreated(Context context)
    {
        try
        {
            nameTxt = (TextView) rowView.findViewById(R.id.payee_name_value_txt);
            nameTxt.setText(name);

            final TextView subtitleTxt = (TextView) rowView.findViewById(R.id.payee_name_subtitle_txt);
            if (StringUtil.isNotEmpty(subtitle))
            {
                subtitleTxt.setText(subtitle);
                subtitleTxt.setVisibility(View.VISIBLE);
            }
            else
            {
                // GONE leaves no space for the subtitle line.
                subtitleTxt.setVisibility(View.GONE);
            }
        }
        finally
        {
              BehaviorAnalyticsAspect.aspectOf();
              BehaviorAnalyticsAspect.trackDetailRow( this );
        }
    }

    @Override
    protected void setAccessibility()
    {
        if (rowView != null)
        {
            final PayeeNameContactDetailRow row = this;
            ViewCompat.setAccessibilityDelegate(rowView, new AccessibilityDelegateCompat()
            {
                @Override
                public boolean performAccessibilityAction(View host, int action, Bundle args)
                {
                    super.performAccessibilityAction(host, action, args);
                    // The subtitle text is joined even when it is empty or hidden, so an empty
                    // subtitle leaves a trailing comma and space. For example, label Pay to, name
                    // Rent Fund and no subtitle give "Pay to, rent fund, ".
                    String text = ((TextView)host.findViewById(R.id.payee_name_value_txt)).getText().toString() +
                            ", " + ((TextView)host.findViewById(R.id.payee_name_subtitle_txt)).getText().toString();
                    if (text != null)
                    {
                        // The label keeps its case, while the joined view texts are lowercased.
                        host.setContentDescription(row.getLabel() + ", " + text.toLowerCase());
                    }
                    else
                    {
                        host.setContentDescription(row.getLabel());
                    }
                    // Returns true whatever the base call reported.
                    return true;
                }
            });
        }
    }
}
