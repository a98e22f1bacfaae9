/*
 * Stand-in for the app's server (http://203.0.113.10/wx3api/), used by the tests and the start
 * command. It is compiled with the tests, never into the app.
 *
 * Backend is the core: an HTTP server on 127.0.0.1, the two command registries and the reply
 * helpers. Each area of the API (Account, Shop, Orders, Calls...) is one class whose
 * constructor registers its commands here; see the AREAS list in the constructor.
 *
 * Transports:
 *   POST /wx3api/<cmd>.php   form body, UTF-8, last value of a repeated key wins.
 *                            Reply {"error":0|1,"msg":"...","data":...}
 *   GET  /wx3api/?cmd=<cmd>&k=v...
 *                            Reply {"success":1,...} or {"success":0,"msg":"..."}
 * Every reply is HTTP 200 with a single JSON object (the app reads nothing else).
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Backend {

    /** One command: gets the request values (last value of each key), returns the whole reply. */
    public interface Command {
        JSONObject run(Map<String, String> p);
    }

    /** The API path; the app's base URL is http://HOST/wx3api/. */
    static final String BASE = "/wx3api/";

    final Map<String, Command> posts = new HashMap<String, Command>();
    final Map<String, Command> gets = new HashMap<String, Command>();
    /** The whole seed file; each area reads its own section. */
    final JSONObject seed;

    final Account account;
    final Goods goods;

    private HttpServer server;
    private ExecutorService executor;

    Backend(JSONObject seed) throws IOException {
        this.seed = seed;
        // AREAS: one line per area class. Its constructor reads its seed section and registers
        // its commands with post()/get().
        this.account = new Account(this);
        new Calls(this);
        new Orders(this);
        new Addresses(this);
        new Wallet(this);
        new Lottery(this);
        new Messages(this);
        new Profile(this);
        new Shop(this);
        this.goods = new Goods(this);
    }

    // ------------------------------------------------------------------ lifecycle

    /** Loads /backend.json from the classpath and listens on 127.0.0.1:port (0 = a free port). */
    public static Backend start(int port) throws IOException {
        Backend b = new Backend(loadSeed());
        b.listen(port);
        return b;
    }

    /** The API base URL, "http://127.0.0.1:<port>/wx3api/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static JSONObject loadSeed() throws IOException {
        return data("backend");
    }

    /** Loads the data file /<name>.json (stubs/server/data/) of an area. */
    static JSONObject data(String name) throws IOException {
        InputStream in = Backend.class.getResourceAsStream("/" + name + ".json");
        if (in == null) {
            throw new IOException(name + ".json is not on the classpath");
        }
        try {
            return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
        } finally {
            in.close();
        }
    }

    private void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("[backend] listening on " + url());
    }

    // ------------------------------------------------------------------ registry

    /** Registers a POST /wx3api/<name>.php command. */
    void post(String name, Command c) {
        posts.put(name, c);
    }

    /** Registers a GET /wx3api/?cmd=<name> command. */
    void get(String name, Command c) {
        gets.put(name, c);
    }

    // ------------------------------------------------------------------ reply helpers

    /** POST success: {"error":0,"msg":msg,"data":data}. */
    static JSONObject ok(String msg, Object data) {
        JSONObject r = new JSONObject(true);
        r.put("error", 0);
        r.put("msg", msg);
        r.put("data", data);
        return r;
    }

    /** POST failure: {"error":1,"msg":msg}. */
    static JSONObject fail(String msg) {
        JSONObject r = new JSONObject(true);
        r.put("error", 1);
        r.put("msg", msg);
        return r;
    }

    /** GET success: {"success":1,"msg":msg}; the caller adds its top-level fields. */
    static JSONObject success(String msg) {
        JSONObject r = new JSONObject(true);
        r.put("success", 1);
        r.put("msg", msg);
        return r;
    }

    /** GET failure: {"success":0,"msg":msg}. */
    static JSONObject failure(String msg) {
        JSONObject r = new JSONObject(true);
        r.put("success", 0);
        r.put("msg", msg);
        return r;
    }

    /** The value of key k, trimmed, or "" when absent. */
    static String str(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            JSONObject reply;
            if (!path.startsWith(BASE)) {
                send(ex, 404, "not found");
                return;
            }
            String rest = path.substring(BASE.length());
            if ("POST".equals(method) && rest.endsWith(".php") && rest.indexOf('/') < 0) {
                String cmd = rest.substring(0, rest.length() - 4);
                Map<String, String> p = parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                // A query string on a POST is accepted too; body values win.
                Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
                q.putAll(p);
                reply = run(posts, "POST", cmd, q, false);
            } else if ("GET".equals(method) && rest.isEmpty()) {
                Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
                reply = run(gets, "GET", str(q, "cmd"), q, true);
            } else {
                send(ex, 404, "not found");
                return;
            }
            // Non-ASCII is escaped (\\uXXXX) so the reply reads right whatever charset the client
            // decodes with (the app uses new String(bytes)).
            send(ex, 200, JSON.toJSONString(reply, SerializerFeature.BrowserCompatible,
                    SerializerFeature.WriteMapNullValue));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private JSONObject run(Map<String, Command> registry, String method, String cmd,
            Map<String, String> p, boolean getStyle) {
        Command c = registry.get(cmd);
        System.out.println("[backend] " + method + " " + cmd + (c == null ? " (unknown)" : ""));
        if (c == null) {
            JSONObject r = getStyle ? failure("未知命令：" + cmd) : fail("未知命令：" + cmd);
            r.put("error", 1);
            return r;
        }
        return c.run(p);
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type",
                status == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Parses k=v&k=v (URL-encoded UTF-8). A repeated key keeps its LAST value, as PHP does. */
    static Map<String, String> parse(String s) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ test hooks

    /** The last SMS code sent to this phone (any type), or null. */
    public String lastCode(String phone) {
        return account.lastCode(phone);
    }

    /** Adds (or replaces the password of) a user; the MD5 of the password is stored. */
    public void addUser(String phone, String password) {
        account.addUser(phone, password);
    }

    /** True when the user exists and the password (plain text) is theirs. */
    public boolean checkPassword(String phone, String password) {
        return account.checkPassword(phone, password);
    }

    /** Publishes an app version: what app_version answers from now on. */
    public void release(String ver, boolean force) {
        Profile.Version v = (Profile.Version) posts.get("app_version");
        v.newVer = ver;
        v.force = force;
    }

    /** Moves the end of a flash sale to the given number of seconds from now. */
    public void endSaleIn(int scareBuyingId, long seconds) {
        goods.endSaleIn(scareBuyingId, seconds);
    }
}
