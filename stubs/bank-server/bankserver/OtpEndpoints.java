/*
 * One-time password endpoints of the bank server, for identifying a device the bank does not know: the
 * contacts a code can go to, and issuing a code to one of them. A code is kept in data "otp" (userId ->
 * issued code, which the authentication endpoint accepts once as auth_otp) and the prefix it goes with in
 * data "otpPrefix" (userId -> prefix); the code itself reaches the user by text, call or email, which
 * here means the bank's state only.
 */
package bankserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;

public class OtpEndpoints {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void install(BankServer server) {
        server.route("/one_time_password_get_contacts", request -> contacts(server.data, request));
        server.route("/one_time_password_request_code", request -> requestCode(server.data, request));
    }

    /** The contacts of the user signing in (known by spid) and the prefix of a new identification. */
    private static Object contacts(JsonObject data, BankServer.Request request) {
        JsonObject user = userBySpid(data, request.get("spid"));
        if (user == null) {
            return error("OTP_NO_USER", "We could not find your sign-in. Please sign in again.");
        }
        String userId = user.get("userId").getAsString();
        state(data, "otp").remove(userId);
        String prefix = newPrefix();
        state(data, "otpPrefix").addProperty(userId, prefix);
        JsonObject answer = new JsonObject();
        answer.addProperty("prefix", prefix);
        answer.add("contacts", user.get("contacts"));
        return answer;
    }

    /** Issues a code to one of the user's contacts by text (S) or call (V) to a phone, or by email (T). */
    private static Object requestCode(JsonObject data, BankServer.Request request) {
        JsonObject user = LoginEndpoints.user(data, request.get("userId"));
        if (user == null || (request.get("spid") != null && !request.get("spid").equals(user.get("spid").getAsString()))) {
            return error("OTP_NO_USER", "We could not find your sign-in. Please sign in again.");
        }
        JsonObject contact = null;
        for (JsonElement element : user.getAsJsonArray("contacts")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(request.get("contactId"))) {
                contact = element.getAsJsonObject();
            }
        }
        String method = request.get("method");
        String type = contact == null ? null : contact.get("type").getAsString();
        boolean reachable = "T".equals(method) ? "EMAIL".equals(type) : ("V".equals(method) || "S".equals(method)) && "PHONE".equals(type);
        if (!reachable) {
            return error("OTP_NO_CONTACT", "We could not send a code to that contact. Please choose another one.");
        }
        String userId = user.get("userId").getAsString();
        JsonObject prefixes = state(data, "otpPrefix");
        if (!prefixes.has(userId)) {
            prefixes.addProperty(userId, newPrefix());
        }
        state(data, "otp").addProperty(userId, String.format("%06d", RANDOM.nextInt(1000000)));
        JsonObject answer = new JsonObject();
        answer.add("prefix", prefixes.get(userId));
        return answer;
    }

    private static JsonObject userBySpid(JsonObject data, String spid) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (spid != null && user.has("spid") && spid.equals(user.get("spid").getAsString())) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject state(JsonObject data, String key) {
        if (!data.has(key)) {
            data.add(key, new JsonObject());
        }
        return data.getAsJsonObject(key);
    }

    private static String newPrefix() {
        return "" + (char) ('A' + RANDOM.nextInt(26)) + (char) ('A' + RANDOM.nextInt(26));
    }

    /** The app reads "prefix" before anything else, so an answer with errors carries an empty one. */
    private static Map<String, Object> error(String code, String message) {
        Map<String, Object> answer = BankServer.error(code, message);
        answer.put("prefix", "");
        return answer;
    }
}
