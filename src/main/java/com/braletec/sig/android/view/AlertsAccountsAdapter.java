package com.braletec.sig.android.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braletec.sig.android.domain.Account;

import java.util.ArrayList;

/**
 * One row per account, showing its nickname (or name) and mask; the row layout holds a TextView
 * with the id android.R.id.text1.
 */
public class AlertsAccountsAdapter extends ArrayAdapter<Account> {

    public AlertsAccountsAdapter(Context context, int layoutId, ArrayList<Account> accounts) {
        super(context, layoutId, android.R.id.text1, accounts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getNicknameOrNameMask().trim());
        return row;
    }
}
