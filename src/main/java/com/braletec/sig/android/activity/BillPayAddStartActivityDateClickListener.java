/*
 * Click handler for both date controls: it records the click for analytics, then opens dialog
 * -2000, which the activity builds and prepares as its calendar.
 */
package com.braletec.sig.android.activity;

import android.view.View;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;

class BillPayAddStartActivityDateClickListener implements View.OnClickListener {
	private BillPayAddStartActivity activity;

	BillPayAddStartActivityDateClickListener(BillPayAddStartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		BehaviorAnalyticsAspect.aspectOf();
		BehaviorAnalyticsAspect.trackViewClick(view);
		this.activity.showDialog(-2000);
	}
}
