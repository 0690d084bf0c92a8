/*
 * Background task that verifies an enrollment contact. The params carry a data type and then a
 * contact value, the shared enrollment service is created in the registry on first use, and the
 * response is cast and handed to the callback.
 */
package com.braletec.sig.android.quickpay.task;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.domain.quickpay.QuickPayEnrollmentVerifyContactResponse;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickpay.QuickPayEnrollmentService;
import com.braletec.sig.android.uicore.fragment.PleaseWaitCallbackFragmentTask;
import com.braletec.sig.android.uicore.util.CoreUtil;

public class ContactVerifyTask extends PleaseWaitCallbackFragmentTask {

	private String contactValue;

	@Override
	protected final JPResponse runInBackground(Object[] params) {

		// The params array must really be a String[] with at least two entries, or the cast or the
		// indexing throws.
		String[] preparedParams = (String[]) params;
		String dataType = preparedParams[0];
		this.contactValue = preparedParams[1];

		JPServiceRegistry registry = CoreUtil.getServiceRegistry();
		BaseApplication application = BaseApplication.getInstance();
		BaseApplication application1 = BaseApplication.getInstance();
		// The service is stored in the shared registry, so later tasks reuse the same instance.
		if (registry.quickPayEnrollmentService == null) {
			registry.quickPayEnrollmentService = new QuickPayEnrollmentService(application, application1);
		}
		return registry.quickPayEnrollmentService.verifyEnrollmentContact(dataType, contactValue);
	}

	@Override
	protected final void deliverResult(Object result) {
		QuickPayEnrollmentVerifyContactResponse response = (QuickPayEnrollmentVerifyContactResponse) result;
		this.callback.handleResult(response);
	}
}
