package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.quickpay.R;

/**
 * Divider row with no label or value. It parcels no fields and skips accessibility setup.
 */
public class SeparatorDetailRow extends AbstractDetailRow implements Parcelable
{
    public SeparatorDetailRow()
    {
        super("", ""); // no label or value
        this.setLayout(R.layout.separator_detail_row);
    }
    
    @Override
    protected void onRowViewCreated(Context context)
    {
    	// Only records the row for analytics. There is no value to style.
    	BehaviorAnalyticsAspect.getInstance().trackDetailRow(this);
    }

    @Override
    protected void setAccessibility()
    {
        // do nothing for separator row
    }

    @Override
    protected void setSubViewContentDescription()
    {
        // do nothing for separator row
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents()
    {
        // No file descriptors or other special objects are written.
        return 0; // no special contents here
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(final Parcel out, final int flags)
    {
        // no variable fields to parcel up
    }

    @Override
    void setDisplayValue(Object value) {
        
        
    }
}
