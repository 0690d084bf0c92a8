/*
 * Resolves four endpoint URLs once, at construction, from a base URL and names looked up in the
 * app's URL properties.
 */
package com.braletec.sig.android.service.movemoney;

import android.content.Context;

import com.braletec.android.mobilecorelib.util.properties.BaseProperties;
import com.braletec.android.mobilecorelib.util.properties.UrlProperties;

public class ServiceURL {

	/**
	 * cancelUrl and listUrl are public; editUrl and addUrl are package-private, so they can only
	 * be read from within this package.
	 */
	public String	cancelUrl;
	String			editUrl;
	String			addUrl;
	public String	listUrl;

	public ServiceURL(Context ctx, String baseUrl, String cancelUrlName, String editUrlName, String addUrlName,
			String listUrlName) {
		// Each url is the base url followed by the configured path for its name
		BaseProperties urlProps = UrlProperties.getInstance(ctx);
		// Example: a cancel name of transfer.cancel reads the key environment.URL.transfer.cancel
		// and appends its value to baseUrl.
		this.cancelUrl = baseUrl
				+ urlProps.properties.getProperty(String.format("environment.URL.%s", cancelUrlName));
		this.editUrl = baseUrl
				+ urlProps.properties.getProperty(String.format("environment.URL.%s", editUrlName));
		this.addUrl = baseUrl
				+ urlProps.properties.getProperty(String.format("environment.URL.%s", addUrlName));
		this.listUrl = baseUrl
				+ urlProps.properties.getProperty(String.format("environment.URL.%s", listUrlName));
	}
}
