/*
 * Wire endpoints of the bank server: the signed-in user's wire recipients, wires validated then sent with the formId
 * the validation hands out (add and edit), the wire list and cancel. Wires go out of an account whose
 * "accountPrivileges" allow "mobile_wires"; the amount leaves that account's "details.values" (current and
 * available) when the wire is sent and comes back when a pending wire is cancelled (an edit moves the difference).
 * State: data "wires" {userId: {nextId, payees: [{payeeId, nickName, accountNumber, bankInstructions,
 * specialInstructions}], payments: [{paymentId, paymentToken, payeeId, accountId, amount, dueDate (yyyyMMdd),
 * recipientMessage, bankMessage, memo, status}], forms: {formId: fields waiting for their confirmation}}};
 * "documents" {documentId: text} answers the content path (the wire agreement is "wireAgreement.txt").
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class WireEndpoints {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    static void install(BankServer server) {
        server.route("/wire_get_payees", request -> signedIn(server, request, (wires, user) -> payees(server.data, wires, request.get("payeeId"))));
        server.route("/add_wire", request -> signedIn(server, request, (wires, user) -> submit(server.data, wires, user, request, null)));
        server.route("/edit_wire", request -> signedIn(server, request, (wires, user) -> {
            JsonObject wire = wire(wires, request.get("paymentId"));
            return wire == null || !"PENDING".equals(wire.get("status").getAsString())
                    ? BankServer.error("WIRE_NOT_EDITABLE", "This wire can no longer be changed.")
                    : submit(server.data, wires, user, request, wire);
        }));
        server.route("/list_wire", request -> signedIn(server, request, (wires, user) -> list(wires, user, request)));
        server.route("/cancel_wire", request -> signedIn(server, request, (wires, user) -> {
            JsonObject wire = wire(wires, request.get("paymentId"));
            if (wire == null || !"PENDING".equals(wire.get("status").getAsString())
                    || !wire.get("paymentToken").getAsString().equals(request.get("paymentToken"))) {
                return BankServer.error("WIRE_NOT_CANCELLABLE", "This wire can no longer be cancelled.");
            }
            move(account(user, wire.get("accountId").getAsString()), new BigDecimal(wire.get("amount").getAsString()));
            wire.addProperty("status", "CANCELED");
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("payment", item(wires, user, wire));
            return answer;
        }));
        server.route("/content", request -> {
            JsonObject documents = server.data.getAsJsonObject("documents");
            String documentId = request.get("documentId");
            if (documents == null || documentId == null || !documents.has(documentId)) {
                return BankServer.error("CONTENT_NOT_FOUND", "This content is not available.");
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("content", documents.get(documentId).getAsString());
            return answer;
        });
    }

    private interface Handler {
        Object answer(JsonObject wires, JsonObject user);
    }

    /** Answers for the signed-in user with his wire state, or a session error. */
    private static Object signedIn(BankServer server, BankServer.Request request, Handler handler) {
        JsonObject user = LoginEndpoints.signedInUser(server.data, request);
        if (user == null) {
            return BankServer.sessionEnded();
        }
        if (!server.data.has("wires")) {
            server.data.add("wires", new JsonObject());
        }
        JsonObject all = server.data.getAsJsonObject("wires");
        String userId = user.get("userId").getAsString();
        if (!all.has(userId)) {
            JsonObject wires = new JsonObject();
            wires.addProperty("nextId", 1);
            wires.add("payees", new JsonArray());
            wires.add("payments", new JsonArray());
            all.add(userId, wires);
        }
        JsonObject wires = all.getAsJsonObject(userId);
        for (String key : new String[] { "payments", "forms" }) {
            if (!wires.has(key)) {
                wires.add(key, key.equals("forms") ? new JsonObject() : new JsonArray());
            }
        }
        return handler.answer(wires, user);
    }

    /** The first business day after today (no weekend, no bank holiday): the earliest a new wire is delivered. */
    public static String earliest(JsonObject data) {
        JsonArray holidays = data.has("holidays") ? data.getAsJsonArray("holidays") : new JsonArray();
        LocalDate day = LocalDate.now().plusDays(1);
        while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY
                || holidays.contains(new JsonPrimitive(day.format(DAY)))) {
            day = day.plusDays(1);
        }
        return day.format(DAY);
    }

    /** The payees, or the one payeeId names, with the earliest dates a wire to them can go. */
    private static Object payees(JsonObject data, JsonObject wires, String payeeId) {
        JsonArray payees = new JsonArray();
        for (JsonElement element : wires.getAsJsonArray("payees")) {
            JsonObject payee = element.getAsJsonObject().deepCopy();
            if (payeeId == null || payeeId.equals(payee.get("payeeId").getAsString())) {
                payee.addProperty("earliestPaymentDeliveryDate", earliest(data));
                payee.addProperty("earliestPaymentSendDate", earliest(data));
                payees.add(payee);
            }
        }
        if (payeeId != null && payees.size() == 0) {
            return BankServer.error("PAYEE_NOT_FOUND", "This recipient is not on your wire list.");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("payees", payees);
        return answer;
    }

    private static JsonObject payee(JsonObject wires, String payeeId) {
        for (JsonElement payee : wires.getAsJsonArray("payees")) {
            if (payee.getAsJsonObject().get("payeeId").getAsString().equals(payeeId)) {
                return payee.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user's account with this id that may send wires, or null. */
    private static JsonObject account(JsonObject user, String accountId) {
        for (JsonObject account : AccountsEndpoints.accounts(user)) {
            if (account.get("id").getAsString().equals(accountId)
                    && account.getAsJsonArray("accountPrivileges").toString().contains("\"mobile_wires\"")) {
                return account;
            }
        }
        return null;
    }

    private static JsonObject wire(JsonObject wires, String paymentId) {
        for (JsonElement wire : wires.getAsJsonArray("payments")) {
            if (wire.getAsJsonObject().get("paymentId").getAsString().equals(paymentId)) {
                return wire.getAsJsonObject();
            }
        }
        return null;
    }

    /** Adds the amount to the account's current and available balances. */
    private static void move(JsonObject account, BigDecimal amount) {
        JsonObject values = account.getAsJsonObject("details").getAsJsonObject("values");
        for (String key : new String[] { "current", "available" }) {
            if (values.has(key)) {
                values.addProperty(key, new BigDecimal(values.get(key).getAsString()).add(amount).setScale(2).toPlainString());
            }
        }
    }

    /**
     * Validation (validateOnly true) checks the fields and hands out a formId for them; the confirmation sends the
     * wire the form holds, or changes the edited one (whose amount is back in the account while it is checked).
     */
    private static Object submit(JsonObject data, JsonObject wires, JsonObject user, BankServer.Request request, JsonObject edited) {
        JsonObject forms = wires.getAsJsonObject("forms");
        if (!"true".equals(request.get("validateOnly")) && edited == null) {
            JsonObject form = request.get("formId") == null ? null : forms.getAsJsonObject(request.get("formId"));
            if (form == null || !form.get("accountId").getAsString().equals(request.get("accountId"))) {
                return BankServer.error("FORM_EXPIRED", "Please start this wire again.");
            }
            forms.remove(request.get("formId"));
            JsonObject account = account(user, form.get("accountId").getAsString());
            BigDecimal amount = new BigDecimal(form.get("amount").getAsString());
            if (account == null || amount.compareTo(balance(account)) > 0) {
                return BankServer.error("INSUFFICIENT_FUNDS", "The amount is more than the account's available balance.");
            }
            int id = wires.get("nextId").getAsInt();
            wires.addProperty("nextId", id + 1);
            form.addProperty("paymentId", "W" + (9000 + id));
            form.addProperty("paymentToken", UUID.randomUUID().toString());
            form.addProperty("status", "PENDING");
            move(account, amount.negate());
            wires.getAsJsonArray("payments").add(form);
            return paymentAnswer(wires, user, form, null);
        }
        JsonObject payee = payee(wires, request.get("payeeId"));
        JsonObject account = account(user, request.get("accountId"));
        BigDecimal amount;
        try {
            amount = new BigDecimal(request.get("amount"));
        } catch (RuntimeException e) {
            amount = BigDecimal.ZERO;
        }
        BigDecimal available = account == null ? BigDecimal.ZERO : balance(account);
        if (edited != null && account != null && edited.get("accountId").getAsString().equals(account.get("id").getAsString())) {
            available = available.add(new BigDecimal(edited.get("amount").getAsString()));
        }
        String dueDate = request.get("dueDate");
        if (payee == null || account == null) {
            return BankServer.error("INVALID_WIRE", "Please choose a recipient and an account that can send wires.");
        }
        if (amount.signum() <= 0) {
            return BankServer.error("INVALID_AMOUNT", "Please enter an amount greater than $0.00.");
        }
        if (amount.compareTo(available) > 0) {
            return BankServer.error("INSUFFICIENT_FUNDS", "The amount is more than the account's available balance.");
        }
        if (dueDate == null || dueDate.compareTo(earliest(data)) < 0) {
            return BankServer.error("INVALID_DATE", "Please choose a delivery date on or after the earliest date.");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("payeeId", payee.get("payeeId").getAsString());
        fields.addProperty("accountId", account.get("id").getAsString());
        fields.addProperty("amount", amount.setScale(2).toPlainString());
        fields.addProperty("dueDate", dueDate);
        for (String key : new String[] { "recipientMessage", "bankMessage", "memo" }) {
            fields.addProperty(key, request.get(key) == null ? "" : request.get(key));
        }
        if ("true".equals(request.get("validateOnly"))) {
            String formId = UUID.randomUUID().toString();
            forms.add(formId, fields);
            return paymentAnswer(wires, user, fields, formId);
        }
        if (request.get("formId") == null || forms.remove(request.get("formId")) == null) {
            return BankServer.error("FORM_EXPIRED", "Please start this change again.");
        }
        // An edit confirmed: the old amount goes back to its account, the new one leaves the chosen account.
        move(account(user, edited.get("accountId").getAsString()), new BigDecimal(edited.get("amount").getAsString()));
        move(account, amount.negate());
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            edited.add(field.getKey(), field.getValue());
        }
        return paymentAnswer(wires, user, edited, null);
    }

    private static BigDecimal balance(JsonObject account) {
        JsonElement available = account.getAsJsonObject("details").getAsJsonObject("values").get("available");
        return available == null ? BigDecimal.ZERO : new BigDecimal(available.getAsString());
    }

    private static Object paymentAnswer(JsonObject wires, JsonObject user, JsonObject wire, String formId) {
        Map<String, Object> answer = new LinkedHashMap<>();
        JsonObject payment = item(wires, user, wire);
        payment.addProperty("processDate", wire.get("dueDate").getAsString());
        answer.put("payment", payment);
        if (formId != null) {
            answer.put("formId", formId);
        }
        return answer;
    }

    /** A wire as the list and the answers show it, with its recipient and funding account. */
    private static JsonObject item(JsonObject wires, JsonObject user, JsonObject wire) {
        JsonObject item = new JsonObject();
        JsonObject payee = payee(wires, wire.get("payeeId").getAsString());
        JsonObject account = account(user, wire.get("accountId").getAsString());
        String status = wire.has("status") ? wire.get("status").getAsString() : "";
        item.addProperty("paymentId", wire.has("paymentId") ? wire.get("paymentId").getAsString() : "");
        item.addProperty("paymentToken", wire.has("paymentToken") ? wire.get("paymentToken").getAsString() : "");
        item.addProperty("payeeId", wire.get("payeeId").getAsString());
        item.addProperty("payeeNickName", payee.get("nickName").getAsString());
        item.addProperty("payeeAccountMask", payee.get("accountNumber").getAsString());
        item.addProperty("accountId", wire.get("accountId").getAsString());
        item.addProperty("fundingAccountNickName", account == null ? "" : account.get("nickname").getAsString());
        item.addProperty("fundingAccountNumber", account == null ? "" : account.get("mask").getAsString());
        for (String key : new String[] { "amount", "dueDate", "recipientMessage", "bankMessage", "memo" }) {
            item.addProperty(key, wire.get(key).getAsString());
        }
        item.addProperty("status", status);
        item.addProperty("frequency", "One-Time");
        item.addProperty("cancellable", "PENDING".equals(status));
        item.addProperty("updatable", "PENDING".equals(status));
        return item;
    }

    /** The user's wires, newest first, 25 a page; "status" PENDING_APPROVAL lists the pending ones, "paymentId" one wire. */
    private static Object list(JsonObject wires, JsonObject user, BankServer.Request request) {
        boolean pending = "PENDING_APPROVAL".equalsIgnoreCase(request.get("status"));
        JsonArray items = new JsonArray();
        JsonArray payments = wires.getAsJsonArray("payments");
        for (int i = payments.size() - 1; i >= 0; i--) {
            JsonObject wire = payments.get(i).getAsJsonObject();
            // A detail request names its wire by paymentId.
            if ((!pending || "PENDING".equals(wire.get("status").getAsString()))
                    && (request.get("paymentId") == null || request.get("paymentId").equals(wire.get("paymentId").getAsString()))) {
                items.add(item(wires, user, wire));
            }
        }
        int page = request.get("page") == null ? 1 : Math.max(1, Integer.parseInt(request.get("page")));
        int pages = Math.max(1, (items.size() + 24) / 25);
        JsonArray pageItems = new JsonArray();
        for (int i = (page - 1) * 25; i < Math.min(items.size(), page * 25); i++) {
            pageItems.add(items.get(i));
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("currentPage", page);
        pageInfo.addProperty("totalPages", pages);
        JsonObject paymentsPage = new JsonObject();
        paymentsPage.addProperty("more", page < pages);
        paymentsPage.addProperty("end", Math.min(items.size(), page * 25));
        paymentsPage.add("pageItems", pageItems);
        paymentsPage.add("pageInfo", pageInfo);
        JsonObject oneTime = new JsonObject();
        oneTime.addProperty("label", "One-Time");
        oneTime.addProperty("value", "One-Time");
        JsonArray frequencies = new JsonArray();
        frequencies.add(oneTime);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("frequencyList", frequencies);
        answer.put("paymentsPage", paymentsPage);
        return answer;
    }
}
