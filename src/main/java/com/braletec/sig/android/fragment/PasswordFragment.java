/*
 * Shows a screen where the user picks a new password, types it twice and, when the mediator is
 * enabled, can also edit the user id, email and phone rows. A click on continue checks the rows in
 * a fixed order and then starts ChangePasswordTask, starts UpdateContactTask, or just calls the
 * mediator. The mediator supplies the texts, flags and stored contacts, and it receives
 * onPasswordSaved and onNext. Rows are looked up by string ids such as "EMAIL_" and
 * "RE_PHONE_NUMBER", which tie the row builders, the checks and the tasks together.
 * hasContactChanges must run before sendContactUpdate, because it fills pendingContacts, which the
 * send, applyUserIdToSession and handleContactErrors all read.
 */
package com.braletec.sig.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.Authentication;
import com.braletec.sig.android.domain.EnrollmentUpdateContacts;
import com.braletec.sig.android.domain.PrimaryContacts;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.fingerprint.R;
import com.braletec.sig.android.service.EnrollmentUpdateContactsService;
import com.braletec.sig.android.service.GenericResponse;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.LoginService;
import com.braletec.sig.android.service.ProfileService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.fragment.PleaseWaitFragmentTask;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.EditTextDetailRow;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

@ScreenDetail(values = {"user/password/contact-info/edit/enter", "user/password/edit/enter"})
public class PasswordFragment extends JPFragment {
    // Must be assigned by whoever creates the fragment before onActivityCreated, which throws
    // otherwise; it is stored as a Parcelable in onSaveInstanceState and read back in onCreate.
    public IMediatorPassword mediator;
    // Holds the last new password that went through a successful login; the click handler compares
    // RE_PASSWORD against it so that a second click with the same password does not log in again.
    // It starts empty, so any typed password differs from it at first.
    String savedPassword = "";
    private View rootView;
    DetailView detailView;
    private EditTextDetailRow emailRow;
    private EditTextDetailRow reEmailRow;
    private EditTextDetailRow phoneRow;
    private EditTextDetailRow rePhoneRow;
    private TextView phoneHintView;
    CheckBox checkBox;
    // Rebuilt by each hasContactChanges call, with only the changed fields set; null until the
    // first call.
    private PrimaryContacts pendingContacts;

    /**
     * Returns user/password/contact-info/edit/enter when the arguments flag
     * hasPrimaryContacts, otherwise user/password/edit/enter.
     */
    @Override
    public final String getScreenName() {
        if (BundleUtil.getBoolean(getArguments(), "hasPrimaryContacts")) {
            // contact-info section
            return getClass().getAnnotation(ScreenDetail.class).values()[0];
        } else {
            // just a change password
            return getClass().getAnnotation(ScreenDetail.class).values()[1];
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore the mediator after re-creation.
        if (savedInstanceState != null)
            this.mediator = (IMediatorPassword) savedInstanceState.getParcelable("mediator");

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resize the layout when the soft keyboard is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // attachToRoot is false because the fragment framework attaches the returned view;
        // rootView is kept so onActivityCreated can find child views, and onDestroyView clears it.
        rootView = inflater.inflate(R.layout.password, container, false);
        View view = rootView;
        BehaviorAnalyticsAspect.getInstance();
        BehaviorAnalyticsAspect.trackViewTree(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every later step reads the mediator, so failing here gives a clear message instead of a
        // null dereference further down.
        if (mediator == null) {
            throw new RuntimeException(getClass().getName() + " must set Mediator");
        }
        mediator.setActivity(getActivity());

        detailView = (DetailView) rootView.findViewById(R.id.passwordDetailView);

        phoneHintView = ((TextView) rootView.findViewById(R.id.phoneHintLabel));
        TextView errorMsgTitleView = (TextView) rootView.findViewById(R.id.error_title);
        errorMsgTitleView.setText(StringUtil.nullToEmpty(mediator.getInstructionText()));

        if (StringUtil.isNotBlank(mediator.getHint())) {
            TextView hintText = (TextView) rootView.findViewById(R.id.hintLabel);
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(mediator.getHint());
        }

        checkBox = (CheckBox) rootView.findViewById(R.id.phoneCheckBox);

        // A locked mediator gets an editable user id row (serverTokenUserIdRow); otherwise the
        // user id is shown read-only from the stored contacts.
        AbstractDetailRow userId = mediator.isLocked() ? serverTokenUserIdRow() : changePasswordScreenUserIdRow();
        // The helper text under the new password differs for hard token users, who also get the
        // extra length and user id checks in the click handler.
        EditTextDetailRow passwordRow = (EditTextDetailRow) (new EditTextDetailRow(getString(R.string.new_password), "", mediator.isHardTokenUser() ? getString(R.string.new_password_new_valid) : getString(R.string.new_password_new_must)))
                .withId("PASSWORD");
        passwordRow.maxLength = 32;
        EditTextDetailRow password = (EditTextDetailRow) ((EditTextDetailRow) passwordRow.withFormat(11).isRequired())
                .withHint(mediator.getPasswordHint());
        EditTextDetailRow reEnterPassword = (EditTextDetailRow) ((EditTextDetailRow) ((EditTextDetailRow) new EditTextDetailRow("")
                .withFormat(11).isRequired()).withId("RE_PASSWORD")).withHint(this.mediator.getConfirmPasswordHint());
        reEnterPassword.maxLength = 32;
        // setRows replaces all rows with these three; the email and phone rows are appended later
        // with addRows, so the flat order is user id, password, re-password, then the email and
        // phone pairs.
        detailView.setRows(userId, password, reEnterPassword);
        // The confirmation row has an empty label, and hiding it makes the row read as a second
        // input under the password.
        reEnterPassword.setLabelVisibility(View.GONE);

        Button btn = (Button) rootView.findViewById(R.id.continue_button);
        btn.setText(mediator.getContinueButtonText());
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.getInstance();
	            BehaviorAnalyticsAspect.trackViewClick(v);
                // Before checking anything, the confirmation rows are revealed for a changed email
                // or phone. rowsMatch treats a hidden confirmation row as matching, so this is
                // what makes the check apply. For example, if the email was changed but RE_EMAIL
                // was still hidden, the row is shown now, and the empty re-entry then fails
                // rowsMatch with new_email_differ.
                boolean displayingEmailOrPhone = false;
                if (PasswordFragment.this.isEmailChanged()) {
                    AbstractDetailRow reEmailRow = PasswordFragment.this.findRow("RE_EMAIL");
                    if (reEmailRow != null && reEmailRow.isHidden()) {
                        displayingEmailOrPhone = true;
                        PasswordFragment.this.findRow("RE_EMAIL").hideIf(false);
                    }
                }
                if (PasswordFragment.this.isPhoneChanged()) {
                    AbstractDetailRow rePhoneNumberRow = PasswordFragment.this.findRow("RE_PHONE_NUMBER");
                    if (rePhoneNumberRow != null && rePhoneNumberRow.isHidden()) {
                        displayingEmailOrPhone = true;
                        PasswordFragment.this.findRow("RE_PHONE_NUMBER").hideIf(false);
                    }
                }
                if(displayingEmailOrPhone) {
                    refreshRows();
                }

                // The checks form one else-if chain, so only the first failing check sets the
                // error and only one dialog is shown.
                boolean ok = true;
                String error = "";

                AbstractDetailRow pw = PasswordFragment.this.findRow("PASSWORD");
                AbstractDetailRow un = PasswordFragment.this.findRow("USER_ID");
                // For hard token users the chain ends with two more checks: at least 8 characters,
                // and not equal to the user id ignoring case. For example, "Abcdefg" (7 chars)
                // fails the first, and "ABCDEFGH" with user id "abcdefgh" fails the second.
                boolean validTemp = PasswordFragment.this.mediator.isHardTokenUser();

                if (!un.isValid()) {
                    ok = false;
                    error = PasswordFragment.this.getString(R.string.new_user_id_must);
                } else if (!pw.isValid()) {
                    ok = false;
                    error = PasswordFragment.this.getString(validTemp ? R.string.new_password_old_nomatch : R.string.new_password_old_invalid);
                } else if (!rowsMatch("PASSWORD", "RE_PASSWORD")) {
                    ok = false;
                    error = PasswordFragment.this.getString(R.string.new_password_new_differ);
                } else if (hasInvalidRow("EMAIL_")) {
                    ok = false;
                    error = PasswordFragment.this.getString(R.string.new_email_must);
                } else if (!rowsMatch("EMAIL_", "RE_EMAIL")) {
                    ok = false;
                    error = PasswordFragment.this.getString(R.string.new_email_differ);
                } else if (hasInvalidRow("PHONE_NUMBER") && !isPhoneNumberEmpty()) {
                    ok = false;
                    error = PasswordFragment.this.getString(R.string.new_phone_number_must);
                } else if (!rowsMatch("PHONE_NUMBER", "RE_PHONE_NUMBER")) {
                    ok = false;
                    error = PasswordFragment.this.getString(R.string.new_phone_number_differ);
                }
                // Once the check box is shown, a re-entered phone number also needs it ticked
                else if (PasswordFragment.this.checkBox.getVisibility() == View.VISIBLE && !PasswordFragment.this.checkBox.isChecked() && !isPhoneNumberEmpty()
                        && !StringUtil.isBlank(((EditTextDetailRow) PasswordFragment.this
                        .findRow("RE_PHONE_NUMBER")).getValueView()
                        .getText().toString())
                        && rowsMatch("PHONE_NUMBER",
                        "RE_PHONE_NUMBER")) {
                    ok = false;
                    error = PasswordFragment.this.getString(R.string.new_phone_number_differ);
                } else if (validTemp && pw.getStringValue().length() < 8) {
                    ok = false;
                    error = PasswordFragment.this.getString(R.string.new_password_old_nomatch);
                } else if (validTemp && pw.getStringValue().equalsIgnoreCase(un.getStringValue())) {
                    ok = false;
                    error = PasswordFragment.this.getString(R.string.new_password_old_nomatch);
                }

                if (!ok) {
                    UiHelper.showSimpleDialog(PasswordFragment.this.getActivity(), error);
                }

                // The session is created here if absent, so the session reads below do not see a
                // null session.
                if (ok) {
                    ChaseApplication application = ChaseApplication.getInstance();
                    if (application.session == null) application.session = new Session();
                    final Session session = application.session;

                    // A new login is needed only while the session has no successful
                    // authentication and the re-entered password differs from savedPassword. After
                    // a successful change isSuccess is true, so later clicks go to the contact
                    // update or straight to onPasswordSaved.
                    boolean changePassword = (session == null || session.authentication == null || !session.authentication.isSuccess()) ? !PasswordFragment.this.savedPassword.equals(
                            PasswordFragment.this.findRow("RE_PASSWORD").getStringValue()) : false;
                    if (changePassword) {
                        // A locked mediator takes the user id from the stored contacts rather than
                        // the editable row, so an edited id is not used for this login.
                        String userId = PasswordFragment.this.mediator.isLocked() ? PasswordFragment.this.mediator.getContacts().getUserId() : PasswordFragment.this.findRow("USER_ID").getStringValue();
                        String[] params = new String[] {userId, PasswordFragment.this.findRow("RE_PASSWORD").getStringValue()};
                        // This two-element array arrives as args in
                        // ChangePasswordTask.runInBackground: index 0 is the user id, index 1 the
                        // password.
                        PasswordFragment.this.executeTask(ChangePasswordTask.class, params);
                    } else if (PasswordFragment.this.hasContactChanges()) {
                        PasswordFragment.this.executeTask(UpdateContactTask.class);
                    } else {
                        // Nothing to send: the mediator is moved on only when the session is
                        // already authenticated, otherwise the click does nothing visible.
                        ChaseApplication application1 = ChaseApplication.getInstance();
                        if (application1.session == null) application1.session = new Session();
                        if (application1.session.authentication.isSuccess()) {
                            PasswordFragment.this.mediator.onPasswordSaved();
                        }
                    }
                }
            }
        });

        // The skip button is shown only for a submitted mediator and goes straight to onNext
        // without checking or saving anything.
        if (mediator.isSubmitted()) {
            Button skipBtn = (Button) rootView.findViewById(R.id.skip_button);
            skipBtn.setVisibility(View.VISIBLE);
            skipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BehaviorAnalyticsAspect.getInstance();
		            BehaviorAnalyticsAspect.trackViewClick(v);
                    PasswordFragment.this.mediator.onNext();
                }
            });
        }

        // All contact editing (user id text, email rows, phone rows) is set up only when the
        // mediator is enabled.
        if (mediator.isEnabled()) {
            final AbstractDetailRow userIdRow = detailView.getRowById("USER_ID");
            EditTextDetailRow passwordEditRow = (EditTextDetailRow) detailView.getRowById("PASSWORD");
            if (userIdRow instanceof EditTextDetailRow) {
                // Focus goes to the password first. The user id row is prefilled from the stored
                // contacts, and its message stays hidden until that field gains focus.
                passwordEditRow.getValueView().requestFocus();
                ((EditTextDetailRow)userIdRow).getValueView().setText(mediator.getContacts().getUserId());
                ((EditTextDetailRow)userIdRow).hideMessage();
                ((EditTextDetailRow)userIdRow).getValueView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus) {
                            ((EditTextDetailRow)userIdRow).showMessage();
                            refreshRows();
                            return;
                        }
                        ((TextView) v).getText();
                    }
                });
            }

        	// This block runs only when isEnabled is true, so for a blank email missingEmail is
        	// set and otherwise hasEmail is set. The email rows are therefore always added here,
        	// and the email row itself is never hidden.
        	boolean hasEmail = StringUtil.isBlank(mediator.getContacts().getEmail()) ? false : true;
            boolean missingEmail = StringUtil.isBlank(mediator.getContacts().getEmail()) && mediator.isEnabled();

            if (hasEmail || missingEmail) {
                // onDestroyView nulls these rows, so a new view builds new rows instead of reusing
                // rows bound to an old view.
                if (emailRow == null) {
                    emailRow = ((EditTextDetailRow) ((EditTextDetailRow) ((EditTextDetailRow) ((EditTextDetailRow) new EditTextDetailRow(getString(R.string.new_email))
                        .withFormat(9)
                        .isRequired())
                        .hideIf(hasEmail || missingEmail ? false : true))
                        .withId("EMAIL_"))
                        .withHint(R.string.new_email_hint))
                        .withFormat(9);
                }
                if (reEmailRow == null) {
                    // The re-email row starts hidden when an email is already stored and visible
                    // when none is stored, so a first email is always typed twice.
                    reEmailRow = ((EditTextDetailRow) ((EditTextDetailRow) ((EditTextDetailRow) ((EditTextDetailRow) new EditTextDetailRow(getString(R.string.new_email))
                        .withFormat(9)
                        .isRequired())
                        .withId("RE_EMAIL"))
                        .withHint(R.string.new_email_again_hint))
                        .hideIf(!missingEmail))
                        .withFormat(9);
                }

                detailView.addRows(emailRow, reEmailRow);
                // INVISIBLE, unlike GONE, keeps the label space, so the second email field lines
                // up under the first.
                reEmailRow.getLabelView().setVisibility(View.INVISIBLE);
                emailRow.getValueView().setText(mediator.getContacts().getEmail());
                bindWorkerToRow(emailRow, new Worker() {
                    @Override
                    public void doWork() {
                        String email = emailRow.getValueView().getText().toString();
                        String customerEmail = mediator.getContacts().getEmail();

                        boolean hasEmail = StringUtil.isBlank(mediator.getContacts().getEmail()) ? false : true;
                        boolean missingEmail = StringUtil.isBlank(mediator.getContacts().getEmail()) && mediator.isEnabled();

                        if ((hasEmail || missingEmail) && customerEmail != null && !customerEmail.equals(email)) {
                            reEmailRow.hideIf(false);
                            refreshRows();
                        }
                        refreshView();
                    }
                });
            }

            // Phone rows exist only when the stored contacts request a phone update. The phone row
            // is then visible, and its confirmation row starts hidden until a valid phone is
            // entered.
            if (this.mediator.getContacts().isPhoneUpdateRequested()) {
                if (phoneRow == null) {
                    phoneRow = (EditTextDetailRow) ((EditTextDetailRow) ((EditTextDetailRow) new EditTextDetailRow(this.getString(R.string.new_phone_number))
                        .withId("PHONE_NUMBER"))
                        .withFormat(5)
                        .hideIf(!mediator.getContacts().isPhoneUpdateRequested()))
                        .withHint(this.getString(R.string.new_optional_phone_number_hint));
                }
                if (rePhoneRow == null) {
                    rePhoneRow = (EditTextDetailRow) ((EditTextDetailRow) ((EditTextDetailRow) new EditTextDetailRow("")
                        .withFormat(5)
                        .hideIf(true))
                        .withId("RE_PHONE_NUMBER"))
                        .withHint(R.string.new_optional_phone_number_again_hint);
                } else if ((phoneRow != null) && StringUtil.isValidPhone(phoneRow.getStringValue())) {
                    resetPhoneRow(rePhoneRow);
                }
                detailView.addRows(phoneRow, rePhoneRow);
                // Leaving the phone field or pressing next/done with a valid number reveals the
                // confirmation row, hint and check box; an invalid number leaves them as they are.
                bindWorkerToRow(phoneRow, new Worker() {
                    @Override
                    public void doWork() {
                    	boolean valid = (phoneRow == null) ? false : StringUtil.isValidPhone(phoneRow.getStringValue());
	                    if (valid) {
                            resetPhoneRow(rePhoneRow);
                            refreshView();
                        }
                    }
                });
            }
        }
    }

    // Hidden rows get no listeners, so a row that is hidden at build time never runs its worker.
    // The focus listener set here replaces any earlier one on the same field.
    private void bindWorkerToRow(EditTextDetailRow row, final Worker worker) {
        if (!row.isHidden()) {
            row.getValueView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) worker.doWork();
                }
            });
            row.getValueView().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Masking with IME_MASK_ACTION keeps only the action bits of actionId.
                    // Returning true for every action marks it handled, so the keyboard's own
                    // action handling does not also run.
                    switch (actionId & EditorInfo.IME_MASK_ACTION) {
                        case EditorInfo.IME_ACTION_NEXT:
                        case EditorInfo.IME_ACTION_DONE:
                            worker.doWork();
                    }
                    return true;
                }
            });
        }
    }

    // Besides unhiding the row, this shows the hint and the check box; once the check box is
    // visible, the click handler also requires it to be ticked for a matching re-entered phone.
    private void resetPhoneRow(EditTextDetailRow phoneRow) {
        phoneRow.setLabelVisibility(View.GONE);
        phoneRow.hideIf(false);
        phoneHintView.setVisibility(View.VISIBLE);
        checkBox.setVisibility(View.VISIBLE);

        refreshRows();
    }

    /**
     * Looks up a row of the detail view by its id, or null if there is none.
     */
    private AbstractDetailRow findRow(String id) {
        // indexOfRow gives the position in the flat row array; a negative index, or no rows at
        // all, yields null, which every caller checks for or relies on not happening.
        DetailView view = detailView;
        int index = view.indexOfRow(id);
        return view.rows != null && index >= 0 ? view.getFlatRows()[index] : null;
    }

    private void refreshRows() {
        DetailView view = detailView;
        // Restyles every flat row by index; it is called after rows are shown or hidden so their
        // styling follows the new visibility.
        for (int i = 0; i < view.getFlatRows().length; i++) {
            view.styleRow(i);
        }
    }

    // Lays the detail view out again after rows were shown or hidden.
    private void refreshView() {
        detailView.requestLayout();
    }

    // A missing phone row counts as empty, which keeps the phone checks in the click handler from
    // failing when phone editing is off.
    final boolean isPhoneNumberEmpty() {
        EditTextDetailRow row = (EditTextDetailRow) findRow("PHONE_NUMBER");
        if (row == null) return true;
        return StringUtil.isBlank(row.getValueView().getText().toString());
    }

    // Missing or hidden rows never count as invalid, so checks on rows the user cannot see always
    // pass.
    final boolean hasInvalidRow(String id) {
        AbstractDetailRow row = findRow(id);
        if (row == null) return false;
        return row.isHidden() || row.isValid() ? false : true;
    }

    final boolean rowsMatch(String id1, String id2) {
        AbstractDetailRow row1 = findRow(id1);
        AbstractDetailRow row2 = findRow(id2);
        if (row1 == null || row2 == null) return true;
        if (!row1.isHidden() && row2.isHidden()) return true;
        return row1.getStringValue().equals(row2.getStringValue());
    }

    // Read-only row showing the stored user id; multi-line text lets a long id wrap instead of
    // being cut.
    private AbstractDetailRow changePasswordScreenUserIdRow() {
        return ((DetailRow) new DetailRow(getString(R.string.password_userid_header), mediator.getContacts().getUserId(), R.layout.password_userid_row)
            .allowMultiLineText(true)).withId("USER_ID");
    }

    /**
     * Editable user id row, used when the mediator is locked.
     */
    private AbstractDetailRow serverTokenUserIdRow() {
        // Starts empty and, like the password rows, is capped at 32 characters.
        EditTextDetailRow row = (EditTextDetailRow) new EditTextDetailRow(getString(R.string.login_usernumber), "", getString(R.string.login_temp_user_id_message))
            .withId("USER_ID");
        row.maxLength = 32;
        return ((EditTextDetailRow) row.isRequired()).withFormat(10).withHint(getString(R.string.login_temp_user_id_text));
    }
    
    // Only a visible email row counts. A blank typed value is never a change (see isValueChanged),
    // so clearing the email is not sent.
    private boolean isEmailChanged() {
        if (findRow("EMAIL_") != null && !findRow("EMAIL_").isHidden()) {
            PrimaryContacts oldContacts = this.mediator.getContacts();
            String email = findRow("EMAIL_").getStringValue();
            boolean addedEmail = StringUtil.isNotBlank(email) && StringUtil.isBlank(oldContacts.getEmail());
            return isValueChanged(email, oldContacts.getEmail()) || addedEmail;
        } else return false;
    }

    // Same rule as isEmailChanged: a hidden or missing phone row, or a blank number, is never a
    // change.
    private boolean isPhoneChanged() {
        if (findRow("PHONE_NUMBER") != null && !findRow("PHONE_NUMBER").isHidden()) {
            PrimaryContacts oldContacts = this.mediator.getContacts();
            String currentPhoneNumber = findRow("PHONE_NUMBER").getStringValue();
            return isValueChanged(currentPhoneNumber, oldContacts.getPhoneNumber());
        } else return false;
    }

    private static boolean isValueChanged(String newValue, String oldValue) {
        if (StringUtil.isBlank(oldValue)) oldValue = "";
        return (StringUtil.isNotBlank(newValue) && !newValue.equals(oldValue)) ? true : false;
    }

    // When the mediator is disabled this returns false without rebuilding pendingContacts.
    // Otherwise it fills pendingContacts with each changed field. The final result uses
    // non-short-circuit |, so all three checks run again even after one is true.
    final boolean hasContactChanges() {
        if (!this.mediator.isEnabled()) return false;

        // A new object on each call, so a field changed and then changed back is not carried over
        // from an earlier call.
        this.pendingContacts = new PrimaryContacts();
        PrimaryContacts oldContacts = this.mediator.getContacts();

        if (isValueChanged(findRow("USER_ID").getStringValue(), oldContacts.getUserId())) {
            this.pendingContacts.setUserId(findRow("USER_ID").getStringValue());
        }

        if (isEmailChanged()) {
            this.pendingContacts.setEmail(findRow("EMAIL_").getStringValue());
        }

        if (isPhoneChanged()) {
            this.pendingContacts.setPhoneNumber(findRow("PHONE_NUMBER").getStringValue());
        }

        return isValueChanged(findRow("USER_ID").getStringValue(), this.mediator.getContacts().getUserId())
            | isEmailChanged()
            | isPhoneChanged();
    }

    // Sends the fields that differ between pendingContacts and the stored contacts through a
    // lazily created service kept in the shared registry. The call blocks, which is why both tasks
    // invoke it from runInBackground. An empty parameter table is still sent.
    private EnrollmentUpdateContacts sendContactUpdate() {
        getActivity();
        JPServiceRegistry registry = CoreUtil.getServiceRegistry();
        Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
        ChaseApplication application = ChaseApplication.getInstance();
        if (registry.enrollmentUpdateContactsService == null) {
            registry.enrollmentUpdateContactsService = new EnrollmentUpdateContactsService(applicationContext, application);
        }
        EnrollmentUpdateContactsService service = registry.enrollmentUpdateContactsService;
        PrimaryContacts oldContacts = this.mediator.getContacts();
        Hashtable<String, String> params = new Hashtable<>();
        String oldUserId = StringUtil.isBlank(oldContacts.getUserId()) ? "" : oldContacts.getUserId();
        String oldEmail = StringUtil.isBlank(oldContacts.getEmail()) ? "" : oldContacts.getEmail();
        String oldPhone = StringUtil.isBlank(oldContacts.getPhoneNumber()) ? "" : oldContacts.getPhoneNumber();
        String newUserId = this.pendingContacts.getUserId();
        // This user id compare is case-sensitive, while applyUserIdToSession compares ignoring
        // case.
        if (StringUtil.isNotBlank(newUserId) && !newUserId.equals(oldUserId)) {
            params.put("newUserId", this.pendingContacts.getUserId());
        }
        // A first email (none stored) is sent with contact id "0"; a changed email reuses the
        // stored contact id.
        if (StringUtil.isNotBlank(this.pendingContacts.getEmail()) && StringUtil.isBlank(oldContacts.getEmail())) {
            params.put("emailContactId", "0");
            params.put("email", this.pendingContacts.getEmail());
        } else if (StringUtil.isNotBlank(this.pendingContacts.getEmail()) && !this.pendingContacts.getEmail().equals(oldEmail)) {
            params.put("emailContactId", oldContacts.getEmailContactId());
            params.put("email", this.pendingContacts.getEmail());
        }
        if (StringUtil.isNotBlank(this.pendingContacts.getPhoneNumber()) && !this.pendingContacts.getPhoneNumber().equals(oldPhone)) {
            // Only digits are sent, so "(212) 555-0100" becomes "2125550100"; the check above
            // compares the formatted text, so a change in formatting alone also sends the number.
            params.put("phone", this.pendingContacts.getPhoneNumber().replaceAll("[^\\d]", ""));
        }
        return service.updateContacts(params);
    }

    private void applyUserIdToSession() {
        PrimaryContacts oldContacts = this.mediator.getContacts();
        String oldUser = StringUtil.isBlank(oldContacts.getUserId()) ? "" : oldContacts.getUserId();
        // Only for a locked mediator. A null pending user id never equals the old one, so it also
        // counts as different. The value written to the session is read from the USER_ID row, not
        // from pendingContacts.
        if (this.mediator.isLocked() && !oldUser.equalsIgnoreCase(this.pendingContacts.getUserId())) {
            ChaseApplication application = ChaseApplication.getInstance();
            if (application.session == null) application.session = new Session();
            application.session.authentication.setUserId(findRow("USER_ID").getStringValue());
        }
    }

    // Shows one dialog per error in order until a code listed here ends the loop; unlisted codes
    // show their dialog and the loop goes on. The second group copies the pending user id into the
    // stored contacts and disables the user id row. The third group does the same and also copies
    // the pending email and disables both visible email rows.
    private void handleContactErrors(List<IServiceError> errors) {
        for (IServiceError error : errors) {
            String code = error.getCode();
            UiHelper.showServiceErrorDialog(getActivity(), error);
            if (code.equals("4008") || code.equals("11116")) {
                return;
            } else if (code.equals("4041") || code.equals("11117")) {
                applyUserIdToSession();
                this.mediator.getContacts().setUserId(this.pendingContacts.getUserId());
                AbstractDetailRow userRow = findRow("USER_ID");
                if (userRow instanceof EditTextDetailRow) {
                    EditTextDetailRow userEditRow = (EditTextDetailRow) userRow;
                    userEditRow.getValueView().setEnabled(false);
                    userEditRow.enableIf(false);
                }

                refreshRows();
                return;
            } else if (code.equals("11118")) {
                AbstractDetailRow userIdRow = findRow("USER_ID");
                if (userIdRow instanceof EditTextDetailRow) {
                    ((EditTextDetailRow) userIdRow).getValueView().setEnabled(false);
                    ((EditTextDetailRow) userIdRow).enableIf(false);
                }
                applyUserIdToSession();
                this.mediator.getContacts().setUserId(this.pendingContacts.getUserId());
                AbstractDetailRow emailRow = findRow("EMAIL_");
                if (emailRow != null && !emailRow.isHidden()) {
                    ((EditTextDetailRow) emailRow).getValueView().setEnabled(false);
                    ((EditTextDetailRow) emailRow).enableIf(false);
                }
                emailRow = findRow("RE_EMAIL");
                if (emailRow != null && !emailRow.isHidden()) {
                    ((EditTextDetailRow) emailRow).getValueView().setEnabled(false);
                    ((EditTextDetailRow) emailRow).enableIf(false);
                }

                this.mediator.getContacts().setEmail(this.pendingContacts.getEmail());
                refreshRows();
                return;
            }
        }
    }

    // updateContacts is set during runInBackground and read in deliverResult, so it tells the
    // result handler whether the response came from the contact update.
    public static class ChangePasswordTask extends PleaseWaitFragmentTask {
        private boolean updateContacts = false;

        /**
         * @param args [0] user id to login with
         *             [1] password
         */
        @Override
        protected final Serializable runInBackground(Object... args) {
            // args is the two-element array built by the click handler: user id, then the new
            // password.
            String[] params = (String[]) args;
            this.fragment.getActivity();
            JPServiceRegistry registry = CoreUtil.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            // The login service and the profile service it depends on are created once and kept in
            // the shared registry for later calls.
            if (registry.loginService == null) {
                if (registry.profileService == null) {
                    registry.profileService = new ProfileService(applicationContext, application);
                }
                ProfileService profileService = registry.profileService;
                registry.loginService = new LoginService(applicationContext, application, profileService);
            }
            LoginService loginService = registry.loginService;
            // Called before the login so that pendingContacts is filled and the decision to send
            // contacts afterwards is fixed.
            this.updateContacts = ((PasswordFragment) this.fragment).hasContactChanges();
            ChaseApplication application1 = ChaseApplication.getInstance();
            if (application1.session == null) application1.session = new Session();
            // For hard token users the session's auth token from before this login is put back
            // after the login, whatever the login returned.
            String[] oldToken = application1.session.authentication != null ? application1.session.authentication.getAuthToken() : null;
            GenericResponse response = loginService.login(params[0], params[1], null, null, null, null, null, "changepasswd", "2", false, false);
            if (((PasswordFragment) this.fragment).mediator.isHardTokenUser()) {
                ChaseApplication application2 = ChaseApplication.getInstance();
                if (application2.session == null) application2.session = new Session();
                Authentication authentication = application2.session.authentication;
                if (authentication != null)
                    authentication.setAuthToken(oldToken);
            }

            if (!response.hasErrors()) {
                ChaseApplication application2 = ChaseApplication.getInstance();
                if (application2.session == null) application2.session = new Session();
                // Contacts are sent only after a successful login. The response is then replaced,
                // so deliverResult sees the contact update's errors instead of the login's.
                // savedPassword is set first, so a retry after a contact error skips the login.
                if (application2.session.authentication.isSuccess() && this.updateContacts) {
                    ((PasswordFragment) this.fragment).savedPassword = ((PasswordFragment) this.fragment).findRow("RE_PASSWORD").getStringValue();
                    response = ((PasswordFragment) this.fragment).sendContactUpdate();
                }
            }

            return response;
        }

        @Override
        protected final void deliverResult(Object result) {
            // A null response means no result came back. Errors after a successful login with
            // contact changes are treated as contact errors; otherwise the raw messages are shown.
            // Success with authentication moves the mediator on, first applying the pending
            // contacts if they were sent. Success without authentication shows the old-password
            // message.
            GenericResponse response = (GenericResponse) result;
            Activity activity = this.fragment.getActivity();
            if (response == null) {
                UiHelper.showSimpleDialog(activity, activity.getString(R.string.error_unable_to_connect));
                return;
            }

            if (response.hasErrors()) {
                ChaseApplication application = ChaseApplication.getInstance();
                if (application.session == null) application.session = new Session();

                if (application.session.authentication.isSuccess() && this.updateContacts) {
                    ((PasswordFragment) this.fragment).handleContactErrors(response.getErrors());
                } else {
                    UiHelper.showErrorListDialog(activity, response.getErrorMessages());
                }
            } else {
                ChaseApplication application1 = ChaseApplication.getInstance();
                if (application1.session == null) application1.session = new Session();
                if (application1.session.authentication.isSuccess()) {
                    ((PasswordFragment) this.fragment).savedPassword = ((PasswordFragment) this.fragment).findRow("RE_PASSWORD").getStringValue();
                    if (!this.updateContacts) {
                        ((PasswordFragment) this.fragment).mediator.onPasswordSaved();
                    } else {
                        ((PasswordFragment) this.fragment).applyUserIdToSession();
                        ((PasswordFragment) this.fragment).mediator.setPrimaryContacts(((PasswordFragment) this.fragment).pendingContacts);
                        ((PasswordFragment) this.fragment).mediator.onPasswordSaved();
                    }
                } else {
                    UiHelper.showSimpleDialog(activity, activity.getString(((PasswordFragment) this.fragment).mediator.isHardTokenUser() ? R.string.new_password_old_nomatch : R.string.new_password_old_invalid));
                }
            }
        }
    }

    // Sends only the contact changes. It relies on the click handler having just called
    // hasContactChanges to fill pendingContacts.
    public static class UpdateContactTask extends PleaseWaitFragmentTask {

        @Override
        protected final Serializable runInBackground(Object... nothing) {
            return ((PasswordFragment) this.fragment).sendContactUpdate();
        }

        @Override
        protected final void deliverResult(Object result) {
            // On success the pending contacts become the mediator's contacts before
            // onPasswordSaved; on errors handleContactErrors decides which fields are taken over.
            GenericResponse response = (GenericResponse) result;
            Activity activity = this.fragment.getActivity();
            if (response == null) {
                UiHelper.showSimpleDialog(activity, activity.getString(R.string.error_unable_to_connect));
            } else if (response.hasErrors()) {
                ((PasswordFragment) this.fragment).handleContactErrors(response.getErrors());
            } else {
                ((PasswordFragment) this.fragment).applyUserIdToSession();
                ((PasswordFragment) this.fragment).mediator.setPrimaryContacts(((PasswordFragment) this.fragment).pendingContacts);
                ((PasswordFragment) this.fragment).mediator.onPasswordSaved();
            }
        }
    }

    // Callback run by bindWorkerToRow when a row's field loses focus or gets a next/done action.
    public interface Worker {
        void doWork();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The mediator is saved so that onCreate can restore it, since onActivityCreated throws
        // without one.
        savedInstanceState.putParcelable("mediator", this.mediator);
    }

    @Override
    public void onDestroyView() {
      super.onDestroyView();
      // Clears every view reference; because the rows are null afterwards, the next
      // onActivityCreated builds new rows for the new view.
      detailView = null;
      emailRow = null;
      reEmailRow = null;
      phoneRow = null;
      rePhoneRow = null;
      phoneHintView = null;
      checkBox = null;
      rootView = null;
    }
}
