/*
 * Web pages of the bank server that the app's hybrid screens and the secure message center show in a WebView, for
 * the user whose session cookie the page request carries: the offers portal and the offers indicator (data "offers":
 * [{title, text}]), the profile page (the profile's customers and the user's contacts), online account opening
 * (data "onboardingProducts": {productType: name}) and the message center (the user's "messages": [{id, from,
 * subject, date, read, body}]; opening a message marks it read, which the unread count follows).
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class HybridEndpoints {

    static void install(BankServer server) {
        server.route("/rf_offers65308137", request -> {
            List<String> nodes = new ArrayList<>();
            for (JsonElement offer : server.data.getAsJsonArray("offers")) {
                nodes.add(offer.getAsJsonObject().get("title").getAsString());
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("ResponseCode", "0");
            answer.put("Nodes", nodes);
            return answer;
        });
        server.route("/cpo_offers", request -> page(server, request, user -> {
            StringBuilder html = new StringBuilder("<h1>Your offers</h1>");
            for (JsonElement offer : server.data.getAsJsonArray("offers")) {
                html.append("<h2>").append(offer.getAsJsonObject().get("title").getAsString()).append("</h2><p>")
                        .append(offer.getAsJsonObject().get("text").getAsString()).append("</p>");
            }
            return html.toString();
        }));
        server.route("/cpo_my_profile", request -> page(server, request, user -> {
            StringBuilder html = new StringBuilder("<h1>My profile</h1>");
            JsonObject groups = user.getAsJsonObject("profile").getAsJsonObject("profile").getAsJsonObject("miniProfileGroups");
            for (Map.Entry<String, JsonElement> group : groups.entrySet()) {
                for (JsonElement customer : group.getValue().getAsJsonArray()) {
                    html.append("<h2>").append(customer.getAsJsonObject().get("name").getAsString()).append("</h2>");
                }
            }
            for (JsonElement contact : user.getAsJsonArray("contacts")) {
                html.append("<p>").append(contact.getAsJsonObject().get("type").getAsString()).append(": ")
                        .append(contact.getAsJsonObject().get("mask").getAsString()).append("</p>");
            }
            return html.toString();
        }));
        server.route("/cpo_onboarding", request -> page(server, request, user -> {
            JsonObject products = server.data.getAsJsonObject("onboardingProducts");
            String type = request.get("productType");
            if (type == null || !products.has(type)) {
                throw new IllegalArgumentException("No such product: " + type);
            }
            return "<h1>Open a " + products.get(type).getAsString() + "</h1><form><input name=\"customerInfo\"></form>";
        }));
        server.route("/message_center", request -> page(server, request, user -> {
            StringBuilder html = new StringBuilder("<h1>Secure messages</h1><ul>");
            for (JsonElement element : messages(user)) {
                JsonObject message = element.getAsJsonObject();
                boolean read = message.has("read") && message.get("read").getAsBoolean();
                html.append("<li><a href=\"/message_center_message?id=").append(message.get("id").getAsString()).append("\">")
                        .append(read ? "" : "<b>").append(message.get("subject").getAsString()).append(read ? "" : "</b>")
                        .append("</a> ").append(message.get("from").getAsString()).append(' ')
                        .append(message.get("date").getAsString()).append("</li>");
            }
            return html.append("</ul>").toString();
        }));
        server.route("/message_center_message", request -> page(server, request, user -> {
            for (JsonElement element : messages(user)) {
                JsonObject message = element.getAsJsonObject();
                if (message.get("id").getAsString().equals(request.get("id"))) {
                    message.addProperty("read", true);
                    return "<h1>" + message.get("subject").getAsString() + "</h1><p>" + message.get("body").getAsString() + "</p>";
                }
            }
            throw new IllegalArgumentException("No such message: " + request.get("id"));
        }));
    }

    private static JsonArray messages(JsonObject user) {
        return user.has("messages") ? user.getAsJsonArray("messages") : new JsonArray();
    }

    /** The page for the signed-in user of the request, or a page asking to sign in. */
    private static String page(BankServer server, BankServer.Request request, Function<JsonObject, String> body) {
        JsonObject user = LoginEndpoints.signedInUser(server.data, request);
        return "<html><body>" + (user == null ? "<p>Please sign in to see this page.</p>" : body.apply(user)) + "</body></html>";
    }
}
