/*
 * Forgot-user-id / password-reset and enrollment endpoints of the bank server, computed from data "identities"
 * (what the bank knows of each customer: userId (null for a customer without online access yet), ssn, dob, the
 * full numbers of the customer's accounts) and "users". A customer proves who they are with a one-time code
 * (OtpEndpoints); a sign-in with that code and no password opens a password change ("passwordChanges":
 * userId -> true), which a sign-in with context "changepasswd" completes. Enrolling creates the online user of a
 * customer the bank knows (with the identity's contacts, and its agreement as the profile until accepted). A user
 * with "mustChangePassword" is asked to change the password at sign-in (with their "email" and "phone"), then to
 * accept the agreement their profile carries until accepted ("acceptedProfile" holds their accounts meanwhile).
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class EnrollmentEndpoints {

    static void install(BankServer server) {
        server.route("/customer_find_user", request -> findUser(server.data, request));
        server.route("/authentication", request -> authenticate(server.data, request));
        server.route("/enrollment_locate_customer", request -> locateCustomer(server.data, request));
        server.route("/agreement_accept", request -> acceptAgreement(server.data, request));
        server.route("/enrollment_update_contacts", request -> updateContacts(server.data, request));
        server.route("/enrollment_customer_status", request -> customerStatus(server.data, request, false));
        server.route("/enrollment_list_primary_contacts", request -> customerStatus(server.data, request, true));
    }

    /** The identity whose SSN / taxpayer id or date of birth, and one of whose accounts, the request names. */
    static JsonObject identity(JsonObject data, BankServer.Request request) {
        String ssn = request.get("ssnTin") != null ? request.get("ssnTin") : request.get("ssn");
        String dob = request.get("dob");
        String account = request.get("accountNum");
        for (JsonElement element : data.getAsJsonArray("identities")) {
            JsonObject identity = element.getAsJsonObject();
            boolean person = ssn != null ? ssn.equals(identity.get("ssn").getAsString())
                    : dob != null && dob.equals(identity.get("dob").getAsString());
            if (person && account != null && identity.getAsJsonArray("accounts").contains(new JsonPrimitive(account))) {
                return identity;
            }
        }
        return null;
    }

    /** The online user of the customer the identification names, with the contacts a code can go to. */
    private static Object findUser(JsonObject data, BankServer.Request request) {
        JsonObject identity = identity(data, request);
        JsonObject user = identity == null || identity.get("userId").isJsonNull() ? null
                : LoginEndpoints.user(data, identity.get("userId").getAsString());
        if (user == null) {
            return BankServer.error("FIND_USER_NO_MATCH", "We could not find a user with the information you entered.");
        }
        JsonObject found = new JsonObject();
        found.add("userId", user.get("userId"));
        found.add("contacts", user.get("contacts"));
        found.addProperty("isHardTokenUser", user.has("rsaToken"));
        found.addProperty("isLockedOrExpired", !"active".equals(user.get("status").getAsString()));
        JsonArray users = new JsonArray();
        users.add(found);
        JsonObject answer = new JsonObject();
        answer.add("users", users);
        return answer;
    }

    /** Enrolls the customer the request identifies under the user id it asks for; the user has no password yet. */
    private static Object locateCustomer(JsonObject data, BankServer.Request request) {
        JsonObject identity = identity(data, request);
        String userId = request.get("userId");
        if (identity == null) {
            return BankServer.error("LOCATE_NO_MATCH", "We could not find an account with the information you entered.");
        }
        if (!identity.get("userId").isJsonNull()) {
            return BankServer.error("11109", "You are already enrolled. Please sign in with your user ID.");
        }
        if (userId == null || userId.isEmpty() || LoginEndpoints.user(data, userId) != null) {
            return BankServer.error("ENROLL_USER_ID_TAKEN", "That user ID is taken. Please choose another one.");
        }
        JsonObject user = new JsonObject();
        user.addProperty("userId", userId);
        user.addProperty("password", "");
        user.addProperty("status", "active");
        user.add("spid", identity.get("spid"));
        user.add("devices", new JsonArray());
        user.add("contacts", identity.get("contacts"));
        user.add("email", identity.get("email"));
        user.add("phone", identity.get("phoneNumber"));
        JsonObject agreement = new JsonObject();
        agreement.add("agreement", identity.get("agreement"));
        user.add("profile", agreement);
        user.add("acceptedProfile", identity.get("profile"));
        data.getAsJsonArray("users").add(user);
        identity.addProperty("userId", userId);
        JsonObject contacts = new JsonObject();
        contacts.add("email", identity.get("email"));
        contacts.add("phoneNumber", identity.get("phoneNumber"));
        JsonObject answer = new JsonObject();
        answer.add("contacts", identity.get("contacts"));
        answer.addProperty("isPaperlessEligible", true);
        answer.add("primaryContacts", contacts);
        return answer;
    }

    /** The signed-in user accepts the agreement their profile asks for; the profile becomes their accounts. */
    private static Object acceptAgreement(JsonObject data, BankServer.Request request) {
        JsonObject user = LoginEndpoints.signedInUser(data, request);
        JsonObject agreement = user == null ? null : user.getAsJsonObject("profile").getAsJsonObject("agreement");
        if (agreement == null || !agreement.get("code").getAsString().equals(request.get("code"))) {
            return BankServer.error("AGREEMENT_NOT_FOUND", "There is no agreement to accept.");
        }
        user.add("profile", user.remove("acceptedProfile"));
        return new JsonObject();
    }

    /** The signed-in user's new user id, email or phone. */
    private static Object updateContacts(JsonObject data, BankServer.Request request) {
        JsonObject user = LoginEndpoints.signedInUser(data, request);
        if (user == null) {
            return BankServer.sessionEnded();
        }
        String newUserId = request.get("newUserId");
        if (newUserId != null && LoginEndpoints.user(data, newUserId) != null) {
            return BankServer.error("ENROLL_USER_ID_TAKEN", "That user ID is taken. Please choose another one.");
        }
        if (newUserId != null) {
            JsonObject sessions = data.getAsJsonObject("sessions");
            sessions.add(newUserId, sessions.remove(user.get("userId").getAsString()));
            user.addProperty("userId", newUserId);
        }
        for (String key : new String[] { "email", "phone" }) {
            if (request.get(key) != null) {
                user.addProperty(key, request.get(key));
            }
        }
        return new JsonObject();
    }

    /**
     * Sign-ins with a refresh token (PreviewEndpoints), with a one-time code and no password, and password changes;
     * any other sign-in as LoginEndpoints does.
     */
    private static Object authenticate(JsonObject data, BankServer.Request request) {
        if ("loginWithRefreshToken".equals(request.get("auth_contextId"))) {
            return PreviewEndpoints.refreshTokenLogin(data, request);
        }
        JsonObject user = LoginEndpoints.user(data, request.get("auth_userId"));
        String password = request.get("auth_passwd");
        String code = request.get("auth_otp");
        if (user != null && (password == null || password.isEmpty()) && code != null && !code.isEmpty()) {
            return verifyCode(data, request, user, code);
        }
        if (user != null && (password == null || password.isEmpty())) {
            return answer("passworderror");
        }
        if (user != null && "changepasswd".equals(request.get("auth_contextId"))) {
            String userId = user.get("userId").getAsString();
            if (!state(data, "passwordChanges").has(userId) || password == null || password.isEmpty()) {
                return answer("passworderror");
            }
            state(data, "passwordChanges").remove(userId);
            user.addProperty("password", password);
            user.remove("mustChangePassword");
        }
        Object answer = LoginEndpoints.authenticate(data, request);
        // A user the bank asks to change the password is signed in for that only ("expired").
        if (user != null && user.has("mustChangePassword") && "success".equals(((Map<?, ?>) answer).get("response"))) {
            state(data, "passwordChanges").addProperty(user.get("userId").getAsString(), true);
            ((Map<String, Object>) answer).put("response", "expired");
        }
        return answer;
    }

    /** Whether the signed-in user accepted an electronic-delivery consent, and their primary contacts (with the e-mail's contact id). */
    private static Object customerStatus(JsonObject data, BankServer.Request request, boolean contacts) {
        JsonObject user = LoginEndpoints.signedInUser(data, request);
        if (user == null) {
            return BankServer.sessionEnded();
        }
        JsonObject answer = new JsonObject();
        if (!contacts) {
            answer.addProperty("anyECDAccepted", user.has("anyECDAccepted") && user.get("anyECDAccepted").getAsBoolean());
            return answer;
        }
        JsonObject primary = new JsonObject();
        primary.add("email", user.get("email"));
        primary.add("phoneNumber", user.get("phone"));
        for (JsonElement contact : user.has("contacts") ? user.getAsJsonArray("contacts") : new JsonArray()) {
            if ("EMAIL".equals(contact.getAsJsonObject().get("type").getAsString())) {
                primary.add("emailContactId", contact.getAsJsonObject().get("id"));
            }
        }
        answer.add("primaryContacts", primary);
        return answer;
    }

    /** A valid code makes the device known and opens a password change ("expired"); a wrong one is refused. */
    private static Object verifyCode(JsonObject data, BankServer.Request request, JsonObject user, String code) {
        String userId = user.get("userId").getAsString();
        // A reset unlocks a locked user; a user of any other status is answered as at sign-in.
        String status = user.get("status").getAsString();
        if (!"active".equals(status) && !"locked".equals(status)) {
            return answer(status + "error");
        }
        JsonObject otp = state(data, "otp");
        if (!otp.has(userId) || !code.equals(otp.get(userId).getAsString())) {
            return answer("invalidcode");
        }
        otp.remove(userId);
        String deviceId = request.get("auth_deviceId");
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = "dev-" + UUID.randomUUID();
        }
        if (!user.getAsJsonArray("devices").contains(new JsonPrimitive(deviceId))) {
            user.getAsJsonArray("devices").add(deviceId);
        }
        state(data, "passwordChanges").addProperty(userId, true);
        Map<String, Object> answer = answer("expired");
        answer.put("spid", user.get("spid").getAsString());
        answer.put("deviceId", deviceId);
        return answer;
    }

    static Map<String, Object> answer(String response) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("newstoken", "false");
        answer.put("response", response);
        return answer;
    }

    static JsonObject state(JsonObject data, String key) {
        if (!data.has(key)) {
            data.add(key, new JsonObject());
        }
        return data.getAsJsonObject(key);
    }
}
