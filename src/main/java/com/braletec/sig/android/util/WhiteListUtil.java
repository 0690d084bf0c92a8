package com.braletec.sig.android.util;

import android.net.Uri;

import com.braletec.android.mobilecorelib.util.properties.ApplicationProperties;
import com.braletec.mob.dmf.hybridutils.network.HybridNetworkUtilities;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.MobileInitData;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class WhiteListUtil {

	/**
	 * Stores data as the application's mobile init data; null loads the app's own init data, but
	 * only when no init data is loaded yet.
	 */
	public static synchronized void loadMobileInitData(MobileInitData data) {
		ChaseApplication application = ChaseApplication.getInstance();
		if (data != null) {
			application.mobileInitData = data;
		} else if (application.mobileInitData == null) {
			loadWhiteList();
		}
	}

	public static void updateWhiteList(MobileInitData data) {
		loadMobileInitData(data);
	}

	public static void loadWhiteLists(MobileInitData data) {
		loadMobileInitData(data);
	}

	/**
	 * The app fetches no init data from a server: events, rating prompt, location settings and
	 * root check channels come from the asset mobile_init_data.json, with _HOST_AND_PORT_ replaced
	 * by the host override; the web view and hybrid host whitelists are the lowercased hosts of the
	 * current environment in environment_config.properties, with the host override applied.
	 */
	public static synchronized void loadWhiteList() {
		ChaseApplication application = ChaseApplication.getInstance();
		String prefix = "environment." + application.getEnvironmentName() + ".";
		List<String> hosts = new ArrayList<String>();
		for (String name : ApplicationProperties.getInstance(application).properties.stringPropertyNames()) {
			if (name.startsWith(prefix)) {
				String host = Uri.parse(application.getEnvironmentValue(name.substring(prefix.length()))).getHost();
				if (host != null && !hosts.contains(host.toLowerCase())) {
					hosts.add(host.toLowerCase());
				}
			}
		}
		MobileInitData data;
		try (InputStream in = application.getAssets().open("mobile_init_data.json"); Scanner scanner = new Scanner(in, "UTF-8")) {
			String json = scanner.useDelimiter("\\A").next();
			String host = application.getHostAndPort();
			data = new Gson().fromJson(host == null ? json : json.replace("_HOST_AND_PORT_", host), MobileInitData.class);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		MobileInitData.Whitelists whitelists = data.new Whitelists(hosts);
		whitelists.setHybridInternalHostList(hosts);
		data.setWhitelists(whitelists);
		application.mobileInitData = data;
	}

	/** Relative urls, the app's own jpmc urls and urls whose host is whitelisted. */
	public static boolean isWhiteListed(String url) {
		loadMobileInitData(null);
		return HybridNetworkUtilities.isAllowedUrl(url,
				ChaseApplication.getInstance().mobileInitData.getWhitelists().getWebViewDomainWhiteList());
	}

	/** App urls (jpmc scheme) carry commands to the app in their path, not pages. */
	public static boolean isAppUrl(String url) {
		return url != null && "jpmc".equals(Uri.parse(url).getScheme());
	}
}
