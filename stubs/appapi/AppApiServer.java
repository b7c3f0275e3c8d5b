// A small working replacement, on this machine, for the shop's app API that FcmService posts to
// (POST admin/mobile/appapi/app/server.php, form fields). act=getAppVer answers the version
// settings it was started with; act=setPushService stores the registration by deviceId. It prints
// each request it takes and its answer.
package appapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppApiServer implements HttpHandler {

    public static final String PATH = "/admin/mobile/appapi/app/server.php";

    private final String mVersion;
    private final String mNecessary;
    private final Map<String, Map<String, String>> mRegistrations = new ConcurrentHashMap<>();
    private HttpServer mServer;

    /**
     * @param version   the app version the server reports
     * @param necessary "Y" when that update is forced, "N" when it is optional
     */
    public AppApiServer(String version, String necessary) {
        mVersion = version;
        mNecessary = necessary;
    }

    public AppApiServer start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext(PATH, this);
        mServer.start();
        System.out.println("[app api] listening on port " + port + ", version " + mVersion + ", necessary " + mNecessary);
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The registration stored for a device, or null.
     */
    public Map<String, String> getRegistration(String deviceId) {
        return mRegistrations.get(deviceId);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int status = 200;
        String answer;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            answer = json("code", "405", "msg", "POST only");
        } else if ("getAppVer".equals(form.get("act"))) {
            answer = "{\"code\":\"200\",\"msg\":\"ok\",\"data\":" + json("version", mVersion, "necessary", mNecessary) + "}";
        } else if ("setPushService".equals(form.get("act"))) {
            answer = setPushService(form);
        } else {
            status = 400;
            answer = json("code", "400", "msg", "unknown act: " + form.get("act"));
        }
        System.out.println("[app api] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + form + " -> " + status + " " + answer);
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String setPushService(Map<String, String> form) {
        String deviceId = form.get("deviceId");
        String pushKey = form.get("pushKey");
        if (deviceId == null || deviceId.isEmpty() || pushKey == null || pushKey.isEmpty()) {
            return json("code", "10", "msg", "deviceId and pushKey are required");
        }
        Map<String, String> registration = new LinkedHashMap<>();
        for (String key : new String[]{"deviceId", "pushKey", "writeType", "userCode", "isAllowed"}) {
            registration.put(key, form.get(key));
        }
        mRegistrations.put(deviceId, registration);
        return json("code", "00", "msg", "ok");
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String json(String... keysAndValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(quote(keysAndValues[i])).append(':').append(quote(keysAndValues[i + 1]));
        }
        return sb.append('}').toString();
    }

    private static String quote(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
