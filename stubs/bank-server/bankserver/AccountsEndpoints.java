/*
 * Endpoints the accounts overview (landing screen) calls after sign-in, computed from data "holidays"
 * (bank holidays, yyyyMMdd), "listContent" (listKey -> {contentList: [{code, content}], resources: [{locations,
 * message: {text}}]}) and the signed-in user's "quickPayTodos" (open QuickPay to-do items). The paperless
 * promotion the overview asks for is answered by PaperlessEndpoints. The account screen of a credit-facility account
 * asks for the facility's summary and loans (data "creditFacilities").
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
        server.route("/quickpay_todo_reference", request -> {
            JsonObject user = LoginEndpoints.signedInUser(server.data, request);
            if (user == null) {
                return BankServer.sessionEnded();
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
        server.route("/credit_facility_account_detail", request -> creditFacility(server.data, request));
    }

    /**
     * The credit-facility summary of one of the signed-in user's accounts, from data "creditFacilities" (accountId ->
     * {creditLimit, displayType, mask, name, details: [{loanNumMask, loanType, intRate, maturityDate, outstanding:
     * {value}, accruedInt: {value}}]}); what is still available is the limit less the loans' outstanding values.
     */
    private static Object creditFacility(JsonObject data, BankServer.Request request) {
        JsonObject user = LoginEndpoints.signedInUser(data, request);
        if (user == null) {
            return BankServer.sessionEnded();
        }
        String accountId = request.get("accountId");
        JsonObject facilities = data.has("creditFacilities") ? data.getAsJsonObject("creditFacilities") : new JsonObject();
        boolean owned = LoginEndpoints.account(user, accountId) != null;
        if (!owned || accountId == null || !facilities.has(accountId)) {
            return BankServer.error("ACCOUNT_NOT_FOUND", "This account is not available.");
        }
        JsonObject summary = facilities.getAsJsonObject(accountId).deepCopy();
        java.math.BigDecimal available = summary.get("creditLimit").getAsBigDecimal();
        for (JsonElement loan : summary.getAsJsonArray("details")) {
            available = available.subtract(loan.getAsJsonObject().getAsJsonObject("outstanding").get("value").getAsBigDecimal());
        }
        summary.addProperty("available", available.toPlainString());
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("creditFacilitySummaryRes", summary);
        return answer;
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
