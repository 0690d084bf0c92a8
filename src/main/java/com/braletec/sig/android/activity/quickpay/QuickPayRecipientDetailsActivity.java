/*
 * Shows a payment recipient's details and lets the user pick which email address or phone number
 * gets payment notifications. The "quick_pay_manage_recipient" extra picks one of two modes. In
 * manage mode a saved recipient is shown, picking another email resets the default and saves it
 * through ChangeDefaultEmailTask, and the send and request buttons lead on into a payment. In the
 * other mode the user picks a target for a payee in a payment being set up or edited, and the done
 * button returns that choice as the result. The email and mobileNumber fields hold the current
 * pick and are shared by the row listeners, the done button, the edit-screen launch and saved
 * state, while onActivityResult rebuilds the rows after an edit.
 */
package com.braletec.sig.android.activity.quickpay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.activity.ConditionalMoveMoneyFlow;
import com.braletec.sig.android.domain.Email;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.domain.quickpay.QuickPayAddEditRecipientResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayContact;
import com.braletec.sig.android.domain.quickpay.QuickPayPayee;
import com.braletec.sig.android.domain.quickpay.QuickPayPayeeContact;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.domain.quickpay.QuickPayTransaction;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickpay.QuickPayManageRecipientService;
import com.braletec.sig.android.service.quickpay.QuickPayReferenceResponse;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.dialog.CoreDialogUtil;
import com.braletec.sig.android.uicore.util.ContactPhotoUtil;
import com.braletec.sig.android.uicore.util.PermissionsUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.StringUtil;
import com.google.common.base.Strings;

import java.util.List;

@ConditionalMoveMoneyFlow
@ScreenDetail(values = "quickpay/recipent/contact/list")
public class QuickPayRecipientDetailsActivity extends AuthenticatedNavDrawerActivity {

	/**
	 * Request code for the edit-recipient screen; onActivityResult only acts on results carrying
	 * this code.
	 */
	private static int EDIT_RECIPIENT_REQUEST_CODE = 15;
	/**
	 * Payee shown in the choose-target mode; rebuilt from the reference response, the transaction
	 * or the edited recipient.
	 */
	private QuickPayPayee payee;
	/**
	 * Recipient shown in manage mode; also set in onActivityResult when a transaction must follow
	 * the edited payee.
	 */
	private QuickPayRecipient recipient;
	private QuickPayTransaction transaction;
	/**
	 * Selected notification email; the row listeners clear it together with mobileNumber, so a
	 * user pick leaves at most one of them set.
	 */
	private String email;
	private String mobileNumber;
	private QuickPayReferenceResponse referenceResponse;
	private LayoutInflater inflater;
	/**
	 * True for manage mode; chosen once from the intent extra in onAuthenticatedCreate.
	 */
	private boolean manageRecipient;
	/**
	 * Email last known to be the default, used to skip the server call when the user re-picks it.
	 */
	private String defaultEmail;
	/**
	 * Set after any successful edit; passed back on back press and kept in saved state.
	 */
	private boolean recipientUpdated;

	@Override
	public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
		inflateContentWithToolbar(R.layout.qp_recipient_detail);
		inflater = getLayoutInflater();

		// Every later branch depends on this flag, so it must be read before any view is filled.
		manageRecipient = getIntent().getBooleanExtra("quick_pay_manage_recipient", false);

		if (manageRecipient) {
			setTitle(R.string.qp_recipient_title);
			recipient = (QuickPayRecipient) BundleUtil.getSerializableFromExtras(savedInstanceState, getIntent(),
					"recipient");

			// On a fresh start the pick is seeded from the recipient; after recreation the saved
			// pick is used instead so the user's choice survives.
			if (savedInstanceState == null) {
				mobileNumber = getRecipientPhone(recipient);
				// The loop has no break, so if several emails are flagged default the last one
				// wins and becomes both email and defaultEmail.
				if (recipient.getEmails().size() > 0) {
					for (Email item : recipient.getEmails()) {
						if (item.isDefault()) {
							defaultEmail = email = item.getEmail();
						}
					}
				}
			} else {
				mobileNumber = savedInstanceState.getString("savedMobileNumber");
				email = savedInstanceState.getString("savedEmail");
				recipientUpdated = savedInstanceState.getBoolean("qp_recipient_updated", false);
			}

			((TextView) findViewById(R.id.recipent_name)).setText(recipient.getName());

			// Runs after recipient is set, so the nickname comes from the recipient and not from
			// payee, which is still null here.
			showNickname();

			((Button) findViewById(R.id.edit_recipient)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BehaviorAnalyticsAspect.getInstance().trackViewClick(view);
					ChaseApplication application = (ChaseApplication) getApplication();
					// The session may be missing, so an empty one is created before its profile is
					// read.
					if (application.session == null) {
						application.session = new Session();
					}

					// Only with this profile feature does the edit screen open; otherwise the
					// dialog from createRootMalwareWarning is shown.
					if (application.session.profile.hasFeature("mobile_edit_quickpay_recipient_rjm_allow")) {
						Intent intent = new Intent(QuickPayRecipientDetailsActivity.this, QuickPayEditRecipientActivity.class);
						intent.putExtra("quick_pay_manage_recipient", true);
						intent.putExtra("recipient", recipient);
						startActivityForResult(intent, EDIT_RECIPIENT_REQUEST_CODE);
					} else {
						ChaseDialogFragment.show(CoreDialogUtil.createRootMalwareWarning(QuickPayRecipientDetailsActivity.this),
								QuickPayRecipientDetailsActivity.this);
					}
				}
			});


			// Binds the send and request buttons to the current recipient; ChangeDefaultEmailTask
			// calls it again with the refreshed recipient.
			setUpQuickPayButtons(recipient);

			// The done button belongs only to the choose-target mode.
			findViewById(R.id.qp_done).setVisibility(View.GONE);

			ChaseApplication application = (ChaseApplication) getApplication();
			if (application.session == null) {
				application.session = new Session();
			}
			if (application.session.quickPayTodoReference != null) {
				application = (ChaseApplication) getApplication();
				if (application.session == null) {
					application.session = new Session();
				}
				if (!application.session.quickPayTodoReference.isRequestMoney()) {
					final Button buttonRequestMoney = (Button) findViewById(R.id.qp_request_money);
					buttonRequestMoney.setVisibility(View.GONE);

					Button buttonSendMoney = (Button) findViewById(R.id.qp_send_money);
					(findViewById(R.id.or_container)).setVisibility(View.GONE);

					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonSendMoney.getLayoutParams();
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					buttonSendMoney.setLayoutParams(layoutParams);
				}
			}

			// Email rows and the phone row all go into this one group, emails first.
			final LinearLayout notificationGroup = (LinearLayout) findViewById(R.id.recipient_details_email_group);
			// Reorders so the default email is first, which makes it both the avatar source and
			// the row that gets the label.
			List<Email> emails = moveDefaultEmailFirst(recipient.getRecipientEmails());

			// Set the avatar image
			if (!emails.isEmpty()) {
				// The contact photo lookup needs READ_CONTACTS and a non-null address; otherwise
				// an image built from the name's initials is used.
				final String emailAddress = emails.get(0).getEmail();
				final ImageView contactImage = (ImageView) findViewById(R.id.recipent_img);
				contactImage.setVisibility(View.VISIBLE);
				if (PermissionsUtil.hasPermission(this, android.Manifest.permission.READ_CONTACTS)
						&& emailAddress != null) {
					ContactPhotoUtil.setContactPhotoByEmail(getApplicationContext(), recipient.getName(), emailAddress, contactImage);
				} else {
					ContactPhotoUtil.setInitialsImage(recipient.getName(), contactImage);
				}
			}

			for (int i = 0; i < emails.size(); i++) {
				final Email item = emails.get(i);
				View v = inflater.inflate(R.layout.qp_add_recipient_notification_selection, null);
				View notificationRow = v.findViewById(R.id.notification_row);
				applyRowStyle(notificationRow, true);
				// Label text with the 1-based row number appended, e.g. row i = 1 gets the label
				// followed by "2"; here it is only spoken by TalkBack, while the visible label
				// stays on the first row.
				String emailLabel = String.format("%s%s", getString(R.string.email_label), Integer.toString(i + 1));
				// Only the first email row carries the label
				if (i == 0) {
					((TextView) v.findViewById(R.id.notification_label)).setText(getString(R.string.email_label));
				} else {
					((TextView) v.findViewById(R.id.notification_label)).setText("");
				}
				((TextView) v.findViewById(R.id.notification_value)).setText(item.getEmail());

				final RadioButton radio = (RadioButton) v.findViewById(R.id.notification_rb);
				// A row starts checked only when its address equals the current pick; a null pick
				// becomes an empty string and matches no row.
				Boolean isChecked = Strings.nullToEmpty(email).equals(item.getEmail());
				radio.setChecked(isChecked);
				radio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						try {
							// Unchecking the other radios may fire their listeners, which clear
							// email, so email is set only after this loop to keep it from being
							// overwritten.
							for (int i = 0; i < notificationGroup.getChildCount(); i++) {
								RadioButton child = (RadioButton) notificationGroup.getChildAt(i)
										.findViewById(R.id.notification_rb);
								child.setChecked(false);
							}
							// Clearing mobileNumber too keeps email and phone from both being
							// picked.
							email = mobileNumber = null;
							radio.setChecked(isChecked);
							if (isChecked) {
								email = item.getEmail();
								// Case-insensitive compare with the current default; only a
								// different address resets the recipient's default and starts the
								// server update.
								if (!email.equalsIgnoreCase(defaultEmail)) {
									recipient.resetDefaultEmail(email);
									executeTask(ChangeDefaultEmailTask.class);
								}

							}
						} finally {
							BehaviorAnalyticsAspect.getInstance().trackCheckedChange(buttonView);
						}
					}
				});
				/* Utilize the Talkback service, by adding a contentDescription. */
				View rowDescriptor = v.findViewById(R.id.notification_row_descriptor);
				// TalkBack reads the numbered label and the address, e.g. label plus "1" for the
				// first row.
				rowDescriptor.setContentDescription(new StringBuilder(String.valueOf(emailLabel)).append(", ").append(item.getEmail()).toString());

				// Row on-click action
				notificationRow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BehaviorAnalyticsAspect.getInstance().trackViewClick(v);
						// Tapping anywhere on the row toggles its radio and sends a click event so
						// accessibility services report it.
						radio.toggle();
						radio.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
					}
				});

				notificationGroup.addView(v);
			}

			// Same group as the emails, so the phone row is added below them.
			LinearLayout phoneNotificationGroup = (LinearLayout) findViewById(R.id.recipient_details_email_group);
			String phoneNumber = getRecipientPhone(recipient);
			if (StringUtil.hasText(phoneNumber)) {
				View v = inflater.inflate(R.layout.qp_add_recipient_notification_selection, null);
				// false marks a phone row, which gets the white background in manage mode.
				applyRowStyle(v.findViewById(R.id.notification_row), false);
				((TextView) v.findViewById(R.id.notification_label)).setText(getString(R.string.txtSms));
				((TextView) v.findViewById(R.id.notification_value)).setText(StringUtil.formatPhoneNumber(phoneNumber));
				/* Utilize the Talkback service, by adding a contentDescription. */
				View rowDescriptor = v.findViewById(R.id.notification_row_descriptor);
				rowDescriptor.setContentDescription(new StringBuilder(String.valueOf(getString(R.string.txtSms))).append(", ").append(StringUtil.formatPhoneForSpeech(phoneNumber)).toString());

				// In manage mode the phone row cannot be picked: its radio is hidden and only the
				// arrow shows.
				v.findViewById(R.id.notification_rb).setVisibility(View.GONE);
				v.findViewById(R.id.notification_arrow).setVisibility(View.VISIBLE);

				phoneNotificationGroup.addView(v);
			}
		} else {
			// Help text is shown only in the choose-target mode; updateHelpText sets its wording.
			findViewById(R.id.help_text).setVisibility(View.VISIBLE);

			setTitle(R.string.qp_change_recipient_title);

			if (savedInstanceState != null) {

				referenceResponse = (QuickPayReferenceResponse) savedInstanceState.getSerializable(
						"qp_pay_edit_reference_details");
				// A null reference response means a new payment rather than an edit, so the payee
				// is rebuilt from the saved transaction's recipient.
				if (referenceResponse == null) {
					transaction = (QuickPayTransaction) savedInstanceState.getSerializable(
							"quick_pay_transaction");
					payee = transaction.getRecipient().convertToQuickPayPayee();
				} else {
					payee = referenceResponse.getQuickPayPayee();
				}

				mobileNumber = savedInstanceState.getString("savedMobileNumber");
				email = savedInstanceState.getString("savedEmail");
				recipientUpdated = savedInstanceState.getBoolean("qp_recipient_updated", false);
			} else {
				Bundle bundle = getIntent().getExtras();

				// Defaults the payee to the payee on the QP Pay Edit response
				referenceResponse = (QuickPayReferenceResponse) BundleUtil.getValue(bundle, "qp_pay_edit_reference_details");
				// An explicit "payee" extra wins; otherwise the reference response's payee is
				// used, or null when there is none.
				payee = BundleUtil.getValueOrDefault(bundle, "payee",
						referenceResponse == null ? null : referenceResponse.getQuickPayPayee()
				);

				// Only want to load the transaction if this is not a transaction with a reference ID
				if (referenceResponse == null) {
					// The transaction is read only when there is no reference response, so the two
					// never come from the intent together.
					transaction = (QuickPayTransaction) BundleUtil.getValue(bundle,
							"quick_pay_transaction");
				}

				QuickPayPayeeContact qppc = payee.getDefaultContact();

				// A preferred value passed in by the caller takes priority; only when it matches
				// none of the payee's contacts does the default contact decide, EMAIL type setting
				// email and any other type setting mobileNumber.
				if (!applyPreferredNotification() && qppc != null) {
					if ("EMAIL".equalsIgnoreCase(qppc.getType())) {
						email = qppc.getData();
					} else {
						mobileNumber = qppc.getData();
					}
				}
			}

			((TextView) findViewById(R.id.recipent_name)).setText(payee.getName());

			// recipient is null in this mode, so the nickname comes from the converted payee.
			showNickname();

			((Button) findViewById(R.id.edit_recipient)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BehaviorAnalyticsAspect.getInstance().trackViewClick(view);
					ChaseApplication application = (ChaseApplication) getApplication();
					if (application.session == null) {
						application.session = new Session();
					}
					if (application.session.profile.hasFeature("mobile_edit_quickpay_recipient_rjm_allow")) {
						Intent intent = new Intent(QuickPayRecipientDetailsActivity.this, QuickPayEditRecipientActivity.class);

						// The edit screen gets the payee plus whichever of reference response or
						// transaction this screen holds, so it can return the matching extra.
						intent.putExtra("quick_pay_manage_recipient", false);
						intent.putExtra("payee", payee);

						// If we have a reference response, pass it along. Otherwise, pass along the transaction
						if (referenceResponse != null) {
							intent.putExtra("qp_pay_edit_reference_details", referenceResponse);
						} else {
							intent.putExtra("quick_pay_transaction", transaction);
							// The money-request flag is forwarded only on the transaction path;
							// the reference path has no such flag here.
							intent.putExtra("isRequestForMoney", getIntent().getExtras().getBoolean("isRequestForMoney"));
						}

						// Email wins when both are present; otherwise the phone number, which may
						// be null.
						intent.putExtra("preferred_notification_value", StringUtil.isEmpty(email) ? mobileNumber : email
						);

						startActivityForResult(intent, EDIT_RECIPIENT_REQUEST_CODE);
					} else {
						ChaseDialogFragment.show(CoreDialogUtil.createRootMalwareWarning(QuickPayRecipientDetailsActivity.this),
								QuickPayRecipientDetailsActivity.this);
					}
				}
			});

			// Needs payee, which both branches above have set by now.
			updateHelpText();

			// This mode returns a choice through the done button, so the send and request buttons
			// are hidden.
			findViewById(R.id.qp_send_money).setVisibility(View.GONE);
			findViewById(R.id.qp_request_money).setVisibility(View.GONE);

			((Button) findViewById(R.id.qp_done)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BehaviorAnalyticsAspect.getInstance().trackViewClick(v);

					// At least one target must be picked; otherwise an error dialog shows and the
					// screen stays open.
					if (StringUtil.isEmpty(email) && StringUtil.isEmpty(mobileNumber)) {
						UiHelper.showErrorDialog(QuickPayRecipientDetailsActivity.this,
								R.string.qp_select_recipient_no_phone_or_email);
						return;
					}

					Intent resultIntent;

					// Without a reference response the result names the request or send screen
					// from the intent flag and carries the transaction; with one it always names
					// the send screen and marks the result as an edit.
					if (referenceResponse == null) {
						if (getIntent().getExtras().getBoolean("isRequestForMoney")) {
							resultIntent = new Intent(QuickPayRecipientDetailsActivity.this,
									QuickPayRequestMoneyActivity.class);
						} else {
							resultIntent = new Intent(QuickPayRecipientDetailsActivity.this,
									QuickPaySendMoneyActivity.class);
						}

						resultIntent.putExtra("quick_pay_transaction", transaction);
						resultIntent.putExtra("preferred_notification_value", StringUtil.isEmpty(email) ? mobileNumber : email
						);
					} else {
						resultIntent = new Intent(QuickPayRecipientDetailsActivity.this,
								QuickPaySendMoneyActivity.class);
						resultIntent.putExtra("qp_pay_edit_reference_details", referenceResponse);
						resultIntent.putExtra("is_editing", true);
						// A reference with no recurrence is a single payment, so the result flags
						// that only one payment is being edited.
						if (referenceResponse.getRecurrence() == null) {
							resultIntent.putExtra("qp_edit_one_payment", true);
						}
						resultIntent.putExtra("preferred_notification_value", StringUtil.isEmpty(email) ? mobileNumber : email
						);
					}

					// The caller gets the chosen target through setResult and this screen closes.
					setResult(RESULT_OK, resultIntent);
					finish();
				}
			});

			addEmailContacts();
			// Add the phone row
			addPhoneContact();
		}
	}

	/**
	 * The handlers keep the recipient passed in, so this must be called again whenever recipient
	 * is replaced; it skips buttons missing from the layout.
	 */
	private void setUpQuickPayButtons(final QuickPayRecipient recipient) {
		View view = findViewById(R.id.qp_send_money);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BehaviorAnalyticsAspect.getInstance().trackViewClick(view);
					ChaseApplication application = (ChaseApplication) getApplication();
					if (application.session == null) {
						application.session = new Session();
					}
					if (application.session.quickPayTodoReference != null) {
						application = (ChaseApplication) getApplication();
						if (application.session == null) {
							application.session = new Session();
						}
						if (!application.session.quickPayTodoReference.isSendMoney()) {
							showDialogFragment("dialogCannotSend", null);
							return;
						}
					}
					// The incoming intent is reused with isRequestForMoney overwritten before the
					// payment screen starts and this one finishes.
					Intent intent = getIntent();
					intent.putExtra("isRequestForMoney", false);
					startQuickPayActivity(intent, recipient, true);
					finish();
				}
			});
		}

		view = findViewById(R.id.qp_request_money);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BehaviorAnalyticsAspect.getInstance().trackViewClick(view);
					ChaseApplication application = (ChaseApplication) getApplication();
					if (application.session == null) {
						application.session = new Session();
					}
					if (application.session.quickPayTodoReference != null) {
						application = (ChaseApplication) getApplication();
						if (application.session == null) {
							application.session = new Session();
						}
						if (!application.session.quickPayTodoReference.isRequestMoney()) {
							showDialogFragment("dialogCantRequestMoneyError", null);
							return;
						}
					}
					Intent intent = getIntent();
					// true marks this flow as a money request for startQuickPayActivity.
					intent.putExtra("isRequestForMoney", true);
					startQuickPayActivity(intent, recipient, true);
					finish();
				}
			});
		}
	}

	private void showNickname() {
		TextView textView = (TextView) findViewById(R.id.nickname_value);
		// In manage mode the recipient is the source; otherwise payee is converted, so payee must
		// be non-null whenever recipient is null.
		QuickPayRecipient source = recipient != null ? recipient : payee.convertToQuickPayRecipient();
		if (StringUtil.hasText(source.getNickname())) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(source.getNickname());
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks help text from payee: phone with no emails gives text 4; phone with emails leaves the
	 * text unchanged; no phone with, e.g., 2 emails gives text 2; no phone with 0 or 1 email gives
	 * text 3.
	 */
	private void updateHelpText() {
		List<Email> emails = payee.getEmails();

		if (StringUtil.hasText(payee.getPhone())) {
			// Phone only, no email addresses
			if (emails.size() <= 0) {
				((TextView) findViewById(R.id.help_text)).setText(R.string.qp_notification_instructional_text_4);
			}
		} else {
			// Determine if they have more than one email address
			if (emails.size() > 1) {
				((TextView) findViewById(R.id.help_text)).setText(R.string.qp_notification_instructional_text_2);
			} else {
				((TextView) findViewById(R.id.help_text)).setText(R.string.qp_notification_instructional_text_3);
			}
		}
	}

	/**
	 * Handles only a successful return from the edit screen; the extras are checked in order, so a
	 * "recipient" extra overrides a transaction, which overrides a reference response.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If we made it back from editing a recipient
		if (resultCode == RESULT_OK && requestCode == EDIT_RECIPIENT_REQUEST_CODE) {

			// Set the new payee
			if (data.hasExtra("qp_pay_edit_reference_details")) {
				// Replacing referenceResponse here also changes what the done button returns and
				// what is saved in the instance state.
				referenceResponse = (QuickPayReferenceResponse) data.getSerializableExtra("qp_pay_edit_reference_details");
				payee = referenceResponse.getQuickPayPayee();
			}

			if (data.hasExtra("quick_pay_transaction")) {
				transaction = (QuickPayTransaction) data.getSerializableExtra("quick_pay_transaction");
				payee = transaction.getRecipient().convertToQuickPayPayee();
			}

			if (data.hasExtra("recipient")) {
				payee = ((QuickPayRecipient) data.getSerializableExtra("recipient")).convertToQuickPayPayee();
			}

			// On success the group is emptied and refilled from the new payee, so the rows, help
			// text, name and nickname all follow the edit.
			if (payee != null) { // edits were successful and we can proceed
				recipientUpdated = true;

				// Keep the transaction's recipient in step with the edited payee
				if (transaction != null) {
					// The transaction's recipient is replaced so the payment carries the edited
					// details when the done button returns it.
					recipient = payee.convertToQuickPayRecipient();
					transaction.setRecipient(recipient);
				}

				updateHelpText();

				((LinearLayout) findViewById(R.id.recipient_details_email_group)).removeAllViewsInLayout();
				// Emails must be added before the phone row, because the phone listener assumes
				// its row is the last child.
				addEmailContacts();
				addPhoneContact();

				((TextView) findViewById(R.id.recipent_name)).setText(payee.getName());

				showNickname();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The cancel result still reports recipientUpdated, so the caller can refresh its list
		// even when backing out.
		final Intent intent = new Intent(this, QuickPayChooseRecipientActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("qp_recipient_updated", recipientUpdated);
		setResult(RESULT_CANCELED, intent);
		super.onBackPressed();
	}

	/**
	 * Adds the phone row for payee's phone, if it has text; in manage mode the row is
	 * display-only, otherwise it is a selectable radio.
	 */
	private void addPhoneContact() {
		final LinearLayout notificationGroup = (LinearLayout) findViewById(R.id.recipient_details_email_group);
		final String phoneNumber = payee.getPhone(); // phone
		if (StringUtil.hasText(phoneNumber)) {
			View v = inflater.inflate(R.layout.qp_add_recipient_notification_selection, null);
			View background = v.findViewById(R.id.notification_row);
			applyRowStyle(background, false);
			((TextView) v.findViewById(R.id.notification_label)).setText(getString(R.string.txtSms));
			((TextView) v.findViewById(R.id.notification_value)).setText(StringUtil.formatPhoneNumber(phoneNumber));

			final RadioButton radio = (RadioButton) v.findViewById(R.id.notification_rb);
			// Checked only when a phone is picked and no email is, matching the either-or rule of
			// the listeners.
			if (mobileNumber != null && StringUtil.isEmpty(email)) {
				radio.setChecked(true);
			}

			if (manageRecipient) {
				radio.findViewById(R.id.notification_rb).setVisibility(View.GONE);
			} else {
				radio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						try {
							// Stops one short of the last child because this phone row is added
							// last, so only the email radios are cleared.
							for (int i = 0; i < notificationGroup.getChildCount() - 1; i++) {
								RadioButton child = (RadioButton) notificationGroup.getChildAt(i)
										.findViewById(R.id.notification_rb);
								child.setChecked(false);
							}
							// Both are cleared first; unchecking leaves no pick, and checking
							// picks this phone number.
							email = mobileNumber = null;
							if (isChecked) {
								mobileNumber = phoneNumber;
								buttonView.setChecked(isChecked);
							}
						} finally {
							BehaviorAnalyticsAspect.getInstance().trackCheckedChange(buttonView);
						}
					}
				});

				// Row on-click action
				background.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BehaviorAnalyticsAspect.getInstance().trackViewClick(v);
						radio.toggle();
						radio.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
					}
				});
				// The arrow is shown only when the phone row can be picked.
				v.findViewById(R.id.notification_arrow).setVisibility(View.VISIBLE);
			}

			/* Utilize the Talkback service, by adding a contentDescription. */
			View rowDescriptor = v.findViewById(R.id.notification_row_descriptor);
			rowDescriptor.setContentDescription(new StringBuilder(String.valueOf(getString(R.string.txtSms))).append(", ").append(StringUtil.formatPhoneForSpeech(phoneNumber)).toString());

			notificationGroup.addView(v);
		}
	}

	/**
	 * Adds one numbered, selectable row per payee email, default first, and clears email when no
	 * row matches it.
	 */
	private void addEmailContacts() {
		final LinearLayout notificationGroup = (LinearLayout) findViewById(R.id.recipient_details_email_group);
		List<Email> userEmails = moveDefaultEmailFirst(payee.getEmails());
		// Stays true until a row matches the current email; if it is still true after the loop,
		// the pick is cleared so it never points at an address no longer listed.
		boolean email_selected = true;

		// Add Rows for Emails
		for (int i = 0; i < userEmails.size(); i++) {
			final Email item = userEmails.get(i);

			View v = inflater.inflate(R.layout.qp_add_recipient_notification_selection, null);
			View notificationRow = v.findViewById(R.id.notification_row);
			applyRowStyle(notificationRow, true);
			String emailLabel = String.format("%s%s", getString(R.string.email_label), Integer.toString(i + 1));
			((TextView) v.findViewById(R.id.notification_label)).setText(emailLabel);
			((TextView) v.findViewById(R.id.notification_value)).setText(item.getEmail());

			final RadioButton radio = (RadioButton) v.findViewById(R.id.notification_rb);
			// E.g. with email "a@x" and rows "b@x" and "a@x", only the second row starts checked
			// and email is kept.
			Boolean isChecked = Strings.nullToEmpty(email).equals(item.getEmail());
			radio.setChecked(isChecked);
			if (isChecked) {
				email_selected = false;
			}
			radio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						// Unchecks every radio in the group, the phone row's included, so only
						// this row stays picked.
						for (int i = 0; i < notificationGroup.getChildCount(); i++) {
							RadioButton child = (RadioButton) notificationGroup.getChildAt(i)
									.findViewById(R.id.notification_rb);
							child.setChecked(false);
						}
						email = mobileNumber = null;
						radio.setChecked(isChecked);
						if (isChecked) {
							email = item.getEmail();
						}
					} finally {
						BehaviorAnalyticsAspect.getInstance().trackCheckedChange(buttonView);
					}
				}
			});
			/* Utilize the Talkback service, by adding a contentDescription. */
			View rowDescriptor = v.findViewById(R.id.notification_row_descriptor);
			rowDescriptor.setContentDescription(new StringBuilder(String.valueOf(emailLabel)).append(", ").append(item.getEmail()).toString());

			// Row on-click action
			notificationRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BehaviorAnalyticsAspect.getInstance().trackViewClick(v);
					radio.toggle();
					radio.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
				}
			});

			notificationGroup.addView(v);
		}

		if (email_selected) {
			email = null;
		}

	}

	/**
	 * Handles the background and visual properties of the row.
	 *
	 * @param view the row view
	 * @param isEmail whether the row shows an email address
	 */
	private void applyRowStyle(View view, boolean isEmail) {
		// Only phone rows in manage mode are restyled, with the row, label and value all set to
		// white; email rows keep the layout's style.
		if ((!isEmail || !StringUtil.hasText(recipient != null ? getRecipientPhone(recipient) : payee.getPhone()))
				&& !isEmail) {
			(recipient != null ? recipient.getEmails() : payee.getEmails()).size();
		}
		if (!isEmail && manageRecipient) {
			view.setBackgroundColor(Color.WHITE);
			view.findViewById(R.id.notification_label).setBackgroundColor(Color.WHITE);
			view.findViewById(R.id.notification_value).setBackgroundColor(Color.WHITE);
		}
	}

	/**
	 * Reorders the given list in place, moving the first default email to index 0 and keeping the
	 * others in order; with no default the order is unchanged.
	 */
	private static List<Email> moveDefaultEmailFirst(List<Email> emails) {
		for (int i = 0; i < emails.size(); i++) {
			Email email = emails.get(i);
			if (email.isDefault()) {
				// Move the default email to the first spot.
				emails.remove(i);
				emails.add(0, email);
				break;
			}
		}
		return emails;
	}

	/**
	 * Uses the first contact whose type is "PHONE" in any case, then the mobile number, and
	 * returns null when neither is present.
	 */
	private static String getRecipientPhone(QuickPayRecipient recipient) {
		List<QuickPayContact> contacts = recipient.getContacts();
		for (QuickPayContact contact : contacts) {
			if (contact.getContactType() != null && contact.getContactType().equalsIgnoreCase("PHONE")) {
				return contact.getValue();
			}
		}
		String recipientPhone = "";
		if ((recipientPhone = recipient.getMobileNumber()) != null) {
			return recipientPhone;
		}

		return null;
	}

	/**
	 * Returns true on the first payee contact whose data equals the preferred value from the
	 * intent, setting email for EMAIL type and mobileNumber otherwise; a missing value is compared
	 * as an empty string.
	 */
	private boolean applyPreferredNotification() {
		String preferredNotificationValue = getIntent().getStringExtra("preferred_notification_value");

		for (QuickPayPayeeContact qppc : payee.getContacts()) {
			if (StringUtil.emptyIfNull(preferredNotificationValue).equals(qppc.getData())) {
				if ("EMAIL".equalsIgnoreCase(qppc.getType())) {
					email = preferredNotificationValue;
				} else {
					mobileNumber = preferredNotificationValue;
				}

				return true;
			}
		}

		return false;
	}

	/**
	 * Empty on purpose: the default restore of view state is skipped, and the rows are checked
	 * from the saved email and mobileNumber instead.
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {

	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// Saves only the model the current mode reads back in onAuthenticatedCreate, under the
		// same keys.
		if (manageRecipient) {
			outState.putSerializable("recipient", recipient);
		} else {
			outState.putSerializable("qp_pay_edit_reference_details", referenceResponse);
			outState.putSerializable("quick_pay_transaction", transaction);
		}
		outState.putBoolean("quick_pay_manage_recipient", manageRecipient);
		// The selection and update flag are saved in both modes; onAuthenticatedCreate reads them
		// back whenever a saved state exists.
		outState.putSerializable("savedEmail", email);
		outState.putSerializable("savedMobileNumber", mobileNumber);
		outState.putSerializable("qp_recipient_updated", recipientUpdated);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Saves the recipient's changed default email in the background and updates the screen when it
	 * returns; the row listener changes the default before starting it.
	 */
	public static class ChangeDefaultEmailTask extends PleaseWaitTask {

		@Override
		protected final Object doInBackground(Object... params) {
			JPServiceRegistry serviceRegistry = ChaseApplication.getServiceRegistry();
			Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
			ChaseApplication application = ChaseApplication.getInstance();
			// Creates the shared recipient service on first use and keeps it in the registry for
			// later calls.
			if (serviceRegistry.quickPayManageRecipientService == null) {
				serviceRegistry.quickPayManageRecipientService = new QuickPayManageRecipientService(applicationContext, application);
			}
			// Sends the activity's recipient, whose default email was already changed, so the
			// server gets the new default.
			return serviceRegistry.quickPayManageRecipientService.editRecipient(((
					QuickPayRecipientDetailsActivity) activity).recipient);
		}

		@Override
		protected final void onTaskComplete(Object object) {
			final QuickPayAddEditRecipientResponse response = (QuickPayAddEditRecipientResponse) object;
			final QuickPayRecipientDetailsActivity detailsActivity = ((QuickPayRecipientDetailsActivity) activity);

			// On error the messages are shown and the screen state is left as it was.
			if (response.hasErrors()) {
				UiHelper.showErrorListDialog(detailsActivity, response.getErrorMessages());
			} else {

				detailsActivity.recipient = response.getRecipient();

				// The button handlers held the old recipient, so they are rebound to the one the
				// server returned.
				detailsActivity.setUpQuickPayButtons(detailsActivity.recipient);

				// Recording the new default stops a re-pick of this address from sending the same
				// update again.
				detailsActivity.defaultEmail = detailsActivity.email;

				Toast.makeText(detailsActivity, R.string.qp_default_email_changed,
						Toast.LENGTH_SHORT).show();

				detailsActivity.recipientUpdated = true;
			}
		}
	}

}
