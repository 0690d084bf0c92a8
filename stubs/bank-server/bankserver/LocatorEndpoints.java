/*
 * Branch and ATM locator endpoints of the bank server, written from the app's callers: the branches and ATMs of
 * data "branches" (name, locType, address, city, state, zip, phone, lat, lng, lobbyHrs, driveUpHrs, …) nearest to
 * the point asked for, within data "locatorRadiusMiles", and a geocoder (the google_apis host's "/geocoder") that
 * finds an address by the zip code or city of the bank's own locations.
 */
package bankserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocatorEndpoints {

    static void install(BankServer server) {
        server.route("/branch_locate", request -> {
            List<JsonObject> near = nearest(server.data, Double.parseDouble(request.get("lat")),
                    Double.parseDouble(request.get("lng")));
            int max = request.get("maxCount") == null ? near.size() : Integer.parseInt(request.get("maxCount"));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("locations", near.subList(0, Math.min(max, near.size())));
            return answer;
        });
        server.route("/geocoder", request -> {
            String address = request.get("address") == null ? "" : request.get("address").trim().toLowerCase(Locale.US);
            List<Object> results = new ArrayList<>();
            for (JsonElement element : server.data.getAsJsonArray("branches")) {
                JsonObject branch = element.getAsJsonObject();
                if (!address.isEmpty() && (address.contains(branch.get("zip").getAsString())
                        || address.startsWith(branch.get("city").getAsString().toLowerCase(Locale.US)))) {
                    Map<String, Object> location = new LinkedHashMap<>();
                    location.put("lat", branch.get("lat").getAsDouble());
                    location.put("lng", branch.get("lng").getAsDouble());
                    Map<String, Object> geometry = new LinkedHashMap<>();
                    geometry.put("location", location);
                    Map<String, Object> result = new LinkedHashMap<>();
                    result.put("formatted_address", branch.get("city").getAsString() + ", " + branch.get("state").getAsString());
                    result.put("geometry", geometry);
                    results.add(result);
                    break;
                }
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("results", results);
            answer.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
            return answer;
        });
    }

    /** The bank's locations within the locator radius of the point, nearest first, each with its "distance" in miles. */
    static List<JsonObject> nearest(JsonObject data, double lat, double lng) {
        List<JsonObject> near = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("branches")) {
            JsonObject branch = element.getAsJsonObject().deepCopy();
            double miles = miles(lat, lng, branch.get("lat").getAsDouble(), branch.get("lng").getAsDouble());
            if (miles <= data.get("locatorRadiusMiles").getAsDouble()) {
                branch.addProperty("distance", Math.round(miles * 10) / 10.0);
                near.add(branch);
            }
        }
        near.sort(Comparator.comparingDouble(branch -> branch.get("distance").getAsDouble()));
        return near;
    }

    /** Great-circle distance in miles. */
    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
