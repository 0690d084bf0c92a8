/*
 * Background endpoints of the bank server: the analytics flush (AnalyticsFlushTask through PingService) and the
 * device-risk score the app sends with its profile request. State: data "analytics" (one entry per flush: userId,
 * whether it came through the signed-in path, and the tracking data as sent) and "deviceRisk" (userId -> the
 * rootScore, malwareScore and malware the profile request carried).
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticsEndpoints {

    static void install(BankServer server) {
        server.route("/flush_data", request -> flush(server.data, request, false));
        server.route("/authenticated_flush_data", request -> {
            if (LoginEndpoints.signedInUser(server.data, request) == null) {
                return BankServer.sessionEnded();
            }
            return flush(server.data, request, true);
        });
    }

    private static Object flush(JsonObject data, BankServer.Request request, boolean authenticated) {
        if (request.get("trackingData") == null) {
            return BankServer.error("MISSING_PARAMETER", "No tracking data.");
        }
        if (!data.has("analytics")) {
            data.add("analytics", new JsonArray());
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("userId", request.get("userId"));
        entry.addProperty("authenticated", authenticated);
        entry.add("trackingData", new JsonParser().parse(request.get("trackingData")));
        data.getAsJsonArray("analytics").add(entry);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("stored", data.getAsJsonArray("analytics").size());
        return answer;
    }

    /** Keeps the device-risk score a profile request of this signed-in user carries (sent only together). */
    static void storeDeviceRisk(JsonObject data, JsonObject user, BankServer.Request request) {
        if (user == null || request.get("rootScore") == null) {
            return;
        }
        if (!data.has("deviceRisk")) {
            data.add("deviceRisk", new JsonObject());
        }
        JsonObject score = new JsonObject();
        for (String key : new String[] {"rootScore", "malwareScore", "malware"}) {
            score.addProperty(key, request.get(key));
        }
        data.getAsJsonObject("deviceRisk").add(user.get("userId").getAsString(), score);
    }
}
