/*
 * Quick deposit endpoints of the bank server (mobile check deposit), computed from data "quickDeposit": "accounts"
 * (accountId -> {dailyLimit, monthlyLimit, deniedReasonMessage?}: the signed-in user's accounts that take deposits),
 * the texts the deposit screens show (trayContent, limitsTrayTitle, limitsTrayMessage, limitExceededMsg),
 * "availability" (tiers [{days, upTo?}]: the first upTo dollars are available after `days` business days, then the
 * next tier's), "reader" (what the bank's check reader finds on the images: routingNumber, accountNumber,
 * payingBank, and an amount only when the written amount differs from the one the user gives), "deposits" (done
 * deposits {accountId, amount, date, holds[{amount, date}]}), "transactions" (transactionId -> started deposit) and
 * "agreement" ({code (product id), version, content}: the deposit service agreement a user accepts to enroll).
 * A deposit credits the account's current balance at once and its available balance as the availability tiers say;
 * holds whose date has come are released on the next deposit request.
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

public class DepositEndpoints {

    private static final DateTimeFormatter SERVICE = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    static void install(BankServer server) {
        server.route("/quick_deposit_list_accounts", request -> answer(server.data, request, DepositEndpoints::accounts));
        server.route("/quick_deposit_start", request -> answer(server.data, request, DepositEndpoints::start));
        server.route("/quick_deposit_verify", request -> {
            // Multipart form: fields and the two check images are parts of the body.
            BankServer.Request form = new BankServer.Request(request.path, parts(request.body), request.body);
            form.cookies.putAll(request.cookies);
            return answer(server.data, form, DepositEndpoints::verify);
        });
        server.route("/quick_deposit_complete", request -> answer(server.data, request, DepositEndpoints::complete));
        server.route("/legal_agreement_get_details", request -> answer(server.data, request, (data, qd, user, r) -> {
            JsonObject answer = qd.getAsJsonObject("agreement").deepCopy();
            answer.addProperty("status", user.has("depositAgreementId") ? "ACCEPTED" : "PENDING");
            return answer;
        }));
        server.route("/legal_agreement_update_details", request -> answer(server.data, request, DepositEndpoints::accept));
    }

    /** Accepting the deposit agreement enrolls the user: the profile then allows deposits (mobile_quick_deposit). */
    private static JsonObject accept(JsonObject data, JsonObject qd, JsonObject user, BankServer.Request request) {
        JsonObject answer = new JsonObject();
        if (!qd.getAsJsonObject("agreement").get("code").getAsString().equals(request.get("productId"))
                || !"1".equals(request.get("accepted"))) {
            return errors(answer, "20100", "The agreement was not accepted.", 300);
        }
        JsonObject privilege = new JsonObject();
        privilege.addProperty("name", "mobile_quick_deposit");
        JsonArray privileges = user.getAsJsonObject("profile").getAsJsonObject("profile").getAsJsonArray("profilePrivileges");
        if (!privileges.contains(privilege)) {
            privileges.add(privilege);
        }
        user.addProperty("depositAgreementId", "AGR-" + request.get("segmentId") + "-" + request.get("productId"));
        user.addProperty("depositAgreementViewed", "1".equals(request.get("viewed")));
        answer.add("agreementId", user.get("depositAgreementId"));
        return answer;
    }

    private interface Handler {
        JsonObject handle(JsonObject data, JsonObject qd, JsonObject user, BankServer.Request request);
    }

    private static Object answer(JsonObject data, BankServer.Request request, Handler handler) {
        JsonObject user = LoginEndpoints.signedInUser(data, request);
        if (user == null) {
            return BankServer.sessionEnded();
        }
        JsonObject qd = data.getAsJsonObject("quickDeposit");
        release(qd, user);
        return handler.handle(data, qd, user, request);
    }

    private static JsonObject accounts(JsonObject data, JsonObject qd, JsonObject user, BankServer.Request request) {
        JsonArray accounts = new JsonArray();
        for (JsonObject account : AccountsEndpoints.accounts(user)) {
            String id = account.get("id").getAsString();
            JsonObject rules = qd.getAsJsonObject("accounts").getAsJsonObject(id);
            if (rules == null) {
                continue;
            }
            JsonObject authorization = new JsonObject();
            authorization.addProperty("authorized", !rules.has("deniedReasonMessage"));
            if (rules.has("deniedReasonMessage")) {
                authorization.add("deniedReasonMessage", rules.get("deniedReasonMessage"));
            }
            authorization.addProperty("remainingDailyBalance", remaining(qd, id, "dailyLimit", 8).toPlainString());
            authorization.add("dailyDepositLimit", rules.get("dailyLimit"));
            authorization.add("monthlyDepositLimit", rules.get("monthlyLimit"));
            JsonObject row = new JsonObject();
            row.addProperty("id", id);
            row.add("nickname", account.get("nickname"));
            row.add("mask", account.get("mask"));
            row.add("availableBalance", values(account).get("available"));
            row.add("authorization", authorization);
            accounts.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("accounts", accounts);
        for (String text : new String[] { "trayContent", "limitsTrayTitle", "limitsTrayMessage", "limitExceededMsg" }) {
            answer.add(text, qd.get(text));
        }
        return answer;
    }

    /** Approves a deposit of the amount to the account while it stays within the account's daily and monthly limits. */
    private static JsonObject start(JsonObject data, JsonObject qd, JsonObject user, BankServer.Request request) {
        JsonObject answer = new JsonObject();
        String accountId = request.get("accountId");
        JsonObject rules = accountId == null ? null : qd.getAsJsonObject("accounts").getAsJsonObject(accountId);
        boolean owned = LoginEndpoints.account(user, accountId) != null;
        if (rules == null || rules.has("deniedReasonMessage") || !owned) {
            answer.addProperty("hasErrorWitDepositAccount", true);
            return errors(answer, "20100", "This account can't take mobile deposits.", 300);
        }
        BigDecimal amount = new BigDecimal(request.get("amount"));
        if (amount.compareTo(remaining(qd, accountId, "dailyLimit", 8)) > 0
                || amount.compareTo(remaining(qd, accountId, "monthlyLimit", 6)) > 0) {
            answer.addProperty("hasErrorWithAmount", true);
            String message = qd.get("limitExceededMsg").getAsString()
                    .replace("@{dailyDepositLimit}", String.format("%,.0f", rules.get("dailyLimit").getAsDouble()))
                    .replace("@{monthlyDepositLimit}", String.format("%,.0f", rules.get("monthlyLimit").getAsDouble()));
            return errors(answer, "3967", message, 301);
        }
        JsonObject transactions = qd.getAsJsonObject("transactions");
        String transactionId = "QD" + (1000 + transactions.size() + qd.getAsJsonArray("deposits").size());
        JsonObject transaction = new JsonObject();
        transaction.add("userId", user.get("userId"));
        transaction.addProperty("accountId", accountId);
        transaction.addProperty("amount", amount.toPlainString());
        transactions.add(transactionId, transaction);
        answer.addProperty("approvedForDeposit", true);
        answer.addProperty("transactionId", transactionId);
        return answer;
    }

    /**
     * Reads the check images: both sides must come as JPEG parts. The reader takes the amount the user gives unless
     * the data says the check shows another one; a first submission with another amount asks to resubmit (20452).
     */
    private static JsonObject verify(JsonObject data, JsonObject qd, JsonObject user, BankServer.Request request) {
        JsonObject answer = new JsonObject();
        JsonObject transaction = transaction(qd, user, request);
        if (transaction == null) {
            return errors(answer, "20057", "We couldn't find this deposit. Please start again.", 300);
        }
        if (request.get("checkImageFront").isEmpty() || request.get("checkImageBack").isEmpty()) {
            answer.addProperty("hasErrorWithCheckImages", true);
            return errors(answer, "20358", "We couldn't read the check images. Please take them again.", 301);
        }
        JsonObject reader = qd.getAsJsonObject("reader");
        BigDecimal told = new BigDecimal(request.get("amount"));
        BigDecimal read = reader.has("amount") ? new BigDecimal(reader.get("amount").getAsString()) : told;
        answer.addProperty("readAmount", read.toPlainString());
        if (read.compareTo(told) != 0 && "0".equals(request.get("submitCounter"))) {
            answer.addProperty("hasErrorWithAmount", true);
            return errors(answer, "20452", "The amount you entered doesn't match the amount on the check "
                    + "($" + read.toPlainString() + "). Check the amount and submit again.", 301);
        }
        String routing = reader.get("routingNumber").getAsString();
        String account = reader.get("accountNumber").getAsString();
        transaction.addProperty("amount", told.toPlainString());
        transaction.addProperty("itemSequenceNumber", request.get("transactionId") + "-1");
        answer.addProperty("success", true);
        answer.addProperty("itemSequenceNumber", request.get("transactionId") + "-1");
        answer.addProperty("readRoutingNumber", routing);
        answer.addProperty("readAccountNumber", account);
        answer.addProperty("depositAmount", told.toPlainString());
        answer.addProperty("isRoutingNumberEditable", routing.isEmpty());
        answer.addProperty("isAccountNumberEditable", account.isEmpty());
        answer.addProperty("isAmountEditable", true);
        answer.add("trayContentTitle", qd.get("limitsTrayTitle"));
        answer.add("trayContent", qd.get("trayContent"));
        return answer;
    }

    /** Credits the verified (or corrected) amount: current balance now, available as the availability tiers say. */
    private static JsonObject complete(JsonObject data, JsonObject qd, JsonObject user, BankServer.Request request) {
        JsonObject answer = new JsonObject();
        JsonObject transaction = transaction(qd, user, request);
        if (transaction == null || !transaction.has("itemSequenceNumber")) {
            return errors(answer, "20057", "We couldn't find this deposit. Please start again.", 300);
        }
        BigDecimal amount = new BigDecimal(request.params.getOrDefault("correctedDepositAmount", transaction.get("amount").getAsString()));
        String accountId = transaction.get("accountId").getAsString();
        JsonObject values = values(LoginEndpoints.account(user, accountId));
        LocalDate today = LocalDate.now();
        JsonObject deposit = new JsonObject();
        deposit.addProperty("accountId", accountId);
        deposit.addProperty("amount", amount.toPlainString());
        deposit.addProperty("date", today.format(SERVICE));
        JsonArray holds = new JsonArray();
        BigDecimal rest = amount;
        BigDecimal now = BigDecimal.ZERO;
        StringBuilder schedule = new StringBuilder();
        for (JsonElement element : qd.getAsJsonArray("availability")) {
            JsonObject tier = element.getAsJsonObject();
            BigDecimal part = tier.has("upTo") ? rest.min(new BigDecimal(tier.get("upTo").getAsString())) : rest;
            rest = rest.subtract(part);
            if (part.signum() == 0) {
                continue;
            }
            LocalDate date = businessDays(data.get("holidays"), today, tier.get("days").getAsInt());
            schedule.append(String.format("$%s available %s. ", part.setScale(2).toPlainString(),
                    date.equals(today) ? "now" : "on " + date.format(SHOWN)));
            if (date.equals(today)) {
                now = now.add(part);
            } else {
                JsonObject hold = new JsonObject();
                hold.addProperty("amount", part.toPlainString());
                hold.addProperty("date", date.format(SERVICE));
                holds.add(hold);
                answer.addProperty("delayedAmount" + holds.size(), part.toPlainString());
                answer.addProperty("delayedAmountAvailableDate" + holds.size(), date.format(SERVICE));
            }
        }
        deposit.add("holds", holds);
        qd.getAsJsonArray("deposits").add(deposit);
        qd.getAsJsonObject("transactions").remove(request.get("transactionId"));
        values.addProperty("current", new BigDecimal(values.get("current").getAsString()).add(amount).toPlainString());
        values.addProperty("available", new BigDecimal(values.get("available").getAsString()).add(now).toPlainString());
        answer.addProperty("effectiveDate", today.format(SERVICE));
        answer.add("availableBalance", values.get("available"));
        answer.add("presentBalance", values.get("current"));
        answer.add("payingBank", qd.getAsJsonObject("reader").get("payingBank"));
        answer.addProperty("onus", "false");
        answer.add("trayContentTitle", qd.get("limitsTrayTitle"));
        answer.addProperty("trayContent", schedule.toString().trim());
        return answer;
    }

    /** Moves held deposit money whose date has come into the user's accounts' available balances. */
    private static void release(JsonObject qd, JsonObject user) {
        String today = LocalDate.now().format(SERVICE);
        for (JsonObject account : AccountsEndpoints.accounts(user)) {
            for (JsonElement deposit : qd.getAsJsonArray("deposits")) {
                if (!deposit.getAsJsonObject().get("accountId").getAsString().equals(account.get("id").getAsString())) {
                    continue;
                }
                JsonArray holds = deposit.getAsJsonObject().getAsJsonArray("holds");
                for (int i = holds.size() - 1; i >= 0; i--) {
                    JsonObject hold = holds.get(i).getAsJsonObject();
                    if (hold.get("date").getAsString().compareTo(today) <= 0) {
                        JsonObject values = values(account);
                        values.addProperty("available", new BigDecimal(values.get("available").getAsString())
                                .add(new BigDecimal(hold.get("amount").getAsString())).toPlainString());
                        holds.remove(i);
                    }
                }
            }
        }
    }

    /** What the account may still take: its limit less its deposits of today (period 8: yyyyMMdd) or this month (6). */
    private static BigDecimal remaining(JsonObject qd, String accountId, String limit, int period) {
        String now = LocalDate.now().format(SERVICE).substring(0, period);
        BigDecimal left = new BigDecimal(qd.getAsJsonObject("accounts").getAsJsonObject(accountId).get(limit).getAsString());
        for (JsonElement element : qd.getAsJsonArray("deposits")) {
            JsonObject deposit = element.getAsJsonObject();
            if (deposit.get("accountId").getAsString().equals(accountId) && deposit.get("date").getAsString().startsWith(now)) {
                left = left.subtract(new BigDecimal(deposit.get("amount").getAsString()));
            }
        }
        return left.max(BigDecimal.ZERO);
    }

    /** The day that many business days after from (no weekends, no bank holidays of data "holidays"). */
    private static LocalDate businessDays(JsonElement holidays, LocalDate from, int days) {
        LocalDate date = from;
        while (days > 0) {
            date = date.plusDays(1);
            boolean weekend = date.getDayOfWeek() == DayOfWeek.SATURDAY || date.getDayOfWeek() == DayOfWeek.SUNDAY;
            days -= weekend || holidays.toString().contains(date.format(SERVICE)) ? 0 : 1;
        }
        return date;
    }

    /** The started deposit the request's transactionId names, when the signed-in user started it. */
    private static JsonObject transaction(JsonObject qd, JsonObject user, BankServer.Request request) {
        String id = request.get("transactionId");
        JsonObject transaction = id == null ? null : qd.getAsJsonObject("transactions").getAsJsonObject(id);
        return transaction != null && transaction.get("userId").equals(user.get("userId")) ? transaction : null;
    }

    private static JsonObject values(JsonObject account) {
        return account.getAsJsonObject("details").getAsJsonObject("values");
    }

    private static JsonObject errors(JsonObject answer, String code, String message, int severity) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.addProperty("severity", severity);
        JsonArray errors = new JsonArray();
        errors.add(error);
        answer.add("errors", errors);
        return answer;
    }

    /** The parts of a multipart/form-data body by name ("--boundary" lines, headers, a blank line, the content). */
    private static Map<String, String> parts(String body) {
        Map<String, String> parts = new HashMap<>();
        String boundary = body.substring(0, Math.max(body.indexOf("\r\n"), 0));
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int name = part.indexOf("name=\"");
            int content = part.indexOf("\r\n\r\n");
            if (boundary.isEmpty() || name < 0 || content < 0) {
                continue;
            }
            String value = part.substring(content + 4);
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return parts;
    }
}
