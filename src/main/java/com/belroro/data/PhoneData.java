/*
 * Wraps one phone number, classifies it as mobile, landline or other, and formats it with spaces
 * for display. setPhone recomputes the classification in tone and the prefix in areanum, and
 * clears the cached display text. getHighlightSearchPhone maps a digit run found in the raw number
 * onto the same run in the spaced display form.
 */
package com.belroro.data;

import android.text.TextUtils;
import android.util.Log;

import com.belroro.utils.Tools;

import java.io.Serializable;

public class PhoneData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String phone;
	private String phoneId;
	private String type;
	private String displayPhone;
	public String areanum = "";
	public int tone = 0;
	
	public static final int TONE_NONE = 0;//正常电话
	public static final int TONE_MOBILE = 1;//手机
	public static final int TONE_TELPHONE = 2;//固话
	
	/**
	 * Indexed by the numeric type given to the constructor: indexes 0 to 3 have labels, 4 to 23
	 * are blank, and any other index throws.
	 */
	private static final String[] TYPE_STRING = new String[]{
		"自定义",
		"住宅",
		"手机",
		"工作",
		"","","","","","","","","","","","","","","","","","","",""
	};
	
	public PhoneData(String phone){
		setPhone(phone);
	}
	
	public PhoneData(String phone, int type){
		setPhone(phone);
		this.type = TYPE_STRING[type];
	}

	public String getType() {
		return type;
	}

	public String getPhoneId() {
		return phoneId;
	}

	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
		tone = getTone(phone);
		// Clearing the cache makes getDisplayPhone rebuild the text for the new number.
		displayPhone = null;
	}

	public int getTone() {
		return tone;
	}

	public String getDisplayPhone(){
		if(displayPhone==null){
			if(tone==TONE_MOBILE){//手机
				// Assumes 11 digits split 3-4-4, so "13812345678" becomes "138 1234 5678".
				displayPhone = String.format("%s %s %s", phone.substring(0, 3),phone.substring(3, 7),phone.subSequence(7, 11));
			}else if(tone==TONE_TELPHONE){//固话
				int gap = 3;
				// "075512345678" has second digit 7, so gap is 4 and the result is "0755
				// 12345678"; "01012345678" keeps gap 3 and gives "010 12345678".
				if(phone.charAt(1)>'2'){//四位区号
					gap++;
				}
				displayPhone = String.format("%s %s", phone.substring(0, gap),phone.substring(gap));
			}else{//其他
				displayPhone = phone;
			}
		}
		return displayPhone;
	}
	
	public String getHighlightSearchPhone(String highlightText){
		try{
			if(highlightText!=null){//匹配到
				// After the next two lines startIndex is the end of the match in the raw number.
				// startGap and endGap then count the spaces the display form inserts before the
				// match start and before its end.
				int startIndex = phone.indexOf(highlightText);
				int indexLength = highlightText.length();
				startIndex += indexLength;
				int startGap = 0;
				int endGap = 0;
				if(tone == TONE_MOBILE){ //手机
					// Phone "13812345678" with highlight "2345" has start 4 and end 8, giving
					// startGap 1 and endGap 2. The middle piece is then display.substring(5, 10),
					// which is "234 5".
					if(startIndex>7){//匹配第三段时
						endGap += 2;
					}else if(startIndex>3){//匹配第二段时
						endGap += 1;
					}
					if(startIndex-indexLength>7){//匹配第三段时
						startGap += 2;
					}else if(startIndex-indexLength>3){//匹配第二段时
						startGap += 1;
					}
				}else if(tone==TONE_TELPHONE){//固话
					int gap = 3;
					if(phone.charAt(1)>'2'){//四位区号
						gap++;
					}
					if(startIndex-indexLength>=gap)startGap += 1;
					if(startIndex>=gap)endGap += 1;
				}

				String displayPhone = getDisplayPhone();
				String[] phoneArr = new String[]{
						displayPhone.substring(0, startIndex-indexLength+startGap),
						displayPhone.substring(startIndex-indexLength+startGap,startIndex+endGap),
						displayPhone.substring(startIndex+endGap)
				};
				highlightText = phoneArr[1];
			}
		}catch(Exception e){
			Log.i("PhoneData", "phone:" + phone + " highlightText:"+highlightText);
			Log.e("PhoneData", "getHighlightSearchPhone error:" + e.toString());
		}
		return highlightText;
	}
	
	private int getTone(String phone){
		int tone = TONE_NONE;
		if(!TextUtils.isEmpty(phone)){
			if(Tools.isMobile(phone)!=null){//手机
				// For mobiles areanum is the first seven digits.
				areanum = phone.substring(0, 7);
				tone =  TONE_MOBILE;
			}else if(phone.length()==11||phone.length()==12){//固话
				areanum = Tools.isAreaNumber(phone);
				if(areanum!=null)tone =  TONE_TELPHONE;
			}
		}
		return tone;
	}
	
	
}
