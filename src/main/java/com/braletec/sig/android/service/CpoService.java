/*
 * Builds web URLs under the environment's cpo base URL by joining three pieces: the base, a path
 * looked up by key in the URL properties, and a fixed query and fragment that pick the page to
 * open. Nothing is fetched; callers only get the string back.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.android.mobilecorelib.util.properties.ApplicationProperties;
import com.braletec.android.mobilecorelib.util.properties.UrlProperties;
import com.braletec.sig.android.ChaseApplication;

public class CpoService extends JPService {

	public CpoService(Context context, ChaseApplication applicationInfo) {
	    super(context, applicationInfo);
	}

	public final String getMyProfileUrl() {
	    final ApplicationProperties props = ApplicationProperties.getInstance(this.context);
	    final String cpoEnvUrl = props.getEnvironmentUrl(this.applicationInfo, "cpo");
	    final UrlProperties urlProps = UrlProperties.getInstance(this.context);
	    final String path = urlProps.properties.getProperty(String.format("environment.URL.%s", "path_cpo_my_profile"));

	    return cpoEnvUrl + path + "?hybridBundle=profile#/dashboard/profile/menu/index";
	}

	public final String getOnboardingUrl(String appFeatureKey) {
	    String productType = "";
	    // Three feature keys choose a product type; for example, onboarding_taxable gives
	    // productType=IND. Any other key leaves the suffix empty, so the bare onboarding path is
	    // returned, and a null key throws NullPointerException.
	    if (appFeatureKey.equals("onboarding_roth_ira")) {
	        productType = "?productType=ROTH&lobSegment=CWM&hybrid=true#/dwm/customerInfo/index/index";
        } else if (appFeatureKey.equals("onboarding_taxable")) {
            productType = "?productType=IND&lobSegment=CWM&hybrid=true#/dwm/customerInfo/index/index";
        } else if (appFeatureKey.equals("onboarding_traditional_ira")) {
            productType = "?productType=BIRA&lobSegment=CWM&hybrid=true#/dwm/customerInfo/index/index";
        }
	    final ApplicationProperties props = ApplicationProperties.getInstance(this.context);
        final String cpoEnvUrl = props.getEnvironmentUrl(this.applicationInfo, "cpo");
        final UrlProperties urlProps = UrlProperties.getInstance(this.context);
        final String path = urlProps.properties.getProperty(String.format("environment.URL.%s", "path_cpo_onboarding"));

        // A missing path property comes back null from getProperty, and string concatenation
        // writes it as the text null.
        return cpoEnvUrl + path + productType;
	}
}
