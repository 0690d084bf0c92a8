package com.braletec.sig.android.quickpay;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.braletec.sig.android.domain.quickpay.Contact;
import com.braletec.sig.android.quickpay.adapter.RadioGroupAdapter;
import com.braletec.sig.android.quickpay.util.QuickPayDialogUtil;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;

import java.util.List;

/**
 * Email row adapter for the edit screen. Radio selection is hidden; non-default contacts get a
 * delete icon and unverified ones a verify link.
 */
class QuickPayEditSettingsFragment$2 extends QuickPayOptionsBaseFragment.EmailAdapter {

	final QuickPayEditSettingsFragment owner;

	/**
	 * The first fragment is kept as owner for dialogs and the activity; the second goes to the
	 * base adapter.
	 */
	QuickPayEditSettingsFragment$2(
			QuickPayEditSettingsFragment quickpayeditsettingsfragment,
			QuickPayEditSettingsFragment quickpayeditsettingsfragment2,
			int i, List list) {
		super(quickpayeditsettingsfragment2, i, list);
		owner = quickpayeditsettingsfragment;
	}

	@Override
	public final void bindViewHolder(
			RadioGroupAdapter.Holder holder, final Contact contact, final int position) {
		super.bindViewHolder(holder, contact, position);
		holder.radioButton.setVisibility(View.GONE);
		holder.rowLayout.setVisibility(View.VISIBLE);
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
		// Unlike the mobile section, this status match is case-sensitive.
		if (contact.getStatus() != null && contact.getStatus().contentEquals(
				"UNVERIFIED")) {
			holder.titleText.setTextAppearance(holder.titleText.getContext(),
					R.style.DisabledSettings);
			holder.subtitleText.setVisibility(View.VISIBLE);
		}
		// The row position is stored so the delete task removes the same index from the contact
		// list.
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
						Contact selected = new Contact();
						selected.setDefaultContact(contact.isDefaultContact());
						selected.setContactId(contact.getContactId());
						selected.setContact(contact.getContact());
						// Return the email and handle the verification flow
						Intent i = new Intent();
						i.putExtra("selected_contact",
								selected);
						// mark where the request came from
						i.putExtra("from_verify", true);
						((IQuickPaySettingsContract) owner.getActivity())
								.handleSettingsResult(i);
					}
				});
	}
}
