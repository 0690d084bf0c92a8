/*
 * Gives the pager one MarketsFragment per title. Each fragment is built fresh with its tab
 * position as an argument. Once quoteResponse is set, the fragment also gets the quote found for
 * that position's index symbol. The page count and titles come straight from the titles array
 * passed to the constructor.
 */
package com.braletec.sig.android.activity.wire;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.braletec.sig.android.activity.MarketsActivity;
import com.braletec.sig.android.activity.MarketsFragment;
import com.braletec.sig.android.domain.QuoteResponse;

public class TabsPageAdapter extends FragmentStatePagerAdapter {
	private static String tabIndexKey = "tab_index";

	public static String tabDataKey = "tab_data";
	private String[] titles;

	public TabsPageAdapter(FragmentManager manager, String[] titles) {
		super(manager);
		this.titles = titles;
	}

	private MarketsFragment currentFragment = null;

	public QuoteResponse quoteResponse;

	@Override
	public final MarketsFragment getItem(int position) {
		// A new fragment is made on every call, and currentFragment keeps only the most recent one
		// built.
		currentFragment = new MarketsFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(tabIndexKey, position);
		// While quoteResponse is still null, the fragment gets only its tab index and no tab_data
		// entry.
		if (quoteResponse != null) {
			bundle.putSerializable(tabDataKey, quoteResponse.findQuote(MarketsActivity.getIndexSymbol(position)));
		}
		currentFragment.setArguments(bundle);
		return currentFragment;
	}

	@Override
	public final int getCount() {
		return titles.length;
	}

	@Override
	public final String getPageTitle(int position) {
		return titles[position];
	}
}
