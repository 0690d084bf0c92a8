/*
 * ATM mobile authentication endpoints of the bank server, written from the app's callers. Enrolling (product code
 * 2070) gives an eligible user (privilege "feature_eatm_enroll") the privilege "feature_eatm"; an enrolled user then
 * gets a one-time ATM code for one of his accounts, valid data "atmOtpMinutes" minutes, with the bank's locations
 * that have ATMs near the device (LocatorEndpoints). Issued codes are kept in data "atmOtp" (userId -> code,
 * expiration, accountId).
 */
package bankserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AtmAuthEndpoints {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void install(BankServer server) {
        server.route("/enroll_otp", request -> {
            JsonObject user = LoginEndpoints.signedInUser(server.data, request);
            if (user == null) {
                return BankServer.sessionEnded();
            }
            JsonObject profile = user.getAsJsonObject("profile").getAsJsonObject("profile");
            if (!"2070".equals(request.get("productCode")) || !hasPrivilege(profile, "feature_eatm_enroll")) {
                return BankServer.error("EATM_NOT_ELIGIBLE", "ATM mobile authentication is not available for this profile.");
            }
            if (!hasPrivilege(profile, "feature_eatm")) {
                JsonObject privilege = new JsonObject();
                privilege.addProperty("name", "feature_eatm");
                profile.getAsJsonArray("profilePrivileges").add(privilege);
            }
            return new LinkedHashMap<String, Object>();
        });
        server.route("/create_otp", request -> {
            JsonObject user = LoginEndpoints.signedInUser(server.data, request);
            if (user == null) {
                return BankServer.sessionEnded();
            }
            JsonObject profile = user.getAsJsonObject("profile").getAsJsonObject("profile");
            if (!hasPrivilege(profile, "feature_eatm") || !hasAccount(profile, request.get("accountId"))) {
                return BankServer.error("EATM_NOT_ENROLLED", "Please enroll in ATM mobile authentication first.");
            }
            List<Map<String, Object>> sites = new ArrayList<>();
            for (JsonObject site : LocatorEndpoints.nearest(server.data, Double.parseDouble(request.get("deviceLatitude")),
                    Double.parseDouble(request.get("deviceLongitude")))) {
                if (site.has("atms") && Integer.parseInt(site.get("atms").getAsString()) > 0) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("siteName", site.get("name").getAsString());
                    item.put("siteType", site.get("locType").getAsString());
                    item.put("addressLine1", site.get("address").getAsString());
                    item.put("city", site.get("city").getAsString() + ", " + site.get("state").getAsString());
                    item.put("distance", site.get("distance").getAsString());
                    sites.add(item);
                }
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            // Away from the bank's ATMs no code is issued.
            if (sites.isEmpty()) {
                return answer;
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            String expiration = new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.US)
                    .format(new Date(System.currentTimeMillis() + server.data.get("atmOtpMinutes").getAsLong() * 60000L));
            JsonObject issued = new JsonObject();
            issued.addProperty("code", code);
            issued.addProperty("expiration", expiration);
            issued.addProperty("accountId", request.get("accountId"));
            if (!server.data.has("atmOtp")) {
                server.data.add("atmOtp", new JsonObject());
            }
            server.data.getAsJsonObject("atmOtp").add(user.get("userId").getAsString(), issued);
            answer.put("otpToken", code);
            answer.put("otpExpiration", expiration);
            answer.put("locations", sites);
            return answer;
        });
    }

    static boolean hasPrivilege(JsonObject profile, String name) {
        for (JsonElement privilege : profile.getAsJsonArray("profilePrivileges")) {
            if (name.equals(privilege.getAsJsonObject().get("name").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Whether an account of the profile's customers has this id. */
    static boolean hasAccount(JsonObject profile, String accountId) {
        JsonObject groups = profile.getAsJsonObject("miniProfileGroups");
        for (String key : groups.keySet()) {
            if (groups.get(key).isJsonArray()) {
                for (JsonElement customer : groups.getAsJsonArray(key)) {
                    if (customer.isJsonObject() && customer.getAsJsonObject().has("accounts")) {
                        for (JsonElement account : customer.getAsJsonObject().getAsJsonArray("accounts")) {
                            if (account.getAsJsonObject().get("id").getAsString().equals(accountId)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
}
