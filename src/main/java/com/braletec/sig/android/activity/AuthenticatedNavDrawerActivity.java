/*
 * Adds a navigation drawer to authenticated screens, in one of two modes chosen by
 * shouldUseTransparentActionBar. In transparent mode, setupDrawerList fills drawer_list_2 with a
 * DrawerItemAdapter and an action bar toggle. Otherwise, on layouts that have drawer_list, it
 * fills that list with a DrawerItemAdapterTablet, which opens the group recorded in a
 * TabletDrawerState. That state comes from the saved bundle, the intent or the session, and is
 * written back to the session and saved with the instance. createDrawerState, attachDrawerState
 * and startQuickPayActivity pass it to the next screen. onAuthenticatedResume rebuilds the drawer
 * on each resume, and refreshQuickPayDrawer updates the QuickPay item, loading its to-do count
 * when needed.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;
import android.widget.ExpandableListView;

import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.activity.listeners.StartActivityListener;
import com.braletec.sig.android.activity.quickpay.QuickPayChooseRecipientNotificationActivity;
import com.braletec.sig.android.activity.quickpay.QuickPayRequestMoneyActivity;
import com.braletec.sig.android.activity.quickpay.QuickPaySendMoneyActivity;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.domain.quickpay.QuickPayTodoReferenceResponse;
import com.braletec.sig.android.domain.ui.TabletDrawerState;
import com.braletec.sig.android.navigation.AbstractNavigationDrawerManager;
import com.braletec.sig.android.navigation.JPMNavigationDrawerManager;
import com.braletec.sig.android.navigation.MoveMoneyNavigationDrawerManager;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.SplashResponse;
import com.braletec.sig.android.service.quickpay.QuickPayTransactionService;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.DrawerItemAdapter;
import com.braletec.sig.android.view.DrawerItemAdapterTablet;

import java.util.Date;

public abstract class AuthenticatedNavDrawerActivity extends AuthenticatedActivity {
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Key under which onSaveInstanceState stores drawerState and under which restoreDrawerState
     * reads it back.
     */
    protected String drawerStateBundleKey;
    /**
     * Intent extra key that carries a TabletDrawerState to the next screen.
     */
    public String drawerStateIntentKey;
    protected String drawerKey;
    /**
     * Tablet drawer position and breadcrumbs. When it is null, setupDrawerList expands no group.
     */
    protected TabletDrawerState drawerState;
    private Session session;
    /**
     * Created lazily by getDrawerManager. createDrawerState reads this field directly and returns
     * null until the manager exists.
     */
    private AbstractNavigationDrawerManager drawerManager;
    protected DrawerItemAdapter adapter;
    protected DrawerItemAdapterTablet tabletAdapter;
    public DrawerLayout drawerLayout;
    public ExpandableListView drawerList;

    public AuthenticatedNavDrawerActivity() {
        super();
        this.drawerStateBundleKey = "TABLET_DRAWER_STATE_BUNDLE_KEY";
        this.drawerStateIntentKey = "TABLET_DRAWER_STATE_INTENT_KEY";
        this.drawerKey = null;
        this.drawerState = null;
        this.session = null;
        this.drawerManager = null;
        this.adapter = null;
        this.tabletAdapter = null;
    }

    /**
     * Builds the manager once and then reuses it. Given the constant comparison below, the result
     * is always a MoveMoneyNavigationDrawerManager.
     */
    protected final AbstractNavigationDrawerManager getDrawerManager() {
        if(this.drawerManager == null) {
            new AppFlavor();
            ChaseApplication.getInstance();
            // The flavor comparison is fixed at build time
            if(!"PBD".equals("MOD")) {
                this.drawerManager = new MoveMoneyNavigationDrawerManager();
            }
            else {
                this.drawerManager = new JPMNavigationDrawerManager();
            }
        }

        return this.drawerManager;
    }

    @Override
    protected void onAuthenticatedResume() {
        super.onAuthenticatedResume();
        // In tablet mode the state is restored first, because setupDrawerList reads drawerState to
        // choose the open group and then writes it to the session.
        if((!CoreUtil.isPhoneScreen()) && (!this.shouldUseTransparentActionBar())) {
            this.restoreDrawerState(this.savedBundle);
            // An adapter exists only after an earlier setupDrawerList, so the first resume skips
            // the reload and only builds the list.
            if(this.tabletAdapter != null) {
                this.tabletAdapter.reloadItems();
            }
            else if(this.adapter != null) {
                this.adapter.reloadItems();
            }

            this.setupDrawerList();
            if(this.drawerList != null) {
                // Recomputed on every resume, so a rotation updates the list: portrait hides it,
                // any other orientation shows it.
                int visibility = CoreUtil.getScreenOrientation(this) == Configuration.ORIENTATION_PORTRAIT ? View.GONE : View.VISIBLE;
                this.drawerList.setVisibility(visibility);
            }
            return;
        }

        // Reached on phone screens or with a transparent action bar; only the transparent case
        // rebuilds the drawer here.
        if(this.shouldUseTransparentActionBar()) {
            if(this.tabletAdapter != null) {
                this.tabletAdapter.reloadItems();
            }
            else if(this.adapter != null) {
                this.adapter.reloadItems();
            }

            this.setupDrawerList();
            // setupDrawerList ignores drawerState in this mode, so restoring it afterwards only
            // prepares the state for saving and for passing on.
            this.restoreDrawerState(this.savedBundle);
        }
    }

    /**
     * Tries the saved bundle, then the intent extra, then the session. A non-null bundle
     * overwrites the current state, with null if its key is absent. With a null bundle, a state
     * already held is kept and the later sources are skipped.
     */
    protected void restoreDrawerState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            this.drawerState = (TabletDrawerState) (savedInstanceState.getSerializable(this.drawerStateBundleKey));
        }

        if(this.drawerState == null) {
            this.drawerState = (TabletDrawerState) (this.getIntent().getSerializableExtra(this.drawerStateIntentKey));
        }

        if(this.drawerState == null) {
            ChaseApplication application = (ChaseApplication) this.getApplication();
            if(application.session == null) {
                application.session = new Session();
            }

            this.drawerState = application.session.tabletDrawerState;
        }
    }

    @Override
    protected void setBaseLayout() {
        boolean isTransparentActivity;
        int useTransparentLayout;
        int layoutId;
        if(!this.shouldUseTransparentActionBar()) {
            isTransparentActivity = this instanceof TransparentActionBarActivity;
            // useTransparentLayout comes out as 1 exactly when this is a
            // TransparentActionBarActivity, on phones and tablets alike. For example, a
            // TransparentActionBarActivity on a phone makes the second test false, which gives 1.
            // The action bar mode chooses the layout pair: _2 or the plain layout without it, _4
            // or _3 with it.
            if(((!isTransparentActivity) || (CoreUtil.isPhoneScreen())) && ((!CoreUtil.isPhoneScreen()) || (!isTransparentActivity))) {
                useTransparentLayout = 0;
            }
            else {
                useTransparentLayout = 1;
            }

            layoutId = useTransparentLayout != 0 ? R.layout.detail_row_authenticated_nav_drawer_2 : R.layout.detail_row_authenticated_nav_drawer;
            this.setContentView(layoutId);
        }
        else {
            isTransparentActivity = this instanceof TransparentActionBarActivity;
            if(((!isTransparentActivity) || (CoreUtil.isPhoneScreen())) && ((!CoreUtil.isPhoneScreen()) || (!isTransparentActivity))) {
                useTransparentLayout = 0;
            }
            else {
                useTransparentLayout = 1;
            }

            layoutId = useTransparentLayout != 0 ? R.layout.detail_row_authenticated_nav_drawer_4 : R.layout.detail_row_authenticated_nav_drawer_3;
            this.setContentView(layoutId);
        }
    }

    protected void setupDrawerList() {
        this.drawerManager = this.getDrawerManager();
        if(this.shouldUseTransparentActionBar()) {
            AbstractNavigationDrawerManager manager = this.drawerManager;
            // This mode expects drawer_list_2 in the layout, because the view is used with no null
            // check.
            this.drawerList = (ExpandableListView) (this.findViewById(R.id.drawer_list_2));
            this.drawerList.setVisibility(View.VISIBLE);
            this.drawerList.setGroupIndicator(null);
            this.adapter = new DrawerItemAdapter(this, manager.buildSecondaryItems(), (byte) 0);
            this.adapter.expandableKeys = manager.expandableItemKeys;
            this.drawerList.setAdapter(this.adapter);
            // Posted so that the selection reset runs after the list has been laid out with its
            // new adapter.
            this.drawerList.post(new Runnable() {
                @Override
                public void run() {
                    drawerList.setSelection(0);
                }
            });
            this.drawerList.setOnGroupClickListener(this.adapter.new JPDrawerGroupClickListener());
            this.drawerList.setOnChildClickListener(this.adapter.new JPDrawerItemClickListener());
            this.setupDrawerToggle();
        }
        else {
            AbstractNavigationDrawerManager manager = this.drawerManager;
            this.drawerList = ((ExpandableListView) (this.findViewById(R.id.drawer_list)));
            // A layout without drawer_list skips the tablet drawer entirely, and the tablet
            // adapter stays unset.
            if(this.drawerList != null) {
                this.drawerList.setVisibility(View.VISIBLE);
                this.drawerList.setGroupIndicator(null);
                // Yields -1 when there is no state, and only a non-negative position expands a
                // group below. For example, a state at position 2 expands group 2.
                int openPosition = this.drawerState == null ? -1 : this.drawerState.getPositionOfOpenDrawer();
                ChaseApplication application = (ChaseApplication) this.getApplication();
                if(application.session == null) {
                    application.session = new Session();
                }

                // Written back to the session, so a later screen with neither a saved bundle nor
                // an intent extra restores the same state.
                application.session.tabletDrawerState = this.drawerState;
                this.tabletAdapter = new DrawerItemAdapterTablet(this, manager.buildSecondaryItems(), this.drawerState, (byte) 0);
                this.tabletAdapter.expandableKeys = manager.expandableItemKeys;
                this.drawerList.post(new Runnable() {
                    @Override
                    public void run() {
                        drawerList.setSelection(0);
                    }
                });
                this.drawerList.setAdapter(this.tabletAdapter);
                if(openPosition >= 0) {
                    DrawerItemAdapterTablet.expandGroupAt(openPosition);
                }

                this.drawerList.setOnGroupClickListener(this.tabletAdapter.new JPDrawerGroupClickListener());
                this.drawerList.setOnChildClickListener(this.tabletAdapter.new JPDrawerItemClickListener());
            }
        }
    }

    /**
     * Configures the action bar for the mode, then attaches the toggle as the drawer listener. The
     * toggle's syncState() is posted, so it runs after the layout is in place.
     */
    protected void setupDrawerToggle() {
        boolean transparentActionBar = this.shouldUseTransparentActionBar();
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);
        if(!transparentActionBar) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(false);
            this.getSupportActionBar().setDisplayUseLogoEnabled(false);
        }
        else {
            this.getSupportActionBar();
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayUseLogoEnabled(true);
        }

        this.drawerLayout = ((DrawerLayout) (this.findViewById(R.id.drawer_layout)));
        // The same activity is passed as the owner, whose title and options menu the toggle
        // updates, and as the host for the toggle itself.
        this.drawerToggle = new DrawerToggle(this, this, this.drawerLayout);
        this.drawerLayout.setDrawerListener(this.drawerToggle);
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if(this.drawerToggle != null) {
            // drawerToggle stays null unless setupDrawerList set it up in transparent mode.
            this.drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(this.drawerToggle != null) {
            this.drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /** Enables or disables the button with the given view id (detail-view validators call these). */
    public void setButtonEnabled(boolean enabled, int id) {
        findViewById(id).setEnabled(enabled);
    }

    public void setButtonEnabledAt(boolean enabled, int id) {
        setButtonEnabled(enabled, id);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the bundle key, so after recreation restoreDrawerState prefers it over the
        // intent and the session.
        outState.putSerializable(this.drawerStateBundleKey, this.drawerState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onStart and before onResume. Replacing savedBundle here lets
        // the coming onAuthenticatedResume restore the drawer state from it.
        this.savedBundle = savedInstanceState;
        super.onRestoreInstanceState(this.savedBundle);
        this.drawerState = ((TabletDrawerState) (savedInstanceState.getSerializable(this.drawerStateBundleKey)));
    }

    /**
     * Returns null on phone screens or before drawerManager exists. Otherwise it records the
     * drawer index of the key, such as "quick_pay", together with the breadcrumbs.
     */
    public final TabletDrawerState createDrawerState(String key, String breadcrumbs) {
        TabletDrawerState state = null;
        if((!CoreUtil.isPhoneScreen()) && (this.drawerManager != null)) {
            int index = this.drawerManager.indexOf(key);
            state = new TabletDrawerState(index, breadcrumbs);
        }

        return state;
    }

    /**
     * On phone screens the listener is returned untouched. On tablets the state goes into
     * listener.extras, which must not be null; the state itself may be null if the drawer manager
     * is not built yet.
     */
    protected final StartActivityListener attachDrawerState(StartActivityListener listener, String key, String breadcrumbs) {
        if(!CoreUtil.isPhoneScreen()) {
            TabletDrawerState state = this.createDrawerState(key, breadcrumbs);
            listener.extras.putSerializable(this.drawerStateIntentKey, state);
        }

        return listener;
    }

    /**
     * A forwarded notification opens QuickPayChooseRecipientNotificationActivity with no drawer
     * state and no flag added. Otherwise clear-top is set on the incoming intent, and
     * isRequestForMoney chooses between request and send, each with its own breadcrumbs. For
     * example, isRequestForMoney=true gives QuickPayRequestMoneyActivity with the request
     * breadcrumbs.
     */
    public final void startQuickPayActivity(Intent intent, QuickPayRecipient recipient, boolean forwardingNotification) {
        TabletDrawerState state = null;
        Class targetActivity;
        if(forwardingNotification) {
            targetActivity = QuickPayChooseRecipientNotificationActivity.class;
        }
        else {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            String breadcrumbs;
            if(intent.getBooleanExtra("isRequestForMoney", false)) {
                targetActivity = QuickPayRequestMoneyActivity.class;
                breadcrumbs = "[quickpay/payment/add/enter/request]";
            }
            else {
                targetActivity = QuickPaySendMoneyActivity.class;
                breadcrumbs = "[quickpay/payment/add/enter, quickpay/payment/edit/enter]";
            }

            if(!CoreUtil.isPhoneScreen()) {
                state = this.createDrawerState("quick_pay", breadcrumbs);
            }
        }

        Intent quickPayIntent = new Intent(this, targetActivity);
        quickPayIntent.putExtra("recipient", recipient);
        quickPayIntent.putExtra("isRequestForMoney", intent.getBooleanExtra("isRequestForMoney", false));
        quickPayIntent.putExtra("quick_pay_transaction", intent.getSerializableExtra("quick_pay_transaction"));
        // Copies the incoming intent's flags, so the clear-top flag set above carries over to the
        // new intent.
        quickPayIntent.addFlags(intent.getFlags());
        // Forwarded only when StringUtil.hasText accepts the value.
        if(StringUtil.hasText(intent.getStringExtra("preferred_notification_value"))) {
            quickPayIntent.putExtra("preferred_notification_value", intent.getStringExtra("preferred_notification_value"));
        }

        if(state != null) {
            quickPayIntent.putExtra(this.drawerStateIntentKey, state);
        }

        this.startActivity(quickPayIntent);
    }

    protected final void refreshQuickPayDrawer() {
        ChaseApplication application = (ChaseApplication) this.getApplication();
        if(application.session == null) {
            application.session = new Session();
        }

        Session session = application.session;
        SplashResponse splashResponse = session.splashResponse;
        // Load the to-do count only when QuickPay is available and the cached reference is missing or stale
        boolean shouldLoad = !((splashResponse != null) && (splashResponse.isQuickPayBlocked())
                || (session.profile == null)
                || (!session.profile.isStatementsEnabled())
                || (session.quickPayTodoReference != null)
                && !(new Date().getTime() - session.lastActivityTime > Session.sessionTimeoutMillis));
        // Example: QuickPay not blocked, a profile with statements enabled, a cached reference and
        // an elapsed time no longer than sessionTimeoutMillis give false, so the cache is used.
        // The same case with a longer elapsed time gives true. A blocked QuickPay or a missing
        // profile also gives false.
        if(shouldLoad) {
            this.executeTask(AuthenticatedNavDrawerActivity.QuickPayLoadTodoListCountTask.class, new Void[0]);
            return;
        }

        // Every path that does not load still marks the quick_pay item with true and refreshes the
        // drawer. The task does the same after it loads.
        this.getDrawerManager().updateItemState("quick_pay", true);
        // Picks the same adapter that setupDrawerList built for this mode. The other one is
        // never created there.
        notifyDrawerAdapter(this);
    }

    /**
     * Shared by refreshQuickPayDrawer and the to-do task. In transparent mode, adapter must
     * already exist, because it is used with no null check.
     */
    static void notifyDrawerAdapter(AuthenticatedNavDrawerActivity activity) {
        if(activity.shouldUseTransparentActionBar()) {
            activity.adapter.notifyDataSetChanged();
            return;
        }

        if(activity.tabletAdapter != null) {
            activity.tabletAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches the QuickPay to-do reference through the registry's service. On completion it caches
     * the reference in the session and refreshes the quick_pay drawer item.
     */
    public static class QuickPayLoadTodoListCountTask extends ActivityTask {
        public QuickPayLoadTodoListCountTask() {
            super();
        }

        @Override
        protected final Object runInBackground(Object... params) {
            ((AuthenticatedNavDrawerActivity) this.activity).getApplication();
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            // The service is created on first use and kept in the shared registry for later
            // callers.
            if(registry.quickPayTransactionService == null) {
                registry.quickPayTransactionService = new QuickPayTransactionService(applicationContext, application);
            }

            return registry.quickPayTransactionService.getTodoReference();
        }

        @Override
        protected final void onTaskComplete(Object result) {
            QuickPayTodoReferenceResponse response = ((QuickPayTodoReferenceResponse) result);
            ChaseApplication application = (ChaseApplication) ((AuthenticatedNavDrawerActivity) this.activity).getApplication();
            if(application.session == null) {
                application.session = new Session();
            }

            // refreshQuickPayDrawer reuses this cached response instead of loading again, as long
            // as the time since lastActivityTime stays within sessionTimeoutMillis.
            application.session.quickPayTodoReference = response;
            ((AuthenticatedNavDrawerActivity) this.activity).getDrawerManager().updateItemState("quick_pay", true);
            AuthenticatedNavDrawerActivity.notifyDrawerAdapter((AuthenticatedNavDrawerActivity) this.activity);
        }

        @Override
        public final boolean shouldRetry() {
            return false;
        }
    }

    /**
     * Action bar toggle whose two string ids serve as the open and close content descriptions. On
     * close it restores the styled activity title, and on both open and close it rebuilds the
     * options menu.
     */
    static class DrawerToggle extends ActionBarDrawerToggle {
        private AuthenticatedNavDrawerActivity activity;

        DrawerToggle(AuthenticatedNavDrawerActivity owner, AuthenticatedNavDrawerActivity hostActivity, DrawerLayout drawerLayout) {
            super(hostActivity, drawerLayout, R.string.button_ok, R.string.button_close);
            this.activity = owner;
        }

        @Override
        public final void onDrawerClosed(View drawerView) {
            this.activity.getSupportActionBar().setTitle(this.activity.createTypefaceTitle(this.activity.getTitle()));
            this.activity.supportInvalidateOptionsMenu();
        }

        @Override
        public final void onDrawerOpened(View drawerView) {
            this.activity.supportInvalidateOptionsMenu();
        }
    }
}
