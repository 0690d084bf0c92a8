/*
 * QuickPay endpoints (send and request money, recipients, the to-do list, accept and decline), computed from the
 * signed-in user's "quickPay" object (recipients, transactions, verified forms waiting for confirmation) and
 * "quickPayTodos" (open incoming items; their number is the drawer's to-do count). The shapes are described in
 * the helpers below; QuickPayActivityEndpoints uses the same state and helpers.
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public class QuickPayEndpoints {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");

    static void install(BankServer server) {
        route(server, "/quickpay_recipients_list", (user, request) -> {
            List<Object> recipients = new ArrayList<>();
            for (JsonElement recipient : quickPay(user).getAsJsonArray("recipients")) {
                recipients.add(recipientJson(recipient.getAsJsonObject()));
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("recipients", recipients);
            answer.put("contentTitle", "Choose a recipient");
            return answer;
        });
        route(server, "/quickpay_add_recipients", (user, request) -> saveRecipient(user, request, new JsonObject()));
        route(server, "/quickpay_edit_recipients", (user, request) -> {
            JsonObject recipient = recipient(user, request.get("recipientId"));
            if (recipient == null || !recipient.get("token").getAsString().equals(request.get("token"))) {
                return err("52100", "This recipient no longer exists.");
            }
            return saveRecipient(user, request, recipient);
        });
        route(server, "/quickpay_delete_recipient", (user, request) -> {
            JsonObject recipient = recipient(user, request.get("recipientId"));
            if (recipient == null || !recipient.get("token").getAsString().equals(request.get("token"))) {
                return err("52100", "This recipient no longer exists.");
            }
            quickPay(user).getAsJsonArray("recipients").remove(recipient);
            return new LinkedHashMap<>();
        });
        route(server, "/quickpay_add_reference", (user, request) -> reference(server.data, user, request));
        route(server, "/quickpay_available_dates", (user, request) -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("availableDates", availableDates(server.data, request.get("frequency"), 24));
            return answer;
        });
        route(server, "/quickpay_send_transaction_verify", (user, request) -> verify(server.data, user, request));
        route(server, "/quickpay_send_transaction_add_confirm", QuickPayEndpoints::confirm);
        route(server, "/quickpay_edit_reference", (user, request) -> editReference(server.data, user, request));
        route(server, "/quickpay_send_transaction_modify_confirm", QuickPayEndpoints::modify);
        route(server, "/quickpay_todo_list", QuickPayEndpoints::todoList);
        for (String type : new String[] { "money_received", "request_received", "invoice_request_received" }) {
            route(server, "/quickpay_activity_" + type + "_details", (user, request) -> {
                JsonObject txn = find(user, request.get("transactionId"));
                return txn == null ? err("52200", "This QuickPay activity no longer exists.") : detail(user, txn);
            });
        }
        route(server, "/quickpay_accept_money", QuickPayEndpoints::accept);
        route(server, "/quickpay_decline", (user, request) -> {
            JsonObject todo = openTodo(user, request.get("transactionId"), request.get("token"));
            if (todo == null) {
                return err("52214", "This item is no longer on your to-do list.");
            }
            settle(user, todo, "Declined");
            todo.addProperty("declineReason", request.get("declineReason"));
            return new LinkedHashMap<>();
        });
    }

    /** Routes a path to a handler of the signed-in user (a request without session gets the session error). */
    private static void route(BankServer server, String path, BiFunction<JsonObject, BankServer.Request, Object> handler) {
        server.route(path, request -> {
            JsonObject user = LoginEndpoints.signedInUser(server.data, request);
            return user == null ? BankServer.sessionEnded() : handler.apply(user, request);
        });
    }

    // ---- helpers (also used by QuickPayActivityEndpoints) ----

    static JsonObject quickPay(JsonObject user) {
        if (!user.has("quickPay")) {
            user.add("quickPay", new JsonObject());
        }
        JsonObject quickPay = user.getAsJsonObject("quickPay");
        for (String list : new String[] { "recipients", "transactions" }) {
            if (!quickPay.has(list)) {
                quickPay.add(list, new JsonArray());
            }
        }
        if (!quickPay.has("forms")) {
            quickPay.add("forms", new JsonObject());
        }
        return quickPay;
    }

    static JsonArray todos(JsonObject user) {
        if (!user.has("quickPayTodos")) {
            user.add("quickPayTodos", new JsonArray());
        }
        return user.getAsJsonArray("quickPayTodos");
    }

    static List<JsonObject> transactions(JsonObject user) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement txn : quickPay(user).getAsJsonArray("transactions")) {
            all.add(txn.getAsJsonObject());
        }
        for (JsonElement todo : todos(user)) {
            all.add(todo.getAsJsonObject());
        }
        return all;
    }

    static JsonObject find(JsonObject user, String id) {
        for (JsonObject txn : transactions(user)) {
            if (txn.get("id").getAsString().equals(id)) {
                return txn;
            }
        }
        return null;
    }

    static JsonObject recipient(JsonObject user, String recipientId) {
        for (JsonElement recipient : quickPay(user).getAsJsonArray("recipients")) {
            if (recipient.getAsJsonObject().get("recipientId").getAsString().equals(recipientId)) {
                return recipient.getAsJsonObject();
            }
        }
        return null;
    }

    static String nextId(JsonObject user) {
        JsonObject quickPay = quickPay(user);
        int next = quickPay.has("nextId") ? quickPay.get("nextId").getAsInt() : 1000;
        quickPay.addProperty("nextId", next + 1);
        return String.valueOf(next);
    }

    /** The profile account with the id, or with the option id (its digits) the QuickPay screens use. */
    static JsonObject account(JsonObject user, String accountId) {
        for (JsonObject account : AccountsEndpoints.accounts(user)) {
            String id = account.get("id").getAsString();
            if (id.equals(accountId) || id.replaceAll("\\D", "").equals(accountId)) {
                return account;
            }
        }
        return null;
    }

    static BigDecimal available(JsonObject account) {
        JsonObject values = account.getAsJsonObject("details").getAsJsonObject("values");
        return values.has("available") ? new BigDecimal(values.get("available").getAsString()) : BigDecimal.ZERO;
    }

    static void move(JsonObject account, BigDecimal delta) {
        JsonObject values = account.getAsJsonObject("details").getAsJsonObject("values");
        for (String key : new String[] { "current", "available" }) {
            if (values.has(key)) {
                values.addProperty(key, new BigDecimal(values.get(key).getAsString()).add(delta).setScale(2).toPlainString());
            }
        }
    }

    static Object err(String code, String message) {
        return BankServer.error(code, message);
    }

    static String today() {
        return LocalDate.now().format(DATE);
    }

    private static String str(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    /** A recipient as the app's recipient parsers read it (contacts with numeric ids). */
    static Map<String, Object> recipientJson(JsonObject recipient) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("id", str(recipient, "recipientId"));
        answer.put("recipientId", str(recipient, "recipientId"));
        answer.put("token", str(recipient, "token"));
        answer.put("name", str(recipient, "name"));
        answer.put("nickName", str(recipient, "nickName"));
        answer.put("status", str(recipient, "status"));
        List<Object> contacts = new ArrayList<>();
        if (str(recipient, "email") != null) {
            contacts.add(contact("EMAIL", recipient.get("email").getAsString(), str(recipient, "emailId"), "PRIMARY"));
        }
        if (recipient.has("additionalEmails")) {
            for (JsonElement email : recipient.getAsJsonArray("additionalEmails")) {
                JsonObject additional = email.getAsJsonObject();
                contacts.add(contact("EMAIL", str(additional, "value"), str(additional, "id"), "ADDITIONAL"));
            }
        }
        if (str(recipient, "mobile") != null) {
            contacts.add(contact("PHONE", recipient.get("mobile").getAsString(), str(recipient, "mobileId"), "MOBILE"));
        }
        answer.put("contacts", contacts);
        return answer;
    }

    private static Map<String, Object> contact(String type, String value, String id, String label) {
        Map<String, Object> contact = new LinkedHashMap<>();
        contact.put("contactType", type);
        contact.put("value", value);
        contact.put("id", id);
        contact.put("label", label);
        return contact;
    }

    /** Adds or updates a recipient: a name and an e-mail address or mobile number are required. */
    private static Object saveRecipient(JsonObject user, BankServer.Request request, JsonObject recipient) {
        String name = request.get("name");
        String email = request.get("primaryEmail");
        String mobile = request.get("mobile");
        if (name == null || name.trim().isEmpty()) {
            return err("name", "Enter the recipient's name.");
        }
        if (email == null && mobile == null) {
            return err("52110", "Enter an e-mail address or mobile number for the recipient.");
        }
        for (JsonElement other : quickPay(user).getAsJsonArray("recipients")) {
            if (other != recipient && email != null && email.equalsIgnoreCase(str(other.getAsJsonObject(), "email"))) {
                return err("primaryemail", "You already have a recipient with this e-mail address.");
            }
        }
        if (!recipient.has("recipientId")) {
            recipient.addProperty("recipientId", nextId(user));
            recipient.addProperty("token", nextId(user));
            recipient.addProperty("status", "ACTIVE");
            quickPay(user).getAsJsonArray("recipients").add(recipient);
        }
        recipient.addProperty("name", name);
        recipient.addProperty("nickName", request.get("nickName"));
        recipient.addProperty("email", email);
        if (email != null && !recipient.has("emailId")) {
            recipient.addProperty("emailId", nextId(user));
        }
        JsonArray additional = new JsonArray();
        if (request.get("additionalEmails") != null) {
            for (JsonElement value : new com.google.gson.JsonParser().parse(request.get("additionalEmails")).getAsJsonArray()) {
                JsonObject extra = new JsonObject();
                extra.addProperty("id", nextId(user));
                extra.addProperty("value", value.getAsString());
                additional.add(extra);
            }
        }
        recipient.add("additionalEmails", additional);
        recipient.addProperty("mobile", mobile);
        if (mobile != null && !recipient.has("mobileId")) {
            recipient.addProperty("mobileId", nextId(user));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("recipient", recipientJson(recipient));
        answer.put("isRecipientAdded", true);
        return answer;
    }

    /** Business days (no weekend, no bank holiday) from today: the dates a payment can be sent on. */
    static List<String> availableDates(JsonObject data, String frequency, int count) {
        List<String> holidays = new ArrayList<>();
        if (data.has("holidays")) {
            for (JsonElement holiday : data.getAsJsonArray("holidays")) {
                holidays.add(holiday.getAsString());
            }
        }
        List<String> dates = new ArrayList<>();
        LocalDate day = LocalDate.now();
        while (dates.size() < count) {
            if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY && !holidays.contains(day.format(DATE))) {
                dates.add(day.format(DATE));
            }
            day = day.plusDays(1);
        }
        return dates;
    }

    /** The form's reference data: funding accounts, dates, repeat options; for paying a request, its payee and amount. */
    private static Object reference(JsonObject data, JsonObject user, BankServer.Request request) {
        List<Object> accounts = new ArrayList<>();
        for (JsonObject account : AccountsEndpoints.accounts(user)) {
            Map<String, Object> option = new LinkedHashMap<>();
            option.put("id", account.get("id").getAsString().replaceAll("\\D", ""));
            option.put("name", str(account, "nickname"));
            option.put("nickname", str(account, "nickname"));
            option.put("mask", str(account, "mask"));
            option.put("balance", value(available(account).setScale(2).toPlainString()));
            accounts.add(option);
        }
        String primary = str(quickPay(user), "primaryAccountId");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("fundingAccounts", accounts);
        answer.put("defaultFundingAccountId", Long.parseLong((primary == null ? AccountsEndpoints.accounts(user).get(0).get("id").getAsString() : primary).replaceAll("\\D", "")));
        List<Object> timings = new ArrayList<>();
        timings.add(typed("DEFAULT_EARLIEST_DUE_DATE", today()));
        answer.put("timingOptions", timings);
        answer.put("defaultAvailableDates", availableDates(data, null, 24));
        // Repeat options: weekly on a day of the week, monthly on a day of the month.
        List<Object> frequencies = new ArrayList<>();
        List<Object> subFrequencies = new ArrayList<>();
        String[][] kinds = { { "WEEKLY", "Weekly", "DAY_OF_WEEK", "MONDAY", "on" }, { "MONTHLY", "Monthly", "DAY_OF_MONTH", "1", "on the" } };
        for (String[] kind : kinds) {
            Map<String, Object> mapping = new LinkedHashMap<>();
            mapping.put("type", kind[2]);
            mapping.put("label", kind[1]);
            mapping.put("prefix", kind[4]);
            mapping.put("defaultId", kind[3]);
            Map<String, Object> option = new LinkedHashMap<>();
            option.put("id", kind[0]);
            option.put("label", kind[1]);
            option.put("subFrequencyMapping", java.util.Collections.singletonList(mapping));
            frequencies.add(option);
            List<Object> days = new ArrayList<>();
            for (int day = 1; day <= (kind[0].equals("WEEKLY") ? 5 : 28); day++) {
                String id = kind[0].equals("WEEKLY") ? DayOfWeek.of(day).name() : String.valueOf(day);
                Map<String, Object> sub = new LinkedHashMap<>();
                sub.put("id", id);
                sub.put("label", kind[0].equals("WEEKLY") ? id.charAt(0) + id.substring(1).toLowerCase() : id);
                days.add(sub);
            }
            Map<String, Object> subOption = new LinkedHashMap<>();
            subOption.put("type", kind[2]);
            subOption.put("subFrequencies", days);
            subFrequencies.add(subOption);
        }
        answer.put("subFrequencyOptions", subFrequencies);
        answer.put("frequencyOptions", frequencies);
        JsonObject request0 = request.get("requestId") == null ? null : find(user, request.get("requestId"));
        if (request0 != null) {
            answer.put("id", request0.get("id").getAsString());
            answer.put("amount", value(request0.get("amount").getAsString()));
            List<Object> messages = new ArrayList<>();
            messages.add(typed("MEMO", str(request0, "memo")));
            answer.put("messages", messages);
        }
        return answer;
    }

    static Map<String, Object> value(String value) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("value", value);
        return answer;
    }

    static Map<String, Object> typed(String type, String value) {
        Map<String, Object> answer = value(value);
        answer.put("type", type);
        return answer;
    }

    /**
     * Checks a payment or request and keeps it as a form for the confirmation: an amount above zero, a known
     * recipient with the e-mail address or number it is notified at, and (sending) an account whose available
     * balance covers the amount.
     */
    private static Object verify(JsonObject data, JsonObject user, BankServer.Request request) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(request.get("amount"));
        } catch (RuntimeException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) {
            return err("amount", "Enter an amount greater than $0.00.");
        }
        boolean outbound = !"inbound".equals(request.get("direction"));
        JsonObject recipient = recipient(user, request.get("selectedRecipientId"));
        String contact = request.get("recipientEmail") != null ? request.get("recipientEmail") : request.get("phoneNumber");
        if (recipient == null) {
            return err("52120", "Choose a recipient.");
        }
        if (contact == null) {
            return err("52110", "The recipient has no e-mail address or mobile number to notify.");
        }
        JsonObject account = outbound ? account(user, request.get("selectedAccountId")) : null;
        if (outbound && account == null) {
            return err("52540", "Choose an account to pay from.");
        }
        if (outbound && amount.compareTo(available(account)) > 0) {
            return err("52130", "The amount is more than the available balance of the account.");
        }
        String date = request.get("sendOnDate") != null ? request.get("sendOnDate") : request.get("dueDate");
        date = date == null ? today() : LocalDate.parse(date, DateTimeFormatter.ofPattern("MM/dd/yyyy")).format(DATE);
        boolean repeating = "true".equals(request.get("isRepeatingPayment"));
        JsonObject form = new JsonObject();
        form.addProperty("type", outbound ? "MoneySent" : "RequestSent");
        form.addProperty("status", "Verified");
        form.addProperty("amount", amount.setScale(2).toPlainString());
        form.addProperty("recipientId", str(recipient, "recipientId"));
        form.addProperty("name", str(recipient, "name"));
        form.addProperty("contact", contact);
        form.addProperty("accountId", account == null ? null : account.get("id").getAsString());
        form.addProperty(outbound ? "sendOnDate" : "dueDate", date);
        form.addProperty("memo", request.get("memo"));
        form.addProperty("frequency", repeating ? request.get("frequency") : null);
        form.addProperty("numberOfPayments", repeating ? request.get("numberOfPayments") : null);
        form.addProperty("requestTransactionId", request.get("requestTransactionId"));
        form.addProperty("editOf", "true".equals(request.get("editing")) ? request.get("transactionId") : null);
        String formId = nextId(user);
        quickPay(user).getAsJsonObject("forms").add(formId, form);

        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("formId", formId);
        answer.put("amount", form.get("amount").getAsString());
        answer.put("accountDisplayName", account == null ? null : str(account, "nickname") + " (" + str(account, "mask") + ")");
        answer.put("recipient", recipientJson(recipient));
        answer.put(outbound ? "outboundSendOnDate" : "inboundDueDate", date);
        answer.put("memo", request.get("memo"));
        answer.put("isRepeatingPayment", repeating);
        answer.put("frequencyLabel", repeating ? request.get("frequency") : null);
        return answer;
    }

    /** Records the verified form as a transaction; a payment leaves the account now. */
    private static Object confirm(JsonObject user, BankServer.Request request) {
        JsonObject forms = quickPay(user).getAsJsonObject("forms");
        JsonObject txn = request.get("formId") == null ? null : forms.getAsJsonObject(request.get("formId"));
        if (txn == null) {
            return err("52150", "This payment was already submitted or has expired. Please start again.");
        }
        forms.remove(request.get("formId"));
        boolean outbound = "MoneySent".equals(txn.get("type").getAsString());
        if (outbound) {
            JsonObject account = account(user, txn.get("accountId").getAsString());
            if (new BigDecimal(txn.get("amount").getAsString()).compareTo(available(account)) > 0) {
                return err("52130", "The amount is more than the available balance of the account.");
            }
            move(account, new BigDecimal(txn.get("amount").getAsString()).negate());
            txn.addProperty("status", txn.get("sendOnDate").getAsString().compareTo(today()) > 0 ? "Pending" : "Completed");
        } else {
            txn.addProperty("status", "Pending");
        }
        txn.addProperty("id", nextId(user));
        txn.addProperty("token", nextId(user));
        txn.addProperty("isInvoiceRequest", false);
        quickPay(user).getAsJsonArray("transactions").add(txn);
        // Paying a request received settles that to-do.
        JsonObject paid = str(txn, "requestTransactionId") == null ? null : openTodo(user, txn.get("requestTransactionId").getAsString(), null);
        if (paid != null && outbound) {
            settle(user, paid, "Paid");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("transactionId", txn.get("id").getAsString());
        answer.put("status", txn.get("status").getAsString());
        answer.put("amount", txn.get("amount").getAsString());
        answer.put("senderCode", txn.get("token").getAsString());
        answer.put("repeatingPayment", txn.has("frequency") && !txn.get("frequency").isJsonNull());
        return answer;
    }

    /** The form's reference data for changing a pending payment (found by its token): its amount, memo and date. */
    @SuppressWarnings("unchecked")
    private static Object editReference(JsonObject data, JsonObject user, BankServer.Request request) {
        JsonObject txn = null;
        for (JsonObject candidate : transactions(user)) {
            txn = request.get("paymentId") != null && request.get("paymentId").equals(str(candidate, "token")) ? candidate : txn;
        }
        if (txn == null || !"Pending".equals(str(txn, "status"))) {
            return err("52200", "This payment can no longer be changed.");
        }
        Map<String, Object> answer = (Map<String, Object>) reference(data, user, request);
        answer.put("id", str(txn, "id"));
        answer.put("token", Long.parseLong(str(txn, "token")));
        answer.put("amount", value(str(txn, "amount")));
        answer.put("messages", java.util.Collections.singletonList(typed("MEMO", str(txn, "memo"))));
        List<Object> timings = new ArrayList<>((List<Object>) answer.get("timingOptions"));
        timings.add(typed("SEND_ON", str(txn, "sendOnDate")));
        answer.put("timingOptions", timings);
        return answer;
    }

    /** Changes a pending payment to its verified form; the account gets the old amount back and pays the new one. */
    private static Object modify(JsonObject user, BankServer.Request request) {
        JsonObject form = request.get("formId") == null ? null : quickPay(user).getAsJsonObject("forms").getAsJsonObject(request.get("formId"));
        JsonObject txn = form == null ? null : find(user, str(form, "editOf"));
        if (txn == null || !"Pending".equals(str(txn, "status")) || !str(txn, "token").equals(request.get("token"))) {
            return err("52150", "This payment was already submitted or has expired. Please start again.");
        }
        quickPay(user).getAsJsonObject("forms").remove(request.get("formId"));
        if ("MoneySent".equals(str(txn, "type"))) {
            move(account(user, str(txn, "accountId")), new BigDecimal(str(txn, "amount")).subtract(new BigDecimal(str(form, "amount"))));
        }
        for (String key : new String[] { "amount", "memo", "sendOnDate", "dueDate", "frequency", "numberOfPayments" }) {
            if (form.has(key)) {
                txn.add(key, form.get(key));
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("transactionId", str(txn, "id"));
        answer.put("status", str(txn, "status"));
        answer.put("amount", str(txn, "amount"));
        answer.put("repeatingPayment", str(txn, "frequency") != null);
        return answer;
    }

    private static JsonObject openTodo(JsonObject user, String id, String token) {
        for (JsonElement element : todos(user)) {
            JsonObject todo = element.getAsJsonObject();
            if (todo.get("id").getAsString().equals(id) && (token == null || token.equals(str(todo, "token")))) {
                return todo;
            }
        }
        return null;
    }

    /** Takes the to-do off the list and records it among the transactions with its outcome. */
    private static void settle(JsonObject user, JsonObject todo, String status) {
        todos(user).remove(todo);
        todo.addProperty("status", status);
        todo.addProperty("settledOn", today());
        quickPay(user).getAsJsonArray("transactions").add(todo);
    }

    private static Object todoList(JsonObject user, BankServer.Request request) {
        List<Object> items = new ArrayList<>();
        for (JsonElement element : todos(user)) {
            JsonObject todo = element.getAsJsonObject();
            boolean request0 = "RequestReceived".equals(str(todo, "type"));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", str(todo, "id"));
            item.put("header", str(todo, "from"));
            item.put("sublabel", request0 ? "Requested money" : "Sent you money");
            item.put("amount", str(todo, "amount"));
            item.put("typeString", str(todo, "type"));
            item.put("typeLabel", request0 ? "Request received" : "Money received");
            item.put("isInvoiceRequest", String.valueOf(todo.has("isInvoiceRequest") && todo.get("isInvoiceRequest").getAsBoolean()));
            Map<String, Object> action = new LinkedHashMap<>();
            action.put("label", request0 ? "Send money" : "Accept");
            action.put("isAllowed", true);
            item.put("actionLabel", action);
            Map<String, Object> decline = new LinkedHashMap<>();
            decline.put("label", "Decline");
            decline.put("isAllowed", true);
            item.put("declineLabel", decline);
            items.add(item);
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("end", items.size());
        page.put("totalItems", items.size());
        page.put("totalRows", items.size());
        page.put("remainingItems", 0);
        page.put("more", false);
        Map<String, Object> actions = new LinkedHashMap<>();
        actions.put("requestMoney", true);
        actions.put("sendMoney", true);
        actions.put("viewActivity", true);
        actions.put("viewTodo", true);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("contentHeader1", "To do");
        answer.put("contentEmptyMessage", "You have nothing to do.");
        answer.put("actions", actions);
        answer.put("todoItem", items);
        answer.put("pagedInfo", page);
        answer.put("earliestDueDate", today());
        return answer;
    }

    /** Accepts money received: the to-do is settled and the amount goes to the QuickPay account. */
    private static Object accept(JsonObject user, BankServer.Request request) {
        JsonObject todo = openTodo(user, request.get("transactionId"), request.get("token"));
        if (todo == null || !"MoneyReceived".equals(str(todo, "type"))) {
            return err("52214", "This payment is no longer waiting for you.");
        }
        String primary = str(quickPay(user), "primaryAccountId");
        JsonObject account = account(user, primary == null ? AccountsEndpoints.accounts(user).get(0).get("id").getAsString() : primary);
        move(account, new BigDecimal(todo.get("amount").getAsString()));
        settle(user, todo, "Accepted");
        todo.addProperty("accountId", account.get("id").getAsString());
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("transactionId", labeled("Transaction number", str(todo, "id")));
        details.put("status", labeled("Status", "Accepted"));
        details.put("amount", labeled("Amount", str(todo, "amount")));
        details.put("acceptedOn", labeled("Accepted on", today()));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "Accepted");
        answer.put("contentData", details);
        return answer;
    }

    static Map<String, Object> labeled(String label, String value) {
        Map<String, Object> answer = value(value);
        answer.put("label", label);
        return answer;
    }

    /** A transaction or open to-do in the shape of the app's QuickPayActivityDetailResponse. */
    static Map<String, Object> detail(JsonObject user, JsonObject txn) {
        Map<String, Object> answer = new LinkedHashMap<>();
        String type = str(txn, "type");
        answer.put("id", str(txn, "id"));
        answer.put("token", Long.parseLong(str(txn, "token")));
        answer.put("status", str(txn, "status"));
        answer.put("amount", value(str(txn, "amount")));
        List<Object> messages = new ArrayList<>();
        messages.add(typed("MEMO", str(txn, "memo")));
        if (str(txn, "declineReason") != null) {
            messages.add(typed("DECLINE_REASON", str(txn, "declineReason")));
        }
        answer.put("messages", messages);
        List<Object> timings = new ArrayList<>();
        String sent = str(txn, "sendOnDate") != null ? str(txn, "sendOnDate") : str(txn, "sentOn");
        if (sent != null) {
            timings.add(typed("SEND_ON", sent));
        }
        if (str(txn, "dueDate") != null) {
            timings.add(typed("DELIVER_BY", str(txn, "dueDate")));
        }
        if ("Accepted".equals(str(txn, "status"))) {
            timings.add(typed("ACCEPTED_ON", str(txn, "settledOn")));
        }
        answer.put("timings", timings);
        JsonObject counterpart = str(txn, "recipientId") == null ? null : recipient(user, str(txn, "recipientId"));
        Map<String, Object> payee = counterpart != null ? recipientJson(counterpart) : new LinkedHashMap<>();
        if (counterpart == null) {
            payee.put("id", str(txn, "recipientId"));
            payee.put("name", str(txn, "from") != null ? str(txn, "from") : str(txn, "name"));
        }
        boolean incoming = type != null && type.endsWith("Received");
        answer.put(incoming ? "fromPayee" : "toPayee", payee);
        String accountId = str(txn, "accountId") != null ? str(txn, "accountId") : str(quickPay(user), "primaryAccountId");
        JsonObject account = accountId == null ? AccountsEndpoints.accounts(user).get(0) : account(user, accountId);
        Map<String, Object> accountJson = new LinkedHashMap<>();
        accountJson.put("id", account.get("id").getAsString());
        accountJson.put("name", str(account, "nickname"));
        accountJson.put("nickname", str(account, "nickname"));
        accountJson.put("mask", str(account, "mask"));
        answer.put(incoming ? "toAccount" : "fromAccount", accountJson);
        return answer;
    }
}
