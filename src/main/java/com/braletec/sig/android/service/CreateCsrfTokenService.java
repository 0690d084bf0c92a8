/*
 * Calls the gateway's token-refresh endpoint after copying an SMSESSION cookie value onto the
 * cookie store. The value is taken from the cookies stored for the auth host and written onto the
 * first SMSESSION cookie in the whole store. The reply to the request is not read; the returned
 * GenericResponse only records an exception.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.android.mobilecorelib.util.ApplicationInfo;
import com.braletec.android.mobilecorelib.util.properties.ApplicationProperties;
import com.braletec.sig.android.util.JSONClient;

import java.net.HttpCookie;
import java.net.URI;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class CreateCsrfTokenService extends JPService {
	public CreateCsrfTokenService(Context context, ApplicationInfo applicationInfo) {
		super(context, applicationInfo);
	}

	public final GenericResponse refreshCsrfToken() {
		final String url = this.getGatewayUrl("path_stepup_auth_refresh_token");
		final ApplicationProperties props = ApplicationProperties.getInstance(this.context);
		final URI authURI = URI.create(props.getEnvironmentUrl(this.applicationInfo, "auth"));
		String cookieString = null;
		Iterator<URI> uriIt = this.applicationInfo.getCookieManager().getCookieStore().getURIs().iterator();
		List<HttpCookie> cookies = null;
		// Takes the cookies of the first stored URI whose host contains the auth host as a
		// substring, and stops there even if later URIs also match.
		while (uriIt.hasNext()) {
			URI uri = uriIt.next();
			if (uri.getHost().contains(authURI.getHost())) {
				cookies = this.applicationInfo.getCookieManager().getCookieStore().get(uri);
				break;
			}
		}

		if (cookies != null && !cookies.isEmpty()) {
			for (HttpCookie cookie : cookies) {
				// Matching is by substring, so any cookie whose name contains SMSESSION counts,
				// and only the first one found is used.
				if (cookie.getName().contains("SMSESSION")) {
					cookieString = cookie.getValue();
					break;
				}
			}
		}

		List<HttpCookie> allCookies = this.applicationInfo.getCookieManager().getCookieStore().getCookies();

		// When no value was found above, the stored cookie values are left as they are.
		for (int i = 0; i < allCookies.size(); i++) {
			if (cookieString != null && allCookies.get(i).getName().contains("SMSESSION")) {
				allCookies.get(i).setValue(cookieString);
				break;
			}
		}

		// The cookie handling above runs outside the try, so exceptions there reach the caller
		// instead of this response.
		GenericResponse response = new GenericResponse();
		try {
			Hashtable<String, String> params = getDefaultParams(this.applicationInfo);
			JSONClient.fetchJsonString(this.applicationInfo, url, params);
		} catch (Exception e) {
			response.addGenericFatalError(e, "Unexpected error.", this.context, this.applicationInfo);
		}
		return response;
	}
}
