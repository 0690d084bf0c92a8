/*
 * Opens an account selection screen when the form has more than one deposit account, passing the
 * current account id. Any click is tracked first.
 */
package com.braletec.sig.android.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;

class QuickDepositAbstractForm$6
  implements View.OnClickListener
{

    QuickDepositAbstractForm$6(QuickDepositAbstractForm quickDepositForm)
    {
        form = quickDepositForm;
    }

    @Override
    public void onClick(View view)
    {
        BehaviorAnalyticsAspect.getInstance();
        BehaviorAnalyticsAspect.trackViewClick(view);
        // With one account or none, the click is tracked but nothing opens; populateAccountView
        // greys out the account row in the single-account case.
        if(form.getDepositAccountSize() > 1)
        {
            Bundle bundle = new Bundle();
            bundle.putString("selected_deposit_account_id", form.getDepositAccount().getId());
            Fragment fragment = new QuickDepositAccountSelectionFragment();
            fragment.setArguments(bundle);
            FragmentTransaction transaction = form.getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment, "QuickDepositAccountSelectionFragmentTag");
            // The back stack entry lets Back return to the form from the selection fragment.
            transaction.addToBackStack("QuickDepositAccountSelectionFragmentTag");
            transaction.commit();
        }
    }

    private QuickDepositAbstractForm form;
}
