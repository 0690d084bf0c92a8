/*
 * Background task that asks the enrollment service to resend a code for a data type and value,
 * always with the resend flag set, and passes the resend response to the callback.
 */
package com.braletec.sig.android.quickpay.task;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.domain.quickpay.QuickPayEnrollmentResendResponse;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickpay.QuickPayEnrollmentService;
import com.braletec.sig.android.uicore.fragment.PleaseWaitCallbackFragmentTask;
import com.braletec.sig.android.uicore.util.CoreUtil;

public class MFAResendCodeTask extends PleaseWaitCallbackFragmentTask {

	@Override
	protected final JPResponse runInBackground(Object[] params) {

		// Expects a String[] of at least two entries: the data type first, then the updated value.
		String[] preparedParams = (String[]) params;
		String dataType = preparedParams[0];
		String updatedMFAValue = preparedParams[1];
		boolean isMFAResend = true;

		JPServiceRegistry registry = CoreUtil.getServiceRegistry();
		BaseApplication application = BaseApplication.getInstance();
		BaseApplication application1 = BaseApplication.getInstance();
		// Created lazily and kept in the shared registry, where the contact verify task also looks
		// for it.
		if (registry.quickPayEnrollmentService == null) {
			registry.quickPayEnrollmentService = new QuickPayEnrollmentService(application, application1);
		}
		return registry.quickPayEnrollmentService.resendEnrollmentCode(dataType, updatedMFAValue, isMFAResend);
	}

	@Override
	protected final void deliverResult(Object result) {
		QuickPayEnrollmentResendResponse response = (QuickPayEnrollmentResendResponse) result;
		this.callback.handleResult(response);
	}
}
