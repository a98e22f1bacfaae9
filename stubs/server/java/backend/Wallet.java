/*
 * Stand-in for the app's server, the wallet area: daily sign-in, red packets, call credit
 * (prepaid cards, online recharge orders, get_balance), commission and withdrawals.
 *
 * Data file wallet.json: "sign_in_money", "recharge_amounts" and "recharge_days" (online
 * recharge orders, paid through the orders area's pay command with type R), "cards" (card_id,
 * card_pwd, money, days of validity), "red_packets" (times in unix seconds) and "purses" by
 * phone (money, valid_days from today, withdraw account with state, commission records
 * "divide" with the phone they came "from").
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Wallet {

    /** Withdraw account states: none, under review, bound (verified), refused. */
    static final int NONE = -1, REVIEW = 0, BOUND = 1, REFUSED = 2;

    static class Purse {
        BigDecimal money = BigDecimal.ZERO.setScale(2);
        LocalDate validUntil;
        LocalDate signDay;
        int redPacket;
        final Set<Integer> received = new HashSet<Integer>();
        String account = "", username = "";
        int state = NONE;
        final List<JSONObject> divide = new ArrayList<JSONObject>();
        final List<JSONObject> withdrawals = new ArrayList<JSONObject>();
    }

    private final Backend backend;
    private final JSONObject data;
    private final Map<Integer, Purse> purses = new HashMap<Integer, Purse>();
    private final Set<String> usedCards = new HashSet<String>();
    /** Online recharge orders by order_id: belroro_id, total_fee, paid. */
    private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
    private int nextOrder = 1;

    Wallet(Backend b) throws IOException {
        this.backend = b;
        this.data = Backend.data("wallet");

        b.post("app_sign_in", this::signIn);
        b.post("get_red_packet", this::redPackets);
        b.post("get_receive_red_packet", this::receiveRedPacket);
        b.post("get_user_red_packet", this::userRedPacket);
        b.post("spend_red_packet", this::spendRedPacket);
        b.post("app_recharge", this::recharge);
        b.post("insert_recharge_order", this::rechargeOrder);
        b.get("pay_R", this::payRecharge);
        b.get("get_balance", this::balance);
        b.post("get_user_divide", this::divide);
        b.post("app_set_withdraw_account", this::setWithdrawAccount);
        b.post("app_user_withdraw", this::withdraw);
        b.post("app_user_withdraw_list", this::withdrawList);
    }

    // ------------------------------------------------------------------ sign-in, red packets

    /** belroro_id -> data: the credit granted; once per calendar day. */
    synchronized JSONObject signIn(Map<String, String> p) {
        Purse w = purse(p);
        if (w == null) {
            return Backend.fail("用户不存在，请重新登录");
        }
        if (LocalDate.now().equals(w.signDay)) {
            return Backend.fail("今天已经签过到了");
        }
        w.signDay = LocalDate.now();
        BigDecimal gift = new BigDecimal(data.getString("sign_in_money"));
        w.money = w.money.add(gift);
        return Backend.ok("签到成功", gift.toPlainString());
    }

    /** belroro_id -> data {receive: "[{red_packet_id}]" (a string), red_packet: [...]}. */
    synchronized JSONObject redPackets(Map<String, String> p) {
        Purse w = purse(p);
        if (w == null) {
            return Backend.fail("用户不存在，请重新登录");
        }
        JSONArray receive = new JSONArray();
        for (Integer id : w.received) {
            receive.add(new JSONObject().fluentPut("red_packet_id", id));
        }
        JSONObject d = new JSONObject(true);
        d.put("receive", w.received.isEmpty() ? "" : receive.toJSONString());
        d.put("red_packet", data.getJSONArray("red_packets"));
        return Backend.ok("", d);
    }

    /** belroro_id, red_packet_id -> data: the id; one claim per packet within its time. */
    synchronized JSONObject receiveRedPacket(Map<String, String> p) {
        Purse w = purse(p);
        if (w == null) {
            return Backend.fail("用户不存在，请重新登录");
        }
        JSONObject packet = null;
        for (Object o : data.getJSONArray("red_packets")) {
            if (((JSONObject) o).getString("red_packet_id").equals(Backend.str(p, "red_packet_id"))) {
                packet = (JSONObject) o;
            }
        }
        if (packet == null) {
            return Backend.fail("红包不存在");
        }
        long now = System.currentTimeMillis() / 1000;
        if (now < packet.getLongValue("begin_time") || now > packet.getLongValue("end_time")) {
            return Backend.fail("不在红包领取时间内");
        }
        if (!w.received.add(packet.getInteger("red_packet_id"))) {
            return Backend.fail("您已经领取过这个红包了");
        }
        w.redPacket += packet.getIntValue("red_packet_size");
        return Backend.ok("领取成功", packet.getInteger("red_packet_id"));
    }

    /** belroro_id -> data {red_packet: yuan}. */
    synchronized JSONObject userRedPacket(Map<String, String> p) {
        Purse w = purse(p);
        if (w == null) {
            return Backend.fail("用户不存在，请重新登录");
        }
        return Backend.ok("", new JSONObject().fluentPut("red_packet", w.redPacket));
    }

    /** Not the app's: the goods area's checkout takes red_packet yuan from the balance. */
    synchronized JSONObject spendRedPacket(Map<String, String> p) {
        Purse w = purse(p);
        int yuan = parseInt(Backend.str(p, "red_packet"));
        if (w == null || yuan < 0 || yuan > w.redPacket) {
            return Backend.fail("红包余额不足");
        }
        w.redPacket -= yuan;
        return Backend.ok("", w.redPacket);
    }

    // ------------------------------------------------------------------ call credit

    /** type 1, card_id, card_pwd, phone (the account credited) -> data: the message shown. */
    synchronized JSONObject recharge(Map<String, String> p) {
        if (!"1".equals(Backend.str(p, "type"))) {
            return Backend.fail("不支持的充值方式");
        }
        Map<String, String> who = new HashMap<String, String>();
        who.put("phone", Backend.str(p, "phone"));
        Purse w = purse(who);
        if (w == null) {
            return Backend.fail("充值账号不存在");
        }
        String id = Backend.str(p, "card_id");
        for (Object o : data.getJSONArray("cards")) {
            JSONObject card = (JSONObject) o;
            if (!card.getString("card_id").equals(id)) {
                continue;
            }
            if (!card.getString("card_pwd").equals(Backend.str(p, "card_pwd"))) {
                break;
            }
            if (!usedCards.add(id)) {
                return Backend.fail("该充值卡已被使用");
            }
            BigDecimal money = card.getBigDecimal("money");
            w.money = w.money.add(money);
            w.validUntil = validFrom(w).plusDays(card.getIntValue("days"));
            return Backend.ok("", "充值成功，到账" + money.toPlainString() + "元，余额" + w.money.toPlainString() + "元");
        }
        return Backend.fail("卡号或密码错误");
    }

    /** total_fee (one of recharge_amounts) -> data {order_id, total_fee}: an unpaid order. */
    synchronized JSONObject rechargeOrder(Map<String, String> p) {
        Purse w = purse(p);
        if (w == null) {
            return Backend.fail("用户不存在，请重新登录");
        }
        String fee = Backend.str(p, "total_fee");
        if (!data.getJSONArray("recharge_amounts").contains(parseInt(fee))) {
            return Backend.fail("充值金额错误");
        }
        JSONObject order = new JSONObject(true);
        order.put("order_id", String.format("R%s%04d", LocalDate.now().toString().replace("-", ""), nextOrder++));
        order.put("total_fee", fee);
        order.put("belroro_id", backend.account.find(p).belroroId);
        order.put("paid", false);
        orders.put(order.getString("order_id"), order);
        JSONObject d = new JSONObject(true);
        d.put("order_id", order.getString("order_id"));
        d.put("total_fee", fee);
        return Backend.ok("", d);
    }

    /**
     * GET pay with type R (handed on by the orders area): user_id, token, order_no, total_fee.
     * Marks the user's recharge order paid and credits the call balance with recharge_days of
     * validity.
     */
    synchronized JSONObject payRecharge(Map<String, String> p) {
        Map<String, String> who = new HashMap<String, String>();
        who.put("belroro_id", Backend.str(p, "user_id"));
        who.put("seller_user_id", Backend.str(p, "token"));
        Account.User u = backend.account.find(who);
        JSONObject order = orders.get(Backend.str(p, "order_no"));
        if (u == null || order == null || order.getIntValue("belroro_id") != u.belroroId) {
            return Backend.failure("订单不存在");
        }
        if (order.getBooleanValue("paid")) {
            return Backend.failure("订单已付款");
        }
        BigDecimal fee = new BigDecimal(order.getString("total_fee"));
        try {
            if (new BigDecimal(Backend.str(p, "total_fee")).compareTo(fee) != 0) {
                return Backend.failure("支付金额与订单不符");
            }
        } catch (NumberFormatException e) {
            return Backend.failure("支付金额与订单不符");
        }
        order.put("paid", true);
        Purse w = purse(u);
        w.money = w.money.add(fee);
        w.validUntil = validFrom(w).plusDays(data.getIntValue("recharge_days"));
        return Backend.success("充值成功");
    }

    /** GET user_id, token -> top level account, balance, status, timelimit. */
    synchronized JSONObject balance(Map<String, String> p) {
        Map<String, String> who = new HashMap<String, String>();
        who.put("belroro_id", Backend.str(p, "user_id"));
        who.put("seller_user_id", Backend.str(p, "token"));
        Account.User u = backend.account.find(who);
        if (u == null) {
            return Backend.failure("用户不存在，请重新登录");
        }
        Purse w = purse(u);
        JSONObject r = Backend.success("");
        r.put("account", u.phone);
        r.put("balance", w.money.toPlainString());
        r.put("status", w.validUntil == null ? "未开通" : w.validUntil.isBefore(LocalDate.now()) ? "已过期" : "正常");
        r.put("timelimit", w.validUntil == null ? "无" : w.validUntil.toString());
        return r;
    }

    // ------------------------------------------------------------------ commission, withdrawals

    /**
     * belroro_id -> data {gain_total_amount, contribute_total_amount, balance, parent_1n..3n
     * (team by referrer levels), parent {name, phone} or null, account {account, username,
     * state} or null, divide [{order_id, ivide_total_money, parent_level, ivide_money}]}.
     */
    synchronized JSONObject divide(Map<String, String> p) {
        Account.User u = backend.account.find(p);
        if (u == null) {
            return Backend.fail("用户不存在，请重新登录");
        }
        Purse w = purse(u);
        List<Account.User> users = backend.account.users();
        JSONObject d = new JSONObject(true);
        d.put("gain_total_amount", gain(w).toPlainString());
        BigDecimal contributed = BigDecimal.ZERO.setScale(2);
        for (Account.User other : users) {
            for (JSONObject c : purse(other).divide) {
                if (u.phone.equals(c.getString("from"))) {
                    contributed = contributed.add(c.getBigDecimal("ivide_money"));
                }
            }
        }
        d.put("contribute_total_amount", contributed.toPlainString());
        d.put("balance", gain(w).subtract(withdrawn(w)).toPlainString());
        Set<String> level = new HashSet<String>();
        level.add(u.phone);
        for (int n = 1; n <= 3; n++) {
            Set<String> next = new HashSet<String>();
            for (Account.User other : users) {
                if (level.contains(other.referrer)) {
                    next.add(other.phone);
                }
            }
            d.put("parent_" + n + "n", next.size());
            level = next;
        }
        JSONObject parent = null;
        for (Account.User other : users) {
            if (other.phone.equals(u.referrer)) {
                parent = new JSONObject(true).fluentPut("name", other.nickname).fluentPut("phone", other.phone);
            }
        }
        d.put("parent", parent);
        d.put("account", w.state == NONE ? null : new JSONObject(true).fluentPut("account", w.account)
                .fluentPut("username", w.username).fluentPut("state", w.state));
        d.put("divide", w.divide);
        return Backend.ok("", d);
    }

    /**
     * clientPost belroro_id, account, username, type (1 bind, 2 change), rand_id, rcode, phone
     * (a get_rcode type 4 code) -> the account is stored under review.
     */
    synchronized JSONObject setWithdrawAccount(Map<String, String> p) {
        Purse w = purse(p);
        if (w == null) {
            return Backend.fail("用户不存在，请重新登录");
        }
        String type = Backend.str(p, "type");
        if ("1".equals(type) ? w.state != NONE : !"2".equals(type) || w.state == NONE) {
            return Backend.fail("1".equals(type) ? "已绑定提现账户" : "请先绑定提现账户");
        }
        if (Backend.str(p, "account").isEmpty() || Backend.str(p, "username").isEmpty()) {
            return Backend.fail("账号和姓名不能为空");
        }
        String bad = backend.account.useCode(Account.WITHDRAW, Backend.str(p, "phone"), p);
        if (bad != null) {
            return Backend.fail(bad);
        }
        w.account = Backend.str(p, "account");
        w.username = Backend.str(p, "username");
        w.state = REVIEW;
        return Backend.ok("提交成功，正在审核", "");
    }

    /** belroro_id, amount (at least 10, within the commission balance) -> a pending withdrawal. */
    synchronized JSONObject withdraw(Map<String, String> p) {
        Purse w = purse(p);
        if (w == null) {
            return Backend.fail("用户不存在，请重新登录");
        }
        if (w.state != BOUND) {
            return Backend.fail("提现账户尚未通过审核");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(Backend.str(p, "amount")).setScale(2, BigDecimal.ROUND_DOWN);
        } catch (NumberFormatException e) {
            return Backend.fail("金额错误");
        }
        if (amount.compareTo(BigDecimal.TEN) < 0) {
            return Backend.fail("金额不能低于10元");
        }
        if (amount.compareTo(gain(w).subtract(withdrawn(w))) > 0) {
            return Backend.fail("可提现余额不足");
        }
        JSONObject r = new JSONObject(true);
        r.put("amount", amount.toPlainString());
        r.put("withdraw_account", w.account);
        r.put("is_complete", 0);
        r.put("complete_time", "");
        r.put("add_time", System.currentTimeMillis() / 1000);
        w.withdrawals.add(0, r);
        return Backend.ok("申请提现成功", "");
    }

    /** belroro_id, start_item, length -> data: the withdrawals, newest first. */
    synchronized JSONObject withdrawList(Map<String, String> p) {
        Purse w = purse(p);
        if (w == null) {
            return Backend.fail("用户不存在，请重新登录");
        }
        int from = Math.min(Math.max(parseInt(Backend.str(p, "start_item")), 0), w.withdrawals.size());
        int to = Math.min(from + Math.max(parseInt(Backend.str(p, "length")), 0), w.withdrawals.size());
        return Backend.ok("", new JSONArray(new ArrayList<Object>(w.withdrawals.subList(from, to))));
    }

    // ------------------------------------------------------------------ helpers

    private Purse purse(Map<String, String> p) {
        Account.User u = backend.account.find(p);
        return u == null ? null : purse(u);
    }

    /** The user's purse, made from the data file's "purses" entry of the phone on first use. */
    private Purse purse(Account.User u) {
        Purse w = purses.get(u.belroroId);
        if (w != null) {
            return w;
        }
        w = new Purse();
        purses.put(u.belroroId, w);
        JSONObject seed = data.getJSONObject("purses").getJSONObject(u.phone);
        if (seed != null) {
            w.money = seed.getBigDecimal("money").setScale(2);
            w.validUntil = seed.containsKey("valid_days") ? LocalDate.now().plusDays(seed.getIntValue("valid_days")) : null;
            JSONObject a = seed.getJSONObject("account");
            if (a != null) {
                w.account = a.getString("account");
                w.username = a.getString("username");
                w.state = a.getIntValue("state");
            }
            for (int i = 0; seed.containsKey("divide") && i < seed.getJSONArray("divide").size(); i++) {
                w.divide.add(seed.getJSONArray("divide").getJSONObject(i));
            }
        }
        return w;
    }

    /** Added validity starts at today, or at the end of a validity still running. */
    private static LocalDate validFrom(Purse w) {
        return w.validUntil == null || w.validUntil.isBefore(LocalDate.now()) ? LocalDate.now() : w.validUntil;
    }

    private static BigDecimal gain(Purse w) {
        BigDecimal sum = BigDecimal.ZERO.setScale(2);
        for (JSONObject c : w.divide) {
            sum = sum.add(c.getBigDecimal("ivide_money"));
        }
        return sum;
    }

    private static BigDecimal withdrawn(Purse w) {
        BigDecimal sum = BigDecimal.ZERO.setScale(2);
        for (JSONObject r : w.withdrawals) {
            sum = sum.add(r.getBigDecimal("amount"));
        }
        return sum;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
