/*
 * Stand-in for the app's server, used by the tests and the start command: the lottery area (the
 * prizes on offer, the shake draw, the prize's order that pays the postage only, the user's
 * lottery orders and the payment of their postage).
 *
 * Data file lottery.json: "goods" (the prizes, fields of the app's entry Lottery plus
 * goods_stock_name and "stock", how many can still be won), "chance" (of a win per draw),
 * "period_hours" (one draw per user and period), "services" (the seller's phone) and "orders"
 * (lottery orders already made, oldest first, with the keys get_lottery_order answers).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Lottery {

    /** The area of the backend started last (test hook). */
    private static Lottery current;

    private final Backend backend;
    private final JSONObject data;
    private final JSONArray goods;
    private final long periodMs;
    private double chance;
    private final Random random = new Random();
    /** The period of each user's last draw, by belroro_id. */
    private final Map<Integer, Long> drawn = new HashMap<Integer, Long>();
    /** Won prizes not ordered yet: {belroro_id, lottery_id}. */
    private final List<int[]> prizes = new ArrayList<int[]>();
    private final List<JSONObject> orders = new ArrayList<JSONObject>();
    private int nextOrderId = 700001;

    Lottery(Backend b) throws IOException {
        this.backend = b;
        this.data = Backend.data("lottery");
        this.goods = data.getJSONArray("goods");
        this.chance = data.getDoubleValue("chance");
        this.periodMs = data.getLongValue("period_hours") * 3600 * 1000;
        JSONArray seeded = data.getJSONArray("orders");
        for (int i = seeded.size() - 1; i >= 0; i--) {
            orders.add(seeded.getJSONObject(i));
        }
        nextOrderId += seeded.size();
        b.post("get_lottery_goods", this::goods);
        b.post("lottery_shake", this::shake);
        b.post("lottery_insert_order", this::insertOrder);
        b.post("get_lottery_order", this::orders);
        b.get("pay_P", this::pay);
        current = this;
    }

    /** Test hook: the chance of a win per draw (0 never, 1 always). */
    public static void setChance(double chance) {
        current.chance = chance;
    }

    // ------------------------------------------------------------------ commands

    /** belroro_id -> data [Lottery] of the prizes that can still be won. */
    synchronized JSONObject goods(Map<String, String> p) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < goods.size(); i++) {
            if (goods.getJSONObject(i).getIntValue("stock") > 0) {
                list.add(goods.getJSONObject(i));
            }
        }
        return Backend.ok("", list);
    }

    /** belroro_id -> data {is_win:1, Lottery fields} or {is_win:0}; once per period. */
    synchronized JSONObject shake(Map<String, String> p) {
        Account.User u = backend.account.find(p);
        if (u == null) {
            return Backend.fail("用户不存在，请重新登录");
        }
        long period = System.currentTimeMillis() / periodMs;
        Long last = drawn.get(u.belroroId);
        if (last != null && last == period) {
            return Backend.fail("本期已经摇过了，请下期再来");
        }
        drawn.put(u.belroroId, period);
        List<JSONObject> left = new ArrayList<JSONObject>();
        for (int i = 0; i < goods.size(); i++) {
            if (goods.getJSONObject(i).getIntValue("stock") > 0) {
                left.add(goods.getJSONObject(i));
            }
        }
        JSONObject r = new JSONObject(true);
        if (left.isEmpty() || random.nextDouble() >= chance) {
            r.put("is_win", 0);
            return Backend.ok("很遗憾，没有摇中，下期再来吧", r);
        }
        JSONObject prize = left.get(random.nextInt(left.size()));
        prize.put("stock", prize.getIntValue("stock") - 1);
        prizes.add(new int[] { u.belroroId, prize.getIntValue("lottery_id") });
        r.put("is_win", 1);
        r.putAll(prize);
        return Backend.ok("恭喜你摇中了" + prize.getString("goods_name"), r);
    }

    /**
     * belroro_id, lottery_id, consignee, telephone, address, provincial_id -> data {order_id}.
     * The order is the postage only, which the server's own get_order_postage computes.
     */
    synchronized JSONObject insertOrder(Map<String, String> p) {
        Account.User u = backend.account.find(p);
        if (u == null) {
            return Backend.fail("用户不存在，请重新登录");
        }
        int lotteryId = parseInt(Backend.str(p, "lottery_id"));
        int[] prize = null;
        for (int[] x : prizes) {
            if (x[0] == u.belroroId && x[1] == lotteryId) {
                prize = x;
                break;
            }
        }
        if (prize == null) {
            return Backend.fail("您没有可领取的该奖品");
        }
        if (Backend.str(p, "consignee").isEmpty() || Backend.str(p, "telephone").isEmpty()
                || Backend.str(p, "address").isEmpty()) {
            return Backend.fail("请完善收货地址");
        }
        JSONObject g = prize(lotteryId);
        Backend.Command postage = backend.posts.get("get_order_postage");
        Map<String, String> q = new HashMap<String, String>(p);
        q.put("goods_info", g.getString("goods_id") + ":1");
        JSONObject fee = postage == null ? Backend.fail("运费计算失败") : postage.run(q);
        if (fee.getIntValue("error") != 0) {
            return fee;
        }
        prizes.remove(prize);
        JSONObject o = new JSONObject(true);
        o.put("belroro_id", u.belroroId);
        o.put("order_id", String.valueOf(nextOrderId++));
        o.put("is_payment", "0");
        o.put("consignee", Backend.str(p, "consignee"));
        o.put("telephone", Backend.str(p, "telephone"));
        o.put("address", Backend.str(p, "address"));
        o.put("total_fee", fee.getJSONObject("data").getString("postage"));
        o.put("shipments_type", "");
        o.put("tracking_number", "");
        o.put("market_price", g.getString("market_price"));
        o.put("goods_img", g.getString("goods_home_img"));
        o.put("add_time", String.valueOf(System.currentTimeMillis() / 1000));
        o.put("goods_name", g.getString("goods_name"));
        o.put("goods_stock_name", g.getString("goods_stock_name"));
        o.put("services", data.getString("services"));
        orders.add(0, o);
        JSONObject r = new JSONObject(true);
        r.put("order_id", o.getString("order_id"));
        return Backend.ok("下单成功", r);
    }

    /** belroro_id -> data [order], newest first; is_payment "0" unpaid, "1" paid (claimed). */
    synchronized JSONObject orders(Map<String, String> p) {
        Account.User u = backend.account.find(p);
        if (u == null) {
            return Backend.fail("用户不存在，请重新登录");
        }
        JSONArray list = new JSONArray();
        for (JSONObject o : orders) {
            if (o.getIntValue("belroro_id") == u.belroroId) {
                list.add(o);
            }
        }
        return Backend.ok("", list);
    }

    /**
     * GET pay, type "P" (the payment's notice, handed on by the orders area): user_id, order_no,
     * total_fee -> the lottery order's postage is paid, the prize claimed.
     */
    synchronized JSONObject pay(Map<String, String> p) {
        for (JSONObject o : orders) {
            if (o.getString("order_id").equals(Backend.str(p, "order_no"))
                    && o.getString("belroro_id").equals(Backend.str(p, "user_id"))) {
                if ("1".equals(o.getString("is_payment"))) {
                    return Backend.failure("订单已付款");
                }
                try {
                    if (new BigDecimal(Backend.str(p, "total_fee")).compareTo(new BigDecimal(o.getString("total_fee"))) != 0) {
                        return Backend.failure("支付金额与订单不符");
                    }
                } catch (NumberFormatException e) {
                    return Backend.failure("支付金额与订单不符");
                }
                o.put("is_payment", "1");
                return Backend.success("支付成功");
            }
        }
        return Backend.failure("订单不存在");
    }

    // ------------------------------------------------------------------ helpers

    private JSONObject prize(int lotteryId) {
        for (int i = 0; i < goods.size(); i++) {
            if (goods.getJSONObject(i).getIntValue("lottery_id") == lotteryId) {
                return goods.getJSONObject(i);
            }
        }
        return null;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
