/*
 * Account activity endpoints of the bank server: one page of an account's posted transactions, in the JSON shape
 * AccountActivityService reads (page{activity[{description,transNumber,seqNum,values[{fieldId,field,format,value}]}],
 * end, more}). Reads data "transactions" (accountId -> [ {id, date, description, amount, type, balance} ], newest
 * first; a check or deposit adds linkType/imageType, CheckImageEndpoints). The page starts at the request's "start" offset (absent: 0) and holds "rows" entries; "end" is the offset
 * of the next page and "more" says whether one exists. Only the signed-in owner of the account gets its activity.
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ActivityEndpoints {

    static void install(BankServer server) {
        server.route("/account_activity", request -> activity(server.data, request));
    }

    static Object activity(JsonObject data, BankServer.Request request) {
        JsonObject user = LoginEndpoints.signedInUser(data, request);
        if (user == null) {
            return BankServer.sessionEnded();
        }
        String accountId = request.get("accountId");
        if (LoginEndpoints.account(user, accountId) == null) {
            return BankServer.error("ACCOUNT_NOT_FOUND", "This account is not available.");
        }
        JsonObject all = data.getAsJsonObject("transactions");
        JsonArray transactions = all != null && all.has(accountId) ? all.getAsJsonArray(accountId) : new JsonArray();
        int start = request.get("start") == null || request.get("start").isEmpty() ? 0 : Integer.parseInt(request.get("start"));
        int rows = request.get("rows") == null ? 25 : Integer.parseInt(request.get("rows"));
        int end = Math.min(transactions.size(), start + rows);

        JsonArray activity = new JsonArray();
        for (int i = start; i < end; i++) {
            activity.add(row(transactions.get(i).getAsJsonObject()));
        }
        JsonObject page = new JsonObject();
        page.add("activity", activity);
        page.addProperty("end", String.valueOf(end));
        page.addProperty("more", end < transactions.size());
        JsonObject answer = new JsonObject();
        answer.add("page", page);
        answer.add("documentTypes", StatementEndpoints.documentTypes(data, accountId));
        return answer.toString();
    }

    private static JsonObject row(JsonObject t) {
        JsonObject row = new JsonObject();
        row.addProperty("description", t.get("description").getAsString());
        row.addProperty("transNumber", t.get("id").getAsString());
        row.addProperty("seqNum", t.get("id").getAsString());
        for (String link : new String[] { "linkType", "imageType" }) {
            if (t.has(link)) {
                row.addProperty(link, t.get(link).getAsString());
            }
        }
        JsonArray values = new JsonArray();
        values.add(value("date", "Date", "date", t.get("date").getAsString()));
        values.add(value("debit-credit", "Amount", "dollar", t.get("amount").getAsString()));
        values.add(value("trans-type", "Type", "string", t.get("type").getAsString()));
        JsonElement balance = t.get("balance");
        if (balance != null) {
            values.add(value("balance", "Balance", "dollar", balance.getAsString()));
        }
        row.add("values", values);
        return row;
    }

    /** A value row of an activity or history item, in the shape the app reads. */
    static JsonObject value(String fieldId, String field, String format, String value) {
        JsonObject v = new JsonObject();
        v.addProperty("fieldId", fieldId);
        v.addProperty("field", field);
        v.addProperty("format", format);
        v.addProperty("value", value);
        return v;
    }
}
