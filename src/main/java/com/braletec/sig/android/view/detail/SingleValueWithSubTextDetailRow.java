/*
 * Shows a label with a sub text line beneath it in the detail_row_sltswt layout. The label is kept
 * to one ellipsized line unless the multiline constructor was used. The value starts empty and is
 * written later through setDisplayValue.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.quickpay.R;

public class SingleValueWithSubTextDetailRow extends AbstractDetailRow {
    /**
     * Constructs a new SingleValueWithSubTextDetailRow with the value given.
     * @param label the label text
     * @param subText the sub label text
     */
    public SingleValueWithSubTextDetailRow(final String label, final String subText)
    {
        super(label, "");
        this.subText= subText;
    }
    
    public SingleValueWithSubTextDetailRow(final String label, final String subText, byte multiline) {
    	// The byte argument only selects this constructor. Its value is ignored, and multi-line is
    	// always turned on.
    	this(label, subText);
        this.multiLine= true;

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
    	int layout = R.layout.detail_row_sltswt;
        // -1 marks no override and leaves the default layout.
        if(layoutOverride!= -1){
        	layout = layoutOverride;
        }
        return layout;
    }

    @Override
    protected void onRowViewCreated(Context context)
    {
    	try{
    		((TextView)rowView.findViewById(R.id.single_value_with_sub_text_detail_row_view)).setText(this.subText);
    		
        	TextView labelValueView = (TextView)rowView.findViewById(R.id.label);

        	// A long label is cut to one line ending in an ellipsis, while multi-line rows let it
        	// wrap.
        	if (!multiLine)
        	{
		        labelValueView.setSingleLine(true);
		        labelValueView.setEllipsize(TextUtils.TruncateAt.END);
        	}
    	}finally {
            // This runs in finally, so the row is tracked even when a view lookup above throws.
            BehaviorAnalyticsAspect.getInstance().trackDetailRow(this);
         }
    }

    private int layoutOverride = -1;
    private String subText;
    private boolean multiLine;

}
