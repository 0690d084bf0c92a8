/*
 * Base fragment that requires a JPActivity host and routes please-wait, error and CSRF handling to
 * it. onAttach captures the activity, its intent extras and the application. onResume and onPause
 * toggle the resumed flag that FragmentTask checks before delivering results, register with the
 * event bus and report screen entry and exit to analytics. executeTask builds a task by
 * reflection, wires it to this fragment and runs it unless an earlier task is still running.
 */
package com.braletec.sig.android.uicore.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.uicore.IAnalyticsDataAgent;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.uicore.task.AsyncTaskCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class JPFragment extends Fragment implements IAnalyticsDataAgent {

	/**
	 * Thrown from onAttach when the host is null or not a JPActivity, so the cast that follows
	 * there cannot fail.
	 */
	public static class JPActivityAttachException extends RuntimeException {

		public JPActivityAttachException(final String message) {
			super(message);
		}
	}


	// THIS FRAGMENT HAS BEEN STARTED AND HAS RESUMED.
	public boolean resumed = false;


	/**
	 * Intent extras of the host activity, read once in onAttach; null when the intent carries
	 * none.
	 */
	protected Bundle extras = null;

	protected JPActivity activity = null;

	protected ChaseApplication application = null;

	protected JPServiceRegistry serviceRegistry = null;

	// ===========================================
	// ========== Attributes ==========
	// ===========================================
	protected boolean enabled = true;
	/**
	 * Held weakly so a finished task can be collected; a cleared reference counts as no task
	 * running.
	 */
	private WeakReference<FragmentTask> taskRef;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onPause() {
		// The finally block keeps the analytics exit report even if super.onPause or unregistering
		// throws.
		try {
			super.onPause();
			// Cleared first, so tasks that finish from now on skip deliverResult.
			this.resumed = false;
			com.braletec.sig.android.uicore.BusProvider.getBus().unregister(this);
		} finally{
			BehaviorAnalyticsAspect.aspectOf();
			BehaviorAnalyticsAspect.trackFragmentExit(this);
		}
	}

	@Override
	public void onResume() {
		try{
			super.onResume();
			this.resumed = true;
			// Dialog and calendar answers come on the bus: every fragment listens while it is resumed.
			com.braletec.sig.android.uicore.BusProvider.getBus().register(this);
		} finally {
			BehaviorAnalyticsAspect.aspectOf();
			BehaviorAnalyticsAspect.trackFragment(this);
		}
	}

	@Override
	public final void onAttach(final Activity activity) {
		super.onAttach(activity);
		if (activity == null || !(activity instanceof JPActivity)) {
			throw new JPActivityAttachException("Unable to attach fragment : make sure the activity is an instance of JPActivity");
		}

		// activity is only set from here on, and handleCsrfFailure and the please-wait and error
		// methods dereference it.
		this.activity = (JPActivity) activity;
		this.extras = activity.getIntent().getExtras();

		this.application = (ChaseApplication) activity.getApplication();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Subclasses that override this must call super, or their views keep the default typeface.
		applyTypeface(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public final void handleCsrfFailure() {
		// FragmentTask.doInBackground calls this when the background call hits a CSRF token
		// failure.
		activity.onCsrfTokenFailure(false);
	}


	public final void hidePleaseWait() {
		activity.hidePleaseWait();
	}

	public final void showPleaseWait() {
		activity.showPleaseWait(false);
	}

	public final void showGenericError() {
		activity.showGenericError(R.string.technical_difficulties_generic_message);
	}

	public final void showServiceErrors(List<IServiceError> errors) {
		activity.showServiceErrors(errors);
	}


	public final void showRetryError() {
		activity.showRetryError(R.string.technical_difficulties_retry_message);
	}

	public final JPActivity getJpActivity() {
		return activity;
	}

	/*
		 * Convenience methods
		 */
	protected static void setClickListenerById(final View view, final int resId, final View.OnClickListener listener) {
		view.findViewById(resId).setOnClickListener(listener);
	}

	/**
	 * Convenience Method used for hiding keyboard objects
	 */
	public void hideKeyboard() {
		// getActivity() must be non-null here, so call this only while attached.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getActivity().getWindow().getCurrentFocus();
		if (view != null) {
			IBinder iBinder = view.getWindowToken();
			// With no focused view or no window token there is no keyboard to hide, so nothing
			// happens.
			if (imm != null && iBinder != null){
				imm.hideSoftInputFromWindow(iBinder, 0);
			}
		}
	}

	private void clearErrorsRecursive(View view) {
		// Walks the tree depth first and, for each TextView, clears its error message and all four
		// compound drawables; the root view itself is never cleared, only its descendants.
		if (view != null && view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View childView = viewGroup.getChildAt(i);
				if (childView instanceof TextView) {
					((TextView) childView).setError(null);
					((TextView) childView).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				if (childView instanceof ViewGroup) {
					clearErrorsRecursive(childView);
				}
			}
		}
	}


	protected final void clearErrors() {
		// Does nothing before a view exists, since getView() is then null.
		clearErrorsRecursive(getView());
	}

	protected final <Params> void executeTask(Class<?> taskClass, Params... params) {
		// Passes a null callback, so a PleaseWaitCallbackFragmentTask started this way gets none.
		executeTask(taskClass, null, params);
	}

	/**
	 * As above; a PleaseWaitCallbackFragmentTask gets the callback it hands its response to.
	 */
	protected final <Params> void executeTask(Class<?> taskClass, AsyncTaskCallback callback, Params... params) {

		FragmentTask task = null;
		try {
			// taskClass needs an accessible no-argument constructor; a missing one or an abstract
			// class surfaces as a RuntimeException, and a class that is not a FragmentTask fails
			// the cast.
			task = (FragmentTask) taskClass.newInstance();
			task.fragment = this;
			if (task instanceof PleaseWaitCallbackFragmentTask) {
				((PleaseWaitCallbackFragmentTask) task).callback = callback;
			}
		} catch (java.lang.InstantiationException ex) {
			throw new RuntimeException(ex);
		} catch (IllegalAccessException iaex) {
			throw new RuntimeException(iaex);
		}

		// Only one task runs at a time: if the last one is still pending or running, the new task
		// is never executed, and its params and callback are lost.
		if (taskRef == null || taskRef.get() == null || taskRef.get().getStatus().equals(AsyncTask.Status.FINISHED)) {
			this.taskRef = new WeakReference<FragmentTask>(task);
			task.execute(params);
		}

	}


	/**
	 * Returns true if this screen is enabled.
	 */
	public final boolean isEnabled() {
		return this.enabled;
	}

	// ===========================================
	// ========== Methods and overrides ==========
	// ===========================================

	@Override
	public final String getVersion() {
		// Returns the three-letter ISO 639 code of the default locale's language, for example
		// "eng" for English.
		return Locale.getDefault().getISO3Language();
	}

	@Override
	public String getScreenName() {
		// Uses the first ScreenDetail value when there is one: values {"A","B"} give "A". With no
		// annotation or an empty array, the class's simple name is used.
		String[] screenNames = getScreenNames();
		if (screenNames != null && screenNames.length > 0) {
			return getScreenNames()[0];
		}
		return getClass().getSimpleName();
	}

	@Override
	public String getSessionId() {
		return ChaseApplication.getInstance().getSessionId();
	}

	public final String[] getScreenNames() {
		// Screen names are taken from the ScreenDetail annotation on the fragment class.
		ScreenDetail screenDetailConfig = this.getClass().getAnnotation(ScreenDetail.class);
		if (screenDetailConfig == null) {
			return null;
		} else {
			return screenDetailConfig.values();
		}
	}

	public final String getSecureUri() {
		// Appends the segment and a trailing slash to a fixed scheme and host; with the default
		// segment the result ends in "secure/".
		final StringBuilder builder = new StringBuilder("bankapp://m.bank.example/");
		return builder.append(this.getUrlSegment()).append("/").toString();
	}

	@Override
	public final boolean isAnalyticsEnabled() {
		return true;
	}

	public String getUrlSegment() {
			return "secure";
	}

	@Override
	public final HashMap getAnalyticsData() {
		return null;
	}

	private void applyTypeface(View view) {

		// A null view is skipped, and so is a WebView together with everything inside it.
		if(view == null || view instanceof WebView) {
			return;
		}


		TextView textView;

		if(view instanceof  TextView) {
			textView = (TextView) view;
			// The typeface is looked up by name in the host activity's font factory on each call,
			// so activity must already be set by onAttach.
			textView.setTypeface(activity.customFontFactory.typefaces.get("OpenSans-Regular"));

		} else if(view instanceof ViewGroup) {

			ViewGroup viewGroup = (ViewGroup) view;

			// Children are visited last to first; nested groups recurse, and other views that are
			// not text are left alone.
			for(int i = viewGroup.getChildCount() - 1 ; i >= 0; i--) {

				View childView = viewGroup.getChildAt(i);

				if(childView == null || childView instanceof WebView) {
					continue;
				}

				if(childView instanceof ViewGroup) {
					applyTypeface(childView);
				} else if(childView instanceof TextView) {
					textView = (TextView) childView;
					textView.setTypeface(activity.customFontFactory.typefaces.get("OpenSans-Regular"));
				}
			}
		}
	}
}
