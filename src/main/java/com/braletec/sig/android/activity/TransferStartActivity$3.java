package com.braletec.sig.android.activity;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import com.braletec.sig.android.view.detail.JPSpinnerDetailRow;

/**
 * Rebuilds the to list for the new from account. Below API 14, it re-enables the to spinner that
 * $4 disables.
 */
class TransferStartActivity$3 implements AdapterView.OnItemSelectedListener {
private TransferStartActivity activity;
    TransferStartActivity$3(TransferStartActivity activity) {
this.activity = activity;
}
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        activity.onFromAccountSelected(position);
        if (Build.VERSION.SDK_INT < 14) {
            JPSpinnerDetailRow toRow = activity.getPayToRow();
            JPSpinnerDetailRow.getSpinner(toRow).setEnabled(true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
