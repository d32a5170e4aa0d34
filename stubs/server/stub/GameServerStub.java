/*
 * Stand-in for the game's SDK server, its sign-in and its billing, which are not rebuilt here: a JDK
 * HttpServer on this machine that answers the SDK's JSON POSTs (init, apl, login, order, role/create,
 * role/enter, role/level) from what each request holds. A second base, <base>redirected/, is served
 * for init's redirect answer. Orders stay unpaid unless setPaymentOn(true) is called.
 *
 * Alone: java stubs/server/stub/GameServerStub.java PORT [APPID APPSECRET]
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServerStub {
    private static final String REDIRECTED = "redirected/";
    private final String appId;
    private final String appSecret;
    private final Map<String, String> uidByDevice = new HashMap<String, String>();
    private HttpServer server;
    private String base;
    private boolean redirect;
    private boolean paymentOn;
    private int orders;
    /** Each request as "path body", the path below the base it came to. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public GameServerStub(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public static void main(String[] args) throws IOException {
        GameServerStub stub = args.length > 2 ? new GameServerStub(args[1], args[2])
                : new GameServerStub("wy1001", "wysecret1001");
        System.out.println("serving " + stub.start(Integer.parseInt(args[0])));
    }

    /** Starts on localhost (port 0: any free one) and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath().substring(1);
                String body = read(exchange.getRequestBody());
                received.add(path + " " + body);
                byte[] answer = answer(path, body).getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort() + "/";
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** With redirect on, init at the first base answers "redirect" to the second. */
    public void setRedirect(boolean redirect) {
        this.redirect = redirect;
    }

    public void setPaymentOn(boolean paymentOn) {
        this.paymentOn = paymentOn;
    }

    private synchronized String answer(String path, String body) {
        boolean redirected = path.startsWith(REDIRECTED);
        String call = redirected ? path.substring(REDIRECTED.length()) : path;
        String app = field(body, null, "appid");
        if (call.equals("init")) {
            if (!appId.equals(app) || !appSecret.equals(field(body, null, "appsecret"))) {
                return fail("unknown app '" + app + "'");
            }
            if (redirect && !redirected) {
                return "{\"status\":\"redirect\",\"url\":" + quote(base + REDIRECTED) + "}";
            }
            return "{\"status\":\"ok\"}";
        }
        if (call.equals("apl") || call.equals("login")) {
            if (!appId.equals(app)) {
                return fail("unknown app '" + app + "'");
            }
            if (call.equals("apl")) {
                return "{\"status\":\"ok\"}";
            }
            String device = field(body, null, "device");
            if (missing(device)) {
                return fail("missing device");
            }
            if (!uidByDevice.containsKey(device)) {
                uidByDevice.put(device, String.valueOf(10001 + uidByDevice.size()));
            }
            return "{\"status\":\"ok\",\"uid\":" + quote(uidByDevice.get(device)) + ",\"token\":"
                    + quote(UUID.randomUUID().toString()) + "}";
        }
        boolean order = call.equals("order");
        if (!order && !call.startsWith("role/")) {
            return fail("unknown call " + call);
        }
        if (missing(field(body, "user", "id"))) {
            return fail("missing user id");
        }
        if (missing(field(body, order ? "order" : "role", order ? "role_id" : "id"))) {
            return fail("missing role id");
        }
        if (!order) {
            return "{\"status\":\"ok\"}";
        }
        if (missing(field(body, "order", "amount"))) {
            return fail("missing amount");
        }
        if (!paymentOn) {
            return "{\"status\":\"unpaid\",\"errmsg\":\"order not paid\"}";
        }
        return "{\"status\":\"ok\",\"order_id\":\"WY" + (++orders) + "\"}";
    }

    private static boolean missing(String value) {
        return value == null || value.isEmpty();
    }

    private static String fail(String errmsg) {
        return "{\"status\":\"fail\",\"errmsg\":" + quote(errmsg) + "}";
    }

    /**
     * The string value of key, at the top of json or inside its object named object (the SDK's
     * bodies nest one level at most).
     */
    static String field(String json, String object, String key) {
        if (object != null) {
            Matcher part = Pattern.compile("\"" + object + "\"\\s*:\\s*\\{([^{}]*)\\}").matcher(json);
            if (!part.find()) {
                return null;
            }
            json = part.group(1);
        }
        Matcher value = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!value.find()) {
            return null;
        }
        return value.group(1).replace("\\\"", "\"").replace("\\\\", "\\");
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
