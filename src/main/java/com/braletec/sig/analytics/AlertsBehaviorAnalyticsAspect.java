/*
 * Static helpers for the alerts screens that feed the state kept by AspectAnalyticsUtil. One
 * labels the threshold input with text taken from its container and hooks behavior listeners onto
 * the container's leaf views. The other drops the last recorded field when its label matches a
 * localized string.
 */
package com.braletec.sig.analytics;

import android.view.View;
import android.widget.TextView;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.AlertEditActivity;
import com.braletec.sig.android.activity.AlertsSettingsActivity;
import com.braletec.sig.android.util.StringUtil;

import java.util.ArrayList;

import org.aspectj.lang.NoAspectBoundException;

public class AlertsBehaviorAnalyticsAspect {

	// Singleton aspect instance, created once when the class is loaded
	public static AlertsBehaviorAnalyticsAspect ajc$perSingletonInstance;
	/**
	 * Keeps the failure from the static initializer so aspectOf can report it as the cause.
	 */
	private static Throwable ajc$initFailureCause;

	static {
		try {
			ajc$perSingletonInstance = new AlertsBehaviorAnalyticsAspect();
		} catch (Throwable e) {
			ajc$initFailureCause = e;
		}
	}

	/**
	 * Returns the same instance on every call, or throws NoAspectBoundException carrying the
	 * initializer's failure when none was created.
	 */
	public static AlertsBehaviorAnalyticsAspect aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_braletec_sig_analytics_AlertsBehaviorAnalyticsAspect",
					ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * The label is the first TextView among the non-container descendants of thresholdContainer.
	 * When there is none, a non-empty fallback constant is used instead. The description and the
	 * listeners are applied only when thresholdInput exists.
	 */
	public static void updateContentDescription(AlertEditActivity activity) {
		ArrayList<View> views = AspectAnalyticsUtil.collectLeafViews(activity.thresholdContainer, new ArrayList<View>());
		TextView title = AspectAnalyticsUtil.findFirstTextView(views);
		String contentTitle = title != null ? AspectAnalyticsUtil.getTextViewText(title)
				: AspectAnalyticsUtil.UNRECOGNIZABLE_CLICK_ON_CUSTOM_LAYOUT;
		if (StringUtil.hasValue(contentTitle)) {
			if (activity.thresholdInput != null) {
				activity.thresholdInput.setContentDescription(contentTitle);
				AspectAnalyticsUtil.attachBehaviorListeners(views);
			}
		}
	}

	/**
	 * Only the last field is examined, and at most one entry is removed, using a case-insensitive
	 * match. This expects a screen to have been recorded already, so that getLastVisitedScreen is
	 * non-null.
	 */
	public static void removeLastMatchingField(AlertsSettingsActivity activity) {
		ArrayList<FieldAnalyticsData> fieldList = AspectAnalyticsUtil.getLastVisitedScreen().fields;
		if (fieldList != null && !fieldList.isEmpty()) {
			FieldAnalyticsData lastField = fieldList.get(fieldList.size() - 1);
			String applicationNotMatchAlert = ((ChaseApplication) activity.getApplication()).getBaseContext().getString(R.string.application_not_match_alert);
			if (lastField.label.equalsIgnoreCase(applicationNotMatchAlert)) {
				fieldList.remove(fieldList.size() - 1);
			}
		}
	}
}
