/*
 * Builds the add-recipient screen on top of the layout inflated by the base edit-recipient
 * fragment. It reads flags from the hosting activity's intent, hides the delete and photo
 * controls, and wires the contact-list link, the submit button and the cancel button. When a
 * recipient arrives from the contacts activity, it fills in the name field. Submitting hides the
 * keyboard and runs SubmitQuickPayAddRecipientTask only if isFormValid passes. Once a recipient is
 * ready, manage mode outside the new-recipient flow opens the payee activity, and every other case
 * defers to the base class.
 */
package com.braletec.sig.android.quickpay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.util.BundleUtil;

public class QuickPayAddRecipientFragment extends QuickPayEditRecipientBaseFragment
{
	private View addRecipientView;
	private boolean manageRecipient;
	/**
	 * Set only when manageRecipient is true and false otherwise. onRecipientReady reads false as
	 * being outside the new-recipient flow.
	 */
	private boolean newRecipientFlow;
	private boolean overrideEmailTextWatcher;

	@Override
	protected final void populateErrorCodes()
	{
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The base class inflates the view, and every findViewById call below depends on it.
		this.addRecipientView = super.onCreateView(inflater, container, savedInstanceState);
		manageRecipient = BundleUtil.getBoolean(getActivity().getIntent().getExtras(), "quick_pay_manage_recipient");
		overrideEmailTextWatcher = getActivity().getIntent().getBooleanExtra("override_email_text_watcher", false);
		final QuickPayAddRecipientFragment fragment = this;
		addRecipientView.findViewById(R.id.qp_add_from_contact_list_content).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// The host activity must implement IQuickPayEditRecipientBaseContract or this cast
				// fails. The request-for-money and manage flags are copied from this activity's
				// intent to the confirm activity, each defaulting to false.
				Intent intent = new Intent(fragment.getActivity(), ((IQuickPayEditRecipientBaseContract)fragment.getActivity()).getConfirmActivityClass());
				intent.putExtra("isRequestForMoney", fragment.getActivity().getIntent().getBooleanExtra("isRequestForMoney", false));
				intent.putExtra("quick_pay_manage_recipient", fragment.getActivity().getIntent().getBooleanExtra("quick_pay_manage_recipient", false));
				fragment.startActivity(intent);
			}
		});
		addRecipientView.findViewById(R.id.quick_pay_delete_contact_button).setVisibility(View.GONE);
		addRecipientView.findViewById(R.id.qp_recipient_name_delete).setVisibility(View.GONE);
		addRecipientView.findViewById(R.id.qp_recipient_name_photo).setVisibility(View.GONE);
		Button addRecipientButton = (Button) addRecipientView.findViewById(R.id.qp_add_recipient_submit);
		addRecipientButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				View focusedView = fragment.getActivity().getCurrentFocus();
				// The keyboard is hidden only when some view has focus, because the window token
				// is taken from that view.
				if(focusedView != null)
				{
					InputMethodManager imm = ((InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
					imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
				}
				if(fragment.isFormValid())
				{
					fragment.executeTask(QuickPayEditRecipientBaseFragment.SubmitQuickPayAddRecipientTask.class);
				}
			}
		});
		getActivity().setTitle(R.string.qp_add_recipient_label);
		boolean fromContactsActivity = getActivity().getIntent().getBooleanExtra("fromContactsActivity", false);
		if(manageRecipient)
		{
			// The new-recipient flag is read only in manage mode, through BundleUtil on the intent
			// extras.
			newRecipientFlow = BundleUtil.getBoolean(getActivity().getIntent().getExtras(), "new_recipient_flow");
		}
		Button cancelButton = (Button) addRecipientView.findViewById(R.id.qp_add_recipient_cancel);
		if(fromContactsActivity)
		{
			// The recipient picked in the contacts activity is handed to the host through
			// setRecipient. The name field is filled only when that recipient has a name.
			QuickPayRecipient selectedRecipient = (QuickPayRecipient) getActivity().getIntent().getSerializableExtra("recipient");
			if(selectedRecipient.getName() != null)
			{
				((EditText) addRecipientView.findViewById(R.id.qp_recipient_name)).setText(selectedRecipient.getName());
			}
			((IQuickPayEditRecipientBaseContract) getActivity()).setRecipient(selectedRecipient);
		}
		addRecipientButton.setText(R.string.qp_add_recipient_button_title);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setText(R.string.button_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				fragment.getActivity().finish();
			}
		});
		return addRecipientView;
	}

	@Override
	public final void onRecipientReady(QuickPayRecipient recipient)
	{
		// The manage flag is read again from the intent, defaulting to false. Example: manage true
		// with new_recipient_flow true goes to super.onRecipientReady. Manage true with the flow
		// flag false opens the payee activity with CLEAR_TOP, which removes activities above an
		// existing instance of it in the task.
		if(getActivity().getIntent().getBooleanExtra("quick_pay_manage_recipient", false) && !newRecipientFlow)
		{
			Intent intent = new Intent(getActivity(), ((IQuickPayEditRecipientBaseContract) getActivity()).getPayeeActivityClass());
			intent.putExtra("recipient", recipient);
			intent.putExtra("quick_pay_manage_recipient", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else
		{
			super.onRecipientReady(recipient);
		}
	}
}
