/*
 * Stand-in for the app's server, used by the tests and the start command: the shop home (banner,
 * navigation tiles, recommended goods, themes, surprise goods in batches), the web mall's home
 * url, the seller's detail, the alliance merchants of a city and a good's description.
 *
 * Data file stubs/server/data/shop.json: the home sections (each entry as the app reads it, shown
 * by sort_order; goods sections name a goods_id of the goods area's catalogue, goods.json, read
 * here for their names, prices, pictures and attributes), "mall_home_url", "seller" and
 * "merchants" (with the municipality_id of their city in the region list).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class Shop {

    /** Surprise goods per "换一批". */
    static final int BATCH = 4;

    private final Backend backend;
    private final JSONObject data;
    /** The goods catalogue, by goods_id. */
    private final Map<String, JSONObject> catalogue = new HashMap<String, JSONObject>();
    /** Where the next surprise batch of each user starts. */
    private final Map<Integer, Integer> nextSurprise = new HashMap<Integer, Integer>();

    Shop(Backend b) throws IOException {
        this.backend = b;
        this.data = Backend.data("shop");
        for (Object o : Backend.data("goods").getJSONArray("goods")) {
            catalogue.put(((JSONObject) o).getString("goods_id"), (JSONObject) o);
        }
        b.post("get_top_image", p -> Backend.ok("", sorted("top_image")));
        b.post("get_navigation", p -> Backend.ok("", sorted("navigation")));
        b.post("get_commend_goods", p -> Backend.ok("", goods(sorted("commend_goods"))));
        b.post("get_theme_list", p -> Backend.ok("", sorted("theme_list")));
        b.post("get_surprise_goods", this::surprise);
        b.get("get_mall_home_url", this::mallHomeUrl);
        b.post("get_seller_detail", this::sellerDetail);
        b.post("get_merchants", this::merchants);
        b.post("get_goods_desc", this::goodsDesc);
    }

    // ------------------------------------------------------------------ commands

    /** The next BATCH goods of the surprise list for this user, wrapping round; data [] of goods. */
    synchronized JSONObject surprise(Map<String, String> p) {
        Account.User u = backend.account.find(p);
        JSONArray all = sorted("surprise_goods");
        int key = u == null ? 0 : u.belroroId;
        int from = nextSurprise.containsKey(key) ? nextSurprise.get(key) : 0;
        JSONArray batch = new JSONArray();
        for (int i = 0; i < Math.min(BATCH, all.size()); i++) {
            batch.add(all.get((from + i) % all.size()));
        }
        nextSurprise.put(key, all.isEmpty() ? 0 : (from + BATCH) % all.size());
        return Backend.ok("", goods(batch));
    }

    /** GET area_id, shop_id, user_id, token -> {"success":1,"mall_home_url":...} for that user. */
    JSONObject mallHomeUrl(Map<String, String> p) {
        Map<String, String> who = new HashMap<String, String>();
        who.put("belroro_id", Backend.str(p, "user_id"));
        who.put("seller_user_id", Backend.str(p, "token"));
        Account.User u = backend.account.find(who);
        if (u == null || Backend.str(p, "user_id").isEmpty()) {
            return Backend.failure("请先登录");
        }
        JSONObject r = Backend.success("");
        r.put("mall_home_url", data.getString("mall_home_url") + "?sid=" + Backend.str(p, "agent_id")
                + "&shop_id=" + Backend.str(p, "shop_id") + "&area_id=" + Backend.str(p, "area_id")
                + "&belroro_id=" + u.belroroId);
        return r;
    }

    /** belroro_id -> data {seller_name, seller_desc, seller_img (comma list)}. */
    JSONObject sellerDetail(Map<String, String> p) {
        if (backend.account.find(p) == null) {
            return Backend.fail("用户不存在，请重新登录");
        }
        return Backend.ok("", data.getJSONObject("seller"));
    }

    /** municipality_id (empty: every city) -> data [] of the merchants there. */
    JSONObject merchants(Map<String, String> p) {
        String city = Backend.str(p, "municipality_id");
        JSONArray list = new JSONArray();
        for (Object o : data.getJSONArray("merchants")) {
            if (city.isEmpty() || city.equals(((JSONObject) o).getString("municipality_id"))) {
                list.add(o);
            }
        }
        if (list.isEmpty()) {
            return Backend.fail("该城市暂无联盟商家");
        }
        return Backend.ok("", list);
    }

    /** belroro_id, goods_id -> data "<html>": the good's name and attributes. */
    JSONObject goodsDesc(Map<String, String> p) {
        if (backend.account.find(p) == null) {
            return Backend.fail("用户不存在，请重新登录");
        }
        JSONObject g = catalogue.get(Backend.str(p, "goods_id"));
        if (g == null) {
            return Backend.fail("商品不存在");
        }
        StringBuilder html = new StringBuilder("<h3>" + g.getString("goods_name") + "</h3>");
        for (Object a : g.getJSONArray("attr")) {
            html.append("<p>").append(((JSONObject) a).getString("attr_name")).append("：")
                    .append(((JSONObject) a).getString("attr_value")).append("</p>");
        }
        return Backend.ok("", html.toString());
    }

    // ------------------------------------------------------------------ helpers

    /** A home section, ordered by sort_order. */
    private JSONArray sorted(String section) {
        JSONArray a = new JSONArray(new ArrayList<Object>(data.getJSONArray(section)));
        a.sort((x, y) -> ((JSONObject) x).getIntValue("sort_order") - ((JSONObject) y).getIntValue("sort_order"));
        return a;
    }

    /** Goods tiles {goods_id, goods_name, shop_price, goods_home_img, sort_order} of the entries. */
    private JSONArray goods(JSONArray entries) {
        JSONArray a = new JSONArray();
        for (Object o : entries) {
            JSONObject e = (JSONObject) o;
            JSONObject g = catalogue.get(e.getString("goods_id"));
            JSONObject t = new JSONObject(true);
            t.put("goods_id", e.getIntValue("goods_id"));
            t.put("goods_name", g.getString("goods_name"));
            t.put("shop_price", g.getString("shop_price"));
            t.put("goods_home_img", g.getString("goods_home_img"));
            t.put("sort_order", e.getIntValue("sort_order"));
            a.add(t);
        }
        return a;
    }
}
