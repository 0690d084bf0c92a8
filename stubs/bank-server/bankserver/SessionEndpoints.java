/*
 * Session endpoints of the bank server: the keep-alive of a signed-in user's session and the app's registration
 * after a device attestation. Reads data "sessions" (userId -> smtoken, written at sign-in) and "nonces" (userId ->
 * auth_nonce handed out at the sign-in of a user whose data has "attest": true); writes "keepAlive" (userId -> the
 * device time of the session's last keep-alive) and "attestations" (userId -> the attestation packet registered).
 */
package bankserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class SessionEndpoints {

    static void install(BankServer server) {
        server.route("/keep_alive", request -> keepAlive(server.data, request));
        server.route("/authentication_register_app", request -> registerApp(server.data, request));
    }

    /** The app posts Hashtable.toString() of its default parameters ("{key=value, …}"), not a form. */
    private static Object keepAlive(JsonObject data, BankServer.Request request) {
        BankServer.Request fields = new BankServer.Request(request.path, hashtable(request.body), request.body);
        JsonObject user = LoginEndpoints.signedInUser(data, fields);
        if (user == null) {
            return BankServer.sessionEnded();
        }
        child(data, "keepAlive").addProperty(user.get("userId").getAsString(), fields.get("deviceTimeStamp"));
        return "{}";
    }

    /** Registers the attestation packet against the nonce the user's sign-in handed out; the nonce is used once. */
    private static Object registerApp(JsonObject data, BankServer.Request request) {
        JsonObject user = LoginEndpoints.signedInUser(data, request);
        if (user == null) {
            return BankServer.sessionEnded();
        }
        String userId = user.get("userId").getAsString();
        String packet = request.get("packet");
        JsonObject nonces = child(data, "nonces");
        if (!nonces.has(userId) || packet == null || packet.isEmpty()) {
            return BankServer.error("REGISTER_APP_FAILED", "This device could not be registered.");
        }
        nonces.remove(userId);
        child(data, "attestations").addProperty(userId, packet);
        return "{}";
    }

    private static JsonObject child(JsonObject data, String key) {
        if (!data.has(key)) {
            data.add(key, new JsonObject());
        }
        return data.getAsJsonObject(key);
    }

    private static Map<String, String> hashtable(String body) {
        Map<String, String> fields = new HashMap<>();
        String inner = body.trim().replaceAll("^\\{|\\}$", "");
        for (String pair : inner.split(", ")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return fields;
    }
}
