/*
 * Sign-in endpoints of the bank server: authentication on the auth host and the signed-in user's profile,
 * computed from data "users" (userId, password, status: active or locked/suspend/inactive/fraud/suspicious/expired
 * (answered as status + "error"), spid, devices, contacts, profile), "otp" (userId ->
 * issued one-time code, written by the OTP endpoints), "sessions" (userId -> smtoken of a signed-in user, also
 * its SMSESSION cookie) and "nonces" (userId -> auth_nonce handed to a user with "attest": true); a user with
 * "rsaToken" signs in with the token's code (auth_tokencode, and auth_nexttokencode while the token is out of step).
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class LoginEndpoints {

    static void install(BankServer server) {
        server.route("/authentication", request -> authenticate(server.data, request));
        server.route("/authorized_profile", request -> {
            JsonObject user = signedInUser(server.data, request);
            AnalyticsEndpoints.storeDeviceRisk(server.data, user, request);
            return user == null ? BankServer.sessionEnded()
                    : user.get("profile");
        });
        // The landing screen asks right away how many secure messages are unread.
        server.route("/secure_message_center_unread_count", request -> {
            JsonObject user = signedInUser(server.data, request);
            JsonArray messages = user == null || !user.has("messages") ? new JsonArray() : user.getAsJsonArray("messages");
            int unread = 0;
            for (JsonElement message : messages) {
                unread += message.getAsJsonObject().has("read") && message.getAsJsonObject().get("read").getAsBoolean() ? 0 : 1;
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("value", unread);
            return answer;
        });
    }

    /** The user of data "users" with this id (ids are compared without case), or null. */
    public static JsonObject user(JsonObject data, String userId) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (userId != null && user.get("userId").getAsString().equalsIgnoreCase(userId)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The signed-in user a request comes from: the one whose session the SMSESSION cookie names, else the user
     * its "userId" field names when that user has a session; null when neither.
     */
    public static JsonObject signedInUser(JsonObject data, BankServer.Request request) {
        JsonObject sessions = data.getAsJsonObject("sessions");
        if (sessions == null) {
            return null;
        }
        String token = request.cookies.get("SMSESSION");
        for (Map.Entry<String, JsonElement> session : sessions.entrySet()) {
            if (token != null && token.equals(session.getValue().getAsString())) {
                return user(data, session.getKey());
            }
        }
        JsonObject user = user(data, request.get("userId"));
        return user != null && sessions.has(user.get("userId").getAsString()) ? user : null;
    }

    /** The user's profile account with this id (the signed-in user owns it), or null. */
    static JsonObject account(JsonObject user, String accountId) {
        for (JsonObject account : AccountsEndpoints.accounts(user)) {
            if (account.get("id").getAsString().equals(accountId)) {
                return account;
            }
        }
        return null;
    }

    static Object authenticate(JsonObject data, BankServer.Request request) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("newstoken", "false");
        JsonObject user = user(data, request.get("auth_userId"));
        String status = user == null ? null : user.get("status").getAsString();
        if (user == null || !user.get("password").getAsString().equals(request.get("auth_passwd"))) {
            answer.put("response", "locked".equals(status) ? "lockederror" : "passworderror");
            return answer;
        }
        if (!"active".equals(status)) {
            answer.put("response", status + "error");
            return answer;
        }
        // A user with an RSA token ("rsaToken": {code, nextCode, resync}) also gives the token's code; while the
        // bank has the token out of step (resync) it asks for the next code as well, then keeps the token in step.
        if (user.has("rsaToken")) {
            JsonObject token = user.getAsJsonObject("rsaToken");
            if (!token.get("code").getAsString().equals(request.get("auth_tokencode"))) {
                answer.put("response", "passworderror");
                return answer;
            }
            if (token.get("resync").getAsBoolean()) {
                if (!token.get("nextCode").getAsString().equals(request.get("auth_nexttokencode"))) {
                    answer.put("response", "rsasecondcode");
                    return answer;
                }
                token.addProperty("resync", false);
            }
        }
        String userId = user.get("userId").getAsString();
        answer.put("spid", user.get("spid").getAsString());
        String deviceId = request.get("auth_deviceId");
        JsonArray devices = user.getAsJsonArray("devices");
        if (deviceId == null || !devices.contains(new JsonPrimitive(deviceId))) {
            JsonObject otp = data.getAsJsonObject("otp");
            String code = request.get("auth_otp");
            if (otp == null || !otp.has(userId) || code == null || !code.equals(otp.get(userId).getAsString())) {
                answer.put("response", code == null || code.isEmpty() ? "secauth" : "invalidcode");
                return answer;
            }
            // A valid one-time code makes this device known to the bank.
            otp.remove(userId);
            if (deviceId == null || deviceId.isEmpty()) {
                deviceId = "dev-" + UUID.randomUUID();
            }
            devices.add(deviceId);
        }
        if (!data.has("sessions")) {
            data.add("sessions", new JsonObject());
        }
        String smtoken = UUID.randomUUID().toString();
        data.getAsJsonObject("sessions").addProperty(userId, smtoken);
        request.setCookies.put("SMSESSION", smtoken);
        request.setCookies.put("authcsrftoken", UUID.randomUUID().toString());
        answer.put("response", "success");
        answer.put("smtoken", smtoken);
        answer.put("deviceId", deviceId);
        // A user the bank wants attested gets a nonce for the app's SafetyNet check (registered by SessionEndpoints).
        if (user.has("attest") && user.get("attest").getAsBoolean()) {
            if (!data.has("nonces")) {
                data.add("nonces", new JsonObject());
            }
            String nonce = UUID.randomUUID().toString();
            data.getAsJsonObject("nonces").addProperty(userId, nonce);
            answer.put("auth_nonce", nonce);
        }
        return answer;
    }
}
