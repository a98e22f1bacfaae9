/*
 * Resolves phone numbers to a region name, plus a carrier name for mobiles, from a SQLite database
 * kept on external storage. init either reuses a large enough database file or unpacks a zipped
 * text dump from a raw resource and bulk-loads it into three tables. cache() then fills areaMap
 * for numbers found in contacts and the call log, and getArea answers from that map once isCache
 * is set. The static database field is shared by all methods: each phase opens it through
 * createOrOpenSld and closes and nulls it afterwards, so autoQuery, queryForMobile, queryForPhone
 * and queryCodeForMobile only work while a caller holds it open.
 */
package com.belroro.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.belroro.R;
import com.belroro.data.CallData;
import com.belroro.data.ContactData;
import com.belroro.data.PhoneData;
import com.belroro.data.UserData;
import com.belroro.utils.CallLogUtil;
import com.belroro.utils.ContactUtil;
import com.belroro.utils.Tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 根据电话或移动号，本地库　定位到所在的省市地区
 * */
public class LocatHelper {
	/**
	 * Used only to open the raw zip resource, so init must be called before anything else.
	 */
	private static Context context;
	/**
	 * Gates queryCodeForMobile; readPhonearea sets it in its finally block, so it becomes true
	 * even when the import threw.
	 */
	public static boolean loaded = false;
	/**
	 * Until cache() reaches the end of its try block, getArea returns the "unknown" text without
	 * querying.
	 */
	public static boolean isCache = false;
	/**
	 * Keys are the areanum values of contacts and call-log entries plus the mobile7 or area-code
	 * strings from getArea; values are the region text. cache() swaps in a fresh map instead of
	 * clearing this one.
	 */
	public static HashMap<String, String> areaMap = new HashMap<String, String>();
	private static SQLiteDatabase database = null;
	/**
	 * The whole check, extraction, import and cache run synchronously on the calling thread.
	 */
	public static void init(Context c) {
		context = c;
		try {
			// 数据库文件不完整时删除并重新解压
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/belroro/data/callbg.in");
			if (file.exists()) {
				// A database file of at least 5000000 bytes counts as a finished import; a smaller
				// one is treated as partial, deleted and rebuilt.
				if (file.length() >= 5000000) {
					loaded = true;
					cache();
				} else {
					file.delete();
					zipDecompressing();
				}
			} else {
				zipDecompressing();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tables and the phonenum index are created only if missing, so a fresh file can still be
	 * queried. If opening throws, the field keeps whatever value it had before.
	 */
	private static synchronized SQLiteDatabase createOrOpenSld() {
		try {
			database = SQLiteDatabase.openOrCreateDatabase(
					Environment.getExternalStorageDirectory()
							+ "/belroro/data/callbg.in", null);
			if (database != null) {
				String sql1 = "create table if not exists phoneareatb"
						+ "(phonenum integer(6), areanum integer(3),"
						+ "cardtypeid integer(1))";
				String sql2 = "create table if not exists area"
						+ "(_id integer(3), area_num integer(3) , "
						+ "area_name varchar2(5))";
				String sql4 = "create table if not exists phonecomm"
						+ "(_id integer(2), phone integer(3))";
				database.execSQL(sql1);
				database.execSQL(sql2);
				database.execSQL(sql4);
				database
						.execSQL("CREATE INDEX if not exists phonenum on phoneareatb(phonenum)");
			}
		} catch (Exception e) {
			Tools.writeLog("LocatHelper createOrOpenSld Exception:"
					+ e.getLocalizedMessage());
			e.printStackTrace();
		}
		return database;
	}

	// 解压
	private static void zipDecompressing() {
		try {
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/belroro/data/");
			if (!file.exists()) {
				file.mkdir();
			}
			file = new File(Environment.getExternalStorageDirectory()
					+ "/belroro/data/callbg.pg");
			// An already extracted dump of exactly 3573373 bytes is imported directly; any other
			// size is deleted and extracted again.
			if (file.exists()) {
				if (file.length() == 3573373) {
					readPhonearea();
					return;
				} else {
					file.delete();
				}
			}
			Log.d("LocatHelper", "*****start Decompressing");
			InputStream in = context.getResources().openRawResource(
					R.raw.callbg);
			ZipInputStream Zin = new ZipInputStream(in);// 输入源
			BufferedInputStream Bin = new BufferedInputStream(Zin);
			String Parent = Environment.getExternalStorageDirectory()
					+ "/belroro/data/"; // 输出路径（文件夹目录）
			File Fout = null;
			ZipEntry entry;
			// The loop also stops at the first directory entry. Each entry is written under the
			// data folder and overwrites any existing file of that name.
			while ((entry = Zin.getNextEntry()) != null && !entry.isDirectory()) {
				Fout = new File(Parent, entry.getName());
				if (!Fout.exists()) {
					new File(Fout.getParent()).mkdirs();
				}
				FileOutputStream out = new FileOutputStream(Fout);
				BufferedOutputStream Bout = new BufferedOutputStream(out);
				int b;
				// Bin wraps Zin, which returns -1 at the end of the current entry, so each output
				// file gets only that entry's bytes.
				while ((b = Bin.read()) != -1) {
					Bout.write(b);
				}
				Bout.close();
				out.close();
			}
			Bin.close();
			Zin.close();
			Log.d("LocatHelper", "*********Decompressed");
			readPhonearea();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("LocatHelper", "Exception zipDecompressing:" + e.getLocalizedMessage());
		}
	}

	// 解压内容插入数据库
	private static void readPhonearea() {
		InputStream is = null;
		BufferedReader reader = null;
		// Selects the section being read: 0 = phoneareatb rows from the top of the file, 1 =
		// phonecomm rows after the "startphonecomm" marker, 2 = area rows after "startarea".
		int witch = 0;
		// Line counter, starting at 1, used only for a progress log every 10000 lines.
		int aaareading = 1;
		SQLiteStatement phoneStmt = null;
		SQLiteStatement commStmt = null;
		SQLiteStatement areaStmt = null;
		try {
			int phonecom;
			Log.d("LocatHelper", "*****start readPhonearea");
			database = createOrOpenSld();
			if (database == null) {
				Log.d("LocatHelper", "*****aaareaded over=" + aaareading);
				return;
			}
			// All inserts share one transaction; it is committed only if every line parses,
			// otherwise endTransaction in finally rolls it back.
			database.beginTransaction();
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/belroro/data/callbg.pg");
			is = new FileInputStream(file);
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			line = reader.readLine();
			phoneStmt = database.compileStatement(
					"INSERT INTO phoneareatb(phonenum,areanum,cardtypeid) VALUES (?,?,?)");
			commStmt = database.compileStatement(
					"INSERT INTO phonecomm(_id,phone) VALUES (?,?)");
			areaStmt = database.compileStatement(
					"INSERT INTO area(_id,area_num,area_name) VALUES (?,?,?)");
			while (line != null) {
				if (line.equals("startphonecomm")) {
					witch = 1;
					line = reader.readLine();
					continue;
				} else if (line.equals("startarea")) {
					witch = 2;
					line = reader.readLine();
					continue;
				}
				// Fields are separated by '|'; a line with too few fields throws and aborts the
				// whole import.
				String[] strs = line.split("\\|");
				switch (witch) {
				case 0:
					// phonenum is bound as a number, so a non-numeric first field ends the import
					// here.
					phonecom = Integer.parseInt(strs[0]);
					phoneStmt.clearBindings();
					phoneStmt.bindLong(1, phonecom);
					phoneStmt.bindString(2, strs[1]);
					phoneStmt.bindString(3, strs[2]);
					phoneStmt.executeInsert();
					break;
				case 1:
					commStmt.clearBindings();
					commStmt.bindString(1, strs[0]);
					commStmt.bindString(2, strs[1]);
					commStmt.executeInsert();
					break;
				case 2:
					String areaname = strs[2];
					areaStmt.clearBindings();
					areaStmt.bindString(1, strs[0]);
					areaStmt.bindString(2, strs[1]);
					areaStmt.bindString(3, areaname);
					areaStmt.executeInsert();
					break;
				}
				line = reader.readLine();
				aaareading++;
				if (aaareading % 10000 == 0) {
					Log.d("LocatHelper", "*****aaareading=" + aaareading);
				}
			}
			database.setTransactionSuccessful();
			Log.d("LocatHelper", "*****aaareaded over=" + aaareading);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.endTransaction();
			}
			// Cleanup runs even after a failure: the dump is deleted and cache() still runs, so
			// the next init only re-extracts if the database file stays under the size threshold.
			loaded = true;
			try {
				if (phoneStmt != null) {
					phoneStmt.close();
				}
				if (commStmt != null) {
					commStmt.close();
				}
				if (areaStmt != null) {
					areaStmt.close();
				}
				if (database != null) {
					database.close();
					database = null;
				}
				if (reader != null) {
					reader.close();
				}
				if (is != null) {
					is.close();
				}
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/belroro/data/callbg.pg");
				file.delete();
				cache();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 缓存归属地
	private static void cache() {
		try {
			// The database stays open through the whole try block, including the
			// queryCodeForMobile call below, and is closed in finally.
			database = createOrOpenSld();
			if (database != null) {
				Log.d("LocatHelper", "*****start cache");
				isCache = false;
				areaMap = new HashMap<String, String>();
				if (ContactUtil.getInstance().isLoaded) {
					List<ContactData> list = ContactUtil.getInstance().getList();
					int size = list.size();
					for (int i = 0; i < size; i++) {
						PhoneData p = list.get(i).getDefaultPhoneData();
						// Contacts whose default phone has TONE_NONE, or whose areanum is already
						// mapped, are skipped, so each key is queried at most once.
						if (p.getTone() == PhoneData.TONE_NONE || areaMap.containsKey(p.areanum)) {
							continue;
						}
						String t = autoQuery(p.areanum);
						// Empty results are not stored, so getArea can query that number again
						// later.
						if (!TextUtils.isEmpty(t)) { // 可以定位归属地
							areaMap.put(p.areanum, t);
						}
					}
				}
				if (CallLogUtil.getInstance().isLoaded) {
					List<String> callphones = CallLogUtil.getInstance().getPhones();
					HashMap<String, CallData> map = CallLogUtil.getInstance()
							.getCallData();
					for (String p : callphones) {
						// Every phone in the call-log list is expected to have a CallData entry; a
						// missing one throws and ends caching early.
						CallData cd = map.get(p);
						if (cd.areanum == null
								|| areaMap.containsKey(cd.areanum)) {
							continue;
						}
						String t = autoQuery(cd.areanum);
						if (!TextUtils.isEmpty(t)) { // 可以定位归属地
							areaMap.put(cd.areanum, t);
						}
					}
				}
			}
			// Set even when the database could not be opened, in which case getArea serves from an
			// empty map.
			isCache = true;
			if (datalis != null) {
				datalis.onHaveDataLis(null);
			}
			// Fills the user's local code only while it is empty. This relies on the database
			// opened above, because queryCodeForMobile does not open it itself.
			if (!TextUtils.isEmpty(UserData.getInstance().phone)
					&& TextUtils.isEmpty(UserData.getInstance().getLocalcode())) {
				UserData.getInstance().setPhoneCode(
						queryCodeForMobile(UserData.getInstance().phone));
			}
			Log.d("LocatHelper", "***** cache done");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (database != null) {
					database.close();
					database = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static String autoQuery(String num) {
		// Any number that Tools.isMobile7 does not recognise is looked up as a landline area code.
		// The original num, not t, is passed on.
		String t = Tools.isMobile7(num);
		if (t != null) { // 手机
			t = queryForMobile(num);
		} else { // 非手机统一当固话处理
			t = queryForPhone(num);
		}
		return t;
	}
	
	/**
	 * 以手机号为依据，查询归属地数据库
	 * 
	 * @param mobile
	 *            手机号码
	 * @return 地区名加运营商名，查询失败返回空串
	 */
	private static String queryForMobile(String mobile) {
		String tphonnum;
		int phonecomm = -1;
		Cursor c = null;
		String cardtype = "";
		String areaname = "";
		int areanum_id = -1;
		int cardtype_id = 0;
		try {
			// Needs at least 7 characters; a shorter number throws, which is logged, and "" is
			// returned.
			int phonecom = Integer.parseInt(mobile.substring(0, 3));
			c = database.query("phonecomm", new String[] { "_id", }, "phone = ?",
					new String[] { "" + phonecom }, null, null, null);
			if (c.moveToNext()) {
				phonecomm = c.getInt(0);
			}
			c.close();
			// With prefix id 0, the key is digits 4–7 as an integer, so "0123" becomes "123".
			// Otherwise the id is prepended: id 5 with "1234" gives "51234". An unknown prefix
			// leaves -1, giving "-11234".
			if (phonecomm == 0) {
				tphonnum = ""
						+ (Integer.parseInt(mobile.substring(3, 7)) + phonecomm);
			} else {
				tphonnum = phonecomm + mobile.substring(3, 7);
			}
			c = database.query("phoneareatb", null, " phonenum = ? ",
					new String[] { tphonnum }, null, null, null);
			if (c.moveToNext()) {
				areanum_id = c.getInt(1);
				cardtype_id = c.getInt(2);
			}
			c.close();
			c = database.query("area", null, " _id = ? ",
					new String[] { "" + areanum_id }, null, null, null);
			if (c.moveToNext()) {
				areaname = c.getString(2);
			}
			c.close();
			// cardtypeid values 1, 2 and 3 append one of three carrier names; any other value adds
			// nothing, so the result can be area name only, carrier only, or "".
			switch (cardtype_id) {
			case 1:
				cardtype = "移动";
				break;
			case 2:
				cardtype = "联通";
				break;
			case 3:
				cardtype = "电信";
				break;
			}
			return areaname + cardtype;
		} catch (Exception e) {
			Tools.writeLog("queryForMobile Exception:"+mobile+e.getLocalizedMessage());
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return "";
	}

	/**
	 * 以固话区号为依据，查询归属地数据库
	 * 
	 * @param areanum
	 *            区号
	 * @return 地区名加“固话”，查不到返回空串
	 */
	private static String queryForPhone(String areanum) {
		Cursor c = null;
		try {
			// Matches on area_num, the dialling code, not on _id; the first matching row wins and
			// the landline suffix is appended.
			c = database.query("area", new String[] { "area_name" }, " area_num = ? ",
					new String[] { areanum }, null, null, null);
			if (c.moveToNext()) {
				return c.getString(0) + "固话";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return "";
	}
	
	/**单个归属地查询**/
	private static String autoQueryone(String mobile) {
		try {
			// Opens its own handle for one lookup and closes it again, leaving the shared field
			// null afterwards.
			database = createOrOpenSld();
			if (database == null)
				return "";
			return autoQuery(mobile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
				database = null;
			}
		}
		return "";
	}

	/**移动卡号码 查询本地地区编号**/
	public static synchronized String queryCodeForMobile(String mobile) {
		mobile = Tools.filterNumber(mobile);
		Tools.writeLog("LocatHelper queryCodeForMobile:"+mobile+loaded);
		if(!loaded){
			return "";
		}
		int phonecomm = -1;
		int areanum = -1;
		String areastr = "";
		Cursor c = null;
		try {
			// Returns "" unless a caller such as cache() currently holds the database open.
			if (database == null) {
				return "";
			}
			int phonecom = Integer.parseInt(mobile.substring(0, 3));
			c = database.query("phonecomm", new String[] { "_id", },
					" phone = ? ", new String[] { "" + phonecom }, null, null,
					null);
			if (c.moveToNext()) {
				phonecomm = c.getInt(0);
			}
			c.close();
			String tphonnum;
			if (phonecomm == 0) {
				tphonnum = ""
						+ (Integer.parseInt(mobile.substring(3, 7)) + phonecomm);
			} else {
				tphonnum = phonecomm + mobile.substring(3, 7);
			}
			c = database.query("phoneareatb", new String[] { "areanum", },
					" phonenum = ? ", new String[] { tphonnum }, null, null,
					null);
			if (c.moveToNext()) {
				areanum = c.getInt(0);
			}
			c.close();
			c = database.query("area", new String[] { "area_num", },
					" _id = ? ", new String[] { "" + areanum }, null,
					null, null);
			if (c.moveToNext()) {
				areastr = c.getString(0);
			}
			Tools.writeLog("LocatHelper queryCodeForMobile:"+mobile+areastr);
			return "0" + areastr;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return "";
	}

	// 出口
	/**
	 * 获取号码的归属地，缓存中没有的手机号在后台线程查询
	 * 
	 * @param phone
	 *            　手机号或座机号
	 * @return 归属地，未知时返回" "或空串
	 */
	public static synchronized String getArea(String phone) {
		if (!isCache)
			return "未知";// 未加载完毕返回未知地，不查询
		synchronized (areaMap) {
			String mobile7 = Tools.isMobile7(phone);
			String area = Tools.isAreaNumber(phone);
			// The mobile prefix is checked before the area code.
			if (areaMap.containsKey(mobile7)) {
				return areaMap.get(mobile7);
			}else if (areaMap.containsKey(area)){
				return areaMap.get(area);
			} else if (mobile7 != null) {
				final String mobile7Local= mobile7;
				new Thread() { // 尝试定位未知地区
					public void run() {
						// The worker takes the class lock, which getArea holds before areaMap, so it
						// waits until the caller's getArea has returned.
						synchronized (LocatHelper.class) {
							String t = autoQueryone(mobile7Local);
							if (!TextUtils.isEmpty(t)) { // 手机可以定位归属地
								areaMap.put(mobile7Local, t);
								if (datalis != null) {
									datalis.onHaveDataLis(t);
								}
							}
						}
					};
				}.start();
				return " "; // 本次查询为未知地区
			} else if(area!=null) {
				// A landline miss is queried synchronously on the caller's thread and cached only
				// when found.
				String t = autoQueryone(area);
				if (!TextUtils.isEmpty(t)) { // 固话可以定位归属地
					areaMap.put(area, t);
					return t;
				}
			}
		}
		// Reached when the number is neither a recognised mobile nor an area code, or when the
		// landline lookup finds nothing.
		return "";
	}

	/**
	 * A single listener; setDataLis replaces any previous one. It gets null when caching ends and
	 * the region text after a background mobile lookup.
	 */
	private static OnHaveDataLis datalis;

	public interface OnHaveDataLis {
		void onHaveDataLis(String tips);
	}

	public static void setDataLis(OnHaveDataLis lis) {
		datalis = lis;
	}
}
