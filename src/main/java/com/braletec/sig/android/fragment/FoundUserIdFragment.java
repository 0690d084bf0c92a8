/*
 * Shows the users found by a lookup and lets the person confirm one, cancel, or continue, with
 * every action delegated to an IMediatorFoundUser. The mediator must be assigned before
 * onActivityCreated or restored in onCreate, or onActivityCreated throws. onActivityCreated loads
 * the user list from saved state or from the "credentials_data" argument, wraps each user in a
 * one-entry map for the spinner adapter, and builds the detail rows. One user shows plain id rows;
 * more users show a spinner, which onResume fills and whose selection sets selectedUser. The
 * continue button appears only while the selected user is neither locked nor expired.
 */
package com.braletec.sig.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.domain.User;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.view.CustomFontFactory;
import com.braletec.sig.android.view.JPSimpleSpinnerAdapter;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.JPSpinnerDetailRow;
import com.braletec.sig.android.view.detail.SingleValueDetailRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@ScreenDetail(values = "sha-1/foundUser/list")
public class FoundUserIdFragment extends JPFragment {

    /**
     * Row ids let withId and indexOfRow find a row in the DetailView; the bundle keys pair each
     * field written in onSaveInstanceState with the restore branch of onActivityCreated.
     */
    private static String multipleUserIdRowId = "MULTIPLE_USER_ID_ROW_ID";
    private static String userIdSpinnerRowId = "USER_ID_SPINNER_ROW_ID";
    private static String singleUserIdLabelRowId = "SINGLE_USER_ID_LABEL_ROW_ID";
    private static String singleUserIdRowId = "SINGLE_USER_ID_ROW_ID";
    private static String singleUserIdStringBundleKey = "SINGLE_USER_ID_STRING_BUNDLE_KEY";
    private static String userListBundleKey = "USER_LIST";
    private static String allUserIdBundleKey = "ALL_USER_ID";
    private static String selectedUserBundleKey = "SELECTED_USER";
    private static String spinnerSelectionBundleKey = "SPINNER_SELECTION_BUNDLE_KEY";
    private static String actualSizeBundleKey = "ACTUAL_SIZE_OF_USER_ID_COLLECTION_BUNDLE_KEY";

    /**
     * These two arrays go to JPSimpleSpinnerAdapter together; the name "list_item_name" is the
     * same key populateUserList stores each User under.
     */
    private static String[] listItemNames = new String[] { "list_item_name" };
    private static int[] spinnerTextViewIds = new int[] { R.id.list_item_name };


    /**
     * Holds one single-entry map per user in the same order as users, so a spinner position
     * indexes both lists.
     */
    private ArrayList<Map<String, User>> userMaps = null;
    private ArrayList<User> users = null;
    /**
     * This is the user handed to onUserConfirmed. It is set by populateUserList only when there is
     * exactly one user, and otherwise by the spinner listener.
     */
    private User selectedUser = null;
    /**
     * Text of the single user id row; populateUserList fills it only in the one-user case.
     */
    private String userId = null;
    private int userMapCount = 0;
    /**
     * Spinner position, saved across recreation and reapplied in onResume.
     */
    private int selectedIndex = 0;
    /**
     * Decides which rows are hidden: 1 shows the single id rows, more than 1 shows the spinner.
     */
    private int totalUserCount = 0;

    private DetailView detailView;
    private View view;
    private Button actionButton;
    /**
     * Public so the creating code can assign it before onActivityCreated; it is also saved and
     * restored under the key "mediator".
     */
    public IMediatorFoundUser mediator;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The mediator is Parcelable, so after recreation it comes back from the saved bundle
        // rather than from the creator.
        if (savedInstanceState != null) {
            mediator = savedInstanceState.getParcelable("mediator");
        }

    }


    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {

        // Kept in a field because onActivityCreated, refreshUserActions and setUpContinueButton
        // look up rows and buttons in it.
        view = inflater.inflate(R.layout.single_user_status, container, false);

        BehaviorAnalyticsAspect.getInstance();
        BehaviorAnalyticsAspect.trackViewTree(view);
        return view;
    }


    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Precondition: without a mediator none of the button callbacks could be delivered.
        if (mediator == null) {
            throw new RuntimeException(getClass().getName() + " must set Mediator");
        }
        // Rebound on every activity creation so the mediator always refers to the current
        // activity.
        mediator.setActivity(getActivity());

        // Restore path: the list and maps come back as they were saved, so populateUserList is not
        // rerun and the saved selection is kept.
        if (savedInstanceState != null) {
            users = (ArrayList<User>) savedInstanceState.getSerializable(userListBundleKey);
            totalUserCount = users.size();
            userMaps = (ArrayList<Map<String, User>>) savedInstanceState
                    .getSerializable(allUserIdBundleKey);
            selectedUser = (User) savedInstanceState.getSerializable(selectedUserBundleKey);
            refreshUserActions();
            userId = savedInstanceState.getString(singleUserIdStringBundleKey);
            selectedIndex = savedInstanceState.getInt(spinnerSelectionBundleKey, 0);
            userMapCount = savedInstanceState.getInt(actualSizeBundleKey, 0);
        } else {
            // First-creation path: the arguments must carry an ArrayList<User> under
            // "credentials_data"; populateUserList then builds the maps and preselects a lone
            // user.
            final Bundle args = getArguments();
            users = (ArrayList<User>) args.getSerializable("credentials_data");

            totalUserCount = users.size();
            populateUserList(users);
        }
        // The host activity must be a JPActivity, since its font factory styles every row.
        final CustomFontFactory fontFactory = ((JPActivity) getActivity()).customFontFactory;

        detailView = (DetailView) view.findViewById(R.id.details_container);

        // The row gets its id so onResume can find it again, and its listener keeps selectedUser
        // in step with the spinner.
        final JPSpinnerDetailRow userIdSpinnerRow = (JPSpinnerDetailRow) new JPSpinnerDetailRow(
                getString(R.string.user_id)).withId(userIdSpinnerRowId);
        userIdSpinnerRow.itemSelectedListener = itemSelectedListener;

        // With 3 users, totalUserCount > 1 hides the label and value rows (userId is null then)
        // and shows the spinner; with 1 user the reverse holds.
        detailView
                .setRows(new SingleValueDetailRow(getString(R.string.found_user_header), fontFactory),
                        new SingleValueDetailRow(getString(R.string.found_user_id_header), fontFactory)
                                .withId(multipleUserIdRowId).hideIf(true),
                        new SingleValueDetailRow(getString(R.string.user_id), fontFactory)
                                .withId(singleUserIdLabelRowId).hideIf(totalUserCount > 1),
                        new SingleValueDetailRow(userId, fontFactory).withId(singleUserIdRowId).hideIf(
                                totalUserCount > 1),
                        userIdSpinnerRow.hideIf(totalUserCount == 1));

        ((Button) view.findViewById(R.id.not_me_button))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        BehaviorAnalyticsAspect.getInstance();
                        BehaviorAnalyticsAspect.trackViewClick(view);
                        // "Not me" hands control back to the mediator without a user.
                        mediator.onCancel();
                    }

                });
        ((Button) view.findViewById(R.id.continue_below_button))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        BehaviorAnalyticsAspect.getInstance();
                        BehaviorAnalyticsAspect.trackViewClick(view);
                        // Confirms whichever user was last chosen, either the lone user from
                        // populateUserList or the spinner's current item.
                        mediator.onUserConfirmed(selectedUser);
                    }
                });
    }



    /**
     * Runs only while the spinner row is visible, that is, when there is more than one user; the
     * adapter is rebuilt on every resume from userMaps.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Row lookup yields null when the rows are not set up or the id is unknown
        final int spinnerRowIndex = detailView.indexOfRow(userIdSpinnerRowId);
        if (!(detailView.rows != null && spinnerRowIndex >= 0
                ? detailView.getFlatRows()[spinnerRowIndex] : null).isHidden()) {

            final ArrayList<Map<String, User>> staticListItems = userMaps;
            final int listRowIndex = detailView.indexOfRow(userIdSpinnerRowId);
            JPSpinnerDetailRow userIdSpinner = (JPSpinnerDetailRow) (detailView.rows != null
                    && listRowIndex >= 0 ? detailView.getFlatRows()[listRowIndex] : null);


            userIdSpinner.setAdapter((BaseAdapter) null);

            // Adapter positions follow userMaps order, so position i is users.get(i).
            userIdSpinner.setAdapter(new JPSimpleSpinnerAdapter(getActivity(), staticListItems,
                    R.layout.menu_item, listItemNames, spinnerTextViewIds));

            final int selectionRowIndex = detailView.indexOfRow(userIdSpinnerRowId);
            userIdSpinner = (JPSpinnerDetailRow) (detailView.rows != null
                    && selectionRowIndex >= 0 ? detailView.getFlatRows()[selectionRowIndex] : null);
            if (selectedIndex < 0) {
                userIdSpinner.spinner.setSelection(userIdSpinner.spinner.getCount());
            } else {
                // Reapplies the saved position without animation, so a recreated screen shows the
                // same user as before.
                userIdSpinner.spinner.setSelection(selectedIndex, false);
            }
        }
    }




    @Override
    public void onSaveInstanceState(final Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putString(singleUserIdStringBundleKey, userId);
        outState.putSerializable(userListBundleKey, users);
        outState.putSerializable(allUserIdBundleKey, userMaps);
        outState.putSerializable(selectedUserBundleKey, selectedUser);
        outState.putInt(spinnerSelectionBundleKey, selectedIndex);
        outState.putInt(actualSizeBundleKey, userMapCount);
        outState.putParcelable("mediator", mediator);
    }



    /**
     * Shows continue_button and routes it to mediator.onContinue; it runs again on each refresh,
     * replacing the previous listener.
     */
    private void setUpContinueButton() {

        actionButton = (Button) view.findViewById(R.id.continue_button);

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(view);
                mediator.onContinue();
            }
        });
    }

    /**
     * Example: 2 users give two maps and no preselection, so selectedUser waits for the spinner; 1
     * user is preselected, its id is shown and the buttons are refreshed at once.
     */
    private void populateUserList(final ArrayList<User> usersResponse) {

        userMaps = new ArrayList<Map<String, User>>();

        for (final User user : usersResponse) {
            final Map<String, User> map = new HashMap<String, User>();
            map.put("list_item_name", user);
            userMaps.add(map);
        }
        if (userMaps.size() == 1) {
            selectedUser = userMaps.get(0).get("list_item_name");
            userId = selectedUser.getUserId();
            refreshUserActions();
        }

        userMapCount = userMaps.size();
    }


    /**
     * Needs both view and selectedUser set. It shows continue for a usable user and hides it for a
     * locked or expired one, so switching users in the spinner toggles the button.
     */
    private void refreshUserActions() {

        if (!selectedUser.isLockedOrExpired()) {
            setUpContinueButton();
        } else {
            actionButton = (Button) view.findViewById(R.id.continue_button);
            actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Each map has exactly one entry, so the first key returns the user; for example, position 2
     * selects the third user.
     */
    private final AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view,
                                   final int position, final long id) {

            selectedIndex = position;
            final Iterator<String> iter = userMaps.get(selectedIndex).keySet().iterator();
            selectedUser = userMaps.get(selectedIndex).get(iter.next());
            refreshUserActions();
        }

        @Override
        public void onNothingSelected(final AdapterView<?> parent) {

            // NOOP
        }

    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        actionButton = null;
        detailView = null;
        view = null;
    }
}
