/*
 * Supports the wire agreement screens. createIndentedText formats the warning text as HTML for a
 * dialog. ShowWireAgreementTask fetches "wireAgreement.txt" through a content service and opens
 * ManagedContentActivity with the result. The task is generic over the activity type so each
 * screen can declare its own concrete subclass, as WireAddVerifyActivity does.
 */
package com.braletec.sig.android.activity.wire;

import android.content.Context;
import android.content.Intent;

import com.braletec.android.mobilecorelib.util.ApplicationInfo;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.activity.ManagedContentActivity;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.ServiceRegistryBuilder;
import com.braletec.sig.android.service.content.ContentResponse;
import com.braletec.sig.android.service.content.ContentService;
import com.braletec.sig.android.uicore.util.UiHelper;

public class WireAgreementHelper {

	/**
	 * The wire agreement warning text with every line indented; the dialog reads it as HTML, so
	 * the indent is made of non-breaking spaces and line breaks of br tags.
	 */
	public static String createIndentedText(String text) {
		// Example: "Line one\nLine two" becomes four &#160; entities, "Line one", "<br/>", four
		// more entities, then "Line two". A null text throws a NullPointerException.
		return "&#160;&#160;&#160;&#160;" + text.replace("\n", "<br/>&#160;&#160;&#160;&#160;");
	}

	public abstract static class ShowWireAgreementTask<T extends JPActivity>
			extends
				PleaseWaitTask {

		@Override
		protected final Object runInBackground(Object... params) {
			// The wire service is built only to borrow its context and application info for the
			// content service.
			JPService service = ((ChaseApplication) this.activity
					.getApplication()).getServiceRegistry()
					.createWireService(
							ChaseApplication.getInstance()
									.getApplicationContext(),
							ChaseApplication.getInstance());
			// The registry from ServiceRegistryBuilder is shared, so a content service created
			// here stays in its field and is reused by later fetches through the same registry.
			JPServiceRegistry registry = ServiceRegistryBuilder.getRegistry();
			Context context = service.context;
			ApplicationInfo info = service.applicationInfo;
			// the content service is created on first use
			if (registry.contentService == null) {
				registry.contentService = new ContentService(context, info);
			}
			return registry.contentService.fetchContent("wireAgreement.txt", false);
		}

		@Override
		protected final void onTaskComplete(Object result) {
			ContentResponse contentResponse = (ContentResponse) result;
			// On success the fetched content opens in ManagedContentActivity, with
			// managed_content_text_6 used as both speedbump id and view title; the please-wait
			// dialog is dismissed in either case.
			if (contentResponse.hasFatalErrors()) {
				UiHelper.showErrorListDialog(
						this.activity,
						contentResponse.getErrorMessages());
			} else {
				Intent intent = new Intent(this.activity,
						ManagedContentActivity.class);
				intent.putExtra("content", contentResponse.getContent());
				intent.putExtra("speedbump_id", R.string.managed_content_text_6);
				intent.putExtra("viewTitle", R.string.managed_content_text_6);
				this.activity.startActivity(intent);
			}
			UiHelper
					.dismissPleaseWaitDialog(this.activity);
		}
	}
}
