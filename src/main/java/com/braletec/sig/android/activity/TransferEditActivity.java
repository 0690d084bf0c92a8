/*
 * Hosts the transfer edit flow in a single fragment container. It starts with a fresh
 * TransferEditFragment and swaps in the account-selection fragment when one is already tagged in
 * the fragment manager. When an account is picked, onAccountSelected turns the chosen option into
 * an Account, writes it into the edit fragment's existing arguments and shows that fragment again
 * through showFragment. Every transaction that showFragment commits goes on the back stack, and
 * onBackPressed relies on this to choose between popping a fragment and finishing.
 */
package com.braletec.sig.android.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.os.Bundle;

import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.TransferAccountOption;
import com.braletec.sig.android.domain.TransferTransaction;
import com.braletec.sig.android.fragment.TransferEditFragment;
import com.braletec.sig.android.fragment.TransfersAccountSelectionFragment;
import com.braletec.sig.android.fragment.TransfersScheduleFragment;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.uicore.ScreenDetail;

import java.util.HashMap;
import java.util.List;

@MoveMoneyFlow
@ScreenDetail(values = "transfer/payment/edit/enter")
public class TransferEditActivity extends AuthenticatedActivity implements TransfersAccountSelectionFragment.AccountSelectionListener, TransfersScheduleFragment.ScheduleTransferListener
{
    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        super.onAuthenticatedCreate(savedInstanceState);
        setTitle(R.string.title_transfer_edit);
        inflateContentWithToolbar(R.layout.activity_quick_pay_accept_money_confirmation);
        // On recreation the fragment manager restores the fragments itself, so adding another edit
        // fragment here would stack a duplicate in the container.
        if (savedInstanceState != null) {
            return;
        }
        showFragment(null);
    }

    /**
     * Handles three cases. A null argument with a tagged account-selection fragment re-shows that
     * fragment. An existing tagged edit fragment is replaced by the given one. Otherwise a new
     * edit fragment is added.
     */
    private void showFragment(final TransferEditFragment transferEditFragment) {
        final FragmentTransaction beginTransaction = this.getSupportFragmentManager().beginTransaction();
        Fragment fragment = null;
        if (transferEditFragment == null && this.getSupportFragmentManager().findFragmentByTag("TransfersAccountSelectionFragmentTag") != null) {
            fragment = this.getSupportFragmentManager().findFragmentByTag("TransfersAccountSelectionFragmentTag");
            beginTransaction.replace(R.id.fragment_container, fragment, "TransfersAccountSelectionFragmentTag");
            beginTransaction.addToBackStack("TransfersAccountSelectionFragmentTag");
        }
        else if (this.getSupportFragmentManager().findFragmentByTag("TransferEditFragment") != null) {
            beginTransaction.replace(R.id.fragment_container, (Fragment)transferEditFragment, "TransferEditFragment");
            beginTransaction.addToBackStack("TransferEditFragment");
        }
        else {
            fragment = new TransferEditFragment();
            // An empty arguments bundle is attached up front because onAccountSelected later calls
            // getArguments().putAll on this fragment, and that needs a non-null bundle.
            final Bundle arguments = new Bundle();
            fragment.setArguments(arguments);
            beginTransaction.add(R.id.fragment_container, fragment, "TransferEditFragment");
            beginTransaction.addToBackStack("TransferEditFragment");
        }
        beginTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // The first edit fragment is itself a back-stack entry, so with one entry a back press
        // finishes the activity instead of leaving an empty container. With two or more entries it
        // pops the top fragment at once.
        if (this.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            this.getSupportFragmentManager().popBackStackImmediate();
            return;
        }
        finish();
    }

    @Override
    public final void onTransferResult(final TransferTransaction transferTransaction, final List<IServiceError> warnings) {
    }

    @Override
    public final void onCancel() {
        this.navigateUp();
    }

    @Override
    public final void onAccountSelected(final HashMap<String, Object> params, final boolean isEditing) {
        final TransferEditFragment transferEditFragment = (TransferEditFragment) this.getSupportFragmentManager().findFragmentByTag("TransferEditFragment");
        final TransferAccountOption transferAccountOption = (TransferAccountOption) params.get("fromAccount");
        final Account account = new Account(transferAccountOption.getName(), transferAccountOption.getMask());
        account.setId(transferAccountOption.getId());
        account.setExternal(transferAccountOption.isExternal());
        final Bundle bundle = new Bundle();
        bundle.putSerializable("SELECTED_ACCOUNT", account);
        // The account is merged into the fragment's current arguments because a fragment that is
        // already added cannot take a new arguments bundle through setArguments.
        transferEditFragment.getArguments().putAll(bundle);
        this.showFragment(transferEditFragment);
    }
}
