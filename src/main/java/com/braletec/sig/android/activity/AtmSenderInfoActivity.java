package com.braletec.sig.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.braletec.sig.android.domain.quickpay.IQuickPayDisplayableTransaction;

/**
 * Shows the recipient's name, email and mobile number plus the sender code of the transaction in
 * "quick_pay_transaction".
 */
public class AtmSenderInfoActivity extends JPActivity {
    public AtmSenderInfoActivity() {
        super();
    }

    @Override
    public final void onCreateScreen(Bundle savedInstanceState) {
        this.inflateContentWithToolbar(2130968921);
        // Only the IQuickPayDisplayableTransaction interface is required, so any implementing
        // transaction can be shown here. A missing extra fails at the first getter.
        IQuickPayDisplayableTransaction transaction = ((IQuickPayDisplayableTransaction) this.getIntent().getSerializableExtra("quick_pay_transaction"));
        ((TextView) this.findViewById(2131690440)).setText(transaction.getRecipient().getName());
        ((TextView) this.findViewById(2131690562)).setText(transaction.getRecipient().getEmail());
        ((TextView) this.findViewById(2131690561)).setText(transaction.getRecipient().getMobileNumber());
        ((TextView) this.findViewById(2131690560)).setText(transaction.getSenderCodeValue());
    }
}
