/*
 * Shows the confirmation screen after a wire is added. Creation inflates the layout, ends the
 * customer transaction and, on a first launch only, slides in the completion view. Each resume
 * reads the wire from the intent's "transaction_object" extra and passes it to showTransaction.
 * displayTransaction fills the detail rows, the buttons and the amount from the transaction field.
 */
package com.braletec.sig.android.activity.wire;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.AbstractTransactionCompleteActivity;
import com.braletec.sig.android.activity.MoveMoneyFlow;
import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.domain.WireTransaction;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.AccountNameMaskDetailRow;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.DetailView;

/**
 *  Wire Transaction Complete page.
 * 
 */
@MoveMoneyFlow
public class WireAddCompleteActivity extends AbstractTransactionCompleteActivity<WireTransaction> {

	@Override
	public final void onAuthenticatedCreate(Bundle savedInstanceState) {
		super.onAuthenticatedCreate(savedInstanceState);

		inflateContentWithToolbar(R.layout.mb_wire_add_complete);
		setTitle(R.string.wire_add_complete_title);

		CustomerTransactionManager.endTransaction();
		setDrawerKey("wires");
		
		// A saved state is present when the screen is recreated, for example after rotation, so
		// skipping the animation then keeps the slide-in from replaying.
		if (savedInstanceState == null) {
	        // Load the animation from XML and apply it to the completion view.
	        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mb_slide_in_right);
	        View buttonView = findViewById(R.id.txtComplete);
	        buttonView.startAnimation(anim);
	    }
	}

	@Override
	protected final void onAuthenticatedResume() {
		super.onAuthenticatedResume();
		// The wire is read on every resume. The intent extras must be non-null and hold a
		// WireTransaction under this key, or this line throws.
		showTransaction((WireTransaction) getIntent().getExtras().getSerializable("transaction_object"), true);
		onDetailsLoaded();
	}

	@Override
	protected final void displayTransaction(boolean isSubmitted) {
		DetailView details = (DetailView) findViewById(R.id.transaction_details);
		// Reads the transaction field held by the base class. The rows appear in the order listed,
		// each followed by a separator.
		WireTransaction wire = this.transaction;
		details.setRows(
				new DetailRow(R.string.wire_refNumber, wire.getTransactionId()).withSeparator(),
				new AccountNameMaskDetailRow(getString(com.braletec.sig.android.quickpay.R.string.recipient), wire.getPayeeNickName(), wire.getToAccountMask()).withSeparator(),
				new AccountNameMaskDetailRow(getString(R.string.from), wire.getFromAccountNickname(), wire.getFromAccountMask()).withSeparator(),
				new DetailRow(R.string.amount, wire.getAmount().formatted()).withSeparator(),
				new DetailRow(R.string.deliver_by, StringUtil.formatDate(wire.getDeliverByDate())).withSeparator(),
				new DetailRow(R.string.status, wire.getStatus()).withSeparator(),
				new DetailRow(R.string.message_to_recipient, wire.getRecipientMessage()).withSeparator(),
				new DetailRow(R.string.bank_information_label, wire.getBankMessage()).withSeparator(),
				new DetailRow(com.braletec.sig.android.quickpay.R.string.memo, wire.getMemo()).withSeparator());
		// The primary button leads to wire history, and the second button starts a new wire at
		// WireAddStartActivity.
		setupPrimaryButton(WireHistoryActivity.class);
		setupButton(R.string.make_another_wire, WireAddStartActivity.class);
		findViewById(R.id.log_image).setVisibility(View.VISIBLE);
		// The amount is shown again in its own view, with the same formatted text as the amount
		// row.
		TextView amountView = (TextView) findViewById(R.id.amount_view);
		amountView.setText(wire.getAmount().formatted());
	}
}
