package com.braletec.sig.android.quickpay.util;

import android.graphics.drawable.Drawable;

import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.uicore.view.AmountView;

public class QuickPayUiUtil {

    /**
     * Shows an error on the amount field with an exclamation icon beside the message.
     */
    public static void showAmountError(AmountView amountView, String message) {
        // build an exclamation point icon for the error message
        Drawable errorIcon = amountView.getResources().getDrawable(R.drawable.ic_exclamation_point);
        // setError draws the icon using the bounds already set on it. Without this line the icon
        // would have no size and would not appear.
        errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());

        // show the error on the amount view with the provided message
        amountView.setError(message, errorIcon);
    }

}
