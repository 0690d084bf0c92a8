/*
 * Abstract task that adds an email contact, a mobile contact or both through the settings service.
 * Callers build an AddTaskParams with its Builder. runInBackground turns the first params object
 * into a string map, leaving out blank values, and sends it. deliverResult shows a connection
 * dialog for a null response and an error list for a response with errors, and otherwise passes
 * the response to handleAddResponse.
 */
package com.braletec.sig.android.quickpay.task;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickpay.QuickPayAddResponse;
import com.braletec.sig.android.service.quickpay.QuickPaySettingsService;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.fragment.PleaseWaitFragmentTask;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;
import java.util.Hashtable;

public abstract class SettingsAddContactTask<T extends JPFragment> extends PleaseWaitFragmentTask<T, Object, Void, Object> {

	public static class AddTaskParams {

		private final boolean isDefaultContact = false;

		/**
		 * The setters return the builder for chaining, for example new
		 * Builder().setEmail(e).setMobile(m).build().
		 */
		public static class Builder {
			public String email;
			public String mobile;

			public Builder setEmail(String email) {
				this.email = email;
				return this;
			}

			public Builder setMobile(String mobile) {
				this.mobile = mobile;
				return this;
			}

			public AddTaskParams build() {
				return new AddTaskParams(this);
			}
		}

		private final String newEmail;
		private final String newMobile;
		private final String eligibleEmailContactId;
		private final String eligibleMobileContactId;

		public AddTaskParams(Builder builder, byte b) {
			this(builder);
		}

		/**
		 * Copies the builder's values at build time, so later changes to the builder do not affect
		 * the built params.
		 */
		private AddTaskParams(Builder builder) {
			this.newEmail = builder.email;
			this.newMobile = builder.mobile;
			this.eligibleEmailContactId = null;
			this.eligibleMobileContactId = null;
		}
	}

	protected abstract void handleAddResponse(QuickPayAddResponse response);

	@Override
	protected final Serializable runInBackground(Object[] objParams) {
		// Only the first element is read, and the array must really be an AddTaskParams[] for the
		// cast to succeed.
		AddTaskParams[] taskParams = (AddTaskParams[]) objParams;
		// Hashtable throws on a null value, so the optional fields are put only after isNotBlank
		// accepts them.
		Hashtable<String, String> params = new Hashtable<String, String>();
		JPServiceRegistry registry = CoreUtil.getServiceRegistry();
		BaseApplication application = BaseApplication.getInstance();
		BaseApplication application1 = BaseApplication.getInstance();
		if (registry.quickPaySettingsService == null) {
			registry.quickPaySettingsService = new QuickPaySettingsService(application, application1);
		}
		QuickPaySettingsService settingsService = registry.quickPaySettingsService;
		boolean isDefault = taskParams[0].isDefaultContact;

		// This key is always present, as the text "true" or "false".
		params.put("isDefaultContact", String.valueOf(isDefault));
		if (StringUtil.isNotBlank(taskParams[0].newEmail)) {
			params.put("newEmail", taskParams[0].newEmail);
		}
		if (StringUtil.isNotBlank(taskParams[0].newMobile)) {
			params.put("newMobile", taskParams[0].newMobile);
		}
		if (StringUtil.isNotBlank(taskParams[0].eligibleEmailContactId))
			params.put("eligibleEmailContactId", String.valueOf(taskParams[0].eligibleEmailContactId));

		if (StringUtil.isNotBlank(taskParams[0].eligibleMobileContactId))
			params.put("eligibleMobileContactId", String.valueOf(taskParams[0].eligibleMobileContactId));

		// The response is returned as is; deliverResult does the null and error checks.
		QuickPayAddResponse response = settingsService.addSettingsContact(params);

		return response;
	}

	@Override
	protected final void deliverResult(Object result) {
		QuickPayAddResponse response = (QuickPayAddResponse) result;

		// A null response is shown as a failure to connect, so handleAddResponse only ever sees
		// non-null responses without errors.
		if (response == null) {
			UiHelper.showUnableToConnectDialog(this.fragment.getActivity());
		} else if (response.hasErrors()) {
			UiHelper.showErrorListDialog(this.fragment.getActivity(), response.getErrors());
		} else {
			handleAddResponse(response);
		}
	}
}
