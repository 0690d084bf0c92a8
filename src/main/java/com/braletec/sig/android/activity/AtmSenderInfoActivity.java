/*
 * Shows the recipient's name, email and mobile number, plus the sender code, for the QuickPay
 * displayable transaction passed in the "quick_pay_transaction" intent extra.
 */
package com.braletec.sig.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.quickpay.IQuickPayDisplayableTransaction;

public class AtmSenderInfoActivity extends JPActivity {
    public AtmSenderInfoActivity() {
        super();
    }

    @Override
    public final void onCreateScreen(Bundle savedInstanceState) {
        this.inflateContentWithToolbar(R.layout.activity_atm_sender_info);
        // The sender code is written into the view with id atm_recipient_info_text_view_2, so the
        // sender layout must contain a view with that id.
        IQuickPayDisplayableTransaction transaction = ((IQuickPayDisplayableTransaction) this.getIntent().getSerializableExtra("quick_pay_transaction"));
        ((TextView) this.findViewById(R.id.atm_sender_info_text_view)).setText(transaction.getRecipient().getName());
        ((TextView) this.findViewById(R.id.atm_sender_info_text_view_3)).setText(transaction.getRecipient().getEmail());
        ((TextView) this.findViewById(R.id.atm_sender_info_text_view_2)).setText(transaction.getRecipient().getMobileNumber());
        ((TextView) this.findViewById(R.id.atm_recipient_info_text_view_2)).setText(transaction.getSenderCodeValue());
    }
}
