package com.braletec.sig.android.service.movemoney;

import android.content.Context;

import com.braletec.android.mobilecorelib.util.properties.BaseProperties;
import com.braletec.android.mobilecorelib.util.properties.UrlProperties;

public class ServiceURL {

	public String	firstUrl;
	String			secondUrl;
	String			thirdUrl;
	public String	fourthUrl;

	public ServiceURL(Context ctx, String baseUrl, String firstUrlName, String secondUrlName, String thirdUrlName,
			String fourthUrlName) {
		// Each url is the base url followed by the configured path for its name
		BaseProperties urlProps = UrlProperties.getInstance(ctx);
		// The property key is "environment.URL." plus the name, e.g. "transfer" becomes
		// "environment.URL.transfer". No separator is inserted. A missing property makes the url
		// end in "null".
		this.firstUrl = baseUrl
				+ urlProps.properties.getProperty(String.format("environment.URL.%s", firstUrlName));
		this.secondUrl = baseUrl
				+ urlProps.properties.getProperty(String.format("environment.URL.%s", secondUrlName));
		this.thirdUrl = baseUrl
				+ urlProps.properties.getProperty(String.format("environment.URL.%s", thirdUrlName));
		this.fourthUrl = baseUrl
				+ urlProps.properties.getProperty(String.format("environment.URL.%s", fourthUrlName));
	}
}
