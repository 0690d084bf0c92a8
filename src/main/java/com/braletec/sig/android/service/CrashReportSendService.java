/*
 * Holds a JSON content type string and an HttpUrlConnectionHelper, which the constructor builds
 * from the application and exposes through the public httpClient field.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.util.HttpUrlConnectionHelper;

public class CrashReportSendService extends JPService {
	private final String contentType = "application/json; charset=utf-8";

	public HttpUrlConnectionHelper httpClient;

	public CrashReportSendService(Context context, ChaseApplication application) {
		super(context, application);
		httpClient = new HttpUrlConnectionHelper(application);
	}
}
