package com.braletec.sig.android.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.view.inputmethod.InputMethodManager;

import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.activity.listeners.StartActivityListener;
import com.braletec.sig.android.activity.task.SessionTimerTask;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.ListContentResponse;
import com.braletec.sig.android.service.ListContentService;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.uicore.IAnalyticsDataAgent;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.event.AlertDialogNegativeEvent;
import com.braletec.sig.android.uicore.event.AlertDialogNeutralEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.CalendarDialog;
import com.braletec.sig.android.view.CustomFontFactory;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

/**
 * Base of every screen: runs the screen's tasks through a TaskContext kept across configuration
 * changes, shows the please-wait and error dialogs, and ties the screen to the session timer.
 * Subclasses build their screen in onCreateScreen.
 */
public abstract class JPActivity extends AppCompatActivity implements IAnalyticsDataAgent {
    /** Screen messages loaded once per login, shared by every screen. */
    public static ListContentResponse.ScreenContent screenContent;
    public static boolean speedbumpActive;
    public static boolean spanishDisclaimerShown;
    private static AppFlavor flavor;

    public boolean speedbumpShown;
    public TaskContext taskContext;
    public CustomFontFactory customFontFactory;
    public AlertDialog alertDialog;
    public long lastUserInteractionTime;
    /** The screen's sliding footnote panel, found in its layout; null when it has none. */
    public SlidingUpPanelLayout slidingPanel;
    /** The panel's footnote tray (navigation_drawer_footnote), once the screen has looked it up. */
    public android.widget.LinearLayout footnoteLayout;

    /** The rate-app dialog's answers (Otto finds a listener's own methods only, not a base class's). */
    private final Object rateAppAnswers = new Object() {
        @Subscribe
        public void onRateNow(AlertDialogPositiveEvent event) {
            if ("dialogRateApp".equals(event.tag)) {
                PreferencesHelper.setUserSupressedRatingDialog(true);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }
        }

        @Subscribe
        public void onLater(AlertDialogNeutralEvent event) {
            if ("dialogRateApp".equals(event.tag)) {
                PreferencesHelper.setRatingPromptReminder(true);
            }
        }

        @Subscribe
        public void onNoThanks(AlertDialogNegativeEvent event) {
            if ("dialogRateApp".equals(event.tag)) {
                PreferencesHelper.setUserSupressedRatingDialog(true);
            }
        }
    };

    public static AppFlavor getFlavor() {
        if (flavor == null) {
            flavor = new AppFlavor();
        }
        return flavor;
    }

    public static void setScreenContent(ListContentResponse.ScreenContent content) {
        screenContent = content;
    }

    /** Records user activity on the session and restarts the inactivity count. */
    public static void markUserActivity() {
        ChaseApplication.getInstance().getSession().lastActivityTime = System.currentTimeMillis();
        SessionTimerTask.getInstance().resetTimer();
    }

    /** After money moved (called from the submitting task): refreshes the profile so balances are current. */
    public void onAcceptMoneyVerified() {
        ChaseApplication application = (ChaseApplication) getApplication();
        if (application.session == null) {
            application.session = new Session();
        }
        application.session.refreshProfile(true, AppFlavor.getProfileService());
    }

    /** The flavor offers one support number. */
    public static boolean hasSingleSupportNumber() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object retained = getLastCustomNonConfigurationInstance();
        this.taskContext = retained instanceof TaskContext ? (TaskContext) retained : new TaskContext();
        this.taskContext.setActivity(this);
        this.customFontFactory = new CustomFontFactory();
        this.setBaseLayout();
        this.onCreateScreen(savedInstanceState);
        this.loadArguments();
        this.setupActionBarIcon();
    }

    /** Builds the screen; called from onCreate after the base layout is set. */
    public void onCreateScreen(Bundle savedInstanceState) {
    }

    /** Reads the screen's intent extras once its content is built. */
    protected void loadArguments() {
    }

    /** Sets the layout the screen content goes into; the plain base has none. */
    protected void setBaseLayout() {
    }

    protected void setupActionBarIcon() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    protected boolean isLightThemeEnabled() {
        return false;
    }

    protected boolean shouldUseTransparentActionBar() {
        return false;
    }

    public final void inflateContentWithToolbar(int layoutId) {
        // A base layout (e.g. the navigation drawer) holds the screen's content in its content frame.
        android.view.ViewGroup frame = (android.view.ViewGroup) findViewById(com.braletec.sig.android.R.id.screen_content_frame);
        if (frame == null) {
            setContentView(layoutId);
        } else {
            getLayoutInflater().inflate(layoutId, frame, true);
            this.slidingPanel = findSlidingPanel(getWindow().getDecorView());
        }
    }

    /** Adds the layout as a non-selectable footer row of the list. */
    public final void addFooter(android.widget.ListView listView, int layoutId) {
        listView.addFooterView(getLayoutInflater().inflate(layoutId, listView, false), null, false);
    }

    /** Adds the footer of links (private banking disclosures and the like) to the container. */
    public final void addHyperLinkedFooter(android.view.ViewGroup container) {
        container.addView(getLayoutInflater().inflate(com.braletec.sig.android.R.layout.hyperlinked_layout, container, false));
    }

    /** Redraws the action bar items after the screen's data changed. */
    public final void refreshActionBar() {
        supportInvalidateOptionsMenu();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return this.taskContext;
    }

    @Override
    protected void onResume() {
        super.onResume();
        startSessionIfAuthenticated();
        updateConnectivityBar();
        com.braletec.sig.analytics.BehaviorAnalyticsAspect.trackActivity(this);
        // Dialog answers (ChaseDialogFragment) come on the bus: every screen listens while it is in front.
        com.braletec.sig.android.uicore.BusProvider.getBus().register(this);
        com.braletec.sig.android.uicore.BusProvider.getBus().register(rateAppAnswers);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChaseApplication.detachSessionTimer();
        com.braletec.sig.analytics.BehaviorAnalyticsAspect.trackActivityExit(this);
        com.braletec.sig.android.uicore.BusProvider.getBus().unregister(this);
        com.braletec.sig.android.uicore.BusProvider.getBus().unregister(rateAppAnswers);
    }

    @Override
    protected void onDestroy() {
        // Running tasks keep going but no longer deliver to this instance unless it is recreated.
        if (!isChangingConfigurations()) {
            this.taskContext.cancelAll();
        }
        super.onDestroy();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        this.lastUserInteractionTime = android.os.SystemClock.elapsedRealtime();
    }

    public long getLastActivityTime() {
        return this.lastUserInteractionTime;
    }

    /** Attaches the session timer while the user is logged in. */
    public void startSessionIfAuthenticated() {
        if (((ChaseApplication) getApplication()).hasAuthenticatedSession()) {
            ChaseApplication.startSessionTimer(this);
        }
    }

    public void onSessionWarning() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getFragmentManager().findFragmentByTag("dialogTimeoutWarning") == null) {
                    showDialogFragment("dialogTimeoutWarning", null);
                }
            }
        });
    }

    public void onKeepAlive() {
        SessionTimerTask.getInstance().resetTimer();
    }

    public void onSessionExpired() {
        ChaseApplication.detachSessionTimer();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logout(true);
            }
        });
    }

    /** A rejected CSRF token ends the session. */
    public final void onCsrfTokenFailure(boolean timedOut) {
        logout(timedOut);
    }

    /**
     * Ends the session and returns to HomeActivity, telling it whether the session timed out.
     */
    public final void logout(boolean timedOut) {
        ChaseApplication application = (ChaseApplication) getApplication();
        ChaseApplication.detachSessionTimer();
        CoreUtil.clearCookies(this);
        application.setSession(new Session());
        screenContent = null;
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("SESSION_TIMED_OUT", timedOut);
        startActivity(intent);
        finish();
    }

    public String getScreenAccess() {
        return "public";
    }

    protected synchronized void updateConnectivityBar() {
    }

    /** Starts a task of the given class for this screen, reusing one that is still running. */
    public final <T extends ActivityTask, P> T executeTask(Class<T> taskClass, P... params) {
        T task = this.taskContext.getTask(taskClass);
        if (task.getStatus() == android.os.AsyncTask.Status.PENDING) {
            task.execute(params);
        }
        return task;
    }

    public int countPleaseWaitTasks() {
        int count = 0;
        for (ActivityTask task : this.taskContext.getRunningTasks()) {
            if (task instanceof com.braletec.sig.android.PleaseWaitTask
                    || task instanceof com.braletec.sig.android.activity.task.WaitSpinnerTask) {
                count++;
            }
        }
        return count;
    }

    protected void cancelPleaseWaitTasks() {
        for (ActivityTask task : this.taskContext.getRunningTasks()) {
            if (task instanceof com.braletec.sig.android.PleaseWaitTask) {
                task.cancel(true);
            }
        }
        hidePleaseWait();
    }

    public void showPleaseWait(boolean isFullView) {
        UiHelper.showPleaseWaitDialog(this, isFullView);
    }

    public final void hidePleaseWait() {
        UiHelper.dismissPleaseWaitDialog(this);
    }

    public final void showServiceErrors(List<IServiceError> errors) {
        UiHelper.showServiceErrorsDialog(this, errors);
    }

    public final void showGenericError(int messageId) {
        UiHelper.showErrorDialog(this, messageId);
    }

    public final void showRetryError(int messageId) {
        UiHelper.showErrorDialog(this, messageId);
    }

    /** Puts the footnote text into the body of the footnote tray. */
    protected void addFootnoteText(android.widget.LinearLayout footnoteBody, String footnoteText) {
        TextView text = new TextView(this);
        text.setText(footnoteText);
        footnoteBody.addView(text);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        return handleOptionsItem(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    /** Handles the screen's own option items by id; true when it did. */
    public boolean handleOptionsItem(int id) {
        return false;
    }

    public final void showDetailAlert(String title, String message) {
        // A screen with the footnote tray (the accounts' ATM tip) shows it there, filled by the caller; others a dialog.
        if (findViewById(com.braletec.sig.android.R.id.footnote_layout) == null) UiHelper.showMessageDialog(this, title, message);
    }

    public final void showDialogFragment(String dialogId, Bundle args) {
        JPDialogFragment.newInstanceWithId(dialogId, args).show(getFragmentManager(), dialogId);
    }

    protected void navigateUp() {
        finish();
    }

    public final boolean isTablet() {
        return !CoreUtil.isPhoneScreen();
    }

    public final Session getSession() {
        return ((ChaseApplication) getApplication()).getSession();
    }

    public final void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public final StartActivityListener createStartActivityListener(Class<? extends android.app.Activity> activityClass) {
        return new StartActivityListener(this, activityClass);
    }

    public final boolean canDial() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public final DialogInterface.OnClickListener createCannotDialListener() {
        return new OnClickListener(this);
    }

    /** Opens the dialer on the number, or calls it at once when dialNow is set. */
    public final void dialPhone(Uri number, String label, boolean dialNow) {
        try {
            startActivity(new Intent(dialNow ? Intent.ACTION_CALL : Intent.ACTION_DIAL, number));
        } catch (ActivityNotFoundException | SecurityException e) {
            if (dialNow) {
                try {
                    startActivity(new Intent(Intent.ACTION_DIAL, number));
                } catch (ActivityNotFoundException ignored) {
                }
            }
        }
    }

    /**
     * When this screen was reached from a push notification ("notification_flow"), opens the
     * given screen with the marker passed on and reports that it did.
     */
    public final boolean startIfNotificationFlow(Class activityClass) {
        if (!getIntent().getBooleanExtra("notification_flow", false)) {
            return false;
        }
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("notification_flow", true);
        startActivity(intent);
        return true;
    }

    public final Intent getParentIntent() {
        Intent intent = new Intent(this, getFlavor().getLandingActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public final void openColsaAgreements() {
        startActivity(new Intent(this, ColsaAgreementsActivity.class));
    }

    /** The end-user licence text from the assets. */
    public final String readAssetText() {
        try (InputStream in = getAssets().open("eula.txt"); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } catch (java.io.IOException e) {
            return "";
        }
    }

    public final List<Fragment> getVisibleFragments() {
        List<Fragment> visible = new ArrayList<Fragment>();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    visible.add(fragment);
                }
            }
        }
        return visible;
    }

    protected void applySpeedbump() {
        speedbumpActive = true;
    }

    @Override
    public HashMap getAnalyticsData() {
        return new HashMap();
    }

    @Override
    public String getSessionId() {
        return ((ChaseApplication) getApplication()).getSessionId();
    }

    @Override
    public String getScreenName() {
        ScreenDetail detail = getClass().getAnnotation(ScreenDetail.class);
        return detail != null && detail.values().length > 0 ? detail.values()[0] : getClass().getSimpleName();
    }

    @Override
    public String getVersion() {
        return ((ChaseApplication) getApplication()).getAppVersion();
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return true;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        this.slidingPanel = findSlidingPanel(getWindow().getDecorView());
    }

    private static SlidingUpPanelLayout findSlidingPanel(View view) {
        if (view instanceof SlidingUpPanelLayout) {
            return (SlidingUpPanelLayout) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SlidingUpPanelLayout panel = findSlidingPanel(((ViewGroup) view).getChildAt(i));
            if (panel != null) {
                return panel;
            }
        }
        return null;
    }

    /** Back collapses an expanded sliding panel instead of leaving the screen. */
    public final boolean collapsePanelOnBack(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK && this.slidingPanel != null
                && this.slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            this.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return true;
        }
        return false;
    }

    /** The title in the app's regular font (CustomFontFactory's OpenSans-Regular). */
    public final CharSequence createTypefaceTitle(CharSequence title) {
        SpannableString styled = new SpannableString(title == null ? "" : title);
        styled.setSpan(new TypefaceSpan("sans-serif"), 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }

    /** Clears the error marks of every text field below the container. */
    public final void clearErrors(ViewGroup container) {
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setError(null);
            } else if (child instanceof ViewGroup) {
                clearErrors((ViewGroup) child);
            }
        }
    }

    /**
     * Whether the logon screen shows the private client (CPC) logo: the profile says so after
     * login, the "cpcLogo" flag saved at the last login says so before.
     */
    public final boolean shouldShowCpcLogo() {
        Session session = ((ChaseApplication) getApplication()).session;
        if (session != null && session.profile != null) {
            return session.profile.isCpcLogo();
        }
        return getSharedPreferences("chase", MODE_PRIVATE).getBoolean("cpcLogo", false);
    }

    public final CalendarDialog createCalendarDialog(String[] availableDates, CalendarDialog.OnDateSelectListener listener, boolean hideShortcuts) {
        return createCalendarDialog(availableDates, listener, hideShortcuts, true);
    }

    /**
     * A calendar limited to the available dates (from the first to the last, all days when null);
     * hideShortcuts hides its skip button and today mark.
     */
    public final CalendarDialog createCalendarDialog(String[] availableDates, CalendarDialog.OnDateSelectListener listener, boolean hideShortcuts, boolean futureOnly) {
        Calendar minDate = Calendar.getInstance();
        Calendar maxDate = null;
        if (availableDates != null && availableDates.length > 0) {
            minDate.setTime(StringUtil.parseDate(availableDates[0]));
            maxDate = Calendar.getInstance();
            maxDate.setTime(StringUtil.parseDate(availableDates[availableDates.length - 1]));
            maxDate.add(Calendar.DATE, 1);
        }
        CalendarDialog dialog = new CalendarDialog(this, listener, true, maxDate != null, minDate, maxDate, futureOnly, null);
        dialog.setAvailableDates(availableDates);
        dialog.allowSkip = !hideShortcuts;
        dialog.showToday = !hideShortcuts;
        dialog.showDatePicker();
        return dialog;
    }

    /** Dismisses the dialog it is attached to. */
    public static class OnClickListener implements DialogInterface.OnClickListener {
        public OnClickListener(JPActivity activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /** Closes the transaction screen once the customer confirms the cancel. */
    public static class MoneyMovementCancelListener extends com.braletec.sig.android.CustomerTransactionCallbackHandler {
        public MoneyMovementCancelListener(JPActivity activity) {
            super(activity, activity);
        }
    }

    /** Loads the shared screen messages after login. */
    public static class RetrieveScreenContentTask extends ActivityTask<JPActivity, Void, Void, ListContentResponse> {
        @Override
        protected ListContentResponse runInBackground(Void... params) {
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            if (registry.listContentService == null) {
                registry.listContentService = new ListContentService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance());
            }
            return registry.listContentService.getListContent("screen-content");
        }

        @Override
        protected void onTaskComplete(ListContentResponse response) {
            if (response != null && response.getScreenContent() != null) {
                setScreenContent(new ListContentResponse().new ScreenContent(response.getScreenContent()));
            }
        }
    }
}
