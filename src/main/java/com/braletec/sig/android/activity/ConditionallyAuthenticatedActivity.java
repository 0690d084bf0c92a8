/*
 * Makes authentication depend on a stored is_authenticated flag in the private
 * application.preferences file. The session counts as authenticated only when that flag and the
 * superclass check are both true. The authenticated resume path of the superclass runs only when
 * the flag is set. The action bar's Up arrow is enabled on every resume.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.ChaseApplication;

/**
 * Slightly modified AuthenticatedNavDrawerActivity for activities that don't always need authentication, but need it
 * in certain cases.
 */
public abstract class ConditionallyAuthenticatedActivity extends AuthenticatedNavDrawerActivity {

    /**
     * @return is the user authenticated
     */
    @Override
    protected final boolean isAuthenticatedSession()
    {
        SharedPreferences preferences = ((ChaseApplication) getApplication()).getSharedPreferences(
                "application.preferences", Context.MODE_PRIVATE);
        boolean aBoolean = preferences.getBoolean("is_authenticated", false);
        // A missing flag reads as false, and the superclass check is then never evaluated.
        return aBoolean && super.isAuthenticatedSession();
    }


    @Override
    protected void onAuthenticatedResume() {
        SharedPreferences preferences = ((ChaseApplication) getApplication())
                .getSharedPreferences("application.preferences", Context.MODE_PRIVATE);
        boolean aBoolean = preferences.getBoolean("is_authenticated", false);
        if(!aBoolean){
            new AppFlavor();
        } else {
            super.onAuthenticatedResume();
        }

        ChaseApplication.getInstance();
        getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
