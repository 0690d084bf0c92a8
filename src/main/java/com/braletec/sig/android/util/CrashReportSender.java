/*
 * Receives crash reports as JSON strings, keeps the latest one, and posts it to a fixed analytics
 * endpoint through the HTTP client of a send service created in the constructor.
 */
package com.braletec.sig.android.util;

import android.content.Context;

import com.braletec.mob.dmf.cax.handle.CaxRecipient;
import com.braletec.mob.dmf.cax.util.CaxLogger;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.service.CrashReportSendService;

public class CrashReportSender implements CaxRecipient {

	private CrashReportSendService sendService;
	private String jsonCrashReport;
	private CaxLogger logger;

	public CrashReportSender(Context context, ChaseApplication application) {
		 sendService = new CrashReportSendService(context, application);
		 logger = CaxLogger.getInstance();
	}

	@Override
	public void postCrashReport(String jsonCrashReport) {
		this.jsonCrashReport = jsonCrashReport;
		try {
			// Exceptions from the post are swallowed by the inner catch; only Errors and other
			// non-Exception throwables reach the outer catch and are logged.
			try {
				sendService.httpClient.sendPost("https://analytics.bank.example/events/analytics/public/v2/events/android",
						this.jsonCrashReport, "application/json; charset=utf-8", true);
			} catch (Exception e) {
				// failures while sending are ignored
			}
		} catch (Throwable t) {
			logger.e("CRP_LOG", "Crash report not sent", t);
		}
	}

	@Override
	public String getJsonCrashReport() {
		return jsonCrashReport;
	}
}
