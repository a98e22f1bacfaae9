/*
 * Stand-in for the app's server, used by the tests and the start command: the region list and the
 * users' delivery addresses (get_user_address2 types 1-5).
 *
 * Data file addresses.json: "areas" (area_id, area_name, parent_id; "0" is the top level) and
 * "addresses" (each with the owner's belroro_id and the fields the list sends).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Addresses {

    private static final String[] FIELDS = { "consignee", "telephone", "address", "provincial",
            "municipality", "county", "provincial_id", "municipality_id", "county_id" };

    private final Backend backend;
    private final JSONArray areas;
    private final List<JSONObject> addresses = new ArrayList<JSONObject>();
    private int nextId = 1;

    Addresses(Backend b) {
        this.backend = b;
        JSONObject data;
        try {
            data = Backend.data("addresses");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        areas = data.getJSONArray("areas");
        JSONArray seed = data.getJSONArray("addresses");
        for (int i = 0; i < seed.size(); i++) {
            JSONObject a = seed.getJSONObject(i);
            nextId = Math.max(nextId, a.getIntValue("address_id") + 1);
            addresses.add(a);
        }

        b.post("get_area", p -> Backend.ok("", areas));
        b.post("get_user_address2", this::address);
    }

    /** belroro_id, type 1 add, 2 list, 3 modify, 4 delete, 5 set default. */
    synchronized JSONObject address(Map<String, String> p) {
        Account.User u = backend.account.find(p);
        if (u == null) {
            return Backend.fail("用户不存在，请重新登录");
        }
        List<JSONObject> mine = new ArrayList<JSONObject>();
        JSONObject a = null;
        for (JSONObject x : addresses) {
            if (x.getIntValue("belroro_id") == u.belroroId) {
                mine.add(x);
                if (x.getString("address_id").equals(Backend.str(p, "address_id"))) {
                    a = x;
                }
            }
        }
        String type = Backend.str(p, "type");
        if ("2".equals(type)) {
            return Backend.ok("", mine);
        }
        if ("1".equals(type)) {
            String bad = check(p);
            if (bad != null) {
                return Backend.fail(bad);
            }
            a = new JSONObject(true);
            a.put("belroro_id", u.belroroId);
            a.put("address_id", nextId++);
            a.put("is_default", mine.isEmpty() ? 1 : 0);
            fill(a, p);
            addresses.add(a);
            return Backend.ok("添加成功", a.getIntValue("address_id"));
        }
        if (a == null || !"3".equals(type) && !"4".equals(type) && !"5".equals(type)) {
            return Backend.fail("地址不存在");
        }
        if ("3".equals(type)) {
            String bad = check(p);
            if (bad != null) {
                return Backend.fail(bad);
            }
            fill(a, p);
            return Backend.ok("修改成功", "");
        }
        if ("4".equals(type)) {
            addresses.remove(a);
            mine.remove(a);
            if (a.getIntValue("is_default") == 1 && !mine.isEmpty()) {
                mine.get(0).put("is_default", 1);
            }
            return Backend.ok("删除成功", a.getIntValue("address_id"));
        }
        for (JSONObject x : mine) {
            x.put("is_default", x == a ? 1 : 0);
        }
        return Backend.ok("设置成功", "");
    }

    /** The first wrong field, or null: all given, and the county in the city in the province. */
    private String check(Map<String, String> p) {
        for (String k : FIELDS) {
            if (Backend.str(p, k).isEmpty() || "null".equals(Backend.str(p, k))) {
                return "请填写完整的收货地址";
            }
        }
        if (!child(Backend.str(p, "provincial_id"), "0")
                || !child(Backend.str(p, "municipality_id"), Backend.str(p, "provincial_id"))
                || !child(Backend.str(p, "county_id"), Backend.str(p, "municipality_id"))) {
            return "所选区域不正确";
        }
        return null;
    }

    private boolean child(String id, String parent) {
        for (int i = 0; i < areas.size(); i++) {
            JSONObject area = areas.getJSONObject(i);
            if (area.getString("area_id").equals(id)) {
                return area.getString("parent_id").equals(parent);
            }
        }
        return false;
    }

    private static void fill(JSONObject a, Map<String, String> p) {
        for (String k : FIELDS) {
            a.put(k, Backend.str(p, k));
        }
    }
}
