/*
 * Detail screen for an existing wire, registered for the "wire/payment/detail" and
 * "wire/pendingapproval/detail" screens. loadDetails receives RetrieveWireDetailsTask. The
 * overrides below supply the superclass with rows, adjusted series flags, button strings, target
 * screens and the wire service. Dialog button events are matched by tag in the @Subscribe
 * handlers. These start CancelPendingWireTask or the edit screen, passing true for the positive
 * button and false for the neutral one.
 */
package com.braletec.sig.android.activity.wire;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.AbstractDetailActivity;
import com.braletec.sig.android.activity.AbstractTransactionDisplayActivity;
import com.braletec.sig.android.activity.DetailResource;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.activity.WireEditActivity;
import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.domain.WireTransaction;
import com.braletec.sig.android.service.movemoney.MoveMoneyService;
import com.braletec.sig.android.service.wire.WireService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.event.AlertDialogNeutralEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.AccountNameMaskDetailRow;
import com.braletec.sig.android.view.detail.DetailColoredValueRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.squareup.otto.Subscribe;

@ScreenDetail(values = {"wire/payment/detail", "wire/pendingapproval/detail"})
public class WireDetailActivity extends AbstractDetailActivity {

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected final void populateDetailView(DetailView detailView,
			Transaction rawTransaction) {
		WireTransaction transfer = (WireTransaction) rawTransaction;
		// The remaining-instances row is hidden for one-time wires and shows the remaining string
		// in place of "Unlimited". Unlike the completion screen, this list also carries the Fed
		// reference.
		detailView.setRows(new DetailColoredValueRow(getString(R.string.label_wire_complete),
				transfer.getTransactionId()).withSeparator(),
				new AccountNameMaskDetailRow(getString(com.braletec.sig.android.quickpay.R.string.recipient),
						transfer.getPayeeNickName(), transfer
								.getToAccountMask()).withSeparator(),
				new AccountNameMaskDetailRow(getString(R.string.label_pay_from), transfer
						.getFromAccountNickname(), transfer
						.getFromAccountMask()).withSeparator(),
				new DetailColoredValueRow(getString(R.string.label_amount), transfer
						.getAmount().formatted()).withSeparator(),
				new DetailColoredValueRow(getString(R.string.label_memo), StringUtil
						.formatDate(transfer.getDeliverByDate()))
						.withSeparator(),
				new DetailColoredValueRow(getString(R.string.label_status),
						transfer.getStatus()).withSeparator(),
				new DetailColoredValueRow(getString(R.string.label_wire_detail), transfer
						.getFedReference()).withSeparator(),
				new DetailColoredValueRow(getString(R.string.frequency_label_id),
						getFrequencyLabel(transfer.getFrequency()))
						.withSeparator(),
				new DetailColoredValueRow(getString(R.string.label_memo_2),
						transfer.getRemainingInstances().equals("Unlimited")
								? getString(R.string.remaining)
								: transfer.getRemainingInstances())
						.hideIf(transfer.isOneTime()).withSeparator(),
				new DetailColoredValueRow(getString(R.string.label_memo_4),
						transfer.getRecipientMessage()).withSeparator(),
				new DetailColoredValueRow(getString(R.string.label_memo_3),
						transfer.getBankMessage()).withSeparator(),
				new DetailColoredValueRow(getString(com.braletec.sig.android.quickpay.R.string.memo),
						transfer.getMemo()).withSeparator());
	}

	@Override
	public final void onAuthenticatedCreate(Bundle bundle) {
		super.onAuthenticatedCreate(bundle);
		inflateContentWithToolbar(R.layout.activity_bill_pay_detail);
		setTitle(R.string.title_wire_detail);
		loadDetails(bundle, RetrieveWireDetailsTask.class);
		setDrawerKey("wires");
	}

	@Override
	protected final void onDetailsLoaded() {
		// A series whose remaining count is "0" is finished, so both flags end up false whatever
		// isCancellable and isEditable report. Example: remaining "2" with isCancellable true and
		// isEditable false makes the series cancelable but not updatable. getRemainingInstances
		// must not return null here.
		boolean seriesComplete = ((WireTransaction) this.transaction)
				.getRemainingInstances().equals("0");
		((WireTransaction) this.transaction)
				.setRepeatingSeriesCancelable(!seriesComplete
						&& ((WireTransaction) this.transaction).isCancellable());
		((WireTransaction) this.transaction)
				.setRepeatingSeriesUpdatable(!seriesComplete
						&& ((WireTransaction) this.transaction).isEditable());
		// The flags are adjusted before delegating, so any use of them in the superclass step sees
		// the derived values.
		super.onDetailsLoaded();
	}

	@Override
	protected final MoveMoneyService<WireTransaction> getMoveMoneyService() {
		// A new wire service from the application's registry is returned as this screen's
		// move-money service on each call.
		return ((ChaseApplication) getApplication())
				.getServiceRegistry().createWireService(
						ChaseApplication.getInstance()
								.getApplicationContext(),
						ChaseApplication.getInstance());
	}

	@Override
	public final int getButtonText(DetailResource label) {
		// Maps each requested label to a wire-specific string. The cancel button and the cancel
		// dialog's positive button share cancel_button_text. Any label not listed yields 0, which
		// is not a valid resource id.
		switch (label) {
			case CANCEL_BUTTON_TEXT :
				return R.string.cancel_button_text;
			case DO_NOT_CANCEL_BUTTON_TEXT :
				return R.string.do_not_cancel_button_text;
			case CANCEL_SINGLE_WARNING :
				return R.string.cancel_single_warning;
			case CANCEL_REOCURRING_WARNING :
				return R.string.cancel_reocurring_warning_2;
			case SKIP_BUTTON_TEXT :
				return R.string.skip_button_text_2;
			case CANCEL_ALL_BUTTON_TEXT :
				return R.string.cancel_all_button_text_2;
			case MAKE_NO_CHANGES_BUTTON_TEXT :
				return R.string.make_no_changes_button_text;
			case EDIT_BUTTON_TEXT :
				return R.string.edit_button_text;
			case EDIT_ONE :
				return R.string.edit_one_2;
			case EDIT_ALL :
				return R.string.edit_all_2;
			case CANCEL_DIALOG_POSITIVE_BUTTON_TEXT :
				return R.string.cancel_button_text;
			case EDIT_REPEATING_MESSAGE :
				return R.string.edit_repeating_message_2;
			default :
				return 0;
		}
	}

	@Override
	protected final Class<? extends JPActivity> getCancelActivityClass() {
		return WireCompleteActivity.class;
	}

	@Override
	protected final Class<? extends JPActivity> getNextActivityClass() {
		return WireEditActivity.class;
	}

	@Subscribe
	public void onPositiveButtonClick(AlertDialogPositiveEvent event) {
		String tag = event.tag;
		// The positive button of both the one-time and the repeating cancel dialog starts
		// CancelPendingWireTask with true; on the repeating edit dialog it starts the edit screen
		// with true.
		if (tag.contentEquals("dialogCancelOptionsOneTime")
				|| tag.contentEquals("dialogCancelOptionsRepeating")) {
			executeTask(CancelPendingWireTask.class, new Boolean[]{true});
		} else if (tag.contentEquals("dialogEditRepeating")) {
			startEditActivity(true);
		}
	}

	@Subscribe
	public void onNeutralButtonClick(AlertDialogNeutralEvent event) {
		String tag = event.tag;
		// Neutral events are handled only for the repeating cancel and edit dialogs, passing false
		// to the same task or edit start; a neutral event from any other tag is ignored.
		if (tag.contentEquals("dialogCancelOptionsRepeating")) {
			executeTask(CancelPendingWireTask.class, new Boolean[]{false});
		} else if (tag.contentEquals("dialogEditRepeating")) {
			startEditActivity(false);
		}
	}

	// Inherits the superclass cancel task unchanged, fixed to WireTransaction; executeTask
	// receives it by class, together with the Boolean chosen by the dialog handlers.
	public static class CancelPendingWireTask
			extends
				AbstractDetailActivity.CancelPendingTransactionTask<WireTransaction> {
	}

	public static class RetrieveWireDetailsTask extends
			AbstractTransactionDisplayActivity.RetrieveDetailsTask<WireTransaction, WireDetailActivity> {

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
