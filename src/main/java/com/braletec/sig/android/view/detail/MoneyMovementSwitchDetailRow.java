/*
 * Binds a Boolean to a SwitchCompat and reports toggles through the public changeListener. The
 * stored value is read only once, when the row view is created.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.quickpay.R;

public class MoneyMovementSwitchDetailRow extends AbstractDetailRow
{
    /**
     * Listener notified when the switch's checked state changes
     */
    public CompoundButton.OnCheckedChangeListener changeListener;
    
    @Override
    public void setDisplayValue (final Object displayValue)
    {
        // Only the stored value changes; a switch already on screen keeps its current state.
        value = (Boolean) displayValue;
    }

    /**
     * Constructor.
     * 
     * @param label
     *            the label displayed to the left of the Switch
     * @param value
     *            the Switch's checked state
     */
    public MoneyMovementSwitchDetailRow (final String label, final Boolean value)
    {
        super(label, value);
    }

    @Override
    protected void onRowViewCreated (Context context)
    {
        try
        {
            final SwitchCompat switchCompatView = (SwitchCompat) getRowView().findViewById(getValueViewId());
            // A null value shows the switch turned off.
            switchCompatView.setChecked(value != null ? (Boolean) value : false);
            // The listener is attached after setChecked, so setting the initial state does not
            // fire it. It must be assigned before view creation, because a later assignment does
            // not reach this switch.
            switchCompatView.setOnCheckedChangeListener(changeListener);
        }
        finally
        {
              BehaviorAnalyticsAspect.aspectOf();
              BehaviorAnalyticsAspect.trackDetailRow( this );
        }
    }

    @Override
    public int getLayout ()
    {
        return R.layout.money_movement_switch_detail_row;
    }
}
