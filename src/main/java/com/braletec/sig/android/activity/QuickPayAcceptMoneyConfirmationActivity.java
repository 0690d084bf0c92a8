/*
 * Shows the result of an accepted payment: the amount with an animated dollar sign, the
 * transaction details, and an optional funds-availability footnote. Both the transaction and the
 * details come from intent extras, which QuickPayAcceptMoneyVerifyActivity's task fills in after a
 * successful submit.
 */
package com.braletec.sig.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.LabeledValue;
import com.braletec.sig.android.domain.quickpay.QuickPayAcceptMoneyTransaction;
import com.braletec.sig.android.domain.quickpay.QuickPayTransactionActivityItem;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.view.QuickPayLegacyDetailView;

@MoveMoneyFlow
public class QuickPayAcceptMoneyConfirmationActivity extends QuickPayConfirmationActivity {
    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        setContentLayout(R.layout.qp_accept_money_confirmation_screen);
        // The transaction was already marked submitted, and given its status and accepted date,
        // before it was placed in this extra.
        QuickPayAcceptMoneyTransaction transaction = (QuickPayAcceptMoneyTransaction) getIntent().getSerializableExtra("quick_pay_transaction");

        setTitle(R.string.qp_accept_confirm_title);

        findViewById(R.id.quick_pay_body_general_info).setVisibility(View.VISIBLE);

        TextView amount = (TextView) findViewById(R.id.amount);
        // Dollar formats the raw amount value for display.
        amount.setText(new Dollar(transaction.getAmountValue()).formatted());

        Animation dollarZoom = AnimationUtils.loadAnimation(this.getApplicationContext(),
                R.anim.quick_pay_amount_zoom);
        View dollar = findViewById(R.id.dollar_sign);
        dollar.startAnimation(dollarZoom);

        // The detail view is built from the same transaction and appended to the static text area.
        QuickPayLegacyDetailView detailView = new QuickPayLegacyDetailView(getBaseContext(), transaction,
                (ChaseApplication) getApplication());
        ((ViewGroup) findViewById(R.id.complete_static_text_area)).addView(detailView);

        resetTimeout();
    }


    /**
     * Calls super and openQuickPayActivityList before reading the footnote. Here quick_pay_details
     * is a single item, unlike the list the verify screen reads under the same key.
     */
    @Override
    protected final void loadArguments() {
        super.loadArguments();
        openQuickPayActivityList();

        // Show the funds availability footnote from the transaction details
        QuickPayTransactionActivityItem details = (QuickPayTransactionActivityItem) getIntent().getExtras().getSerializable("quick_pay_details");
        // A missing details object or a missing message skips the footnote. Only the message value
        // is shown, without its label.
        if (details != null) {
            LabeledValue footnote = details.getFundsAvailabilityMessage();
            if (footnote != null) {
                showFootnote(footnote.getValue());
            }
        }
    }
}
