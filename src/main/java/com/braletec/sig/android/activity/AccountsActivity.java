/*
 * Builds the signed-in accounts screen: a list whose header views hold a greeting, an optional
 * announcement, and either a business-customer chooser or a customer name, followed by account
 * cards built by buildAccountList. onAuthenticatedCreate picks the layout from the intent extras
 * and the session profile, then starts background tasks for unread messages, offers and the
 * paperless intercept. onAuthenticatedResume refreshes holidays and screen content, the alerts
 * badges and the ATM tooltip. State is shared through the application's session, which is
 * recreated whenever it is found null before use, and the activity registers itself on the
 * application from resume until pause. The action bar's transparency follows list scrolling and,
 * through AccountsDrawerToggle, the drawer's slide, while the nested tasks fetch data off the UI
 * thread and update this activity and its drawer in onTaskComplete.
 */
package com.braletec.sig.android.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.GCMIntentService;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.listeners.StartActivityListener;
import com.braletec.sig.android.activity.task.AbstractEnrollUserTask;
import com.braletec.sig.android.activity.task.AbstractProfileTask;
import com.braletec.sig.android.activity.task.AlertsEnrollmentTask;
import com.braletec.sig.android.activity.task.CancelablePleaseWaitTask;
import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.Announcement;
import com.braletec.sig.android.domain.CacheActivityData;
import com.braletec.sig.android.domain.IAccount;
import com.braletec.sig.android.domain.ICustomer;
import com.braletec.sig.android.domain.IProfile;
import com.braletec.sig.android.domain.MaintenanceInfo;
import com.braletec.sig.android.domain.OffersIndicatorResponse;
import com.braletec.sig.android.domain.ScreenMessage;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.domain.ui.PromotionsResponse;
import com.braletec.sig.android.domain.ui.TabletDrawerState;
import com.braletec.sig.android.fragment.dialogs.JPActivityDialogUtil;
import com.braletec.sig.android.navigation.AbstractNavigationDrawerManager;
import com.braletec.sig.android.service.EnrollmentPaperlessService;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.ListContentResponse;
import com.braletec.sig.android.service.ListContentService;
import com.braletec.sig.android.service.ProfileService;
import com.braletec.sig.android.service.SplashResponse;
import com.braletec.sig.android.service.UnreadMessageCountResponse;
import com.braletec.sig.android.service.holiday.HolidayService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.dialog.CoreDialogUtil;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.util.PermissionsUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.braletec.sig.android.uicore.util.preferences.UserPreference;
import com.braletec.sig.android.uicore.util.preferences.UserPreferenceHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.ImageBlurUtil;
import com.braletec.sig.android.util.JPDateUtils;
import com.braletec.sig.android.util.MobileInitUtil;
import com.braletec.sig.android.util.Predicate;
import com.braletec.sig.android.util.Predicates;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.util.notifications.NotificationHelper;
import com.braletec.sig.android.view.AspectRatioImageView;
import com.braletec.sig.android.view.JPDialog;
import com.braletec.sig.android.view.NotificationIconView;
import com.braletec.sig.android.view.NotifyingListView;
import com.google.android.gcm.GCMRegistrar;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The two screen keys are read back by getSessionId: index 0 for the card view, index 1 when the
 * business-customer list is shown.
 */
@ScreenDetail(values = {"account/list", "account/category"})
public class AccountsActivity extends AuthenticatedNavDrawerActivity implements GCMIntentService.AlertsHandler,
        TransparentActionBarActivity {

    // Package-private so AccountsDrawerToggle can read the first visible row when it computes the
    // toolbar fade.
    NotifyingListView listView;
    // accountId and warningMessage are set by showWarningMessage and read by warning dialog 1 and
    // its bill pay button; they survive recreation only when both are non-empty.
    private String accountId;
    private String warningMessage;
    // Set only when the business-customer chooser is built; getSessionId uses it to report
    // account/category instead of account/list.
    private boolean showingCustomerList = false;
    // Drawer group to reopen after recreation; -1 means none, and onAuthenticatedResume applies
    // only values of 0 or more.
    private int openDrawerGroupPosition = -1;
    // Null until setAccountCards runs, so the scroll listener checks it before it flags new items
    // for animation.
    private AccountCardAdapter cardAdapter;
    // Non-null only while notifications are enabled; onCreateOptionsMenu adds the alerts action
    // item only when it exists.
    private NotificationIconView notificationIcon;
    // NotifyingListView calls this on every scroll change. While the start drawer is open the bar
    // is kept fully opaque, so scrolling behind the drawer does not fade it.
    private NotifyingListView.OnScrollChangedListener scrollChangedListener =
            new NotifyingListView.OnScrollChangedListener() {
                @Override
                public void onListScrollChanged() {
                    if (cardAdapter != null) {
                        // After any scroll, rows that appear from then on are animated.
                        cardAdapter.animateNewItems = true;
                    }
                    if (drawerLayout != null) {
                        boolean isDrawerOpen = drawerLayout.isDrawerOpen(Gravity.START);
                        if (isDrawerOpen) {
                            setActionBarAlpha(255);
                            return;
                        }
                    }
                    // With the drawer closed, or with no drawer layout, the bar alpha follows the
                    // first row's position.
                    updateToolbarFade(listView);
                }
            };

    // Chooses the list setup from the intent extras, or the default chooser or card view, but only
    // when the list from getLoanAccounts has some non-rewards entry; otherwise it shows a dialog
    // that returns to logon. After the list is built it restores saved fields, handles a
    // notification launch and starts the background tasks.
    @Override
    public void onAuthenticatedCreate(Bundle bundle) {
        //Hide default action bar title
        setTitle("");
        // The session is created on demand here and before each later use, so the code below never
        // reads a profile from a null session.
        ChaseApplication chaseApplication = (ChaseApplication) getApplication();
        if (chaseApplication.session == null) {
            chaseApplication.session = new Session();
        }
        IProfile profile = chaseApplication.session.profile;

        // The layout must be inflated before list_view and button_bar are looked up below.
        inflateContentWithToolbar(R.layout.activity_accounts);

        // The ATM mobile auth flow flag is cleared every time this screen is created.
        if (ChaseApplication.isAtmMobileAuthFlow()) {
            ChaseApplication.setAtmMobileAuthFlow(false);
        }

        listView = (NotifyingListView) findViewById(R.id.list_view);

        // bundleTwo holds the launch intent's extras, as distinct from bundle, which is the saved
        // instance state.
        Bundle bundleTwo = getIntent().getExtras();

        chaseApplication = (ChaseApplication) getApplication();
        if (chaseApplication.session == null) {
            chaseApplication.session = new Session();
        }
        // An empty list, or one holding only rewards entries, sends the flow to the
        // return-to-logon dialog at the end of this method.
        ArrayList<IAccount> loans = chaseApplication.session.profile.getLoanAccounts();

        // Add footer only if quick pay is enabled
        chaseApplication = ((ChaseApplication) getApplication());
        if (chaseApplication.session == null) {
            chaseApplication.session = new Session();
        }
        // The footer takes the button bar's drawing-cache background colour.
        if (chaseApplication.session.profile.isQuickPayEnabled()) {
            ViewGroup buttonBar = (ViewGroup) findViewById(R.id.button_bar);
            addFooter(this.listView, buttonBar.getDrawingCacheBackgroundColor());
        }

        // Both an empty list and a list of only rewards entries fall through to the final else
        // branch.
        if (loans.size() != 0 && !hasOnlyRewardsAccounts(loans)) {
            String selectedAccountId;

            // The extras are checked in a fixed order, so when several keys are present the first
            // match wins: account_officer, showParticularCustomer, showCustomerGroup, then
            // showBusinessAccounts.
            if (BundleUtil.hasKey(bundleTwo, "account_officer")) {
                // The customer id, not the account id, is the key
                // showAccountsForCustomer uses to find the customer.
                selectedAccountId = bundleTwo.getString("selectedAccountId");
                chaseApplication = (ChaseApplication) getApplication();
                if (chaseApplication.session == null) {
                    chaseApplication.session = new Session();
                }
                // getCustomer maps the selected account id to the customer that owns it.
                String selectedCustomerId = chaseApplication.session.profile
                        .getCustomer(selectedAccountId)
                        .getCustomerId();

                showAccountsForCustomer(selectedCustomerId, selectedAccountId);
            } else if (BundleUtil.hasKey(bundleTwo, "showParticularCustomer")) {
                // Shows every account of the named customer, with no single account preselected.
                showAccountsForCustomer(bundleTwo.getString("showParticularCustomer"),
                        null);
            } else if (BundleUtil.hasKey(bundleTwo, "showCustomerGroup")) {
                chaseApplication = (ChaseApplication) getApplication();
                if (chaseApplication.session == null) {
                    chaseApplication.session = new Session();
                }
                // showCustomerGroup is set by the credit title's click handler further down; it
                // shows the personal accounts as cards with no customer-name header.
                setAccountCards(null, chaseApplication.session.profile.getPersonalAccounts());
            } else if (BundleUtil.hasKey(bundleTwo, "showBusinessAccounts")) {
                // The extra is read with get and String.valueOf, so whatever type was stored
                // becomes the id string.
                showAccountsForCustomer(
                        String.valueOf(bundleTwo.get("showBusinessAccounts")),
                        null);
            } else {
                // The customer list is built only when some non-personal account is not a rewards
                // account. Otherwise the personal accounts are shown as cards.
                boolean hasNonRewardsNonPersonalAccounts = !hasOnlyRewardsAccounts(profile.getNonPersonalAccounts());
                // Builds the chooser: greeting headers, a section that lists the business
                // customers, and an empty adapter, so that only the headers show.
                if (hasNonRewardsNonPersonalAccounts) {
                    showingCustomerList = true;
                    chaseApplication = (ChaseApplication) getApplication();
                    if (chaseApplication.session == null) {
                        chaseApplication.session = new Session();
                    }
                    IProfile customerProfile = chaseApplication.session.profile;
                    List<ICustomer> depAccounts = customerProfile.getNonPersonalCustomers();
                    // A signed-out profile with exactly one non-personal customer goes straight to that
                    // customer's accounts instead of the list.
                    if (!customerProfile.isSignedIn() && depAccounts != null &&
                            depAccounts.size() == 1) {
                        showAccountsForCustomer(depAccounts.get(0).getCustomerId(), null);
                    } else {
                        // Passing null adds the greeting and announcement headers without a
                        // customer-name header.
                        addGreetingHeader(null);
                        // This section holds the credit title and the business-customer entries,
                        // and it is added to the list as one header.
                        ViewGroup investmentLayout
                                = (ViewGroup) getLayoutInflater()
                                .inflate(R.layout.accounts_item_2, null);
                        View creditTitle = investmentLayout.findViewById(R.id.credit_title);

                        // The credit title links to the personal-card view only for a signed-in
                        // profile whose personal list is non-empty after buildAccountList. Because
                        // buildAccountList adds a grouped rewards entry whenever it removes
                        // rewards accounts, a profile whose personal accounts are all rewards
                        // accounts also passes this test.
                        if (customerProfile.isSignedIn() && buildAccountList(customerProfile
                                .getPersonalAccounts()).size() > 0) {
                            // A tap reopens this screen with showCustomerGroup, which takes the
                            // card branch above.
                            creditTitle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(AccountsActivity.this, AccountsActivity.class);
                                    intent.putExtra("showCustomerGroup", true);
                                    AccountsActivity.this.startActivity(intent);
                                }
                            });
                        } else {
                            creditTitle.setVisibility(View.GONE);
                        }

                        // Added as a selectable header with no data object.
                        listView.addHeaderView(investmentLayout, null, true);

                        chaseApplication = (ChaseApplication) getApplication();
                        if (chaseApplication.session == null) {
                            chaseApplication.session = new Session();
                        }
                        List<ICustomer> businessAccounts = chaseApplication.session
                                .profile.getNonPersonalCustomers();
                        ViewGroup businessContainer = (ViewGroup) investmentLayout
                                .findViewById(R.id.accounts_view_2);

                        // With no business customers the container is hidden rather than left
                        // empty.
                        if (businessAccounts != null && !businessAccounts.isEmpty()) {
                            View divider;
                            TextView businessView;
                            final LayoutInflater inflater = getLayoutInflater();
                            for (int i = 0; i < businessAccounts.size(); i++) {
                                businessView =
                                    (TextView) inflater
                                        .inflate(R.layout.account_card_employee_card,
                                            null);
                                final ICustomer customer = businessAccounts.get(i);
                                businessView.setText(customer.getCustomerName());
                                // Each click handler captures its own customer, so a tap opens
                                // this screen for that customer's id.
                                businessView.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(AccountsActivity.this,
                                                AccountsActivity.class);
                                            intent.putExtra(
                                            "showBusinessAccounts",
                                                customer.getCustomerId());
                                            AccountsActivity.this.startActivity(intent);
                                        }
                                    });
                                businessContainer.addView(businessView);
                                // A divider follows every entry except the last, so three
                                // customers get two dividers; each divider is 2 px tall, as its
                                // layout params set.
                                if (i < businessAccounts.size() - 1) {
                                    divider = new View(AccountsActivity.this);
                                    divider.setBackgroundColor(-3355444);
                                    divider.setMinimumHeight(1);
                                    businessContainer
                                        .addView(divider,
                                            new ViewGroup.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                2));
                                }
                            }
                        } else {
                            businessContainer.setVisibility(View.GONE);
                        }
                        // An empty adapter is still set so the list shows its header views; with
                        // zero rows the content is headers only.
                        String[] accounts = new String[0];
                        ArrayAdapter<String> adapter =
                                new ArrayAdapter<String>(this, R.layout.accounts_item_3,
                                    com.braletec.sig.android.quickpay.R.id.label, accounts);
                        listView.setAdapter(adapter);
                    }
                } else {
                    chaseApplication = (ChaseApplication) getApplication();
                    if (chaseApplication.session == null) {
                        chaseApplication.session = new Session();
                    }
                    setAccountCards(null, chaseApplication.session.profile.getPersonalAccounts());
                }
            }
            // Lets focusable children inside rows and headers, such as the clickable business
            // entries, take focus.
            listView.setItemsCanFocus(true);

            // Saved state wins over the notification flow: on recreation the warning fields and
            // the drawer group are restored, and the notification handling is skipped.
            if (bundle != null) {
                // Both keys must be present, which matches onSaveInstanceState writing them only
                // as a pair.
                if (BundleUtil.hasKey(bundle, "accountId") && BundleUtil
                        .hasKey(bundle, "warningMessage")) {
                    this.accountId = (String) BundleUtil.getValue(bundle, "accountId");
                    this.warningMessage = (String) BundleUtil.getValue(bundle, "warningMessage");
                }
                openDrawerGroupPosition = bundle.getInt("openDrawerGroupPosition", -1);
            } else if (getIntent() != null && getIntent().hasExtra("notification_flow")) {
                chaseApplication = (ChaseApplication) getApplication();
                if (chaseApplication.session == null) {
                    chaseApplication.session = new Session();
                }

                // A missing splash response is replaced by a fresh SplashResponse, so its
                // isAlertsBlocked result decides the null case.
                if ((chaseApplication.session.splashResponse != null
                        ? chaseApplication.session.splashResponse
                        : new SplashResponse()).isAlertsBlocked()) {
                    chaseApplication = (ChaseApplication) getApplication();
                    if (chaseApplication.session == null) {
                        chaseApplication.session = new Session();
                    }
                    UiHelper.showSimpleDialog(this,
                            (chaseApplication.session.splashResponse != null
                                    ? chaseApplication.session.splashResponse
                                    : new SplashResponse()).getAlertsMessage());
                } else if (NotificationHelper.isNotificationEnabled()) {
                    startIfNotificationFlow(AlertsHistoryActivity.class);
                } else {
                    if (bundle == null) {
                        // Wrong user dialog
                        showDialog(3);
                    }
                }
            }
            chaseApplication = (ChaseApplication) getApplication();
            if (chaseApplication.session == null) {
                chaseApplication.session = new Session();
            }
            // UnreadMessageCountTask clears this flag when it completes, so the count is fetched
            // once rather than on every creation.
            if (chaseApplication.session.fetchUnreadMessageCount) {
                executeTask(UnreadMessageCountTask.class, new Void[0]);
            }

            //  Mobile Offers Data Call
            ChaseApplication.getInstance();
            if (!"PBD".equals("MOD")) {
                chaseApplication = (ChaseApplication) getApplication();
                if (chaseApplication.session == null) {
                    chaseApplication.session = new Session();
                }
                // The offers call is skipped only once offers were both requested and found
                // available; MyOffersTask sets offersAvailable when the indicator returns nodes.
                if (!(chaseApplication.session.offersRequested && chaseApplication.session.offersAvailable)
                        && MobileInitUtil.isSessionValidForMod()) {
                    chaseApplication = (ChaseApplication) getApplication();
                    if (chaseApplication.session == null) {
                        chaseApplication.session = new Session();
                    }
                    final String customerType = chaseApplication.session.profile
                            .getCustomerType();
                    // No request is made for an empty customer type, since MyOffersTask sends it
                    // as its only parameter.
                    if (StringUtil.isNotEmpty(customerType)) {
                        executeTask(MyOffersTask.class, new String[]{customerType});
                    }
                }
            }

            MobileInitUtil.isDisabledFlag();

            // On platform versions before ICS MR1, touches also refresh the fade; returning false
            // leaves the touch unconsumed, so the list still scrolls.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                listView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent e) {
                        updateToolbarFade(listView);
                        return false;
                    }
                });
            }
            // From here on, the field listener drives the fade on every scroll change.
            listView.setOnScrollChangedListener(scrollChangedListener);

            chaseApplication = ChaseApplication.getInstance();
            // GCM registration is requested with the global notification flag on every creation of
            // this screen.
            chaseApplication.registerGcm(NotificationHelper.isNotificationEnabledGlobally());

            // onAuthenticatedResume refreshes holiday and screen content only once this storage
            // permission is held.
            PermissionsUtil
                .requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 101);

            // The intercept needs both the key and a true value, so a false value acts like an
            // absent key here. onBackPressed, however, reacts to the key's presence alone.
            boolean triggerIntercept = BundleUtil.hasKey(bundleTwo, "triggerIntercept")
                    && getIntent().getExtras().getBoolean("triggerIntercept");

            ChaseApplication.getInstance();
            // Only performing paperless intercept based on boolean intent and if no bundle
            if (triggerIntercept && bundle == null) {
                // InterceptPaperlessTask opens InterceptorActivity only if the promotions response
                // asks for the intercept.
                executeTask(InterceptPaperlessTask.class, new Object[0]);
            }
        } else {
            // Only rewards accounts: send the customer back to the logon screen
            ChaseDialogFragment.show(CoreDialogUtil.createOkDialog(this,
                    "dialogSimpleReturningToLogon",
                    null,
                    getString(R.string.accounts_text_5),
                    true),
                this);
        }
    }

    // Sets the opacity (0 to 255) of the action bar's background, in the theme's primary colour.
    void setActionBarAlpha(int alpha) {
        TypedValue primary = new TypedValue();
        // The colour is resolved from the theme attribute on each call, and a new ColorDrawable is
        // built each time, so alpha values from earlier calls do not carry over.
        getTheme().resolveAttribute(com.braletec.mob.dmf.cax.R.attr.colorPrimary, primary, true);
        ColorDrawable background = new ColorDrawable(primary.data);
        background.setAlpha(alpha);
        getSupportActionBar().setBackgroundDrawable(background);
    }

    // At the top of the list the bar fades in as the first row scrolls under it, the same blend as
    // AccountsDrawerToggle at a closed drawer; further down it is opaque.
    void updateToolbarFade(ListView list) {
        // Stays opaque when the list is scrolled past the first row, has no child yet, or the
        // row's bottom is at or above the bar.
        int toolbarAlpha = 255;
        View topView = list.getChildAt(0);
        int toolbarBottom = getSupportActionBar().getHeight();
        if (list.getFirstVisiblePosition() == 0 && topView != null && topView.getBottom() > toolbarBottom) {
            // Worked example: a 56 px bar over a 256 px first row whose bottom is at 156 gives 255
            // * (1 - 100/200) = 127. A row bottom at 256 gives 0, which is fully transparent.
            toolbarAlpha = (int) (255 * (1 - ((float) topView.getBottom() - toolbarBottom)
                    / (topView.getHeight() - toolbarBottom)));
        }
        setActionBarAlpha(toolbarAlpha);
    }

    // Saved state restores the tablet drawer state; a fresh start uses position 0 and this
    // screen's key string.
    @Override
    protected void restoreDrawerState(Bundle savedInstanceState) {
        if ((savedInstanceState) != null) {
            drawerState = (TabletDrawerState) savedInstanceState.getSerializable(drawerStateBundleKey);
        } else {
            drawerState = new TabletDrawerState(0,
                    "[account/list, account/category]");
        }
    }

    @Override
    protected boolean shouldUseTransparentActionBar() {
        // Always true here, so this activity and its tasks refresh adapter rather than
        // tabletAdapter.
        return true;
    }

    @Override
    protected void setupActionBarIcon() {
        super.setupActionBarIcon();
        // Runs after the base setup, so this setting is the one left in place.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ChaseApplication chaseApplication = (ChaseApplication) getApplication();
        if (chaseApplication.session == null) {
            chaseApplication.session = new Session();
        }
        Session sessionInstance = ((ChaseApplication) getApplication()).session;
        // When more than Session.sessionTimeoutMillis has passed since the last recorded activity,
        // the timestamp is moved to now; otherwise it is left unchanged.
        final boolean isSessionTimedOut = (new Date().getTime()
                - sessionInstance.lastActivityTime) > Session.sessionTimeoutMillis;
        if (isSessionTimedOut) {
            // reset the activity timestamp once it has expired
            sessionInstance.lastActivityTime = new Date().getTime();
        }
    }

    // Adds the greeting header, then the announcement header, then any customerViews, in that
    // order, so a customer name always sits below the greeting.
    private void addGreetingHeader(ArrayList<View> customerViews) {
        RelativeLayout header;
        final LayoutInflater inflater = getLayoutInflater();

        header = (RelativeLayout) inflater.inflate(R.layout.accounts_item, null);
        listView.addHeaderView(header);
        AspectRatioImageView headerImage = (AspectRatioImageView) findViewById(R.id.accounts_aspect_ratio_image_view);
        int orientation = getResources().getConfiguration().orientation;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The image height is fixed at 140 dp converted to pixels; a density of 2.0 gives 280 px.
        headerImage.getLayoutParams().height = (int) (metrics.density * 140.0F);

        // A blurred picture stored under a key for the current orientation is loaded; any
        // orientation other than landscape uses the portrait picture.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            headerImage.setImageBitmap(ImageBlurUtil
                .loadBitmap("blurredDockPictureLandscape",
                    getApplicationContext()));
        } else {
            headerImage.setImageBitmap(ImageBlurUtil
                .loadBitmap("blurredDockPicturePortrait", getApplicationContext()));
        }

        ChaseApplication.getInstance();

        // These views are looked up through the list, where the greeting header was just added.
        TextView greeting = (TextView) listView
            .findViewById(R.id.accounts_view);
        TextView greetingDate = (TextView) listView
            .findViewById(R.id.txn_detail_rewards_title);

        Calendar cal = Calendar.getInstance();
        // The date uses the full month name, the day and a four-digit year, formatted in the
        // default locale.
        String dateStr = new SimpleDateFormat("MMMM d, yyyy").format(cal.getTime());

        // Hour bands: 4 to 11 uses accounts_text_8, 12 to 17 uses accounts_text_6, and 18 to 23
        // plus 0 to 3 use accounts_text_7. At hour 3 the first test fails because it needs an hour
        // above 3.
        int timeOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (timeOfDay > 3 && timeOfDay < 12) {
            greeting.setText(R.string.accounts_text_8);
        } else if (timeOfDay > 11 && timeOfDay < 18) {
            greeting.setText(R.string.accounts_text_6);
        } else {
            greeting.setText(R.string.accounts_text_7);
        }
        greetingDate.setText(dateStr);

        addAnnouncementHeader(listView);

        // Null, as passed by the chooser branch, adds no extra headers.
        if (customerViews != null) {
            for (int i = 0; i < customerViews.size(); i++) {
                listView.addHeaderView(customerViews.get(i));
            }
        }
    }

    @Override
    protected void setupDrawerList() {
        super.setupDrawerList();

        // Open drawers take the full height except for the transparent ActionBar
        TypedValue actionBarHeightValue = new TypedValue();
        // complexToDimensionPixelSize converts the attribute to pixels, so 56 dp at density 3
        // gives 168; an attribute that does not resolve gives 0.
        int drawerTopOffset = getTheme()
                .resolveAttribute(com.braletec.mob.dmf.cax.R.attr.actionBarSize, actionBarHeightValue, true)
                ? TypedValue.complexToDimensionPixelSize(actionBarHeightValue.data,
                        getResources().getDisplayMetrics())
                : 0;
        // Only the top padding changes; the other sides keep their current values.
        drawerList.setPadding(drawerList.getPaddingLeft(), drawerTopOffset,
                drawerList.getPaddingRight(), drawerList.getPaddingBottom());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the item first, so the home button opens and closes the
        // drawer; any other item goes to the base class.
        if (drawerToggle != null) {
            if (drawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setupDrawerToggle() {
        super.setupDrawerToggle();
        // Replaces the toggle set up by the base class with AccountsDrawerToggle, whose slide and
        // close callbacks drive the action bar fade. It must be registered as the drawer listener
        // to receive them.
        drawerToggle = new AccountsDrawerToggle(this, this, drawerLayout);
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Shows the alerts enrollment dialogs when they apply.
     */
    public void showEnrollmentDialogs() {
        ChaseApplication chaseApplication = (ChaseApplication) getApplication();
        if (chaseApplication.session == null) {
            chaseApplication.session = new Session();
        }
        // Nothing is shown while alerts are blocked.
        if ((chaseApplication.session.splashResponse != null
                ? chaseApplication.session.splashResponse
                : new SplashResponse()).isAlertsBlocked()) {
            return;
        }
        ChaseApplication app = (ChaseApplication) getApplication();
        UserPreference preference = UserPreferenceHelper.getUserPreference();
        boolean enrollmentDialogDismissed = "alertsEnrollmentDialogId".equals("alertsEnrollmentDialogId")
                ? preference.alertsEnrollmentDialogHidden
                : preference.dismissedKeys.contains("alertsEnrollmentDialogId");

        // Enrollment dialog 2 needs all of these: not dismissed, a non-empty GCM registration id,
        // GCM registration allowed, notifications not enabled globally, and a locked profile.
        if (!enrollmentDialogDismissed && !""
                .equals(GCMRegistrar.getRegistrationId(app.getApplicationContext()))
                && app.canRegisterGcm() && !NotificationHelper
                .isNotificationEnabledGlobally()) {
            if (app.session == null) {
                app.session = new Session();
            }
            if (app.session.profile.isLocked()) {
                // Alerts enrollment dialog
                showDialog(2);
                return;
            }
        }

        //if flag says we have IDs globally, but this user in particular hasn't yet
        if (NotificationHelper.isNotificationEnabledGlobally()
                && !NotificationHelper.isNotificationPreferenceSet()
                && !NotificationHelper.isNotificationEnabled()
                && !app.initialized) {
            // The tag lookup avoids a second copy when one is already showing, for example after
            // recreation.
            if (getFragmentManager().findFragmentByTag("dialogAlertsSecondaryUser") == null) {
                ChaseDialogFragment.show(JPActivityDialogUtil.secondaryUserAlertsDialog(this), this);
            }
            app.initialized = true; // ensures this dialog is only offered once
        }
    }

    // Adds a header only when the profile's maintenance info carries an announcement marked as
    // required; otherwise the list is unchanged.
    private void addAnnouncementHeader(NotifyingListView view) {
        ChaseApplication chaseApplication = (ChaseApplication) getApplication();
        if (chaseApplication.session == null) {
            chaseApplication.session = new Session();
        }
        MaintenanceInfo maintenanceInfo = chaseApplication.session
                .profile.getMaintenanceInfo();

        if (maintenanceInfo != null &&
                maintenanceInfo.getAnnouncement() != null &&
                maintenanceInfo.getAnnouncement().isAnnouncementRequired()) {

            final LayoutInflater inflater = getLayoutInflater();
            final View layout = inflater.inflate(R.layout.detail_row_accounts,
                    null);

            Announcement announcement = maintenanceInfo.getAnnouncement();
            TextView message = (TextView) layout.findViewById(com.braletec.sig.android.R.id.accounts_text_view);
            message.setText(announcement.getMessage());

            View footer =  layout.findViewById(com.braletec.sig.android.R.id.footer);
            // The footer opens ManagedContentActivity with the announcement's URL as documentId
            // and the view_title resource id as viewTitle.
            StartActivityListener listener = new StartActivityListener(this,
                ManagedContentActivity.class);
            String documentId = announcement.getUrl();
            listener.extras.putString("documentId", documentId);
            Integer viewTitle = R.string.view_title;
            listener.extras.putSerializable("viewTitle", viewTitle);
            footer.setOnClickListener(listener);

            view.addHeaderView(layout, null, true);
        }

    }

    // Returns false at the first non-rewards account; an empty list returns true.
    private static boolean hasOnlyRewardsAccounts(ArrayList<IAccount> accounts) {
        for (IAccount loan : accounts) {
            if (!loan.isRewardsType()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onAuthenticatedStart() {
        // The icon is rebuilt on each start, so it reflects the current notification setting.
        updateNotificationIcon();
    }

    @Override
    protected void onAuthenticatedResume() {
        // Resume order: the quick pay drawer, the server content refresh, registration on the
        // application, the enrollment dialogs, the alert counters, the drawer state, and the ATM
        // tooltip.
        super.onAuthenticatedResume();
        refreshQuickPayDrawer();

        if (PermissionsUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            UpdateSettingsFromServerTask task = new UpdateSettingsFromServerTask();

            // Content is refreshed when the cached holiday list is stale or when no screen content
            // has been loaded yet.
            boolean isHolidayDateStale = task.isHolidayCacheStale(task.readHolidayCache());

            boolean isContentCurrent = !isHolidayDateStale && JPActivity.screenContent != null;

            if (!isContentCurrent) {
                executeTask(UpdateSettingsFromServerTask.class, new Void[0]);
            }
        }

        ((ChaseApplication) getApplication()).accountsActivity =
                this;

        // A launch from a notification skips the enrollment dialogs; any other launch offers them
        // when the preview-on-login preference is off or the do-not-show preference is on.
        if (!(getIntent() != null
                && getIntent().hasExtra("notification_flow"))) {
            boolean isAtmOobeComplete = PreferencesHelper.isUserActivatedPreviewOnLogin();
            boolean isCacheEmpty = PreferencesHelper.isDoNotShowAccountPreviewAgreement();

            if (!isAtmOobeComplete || isCacheEmpty) {
                showEnrollmentDialogs();
            }
        }

        if (notificationIcon != null) {
            // The counter is re-read on every resume.
            notificationIcon.setCounter();
        }

        // Reopens the drawer group that onSaveInstanceState saved and onAuthenticatedCreate read
        // back.
        if (adapter != null && openDrawerGroupPosition >= 0) {
            adapter.setOpenDrawerGroupPosition(openDrawerGroupPosition);
        }

        ChaseApplication chaseApplication = (ChaseApplication) getApplication();
        if (chaseApplication.session == null) {
            chaseApplication.session = new Session();
        }
        // Drawer items and badges are refreshed only while alerts are not blocked.
        if (!(chaseApplication.session.splashResponse != null
                ? chaseApplication.session.splashResponse
                : new SplashResponse()).isAlertsBlocked()) {
            getDrawerManager().refreshItems();
            updateAlertsBadge();
            if (shouldUseTransparentActionBar()) {
                adapter.notifyDataSetChanged();
            } else {
                tabletAdapter.notifyDataSetChanged();
            }
        }
        // When the preference is set, the drawer list jumps to its end; AccountsDrawerToggle
        // clears the preference when the drawer closes.
        if (PreferencesHelper.isScrollNavDrawer()) {
            drawerList.setSelection(drawerList.getCount());
        }
       // Shown once per user: clicking the tooltip or its exit icon sets the preference that stops
       // this branch from running again.
       if (AtmMobileAuthStepUpUtil.hasMobileEatmAccess()
               && !PreferencesHelper.isAtmToolTipMessageDisplayed()) {
            // The expanded sliding panel's footnote area is stripped of its padding, image,
            // separator and text before addFootnoteText adds the tooltip view.
            showDetailAlert("","");
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            footnoteLayout = (LinearLayout) findViewById(R.id.footnote_layout);
            SlidingUpPanelLayout.LayoutParams lp =
                    new SlidingUpPanelLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            footnoteLayout.setPadding(0, 0, 0, 0);
           footnoteLayout.setLayoutParams(lp);
           ImageView actDetailView = (ImageView) footnoteLayout.findViewById(R.id.act_detail_view);
           actDetailView.setImageDrawable(null);

           View separator = footnoteLayout.findViewById(com.braletec.sig.android.quickpay.R.id.separator);
           separator.setVisibility(View.GONE);

           View footnoteTextContainer = footnoteLayout.findViewById(R.id.footnote_text_container);
           footnoteTextContainer.setVisibility(View.GONE);
           LinearLayout footnoteContainer = (LinearLayout) footnoteLayout.findViewById(R.id.footnote_container);
           footnoteContainer.removeAllViews();
           footnoteLayout.setBackgroundColor(-592138);
           addFootnoteText(footnoteContainer, "");
        }
    }

    // Needed for activity restore
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // accountId and warningMessage are written only as a pair, so an empty value in either one
        // saves neither.
        if (StringUtil.isNotEmpty(accountId) && StringUtil.isNotEmpty(warningMessage)) {
            bundle.putString("accountId", accountId);
            bundle.putString("warningMessage",warningMessage);
        }
        // The drawer group position is saved whenever the drawer adapter exists.
        if (adapter != null) {
            bundle.putInt("openDrawerGroupPosition", adapter.getOpenDrawerGroupPosition());
        }

    }

    // Puts a centred, single-line customer-name header above the cards. With selectedAccountId
    // only that account is shown; otherwise all of the customer's accounts are shown.
    private void showAccountsForCustomer(final String selectedCustomerId,
                                         final String selectedAccountId) {
        ChaseApplication chaseApplication = (ChaseApplication) getApplication();
        if (chaseApplication.session == null) {
            chaseApplication.session = new Session();
        }
        // The customer is looked up by id, and the name header below is read from this object.
        ICustomer customer = (ICustomer) chaseApplication.session
                .profile.getCustomerById(selectedCustomerId);
        ArrayList<IAccount> selectedAccountList = null;

        if (selectedAccountId != null) {
            selectedAccountList = new ArrayList<IAccount>();
            chaseApplication = (ChaseApplication) getApplication();
            if (chaseApplication.session == null) {
                chaseApplication.session = new Session();
            }
            IAccount selectedAccount = (IAccount) chaseApplication.session
                    .profile
                    .getAccountById(selectedAccountId);
            selectedAccountList.add(selectedAccount);
        } else if (hasOnlyRewardsAccounts(customer.getAccountList())) {
            // a customer with only RWA accounts cannot be shown
            String errorMessage = getString(R.string.accounts_text_5);
            // The list stays null in this case, so setAccountCards returns at once and adds no
            // header or cards while the error dialog finishes the screen.
            UiHelper.showErrorFinishActivityDialog(this, errorMessage);
        } else {
            // The cast relies on getAccountList returning an ArrayList.
            selectedAccountList = (ArrayList<IAccount>)
                    customer.getAccountList();
        }

        TextView selectedCustomerName = new TextView(this);
        selectedCustomerName.setText(customer.getCustomerName());
        selectedCustomerName.setTextAppearance(this, R.style.style_accounts);
        selectedCustomerName.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        selectedCustomerName.setGravity(Gravity.CENTER_HORIZONTAL);
        // Long names are cut to one line and end with an ellipsis.
        selectedCustomerName.setSingleLine();
        selectedCustomerName.setEllipsize(TextUtils.TruncateAt.END);

        // The padding comes from dimension resources, with no bottom padding.
        int verticalPadding = (int) getResources()
                .getDimension(com.braletec.sig.android.quickpay.R.dimen.default_padding_vertical);
        int horizontalPadding = (int) getResources()
                .getDimension(com.braletec.sig.android.quickpay.R.dimen.default_padding_horizonal);
        selectedCustomerName.setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0);

        ArrayList<View> header = new ArrayList<View>();
        header.add(selectedCustomerName);
        setAccountCards(header, selectedAccountList);
    }

    // Copies the input, so the caller's list is untouched. It then removes rewards and ATM
    // accounts and, if any rewards accounts were removed, inserts one grouped rewards entry after
    // the last CHK, AMA, SAV or MMA account.
    private CopyOnWriteArrayList<IAccount> buildAccountList(List<IAccount> accounts) {
        CopyOnWriteArrayList<IAccount> accountsList =
                new CopyOnWriteArrayList<IAccount>(accounts);
        final ArrayList<String> rewardsIds = new ArrayList<String>();

        Predicate<IAccount> predicate = new Predicate<IAccount>() {
            @Override
            public boolean test(IAccount account) {
                // The predicate both decides removal and records rewards ids, so rewardsIds is
                // filled only while removeIf runs.
                final String accountType = account.getType();
                final boolean isRewards = accountType.equals("RWA") ||
                        account.isATMReward();

                if (isRewards) {
                    rewardsIds.add(account.getId());
                }
                // Plain ATM accounts that are not rewards are removed without being grouped.
                return isRewards || accountType.equals("ATM");
            }
        };

        Predicates predicates = new Predicates();
        predicates.removeIf(accountsList, predicate);
        // Worked example: [CHK a, SAV b, RWA c, other d, RWA e] loses c and e, leaving [a, b, d].
        // The last matching entry is b at index 1, so the grouped entry, whose id joins c and e,
        // goes in at index 2, giving [a, b, group, d].
        if (!rewardsIds.isEmpty()) {
            IAccount all = new Account();
            // The grouped entry gets an empty privilege set, the rewards title as its nickname,
            // type RWA, and a rewards program name.
            all.setPrivileges(new HashSet<>());
            all.setNickname(getString(R.string.title_account_rewards_detail));
            all.setType("RWA");
            all.getDetailValues().put("rewardsProgramName",
                    getString(R.string.accounts_text_4));
            // All rewards accounts are grouped into 1 for accounts list,
            // whose id joins the ids of the grouped accounts
            all.setId(StringUtil.join(rewardsIds));
            accountsList.add(findLastCheckingIndex(accountsList), all);
        }
        return accountsList;
    }

    // Scans from the end and returns one past the last CHK, AMA, SAV or MMA account. With none it
    // returns 0, so the grouped entry goes first.
    private static int findLastCheckingIndex(CopyOnWriteArrayList<IAccount> accounts) {
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (StringUtil.hasAccountType(accounts.get(i),
                    "CHK", "AMA", "SAV", "MMA")) {
                return i + 1;
            }
        }
        return 0;
    }

    private void setAccountCards(ArrayList<View> header, ArrayList<IAccount> accountList) {
        // A null list, as left by the rewards-only error case, leaves the list untouched.
        if (accountList == null) {
            return;
        }
        cardAdapter = new AccountCardAdapter(AccountsActivity.this, buildAccountList(accountList));
        // Headers are added before setAdapter, because ListView on older platform versions rejects
        // header views added after an adapter is set.
        addGreetingHeader(header);
        listView.setAdapter(cardAdapter);
    }

    @Override
    public void onBackPressed() {
        // The normal back action applies only to launches that have extras, no triggerIntercept
        // key and no notification_flow extra. Any other launch, including one with no extras at
        // all, gets the logout warning instead.
        if ((getIntent().getExtras() != null
            && !BundleUtil.hasKey(getIntent().getExtras(), "triggerIntercept"))
                && !(getIntent() != null
            && getIntent().hasExtra("notification_flow"))) {
            super.onBackPressed();
        } else {
            showDialogFragment("dialogLogoutWarning", null);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        JPDialog.Builder builder = new JPDialog.Builder(this);
        // Dialog ids: 1 is the warning message, 2 is alerts enrollment, 3 is the wrong-user
        // dialog; any other id goes to the base class.
        switch (id) {
            case 1: {
                // Warning message dialog
                String title = null;
                if (warningMessage != null) {
                    // CC_PAYMENT_LATE selects accounts_text as the title and any other code
                    // selects accounts_text_2; a null code leaves the title null.
                    title = warningMessage.contentEquals("CC_PAYMENT_LATE") ? getString(R.string.accounts_text)
                            : getString(R.string.accounts_text_2);
                }
                ChaseApplication chaseApplication = (ChaseApplication) getApplication();
                if (chaseApplication.session == null) {
                    chaseApplication.session = new Session();
                }
                // The message body is looked up in the warning data cached on the session, keyed
                // by the warning code. showWarningMessage and GetWarningMessageTask show this
                // dialog only after that cache is set.
                builder.setMessage((String) chaseApplication.session.alternateCacheActivityData.getCacheData(warningMessage))
                        .setTitle(title)
                        .setCancelable(true)
                        .setPositiveButton(R.string.button_positive_3, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                            }
                        })
                        .setNegativeButton(R.string.button_negative_7, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                // The negative button opens bill pay with the saved accountId as
                                // the payee account number.
                                Intent intent = new Intent(AccountsActivity.this, BillPayAddStartActivity.class);
                                intent.putExtra("payee_account_number", AccountsActivity.this.accountId);
                                AccountsActivity.this.startActivity(intent);
                            }
                        });
                return builder.create();
            }
            case 2: {
                // Alerts enrollment dialog
                String enrollAlertsTitle = getResources().getString(R.string.enroll_alerts_title);
                String enrollAlertsMessage = getResources()
                    .getString(R.string.message_alerts_settings_2);
                // The dialog is not cancelable, so one of its two buttons must be pressed.
                builder.setMessage(enrollAlertsMessage)
                        .setTitle(enrollAlertsTitle)
                        .setCancelable(false)
                        .setPositiveButton(R.string.button_positive_2,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        UserPreferenceHelper.getUserPreference()
                                                .setKeyDismissed("alertsEnrollmentDialogId", false);
                                        UserPreferenceHelper.saveUserPreference();

                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(R.string.button_negative_2,
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        // The negative button starts AlertsEnrollmentTask, then
                                        // records the same preference as the positive button.
                                        executeTask(AlertsEnrollmentTask.class, new Void[0]);

                                        UserPreferenceHelper.getUserPreference()
                                                .setKeyDismissed("alertsEnrollmentDialogId", false);
                                        UserPreferenceHelper.saveUserPreference();

                                        dialog.dismiss();
                                    }
                                });
                return builder.create();
            }
            case 3:
                // Wrong user dialog
                return NotificationLandingActivity.createWrongUserDialog(this);
            default:
                return super.onCreateDialog(id);
        }
    }

    // Last step of the ATM auth chain: once the profile has reloaded, AtmMobileAuthActivity is
    // opened.
    static class AuthProfileTask extends AbstractProfileTask {
        @Override
        public void onProfileLoaded() {
            activity.startActivity(new Intent(activity, AtmMobileAuthActivity.class));
        }
    }

    // Started from onPositiveButtonClick with the identification number; on success it runs
    // AuthProfileTask.
    static class EnrollUserTask extends AbstractEnrollUserTask {
        @Override
        public void onEnrolled() {
            activity.executeTask(AuthProfileTask.class, new Void[0]);

        }
    }
    // Stores the pair first, because dialog 1 and its bill pay button read these fields. It uses
    // cached warning data when present, or else fetches it through GetWarningMessageTask, which
    // shows the dialog when done.
    protected final void showWarningMessage(String accountId, String warningMessage) {
        this.accountId = accountId;
        this.warningMessage = warningMessage;

        ChaseApplication chaseApplication = (ChaseApplication) getApplication();
        if (chaseApplication.session == null) {
            chaseApplication.session = new Session();
        }
        if (chaseApplication.session.alternateCacheActivityData != null) {
            showDialog(1);
        }
        // We have to call for web service for warning message
        else {
            taskContext.getTask(GetWarningMessageTask.class).execute();
        }
    }

    // Builds the alerts icon when notifications are enabled and invalidates the menu so
    // onCreateOptionsMenu can place it. Otherwise it clears the field, so the menu leaves the icon
    // out.
    private void updateNotificationIcon() {
        if (NotificationHelper.isNotificationEnabled()) {
            notificationIcon = new NotificationIconView(this);
            notificationIcon
                .setOnInformationClickListener(new NotificationIconView.IInformationIconListener() {
                    @Override
                    public void onInformationClick() {
                        ChaseApplication chaseApplication = (ChaseApplication) getApplication();
                        if (chaseApplication.session == null) {
                            chaseApplication.session = new Session();
                        }
                        // While alerts are blocked, a tap shows the blocked message. Otherwise it
                        // clears both alerts badges, refreshes the drawer and opens
                        // AlertsHistoryActivity.
                        if ((chaseApplication.session.splashResponse != null
                                ? chaseApplication.session.splashResponse : new SplashResponse())
                                .isAlertsBlocked()) {
                            chaseApplication = (ChaseApplication) getApplication();
                            if (chaseApplication.session == null) {
                                chaseApplication.session = new Session();
                            }
                            UiHelper.showSimpleDialog(AccountsActivity.this,
                                    (chaseApplication.session.splashResponse != null
                                    ? chaseApplication.session.splashResponse
                                            : new SplashResponse()).getAlertsMessage());
                        } else {
                            AbstractNavigationDrawerManager drawerManager = getDrawerManager();
                            drawerManager.findItem("alerts").setBadgeValue(null);
                            drawerManager.findItem("[alerts/notification/list, alerts/history/list]").setBadgeValue(null);
                            if (shouldUseTransparentActionBar()) {
                                adapter.notifyDataSetChanged();
                            } else {
                                tabletAdapter.notifyDataSetChanged();
                            }
                            Intent intent = new Intent(AccountsActivity.this,
                                    AlertsHistoryActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            notificationIcon.setCounter();
            supportInvalidateOptionsMenu();
        } else {
            notificationIcon = null;
        }
    }

    @Override
    public void onAlertsUnregistered() {
    }

    // Posts the update with runOnUiThread, so the icon and drawer are changed on the UI thread
    // whichever thread reports the change; nothing happens when there is no icon.
    public void onAlertCountChanged() {
        if (notificationIcon != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notificationIcon.setCounter();
                    // The badge text is copied from the icon's counter, so the drawer and the icon
                    // show the same value.
                    String badgeText = notificationIcon.counterView.getText().toString();
                    AbstractNavigationDrawerManager drawerManager = getDrawerManager();
                    drawerManager.findItem("alerts").setBadgeValue(badgeText);
                    drawerManager.findItem("[alerts/notification/list, alerts/history/list]").setBadgeValue
                            (badgeText);

                    if (shouldUseTransparentActionBar()) {
                        adapter.notifyDataSetChanged();
                    } else {
                        tabletAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    // Rebuilds the icon and, unless alerts are blocked, the drawer items and badges.
    // onAlertsSuspended and onAlertsResumed do the same.
    @Override
    public void onAlertsEnrolled() {
        updateNotificationIcon();
        ChaseApplication chaseApplication = (ChaseApplication) getApplication();
        if (chaseApplication.session == null) {
            chaseApplication.session = new Session();
        }
        if (!(chaseApplication.session.splashResponse != null
                ? chaseApplication.session.splashResponse : new SplashResponse())
                .isAlertsBlocked()) {
            getDrawerManager().refreshItems();
            updateAlertsBadge();
            if (shouldUseTransparentActionBar()) {
                adapter.notifyDataSetChanged();
            } else {
                tabletAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAlertsEnrollmentFailed() {
    }

    @Override
    public void onAlertsSuspended() {
        updateNotificationIcon();
        ChaseApplication chaseApplication = (ChaseApplication) getApplication();
        if (chaseApplication.session == null) {
            chaseApplication.session = new Session();
        }
        if (!(chaseApplication.session.splashResponse != null
                ? chaseApplication.session.splashResponse : new SplashResponse())
                .isAlertsBlocked()) {
            getDrawerManager().refreshItems();
            updateAlertsBadge();
            if (shouldUseTransparentActionBar()) {
                adapter.notifyDataSetChanged();
            } else {
                tabletAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAlertsSuspensionFailed() {
    }

    @Override
    public void onAlertsResumed() {
        updateNotificationIcon();
        ChaseApplication chaseApplication = (ChaseApplication) getApplication();
        if (chaseApplication.session == null) {
            chaseApplication.session = new Session();
        }
        if (!(chaseApplication.session.splashResponse != null
                ? chaseApplication.session.splashResponse : new SplashResponse())
                .isAlertsBlocked()) {
            getDrawerManager().refreshItems();
            updateAlertsBadge();
            if (shouldUseTransparentActionBar()) {
                adapter.notifyDataSetChanged();
            } else {
                tabletAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onPause() {
        ((ChaseApplication) getApplication()).accountsActivity = null;
        super.onPause();
    }

    @Override
    public void onAlertsResumeFailed() {
    }

    @Override
    public String getSessionId() {
        // With showingCustomerList set this returns values[1], account/category; otherwise it
        // returns values[0], account/list.
        ScreenDetail screenDetail = getClass().getAnnotation(ScreenDetail.class);
        String sessionIdValues[] = screenDetail == null ? null : screenDetail.values();
        return sessionIdValues[showingCustomerList ? 1 : 0];
    }

    @Deprecated private void updateAlertsBadge() {
        AbstractNavigationDrawerManager drawerManager = getDrawerManager();
        // Badge text: a count of 0, or disabled notifications, gives null, the same value
        // updateNotificationIcon uses to clear the badges; 5 gives "5" and 150 gives "99+".
        int badgeCount = NotificationHelper.isNotificationEnabled() ?
                PreferencesHelper.getNotificationsBadge() : 0;
        String badgeValue = null;
        if (badgeCount > 0) {
            badgeValue = badgeCount > 99 ? "99+" : Integer.toString(badgeCount);
        }
        drawerManager.findItem("alerts").setBadgeValue(badgeValue);
        drawerManager.findItem("[alerts/notification/list, alerts/history/list]").setBadgeValue(badgeValue);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base menu is built first. The alerts item, id 12, is added only while the icon
        // exists and always shows as an action, with the icon as its view.
        super.onCreateOptionsMenu(menu);
        if (notificationIcon != null) {
            menu.add(1, 12, 0,
                    createTypefaceTitle(getString(R.string.accounts_text_3)))
                    .setTitleCondensed(getString(R.string.accounts_text_3)).setAlphabeticShortcut('a');
            MenuItem item = menu.findItem(12);
            MenuItemCompat.setActionView(item, notificationIcon);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override public boolean handleOptionsItem(int id) {
        Intent intent = null;
        // Alerts menu item
        if (id == 12) {
            ChaseApplication chaseApplication = (ChaseApplication) getApplication();
            if (chaseApplication.session == null) {
                chaseApplication.session = new Session();
            }
            if ((chaseApplication.session.splashResponse != null
                    ? chaseApplication.session.splashResponse : new SplashResponse())
                    .isAlertsBlocked()) {
                chaseApplication = (ChaseApplication) getApplication();
                if (chaseApplication.session == null) {
                    chaseApplication.session = new Session();
                }
                UiHelper.showSimpleDialog(this,
                        (chaseApplication.session.splashResponse != null
                        ? chaseApplication.session.splashResponse : new SplashResponse())
                                .getAlertsMessage());
            } else {
                intent = new Intent(AccountsActivity.this, AlertsHistoryAccountListActivity.class);
            }
        }
        if (intent != null) {
            // CLEAR_TOP reuses an alerts screen already in the back stack, closing the activities
            // above it, rather than stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("came_from_options_menu", true);
            // An open customer transaction is cancelled first and the screen opens from the cancel
            // callback; otherwise it opens at once.
            if (CustomerTransactionManager.isInTransaction()) {
                final Intent navigationIntent = intent;
                CustomerTransactionManager.cancelTransaction(this,
                        new CustomerTransactionManager.CustomerTransactionCallbackHandler() {
                            @Override public void onTransactionCancelled() {
                                startActivity(navigationIntent);
                            }
                        });
            } else {
                startActivity(intent);
            }
            ChaseApplication chaseApplication = (ChaseApplication) getApplication();
            if (chaseApplication.session == null) {
                chaseApplication.session = new Session();
            }
            Session session = chaseApplication.session;
            if (session.cacheActivityData == null) {
                session.cacheActivityData = new CacheActivityData();
            }
            // The activity cache is cleared after navigation starts; it is created first if
            // absent, so the clear call always has an object.
            session.cacheActivityData.clearCacheDataFromMap();
            return true;
        }
        return super.handleOptionsItem(id);
    }

    // Fetches the unread message count off the UI thread; on completion the result is stored in
    // the session and the [Interstitial] drawer item is updated.
    public static class UnreadMessageCountTask extends ActivityTask {
        @Override
        protected Object runInBackground(Object... params) {
            ProfileService service = new ProfileService(ChaseApplication.getInstance()
                    .getApplicationContext(), ChaseApplication.getInstance());
            return service.getUnreadMessageCount();
        }

        @Override
        protected void onTaskComplete(Object result) {
            UnreadMessageCountResponse messageResponse = (UnreadMessageCountResponse) result;

            ChaseApplication chaseApplication = (ChaseApplication) ((AccountsActivity) activity)
                .getApplication();
            if (chaseApplication.session == null) {
                chaseApplication.session = new Session();
            }
            // Clearing the flag stops onAuthenticatedCreate from starting this task again.
            chaseApplication.session.fetchUnreadMessageCount = false;

            chaseApplication = (ChaseApplication) ((AccountsActivity) activity)
                .getApplication();
            if (chaseApplication.session == null) {
                chaseApplication.session = new Session();
            }
            chaseApplication.session.unreadMessageCount = messageResponse;
            ((AccountsActivity) activity).invalidateOptionsMenu();
            ((AccountsActivity) activity).getDrawerManager()
                .updateItemState("[Interstitial]", true);
            if (((AccountsActivity) activity).shouldUseTransparentActionBar()){
                ((AccountsActivity) activity).adapter.notifyDataSetChanged();
            } else {
                ((AccountsActivity) activity).tabletAdapter.notifyDataSetChanged();
            }

            messageResponse.getUnreadCount();
        }
    }

    public static class MyOffersTask extends ActivityTask {
        @Override
        protected Object runInBackground(Object... params) {
            // params holds the customer type as its single string.
            String[] param = (String[]) params;

            ProfileService service = new ProfileService(ChaseApplication.getInstance()
                    .getApplicationContext(), ChaseApplication.getInstance());
            return service.getOffersIndicator(param[0]);
        }

        @Override
        protected void onTaskComplete(Object result) {
            OffersIndicatorResponse offersResponse = (OffersIndicatorResponse) result;
            // Only an error-free response with at least one node enables the offers drawer item
            // and marks offers as available; an empty or failed response changes nothing.
            if (!offersResponse.hasErrors()) {
                if (offersResponse.getNodes() != null && offersResponse
                    .getNodes().size() > 0) {
                    ((AccountsActivity) activity).invalidateOptionsMenu();
                    ((AccountsActivity) activity).getDrawerManager()
                        .updateItemState("[offers/portal]", true);
                    if (((AccountsActivity) activity).shouldUseTransparentActionBar()){
                        ((AccountsActivity) activity).adapter.notifyDataSetChanged();
                    } else {
                        ((AccountsActivity) activity).tabletAdapter.notifyDataSetChanged();
                    }
                    ChaseApplication application = ChaseApplication.getInstance();
                    if (application.session == null) {
                        application.session = new Session();
                    }
                    application.session.offersAvailable = true;
                }
            }
        }
    }

    // Receives dialog events from the event bus. The return-to-logon dialog clears back to
    // HomeActivity, and the ATM best-practices dialog starts enrollment with the identification
    // number it carries.
    @Subscribe
    public void onPositiveButtonClick(final AlertDialogPositiveEvent eventData) {
        String eventName = eventData.dialogName;
        if (eventName.contentEquals("dialogSimpleReturningToLogon")) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (eventName.equals("atm_auth_best_pratices_dialog")) {
            final String identificationNumber = (String) eventData.data;
            executeTask(EnrollUserTask.class, new Object[]{identificationNumber});
        }
    }

    // Fetches warning content on demand for showWarningMessage.
    public static class GetWarningMessageTask extends PleaseWaitTask {
        @Override
        protected Object runInBackground(Object... params) {
            JPServiceRegistry
                    serviceRegistry = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication
                    .getInstance()
                    .getApplicationContext();
            ChaseApplication application = ChaseApplication
                    .getInstance();

            // The list content service is created once, kept in the service registry, and reused
            // by later tasks.
            ListContentService contentService =
                    serviceRegistry.listContentService == null ?
                            serviceRegistry.listContentService = new ListContentService(
                                    applicationContext, application)
                            : serviceRegistry.listContentService;

            return contentService.getListContent("content-list");
        }

        @Override
        protected void onTaskComplete(Object result) {
            ListContentResponse warningMessage = (ListContentResponse) result;
            // A null result shows a connection error, and a response with errors lists them
            // instead; in both cases dialog 1 is not shown.
            if (warningMessage == null) {
                UiHelper.showErrorDialog((AuthenticatedNavDrawerActivity) activity,
                        com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
                return;
            } else if (warningMessage.hasErrors()) {
                UiHelper.showErrorListDialog((AuthenticatedNavDrawerActivity) activity,
                        warningMessage.getErrorMessages());
                return;
            }

            ChaseApplication application = (ChaseApplication) ((AuthenticatedNavDrawerActivity) activity)
                    .getApplication();
            if (application.session == null) {
                application.session = new Session();
            }

            // The cached warnings must be stored before dialog 1 is shown, because its message is
            // read from them.
            application.session.alternateCacheActivityData = warningMessage.getWarningMessages();
            // Warning message dialog
            ((AuthenticatedNavDrawerActivity) activity).showDialog(1);
        }
    }

    // Asks the paperless service for promotions; started only from onAuthenticatedCreate, on a
    // first launch with triggerIntercept set.
    public static class InterceptPaperlessTask extends CancelablePleaseWaitTask {
        @Override
        protected Object runInBackground(Object... params) {
            JPServiceRegistry serviceRegistry = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication
                    .getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication .getInstance();

            EnrollmentPaperlessService paperlessService =
                    serviceRegistry.enrollmentPaperlessService == null ?
                            serviceRegistry.enrollmentPaperlessService = new EnrollmentPaperlessService(
                                    applicationContext, application)
                            : serviceRegistry.enrollmentPaperlessService;

            return paperlessService.getPaperlessPromotions();
        }

        @Override
        protected void onTaskComplete(Object result) {
            PromotionsResponse promotionsResponse = (PromotionsResponse) result;

            // The response itself is passed to InterceptorActivity as an extra.
            if (!promotionsResponse.hasErrors() && promotionsResponse.isShowPaperlessIntercept()) {
                Intent intent = new Intent(activity, InterceptorActivity.class);
                intent.putExtra("paperlessResponse", promotionsResponse);
                ((AccountsActivity) activity).startActivity(intent);
            }
        }
    }

    // Run from onAuthenticatedResume; it refreshes the holiday cache when stale and always fetches
    // the screen content.
    public static class UpdateSettingsFromServerTask extends PleaseWaitTask {
        @Override
        protected Object runInBackground(Object... params) {
            HolidayService holidayService = new HolidayService(ChaseApplication.getInstance()
                    .getApplicationContext(), ChaseApplication.getInstance());
            if (isHolidayCacheStale(readHolidayCache())) {
                GregorianCalendar[] holidays = holidayService.getHolidays();
                // An empty or null holiday list leaves both the existing file and JPDateUtils
                // untouched.
                if (holidays != null && holidays.length > 0) {
                    try {
                        // The file replaces any earlier cache.
                        ObjectOutputStream stream = new ObjectOutputStream(ChaseApplication.getInstance()
                                .openFileOutput("holidays", Context.MODE_PRIVATE));
                        stream.writeObject(holidays);
                        stream.close();
                    } catch (Exception e) {
                    }
                    // JPDateUtils receives the new list even if writing the file failed.
                    JPDateUtils.setHolidays(holidays);
                }
            }
            JPServiceRegistry serviceRegistry = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            if (serviceRegistry.listContentService == null) {
                serviceRegistry.listContentService = new ListContentService(applicationContext, application);
            }
            return serviceRegistry.listContentService.getListContent("screen-content");
        }

        @Override
        protected void onTaskComplete(Object result) {
            ListContentResponse contentResponse = (ListContentResponse) result;
            // A null response shows a connection error and leaves the screen content as it was.
            if (contentResponse == null) {
                UiHelper.showErrorDialog((AccountsActivity) activity,
                        com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
                return;
            }
            if (contentResponse.getScreenContent() != null) {
                for (ScreenMessage message : contentResponse.getScreenContent()) {
                    message.getMessage();
                    for (Object location : message.getLocations()) {
                    }
                }
                List<ScreenMessage> screenContent = contentResponse.getScreenContent();
                // The messages are wrapped in a new ScreenContent and stored through the static
                // setter.
                AccountsActivity.setScreenContent(new ListContentResponse().new ScreenContent(screenContent));
            }
        }

        // True when there is no cached holiday list or it ends within the next year
        static boolean isHolidayCacheStale(GregorianCalendar[] holidays) {
            if (holidays == null) {
                return true;
            }
            // Sorting in place puts the latest holiday last. The cache is stale when that date is
            // before one year from now: a latest holiday eight months ahead is stale, one eighteen
            // months ahead is not.
            Arrays.sort(holidays);
            Calendar oneYearAhead = new GregorianCalendar();
            oneYearAhead.add(Calendar.YEAR, 1);
            return holidays[holidays.length - 1].before(oneYearAhead);
        }

        /**
         * Any failure, including a missing file, returns null, which isHolidayCacheStale treats as
         * stale.
         */
        static GregorianCalendar[] readHolidayCache() {
            GregorianCalendar[] holidays = null;
            try {
                ObjectInputStream stream = new ObjectInputStream(ChaseApplication.getInstance()
                        .openFileInput("holidays"));
                holidays = (GregorianCalendar[]) stream.readObject();
                stream.close();
            } catch (Exception e) {
            }
            return holidays;
        }
    }

    // Adds the tooltip view to the given container. A click on the container or on the exit icon
    // marks the tooltip as displayed and hides it; only the container click also opens
    // AtmMobileAuthOobeActivity.
    @Override
    protected void addFootnoteText(final LinearLayout footnotelayout,
            final String footnoteText) {
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View footnoteView = inflater.inflate(R.layout.accounts_footnote_view, null, false);

        final FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The container's padding is cleared and it gets wrap-content FrameLayout params before
        // the tooltip view is added.
        footnotelayout.setPadding(0,0,0,0);
        footnotelayout.setLayoutParams(lp);
        footnotelayout.addView(footnoteView);

        footnotelayout.setOnClickListener(
               new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                   PreferencesHelper.setAtmToolTipMessageDisplayed();
                      footnotelayout.removeView(footnoteView);
                      footnotelayout.invalidate();
                       footnoteLayout.setVisibility(View.GONE);
                       AccountsActivity.this.startActivity(new Intent(AccountsActivity.this, AtmMobileAuthOobeActivity.class));
                   }
               }
        );
        // The listeners read this field when clicked, so this lookup gives them the footnote
        // layout to hide.
        footnoteLayout = (LinearLayout) findViewById(R.id.footnote_layout);
        ImageView exitView = (ImageView) footnoteView.findViewById(R.id.exit_view);
        exitView.setOnClickListener(
               new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                   PreferencesHelper.setAtmToolTipMessageDisplayed();
                      footnotelayout.removeView(footnoteView);
                      footnotelayout.invalidate();
                       footnoteLayout.setVisibility(View.GONE);
                   }
               }
       );
   }
}
