/*
 * Confirmation screen shown after a wire is made. On creation it ends the customer transaction and
 * passes WireCompleteDetailsTask to loadDetails; that task builds the wire service used to load
 * the wire. displayTransaction fills the detail rows, sets up the buttons, and may show a
 * follow-up dialog chosen by the intent extra "alert_type". The fade-in of the confirmation view
 * plays only on first creation, not when the activity is rebuilt from saved state.
 */
package com.braletec.sig.android.activity.wire;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.AbstractTransactionCompleteActivity;
import com.braletec.sig.android.activity.AbstractTransactionDisplayActivity;
import com.braletec.sig.android.activity.MoveMoneyFlow;
import com.braletec.sig.android.domain.WireTransaction;
import com.braletec.sig.android.fragment.dialogs.TransfersDialogUtil;
import com.braletec.sig.android.service.wire.WireService;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.AccountNameMaskDetailRow;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.DetailView;

@MoveMoneyFlow
public class WireCompleteActivity extends
		AbstractTransactionCompleteActivity<WireTransaction> {

	@Override
	public final void onAuthenticatedCreate(Bundle bundle) {
		super.onAuthenticatedCreate(bundle);
		inflateContentWithToolbar(R.layout.activity_wire_complete);
		setTitle(R.string.title_wire_complete);
		// The customer transaction is ended as soon as this screen is created, before the details
		// load.
		CustomerTransactionManager.endTransaction();
		loadDetails(bundle, WireCompleteDetailsTask.class);

		// A null bundle means first creation; on recreation the animation is skipped so it does
		// not replay.
		if (bundle == null) {
			Animation flyOutAnimation = AnimationUtils.loadAnimation(
					this.getApplicationContext(), R.anim.anim_fade_in);
			findViewById(R.id.enrollment_confirmation_view)
					.startAnimation(flyOutAnimation);
		}

		setDrawerKey("wires");
	}

	@Override
	protected final void displayTransaction(boolean showAlerts) {
		WireTransaction transfer = this.transaction;

		DetailView confirmDetailView = (DetailView) findViewById(R.id.confirm_detail_view);
		// The "hideFrequency" intent extra hides both the frequency row and the
		// remaining-instances row. A remaining count of "Unlimited" is shown as the remaining
		// string rather than verbatim.
		confirmDetailView.setRows(new DetailRow(R.string.label_wire_complete,
				transfer.getTransactionId()).withSeparator(),
				new AccountNameMaskDetailRow(getString(com.braletec.sig.android.quickpay.R.string.recipient),
						transfer.getPayeeNickName(), transfer
								.getToAccountMask()).withSeparator(),
				new AccountNameMaskDetailRow(getString(R.string.label_pay_from), transfer
						.getFromAccountNickname(), transfer
						.getFromAccountMask()).withSeparator(),
				new DetailRow(R.string.label_amount, transfer.getAmount()
						.formatted()).withSeparator(),
				new DetailRow(R.string.label_memo,
						StringUtil.formatDate(transfer.getDeliverByDate()))
						.withSeparator(),
				new DetailRow(R.string.frequency_label_id,
						getFrequencyLabel(transfer.getFrequency()))
						.hideIf(
								getIntent().getBooleanExtra("hideFrequency",
										false)).withSeparator(),
				new DetailRow(R.string.label_memo_2, transfer
						.getRemainingInstances().equals("Unlimited")
						? getString(R.string.remaining)
						: transfer.getRemainingInstances()).hideIf(
						getIntent().getBooleanExtra("hideFrequency", false))
						.withSeparator(),
				new DetailRow(R.string.label_status, transfer.getStatus())
						.withSeparator(),
				new DetailRow(R.string.label_memo_4, transfer
						.getRecipientMessage()).withSeparator(),
				new DetailRow(R.string.label_memo_3, transfer
						.getBankMessage()).withSeparator(),
				new DetailRow(com.braletec.sig.android.quickpay.R.string.memo, transfer.getMemo())
						.withSeparator());

		// The primary button leads to WireHistoryActivity; the extra button, labelled
		// wire_complete_text_2, leads to WireAddStartActivity.
		setupPrimaryButton(WireHistoryActivity.class);
		setupButton(R.string.wire_complete_text_2, WireAddStartActivity.class);

		findViewById(R.id.employee_container).setVisibility(View.VISIBLE);

		// show the amount in the summary
		TextView amountView = (TextView) findViewById(R.id.amount_view);
		amountView.setText(transfer.getAmount().formatted());

		// Alert type 0, the default when the extra is absent, shows no dialog, and showAlerts
		// false suppresses every type.
		int requiredAction = getIntent().getIntExtra("alert_type", 0);
		if (showAlerts && requiredAction != 0) {
			switch (requiredAction) {
				// Type 12 shows the skip confirmation, built from the frequency label, the paying
				// account's nickname joined directly to its mask, and the value of getTo(). A
				// series with "0" remaining instances gets no dialog.
				case 12 :
					if ("0".equals(transfer.getRemainingInstances())) {
						return;
					}
					ChaseDialogFragment.show(TransfersDialogUtil.skipConfirmDialog(
							StringUtil.formatString(getBaseContext(),
									R.string.wire_complete_text_3,
									getFrequencyLabel(transfer.getFrequency()),
									transfer.getFromAccountNickname()
											+ transfer.getFromAccountMask(),
									transfer.getTo()),
							getString(R.string.wire_complete_text_4)), this);
					return;
				// Type 13 shows the cancel-all confirmation; any other non-zero type shows
				// nothing.
				case 13 :
					ChaseDialogFragment.show(TransfersDialogUtil.cancelAllConfirmDialog(
							getString(R.string.wire_complete_text)), this);
					break;
				default :
					break;
			}
		}
	}

	public static class WireCompleteDetailsTask extends
			AbstractTransactionDisplayActivity.RetrieveDetailsTask<WireTransaction, WireCompleteActivity> {

		@Override
		protected final WireService getService() {
			return ((ChaseApplication) this.activity
					.getApplication()).getServiceRegistry()
					.createWireService(
							ChaseApplication.getInstance()
									.getApplicationContext(),
							ChaseApplication.getInstance());
		}
	}

}
