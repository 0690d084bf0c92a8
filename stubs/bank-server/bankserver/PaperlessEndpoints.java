/*
 * Paperless statements endpoints of the bank server, computed from the signed-in user's "paperlessAccounts" (ids
 * of the accounts whose statements go out by e-mail only) and data "paperless": {emails: {userId: address the
 * statements go to}, promotion: {trackKey, trackType, maxViews}, views: {userId: times the after-login promotion
 * was acknowledged}, agreementPath, agreement (text of the paperless agreement page), sample (lines of the sample
 * statement PDF)}. Each account is its own preference group (accPrefId = account id).
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the paperless-statement routes from the shared data object. The enrollment, update,
 * interceptor and acknowledgement routes first look up the signed-in user through signedIn and
 * answer sessionEnded when there is none; the agreement, content and sample routes need no
 * session. paperless lists accounts from the profile's miniProfileGroups, marked against the
 * user's paperlessAccounts array. update checks that every requested id belongs to the user before
 * it rewrites that array, then lists the accounts again. The interceptor and acknowledgement
 * routes share per-user view counts under paperless "views", which is created on first use. The
 * agreement page's route path is read from the data once, when install runs.
 */
public class PaperlessEndpoints {

    static void install(BankServer server) {
        server.route("/enrollment_paperless", request -> signedIn(server, request, user -> paperless(server.data, user, false)));
        server.route("/enrollment_update_paperless", request -> signedIn(server, request, user -> update(server.data, user, request.get("jsonRequest"))));
        // The promotion after sign-in is offered while some account still gets paper statements, until the user has
        // seen it maxViews times; it lists those paper accounts.
        server.route("/promotion_paperless_interceptor", request -> signedIn(server, request, user -> {
            Map<String, Object> answer = paperless(server.data, user, true);
            JsonObject promotion = settings(server.data).getAsJsonObject("promotion").deepCopy();
            int views = views(server.data).has(userId(user)) ? views(server.data).get(userId(user)).getAsInt() : 0;
            promotion.addProperty("viewCount", views);
            promotion.addProperty("status", views == 0 ? "NEW" : "VIEWED");
            promotion.remove("maxViews");
            boolean paperAccount = !((List<?>) answer.get("personalAccounts")).isEmpty() || !((List<?>) answer.get("businessAccounts")).isEmpty();
            answer.put("showPaperlessIntercept", paperAccount && views < settings(server.data).getAsJsonObject("promotion").get("maxViews").getAsInt());
            answer.put("offerDetail", promotion);
            return answer;
        }));
        server.route("/promotion_paperless_acknowledgement", request -> signedIn(server, request, user -> {
            if (!settings(server.data).getAsJsonObject("promotion").get("trackKey").getAsString().equals(request.get("trackKey"))) {
                return BankServer.error("PROMOTION_NOT_FOUND", "This offer is no longer available.");
            }
            views(server.data).addProperty(userId(user), parse(request.get("viewCount")) + 1);
            return new LinkedHashMap<String, Object>();
        }));
        server.route("/legal_agreement_content", request -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("htmlPath", settings(server.data).get("agreementPath").getAsString());
            return answer;
        });
        server.route("/" + settings(server.data).get("agreementPath").getAsString(),
                request -> "<html><body><p>" + settings(server.data).get("agreement").getAsString() + "</p></body></html>");
        // The content page shows the document that its contentUrl names on the content host.
        server.route("/content.html", request -> {
            String path = request.get("contentUrl") == null ? "" : request.get("contentUrl").replaceFirst("^[a-z]+://[^/]*/", "");
            if (!path.equals(settings(server.data).get("agreementPath").getAsString())) {
                throw new IllegalArgumentException("No content at " + path);
            }
            return "<html><body><h1>Paperless Agreement</h1><p>" + settings(server.data).get("agreement").getAsString() + "</p></body></html>";
        });
        server.route("/paperless_sample.pdf", request -> {
            JsonArray sample = settings(server.data).getAsJsonArray("sample");
            String[] lines = new String[sample.size()];
            for (int i = 0; i < lines.length; i++) {
                lines[i] = sample.get(i).getAsString();
            }
            return StatementEndpoints.pdf(lines);
        });
    }

    private static Object signedIn(BankServer server, BankServer.Request request, java.util.function.Function<JsonObject, Object> answer) {
        JsonObject user = LoginEndpoints.signedInUser(server.data, request);
        return user == null ? BankServer.sessionEnded() : answer.apply(user);
    }

    private static JsonObject settings(JsonObject data) {
        return data.getAsJsonObject("paperless");
    }

    private static JsonObject views(JsonObject data) {
        if (!settings(data).has("views")) {
            settings(data).add("views", new JsonObject());
        }
        return settings(data).getAsJsonObject("views");
    }

    private static String userId(JsonObject user) {
        return user.get("userId").getAsString();
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonArray paperlessAccounts(JsonObject user) {
        if (!user.has("paperlessAccounts")) {
            user.add("paperlessAccounts", new JsonArray());
        }
        return user.getAsJsonArray("paperlessAccounts");
    }

    /** The user's accounts by group (personal, business) with their paperless state; only paper ones when asked. */
    static Map<String, Object> paperless(JsonObject data, JsonObject user, boolean paperOnly) {
        Map<String, Object> answer = new LinkedHashMap<>();
        JsonObject groups = user.getAsJsonObject("profile").getAsJsonObject("profile").getAsJsonObject("miniProfileGroups");
        for (String group : new String[] { "personal", "business" }) {
            List<Object> accounts = new ArrayList<>();
            JsonArray customers = groups.getAsJsonArray(group + "Customers");
            for (JsonElement customer : customers == null ? new JsonArray() : customers) {
                JsonArray customerAccounts = customer.getAsJsonObject().getAsJsonArray("accounts");
                for (JsonElement element : customerAccounts == null ? new JsonArray() : customerAccounts) {
                    JsonObject account = element.getAsJsonObject();
                    boolean isPaperless = paperlessAccounts(user).contains(account.get("id"));
                    if (paperOnly && isPaperless) {
                        continue;
                    }
                    JsonObject preference = new JsonObject();
                    preference.add("accountId", account.get("id"));
                    preference.add("mask", account.get("mask"));
                    preference.add("nickName", account.get("nickname"));
                    JsonArray preferences = new JsonArray();
                    preferences.add(preference);
                    Map<String, Object> detail = new LinkedHashMap<>();
                    detail.put("accPrefId", account.get("id").getAsString());
                    detail.put("isPaperless", isPaperless);
                    detail.put("accountPreferences", preferences);
                    accounts.add(detail);
                }
            }
            answer.put(group + "Accounts", accounts);
        }
        JsonObject emails = settings(data).getAsJsonObject("emails");
        answer.put("email", emails.has(userId(user)) ? emails.get(userId(user)).getAsString() : null);
        return answer;
    }

    /** Applies each request of the list ({accountIds, isPaperless, accPrefId}) to the user's own accounts. */
    private static Object update(JsonObject data, JsonObject user, String jsonRequest) {
        JsonArray updates = jsonRequest == null ? new JsonArray() : new JsonParser().parse(jsonRequest).getAsJsonArray();
        List<JsonElement> own = new ArrayList<>();
        for (JsonObject account : AccountsEndpoints.accounts(user)) {
            own.add(account.get("id"));
        }
        for (JsonElement element : updates) {
            for (JsonElement id : element.getAsJsonObject().getAsJsonArray("accountIds")) {
                if (!own.contains(id)) {
                    return BankServer.error("ACCOUNT_NOT_FOUND", "We can't change the statement delivery of this account.");
                }
            }
        }
        for (JsonElement element : updates) {
            boolean isPaperless = element.getAsJsonObject().get("isPaperless").getAsBoolean();
            for (JsonElement id : element.getAsJsonObject().getAsJsonArray("accountIds")) {
                paperlessAccounts(user).remove(id);
                if (isPaperless) {
                    paperlessAccounts(user).add(id);
                }
            }
        }
        return paperless(data, user, false);
    }
}
