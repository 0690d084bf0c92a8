/*
 * A row that flips between two label/value pairs. The constructor stores the first pair and wires
 * a click listener; on each click it sends the caller's callback a Message whose data is the
 * extras bundle, with this row's id added under ROW_ID. setToggleData supplies the second pair,
 * and toggle swaps which pair the label and value views show. onRowViewCreated draws the pair for
 * the current state. That state survives through onSaveInstanceState and onRestoreInstanceState as
 * a single boolean in a Bundle.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.quickpay.R;

import java.io.Serializable;

public class TogglableDetailRow extends AbstractDetailRow<DetailRow, String> implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private boolean isToggled = false;
    public static final String ROW_ID = "ROW_ID";

    private String label1;
    private String value1;
    private String label2;
    private String value2;

    /**
     * Transient, so it is left out when the row is serialized. The click listener writes ROW_ID
     * into it, so it must be non-null by the time the row is clicked.
     */
    private transient Bundle extras;

    public TogglableDetailRow(String label, String value, final Handler.Callback callback, Bundle extras) {
        super(label, value);

        this.allowMultiLineText(true);

        this.extras = extras;
        label1 = label;
        value1 = value;
        setLabel(label);

        // assign this object to be used in the inner anonymous class
        final TogglableDetailRow row = this;

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.aspectOf().trackViewClick(v);
                Message message = new Message();
                // The same bundle is reused on every click, so ROW_ID is overwritten each time
                // rather than added again.
                row.extras.putString(ROW_ID, row.getId());
                message.setData(row.extras);
                callback.handleMessage(message);
            }
        });

        setLayout(R.layout.row_view_togglable_one_line);
    }

    public void setToggleData(String label2, String value2) {
        this.label2 = label2;
        this.value2 = value2;
    }

    public TextView getLabelView() {
        return (TextView) rowView.findViewById(R.id.label);
    }

    public TextView getValueView() {
        return (TextView) rowView.findViewById(this.valueViewId);
    }

    @Override
    void setDisplayValue(String value) {
        // no-op
    }

    @Override
    protected void onRowViewCreated(Context context) {
        try {
            TextView labelView = this.getLabelView();
            context.getResources();
            labelView.setTextColor(-15562686);
            TextView valueView = this.getValueView();
            context.getResources();
            valueView.setTextColor(-12500926);

            // Picks the pair for the current state, so a row view created after a toggle or a
            // restore shows the second pair.
            setItemLabel(this.isToggled ? label2 : label1);
            setItemValue(this.isToggled ? value2 : value1);

        } finally {
            BehaviorAnalyticsAspect.aspectOf().trackDetailRow(this);
        }
    }

    public TogglableDetailRow setItemLabel(String text) {
        setLabel(text);
        TextView labelView = (TextView) rowView.findViewById(R.id.label);

        labelView.setText(text);

        return this;
    }

    /**
     * Other newlines are left as they are, and Html.fromHtml treats them as plain whitespace. A
     * null text throws at replaceAll.
     */
    public TogglableDetailRow setItemValue(String text) {
        // turn a line break after a closing parenthesis into <br/>
        text = text.replaceAll("[)]\n", ")<br/>");

        // The text is parsed as HTML, so the inserted <br/> shows as a line break, while the
        // stored value keeps the markup.
        this.getValueView().setText(Html.fromHtml(text));
        setValue(text);

        return this;
    }

    public void toggle() {
        this.isToggled = !isToggled;
        setItemLabel(isToggled ? label2 : label1);
        setItemValue(isToggled ? value2 : value1);
    }

    /**
     * True when either part of the second pair was set, even if the other part is still null.
     */
    public boolean hasDataToToggleToSet() {
        return label2 != null || value2 != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // no-op
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Only the toggle flag is saved, under "toggle_state", the key onRestoreInstanceState
        // reads back.
        bundle.putBoolean("toggle_state", this.isToggled);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        if (state instanceof Bundle) {
            // The saved flag is inverted here and toggle() flips it back, which restores the flag
            // and redraws the label and value views in one step. For example, a saved true becomes
            // false here, then toggle makes it true and shows label2 and value2. rowView must
            // already exist for that redraw.
            this.isToggled = !((Bundle) state).getBoolean("toggle_state", false);
            toggle();
        }
    }
}
