/*
 * Contact, disclosure and legal-agreement endpoints of the bank server, written from the app's callers: the
 * disclosures of data "disclosures" (id, title, text), the legal agreements of data "agreements" (name; PDF file and its lines) for a signed-in user, and the
 * combined terms as PDFs made from data "combinedTerms", the privacy opt-out page of data "documents" "privacy_choices". Managed content (contactus.txt, faq.html, …) comes
 * from data "documents" through the "/content" endpoint.
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactEndpoints {

    static void install(BankServer server) {
        server.route("/disclosures", request -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("disclosures", server.data.get("disclosures"));
            return answer;
        });
        server.route("/agreement_list", request -> {
            if (LoginEndpoints.signedInUser(server.data, request) == null) {
                return BankServer.sessionEnded();
            }
            List<Map<String, Object>> agreements = new ArrayList<>();
            for (JsonElement element : server.data.getAsJsonArray("agreements")) {
                Map<String, Object> agreement = new LinkedHashMap<>();
                agreement.put("name", element.getAsJsonObject().get("name").getAsString());
                agreement.put("contentURL", server.address() + "/agreements/" + element.getAsJsonObject().get("file").getAsString());
                agreements.add(agreement);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("agreements", agreements);
            return answer;
        });
        for (JsonElement element : server.data.getAsJsonArray("agreements")) {
            server.route("/agreements/" + element.getAsJsonObject().get("file").getAsString(),
                    request -> pdf(element.getAsJsonObject().getAsJsonArray("lines")));
        }
        for (String key : new String[] { "combined_terms_and_conditions", "combined_terms_and_conditions_ammendment" }) {
            server.route("/" + key + ".pdf", request -> pdf(server.data.getAsJsonObject("combinedTerms").getAsJsonArray(key)));
        }
        // The privacy options' information-sharing (opt-out) page.
        server.route("/privacy_choices", request -> server.data.getAsJsonObject("documents").get("privacy_choices").getAsString());
    }

    /** A PDF with the lines of the data. */
    static byte[] pdf(JsonArray lines) {
        List<String> text = new ArrayList<>();
        for (JsonElement line : lines) {
            text.add(line.getAsString());
        }
        return StatementEndpoints.pdf(text.toArray(new String[0]));
    }
}
