/*
 * Stand-in for the servers the app calls, none of which can be had here: the app's own server
 * (forward list, Alipay auth info, withdrawal save), Dataoke's open API (JD goods search, Taobao
 * privileged link), the JD union API (promotion link) and the Taobao open platform (the two
 * material lists). It answers only those calls, from the data file given (stubs/server/data.json),
 * and takes its port from its first argument. HttpUtil reaches it through -Dyunying.server.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Serves each request from one JSON tree read at start, which saveerji changes in memory. It
 * dispatches on the path's ending and, for the two router paths, on the method parameter, with
 * query and form-body parameters merged into one map. Unlike the Taobao open platform and the JD
 * union API, it checks no app_key, timestamp or sign parameter, so unsigned calls still get data.
 */
public class StandInServer {
    /** Rows of one page of the forward list. */
    private static final int ZHUANFA_PAGE = 7;
    private final JsonObject data;
    private final AtomicLong targetId = new AtomicLong(System.currentTimeMillis());

    private StandInServer(JsonObject data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, "stubs/server/data.json");
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        StandInServer stub = new StandInServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", stub::handle);
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        params(exchange.getRequestURI().getRawQuery(), p);
        params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String path = exchange.getRequestURI().getPath();
        String reply;
        int status = 200;
        if (path.endsWith("/Home/admin/zhuanfacha")) {
            reply = zhuanfacha(p.get("shouji"), toInt(p.get("page"), 1));
        } else if (path.endsWith("/Home/admin/zhifubao")) {
            reply = "apiname=com.alipay.account.auth&app_id=" + data.get("alipay_app_id").getAsString()
                    + "&auth_type=AUTHACCOUNT&target_id=" + targetId.incrementAndGet();
        } else if (path.endsWith("/Home/admin/saveerji")) {
            reply = saveerji(p.get("id"), p.get("userid"));
        } else if (path.endsWith("/api/dels/jd/goods/search")) {
            reply = jdSearch(p);
        } else if (path.endsWith("/api/tb-service/get-privilege-link")) {
            reply = privilegeLink(p.get("goodsId"));
        } else if (path.endsWith("/routerjson") && "jd.union.open.promotion.common.get".equals(p.get("method"))) {
            reply = promotion(p.get("360buy_param_json"));
        } else if (path.endsWith("/router/rest") && "taobao.tbk.dg.optimus.material".equals(p.get("method"))) {
            reply = taoList("tbk_dg_optimus_material_response", optimus(p), p);
        } else if (path.endsWith("/router/rest") && "taobao.tbk.dg.material.optional".equals(p.get("method"))) {
            reply = taoList("tbk_dg_material_optional_response", optional(p), p);
        } else {
            // Any other path, or a router path with another method, gets a plain-text 404 here,
            // where the Taobao open platform answers with an error_response JSON body.
            status = 404;
            reply = "not found";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String zhuanfacha(String shouji, int page) {
        JsonArray rows = data.getAsJsonObject("zhuanfa").getAsJsonArray(shouji);
        return new Gson().toJson(page(rows == null ? new ArrayList<>() : list(rows), page, ZHUANFA_PAGE));
    }

    private String saveerji(String id, String userid) {
        if (userid == null || userid.isEmpty()) {
            return "失败：缺少支付宝账号";
        }
        for (Map.Entry<String, JsonElement> user : data.getAsJsonObject("zhuanfa").entrySet()) {
            for (JsonElement e : user.getValue().getAsJsonArray()) {
                JsonObject row = e.getAsJsonObject();
                if (row.get("id").getAsString().equals(id)) {
                    if (row.get("tixian").getAsString().equals("ok")) {
                        return "失败：该条已提现";
                    }
                    row.addProperty("tixian", "ok");
                    row.addProperty("userid", userid);
                    return "成功";
                }
            }
        }
        return "失败：没有该条转发";
    }

    private String jdSearch(Map<String, String> p) {
        String keyword = p.getOrDefault("keyword", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : list(data.getAsJsonArray("jd"))) {
            if (item.get("skuName").getAsString().contains(keyword)) {
                found.add(item);
            }
        }
        JsonObject d = new JsonObject();
        d.add("list", new Gson().toJsonTree(page(found, toInt(p.get("pageId"), 1), toInt(p.get("pageSize"), 20))));
        d.addProperty("totalNum", found.size());
        return reply(0, "成功", d);
    }

    private String privilegeLink(String goodsId) {
        for (JsonObject item : list(data.getAsJsonArray("tao"))) {
            if (item.get("item_id").getAsString().equals(goodsId)) {
                String amount = item.get("coupon_amount").getAsString();
                JsonObject d = new JsonObject();
                d.addProperty("couponInfo", amount.equals("0") ? "" : "满" + amount + "元减" + amount + "元");
                d.addProperty("couponClickUrl", "https:" + item.get("coupon_click_url").getAsString());
                d.addProperty("shortUrl", "https://s.click.taobao.com/" + goodsId);
                return reply(0, "成功", d);
            }
        }
        return reply(-1, "商品不存在", null);
    }

    private String promotion(String paramJson) throws IOException {
        JsonObject req = JsonParser.parseString(paramJson).getAsJsonObject().getAsJsonObject("promotionCodeReq");
        String materialId = req.get("materialId").getAsString();
        JsonObject result = new JsonObject();
        result.addProperty("code", 2001);
        result.addProperty("message", "物料不存在");
        for (JsonObject item : list(data.getAsJsonArray("jd"))) {
            if (item.get("materialUrl").getAsString().equals(materialId)) {
                JsonObject d = new JsonObject();
                d.addProperty("clickURL", "https://u.jd.com/" + item.get("skuId").getAsString() + "?coupon="
                        + URLEncoder.encode(req.get("couponUrl").getAsString(), "utf-8"));
                result.addProperty("code", 200);
                result.addProperty("message", "success");
                result.add("data", d);
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("code", "0");
        response.addProperty("result", result.toString());
        JsonObject outer = new JsonObject();
        outer.add("jd_union_open_promotion_common_get_response", response);
        return outer.toString();
    }

    private List<JsonObject> optimus(Map<String, String> p) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : list(data.getAsJsonArray("tao"))) {
            if (item.get("material_id").getAsString().equals(p.get("material_id"))) {
                found.add(item);
            }
        }
        return found;
    }

    private List<JsonObject> optional(Map<String, String> p) {
        String q = p.getOrDefault("q", "");
        String cat = p.getOrDefault("cat", "");
        double endPrice = toDouble(p.get("end_price"), Double.MAX_VALUE);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : list(data.getAsJsonArray("tao"))) {
            if (item.get("title").getAsString().contains(q)
                    && (!"true".equals(p.get("is_tmall")) || item.get("user_type").getAsInt() == 1)
                    && (cat.isEmpty() || ("," + cat + ",").contains("," + item.get("cat").getAsString() + ","))
                    && item.get("zk_final_price").getAsDouble() <= endPrice) {
                found.add(item);
            }
        }
        // sort is a field and a direction, such as price_asc or total_sales_des
        String sort = p.getOrDefault("sort", "");
        String field = sort.startsWith("price") ? "zk_final_price" : sort.startsWith("total_sales") ? "volume"
                : sort.startsWith("tk_rate") ? "commission_rate" : null;
        if (field != null) {
            Comparator<JsonObject> order = Comparator.comparingDouble(item -> item.get(field).getAsDouble());
            found.sort(sort.endsWith("_des") ? order.reversed() : order);
        }
        return found;
    }

    private String taoList(String name, List<JsonObject> found, Map<String, String> p) {
        JsonObject resultList = new JsonObject();
        resultList.add("map_data", new Gson().toJsonTree(page(found, toInt(p.get("page_no"), 1), toInt(p.get("page_size"), 20))));
        JsonObject response = new JsonObject();
        response.add("result_list", resultList);
        response.addProperty("total_results", found.size());
        JsonObject outer = new JsonObject();
        outer.add(name, response);
        return outer.toString();
    }

    private static String reply(int code, String msg, JsonObject d) {
        JsonObject outer = new JsonObject();
        outer.addProperty("code", code);
        outer.addProperty("msg", msg);
        if (d != null) {
            outer.add("data", d);
        }
        return outer.toString();
    }

    private static List<JsonObject> page(List<JsonObject> rows, int page, int size) {
        int from = Math.max(page - 1, 0) * size;
        return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(from + size, rows.size()));
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : array) {
            rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    private static void params(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "utf-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
        }
    }

    private static int toInt(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static double toDouble(String value, double otherwise) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException | NullPointerException e) {
            return otherwise;
        }
    }
}
