/*
 * Lists nearby ATMs and branches, either from the device's current location or from typed search
 * text, and opens a chosen result for details. On creation the activity restores saved results,
 * search history, message text and the coach-mark flag. It starts a location lookup only when no
 * results were restored and device location is on. FindCurrentLocationAndNearbyBranchesTask gets a
 * location, stores it in currentLocation and then starts FindBranchesTask, which sends that
 * location and the search text to the branch locator service and fills the list. Both tasks read
 * and write the activity's fields and views directly, so branchLocations, currentLocation and the
 * message view are state shared between the activity and its tasks.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.task.CancelablePleaseWaitTask;
import com.braletec.sig.android.domain.BranchLocation;
import com.braletec.sig.android.service.BranchLocateResponse;
import com.braletec.sig.android.service.BranchLocatorService;
import com.braletec.sig.android.service.CurrentLocationFinder;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.ChaseDialogBuilder;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.util.PermissionsUtil;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.LocationFinderAdapter;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@ScreenDetail(values = "findatmbranch/add")
public class FindBranchActivity extends ConditionallyAuthenticatedActivity {
    /**
     * Request code sent with the fine-location permission request, which is made on every
     * creation.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 102;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onAuthenticatedCreate; renaming
     * one on only one side loses that value across a recreate.
     */
    private static final String PREVIOUS_SEARCHES = "prev_searches";
    private static final String LOCATIONS = "atm_locations";
    private static final String COACH_MARK_SHOWN = "atm_auth_coachmark_shown";
    private static final String MESSAGE_STRING = "message";

    /**
     * Last location from the location task, or null if there is none yet or the last lookup
     * returned none; FindBranchesTask reads it in the background, so a typed search before any fix
     * passes null.
     */
    Location currentLocation;
    /**
     * Same list given to the list adapter, so a clicked row's position indexes this list directly;
     * both tasks set it to null before searching, and onSaveInstanceState saves whatever it holds
     * at that moment.
     */
    private List<BranchLocation> branchLocations;
    private ListView resultsList;
    TextView messageView;
    private AutoCompleteTextView searchInput;
    private List<String> previousSearches;
    private ArrayAdapter<String> previousSearchesAdapter;
    private FindCurrentLocationAndNearbyBranchesTask locationTask;
    /**
     * Saved and restored with the instance state, so a recreated screen does not launch the coach
     * mark a second time.
     */
    private boolean coachMarkShown;
    /**
     * Used both as the refresh item id and as a case label in onOptionsItemSelected, which
     * compiles because it is a final int initialised with a constant.
     */
    private final int menuItemId = 1;

    protected final boolean isAuthRequired() {
        return false;
    }

    @Override
    public final void onAuthenticatedCreate(Bundle bundle) {
        inflateContentWithToolbar(R.layout.find_branch_layout);

        setTitle(R.string.find_atms_and_branches);

        this.coachMarkShown = BundleUtil.getBoolean(bundle, COACH_MARK_SHOWN);
        SharedPreferences preferences = ((ChaseApplication) getApplication()).getSharedPreferences("application.preferences", MODE_PRIVATE);
        boolean isAuthenticated = preferences.getBoolean("is_authenticated", false);
        // The flag is set before the coach mark starts, so a state save right after creation
        // already records it as shown.
        if (isAuthenticated && AtmMobileAuthStepUpUtil.hasMobileEatmAccess() && !this.coachMarkShown) {
            this.coachMarkShown = true;
            startActivity(new Intent(this, AtmMobileAuthCoachMarkActivity.class));
        }

        PermissionsUtil.requestPermission(this, "android.permission.ACCESS_FINE_LOCATION", FindBranchActivity.PERMISSIONS_REQUEST_CODE);

        final FindBranchActivity activity = this;
        messageView = (TextView) findViewById(R.id.find_location_message);
        // Restores a message such as a no-results or error text, because that text is set in code
        // and is not kept by the layout.
        if (BundleUtil.hasKey(bundle, MESSAGE_STRING)) {
            messageView.setText((String) BundleUtil.getValue(bundle, MESSAGE_STRING));
        }

        new AppFlavor();
        preferences = ((ChaseApplication) getApplication()).getSharedPreferences("application.preferences", MODE_PRIVATE);
        isAuthenticated = preferences.getBoolean("is_authenticated", false);
        // Its click handler checks the sign-in preference again, because that value can change
        // after this visibility is chosen.
        if (isAuthenticated && AtmMobileAuthStepUpUtil.isRjmSessionValid()) {
            findViewById(R.id.mobile_eatm_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.mobile_eatm_container).setVisibility(View.GONE);
        }

        searchInput = (AutoCompleteTextView) findViewById(R.id.find_branch_input);
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackKeyEvent(view, keyCode, event);
                // Only the key-down of Enter is handled and consumed by returning true; other keys
                // return false so the text view still processes them.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // A running location lookup is cancelled because its onTaskComplete chains a
                    // location search only when not cancelled, so it cannot replace the typed
                    // search's results; cancel(false) lets background work finish without an
                    // interrupt.
                    activity.locationTask = activity.taskContext.getTask(FindCurrentLocationAndNearbyBranchesTask.class);
                    boolean running = activity.locationTask.getStatus() == AsyncTask.Status.RUNNING;
                    if (running) {
                        activity.locationTask.cancel(false);
                    }
                    FindBranchesTask task = activity.taskContext.getTask(FindBranchesTask.class);
                    running = task.getStatus() == AsyncTask.Status.RUNNING;
                    if (running) {
                        task.cancel(false);
                    }
                    // Texts already in the history are skipped, so each distinct search appears
                    // once in the history and once in the suggestions.
                    if (!activity.previousSearches.contains(activity.searchInput.getText().toString())) {
                        activity.previousSearches.add(activity.searchInput.getText().toString());
                        activity.previousSearchesAdapter.notifyDataSetChanged();
                        activity.previousSearchesAdapter.add(activity.searchInput.getText().toString());
                    }
                    // The new search reads the input text and the last stored location when its
                    // background work runs.
                    activity.executeTask(FindBranchesTask.class);
                    return true;
                }
                return false;
            }
        });

        this.findViewById(R.id.mobile_eatm_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(view);
                SharedPreferences preferences = ((ChaseApplication) getApplication()).getSharedPreferences("application.preferences", MODE_PRIVATE);
                // Signed-in users go straight to the mobile ATM flow; others get a log-on dialog
                // whose tag onPositiveButtonClick matches.
                if (preferences.getBoolean("is_authenticated", false)) {
                    AtmMobileAuthStepUpUtil.launchAtmMobileAuth(activity);
                } else {
                    ChaseDialogBuilder dialogBuilder = new ChaseDialogBuilder();
                    dialogBuilder.tag = "atm_auth_logon_dialog";
                    dialogBuilder.positiveButtonText = activity.getString(R.string.logon);
                    dialogBuilder.negativeButtonText = activity.getString(R.string.global_cancel);
                    dialogBuilder.message = activity.getString(R.string.atm_auth_signon_required);
                    ChaseDialogFragment.newInstance(dialogBuilder).show(activity.getFragmentManager(), dialogBuilder.tag);
                }
            }
        });
        // The adapter is built on a copy of the restored history list, so each new text is added
        // once to the history and once to the suggestions.
        this.previousSearches = BundleUtil.getValueOrDefault(bundle, PREVIOUS_SEARCHES, new ArrayList<String>());
        this.previousSearchesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<>(previousSearches));
        searchInput.setAdapter(previousSearchesAdapter);

        // For any accessibility action the default handling runs first, then the content
        // description is rewritten to the recent-search prefix plus the current text; true is
        // returned even when the default handling did not act.
        ViewCompat.setAccessibilityDelegate(this.searchInput, new AccessibilityDelegateCompat() {
            @Override
            public boolean performAccessibilityAction(View view, int i, Bundle bundle) {
                super.performAccessibilityAction(view, i, bundle);
                view.setContentDescription(new StringBuilder(String.valueOf(activity.getString(R.string.recent_search_on_description))).append(activity.searchInput.getText().toString()).toString());
                return true;
            }
        });

        resultsList = (ListView) findViewById(R.id.branch_list);
        resultsList.setOnItemClickListener(onItemClickListener);
        // Restored results are shown without a new lookup; with none restored and location off,
        // only the no-GPS message appears and no search runs until Enter is pressed.
        this.branchLocations = BundleUtil.getValueOrDefault(bundle, LOCATIONS, new ArrayList<BranchLocation>());
        if (this.branchLocations != null && !this.branchLocations.isEmpty()) {
            showBranchLocations(this.branchLocations);
        } else if (isLocationEnabled()) {
            executeTask(FindCurrentLocationAndNearbyBranchesTask.class);
        } else {
            TextView messageView = (TextView) findViewById(R.id.find_location_message);
            messageView.setText(R.string.location_no_gps);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    private void showBranchLocations(List<BranchLocation> list) {
        // A null or empty list is ignored and leaves the current list and message as they are, so
        // callers show their own no-results text; a new adapter is built on each call.
        if (list != null && list.size() != 0) {
            findViewById(R.id.find_location_message).setVisibility(View.GONE);
            branchLocations = list;
            LocationFinderAdapter adapter = new LocationFinderAdapter(this, list);
            this.resultsList.setAdapter(adapter);
            this.resultsList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // branchLocations can be null here if a task was running, and the message is saved only
        // when non-empty.
        bundle.putSerializable(LOCATIONS, (Serializable) branchLocations);
        bundle.putSerializable(PREVIOUS_SEARCHES, (Serializable) previousSearches);
        bundle.putBoolean(COACH_MARK_SHOWN, this.coachMarkShown);
        if (StringUtil.isNotEmpty(this.messageView.getText().toString())) {
            bundle.putString(MESSAGE_STRING, this.messageView.getText().toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, this.menuItemId, Menu.NONE, R.string.reload_location).setIcon(R.drawable.btn_refresh);
        MenuItemCompat.setShowAsAction(menu.findItem(this.menuItemId), MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Visibility is decided when the menu is built; refresh is hidden while location is off.
        if (!isLocationEnabled()) {
            menu.findItem(this.menuItemId).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The search text is cleared, so the chained branch search sends an empty string with
            // the new location.
            case menuItemId:
                getApplication();
                ChaseApplication.getInstance();
                this.searchInput.setText("");
                executeTask(FindCurrentLocationAndNearbyBranchesTask.class);
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    private boolean isLocationEnabled() {
        String locationProviders;
        getApplication();
        ChaseApplication.getInstance();
        // Before KitKat only the GPS provider counts: "network,gps" gives true, "network" alone
        // gives false, and a null or empty string gives false. From KitKat on, the location mode
        // is read, and a missing setting counts as off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            locationProviders = Settings.Secure.getString(getContentResolver(), "location_providers_allowed");
            if (TextUtils.isEmpty(locationProviders)) {
                return false;
            }
            return locationProviders.contains("gps");
        } else {
            int locationMode;
            try {
                locationMode = Settings.Secure.getInt(getContentResolver(), "location_mode");
            } catch (Settings.SettingNotFoundException e) {
                e.getMessage();
                return false;
            }
            // Any location mode other than off
            switch (locationMode) {
                case 1:
                case 2:
                case 3:
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * The clicked row is looked up in branchLocations and passed to LocationInfoActivity under
     * "location"; the finally block records the selection even if starting the activity throws.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            try {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackAdapterItemClick(adapterView, position);
                Intent intent = new Intent(adapterView.getContext(), LocationInfoActivity.class);
                intent.putExtra("location", (Serializable) branchLocations.get(position));
                startActivity(intent);
            } finally {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackAdapterItemSelection(adapterView, view, position);
            }
        }
    };

    /**
     * Positive-button events from any dialog arrive here, so the tag check limits this to the
     * log-on dialog from the mobile ATM container; it then sets the ATM auth flow flag and returns
     * to HomeActivity, clearing activities above it.
     */
    @Subscribe
    public void onPositiveButtonClick(AlertDialogPositiveEvent event) {
        if (event.tag.equals("atm_auth_logon_dialog")) {
            ChaseApplication.getInstance();
            ChaseApplication.setAtmMobileAuthFlow(true);
            Intent homeActivitIntent = new Intent(this, HomeActivity.class);
            homeActivitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeActivitIntent);
        }
    }

    /**
     * Searches branches with the stored location and the current search text, behind a cancelable
     * please-wait indicator.
     */
    public static class FindBranchesTask extends CancelablePleaseWaitTask {
        @Override
        protected final Object runInBackground(Object... params) {
            ((FindBranchActivity) this.activity).getApplication();
            JPServiceRegistry jPServiceRegistry = ChaseApplication.getServiceRegistry();
            Context context = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication chaseApplication = ChaseApplication.getInstance();
            // The locator service is created once and kept in the registry, so later searches
            // reuse it.
            if (jPServiceRegistry.branchLocatorService == null) {
                jPServiceRegistry.branchLocatorService = new BranchLocatorService(context, chaseApplication);
            }
            // The text is read when this runs: after a refresh it is the empty string, after Enter
            // it is the typed text.
            return jPServiceRegistry.branchLocatorService.findBranchLocations(((FindBranchActivity) activity).currentLocation, ((FindBranchActivity) activity).searchInput.getText().toString());

        }

        @Override
        protected final void onTaskComplete(Object result) {
            BranchLocateResponse response = (BranchLocateResponse) result;
            FindBranchActivity activity;
            // Only the first error message is shown; the early return leaves the list hidden,
            // since onPreExecute hid it.
            if (response.hasErrors()) {
                activity = (FindBranchActivity)this.activity;
                IServiceError error = (IServiceError) response.getErrorMessages().get(0);
                activity.messageView.setText(error.getMessage());
                activity.messageView.setVisibility(View.VISIBLE);
                return;
            }
            List<BranchLocation> locations = response.getLocations();
            // A null or empty result both show the no-results message and leave the list hidden.
            if (locations == null || locations.size() == 0) {
                activity = (FindBranchActivity)this.activity;
                TextView messageView = (TextView) activity.findViewById(R.id.find_location_message);
                messageView.setText(R.string.atm_no_results);
                messageView.setVisibility(View.VISIBLE);
                return;
            }
            ((FindBranchActivity) this.activity).showBranchLocations(locations);
        }

        /**
         * Old results are hidden and cleared before the search, so rows from an earlier result
         * cannot be clicked or saved while it runs.
         */
        @Override
        protected void onPreExecute() {
            ((FindBranchActivity) this.activity).resultsList.setVisibility(View.GONE);
            ((FindBranchActivity) this.activity).branchLocations = null;
            super.onPreExecute();
        }
    }

    /**
     * Gets the device location, then on success starts FindBranchesTask; shows a spinning
     * indicator and a searching message meanwhile.
     */
    public static class FindCurrentLocationAndNearbyBranchesTask extends ActivityTask {
        @Override
        protected final Object runInBackground(Object... params) {
            ((FindBranchActivity) this.activity).getApplication();
            JPServiceRegistry jPServiceRegistry = ChaseApplication.getServiceRegistry();
            Context context = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication.getInstance();
            // The location finder is created once and kept in the registry for later lookups.
            if (jPServiceRegistry.currentLocationFinder == null) {
                jPServiceRegistry.currentLocationFinder = new CurrentLocationFinder(context);
            }
            // The fixed arguments are passed as they stand; the result may be null, which
            // onTaskComplete handles.
            return jPServiceRegistry.currentLocationFinder.getCurrentLocation(20000, 402.0F, true);
        }

        @Override
        protected final void onTaskComplete(Object result) {
            // Spinner and message are cleared first in every case, including a cancelled run.
            Location location = (Location) result;
            ((FindBranchActivity) this.activity).findViewById(R.id.refreshing_gears).clearAnimation();
            ((FindBranchActivity) this.activity).findViewById(R.id.refreshing_gears).setVisibility(View.GONE);
            ((FindBranchActivity) this.activity).findViewById(R.id.find_location_message).setVisibility(View.GONE);

            // A cancelled run stops here, so a search started by Enter is not overwritten;
            // otherwise the location is stored even when null, replacing an older fix.
            if (!isCancelled()) {
                ((FindBranchActivity) this.activity).currentLocation = location;
                if (location != null) {
                    ((FindBranchActivity) this.activity).executeTask(FindBranchesTask.class);
                    return;
                }
                TextView messageView = (TextView) ((FindBranchActivity) this.activity).findViewById(R.id.find_location_message);
                messageView.setText(R.string.location_no_gps);
                messageView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((FindBranchActivity) this.activity).branchLocations = null;
            ((FindBranchActivity) this.activity).resultsList.setVisibility(View.GONE);
            // The animation is loaded on each run, and both onTaskComplete and onCancelled clear
            // it.
            Animation animation = AnimationUtils.loadAnimation((FindBranchActivity) this.activity, R.animator.refreshing_menu);
            ((FindBranchActivity) this.activity).findViewById(R.id.refreshing_gears).startAnimation(animation);
            ((FindBranchActivity) this.activity).findViewById(R.id.refreshing_gears).setVisibility(View.VISIBLE);
            TextView messageView = (TextView) ((FindBranchActivity) this.activity).findViewById(R.id.find_location_message);
            messageView.setText(R.string.location_searching);
            messageView.setVisibility(View.VISIBLE);
        }

        /**
         * Does the same view cleanup as onTaskComplete but leaves currentLocation alone and starts
         * no search.
         */
        @Override
        protected void onCancelled() {
            ((FindBranchActivity) this.activity).findViewById(R.id.refreshing_gears).clearAnimation();
            ((FindBranchActivity) this.activity).findViewById(R.id.refreshing_gears).setVisibility(View.GONE);
            ((FindBranchActivity) this.activity).findViewById(R.id.find_location_message).setVisibility(View.GONE);
        }
    }
}
