/*
 * Check image endpoints of the bank server, written from DepositTransactionDetailsService's calls. A posted
 * transaction of data "transactions" may carry "linkType" (IMAGE: one check; RECONSTRUCT_DEPOSIT / DEPOSIT_RETURN: a
 * deposit), "imageType", "depositSlip" and "checks" [ {seqNum, checkNumber, amount, accountNumber, routingNumber} ].
 * The details answer lists a deposit's checks; the image answer is a plain PNG of the item the request names by
 * account and sequence number (front light, back grey; a deposit slip is a wider one). Only the account's signed-in
 * owner gets them.
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;

public class CheckImageEndpoints {

    static void install(BankServer server) {
        server.route("/view_deposit_transaction_details", request -> details(server.data, request));
        server.route("/view_deposit_returned_transaction_details", request -> details(server.data, request));
        server.route("/view_deposit_image_transaction", request -> image(server.data, request));
    }

    /** The signed-in user's transaction (or deposited check) with this sequence number, or null. */
    private static JsonObject item(JsonObject data, BankServer.Request request) {
        JsonObject user = LoginEndpoints.signedInUser(data, request);
        String accountId = request.get("accountId");
        if (user == null || LoginEndpoints.account(user, accountId) == null) {
            return null;
        }
        JsonArray transactions = data.getAsJsonObject("transactions").getAsJsonArray(accountId);
        for (JsonElement t : transactions == null ? new JsonArray() : transactions) {
            if (t.getAsJsonObject().get("id").getAsString().equals(request.get("seqNum"))) {
                return t.getAsJsonObject();
            }
            for (JsonElement check : t.getAsJsonObject().has("checks") ? t.getAsJsonObject().getAsJsonArray("checks") : new JsonArray()) {
                if (check.getAsJsonObject().get("seqNum").getAsString().equals(request.get("seqNum"))) {
                    return check.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static Object details(JsonObject data, BankServer.Request request) {
        JsonObject deposit = item(data, request);
        if (deposit == null || !deposit.has("checks")) {
            return BankServer.error("NO_DEPOSIT_DETAILS", "The items of this deposit are not available.");
        }
        JsonArray checks = new JsonArray();
        for (JsonElement c : deposit.getAsJsonArray("checks")) {
            JsonObject check = c.getAsJsonObject().deepCopy();
            check.addProperty("postDate", deposit.get("date").getAsString());
            check.addProperty("imageType", deposit.get("imageType").getAsString());
            checks.add(check);
        }
        JsonObject answer = new JsonObject();
        answer.add("transactions", checks);
        answer.addProperty("imageType", deposit.get("imageType").getAsString());
        answer.addProperty("depositSeqNum", deposit.get("id").getAsString());
        answer.addProperty("postDate", deposit.get("date").getAsString());
        answer.addProperty("totalAmount", deposit.get("amount").getAsString());
        answer.addProperty("numTransactions", String.valueOf(checks.size()));
        answer.addProperty("depositSlipAvailable", deposit.has("depositSlip") && deposit.get("depositSlip").getAsBoolean());
        return answer;
    }

    private static Object image(JsonObject data, BankServer.Request request) {
        JsonObject item = item(data, request);
        if (item == null || request.get("itemImageType") == null) {
            throw new IllegalArgumentException("No image for " + request.get("seqNum"));
        }
        boolean slip = item.has("checks");
        return ContentEndpoints.png("BACK".equals(request.get("itemImageFace")) ? Color.LIGHT_GRAY : new Color(0xE8F0FF),
                slip ? 600 : 480, 220);
    }
}
