/*
 * Account preview (quick balance) and fingerprint sign-in endpoints of the bank server. A signed-in user asks for a
 * refresh token of a type (QUICK_BALANCE or FINGERPRINT_ID), kept in data "refreshTokens" (tokenId -> {userId,
 * tokenType}). A sign-in with a QUICK_BALANCE token opens a preview session ("previewSessions": smtoken -> userId)
 * that shows balances only; one with a FINGERPRINT_ID token (auth_tokentype FINGERPRINT_ID) signs the user in.
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class PreviewEndpoints {

    static void install(BankServer server) {
        server.route("/accountpreview_add", request -> addToken(server.data, request));
        server.route("/accountpreview_disable", request -> disableToken(server.data, request));
        server.route("/accountpreview_profile", request -> previewProfile(server.data, request));
    }

    /** A new token of the type asked for, for the signed-in user; an older token of that type stops working. */
    private static Object addToken(JsonObject data, BankServer.Request request) {
        JsonObject user = LoginEndpoints.signedInUser(data, request);
        String type = request.get("tokenType");
        if (user == null || type == null) {
            return BankServer.sessionEnded();
        }
        String userId = user.get("userId").getAsString();
        removeTokens(data, userId, type);
        String tokenId = UUID.randomUUID().toString();
        JsonObject token = new JsonObject();
        token.addProperty("userId", userId);
        token.addProperty("tokenType", type);
        EnrollmentEndpoints.state(data, "refreshTokens").add(tokenId, token);
        JsonObject answer = new JsonObject();
        answer.addProperty("tokenId", tokenId);
        return answer;
    }

    /** Disables the token named, or the signed-in user's tokens of the type named. */
    private static Object disableToken(JsonObject data, BankServer.Request request) {
        JsonObject tokens = EnrollmentEndpoints.state(data, "refreshTokens");
        String tokenId = request.get("tokenId");
        if (tokenId != null) {
            tokens.remove(tokenId);
            return new JsonObject();
        }
        JsonObject user = LoginEndpoints.signedInUser(data, request);
        if (user == null || request.get("tokenType") == null) {
            return BankServer.sessionEnded();
        }
        removeTokens(data, user.get("userId").getAsString(), request.get("tokenType"));
        return new JsonObject();
    }

    private static void removeTokens(JsonObject data, String userId, String type) {
        Iterator<Map.Entry<String, JsonElement>> tokens = EnrollmentEndpoints.state(data, "refreshTokens").entrySet().iterator();
        while (tokens.hasNext()) {
            JsonObject token = tokens.next().getValue().getAsJsonObject();
            if (token.get("userId").getAsString().equals(userId) && token.get("tokenType").getAsString().equals(type)) {
                tokens.remove();
            }
        }
    }

    /** Sign-in with a refresh token: a preview session for a quick-balance token, a full one for a fingerprint token. */
    static Object refreshTokenLogin(JsonObject data, BankServer.Request request) {
        JsonObject token = EnrollmentEndpoints.state(data, "refreshTokens").getAsJsonObject(request.get("auth_refreshtokenId"));
        String type = "FINGERPRINT_ID".equals(request.get("auth_tokentype")) ? "FINGERPRINT_ID" : "QUICK_BALANCE";
        if (token == null || !type.equals(token.get("tokenType").getAsString())) {
            return EnrollmentEndpoints.answer("expired");
        }
        JsonObject user = LoginEndpoints.user(data, token.get("userId").getAsString());
        if (!"active".equals(user.get("status").getAsString())) {
            return EnrollmentEndpoints.answer(user.get("status").getAsString() + "error");
        }
        String smtoken = UUID.randomUUID().toString();
        String userId = user.get("userId").getAsString();
        EnrollmentEndpoints.state(data, type.equals("QUICK_BALANCE") ? "previewSessions" : "sessions")
                .addProperty(type.equals("QUICK_BALANCE") ? smtoken : userId, type.equals("QUICK_BALANCE") ? userId : smtoken);
        request.setCookies.put("SMSESSION", smtoken);
        Map<String, Object> answer = EnrollmentEndpoints.answer("success");
        answer.put("smtoken", smtoken);
        answer.put("spid", user.get("spid").getAsString());
        return answer;
    }

    /** The balances of the accounts of the user whose preview session the request carries. */
    private static Object previewProfile(JsonObject data, BankServer.Request request) {
        JsonObject sessions = EnrollmentEndpoints.state(data, "previewSessions");
        String smtoken = request.cookies.get("SMSESSION");
        JsonObject user = smtoken == null || !sessions.has(smtoken) ? null : LoginEndpoints.user(data, sessions.get(smtoken).getAsString());
        if (user == null) {
            return BankServer.error("3956", "Quick balance is no longer set up on this device. Please sign in to turn it on.");
        }
        JsonArray customers = new JsonArray();
        for (JsonElement element : user.getAsJsonObject("profile").getAsJsonObject("profile").getAsJsonObject("miniProfileGroups")
                .getAsJsonArray("personalCustomers")) {
            JsonObject customer = element.getAsJsonObject();
            JsonArray accounts = new JsonArray();
            for (JsonElement accountElement : customer.getAsJsonArray("accounts")) {
                JsonObject account = accountElement.getAsJsonObject();
                JsonObject values = account.getAsJsonObject("details").getAsJsonObject("values");
                JsonObject preview = new JsonObject();
                preview.add("mask", account.get("mask"));
                preview.add("nickname", account.get("nickname"));
                // An investment account has no available balance: its market value stands instead.
                preview.add("balance", values.has("available") ? values.get("available") : values.get("marketValue"));
                JsonArray details = new JsonArray();
                if (values.has("current")) {
                    JsonObject current = new JsonObject();
                    current.addProperty("label", "Current balance");
                    current.add("value", values.get("current"));
                    details.add(current);
                }
                preview.add("details", details);
                accounts.add(preview);
            }
            JsonObject previewCustomer = new JsonObject();
            previewCustomer.add("name", customer.get("name"));
            previewCustomer.add("accounts", accounts);
            customers.add(previewCustomer);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("isReadOnlyMode", true);
        answer.addProperty("asOfDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        answer.addProperty("balanceLabel", "Available balance");
        answer.add("customers", customers);
        return answer;
    }
}
