package com.braletec.sig.analytics;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.activity.task.AnalyticsFlushTask;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.JPDialog;
import com.braletec.sig.android.view.StylizedListItemView;
import com.braletec.sig.android.view.detail.AbstractDetailRow;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.NoAspectBoundException;

/**
 * Static hooks that turn screen, field, error and attribute events into analytics entries through
 * AspectAnalyticsUtil. The class keeps no tracking state of its own.
 */
public class BehaviorAnalyticsAspect {

	public static final BehaviorAnalyticsAspect instance;

	private static final String GWO_PATH = "/gws/";

	private static Throwable initFailureCause;
	/**
	 * A failure in the constructor is caught so that loading the class never fails. The cause is
	 * kept so that getInstance can report it.
	 */
	static
	{
		BehaviorAnalyticsAspect created = null;
		try
		{
			created = new BehaviorAnalyticsAspect();
		}
		catch (Throwable t)
		{
			initFailureCause = t;
		}
		instance = created;
	}
	public static BehaviorAnalyticsAspect getInstance()
	{
		// instance is null only when the constructor threw. The exception carries that original
		// cause.
		if (instance == null)
		{
			throw new NoAspectBoundException("com_braletec_sig_analytics_BehaviorAnalyticsAspect", initFailureCause);
		}
		return instance;
	}

	/**
	 * aspectOf is what woven code calls; it is getInstance under its AspectJ name. The screens call
	 * the advice methods below directly (the build does not weave).
	 */
	public static BehaviorAnalyticsAspect aspectOf() { return getInstance(); }

	/**
	 * An activity and its visible fragment must not both record the same screen. The activity
	 * records only when no JPFragment is visible.
	 */
	public static void trackActivity(JPActivity activity) {
		// A screen of the app is up again: the flush waiting since the last screen left is dropped.
		AnalyticsFlushTask pendingFlush = ChaseApplication.getAnalyticsFlushTaskInstance();
		if (pendingFlush != null) {
			pendingFlush.interrupt();
		}
		// If there's a visible fragment in the activity, the responsibility of
		// logging the page is handed off to the visible fragment.
		if(!AspectAnalyticsUtil.hasVisibleJPFragment(activity)) {	
			AspectAnalyticsUtil.recordLastVisitedScreen(activity);
		}
	}
	
	public static void trackActivityExit(JPActivity activity) {
		// If there's a visible fragment in the activity, the responsibility of
		// logging the page is handed off to the visible fragment.
		if(!AspectAnalyticsUtil.hasVisibleJPFragment(activity)) {	
			AspectAnalyticsUtil.addScreenAnalytics(activity);
		}
		// Unless another screen comes up, the collected data is flushed after the task's wait.
		AnalyticsFlushTask flush = new AnalyticsFlushTask(activity);
		ChaseApplication.setAnalyticsFlushTask(flush);
		flush.start();
	}
	
	/**
	 * Only a visible fragment records, so fragments that exist but are hidden do not replace the
	 * last visited screen.
	 */
	public static void trackFragment(JPFragment fragment) {
		if(AspectAnalyticsUtil.isFragmentVisible(fragment)) {
			// Record this action.
			AspectAnalyticsUtil.recordLastVisitedScreen(fragment);
		}
	}
	
	public static void trackFragmentExit(JPFragment frag){
		if(AspectAnalyticsUtil.isFragmentVisible(frag)) {
		    AspectAnalyticsUtil.addScreenAnalytics(frag);
		}
	}
	
	
	/**
	 * The label is preferred and the hint is used when the label is blank. If the value view is
	 * not found, nothing is set.
	 */
	public static void setRowContentDescription(AbstractDetailRow row, View view) {
		String rowDescription = row.getLabel(); 
		if(StringUtil.isBlank(rowDescription)) {
			rowDescription = row.getHint();
		}
		View rowValue = view.findViewById(row.getValueViewId());
		if(rowValue != null){
			rowValue.setContentDescription(rowDescription);
		}
	}
	
	
	@SuppressWarnings("rawtypes")
	public static void trackDetailRow(AbstractDetailRow row) {
		View rowView = row.getRowView();
		// rowView must be non-null. The looked-up value view is passed on as is, even if it is
		// null.
		View valueView=rowView.findViewById(row.getValueViewId());
		AspectAnalyticsUtil.attachBehaviorListener(valueView);
	}
	
	/**
	 * Gets all leaf Views of the provided View and calls <code>AspectAnalyticsUtil.attachBehaviorListeners</code>
	 * on them.
	 * @param view View of which the leaf Views will have their behavior listeners set.
	 */
	public static void trackViewTree(View view) {
		ArrayList<View> viewList = new ArrayList<View>();
		viewList = AspectAnalyticsUtil.collectLeafViews(view, viewList);
		AspectAnalyticsUtil.attachBehaviorListeners(viewList);
	}
	
	public static void trackActivityViews(JPActivity activity) {
		ArrayList<View> viewList = new ArrayList<View>();
		// Only leaf views under the container with this fixed id are tracked. findViewById returns
		// null when the layout lacks that id.
		viewList = AspectAnalyticsUtil.collectLeafViews((ViewGroup)activity.findViewById(R.id.button_bar), viewList);
		
		AspectAnalyticsUtil.attachBehaviorListeners(viewList);
	}



	/**
	 * Retrieves the behavior description for the provided view and shared KeyEvent, which will be used for
	 * tracking user behaviors.
	 * @param view View on which the user interacts with the D-pad center key.
	 * @param keyCode The keycode of the event, used to detect the D-pad center key.
	 * @param event KeyEvent fired, used to detect if the user presses the key.
	 */
	public static void trackKeyEvent(View view, int keyCode, KeyEvent event) {
		// A description is built only for a D-pad center press (ACTION_DOWN) on a CheckBox or a
		// trackable EditText. Every other key event reaches addFieldAnalytics with null.
		String viewDescription = null;
		if(view instanceof CheckBox && keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			viewDescription = AspectAnalyticsUtil.getViewDescription(view);
		} else if(view instanceof EditText && keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(AspectAnalyticsUtil.shouldTrackEditText((EditText)view)) {
				viewDescription = AspectAnalyticsUtil.getViewDescription(view);
			}
		}
		AspectAnalyticsUtil.addFieldAnalytics(viewDescription);
	}
	
	public static void trackFingerprintAuth() {
		AspectAnalyticsUtil.addAttribute("Authentication", "Fingerprint");
	}
	
	public static void trackTouchEvent(View view, MotionEvent motionEvent) {
		String viewDescription = null;
		// Only ACTION_UP counts, so one tap gives one entry rather than one each for down, move
		// and up.
		if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
			if(view instanceof EditText) {
				if(AspectAnalyticsUtil.shouldTrackEditText((EditText)view)) 
				{
					viewDescription = AspectAnalyticsUtil.getViewDescription(view);
				}
			} else if(view instanceof CheckBox || view instanceof Spinner) {
				viewDescription = AspectAnalyticsUtil.getViewDescription(view);
			} else if(view instanceof RelativeLayout) {
				viewDescription = AspectAnalyticsUtil.getViewDescription(view);
			}
		}
		AspectAnalyticsUtil.addFieldAnalytics(viewDescription);
	}
	
	public static void trackAlertButtonClick(DialogInterface dialog,int which) {
		String viewDescription;
		if(dialog instanceof AlertDialog) {
			// getButton resolves the DialogInterface.BUTTON_* constants. Any other value of which
			// is tried as a view id, and nothing is recorded when no such view exists.
			Button b = ((AlertDialog)dialog).getButton(which);
			if(b != null) {
				viewDescription = b.getText().toString();
			} else {
				b = (Button)((AlertDialog)dialog).findViewById(which);
				if(b == null) {
					return;
				}
				viewDescription = b.getText().toString();
			}
			
			if(StringUtil.isNotBlank(viewDescription)) {
				// For example, a button with the text "OK" is recorded as "OK_alert_button". Blank
				// text records nothing.
				viewDescription += "_alert_button";
				AspectAnalyticsUtil.addFieldAnalytics(viewDescription);
			}
		}
	}
	
	
	public static void trackViewClick(View view) {
		String viewDescription = AspectAnalyticsUtil.getViewDescription(view);
		AspectAnalyticsUtil.addFieldAnalytics(viewDescription);
	}

	public static void trackAdapterItemClick(AdapterView<?> view, int position) {
		AspectAnalyticsUtil.addArticleAttributes(view,position);
	}
	
	public static void trackAdapterItemSelection(AdapterView<?> view, View selectView,int position) {
		String viewDescription = null;
		// StylizedListItemView rows are described from the adapter position, and other rows from
		// the selected view.
		if(selectView instanceof StylizedListItemView) {
			viewDescription=AspectAnalyticsUtil.getListItemDescription(view,position);
		}else {
			viewDescription= AspectAnalyticsUtil.getViewDescription(selectView);
		}
		// "Unrecognized widget clicked!" means no description was found, and it is matched
		// ignoring case. viewDescription must be non-null here.
		if(!viewDescription.equalsIgnoreCase("Unrecognized widget clicked!")) {
			ScreenAnalyticsData screen = AspectAnalyticsUtil.getLastVisitedScreen();
			AspectAnalyticsUtil.getLastVisitedScreen();
			// The field goes straight into the last visited screen's list, so that screen must
			// exist.
			screen.fields.add(new FieldAnalyticsData(viewDescription));
		}
	}
	

	public static void trackViewChange(View view) {
		String viewDescription = AspectAnalyticsUtil.getViewDescription(view);
		AspectAnalyticsUtil.addFieldAnalytics(viewDescription);
	}

	public static void trackViewFocus(View view) {
		String viewDescription = AspectAnalyticsUtil.getViewDescription(view);
		AspectAnalyticsUtil.addFieldAnalytics(viewDescription);
	}

	public static void trackTextViewText(View view){
		// The view must contain a TextView with this id. Its text is recorded verbatim as the
		// field.
		TextView textView = (TextView)view.findViewById(R.id.list_selectionlist_textview);
		String viewDescription = (textView.getText().toString());
		AspectAnalyticsUtil.addFieldAnalytics(viewDescription);
	}
	 
	
	public static void trackEvent(String description) {
		AspectAnalyticsUtil.addWebViewUrlAttribute(description);
	}
	

	public static void trackCheckedChange(CompoundButton button) {
		String viewDescription = AspectAnalyticsUtil.getViewDescription(button);
		// Adds directly to the last visited screen, skipping addFieldAnalytics, so a last visited
		// screen must exist.
		AspectAnalyticsUtil.getLastVisitedScreen().fields.add(new FieldAnalyticsData(viewDescription));
	}
	
	public static void trackPageExit() {
		AspectAnalyticsUtil.setLocationEnabled();
		
	}
	
	    public static void trackDialogBuilder(JPDialog.Builder dialog) {
	        if(dialog!=null)
	        	{
	        	
	            // message is turned into a String with toString, so it must be set before this
	            // runs.
	            String errorText = dialog.message.toString();
	            if (errorText != null) {
	                AspectAnalyticsUtil.addErrorAnalytics(errorText);
	            }}
	    }
	
	    public static void trackVerticalDialogBuilder(JPDialog.VerticalButtonDialogBuilder dialog) {
	        if(dialog!=null){
	        String errorText = dialog.message.toString();
	        if (errorText != null) {
	            AspectAnalyticsUtil.addErrorAnalytics(errorText);
	        }}
	    }
	
	public static void trackServiceError(IServiceError serviceError){
		// Only the error code is recorded, not its message.
		AspectAnalyticsUtil.setIServiceErrorCode(serviceError.getCode());
	}
	
	
	public static void trackTextEvent(String content){
        AspectAnalyticsUtil.addErrorAnalytics(content);		
	}

}
