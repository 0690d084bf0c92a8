/*
 * Lists one-time-password contacts, one row per contact, each showing a channel label and a masked
 * destination. getView recycles a single row layout, tags each row with its contact and swaps
 * known channel names for localized text.
 */
package com.braletec.sig.android.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.domain.OneTimePasswordContact;

import java.util.ArrayList;

public class WhereToSendContactsAdapter extends ArrayAdapter<OneTimePasswordContact> {
	/**
	 * Held by each instance and set at construction.
	 */
	private LayoutInflater inflater = null;
	private ArrayList contacts;

	public WhereToSendContactsAdapter(Activity activity, ArrayList<OneTimePasswordContact> array) {
		super(activity, R.layout.where_to_send_contacts_vi, array);
		contacts = array;
        if(activity instanceof JPActivity){
            inflater = ((JPActivity) activity).getLayoutInflater();
        } else{
           inflater = LayoutInflater.from(activity);
        }
	}

	@Override
	public int getViewTypeCount() {
		// There is one row layout only, so any recycled view can serve any position.
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reads the same list given to the superclass, so positions line up with the adapter's
		// count.
		OneTimePasswordContact contact = (OneTimePasswordContact) contacts.get(position);

		String label = contact.getLabel();
		String mask = contact.getMask();

		View vi = null;

		if (convertView == null) {
			vi = inflater.inflate(R.layout.where_to_send_contacts_vi, null);
		} else {
			vi = convertView;
		}

		// The contact can be read back from the row through getTag.
		vi.setTag(contact);
		TextView typeView = (TextView) vi.findViewById(R.id.type_view);
		// Known channel labels are replaced by localized text
		if (label.equalsIgnoreCase("call")) {
			label = vi.getContext().getString(R.string.where_to_send_contacts_text);
		} else if (label.equalsIgnoreCase("text")) {
			label = vi.getContext().getString(R.string.where_to_send_contacts_text_3);
		} else if (label.equalsIgnoreCase("email")) {
			label = vi.getContext().getString(R.string.where_to_send_contacts_text_2);
		}

		typeView.setText(label + " : ");

		TextView maskTv = (TextView) vi.findViewById(R.id.mask_tv);
		maskTv.setText(mask);

		return vi;
	}

}
