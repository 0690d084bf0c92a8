package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;

/**
 * Holds the context and application that SessionKeepAliveService$1 uses to post the keep-alive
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
		new SessionKeepAliveService$1(this).execute();
	}
}
