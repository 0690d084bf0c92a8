/*
 * Shows a four-row menu of privacy policy titles. Tapping a row opens PrivacyNoticeDetailActivity,
 * with the row position as its "document_index" extra.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.view.DisclosuresSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ScreenDetail(values = "jpm/privacy/menu")
public class PrivacyNoticesActivity extends ConditionallyAuthenticatedActivity {

	private ListView listView;
	private String previousViewTitle;

	@Override
	public final void onAuthenticatedCreate(Bundle savedInstanceState) {
		inflateContentWithToolbar(R.layout.menu);

		listView = (ListView) findViewById(R.id.menu_item_list);
		final View header = findViewById(R.id.menu_header);
		header.setBackgroundResource(android.R.color.black);
		// Read from the launching intent's extras under "title".
		previousViewTitle = (String) BundleUtil.getValue(getIntent().getExtras(), "title");
		setTitle(R.string.view_title_jpm_privacy_notices);
		List<Map<String, Object>> menu = new ArrayList<Map<String, Object>>();

		listView.setVisibility(View.VISIBLE);

		// Row order fixes the index passed on, so it must match documentNames and getDocumentTitle
		// in PrivacyNoticeDetailActivity: rows 0 to 3 map to documents 0 to 3.
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("title", getString(R.string.view_title_jpm_privacy_policy));

		menu.add(item);
		Map<String, Object> item2 = new HashMap<String, Object>();
		item2.put("title", getString(R.string.view_title_sb_privacy_policy));

		menu.add(item2);
		Map<String, Object> item3 = new HashMap<String, Object>();
		item3.put("title", getString(R.string.view_title_jsi_privacy_policy));

		menu.add(item3);
		Map<String, Object> item4 = new HashMap<String, Object>();
		item4.put("title", getString(R.string.view_title_cc_privacy_policy));

		menu.add(item4);
		String[] from = {"title"};
		int[] to = {R.id.button_text};
		final PrivacyNoticesActivity activity = this;
		DisclosuresSimpleAdapter adapter = new DisclosuresSimpleAdapter(this, menu,
				R.layout.menuitem, from, to);

		listView.setAdapter(adapter);

		listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// The finally block records the selection even if building or starting the
						// intent throws.
						try {
							BehaviorAnalyticsAspect.getInstance();
							BehaviorAnalyticsAspect.trackAdapterItemClick(parent, position);
							Intent intent = new Intent(activity,
									PrivacyNoticeDetailActivity.class);
							intent.putExtra("document_index", position);
							startActivity(intent);
						} finally {
							BehaviorAnalyticsAspect.getInstance();
							BehaviorAnalyticsAspect.trackAdapterItemSelection(parent, view, position);
						}
					}
				});

	}

	/**
	 * Only delegates to the superclass; nothing extra is saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
