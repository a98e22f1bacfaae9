/*
 * Stand-in for the app's server, used by the tests and the start command: the orders area (the
 * user's order list, marking an order paid, refunds).
 *
 * Data file orders.json: "orders" (each with the owner's belroro_id, its fields as the list sends
 * them and its "goods" lines), "shop_telephone" and "refund" (the return address).
 * Orders made by a checkout come in through add(); Orders.of(backend) finds this area.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

class Orders {

    private static final Map<Backend, Orders> AREAS = new WeakHashMap<Backend, Orders>();

    private final Backend backend;
    private final JSONObject data;
    private final List<JSONObject> orders = new ArrayList<JSONObject>();
    private int nextOrderId = 1, nextOrderGoodsId = 1;

    Orders(Backend b) {
        this.backend = b;
        try {
            data = Backend.data("orders");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JSONArray seed = data.getJSONArray("orders");
        for (int i = 0; i < seed.size(); i++) {
            add(seed.getJSONObject(i));
        }
        synchronized (AREAS) {
            AREAS.put(b, this);
        }

        b.post("get_user_order", this::list);
        b.get("pay", this::pay);
        b.post("update_order_refund", this::refund);
        b.post("get_refund_info", this::refundInfo);
    }

    static Orders of(Backend b) {
        synchronized (AREAS) {
            return AREAS.get(b);
        }
    }

    /**
     * Stores an order (unpaid unless it says otherwise) of the user with its belroro_id; gives it
     * and its goods lines their ids. Returns its order_id.
     */
    synchronized int add(JSONObject order) {
        int id = order.containsKey("order_id") ? order.getIntValue("order_id") : nextOrderId;
        nextOrderId = Math.max(nextOrderId, id + 1);
        order.put("order_id", id);
        for (String k : new String[] { "is_payment", "is_shipments", "order_status" }) {
            order.put(k, order.getIntValue(k));
        }
        if (!order.containsKey("shop_telephone")) {
            order.put("shop_telephone", data.getString("shop_telephone"));
        }
        JSONArray goods = order.getJSONArray("goods");
        for (int i = 0; i < goods.size(); i++) {
            JSONObject g = goods.getJSONObject(i);
            int gid = g.containsKey("order_goods_id") ? g.getIntValue("order_goods_id") : nextOrderGoodsId;
            nextOrderGoodsId = Math.max(nextOrderGoodsId, gid + 1);
            g.put("order_goods_id", gid);
            g.put("order_id", id);
            g.put("refund_state", g.getIntValue("refund_state"));
            g.put("agree_refund", g.getIntValue("agree_refund"));
            if (!g.containsKey("fact_pay_money")) {
                g.put("fact_pay_money", amount(g.getString("sales_price"))
                        .multiply(BigDecimal.valueOf(g.getIntValue("sales_number"))).toPlainString());
            }
        }
        orders.add(order);
        return id;
    }

    // ------------------------------------------------------------------ commands

    /** belroro_id -> data [orders, newest first, with goods and trade_state]. */
    synchronized JSONObject list(Map<String, String> p) {
        Account.User u = backend.account.find(p);
        if (u == null) {
            return Backend.fail("用户不存在，请重新登录");
        }
        JSONArray list = new JSONArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject o = orders.get(i);
            if (o.getIntValue("belroro_id") == u.belroroId) {
                o.put("trade_state", state(o));
                list.add(o);
            }
        }
        return Backend.ok("", list);
    }

    /**
     * GET pay: user_id, type, order_no, total_fee, after the payment SDK answered paid. Type "S"
     * marks a goods order paid; another type is handed to the command "pay_<type>" that its area
     * registers.
     */
    synchronized JSONObject pay(Map<String, String> p) {
        String type = Backend.str(p, "type");
        if (!"S".equals(type)) {
            Backend.Command c = backend.gets.get("pay_" + type);
            return c == null ? Backend.failure("支付类型错误") : c.run(p);
        }
        JSONObject o = order(p.get("user_id"), Backend.str(p, "order_no"));
        if (o == null) {
            return Backend.failure("订单不存在");
        }
        if (o.getIntValue("is_payment") == 1) {
            return Backend.failure("订单已付款");
        }
        if (amount(p.get("total_fee")).compareTo(due(o)) != 0) {
            return Backend.failure("支付金额与订单不符");
        }
        o.put("is_payment", 1);
        o.put("fact_total_fee", due(o).toPlainString());
        return Backend.success("支付成功");
    }

    /** belroro_id, order_id, type 1 (whole order) or 2 (order_goods_id), apply_refund_cause. */
    synchronized JSONObject refund(Map<String, String> p) {
        JSONObject o = order(Backend.str(p, "belroro_id"), Backend.str(p, "order_id"));
        if (o == null) {
            return Backend.fail("订单不存在");
        }
        if (o.getIntValue("is_payment") != 1) {
            return Backend.fail("订单未付款，不能退款");
        }
        if (Backend.str(p, "apply_refund_cause").isEmpty()) {
            return Backend.fail("请填写退款原因");
        }
        String type = Backend.str(p, "type");
        JSONArray goods = o.getJSONArray("goods");
        List<JSONObject> lines = new ArrayList<JSONObject>();
        for (int i = 0; i < goods.size(); i++) {
            JSONObject g = goods.getJSONObject(i);
            if (g.getIntValue("refund_state") == 0 && ("1".equals(type)
                    || g.getString("order_goods_id").equals(Backend.str(p, "order_goods_id")))) {
                lines.add(g);
            }
        }
        if (!"1".equals(type) && !"2".equals(type) || lines.isEmpty()) {
            return Backend.fail("没有可退款的商品");
        }
        for (JSONObject g : lines) {
            g.put("refund_state", 1);
            g.put("agree_refund", 0);
            g.put("apply_refund_cause", Backend.str(p, "apply_refund_cause"));
        }
        return Backend.ok("退款请求成功", "");
    }

    /** belroro_id, order_goods_id -> data {refund_address, refund_consignee, refund_telephone}. */
    synchronized JSONObject refundInfo(Map<String, String> p) {
        Account.User u = backend.account.find(p);
        for (JSONObject o : orders) {
            for (Object x : o.getJSONArray("goods")) {
                JSONObject g = (JSONObject) x;
                if (u != null && o.getIntValue("belroro_id") == u.belroroId
                        && g.getString("order_goods_id").equals(Backend.str(p, "order_goods_id"))) {
                    return g.getIntValue("agree_refund") == 1 ? Backend.ok("", data.getJSONObject("refund"))
                            : Backend.fail("商家尚未同意退货");
                }
            }
        }
        return Backend.fail("退货商品不存在");
    }

    // ------------------------------------------------------------------ helpers

    /** The order of the user with this belroro_id, or null. */
    private JSONObject order(String belroroId, String orderId) {
        for (JSONObject o : orders) {
            if (o.getString("belroro_id").equals(belroroId) && o.getString("order_id").equals(orderId)) {
                return o;
            }
        }
        return null;
    }

    /** What is paid: total + postage - red packet. */
    private static BigDecimal due(JSONObject o) {
        return amount(o.getString("order_total_money")).add(amount(o.getString("postage")))
                .subtract(amount(o.getString("red_packet")));
    }

    private static BigDecimal amount(String s) {
        try {
            return new BigDecimal(s == null || s.trim().isEmpty() ? "0" : s.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.valueOf(-1);
        }
    }

    private static String state(JSONObject o) {
        if (o.getIntValue("is_payment") == 0) {
            return "待付款";
        }
        if (o.getIntValue("is_shipments") == 0) {
            return "待发货";
        }
        return o.getIntValue("order_status") == 0 ? "待收货" : "已完成";
    }
}
