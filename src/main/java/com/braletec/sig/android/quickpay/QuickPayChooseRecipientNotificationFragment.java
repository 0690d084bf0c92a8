/*
 * Shows a recipient's email addresses and mobile number as one list of single-choice rows, lets
 * the user pick one notification channel, and passes the trimmed recipient to the next activity.
 * The recipient and the two selection fields live on the fragment, so they survive view recreation
 * and are shared by every row listener and the Next button. Rows are built in order: the default
 * email first, then the other emails, then the mobile row if there is a number. Next keeps only
 * the chosen channel on the recipient and asks the host activity, through its contract, where to
 * go and how to build the intent.
 */
package com.braletec.sig.android.quickpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braletec.sig.android.domain.Email;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.StringUtil;
import com.google.common.base.Strings;

import java.util.Iterator;
import java.util.List;

public class QuickPayChooseRecipientNotificationFragment extends JPFragment {

	/**
	 * Loaded from the "recipient" argument only on the first view creation, then reused, so
	 * selection edits persist across recreated views.
	 */
	private QuickPayRecipient recipient;
	/**
	 * At most one of selectedEmail and selectedMobile is meant to hold the current choice; each
	 * row's listener clears the other.
	 */
	private String selectedEmail;
	private String selectedMobile;
	private View rootView;
	private LayoutInflater layoutInflater;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.qp_recipient_notification,
				container, false);
		layoutInflater = inflater;
		getActivity().setTitle(R.string.qp_recipient_notification_title);
		// Only the first creation reads the argument and preselects the default email; if several
		// emails are marked default, the loop has no break, so the last one wins.
		if (this.recipient == null) {
			this.recipient = (QuickPayRecipient) this.getArguments()
					.getSerializable("recipient");
			if (this.recipient.getEmails().size() > 0) {
				for (Email email : this.recipient.getEmails()) {
					if (email.isDefault()) {
						selectedEmail = email.getEmail();
					}
				}
			}
		}
		((TextView) rootView.findViewById(R.id.name_value))
				.setText(this.recipient.getName());

		//Load in radiobuttons for emails
		((LinearLayout) rootView.findViewById(R.id.email_check_boxes))
				.removeAllViews();
		// Moves the first default email to index 0 of the list from getEmails, e.g. [a,
		// b(default), c] becomes [b, a, c], so the default is always listed first.
		final List<Email> emails = this.recipient.getEmails();
		for (int i = 0; i < emails.size(); i++) {
			final Email email = emails.get(i);
			if (email.isDefault()) {
				emails.remove(i);
				emails.add(0, email);
				break;
			}
		}

		final LinearLayout checkBoxLayout = (LinearLayout) rootView.findViewById(R.id.email_check_boxes);
		// Each email gets an inflated contact-detail row added to the same container that later
		// receives the mobile row.
		for (int i = 0; i < emails.size(); i++) {
			final Email email = emails.get(i);
			View view = layoutInflater.inflate(R.layout.qp_choose_contact_detail, null);
			View inset = view.findViewById(R.id.qp_choose_contact_mobile_number_inset);
			inset.setBackgroundColor(getResources().getColor(R.color.base_background));
			final RadioButton emailRadioButton = (RadioButton) view.findViewById(R.id.qp_choose_contact_radiobutton);

			TextView emailLabel = ((TextView) view.findViewById(R.id.qp_choose_contact_value));
			emailLabel.setText(email.getEmail());

			TextView emailTypeLabel = (TextView) view.findViewById(R.id.qp_choose_contact_label);
			// The label is the email string followed by the 1-based position, so the third row
			// ends in "3".
			String emailType = String.format("%s%s", getString(R.string.email), Integer.toString(i + 1));
			emailTypeLabel.setText(emailType);

			// Restores the checked state from selectedEmail; nullToEmpty avoids calling equals on
			// null before any email is chosen.
			emailRadioButton.setChecked(Strings.nullToEmpty(selectedEmail).equals(
							email.getEmail()));

			emailRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Unchecks every row in the container, the mobile row included, so only one
					// row stays checked across both kinds; the mobile choice is then dropped
					// because an email change replaces it.
					int childCount = checkBoxLayout.getChildCount();
					for (int j = 0; j < childCount; j++) {
						((RadioButton) checkBoxLayout.getChildAt(j).findViewById(R.id.qp_choose_contact_radiobutton)).setChecked(false);
					}
					selectedEmail = null;
					emailRadioButton.setChecked(isChecked);
					if (isChecked) {
						selectedEmail = email.getEmail();
					}
					selectedMobile = null;
				}
			});

			// Gives screen readers the label and address as one description for the label group.
			view.findViewById(R.id.qp_choose_contact_label_group).setContentDescription(emailType + ", " + email.getEmail());

			// Tapping anywhere on the inset toggles the row and sends a click accessibility event,
			// so the toggle is announced like a direct tap.
			inset.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					emailRadioButton.toggle();
					emailRadioButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
				}
			});

			((LinearLayout) rootView.findViewById(R.id.email_check_boxes)).addView(view);
		}

		// The mobile row is added only when the recipient has a non-empty number; otherwise the
		// help text switches to the email-only message.
		if (StringUtil.isNotEmpty(recipient.getMobileNumber())) {
			final LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.email_check_boxes);
			final String mobileNumber = recipient.getMobileNumber();
			View view = layoutInflater.inflate(R.layout.qp_choose_contact_detail, null);
			View insetView = view.findViewById(R.id.qp_choose_contact_mobile_number_inset);
			insetView.setBackgroundColor(getResources().getColor(R.color.base_background));
			((TextView) view.findViewById(R.id.qp_choose_contact_label)).setText(getString(R.string.mobile));
			((TextView) view.findViewById(R.id.qp_choose_contact_value)).setText(mobileNumber);
			// The mobile row hides its separator and shows token_text, unlike the email rows.
			view.findViewById(R.id.qp_detail_pay_separator).setVisibility(View.GONE);

			final RadioButton rb = (RadioButton) view.findViewById(R.id.qp_choose_contact_radiobutton);
			// With no emails the mobile number is the only channel, so it is preselected.
			if (recipient.getEmails().isEmpty()) {
				selectedMobile = mobileNumber;
			}
			// Also re-checks the mobile row on recreation when it was chosen earlier.
			if (StringUtil.isNotEmpty(selectedMobile)) {
				rb.setChecked(true);
			}
			rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton v, boolean isChecked) {
					// Same exclusivity as the email rows: clear every row, drop the email choice,
					// then record or clear the mobile number.
					int childCount = ll.getChildCount();
					for (int j = 0; j < childCount; j++) {
						((RadioButton) ll.getChildAt(j).findViewById(R.id.qp_choose_contact_radiobutton)).setChecked(false);
					}
					selectedEmail = null;
					if (isChecked) {
						selectedMobile = mobileNumber;
						v.setChecked(isChecked);
					} else if (!isChecked) {
						selectedMobile = null;
					}
				}
			});

			view.findViewById(R.id.qp_choose_contact_label_group).setContentDescription(getString(R.string.mobile) + ", " + StringUtil.formatPhoneNumber(mobileNumber));

			insetView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					rb.toggle();
					rb.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
				}
			});
			view.findViewById(R.id.token_text).setVisibility(View.VISIBLE);
			ll.addView(view);
		} else {
			((TextView) rootView.findViewById(R.id.qp_choose_contact_notification)).setText(R.string.qp_notification_help_email_only);
		}

		((Button) rootView
				.findViewById(R.id.qp_recipient_notification_next_button))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Next proceeds only if an email is selected or the mobile number is
						// non-empty; otherwise the error dialog is shown.
						boolean next = ((QuickPayChooseRecipientNotificationFragment.this.selectedEmail != null)
										|| StringUtil.isNotEmpty(selectedMobile));
						if (next) {
							// Sets the recipient's mobile to selectedMobile, which is null when an
							// email was chosen, so the recipient carries only the selected
							// channel.
							recipient.setMobileNumber(selectedMobile);

							// Keep only the selected email on the recipient (none if no email matches)
							Email chosenEmail = null;
							// Finds the email matching the selection and rebuilds it with the same
							// default flag and id; e.g. choosing "b" from [a, b] leaves the
							// recipient with only b, and choosing the mobile leaves no emails.
							Iterator<Email> iterator = recipient.getEmails().iterator();
							while (iterator.hasNext()) {
								Email email = iterator.next();
								if (Strings.nullToEmpty(selectedEmail).equals(email.getEmail())) {
									chosenEmail = new Email(selectedEmail, email.isDefault(), email.getId());
									break;
								}
							}
							recipient.clearEmails();
							if (chosenEmail != null) {
								recipient.addEmail(chosenEmail);
							}

							// Navigation happens only when the host implements the contract;
							// otherwise the tap does nothing.
							if (getActivity() instanceof IQuickPayChooseRecipientNotificationContract) {
								Class<?> targetClass = ((IQuickPayChooseRecipientNotificationContract) getActivity()).getNotificationTargetClass();
								Intent recipientNextIntent = new Intent(getActivity(), targetClass);
								// Copies the host activity's own extras forward, then overrides
								// recipient and adds the preferred value, which is the email if
								// one is set, else the mobile number.
								recipientNextIntent.putExtras(getActivity().getIntent());
								recipientNextIntent.putExtra("recipient", recipient);
								recipientNextIntent.putExtra("preferred_notification_value", StringUtil.isNotEmpty(selectedEmail) ? selectedEmail : selectedMobile);
								recipientNextIntent.putExtra("is_editing", getArguments().getBoolean("is_editing", false));
								// CLEAR_TOP is set before the contract gets a chance to wrap or
								// replace the intent; the current activity then finishes.
								recipientNextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								Intent notifyIntent = ((IQuickPayChooseRecipientNotificationContract) getActivity()).buildNotificationIntent(recipientNextIntent);
								startActivity(notifyIntent);
								getActivity().finish();
							}
						} else {
							UiHelper.showErrorDialog(getActivity(), R.string.qp_error_no_phone_numbers_or_emails_selected);
						}
					}
				});

		return rootView;
	}
}
