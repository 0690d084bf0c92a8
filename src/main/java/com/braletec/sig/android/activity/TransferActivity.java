/*
 * Hosts the transfer flow as a stack of fragments in one container: choosing the source account,
 * choosing the destination, then scheduling. onAuthenticatedCreate first refuses sessions with
 * transfers blocked and profiles without the isZelleEnabled flag, then adds the first selection
 * fragment. Each selection calls back into onAccountSelected, which fills the shared
 * TransferTransaction field and replaces the container with the next step. Every step is pushed
 * onto the back stack. onBackPressed walks that stack, and onTransferResult leaves the flow for
 * the completion screen.
 */
package com.braletec.sig.android.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.TransferAccountOption;
import com.braletec.sig.android.domain.TransferTransaction;
import com.braletec.sig.android.fragment.TransfersAccountSelectionFragment;
import com.braletec.sig.android.fragment.TransfersScheduleFragment;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.SplashResponse;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.util.UiHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

@ScreenDetail(values = "transfer/payment/add/enter")
@MoveMoneyFlow
public class TransferActivity extends AuthenticatedNavDrawerActivity
		implements ResettableForm,
		TransfersAccountSelectionFragment.AccountSelectionListener,
		TransfersScheduleFragment.ScheduleTransferListener {

	/** The transaction */
	private TransferTransaction transaction;

	/**
	 * Checks that transfers are allowed and adds the account selection
	 * fragment.
	 */
	@Override
	public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
		super.onAuthenticatedCreate(savedInstanceState);
		setTitle(R.string.transferHeader);
		inflateContentWithToolbar(R.layout.form_transfers_wrapper);
		// A fresh transaction for each creation; the fragments receive it later through their
		// arguments.
		this.transaction = new TransferTransaction();

		final SplashResponse splashResponse = ((ChaseApplication) getApplication()).getSession().getSplashResponse();
		if(splashResponse != null && splashResponse.isTransferBlocked()) {
			final SplashResponse splashResponse2 = ((ChaseApplication) getApplication()).getSession().getSplashResponse();
		    // Shows the server's transfer message in a dialog that finishes the activity;
		    // returning skips all fragment setup below.
		    UiHelper.showErrorFinishActivityDialog(this, (splashResponse2 != null ? splashResponse2 : new SplashResponse()).getTransferMessage());
			return;
		 }  
		
		// getProfile() must be non-null here. A profile without the flag ends the activity with
		// the no-eligible-accounts message.
		if (!((ChaseApplication) getApplication()).getSession().getProfile().isZelleEnabled()) {
			UiHelper.showErrorFinishActivityResDialog(this,
					R.string.transfer_no_eligible_accounts);
			return;
		}

		// On recreation the fragment manager restores the fragments and back stack itself, so
		// adding another here would stack a duplicate.
		if (savedInstanceState != null) {
			return;
		}

		TransfersAccountSelectionFragment acctFragment = (TransfersAccountSelectionFragment) getSupportFragmentManager().findFragmentByTag("TransfersAccountSelectionFragmentFrom");
		if (acctFragment == null) {
			acctFragment = new TransfersAccountSelectionFragment();
			// An optional selectedAccountId extra preselects the source account. It is forwarded
			// as selectedFromAccountId, with isFromList set to false.
			if (this.getIntent().getExtras() != null
					&& this.getIntent().getExtras()
							.containsKey("selectedAccountId")) {
				final String accountId = this.getIntent().getExtras()
						.getString("selectedAccountId");
				final Bundle args = new Bundle();
				args.putString("selectedFromAccountId", accountId);
				args.putBoolean("isFromList", false);
				acctFragment.setArguments(args);
			}

			final FragmentTransaction fragTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragTransaction.add(R.id.fragment_container, acctFragment,
					"TransfersAccountSelectionFragmentFrom");
			// Putting this first step on the back stack makes the count 1, which onBackPressed
			// treats as the point to finish.
			fragTransaction
					.addToBackStack("TransfersAccountSelectionFragmentFrom");
			fragTransaction.commit();
		}
	}

	@Override
	public final void resetForm() { }

	/** {@inheritDoc} */
	@Override
	public final void onTransferResult(final TransferTransaction transferResult,
			final List<IServiceError> serviceErrors) {
		final Intent goToAccountIntent = new Intent(TransferActivity.this,
				AccountsActivity.class);
		// CLEAR_TOP is set on the accounts intent handed to CustomerTransactionManager, while the
		// completion screen is started directly below.
		goToAccountIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		CustomerTransactionManager.startTransaction(goToAccountIntent);

		final Intent newIntent = new Intent(this, TransferCompleteActivity.class);
		newIntent.putExtra("transaction_object", transferResult);
		newIntent.putExtra("paymentId", transferResult.getTransactionId());

		if (serviceErrors != null) {
			// The error list must be a Serializable implementation for this cast to work; a null
			// list is simply left out.
			newIntent.putExtra("queued_errors",
					(Serializable) serviceErrors);
		}
		startActivity(newIntent);
	}

	/** {@inheritDoc} */
	@Override
	public final void onCancel() {
		navigateUp();
	}

	@Override
	public void onBackPressed() {
		final int backStackTransactionSize = getSupportFragmentManager()
				.getBackStackEntryCount();

		// One fragment step is popped while more than the first remains. At the first, the
		// activity finishes.
		if (backStackTransactionSize > 1) {
			// With the source, destination and schedule steps stacked, the count is 3, so back
			// shows the destination step. From the source step alone the count is 1 and the
			// activity finishes.
			getSupportFragmentManager().popBackStackImmediate();
		} else {
			finish();
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void onAccountSelected(final HashMap<String, Object> accountSelected,
			final boolean isEditing) {
		// The map must hold isFromAccountList; a missing value unboxes null and throws.
		final boolean goToAccList = (Boolean) accountSelected.get("isFromAccountList");

		final TransferAccountOption selectedAccount
				= (TransferAccountOption) accountSelected.get("fromAccount");

		// True means only the source was picked. The source is stored on the transaction and a
		// second selection fragment is opened for the destination, carrying the source id and
		// isEditing.
		if (goToAccList) {
			final TransfersAccountSelectionFragment acctFragment = new TransfersAccountSelectionFragment();

			final Account fromAccount = new Account(selectedAccount.getName(), selectedAccount.getMask());
			fromAccount.setId(selectedAccount.getId());
			fromAccount.setExternal(selectedAccount.isExternal());

			transaction.setFromAccountId(selectedAccount.getId());
			transaction.setFromAccount(fromAccount);

			final String accountId = selectedAccount.getId();
			final Bundle args = new Bundle();
			args.putString("selectedFromAccountId", accountId);
			args.putBoolean("isFromList", false);
			args.putBoolean("isEditing", isEditing);
			acctFragment.setArguments(args);

			final FragmentTransaction fragTransaction = getSupportFragmentManager()
					.beginTransaction();
			// replace removes the current fragment from view, but the back stack entry lets back
			// restore it.
			fragTransaction.replace(R.id.fragment_container, acctFragment,
					"TransfersAccountSelectionFragmentTo");
			fragTransaction
					.addToBackStack("TransfersAccountSelectionFragmentTo");
			fragTransaction.commit();

		} else {

			// Due date and disclaimer text are copied only when the fragment supplied them;
			// otherwise earlier values stay on the transaction.
			if (accountSelected.containsKey("earliestDueDate")) {
				transaction.setDeliverByDate((String) accountSelected.get("earliestDueDate"));
			}

			if (accountSelected.containsKey("externalTransferMessage")) {
				transaction.setDisclaimerText((String) accountSelected.get("externalTransferMessage"));
			}
			// The source may be absent on this path, since the earlier branch can already have
			// stored it on the same transaction.
			if (selectedAccount != null) {
				final Account fromAccount = new Account(selectedAccount.getName(), selectedAccount.getMask());
				fromAccount.setId(selectedAccount.getId());
				fromAccount.setExternal(selectedAccount.isExternal());

				transaction.setFromAccountId(selectedAccount.getId());
				transaction.setFromAccount(fromAccount);
			}

			// toAccount is required here; a missing entry leaves selectedToAccount null and the
			// calls below throw.
			final TransferAccountOption selectedToAccount
					= (TransferAccountOption) accountSelected.get("toAccount");
			final Account toAccount = new Account(selectedToAccount.getName(), selectedToAccount.getMask());
			toAccount.setId(selectedToAccount.getId());

			transaction.setToAccountId(selectedToAccount.getId());
			transaction.setToAccount(toAccount);

			final Fragment scheduleFragment
					= new TransfersScheduleFragment();

			final Bundle args = new Bundle();
			// The schedule fragment receives the transaction, with both accounts filled in,
			// through its arguments.
			args.putSerializable("TransferTransaction", transaction);
			scheduleFragment.setArguments(args);

			final FragmentTransaction fragTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragTransaction.replace(R.id.fragment_container, scheduleFragment,
					"TransfersScheduleFragmentTag");
			fragTransaction.addToBackStack("TransfersScheduleFragmentTag");
			fragTransaction.commit();
		}
	}
}
