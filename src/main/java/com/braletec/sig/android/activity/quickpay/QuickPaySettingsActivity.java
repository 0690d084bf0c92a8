/*
 * Shows one QuickPay settings screen at a time in R.id.container and swaps among the settings
 * fragment, the add phone number fragment and the phone number MFA fragment as the contract
 * callbacks fire. Every swap uses replace and none adds to the back stack, so onBackPressed does
 * the back navigation itself. It uses the "QPSettingsFragment" tag to tell whether the settings
 * fragment is showing. handleSettingsResult starts QuickPayAddContactActivity with request code
 * 100, and onActivityResult puts a fresh settings fragment back when that request returns.
 */
package com.braletec.sig.android.activity.quickpay;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.quickpay.IQuickPaySettingsContract;
import com.braletec.sig.android.quickpay.QuickPayAddPhoneNumberFragment;
import com.braletec.sig.android.quickpay.QuickPayPhoneNumberMFAFragment;
import com.braletec.sig.android.quickpay.QuickPaySettingsFragment;
import com.braletec.sig.android.uicore.ScreenDetail;

@ScreenDetail(values = "settings/quickpay")
/**
 * QuickPay Settings screen. Hosts the QuickPay settings fragment as well as
 * the add mobile number and mobile number MFA fragments.
 */
public class QuickPaySettingsActivity extends AuthenticatedNavDrawerActivity implements
        IQuickPaySettingsContract
{

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState)
    {
        setTitle(com.braletec.sig.android.quickpay.R.string.quickpay_settings);
        inflateContentWithToolbar(R.layout.base_fragment);

        // On recreation the fragment manager restores whichever fragment was in the container, so
        // building a new settings fragment here would replace a restored add-number or MFA screen.
        // The title is still set before returning.
        if (savedInstanceState != null)
        {
            return;
        }

        // Create a new Fragment to place in Activity
        QuickPaySettingsFragment qpSettingsFragment = new QuickPaySettingsFragment();

        // Add the first fragment
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The tag is what onBackPressed looks up to decide whether to leave the screen or return
        // to settings.
        transaction.replace(R.id.container, qpSettingsFragment, "QPSettingsFragment");
        transaction.commit();

    }

    @Override
    public void onBackPressed()
    {
        // Because swaps replace the container's content without a back stack, finding this tag
        // means the settings fragment is the one showing, so default back handling applies.
        if (getSupportFragmentManager().findFragmentByTag("QPSettingsFragment") != null) //This is QuickPaySettings Fragment
        {
            super.onBackPressed();
        }
        else
        {
            // Any other fragment showing (add number or MFA) is replaced by a new settings
            // fragment instead of leaving the activity, and the title is reset to match.
            setTitle(com.braletec.sig.android.quickpay.R.string.quickpay_settings);
            // Create a new Fragment to place in Activity
            Fragment qpSettingsFragment = new QuickPaySettingsFragment();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.container, qpSettingsFragment,
                    "QPSettingsFragment");
            transaction.commit();
        }
    }

    @Override
    public final void handleSettingsResult(Intent intent)
    {
        // The caller's intent keeps its extras and only has its target changed.
        intent.setClass(this, QuickPayAddContactActivity.class);
        // Request code 100 is the value onActivityResult matches on.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // The result code is not checked, so both a completed and a cancelled add-contact flow
        // rebuild the settings fragment.
        if (requestCode == 100)
        {
            // Create a new Fragment to place in Activity
            Fragment qpSettingsFragment = new QuickPaySettingsFragment();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.container, qpSettingsFragment,
                    "QPSettingsFragment");
            transaction.commit();
        }
    }

    @Override
    public final void refreshSettings()
    {
        // Unlike the other swaps, this one leaves the title as it is.
        QuickPayAddPhoneNumberFragment qpAddMobileNumber = new QuickPayAddPhoneNumberFragment();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        transaction.replace(R.id.container, qpAddMobileNumber, "QPAddMobileNumberTag");
        transaction.commit();
    }

    @Override
    public final void restoreSettingsState(Bundle savedInstanceState)
    {
        setTitle(R.string.qp_quick_pay_mobile_title);
        QuickPayPhoneNumberMFAFragment qpMobileMfaFragment = new QuickPayPhoneNumberMFAFragment();
        // The caller's bundle becomes the MFA fragment's arguments as is.
        qpMobileMfaFragment.setArguments(savedInstanceState);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.container, qpMobileMfaFragment, "QPMobileMFATag");
        transaction.commit();
    }

    @Override
    public final void saveSettings()
    {
        setTitle(com.braletec.sig.android.quickpay.R.string.quickpay_settings);
        QuickPaySettingsFragment qpSettingsFragment = new QuickPaySettingsFragment();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.container, qpSettingsFragment, "QPSettingsFragment");
        transaction.commit();
    }

    @Override
    public final void resetSettings()
    {
        // From a sub-screen this returns to settings, and from settings it falls through to the
        // default back behaviour.
        this.onBackPressed();
    }

    @Override
    public final boolean isContactSelectionEnabled()
    {
        // Contact selection is always disabled on this screen.
        return false;
    }

    @Override
    public final void reloadContacts()
    {
        // Behaves the same as resetSettings and goes through the custom back logic.
        this.onBackPressed();
    }


}
