/*
 * Statement endpoints of the bank server, in the shapes AccountStatementService reads. Reads data "statements"
 * (accountId -> [ {docId, type, date (yyyy-MM-dd), pages} ], newest first). The list answers
 * {accountName, accountMask, statements|confirms: [ {optionId, displayLabel, statementDetails|confirmDetails:
 * [ {docId, statementDate, date, displayLabel, numPagesLabel} ]} ]}: one option per year of the account's documents
 * of the asked docType (TRADE_CONFIRMATION comes on the confirms path and answers "confirms"); the first option
 * carries its documents, the others are asked for one by one with "optionId". The view answers the document as a
 * one-page PDF written from its data. Only the signed-in owner of the account gets its statements. The account
 * activity answer lists the account's document types ("documentTypes": [ {label, type} ]).
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StatementEndpoints {

    private static final DateTimeFormatter LABEL = DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US);

    static void install(BankServer server) {
        server.route("/account_list_statement", request -> list(server.data, request, "statements", "statementDetails"));
        server.route("/account_confirms_list_statement", request -> list(server.data, request, "confirms", "confirmDetails"));
        server.route("/account_view_statement", request -> view(server.data, request));
    }

    /** The account's document types, in the order of its newest document of each type. */
    static JsonArray documentTypes(JsonObject data, String accountId) {
        JsonArray types = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonElement e : statements(data, accountId)) {
            String type = e.getAsJsonObject().get("type").getAsString();
            if (!seen.contains(type)) {
                seen.add(type);
                JsonObject item = new JsonObject();
                item.addProperty("label", type.equals("ANALYSIS") ? "Tax documents" : "Statements");
                item.addProperty("type", type);
                types.add(item);
            }
        }
        return types;
    }

    private static JsonArray statements(JsonObject data, String accountId) {
        JsonObject all = data.getAsJsonObject("statements");
        return all != null && all.has(accountId) ? all.getAsJsonArray(accountId) : new JsonArray();
    }

    private static Object list(JsonObject data, BankServer.Request request, String listKey, String detailsKey) {
        JsonObject user = LoginEndpoints.signedInUser(data, request);
        if (user == null) {
            return BankServer.sessionEnded();
        }
        String accountId = request.get("accountId");
        JsonObject account = LoginEndpoints.account(user, accountId);
        if (account == null) {
            return BankServer.error("ACCOUNT_NOT_FOUND", "This account is not available.");
        }
        String docType = request.get("docType");
        Map<String, JsonArray> byYear = new LinkedHashMap<>();
        for (JsonElement e : statements(data, accountId)) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("type").getAsString().equalsIgnoreCase(docType)) {
                byYear.computeIfAbsent(s.get("date").getAsString().substring(0, 4), y -> new JsonArray()).add(detail(s));
            }
        }
        String optionId = request.get("optionId");
        JsonArray options = new JsonArray();
        for (Map.Entry<String, JsonArray> year : byYear.entrySet()) {
            if (optionId != null && !optionId.equals(year.getKey())) {
                continue;
            }
            JsonObject option = new JsonObject();
            option.addProperty("optionId", year.getKey());
            option.addProperty("displayLabel", year.getKey());
            if (options.size() == 0) {
                option.add(detailsKey, year.getValue());
            }
            options.add(option);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("accountName", account.get("nickname").getAsString());
        answer.addProperty("accountMask", account.get("mask").getAsString());
        answer.add(listKey, options);
        return answer.toString();
    }

    private static JsonObject detail(JsonObject s) {
        LocalDate date = LocalDate.parse(s.get("date").getAsString());
        JsonObject detail = new JsonObject();
        detail.addProperty("docId", s.get("docId").getAsString());
        detail.addProperty("statementDate", date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
        detail.addProperty("date", s.get("date").getAsString());
        detail.addProperty("displayLabel", date.format(LABEL));
        detail.addProperty("numPagesLabel", "(" + s.get("pages").getAsInt() + " pages)");
        return detail;
    }

    /** The signed-in user's document with the docId, as a PDF; an error when none of the user's accounts has it. */
    private static Object view(JsonObject data, BankServer.Request request) {
        JsonObject user = LoginEndpoints.signedInUser(data, request);
        if (user == null) {
            return BankServer.sessionEnded();
        }
        JsonObject all = data.getAsJsonObject("statements");
        for (Map.Entry<String, JsonElement> accountStatements : (all == null ? new JsonObject() : all).entrySet()) {
            JsonObject account = LoginEndpoints.account(user, accountStatements.getKey());
            for (JsonElement e : accountStatements.getValue().getAsJsonArray()) {
                JsonObject s = e.getAsJsonObject();
                if (account != null && s.get("docId").getAsString().equals(request.get("docId"))) {
                    return pdf(account.get("nickname").getAsString() + " (..." + account.get("mask").getAsString() + ")",
                            (s.get("type").getAsString().equals("ANALYSIS") ? "Tax document of " : "Statement of ")
                                    + LocalDate.parse(s.get("date").getAsString()).format(LABEL),
                            "Document " + s.get("docId").getAsString());
                }
            }
        }
        return BankServer.error("STATEMENT_NOT_FOUND", "This statement is not available.");
    }

    /** A one-page PDF (Helvetica, one line per text) with the cross-reference table of its objects. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 72 720 Td 18 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET\n");
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "endstream",
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }
}
