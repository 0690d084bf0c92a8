/*
 * Shows the recipient code and the recipient's name for the accepted QuickPay transaction passed
 * in the "quick_pay_transaction" intent extra, under a toolbar layout.
 */
package com.braletec.sig.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.quickpay.QuickPayAcceptMoneyTransaction;

public class AtmRecipientInfoActivity extends JPActivity {
    public AtmRecipientInfoActivity() {
        super();
    }

    @Override
    public final void onCreateScreen(Bundle savedInstanceState) {
        this.inflateContentWithToolbar(R.layout.activity_atm_recipient_info);
        // The extra must be a QuickPayAcceptMoneyTransaction that has a recipient. A missing
        // extra, or one of another type, fails here or on the next lines.
        QuickPayAcceptMoneyTransaction transaction = ((QuickPayAcceptMoneyTransaction) this.getIntent().getSerializableExtra("quick_pay_transaction"));
        ((TextView) this.findViewById(R.id.atm_recipient_info_text_view)).setText(transaction.getRecipientCode());
        ((TextView) this.findViewById(R.id.atm_recipient_info_text_view_2)).setText(this.getString(R.string.atm_recipient_info_text) + transaction.getRecipient().getName());
    }
}
