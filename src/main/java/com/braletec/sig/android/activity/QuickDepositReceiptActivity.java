/*
 * Hosts the deposit receipt fragment. On first creation it copies the "quick_deposit" extra into
 * the fragment's arguments and adds the fragment to the content frame without a back-stack entry.
 */
package com.braletec.sig.android.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.os.Bundle;

import com.braletec.sig.android.R;
import com.braletec.sig.android.fragment.QuickDepositReceiptFragment;

public class QuickDepositReceiptActivity extends AuthenticatedNavDrawerActivity {
    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.fragment_main);
        setTitle(R.string.qd_receipt_title);

        // A restored FragmentManager already holds the fragment, so adding it again would
        // duplicate it.
        if (savedInstanceState != null) {
            return;
        }

        Fragment quickDepositReceiptFragment = new QuickDepositReceiptFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Without the extra, the fragment is still added, but with no arguments.
        if (getIntent().getExtras() != null && getIntent().getExtras().get("quick_deposit") != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("quick_deposit", getIntent().getSerializableExtra("quick_deposit"));
            quickDepositReceiptFragment.setArguments(bundle);
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.mainContent, quickDepositReceiptFragment, "QuickDepositReceiptFragmentTag");
        fragmentTransaction.commit();
    }
}
