/*
 * Hosts the quick deposit verification screen in a single fragment container. On first creation it
 * builds a QuickDepositVerifyFragment from the deposit and the verify response found in the
 * intent. Account-selection callbacks rebuild that fragment through replaceVerifyFragment, which
 * records whether the deposit account changed. A completed deposit moves on to
 * QuickDepositCompleteActivity, and onContinue returns to QuickDepositActivity with the amount and
 * images cleared. Cancel and log-off go through confirmation dialogs, whose positive events are
 * handled by tag.
 */
package com.braletec.sig.android.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.QuickDeposit;
import com.braletec.sig.android.domain.QuickDepositTransaction;
import com.braletec.sig.android.fragment.QuickDepositAbstractForm;
import com.braletec.sig.android.fragment.QuickDepositAccountSelectionFragment;
import com.braletec.sig.android.fragment.QuickDepositVerifyFragment;
import com.braletec.sig.android.fragment.dialogs.QuickDepositDialogUtil;
import com.braletec.sig.android.service.quickdeposit.QuickDepositCompleteResponse;
import com.braletec.sig.android.service.quickdeposit.QuickDepositVerifyResponse;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.squareup.otto.Subscribe;

@MoveMoneyFlow
@ScreenDetail(values = "quickdeposit/verify")
public class QuickDepositVerifyActivity extends AuthenticatedNavDrawerActivity
		implements QuickDepositAccountSelectionFragment.AccountSelectionListener, QuickDepositAbstractForm.ParentComponentInteractor {
	@Override
	public final void onAuthenticatedCreate(Bundle savedInstanceState) {
		super.onAuthenticatedCreate(savedInstanceState);
		setTitle(R.string.cd_titlebar);
		// The verify fragment brings the form (R.layout.quick_deposit_verify); the screen only holds it.
		inflateContentWithToolbar(R.layout.fragment_main);

		// If the activity is being recreated, don't do anything
		if (savedInstanceState != null) {
			// On recreation the fragment manager restores the fragment itself, so adding it again
			// would create a duplicate.
			return;
		}

		Fragment fragment = new QuickDepositVerifyFragment();

		QuickDeposit quickDeposit = QuickDeposit.fromIntent(getIntent());

		QuickDepositVerifyResponse response = (QuickDepositVerifyResponse) getIntent()
				.getExtras().get("response");

		final Bundle args = new Bundle();
		// The fragment receives the deposit under "qd_response" and the verify response under
		// "qd_verify_response"; replaceVerifyFragment uses the same keys.
		args.putSerializable("qd_response", quickDeposit);
		args.putSerializable("qd_verify_response", response);

		fragment.setArguments(args);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.add(R.id.mainContent, fragment,
				"QuickDepositVerifyFragment");
		// Both this add and replaceVerifyFragment use this back stack name, which
		// onTransactionReady pops.
		fragmentTransaction.addToBackStack("QuickDepositAccountSelectionFragmentTag");
		fragmentTransaction.commit();
	}

	/**
	 * The deposit is rebuilt from the intent on each call and compared by account id. If the
	 * intent holds account "1" and the selection holds "2", the deposit takes account 2 and its
	 * size, its location is cleared, and account_changed is true; equal ids give false.
	 */
	private void replaceVerifyFragment(QuickDepositVerifyFragment fragment,
	                                   QuickDepositTransaction selectedTran) {
		QuickDeposit quickDeposit = QuickDeposit.fromIntent(getIntent());

		Bundle extras = getIntent().getExtras();
		Bundle args = new Bundle();

		if (!quickDeposit.getDepositToAccount().getId()
				.contentEquals(selectedTran.getDepositAccount().getId())) {
			quickDeposit.setDepositToAccount(selectedTran.getDepositAccount());
			quickDeposit.setDepositAccountSize(selectedTran
					.getDepositAccountSize());
			quickDeposit.setLocationId(null);
			args.putBoolean("account_changed", true);
		} else {
			args.putBoolean("account_changed", false);
		}

		QuickDepositVerifyResponse response =
				(QuickDepositVerifyResponse) extras.get("response");

		args.putSerializable("qd_response", quickDeposit);
		args.putSerializable("qd_verify_response", response);

		fragment.setArguments(args);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.mainContent, fragment,
				"QuickDepositVerifyFragment");
		fragmentTransaction.addToBackStack("QuickDepositAccountSelectionFragmentTag");
		fragmentTransaction.commit();
	}

	@Override
	public final void onTransactionReady(QuickDepositTransaction selectedTran) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// POP_BACK_STACK_INCLUSIVE also removes the named entry itself along with any entries
		// above it. The pop runs asynchronously, before the replacement is queued.
		manager.popBackStack("QuickDepositAccountSelectionFragmentTag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		transaction.commit();

		QuickDepositVerifyFragment fragment = new QuickDepositVerifyFragment();
		replaceVerifyFragment(fragment, selectedTran);
	}

	@Override
	public final void onTransactionSelected(QuickDepositTransaction selected) {
		QuickDepositVerifyFragment fragment = new QuickDepositVerifyFragment();
		replaceVerifyFragment(fragment, selected);
	}

	@Override
	public void onBackPressed() {
		// With more than one entry, back pops the top entry; with only the initial entry, popping
		// would leave the container empty, so the activity finishes instead.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			getSupportFragmentManager().popBackStackImmediate();
			return;
		}

		finish();
	}

	@Override
	public final void onDepositVerified(QuickDepositVerifyResponse response, QuickDeposit quickDeposit) {
		//No Op
	}

	@Override
	public final void onDepositCompleted(QuickDepositCompleteResponse response, QuickDeposit quickDeposit){
		Intent nextIntent = new Intent(this,
				QuickDepositCompleteActivity.class);
		// Copies the tray content and effective date onto the deposit before handing it on; this
		// activity stays open.
		quickDeposit.setFootnote(response.getTrayContent());
		quickDeposit.setEffectiveDate(response.getEffectiveDate());
		nextIntent.putExtra("quick_deposit", quickDeposit);

		startActivity(nextIntent);
	}

	@Override
	public final void showMessage(String message, String postTo) {
		// NO OP
	}

	@Override
	public final void onAccountListLoading(){
		//NO OP
	}

	@Override
	public final void onBack() {
		// Shows the same cancel confirmation as the home icon and clears the speedbump flag when a
		// speedbump was shown.
		ChaseDialogFragment.show(QuickDepositDialogUtil
				.confirmDialog("dialogQDCancel"), this);
		if (speedbumpShown) {
			speedbumpActive = false;
		}
	}

	@Override
	public final void onChooseAccountClicked() {
		// NO OP: the verify screen has no account chooser.
	}

	@Override
	public final void onContinue(){
		Intent intent = new Intent(this, QuickDepositActivity.class);
		// The extra may be null; when present, its amount and both images are cleared so the
		// deposit form starts empty.
		QuickDeposit quickDeposit = (QuickDeposit) getIntent().getExtras()
				.getSerializable("quick_deposit");
		if (quickDeposit != null) {
			quickDeposit.setAmount(null);
			quickDeposit.setCheckImageFront(null);
			quickDeposit.setCheckImageBack(null);
			intent.putExtra("quick_deposit", quickDeposit);
		}
		intent.putExtra("reset_qd_verify_form", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHomeIconTapped = item.getItemId() == android.R.id.home;
		// An item id of 11 takes the same path as home, but with the "dialogQDLogOffCancel" tag.
		boolean isLogOffIconTapped = item.getItemId() == 11;

		if (isHomeIconTapped) {
			ChaseDialogFragment.show(QuickDepositDialogUtil
					.confirmDialog("dialogQDCancel"), this);
			if (speedbumpShown) {
				speedbumpActive = false;
			}
			return true;
		}
		if (isLogOffIconTapped) {
			ChaseDialogFragment.show(QuickDepositDialogUtil
					.confirmDialog("dialogQDLogOffCancel"), this);
			if (speedbumpShown) {
				speedbumpActive = false;
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Subscribe
	public void onPositiveButtonClick(AlertDialogPositiveEvent event) {
		String tag = event.tag;
		// Confirming a cancel returns to AccountsActivity with CLEAR_TOP, while confirming a
		// log-off calls logout(false).
		if (tag.contentEquals("dialogQDCancel")) {
			Intent intent = new Intent(getBaseContext(), AccountsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (tag.contentEquals("dialogQDLogOffCancel")) {
			logout(false);
		}
	}
}
