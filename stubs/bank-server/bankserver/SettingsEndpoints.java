/*
 * Account sweep (money movement) endpoints of the bank server: each business day the money of a checking account
 * above its trigger balance moves to the savings account the sweep names. The signed-in user's checking accounts
 * (type CHK) may have a sweep to one of his savings accounts (type SAV); the trigger balance is at least
 * "minSweepAmount" and a whole multiple of "incrementalSweepAmount". State: data "sweeps" {minSweepAmount,
 * incrementalSweepAmount, accounts: {checking account id: {savingsAccountId, amount}}}.
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class SettingsEndpoints {

    static void install(BankServer server) {
        server.route("/list_account_sweep", request -> signedIn(server, request, (sweeps, user) -> {
            JsonArray accounts = new JsonArray();
            for (JsonObject account : AccountsEndpoints.accounts(user)) {
                if ("CHK".equals(account.get("type").getAsString())) {
                    accounts.add(eligible(user, account, sweeps.getAsJsonObject("accounts")));
                }
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("accounts", accounts);
            answer.put("minSweepAmount", sweeps.get("minSweepAmount").getAsString());
            answer.put("incrementalSweepAmount", sweeps.get("incrementalSweepAmount").getAsString());
            return answer;
        }));
        server.route("/list_savings_account", request -> signedIn(server, request, (sweeps, user) -> {
            JsonObject checking = account(user, request.get("checkingAccountId"), "CHK");
            if (checking == null) {
                return BankServer.error("ACCOUNT_NOT_ELIGIBLE", "This account can't use Money Movement.");
            }
            JsonArray savings = new JsonArray();
            for (JsonObject account : AccountsEndpoints.accounts(user)) {
                if ("SAV".equals(account.get("type").getAsString())) {
                    savings.add(eligible(user, account, null));
                }
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("checkingAccount", eligible(user, checking, null));
            answer.put("savingsAccounts", savings);
            return answer;
        }));
        server.route("/update_account_sweep", request -> signedIn(server, request, (sweeps, user) -> {
            JsonObject checking = account(user, request.get("checkingAccountId"), "CHK");
            JsonObject savings = account(user, request.get("savingsAccountId"), "SAV");
            JsonObject enrolled = sweeps.getAsJsonObject("accounts");
            String action = request.get("action");
            if (checking == null || savings == null
                    || !("ENROLL".equals(action) || "UPDATE".equals(action) && enrolled.has(checking.get("id").getAsString()))) {
                return BankServer.error("ACCOUNT_NOT_ELIGIBLE", "These accounts can't use Money Movement.");
            }
            BigDecimal amount;
            try {
                amount = new BigDecimal(request.get("amount"));
            } catch (RuntimeException e) {
                amount = BigDecimal.ZERO;
            }
            BigDecimal minimum = new BigDecimal(sweeps.get("minSweepAmount").getAsString());
            BigDecimal step = new BigDecimal(sweeps.get("incrementalSweepAmount").getAsString());
            if (amount.compareTo(minimum) < 0 || amount.remainder(step).signum() != 0) {
                return BankServer.error("INVALID_TRIGGER_BALANCE", "The trigger balance must be at least $" + minimum
                        + " in increments of $" + step + ".");
            }
            JsonObject sweep = new JsonObject();
            sweep.addProperty("savingsAccountId", savings.get("id").getAsString());
            sweep.addProperty("amount", amount.setScale(2).toPlainString());
            enrolled.add(checking.get("id").getAsString(), sweep);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("amount", sweep.get("amount").getAsString());
            answer.put("checkingAccount", eligible(user, checking, null));
            answer.put("savingsAccount", eligible(user, savings, null));
            return answer;
        }));
        server.route("/unenroll_account_sweep", request -> signedIn(server, request, (sweeps, user) -> {
            JsonObject checking = account(user, request.get("checkingAccountId"), "CHK");
            if (checking == null || sweeps.getAsJsonObject("accounts").remove(checking.get("id").getAsString()) == null) {
                return BankServer.error("NOT_ENROLLED", "This account has no Money Movement to cancel.");
            }
            return new LinkedHashMap<String, Object>();
        }));
    }

    private interface Handler {
        Object answer(JsonObject sweeps, JsonObject user);
    }

    private static Object signedIn(BankServer server, BankServer.Request request, Handler handler) {
        JsonObject user = LoginEndpoints.signedInUser(server.data, request);
        if (user == null) {
            return BankServer.sessionEnded();
        }
        JsonObject sweeps = server.data.getAsJsonObject("sweeps");
        if (!sweeps.has("accounts")) {
            sweeps.add("accounts", new JsonObject());
        }
        return handler.answer(sweeps, user);
    }

    /** The user's account of this type with this id, or null. */
    private static JsonObject account(JsonObject user, String id, String type) {
        for (JsonObject account : AccountsEndpoints.accounts(user)) {
            if (account.get("id").getAsString().equals(id) && type.equals(account.get("type").getAsString())) {
                return account;
            }
        }
        return null;
    }

    /** An account as the sweep answers name it: id, name (nickname and mask), and its sweep when it has one. */
    private static JsonObject eligible(JsonObject user, JsonObject account, JsonObject enrolled) {
        JsonObject eligible = new JsonObject();
        eligible.addProperty("id", account.get("id").getAsString());
        eligible.addProperty("name", account.get("nickname").getAsString() + " (..." + account.get("mask").getAsString() + ")");
        JsonObject sweep = enrolled == null ? null : enrolled.getAsJsonObject(account.get("id").getAsString());
        if (sweep != null) {
            JsonObject savings = account(user, sweep.get("savingsAccountId").getAsString(), "SAV");
            JsonObject details = new JsonObject();
            details.addProperty("amount", sweep.get("amount").getAsString());
            details.addProperty("savingsAccountId", sweep.get("savingsAccountId").getAsString());
            details.addProperty("savingsAccountName", savings == null ? "" : eligible(user, savings, null).get("name").getAsString());
            eligible.add("sweepDetails", details);
        }
        return eligible;
    }
}
