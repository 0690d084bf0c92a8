/*
 * Runs the check deposit entry flow as a host for two fragments that share the content frame: it
 * starts on the account list, or goes straight to the entry form when the launching intent carries
 * a prepared transaction. The fragments call back through the two listener interfaces, and the
 * activity swaps them with back-stack transactions. The verified result is passed on to the verify
 * screen. The back stack depth decides whether Back pops a fragment or closes the activity.
 */
package com.braletec.sig.android.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.QuickDeposit;
import com.braletec.sig.android.domain.QuickDepositTransaction;
import com.braletec.sig.android.fragment.QuickDepositAbstractForm;
import com.braletec.sig.android.fragment.QuickDepositAccountSelectionFragment;
import com.braletec.sig.android.fragment.QuickDepositFormEntryFragment;
import com.braletec.sig.android.service.quickdeposit.QuickDepositCompleteResponse;
import com.braletec.sig.android.service.quickdeposit.QuickDepositVerifyResponse;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.Serializable;
import java.util.List;

@MoveMoneyFlow
@ScreenDetail(values = "quickdeposit/add")
public class QuickDepositActivity extends AuthenticatedNavDrawerActivity implements QuickDepositAccountSelectionFragment.AccountSelectionListener, QuickDepositAbstractForm.ParentComponentInteractor {
    
    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        super.onAuthenticatedCreate(savedInstanceState);
        setTitle(R.string.quickdeposit_logo_text);
        inflateContentWithToolbar(R.layout.fragment_main);
        // Inflated into the drawer's frame, not set as content view: look up the limits panel it holds.
        onContentChanged();
        // keep the layout from resizing or panning when the keyboard opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // On recreation the FragmentManager restores the fragments it already holds, so adding
        // them again here would stack a second copy in the frame.
        if (savedInstanceState != null) {
            return;
        }

        // QuickDepositCompleteActivity's accounts task sets this extra when the previous deposit
        // account is found and authorized; with it the account list step is skipped entirely.
        QuickDepositTransaction transaction = (QuickDepositTransaction) getIntent().getSerializableExtra("quickDepositAnotherCheck");
        if (transaction != null) {
            showFormEntryFragment(new QuickDepositFormEntryFragment(), transaction);
        } else {
            QuickDepositAccountSelectionFragment accountSelectionFragment = new QuickDepositAccountSelectionFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Uses add rather than replace because the frame is empty on first creation; the tag
            // is the name later used to pop this entry.
            fragmentTransaction.add(R.id.mainContent, accountSelectionFragment, "QuickDepositAccountSelectionFragmentTag");
            fragmentTransaction.addToBackStack("QuickDepositAccountSelectionFragmentTag");
            fragmentTransaction.commit();
        }
    }

    /**
     * Arguments must be set before the fragment is committed; the form reads the transaction under
     * the key "QDTransaction". The replace is added to the back stack, so Back returns to whatever
     * was shown before.
     */
    private void showFormEntryFragment(QuickDepositFormEntryFragment quickDepositFormEntryFragment, QuickDepositTransaction transaction) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putSerializable("QDTransaction", transaction);
        quickDepositFormEntryFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.mainContent, quickDepositFormEntryFragment, "QuickDepositFormEntryFragment");
        fragmentTransaction.addToBackStack("QuickDepositFormEntryFragment");
        fragmentTransaction.commit();
    }

    @Override
    public final void onTransactionReady(QuickDepositTransaction transaction) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A flag of 1 pops inclusively, removing the account selection entry and everything above
        // it. The form then opens in its place, so Back from the form does not return to the list.
        fragmentManager.popBackStack("QuickDepositAccountSelectionFragmentTag", 1);
        fragmentTransaction.commit();

        showFormEntryFragment(new QuickDepositFormEntryFragment(), transaction);
    }

    @Override
    public final void onTransactionSelected(final QuickDepositTransaction transaction) {
        hideKeyboard();
        // Unlike onTransactionReady, this leaves the account list on the back stack beneath the
        // form.
        showFormEntryFragment(new QuickDepositFormEntryFragment(), transaction);
    }

    @Override
    public void onBackPressed() {
        // With more than one entry, Back pops to the earlier fragment. With exactly one, finishing
        // stops the last fragment from being popped and leaving an empty frame. Only with zero
        // entries does the default behaviour run.
        if(getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStackImmediate();
        }
        else if(getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public final void showMessage(String title, String message) {
        // The title and message are shown only when no sliding panel exists; with a panel, only
        // the panel is collapsed.
        if (slidingPanel == null) {
            showDetailAlert(title, message);
        }
        else {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Override
    public final void onAccountListLoading() {
        if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN){
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    @Override
    public final void onBack() {
        finish();
    }

    /**
     * Opens the account list over the form; Back returns to the form.
     */
    @Override
    public final void onChooseAccountClicked() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.mainContent, new QuickDepositAccountSelectionFragment(), "QuickDepositAccountSelectionFragmentTag");
        fragmentTransaction.addToBackStack("QuickDepositAccountSelectionFragmentTag");
        fragmentTransaction.commit();
    }

    @Override
    public final void onContinue() {
        // No action needed in this activity.
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only when both the request code and the result code match these exact values; any
        // other result is ignored.
        if(requestCode == 1001 && resultCode == 10) {
            Bundle extras = data.getExtras();
            if(extras != null && extras.containsKey("queued_errors")) {
                // Reads a raw, unchecked List; its elements are handed straight to the error
                // dialog helper.
                List errorMessages = (List) data.getExtras().getSerializable("queued_errors");
                UiHelper.showErrorListDialog(this, errorMessages);
            }
        }
    }

    @Override
    public final void onDepositVerified(QuickDepositVerifyResponse response, QuickDeposit deposit) {
        Intent intent = new Intent(this, QuickDepositVerifyActivity.class);
        intent.putExtra("response", response);
        intent.putExtra("quick_deposit", deposit);
        // The cast only succeeds when the list that getErrorMessages returns is itself
        // Serializable; the verify screen gets the same messages under "queued_errors".
        intent.putExtra("queued_errors", (Serializable) response.getErrorMessages());
        startActivity(intent);
    }

    @Override
    public final void onDepositCompleted(QuickDepositCompleteResponse response, QuickDeposit deposit) {
        // No action needed in this activity.
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so that later getIntent calls see it. The
        // "quickDepositAnotherCheck" extra is read only during creation, so a transaction in a new
        // intent is not acted on here.
        setIntent(intent);
    }
}
