/*
 * Shows a payee name and, when a detail string exists, a tappable detail area whose click passes
 * actionParam to the confirmation activity's handleContactAction. The constructor stores the row
 * value as the name and turns a null detail into an empty string. onRowViewCreated then reads that
 * string to show or hide the area. setAccessibility installs a delegate that rebuilds the row's
 * spoken description from the on-screen texts on every accessibility action.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.activity.quickpay.QuickPaySendMoneyConfirmationActivity;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.StringUtil;

public class PayeeContactDetailRow extends AbstractDetailRow<PayeeContactDetailRow, Object>
{
    private String name;
    private String detail;

    private String actionParam;
    /**
     * Receives contact actions from the detail area's click handler.
     */
    private QuickPaySendMoneyConfirmationActivity activity;

    @Override
    void setDisplayValue(final Object displayValue)
    {

    }

    /**
     * Constructor.
     *
     * @param label  the label to be displayed to the left of the value
     * @param value  the actual value of the detail row, not necessarily what is displayed
     * @param detail pass a detail string to override the default blank
     */
    public PayeeContactDetailRow(String label, String value, String detail, String actionParam,
                                 final QuickPaySendMoneyConfirmationActivity activity)
    {
        super(label, value);
        this.name = value;
        this.detail = detail;
        this.actionParam = actionParam;
        this.activity = activity;
        // An empty detail makes onRowViewCreated hide the action area.
        if (detail == null) this.detail = "";
    }

    @Override
    public int getLayout()
    {
        return R.layout.payee_item_detail_row;
    }

    /**
     * Sets the name and detail fields.
     */
    @Override
    protected void onRowViewCreated(Context context)
    {
        try
        {
            final TextView nameTxt = (TextView) rowView.findViewById(R.id.payee_name_value_txt);
            nameTxt.setText(name);

            final LinearLayout actionLinearLayout = (LinearLayout) rowView.findViewById(R.id.ll_detail);
            final TextView detailTxt = (TextView) rowView.findViewById(R.id.detail_or_null);

            if (StringUtil.isNotEmpty(detail))
            {
                detailTxt.setText(detail);
                actionLinearLayout.setVisibility(View.VISIBLE);
                actionLinearLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                          BehaviorAnalyticsAspect.aspectOf();
                          BehaviorAnalyticsAspect.trackViewClick(v);

                        // With a null actionParam the click is tracked but triggers nothing else.
                        if (actionParam != null)
                        {
                            activity.handleContactAction(actionParam);
                        }
                    }
                });

                // The description reads the edit text, then a comma, then the detail.
                actionLinearLayout.setContentDescription(getString(R.string.quick_pay_action_edit) + ", " + detail);
            }
            else
            {
                actionLinearLayout.setVisibility(View.GONE);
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
            final PayeeContactDetailRow row = this;
            ViewCompat.setAccessibilityDelegate(rowView, new AccessibilityDelegateCompat()
            {
                @Override
                public boolean performAccessibilityAction(View host, int action, Bundle args)
                {
                    super.performAccessibilityAction(host, action, args);
                    // Texts are read from the views at action time, not from the fields, so the
                    // description matches what is displayed.
                    String detailOrNull = ((TextView)host.findViewById(R.id.detail_or_null)).getText().toString();
                    String name = ((TextView)host.findViewById(R.id.payee_name_value_txt)).getText().toString();
                    String text = null;
                    if (StringUtil.isNotEmpty(detailOrNull))
                    {
                        text = name + ", " + getString(R.string.quick_pay_action_edit) + ", " + detailOrNull;
                    }
                    else
                    {
                        text = name;
                    }
                    if (text != null)
                    {
                        // Only the name and detail part is lowercased, and the label keeps its
                        // case. For example, label Recipient, name Rent Fund and an empty detail
                        // give "Recipient, rent fund".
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
