/*
 * Bill pay endpoints: payees, payments (validate with a formId, then add), payment activity and detail, edit,
 * cancel, payee search / add / edit / delete and the image search. State: data "billPay": { "<userId>": { "payees":
 * [payee as the app's Payee reads it, plus "accountNumber"], "payments": [ {paymentId, token, payeeId, accountId
 * (profile account id), amount, processDate, dueDate (yyyyMMdd), memo, status, [modelId, modelToken, frequency]} ] },
 * "directory": [billers {optionId, name, phone, address{...}, accountNumber, slipText}], "nextId", "forms" }.
 * Pay-from accounts are the profile accounts with mobile_paybills; their option id is the number in the account id
 * ("A2001" -> 2001). A payment debits its account (details.values current/available) once its process date is reached.
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class BillPayEndpoints {

    static final DateTimeFormatter SERVICE = DateTimeFormatter.ofPattern("yyyyMMdd");

    static void install(BankServer server) {
        server.route("/list_payees", request -> signedIn(server, request, user -> listPayees(server.data, user, request)));
        server.route("/add_bill_pay", request -> signedIn(server, request, user -> addPayment(server.data, user, request)));
        server.route("/pay_activity", request -> signedIn(server, request, user -> activity(server.data, user, request)));
        server.route("/list_bill_pay_details", request -> signedIn(server, request, user -> detail(server.data, user, request.get("paymentId"), false)));
        server.route("/list_bill_pay_edit_reference", request -> signedIn(server, request, user -> detail(server.data, user, request.get("paymentId"), true)));
        server.route("/bill_pay_available_dates", request -> signedIn(server, request, user -> availableDates(server.data, user, request.get("toId"))));
        server.route("/modify_pay", request -> signedIn(server, request, user -> modifyPayment(server.data, user, request)));
        server.route("/cancel_pay", request -> signedIn(server, request, user -> cancel(server.data, user, request)));
        server.route("/payee_search", request -> signedIn(server, request, user -> search(server.data, user, request)));
        server.route("/add_payee", request -> signedIn(server, request, user -> addPayee(server.data, user, request)));
        server.route("/bill_pay_payee_add", request -> signedIn(server, request, user -> addPayee(server.data, user, request)));
        server.route("/modify_payee", request -> signedIn(server, request, user -> modifyPayee(server.data, user, request)));
        server.route("/delete_payee", request -> signedIn(server, request, user -> {
            JsonObject payee = payee(server.data, user, request.get("payeeId"));
            if (payee == null || !payee.get("token").getAsString().equals(request.get("token"))) {
                return BankServer.error("PAYEE_NOT_FOUND", "This payee could not be found.");
            }
            payee.addProperty("status", "Deleted");
            return new JsonObject();
        }));
        server.route("/payee_image_search", request -> signedIn(server, request, user -> imageSearch(server.data, user, request)));
    }

    interface Handler {
        Object answer(JsonObject user);
    }

    private static Object signedIn(BankServer server, BankServer.Request request, Handler handler) {
        JsonObject user = LoginEndpoints.signedInUser(server.data, request);
        if (user == null) {
            return BankServer.sessionEnded();
        }
        settle(server.data, user);
        return handler.answer(user);
    }

    static JsonObject state(JsonObject data, JsonObject user) {
        JsonObject billPay = data.getAsJsonObject("billPay");
        String userId = user.get("userId").getAsString();
        if (!billPay.has(userId)) {
            JsonObject empty = new JsonObject();
            empty.add("payees", new JsonArray());
            empty.add("payments", new JsonArray());
            billPay.add(userId, empty);
        }
        return billPay.getAsJsonObject(userId);
    }

    private static String nextId(JsonObject data, String prefix) {
        JsonObject billPay = data.getAsJsonObject("billPay");
        int next = billPay.has("nextId") ? billPay.get("nextId").getAsInt() : 1000;
        billPay.addProperty("nextId", next + 1);
        return prefix + next;
    }

    private static String today() {
        return LocalDate.now().format(SERVICE);
    }

    /** A date the app sends, as yyyyMMdd or MM/dd/yyyy, in yyyyMMdd ("" stays ""). */
    private static String serviceDate(String date) {
        return date == null || !date.matches("\\d\\d/\\d\\d/\\d{4}") ? (date == null ? "" : date)
                : date.substring(6) + date.substring(0, 2) + date.substring(3, 5);
    }

    private static String plusDays(String date, int days) {
        return LocalDate.parse(date, SERVICE).plusDays(days).format(SERVICE);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** The process date a payment is sent on; due dates lie the payee's lead time after it. */
    private static int leadTime(JsonObject payee) {
        return payee.has("leadTime") ? payee.get("leadTime").getAsInt() : 0;
    }

    /** Debits every pending payment whose process date has come. */
    static void settle(JsonObject data, JsonObject user) {
        if (!data.has("billPay")) {
            return;
        }
        for (JsonElement element : state(data, user).getAsJsonArray("payments")) {
            JsonObject payment = element.getAsJsonObject();
            if ("Pending".equals(str(payment, "status")) && str(payment, "processDate").compareTo(today()) <= 0) {
                JsonObject values = fundingAccount(user, str(payment, "accountId")).getAsJsonObject("details").getAsJsonObject("values");
                for (String key : new String[] { "current", "available" }) {
                    if (values.has(key)) {
                        values.addProperty(key, new BigDecimal(values.get(key).getAsString())
                                .subtract(new BigDecimal(str(payment, "amount"))).setScale(2).toPlainString());
                    }
                }
                payment.addProperty("status", "Paid");
            }
        }
    }

    private static List<JsonObject> fundingAccounts(JsonObject user) {
        List<JsonObject> accounts = new ArrayList<>();
        for (JsonObject account : AccountsEndpoints.accounts(user)) {
            if (account.has("accountPrivileges") && account.getAsJsonArray("accountPrivileges").toString().contains("\"mobile_paybills\"")) {
                accounts.add(account);
            }
        }
        return accounts;
    }

    private static long optionId(JsonObject account) {
        return Long.parseLong(account.get("id").getAsString().replaceAll("[^0-9]", ""));
    }

    /** The pay-from account by profile id or by option id. */
    private static JsonObject fundingAccount(JsonObject user, String id) {
        for (JsonObject account : fundingAccounts(user)) {
            if (account.get("id").getAsString().equals(id) || String.valueOf(optionId(account)).equals(id)) {
                return account;
            }
        }
        return null;
    }

    private static JsonArray fundingAccountsJson(JsonObject user) {
        JsonArray list = new JsonArray();
        boolean first = true;
        for (JsonObject account : fundingAccounts(user)) {
            JsonObject option = new JsonObject();
            option.addProperty("optionId", optionId(account));
            option.addProperty("accountId", optionId(account));
            option.addProperty("nickname", str(account, "nickname"));
            option.addProperty("mask", str(account, "mask"));
            option.addProperty("displayLabel", str(account, "nickname") + " (" + str(account, "mask") + ")");
            option.addProperty("availableBalance", str(account.getAsJsonObject("details").getAsJsonObject("values"), "available"));
            option.addProperty("isDefaultAccount", first);
            first = false;
            list.add(option);
        }
        return list;
    }

    private static JsonObject payee(JsonObject data, JsonObject user, String payeeId) {
        for (JsonElement element : state(data, user).getAsJsonArray("payees")) {
            if (element.getAsJsonObject().get("payeeId").getAsString().equals(payeeId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String mask(String accountNumber) {
        return accountNumber.length() > 4 ? accountNumber.substring(accountNumber.length() - 4) : accountNumber;
    }

    /** The payee as the app reads it (its account number only masked). */
    private static JsonObject payeeJson(JsonObject payee) {
        JsonObject json = payee.deepCopy();
        json.remove("accountNumber");
        json.addProperty("accountNumberMask", mask(str(payee, "accountNumber")));
        String name = str(payee, "nickName").isEmpty() ? str(payee, "name") : str(payee, "nickName");
        json.addProperty("payeeLabel", name + " (" + mask(str(payee, "accountNumber")) + ")");
        return json;
    }

    private static Object listPayees(JsonObject data, JsonObject user, BankServer.Request request) {
        JsonObject answer = new JsonObject();
        JsonArray payees = new JsonArray();
        String payeeId = request.get("payeeId");
        String accountId = request.get("accountId");
        List<JsonObject> merchants = new ArrayList<>();
        for (JsonElement element : state(data, user).getAsJsonArray("payees")) {
            JsonObject payee = element.getAsJsonObject();
            if ("Deleted".equals(str(payee, "status"))) {
                continue;
            }
            if (payeeId != null && !payeeId.equals(str(payee, "payeeId"))
                    || accountId != null && !accountId.equals(str(payee, "accountNumber"))) {
                continue;
            }
            if ("PAYMENT_ACTIVITY".equals(request.get("listType")) && "MERCHANT".equals(str(payee, "product"))) {
                merchants.add(payee);
                continue;
            }
            payees.add(payeeJson(payee));
        }
        if (!merchants.isEmpty()) {
            // The activity list shows all bill payees' payments as one entry, before the loan and card payees.
            JsonObject entry = new JsonObject();
            entry.addProperty("product", "MERCHANT");
            entry.addProperty("payeeLabel", "Bill payees");
            JsonArray all = new JsonArray();
            all.add(entry);
            all.addAll(payees);
            payees = all;
        }
        if (payeeId == null && accountId == null) {
            answer.add("payees", payees);
            return answer;
        }
        if (payees.size() == 0) {
            return BankServer.error("PAYEE_NOT_FOUND", "This payee could not be found.");
        }
        JsonObject payee = payees.get(0).getAsJsonObject();
        answer.add("payees", payees);
        answer.add("fundingAccounts", fundingAccountsJson(user));
        answer.addProperty("earliestProcessDate", today());
        answer.addProperty("earliestDueDate", plusDays(today(), leadTime(payee)));
        JsonObject last = null;
        for (JsonElement element : state(data, user).getAsJsonArray("payments")) {
            JsonObject payment = element.getAsJsonObject();
            if (str(payment, "payeeId").equals(str(payee, "payeeId")) && "Paid".equals(str(payment, "status"))
                    && (last == null || str(payment, "processDate").compareTo(str(last, "processDate")) > 0)) {
                last = payment;
            }
        }
        if (last != null) {
            answer.addProperty("lastPaymentDate", str(last, "processDate"));
            answer.addProperty("lastPaymentAmount", str(last, "amount"));
        }
        return answer;
    }

    private static Map<String, Object> error(String message) {
        return BankServer.error("VALIDATION", message);
    }

    /** validateOnly=true checks the payment and keeps it under a new formId; false adds the kept payment. */
    private static Object addPayment(JsonObject data, JsonObject user, BankServer.Request request) {
        JsonObject forms = forms(data);
        if ("false".equals(request.get("validateOnly"))) {
            JsonObject payment = forms.has(str(request, "formId")) ? forms.remove(request.get("formId")).getAsJsonObject() : null;
            if (payment == null) {
                return error("This payment was already submitted or has expired.");
            }
            payment.addProperty("paymentId", nextId(data, ""));
            payment.addProperty("token", nextId(data, "T"));
            payment.addProperty("status", "Pending");
            state(data, user).getAsJsonArray("payments").add(payment);
            settle(data, user);
            return paymentAnswer(user, payment, payee(data, user, str(payment, "payeeId")));
        }
        JsonObject payee = payee(data, user, request.get("payeeId"));
        JsonObject account = fundingAccount(user, request.get("accountId"));
        BigDecimal amount = new BigDecimal(request.get("amount") == null ? "0" : request.get("amount"));
        if (payee == null || "Deleted".equals(str(payee, "status"))) {
            return error("Please choose a payee.");
        }
        if (account == null) {
            return error("Please choose an account to pay from.");
        }
        if (amount.signum() <= 0) {
            return error("Please enter an amount greater than $0.00.");
        }
        String processDate = serviceDate(request.get("processDate"));
        String dueDate = serviceDate(request.get("dueDate"));
        if (processDate.isEmpty() && !dueDate.isEmpty()) {
            processDate = plusDays(dueDate, -leadTime(payee));
        } else if (!processDate.isEmpty()) {
            dueDate = plusDays(processDate, leadTime(payee));
        }
        if (processDate.isEmpty() || processDate.compareTo(today()) < 0) {
            return error("Please choose a date on or after the earliest available date.");
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("payeeId", str(payee, "payeeId"));
        payment.addProperty("accountId", account.get("id").getAsString());
        payment.addProperty("amount", amount.setScale(2).toPlainString());
        payment.addProperty("processDate", processDate);
        payment.addProperty("dueDate", dueDate);
        payment.addProperty("memo", str(request, "memo"));
        String formId = nextId(data, "F");
        forms.add(formId, payment);

        JsonObject answer = paymentAnswer(user, payment, payee);
        answer.addProperty("formId", formId);
        return answer;
    }

    /** The payment as the verify and complete screens read it (flat fields, the accounts on both ends). */
    private static JsonObject paymentAnswer(JsonObject user, JsonObject payment, JsonObject payee) {
        JsonObject answer = new JsonObject();
        for (String key : new String[] { "processDate", "dueDate", "paymentId", "status", "memo" }) {
            answer.addProperty(key, str(payment, key));
        }
        answer.addProperty("totalPaymentAmount", str(payment, "amount"));
        answer.add("from", accountRef(fundingAccount(user, str(payment, "accountId"))));
        answer.add("billPayPayee", payeeRef(payee));
        return answer;
    }

    private static String str(BankServer.Request request, String key) {
        return request.get(key) == null ? "" : request.get(key);
    }

    private static JsonObject forms(JsonObject data) {
        JsonObject billPay = data.getAsJsonObject("billPay");
        if (!billPay.has("forms")) {
            billPay.add("forms", new JsonObject());
        }
        return billPay.getAsJsonObject("forms");
    }

    private static JsonObject accountRef(JsonObject account) {
        JsonObject ref = new JsonObject();
        ref.addProperty("id", String.valueOf(optionId(account)));
        ref.addProperty("name", str(account, "nickname"));
        ref.addProperty("nickname", str(account, "nickname"));
        ref.addProperty("mask", str(account, "mask"));
        return ref;
    }

    private static JsonObject payeeRef(JsonObject payee) {
        JsonObject ref = new JsonObject();
        ref.addProperty("id", str(payee, "payeeId"));
        ref.addProperty("name", str(payee, "name"));
        ref.addProperty("nickName", str(payee, "nickName"));
        ref.addProperty("nickname", str(payee, "nickName"));
        ref.addProperty("mask", mask(str(payee, "accountNumber")));
        return ref;
    }

    /** The payments of a payee (or of all bill payees for product MERCHANT), newest first, the first "rows" of them. */
    private static Object activity(JsonObject data, JsonObject user, BankServer.Request request) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : state(data, user).getAsJsonArray("payments")) {
            JsonObject payment = element.getAsJsonObject();
            JsonObject payee = payee(data, user, str(payment, "payeeId"));
            if (request.get("payeeId") != null ? request.get("payeeId").equals(str(payment, "payeeId"))
                    : str(request, "product").equals(str(payee, "product"))) {
                found.add(payment);
            }
        }
        found.sort((a, b) -> str(b, "processDate").compareTo(str(a, "processDate")));
        int rows = Integer.parseInt(request.get("rows") == null ? "25" : request.get("rows"));
        JsonArray items = new JsonArray();
        for (JsonObject payment : found.subList(0, Math.min(rows, found.size()))) {
            JsonObject payee = payee(data, user, str(payment, "payeeId"));
            JsonObject item = new JsonObject();
            item.addProperty("paymentId", str(payment, "paymentId"));
            item.addProperty("product", str(payee, "product"));
            item.addProperty("headerText", str(payee, "nickName").isEmpty() ? str(payee, "name") : str(payee, "nickName"));
            JsonArray values = new JsonArray();
            values.add(ActivityEndpoints.value("status", "Status", "text", str(payment, "status")));
            values.add(ActivityEndpoints.value("amount", "Amount", "dollar", str(payment, "amount")));
            values.add(ActivityEndpoints.value("date", "Date", "date", str(payment, "processDate")));
            item.add("values", values);
            items.add(item);
        }
        JsonObject page = new JsonObject();
        page.addProperty("more", found.size() > items.size());
        page.addProperty("end", items.size());
        page.add("pageItems", items);
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("currentPage", 1);
        pageInfo.addProperty("totalPages", 1);
        page.add("pageInfo", pageInfo);
        JsonObject answer = new JsonObject();
        answer.add("frequencyList", new JsonArray());
        answer.add("paymentsPage", page);
        return answer;
    }

    private static JsonObject payment(JsonObject data, JsonObject user, String paymentId) {
        for (JsonElement element : state(data, user).getAsJsonArray("payments")) {
            if (str(element.getAsJsonObject(), "paymentId").equals(paymentId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject typed(String type, String value) {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.addProperty("value", value);
        return json;
    }

    /** A payment's detail, or (forEdit) its edit reference with the pay-from accounts and the dates it may move to. */
    private static Object detail(JsonObject data, JsonObject user, String paymentId, boolean forEdit) {
        JsonObject payment = payment(data, user, paymentId);
        if (payment == null) {
            return BankServer.error("PAYMENT_NOT_FOUND", "This payment could not be found.");
        }
        JsonObject payee = payee(data, user, str(payment, "payeeId"));
        boolean pending = "Pending".equals(str(payment, "status"));
        JsonObject answer = new JsonObject();
        answer.addProperty("id", str(payment, "paymentId"));
        answer.addProperty("token", str(payment, "token"));
        answer.addProperty("amount", str(payment, "amount"));
        answer.addProperty("product", str(payee, "product"));
        answer.addProperty("status", str(payment, "status"));
        answer.addProperty("updatable", pending);
        answer.addProperty("cancellable", pending);
        answer.add("from", accountRef(fundingAccount(user, str(payment, "accountId"))));
        answer.add("billPayPayee", payeeRef(payee));
        JsonArray timing = new JsonArray();
        timing.add(typed("SEND_ON", str(payment, "processDate")));
        timing.add(typed("DELIVER_BY", str(payment, "dueDate")));
        answer.add("timingOptions", timing);
        if (payment.has("modelId")) {
            JsonObject recurrence = new JsonObject();
            recurrence.addProperty("id", str(payment, "modelId"));
            recurrence.addProperty("token", str(payment, "modelToken"));
            recurrence.addProperty("frequency", str(payment, "frequency"));
            recurrence.addProperty("frequencyLabel", str(payment, "frequency").substring(0, 1) + str(payment, "frequency").substring(1).toLowerCase());
            recurrence.addProperty("subFrequency1", "");
            recurrence.addProperty("openEnded", true);
            recurrence.addProperty("seriesCancellable", pending);
            recurrence.addProperty("seriesUpdatable", pending);
            answer.add("recurrence", recurrence);
        }
        if (!forEdit) {
            answer.add("messages", typed("MEMO", str(payment, "memo")));
            return answer;
        }
        JsonArray messages = new JsonArray();
        messages.add(typed("MEMO", str(payment, "memo")));
        answer.add("messages", messages);
        JsonArray accounts = new JsonArray();
        for (JsonObject account : fundingAccounts(user)) {
            accounts.add(accountRef(account));
        }
        answer.add("fundingAccounts", accounts);
        answer.addProperty("defaultFundingAccountId", optionId(fundingAccount(user, str(payment, "accountId"))));
        answer.add("defaultAvailableDates", dates(payee));
        return answer;
    }

    /** The next 30 days a payment to the payee may be sent on. */
    private static JsonArray dates(JsonObject payee) {
        JsonArray dates = new JsonArray();
        for (int i = 0; i < 30; i++) {
            dates.add(plusDays(today(), i));
        }
        return dates;
    }

    private static Object availableDates(JsonObject data, JsonObject user, String payeeId) {
        JsonObject answer = new JsonObject();
        answer.add("availableDates", dates(payee(data, user, payeeId)));
        return answer;
    }

    /** validateOnly=true checks the changed payment and keeps the change under a formId; false applies it. */
    private static Object modifyPayment(JsonObject data, JsonObject user, BankServer.Request request) {
        JsonObject forms = forms(data);
        if ("false".equals(request.get("validateOnly"))) {
            JsonObject change = forms.has(str(request, "formId")) ? forms.remove(request.get("formId")).getAsJsonObject() : null;
            JsonObject payment = change == null ? null : payment(data, user, str(change, "paymentId"));
            if (payment == null || !"Pending".equals(str(payment, "status"))) {
                return error("This payment can no longer be changed.");
            }
            for (Map.Entry<String, JsonElement> field : change.entrySet()) {
                payment.add(field.getKey(), field.getValue());
            }
            settle(data, user);
            return paymentAnswer(user, payment, payee(data, user, str(payment, "payeeId")));
        }
        JsonObject payment = payment(data, user, str(request, "paymentId"));
        for (JsonElement element : "true".equals(request.get("updateModel")) ? state(data, user).getAsJsonArray("payments") : new JsonArray()) {
            // A series is changed from its next pending payment on.
            JsonObject other = element.getAsJsonObject();
            if (payment == null && "Pending".equals(str(other, "status")) && str(other, "modelId").equals(request.get("paymentModelId"))
                    && str(other, "modelToken").equals(request.get("paymentModelToken"))) {
                payment = other;
            }
        }
        if (payment == null || !"true".equals(request.get("updateModel")) && !str(payment, "token").equals(request.get("paymentToken"))) {
            return error("This payment could not be found.");
        }
        JsonObject payee = payee(data, user, str(payment, "payeeId"));
        JsonObject account = fundingAccount(user, str(request, "accountId"));
        BigDecimal amount = new BigDecimal(request.get("amount") == null ? "0" : request.get("amount"));
        if (account == null) {
            return error("Please choose an account to pay from.");
        }
        if (amount.signum() <= 0) {
            return error("Please enter an amount greater than $0.00.");
        }
        String processDate = request.get("processDate") != null ? serviceDate(request.get("processDate"))
                : plusDays(serviceDate(request.get("dueDate")), -leadTime(payee));
        if (processDate.compareTo(today()) < 0) {
            return error("Please choose a date on or after the earliest available date.");
        }
        JsonObject change = new JsonObject();
        change.addProperty("paymentId", str(payment, "paymentId"));
        change.addProperty("accountId", account.get("id").getAsString());
        change.addProperty("amount", amount.setScale(2).toPlainString());
        change.addProperty("processDate", processDate);
        change.addProperty("dueDate", plusDays(processDate, leadTime(payee)));
        change.addProperty("memo", str(request, "memo"));
        String formId = nextId(data, "F");
        forms.add(formId, change);
        JsonObject changed = payment.deepCopy();
        for (Map.Entry<String, JsonElement> field : change.entrySet()) {
            changed.add(field.getKey(), field.getValue());
        }
        JsonObject answer = paymentAnswer(user, changed, payee);
        answer.addProperty("formId", formId);
        return answer;
    }

    /** Cancels the payment, or with cancelModel=true every pending payment of its series. */
    private static Object cancel(JsonObject data, JsonObject user, BankServer.Request request) {
        JsonObject payment = payment(data, user, request.get("paymentId"));
        if (payment == null || !str(payment, "token").equals(request.get("paymentToken"))) {
            return error("This payment could not be found.");
        }
        if (!"Pending".equals(str(payment, "status"))) {
            return error("This payment can no longer be canceled.");
        }
        for (JsonElement element : state(data, user).getAsJsonArray("payments")) {
            JsonObject other = element.getAsJsonObject();
            boolean series = "true".equals(request.get("cancelModel")) && payment.has("modelId")
                    && str(payment, "modelId").equals(str(other, "modelId"));
            if ((other == payment || series) && "Pending".equals(str(other, "status"))) {
                other.addProperty("status", "Canceled");
            }
        }
        return new JsonObject();
    }

    private static JsonObject biller(JsonObject entry) {
        JsonObject biller = new JsonObject();
        for (String key : new String[] { "optionId", "name", "phone" }) {
            biller.addProperty(key, str(entry, key));
        }
        biller.add("address", entry.get("address"));
        return biller;
    }

    /** Billers of the directory whose name holds the searched name and whose ZIP code is the searched one. */
    private static Object search(JsonObject data, JsonObject user, BankServer.Request request) {
        JsonArray payees = new JsonArray();
        String name = str(request, "name").toLowerCase();
        for (JsonElement element : data.getAsJsonObject("billPay").getAsJsonArray("directory")) {
            JsonObject entry = element.getAsJsonObject();
            if (!name.isEmpty() && str(entry, "name").toLowerCase().contains(name)
                    && str(entry.getAsJsonObject("address"), "postalCode").equals(str(request, "postalCode"))) {
                payees.add(biller(entry));
            }
        }
        // No biller found: the app offers to enter the payee's details by hand.
        JsonObject answer = payees.size() > 0 ? new JsonObject()
                : new com.google.gson.Gson().toJsonTree(error("No payee with this name was found at this ZIP code.")).getAsJsonObject();
        answer.addProperty("flowIndicator", payees.size() > 0 ? "directoryFlow" : "manualFlow");
        answer.add("payees", payees);
        answer.add("fundingAccounts", fundingAccountsJson(user));
        return answer;
    }

    /**
     * The text of the remittance bar code across the middle of the posted photo of a bill (multipart part
     * "frontImageData", a JPEG): 8 bars of 8 pixels a character, high bit first, a dark bar for 1.
     */
    private static String slipText(BankServer.Request request) {
        String body = request.body;
        int part = body.indexOf("name=\"frontImageData\"");
        int start = body.indexOf("\r\n\r\n", Math.max(part, 0)) + 4;
        int end = body.indexOf("\r\n" + body.substring(0, Math.max(body.indexOf("\r\n"), 0)), start);
        StringBuilder text = new StringBuilder();
        try {
            BufferedImage image = part < 0 || end < 0 ? null
                    : ImageIO.read(new ByteArrayInputStream(body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1)));
            for (int x = 4; image != null && x + 56 < image.getWidth(); x += 64) {
                int c = 0;
                for (int bar = 0; bar < 8; bar++) {
                    int rgb = image.getRGB(x + bar * 8, image.getHeight() / 2);
                    c = c << 1 | ((rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255) < 384 ? 1 : 0);
                }
                text.append((char) c);
            }
        } catch (IOException e) {
            // not an image: no text
        }
        return text.toString();
    }

    /** The directory's billers whose slip text the bill in the posted photo shows. */
    private static Object imageSearch(JsonObject data, JsonObject user, BankServer.Request request) {
        String slip = slipText(request);
        JsonObject answer = new JsonObject();
        JsonArray payees = new JsonArray();
        for (JsonElement element : data.getAsJsonObject("billPay").getAsJsonArray("directory")) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.has("slipText") && slip.contains(str(entry, "slipText"))) {
                JsonObject detail = new JsonObject();
                detail.addProperty("name", str(entry, "name"));
                detail.addProperty("accountNumber", str(entry, "accountNumber"));
                detail.addProperty("amountDue", str(entry, "amountDue"));
                detail.addProperty("balDueAmount", str(entry, "amountDue"));
                detail.addProperty("dueDate", str(entry, "dueDate"));
                detail.add("address", entry.get("address"));
                answer.add("detail", detail);
                payees.add(biller(entry));
            }
        }
        answer.addProperty("flowIndicator", payees.size() > 0 ? "PAYEE_FOUND" : "NO_PAYEE_FOUND");
        answer.add("payees", payees);
        return answer;
    }

    /** The payee the request describes, checked: a name and a 5 or 9 digit ZIP code are required. */
    private static Object checkPayee(JsonObject user, JsonObject data, BankServer.Request request, JsonObject into) {
        if (str(request, "name").trim().isEmpty()) {
            return error("Please enter the payee's name.");
        }
        if (!str(request, "zipCode").matches("[0-9]{5}([0-9]{4})?")) {
            return error("Please enter a valid ZIP code.");
        }
        for (String key : new String[] { "name", "nickName", "accountNumber", "phone", "memo" }) {
            if (request.get(key) != null) {
                into.addProperty(key, request.get(key));
            }
        }
        JsonObject address = new JsonObject();
        address.addProperty("addressLine1", str(request, "addressLine1"));
        address.addProperty("addressLine2", str(request, "addressLine2"));
        address.addProperty("city", str(request, "city"));
        address.addProperty("state", str(request, "state"));
        address.addProperty("postalCode", str(request, "zipCode"));
        into.add("address", address);
        return null;
    }

    /** validateOnly=true checks the new payee and keeps it under a formId; false adds the kept payee. */
    private static Object addPayee(JsonObject data, JsonObject user, BankServer.Request request) {
        JsonObject forms = forms(data);
        JsonObject answer = new JsonObject();
        if ("false".equals(request.get("validateOnly"))) {
            JsonObject payee = forms.has(str(request, "formId")) ? forms.remove(request.get("formId")).getAsJsonObject() : null;
            if (payee == null) {
                return error("This payee was already added or the form has expired.");
            }
            payee.addProperty("payeeId", nextId(data, "P"));
            payee.addProperty("token", nextId(data, "T"));
            payee.addProperty("status", "Active");
            payee.addProperty("product", "MERCHANT");
            payee.addProperty("leadTime", 3);
            payee.addProperty("updatable", true);
            payee.addProperty("deletable", true);
            state(data, user).getAsJsonArray("payees").add(payee);
            answer.add("payee", payeeJson(payee));
            return answer;
        }
        JsonObject payee = new JsonObject();
        Object error = checkPayee(user, data, request, payee);
        if (error != null) {
            return error;
        }
        for (JsonElement element : state(data, user).getAsJsonArray("payees")) {
            JsonObject other = element.getAsJsonObject();
            if (!"Deleted".equals(str(other, "status")) && str(other, "name").equalsIgnoreCase(str(payee, "name"))
                    && str(other, "accountNumber").equals(str(payee, "accountNumber"))) {
                answer.addProperty("duplicatePayeeFoundTitle", "Duplicate payee");
                answer.addProperty("duplicatePayeeFoundMsg", "You already have a payee with this name and account number.");
            }
        }
        String formId = nextId(data, "F");
        forms.add(formId, payee);
        answer.addProperty("formId", formId);
        JsonObject shown = payeeJson(payee);
        shown.addProperty("status", "Active");
        shown.addProperty("leadTime", 3);
        answer.add("payee", shown);
        return answer;
    }

    /** validateOnly=true checks the changed payee and keeps the change under a formId; false applies it. */
    private static Object modifyPayee(JsonObject data, JsonObject user, BankServer.Request request) {
        JsonObject forms = forms(data);
        JsonObject answer = new JsonObject();
        JsonObject payee;
        if ("false".equals(request.get("validateOnly"))) {
            JsonObject change = forms.has(str(request, "formId")) ? forms.remove(request.get("formId")).getAsJsonObject() : null;
            payee = change == null ? null : payee(data, user, str(change, "payeeId"));
            if (payee == null || !str(payee, "token").equals(request.get("token"))) {
                return error("This payee could not be found.");
            }
            for (Map.Entry<String, JsonElement> field : change.entrySet()) {
                payee.add(field.getKey(), field.getValue());
            }
        } else {
            payee = payee(data, user, request.get("payeeId"));
            if (payee == null || !str(payee, "token").equals(request.get("token"))) {
                return error("This payee could not be found.");
            }
            JsonObject change = new JsonObject();
            Object error = checkPayee(user, data, request, change);
            if (error != null) {
                return error;
            }
            change.addProperty("payeeId", str(payee, "payeeId"));
            String formId = nextId(data, "F");
            forms.add(formId, change);
            answer.addProperty("formId", formId);
        }
        JsonObject shown = new JsonObject();
        shown.addProperty("payeeId", str(payee, "payeeId"));
        shown.addProperty("status", str(payee, "status"));
        shown.addProperty("leadTime", leadTime(payee));
        shown.addProperty("accountNumberMask", mask(str(payee, "accountNumber")));
        answer.add("payee", shown);
        return answer;
    }
}
