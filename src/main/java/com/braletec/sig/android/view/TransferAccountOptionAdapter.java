/*
 * A hint spinner adapter fixed to one item layout that also keeps the transfer account options it
 * was given.
 */
package com.braletec.sig.android.view;

import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.TransferStartActivity;
import com.braletec.sig.android.domain.TransferAccountOption;

import java.util.ArrayList;
import java.util.List;

public class TransferAccountOptionAdapter extends SpinnerHintAdapter {

	private List<TransferAccountOption> options = new ArrayList<TransferAccountOption>();

	public TransferAccountOptionAdapter(TransferStartActivity context, ArrayList data, String[] from, int[] to, String hint, List options) {
		super(context, data, R.layout.adapter_generator_item_2, from,
				to, hint);
		// Replaces the empty initial list with the caller's list object itself.
		this.options = options;
	}
}
