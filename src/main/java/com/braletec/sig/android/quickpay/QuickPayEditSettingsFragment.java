/*
 * Shows the Quick Pay settings edit screen, built from a QuickPayOptionsResponse read from the
 * fragment arguments, as an email list section and a mobile number section. Each delete icon opens
 * a confirmation dialog that carries a ContactAndPosition. The positive-button event reaches
 * onPositiveButtonClick, which runs deleteContactTask to call the settings service off the main
 * thread and then update the shared response and the views. Add, verify and save actions are
 * handed to the hosting activity by casting it to IQuickPaySettingsContract, so the host must
 * implement that interface.
 */
package com.braletec.sig.android.quickpay;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.domain.quickpay.Contact;
import com.braletec.sig.android.quickpay.adapter.RadioGroupAdapter;
import com.braletec.sig.android.quickpay.util.QuickPayDialogUtil;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickpay.QuickPayOptionsResponse;
import com.braletec.sig.android.service.quickpay.QuickPaySettingsService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.fragment.PleaseWaitFragmentTask;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.view.LinearListView;
import com.braletec.sig.android.util.StringUtil;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@ScreenDetail(values = "settings/quickpay")
public class QuickPayEditSettingsFragment extends QuickPayOptionsBaseFragment {
	/**
	 * Inflated once in onCreateView; both refresh methods return early while it is still null.
	 */
	private View settingsView;
	private RelativeLayout updateLayout;
	private Button nextButton;

	/**
	 * Identifies a contact to delete and where it sits: position -1 means the mobile contact, and
	 * any other value is an index into the response's email list. It is Serializable so it can
	 * travel as dialog data and as the task argument.
	 */
	public static class ContactAndPosition implements Serializable {
		public String contactId;
		public int position;

		public ContactAndPosition(String contactId, int position) {
			this.contactId = contactId;
			this.position = position;
		}
	}

	/**
	 * Runs in two steps, the service call in runInBackground and then the UI update in
	 * deliverResult; the inherited fragment field is cast to this fragment type throughout.
	 */
	public static class deleteContactTask extends
			PleaseWaitFragmentTask {
		/**
		 * Saved in runInBackground so that deliverResult knows which contact was removed and from
		 * which section.
		 */
		private ContactAndPosition pendingContact;

		@Override
		protected final Serializable runInBackground(Object[] objects) {
			// The cast holds because onPositiveButtonClick passes a ContactAndPosition[] with the
			// contact as its only element.
			pendingContact = ((ContactAndPosition[]) objects)[0];
			// The service lives in the shared registry and is created lazily, so every later task
			// reuses the same instance.
			JPServiceRegistry registry = CoreUtil.getServiceRegistry();
			BaseApplication application = BaseApplication.getInstance();
			// create the settings service on first use
			if (registry.quickPaySettingsService == null) {
				registry.quickPaySettingsService = new QuickPaySettingsService(application, application);
			}
			// The JPResponse returned here is what deliverResult receives.
			return registry.quickPaySettingsService.deleteContact(pendingContact.contactId);
		}

		@Override
		protected final void deliverResult(Object object) {
			// An empty email list stands in when getContacts returns null, so the size and copy
			// calls below cannot fail.
			JPResponse response = (JPResponse) object;
			List<Contact> contacts = ((QuickPayEditSettingsFragment) fragment).getContacts();
			if (contacts == null) {
				contacts = new ArrayList<Contact>();
			}
			List<Contact> contactsCopy = new ArrayList<Contact>(contacts.size());
			// A null response is treated as a connection failure: a dialog is shown and the
			// response and views are left unchanged.
			if (response == null) {
				UiHelper.showUnableToConnectDialog(((QuickPayEditSettingsFragment) fragment).getActivity());
				contactsCopy.addAll(contacts);
				return;
			}
			// Service errors are shown as a list dialog, and nothing is removed.
			if (response.hasErrors()) {
				List<IServiceError> errorList = response.getErrorMessages();
				UiHelper.showErrorListDialog(((QuickPayEditSettingsFragment) fragment).getActivity(), errorList);
				contactsCopy.addAll(contacts);
				return;
			}
			 for (Contact contact : contacts) {
				 contactsCopy.add(contact);
			 }
			// Email branch: the entry at the recorded index is removed from the response's own
			// email list. For example, deleting the second of three emails uses position 1, which
			// leaves two entries before the section is rebuilt.
			if (pendingContact.position != -1) {
				((QuickPayEditSettingsFragment) fragment).emailAdapter = new EditSettingsEmailAdapter(
						(QuickPayEditSettingsFragment) fragment,
						(QuickPayEditSettingsFragment) fragment,
						R.layout.qp_email_token_item,
						contactsCopy);
				((QuickPayEditSettingsFragment) fragment).getContacts().remove(pendingContact.position);
				// The list view is looked up again because the fragment keeps no reference to it.
				LinearListView emailsList = (LinearListView) ((QuickPayEditSettingsFragment) fragment).settingsView
						.findViewById(R.id.qp_email_options_list);
				((QuickPayEditSettingsFragment) fragment).refreshEmailSection();
				// Old rows are cleared before the header and adapter are set again, so rows of the
				// deleted contact do not linger.
				emailsList.removeAllViews();
				emailsList.setHeaderView(emailsList.emptyView);
				emailsList.setAdapter(emailsList.adapter);
			}
			else {
				// delete mobile
				((QuickPayEditSettingsFragment) fragment).response.setMobile(null);
				((RelativeLayout) ((QuickPayEditSettingsFragment) fragment).settingsView
						.findViewById(R.id.qp_mobile_number_parent)).setVisibility(View.GONE);
				((QuickPayEditSettingsFragment) fragment).refreshMobileSection();
			}
		}
	}

	/**
	 * Returns null, not an empty list, when there is no response or no email, so every caller has
	 * to check for null.
	 */
	@Override
	protected final List<Contact> getContacts() {
		if (response == null || response.getEmails() == null
				|| response.getEmails().isEmpty()) {
			return null;
		}
		return response.getEmails();
	}

	/**
	 * Rebuilds the email section from the current response with a fresh adapter. With no view or
	 * no email it returns without changing the section's visibility.
	 */
	public final void refreshEmailSection() {
		if(settingsView == null){
			return;
		}
		List<Contact> emailsList = getContacts();
		if(emailsList == null || emailsList.isEmpty()){
			return;
		}
		// Email section
		settingsView.findViewById(R.id.qp_primary_email_label).setVisibility(
				View.VISIBLE);
		settingsView.findViewById(R.id.qp_primary_indicator_label)
				.setVisibility(View.VISIBLE);
		settingsView.findViewById(R.id.separator_one).setVisibility(
				View.VISIBLE);
		LinearListView emailOptionsList = (LinearListView) settingsView
				.findViewById(R.id.qp_email_options_list);
		emailOptionsList.setVisibility(View.VISIBLE);
		emailAdapter = new EditSettingsEmailAdapter(this, this,
				R.layout.qp_email_token_item, emailsList);
		emailOptionsList.setAdapter(emailAdapter);
		// Show the add email option only while fewer than five emails exist.
		if (getContacts() == null || getContacts().size() >= 5){
			return;
		}
		// Here the count is between 1 and 4; for example, with 4 emails the add row appears, and
		// with 5 it stays hidden.
		settingsView.findViewById(R.id.separator_six).setVisibility(View.VISIBLE);
		RelativeLayout addEmailContainer = (RelativeLayout) settingsView
				.findViewById(R.id.qp_add_email_container_edit);
		// Adding an email passes an empty Intent to the host, whereas the verify path in the
		// adapter fills in selected_contact and from_verify extras.
		addEmailContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((IQuickPaySettingsContract) getActivity())
						.handleSettingsResult(new Intent());
			}
		});
		addEmailContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the mobile section: it shows the number with status-specific styling when one
	 * exists, and otherwise shows an add-mobile row.
	 */
	public final void refreshMobileSection() {
		if (response == null || settingsView == null) {
			return;
		}
		final TextView mobileNumberInput = (TextView) settingsView
				.findViewById(R.id.qp_mobile_number_value);
		ImageView deleteImage = (ImageView) settingsView
				.findViewById(R.id.qp_contact_delete_icon);
		TextView verifyLink = (TextView) settingsView
				.findViewById(R.id.qp_phone_verify);
		TextView disclaimer = (TextView) settingsView
				.findViewById(R.id.qp_edit_mobile_disclaimer);
		// The disclaimer is shown even when the mobile contact has an empty number, in which case
		// nothing else is shown.
		disclaimer.setVisibility(View.VISIBLE);
		final Contact mobile = response.getMobile();

		// show the mobile number when one is on file
		if (mobile != null) {
			String status = mobile.getStatus();
			String number = mobile.getContact();
			if (StringUtil.isNotEmpty(number)) {
				mobileNumberInput.setVisibility(View.VISIBLE);
				mobileNumberInput
						.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
				mobileNumberInput.setText(number);
				deleteImage.setVisibility(View.VISIBLE);
				// customize input according to its status
				if ("LOCKED".equalsIgnoreCase(status)
						|| "SUSPENDED".equalsIgnoreCase(status)) {
					// status locked or suspended, show an info icon that opens a dialog
					mobileNumberInput.setTextAppearance(getActivity(),
							R.style.DisabledSettings);
					// The info icon goes in the end (right) drawable slot, with the dimension
					// semi_padding as the gap.
					mobileNumberInput
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									getResources().getDrawable(
											R.drawable.info_icon), null);
					mobileNumberInput
							.setCompoundDrawablePadding(getResources()
									.getDimensionPixelSize(
											R.dimen.semi_padding));
					// For a locked or suspended number, tapping it opens an info dialog and not
					// the edit flow.
					mobileNumberInput.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ChaseDialogFragment.show(QuickPayDialogUtil.phoneNumberDisableInfoDialog(),
									getActivity());
						}
					});
				} else if ("UNVERIFIED"
						.equalsIgnoreCase(status)) {
					// status unverified, disable input and show the verify link
					mobileNumberInput.setTextAppearance(getActivity(),
							R.style.DisabledSettings);
					// Only unverified numbers get the verify link; any other status keeps the
					// default styling.
					verifyLink.setVisibility(View.VISIBLE);
					verifyLink.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The copy carries only the default flag, id and number, without
							// status; the bundle with from_verify true asks the host to restore
							// the verification flow.
							Contact contact = new Contact();
							contact.setDefaultContact(mobile.isDefaultContact());
							contact.setContactId(mobile.getContactId());
							contact.setContact(mobile.getContact());
							// handle verification flow
							Bundle bundle = new Bundle();
							bundle.putSerializable("selected_contact", contact);
							bundle.putBoolean("from_verify", true);
							((IQuickPaySettingsContract) getActivity())
							.restoreSettingsState(bundle);
						}
					});
				}

				// Position -1 sends deliverResult into its mobile branch, which clears the mobile
				// from the response and hides the row.
				final QuickPayEditSettingsFragment.ContactAndPosition cp = new ContactAndPosition(mobile.getContactId(), -1);
				deleteImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog carries cp as its data, and onPositiveButtonClick reads it
						// back from the event.
						ChaseDialogFragment.show(QuickPayDialogUtil.deleteContactDialog(cp),
								getActivity());
					}

				});
			}
		} else {
			// show add mobile option when no mobile is on file
			settingsView.findViewById(R.id.qp_add_mobile_container)
					.setVisibility(View.VISIBLE);
			((TextView) settingsView
					.findViewById(R.id.qp_add_mobile_container).findViewById(
							R.id.qp_no_contact_text))
					.setText(R.string.qp_settings_add_mobile_number);
			((TextView) settingsView
					.findViewById(R.id.qp_add_mobile_container).findViewById(
							R.id.qp_no_contact_text))
					.setContentDescription(getString(R.string.qp_settings_add_mobile_number_cd));
			// handle click on add mobile number
			settingsView.findViewById(R.id.qp_add_mobile_container)
					.setOnClickListener(new OnClickListener() {
						// Tapping the add-mobile row asks the host to refresh the settings.
						@Override
						public void onClick(View v) {
							((IQuickPaySettingsContract) getActivity())
									.refreshSettings();
						}
					});
		}
	}

	/**
	 * The view is inflated and the response read before the two refresh calls, because both
	 * refresh methods return early while either is null.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		settingsView = inflater.inflate(R.layout.qp_settings, container, false);
		// If the argument is missing, the response is null: the mobile section is skipped and the
		// email section finds no contacts.
		response = (QuickPayOptionsResponse) getArguments().getSerializable(
				"options_response");
		LinearLayout settingsContainer = (LinearLayout) settingsView
				.findViewById(R.id.qp_settings_container);
		// enable
		settingsContainer.setVisibility(View.VISIBLE);

		updateLayout = ((RelativeLayout) settingsView.findViewById(R.id.update));

		// footer disclaimer
		settingsView.findViewById(R.id.qp_email_disclaimer).setVisibility(
				View.VISIBLE);
		// footer section
		((RelativeLayout) settingsView.findViewById(R.id.footer_view)).setVisibility(View.VISIBLE);
		nextButton = (Button) settingsView.findViewById(R.id.qp_next);
		nextButton.setVisibility(View.VISIBLE);
		// Saving is delegated entirely to the host activity.
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((IQuickPaySettingsContract) getActivity()).saveSettings();
			}
		});
		refreshEmailSection();
		refreshMobileSection();

		return settingsView;
	}

	/**
	 * Does nothing; this screen updates only through the two refresh methods.
	 */
	@Override
	public final void onDataChanged() {
	}

	/**
	 * This is an Otto subscriber that acts only on events tagged "deleteContactDialog", whose data
	 * must be the ContactAndPosition given to the dialog.
	 */
	@Subscribe
	public void onPositiveButtonClick(AlertDialogPositiveEvent event) {
		if (event.tag.contentEquals("deleteContactDialog")) {
			executeTask(deleteContactTask.class,
					new ContactAndPosition[]{(ContactAndPosition) event.data});
		}
	}

	/**
	 * Edit-mode rows: the radio button is hidden, and delete and verify taps are routed through
	 * the owner fragment's activity.
	 */
	static class EditSettingsEmailAdapter extends QuickPayOptionsBaseFragment.EmailAdapter {

		final QuickPayEditSettingsFragment owner;

		/**
		 * Both callers pass the same fragment for both parameters; the superclass receives
		 * adapterFragment and owner is kept for activity access.
		 */
		EditSettingsEmailAdapter(
				QuickPayEditSettingsFragment ownerFragment,
				QuickPayEditSettingsFragment adapterFragment,
				int viewResourceId, List contacts) {
			super(adapterFragment, viewResourceId, contacts);
			owner = ownerFragment;
		}

		@Override
		public final void bindViewHolder(
				RadioGroupAdapter.Holder holder, final Contact contact, final int position) {
			super.bindViewHolder(holder, contact, position);
			holder.radioButton.setVisibility(View.GONE);
			holder.rowLayout.setVisibility(View.VISIBLE);
			// The default contact gets the right-hand marker and no delete icon, so it cannot be
			// deleted from this list.
			if (contact.isDefaultContact()) {
				holder.rightIcon.setVisibility(View.VISIBLE);
				// don't show delete for the default contact
				holder.leftIcon.setVisibility(View.GONE);
			} else {
				// show delete option for non default contacts
				holder.leftIcon.setVisibility(View.VISIBLE);
			}
			// add divider on the latest item
			if (getCount() < 5 && position == (getCount() - 1)) {
				holder.divider.setVisibility(View.VISIBLE);
			}
			// Unlike the mobile section, this status check is exact and case-sensitive.
			if (contact.getStatus() != null && contact.getStatus().contentEquals(
					"UNVERIFIED")) {
				holder.titleText.setTextAppearance(holder.titleText.getContext(),
						R.style.DisabledSettings);
				holder.subtitleText.setVisibility(View.VISIBLE);
			}
			// The position captured here is the index that deliverResult later removes from the
			// response's email list.
			final QuickPayEditSettingsFragment.ContactAndPosition contactAndPosition = new QuickPayEditSettingsFragment.ContactAndPosition(contact
					.getContactId(), position);
			holder.leftIcon.setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							ChaseDialogFragment.show(
									QuickPayDialogUtil.deleteContactDialog(contactAndPosition),
									owner.getActivity());
						}
					});
			holder.subtitleText.setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only the default flag, id and address are copied, matching the
							// mobile verify path, and the result goes to the host's
							// handleSettingsResult.
							Contact selected = new Contact();
							selected.setDefaultContact(contact.isDefaultContact());
							selected.setContactId(contact.getContactId());
							selected.setContact(contact.getContact());
							// Return the email and handle the verification flow
							Intent result = new Intent();
							result.putExtra("selected_contact",
									selected);
							// mark where the request came from
							result.putExtra("from_verify", true);
							((IQuickPaySettingsContract) owner.getActivity())
									.handleSettingsResult(result);
						}
					});
		}
	}
}
