package com.braletec.sig.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.braletec.sig.android.domain.quickpay.QuickPayAcceptMoneyTransaction;

/**
 * Shows the recipient code and name from the QuickPayAcceptMoneyTransaction in the
 * "quick_pay_transaction" extra.
 */
public class AtmRecipientInfoActivity extends JPActivity {
    public AtmRecipientInfoActivity() {
        super();
    }

    @Override
    public final void onCreateScreen(Bundle savedInstanceState) {
        this.inflateContentWithToolbar(2130968920);
        // An extra of another type fails this cast. A missing extra fails at the first getter
        // below.
        QuickPayAcceptMoneyTransaction transaction = ((QuickPayAcceptMoneyTransaction) this.getIntent().getSerializableExtra("quick_pay_transaction"));
        ((TextView) this.findViewById(2131690559)).setText(transaction.getRecipientCode());
        ((TextView) this.findViewById(2131690560)).setText(this.getString(2131232180) + transaction.getRecipient().getName());
    }
}
