/*
 * Shows the confirmation screen after a contact is added, with an optional contact label as
 * subtext, an animated check mark and a Done button that asks the host activity to reload
 * contacts. The screen name sent for this fragment is chosen from the two ScreenDetail values
 * depending on whether the host has contact selection enabled.
 */
package com.braletec.sig.android.quickpay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.fragment.JPFragment;

@ScreenDetail(values = {"quickpay/enrollment confirmation", "settings/quickpay/addcontact/confirmation"})
public class QuickPayContactConfirmationFragment extends JPFragment {

	private View view;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.qp_enrollment_confirmation, container, false);

		// The subtext is replaced only when the arguments exist and hold "contact_label";
		// otherwise the layout's own text stays.
		if (this.getArguments() != null &&
				this.getArguments().containsKey("contact_label")) {
			String contact = this.getArguments().getString("contact_label");
			((TextView) view.findViewById(R.id.txt_confirmation_subtext)).setText(contact);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The check-mark animation starts here, after the view from onCreateView exists.
		Animation scaling = AnimationUtils.loadAnimation(getActivity(), R.anim.confirmation);
		view.findViewById(R.id.img_confirmation_check).startAnimation(scaling);

		view.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Done does nothing unless the host implements the contact contract.
				if (getActivity() instanceof IQuickPayContactBaseContract) {
					((IQuickPayContactBaseContract) getActivity()).reloadContacts();
				}
			}
		});
	}

	@Override
	public final String getScreenName() {
		ScreenDetail annotation = this.getClass().getAnnotation(ScreenDetail.class);
		String[] values = annotation == null ? null : annotation.values();
		// Index 0 is used when contact selection is enabled, index 1 otherwise.
		return ((IQuickPayContactBaseContract) getActivity()).isContactSelectionEnabled() ? values[0] : values[1];
	}
}
