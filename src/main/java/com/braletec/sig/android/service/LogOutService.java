/*
 * A JPService with only the inherited constructor; it defines no requests of its own.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;

public class LogOutService extends JPService {

	public LogOutService(Context context, ChaseApplication applicationInfo) {
		super(context, applicationInfo);
	}
}
