/*
 * Checks for a splash notice. getSplash builds the URL from the gwo root given by getGwoUrl(true)
 * plus the path_splash property, sends the default parameters through executeAndParse, and returns
 * a SplashResponse. Any exception becomes a generic fatal error on an empty response.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.android.mobilecorelib.util.properties.UrlProperties;
import com.braletec.sig.android.ChaseApplication;

import java.util.Hashtable;

/**
 * Wrapper for splash REST service calls
 */
public class SplashService extends JPService {
	
	public SplashService(final Context context, final ChaseApplication application ) {
		super(context, application);
	}
	
	public final SplashResponse getSplash() {
		SplashResponse jpResponse = new SplashResponse();

		try {
			String root = getGwoUrl(true);
			final UrlProperties properties = UrlProperties.getInstance(context);
			// The property key is environment.URL.path_splash.
			String path = properties.properties.getProperty(String.format("environment.URL.%s", "path_splash"));
			String gatewayOverride = String.format("%s%s", root, path);

			// get parameters
			Hashtable<String, String> params = JPService.getDefaultParams(this.applicationInfo);

			jpResponse = executeAndParse(applicationInfo, gatewayOverride, params, jpResponse.getClass());

		} catch (Exception e) {
			jpResponse.addGenericFatalError(e, "Failed to check for splash", this.context, this.applicationInfo);
		}

		return jpResponse;
	}
}
