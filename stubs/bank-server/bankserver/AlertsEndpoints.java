/*
 * Alerts endpoints of the bank server: the accounts alerts can be set for, an account's (or the profile's) alert
 * subscriptions and their change, the history of sent alerts by pages, the unread badge, and push enrollment of a
 * device token (enroll, suspend, resume, new token). Reads and writes data "alerts" (userId -> {badge, subscriptions
 * [{subscriptionId, subscriptionTypeId, desc, accountId (none: profile alerts), devices, threshold{thresholdId, value,
 * type, minVal, maxVal}}], history [{subscriptionId, accountId, dateSent, deviceType, device{nickname}}], newest
 * first}) and "pushDevices" (device token -> {userId, status "active" | "suspended"}). alert() is the bank's side of an
 * alert that fires: it records it and gives the push messages for the user's active devices.
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;

public class AlertsEndpoints {

    static final int PUSH_DEVICE = 5;

    static void install(BankServer server) {
        server.route("/alerts_accounts", signedIn(server, (user, request) -> {
            JsonArray accounts = new JsonArray();
            for (JsonObject account : AccountsEndpoints.accounts(user)) {
                accounts.add(account(account));
            }
            return answer("accounts", accounts);
        }));
        server.route("/alerts_subscription", signedIn(server, (user, request) -> {
            JsonArray subscriptions = new JsonArray();
            for (JsonElement element : alerts(server.data, user).getAsJsonArray("subscriptions")) {
                JsonObject subscription = element.getAsJsonObject();
                if (same(subscription.get("accountId"), request.get("accountId"))) {
                    JsonObject info = new JsonObject();
                    info.add("alertSubscription", subscription);
                    info.add("account", request.get("accountId") == null ? null : account(LoginEndpoints.account(user, request.get("accountId"))));
                    subscriptions.add(info);
                }
            }
            return answer("alertSubscriptions", subscriptions);
        }));
        server.route("/alerts_modify", signedIn(server, (user, request) -> modify(server.data, user, request)));
        server.route("/alerts_history", signedIn(server, (user, request) -> history(server.data, user, request)));
        server.route("/alerts_reset_badge_count", signedIn(server, (user, request) -> {
            alerts(server.data, user).addProperty("badge", 0);
            return new JsonObject();
        }));
        server.route("/enroll_notifications", signedIn(server, (user, request) -> {
            String token = request.get("deviceToken");
            if (token == null || token.trim().isEmpty()) {
                return BankServer.error("DEVICE_TOKEN_MISSING", "This device could not be registered for push notifications.");
            }
            JsonObject owner = devices(server.data).getAsJsonObject(token);
            if (owner != null && !owner.get("userId").getAsString().equals(userId(user)) && !"true".equals(request.get("replaceExistingUsers"))) {
                return BankServer.error("DEVICE_IN_USE", "This device gets another user's notifications.");
            }
            JsonObject device = new JsonObject();
            device.addProperty("userId", userId(user));
            device.addProperty("status", "active");
            devices(server.data).add(token, device);
            return new JsonObject();
        }));
        server.route("/suspend_notifications", signedIn(server, (user, request) -> status(server.data, user, request.get("deviceToken"), "suspended")));
        server.route("/resume_notifications", signedIn(server, (user, request) -> status(server.data, user, request.get("deviceToken"), "active")));
        server.route("/update_alerts_registration", signedIn(server, (user, request) -> {
            JsonObject device = devices(server.data).getAsJsonObject(request.get("oldToken"));
            if (device == null || !device.get("userId").getAsString().equals(userId(user))) {
                return BankServer.error("DEVICE_NOT_ENROLLED", "This device is not enrolled for push notifications.");
            }
            devices(server.data).remove(request.get("oldToken"));
            devices(server.data).add(request.get("newToken"), device);
            return new JsonObject();
        }));
    }

    /**
     * An alert of the user's subscription fires: it goes to the user's active push devices (or, with none, by email),
     * is kept in the history and counts as unread. Returns the push message ("aps" JSON) for each device token.
     */
    public static Map<String, String> alert(BankServer server, String userId, String subscriptionId) {
        synchronized (server) {
            JsonObject user = LoginEndpoints.user(server.data, userId);
            JsonObject alerts = alerts(server.data, user);
            JsonObject subscription = subscription(alerts, subscriptionId);
            Map<String, String> pushes = new LinkedHashMap<>();
            int badge = alerts.has("badge") ? alerts.get("badge").getAsInt() : 0;
            String body = subscription.get("desc").getAsString()
                    + (subscription.has("threshold") ? " $" + subscription.getAsJsonObject("threshold").get("value").getAsString() : "");
            if (subscription.has("accountId")) {
                JsonObject account = LoginEndpoints.account(user, subscription.get("accountId").getAsString());
                body = account.get("nickname").getAsString() + " (" + account.get("mask").getAsString() + "): " + body;
            }
            for (Map.Entry<String, JsonElement> device : devices(server.data).entrySet()) {
                JsonObject owner = device.getValue().getAsJsonObject();
                if (owner.get("userId").getAsString().equals(userId) && "active".equals(owner.get("status").getAsString())) {
                    JsonObject message = new JsonObject();
                    JsonObject text = new JsonObject();
                    text.addProperty("body", body);
                    // The badge counts the unread alerts before this one; the app adds this one.
                    message.addProperty("badge", badge);
                    message.add("alert", text);
                    pushes.put(device.getKey(), message.toString());
                }
            }
            JsonObject sent = new JsonObject();
            sent.add("subscriptionId", subscription.get("subscriptionId"));
            if (subscription.has("accountId")) {
                sent.add("accountId", subscription.get("accountId"));
            }
            sent.addProperty("dateSent", new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(new Date()));
            sent.addProperty("deviceType", pushes.isEmpty() ? "1" : String.valueOf(PUSH_DEVICE));
            JsonObject device = new JsonObject();
            device.addProperty("nickname", pushes.isEmpty() ? "Email" : "Push notification");
            sent.add("device", device);
            JsonArray history = new JsonArray();
            history.add(sent);
            history.addAll(alerts.getAsJsonArray("history"));
            alerts.add("history", history);
            alerts.addProperty("badge", badge + 1);
            return pushes;
        }
    }

    /** The sent alerts, newest first, by pages of "rows": an account's, the profile's (CUSTOMER_ALERTS) or all pushed ones. */
    private static Object history(JsonObject data, JsonObject user, BankServer.Request request) {
        JsonObject alerts = alerts(data, user);
        JsonArray items = new JsonArray();
        for (JsonElement element : alerts.getAsJsonArray("history")) {
            JsonObject sent = element.getAsJsonObject();
            boolean wanted = request.get("accountId") != null ? same(sent.get("accountId"), request.get("accountId"))
                    : "CUSTOMER_ALERTS".equals(request.get("filter")) ? !sent.has("accountId")
                    : String.valueOf(request.get("deviceType")).equals(sent.get("deviceType").getAsString());
            if (wanted) {
                JsonObject item = new JsonObject();
                item.add("dateSent", sent.get("dateSent"));
                item.add("device", sent.get("device"));
                item.add("subscription", subscription(alerts, sent.get("subscriptionId").getAsString()));
                if (sent.has("accountId")) {
                    item.add("account", account(LoginEndpoints.account(user, sent.get("accountId").getAsString())));
                }
                items.add(item);
            }
        }
        int rows = Integer.parseInt(request.get("rows"));
        int from = (Integer.parseInt(request.get("page")) - 1) * rows;
        JsonArray pageItems = new JsonArray();
        for (int i = from; i < Math.min(items.size(), from + rows); i++) {
            pageItems.add(items.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("more", from + rows < items.size());
        page.addProperty("end", String.valueOf(Math.min(items.size(), from + rows)));
        page.add("pageItems", pageItems);
        return answer("alertsPage", page);
    }

    /** Changes the thresholds of the user's subscriptions the request names; a value must lie in the threshold's range. */
    private static Object modify(JsonObject data, JsonObject user, BankServer.Request request) {
        JsonObject alerts = alerts(data, user);
        JsonObject change = new JsonParser().parse(request.get("jsonRequest")).getAsJsonObject();
        for (JsonElement element : change.getAsJsonArray("subscriptions")) {
            JsonObject changed = element.getAsJsonObject();
            JsonObject subscription = subscription(alerts, changed.get("subscriptionId").getAsString());
            if (subscription == null || !same(subscription.get("accountId"), request.get("accountId"))) {
                return BankServer.error("SUBSCRIPTION_NOT_FOUND", "This alert is not set for the account.");
            }
            if (changed.has("threshold") && subscription.has("threshold")) {
                JsonObject threshold = subscription.getAsJsonObject("threshold");
                BigDecimal value;
                try {
                    value = new BigDecimal(changed.getAsJsonObject("threshold").get("value").getAsString());
                } catch (RuntimeException e) {
                    value = null;
                }
                if (value == null || value.compareTo(threshold.get("minVal").getAsBigDecimal()) < 0
                        || value.compareTo(threshold.get("maxVal").getAsBigDecimal()) > 0) {
                    return BankServer.error("INVALID_THRESHOLD", "Enter an amount from $" + threshold.get("minVal").getAsString()
                            + " to $" + threshold.get("maxVal").getAsString() + ".");
                }
                threshold.addProperty("value", value.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
            }
        }
        return new JsonObject();
    }

    /** Sets the status of the user's enrolled device. */
    private static Object status(JsonObject data, JsonObject user, String token, String status) {
        JsonObject device = token == null ? null : devices(data).getAsJsonObject(token);
        if (device == null || !device.get("userId").getAsString().equals(userId(user))) {
            return BankServer.error("DEVICE_NOT_ENROLLED", "This device is not enrolled for push notifications.");
        }
        device.addProperty("status", status);
        return new JsonObject();
    }

    private static java.util.function.Function<BankServer.Request, Object> signedIn(BankServer server,
            BiFunction<JsonObject, BankServer.Request, Object> handler) {
        return request -> {
            JsonObject user = LoginEndpoints.signedInUser(server.data, request);
            if (user == null) {
                return BankServer.sessionEnded();
            }
            return handler.apply(user, request);
        };
    }

    private static JsonObject alerts(JsonObject data, JsonObject user) {
        if (!data.has("alerts")) {
            data.add("alerts", new JsonObject());
        }
        JsonObject alerts = data.getAsJsonObject("alerts").getAsJsonObject(userId(user));
        if (alerts == null) {
            alerts = new JsonObject();
            alerts.add("subscriptions", new JsonArray());
            alerts.add("history", new JsonArray());
            data.getAsJsonObject("alerts").add(userId(user), alerts);
        }
        return alerts;
    }

    private static JsonObject devices(JsonObject data) {
        if (!data.has("pushDevices")) {
            data.add("pushDevices", new JsonObject());
        }
        return data.getAsJsonObject("pushDevices");
    }

    private static JsonObject subscription(JsonObject alerts, String subscriptionId) {
        for (JsonElement element : alerts.getAsJsonArray("subscriptions")) {
            if (element.getAsJsonObject().get("subscriptionId").getAsString().equals(subscriptionId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The account as the alerts screens read it: id, nickname, name and mask. */
    private static JsonObject account(JsonObject account) {
        if (account == null) {
            return null;
        }
        JsonObject row = new JsonObject();
        row.add("id", account.get("id"));
        row.add("nickname", account.get("nickname"));
        row.add("name", account.get("nickname"));
        row.add("mask", account.get("mask"));
        return row;
    }

    private static boolean same(JsonElement accountId, String requested) {
        return requested == null ? accountId == null : accountId != null && accountId.getAsString().equals(requested);
    }

    private static String userId(JsonObject user) {
        return user.get("userId").getAsString();
    }

    private static JsonObject answer(String key, JsonElement value) {
        JsonObject answer = new JsonObject();
        answer.add(key, value);
        return answer;
    }
}
