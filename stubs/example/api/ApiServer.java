// Stand-in for the app's API server (api.example/csvr), on this machine's loopback. It answers
// getVersion from the release it holds (release.json beside it) and serves that release's file,
// records orders (pay/alipay, pay/wxpay; they need the access-token header) and answers checkPay
// with their status. It never marks an order paid: billing answers unpaid. It prints each request.
package example.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiServer {
    public static final int WAITING = 1;

    /** Each request received, as printed: method, path, access-token and body. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Order id to status (1 waiting, 2 paid). */
    public final Map<String, Integer> orders = new ConcurrentHashMap<>();
    /** The release that getVersion answers with: ver, minVer, content and file. */
    public final JSONObject release;
    private final HttpServer server;

    private ApiServer() throws Exception {
        release = new JSONObject(new String(resource("release.json"), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/csvr/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public static ApiServer start() throws Exception {
        ApiServer apiServer = new ApiServer();
        System.out.println("api: listening on " + apiServer.host());
        return apiServer;
    }

    /** What the app's nativeHost takes; the API lies under host() + "csvr/". */
    public String host() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring("/csvr/".length());
        String token = exchange.getRequestHeaders().getFirst("access-token");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String line = exchange.getRequestMethod() + " /csvr/" + path + " access-token=" + token + " " + body;
        System.out.println("api: " + line);
        requests.add(line);
        JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        if (path.equals("app/nc/getVersion")) {
            JSONObject url = new JSONObject().put("url", host() + "csvr/release/" + release.getString("file"));
            JSONObject obj = new JSONObject()
                    .put("ver", release.getString("ver"))
                    .put("minVer", release.getString("minVer"))
                    .put("content", release.getString("content"))
                    .put("urls", new JSONArray().put(url));
            reply(exchange, 200, new JSONObject().put("code", 0).put("obj", obj));
        } else if (path.equals("release/" + release.getString("file"))) {
            send(exchange, 200, "application/vnd.android.package-archive", resource(release.getString("file")));
        } else if (path.equals("pay/alipay") || path.equals("pay/wxpay")) {
            if (token == null || token.isEmpty()) {
                reply(exchange, 200, new JSONObject().put("code", 401).put("msg", "access-token missing"));
                return;
            }
            String orderId = in.getString("orderId");
            orders.putIfAbsent(orderId, WAITING);
            String scheme = path.equals("pay/alipay") ? "alipays" : "weixin";
            String rs = host() + "csvr/pay/page/" + scheme + "/" + orderId;
            reply(exchange, 200, new JSONObject().put("code", 0).put("rs", rs)
                    .put("reqId", UUID.randomUUID().toString()));
        } else if (path.startsWith("pay/page/")) {
            String[] page = path.split("/");
            String html = "<html><body><a href=\"" + page[2] + "://pay?orderId=" + page[3]
                    + "\">支付</a></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("pay/checkPay")) {
            Integer status = orders.get(in.getString("orderId"));
            reply(exchange, 200, status == null
                    ? new JSONObject().put("code", 404).put("msg", "no such order")
                    : new JSONObject().put("code", 0).put("obj", new JSONObject().put("status", status)));
        } else {
            reply(exchange, 404, new JSONObject().put("code", 404).put("msg", "not found"));
        }
    }

    private static void reply(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("no " + name);
            }
            return in.readAllBytes();
        }
    }
}
