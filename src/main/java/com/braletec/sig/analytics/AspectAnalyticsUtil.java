/*
 * Gathers analytics for the current screen into static fields and into the shared TrackingData.
 * recordLastVisitedScreen sets the current screen record, and addScreenAnalytics appends it to
 * TrackingData.screens unless it is already the last one there. The field, error and attribute
 * helpers add to that record, and addTrackingData serializes TrackingData into request parameters
 * and then clears it for the next report. The view helpers build readable descriptions of clicked
 * widgets by walking layouts.
 */
package com.braletec.sig.analytics;

import android.support.v4.app.Fragment;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.service.CurrentLocationFinder;
import com.braletec.sig.android.service.EyeOnTheMarketReport;
import com.braletec.sig.android.uicore.IAnalyticsDataAgent;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.StylizedListItemDetails;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AspectAnalyticsUtil {

	private static final String ACCT_ID = "accountId";
	private static final String EPAY_ACCT_ID = "epayAccountId";
	private static final String QP_SELECTED_ACCT_ID = "selectedAccountId";
	private static final String TRACKING_DATA = "trackingData";
	private static final String TRANSFER_ACTIVITY_PREFIX = "Transfer";
	private static final String LOCALE = "locale";
	private static final String CARRIER_NETWORK = "CARRIER_NETWORK";
	private static final String WIFI = "WIFI";
	private static final String GEO_LOCATION_GPS_PROVIDER_ENABLED = "islocationenabled";
	protected static final String UNRECOGNIZABLE_SCREEN = "Unrecognized Screen";
	protected static final String UNRECOGNIZABLE = "Unrecognized widget clicked!";
	protected static final String UNRECOGNIZABLE_CLICK_ON_CUSTOM_LAYOUT = "Unrecognized widget clicked on custom layout";
	private static final String URL_REQUESTED_BY_WEBVIEW = "urlrequestedbywebview";
	/**
	 * Current screen record. It stays null until recordLastVisitedScreen accepts an
	 * analytics-enabled agent, and most add helpers write into it.
	 */
	private static ScreenAnalyticsData lastVisitedScreen = null;
	private static IAnalyticsDataAgent lastVisitedScreenAsAnalyticsDataAgent;
	/**
	 * Last EditText accepted by shouldTrackEditText, kept so repeat tracking of the same field is
	 * suppressed.
	 */
	private static EditText currentEditText = null;

	/**
	 * Pending service error code, attached to the next error record and reset to empty once that
	 * record is stored on a screen.
	 */
	public static String iServiceErrorCode = "";

	/**
	 * Walks depth-first through the five container types and appends non-container children, in
	 * layout order, to viewList, which is both filled and returned. A non-container root leaves
	 * the list unchanged, and the root itself is never added. For example, LinearLayout[TextView,
	 * FrameLayout[Button]] yields [TextView, Button].
	 */
	public static ArrayList<View> collectLeafViews(View root, ArrayList<View> viewList) {
		if (isContainerView(root)) {
			ViewGroup viewGroup = (ViewGroup) root;
			int childCount = viewGroup.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = viewGroup.getChildAt(i);
				if (isContainerView(child)) {
					collectLeafViews(child, viewList);
				} else {
					viewList.add(child);
				}
			}
		}
		return viewList;
	}

	/**
	 * Only these five classes and their subclasses count as containers; any other ViewGroup is
	 * treated as a leaf.
	 */
	private static boolean isContainerView(View view) {
		return view instanceof RelativeLayout || view instanceof LinearLayout
				|| view instanceof ScrollView || view instanceof ListView
				|| view instanceof FrameLayout;
	}

	/**
	 * Returns null for an empty list or when no entry is a TextView. Subclasses such as Button and
	 * EditText also match.
	 */
	public static TextView findFirstTextView(ArrayList<View> views) {
		TextView tv = null;
		for (View v : views) {
			if (v instanceof TextView) {
				tv = (TextView) v;
				break;
			}
		}
		return tv;
	}

	/**
	 * Replaces the current record only when the identity differs, ignoring case, and the agent has
	 * analytics enabled. Revisiting the same identity keeps the existing record along with its
	 * fields and attributes.
	 */
	public static void recordLastVisitedScreen(IAnalyticsDataAgent analyticsEnabledActivity) {
		String newScreenID = describeAgent(analyticsEnabledActivity);

		if (lastVisitedScreen == null || !newScreenID.equalsIgnoreCase(lastVisitedScreen.analyticsScreenDescription)) {
			if (analyticsEnabledActivity.isAnalyticsEnabled()) {
				lastVisitedScreenAsAnalyticsDataAgent = analyticsEnabledActivity;
				lastVisitedScreen = new ScreenAnalyticsData(newScreenID);
			}
		}
	}

	/**
	 * Decides whether lastVisitedScreen is new by a case-insensitive comparison with the last
	 * entry of TrackingData.screens. When that list has been cleared by addTrackingData, it
	 * compares with lastAddedScreen instead. A new screen gets a locale attribute whose value
	 * comes from getVersion and is then appended. recordLastVisitedScreen is expected to have run
	 * for this agent first.
	 */
	public static void addScreenAnalytics(IAnalyticsDataAgent analyticsDataAgent) {

		if (!analyticsDataAgent.isAnalyticsEnabled()) {
			return;
		}

		String newScreenID = describeAgent(analyticsDataAgent);

		ArrayList<ScreenAnalyticsData> screenList = TrackingData.getTrackingData().screens;

		boolean newScreen = true;

		if (!screenList.isEmpty()) {
			ScreenAnalyticsData visitedScreen = screenList.get(screenList.size() - 1);
			newScreen = !visitedScreen.analyticsScreenDescription.equalsIgnoreCase(newScreenID) ? true : false;
		} else {
			TrackingData tracking = TrackingData.getTrackingData();
			ScreenAnalyticsData currScreen = lastVisitedScreen;
			if (tracking.lastAddedScreen != null) {
				newScreen = !tracking.lastAddedScreen.analyticsScreenDescription
						.equalsIgnoreCase(currScreen.analyticsScreenDescription);
			} else {
				newScreen = true;
			}

		}

		if (newScreen) {
			ScreenAnalyticsData currScreen = lastVisitedScreen;
			AttributeAnalyticsData localeAttribute = new AttributeAnalyticsData(LOCALE,
					analyticsDataAgent.getVersion());
			currScreen.attributes.add(localeAttribute);
			TrackingData tracking = TrackingData.getTrackingData();
			tracking.screens.add(currScreen);
			tracking.lastAddedScreen = currScreen;
		}

		// Renames the current screen to its identity, then '?', then the map entries, each joined
		// with '=' and the entries joined with '&' through StringUtil.join, in the map's iteration
		// order.
		Map<String, Object> dataMap = analyticsDataAgent.getAnalyticsData();
		if (dataMap != null) {

			Iterator<Map.Entry<String, Object>> iterator = dataMap.entrySet().iterator();
			List<String> queryData = new ArrayList<String>();

			do {
				if (!iterator.hasNext()) {
					break;
				}

				Map.Entry<String, Object> entry = iterator.next();
				String singleData = StringUtil.join("=", entry.getKey().toString(), entry.getValue()
						.toString());
				queryData.add(singleData);
			} while (true);

			String queryString = "?"
					+ StringUtil.join("&", queryData.toArray(new String[queryData.size()]));
			lastVisitedScreen.name = newScreenID + queryString;
		}
	}

	/**
	 * The identity is the screen name followed by the session id. Without a session id it falls
	 * back to the agent's simple class name, and a null agent gives null.
	 */
	private static String describeAgent(IAnalyticsDataAgent analyticsDataAgent) {

		if (analyticsDataAgent == null) {
			return null;
		}

		String screenName = analyticsDataAgent.getScreenName();
		String screenID = analyticsDataAgent.getSessionId();
		if (screenID == null) {
			screenID = analyticsDataAgent.getClass().getSimpleName();
		} else {
			screenID = screenName.concat(screenID);
		}
		return screenID;
	}

	public static ScreenAnalyticsData getLastVisitedScreen() {
		return lastVisitedScreen;
	}

	/**
	 * Null and the unrecognized-widget marker are ignored; any other value is added to the current
	 * screen's fields, which requires a current screen.
	 */
	public static void addFieldAnalytics(String value) {

		if (value == null) {
			return;
		}

		if (!value.equalsIgnoreCase(UNRECOGNIZABLE)) {
			FieldAnalyticsData fieldData = new FieldAnalyticsData(value);
			lastVisitedScreen.fields.add(fieldData);
		}
	}

	/**
	 * Newlines become spaces so that multi-line labels are recorded on one line.
	 */
	public static String getTextViewText(TextView tv) {
		String value;

		if (tv.getText() instanceof CharSequence) {
			value = tv.getText().toString();
		} else {
			value = (String) tv.getText();
		}

		return value.replace("\n", " ");
	}

	/**
	 * Tag text wins whenever a tag is set. Otherwise the description depends on the type: the hint
	 * for EditText, the text for CheckBox and Button, a resource-based name for ImageView, the
	 * first leaf TextView for containers, and the plain text for other TextViews. CheckBox and
	 * Button are TextView subclasses, so their branches must come before the generic one. A result
	 * that is still null becomes UNRECOGNIZABLE, which addFieldAnalytics then drops.
	 */
	public static String getViewDescription(View v) {

		String description = null;

		Object tag = v.getTag();
		if (tag != null) {
			description = tag.toString();
		}

		if (description == null) {

			if (v instanceof EditText) {
				EditText et = (EditText) v;
				CharSequence hint = et.getHint();
				description = hint != null ? hint.toString() : null;

			} else if (v instanceof CheckBox) {
				description = ((CheckBox) v).getText().toString();

			} else if (v instanceof Button) {
				description = getTextViewText((TextView) v);
			} else if (v instanceof ImageView) {

				description = getImageViewDescription(v);

			} else if (isContainerView(v)) {
				ArrayList<View> viewList = new ArrayList<View>();
				viewList = collectLeafViews(v, viewList);
				TextView tv = findFirstTextView(viewList);

				description = tv != null ? getTextViewText(tv) : UNRECOGNIZABLE_CLICK_ON_CUSTOM_LAYOUT;

			} else if (v instanceof TextView) {
				description = ((TextView) v).getText().toString();
			}

			if (description == null) {
				description = UNRECOGNIZABLE;
			}
		}

		return description;
	}

	/**
	 * Expects adapter items to be StylizedListItemDetails; a null title maps to UNRECOGNIZABLE.
	 */
	public static String getListItemDescription(AdapterView<?> list, int position) {

		final StylizedListItemDetails itemClicked = (StylizedListItemDetails) list.getItemAtPosition(position);

		String title = itemClicked.title;

		if (title == null) {
			title = UNRECOGNIZABLE;
		}

		return title;
	}

	/**
	 * Pairs the pending service error code with the message. When no screen exists, the record is
	 * dropped and the code stays pending for the next call.
	 */
	public static void addErrorAnalytics(String error) {
		ErrorAnalyticsData errorData = new ErrorAnalyticsData(iServiceErrorCode, error);
		ScreenAnalyticsData screenData = lastVisitedScreen;

		if (screenData != null) {
			screenData.errors.add(errorData);
			iServiceErrorCode = "";
		}
	}

	public static void setIServiceErrorCode(String errorCode) {
		AspectAnalyticsUtil.iServiceErrorCode = errorCode;
	}

	/**
	 * A non-null BSSID is taken to mean a Wi-Fi connection; anything else is recorded as carrier
	 * network.
	 */
	public static void setBandwidthType() {

		Context context = ChaseApplication.getInstance().getApplicationContext();
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();

		if (info.getBSSID() != null) {
			TrackingData.getTrackingData().bandwidth = WIFI;
		} else {
			TrackingData.getTrackingData().bandwidth = CARRIER_NETWORK;
		}
	}

	/**
	 * The flag reflects only whether the GPS provider appears in the finder's provider list.
	 */
	public static void setLocationEnabled() {

		Context context = ChaseApplication.getInstance().getApplicationContext();
		CurrentLocationFinder locationFinder = new CurrentLocationFinder(context);

		if (locationFinder.providers.contains(LocationManager.GPS_PROVIDER)) {
			TrackingData.getTrackingData().islocationenabled = true;
		} else {
			TrackingData.getTrackingData().islocationenabled = false;
		}
	}

	public static String getUnknownDescription() {
		return null;
	}

	/**
	 * Expects deviceTimeStamp to parse to a date. The account id is taken from epayAccountId, then
	 * selectedAccountId, then accountId, and is set on the latest screen unless that screen's name
	 * starts with "Transfer". The JSON is built while holding the TrackingData lock. Screens and
	 * attributes are then cleared, while lastAddedScreen survives for the duplicate check in
	 * addScreenAnalytics.
	 */
	public static void addTrackingData(Hashtable<String, String> parameters) {

		TrackingData trackingData = TrackingData.getTrackingData();

		String timeStamp = parameters.get("deviceTimeStamp");
		Date date = StringUtil.parseDate(timeStamp);
		trackingData.timestamp = date.getTime();

		String accountId = null;

		if (parameters.containsKey(EPAY_ACCT_ID)) {
			accountId = parameters.get(EPAY_ACCT_ID);
		} else if (parameters.containsKey(QP_SELECTED_ACCT_ID)) {
			accountId = parameters.get(QP_SELECTED_ACCT_ID);
		} else if (parameters.containsKey(ACCT_ID)) {
			accountId = parameters.get(ACCT_ID);
		}

		if (accountId != null) {
			ArrayList<ScreenAnalyticsData> screenDataList = TrackingData.getTrackingData().screens;
			if (screenDataList != null && screenDataList.size() != 0) {
				ScreenAnalyticsData currentScreen = screenDataList.get(screenDataList.size() - 1);
				if (!currentScreen.name.startsWith(TRANSFER_ACTIVITY_PREFIX)) {
					currentScreen.accountId = accountId;
				}
			}
		}

		String json = null;
		synchronized (trackingData) {
			json = trackingData.toJson();
		}

		parameters.put(TRACKING_DATA, json);

		trackingData = TrackingData.getTrackingData();
		trackingData.screens.clear();
		trackingData.attributes.clear();
	}

	/**
	 * Compares by identity. The first call for a field returns true and records it, and repeated
	 * calls for the same field return false until a different field is seen.
	 */
	public static boolean shouldTrackEditText(EditText et) {
		if (currentEditText != null && currentEditText == et) {
			return false;
		}

		currentEditText = et;
		return true;
	}

	/**
	 * Takes the resource name from its last '/' onward, keeping the slash, and appends the suffix.
	 * For example, "app:id/logo" gives "/logo_ImageViewArea". Any failure, such as a view with no
	 * id resource, leaves only the suffix.
	 */
	private static String getImageViewDescription(View v) {
		String description = "_ImageViewArea";
		try {
			int resourceId = v.getId();
			String fullResourceName = v.getResources().getResourceName(resourceId);

			if (StringUtil.hasValue(fullResourceName)) {
				int startIdx = fullResourceName.lastIndexOf('/');
				description = fullResourceName.substring(startIdx) + description;
			}

		} catch (Exception exception) {
		} catch (Throwable thr) {
		}

		return description;
	}

	/**
	 * Only EyeOnTheMarketReport items add the articleName and articleURL attributes; other items
	 * are ignored.
	 */
	public static void addArticleAttributes(AdapterView<?> listView, int position) {
		final Object objectAtPosition = listView.getItemAtPosition(position);
		if (objectAtPosition instanceof EyeOnTheMarketReport) {
			String articleName = ((EyeOnTheMarketReport) objectAtPosition).getDescription();
			String articleURL = ((EyeOnTheMarketReport) objectAtPosition).getUrl();

			AttributeAnalyticsData attributeName = new AttributeAnalyticsData("articleName",
					articleName);

			lastVisitedScreen.attributes.add(attributeName);

			AttributeAnalyticsData attributeURL = new AttributeAnalyticsData("articleURL", articleURL);

			lastVisitedScreen.attributes.add(attributeURL);
		}
	}

	/**
	 * Does nothing when no screen is current.
	 */
	public static void addAttribute(String name, String value) {

		if (lastVisitedScreen == null) {
			return;
		}

		AttributeAnalyticsData attribute = new AttributeAnalyticsData(name, value);

		lastVisitedScreen.attributes.add(attribute);
	}

	public static void addWebViewUrlAttribute(String url) {

		AttributeAnalyticsData urlRequestedByWebView = new AttributeAnalyticsData(URL_REQUESTED_BY_WEBVIEW, url);
		lastVisitedScreen.attributes.add(urlRequestedByWebView);
	}

	/**
	 * Only EditText and CheckBox leaves get listeners. Each listener forwards the event to
	 * BehaviorAnalyticsAspect and returns false so the view still handles it. These replace any
	 * touch or key listener already set on the view.
	 */
	public static void attachBehaviorListeners(ArrayList<View> viewList) {
		for (View v : viewList) {
			if (v instanceof EditText || v instanceof CheckBox) {

				v.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View view, MotionEvent motionEvent) {
						BehaviorAnalyticsAspect.getInstance();
						BehaviorAnalyticsAspect.trackTouchEvent(view, motionEvent);
						return false;
					}
				});

				v.setOnKeyListener(new View.OnKeyListener() {
					public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
						BehaviorAnalyticsAspect.getInstance();
						BehaviorAnalyticsAspect.trackKeyEvent(view, keyCode, keyEvent);
						return false;
					}
				});
			}
		}
	}

	/**
	 * Same forwarding as attachBehaviorListeners, applied to any single non-null view whatever its
	 * type.
	 */
	public static void attachBehaviorListener(View view) {
		if (view == null) {
			return;
		}

		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				BehaviorAnalyticsAspect.getInstance();
				BehaviorAnalyticsAspect.trackTouchEvent(view, motionEvent);
				return false;
			}
		});

		view.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				BehaviorAnalyticsAspect.getInstance();
				BehaviorAnalyticsAspect.trackKeyEvent(view, keyCode, keyEvent);
				return false;
			}
		});
	}

	/**
	 * True when any fragment the activity reports as visible is a JPFragment whose isVisible is
	 * true. Null entries and other fragment types are skipped.
	 */
	public static boolean hasVisibleJPFragment(JPActivity jpActivity) {
		boolean visible = false;

		List<Fragment> fragments = jpActivity.getVisibleFragments();

		if (fragments.size() > 0) {
			for (Fragment fragment : fragments) {
				if (fragment != null && fragment instanceof JPFragment && isFragmentVisible((JPFragment) fragment)) {
					visible = true;
					break;
				}
			}
		}

		return visible;
	}

	public static boolean isFragmentVisible(JPFragment fragment) {
		return fragment.isVisible();
	}
}
