// Stand-in for the licence server of the NFC ID-card reading library's maker (an outside service, not rebuilt): an
// HTTP server on loopback that URSSPDeviceManager asks whether an app key is registered for an app. No key is
// registered with it, so it refuses every request, naming what it was asked: {"code":1,"status":false,"msg":...},
// or code 2 when the request names no key. The host example starts it and sets `idcard.auth.url` to it.
package licence;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class LicenceServer {
    private static HttpServer server;

    /** Starts the server on a free loopback port, once; returns its URL. */
    public static synchronized String start() {
        try {
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/auth", LicenceServer::answer);
                server.start();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        InetSocketAddress at = server.getAddress();
        return "http://" + at.getAddress().getHostAddress() + ":" + at.getPort() + "/auth";
    }

    /** The server goes down: requests to it fail. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String key = form.get("appKey");
        JSONObject reply = new JSONObject();
        reply.put("code", key == null || key.isEmpty() ? 2 : 1);
        reply.put("status", false);
        reply.put("msg", key == null || key.isEmpty() ? "no app key given"
                : "app key " + key + " is not registered for " + form.get("packageName"));
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
