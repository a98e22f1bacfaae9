/*
 * Static helpers that call the backend and turn the response into JSON. requestAction builds a GET
 * query from the stored host, sid and caller values and sends it through httpGetterAuto.
 * requestAction2 posts getPairs' default account fields plus caller values through
 * httpGetterAuto2post. clientPost and httpUrl each send one request with no throttle and no host
 * failover. The two Auto methods are synchronized on the class and share the time stamp and the
 * HOSTS/count failover list, which they change when a request fails.
 */
package com.belroro.request;

import android.content.ContentValues;
import android.util.Log;

import com.belroro.data.UserData;
import com.belroro.utils.MD5;
import com.belroro.utils.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpRequest {
	public static final String THIS_FILE = "HttpRequest";
	public final static int HTTP_TIMEOUT = 30 * 1000;
	/**
	 * When true, an Auto request that fails with a non-timeout exception switches to another host
	 * and retries.
	 */
	public static boolean isAuto = true;
	/**
	 * Number of leading HOSTS entries the failover loop checks; it is set to 0 once the last of
	 * them fails, and after that every failure returns the network message at once.
	 */
	public static int count = 0;
	public static int servercount = 0;
	/**
	 * Failover candidates; must hold at least count non-null entries, since the loop indexes them
	 * and calls equals on them. A host that fails is blanked to "" in place.
	 */
	public static String[] HOSTS = null;
	
	public  static String PLATFORM = "Android";//标示
	public static String RID = "belroro";
	/**
	 * requestAction replaces every occurrence of this text in its URL with the URL-encoded form,
	 * e.g. "a b" becomes "a+b".
	 */
	public static String UA = "none";
	public static String VERSION = "1.0.1.0";// 版本号
	/**
	 * Sent as agent_id in GET queries and as sid in POST forms; forms skip a null sid but still
	 * send an empty one.
	 */
	public static String sid = "";
	public static String shop_id = "";// 商家ID
	public static String area_id = "";
	
	

	// 登录
	public static final String login = "login";
	// 通话
	public static final String call = "call";
	// 分享短信
	public static final String invite_sms = "sms_invite";
	// 短信验证码
	public static final String code = "get_sms_auth_code";
	// 注册
	public static final String register = "register";
	// 签到
	public static final String sign = "daily_attendance";
	// 挂断
	public static final String hangup = "hangup";

	/**
	 * Endpoint names passed as enumStr: requestAction sends them as cmd, while requestAction2 and
	 * clientPost append ".php" to the host.
	 */
	public final static String pay = "pay";
	public final static String forget_password = "forget_password";
	public final static String changepwd = "change_password";
	public final static String update = "check_android_update";
	public final static String get_discovery_item = "get_discovery_item";
	public final static String get_mall_home_url = "get_mall_home_url";// 商城首页

	public final static String get_balance = "get_balance";
	public final static String alipay_recharge = "alipay_recharge";


	/**
	 * Shared by httpGetterAuto and httpUrl, which both reset its timeouts to 20 s on each call.
	 */
	private static HttpParams httpParameters = new BasicHttpParams();

	/**
	 * The shorter overloads pass null for user_id, token or attr, and requestAction leaves null
	 * parts out of the query.
	 */
	public static JSONObject requestAction(String enumStr) {
		return requestAction(enumStr, null, null);
	}

	public static JSONObject requestAction(String enumStr, ContentValues attr) {
		return requestAction(enumStr, null, null, attr);
	}

	public static JSONObject requestAction(String enumStr, String user_id, String token) {
		return requestAction(enumStr, user_id, token, null);
	}

	/**
	 * 添加用户默认的参数
	 * 
	 * @return
	 */
	static private List<NameValuePair> getPairs() {
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		// A null result from filterNumber leaves phone out of the form.
		String phone = Tools.filterNumber(UserData.getInstance().phone);
		if (phone != null) {
			data.add(new BasicNameValuePair("phone", phone));
		}
		String pwd = UserData.getInstance().password;
		if (pwd != null) {

			try {
				// The form carries the MD5 digest in place of the stored password.
				pwd = MD5.getMD5(pwd);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			data.add(new BasicNameValuePair("pwd", pwd));
		}

		String seller_user_id = UserData.getInstance().getToken();
		// Both null and empty tokens are left out.
		if (seller_user_id != null && !"".equals(seller_user_id)) {
			data.add(new BasicNameValuePair("seller_user_id", seller_user_id));
		}

		data.add(new BasicNameValuePair("pid", "android"));
		data.add(new BasicNameValuePair("ver", HttpRequest.VERSION));
		// A null sid or shop_id is skipped, but an empty string is still sent as an empty field.
		if (HttpRequest.sid != null) {
			data.add(new BasicNameValuePair("sid", HttpRequest.sid));
		}
		if (HttpRequest.shop_id != null) {
			data.add(new BasicNameValuePair("shop_id", HttpRequest.shop_id));
		}
		// Whole seconds, because integer division drops the milliseconds; e.g. 12345678 ms gives
		// "12345".
		String curtime = "" + System.currentTimeMillis() / 1000;
		data.add(new BasicNameValuePair("ts", curtime));

		// 密码和令牌不写入日志
		Log.e(THIS_FILE, "pwd=***&phone=" + phone + "&seller_user_id=***&pid=android&ver="
				+ HttpRequest.VERSION + "&sid=" + HttpRequest.sid + "&shop_id=" + HttpRequest.shop_id + "&ts=" + curtime);

		return data;
	}

	/**
	 * Form-posts to host + enumStr + ".php" with the default pairs first and then attr's entries,
	 * so a key present in both is sent twice. The result is null when the request fails or the
	 * body is not JSON; the guard's empty array parses as "" and also gives null, while the
	 * failover message gives a JSONObject holding only msg.
	 */
	public static JSONObject requestAction2(String enumStr, ContentValues attr) {
		String result = null;
		JSONObject json = null;
		try {
			StringBuilder url = new StringBuilder();
			url.append(UserData.getInstance().getHost()).append(enumStr).append(".php");

			List<NameValuePair> paramters = getPairs();

			System.out.println("HOST:" + url.toString());

			if (attr != null) {
				Set<Map.Entry<String, Object>> set = attr.valueSet();
				Iterator<Map.Entry<String, Object>> its = set.iterator();
				while (its.hasNext()) {
					Map.Entry<String, Object> entry = its.next();
					String key = entry.getKey();
					Object obj = entry.getValue();

					// A null value in attr throws here, and the outer catch turns that into a null
					// return.
					paramters.add(new BasicNameValuePair(key, obj.toString()));
				}
			}

			byte[] rt = httpGetterAuto2post(url.toString(), paramters);
			if (rt != null) {
				result = new String(rt);
				json = new JSONObject(result);
			}

			if (result != null) {
				Log.e(enumStr, result);
			}
		} catch (Exception ex) {
			Log.e("e", ex.toString());
		}
		// Only a non-null body reaches writeLog here, unlike requestAction.
		if (result != null) {
			Tools.writeLog(result);
		}
		return json;
	}

	/**
	 * Builds host?cmd=enumStr&agent_id=sid, then the attr pairs, then user_id and token when they
	 * are non-empty, e.g. host?cmd=login&agent_id=7&user_id=42. Values from attr, user_id and
	 * token are URL-encoded; keys, cmd and agent_id are appended as they are.
	 */
	public static JSONObject requestAction(String enumStr, String user_id, String token, ContentValues attr) {
		String result = null;
		JSONObject json = null;
		try {
			StringBuilder url = new StringBuilder();
			url.append(UserData.getInstance().getHost());

			url.append("?cmd=").append(enumStr);
			url.append("&agent_id=").append(HttpRequest.sid);

			if (attr != null) {
				Set<Map.Entry<String, Object>> set = attr.valueSet();
				Iterator<Map.Entry<String, Object>> its = set.iterator();
				while (its.hasNext()) {
					Map.Entry<String, Object> entry = its.next();
					String key = entry.getKey();
					Object obj = entry.getValue();

					url.append("&").append(key).append("=").append(URLEncoder.encode(obj.toString(), "utf-8"));
				}
			}

			if (user_id != null && !"".equals(user_id)) {
				url.append("&user_id=").append(URLEncoder.encode(user_id, "utf-8"));
			}

			if (token != null && !"".equals(token)) {
				url.append("&token=").append(URLEncoder.encode(token, "utf-8"));
			}

			// The swap is done on plain text across the whole URL, so any other part that equals
			// UA is encoded too.
			Log.i("api", url.toString().replace(HttpRequest.UA, URLEncoder.encode(HttpRequest.UA, "utf-8")));
			byte[] rt = httpGetterAuto(url.toString().replace(HttpRequest.UA, URLEncoder.encode(HttpRequest.UA, "utf-8")));
			if (rt != null) {
				result = new String(rt);
				json = new JSONObject(result);
			}
		} catch (Exception ex) {
			Log.e(THIS_FILE, "exception:" + ex.toString());
		}
		Log.d(THIS_FILE, "result:" + result);
		// Runs even when result is null after a failure.
		Tools.writeLog(result);

		return json;
	}

	/**
	 * Read by the one-second guard in both Auto methods, which also overwrites it.
	 */
	private static long time = 0;// 毫秒
	/**
	 * initHttpClient checks this field; while it is null, a new client is built.
	 */
	private static HttpClient client = null;

	/**
	 * Posts postParameters as a UTF-8 form with 20 s connect and read timeouts and returns the raw
	 * body of a 200 response. It holds the class lock for the whole call, including any retry, so
	 * it never runs at the same time as httpGetterAuto.
	 */
	public synchronized static byte[] httpGetterAuto2post(String url, List<NameValuePair> postParameters) {
		// Within one second of the stored time, it returns an empty, non-null array and sends
		// nothing.
		if (System.currentTimeMillis() - time < 1 * 1000) {
			time = System.currentTimeMillis();
			return new byte[0];
		}
		byte[] result = null;
		Log.d(THIS_FILE, url);
		Tools.writeLog(url);
		InputStream is = null;
		ByteArrayOutputStream byteOut = null;
		try {
			HttpParams myparams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(myparams, 20000);
			HttpConnectionParams.setSoTimeout(myparams, 20000);

			HttpClient httpclient = initHttpClient(myparams);
			// Percent-escapes in url are decoded before the request is built; the parameters
			// travel in the form body, not the URL.
			url = URLDecoder.decode(url, "utf-8");
			final HttpPost httppost = new HttpPost(url);
			System.out.println("httppost" + url);

			httppost.addHeader("Accept", "application/json");

			/**
			 * 中文请求处理
			 */
			httppost.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
			final HttpResponse response = httpclient.execute(httppost);

			// Any other status leaves result null without an exception, so failover is skipped.
			if (response.getStatusLine().getStatusCode() == 200) {
				is = response.getEntity().getContent();
				byteOut = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				int n = 0;
				while ((n = is.read(b)) != -1) {
					byteOut.write(b, 0, n);
				}
				result = byteOut.toByteArray();
			}
		} catch (Exception ex) {
			// String.valueOf turns a null message into "null", so exceptions without a message
			// also take the failover path; only a message mentioning TimeoutException skips it and
			// returns null.
			if (isAuto && String.valueOf(ex.getLocalizedMessage()).indexOf("TimeoutException") == -1) {
				try {

					if (count <= 0) {
						// Gives callers a JSON body whose msg asks the user to check the network
						// connection.
						return "{\"msg\":\"本机网络不畅，请设置网络连接\"}".getBytes();
					}
					boolean isFlag = false;
					// 故障转移
					for (int i = 0; i < count; i++) {
						// Every string starts with "", so a blanked entry matches here and is
						// blanked again instead of being skipped. For example, with HOSTS {A, B},
						// count 2 and a url on A: i=0 blanks A and i=1 switches to B and retries;
						// if B then fails, i=0 matches "", i=1 matches B, count becomes 0 and the
						// message is returned.
						if (url.startsWith(HOSTS[i])) {
							HOSTS[i] = "";
							if (i == count - 1) {
								count = 0;
								break;
							}
						} else if (!HOSTS[i].equals("")) {
							// Only the fixed prefix is replaced with the new host, which is also
							// saved through UserData so later requests start from it.
							url = url.replaceFirst("http://203.0.113.10/wx3api/", HOSTS[i]);
							UserData.getInstance().saveHost(HOSTS[i]);
							isFlag = true;
							break;
						}
					}
					if (!isFlag) {
						return "{\"msg\":\"本机网络不畅，请设置网络连接\"}".getBytes();
					}
					// Retries under the same lock, and the nested result, null included, becomes
					// this call's result.
					result = httpGetterAuto2post(url, postParameters);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} finally {
			// Closes both streams whether the read finished or threw; both are non-null only after
			// a 200 response.
			try {
				if (byteOut != null)
					byteOut.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * GET version of httpGetterAuto2post, with the same guard, failover and retry; the url is sent
	 * as given, without decoding.
	 */
	public synchronized static byte[] httpGetterAuto(String url) {
		if (System.currentTimeMillis() - time < 1 * 1000) {
			time = System.currentTimeMillis();
			return new byte[0];
		}

		byte[] result = null;
		Log.d(THIS_FILE, url);
		Tools.writeLog(url);
		InputStream is = null;
		ByteArrayOutputStream byteOut = null;
		try {
			HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20000);
			// A new client for each call, so no connection is kept between requests.
			DefaultHttpClient client = new DefaultHttpClient(httpParameters);
			// With zero library retries, a failed connection goes straight to the failover path
			// instead of being retried on the same host.
			client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
			HttpGet get = new HttpGet(url);
			final HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == 200) {
				is = response.getEntity().getContent();
				byteOut = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				int n = 0;
				while ((n = is.read(b)) != -1) {
					byteOut.write(b, 0, n);
				}
				result = byteOut.toByteArray();
			}
		} catch (Exception ex) {
			if (isAuto && String.valueOf(ex.getLocalizedMessage()).indexOf("TimeoutException") == -1) {
				try {

					if (count <= 0) {
						return "{\"msg\":\"本机网络不畅，请设置网络连接\"}".getBytes();
					}
					boolean isFlag = false;
					// 故障转移
					for (int i = 0; i < count; i++) {
						if (url.startsWith(HOSTS[i])) {
							HOSTS[i] = "";
							if (i == count - 1) {
								count = 0;
								break;
							}
						} else if (!HOSTS[i].equals("")) {
							url = url.replaceFirst("http://203.0.113.10/wx3api/", HOSTS[i]);
							UserData.getInstance().saveHost(HOSTS[i]);
							isFlag = true;
							break;
						}
					}
					if (!isFlag) {
						return "{\"msg\":\"本机网络不畅，请设置网络连接\"}".getBytes();
					}
					result = httpGetterAuto(url);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} finally {
			try {
				if (byteOut != null)
					byteOut.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Plain GET with 20 s timeouts and no guard, failover or lock; returns the body of a 200
	 * response, or null for any other status or any exception.
	 */
	public static byte[] httpUrl(String url) {
		Log.d(THIS_FILE, url);
		byte[] result = null;

		InputStream is = null;
		ByteArrayOutputStream byteOut = null;
		try {
			HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20000);
			// Keeps the library's default retry handler, unlike httpGetterAuto.
			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpGet get = new HttpGet(url);
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
				byteOut = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				int n = 0;
				while ((n = is.read(b)) != -1) {
					byteOut.write(b, 0, n);
				}
				result = byteOut.toByteArray();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (byteOut != null)
					byteOut.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	// 基于 SSLContext 的 SSL 套接字工厂
	public static class SSLSocketFactoryImp extends SSLSocketFactory {
		/**
		 * Initialised after the superclass constructor and before the constructor body;
		 * getInstance can throw NoSuchAlgorithmException, which the constructor declares.
		 */
		final SSLContext sslContext = SSLContext.getInstance("TLS");

		/**
		 * The truststore goes only to the superclass, while the overrides below take their sockets
		 * from sslContext.
		 */
		public SSLSocketFactoryImp(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
				UnrecoverableKeyException {
			super(truststore);

			// 使用系统默认的证书校验
			sslContext.init(null, null, null);
		}

		/**
		 * Both overrides use sslContext's factory instead of the superclass's; the second one
		 * layers TLS over a socket that is already connected.
		 */
		@Override
		public Socket createSocket() throws IOException {

			return sslContext.getSocketFactory().createSocket();
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}
	}

	/**
	 * Returns the static client when it is set; otherwise builds one that registers plain http on
	 * port 80 and https on port 443 through SSLSocketFactoryImp, pooled by a
	 * ThreadSafeClientConnManager.
	 */
	private static HttpClient initHttpClient(HttpParams myparams) throws KeyManagementException, UnrecoverableKeyException {
		HttpClient ret = HttpRequest.client;

		if (ret == null) {
			try {
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				// load(null, null) initialises an empty key store, because an unloaded one cannot
				// be used.
				trustStore.load(null, null);
				SSLSocketFactory sf = new SSLSocketFactoryImp(trustStore);
				sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				// Sets HTTP/1.1 and UTF-8 on the caller's myparams, which the new client then
				// uses.
				HttpProtocolParams.setVersion(myparams, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(myparams, "UTF-8");

				SchemeRegistry registry = new SchemeRegistry();
				registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				registry.register(new Scheme("https", sf, 443));

				ClientConnectionManager ccm = new ThreadSafeClientConnManager(myparams, registry);

				ret = new DefaultHttpClient(ccm, myparams);
			} catch (Exception ex) {
				ex.printStackTrace();
				// If any step of the TLS setup fails, it falls back to a default client built with
				// the same params.
				ret = new DefaultHttpClient(myparams);
			}
		}

		return ret;
	}

	/**
	 * http post请求
	 * 
	 * @param cmd
	 * @param params
	 * @return
	 */
	public static JSONObject clientPost(final String cmd, final Map<String, String> params) {

		// The numeric codes put in result are only logged; callers get null json for a non-200
		// status, a caught exception or a non-JSON body.
		String result = "";
		final String url = UserData.getInstance().getHost() + cmd + ".php";
		Log.e("", url);
		// A new client for each call, with library defaults and no timeouts set here.
		final HttpClient httpClient = new DefaultHttpClient();
		final HttpPost httpPost = new HttpPost(url);
		final List<BasicNameValuePair> post = new ArrayList<BasicNameValuePair>();
		// 参数
		Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
		// params must not be null: this loop runs before the try, so a null map throws to the
		// caller.
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			final BasicNameValuePair bp = new BasicNameValuePair(entry.getKey(), entry.getValue());
			post.add(bp);
		}
		JSONObject json = null;
		try {
			final HttpEntity entity = new UrlEncodedFormEntity(post, "UTF-8");
			httpPost.setEntity(entity);

			final HttpResponse httpResponse = httpClient.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				final String responseData = EntityUtils.toString(httpResponse.getEntity());
				result = responseData;
				Log.e("responseData", responseData);
				try {
					// A parse error is swallowed and leaves json null.
					json = new JSONObject(result);
				} catch (Exception ex) {
				}
			} else {
				result = "-1";
			}
		} catch (final UnsupportedEncodingException e) {
			// UnsupportedEncodingException and ClientProtocolException extend IOException, so they
			// must be caught before the IOException branch.
			e.printStackTrace();
			result = "-2";
		} catch (final ClientProtocolException e) {
			e.printStackTrace();
			result = "-2";
		} catch (final ParseException e) {
			e.printStackTrace();
			result = "-3";
		} catch (final IOException e) {
			e.printStackTrace();
			result = "-4";
		}
		try {
			Log.e("responseData", result);
		} catch (Exception ex) {
		}
		return json;
	}
}
