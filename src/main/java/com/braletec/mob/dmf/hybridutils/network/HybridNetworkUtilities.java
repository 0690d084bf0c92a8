/*
 * Checks URLs against a host allow-list and copies cookies from a java.net CookieManager into the
 * WebView cookie store. Every domain that receives a cookie is also tagged with the channel id
 * held by a CookieSynchronizer.
 */
package com.braletec.mob.dmf.hybridutils.network;

import android.net.Uri;
import android.webkit.CookieSyncManager;

import com.braletec.android.mobilecorelib.util.BaseApplication;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.List;

public class HybridNetworkUtilities {
	
	public DmfCacheManager cacheManager = null;
	private CookieSynchronizer cookieSynchronizer = null;
	private String baseUrl = null;
	
	public HybridNetworkUtilities(String channelId) {
		cacheManager = DmfCacheManager.getInstance();
		cookieSynchronizer = new CookieSynchronizer(channelId);
	}

	public static boolean isAllowedUrl(String urlStr, List<String> allowedHostNames) {

		if (urlStr == null) {
			return false;
		}

		try {
			Uri uri = Uri.parse(urlStr);
			String host = uri.getHost();
			if (uri.isRelative()) {
				return true;
			} else if (uri.getScheme().equals("jpmc")) {
				return true;
			} else if (host == null) {
				return false;
			} else if (allowedHostNames.contains(host.toLowerCase())) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}

		return false;
	}
	
	/**
	 * For each cookie with domain d, two writes go to d: "name=value" first, then
	 * "channel-id=<id>", so the channel-id write repeats once per cookie on a shared domain. The
	 * sync step runs only after all writes.
	 */
	public final void syncCookies(BaseApplication appInstance, CookieManager cookieManager) {
 		String domain = null;
 		android.webkit.CookieManager manager = android.webkit.CookieManager.getInstance();
 		List<HttpCookie> nativeCookies = cookieManager.getCookieStore().getCookies();
 		for (HttpCookie cookie : nativeCookies) {
 			domain = cookie.getDomain();
 			manager.setCookie(domain,cookie.getName() + '='	+ cookie.getValue());		
 			// channel-id goes to each domain a native cookie goes to.
 			manager.setCookie(domain, "channel-id=" + cookieSynchronizer.channelId);
 			manager.getCookie(domain);
 		}

   		// createInstance must run before getInstance, which throws if no instance exists yet.
   		CookieSyncManager.createInstance(appInstance);
   		CookieSyncManager.getInstance().sync();
	}
	
}
