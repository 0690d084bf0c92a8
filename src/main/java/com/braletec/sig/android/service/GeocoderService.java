/*
 * Turns a free-text address into a Location by querying the Google geocoding API. The base URL
 * comes from application properties and the path from URL properties. The coordinates of the first
 * result are wrapped in a GeoLocationResponse.
 */
package com.braletec.sig.android.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.braletec.android.mobilecorelib.util.ApplicationInfo;
import com.braletec.android.mobilecorelib.util.properties.ApplicationProperties;
import com.braletec.android.mobilecorelib.util.properties.UrlProperties;
import com.braletec.sig.android.util.JSONClient;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeocoderService extends JPService {
	public GeocoderService(Context context, ApplicationInfo applicationInfo) {
		super(context, applicationInfo);
	}

	public final GeoLocationResponse geocodeAddress(String address) {
		GeoLocationResponse response = new GeoLocationResponse();
		try {

			// The query sends sensor=true and the address encoded as UTF-8 form data, so "1 Main
			// St" becomes "1+Main+St". A null address fails in URLEncoder and is reported as a
			// fatal error.
			String gUrl = String.format("%s?sensor=%s&address=%s", String.format("%s%s", ApplicationProperties.getInstance(context)
					.getEnvironmentUrl(applicationInfo, "google_apis"), UrlProperties.getInstance(context)
					.properties.getProperty(String.format("environment.URL.%s", "path_geocoder"))), "true", URLEncoder.encode(address, "utf-8"));

			JSONObject jsonObj = JSONClient.fetchJson(applicationInfo, gUrl);
			JSONArray results = jsonObj.optJSONArray("results");
			// A missing or empty results array leaves the location null without adding an error.
			// Callers must check for null as well as for errors. Only the first result is used.
			if (results != null) {
				if (results.length() > 0) {

					JSONObject result = (JSONObject) results.get(0);
					JSONObject locObj = result.getJSONObject("geometry").getJSONObject("location");
					// Save locObj co-ordinates as your location/address

					// the passive provider is only available from API level 8 on
					Location loc;
					// The provider name is only a label on the Location object. It is picked by
					// SDK level, because the passive provider exists only from Froyo on.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
						loc = new Location(LocationManager.PASSIVE_PROVIDER);
					} else {
						loc = new Location(LocationManager.NETWORK_PROVIDER);
					}
					loc.setLatitude(locObj.getDouble("lat"));
					loc.setLongitude(locObj.getDouble("lng"));
					response.setLocation(loc);
				}
			}

		} catch (Exception e) {
			response.addGenericFatalError(e, "Unable to find location for name", context, applicationInfo);
		}

		return response;
	}

	public class GeoLocationResponse extends JPResponse {

		private Location location;

		public Location getLocation() {
			return location;
		}

		public void setLocation(Location pLocation) {
			this.location = pLocation;
		}

	}
}
