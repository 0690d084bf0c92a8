/*
 * List adapter that draws one row per account, with a nickname summary, an optional alert message
 * and a paperless switch. The list is held by reference, so flipping a switch writes isPaperless
 * into the caller's own elements. After each change the adapter scans every account and tells the
 * listener whether all of them are now paperless. Rows are not recycled, so each getView builds a
 * new row and switch.
 */
package com.braletec.sig.android.fragment;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.AccountPaperlessDetailResponse;
import com.braletec.sig.android.domain.AccountPreferences;
import com.braletec.sig.android.util.StringUtil;

import java.util.List;

public class PaperlessAccountAdapter extends BaseAdapter {

	/**
	 * Same list object the caller passed in, not a copy.
	 */
	List<AccountPaperlessDetailResponse> accounts;
	private IAllAccountsPaperlessListener listener;
	private Activity activity;
	private LayoutInflater inflater;

	public PaperlessAccountAdapter(Activity activity, IAllAccountsPaperlessListener listener,
								   List<AccountPaperlessDetailResponse> allAccountsPaperless) {
		this.activity = activity;
		this.listener = listener;
		this.accounts = allAccountsPaperless;
		this.inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return this.accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return this.accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids follow each element's object identity rather than its position.
		return System.identityHashCode(this.accounts.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AccountPaperlessDetailResponse response = this.accounts.get(position);

		// convertView is ignored, so each call inflates a fresh row and a fresh switch and no old
		// listener is carried over.
		View row = inflater.inflate(R.layout.paperless_account_row, parent, false);
		TextView nicknameTextView = (TextView) row.findViewById(R.id.paperless_nickname_text);
		TextView paperlessTextView = (TextView) row.findViewById(R.id.paperless_alert_text);
		RelativeLayout switchLayout = (RelativeLayout) row.findViewById(R.id.paperless_check_layout);
		SwitchCompat paperlessCheck = new SwitchCompat(activity);
		// The listener is attached before setChecked. A paperless account therefore fires it
		// during getView, writing the same value back and notifying the listener, which sets the
		// group switch; the row is not shown yet, so no toggle is tracked.
		paperlessCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {

                    response.setIsPaperless(isChecked);
                    boolean allPaperless = true;
                    // Example: with three accounts where the second is not paperless, the scan
                    // stops there and reports false; the toggled row is included because its flag
                    // was just written.
                    for (AccountPaperlessDetailResponse account : accounts) {
                        if (!account.getIsPaperless()) {
                            allPaperless = false;
                            break;
                        }
                    }
                    if (listener != null) {
                        listener.onPaperlessChanged(allPaperless);
                    }
                } finally {
                    // In finally, the change is tracked even if the listener throws, but only
                    // while the switch is on screen.
                    if (buttonView.isShown()) {
                        BehaviorAnalyticsAspect.getInstance();
                        BehaviorAnalyticsAspect.trackCheckedChange(buttonView);
                    }
                }
			}
		});
		paperlessCheck.setChecked(response.getIsPaperless());

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				 RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The switch is placed on the right edge of paperless_check_layout.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		switchLayout.addView(paperlessCheck, params);


		String nicknames = formatAccountPreferences(response.getAccountPreferences());
		// A null or blank summary leaves the nickname text as the layout defines it.
		if (StringUtil.isNotBlank(nicknames)) {
			nicknameTextView.setText(nicknames);
		}

		paperlessCheck.setChecked(response.getIsPaperless());
		// The alert line appears only when the account carries a non-blank message.
		if (StringUtil.isNotBlank(response.getcCAlertMsg())) {
			paperlessTextView.setVisibility(View.VISIBLE);
			paperlessTextView.setText(response.getcCAlertMsg());
		}
        this.activity.getResources();
        paperlessCheck.setContentDescription("Turns on paperless");
		return row;

	}

	/**
	 * Builds one "nickname (mask)" line per preference and trims the final newline; two
	 * preferences give two lines, a null list gives null, and an empty list gives an empty string.
	 */
	private static String formatAccountPreferences(List<AccountPreferences> accountPreferences) {
		if (accountPreferences == null) {
			return null;
		}

		StringBuilder builder = new StringBuilder();
		for (AccountPreferences accountPreference : accountPreferences) {
			builder.append(String.format("%s (%s)", accountPreference.getNickName(), accountPreference.getMask()));
			builder.append("\n");
		}
		return builder.toString().trim();
	}

	/**
	 * The boolean is true only when every account in the list is paperless after the change.
	 */
	public interface IAllAccountsPaperlessListener {
		void onPaperlessChanged(boolean isAllPaperless);
	}
}
