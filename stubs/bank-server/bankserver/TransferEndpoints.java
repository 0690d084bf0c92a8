/*
 * Transfer endpoints of the bank server: transfers between the signed-in user's own accounts. Options (which
 * account may send to which, with balances and the earliest date), validate then confirm with the formId the
 * validation hands out (add and edit), detail, history and cancel, edit reference and available dates.
 * The transfer service names accounts by number: the digits of the profile account id ("A2001" -> 2001), as the
 * app sends them as longs. A transfer dated on or before the earliest date is made at once: the amount moves
 * between the accounts' "details.values" (current and available); a later one stays SCHEDULED until it is edited
 * or cancelled. State: data "transfers" {cutOffHour, nextId, items: [{id, token, userId, from, to, amount, memo,
 * dueDate (yyyyMMdd), processDate, status}]} and, while they wait for their confirmation, "transferForms".
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Each route first finds the signed-in user through withUser and otherwise answers the
 * session-ended error. Adding and editing take two calls. The validateOnly call runs check and
 * stores the normalised fields (amount at two decimals, due date as yyyyMMdd) under a random
 * formId tagged with the user. The confirming call takes that form and removes it, so a formId
 * confirms once. It then re-runs check against the current balances and earliest date, stores or
 * updates the transfer, and calls process, which completes it at once only when its due date is
 * not after earliest. The transfer state and the forms map are created on first use inside the
 * shared data object.
 */
public class TransferEndpoints {

    private static final String DAY = "yyyyMMdd";

    static void install(BankServer server) {
        server.route("/xfer_options", request -> withUser(server, request, user -> options(server.data, user, request)));
        server.route("/add_transfer", request -> withUser(server, request, user -> add(server.data, user, request)));
        server.route("/edit_transfer", request -> withUser(server, request, user -> edit(server.data, user, request)));
        server.route("/xfer_detail", request -> withUser(server, request, user -> {
            JsonObject transfer = transfer(server.data, user, request.get("paymentId"));
            return transfer == null ? notFound() : detail(user, transfer).toString();
        }));
        server.route("/list_transfer", request -> withUser(server, request, user -> list(server.data, user, request)));
        server.route("/cancel_transfer", request -> withUser(server, request, user -> {
            JsonObject transfer = transfer(server.data, user, request.get("paymentId"));
            if (transfer == null || !"SCHEDULED".equals(transfer.get("status").getAsString())
                    || !transfer.get("token").getAsString().equals(request.get("paymentToken"))) {
                return BankServer.error("TRANSFER_NOT_CANCELLABLE", "This transfer can no longer be canceled.");
            }
            transfer.addProperty("status", "CANCELED");
            JsonObject answer = new JsonObject();
            answer.addProperty("paymentId", transfer.get("id").getAsString());
            return answer.toString();
        }));
        server.route("/xfer_ref", request -> withUser(server, request, user -> reference(server.data, user, request)));
        server.route("/xfer_available_dates", request -> withUser(server, request, user -> {
            int step = "WEEKLY".equals(request.get("frequency")) ? 7 : "BIWEEKLY".equals(request.get("frequency")) ? 14 : 30;
            JsonObject answer = new JsonObject();
            answer.add("availableDates", businessDays(server.data, earliest(server.data), step, 12));
            return answer.toString();
        }));
    }

    private static Object withUser(BankServer server, BankServer.Request request, java.util.function.Function<JsonObject, Object> answer) {
        JsonObject user = LoginEndpoints.signedInUser(server.data, request);
        return user == null ? BankServer.sessionEnded()
                : answer.apply(user);
    }

    private static Object notFound() {
        return BankServer.error("TRANSFER_NOT_FOUND", "This transfer is not available.");
    }

    private static JsonObject state(JsonObject data) {
        if (!data.has("transfers")) {
            data.add("transfers", new JsonObject());
        }
        JsonObject state = data.getAsJsonObject("transfers");
        if (!state.has("items")) {
            state.add("items", new JsonArray());
        }
        return state;
    }

    /** The account number the transfer service uses for a profile account. */
    static String number(JsonObject account) {
        return account.get("id").getAsString().replaceAll("\\D", "");
    }

    /** The user's profile account with this number, or null. */
    static JsonObject account(JsonObject user, String number) {
        for (JsonObject account : AccountsEndpoints.accounts(user)) {
            if (number(account).equals(number)) {
                return account;
            }
        }
        return null;
    }

    private static boolean may(JsonObject account, String privilege) {
        return account != null && account.get("accountPrivileges").toString().contains("\"" + privilege + "\"");
    }

    private static BigDecimal balance(JsonObject account, String key) {
        JsonObject values = account.getAsJsonObject("details").getAsJsonObject("values");
        return values.has(key) ? new BigDecimal(values.get(key).getAsString()) : BigDecimal.ZERO;
    }

    /** An account as the transfer screens read it: number, names, mask and (for options) the available balance. */
    private static JsonObject option(JsonObject account) {
        JsonObject option = new JsonObject();
        option.addProperty("id", number(account));
        option.addProperty("name", account.get("nickname").getAsString());
        option.addProperty("nickname", account.get("nickname").getAsString());
        option.addProperty("mask", account.get("mask").getAsString());
        option.addProperty("external", false);
        JsonObject balance = new JsonObject();
        balance.addProperty("label", "Available balance");
        balance.addProperty("type", "AVAILABLE");
        balance.addProperty("value", balance(account, "available").toPlainString());
        option.add("balance", balance);
        return option;
    }

    private static Object options(JsonObject data, JsonObject user, BankServer.Request request) {
        JsonArray options = new JsonArray();
        for (JsonObject from : AccountsEndpoints.accounts(user)) {
            if (!may(from, "mobile_internal_xfer_debit") || (request.get("debitAccountId") != null
                    && !request.get("debitAccountId").equals(number(from)))) {
                continue;
            }
            JsonArray to = new JsonArray();
            for (JsonObject credit : AccountsEndpoints.accounts(user)) {
                if (credit != from && may(credit, "mobile_internal_xfer")) {
                    to.add(option(credit));
                }
            }
            JsonObject pair = new JsonObject();
            pair.add("debitOption", option(from));
            pair.add("creditOptions", to);
            options.add(pair);
        }
        JsonObject answer = new JsonObject();
        answer.add("xferOptions", options);
        answer.addProperty("earliestDueDate", earliest(data));
        answer.addProperty("cutOffMessage", cutOffMessage(data));
        return answer.toString();
    }

    private static String cutOffMessage(JsonObject data) {
        return "Transfers made after " + cutOffHour(data) + ":00 ET or on a non-business day are dated the next business day.";
    }

    private static int cutOffHour(JsonObject data) {
        JsonObject state = state(data);
        return state.has("cutOffHour") ? state.get("cutOffHour").getAsInt() : 20;
    }

    /** Today in New York, or the next business day after the cut-off hour, on a weekend or a bank holiday. */
    static String earliest(JsonObject data) {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"), Locale.US);
        if (day.get(Calendar.HOUR_OF_DAY) >= cutOffHour(data)) {
            day.add(Calendar.DATE, 1);
        }
        return businessDays(data, format(day), 1, 1).get(0).getAsString();
    }

    /** count business days: the first on or after start, each next one on or after step days past the one before. */
    private static JsonArray businessDays(JsonObject data, String start, int step, int count) {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"), Locale.US);
        day.setTime(parse(start));
        JsonArray days = new JsonArray();
        while (days.size() < count) {
            Calendar business = (Calendar) day.clone();
            while (business.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || business.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                    || (data.has("holidays") && data.getAsJsonArray("holidays").toString().contains("\"" + format(business) + "\""))) {
                business.add(Calendar.DATE, 1);
            }
            days.add(format(business));
            day = business;
            day.add(Calendar.DATE, step);
        }
        return days;
    }

    private static String format(Calendar day) {
        SimpleDateFormat format = new SimpleDateFormat(DAY, Locale.US);
        format.setTimeZone(day.getTimeZone());
        return format.format(day.getTime());
    }

    /** A date as the app sends it (MM/dd/yyyy or yyyyMMdd), or null. */
    private static Date parse(String value) {
        for (String pattern : new String[] { DAY, "MM/dd/yyyy" }) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("America/New_York"));
                format.setLenient(false);
                return value == null ? null : format.parse(value);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    private static String day(String value) {
        Date date = parse(value);
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DAY, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        return format.format(date);
    }

    /**
     * Checks a transfer's fields as the bank does: eligible accounts, an amount above zero and within the funding
     * account's available balance, a date not before the earliest one. Null when they are good, else the error.
     */
    private static Object check(JsonObject data, JsonObject from, JsonObject to, String amount, String dueDate) {
        if (!may(from, "mobile_internal_xfer_debit") || !may(to, "mobile_internal_xfer") || from == to) {
            return BankServer.error("ACCOUNT_NOT_ELIGIBLE", "Transfers between these accounts are not available.");
        }
        BigDecimal value;
        try {
            value = new BigDecimal(amount);
        } catch (RuntimeException e) {
            value = BigDecimal.ZERO;
        }
        if (value.signum() <= 0) {
            return BankServer.error("INVALID_AMOUNT", "Enter an amount greater than $0.00.");
        }
        if (value.compareTo(balance(from, "available")) > 0) {
            return BankServer.error("INSUFFICIENT_FUNDS", "The amount is more than the available balance of "
                    + from.get("nickname").getAsString() + " (" + from.get("mask").getAsString() + ").");
        }
        String day = day(dueDate);
        if (day == null || day.compareTo(earliest(data)) < 0) {
            return BankServer.error("INVALID_DATE", "Choose a date on or after the earliest transfer date.");
        }
        return null;
    }

    /** Keeps the validated fields under a new formId until the user confirms them. */
    private static JsonObject form(JsonObject data, JsonObject user, JsonObject fields) {
        if (!data.has("transferForms")) {
            data.add("transferForms", new JsonObject());
        }
        String formId = UUID.randomUUID().toString();
        fields.addProperty("userId", user.get("userId").getAsString());
        data.getAsJsonObject("transferForms").add(formId, fields);
        JsonObject answer = new JsonObject();
        answer.addProperty("formId", formId);
        return answer;
    }

    private static JsonObject takeForm(JsonObject data, JsonObject user, String formId) {
        JsonObject forms = data.getAsJsonObject("transferForms");
        if (forms == null || formId == null || !forms.has(formId)) {
            return null;
        }
        JsonObject fields = forms.getAsJsonObject(formId);
        if (!fields.get("userId").getAsString().equals(user.get("userId").getAsString())) {
            return null;
        }
        forms.remove(formId);
        return fields;
    }

    private static Object add(JsonObject data, JsonObject user, BankServer.Request request) {
        if ("true".equals(request.get("validateOnly"))) {
            JsonObject from = account(user, request.get("accountId"));
            JsonObject to = account(user, request.get("creditAccountId"));
            Object error = check(data, from, to, request.get("amount"), request.get("dueDate"));
            if (error != null) {
                return error;
            }
            JsonObject fields = new JsonObject();
            fields.addProperty("from", number(from));
            fields.addProperty("to", number(to));
            fields.addProperty("amount", new BigDecimal(request.get("amount")).setScale(2).toPlainString());
            fields.addProperty("memo", request.get("memo") == null ? "" : request.get("memo"));
            fields.addProperty("dueDate", day(request.get("dueDate")));
            JsonObject answer = form(data, user, fields);
            answer.addProperty("cutOffMessage", cutOffMessage(data));
            answer.add("payment", payment(user, fields, null));
            return answer.toString();
        }
        JsonObject fields = takeForm(data, user, request.get("formId"));
        if (fields == null) {
            return BankServer.error("FORM_EXPIRED", "This transfer has expired. Please start it again.");
        }
        JsonObject from = account(user, fields.get("from").getAsString());
        Object error = check(data, from, account(user, fields.get("to").getAsString()), fields.get("amount").getAsString(),
                fields.get("dueDate").getAsString());
        if (error != null) {
            return error;
        }
        JsonObject state = state(data);
        long id = state.has("nextId") ? state.get("nextId").getAsLong() : 1;
        state.addProperty("nextId", id + 1);
        JsonObject transfer = fields.deepCopy();
        transfer.addProperty("id", String.valueOf(id));
        transfer.addProperty("token", String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits())));
        transfer.addProperty("status", "SCHEDULED");
        state.getAsJsonArray("items").add(transfer);
        process(data, user, transfer);
        JsonObject answer = new JsonObject();
        answer.add("payment", payment(user, transfer, transfer.get("id").getAsString()));
        return answer.toString();
    }

    /** A scheduled transfer due by the earliest date is made now: the amount leaves one account for the other. */
    private static void process(JsonObject data, JsonObject user, JsonObject transfer) {
        if (!"SCHEDULED".equals(transfer.get("status").getAsString())
                || transfer.get("dueDate").getAsString().compareTo(earliest(data)) > 0) {
            return;
        }
        BigDecimal amount = new BigDecimal(transfer.get("amount").getAsString());
        for (String side : new String[] { "from", "to" }) {
            JsonObject values = account(user, transfer.get(side).getAsString()).getAsJsonObject("details").getAsJsonObject("values");
            for (String key : new String[] { "current", "available" }) {
                BigDecimal now = values.has(key) ? new BigDecimal(values.get(key).getAsString()) : BigDecimal.ZERO;
                values.addProperty(key, (side.equals("from") ? now.subtract(amount) : now.add(amount)).setScale(2).toPlainString());
            }
        }
        transfer.addProperty("status", "COMPLETED");
        transfer.addProperty("processDate", earliest(data));
    }

    private static JsonObject payment(JsonObject user, JsonObject transfer, String paymentId) {
        JsonObject payment = new JsonObject();
        if (paymentId != null) {
            payment.addProperty("paymentId", paymentId);
        }
        payment.addProperty("status", transfer.has("status") ? transfer.get("status").getAsString() : "VERIFIED");
        payment.addProperty("amount", transfer.get("amount").getAsString());
        payment.addProperty("dueDate", transfer.get("dueDate").getAsString());
        payment.addProperty("memo", transfer.get("memo").getAsString());
        payment.add("fundingAccount", option(account(user, transfer.get("from").getAsString())));
        payment.add("toAccount", option(account(user, transfer.get("to").getAsString())));
        return payment;
    }

    private static JsonObject transfer(JsonObject data, JsonObject user, String paymentId) {
        for (JsonElement element : state(data).getAsJsonArray("items")) {
            JsonObject transfer = element.getAsJsonObject();
            if (transfer.get("id").getAsString().equals(paymentId)
                    && transfer.get("userId").getAsString().equals(user.get("userId").getAsString())) {
                return transfer;
            }
        }
        return null;
    }

    private static JsonObject detail(JsonObject user, JsonObject transfer) {
        boolean scheduled = "SCHEDULED".equals(transfer.get("status").getAsString());
        JsonObject detail = new JsonObject();
        detail.addProperty("id", transfer.get("id").getAsString());
        detail.addProperty("token", transfer.get("token").getAsString());
        detail.add("fundingAccount", option(account(user, transfer.get("from").getAsString())));
        detail.add("toAccount", option(account(user, transfer.get("to").getAsString())));
        JsonObject amount = new JsonObject();
        amount.addProperty("label", "Amount");
        amount.addProperty("value", transfer.get("amount").getAsString());
        detail.add("amount", amount);
        detail.addProperty("sendOnDate", transfer.has("processDate") ? transfer.get("processDate").getAsString()
                : transfer.get("dueDate").getAsString());
        detail.addProperty("deliveryByDate", transfer.get("dueDate").getAsString());
        detail.addProperty("memo", transfer.get("memo").getAsString());
        detail.addProperty("status", transfer.get("status").getAsString());
        detail.addProperty("cancellable", scheduled);
        detail.addProperty("updatable", scheduled);
        return detail;
    }

    /** The user's transfers, newest first, a page of "rows" from row "start" (the app sends 1 for the first page). */
    private static Object list(JsonObject data, JsonObject user, BankServer.Request request) {
        JsonArray mine = new JsonArray();
        JsonArray items = state(data).getAsJsonArray("items");
        for (int i = items.size() - 1; i >= 0; i--) {
            JsonObject transfer = items.get(i).getAsJsonObject();
            if (transfer.get("userId").getAsString().equals(user.get("userId").getAsString()) && (request.get("status") == null
                    || request.get("status").equalsIgnoreCase(transfer.get("status").getAsString()))) {
                mine.add(transfer);
            }
        }
        int start = request.get("start") == null ? 0 : Math.max(0, Integer.parseInt(request.get("start")) - 1);
        int rows = request.get("rows") == null ? 25 : Integer.parseInt(request.get("rows"));
        int end = Math.min(mine.size(), start + rows);
        JsonArray page = new JsonArray();
        for (int i = start; i < end; i++) {
            JsonObject transfer = mine.get(i).getAsJsonObject();
            JsonObject from = account(user, transfer.get("from").getAsString());
            JsonObject to = account(user, transfer.get("to").getAsString());
            JsonObject item = detail(user, transfer);
            JsonObject row = new JsonObject();
            row.addProperty("paymentId", item.get("id").getAsString());
            row.addProperty("paymentToken", item.get("token").getAsString());
            row.addProperty("fundingAccountId", number(from));
            row.addProperty("fundingAccountNickName", from.get("nickname").getAsString());
            row.addProperty("fundingAccountNumber", "(" + from.get("mask").getAsString() + ")");
            row.addProperty("creditAccountId", number(to));
            row.addProperty("creditAccountNickName", to.get("nickname").getAsString());
            row.addProperty("creditAccountNumber", "(" + to.get("mask").getAsString() + ")");
            row.addProperty("amount", transfer.get("amount").getAsString());
            row.addProperty("dueDate", transfer.get("dueDate").getAsString());
            row.addProperty("processDate", item.get("sendOnDate").getAsString());
            row.addProperty("memo", transfer.get("memo").getAsString());
            row.addProperty("status", transfer.get("status").getAsString());
            row.addProperty("cancellable", item.get("cancellable").getAsBoolean());
            row.addProperty("updatable", item.get("updatable").getAsBoolean());
            page.add(row);
        }
        JsonObject one = new JsonObject();
        one.addProperty("label", "One-Time");
        one.addProperty("value", "ONE_TIME");
        JsonArray frequencies = new JsonArray();
        frequencies.add(one);
        JsonObject info = new JsonObject();
        info.addProperty("currentPage", start / rows + 1);
        info.addProperty("totalPages", Math.max(1, (mine.size() + rows - 1) / rows));
        JsonObject payments = new JsonObject();
        payments.addProperty("more", end < mine.size());
        payments.addProperty("end", end);
        payments.add("pageItems", page);
        payments.add("pageInfo", info);
        JsonObject answer = new JsonObject();
        answer.add("frequencyList", frequencies);
        answer.add("paymentsPage", payments);
        return answer.toString();
    }

    /** What the edit screen starts from: a scheduled transfer's amount, accounts, dates and memo. */
    private static Object reference(JsonObject data, JsonObject user, BankServer.Request request) {
        JsonObject transfer = transfer(data, user, request.get("paymentId"));
        if (transfer == null || !"SCHEDULED".equals(transfer.get("status").getAsString())) {
            return BankServer.error("TRANSFER_NOT_EDITABLE", "This transfer can no longer be changed.");
        }
        JsonObject detail = detail(user, transfer);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", transfer.get("id").getAsString());
        answer.addProperty("token", transfer.get("token").getAsString());
        answer.add("amount", detail.get("amount"));
        answer.addProperty("defaultFundingAccountId", transfer.get("from").getAsString());
        JsonArray funding = new JsonArray();
        for (JsonObject account : AccountsEndpoints.accounts(user)) {
            if (may(account, "mobile_internal_xfer_debit") && !number(account).equals(transfer.get("to").getAsString())) {
                funding.add(option(account));
            }
        }
        answer.add("fundingAccounts", funding);
        answer.add("toAccount", detail.get("toAccount"));
        JsonArray timings = new JsonArray();
        for (String[] timing : new String[][] { { "DELIVER_BY", transfer.get("dueDate").getAsString() },
                { "EARLIEST_DUE_DATE", earliest(data) } }) {
            JsonObject row = new JsonObject();
            row.addProperty("type", timing[0]);
            row.addProperty("value", timing[1]);
            timings.add(row);
        }
        answer.add("timingOptions", timings);
        JsonObject memo = new JsonObject();
        memo.addProperty("type", "MEMO");
        memo.addProperty("value", transfer.get("memo").getAsString());
        JsonArray messages = new JsonArray();
        messages.add(memo);
        answer.add("messages", messages);
        answer.add("defaultAvailableDates", businessDays(data, earliest(data), 1, 30));
        answer.addProperty("cutOffMessage", cutOffMessage(data));
        return answer.toString();
    }

    /** Validate then confirm a change to one scheduled transfer (amount, funding account, date, memo). */
    private static Object edit(JsonObject data, JsonObject user, BankServer.Request request) {
        if ("true".equals(request.get("validateOnly"))) {
            JsonObject transfer = transfer(data, user, request.get("paymentId"));
            if (transfer == null || !"SCHEDULED".equals(transfer.get("status").getAsString())
                    || !transfer.get("token").getAsString().equals(request.get("paymentToken"))) {
                return BankServer.error("TRANSFER_NOT_EDITABLE", "This transfer can no longer be changed.");
            }
            JsonObject from = account(user, request.get("accountId"));
            Object error = check(data, from, account(user, transfer.get("to").getAsString()), request.get("amount"),
                    request.get("dueDate"));
            if (error != null) {
                return error;
            }
            JsonObject fields = new JsonObject();
            fields.addProperty("paymentId", transfer.get("id").getAsString());
            fields.addProperty("from", number(from));
            fields.addProperty("to", transfer.get("to").getAsString());
            fields.addProperty("amount", new BigDecimal(request.get("amount")).setScale(2).toPlainString());
            fields.addProperty("memo", request.get("memo") == null ? "" : request.get("memo"));
            fields.addProperty("dueDate", day(request.get("dueDate")));
            JsonObject answer = form(data, user, fields);
            answer.addProperty("cutOffMessage", cutOffMessage(data));
            answer.add("payment", payment(user, fields, transfer.get("id").getAsString()));
            return answer.toString();
        }
        JsonObject fields = takeForm(data, user, request.get("formId"));
        JsonObject transfer = fields == null || !fields.has("paymentId") ? null
                : transfer(data, user, fields.get("paymentId").getAsString());
        if (transfer == null || !"SCHEDULED".equals(transfer.get("status").getAsString())) {
            return BankServer.error("FORM_EXPIRED", "This change has expired. Please start it again.");
        }
        Object error = check(data, account(user, fields.get("from").getAsString()), account(user, fields.get("to").getAsString()),
                fields.get("amount").getAsString(), fields.get("dueDate").getAsString());
        if (error != null) {
            return error;
        }
        for (String key : new String[] { "from", "amount", "memo", "dueDate" }) {
            transfer.add(key, fields.get(key));
        }
        process(data, user, transfer);
        JsonObject answer = new JsonObject();
        answer.add("payment", payment(user, transfer, transfer.get("id").getAsString()));
        return answer.toString();
    }
}
