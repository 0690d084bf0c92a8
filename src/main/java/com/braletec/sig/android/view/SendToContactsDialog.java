/*
 * Shows a dialog that lists where a one-time password can be sent and reports the tapped contact
 * to a listener. The constructor expands the contact list so a text-message entry follows each
 * phone contact. It then fills a ListView through an adapter and attaches a click handler. The
 * click handler dismisses the dialog and then calls the listener, with analytics calls before the
 * selection and in a finally block after it.
 */
package com.braletec.sig.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.domain.OneTimePasswordContact;
import com.braletec.sig.android.quickpay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class displays the list where to send an OTP.
 */

public class SendToContactsDialog extends Dialog {

	/* Top level variables */
	private IContactSelectedListener listener;

	public SendToContactsDialog(Activity owner, List<OneTimePasswordContact> contacts, IContactSelectedListener listener) {
		super(owner);

		ArrayList<OneTimePasswordContact> uniques = expandContacts(contacts);

		this.listener = listener;

		// The layout is set only when at least one contact exists, so an empty list leaves the
		// dialog without content.
		if (uniques.size() > 0) {
			this.setContentView(R.layout.one_time_password_wheretosend);
			this.setTitle(R.string.other_device_where_to_send);

			/* Register callbacks for the various UI components */
			ListView options = (ListView) findViewById(R.id.one_time_password_wheretosend_options);
			options.setAdapter(new WhereToSendContactsAdapter(owner, uniques));
			options.setOnItemClickListener(new OnContactItemClickListener());
		}
	}

	/**
	 * Adds a text option after each phone contact.
	 */
	private static ArrayList<OneTimePasswordContact> expandContacts(List<OneTimePasswordContact> original) {
		ArrayList<OneTimePasswordContact> out = new ArrayList<OneTimePasswordContact>(original.size());
		for (OneTimePasswordContact contact : original) {
			out.add(contact);
			// Example: [PHONE a, EMAIL b] becomes [PHONE a, TEXT a, EMAIL b], and the text entry
			// reuses the phone contact's id and mask. Each contact's method must be non-null.
			if (contact.getMethod().equals("PHONE")) {
				out.add(new OneTimePasswordContact(contact.getId(), contact.getMask(), "TEXT"));
			}
		}
		return out;
	}

	/**
	 * This interface will be implemented by any activity which wants to recieve
	 * selected contract. It contains one callback method:
	 * onContactSelected(OneTimePasswordContact)
	 */
	public interface IContactSelectedListener {
		/**
		 * Called once per tapped row, after the dialog has been dismissed.
		 */
		public void onContactSelected(OneTimePasswordContact contact);
	}

	private class OnContactItemClickListener implements AdapterView.OnItemClickListener {
		private SendToContactsDialog dialog;

		private OnContactItemClickListener() {
			this.dialog = SendToContactsDialog.this;
		}

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackAdapterItemClick(parent, position);

                // The contact comes from the row view's tag, so the adapter must tag each row with
                // its OneTimePasswordContact.
                OneTimePasswordContact selection = (OneTimePasswordContact) view.getTag();
                dialog.dismiss();
                dialog.listener.onContactSelected(selection);
            }finally {
                // Selection tracking sits in finally, so it is recorded even when the listener
                // throws.
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackAdapterItemSelection(parent, view, position);
            }
        }
	}
}
