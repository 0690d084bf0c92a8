/*
 * Rewards endpoints of the bank server: an account's rewards balances in the JSON shape AccountRewardsDetailService
 * reads ({footnote, loyaltySplashMsg, rewards[{programName, accountId, accountMask, balanceType, balance,
 * formattedBalance, displayFormat, failed, showBalance, loyaltyElig, rewardsLabel, bodyNote}]}), and the link of the
 * redemption page ({returnURI}). Reads data "rewards" (accountId -> {programName, balanceType, points, centsPerPoint,
 * rewardsLabel, footnote, redeemUrl}). Only the signed-in owner of an account gets its rewards.
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

public class RewardsEndpoints {

    static void install(BankServer server) {
        server.route("/account_rewards_detail", request -> detail(server.data, request));
        server.route("/account_rewards_redeem", request -> redeem(server, request));
    }

    /** accountIds comes as "[id,id,...]", as the app sends one id in brackets. */
    private static Object detail(JsonObject data, BankServer.Request request) {
        JsonObject user = LoginEndpoints.signedInUser(data, request);
        if (user == null) {
            return BankServer.sessionEnded();
        }
        String ids = request.get("accountIds") == null ? "" : request.get("accountIds").replaceAll("[\\[\\]\\s]", "");
        JsonArray rewards = new JsonArray();
        String footnote = "";
        for (String accountId : ids.split(",")) {
            JsonObject account = LoginEndpoints.account(user, accountId);
            JsonObject program = program(data, accountId);
            if (account == null || program == null) {
                continue;
            }
            long points = program.get("points").getAsLong();
            JsonObject row = new JsonObject();
            row.addProperty("programName", program.get("programName").getAsString());
            row.addProperty("accountId", accountId);
            row.addProperty("accountMask", account.get("mask").getAsString());
            row.addProperty("balanceType", program.get("balanceType").getAsString());
            row.addProperty("balance", String.valueOf(points));
            row.addProperty("formattedBalance", String.format(Locale.US, "%,d", points));
            row.addProperty("displayFormat", 1);
            row.addProperty("failed", false);
            row.addProperty("showBalance", "true");
            row.addProperty("loyaltyElig", "true");
            row.addProperty("rewardsLabel", program.get("rewardsLabel").getAsString());
            row.addProperty("bodyNote", "Worth " + cashValue(program));
            rewards.add(row);
            footnote = program.get("footnote").getAsString();
        }
        if (rewards.size() == 0) {
            return BankServer.error("REWARDS_NOT_FOUND", "Rewards are not available for this account.");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("footnote", footnote);
        answer.addProperty("loyaltySplashMsg", "");
        answer.add("rewards", rewards);
        return answer.toString();
    }

    private static Object redeem(BankServer server, BankServer.Request request) {
        JsonObject data = server.data;
        JsonObject user = LoginEndpoints.signedInUser(data, request);
        if (user == null) {
            return BankServer.sessionEnded();
        }
        String accountId = request.get("accountId");
        JsonObject program = program(data, accountId);
        if (LoginEndpoints.account(user, accountId) == null || program == null) {
            return BankServer.error("REWARDS_NOT_FOUND", "Rewards are not available for this account.");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("returnURI", server.address() + program.get("redeemUrl").getAsString() + "?accountId=" + accountId
                + "&points=" + program.get("points").getAsLong());
        return answer.toString();
    }

    /** The points' cash value, e.g. 12500 points at 1.25 cents each: "$156.25". */
    static String cashValue(JsonObject program) {
        return String.format(Locale.US, "$%,.2f",
                program.get("points").getAsLong() * program.get("centsPerPoint").getAsDouble() / 100);
    }

    private static JsonObject program(JsonObject data, String accountId) {
        JsonObject all = data.getAsJsonObject("rewards");
        return all == null || accountId == null || !all.has(accountId) ? null : all.getAsJsonObject(accountId);
    }
}
