/*
 * Stand-in for the SDK's backend: a small HTTP server on 127.0.0.1 (the real service cannot be
 * had). It looks up the region from the client's own locale and time zone parameters, takes
 * config uploads, serves the captcha, agreement and report pages, and echoes the pages' other
 * requests under /api/. The SDK reaches it through "serverUrl" in its configuration.
 */
package com.xd.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class BackendServer {
    private final HttpServer server;

    private BackendServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on [port] of 127.0.0.1; 0 picks a free port. */
    public static BackendServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackendServer backend = new BackendServer(server);
        server.createContext("/", backend::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return backend;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String body = read(exchange.getRequestBody());
            if (path.equals("/ip/region")) {
                region(exchange, query);
            } else if (path.equals("/config/upload")) {
                configUpload(exchange, body);
            } else if (path.equals("/captcha")) {
                page(exchange, "Captcha", "<button onclick=\"xd_captcha.onResult('" + UUID.randomUUID()
                        + "')\">Verify scene " + query.getOrDefault("scene_id", "") + "</button>");
            } else if (path.equals("/agreement")) {
                page(exchange, "User Agreement", "<p>Terms of use and privacy policy.</p>");
            } else if (path.equals("/report")) {
                page(exchange, "Customer Service", "<p>Report from role " + query.getOrDefault("role_id", "") + "</p>");
            } else if (path.startsWith("/api/")) {
                echo(exchange, path, query, body);
            } else {
                json(exchange, 404, error(40400, "no such path: " + path));
            }
        } catch (RuntimeException e) {
            json(exchange, 500, error(50000, String.valueOf(e.getMessage())));
        }
    }

    private void region(HttpExchange exchange, Map<String, String> query) throws IOException {
        JsonObject region = new JsonObject();
        region.addProperty("countryCode", query.getOrDefault("loc", ""));
        region.addProperty("city", "");
        region.addProperty("timeZone", query.getOrDefault("tz", ""));
        region.addProperty("locationInfoType", "ip");
        json(exchange, 200, region);
    }

    private void configUpload(HttpExchange exchange, String body) throws IOException {
        JsonObject upload = parse(body);
        JsonObject config = upload != null && upload.has("config") ? upload.getAsJsonObject("config") : null;
        if (config == null || !config.has("clientId")) {
            json(exchange, 400, error(40000, "config.clientId is required"));
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("clientId", config.get("clientId").getAsString());
        json(exchange, 200, ok(data));
    }

    private void echo(HttpExchange exchange, String path, Map<String, String> query, String body) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("method", exchange.getRequestMethod());
        data.addProperty("path", path);
        JsonObject queryJson = new JsonObject();
        query.forEach(queryJson::addProperty);
        data.add("query", queryJson);
        JsonObject headers = new JsonObject();
        exchange.getRequestHeaders().forEach((k, v) -> {
            if (k.toLowerCase().startsWith("x-")) headers.addProperty(k.toLowerCase(), String.join(",", v));
        });
        data.add("headers", headers);
        JsonElement parsed = parse(body);
        if (parsed != null) data.add("body", parsed);
        json(exchange, 200, ok(data));
    }

    static JsonObject ok(JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", 0);
        result.addProperty("msg", "ok");
        result.add("data", data);
        return result;
    }

    static JsonObject error(int code, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        return result;
    }

    static JsonObject parse(String body) {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static void json(HttpExchange exchange, int status, JsonElement json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, json.toString());
    }

    private static void page(HttpExchange exchange, String title, String content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(exchange, 200, "<html><head><title>" + title + "</title></head><body>" + content + "</body></html>");
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
