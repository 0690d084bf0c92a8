package com.braletec.sig.android.activity;

import android.os.Bundle;

/**
 * Ends the session and returns to the login screen, as the user asked or, with the
 * "wasBecauseSessionTimedOut" extra, because the session timed out. It shows nothing itself.
 */
public class LogOutActivity extends JPActivity {

    @Override
    public void onCreateScreen(Bundle savedInstanceState) {
        logout(getIntent().getBooleanExtra("wasBecauseSessionTimedOut", false));
    }
}
