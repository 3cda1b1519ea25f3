/*
 * Stand-in for the company's HTTP API (orders, trace config, cancel rules, passenger number,
 * route uploads, booking grab and close) and for the map track web upload (TRACK_BASE_URL =
 * API_BASE_URL + "track/"). A JDK HttpServer on 127.0.0.1 over an in-memory store of orders
 * seeded from a JSON file (stubs/backend/orders.json). Every answer has the app's BaseResult
 * shape {"code":1|2,"message":"...","data":...}; code 1 is success (CenterConstant.RESPONSE_SUCCESS),
 * 2 failure. Each request is printed and recorded as "METHOD /path body".
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    private static final int SUCCESS = 1;
    private static final int FAIL = 2;
    /** Store-only keys of a seeded order, not part of the order details the app gets. */
    private static final List<String> STORE_KEYS = Arrays.asList("passengerPhone", "trace", "points", "booked", "closed");

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final JsonObject cancelRule;
    private final List<String> requests = new ArrayList<>();

    private BackendServer(int port, JsonObject seed) throws IOException {
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (!order.has("points")) order.add("points", new JsonArray());
            orders.put(order.get("orderNo").getAsString(), order);
        }
        cancelRule = seed.has("cancelRule") ? seed.getAsJsonObject("cancelRule") : new JsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port, String seedJsonPath) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(seedJsonPath), StandardCharsets.UTF_8)) {
            return new BackendServer(port, JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    /** Closes a booked order (as when the passenger cancels it): bookIsClose answers true and it can't be grabbed. */
    public synchronized void closeOrder(String orderNo) {
        JsonObject order = orders.get(orderNo);
        if (order != null) order.addProperty("closed", true);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> queryMap = parseQuery(query);
        JsonObject params = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();

        String answer;
        int status = 200;
        synchronized (this) {
            requests.add(method + " " + path + (query == null ? "" : "?" + query) + " " + body);
            JsonObject result = route(method, path, params, queryMap);
            if (result == null) {
                status = 404;
                answer = "not found";
            } else {
                answer = gson.toJson(result);
            }
        }
        System.out.println("[backend] " + method + " " + path + (query == null ? "" : "?" + query) + " " + body + " -> " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject route(String method, String path, JsonObject params, Map<String, String> query) {
        String key = method + " " + path;
        switch (key) {
            case "POST /wyc/order/detail": {
                JsonObject order = orders.get(str(params, "orderNo"));
                return order == null ? fail("订单不存在") : ok(details(order));
            }
            case "POST /wyc/order/traceConfig": {
                JsonObject order = orders.get(str(params, "orderNo"));
                if (order == null) return fail("订单不存在");
                return order.has("trace") ? ok(order.get("trace").deepCopy()) : fail("订单没有轨迹配置");
            }
            case "GET /wyc/order/trace": {
                JsonObject order = orders.get(query.get("orderNo"));
                return order == null ? fail("订单不存在") : ok(order.getAsJsonArray("points").deepCopy());
            }
            case "POST /wyc/order/passengerPhone": {
                JsonObject order = orders.get(str(params, "orderNo"));
                if (order == null) return fail("订单不存在");
                return order.has("passengerPhone") ? ok(order.get("passengerPhone")) : fail("没有乘客号码");
            }
            case "POST /wyc/order/cancelRule":
                return ok(cancelRule.deepCopy());
            case "POST /wyc/order/driverRoute":
            case "POST /wyc/order/navigationRoute":
            case "POST /wyc/order/routeInfo": {
                // The upload itself is kept in requests(); the answer is the order's travelled trace.
                JsonObject order = orders.get(str(params, "orderNo"));
                return order == null ? fail("订单不存在") : ok(order.getAsJsonArray("points").deepCopy());
            }
            case "POST /wyc/order/appointment": {
                JsonObject order = orders.get(str(params, "orderNo"));
                if (order == null || !bool(order, "booked")) return fail("预约单不存在");
                if (bool(order, "grabbed")) return fail("订单已被抢");
                if (bool(order, "closed")) return fail("订单已关闭");
                order.addProperty("grabbed", true);
                order.addProperty("closed", true);
                order.addProperty("orderStatus", 20);
                return ok(details(order));
            }
            case "GET /wyc/order/bookIsClose": {
                JsonObject order = orders.get(query.get("orderNo"));
                return order == null ? fail("订单不存在") : ok(new JsonPrimitive(bool(order, "closed")));
            }
            case "POST /track/point/upload":
                return trackUpload(params, query);
            default:
                return null;
        }
    }

    /** Track web upload: the points go onto the order whose trace config has this sid/tid/trid. */
    private JsonObject trackUpload(JsonObject params, Map<String, String> query) {
        // Any non-empty key is accepted here, while AMap's track web service rejects a key it does
        // not know.
        if (query.get("key") == null || query.get("key").isEmpty()) return fail("key 不能为空");
        // Points are kept only when an order's trace config has the same sid, tid and trid. AMap's
        // service stores them on any track that exists under that service and terminal, whether or
        // not an order refers to it.
        for (JsonObject order : orders.values()) {
            JsonObject trace = order.getAsJsonObject("trace");
            if (trace == null || !same(trace, params, "sid") || !same(trace, params, "tid") || !same(trace, params, "trid")) continue;
            JsonArray points = params.has("points") ? params.getAsJsonArray("points") : new JsonArray();
            int count = 0;
            for (JsonElement point : points) {
                // Only "lng,lat" pairs of numbers are kept (a point without a fix is ",").
                String location = str(point.getAsJsonObject(), "location");
                if (location != null && location.matches("-?[0-9.]+,-?[0-9.]+")) {
                    order.getAsJsonArray("points").add(location);
                    count++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("orderNo", order.get("orderNo").getAsString());
            data.addProperty("count", count);
            return ok(data);
        }
        return fail("轨迹不存在");
    }

    /** The order as the app reads it (OrderInfoBean fields), without the store-only keys. */
    private JsonObject details(JsonObject order) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : order.entrySet()) {
            if (!STORE_KEYS.contains(e.getKey()) && !e.getKey().equals("grabbed")) copy.add(e.getKey(), e.getValue().deepCopy());
        }
        String phone = str(order, "passengerPhone");
        if (!copy.has("passengerPhoneLastNum") && phone != null && phone.length() >= 4) {
            copy.addProperty("passengerPhoneLastNum", phone.substring(phone.length() - 4));
        }
        return copy;
    }

    private static boolean same(JsonObject trace, JsonObject params, String name) {
        return params.has(name) && trace.get(name).getAsString().equals(params.get(name).getAsString());
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", SUCCESS);
        r.addProperty("message", "成功");
        r.add("data", data);
        return r;
    }

    private static JsonObject fail(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("code", FAIL);
        r.addProperty("message", message);
        r.add("data", JsonNull.INSTANCE);
        return r;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
