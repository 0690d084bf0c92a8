/*
 * Shows the saved QuickPay recipients in a list and routes a tap to the next step. onCreateView
 * checks READ_CONTACTS and either loads at once or asks first. loadRecipients runs
 * LoadQuickPayRecipients only while recipientListResponse is null, and that task's deliverResult
 * caches the response and calls populateRecipientList. Tapping an active recipient either opens
 * the manage screen for a result or opens the home activity with payee, transaction and
 * notification extras. When buildContactList yields more than one contact, a dialog first asks
 * which one to use. The host is expected to implement IQuickPayChooseRecipientContract, and dialog
 * buttons and dialog view setup arrive as Otto bus events.
 */
package com.braletec.sig.android.quickpay;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.domain.quickpay.QuickPayContact;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipientListResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayTransaction;
import com.braletec.sig.android.quickpay.adapter.QuickPayRecipientListAdapter;
import com.braletec.sig.android.quickpay.util.QuickPayDialogUtil;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickpay.QuickPayManageRecipientService;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.dialog.CoreDialogUtil;
import com.braletec.sig.android.uicore.event.AlertDialogNegativeEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.event.CustomizeViewEvent;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.fragment.PleaseWaitFragmentTask;
import com.braletec.sig.android.uicore.util.ContactPhotoUtil;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.PermissionsUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.StringUtil;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QuickPayChooseRecipientFragment extends JPFragment
{
	/**
	 * Holds the last successful load. While it is non-null, loadRecipients rebuilds the list from
	 * it instead of calling the service again.
	 */
	private QuickPayRecipientListResponse
		recipientListResponse;
	private ListView recipientListView;
	private View rootView;
	/**
	 * The recipient tapped most recently. The contact-choice dialog and its item clicks read it
	 * later, so it must be set before that dialog opens.
	 */
	private QuickPayRecipient
		selectedRecipient;
	/**
	 * Links startActivityForResult in manage mode to the request-code check in onActivityResult.
	 */
	private static int recipientRequestCode = 15;
	/**
	 * Photo loading in the adapter requires this recorded grant and a live permission check to
	 * both pass.
	 */
	private boolean contactsPermissionGranted = false;
	/**
	 * Cleared after the first permission answer, so a later onCreateView on this instance loads
	 * without asking again.
	 */
	private boolean shouldRequestContactsPermission = true;

	@SuppressWarnings("unchecked")
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.qp_recipient_list, container, false);
		getActivity().setTitle(R.string.qp_contact_list_title);
		final QuickPayChooseRecipientFragment fragment = this;
		rootView.findViewById(R.id.sticky_top_container).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if(fragment.getActivity() instanceof IQuickPayChooseRecipientContract)
				{
					if(BaseApplication.getInstance().getSession().profile.hasFeature("mobile_add_quickpay_recipient_rjm_allow"))
					{
						// Adding a recipient requires the profile feature
						// mobile_add_quickpay_recipient_rjm_allow. The intent marks the
						// new-recipient flow and copies the manage and request-for-money flags
						// from the fragment arguments, each false if absent. The host contract
						// then launches it.
						Intent intent = new Intent();
						intent.putExtra("new_recipient_flow", true);
						intent.putExtra("quick_pay_manage_recipient", fragment.getArguments()
							.getBoolean("quick_pay_manage_recipient", false));
						intent.putExtra("isRequestForMoney", fragment.getArguments()
							.getBoolean("isRequestForMoney", false));
						((IQuickPayChooseRecipientContract) fragment.getActivity()).launchWithIntent(intent);
					}
					else
					{
						ChaseDialogFragment.show(CoreDialogUtil.createRootMalwareWarning(fragment.getActivity()), fragment
							.getActivity());
					}
				}
			}
		});
		rootView.findViewById(R.id.sticky_top_container).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if(fragment.getActivity() instanceof IQuickPayChooseRecipientContract)
				{
					if(BaseApplication.getInstance().getSession().profile.hasFeature("mobile_add_quickpay_recipient_rjm_allow"))
					{
						Intent intent = new Intent();
						intent.putExtra("new_recipient_flow", true);
						intent.putExtra("quick_pay_manage_recipient", fragment.getArguments()
							.getBoolean("quick_pay_manage_recipient", false));
						intent.putExtra("isRequestForMoney", fragment.getArguments().getBoolean(
							"isRequestForMoney", false));
						((IQuickPayChooseRecipientContract) fragment.getActivity()).launchWithIntent(intent);
					}
					else
					{
						ChaseDialogFragment.show(CoreDialogUtil.createRootMalwareWarning(fragment.getActivity()), fragment
							.getActivity());
					}
				}
			}
		});
		// With READ_CONTACTS granted, the list loads now. Without it, the first pass asks
		// (code 103) and loads once answered. Later passes load without photo access.
		if (PermissionsUtil.hasPermission(getActivity(), Manifest.permission.READ_CONTACTS))
		{
			contactsPermissionGranted = true;
			loadRecipients();
		}
		else
		{
			if(shouldRequestContactsPermission)
			{
				requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 103);
			}
			else
			{
				loadRecipients();
			}
		}
		return this.rootView;
	}

	private void loadRecipients()
	{
		// Example: with a null response the first call starts the service task. Coming back to the
		// view with a cached response only rebuilds the list from it.
		if(this.recipientListResponse == null)
		{
			executeTask(LoadQuickPayRecipients.class);
		}
		else
		{
			populateRecipientList();
		}

		//Show up button on action bar
		if ("MWD".equalsIgnoreCase(BaseApplication.getInstance().getChannelId()))
		{
			// The up button is enabled only for the MWD channel, compared ignoring case, and only
			// in portrait. The cast assumes the host is an AppCompatActivity.
			Integer screenOrientation = CoreUtil.getScreenOrientation(getActivity());
			if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
			{
				((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
		}
	}

	public final void populateRecipientList()
	{
		this.recipientListView = (ListView)this.rootView.findViewById(R.id.recipient_listview);
		final ArrayList<QuickPayRecipient> recipients = this.recipientListResponse.getRecipients();
		// A null or empty recipient list shows the no-recipient message and hides the list view,
		// and no adapter is set.
		if((this.recipientListResponse.getRecipients() == null) || (this.recipientListResponse.getRecipients().size() == 0))
		{
			this.rootView.findViewById(R.id.no_recipient_message_id).setVisibility(View.VISIBLE);
			this.rootView.findViewById(R.id.recipient_listview).setVisibility(View.GONE);
		}
		else
		{
			this.recipientListView.setVisibility(View.VISIBLE);
			ArrayList<Map<String, String>> adapterList = new ArrayList<>();
			Iterator<QuickPayRecipient> iterator = recipients.iterator();
			while(iterator.hasNext())
			{
				QuickPayRecipient recipient = iterator.next();
				// Each row map holds exactly name, contact and status, which is the shape
				// QDRecipientAdapter requires before it styles a row. The name falls back from
				// nickname to name to an empty string. The contact falls back from email to the
				// formatted sanitized mobile number to an empty string. Example: blank nickname,
				// name Ann, no email and no phone give name Ann and an empty contact.
				Map<String, String> map = new HashMap<>();
				if(StringUtil.isNotBlank(recipient.getNickname()))
				{
					map.put("name", recipient.getNickname());
				}
				else if(StringUtil.isNotBlank(recipient.getName()))
				{
					map.put("name", recipient.getName());
				}
				else
				{
					map.put("name", "");
				}
				if(StringUtil.isNotBlank(recipient.getEmail()))
				{
					map.put("contact", recipient.getEmail());
				}
				else if(recipient.getMobilePhoneNumberObj() != null)
				{
					map.put("contact", StringUtil.formatPhoneNumber(recipient.getMobilePhoneNumberObj().getSanitizedMobileNumber()));
				}
				else
				{
					map.put("contact", "");
				}
				map.put("status", recipient.getStatus());
				adapterList.add(map);
			}
			// No row map has a photo entry. getView in the adapter sets the photo itself.
			String[] from = new String[]{
				"photo", "name", "contact", "status"
			};
			final int[] to = new int[]{
				R.id.recipient_photo, R.id.recipient_name, R.id.recipient_contact, R.id.recipient_status
			};
			final QuickPayChooseRecipientFragment chooser = this;
			this.recipientListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
				{
					// The position indexes recipients directly, so adding a header view to this list
					// would shift every selection.
					chooser.selectedRecipient = recipients.get(position);
					ActivityOptions options = null;
					ImageView photo = (ImageView) view.findViewById(R.id.recipient_photo);
					// Inactive recipients stay listed, with disabled styling from the adapter, but
					// a tap on one does nothing.
					if(!chooser.selectedRecipient.isStatusActive())
					{
						return;
					}
					// In manage mode the next activity comes from the host contract and is started
					// for a result with recipientRequestCode. onActivityResult handles the answer.
					if(chooser.getArguments().getBoolean("quick_pay_manage_recipient", false))
					{
						if(chooser.getActivity() instanceof IQuickPayChooseRecipientContract)
						{
							Intent intent = new Intent(chooser.getActivity(), ((IQuickPayChooseRecipientContract) chooser
								.getActivity()).getNextActivityClass());
							intent.putExtra("quick_pay_manage_recipient", true);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("recipient", chooser.selectedRecipient);
							// The shared-element transition on the photo view, named photo, is
							// used only from Lollipop on and only when the row has that view.
							// Otherwise the plain start call runs.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && photo != null)
							{
								options = ActivityOptions.makeSceneTransitionAnimation(chooser.getActivity(), photo, "photo");
							}
							if(options != null)
							{
								chooser.startActivityForResult(intent, recipientRequestCode, options.toBundle());
							}
							else
							{
								chooser.startActivityForResult(intent, recipientRequestCode);
							}
						}
					}
					else if(chooser.getActivity() instanceof IQuickPayChooseRecipientContract)
					{
						// With more than one contact, the recipient-list dialog opens instead, and
						// onCustimizeViewEvent finishes the choice. Example: two stored contacts
						// plus a mobile number give three entries, so the dialog opens. No stored
						// contacts and one mobile number give one entry, which goes straight on.
						if(QuickPayChooseRecipientFragment.buildContactList(chooser.selectedRecipient).size() > 1)
						{
							ChaseDialogFragment.show(QuickPayDialogUtil.recipientListDialog(), chooser.getActivity());
						}
						else
						{
							Intent intent = new Intent(chooser.getActivity(), ((IQuickPayChooseRecipientContract) chooser
								.getActivity()).getHomeActivityClass());
							// All extras of this activity's intent are copied first, so the extras
							// put afterwards override any with the same key.
							intent.putExtras(chooser.getActivity().getIntent());
							intent.putExtra("payee", chooser.selectedRecipient.convertToQuickPayPayee());
							QuickPayTransaction transaction = new QuickPayTransaction();
							transaction.setRecipient(chooser.selectedRecipient);
							intent.putExtra("quick_pay_transaction", transaction);
							// The preferred notification value prefers email over mobile number.
							// With both blank, that extra is not set at all.
							if(StringUtil.isNotBlank(chooser.selectedRecipient.getEmail()))
							{
								intent.putExtra("preferred_notification_value", chooser.selectedRecipient
									.getEmail());
							}
							else if(StringUtil.isNotBlank(chooser.selectedRecipient.getMobileNumber()))
							{
								intent.putExtra("preferred_notification_value", chooser.selectedRecipient
									.getMobileNumber());
							}
							intent.putExtra("quick_pay_send_request_transaction", true);
							intent.putExtra("is_editing", chooser.getArguments().getBoolean("is_editing", false));
							intent.putExtra("isRequestForMoney", chooser.getArguments().getBoolean("isRequestForMoney"));
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// The host may add or change extras, and the intent it returns is the
							// one started.
							intent = ((IQuickPayChooseRecipientContract) chooser.getActivity()).addRecipientExtras(intent);
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && photo != null)
							{
								options = ActivityOptions.makeSceneTransitionAnimation(chooser.getActivity(), photo, "photo");
							}
							if(options != null)
							{
								chooser.startActivity(intent, options.toBundle());
							}
							else
							{
								chooser.startActivity(intent);
							}
							// This chooser activity is finished right after the home activity is
							// started.
							chooser.getActivity().finish();
						}
					}
				}
			});
			recipientListView.setFooterDividersEnabled(false);
			this.recipientListView.setAdapter(new QDRecipientAdapter(getActivity(), adapterList, R.layout.qp_recipient_list_item, from, to));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		Activity parent = getActivity();
		// A result of OK with this request code passes the returned intent up as this activity's
		// result and closes the activity. A cancel reloads from the service only when the returned
		// intent sets qp_recipient_updated. Reloading calls executeTask directly, bypassing the
		// cached response. Other request codes are ignored.
		if((resultCode == Activity.RESULT_OK) && (requestCode == recipientRequestCode))
		{
			parent.setResult(Activity.RESULT_OK, intent);
			parent.finish();
		}
		else if((resultCode == Activity.RESULT_CANCELED) && (requestCode == recipientRequestCode))
		{
			if(intent != null)
			{
				boolean recipientUpdated = intent.getBooleanExtra("qp_recipient_updated", false);
				if(recipientUpdated)
				{
					executeTask(LoadQuickPayRecipients.class);
				}
			}
		}
	}

	@Subscribe
	public void onPositiveButtonClick(AlertDialogPositiveEvent event)
	{
		// For the dialog named dialogContactsPermissionRequired, the positive button opens the app
		// settings and closes this screen. The negative button loads the list, which then shows
		// initials instead of contact photos.
		if(event.dialogName.contentEquals("dialogContactsPermissionRequired"))
		{
			PermissionsUtil.openAppSettings(getActivity());
			getActivity().finish();
		}
	}

	@Subscribe
	public void onNegativeButtonClick(AlertDialogNegativeEvent event)
	{
		if(event.dialogName.contentEquals("dialogContactsPermissionRequired"))
		{
			loadRecipients();
		}
	}

	@Subscribe
	public void onCustimizeViewEvent(CustomizeViewEvent event)
	{
		// When the recipient-list dialog builds its view, its list is filled from buildContactList
		// on selectedRecipient, using the same order as the click handler below.
		if(event.dialogName.contentEquals("QuickPayRecipientListDialog"))
		{
			ListView listView = (ListView) event.dialogView.findViewById(R.id.listView);
			listView.setAdapter(new QuickPayRecipientListAdapter(getActivity(), R.layout.qp_list_item, buildContactList
				(selectedRecipient)));
			final QuickPayChooseRecipientFragment fragment = this;
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
				{
					Intent intent = new Intent(fragment.getActivity(), ((IQuickPayChooseRecipientContract) fragment.getActivity
						()).getHomeActivityClass());
					intent.putExtras(fragment.getActivity().getIntent());
					intent.putExtra("payee", fragment.selectedRecipient.convertToQuickPayPayee());
					QuickPayTransaction transaction = new QuickPayTransaction();
					transaction.setRecipient(fragment.selectedRecipient);
					intent.putExtra("quick_pay_transaction", transaction);
					// The position is looked up in a freshly built list. It matches the dialog's rows
					// only because both come from buildContactList on the same recipient.
					intent.putExtra("preferred_notification_value", QuickPayChooseRecipientFragment
						.buildContactList(fragment.selectedRecipient).get(position).getValue());
					intent.putExtra("is_editing", fragment.getArguments().getBoolean("is_editing", false));
					intent.putExtra("isRequestForMoney", fragment.getArguments().getBoolean(
						"isRequestForMoney"));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent = ((IQuickPayChooseRecipientContract) fragment.getActivity()).addRecipientExtras(intent);
					fragment.startActivity(intent);
					fragment.getActivity().finish();
				}
			});
		}
	}

	/**
	 * Returns the recipient's stored contacts, followed by one extra entry when the mobile number
	 * is non-null. Only the value of that entry is set, and it holds the formatted number. A new
	 * list is built on every call.
	 */
	private static ArrayList<QuickPayContact> buildContactList(QuickPayRecipient recipient)
	{
		ArrayList<QuickPayContact> contacts = new ArrayList<>();
		contacts.addAll(recipient.getContacts());
		if(recipient.getMobileNumber() != null)
		{
			QuickPayContact contact = new QuickPayContact();
			contact.setValue(StringUtil.formatPhoneNumber(recipient.getMobileNumber()));
			contacts.add(contact);
		}
		return contacts;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch(requestCode)
		{
			// Records the answer, then loads the list.
			case 103:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					contactsPermissionGranted = true;
				}
				// This is set whether or not the permission was granted, so no later pass asks
				// again. A denial still loads the list, only without photo lookup.
				shouldRequestContactsPermission = false;
				loadRecipients();
			}
		}
	}

	/**
	 * SimpleAdapter that binds the name, contact and status text, then restyles each row by status
	 * and sets its photo.
	 */
	class QDRecipientAdapter extends SimpleAdapter
	{
		private QuickPayChooseRecipientFragment outerFragment;

		public QDRecipientAdapter(Context context, List<Map<String, String>> data, int resource, String[] from, int[] to)
		{
			super(context, data, resource, from, to);
			outerFragment = QuickPayChooseRecipientFragment.this;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows may be reused views, so the name and contact text appearances are applied again
			// on every call before the status branch.
			View rowView = super.getView(position, convertView, parent);
			Map<String, Object> item = (Map<String, Object>) getItem(position);
			String status = null;
			String contact = null;
			String name = null;

			TextView recipientTextViewStatus = null;
			TextView recipientTextViewName = null;
			TextView recipientTextViewContact = null;
			ImageView recipientPhoto = null;

			if(item != null)
			{
				// Only rows whose map holds exactly status, contact and name are styled. A
				// recipient with neither email nor phone has a blank contact, so a reused view
				// never keeps another row's styling.
				boolean isFieldsValid = item.containsKey("status") && item.containsKey("contact") && item.containsKey("name")
					&& (item.size() == 3);

				if(isFieldsValid)
				{
					status = (String) item.get("status");
					contact = (String) item.get("contact");
					name = (String) item.get("name");
					recipientTextViewStatus = (TextView) rowView.findViewById(R.id.recipient_status);
					recipientTextViewName = (TextView) rowView.findViewById(R.id.recipient_name);
					recipientTextViewContact = (TextView) rowView.findViewById(R.id.recipient_contact);
					recipientPhoto = (ImageView) rowView.findViewById(R.id.recipient_photo);
					recipientTextViewName.setTextAppearance(outerFragment.getActivity(), R.style.ContactLink);
					recipientTextViewContact.setTextAppearance(outerFragment.getActivity(), R.style.DataLabel);
					// Any status other than exactly ACTIVE shows the fraud sub-label in the
					// disabled style. A blank contact in that case hides the contact line instead
					// of greying it.
					if(!("ACTIVE".equals(status)))
					{
						recipientTextViewStatus.setText(R.string.qp_manage_recipients_fraud_sub_label);
						recipientTextViewName.setTextAppearance(outerFragment.getActivity(), R.style.DisabledContact);
						if(StringUtil.isNotBlank(contact))
						{
							recipientTextViewContact.setTextAppearance(outerFragment.getActivity(), R.style.DisabledNote);
						}
						else
						{
							recipientTextViewContact.setVisibility(View.GONE);
						}
						recipientTextViewStatus.setVisibility(View.VISIBLE);
						recipientTextViewStatus.setTextAppearance(outerFragment.getActivity(), R.style.DisabledNote);
					}
					else
					{
						recipientTextViewStatus.setVisibility(View.GONE);
						recipientTextViewContact.setVisibility(View.VISIBLE);
					}
					// Photo lookup by email needs both the grant recorded in this fragment and the
					// permission still being held now. Otherwise an initials image is drawn from
					// the name.
					if (outerFragment.contactsPermissionGranted && PermissionsUtil.hasPermission(outerFragment.getActivity(), Manifest.permission.READ_CONTACTS))
					{
						ContactPhotoUtil.setContactPhotoByEmail(outerFragment.getActivity(), name, contact, recipientPhoto);
					}
					else
					{
						ContactPhotoUtil.setInitialsImage(name, recipientPhoto);
					}
				}
			}
			return rowView;
		}
	}

	/**
	 * Background task that fetches the recipient list. deliverResult uses the fragment reference
	 * held by PleaseWaitFragmentTask and casts it to this chooser.
	 */
	public static class LoadQuickPayRecipients extends PleaseWaitFragmentTask
	{
		@Override
		protected final Serializable runInBackground(Object[] params)
		{
			JPServiceRegistry serviceRegistry = CoreUtil.getServiceRegistry();
			Context applicationContext = BaseApplication.getInstance().getApplicationContext();
			BaseApplication application = BaseApplication.getInstance();
			// Create the recipient service on first use
			if(serviceRegistry.quickPayManageRecipientService == null)
			{
				serviceRegistry.quickPayManageRecipientService = new QuickPayManageRecipientService(applicationContext, application);
			}
			// The service call runs in the background and returns the whole response, errors
			// included, to deliverResult.
			return serviceRegistry.quickPayManageRecipientService.getRecipientList();
		}

		@Override
		protected final void deliverResult(Object result)
		{
			QuickPayRecipientListResponse recipientListResponse = (QuickPayRecipientListResponse) result;
			// On errors the service-errors dialog is shown and the cache stays null, so the next
			// loadRecipients calls the service again. On success the response is cached on the
			// fragment and the list is built from it.
			if(recipientListResponse.hasErrors())
			{
				UiHelper.showServiceErrorsDialog(fragment.getActivity(),
						recipientListResponse.getErrorMessages());
			}
			else
			{
				((QuickPayChooseRecipientFragment) fragment).recipientListResponse = recipientListResponse;
				((QuickPayChooseRecipientFragment) fragment).populateRecipientList();
			}
		}
	}
}
