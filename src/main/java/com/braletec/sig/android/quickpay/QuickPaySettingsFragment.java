/*
 * Shows the QuickPay settings screen: email contacts, the mobile number and funding accounts, all
 * drawn from the inherited `response` field. When the view is created without a response,
 * OptionsTask fetches one in the background. Its deliverResult stores the response, clears both
 * adapters and calls refreshViews, which runs the email, mobile and account setups in that order.
 * Radio taps start PrimaryAccountUpdateTask or PrimaryEmailUpdateTask, which flip default flags on
 * the in-memory models and notify the adapters. Other taps go to the hosting activity through
 * IQuickPaySettingsContract, and the edit menu item swaps in an edit fragment that is given the
 * current response.
 */
package com.braletec.sig.android.quickpay;

import android.support.v4.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.domain.quickpay.Contact;
import com.braletec.sig.android.domain.quickpay.ContactAccount;
import com.braletec.sig.android.domain.quickpay.QuickPayPrimaryAccountUpdateResponse;
import com.braletec.sig.android.quickpay.adapter.RadioGroupAdapter;
import com.braletec.sig.android.quickpay.util.QuickPayDialogUtil;
import com.braletec.sig.android.quickpay.util.QuickPayRequests;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickpay.QuickPayOptionsResponse;
import com.braletec.sig.android.service.quickpay.QuickPaySettingsService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.fragment.PleaseWaitFragmentTask;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.view.LinearListView;
import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * `response`, `emailAdapter` and `executeTask` are inherited, not declared here; the static tasks
 * below reach this fragment's private fields through the task's `fragment` reference.
 */
@ScreenDetail(values = "settings/quickpay")
public class QuickPaySettingsFragment extends QuickPayOptionsBaseFragment {
	/**
	 * Reached by the static nested task classes through the fragment; it holds the container from
	 * the most recently created view.
	 */
	private LinearLayout settingsContainer;
	/**
	 * Null until onCreateView runs, so every setup method returns early before a view exists.
	 */
	private View rootView;
	/**
	 * Shown only by setNoAccountLabel when accounts are missing or none is primary; otherwise
	 * onDataChanged hides it.
	 */
	private TextView noAccountLabel;
	/**
	 * Built once per options response; OptionsTask sets it to null so the next onDataChanged
	 * builds an adapter over the new account list.
	 */
	protected AccountAdapter accountAdapter;
	/**
	 * Null until onCreateOptionsMenu runs, which can happen after data arrives, so refreshViews
	 * checks it before toggling visibility.
	 */
	private MenuItem editMenuItem;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Without this call onCreateOptionsMenu is never invoked and the edit item never exists.
		this.setHasOptionsMenu(true);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		this.rootView = inflater.inflate(R.layout.qp_settings, container, false);
		// Captured so the anonymous listener can reach the hosting activity through the fragment.
		final QuickPaySettingsFragment fragment = this;

		// Tapping the add-email row passes an empty Intent to the activity, with no selected
		// contact or verify flag.
		this.rootView.findViewById(R.id.qp_add_email_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                ((IQuickPaySettingsContract)fragment.getActivity()).handleSettingsResult(new Intent());
			}
		});

		this.noAccountLabel = (TextView) rootView.findViewById(R.id.qp_no_account_label);
		settingsContainer = (LinearLayout) rootView.findViewById(R.id.qp_settings_container);

		// The response field outlives the view, so a recreated view redraws from it without
		// refetching; on the first creation the container stays as the layout defines it until
		// OptionsTask delivers.
		if (this.response == null) {
			executeTask(OptionsTask.class);
		} else {
			settingsContainer.setVisibility(View.VISIBLE);
			this.refreshViews();
		}

		return rootView;
	}
	
	public final void refreshViews() {

		// getContacts returns null both when there is no response and when the email list is
		// empty, so the edit item is hidden in both cases.
		if(this.getContacts() == null) {
			if (editMenuItem != null) {
				editMenuItem.setVisible(false);
			}
		} else {
			if (editMenuItem != null) {
				editMenuItem.setVisible(true);
			}
		}
		
		this.setupEmailSection();
		this.setupMobileSection();
		this.onDataChanged();

	}

	/**
	 * Picks one of two layouts: an email radio list with its labels, or a no-email title with an
	 * add-email row.
	 */
	private void setupEmailSection() {

		if (this.response == null || this.rootView == null) {
			return;
		}

		List<Contact> emails = getContacts();

		if (emails != null && !emails.isEmpty()) {
			this.rootView.findViewById(R.id.qp_primary_email_label).setVisibility(View.VISIBLE);
			this.rootView.findViewById(R.id.qp_primary_indicator_label).setVisibility(View.VISIBLE);
			this.rootView.findViewById(R.id.separator_one).setVisibility(View.VISIBLE);
			
			LinearListView emailList = (LinearListView) rootView.findViewById(R.id.qp_email_options_list);
			emailList.setVisibility(View.VISIBLE);

			// The adapter is reused when it already exists, so a new list only takes effect after
			// OptionsTask clears emailAdapter.
			setupEmailAdapter(emails);
			emailList.setAdapter(emailAdapter);
		} else {
			this.rootView.findViewById(R.id.qp_no_email_title).setVisibility(View.VISIBLE);
			this.rootView.findViewById(R.id.separator_six).setVisibility(View.VISIBLE);

			View addEmailContainer = this.rootView.findViewById(R.id.qp_add_email_container);
			addEmailContainer.setVisibility(View.VISIBLE);
			addEmailContainer.findViewById(R.id.qp_no_contact_plus).setBackground(getResources().getDrawable(R.drawable.large_add_email_plus));
		}
	}

	/**
	 * Shows the mobile number in one of three states (normal, disabled with an info icon, or
	 * unverified with a verify link), or shows an add-mobile row when there is no mobile contact.
	 */
	private void setupMobileSection() {
		if (this.response == null
				|| this.rootView == null) {
			return;
		}

		final TextView mobileValue = (TextView) rootView.findViewById(R.id.qp_mobile_number_value);
		final Contact mobile = this.response.getMobile();
		final TextView verifyLink = (TextView) rootView.findViewById(R.id.qp_phone_verify);
		final QuickPaySettingsFragment fragment = this;
		if (mobile != null) {
			String contactName = mobile.getContact();
			// A null status becomes an empty string so the equalsIgnoreCase checks below cannot
			// throw; an empty status means normal display.
			String status = mobile.getStatus() != null ? mobile.getStatus() : "";

			// A mobile contact with a blank number leaves the whole section hidden, neither
			// showing the number nor offering the add row.
			if (StringUtil.isNotBlank(contactName)) {
				mobileValue.setVisibility(View.VISIBLE);
				mobileValue.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
				mobileValue.setText(contactName);

				// Locked or suspended numbers are greyed out, get an info icon at the right edge,
				// and open an explanatory dialog when tapped.
				if (status.equalsIgnoreCase("LOCKED")
						|| status.equalsIgnoreCase("SUSPENDED")) {
					mobileValue.setTextAppearance(getActivity(), R.style.DisabledSettings);
					mobileValue.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources().getDrawable(R.drawable.info_icon),
							null);
					mobileValue.setCompoundDrawablePadding(
							getResources().getDimensionPixelSize(R.dimen.semi_padding));
					mobileValue.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ChaseDialogFragment.show(QuickPayDialogUtil.phoneNumberDisableInfoDialog(), fragment.getActivity());
						}
					});
				} else if (status.equalsIgnoreCase("UNVERIFIED")) {
					// Unverified numbers are greyed out, and the separate verify link is the only
					// thing made tappable.
					mobileValue.setTextAppearance(getActivity(), R.style.DisabledSettings);

					verifyLink.setVisibility(View.VISIBLE);
					verifyLink.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only the default flag, id and number are copied into a fresh
							// Contact; the status is left out of what is handed to the activity.
							Contact mobileContact = new Contact();
							mobileContact.setDefaultContact(mobile.isDefaultContact());
							mobileContact.setContactId(mobile.getContactId());
							mobileContact.setContact(mobile.getContact());

							Bundle extras = new Bundle();
							// These are the same two keys the email verify tap puts on its Intent,
							// so the activity can handle both paths alike.
							extras.putSerializable("selected_contact", mobileContact);
							extras.putBoolean("from_verify", true);
							((IQuickPaySettingsContract)fragment.getActivity()).restoreSettingsState(extras);
						}
					});
				}
			}
		}
		else{
			//if we don't have a mobile contact, give them a link to add one
			this.rootView.findViewById(R.id.qp_add_mobile_container).setVisibility(View.VISIBLE);
			((TextView)this.rootView.findViewById(R.id.qp_add_mobile_container).findViewById(R.id.qp_no_contact_text)).setText(R.string.qp_settings_add_mobile_number);
			((TextView)this.rootView.findViewById(R.id.qp_add_mobile_container).findViewById(R.id.qp_no_contact_text)).setContentDescription(this.getString(R.string.qp_settings_add_mobile_number_cd));
			// Tapping the add-mobile row calls the activity's saveSettings.
			this.rootView.findViewById(R.id.qp_add_mobile_container).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((IQuickPaySettingsContract) getActivity()).saveSettings();
				}
			});
		}
	}

	/**
	 * Draws the account section: a radio list plus a warning when no account is primary, or only
	 * the label with a soft alert when the list is empty or null.
	 */
	@Override
	public final void onDataChanged() {
		if (this.rootView == null) {
			return;
		}

		if (this.response != null) {
			
			List<ContactAccount> accounts = this.response.getAccounts();
			if (accounts != null && !accounts.isEmpty()) {
				this.rootView.findViewById(R.id.qp_primary_account_label).setVisibility(View.VISIBLE);
				this.rootView.findViewById(R.id.separator_five).setVisibility(View.VISIBLE);
				
				LinearListView accountsList = (LinearListView) rootView.findViewById(R.id.qp_accounts_list);
				accountsList.setVisibility(View.VISIBLE);

				if (this.accountAdapter == null) {
					// The adapter wraps the list held by the current response, so the update
					// task's flag changes show up through notifyDataSetChanged.
					this.accountAdapter = new QuickPayOptionsBaseFragment.AccountAdapter(this, R.layout.qp_email_token_item, accounts) {
						@Override
						public final void bindViewHolder(RadioGroupAdapter.Holder holder, final ContactAccount selectedContact, final int position) {
							super.bindViewHolder(holder, selectedContact, position);
							holder.radioButton.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Tapping the row that is already checked does nothing; any
									// other row sends that account's id as the task's single
									// parameter.
									if (position != checkedPosition) {
										executeTask(PrimaryAccountUpdateTask.class, new String[]{selectedContact.getId()});
									}
								}
							});
						}
					};
				}
				accountsList.setAdapter(accountAdapter);

				boolean hasDefaultAccount = false;

				for (ContactAccount account : accounts) {
					if (account.isDefaultAccount()) {
						hasDefaultAccount = true;
						break;
					}
				}

				// For example, with three accounts and none flagged default, the label shows the
				// exclamation icon and the no-primary-selected text in the error style.
				if (hasDefaultAccount == false) {
					setNoAccountLabel(R.drawable.ic_exclamation_point);
					noAccountLabel.setText(R.string.qp_settings_no_primary_account_selected);
					noAccountLabel.setTextAppearance(getActivity(), R.style.DataLabelError);
				} else {
					noAccountLabel.setVisibility(View.GONE);
				}
			} else {
				// With no accounts, the label keeps its layout text and gets the soft alert icon.
				this.rootView.findViewById(R.id.qp_primary_account_label).setVisibility(View.VISIBLE);
				setNoAccountLabel(R.drawable.soft_alert_icon);
			}
			
		}
	}
	
	/**
	 * Makes the label visible and puts the given drawable at its left edge with a semi-padding
	 * gap; the text is left to the caller.
	 */
	private void setNoAccountLabel(int resId) {
		noAccountLabel.setVisibility(View.VISIBLE);
		noAccountLabel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(resId),
				null,
				null,
				null);
		noAccountLabel.setCompoundDrawablePadding(
				getResources().getDimensionPixelSize(R.dimen.semi_padding));
	}
	
	/**
	 * Never returns an empty list: null stands for both a missing response and no emails.
	 */
	@Override
	protected final List<Contact> getContacts() {
		if (this.response != null
				&& this.response.getEmails() != null
				&& !this.response.getEmails().isEmpty()) {
			return response.getEmails();
		} else {
			return null;
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.qp_settings_menu, menu);
		// Stored so refreshViews can show or hide the item once data has loaded.
		editMenuItem = menu.findItem(R.id.qp_menu_settings_edit);
		editMenuItem.setTitle(getString(R.string.quick_pay_settigs_edit_cd));
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.qp_menu_settings_edit) {
			
			BaseApplication.getInstance();
			
			QuickPayEditSettingsFragment editSettingsFragment = new QuickPayEditSettingsFragment();
			Bundle extras = new Bundle();
			// The edit fragment receives the current options response through its arguments and
			// does not refetch it.
			extras.putSerializable("options_response", this.response);
			editSettingsFragment.setArguments(extras);

			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			// Replaces whatever is in R.id.container, this fragment included; the tag lets the
			// edit fragment be found later.
			transaction.replace(R.id.container,
					editSettingsFragment, "QuickPayEditFragmentTag");
			transaction.commit();
			
			return true;
		}
		else 
			return super.onOptionsItemSelected(item);
	}

	/**
	 * Marks a lone email as default, then builds the email adapter only if none exists yet.
	 */
	private void setupEmailAdapter(List<Contact> contacts) {
		// With exactly one email, that email is flagged default so its radio shows checked; with
		// two or more, the server flags are kept as they are.
		if(contacts != null && !contacts.isEmpty() && contacts.size() == 1){
			contacts.get(0).setDefaultContact(true);
		}
		
		if (this.emailAdapter == null) {
			this.emailAdapter = new EmailAdapter(this, R.layout.qp_email_token_item, contacts) {
				@Override
				public final void bindViewHolder(RadioGroupAdapter.Holder holder, final Contact contact, final int position) {
					super.bindViewHolder(holder, contact, position);

					// This check is case-sensitive, unlike the mobile status checks; an unverified
					// email hides its radio and shows the subtitle as its verify link.
					if (contact.getStatus() != null && (contact.getStatus().contentEquals("UNVERIFIED"))) {
						holder.titleText.setTextAppearance(holder.titleText.getContext(), R.style.DisabledSettings);
						holder.subtitleText.setVisibility(View.VISIBLE);
						holder.radioButton.setVisibility(View.GONE);
					}

					holder.radioButton.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							BaseApplication.getInstance();
							// Emails with a null status never start an update, and neither does
							// tapping the already-checked row.
							if (contact.getStatus() != null && position != checkedPosition) {
								executeTask(PrimaryEmailUpdateTask.class, new String[]{contact.getContactId()});
							}
						}
					});

					// Sends a trimmed copy of the contact to the activity as a verify request,
					// using the same keys as the mobile verify link.
					holder.subtitleText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							BaseApplication.getInstance();
							Contact selectedContact = new Contact();
							selectedContact.setDefaultContact(contact.isDefaultContact());
							selectedContact.setContactId(contact.getContactId());
							selectedContact.setContact(contact.getContact());
							
							Intent intent = new Intent();
							intent.putExtra("selected_contact", selectedContact);
							intent.putExtra("from_verify", true);
							
							((IQuickPaySettingsContract)getActivity()).handleSettingsResult(intent);
						}
					});
				}
			};
		}
	}
	
	/**
	 * Loads the contact options and installs them as the fragment's response; on failure it shows
	 * a dialog and keeps the old response.
	 */
	public static class OptionsTask extends PleaseWaitFragmentTask {

		@Override
		protected final Serializable runInBackground(Object[] params) {
			return QuickPayRequests.fetchContactOptions();
		}

		@Override
		protected final void deliverResult(Object result) {
			// `fragment` is the PleaseWaitFragmentTask field holding the fragment that started the
			// task.
			QuickPaySettingsFragment rawFragment = (QuickPaySettingsFragment) fragment;
			QuickPayOptionsResponse response = (QuickPayOptionsResponse) result;

			// A null result means no response came back; that dialog variant finishes the screen,
			// while service errors only show their messages.
			if (response == null) {
				UiHelper.showUnableToConnectFinishDialog(rawFragment.getActivity());
			} else if (response.hasErrors()) {
				List<IServiceError> serviceErrors = response.getErrorMessages();

				UiHelper.showServiceErrorsDialog(rawFragment.getActivity(), serviceErrors);
			} else {
				// Both adapters are cleared before the new response is set so the refresh builds
				// them over the new lists instead of the old ones.
				rawFragment.accountAdapter = null;
				rawFragment.emailAdapter = null;
				rawFragment.response = response;

				rawFragment.settingsContainer.setVisibility(View.VISIBLE);
				rawFragment.refreshViews();
			}
		}
	}

	/**
	 * Makes an account primary on the server and, on success, mirrors the change locally before
	 * refetching.
	 */
	public static class PrimaryAccountUpdateTask extends PleaseWaitFragmentTask {
		private String selectedAccountId;

		@Override
		protected final Serializable runInBackground(Object[] params) {
			String[] accountIds = (String[]) params;

			// Kept on the task so deliverResult knows which account to mark.
			selectedAccountId = accountIds[0];
			QuickPaySettingsFragment fragment = (QuickPaySettingsFragment) this.fragment;

			// The request uses the token from the fragment's current options response.
			return QuickPayRequests.updatePrimaryAccount(accountIds[0], fragment.response.getToken());
		}

		@Override
		protected final void deliverResult(Object result) {
			QuickPaySettingsFragment fragment = (QuickPaySettingsFragment) this.fragment;
			QuickPayPrimaryAccountUpdateResponse response = (QuickPayPrimaryAccountUpdateResponse) result;

			List<ContactAccount> accounts = new ArrayList<ContactAccount>(fragment.response.getAccounts().size());
			// After a null or error result, the dialogs are shown and the default flags stay as
			// they were, so the old radio selection is redrawn.
			if (response == null) {
				UiHelper.showUnableToConnectDialog(fragment.getActivity());
				accounts.addAll(fragment.response.getAccounts());
			} else if (response.hasErrors()) {
				List<IServiceError> errors = response.getErrorMessages();

				UiHelper.showErrorListDialog(fragment.getActivity(), errors);
				accounts.addAll(fragment.response.getAccounts());
			} else {                
                // For example, with accounts A, B and C and B selected, only B ends up flagged
                // default, and A and C are cleared.
                for (ContactAccount account : fragment.response.getAccounts()) {
                    if (account.getId().contentEquals(selectedAccountId)) {
                        account.setDefaultAccount(true);
                    } else {
                    	account.setDefaultAccount(false);
                    }
                }
				
				// The refetch runs asynchronously; when it delivers, it replaces the response and
				// rebuilds both adapters.
				fragment.executeTask(OptionsTask.class);
			}

			// Runs in every branch, so the current adapter redraws right away from the updated or
			// unchanged flags.
			fragment.accountAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Makes an email primary on the server; unlike the account task, success only updates local
	 * flags and does not refetch.
	 */
	public static class PrimaryEmailUpdateTask extends PleaseWaitFragmentTask {
		private String selectedContactId;

		@Override
		protected final Serializable runInBackground(Object[] params) {
			String[] contactIds = (String[]) params;

			// Kept on the task so deliverResult knows which contact to mark.
			selectedContactId = contactIds[0];
			JPServiceRegistry registry = CoreUtil.getServiceRegistry();
			BaseApplication app = BaseApplication.getInstance();
			BaseApplication app1 = BaseApplication.getInstance();
			// the settings service is created lazily and cached on the registry
			if (registry.quickPaySettingsService == null) {
				registry.quickPaySettingsService = new QuickPaySettingsService(app, app1);
			}
			// Only the contact id is sent; no options token is passed for email updates.
			return registry.quickPaySettingsService.updatePrimaryEmail(contactIds[0]);
		}

		@Override
		protected final void deliverResult(Object result) {
			QuickPaySettingsFragment fragment = (QuickPaySettingsFragment) this.fragment;
			JPResponse response = (JPResponse) result;

			List<Contact> contacts = new ArrayList<Contact>(fragment.getContacts().size());
			// After a null or error result, the dialogs are shown and the email default flags are
			// left unchanged.
			if (response == null) {
				UiHelper.showUnableToConnectDialog(fragment.getActivity());
				contacts.addAll(fragment.getContacts());
			} else if (response.hasErrors()) {
				List<IServiceError> errors = response.getErrorMessages();

				UiHelper.showErrorListDialog(fragment.getActivity(), errors);
				contacts.addAll(fragment.getContacts());
			} else {
				// The matching contact becomes the only default, changing the flags in place on
				// the response's email list.
				for (Contact contact : fragment.getContacts()) {
					if (contact.getContactId().contentEquals(selectedContactId)) {
						contact.setDefaultContact(true);
					} else {
						contact.setDefaultContact(false);
					}
				}
			}

			// Redraws the email radios from the flags as they now stand.
			fragment.emailAdapter.notifyDataSetChanged();
		}
	}
}
