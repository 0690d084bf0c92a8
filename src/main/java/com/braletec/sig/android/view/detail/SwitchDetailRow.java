/*
 * Shows a boolean as a switch. isSwitchOn reads the live switch when the row view has one, and
 * otherwise falls back to the stored value. onRowViewCreated pushes that value into the switch and
 * attaches changeListener. getLayout uses the override layout when one is set.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.quickpay.R;

public class SwitchDetailRow extends AbstractDetailRow {
    /**
     * Zero means no override, so getLayout returns the default switch layout.
     */
    int layoutOverride = 0;
    CompoundButton.OnCheckedChangeListener changeListener;

    public SwitchDetailRow(Boolean aBoolean) {
        super(R.id.schedule_transaction_detail, aBoolean);
    }

    public final boolean isSwitchOn() {
        Boolean switchToggleValue;

        CompoundButton switchToggle = (SwitchCompat) getRowView().findViewById(getValueViewId());


        if (switchToggle != null) {
            switchToggleValue = switchToggle.isChecked();

        } else {
            // When the row view holds no switch with the value id, a null stored value counts as
            // off.
            switchToggleValue = value != null ? (Boolean) value : false;

        }

        return switchToggleValue;
    }

    @Override
    protected void onRowViewCreated(Context context) {
        try {
            CompoundButton valueView = (SwitchCompat) getRowView().findViewById(getValueViewId());
            valueView.setChecked(isSwitchOn());
            valueView.setOnCheckedChangeListener(changeListener);

        } finally {
            // In finally, so the row is tracked even when the lookup or the setup above throws.
            BehaviorAnalyticsAspect.aspectOf().trackDetailRow(this);

        }
    }

    @Override
    public void setDisplayValue(Object value) {
        this.value = (Boolean) value;

    }

    @Override
    public int getLayout() {
        // For example, 0 gives the switch layout, and any non-zero resource id is returned as it
        // is.
        return layoutOverride != 0 ? layoutOverride : R.layout.row_view_switch;

    }
}
