/*
 * Collects the first enrollment step: an account type from a spinner, an account or card number,
 * either an SSN or a date of birth, and a user ID, all held as rows of one DetailView built in
 * onActivityCreated. Choosing an account type clears the entered values, reveals the hidden rows
 * and adjusts the SSN toggle and the account number label. Submitting checks the rows in a fixed
 * order and shows the first failure in a dialog. Otherwise it packs the values into a Hashtable
 * for LocateCustomerTask, which resets the session in the background and hands a successful
 * response to the mediator. The mediator must be set, or restored from saved state, before
 * onActivityCreated runs.
 */
package com.braletec.sig.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.domain.LocateCustomerResponse;
import com.braletec.sig.android.domain.PrimaryContacts;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.fragment.dialogs.DialogUtil;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.enrollment.LocateCustomerService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.fragment.PleaseWaitFragmentTask;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.AdapterGenerator;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.EditTextDetailRow;
import com.braletec.sig.android.view.detail.JPSpinnerDetailRow;
import com.braletec.sig.android.view.detail.SingleValueDetailRow;
import com.braletec.sig.android.view.detail.SsnDobDetailRow;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Hashtable;

@ScreenDetail(values = "user/enrollment/edit/enter")
public class EnrollmentBasicInfoFragment extends JPFragment implements DatePickerFragment.DateSetListener,
        SsnDobDetailRow.IToggleChangeListener {

    /**
     * Runs the customer lookup off the UI thread and delivers the result back to the owning
     * fragment; userId is kept from the background phase to the delivery phase so it can be
     * stamped onto the response's primary contacts.
     */
    public static class LocateCustomerTask extends PleaseWaitFragmentTask {
        private String userId;

        @Override
        protected final Serializable runInBackground(Object... objects) {
            // The task is executed with a one-element array holding the request Hashtable, so only
            // the first element is read.
            Hashtable[] hashtables = (Hashtable[]) objects;
            JPServiceRegistry serviceRegistry = CoreUtil.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication instance = ChaseApplication.getInstance();
            // Creates the lookup service lazily and caches it on the shared service registry, so
            // later lookups reuse the same instance.
            if (serviceRegistry.locateCustomerService == null){
                serviceRegistry.locateCustomerService = new LocateCustomerService(applicationContext, instance);
            }

            LocateCustomerService locateCustomerService = serviceRegistry.locateCustomerService;
            // Start the enrollment from a clean session
            ChaseApplication application = ChaseApplication.getInstance();
            application.setSession((Session) null);
            application.cookieManager.getCookieStore().removeAll();
            // Clearing the session, its cookies and any open customer transaction before the call
            // keeps the lookup from carrying state left over from an earlier session.
            CustomerTransactionManager.endTransaction();
            userId = (String) hashtables[0].get("userId");
            // The service response is returned unchanged; a null result is handled in
            // deliverResult as a connection failure.
            return locateCustomerService.locateCustomer(hashtables[0]);
        }

        @Override
        protected final void deliverResult(Object result) {
            LocateCustomerResponse locateCustomerResponse = (LocateCustomerResponse) result;
            Activity activity = fragment.getActivity();
            // A null response is shown as an unable-to-connect dialog and nothing is passed to the
            // mediator.
            if (locateCustomerResponse == null) {
                UiHelper.showSimpleDialog(activity,
                        activity.getString(com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect));
                return;
            }

            if (locateCustomerResponse.hasErrors()) {
                // Error code 11109 gets the duplicate-enrollment dialog, whose positive button
                // finishes the activity through onPositiveButtonClick; any other errors are listed
                // together in one dialog.
                if (locateCustomerResponse.hasErrorCode("11109")) {
                    ChaseDialogFragment.show(DialogUtil.duplicateEnrollmentDialog(), activity);
                } else {
                    UiHelper.showErrorListDialog(activity, locateCustomerResponse.getErrorMessages());
                }
            } else {
                // On success both branches give the mediator a response whose PrimaryContacts
                // carries the submitted user ID, creating an empty PrimaryContacts when the
                // service returned none.
                if (locateCustomerResponse.getPrimaryContacts() != null) {
                    locateCustomerResponse.getPrimaryContacts().setUserId(userId);
                } else {
                    locateCustomerResponse.setPrimaryContacts(new PrimaryContacts());
                    locateCustomerResponse.getPrimaryContacts().setUserId(userId);
                }

                ((EnrollmentBasicInfoFragment) fragment).mediator.setCustomerResponse(locateCustomerResponse);
            }
        }
    }

    /**
     * Position handled by the previous spinner callback. It is static, so every instance shares it
     * and it outlives the fragment. A selection equal to it skips the clearing of entered values.
     */
    private static int lastAccountTypeIndex = 0;

    /**
     * Receives the located customer and the activity. It is saved to and restored from the
     * instance state bundle under mediatorKey, and onActivityCreated throws if it is still null.
     */
    public IMediatorBasicInfo mediator;

    /**
     * Service values parallel to the account type labels shown in the spinner; the selected
     * position indexes into it to set customerType.
     */
    private String[] accountTypeValues;

    /**
     * Last date chosen in the picker, used to reopen the picker on that date.
     */
    private GregorianCalendar selectedDate;

    DetailView detailView;

    private View rootView;

    /**
     * Service value of the selected account type, sent as customerType in the lookup request; it
     * stays null until a selection maps to a value.
     */
    String customerType;

    private final String mediatorKey = "mediator";

    /**
     * Opens the picker at the previously chosen date if there is one. The result comes back
     * through onDateSelected because this fragment is set as the target.
     */
    private View.OnClickListener datePickerClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            BehaviorAnalyticsAspect.getInstance();
            BehaviorAnalyticsAspect.trackViewClick(view);
            DatePickerFragment fragment;
            if (EnrollmentBasicInfoFragment.this.selectedDate != null) {
                fragment = DatePickerFragment.newInstance(EnrollmentBasicInfoFragment.this.selectedDate);
            } else {
                fragment = DatePickerFragment.newInstance();
            }

            fragment.setTargetFragment(EnrollmentBasicInfoFragment.this, 1);
            fragment.show(getActivity().getSupportFragmentManager(), "datePicker");
        }
    };

    // Looks the row up by id among the flattened rows, null when there are none
    final JPSpinnerDetailRow getAccountTypeRow() {
        DetailView detailView = this.detailView;
        int index = detailView.indexOfRow("ACCOUNT_TYPE");

        AbstractDetailRow row = detailView.rows != null && index >= 0 ? detailView.getFlatRows()[index] : null;
        return (JPSpinnerDetailRow) row;
    }

    /**
     * Final and assigned in the constructor; onActivityCreated attaches it to the account type
     * row.
     */
    private final AdapterView.OnItemSelectedListener accountTypeSelectedListener;

    @Override
    public final String getUrlSegment() {
        return "public";
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the mediator comes back from the bundle written by onSaveInstanceState; on
        // a first creation the host has to set the public field before onActivityCreated.
        if (savedInstanceState != null) {
            mediator = (IMediatorBasicInfo) savedInstanceState.getParcelable(mediatorKey);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceSate) {
        // Only inflates the root and registers its view tree with behavior analytics; the rows are
        // built later in onActivityCreated, once the mediator and activity are available.
        rootView = inflater.inflate(R.layout.enrollment_basic_info_root_view, container, false);
        View layout = rootView;
        BehaviorAnalyticsAspect.getInstance();
        BehaviorAnalyticsAspect.trackViewTree(layout);
        return layout;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mediator == null) {
            throw new RuntimeException(getClass().getName() + " must set Mediator");
        } else {
            JPActivity activity = (JPActivity) getActivity();
            mediator.setActivity(activity);
            detailView = (DetailView) rootView.findViewById(R.id.detail_view);
            JPSpinnerDetailRow accountTypeRow = (JPSpinnerDetailRow) new JPSpinnerDetailRow(getString(R.string.label_account_type)).withId("ACCOUNT_TYPE");
            accountTypeRow.itemSelectedListener = this.accountTypeSelectedListener;

            // Six rows in display order: account type, business help, account number, SSN or date
            // of birth, an info text, and user ID. The help, account number and SSN rows start
            // hidden, and the account type listener shows them.
            AbstractDetailRow[] detailRows = new AbstractDetailRow[6];
            detailRows[0] = accountTypeRow;


            SingleValueDetailRow businessAcctHelpRow = ((SingleValueDetailRow) new SingleValueDetailRow(getString(R.string.label_business_acct_help), activity.customFontFactory).withId("BUSINESS_ACCT_HELP")).hideIf(true);
            detailRows[1] = businessAcctHelpRow;
            // The account number row takes up to 23 characters and has an icon that opens an
            // explanatory dialog.
            EditTextDetailRow accountNumberRow = ((EditTextDetailRow) ((EditTextDetailRow) new EditTextDetailRow(getString(R.string.label_account_number_2)).withHint(R.string.hint_account_number_2)).withId("ACCOUNT_NUMBER")).withFormat(3).withFormat(1).withIcon(getString(R.string.account_number_row));
            accountNumberRow.maxLength = 23;
            EditTextDetailRow accountNumberRowHiddenIRequired = (EditTextDetailRow) ((EditTextDetailRow) accountNumberRow.hideIf(true)).isRequired();
            detailRows[2] = accountNumberRowHiddenIRequired;

            // Combines SSN entry with a date-of-birth field that opens the picker through
            // datePickerClickListener; this fragment receives its toggle changes through
            // onToggleChanged.
            detailRows[3] = ((SsnDobDetailRow) ((SsnDobDetailRow) new SsnDobDetailRow("", getString(R.string.enrollment_basic_info_text_8), datePickerClickListener, this).withId("SSN_NUMBER")).withHint(R.string.hint_ssn_number)).hideIf(true);
            detailRows[4] = ((SingleValueDetailRow) new SingleValueDetailRow(getString(R.string.label_enrollment_basic_info), activity.customFontFactory).withTextSizeInSp(13)).withValueColor(R.color.color_color_3);
            EditTextDetailRow userIdRow = (EditTextDetailRow) new EditTextDetailRow(getString(R.string.label_user_id), "", getString(R.string.user_id_row)).withId("USER_ID");
            // User IDs are limited to 32 characters, and the row is flagged for custom
            // accessibility handling.
            userIdRow.maxLength = 32;
            EditTextDetailRow editTextDetailRow = (EditTextDetailRow) ((EditTextDetailRow) userIdRow.isRequired()).withFormat(10).withHint(getString(R.string.edit_text_detail_row));
            editTextDetailRow.customAccessibility = true;
            detailRows[5] = editTextDetailRow;
            // The rows have to be set before the getRowById and indexOfRow lookups below, which
            // search them.
            detailView.setRows(detailRows);
            ArrayList<String> accountTypeList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.array_account_type_list)));
            // Labels and values come from two parallel resource arrays, so the spinner position
            // read by the listener indexes both.
            accountTypeValues = getResources().getStringArray(R.array.array_account_type_values);
            ((JPSpinnerDetailRow) detailView.getRowById("ACCOUNT_TYPE")).setAdapter(AdapterGenerator.createSpinnerAdapter(getActivity(), accountTypeList, getString(R.string.enrollment_basic_info_text_9)));
            SingleValueDetailRow accountHelpRow = (SingleValueDetailRow) detailView.getRowById("BUSINESS_ACCT_HELP");
            TextView helpTextView = accountHelpRow.getValueView();
            getResources();
            helpTextView.setLinkTextColor(-15569979);
            // Phone numbers in the business help text become tappable links.
            Linkify.addLinks(helpTextView, Linkify.PHONE_NUMBERS);
            ((EditTextDetailRow) detailView.getRowById("ACCOUNT_NUMBER")).getIconView().setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackViewClick(view);
                    ChaseDialogFragment.show(DialogUtil.accountNumberInfoDialog(), getActivity());
                }
            });
            rootView.findViewById(R.id.enrollment_basic_info_button).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackViewClick(view);
                    EnrollmentBasicInfoFragment.this.hideKeyboard();
                    // The checks run in order: account type, then account number, then whether the
                    // SSN row is empty, then whether it is valid, then user ID. Each check is
                    // reached only when the previous ones pass, so the dialog shows a single
                    // message. The empty and invalid SSN-row messages each depend on whether the
                    // row is in SSN or date-of-birth mode.
                    boolean valid = true;
                    String message = "";
                    if (!EnrollmentBasicInfoFragment.this.getAccountTypeRow().hasValidSelection()) {
                        valid = false;
                        message = EnrollmentBasicInfoFragment.this.getString(R.string.enrollment_basic_info_text_2);
                    } else {
                        DetailView detailView = EnrollmentBasicInfoFragment.this.detailView;
                        int accountNumberIndex = detailView.indexOfRow("ACCOUNT_NUMBER");
                        AbstractDetailRow accountNumberRow = detailView.rows != null && accountNumberIndex >= 0 ? detailView.getFlatRows()[accountNumberIndex] : null;
                        if (!((EditTextDetailRow) accountNumberRow).isValid()) {
                            message = EnrollmentBasicInfoFragment.this.getString(R.string.enrollment_basic_info_text);
                            valid = false;
                        } else {
                            DetailView detailView2 = EnrollmentBasicInfoFragment.this.detailView;
                            int ssnIndex = detailView2.indexOfRow("SSN_NUMBER");
                            if (StringUtil.isNullOrEmpty(((SsnDobDetailRow) (detailView2.rows != null && ssnIndex >= 0 ? detailView2.getFlatRows()[ssnIndex] : null)).getStringValue())) {
                                DetailView detailView3 = EnrollmentBasicInfoFragment.this.detailView;
                                int ssnIndexForMessage = detailView3.indexOfRow("SSN_NUMBER");
                                message = ((SsnDobDetailRow) (detailView3.rows != null && ssnIndexForMessage >= 0 ? detailView3.getFlatRows()[ssnIndexForMessage] : null)).isSsnVisible() ? EnrollmentBasicInfoFragment.this.getString(R.string.enrollment_basic_info_text_6) : EnrollmentBasicInfoFragment.this.getString(R.string.enrollment_basic_info_text_3);
                                valid = false;
                            } else {
                                DetailView detailView3 = EnrollmentBasicInfoFragment.this.detailView;
                                int ssnIndexForCheck = detailView3.indexOfRow("SSN_NUMBER");
                                if (!(detailView3.rows != null && ssnIndexForCheck >= 0 ? detailView3.getFlatRows()[ssnIndexForCheck] : null).isValid()) {
                                    DetailView detailView5 = EnrollmentBasicInfoFragment.this.detailView;
                                    int ssnIndexForMessage = detailView5.indexOfRow("SSN_NUMBER");
                                    message = ((SsnDobDetailRow) (detailView5.rows != null && ssnIndexForMessage >= 0 ? detailView5.getFlatRows()[ssnIndexForMessage] : null)).isSsnVisible() ? EnrollmentBasicInfoFragment.this.getString(R.string.enrollment_basic_info_text_5) : EnrollmentBasicInfoFragment.this.getString(R.string.enrollment_basic_info_text_4);
                                    valid = false;
                                } else {
                                    DetailView detailView4 = EnrollmentBasicInfoFragment.this.detailView;
                                    int userIdIndex = detailView4.indexOfRow("USER_ID");
                                    if (!(detailView4.rows != null && userIdIndex >= 0 ? detailView4.getFlatRows()[userIdIndex] : null).isValid()) {
                                        valid = false;
                                        message = EnrollmentBasicInfoFragment.this.getString(R.string.enrollment_basic_info_text_7);
                                    }
                                }
                            }
                        }
                    }

                    if (!valid) {
                        UiHelper.showSimpleDialog(getActivity(), message);
                    }

                    if (valid) {
                        Hashtable hashtable = new Hashtable();
                        hashtable.put("customerType", EnrollmentBasicInfoFragment.this.customerType);
                        hashtable.put("accountNum", EnrollmentBasicInfoFragment.this.detailView.getRowById("ACCOUNT_NUMBER").getStringValue());
                        SsnDobDetailRow ssnDetailRow = (SsnDobDetailRow) EnrollmentBasicInfoFragment.this.detailView.getRowById("SSN_NUMBER");
                        // In SSN mode the ssn is sent with dashes removed. Otherwise the date text
                        // shown in the row is parsed and reformatted into the service date format
                        // and sent as dob.
                        if (ssnDetailRow.isSsnVisible()) {
                            hashtable.put("ssn", ssnDetailRow.getStringValue().replaceAll("-", ""));
                        } else {
                            hashtable.put("dob", StringUtil.formatServiceDate(StringUtil.parseDate(((SsnDobDetailRow) EnrollmentBasicInfoFragment.this.detailView.getRowById("SSN_NUMBER")).getDobEditText().getText().toString())));
                        }

                        hashtable.put("userId", EnrollmentBasicInfoFragment.this.detailView.getRowById("USER_ID").getStringValue());
                        // The one-element Hashtable array is what runInBackground casts back and
                        // reads at index 0.
                        EnrollmentBasicInfoFragment.this.executeTask(LocateCustomerTask.class, new Hashtable[]{hashtable});
                    }
                }
            });

            hideKeyboard();
            return;
        }
    }

    public EnrollmentBasicInfoFragment(){
        // Builds the account type listener. A change of position clears the user ID, account
        // number and date of birth. It also shows the business help row and business label only at
        // position 2, and locks the SSN toggle for every position except 0. On every call it
        // records the position, maps it to customerType, and on a valid selection reveals the SSN
        // and account number rows and focuses the account number.
        accountTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
            public void onNothingSelected(AdapterView parent) {}

            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                if (EnrollmentBasicInfoFragment.lastAccountTypeIndex != position) {
                    // A different account type clears the entered values
                    DetailView detailView = EnrollmentBasicInfoFragment.this.detailView;
                    int userIdIndex = detailView.indexOfRow("USER_ID");
                    AbstractDetailRow userIdRow = detailView.rows != null && userIdIndex >= 0 ? detailView.getFlatRows()[userIdIndex] : null;
                    ((EditTextDetailRow) userIdRow).getValueView().setText("");
                    DetailView detailView2 = EnrollmentBasicInfoFragment.this.detailView;
                    int accountNumberIndex = detailView2.indexOfRow("ACCOUNT_NUMBER");
                    AbstractDetailRow accountNumberRow = detailView2.rows != null && accountNumberIndex >= 0 ? detailView2.getFlatRows()[accountNumberIndex] : null;
                    ((EditTextDetailRow) accountNumberRow).getValueView().setText("");
                    DetailView detailView3 = EnrollmentBasicInfoFragment.this.detailView;
                    int ssnIndex = detailView3.indexOfRow("SSN_NUMBER");
                    AbstractDetailRow ssnRow = detailView3.rows != null && ssnIndex >= 0 ? detailView3.getFlatRows()[ssnIndex] : null;
                    ((SsnDobDetailRow) ssnRow).getDobEditText().setText("");
                    DetailView detailView4 = EnrollmentBasicInfoFragment.this.detailView;
                    int helpRowIndex = detailView4.indexOfRow("BUSINESS_ACCT_HELP");
                    AbstractDetailRow helpRow = detailView4.rows != null && helpRowIndex >= 0 ? detailView4.getFlatRows()[helpRowIndex] : null;
                    SingleValueDetailRow bizAccountHelpRow = (SingleValueDetailRow) helpRow;
                    // Position 2 is the only one that shows the business help row and switches to
                    // the two-line business label.
                    if (position == 2) {
                        bizAccountHelpRow.getRowView().setVisibility(View.VISIBLE);
                        EnrollmentBasicInfoFragment.this.updateAccountNumberLabel(true);
                    } else {
                        bizAccountHelpRow.getRowView().setVisibility(View.GONE);
                        EnrollmentBasicInfoFragment.this.updateAccountNumberLabel(false);
                    }

                    // Position 0 leaves the SSN toggle enabled; any other position locks it in the
                    // checked state through updateSsnToggle.
                    if (position != 0) {
                        EnrollmentBasicInfoFragment.this.updateSsnToggle(true);
                    } else {
                        EnrollmentBasicInfoFragment.this.updateSsnToggle(false);
                    }
                }

                // Recorded after the clearing branch, so the next callback compares against this
                // selection.
                EnrollmentBasicInfoFragment.lastAccountTypeIndex = position;
                // Skips the array lookup when position equals the array length; for example, with
                // four values, position 4 keeps the previous customerType.
                if (position != EnrollmentBasicInfoFragment.this.accountTypeValues.length) {
                    EnrollmentBasicInfoFragment.this.customerType = EnrollmentBasicInfoFragment.this.accountTypeValues[position];
                }

                // Runs even when the position matches the previous one, so the rows are revealed
                // and the toggle is reapplied on a repeated selection too.
                if (EnrollmentBasicInfoFragment.this.getAccountTypeRow().hasValidSelection()) {
                    DetailView detailView = EnrollmentBasicInfoFragment.this.detailView;
                    int ssnIndex = detailView.indexOfRow("SSN_NUMBER");
                    AbstractDetailRow ssnRow = detailView.rows != null && ssnIndex >= 0 ? detailView.getFlatRows()[ssnIndex] : null;
                    ssnRow.getRowView().setVisibility(View.VISIBLE);
                    DetailView detailView2 = EnrollmentBasicInfoFragment.this.detailView;
                    int accountNumberIndex = detailView2.indexOfRow("ACCOUNT_NUMBER");
                    AbstractDetailRow accountNumberRow = detailView2.rows != null && accountNumberIndex >= 0 ? detailView2.getFlatRows()[accountNumberIndex] : null;
                    accountNumberRow.getRowView().setVisibility(View.VISIBLE);
                    DetailView detailView3 = EnrollmentBasicInfoFragment.this.detailView;
                    int focusIndex = detailView3.indexOfRow("ACCOUNT_NUMBER");
                    AbstractDetailRow focusRow = detailView3.rows != null && focusIndex >= 0 ? detailView3.getFlatRows()[focusIndex] : null;
                    focusRow.getRowView().requestFocus();
                    // Recomputes the toggle state from the row's current selection; position 0
                    // gives false and leaves the toggle enabled.
                    boolean doUpdate = EnrollmentBasicInfoFragment.this.getAccountTypeRow().getSelectedPosition() > 0;
                    EnrollmentBasicInfoFragment.this.updateSsnToggle(doUpdate);
                }
            }
        };
    }


    /**
     * Always checks the SSN toggle. With flag true it also disables the toggle and clears its
     * text, which keeps the row in SSN mode; with flag false it re-enables it.
     */
    private void updateSsnToggle(boolean flag) {
        DetailView detailView = this.detailView;
        int flatRowIndex = detailView.indexOfRow("SSN_NUMBER");

        AbstractDetailRow detailRow;
        if (detailView.rows == null || flatRowIndex < 0) {
            detailRow = null;
        } else {
            detailRow = detailView.getFlatRows()[flatRowIndex];
        }

        SsnDobDetailRow ssnDetailRow = (SsnDobDetailRow) detailRow;
        ToggleButton ssnToggle = (ToggleButton) ssnDetailRow.getRowView().findViewById(R.id.ssn_toggle);
        ssnToggle.setChecked(true);
        if (flag) {
            ssnToggle.setEnabled(false);
            ssnToggle.setText("");
        } else {
            ssnToggle.setEnabled(true);
        }
    }

    /**
     * Switches the account number label between the business wording, split over two lines, and
     * the personal wording.
     */
    private void updateAccountNumberLabel(boolean flag) {
        DetailView detailView = this.detailView;
        int flatRowIndex = detailView.indexOfRow("ACCOUNT_NUMBER");

        AbstractDetailRow detailRow;
        if (detailView.rows == null || flatRowIndex < 0) {
            detailRow = null;
        } else {
            detailRow = detailView.getFlatRows()[flatRowIndex];
        }

        EditTextDetailRow accountNumberRow = (EditTextDetailRow) detailRow;
        View rowView = accountNumberRow.getRowView();
        TextView accountNumberLabel = (TextView) rowView.findViewById(R.id.label);

        if (flag) {
            accountNumberLabel.setText("Business Account or\nBusiness Debit/Credit Card Number");
        } else {
            accountNumberLabel.setText("Account or Debit/Credit Card Number");
        }
    }

    @Override
    public final void onDateSelected(int year, int month, int dayOfMonth) {
        GregorianCalendar gregorian = new GregorianCalendar();
        gregorian.set(year, month, dayOfMonth);
        SsnDobDetailRow dobRow = (SsnDobDetailRow) detailView.getRowById("SSN_NUMBER");
        dobRow.getDobEditText().setText(StringUtil.formatDate(gregorian));
        selectedDate = gregorian;
    }

    @Override
    public final void onToggleChanged(boolean isSsn) {
        if (!isSsn)
            hideKeyboard();
    }

    /**
     * Stores the mediator as a Parcelable so onCreate can restore it after recreation.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(mediatorKey, mediator);
    }

    /**
     * Drops the view references; code that reads detailView must not run after this.
     */
    public void onDestroyView() {
        super.onDestroyView();
        detailView = null;
        rootView = null;
    }

    /**
     * Receives dialog events from the Otto bus; only the duplicate-enrollment dialog's positive
     * button closes the activity, and other dialog tags are ignored.
     */
    @Subscribe
    public void onPositiveButtonClick(AlertDialogPositiveEvent event) {
        if (event.dialogTag.contentEquals("dialogDuplicateEnrollment"))
            getActivity().finish();
    }
}
