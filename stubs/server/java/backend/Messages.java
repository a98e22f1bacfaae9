/*
 * Stand-in for the app's server, used by the tests and the start command: the user's messages.
 * Data file messages.json: "messages" (msg_id, title, content, add_time in seconds, and "phone"
 * for a message to one user; without it the message is for everyone).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Map;

class Messages {

    private final Backend backend;
    private final JSONArray messages;

    Messages(Backend b) throws IOException {
        this.backend = b;
        this.messages = Backend.data("messages").getJSONArray("messages");
        b.post("get_user_message", this::messages);
    }

    /** belroro_id -> data [{msg_id, title, content, add_time}] of this user, newest first. */
    JSONObject messages(Map<String, String> p) {
        Account.User u = backend.account.find(p);
        if (u == null) {
            return Backend.fail("用户不存在，请重新登录");
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < messages.size(); i++) {
            JSONObject m = messages.getJSONObject(i);
            if (m.getString("phone") == null || m.getString("phone").equals(u.phone)) {
                JSONObject row = new JSONObject(true);
                row.putAll(m);
                row.remove("phone");
                list.add(0, row);
            }
        }
        return Backend.ok("", list);
    }
}
