/*
 * Stand-in for the SDK's backend: a small HTTP server on 127.0.0.1 (the real service cannot be
 * had). It looks up the region from the client's own locale and time zone parameters, takes
 * config uploads, serves the captcha, agreement and report pages, and echoes the pages' other
 * requests under /api/. It creates payment orders, answers their status and lists the refunded
 * ones; an order stays unpaid unless a test calls markPaid. The SDK reaches it through "serverUrl"
 * in its configuration.
 */
package com.xd.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Every request goes through handle, which routes by path and turns any RuntimeException into a
 * 500 reply with code 50000. Orders live in a map keyed by tradeNo, shared by the handler threads
 * and the test hooks markPaid, refund and failNextOrder; these hooks and the order handlers are
 * synchronized on the server. A hook must name a tradeNo taken from a create-order reply, or it
 * throws IllegalArgumentException. The error set by failNextOrder is used up by the next
 * create-order request, even one whose body does not parse; that request gets the params error
 * instead.
 */
public class BackendServer {
    private final HttpServer server;
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private JsonObject nextOrderError;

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

    /** The order's payment arrived. */
    public synchronized void markPaid(String tradeNo) {
        order(tradeNo).addProperty("paid", true);
    }

    /** The order was refunded: it is listed among the orders to repay. */
    public synchronized void refund(String tradeNo) {
        order(tradeNo).addProperty("refunded", true);
    }

    /** The next create-order request is refused with [code], its data holding [title] and [content]. */
    public synchronized void failNextOrder(int code, String title, String content) {
        nextOrderError = error(code, content);
        JsonObject data = new JsonObject();
        data.addProperty("title", title);
        data.addProperty("content", content);
        nextOrderError.add("data", data);
    }

    private JsonObject order(String tradeNo) {
        JsonObject order = orders.get(tradeNo);
        if (order == null) throw new IllegalArgumentException("no order " + tradeNo);
        return order;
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
            } else if (path.equals("/payment/order")) {
                createOrder(exchange, body);
            } else if (path.equals("/payment/order/status")) {
                orderStatus(exchange, query.getOrDefault("trade_no", ""));
            } else if (path.equals("/payment/repay-orders")) {
                repayOrders(exchange);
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

    /**
     * The pay url depends on the sub-channel: a QR link for "wx_pub_qr" and "alipay_qr", a signed
     * request for the pay apps ("wx_app", "alipay_app"), and none for any other. Orders are in
     * the pay channels' sandbox (paymentEnvCode 1), polled every 2 s and expire after 5 minutes.
     */
    private synchronized void createOrder(HttpExchange exchange, String body) throws IOException {
        JsonObject params = parse(body);
        if (nextOrderError != null || params == null) {
            json(exchange, 400, params == null ? error(40000, "order params are required") : nextOrderError);
            nextOrderError = null;
            return;
        }
        String tradeNo = UUID.randomUUID().toString().replace("-", "");
        long now = System.currentTimeMillis() / 1000;
        String payUrl;
        switch (params.has("subChannelCode") ? params.get("subChannelCode").getAsString() : "") {
            case "wx_pub_qr": payUrl = "weixin://wxpay/bizpayurl?pr=" + tradeNo; break;
            case "alipay_qr": payUrl = "https://qr.alipay.com/" + tradeNo; break;
            case "wx_app": payUrl = "partnerid=backend&prepayid=" + tradeNo + "&noncestr=" + UUID.randomUUID()
                    + "&timestamp=" + now + "&package=Sign%3DWXPay&sign=backend"; break;
            case "alipay_app": payUrl = "out_trade_no=" + tradeNo + "&total_amount=" + text(params, "salePrice") + "&sign=backend"; break;
            default: payUrl = "";
        }
        JsonObject order = new JsonObject();
        order.addProperty("tradeNo", tradeNo);
        order.addProperty("productId", text(params, "productId"));
        order.addProperty("salePrice", text(params, "salePrice"));
        order.addProperty("currency", text(params, "currency"));
        orders.put(tradeNo, order);
        JsonObject result = new JsonObject();
        result.addProperty("payUrl", payUrl);
        result.addProperty("tradeNo", tradeNo);
        result.addProperty("paymentEnvCode", 1);
        result.addProperty("pollingTime", 2);
        result.addProperty("timeExpire", now + 300);
        json(exchange, 200, result);
    }

    private synchronized void orderStatus(HttpExchange exchange, String tradeNo) throws IOException {
        JsonObject order = orders.get(tradeNo);
        if (order == null) {
            json(exchange, 404, error(40400, "no order " + tradeNo));
            return;
        }
        JsonObject status = new JsonObject();
        status.addProperty("tradeNo", tradeNo);
        status.addProperty("paid", order.has("paid"));
        json(exchange, 200, status);
    }

    private synchronized void repayOrders(HttpExchange exchange) throws IOException {
        JsonArray list = new JsonArray();
        Map<String, BigDecimal> totals = new LinkedHashMap<>();
        for (JsonObject order : orders.values()) {
            if (!order.has("refunded")) continue;
            JsonObject refund = order.deepCopy();
            refund.remove("paid");
            refund.remove("refunded");
            list.add(refund);
            String price = text(order, "salePrice");
            totals.merge(text(order, "currency"), new BigDecimal(price.isEmpty() ? "0" : price), BigDecimal::add);
        }
        JsonObject totalByCurrency = new JsonObject();
        totals.forEach((currency, sum) -> totalByCurrency.addProperty(currency, sum.toPlainString()));
        JsonObject result = new JsonObject();
        result.add("list", list);
        result.add("totalByCurrency", totalByCurrency);
        json(exchange, 200, result);
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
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
