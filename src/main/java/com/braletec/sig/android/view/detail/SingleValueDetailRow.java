package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.view.CustomFontFactory;

/**
 * Displays a single string value.
 * The text size and color of the value can be customized, as well as whether it is bolded.
 */
public class SingleValueDetailRow extends AbstractDetailRow<SingleValueDetailRow, Object> implements Parcelable
{
	private boolean bold = false;
	/**
	 * -1 selects the default layout, and 0 selects the alternate one.
	 */
	private int layoutStyle = -1;
	private boolean highlighted = false;
	private CustomFontFactory fontFactory;

    /**
     * Constructs a new SingleValueDetailRow with the value given.
     * @param value the value to display.
     */
    public SingleValueDetailRow(final String value, CustomFontFactory fontFactory)
    {
        super("", value);
        this.fontFactory = fontFactory;
    }
    
    /**
     * Constructs a new SingleValueDetailRow with the value given, and uses a
     * a different layout for the row.
     * @param value the value to display.
     */
    public SingleValueDetailRow(final String value, CustomFontFactory fontFactory, byte altStyle)
    {
        super("", value);
        this.layoutStyle = 0;
        this.fontFactory = fontFactory;
    }
    
    /**
     * Constructs a new SingleValueDetailRow with the value given.
     * @param value the value to display.
     */
    public SingleValueDetailRow(final String value, final String highlighted, CustomFontFactory fontFactory)
    {
        super("", value);
        this.fontFactory = fontFactory;
        
        // Any non-null marker makes the value bold. The match is case-insensitive: "highlight"
        // adds blue, "alert" adds red, and any other string only bolds.
        if (highlighted != null)
        {
        	this.bold = true;
        	
        	if ("highlight".equalsIgnoreCase(highlighted))
        		this.withValueColor(R.color.blue_highlight);
        	else if ("alert".equalsIgnoreCase(highlighted))
        		this.withValueColor(R.color.red_alert);
        }
    }
    
    @Override
    public void setDisplayValue(Object value) {
        String datum = (String) value;
        ((TextView)rowView.findViewById(valueViewId)).setText(datum);
    }
    
    /**
     * Get the layout for this account detail row
     * 
     * @return the layout
     */
    @Override
    public int getLayout()
    {
    	int layout = R.layout.detail_row_sv;
    	switch (layoutStyle)
    	{
    		// Only layoutStyle 0 changes the layout. The fall-through into default just breaks.
    		case 0: layout = R.layout.detail_row_sv_alt;
    		default: break;
    	}
    	
        return layout;
    }
    
    public final TextView getValueView()
    {
    	return ((TextView) rowView.findViewById(valueViewId));
    }
    

    @Override
    protected void onRowViewCreated(Context context)
    {    
    	try {
    		// NO_VALUE means no color was set, so the layout's color is kept.
    		if (this.getValueColorResId() != NO_VALUE)
    		(
    				(TextView) this.rowView.findViewById(this.valueViewId))
    				.setTextColor(
    						context.getResources().getColor(this.getValueColorResId()));
    		
    		// A negative size keeps the size defined by the layout.
    		if (this.textSizeInSp >= 0)
    		{
    			((TextView) this.rowView.findViewById(this.valueViewId)).setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSizeInSp);
    		}
    		
    		// The bold face is looked up in fontFactory by name, so the factory must be set
    		// whenever bold is true.
    		if (this.bold)
    		{
    			((TextView) this.rowView.findViewById(this.valueViewId)).setTypeface(fontFactory.typefaces.get("OpenSans-Bold"));
    		}
    	}finally {
            BehaviorAnalyticsAspect.getInstance().trackDetailRow(this);
         }
    }
    
    public final TextView getValueTextView()
    {
    	return (TextView) rowView.findViewById(valueViewId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(final Parcel out, final int flags)
    {
        // we have no additional fields to add beyond what the superclass holds
    }

    /**
     * The description is set only when an accessibility action runs. It holds the "important"
     * prefix when flagged, then the label, but not the value.
     */
    @Override
    protected void setAccessibility() {
    	// set the content description of the single value detail row
        if (rowView != null) {
            final SingleValueDetailRow row= this;
            ViewCompat.setAccessibilityDelegate(rowView,
                    new AccessibilityDelegateCompat(){
                @Override
                public boolean performAccessibilityAction(View host,
                        int action, Bundle args)
                {
                    super.performAccessibilityAction(host, action, args);
                    String label = "";
                    if(row.isImportant()){
                        label = getString(R.string.important);
                    }
                    host.setContentDescription(label+row.getLabel());
                    // Returns true whatever the superclass returned.
                    return true;
                }
            });
            setSubViewContentDescription();
        }
    }
   
}
