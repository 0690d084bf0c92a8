/*
 * QuickPay endpoints of the activity, detail, cancel, settings and enrollment screens, computed from the
 * signed-in user's "quickPay" object (QuickPayEndpoints' helpers) and these keys of it:
 * "contacts": [{contactId, contact, type EMAIL|MOBILE, status VERIFIED|UNVERIFIED, default}] (the user's own
 * QuickPay e-mail addresses and mobile number), "codes": {contactId: the code sent to that contact},
 * "settingsToken"; "enrolled" false with the profile privilege mobile_quickpay_eligible is a user not yet enrolled.
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BiFunction;

import static bankserver.QuickPayEndpoints.err;
import static bankserver.QuickPayEndpoints.labeled;
import static bankserver.QuickPayEndpoints.quickPay;
import static bankserver.QuickPayEndpoints.value;

public class QuickPayActivityEndpoints {

    static final String AGREEMENT_VERSION = "3.0";
    private static final Random RANDOM = new Random();

    static void install(BankServer server) {
        route(server, "/quickpay_activity", QuickPayActivityEndpoints::activity);
        for (String type : new String[] { "money_sent", "request_sent", "invoice_request_sent" }) {
            route(server, "/quickpay_activity_" + type + "_details", (user, request) -> {
                JsonObject txn = QuickPayEndpoints.find(user, request.get("transactionId"));
                return txn == null ? err("52200", "This QuickPay activity no longer exists.") : sentDetail(user, txn);
            });
        }
        route(server, "/quickpay_cancel_pending_transactions", QuickPayActivityEndpoints::cancel);
        route(server, "/quickpay_settings_options", (user, request) -> options(user, false));
        route(server, "/quickpay_enrollment_options", (user, request) -> options(user, true));
        route(server, "/quickpay_settings_primary_email_update", (user, request) -> {
            JsonObject contact = contact(user, request.get("contactId"));
            if (contact == null || !"EMAIL".equals(str(contact, "type")) || !"VERIFIED".equals(str(contact, "status"))) {
                return err("52242", "Choose a verified e-mail address as your primary one.");
            }
            for (JsonObject other : contacts(user)) {
                if ("EMAIL".equals(str(other, "type"))) {
                    other.addProperty("default", other == contact);
                }
            }
            return new LinkedHashMap<>();
        });
        route(server, "/quickpay_settings_primary_account_update", (user, request) -> {
            JsonObject account = QuickPayEndpoints.account(user, request.get("accountOptionId"));
            if (!settingsToken(user).equals(request.get("token"))) {
                return err("52214", "Your settings have changed. Please try again.");
            }
            if (account == null) {
                return err("52540", "Choose an account for QuickPay.");
            }
            quickPay(user).addProperty("primaryAccountId", account.get("id").getAsString());
            return new LinkedHashMap<>();
        });
        route(server, "/quickpay_settings_add_contact", (user, request) ->
                add(user, request.get("newEmail") != null ? "EMAIL" : "MOBILE",
                        request.get("newEmail") != null ? request.get("newEmail") : request.get("newMobile")));
        route(server, "/delete_quickpay_contacts", (user, request) -> {
            JsonObject contact = contact(user, request.get("contactId"));
            if (contact == null || contact.has("default") && contact.get("default").getAsBoolean()) {
                return err("52242", "Your primary e-mail address can't be deleted.");
            }
            quickPay(user).getAsJsonArray("contacts").remove(contact);
            return new LinkedHashMap<>();
        });
        route(server, "/quickpay_enrollment_add", (user, request) -> {
            if (!AGREEMENT_VERSION.equals(request.get("agreementVersion"))) {
                return err("52300", "Please accept the current QuickPay Service Agreement.");
            }
            if (request.get("contactId") == null) {
                return add(user, "EMAIL", request.get("newEmail"));
            }
            JsonObject contact = contact(user, request.get("contactId"));
            if (contact == null) {
                return err("52242", "Choose an e-mail address.");
            }
            contact.addProperty("default", true);
            enroll(user);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("contactId", str(contact, "contactId"));
            answer.put("addedEmail", str(contact, "contact"));
            answer.put("mfarequired", false);
            return answer;
        });
        route(server, "/quickpay_mfa_verify_contact", (user, request) -> {
            JsonObject contact = contact(user, request.get("contactId"));
            JsonObject codes = codes(user);
            if (contact == null || !codes.has(str(contact, "contactId"))
                    || !codes.get(str(contact, "contactId")).getAsString().equals(request.get("verificationCode"))) {
                return err("52310", "The code you entered doesn't match the one we sent.");
            }
            codes.remove(str(contact, "contactId"));
            contact.addProperty("status", "VERIFIED");
            if (!quickPay(user).get("enrolled").getAsBoolean()) {
                contact.addProperty("default", true);
                enroll(user);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("verificationStatus", "VERIFIED");
            return answer;
        });
        route(server, "/quickpay_mfa_resend", (user, request) -> {
            JsonObject contact = contact(user, request.get("currentContactId"));
            if (contact == null || "VERIFIED".equals(str(contact, "status"))) {
                return err("52242", "This contact has no code waiting.");
            }
            String changed = request.get("newEmail") != null ? request.get("newEmail") : request.get("newMobile");
            if (changed != null) {
                contact.addProperty("contact", changed);
            }
            sendCode(user, contact);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("contactId", str(contact, "contactId"));
            answer.put("verificationStatus", str(contact, "status"));
            return answer;
        });
    }

    private static void route(BankServer server, String path, BiFunction<JsonObject, BankServer.Request, Object> handler) {
        server.route(path, request -> {
            JsonObject user = LoginEndpoints.signedInUser(server.data, request);
            return user == null ? BankServer.sessionEnded() : handler.apply(user, request);
        });
    }

    /** One page (start 1-based, rows) of the user's QuickPay items of the activity type, the latest first. */
    private static Object activity(JsonObject user, BankServer.Request request) {
        String type = request.get("activityType");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject txn : QuickPayEndpoints.transactions(user)) {
            if (txn.get("type").getAsString().equals(type)) {
                items.add(txn);
            }
        }
        items.sort((a, b) -> date(b).compareTo(date(a)));
        int start = Math.max(1, Integer.parseInt(request.get("start")));
        int end = Math.min(items.size() + 1, start + Integer.parseInt(request.get("rows")));
        List<Object> transactions = new ArrayList<>();
        for (JsonObject txn : items.subList(Math.min(start - 1, items.size()), end - 1)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("transactionId", labeled("Transaction number", str(txn, "id")));
            item.put("type", labeled(label(type), type));
            item.put("status", value(str(txn, "status")));
            item.put("amount", value(str(txn, "amount")));
            item.put("displayDate", value(date(txn)));
            item.put("memo", value(str(txn, "memo") == null ? "" : str(txn, "memo")));
            item.put("isInvoiceRequest", value(String.valueOf(txn.has("isInvoiceRequest") && txn.get("isInvoiceRequest").getAsBoolean())));
            Map<String, Object> party = new LinkedHashMap<>();
            party.put("name", str(txn, "from") != null ? str(txn, "from") : str(txn, "name"));
            item.put(type.endsWith("Received") ? "sender" : "recipient", party);
            transactions.add(item);
        }
        Map<String, Object> pagedInfo = new LinkedHashMap<>();
        pagedInfo.put("end", end);
        pagedInfo.put("totalRows", items.size());
        pagedInfo.put("remainingItems", items.size() - end + 1);
        pagedInfo.put("more", end <= items.size());
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("contentHeader1", "As of " + QuickPayEndpoints.today().replaceAll("(\\d{4})(\\d\\d)(\\d\\d)", "$2/$3/$1"));
        answer.put("contentEmptyMessage", "You have no " + label(type).toLowerCase() + " activity.");
        answer.put("pagedInfo", pagedInfo);
        answer.put("transactions", transactions);
        return answer;
    }

    private static String label(String type) {
        return type.replaceAll("([a-z])([A-Z])", "$1 $2").replace("Request ", "Requests ");
    }

    private static String date(JsonObject txn) {
        for (String key : new String[] { "settledOn", "sendOnDate", "sentOn", "dueDate" }) {
            if (str(txn, key) != null) {
                return str(txn, key);
            }
        }
        return "";
    }

    /** A sent item's detail: a pending payment can be changed or cancelled, a repeating one as a series too. */
    private static Object sentDetail(JsonObject user, JsonObject txn) {
        Map<String, Object> answer = QuickPayEndpoints.detail(user, txn);
        boolean pending = "MoneySent".equals(str(txn, "type")) && "Pending".equals(str(txn, "status"));
        answer.put("updatable", pending);
        answer.put("cancellable", pending);
        if (str(txn, "frequency") != null) {
            Map<String, Object> recurrence = new LinkedHashMap<>();
            recurrence.put("id", str(txn, "id"));
            recurrence.put("token", str(txn, "token"));
            recurrence.put("frequency", str(txn, "frequency"));
            recurrence.put("frequencyLabel", str(txn, "frequency"));
            recurrence.put("numberOfPayments", str(txn, "numberOfPayments"));
            recurrence.put("payOnDescription", "Every " + str(txn, "frequency").toLowerCase().replace("ly", "") + " from "
                    + date(txn).replaceAll("(\\d{4})(\\d\\d)(\\d\\d)", "$2/$3/$1"));
            recurrence.put("seriesCancellable", pending);
            recurrence.put("seriesUpdatable", pending);
            answer.put("recurrence", recurrence);
        }
        return answer;
    }

    /**
     * Cancels a pending payment (transactionId and token of the payment), or the whole series of a repeating one
     * (cancelEntireSeries): the payment, and each pending one of the series, is cancelled and its amount goes back
     * to the account it was taken from.
     */
    private static Object cancel(JsonObject user, BankServer.Request request) {
        JsonObject txn = QuickPayEndpoints.find(user, request.get("transactionId"));
        if (txn == null || !"MoneySent".equals(str(txn, "type")) || !"Pending".equals(str(txn, "status"))
                || !str(txn, "token").equals(request.get("token"))) {
            return err("52400", "This payment can no longer be canceled.");
        }
        boolean series = "true".equals(request.get("cancelEntireSeries"));
        for (JsonObject other : QuickPayEndpoints.transactions(user)) {
            if (other == txn || series && str(txn, "id").equals(str(other, "repeatingId")) && "Pending".equals(str(other, "status"))) {
                other.addProperty("status", "Cancelled");
                QuickPayEndpoints.move(QuickPayEndpoints.account(user, str(other, "accountId")), new BigDecimal(str(other, "amount")));
            }
        }
        JsonObject account = QuickPayEndpoints.account(user, str(txn, "accountId"));
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("transactionId", value(str(txn, "id")));
        details.put("status", value(series ? "Series canceled" : "Canceled"));
        details.put("canEdit", value("false"));
        details.put("canCancel", value("false"));
        JsonObject recipient = QuickPayEndpoints.recipient(user, str(txn, "recipientId"));
        Map<String, Object> party = recipient != null ? QuickPayEndpoints.recipientJson(recipient) : new LinkedHashMap<>();
        party.put("name", str(txn, "name"));
        details.put("recipient", party);
        if (str(txn, "frequency") != null) {
            Map<String, Object> repeating = new LinkedHashMap<>();
            repeating.put("frequency", str(txn, "frequency"));
            repeating.put("frequencyLabel", str(txn, "frequency"));
            repeating.put("numberOfRemainingPayments", series ? "0" : str(txn, "numberOfPayments"));
            repeating.put("repeatingId", str(txn, "id"));
            repeating.put("token", str(txn, "token"));
            details.put("repeatingInfo", repeating);
        }
        details.put("displayDate", value(date(txn)));
        details.put("amount", value(str(txn, "amount")));
        Map<String, Object> payFrom = new LinkedHashMap<>();
        payFrom.put("displayName", str(account, "nickname") + " (..." + str(account, "mask") + ")");
        payFrom.put("id", str(account, "id"));
        payFrom.put("accountType", str(account, "type"));
        details.put("payFromAccount", payFrom);
        details.put("token", value(str(txn, "token")));
        details.put("memo", value(str(txn, "memo")));
        details.put("sentOn", value(date(txn)));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("paymentDetails", details);
        return answer;
    }

    /**
     * The user's QuickPay e-mail addresses and mobile number, the accounts QuickPay can use (the primary one the
     * default) and the token a change of them carries; enrollment offers the addresses with the service agreement.
     */
    private static Object options(JsonObject user, boolean enrollment) {
        List<Object> emails = new ArrayList<>();
        Object mobile = null;
        for (JsonObject contact : contacts(user)) {
            Map<String, Object> option = new LinkedHashMap<>();
            option.put("contactId", str(contact, "contactId"));
            option.put("contact", str(contact, "contact"));
            option.put("status", str(contact, "status"));
            option.put("defaultContact", contact.has("default") && contact.get("default").getAsBoolean());
            if ("EMAIL".equals(str(contact, "type"))) {
                emails.add(option);
            } else {
                mobile = option;
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        if (enrollment) {
            answer.put("emailOptionsList", emails);
            Map<String, Object> agreement = new LinkedHashMap<>();
            agreement.put("name", "QuickPay Service Agreement");
            agreement.put("agreementVersion", AGREEMENT_VERSION);
            agreement.put("contentURL", "quickpay_agreement.html");
            answer.put("agreement", agreement);
            return answer;
        }
        List<Object> accounts = new ArrayList<>();
        for (JsonObject account : AccountsEndpoints.accounts(user)) {
            Map<String, Object> option = new LinkedHashMap<>();
            option.put("id", str(account, "id"));
            option.put("label", str(account, "nickname") + " (..." + str(account, "mask") + ")");
            option.put("defaultAccount", str(account, "id").equals(str(quickPay(user), "primaryAccountId")));
            accounts.add(option);
        }
        answer.put("accounts", accounts);
        answer.put("token", settingsToken(user));
        answer.put("emails", emails);
        answer.put("mobile", mobile);
        return answer;
    }

    /** Adds an unverified contact (at most five e-mail addresses, one mobile number) and sends it a code. */
    private static Object add(JsonObject user, String type, String value) {
        if (value == null || !(type.equals("EMAIL") ? value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : value.replaceAll("\\D", "").length() == 10)) {
            return err("52242", type.equals("EMAIL") ? "Enter a valid e-mail address." : "Enter a 10-digit mobile number.");
        }
        int same = 0;
        for (JsonObject contact : contacts(user)) {
            if (str(contact, "contact").equalsIgnoreCase(value)) {
                return err("52242", "This contact is already on your QuickPay profile.");
            }
            same += type.equals(str(contact, "type")) ? 1 : 0;
        }
        if (same >= (type.equals("EMAIL") ? 5 : 1)) {
            return err("52242", type.equals("EMAIL") ? "You can have up to five e-mail addresses." : "You already have a mobile number.");
        }
        JsonObject contact = new JsonObject();
        contact.addProperty("contactId", QuickPayEndpoints.nextId(user));
        contact.addProperty("contact", value);
        contact.addProperty("type", type);
        contact.addProperty("status", "UNVERIFIED");
        contact.addProperty("default", false);
        quickPay(user).getAsJsonArray("contacts").add(contact);
        sendCode(user, contact);
        if (!quickPay(user).get("enrolled").getAsBoolean()) {
            privileges(user, "mobile_quickpay_pending_enrollment", true);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("contactId", str(contact, "contactId"));
        answer.put("addedEmail", type.equals("EMAIL") ? value : null);
        answer.put("mfarequired", true);
        return answer;
    }

    /** The code sent to the contact (here: kept in the state, as the bank's mail or text message would carry it). */
    private static void sendCode(JsonObject user, JsonObject contact) {
        codes(user).addProperty(str(contact, "contactId"), String.format("%06d", RANDOM.nextInt(1000000)));
    }

    /** The user is enrolled: the profile has QuickPay itself instead of its eligibility. */
    private static void enroll(JsonObject user) {
        quickPay(user).addProperty("enrolled", true);
        privileges(user, "mobile_quickpay_eligible", false);
        privileges(user, "mobile_quickpay_pending_enrollment", false);
        privileges(user, "mobile_quickpay", true);
        if (str(quickPay(user), "primaryAccountId") == null) {
            quickPay(user).addProperty("primaryAccountId", AccountsEndpoints.accounts(user).get(0).get("id").getAsString());
        }
    }

    private static void privileges(JsonObject user, String name, boolean present) {
        JsonArray privileges = user.getAsJsonObject("profile").getAsJsonObject("profile").getAsJsonArray("profilePrivileges");
        for (int i = privileges.size() - 1; i >= 0; i--) {
            if (name.equals(privileges.get(i).getAsJsonObject().get("name").getAsString())) {
                privileges.remove(i);
            }
        }
        if (present) {
            JsonObject privilege = new JsonObject();
            privilege.add("name", new JsonPrimitive(name));
            privileges.add(privilege);
        }
    }

    static List<JsonObject> contacts(JsonObject user) {
        JsonObject quickPay = quickPay(user);
        if (!quickPay.has("contacts")) {
            quickPay.add("contacts", new JsonArray());
        }
        if (!quickPay.has("enrolled")) {
            quickPay.addProperty("enrolled", false);
        }
        List<JsonObject> contacts = new ArrayList<>();
        for (JsonElement contact : quickPay.getAsJsonArray("contacts")) {
            contacts.add(contact.getAsJsonObject());
        }
        return contacts;
    }

    private static JsonObject contact(JsonObject user, String contactId) {
        for (JsonObject contact : contacts(user)) {
            if (str(contact, "contactId").equals(contactId)) {
                return contact;
            }
        }
        return null;
    }

    static JsonObject codes(JsonObject user) {
        if (!quickPay(user).has("codes")) {
            quickPay(user).add("codes", new JsonObject());
        }
        return quickPay(user).getAsJsonObject("codes");
    }

    private static String settingsToken(JsonObject user) {
        if (!quickPay(user).has("settingsToken")) {
            quickPay(user).addProperty("settingsToken", QuickPayEndpoints.nextId(user));
        }
        return str(quickPay(user), "settingsToken");
    }

    private static String str(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }
}
