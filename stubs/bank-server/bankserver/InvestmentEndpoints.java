/*
 * Investment endpoints of the bank server: positions, quotes and their charts, symbol lookup, quote news, investment
 * transactions (the account activity path, for accounts the bank holds investments for), the watch list, Eye on the
 * Market reports and the customer's advisor team, in the JSON shapes PositionsService, QuoteService,
 * QuoteNewsService, InvestmentTransactionsService, WatchListService, EyeOnTheMarketService and TeamInfoService read.
 * Reads data "investments": asOfDate (the bank's business date), holdings (accountId -> [ {tickerSymbol | cusip,
 * shortName, description, assetClass1/2, quantity, cost, [price], [costIndicators], [quantityIndicators]} ]),
 * quotes (symbol -> {companyName, exchange, type, recent, previousClose, open, high, low, week52High/Low, volume,
 * averageVolume}), charts, news, filters, transactions (accountId -> [...], newest first), watchlists and teams
 * (userId -> ...), eom, indicators; jsmith holds the investment account A2003.
 * Values are computed: a position's price is its quote's, value = quantity x price, unrealized change = value - cost,
 * today's change = quantity x (recent - previousClose). Charts are plain placeholder PNGs.
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.Locale;

public class InvestmentEndpoints {

    static void install(BankServer server) {
        JsonObject data = server.data;
        server.route("/positions", request -> positions(server, request));
        server.route("/quotes", request -> quotes(server, request));
        server.route("/symbol_lookup", request -> lookup(server, request));
        server.route("/quote_news", request -> news(data, request));
        server.route("/quotes_watchlist", request -> watchList(server, request));
        server.route("/eye_on_the_market_reports", request -> reports(server, request));
        server.route("/team_info", request -> team(data, request));
        server.route("/account_activity", request -> holds(data, "transactions", request.get("accountId"))
                ? transactions(data, request) : ActivityEndpoints.activity(data, request));
        server.route("/indicator_footnotes", request -> footnotes(data));
        for (String symbol : investments(data).getAsJsonObject("quotes").keySet()) {
            for (JsonElement chart : investments(data).getAsJsonArray("charts")) {
                server.route(chartPath(symbol, chart.getAsJsonObject()), request -> ContentEndpoints.png(Color.WHITE, 320, 180));
            }
        }
        for (JsonElement report : investments(data).getAsJsonArray("eom")) {
            String title = report.getAsJsonObject().get("shortTitle").getAsString();
            server.route(reportPath(report.getAsJsonObject()), request -> StatementEndpoints.pdf("Eye on the Market", title));
        }
    }

    private static JsonObject investments(JsonObject data) {
        return data.getAsJsonObject("investments");
    }

    private static boolean holds(JsonObject data, String key, String accountId) {
        return accountId != null && investments(data).getAsJsonObject(key).has(accountId);
    }

    /** The request's account when the signed-in user owns it and the bank holds it under this key, else null. */
    private static JsonArray owned(JsonObject data, JsonObject user, String key, String accountId) {
        return holds(data, key, accountId) && LoginEndpoints.account(user, accountId) != null
                ? investments(data).getAsJsonObject(key).getAsJsonArray(accountId) : null;
    }

    private static BigDecimal number(JsonObject o, String key) {
        return new BigDecimal(o.get(key).getAsString());
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static JsonObject amount(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static Object positions(BankServer server, BankServer.Request request) {
        JsonObject data = server.data;
        JsonObject user = LoginEndpoints.signedInUser(data, request);
        if (user == null) {
            return BankServer.sessionEnded();
        }
        JsonArray holdings = owned(data, user, "holdings", request.get("accountId"));
        if (holdings == null) {
            return BankServer.error("ACCOUNT_NOT_FOUND", "This account is not available.");
        }
        JsonObject quotes = investments(data).getAsJsonObject("quotes");
        BigDecimal total = BigDecimal.ZERO, unrealized = BigDecimal.ZERO, change = BigDecimal.ZERO;
        JsonArray positions = new JsonArray();
        for (JsonElement element : holdings) {
            JsonObject holding = element.getAsJsonObject();
            JsonObject position = holding.deepCopy();
            BigDecimal quantity = number(holding, "quantity");
            JsonObject quote = holding.has("tickerSymbol") ? quotes.getAsJsonObject(holding.get("tickerSymbol").getAsString()) : null;
            BigDecimal price = quote != null ? number(quote, "recent") : number(holding, "price");
            BigDecimal value = quantity.multiply(price);
            BigDecimal valueChange = quote != null ? quantity.multiply(price.subtract(number(quote, "previousClose"))) : BigDecimal.ZERO;
            BigDecimal gain = value.subtract(number(holding, "cost"));
            position.add("price", amount("value", money(price)));
            position.add("cost", amount("value", money(number(holding, "cost"))));
            JsonObject valueObject = amount("value", money(value));
            valueObject.addProperty("change", money(valueChange));
            position.add("value", valueObject);
            position.add("unrealizedChange", amount("value", money(gain)));
            position.addProperty("priceAsOfDate", investments(data).get("asOfDate").getAsString());
            positions.add(position);
            total = total.add(value);
            unrealized = unrealized.add(gain);
            change = change.add(valueChange);
        }
        JsonObject account = new JsonObject();
        account.addProperty("displayName", "Positions");
        account.addProperty("asOfDate", investments(data).get("asOfDate").getAsString());
        account.addProperty("accountValue", money(total));
        account.addProperty("marketValue", money(total));
        account.addProperty("marketValueChange", money(change));
        account.addProperty("accountUnrealizedChange", money(unrealized));
        account.add("positions", positions);
        JsonArray accounts = new JsonArray();
        accounts.add(account);
        JsonObject answer = new JsonObject();
        answer.add("accounts", accounts);
        answer.add("documentTypes", StatementEndpoints.documentTypes(data, request.get("accountId")));
        answer.addProperty("indicatorsFootnotesUrl", server.address() + "/indicator_footnotes");
        return answer.toString();
    }

    /** The indicators' footnotes page IndicatorDetailsActivity shows. */
    private static Object footnotes(JsonObject data) {
        StringBuilder page = new StringBuilder("<html><body><h1>Indicators</h1><dl>");
        investments(data).getAsJsonObject("indicators").entrySet().forEach(indicator -> page.append("<dt>")
                .append(indicator.getKey()).append("</dt><dd>").append(indicator.getValue().getAsString()).append("</dd>"));
        return page.append("</dl></body></html>").toString();
    }

    private static String chartPath(String symbol, JsonObject chart) {
        return "/charts/" + symbol.replace("$", "") + "_" + chart.get("period").getAsString() + ".png";
    }

    private static String reportPath(JsonObject report) {
        return "/eom/" + report.get("file").getAsString() + ".pdf";
    }

    /** The quote of a symbol as the app's Quote reads it; the gain or loss today is that of the quantity held. */
    private static JsonObject quote(BankServer server, String symbol, String quantity) {
        JsonObject stored = investments(server.data).getAsJsonObject("quotes").getAsJsonObject(symbol);
        JsonObject quote = stored.deepCopy();
        quote.remove("previousClose");
        quote.addProperty("tickerSymbol", symbol);
        quote.addProperty("lastTime", investments(server.data).get("asOfDate").getAsString());
        BigDecimal change = number(stored, "recent").subtract(number(stored, "previousClose"));
        quote.addProperty("change", money(change));
        quote.addProperty("changeDirection", change.signum() < 0 ? "DOWN" : change.signum() > 0 ? "UP" : "NONE");
        quote.addProperty("changePercent", money(change.multiply(BigDecimal.valueOf(100)).divide(number(stored, "previousClose"), 2, RoundingMode.HALF_UP)));
        if (quantity != null && !quantity.isEmpty()) {
            quote.addProperty("gainLossToday", money(change.multiply(new BigDecimal(quantity))));
        }
        JsonArray charts = new JsonArray();
        for (JsonElement element : investments(server.data).getAsJsonArray("charts")) {
            JsonObject chart = new JsonObject();
            chart.addProperty("label", element.getAsJsonObject().get("label").getAsString());
            chart.addProperty("url", server.address() + chartPath(symbol, element.getAsJsonObject()));
            charts.add(chart);
        }
        quote.add("charts", charts);
        quote.add("chart1", charts.get(0));
        quote.add("chart2", charts.get(charts.size() - 1));
        return quote;
    }

    private static Object stocks(JsonArray quotes) {
        JsonObject answer = new JsonObject();
        answer.add("stocks", quotes);
        return answer.toString();
    }

    /** tickerSymbol comes as ["SYM"] (a JSON list of one or more symbols). */
    private static Object quotes(BankServer server, BankServer.Request request) {
        if (LoginEndpoints.signedInUser(server.data, request) == null) {
            return BankServer.sessionEnded();
        }
        JsonArray quotes = new JsonArray();
        for (String symbol : String.valueOf(request.get("tickerSymbol")).replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (!investments(server.data).getAsJsonObject("quotes").has(symbol.toUpperCase(Locale.US))) {
                return BankServer.error("20161", "No quote is available for " + symbol + ".");
            }
            quotes.add(quote(server, symbol.toUpperCase(Locale.US), request.get("quantity")));
        }
        return stocks(quotes);
    }

    /** The symbols whose symbol or company name holds the text the user typed. */
    private static Object lookup(BankServer server, BankServer.Request request) {
        if (LoginEndpoints.signedInUser(server.data, request) == null) {
            return BankServer.sessionEnded();
        }
        String text = String.valueOf(request.get("tickerSymbol")).trim().toUpperCase(Locale.US);
        JsonArray found = new JsonArray();
        for (String symbol : investments(server.data).getAsJsonObject("quotes").keySet()) {
            JsonObject stored = investments(server.data).getAsJsonObject("quotes").getAsJsonObject(symbol);
            if (!text.isEmpty() && (symbol.contains(text) || stored.get("companyName").getAsString().contains(text))) {
                found.add(quote(server, symbol, null));
            }
        }
        return found.size() > 0 ? stocks(found) : BankServer.error("20160", "No symbols match \"" + request.get("tickerSymbol") + "\".");
    }

    /** The news of one symbol, or all news (market headlines) when no symbol is given. */
    private static Object news(JsonObject data, BankServer.Request request) {
        if (LoginEndpoints.signedInUser(data, request) == null) {
            return BankServer.sessionEnded();
        }
        String symbol = request.get("tickerSymbol");
        JsonArray news = new JsonArray();
        for (JsonElement article : investments(data).getAsJsonArray("news")) {
            if (symbol == null || symbol.equalsIgnoreCase(article.getAsJsonObject().get("tickerSymbol").getAsString())) {
                news.add(article);
            }
        }
        if (news.size() == 0) {
            return BankServer.error("20165", "There are no headlines for " + symbol + " at this time.");
        }
        JsonObject answer = new JsonObject();
        answer.add("news", news);
        return answer.toString();
    }

    /** One page of an investment account's transactions of the chosen type within the chosen range of days. */
    private static Object transactions(JsonObject data, BankServer.Request request) {
        JsonObject user = LoginEndpoints.signedInUser(data, request);
        if (user == null) {
            return BankServer.sessionEnded();
        }
        JsonArray all = owned(data, user, "transactions", request.get("accountId"));
        if (all == null) {
            return BankServer.error("ACCOUNT_NOT_FOUND", "This account is not available.");
        }
        String range = request.get("dateRange") == null ? "LAST_30_DAYS" : request.get("dateRange");
        String filter = request.get("filterValue") == null ? "ALL" : request.get("filterValue");
        LocalDate today = LocalDate.parse(investments(data).get("asOfDate").getAsString());
        LocalDate from = today.minusDays(range.equals("CURRENT_DAY") ? 0 : range.equals("PRIOR_DAY") ? 1
                : Integer.parseInt(range.replaceAll("\\D", "")) - 1);
        LocalDate to = range.equals("PRIOR_DAY") ? from : today;
        int rows = request.get("rows") == null ? 25 : Integer.parseInt(request.get("rows"));
        JsonArray activity = new JsonArray();
        for (JsonElement element : all) {
            JsonObject t = element.getAsJsonObject();
            LocalDate date = LocalDate.parse(t.get("date").getAsString());
            if (activity.size() < rows && !date.isBefore(from) && !date.isAfter(to)
                    && (filter.equals("ALL") || filter.equals(t.get("category").getAsString()))) {
                activity.add(row(t));
            }
        }
        JsonArray types = new JsonArray();
        int order = 1;
        for (JsonElement element : investments(data).getAsJsonArray("filters")) {
            JsonObject type = element.getAsJsonObject().deepCopy();
            type.addProperty("filterCode", "TRID");
            type.addProperty("sortOrdNo", order++);
            types.add(type);
        }
        JsonObject page = new JsonObject();
        page.add("activity", activity);
        JsonObject answer = new JsonObject();
        answer.add("investmentTypes", types);
        answer.add("page", page);
        answer.addProperty("dateRange", range);
        answer.addProperty("filterValue", filter);
        return answer.toString();
    }

    private static JsonObject row(JsonObject t) {
        JsonObject row = new JsonObject();
        row.addProperty("description", t.get("description").getAsString());
        row.addProperty("seqNum", t.get("id").getAsString());
        row.addProperty("udk", t.get("id").getAsString());
        boolean trade = t.has("tradeDate");
        JsonArray values = new JsonArray();
        values.add(value("date", "Date", t.get("date")));
        values.add(value("trans-type", "Type", t.get("type")));
        values.add(value("amount", "Amount", currency(t.get("amount").getAsString())));
        values.add(value("quantity", "Quantity", t.has("quantity") ? t.get("quantity") : new com.google.gson.JsonPrimitive(0)));
        values.add(value("is-trade", "Trade", new com.google.gson.JsonPrimitive(trade)));
        if (t.has("tickerSymbol")) {
            values.add(value("symbol", "Symbol", t.get("tickerSymbol")));
        }
        if (trade) {
            values.add(value("trade-date", "Trade date", t.get("tradeDate")));
            values.add(value("settle-date", "Settlement date", t.get("settleDate")));
            values.add(value("price", "Price", currency(t.get("price").getAsString())));
            values.add(value("cost", "Cost", currency(t.get("amount").getAsString())));
        }
        row.add("values", values);
        return row;
    }

    private static JsonObject currency(String value) {
        JsonObject amount = amount("value", value);
        amount.addProperty("currency", "USD");
        return amount;
    }

    private static JsonObject value(String fieldId, String field, JsonElement value) {
        JsonObject v = new JsonObject();
        v.addProperty("fieldId", fieldId);
        v.addProperty("field", field);
        v.add("value", value);
        return v;
    }

    private static Object watchList(BankServer server, BankServer.Request request) {
        JsonObject user = LoginEndpoints.signedInUser(server.data, request);
        if (user == null) {
            return BankServer.sessionEnded();
        }
        JsonElement lists = investments(server.data).getAsJsonObject("watchlists").get(user.get("userId").getAsString());
        JsonArray watchlist = new JsonArray();
        for (JsonElement element : lists == null ? new JsonArray() : lists.getAsJsonArray()) {
            JsonArray symbols = new JsonArray();
            element.getAsJsonObject().getAsJsonArray("symbols").forEach(symbol -> symbols.add(quote(server, symbol.getAsString(), null)));
            JsonObject list = new JsonObject();
            list.addProperty("name", element.getAsJsonObject().get("name").getAsString());
            list.add("symbols", symbols);
            watchlist.add(list);
        }
        JsonObject answer = new JsonObject();
        answer.add("watchlist", watchlist);
        return answer.toString();
    }

    private static Object reports(BankServer server, BankServer.Request request) {
        if (LoginEndpoints.signedInUser(server.data, request) == null) {
            return BankServer.sessionEnded();
        }
        JsonArray eom = new JsonArray();
        for (JsonElement element : investments(server.data).getAsJsonArray("eom")) {
            JsonObject article = new JsonObject();
            article.addProperty("date", element.getAsJsonObject().get("date").getAsString());
            article.addProperty("shortTitle", element.getAsJsonObject().get("shortTitle").getAsString());
            article.addProperty("url", server.address() + reportPath(element.getAsJsonObject()));
            eom.add(article);
        }
        JsonObject articles = new JsonObject();
        articles.add("eom", eom);
        JsonObject answer = new JsonObject();
        answer.add("articles", articles);
        return answer.toString();
    }

    private static Object team(JsonObject data, BankServer.Request request) {
        JsonObject user = LoginEndpoints.signedInUser(data, request);
        if (user == null) {
            return BankServer.sessionEnded();
        }
        JsonObject team = investments(data).getAsJsonObject("teams").getAsJsonObject(user.get("userId").getAsString());
        if (team == null) {
            return BankServer.error("TEAM_NOT_FOUND", "No advisor team is assigned to your accounts.");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("contactCompanyField", team.get("company").getAsString());
        answer.add("advisorView", team.getAsJsonArray("advisors"));
        return answer.toString();
    }
}
