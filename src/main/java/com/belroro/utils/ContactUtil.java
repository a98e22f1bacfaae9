package com.belroro.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.util.Log;

import com.belroro.data.ContactData;
import com.belroro.data.PhoneData;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton cache of the phone's contacts with their numbers and photos, sorted by letter; the
 * first contact of each letter carries it as alpha (the list header).
 */
public class ContactUtil {

	private static final String THIS_FILE = "ContactUtil";

	private static ContactUtil instance = null;

	private OnDataChangeListener dataLis;

	private List<ContactData> list = new ArrayList<ContactData>();
	/**
	 * Keyed by the photo row's Data._ID, which is what Phone.PHOTO_ID points to; replaced whole on
	 * each init.
	 */
	public Map<String, byte[]> photos = new HashMap<String, byte[]>();

	/**
	 * isLoaded turns true after any init, failed or not; isLoadUI says whether the current list
	 * has reached a listener.
	 */
	public boolean isLoaded;
	public boolean isLoadUI;

	public static interface OnDataChangeListener {
		public void onDataChangeListener(List<ContactData> data);
	}

	private ContactUtil() {
	}

	public static ContactUtil getInstance() {
		if (instance == null)
			instance = new ContactUtil();
		return instance;
	}

	/**
	 * A listener set after loading gets the list once at once; if it was already delivered,
	 * nothing comes until the next init.
	 */
	public void setOnDataChangeListener(OnDataChangeListener lis) {
		this.dataLis = lis;
		if (!isLoadUI && isLoaded) {
			dataLis.onDataChangeListener(list);
			isLoadUI = true;
		}
	}

	public List<ContactData> getList() {
		return list;
	}

	/**
	 * 号码所属的联系人，没有返回 null
	 */
	public ContactData getContactData(String phone) {
		// Linear scan; stored numbers went through filterNumber, so pass phone in the same form or
		// it never matches.
		for (ContactData cd : list) {
			for (PhoneData pd : cd.getPhones()) {
				if (pd.getPhone().equals(phone)) {
					return cd;
				}
			}
		}
		return null;
	}

	public void update(Context context) {
		init(context);
	}

	public void init(Context context) {
		Cursor c = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			// Photos are read first so each contact can take its photo by PHOTO_ID while phone
			// rows are read.
			Map<String, byte[]> newPhotos = new HashMap<String, byte[]>();
			c = resolver.query(Data.CONTENT_URI, new String[] { Data._ID, Photo.PHOTO }, Data.MIMETYPE + " = ?",
					new String[] { Photo.CONTENT_ITEM_TYPE }, null);
			while (c.moveToNext()) {
				newPhotos.put(c.getString(0), c.getBlob(1));
			}
			c.close();
			c = resolver.query(Phone.CONTENT_URI, new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER,
					Phone.PHOTO_ID, Phone.TYPE }, null, null, Phone.CONTACT_ID);
			// LinkedHashMap gathers every number of a contact into one ContactData keyed by
			// contact id.
			Map<Integer, ContactData> contacts = new LinkedHashMap<Integer, ContactData>();
			while (c.moveToNext()) {
				String phone = Tools.filterNumber(c.getString(2));
				// Numbers that filter to empty are skipped; a contact with no usable number never
				// appears.
				if (phone == null || phone.length() == 0) {
					continue;
				}
				int id = c.getInt(0);
				ContactData cd = contacts.get(id);
				// Name, photo and pinyin come from the first kept row of a contact; later rows
				// only add numbers. No display name falls back to the number.
				if (cd == null) {
					cd = new ContactData();
					cd.setContactId(id);
					String name = c.getString(1) == null ? phone : c.getString(1);
					cd.setName(name);
					cd.setPhotoId(c.getString(3));
					cd.setPhoto(newPhotos.get(c.getString(3)));
					setPinyin(cd, name);
					contacts.put(id, cd);
				}
				cd.setPhones(new PhoneData(phone, c.getInt(4)));
			}
			List<ContactData> newList = new ArrayList<ContactData>(contacts.values());
			// Sort by alpha, then sortKey. "#" is below 'A' in char order, so non-letter names
			// come first.
			Collections.sort(newList, new Comparator<ContactData>() {
				@Override
				public int compare(ContactData l, ContactData r) {
					int a = l.alpha.compareTo(r.alpha);
					return a != 0 ? a : sortKey(l).compareTo(sortKey(r));
				}
			});
			// Must run after sorting, since the comparator reads alpha. Only the first contact of
			// each letter keeps it; the rest get null, marking no header.
			String alpha = null;
			for (ContactData cd : newList) {
				if (cd.alpha.equals(alpha)) {
					cd.setAlpha(null);
				} else {
					alpha = cd.alpha;
				}
			}
			// Results are built in locals and swapped in only here, so a failure part way keeps
			// the old list and photos.
			photos = newPhotos;
			list = newList;
			isLoaded = true;
			if (dataLis != null) {
				dataLis.onDataChangeListener(list);
				isLoadUI = true;
			} else {
				isLoadUI = false;
			}
			Log.d(THIS_FILE, "query contacts count:" + list.size());
		} catch (Exception e) {
			// Marked loaded even on failure, with the previous list kept and no listener call.
			isLoaded = true;
			Log.e(THIS_FILE, "init contacts exception:" + e.toString());
		} finally {
			// Closes a cursor left open when an exception comes before the explicit close.
			if (c != null)
				c.close();
		}
	}

	private static String sortKey(ContactData cd) {
		// Chinese names sort by pinyin, others by the name itself, both uppercased.
		return (cd.pinyin.length() > 0 ? cd.pinyin : cd.getName()).toUpperCase();
	}

	/**
	 * 汉字名：pinyin 为各字拼音（首字母大写）相连，PY 为各字首字母；其它名字 PY 为各词首字母。
	 * alpha 为 PY 的首字母，不是字母时为 #
	 */
	private static void setPinyin(ContactData cd, String name) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder pinyin = new StringBuilder();
		StringBuilder py = new StringBuilder();
		boolean chinese = false;
		// last tracks the previous char to find word starts; a Chinese char resets it to a space.
		char last = ' ';
		for (char ch : name.toCharArray()) {
			String[] all = null;
			try {
				// A lookup that throws is logged and the char is handled as non-Chinese.
				all = PinyinHelper.toHanyuPinyinStringArray(ch, format);
			} catch (Exception e) {
				Log.e(THIS_FILE, "pinyin exception:" + e.toString());
			}
			if (all != null && all.length > 0) {
				chinese = true;
				String s = Character.toUpperCase(all[0].charAt(0)) + all[0].substring(1);
				pinyin.append(s);
				py.append(s.charAt(0));
			} else {
				pinyin.append(ch);
				// Only a letter or digit after a non-letter starts a word: "John Smith" gives PY
				// "JS" and alpha "J".
				if (Character.isLetterOrDigit(ch) && !Character.isLetterOrDigit(last)) {
					py.append(Character.toUpperCase(ch));
				}
			}
			last = all != null ? ' ' : ch;
		}
		// Non-Chinese names get empty pinyin, so sortKey falls back to the name.
		cd.setPinyin(chinese ? pinyin.toString().replace(" ", "") : "");
		cd.setPY(py.toString());
		// Empty PY, or one starting with a digit such as "8 Ball" giving "8B", puts the contact
		// under "#".
		char first = py.length() > 0 ? py.charAt(0) : '#';
		cd.setAlpha(first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
	}
}
