/*
 * Base class for screens that need an authenticated session. Its final onCreate, onCreateScreen
 * and onStart run the subclass hooks onAuthenticatedCreate and onAuthenticatedStart only while
 * isSessionMissing is false. onResume runs onAuthenticatedResume and then refreshContent under the
 * same test. When the session lacks authentication, the screen starts HomeActivity with
 * FLAG_ACTIVITY_CLEAR_TOP instead. onCreate also secures the window and starts loading shared
 * screen content when its conditions hold.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.Session;

public abstract class AuthenticatedActivity extends JPActivity {
    /**
     * Bundle from the last onCreate, kept for subclasses that read it later, such as the
     * drawer-state restore on resume.
     */
    public Bundle savedBundle;

    public AuthenticatedActivity() {
        super();
        this.savedBundle = null;
    }

    public void onAuthenticatedCreate(Bundle savedInstanceState) {
    }

    protected void onAuthenticatedResume() {
    }

    protected void onAuthenticatedStart() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        this.getApplication();
        this.getApplication();
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays. It is skipped
        // on beta builds, below Honeycomb, without an authenticated session, or when a subclass
        // returns false from shouldSecureWindow.
        if((!ChaseApplication.isBetaBuild()) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && (ChaseApplication.getInstance().hasAuthenticatedSession()) && (this.shouldSecureWindow())) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        this.savedBundle = savedInstanceState;
        // The redirect does not stop creation: super.onCreate still runs, and onCreateScreen skips
        // the subclass hook for as long as the session is missing.
        if(this.isSessionMissing()) {
            this.redirectToHome(savedInstanceState);
        }

        super.onCreate(savedInstanceState);
        // Screen content is loaded into the shared static screenContent only while it is null,
        // only with a session, and only when the "is_authenticated" preference is true (it
        // defaults to false).
        if(!this.isSessionMissing() && (JPActivity.screenContent == null) && (((ChaseApplication)this.getApplication()).getSharedPreferences("application.preferences", Context.MODE_PRIVATE).getBoolean("is_authenticated", false))) {
            this.executeTask(JPActivity.RetrieveScreenContentTask.class, new Void[0]);
        }
    }

    @Override
    public final void onCreateScreen(Bundle savedInstanceState) {
        if(!this.isSessionMissing()) {
            this.onAuthenticatedCreate(savedInstanceState);
        }
    }

    @Override
    public String getScreenAccess() {
        return "secure";
    }

    protected boolean shouldSecureWindow() {
        return true;
    }

    /**
     * Whether this screen belongs to an authenticated session; screens that also open without
     * logon narrow it (ConditionallyAuthenticatedActivity).
     */
    protected boolean isAuthenticatedSession() {
        return true;
    }

    /**
     * A null session is replaced with an empty one first, so "missing" in practice means the
     * session has no authentication, for a screen of an authenticated session.
     */
    protected boolean isSessionMissing() {
        ChaseApplication application = (ChaseApplication) this.getApplication();
        if(application.session == null) {
            application.session = new Session();
        }

        Session session = application.session;
        return isAuthenticatedSession() && ((session == null) || (session.authentication == null));
    }

    private void redirectToHome(Bundle savedInstanceState) {
        Bundle extras;
        if(savedInstanceState == null) {
            extras = new Bundle();
        }
        else {
            extras = savedInstanceState;
        }

        extras.putBoolean("activity_should_not_be_laoded", true);
        Intent intent = new Intent(this.getApplicationContext(), HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every resume, so a session that lost its authentication while the
        // screen was paused sends the user home instead of resuming.
        if(this.isSessionMissing()) {
            this.redirectToHome(null);
        }
        else {
            this.onAuthenticatedResume();
            this.refreshContent();
        }
    }

    /** Brings the screen's content up to date; runs after every authenticated resume. */
    protected void refreshContent() {
    }

    @Override
    protected final void onStart() {
        super.onStart();
        if(!this.isSessionMissing()) {
            this.onAuthenticatedStart();
        }
    }

    @Override
    protected final synchronized void updateConnectivityBar() {
        super.updateConnectivityBar();
    }
}
