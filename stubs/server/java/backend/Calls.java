/*
 * Stand-in for the server's calling area: the callback platform, which in the real
 * service commands the phone switches, only records each user's requested call here; "hangup"
 * ends it. "sms_invite" "sends" the invitation by printing it. GET commands (?cmd=) with
 * user_id (belroro_id) and token (seller_user_id), replies {"success":0|1,"msg":...}.
 */
package backend;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

class Calls {

    private final Backend backend;
    /** The callback in progress, by belroro_id: the number being called. */
    private final Map<Integer, String> active = new HashMap<Integer, String>();

    Calls(Backend b) {
        this.backend = b;
        b.get("call", this::call);
        b.get("hangup", this::hangup);
        b.get("sms_invite", this::smsInvite);
    }

    /** to_number -> the platform calls the user back, then the number. */
    synchronized JSONObject call(Map<String, String> p) {
        Account.User u = user(p);
        if (u == null) {
            return Backend.failure("用户验证失败，请重新登录");
        }
        String to = Backend.str(p, "to_number");
        if (!to.matches("\\d{3,12}")) {
            return Backend.failure("号码格式错误");
        }
        active.put(u.belroroId, to);
        System.out.println("[backend] callback " + u.phone + " -> " + to);
        return Backend.success("正在回拨" + u.phone + "，接通后将为您呼叫" + to);
    }

    synchronized JSONObject hangup(Map<String, String> p) {
        Account.User u = user(p);
        if (u == null) {
            return Backend.failure("用户验证失败，请重新登录");
        }
        String to = active.remove(u.belroroId);
        if (to == null) {
            return Backend.failure("当前没有通话");
        }
        return Backend.success("已挂断与" + to + "的通话");
    }

    /** to_number -> an invitation SMS with the user's download link. */
    JSONObject smsInvite(Map<String, String> p) {
        Account.User u = user(p);
        if (u == null) {
            return Backend.failure("用户验证失败，请重新登录");
        }
        String to = Backend.str(p, "to_number").replaceAll("[^0-9]", "");
        if (!to.matches("1\\d{10}")) {
            return Backend.failure("请选择手机号码");
        }
        System.out.println("[backend] SMS to " + to + ": " + u.phone + "邀请您使用，下载：/Public/app_download/sid/"
                + Backend.str(p, "agent_id") + "/belroro_id/" + u.belroroId);
        return Backend.success("邀请短信已发送");
    }

    /** The user of user_id (belroro_id) whose token (seller_user_id) matches, or null. */
    private Account.User user(Map<String, String> p) {
        Map<String, String> q = new HashMap<String, String>();
        q.put("belroro_id", Backend.str(p, "user_id"));
        Account.User u = backend.account.find(q);
        return u != null && Backend.str(p, "token").equals(String.valueOf(u.sellerUserId)) ? u : null;
    }
}
