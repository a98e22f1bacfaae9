/*
 * Represents one contact with its name, short and full pinyin, photo bytes and phone list, and
 * runs search matching over them. matchContact records which text each pattern found and which
 * phone matched; getSearchPhoneData then returns that phone or, failing one, the first phone in
 * the list. The photo is stored as bytes and decoded to a Bitmap on every getPhoto call.
 */
package com.belroro.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 联系人（一个联系人唯一标识）
 * 
 */
public class ContactData implements Parcelable,Serializable {
	private static final long serialVersionUID = 1L;
	private int contactId;
	private String name = "";
	private List<PhoneData> phones = new ArrayList<PhoneData>();
	public String alpha;
	public int index;
	/**
	 * Short pinyin form, matched against the second pattern in matchContact.
	 */
	public String PY = "";
	public String pinyin = "";
	private String photoId;
	private byte[] photo;
	public boolean isinvite;
	public int position = 0;
	/**
	 * These match fields are reset to empty at the start of every matchContact call and then hold
	 * the text each pattern found.
	 */
	public String matchName = "";
	public String matchPhone = "";
	public String phone = "";
	public String matchPinyin = "";
	public String matchPY = "";
	
	/**
	 * Phone that matched the last search; null when the last search matched no phone.
	 */
	private PhoneData searchPhoneData;
	/**
	 * First entry of phones, cached on the first getDefaultPhoneData call made while the list is
	 * non-empty.
	 */
	private PhoneData defaultPhoneData;

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<PhoneData> getPhones() {
		return phones;
	}

	/**
	 * Appends rather than replaces, so the list grows with each call, and a later call does not
	 * change an already cached default phone.
	 */
	public void setPhones(PhoneData phoneData) {
		phones.add(phoneData);
	}

	public String getAlpha() {
		return alpha;
	}

	public void setAlpha(String alpha) {
		this.alpha = alpha;
	}

	public String getPY() {
		return PY;
	}

	public void setPY(String pY) {
		PY = pY;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public Bitmap getPhoto() {
		// Null or empty bytes give null; otherwise the bytes are decoded anew on each call.
		return photo!=null && photo.length>0?BitmapFactory.decodeByteArray(photo, 0, photo.length):null;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}
	
	public PhoneData getSearchPhoneData(){
		// Falls back to the default phone, which is null when the contact has no phones.
		return searchPhoneData!=null?searchPhoneData:getDefaultPhoneData();
	}
	
	public void setSearchPhoneData(PhoneData searchPhoneData){
		this.searchPhoneData = searchPhoneData;
	}
	
	/**
	 * 默认phone data
	 */
	public PhoneData getDefaultPhoneData(){
		PhoneData phoneData = null;
		// An empty list returns null and leaves the cache unset, so a phone added later still
		// becomes the default.
		if(!phones.isEmpty()){
			if(defaultPhoneData==null){
				defaultPhoneData = phones.get(0);
			}
			phoneData = defaultPhoneData;
		}
		return phoneData;
	}
	
	/**
	 * 匹配联系人
	 * @param pn 名字
	 * @param p 字母简拼
	 * @param ps 拼音所有
	 */
	public boolean matchContact(Pattern pn,Pattern p,Pattern ps){
		boolean ret = false;
		try{
			// Cleared first so a phone match from an earlier search does not carry over into this
			// one.
			searchPhoneData = null;
			Matcher nameMather = pn.matcher(name);
			// The pinyin is uppercased before matching, so the full-pinyin pattern must match
			// uppercase text.
			Matcher pinyinMatcher = ps.matcher(pinyin.toUpperCase());
			Matcher pyMatcher = p.matcher(PY);
			matchPhone = "";
			matchPinyin = "";
			matchPY = "";
			matchName = "";
			
			if(nameMather.find()){
				matchName = nameMather.group();
				ret = true;
			}
			// Full pinyin is tried only when the short form fails, so at most one of matchPY and
			// matchPinyin is set.
			if(pyMatcher.find()){//匹配简拼
				matchPY = pyMatcher.group();
				ret = true;
			}else if(pinyinMatcher.find()){//匹配拼音
				// Takes a prefix of the original-case pinyin as long as the match, always starting
				// at index 0: pinyin "zhangsan" matched as "ZHANG" gives "zhang".
				matchPinyin = pinyin.substring(0, pinyinMatcher.group().length());
				ret = true;
			}
			// Numbers are tested against the short-pinyin pattern p; the first phone that matches
			// wins, sets phone and becomes searchPhoneData.
			for(PhoneData phoneData:phones){
				Matcher pnMather = p.matcher(phoneData.getPhone());
				if(pnMather.find()){
					matchPhone = pnMather.group();
					phone = phoneData.getPhone();
					ret = true;
					searchPhoneData = phoneData;
					break;
				}
			}
		}catch(Exception e){
			// Any exception is printed and the result found so far is returned.
			e.printStackTrace();
		}
		return ret;
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
	
	@Override
	public String toString(){
		return "ContactData [contactId=" + contactId + ", name=" + name
				+ ", phones=" + phones + ", alpha=" + alpha + ", index="
				+ index + ", PY=" + PY + ", pinyin=" + pinyin + ", photoId="
				+ photoId + ", photo=" + Arrays.toString(photo)
				+ ", isinvite=" + isinvite+ ", position=" + position + ", matchName="
				+ matchName + ", matchPhone=" + matchPhone + ", phone=" + phone
				+ ", matchPinyin=" + matchPinyin + ", matchPY=" + matchPY 
				+ ", searchPhoneData=" + searchPhoneData 
				+ ", defaultPhoneData=" + defaultPhoneData + "]";
	}
}
