/*
 * Stand-in for the SDK's servers (account, contents, platform key and market info, billing, push) and
 * the game's item server that the billing game item test calls reach.
 * It is not the real service: a small HTTP server on 127.0.0.1 that keeps its state in memory and
 * computes each answer from the request and that state. A handler returns a JSON reply, or bytes
 * for a file (an image). Each part's paths live in a class of their
 * own in this package and are added with register(). Replies use the envelope the SDK reads:
 * {"status":1, ...} on success, {"status":0,"error":{"errorCode":n,"errorType":"..."}} otherwise.
 * Run it by itself with: main(port).
 */
package com.galvano.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GalvanoServerStub {

    /** One path of the stand-in: computes the reply from the request. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A request as a handler sees it: query and form parameters merged, plus a JSON body if sent. */
    public static class Call {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public JSONObject json;

        Call(String path) {
            this.path = path;
        }

        /** A parameter from the query, the form or the JSON body. */
        public String param(String name) {
            if (params.containsKey(name)) return params.get(name);
            return json != null && json.has(name) ? json.opt(name).toString() : null;
        }
    }

    private static GalvanoServerStub running;

    private final HttpServer server;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();

    public GalvanoServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        PlatformPaths.register(this);
        PushPaths.register(this);
        BillingPaths.register(this);
        GameItemPaths.register(this);
        AccountPaths.register(this);
    }

    /** Starts the stand-in once per JVM on the given port and returns it. */
    public static synchronized GalvanoServerStub start(int port) throws IOException {
        if (running == null) {
            running = new GalvanoServerStub(port);
            running.server.start();
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Galvano server stand-in on 127.0.0.1:" + args[0]);
    }

    public void register(String path, Handler handler) {
        handlers.put(path, handler);
    }

    public static JSONObject ok() {
        try {
            return new JSONObject().put("status", 1);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject error(int code, String type) {
        try {
            return new JSONObject().put("status", 0)
                    .put("error", new JSONObject().put("errorCode", code).put("errorType", type));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange.getRequestURI().getPath());
        readForm(exchange.getRequestURI().getRawQuery(), call.params);
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            call.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            try {
                call.json = new JSONObject(text);
            } catch (JSONException ignored) {
            }
        } else if (!text.isEmpty()) {
            readForm(text, call.params);
        }
        Handler handler = handlers.get(call.path);
        int code = 200;
        Object reply;
        if (handler == null) {
            code = 404;
            reply = error(404, "NOT_FOUND").toString();
        } else {
            try {
                Object result = handler.handle(call);
                reply = result == null ? "" : result;
            } catch (Exception e) {
                code = 500;
                reply = error(500, e.toString()).toString();
            }
        }
        boolean binary = reply instanceof byte[];
        byte[] out = binary ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                binary ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void readForm(String form, Map<String, String> into) throws IOException {
        if (form == null) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
