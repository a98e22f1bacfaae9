/*
 * Keeps the user's login data, profile, default address, order counters and app settings in one
 * shared instance backed by a private SharedPreferences file. init must be called with a Context
 * before any method that touches preferences, because spfs stays null until then. Every setter
 * writes through with its own commit. Some getters read preferences directly, while the profile
 * and counter getters cache the stored value in a field on first read. The clear methods pass null
 * through those setters, which removes the keys, so later reads fall back to their defaults.
 */
package com.belroro.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belroro.entry.My_Address;

import java.util.Calendar;

/**
 * 用户资料
 */

// TODO:详细用户数据
public class UserData {

	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static UserData INSTANCE;
	public String token;
	/**
	 * Null until init runs; every preference-backed method dereferences it.
	 */
	private SharedPreferences spfs;
	public String phone;
	public String password;

	/* 个人信息数据 */
	private String nickName;
	private String birthday;
	private String gender;
	/* 用户头像 */
	private String pic;
	public String belroro_id;
	public String money;
	public String signtime;
	/**
	 * -1 means not loaded yet; getShop_cart_num reads preferences only while the field is -1.
	 */
	private int shop_cart_num = -1;
	private boolean isFirst;
	/**
	 * Null means not loaded; getOpen then reads preferences with the default "open".
	 */
	private String open;

	
	/**
	 * Null until first read; the getters then cache the stored value, which defaults to empty.
	 */
	private String wait_pay_num;
	private String wait_goods_num;

	public void setCheckVersion(String checkVersion) {
		this.checkVersion = checkVersion;
		// commit writes synchronously and returns only after the value is stored.
		spfs.edit().putString("checkVersion", checkVersion).commit();
	}

	public String getCheckVersion() {
		return checkVersion;
	}

	/**
	 * init loads this with the same default as signtime when nothing is stored.
	 */
	public String checkVersion;
	
	public String getSigntime() {
		return signtime;
	}
	private String validate;
	public void setvalidate(String validate) {
		this.validate = validate;
		Log.e("validate", validate);		
		spfs.edit().putString("validate", validate).commit();
	}
	public void setSigntime(String signtime) {
		this.signtime = signtime;
		spfs.edit().putString("signtime", signtime).commit();
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
		spfs.edit().putString("money", money).commit();
	}

	//收货地址
	public My_Address my_Address;
	/**
	 * Private so that getInstance is the only way to obtain an object.
	 */
	private UserData() {
	}

	public static UserData getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new UserData();
		}
		return INSTANCE;
	}

	public String incomingNumber = "";
	
	/**
	 * Opens the preference file and copies phone, password, belroro_id, signtime, checkVersion and
	 * money into the public fields. Missing login values stay null, signtime and checkVersion
	 * share one fixed default, and money defaults to "0".
	 */
	public void init(Context context) {
		spfs = context.getSharedPreferences("com.belroro.userinfo",
				Context.MODE_PRIVATE);
		phone = spfs.getString("phone", null);
		password = spfs.getString("password", null);
		belroro_id = spfs.getString("belroro_id", null);
		signtime = spfs.getString("signtime","1426729822000");
		checkVersion = spfs.getString("checkVersion", "1426729822000");
		money = spfs.getString("money", "0");
	}
	
	/**
	 * 设置默认地址
	 */
	public void set_default_address(My_Address my_Address) {
		// A null address clears the cache, stores -1 as address_id and removes every string key,
		// since putString with null removes the key.
		if (my_Address == null) {
            this.my_Address = null;

			spfs.edit().putInt("address_id", -1).commit();
			spfs.edit().putString("address_name", null).commit();
			spfs.edit().putString("address_phone", null).commit();
			spfs.edit().putString("address", null).commit();
			spfs.edit().putString("provincial", null).commit();
			spfs.edit().putString("municipality", null).commit();
			spfs.edit().putString("county", null).commit();

			spfs.edit().putString("provincial_id", null).commit();
			spfs.edit().putString("municipality_id", null).commit();
			spfs.edit().putString("county_id", null).commit();
		}else {
			this.my_Address = my_Address;
			
			spfs.edit().putInt("address_id", my_Address.getAddress_id()).commit();
			spfs.edit().putString("address_name", my_Address.getName()).commit();
			spfs.edit().putString("address_phone", my_Address.getPhone()).commit();
			spfs.edit().putString("address", my_Address.getAddress()).commit();
			spfs.edit().putString("provincial", my_Address.getProvincial()).commit();
			spfs.edit().putString("municipality", my_Address.getMunicipality()).commit();
			spfs.edit().putString("county", my_Address.getCounty()).commit();

            spfs.edit().putString("provincial_id", my_Address.getProvincial_id()).commit();
            spfs.edit().putString("municipality_id", my_Address.getMunicipality_id()).commit();
            spfs.edit().putString("county_id", my_Address.getCounty_id()).commit();
		}
	}

	/**
	 * 获取默认地址
	 */
	public My_Address get_default_address() {
		// The cached address is returned first; only without one is it rebuilt from preferences.
		if (my_Address != null) {
			return my_Address;
		}
		
		int address_id = spfs.getInt("address_id", -1);
		String address_name = spfs.getString("address_name", null);
		String address_phone = spfs.getString("address_phone", null);
		String address = spfs.getString("address", null);
		String provincial= spfs.getString("provincial", null);
		String municipality = spfs.getString("municipality", null);
		String county = spfs.getString("county", null);

        String provincial_id= spfs.getString("provincial_id", null);
        String municipality_id = spfs.getString("municipality_id", null);
        String county_id = spfs.getString("county_id", null);

		// An object is built even when nothing was saved, so after a clear this returns an address
		// with id -1 and null fields rather than null, and caches it.
		my_Address = new My_Address(address_name, address_phone, address, address_id, provincial, municipality, county);

        my_Address.setProvincial_id(provincial_id);
        my_Address.setMunicipality_id(municipality_id);
        my_Address.setCounty_id(county_id);
		return my_Address;
	}

	/**
	 * 保存登陆信息
	 */
	public void save(String phone, String belroro_id, String password, String token) {
		// Each of the four values is committed separately.
		setPhone(phone);
		setBelroro_id(belroro_id);
		setPassword(password);
		setToken(token);
	}
	
	/**
	 * Resets only the four profile fields; login data, address and counters stay.
	 */
	public void clearPerson() {
		setNickName(null);
		setBirthday(null);
		setGender(null);
		setPic(null);
	}
	
	/**
	 * Clears profile, counters and the default address but keeps phone, belroro_id, password and
	 * token, so isLogin still returns true afterwards.
	 */
	public void clear_inside() {
		setNickName(null);
		setBirthday(null);
		setGender(null);
		
		setShop_cart_num(-1);
		setWait_goods_num(null);
		setWait_pay_num(null);
		set_default_address(null);
		setPic(null);
	}
	
	/**
	 * Clears the login data plus everything clear_inside clears except the cart count, so
	 * shop_cart_num keeps its value.
	 */
	public void clear() {
		setPhone(null);
		setBelroro_id(null);
		setPassword(null);
		setToken(null);

		set_default_address(null);
		setWait_goods_num(null);
		setWait_pay_num(null);
		setNickName(null);
		setBirthday(null);
		setGender(null);
		setPic(null);
	}

	public String getBelroro_id() {
		// setBelroro_id writes only preferences, so this reads them rather than the public field,
		// which keeps the value init loaded.
		return spfs.getString("belroro_id", "");
	}

	public void setBelroro_id(String belroro_id) {
		spfs.edit().putString("belroro_id", belroro_id).commit();
	}

	public String getPassword() {
		return spfs.getString("password", "");
	}
	public String getvalidate() {
		return spfs.getString("validate", "");
	}

	public void setPassword(String password) {
		this.password = password;
		spfs.edit().putString("password", password).commit();
	}

	public String getPhone() {
		return spfs.getString("phone", "");
	}

	public void setPhone(String phone) {
		this.phone = phone;
		spfs.edit().putString("phone", phone).commit();
	}

	public String getToken() {
		return spfs.getString("token", "");
	}

	public void setToken(String token) {
		this.token = token;
		spfs.edit().putString("token", token).commit();
	}

	/**
	 * 是否已登录
	 */
	public boolean isLogin() {
		// Logged in only when password, belroro_id and phone are all stored; token is not checked,
		// and stored empty strings count as present.
		if (spfs.getString("password", null) == null
				|| spfs.getString("belroro_id", null) == null
				|| spfs.getString("phone", null) == null) {
			return false;
		}
		return true;
	}

	public boolean isDisplay() {
		// display, toneOpen, media and vibrator default to true, while autoRing, fast and sip
		// default to false.
		return spfs.getBoolean("display", true);
	}

	public void setDisplay(boolean display) {
		spfs.edit().putBoolean("display", display).commit();
	}

	public boolean isToneOpen() {
		return spfs.getBoolean("toneOpen", true);
	}

	public void setToneOpen(boolean toneOpen) {
		spfs.edit().putBoolean("toneOpen", toneOpen).commit();
	}

	public boolean isAutoRing() {
		return spfs.getBoolean("autoRing", false);
	}

	public void setAutoRing(boolean autoRing) {
		spfs.edit().putBoolean("autoRing", autoRing).commit();
	}

	public boolean isMedia() {
		return spfs.getBoolean("media", true);
	}

	public void setMedia(boolean media) {
		spfs.edit().putBoolean("media", media).commit();
	}

	public boolean isFast() {
		return spfs.getBoolean("fast", false);
	}

	public void setFast(boolean fast) {
		spfs.edit().putBoolean("fast", fast).commit();
	}
	
	public boolean isVibrator() {
		return spfs.getBoolean("vibrator", true);
	}

	public void setVibrator(boolean vibrator) {
		spfs.edit().putBoolean("vibrator", vibrator).commit();
	}
	
	public boolean isSip() {
		return spfs.getBoolean("sip", false);
	}

	public void setSip(boolean sip) {
		spfs.edit().putBoolean("sip", sip).commit();
	}

	/**
	 * 保存首页信息
	 */
	public void saveMsg(String msg) {
		spfs.edit().putString("notice_msg", msg).commit();
	}

	public String getMsg() {
		return spfs.getString("notice_msg", "");
	}

	/**
	 * 保存配置描述信息
	 */
	public void saveDesc(String desc) {
		spfs.edit().putString("conf_desc", desc).commit();
	}

	public String getDesc() {
		return spfs.getString("conf_desc", "");
	}

	public void saveData(String data) {
		spfs.edit().putString("conf_data", data).commit();
	}

	public String getData() {
		return spfs.getString("conf_data", "");
	}

	/**
	 * 保存sip号码信息
	 */
	public void saveSip(String sip) {
		spfs.edit().putString("conf_sip", sip).commit();
	}

	public String getSip() {
		return spfs.getString("conf_sip", "");
	}

	/**
	 * 保存首页商品信息
	 */
	public void saveGoods(String data) {
		spfs.edit().putString("conf_goods", data).commit();
	}

	public String getGoods() {
		return spfs.getString("conf_goods", "");
	}

	/**
	 * 保存Host
	 */
	public void saveHost(String host) {
		spfs.edit().putString("conf_host", host).commit();
	}

	public String getHost() {
		// Falls back to URLConst.HOST when no host has been saved.
		return spfs.getString("conf_host", URLConst.HOST);
	}

	public void saveHosts(String hosts) {
		spfs.edit().putString("conf_hosts", hosts).commit();
	}

	public String getHosts() {
		// Returns null rather than empty when nothing is saved.
		return spfs.getString("conf_hosts", null);
	}
	
	/**
	 * 保存地区代码
	 */
	public void setLocalcode(String locode){
		spfs.edit().putString("localcode", locode).commit();
	}
	
	public String getLocalcode(){
		// The default is read from phonecode on every call, so an unset localcode follows the
		// saved phone code, or empty when that is unset too.
		return spfs.getString("localcode", getPhoneCode());
	}
	
	
	/**
	 * 保存手机归属地代码
	 */
	public void setPhoneCode(String locode){
		spfs.edit().putString("phonecode", locode).commit();
	}
	
	public String getPhoneCode(){
		return spfs.getString("phonecode", "");
	}

	/**
	 * 设置每天保存简单查询提现
	 * @param queryTime
	 */
	public void saveQueryTime(long queryTime){
		spfs.edit().putLong("queryTime", queryTime).commit();
	}

	/**
	 * 每天只需请求一次
	 */
	public boolean isQuery(){
		// True only when a time was saved and it falls on the same day of the year and the same
		// year as now, in the default time zone; a stored 0 always gives false. A time saved
		// yesterday at 23:00 gives false just after midnight.
		Long queryTime = spfs.getLong("queryTime", 0);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(queryTime);
		int dayOld = c.get(Calendar.DAY_OF_YEAR);
		Calendar cnow = Calendar.getInstance();
		int dayNow = cnow.get(Calendar.DAY_OF_YEAR);
		return queryTime != 0 && dayOld == dayNow && c.get(Calendar.YEAR) == cnow.get(Calendar.YEAR);

	}
	
	
	/**
	 * 设置每天签到时间
	 * @param checkInTime
	 */
	public void saveCheckInTime(long checkInTime){
		spfs.edit().putLong("checkInTime", checkInTime).commit();
	}

	/**
	 * 判断每天只能签到一次
	 */
	public boolean isCheckIn(){
		// Same day-and-year rule as isQuery, applied to the saved check-in time.
		Long checkInTime = spfs.getLong("checkInTime", 0);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(checkInTime);
		int dayOld = c.get(Calendar.DAY_OF_YEAR);
		Calendar cnow = Calendar.getInstance();
		int dayNow = cnow.get(Calendar.DAY_OF_YEAR);
		return checkInTime != 0 && dayOld == dayNow && c.get(Calendar.YEAR) == cnow.get(Calendar.YEAR);

	}
	
	/**
	 * 保存etag值
	 */
	public void saveEtag(String tagkey, String tagValue){
		// The key is used exactly as given, so it shares one namespace with every other key in
		// this preference file.
		spfs.edit().putString(tagkey, tagValue).commit();
	}
	
	/**
	 * 获取etag
	 */
	public String getEtag(String tagkey){
		return spfs.getString(tagkey, "");
	}
	
	/**
	 * 设置发布的俩种方式   画圈和标注
	 */
	public void setShowWay(boolean isShow){
		spfs.edit().putBoolean("isShow", isShow).commit();
	}
	
	/**
	 * 获取默认显示俩种方式    画圈和标注
	 */
	public boolean isShow(){
		return spfs.getBoolean("isShow", false);
	}

	public int getShop_cart_num() {
        // -1 is both the not-loaded marker and the stored default, so a stored -1 is reread on
        // every call.
        if (shop_cart_num == -1) {
            shop_cart_num = spfs.getInt("shop_cart_num", -1);
        }
		return shop_cart_num;
	}

	public void setShop_cart_num(int shop_cart_num) {
		this.shop_cart_num = shop_cart_num;
		spfs.edit().putInt("shop_cart_num", shop_cart_num).commit();
	}
	
	public String getWait_pay_num() {
        if (wait_pay_num == null) {
            // After setting null the next call rereads and caches empty; later calls skip
            // preferences until the setter changes the value.
            wait_pay_num = spfs.getString("wait_pay_num", "");
        }
		return wait_pay_num;
	}

	public void setWait_pay_num(String wait_pay_num) {
		this.wait_pay_num = wait_pay_num;
		spfs.edit().putString("wait_pay_num", wait_pay_num).commit();
	}

	public String getWait_goods_num() {
        if (wait_goods_num == null) {
            wait_goods_num = spfs.getString("wait_goods_num", "");
        }
		return wait_goods_num;
	}

	public void setWait_goods_num(String wait_goods_num) {
		this.wait_goods_num = wait_goods_num;
		spfs.edit().putString("wait_goods_num", wait_goods_num).commit();
	}
	
	public String getOpen() {
        if (open == null) {
            // Defaults to "open" when nothing is stored.
            open = spfs.getString("open", "open");
        }
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
		spfs.edit().putString("open", open).commit();
	}

	/**
	 * Held only in memory; nothing here reads or writes these to preferences.
	 */
	public String serviceWap = "www.portal.example";
	public String serviceWeb = "www.portal.example";
	public String serviceQQ = "100000001";
	public String servicePhone = "0000-00000000";

    public String getNickName() {
        if (nickName == null) {
            nickName = spfs.getString("nickName", "");
        }
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
        spfs.edit().putString("nickName", nickName).commit();
    }

    public String getGender() {
        if (gender == null) {
            gender = spfs.getString("gender", "");
        }
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
        spfs.edit().putString("gender", gender).commit();
    }

    public String getBirthday() {
        if (birthday == null) {
            birthday = spfs.getString("birthday", "");
        }
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
        spfs.edit().putString("birthday", birthday).commit();
    }

    public String getPic() {
        if (pic == null) {
            // With a null default, a missing picture makes every call read preferences again.
            pic = spfs.getString("pic", null);
        }
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
        spfs.edit().putString("pic", pic).commit();
    }

	public boolean isFirst() {
		// Reads preferences each time and gives true until setFirst stores a value.
		return spfs.getBoolean("isFirst", true);
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
		spfs.edit().putBoolean("isFirst", isFirst).commit();
	}
	
}
