package com.braletec.sig.android.view;

import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.wire.WireAddStartActivity;
import com.braletec.sig.android.domain.IAccount;

import java.util.ArrayList;

/**
 * Spinner adapter of the accounts a wire can be paid from, with a hint row; the accounts list is
 * kept by reference alongside the spinner data.
 */
public class AccountsAdapter extends SpinnerHintAdapter {

	private ArrayList<IAccount> accounts;

	public AccountsAdapter(WireAddStartActivity context, ArrayList data, String[] from, int[] to, String hint, ArrayList<IAccount> accounts) {
		super(context, data, R.layout.adapter_generator_item_2, from, to, hint);
		this.accounts = accounts;
	}
}
