/*
 * Stand-in for the app's server, used by the tests and the start command: the account area
 * (SMS codes, register, login, password change/reset) and the discover items.
 *
 * Seed sections of backend.json: "users" (phone, password in plain text, belroro_id,
 * seller_user_id, optional nickname) and "discovery" (the get_discovery_item reply fields).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Account {

    /** get_rcode types: 1 register, 2 reset password, 4 verify the withdraw account. */
    static final String REGISTER = "1", RESET = "2", WITHDRAW = "4";
    /** A code is valid for 10 minutes and only once. */
    static final long CODE_TTL_MS = 10 * 60 * 1000L;

    static class User {
        String phone;
        String pwdMd5;
        int belroroId;
        int sellerUserId;
        String referrer = "";
        String nickname = "";
    }

    static class Sms {
        String type, code, randId;
        long expires;
    }

    private final Backend backend;
    private final Map<String, User> byPhone = new LinkedHashMap<String, User>();
    /** Codes waiting to be used, by type + ":" + phone. */
    private final Map<String, Sms> codes = new HashMap<String, Sms>();
    /** The last code sent to each phone (test hook). */
    private final Map<String, String> lastCodes = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private int nextBelroroId = 10001, nextSellerUserId = 5001;

    Account(Backend b) {
        this.backend = b;
        JSONArray users = b.seed.getJSONArray("users");
        for (int i = 0; users != null && i < users.size(); i++) {
            JSONObject u = users.getJSONObject(i);
            User user = newUser(u.getString("phone"), md5(u.getString("password")),
                    u.getInteger("belroro_id"), u.getInteger("seller_user_id"));
            user.nickname = u.getString("nickname") == null ? "" : u.getString("nickname");
        }

        b.post("get_rcode", this::getRcode);
        b.post("app_register", this::register);
        b.post("app_login", this::login);
        b.post("app_modify_pwd", this::modifyPwd);
        b.post("app_reset_pwd", this::resetPwd);
        b.get("get_discovery_item", this::discovery);
    }

    // ------------------------------------------------------------------ commands

    /** phone, type -> {"error":0,"msg":"验证码已发送","data":"<rand_id>"}. */
    synchronized JSONObject getRcode(Map<String, String> p) {
        String phone = Backend.str(p, "phone");
        String type = Backend.str(p, "type");
        if (!isPhone(phone)) {
            return Backend.fail("请输入正确的手机号码");
        }
        if (REGISTER.equals(type)) {
            if (byPhone.containsKey(phone)) {
                return Backend.fail("该手机号码已注册");
            }
        } else if (RESET.equals(type)) {
            if (!byPhone.containsKey(phone)) {
                return Backend.fail("该手机号码未注册");
            }
        } else if (!WITHDRAW.equals(type)) {
            return Backend.fail("验证码类型错误");
        }
        Sms sms = new Sms();
        sms.type = type;
        sms.code = String.format("%06d", random.nextInt(1000000));
        sms.randId = Long.toString(System.currentTimeMillis() % 100000000L * 100 + random.nextInt(100));
        sms.expires = System.currentTimeMillis() + CODE_TTL_MS;
        codes.put(type + ":" + phone, sms);
        lastCodes.put(phone, sms.code);
        // The code is only printed to standard output here; no SMS is sent, although the reply
        // says it was. Tests read the code back through lastCode.
        System.out.println("[backend] SMS to " + phone + ": 您的验证码是" + sms.code + "，10分钟内有效。");
        return Backend.ok("验证码已发送", sms.randId);
    }

    /** phone, pwd (md5), rand_id, rcode, referrer -> data {phone, belroro_id, seller_user_id}. */
    synchronized JSONObject register(Map<String, String> p) {
        String phone = Backend.str(p, "phone");
        String pwd = Backend.str(p, "pwd");
        String referrer = Backend.str(p, "referrer");
        if (!isPhone(phone)) {
            return Backend.fail("请输入正确的手机号码");
        }
        if (byPhone.containsKey(phone)) {
            return Backend.fail("该手机号码已注册");
        }
        if (!isMd5(pwd)) {
            return Backend.fail("密码格式错误");
        }
        if (!referrer.isEmpty() && (referrer.equals(phone) || !byPhone.containsKey(referrer))) {
            return Backend.fail("推荐人手机号码不存在");
        }
        String bad = useCode(REGISTER, phone, p);
        if (bad != null) {
            return Backend.fail(bad);
        }
        User u = newUser(phone, pwd.toLowerCase(), null, null);
        u.referrer = referrer;
        return Backend.ok("注册成功", userData(u));
    }

    /** phone, pwd (md5) -> data {phone, belroro_id, seller_user_id}. */
    synchronized JSONObject login(Map<String, String> p) {
        String phone = Backend.str(p, "phone");
        User u = byPhone.get(phone);
        if (u == null) {
            return Backend.fail("该手机号码未注册");
        }
        if (!u.pwdMd5.equalsIgnoreCase(Backend.str(p, "pwd"))) {
            return Backend.fail("密码错误");
        }
        return Backend.ok("登录成功", userData(u));
    }

    /** oldpwd, newpwd (md5) and the default phone/seller_user_id -> data "". */
    synchronized JSONObject modifyPwd(Map<String, String> p) {
        User u = find(p);
        if (u == null) {
            return Backend.fail("用户不存在，请重新登录");
        }
        if (!u.pwdMd5.equalsIgnoreCase(Backend.str(p, "oldpwd"))) {
            return Backend.fail("原密码错误");
        }
        String newpwd = Backend.str(p, "newpwd");
        if (!isMd5(newpwd)) {
            return Backend.fail("新密码格式错误");
        }
        u.pwdMd5 = newpwd.toLowerCase();
        return Backend.ok("密码修改成功", "");
    }

    /** phone, newpwd (md5), rand_id, rcode -> data "". */
    synchronized JSONObject resetPwd(Map<String, String> p) {
        String phone = Backend.str(p, "phone");
        User u = byPhone.get(phone);
        if (u == null) {
            return Backend.fail("该手机号码未注册");
        }
        String newpwd = Backend.str(p, "newpwd");
        if (!isMd5(newpwd)) {
            return Backend.fail("新密码格式错误");
        }
        String bad = useCode(RESET, phone, p);
        if (bad != null) {
            return Backend.fail(bad);
        }
        u.pwdMd5 = newpwd.toLowerCase();
        return Backend.ok("密码重置成功", "");
    }

    /**
     * GET get_discovery_item -> {"success":1,"msg":"","tyep":...,"items":[{type,icon_url,name,url}]}
     * (or "url" when tyep is "url"), copied from the seed's "discovery" section.
     */
    JSONObject discovery(Map<String, String> p) {
        JSONObject d = backend.seed.getJSONObject("discovery");
        if (d == null) {
            return Backend.failure("暂无发现内容");
        }
        JSONObject r = Backend.success("");
        r.putAll(d);
        return r;
    }

    // ------------------------------------------------------------------ shared with other areas

    /**
     * The caller of a POST command: by seller_user_id, then belroro_id, then phone. The pwd is
     * not checked: the app keeps sending the old one after app_modify_pwd.
     */
    synchronized User find(Map<String, String> p) {
        String seller = Backend.str(p, "seller_user_id");
        String belroro = Backend.str(p, "belroro_id");
        for (User u : byPhone.values()) {
            if (!seller.isEmpty() && seller.equals(String.valueOf(u.sellerUserId))) {
                return u;
            }
        }
        for (User u : byPhone.values()) {
            if (!belroro.isEmpty() && belroro.equals(String.valueOf(u.belroroId))) {
                return u;
            }
        }
        return byPhone.get(Backend.str(p, "phone"));
    }

    synchronized List<User> users() {
        return new ArrayList<User>(byPhone.values());
    }

    // ------------------------------------------------------------------ test hooks

    synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    synchronized void addUser(String phone, String password) {
        User u = byPhone.get(phone);
        if (u == null) {
            newUser(phone, md5(password), null, null);
        } else {
            u.pwdMd5 = md5(password);
        }
    }

    synchronized boolean checkPassword(String phone, String password) {
        User u = byPhone.get(phone);
        return u != null && u.pwdMd5.equalsIgnoreCase(md5(password));
    }

    // ------------------------------------------------------------------ helpers

    private User newUser(String phone, String pwdMd5, Integer belroroId, Integer sellerUserId) {
        User u = new User();
        u.phone = phone;
        u.pwdMd5 = pwdMd5;
        u.belroroId = belroroId != null ? belroroId : nextBelroroId;
        u.sellerUserId = sellerUserId != null ? sellerUserId : nextSellerUserId;
        nextBelroroId = Math.max(nextBelroroId, u.belroroId + 1);
        nextSellerUserId = Math.max(nextSellerUserId, u.sellerUserId + 1);
        byPhone.put(phone, u);
        return u;
    }

    /** Checks rcode and rand_id against the pending code of this type; uses it up on success. */
    String useCode(String type, String phone, Map<String, String> p) {
        Sms sms = codes.get(type + ":" + phone);
        if (sms == null) {
            return "请先获取验证码";
        }
        if (System.currentTimeMillis() > sms.expires) {
            codes.remove(type + ":" + phone);
            return "验证码已过期，请重新获取";
        }
        if (!sms.code.equals(Backend.str(p, "rcode"))) {
            return "验证码错误";
        }
        if (!sms.randId.equals(Backend.str(p, "rand_id"))) {
            return "验证码已失效，请重新获取";
        }
        codes.remove(type + ":" + phone);
        return null;
    }

    private static JSONObject userData(User u) {
        JSONObject d = new JSONObject(true);
        d.put("phone", u.phone);
        d.put("belroro_id", u.belroroId);
        d.put("seller_user_id", u.sellerUserId);
        return d;
    }

    private static boolean isPhone(String s) {
        return s.matches("1\\d{10}");
    }

    private static boolean isMd5(String s) {
        return s.matches("[0-9a-fA-F]{32}");
    }

    /** Lowercase hex MD5 of the UTF-8 text, as the app's MD5.getMD5 sends it. */
    static String md5(String s) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : h) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
