/*
 * Endpoints the accounts overview (landing screen) calls after sign-in, computed from data "holidays"
 * (bank holidays, yyyyMMdd), "listContent" (listKey -> {contentList: [{code, content}], resources: [{locations,
 * message: {text}}]}) and the signed-in user's "paperlessAccounts" (ids of accounts already paperless) and
 * "quickPayTodos" (open QuickPay to-do items).
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AccountsEndpoints {

    static void install(BankServer server) {
        server.route("/holidays", request -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("holidays", server.data.has("holidays") ? server.data.get("holidays") : new JsonArray());
            return answer;
        });
        server.route("/list_content", request -> listContent(server.data, request.get("listKey")));
        server.route("/promotion_paperless_interceptor", request -> {
            JsonObject user = LoginEndpoints.signedInUser(server.data, request);
            if (user == null) {
                return BankServer.error("SESSION_EXPIRED", "Your session has ended. Please sign in again.");
            }
            JsonArray paperless = user.has("paperlessAccounts") ? user.getAsJsonArray("paperlessAccounts") : new JsonArray();
            // The intercept is offered while some account of the profile still gets paper statements.
            boolean paperAccount = false;
            for (JsonObject account : accounts(user)) {
                paperAccount |= !paperless.contains(account.get("id"));
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("showPaperlessIntercept", paperAccount);
            return answer;
        });
        server.route("/quickpay_todo_reference", request -> {
            JsonObject user = LoginEndpoints.signedInUser(server.data, request);
            if (user == null) {
                return BankServer.error("SESSION_EXPIRED", "Your session has ended. Please sign in again.");
            }
            boolean quickPay = false;
            for (JsonElement privilege : user.getAsJsonObject("profile").getAsJsonObject("profile").getAsJsonArray("profilePrivileges")) {
                quickPay |= "mobile_quickpay".equals(privilege.getAsJsonObject().get("name").getAsString());
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("count", user.has("quickPayTodos") ? user.getAsJsonArray("quickPayTodos").size() : 0);
            answer.put("sendMoney", quickPay);
            answer.put("requestMoney", quickPay);
            return answer;
        });
    }

    /** The content lists the comma-separated listKey names, joined in one answer. */
    private static Object listContent(JsonObject data, String listKey) {
        JsonArray contentList = new JsonArray();
        JsonArray resources = new JsonArray();
        JsonObject lists = data.has("listContent") ? data.getAsJsonObject("listContent") : new JsonObject();
        for (String key : (listKey == null ? "" : listKey).split(",")) {
            JsonObject list = lists.getAsJsonObject(key.trim());
            if (list != null) {
                contentList.addAll(list.has("contentList") ? list.getAsJsonArray("contentList") : new JsonArray());
                resources.addAll(list.has("resources") ? list.getAsJsonArray("resources") : new JsonArray());
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("contentList", contentList);
        answer.put("resources", resources);
        return answer;
    }

    /** The accounts of all the user's customers in the profile. */
    static List<JsonObject> accounts(JsonObject user) {
        List<JsonObject> accounts = new ArrayList<>();
        JsonObject groups = user.getAsJsonObject("profile").getAsJsonObject("profile").getAsJsonObject("miniProfileGroups");
        for (Map.Entry<String, JsonElement> group : groups.entrySet()) {
            for (JsonElement customer : group.getValue().getAsJsonArray()) {
                JsonArray customerAccounts = customer.getAsJsonObject().getAsJsonArray("accounts");
                for (JsonElement account : customerAccounts == null ? new JsonArray() : customerAccounts) {
                    accounts.add(account.getAsJsonObject());
                }
            }
        }
        return accounts;
    }
}
