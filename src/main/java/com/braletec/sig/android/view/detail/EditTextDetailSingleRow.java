/*
 * Builds an editable detail row from a single-column layout. Once the row view exists,
 * onRowViewCreated copies the hint and label onto the value view and sets up input and formatting.
 * It then shows an optional message or icon, applies highlight handling, and may hide an extra
 * element, all based on fields set before creation. Analytics tracking runs in a finally block, so
 * it happens even if configuration throws.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.StringUtil;

/**
 * Detail row with an editable text value and an optional message
 */
public class EditTextDetailSingleRow extends EditTextDetailRow {
    /**
     * Read only in onRowViewCreated, so changing it after the row view is built has no effect
     * here.
     */
    public boolean hideExtraView;

    public EditTextDetailSingleRow(String label, String hint) {
        super(label, hint);
        this.hideExtraView = false;
    }

    /**
     * The message is only stored here; it is shown during view creation if it is not blank.
     */
    public EditTextDetailSingleRow(String label, String hint,
                                   String message) {
        super(label, hint);
        hideExtraView = false;
        messageText = message;
    }

    @Override
    public int getLayout() {
        return R.layout.detail_edit_text_single_column;
    }

    @Override
    protected void onRowViewCreated(Context context) {
        try {
            String label = getLabel();

            getValueView().setHint(hint);
            getValueView().setContentDescription(label);

            // A blank label leaves the value view's tag as it was.
            if (StringUtil.isNotBlank(label)) {
                getValueView().setTag(label);
            }

            configureInput();
            addFormattingWatcher();

            TextView messageView = (TextView) rowView.findViewById(R.id.message);
            // With a blank message the message view keeps whatever visibility the layout gives it.
            if (StringUtil.isNotBlank(messageText)) {
                messageView.setText(messageText);
                messageView.setVisibility(View.VISIBLE);
                messageView.setContentDescription(messageText);
            }

            if (hasIcon) {
                rowView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.icon).setBackgroundResource(iconResId);
                if (frameDescription != null) {
                    rowView.findViewById(R.id.icon).setContentDescription(frameDescription);
                }
            }

            if (highlighted) {

                // For formatType 9, a highlighted row shows the highlight view and switches to
                // e-mail text input, replacing any input type set earlier. Other types instead
                // zero the value frame's margins.
                if (formatType == 9) {
                    rowView.findViewById(R.id.highlight).setVisibility(View.VISIBLE);
                    // text input class with the e-mail address text variation
                    getValueView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                } else {
                    RelativeLayout viewFrame = (RelativeLayout) rowView.findViewById(R.id.value_frame);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewFrame.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    viewFrame.setLayoutParams(params);
                }

            }

            if (hideExtraView) {
                RelativeLayout detailElement = (RelativeLayout) rowView.findViewById(R.id.detail_element);
                detailElement.setVisibility(View.GONE);
            }

        } finally {
            // Placed in finally so the row is tracked even when a lookup or cast above throws.
            BehaviorAnalyticsAspect.aspectOf();
            
            BehaviorAnalyticsAspect.trackDetailRow(this);
        }
    }
}
