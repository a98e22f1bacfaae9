/*
 * Stand-in for the app's server, used by the tests and the start command: the goods area
 * (categories, goods lists and search, flash sales, goods detail, favourites, cart, postage,
 * red-packet balance and the two checkouts).
 *
 * Data file goods.json: "categories" (a top category with children lists them, flag "2"; one
 * without lists its goods, flag "1"), "goods" (with "stock" and "attr"), "scare_buying" (flash
 * sales; begin and end in seconds from the server's start) and "postage" (yuan by provincial_id,
 * "default" otherwise). Orders made here go to the orders area (Orders.add); the red packets
 * spent come off the wallet area's balance (get_user_red_packet, spend_red_packet).
 *
 * It also serves the goods pictures (data folder uploads/) on port 80 under every upload path the
 * app uses; the JVM setting jdk.net.hosts.file=stubs/hosts points the app's picture hosts here.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Goods {

    /** Flash sales per page of get_scare_buying type 1. */
    static final int PAGE = 5;

    static class Line {
        int cartId, goodsId, stockId, number;
        String stockName;
    }

    private final Backend backend;
    private final JSONObject data;
    private final Map<Integer, JSONObject> goods = new LinkedHashMap<Integer, JSONObject>();
    private final Map<Integer, JSONObject> stocks = new HashMap<Integer, JSONObject>();
    private final List<JSONObject> sales = new ArrayList<JSONObject>();
    /** Favourites {goods_id, goods_stock_id, scare_buying_id} and cart lines, by belroro_id. */
    private final Map<Integer, List<JSONObject>> favourites = new HashMap<Integer, List<JSONObject>>();
    private final Map<Integer, List<Line>> carts = new HashMap<Integer, List<Line>>();
    /** Flash-sale pieces bought, by belroro_id + ":" + scare_buying_id. */
    private final Map<String, Integer> bought = new HashMap<String, Integer>();
    private int nextCartId = 1;

    Goods(Backend b) {
        this.backend = b;
        try {
            data = Backend.data("goods");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Object o : data.getJSONArray("goods")) {
            JSONObject g = (JSONObject) o;
            goods.put(g.getInteger("goods_id"), g);
            for (Object s : g.getJSONArray("stock")) {
                ((JSONObject) s).put("goods_id", g.getInteger("goods_id"));
                stocks.put(((JSONObject) s).getInteger("goods_stock_id"), (JSONObject) s);
            }
        }
        long now = System.currentTimeMillis() / 1000;
        for (Object o : data.getJSONArray("scare_buying")) {
            JSONObject s = (JSONObject) o;
            s.put("begin_time", now + s.getLongValue("begin"));
            s.put("end_time", now + s.getLongValue("end"));
            sales.add(s);
        }
        servePictures();

        b.post("get_top_category", this::categories);
        b.post("get_cat_goods", this::catGoods);
        b.post("app_search", this::search);
        b.post("get_scare_buying", this::scareBuying);
        b.post("get_single_goods_info", this::goodsInfo);
        b.post("user_store_goods", this::favourites);
        b.post("get_shopping_cart", this::cart);
        b.post("get_order_postage", this::postage);
        b.post("insert_order2", p -> order(p, false));
        b.post("scare_buying_insert_order", p -> order(p, true));
    }

    // ------------------------------------------------------------------ catalogue

    /** data [{cat_id, cat_name, flag, subdata}]: flag "2" lists sub-categories, "1" goods. */
    JSONObject categories(Map<String, String> p) {
        JSONArray list = new JSONArray();
        for (JSONObject c : children("0")) {
            JSONObject r = new JSONObject(true);
            r.put("cat_id", c.getString("cat_id"));
            r.put("cat_name", c.getString("cat_name"));
            JSONArray sub = new JSONArray();
            List<JSONObject> kids = children(c.getString("cat_id"));
            for (JSONObject k : kids) {
                JSONObject s = new JSONObject(true);
                s.put("cat_id", k.getString("cat_id"));
                s.put("cat_name", k.getString("cat_name"));
                s.put("cat_img", k.getString("cat_img"));
                sub.add(s);
            }
            if (kids.isEmpty()) {
                for (JSONObject g : goods.values()) {
                    if (g.getString("cat_id").equals(c.getString("cat_id"))) {
                        sub.add(pick(g, "goods_id", "goods_name", "goods_home_img"));
                    }
                }
            }
            r.put("flag", kids.isEmpty() ? "1" : "2");
            r.put("subdata", sub);
            list.add(r);
        }
        return Backend.ok("", list);
    }

    /** cat_id (with its sub-categories) or keyword -> data [{goods_id, goods_name, goods_price, market_price, goods_home_img}]. */
    JSONObject catGoods(Map<String, String> p) {
        String cat = Backend.str(p, "cat_id");
        String keyword = Backend.str(p, "keyword");
        JSONArray list = new JSONArray();
        for (JSONObject g : goods.values()) {
            boolean in = p.containsKey("keyword") ? !keyword.isEmpty() && g.getString("goods_name").contains(keyword)
                    : g.getString("cat_id").equals(cat) || parentOf(g.getString("cat_id")).equals(cat);
            if (in) {
                JSONObject r = pick(g, "goods_id", "goods_name", "market_price", "goods_home_img");
                r.put("goods_price", g.getString("shop_price"));
                list.add(r);
            }
        }
        return list.isEmpty() ? Backend.fail("没有找到相关商品") : Backend.ok("", list);
    }

    /** type 1 (goods), keyword -> data [{goods_id, goods_name}], at most 10. */
    JSONObject search(Map<String, String> p) {
        if (!"1".equals(Backend.str(p, "type"))) {
            return Backend.fail("暂不支持店铺搜索");
        }
        String keyword = Backend.str(p, "keyword");
        JSONArray list = new JSONArray();
        for (JSONObject g : goods.values()) {
            if (!keyword.isEmpty() && g.getString("goods_name").contains(keyword) && list.size() < 10) {
                list.add(pick(g, "goods_id", "goods_name"));
            }
        }
        return list.isEmpty() ? Backend.fail("没有找到相关商品") : Backend.ok("", list);
    }

    /** type 1 (page of sales), 2 (scare_buying_id: one sale) or 4 (the home strip: 3 not yet ended). */
    synchronized JSONObject scareBuying(Map<String, String> p) {
        String type = Backend.str(p, "type");
        long now = System.currentTimeMillis() / 1000;
        JSONArray list = new JSONArray();
        if ("2".equals(type)) {
            JSONObject s = sale(Backend.str(p, "scare_buying_id"));
            if (s == null) {
                return Backend.fail("抢购活动不存在");
            }
            JSONObject g = goods.get(s.getInteger("goods_id"));
            JSONObject r = saleRow(s);
            r.putAll(pick(g, "meterage_name", "goods_icarousel_img", "is_postage"));
            r.put("goods_stock_name", stocks.get(s.getInteger("goods_stock_id")).getString("goods_stock_name"));
            return Backend.ok("", r);
        }
        if ("4".equals(type)) {
            for (JSONObject s : sales) {
                if (s.getLongValue("end_time") >= now && list.size() < 3) {
                    list.add(saleRow(s));
                }
            }
            return Backend.ok("", list);
        }
        if (!"1".equals(type)) {
            return Backend.fail("类型错误");
        }
        int page = Math.max(1, parseInt(Backend.str(p, "page")));
        for (int i = (page - 1) * PAGE; i < sales.size() && i < page * PAGE; i++) {
            list.add(saleRow(sales.get(i)));
        }
        return list.isEmpty() ? Backend.fail("没有更多数据") : Backend.ok("", list);
    }

    /** goods_id (and scare_buying_id for a flash sale) -> data {goods, stock, attr}. */
    synchronized JSONObject goodsInfo(Map<String, String> p) {
        JSONObject g = goods.get(parseInt(Backend.str(p, "goods_id")));
        if (g == null) {
            return Backend.fail("商品不存在或已下架");
        }
        JSONArray stock = new JSONArray();
        JSONObject s = sale(Backend.str(p, "scare_buying_id"));
        if (s != null && s.getIntValue("goods_id") == g.getIntValue("goods_id")) {
            JSONObject st = (JSONObject) stocks.get(s.getInteger("goods_stock_id")).clone();
            st.put("goods_price", s.getString("scare_buying_price"));
            st.put("goods_number", s.getIntValue("scare_buying_number"));
            st.put("scare_buying_id", s.getIntValue("scare_buying_id"));
            stock.add(st);
        } else {
            for (Object o : g.getJSONArray("stock")) {
                JSONObject st = (JSONObject) ((JSONObject) o).clone();
                st.put("scare_buying_id", 0);
                stock.add(st);
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("goods", pick(g, "goods_id", "goods_name", "goods_home_img", "shop_price", "market_price",
                "meterage_name", "goods_icarousel_img", "is_postage"));
        d.put("stock", stock);
        d.put("attr", g.getJSONArray("attr"));
        return Backend.ok("", d);
    }

    // ------------------------------------------------------------------ favourites and cart

    /** type 1 add, 2 list, 4 remove, 5 is it a favourite (error 0 = yes); by goods_id. */
    synchronized JSONObject favourites(Map<String, String> p) {
        Account.User u = backend.account.find(p);
        if (u == null) {
            return Backend.fail("用户不存在，请重新登录");
        }
        List<JSONObject> mine = favourites.computeIfAbsent(u.belroroId, k -> new ArrayList<JSONObject>());
        String type = Backend.str(p, "type");
        String goodsId = Backend.str(p, "goods_id");
        JSONObject found = null;
        for (JSONObject f : mine) {
            if (f.getString("goods_id").equals(goodsId)) {
                found = f;
            }
        }
        if ("1".equals(type)) {
            if (!goods.containsKey(parseInt(goodsId))) {
                return Backend.fail("商品不存在或已下架");
            }
            if (found == null) {
                JSONObject f = new JSONObject(true);
                f.put("goods_id", goodsId);
                f.put("goods_stock_id", Backend.str(p, "goods_stock_id"));
                f.put("scare_buying_id", Backend.str(p, "scare_buying_id"));
                f.put("seller_user_id", String.valueOf(u.sellerUserId));
                mine.add(f);
            }
            return Backend.ok("收藏成功", "");
        }
        if ("4".equals(type)) {
            return found != null && mine.remove(found) ? Backend.ok("已取消收藏", "") : Backend.fail("没有收藏该商品");
        }
        if ("5".equals(type)) {
            return found != null ? Backend.ok("已收藏", "") : Backend.fail("未收藏");
        }
        if (!"2".equals(type)) {
            return Backend.fail("类型错误");
        }
        JSONArray list = new JSONArray();
        for (JSONObject f : mine) {
            JSONObject g = goods.get(parseInt(f.getString("goods_id")));
            JSONObject s = sale(f.getString("scare_buying_id"));
            JSONObject st = stocks.get(parseInt(f.getString("goods_stock_id")));
            JSONObject in = pick(g, "goods_name", "goods_home_img");
            in.put("goods_price", st != null ? st.getString("goods_price") : g.getString("shop_price"));
            in.put("goods_number", st != null ? st.getIntValue("goods_number") : 0);
            in.putAll(s == null ? JSON.parseObject("{\"scare_buying_price\":null,\"scare_buying_number\":0,"
                    + "\"begin_time\":0,\"end_time\":0,\"user_scare_buying_number\":0}")
                    : pick(saleRow(s), "goods_price", "scare_buying_price", "scare_buying_number", "begin_time",
                            "end_time", "user_scare_buying_number"));
            JSONObject r = (JSONObject) f.clone();
            r.put("goods", in);
            list.add(r);
        }
        return Backend.ok("", list);
    }

    /** type 1 add (goods_stock_id, goods_number; stock checked), 2 list, 4 delete (cart_id). */
    synchronized JSONObject cart(Map<String, String> p) {
        Account.User u = backend.account.find(p);
        if (u == null) {
            return Backend.fail("用户不存在，请重新登录");
        }
        List<Line> mine = carts.computeIfAbsent(u.belroroId, k -> new ArrayList<Line>());
        String type = Backend.str(p, "type");
        if ("1".equals(type)) {
            JSONObject st = stocks.get(parseInt(Backend.str(p, "goods_stock_id")));
            int n = parseInt(Backend.str(p, "goods_number"));
            if (st == null || st.getIntValue("goods_id") != parseInt(Backend.str(p, "goods_id"))) {
                return Backend.fail("商品不存在或已下架");
            }
            Line line = null;
            for (Line l : mine) {
                if (l.stockId == st.getIntValue("goods_stock_id")) {
                    line = l;
                }
            }
            int had = line == null ? 0 : line.number;
            if (n < 1 || had + n > st.getIntValue("goods_number")) {
                return Backend.fail("库存不足，" + st.getString("goods_stock_name") + "还剩" + st.getIntValue("goods_number") + "件");
            }
            if (line == null) {
                line = new Line();
                line.cartId = nextCartId++;
                line.goodsId = st.getIntValue("goods_id");
                line.stockId = st.getIntValue("goods_stock_id");
                line.stockName = st.getString("goods_stock_name");
                mine.add(line);
            }
            line.number = had + n;
            return Backend.ok("加入购物车成功", line.cartId);
        }
        if ("4".equals(type)) {
            for (Iterator<Line> it = mine.iterator(); it.hasNext();) {
                if (it.next().cartId == parseInt(Backend.str(p, "cart_id"))) {
                    it.remove();
                    return Backend.ok("删除成功", "");
                }
            }
            return Backend.fail("购物车里没有这件商品");
        }
        if (!"2".equals(type)) {
            return Backend.fail("类型错误");
        }
        JSONArray list = new JSONArray();
        for (Line l : mine) {
            JSONObject g = goods.get(l.goodsId);
            JSONObject st = stocks.get(l.stockId);
            JSONObject r = new JSONObject(true);
            r.put("cart_id", l.cartId);
            r.put("goods_id", l.goodsId);
            r.put("goods_stock_id", l.stockId);
            r.put("goods_name", g.getString("goods_name"));
            r.put("goods_stock_name", l.stockName);
            r.put("goods_img", g.getString("goods_home_img"));
            r.put("goods_price", st.getString("goods_price"));
            r.put("goods_number", l.number);
            r.put("stock_number", st.getIntValue("goods_number"));
            r.put("is_use_red", st.getIntValue("is_use_red"));
            list.add(r);
        }
        return Backend.ok("", list);
    }

    // ------------------------------------------------------------------ checkout

    /** provincial_id, goods_info "goods_id:qty^..." -> data {postage}. */
    JSONObject postage(Map<String, String> p) {
        String province = Backend.str(p, "provincial_id");
        if (province.isEmpty()) {
            return Backend.fail("收货所在区域不能为空");
        }
        List<Integer> ids = new ArrayList<Integer>();
        for (String item : Backend.str(p, "goods_info").split("\\^")) {
            ids.add(parseInt(item.split(":")[0]));
        }
        JSONObject d = new JSONObject(true);
        d.put("postage", postage(province, ids));
        return Backend.ok("", d);
    }

    /**
     * insert_order2 / scare_buying_insert_order: the address, goods (a JSON array URL-encoded once
     * more), red_packet, postage, provincial_id, totals. Prices, stock, flash-sale rules, the red
     * packet and the postage are checked against the server's own; then stock is taken, the red
     * packet spent, the cart lines of those goods cleared and the order stored unpaid.
     */
    synchronized JSONObject order(Map<String, String> p, boolean flash) {
        Account.User u = backend.account.find(p);
        if (u == null) {
            return Backend.fail("用户不存在，请重新登录");
        }
        for (String k : new String[] { "consignee", "telephone", "address", "provincial_id" }) {
            if (Backend.str(p, k).isEmpty()) {
                return Backend.fail("请完善收货地址");
            }
        }
        JSONArray lines;
        try {
            lines = JSON.parseArray(URLDecoder.decode(Backend.str(p, "goods"), "UTF-8"));
        } catch (RuntimeException | UnsupportedEncodingException e) {
            return Backend.fail("商品信息有误");
        }
        if (lines == null || lines.isEmpty()) {
            return Backend.fail("没有商品");
        }
        long now = System.currentTimeMillis() / 1000;
        BigDecimal total = BigDecimal.ZERO, red = BigDecimal.ZERO;
        List<Integer> ids = new ArrayList<Integer>();
        for (Object o : lines) {
            JSONObject l = (JSONObject) o;
            JSONObject st = stocks.get(parseInt(l.getString("goods_stock_id")));
            int n = parseInt(l.getString("sales_number"));
            if (st == null || st.getIntValue("goods_id") != parseInt(l.getString("goods_id")) || n < 1) {
                return Backend.fail("商品不存在或已下架");
            }
            String price = st.getString("goods_price");
            int left = st.getIntValue("goods_number");
            if (flash) {
                JSONObject s = sale(l.getString("scare_buying_id"));
                if (s == null || s.getIntValue("goods_stock_id") != st.getIntValue("goods_stock_id")) {
                    return Backend.fail("抢购活动不存在");
                }
                if (now < s.getLongValue("begin_time") || now > s.getLongValue("end_time")) {
                    return Backend.fail("不在抢购时间内");
                }
                int limit = s.getIntValue("user_scare_buying_number");
                if (limit > 0 && bought.getOrDefault(u.belroroId + ":" + s.get("scare_buying_id"), 0) + n > limit) {
                    return Backend.fail("该商品限购数量为" + limit);
                }
                price = s.getString("scare_buying_price");
                left = Math.min(left, s.getIntValue("scare_buying_number"));
            }
            if (n > left) {
                return Backend.fail(st.getString("goods_stock_name") + "库存不足");
            }
            if (new BigDecimal(price).compareTo(amount(l.getString("sales_price"))) != 0) {
                return Backend.fail("商品价格已变动，请重新下单");
            }
            total = total.add(new BigDecimal(price).multiply(new BigDecimal(n)));
            red = red.add(new BigDecimal(st.getIntValue("is_use_red") * n));
            ids.add(st.getInteger("goods_id"));
        }
        BigDecimal used = amount(Backend.str(p, "red_packet"));
        JSONObject balance = backend.posts.get("get_user_red_packet").run(p);
        if (used.compareTo(red.min(new BigDecimal(balance.getJSONObject("data").getIntValue("red_packet")))) > 0
                || used.stripTrailingZeros().scale() > 0) {
            return Backend.fail("红包金额有误");
        }
        BigDecimal postage = new BigDecimal(postage(Backend.str(p, "provincial_id"), ids));
        if (total.compareTo(amount(Backend.str(p, "order_total_money"))) != 0
                || postage.compareTo(amount(Backend.str(p, "postage"))) != 0
                || total.subtract(used).add(postage).compareTo(amount(Backend.str(p, "total_fee"))) != 0) {
            return Backend.fail("订单金额有误，请重新下单");
        }

        JSONArray orderGoods = new JSONArray();
        for (Object o : lines) {
            JSONObject l = (JSONObject) o;
            JSONObject st = stocks.get(parseInt(l.getString("goods_stock_id")));
            int n = parseInt(l.getString("sales_number"));
            st.put("goods_number", st.getIntValue("goods_number") - n);
            if (flash) {
                JSONObject s = sale(l.getString("scare_buying_id"));
                s.put("scare_buying_number", s.getIntValue("scare_buying_number") - n);
                bought.merge(u.belroroId + ":" + s.get("scare_buying_id"), n, Integer::sum);
            }
            for (Iterator<Line> it = carts.getOrDefault(u.belroroId, new ArrayList<Line>()).iterator(); it.hasNext();) {
                if (it.next().stockId == st.getIntValue("goods_stock_id")) {
                    it.remove();
                }
            }
            JSONObject g = pick(l, "goods_id", "goods_name", "goods_img", "goods_stock_id", "goods_stock_name",
                    "sales_price");
            if (flash) {
                g.put("scare_buying_id", l.getString("scare_buying_id"));
            }
            g.put("goods_name", goods.get(st.getInteger("goods_id")).getString("goods_name"));
            g.put("sales_number", n);
            g.put("market_price", goods.get(st.getInteger("goods_id")).getString("market_price"));
            orderGoods.add(g);
        }
        Map<String, String> spend = new HashMap<String, String>(p);
        spend.put("red_packet", String.valueOf(used.intValue()));
        backend.posts.get("spend_red_packet").run(spend);

        JSONObject order = new JSONObject(true);
        order.put("belroro_id", u.belroroId);
        order.put("add_time", String.valueOf(now));
        order.put("consignee", Backend.str(p, "consignee"));
        order.put("telephone", Backend.str(p, "telephone"));
        order.put("address", Backend.str(p, "address"));
        order.put("remark", Backend.str(p, "remark"));
        order.put("order_total_money", total.stripTrailingZeros().toPlainString());
        order.put("postage", postage.stripTrailingZeros().toPlainString());
        order.put("red_packet", String.valueOf(used.intValue()));
        order.put("fact_total_fee", "0");
        order.put("shipments_type", "");
        order.put("tracking_number", "");
        order.put("goods", orderGoods);
        JSONObject d = new JSONObject(true);
        d.put("order_id", String.valueOf(Orders.of(backend).add(order)));
        return Backend.ok("下单成功", d);
    }

    // ------------------------------------------------------------------ helpers

    private List<JSONObject> children(String parent) {
        List<JSONObject> r = new ArrayList<JSONObject>();
        for (Object o : data.getJSONArray("categories")) {
            if (((JSONObject) o).getString("parent_id").equals(parent)) {
                r.add((JSONObject) o);
            }
        }
        return r;
    }

    private String parentOf(String cat) {
        for (Object o : data.getJSONArray("categories")) {
            if (((JSONObject) o).getString("cat_id").equals(cat)) {
                return ((JSONObject) o).getString("parent_id");
            }
        }
        return "";
    }

    /** Test hook (Backend.endSaleIn): the flash sale ends the given number of seconds from now. */
    synchronized void endSaleIn(int scareBuyingId, long seconds) {
        sale(String.valueOf(scareBuyingId)).put("end_time", System.currentTimeMillis() / 1000 + seconds);
    }

    private JSONObject sale(String id) {
        for (JSONObject s : sales) {
            if (s.getString("scare_buying_id").equals(id)) {
                return s;
            }
        }
        return null;
    }

    /** The fields every flash-sale reply carries. */
    private JSONObject saleRow(JSONObject s) {
        JSONObject g = goods.get(s.getInteger("goods_id"));
        JSONObject r = pick(g, "goods_home_img", "goods_name");
        r.put("goods_price", stocks.get(s.getInteger("goods_stock_id")).getString("goods_price"));
        r.putAll(pick(s, "scare_buying_price", "user_scare_buying_number", "scare_buying_number", "begin_time",
                "end_time", "goods_id", "scare_buying_id", "goods_stock_id"));
        return r;
    }

    /** Free when every good ships free, else the province's rate. */
    private String postage(String province, List<Integer> ids) {
        for (Integer id : ids) {
            if (goods.get(id) != null && !"1".equals(goods.get(id).getString("is_postage"))) {
                JSONObject rates = data.getJSONObject("postage");
                return rates.containsKey(province) ? rates.getString(province) : rates.getString("default");
            }
        }
        return "0";
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject r = new JSONObject(true);
        for (String k : keys) {
            r.put(k, from.get(k));
        }
        return r;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static BigDecimal amount(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            return new BigDecimal(-1);
        }
    }

    // ------------------------------------------------------------------ pictures

    private static boolean picturesTried;

    /** Once per JVM: GET <any>/Public/Uploads/<path> on port 80 -> data file uploads/<path>. */
    private static synchronized void servePictures() {
        if (picturesTried) {
            return;
        }
        picturesTried = true;
        HttpServer pictures;
        try {
            pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (IOException e) {
            System.out.println("[backend] no pictures: port 80 is taken (" + e + ")");
            return;
        }
        pictures.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            int i = path.indexOf("/Public/Uploads/");
            InputStream in = i < 0 || path.contains("..") ? null
                    : Goods.class.getResourceAsStream("/uploads/" + path.substring(i + 16));
            byte[] body = in == null ? new byte[0] : in.readAllBytes();
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(in == null ? 404 : 200, in == null ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
            ex.close();
        });
        pictures.start();
    }
}
