/*
 * Keeps the server session alive. keepSessionAlive starts a KeepAliveTask, which on a background
 * thread posts the default parameters to the keep-alive gateway path through
 * HttpUrlConnectionHelper. A ChaseException from the post is swallowed.
 */
package com.braletec.sig.android.service;

import android.content.Context;
import android.os.AsyncTask;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.util.ChaseException;
import com.braletec.sig.android.util.HttpResponse;
import com.braletec.sig.android.util.HttpUrlConnectionHelper;

import java.util.Hashtable;

/**
 * Holds the context and application that KeepAliveTask uses to post the keep-alive
 * request.
 */
public class SessionKeepAliveService extends JPService {

	public SessionKeepAliveService(Context context, ChaseApplication application) {
		super(context, application);
	}

	/**
	 * Posts the keep-alive request in the background.
	 */
	public final void keepSessionAlive() {
		// Returns at once; the task keeps the service only to read its applicationInfo and its
		// gateway URL.
		new KeepAliveTask(this).execute();
	}

	public static class KeepAliveTask extends AsyncTask
	{
		private SessionKeepAliveService service;

		public KeepAliveTask(SessionKeepAliveService service)
		{
			super();

			this.service = service;
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			return keepAlive();
		}

		private Integer keepAlive() {
			try {
				HttpUrlConnectionHelper connection = new HttpUrlConnectionHelper(service.applicationInfo);
				String gatewayOverride = service.getGatewayUrl("path_keep_alive");

				// get parameters
				Hashtable<String, String> params = JPService.getDefaultParams(service.applicationInfo);

				String responseString = null;

				// The body is the Hashtable's toString text, such as {a=1, b=2}, not a
				// form-encoded string, and its key order is not fixed.
				HttpResponse response = connection.sendPost(gatewayOverride, params.toString(), connection.contentType, true);

				if (response != null) {
					responseString = response.content;
				}

				if (responseString != null) {
					if (responseString.trim().equals("{}")) {
						return 0;
					}
				}

			} catch (ChaseException e) {
				// ignore
			}
			return 0;
		}
	}
}
