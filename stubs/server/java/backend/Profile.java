/*
 * Stand-in for the app's server, used by the tests and the start command: the Me tab's area
 * (profile, avatar, contact backup, app version and its package).
 *
 * Data file profile.json: "profiles" (by phone: sex 0/1/2, birthday yyyy-MM-dd, pic), "version"
 * (the latest app version: new_ver, info, force) and "ftp" (the upload account).
 *
 * The avatar arrives by FTP (Ftp, on 127.0.0.1:21, which the hosts file gives uploads.example)
 * into its folder; app_upload_userpic moves it into the picture folder. The package that
 * app_version points to is served, with Range, by a small HTTP server of its own. Both servers
 * are started once and shared by every Backend.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Profile {

	static class Info {
		int sex;
		String birthday = "", pic = "";
		/** The last contact backup: [{name, phone}], or null. */
		JSONArray contacts;
	}

	/** The app_version command; its release can change (test hook). */
	static class Version implements Backend.Command {
		volatile String newVer, info;
		volatile boolean force;

		public JSONObject run(Map<String, String> p) {
			JSONObject d = new JSONObject(true);
			d.put("new_ver", newVer);
			d.put("info", info);
			d.put("force", force);
			d.put("url", "http://127.0.0.1:" + packages.getAddress().getPort() + "/app/" + newVer + "/belroro.apk");
			return Backend.ok("", d);
		}
	}

	/**
	 * The uploads store: the picture folder (data folder uploads/, as the backend finds it on its
	 * classpath) whose files are served under /wx3/Public/Uploads/.
	 */
	static final File UPLOADS = uploads();
	private static HttpServer packages;
	private static Ftp ftp;

	private final Account account;
	private final Map<Account.User, Info> infos = new HashMap<Account.User, Info>();
	private final Version version = new Version();
	private int picCount;

	Profile(Backend b) throws IOException {
		this.account = b.account;
		JSONObject data = Backend.data("profile");
		JSONArray profiles = data.getJSONArray("profiles");
		for (int i = 0; i < profiles.size(); i++) {
			JSONObject o = profiles.getJSONObject(i);
			Map<String, String> who = new HashMap<String, String>();
			who.put("phone", o.getString("phone"));
			Info info = info(account.find(who));
			info.sex = o.getIntValue("sex");
			info.birthday = o.getString("birthday");
			info.pic = o.getString("pic");
		}
		JSONObject v = data.getJSONObject("version");
		version.newVer = v.getString("new_ver");
		version.info = v.getString("info");
		version.force = v.getBooleanValue("force");
		startServers(data.getJSONObject("ftp"));

		b.post("get_user_info", this::userInfo);
		b.post("app_upload_userpic", this::uploadPic);
		b.post("app_backup_contact", this::backupContacts);
		b.post("app_restore_contact", this::restoreContacts);
		b.post("app_version", version);
	}

	/**
	 * The package server and the FTP server are started once and shared by every Backend; the FTP
	 * server is tried again while its port is taken.
	 */
	private static synchronized void startServers(JSONObject login) throws IOException {
		if (ftp == null || !ftp.listening) {
			ftp = new Ftp(21, login.getString("user"), login.getString("password"));
		}
		if (packages != null) {
			return;
		}
		UPLOADS.mkdirs();
		packages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		packages.createContext("/app/", Profile::sendPackage);
		packages.start();
	}

	// ------------------------------------------------------------------ commands

	/**
	 * type 2: data {nickname, birthday yyyy-MM-dd, pic, sex 0/1/2}; type 1 (sex, birthday, nickname):
	 * saves them, data is the text the app shows.
	 */
	synchronized JSONObject userInfo(Map<String, String> p) {
		Account.User u = account.find(p);
		if (u == null) {
			return Backend.fail("用户不存在，请重新登录");
		}
		Info info = info(u);
		String type = Backend.str(p, "type");
		if ("2".equals(type)) {
			JSONObject d = new JSONObject(true);
			d.put("nickname", u.nickname);
			d.put("birthday", info.birthday);
			d.put("pic", info.pic);
			d.put("sex", info.sex);
			return Backend.ok("", d);
		}
		if (!"1".equals(type)) {
			return Backend.fail("参数错误");
		}
		String nickname = Backend.str(p, "nickname");
		String sex = Backend.str(p, "sex");
		String birthday = Backend.str(p, "birthday");
		if (nickname.isEmpty() || nickname.length() > 20) {
			return Backend.fail("昵称长度为1-20个字");
		}
		if (!sex.matches("[012]")) {
			return Backend.fail("性别错误");
		}
		Matcher m = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(birthday);
		if (!birthday.isEmpty()) {
			if (!m.matches() || Integer.parseInt(m.group(2)) > 12 || Integer.parseInt(m.group(3)) > 31) {
				return Backend.fail("生日格式错误");
			}
			birthday = String.format("%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
		}
		u.nickname = nickname;
		info.sex = Integer.parseInt(sex);
		info.birthday = birthday;
		return Backend.ok("保存成功", "保存成功");
	}

	/** pic_name (a file uploaded by FTP) -> moved into the uploads store as the user's picture. */
	synchronized JSONObject uploadPic(Map<String, String> p) {
		Account.User u = account.find(p);
		if (u == null) {
			return Backend.fail("用户不存在，请重新登录");
		}
		File file = new File(ftp.root, new File(Backend.str(p, "pic_name")).getName());
		if (Backend.str(p, "pic_name").isEmpty() || !file.isFile()) {
			return Backend.fail("图片不存在，请重新上传");
		}
		String pic = "avatar/" + u.belroroId + "_" + System.currentTimeMillis() + "_" + (++picCount) + ".jpg";
		try {
			File to = new File(UPLOADS, pic);
			to.getParentFile().mkdirs();
			Files.move(file.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			return Backend.fail("图片保存失败");
		}
		info(u).pic = pic;
		return Backend.ok("上传成功", pic);
	}

	/** contacts: [{name, phone}] -> kept as the user's backup. */
	synchronized JSONObject backupContacts(Map<String, String> p) {
		Account.User u = account.find(p);
		if (u == null) {
			return Backend.fail("用户不存在，请重新登录");
		}
		JSONArray list;
		try {
			list = JSON.parseArray(Backend.str(p, "contacts"));
		} catch (RuntimeException e) {
			return Backend.fail("通讯录格式错误");
		}
		if (list == null || list.isEmpty()) {
			return Backend.fail("通讯录为空，无需备份");
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.getJSONObject(i).getString("phone") == null) {
				return Backend.fail("通讯录格式错误");
			}
		}
		info(u).contacts = list;
		return Backend.ok("通讯录备份成功，共" + list.size() + "个号码", list.size());
	}

	/** -> data [{name, phone}], the user's last backup. */
	synchronized JSONObject restoreContacts(Map<String, String> p) {
		Account.User u = account.find(p);
		if (u == null) {
			return Backend.fail("用户不存在，请重新登录");
		}
		if (info(u).contacts == null) {
			return Backend.fail("您还没有备份通讯录");
		}
		return Backend.ok("", info(u).contacts);
	}

	// ------------------------------------------------------------------ the package

	/** The package of the latest version; it is made from its version name. */
	static byte[] packageBytes(String ver) {
		byte[] line = ("belroro " + ver + "\n").getBytes(StandardCharsets.UTF_8);
		byte[] b = new byte[200 * 1024];
		for (int i = 0; i < b.length; i++) {
			b[i] = line[i % line.length];
		}
		return b;
	}

	/** GET /app/<ver>/belroro.apk, whole (200) or from "Range: bytes=N-" (206), with Content-Length. */
	private static void sendPackage(HttpExchange ex) throws IOException {
		try {
			String[] path = ex.getRequestURI().getPath().split("/");
			if (path.length != 4 || !"belroro.apk".equals(path[3])) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] b = packageBytes(path[2]);
			String range = ex.getRequestHeaders().getFirst("Range");
			int from = 0;
			if (range != null && range.matches("bytes=\\d+-")) {
				from = Math.min(b.length, Integer.parseInt(range.substring(6, range.length() - 1)));
			}
			if (range != null) {
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
			}
			ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			ex.sendResponseHeaders(range == null ? 200 : 206, b.length == from ? -1 : b.length - from);
			OutputStream out = ex.getResponseBody();
			out.write(Arrays.copyOfRange(b, from, b.length));
			out.close();
		} finally {
			ex.close();
		}
	}

	// ------------------------------------------------------------------ helpers

	private static File uploads() {
		URL url = Profile.class.getResource("/uploads");
		try {
			if (url != null && "file".equals(url.getProtocol())) {
				return new File(url.toURI());
			}
		} catch (URISyntaxException e) {
			// the folder below
		}
		return new File(System.getProperty("java.io.tmpdir"), "belroro-uploads");
	}

	private Info info(Account.User u) {
		Info info = infos.get(u);
		if (info == null) {
			info = new Info();
			infos.put(u, info);
		}
		return info;
	}
}
