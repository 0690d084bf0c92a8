/*
 * Shows a transfer for confirmation and submits it. The transaction arrives in the launching
 * intent. The submit button fetches SubmitAccountTransferTask from the activity's TaskContext and
 * runs it. The task reaches the screen only through its activity field: it sends the transaction,
 * then either shows an error or opens the completion screen with the payment id set.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionCallbackHandler;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.activity.listeners.RequestTransactionCancelListener;
import com.braletec.sig.android.domain.TransferTransaction;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.movemoney.RequestFlags;
import com.braletec.sig.android.service.movemoney.ServiceResponse;
import com.braletec.sig.android.uicore.util.UiHelper;

import java.io.Serializable;

/**
 * Transfer authorization form activity.
 */
public class TransferAuthorizeActivity
		extends AuthenticatedNavDrawerActivity {
	/** The transaction */
	private TransferTransaction transaction;

	/**
	 * Sets up the submit and cancel button listeners.
	 * 
	 * {@inheritDoc}.
	 */
	@Override
	public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
		inflateContentWithToolbar(R.layout.form_transfer_authorize);
		setTitle(R.string.verifyAcceptHeader);
		// The launching intent must carry transaction_object; without extras this line throws.
		this.transaction = (TransferTransaction) getIntent().getExtras().getSerializable("transaction_object");

		final View submitButton = findViewById(R.id.account_accept_submit);
		final TransferAuthorizeActivity activity = this;
		if (null != submitButton) {
			submitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					BehaviorAnalyticsAspect.getInstance();
					BehaviorAnalyticsAspect.trackViewClick(v);
					// getTask returns the same instance while it is neither finished nor
					// cancelled, and the RUNNING check keeps a second tap from executing it twice.
					final SubmitAccountTransferTask task = activity.taskContext.getTask(
							SubmitAccountTransferTask.class);
					if (task.getStatus() != AsyncTask.Status.RUNNING) {
						task.execute();
					}
				}
			});
		}

		final View cancelButton = findViewById(R.id.account_accept_cancel);
		// Cancel handling is delegated to RequestTransactionCancelListener, with a callback
		// handler bound to this activity.
		final RequestTransactionCancelListener cListener = new RequestTransactionCancelListener(this, new CustomerTransactionCallbackHandler(this, this));
		if (null != cancelButton) {
			cancelButton.setOnClickListener(cListener);
		}
	}


	/**
	 * Asynchronously submits the transfer.
	 */
	public static class SubmitAccountTransferTask extends PleaseWaitTask {
		/** Asynchronously runs the task in background. */
		@Override
		protected final Object runInBackground(final Object... params) {
			return sendTransfer();
		}

		/** Posts the response of the task. */
		@Override
		protected final void onTaskComplete(final Object result) {
			final ServiceResponse resp = (ServiceResponse) result;
			// A failed submission keeps the user on this screen with an error.
			if (null == resp) {
				// null stands for any exception thrown during submission in sendTransfer.
				UiHelper.showUnableToConnectDialog(this.activity);
				return;
			}
			if (resp.hasFatalErrors()) {
				UiHelper.showErrorListDialog((TransferAuthorizeActivity) this.activity, resp.getErrorMessages());
				return;
			}

			((TransferAuthorizeActivity) this.activity).transaction.setTransactionId(resp.getPaymentId());
			// Only a response without fatal errors reaches here. Its payment id has just become
			// the transaction id, before the transaction is passed on.
			final Intent newIntent = new Intent(((TransferAuthorizeActivity) this.activity).getBaseContext(), TransferCompleteActivity.class);
			newIntent.putExtra("transaction_object", ((TransferAuthorizeActivity) this.activity).transaction);
			// Non-fatal error messages travel to the success screen as queued errors.
			newIntent.putExtra("queued_errors", (Serializable) resp.getErrorMessages());
			((TransferAuthorizeActivity) this.activity).startActivity(newIntent);
		}

		/**
		 * Submits the transfer to the service.
		 */
		private ServiceResponse sendTransfer() {
			try{
				((TransferAuthorizeActivity) this.activity).getApplication();
				ChaseApplication.getServiceRegistry();
				// The transaction is submitted with the ADD_NO_VALIDATION flag.
				// onAcceptMoneyVerified runs only if this call returns without throwing.
				final ServiceResponse response = JPServiceRegistry.createTransferService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance())
						.submitGeneratedRequest(((TransferAuthorizeActivity) this.activity).transaction, RequestFlags.ADD_NO_VALIDATION);
				((TransferAuthorizeActivity) this.activity).onAcceptMoneyVerified();
				
				return response;
			}
			catch(final Exception ex){
				// Any exception, from the service or from the verification callback, becomes null,
				// which onTaskComplete reports as a connection failure.
				return null;
			}
		}
	}

	
}
