package com.braletec.sig.android.activity;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.fragment.dialogs.TransfersDialogUtil;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.view.detail.JPSpinnerDetailRow;

/**
 * Guard on the to spinner. Without a valid from selection, it shows a dialog and returns true so
 * the to list does not open. Below API 14, it also disables the spinner.
 */
public class TransferStartActivity$4 implements View.OnTouchListener {
private TransferStartActivity activity;
    private final JPSpinnerDetailRow fromRow;
TransferStartActivity$4(TransferStartActivity activity, JPSpinnerDetailRow row) {
this.activity = activity;
fromRow = row;
}

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        BehaviorAnalyticsAspect.getInstance();
        BehaviorAnalyticsAspect.trackTouchEvent(view, motionEvent);
        if (!fromRow.hasValidSelection()) {
            ChaseDialogFragment.show(TransfersDialogUtil.beforeToAccountDialog(), activity);
            if (Build.VERSION.SDK_INT < 14) {
                JPSpinnerDetailRow toRow = activity.getPayToRow();
                JPSpinnerDetailRow.getSpinner(toRow).setEnabled(false);
            }
            return true;
        }
        return false;
    }
}
