/*
 * Stand-in for the bank's backend (gateway, auth and content hosts), written from the app's callers:
 * a small HTTP server on 127.0.0.1 that keeps the bank's state in memory, seeded from
 * stubs/bank-server/bank-data.json, and answers each endpoint the app calls in the JSON shapes its
 * parsers read. Paths are those of src/main/assets/url_config.properties.
 */
package bankserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public class BankServer {

    public static final String DATA_FILE = "stubs/bank-server/bank-data.json";

    /** One request: the path, the form fields (or raw body) it carried. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;
        public final String body;
        /** Cookies the client sent, and cookies the answer sets (as the auth host sets its session cookie). */
        public final Map<String, String> cookies = new HashMap<>();
        public final Map<String, String> setCookies = new LinkedHashMap<>();

        Request(String path, Map<String, String> params, String body) {
            this.path = path;
            this.params = params;
            this.body = body;
        }

        public String get(String key) {
            return params.get(key);
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Function<Request, Object>> routes = new HashMap<>();
    /** The bank's state, as read from the data file and changed by requests. */
    public final JsonObject data;
    private HttpServer server;

    public BankServer() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, JsonObject.class);
        }
        route("/forced_update", this::forcedUpdate);
        route("/splash", request -> data.get("splash"));
        route("/geolocated_imagery_configuration", request -> data.get("imagery"));
        LoginEndpoints.install(this);
        ContentEndpoints.install(this);
        OtpEndpoints.install(this);
        SessionEndpoints.install(this);
        AccountsEndpoints.install(this);
        ActivityEndpoints.install(this);
        RewardsEndpoints.install(this);
        StatementEndpoints.install(this);
        CheckImageEndpoints.install(this);
        QuickPayEndpoints.install(this);
        QuickPayActivityEndpoints.install(this);
        DepositEndpoints.install(this);
        EnrollmentEndpoints.install(this);
        PreviewEndpoints.install(this);
        TransferEndpoints.install(this);
        BillPayEndpoints.install(this);
        AlertsEndpoints.install(this);
        WireEndpoints.install(this);
        SettingsEndpoints.install(this);
        InvestmentEndpoints.install(this);
        PaperlessEndpoints.install(this);
        HybridEndpoints.install(this);
        ContactEndpoints.install(this);
        LocatorEndpoints.install(this);
        AtmAuthEndpoints.install(this);
        AnalyticsEndpoints.install(this);
    }

    /** Answers requests to the path (as url_config.properties names it) with the handler's object, as JSON. */
    public void route(String path, Function<Request, Object> handler) {
        routes.put(path, handler);
    }

    /** Starts on a free port of 127.0.0.1 and returns "127.0.0.1:port". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** The server's own address, for pages it links to. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        // A multipart body (check images; it starts with its "--boundary") is read by its endpoint, not as a form.
        Request request = new Request(exchange.getRequestURI().getPath(), body.startsWith("--") ? new HashMap<>() : form(body), body);
        // A GET's fields (the geocoder's) come in the query string.
        request.params.putAll(form(exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery()));
        for (String cookie : String.join(";", exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())).split(";")) {
            if (cookie.contains("=")) {
                request.cookies.put(cookie.substring(0, cookie.indexOf('=')).trim(), cookie.substring(cookie.indexOf('=') + 1).trim());
            }
        }
        Function<Request, Object> route = routes.get(request.path);
        int status = 200;
        Object answer;
        if (route == null) {
            status = 404;
            answer = error("404", "No such service: " + request.path);
        } else {
            try {
                synchronized (this) {
                    answer = route.apply(request);
                }
            } catch (RuntimeException e) {
                status = 500;
                answer = error("500", String.valueOf(e.getMessage()));
            }
        }
        byte[] out = answer instanceof byte[] ? (byte[]) answer
                : (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? (new String((byte[]) answer, 0, Math.min(4, out.length), StandardCharsets.ISO_8859_1).equals("%PDF") ? "application/pdf" : "image/png") : "application/json; charset=utf-8");
        if (answer instanceof String && ((String) answer).startsWith("<html>")) {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        }
        request.setCookies.forEach((name, value) -> exchange.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/"));
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** An update is mandatory when the app's version is below the bank's minimum one. */
    private Object forcedUpdate(Request request) {
        JsonObject app = data.getAsJsonObject("app");
        Map<String, Object> answer = new LinkedHashMap<>();
        boolean mandatory = compareVersions(request.get("deviceAppVersion"), app.get("minimumVersion").getAsString()) < 0;
        boolean optional = compareVersions(request.get("deviceAppVersion"), app.get("latestVersion").getAsString()) < 0;
        answer.put("updateIsMandatory", mandatory);
        answer.put("updateMessage", optional ? app.get("updateMessage").getAsString() : "");
        answer.put("appStoreUpdateUrl", optional ? app.get("updateUrl").getAsString() : "");
        answer.put("operatingSystemNotSupported",
                compareVersions(request.get("deviceOS"), app.get("minimumOs").getAsString()) < 0);
        return answer;
    }

    static int compareVersions(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        String digits = s.replaceAll("[^0-9].*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** The answer to a call that needs a signed-in user and has none. */
    public static Map<String, Object> sessionEnded() {
        return error("SESSION_EXPIRED", "Your session has ended. Please sign in again.");
    }

    public static Map<String, Object> error(String code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errors", new Object[] { error });
        return answer;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        // A multipart body (it starts with its "--boundary") carries images: kept byte for byte, one char a byte.
        byte[] bytes = out.toByteArray();
        return new String(bytes, bytes.length > 1 && bytes[0] == '-' && bytes[1] == '-' ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
