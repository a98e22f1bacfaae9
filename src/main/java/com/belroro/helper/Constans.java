/*
 * Shared string constants: intent action names for broadcasts, and payment type codes.
 */
package com.belroro.helper;

public interface Constans {
	/**
	 * Broadcast action strings. FORCED_PROGRESS is sent by DownloadManager with "curLength" and
	 * "fileLength" extras on each progress step.
	 */
	public interface Action {
		public final static String SWITCH_TAB = "com.belroro.switch.tab";
		public final static String ADS_SHOW = "com.belroro.ad.show";
		public final static String NOTICE_SHOW = "com.belroro.notice";
		public final static String DIALPAD_STATE = "com.belroro.show.dailpad";
		public final static String NEW_MSG = "com.belroro.newmsg";
		public final static String HIDE_KEYPAD="com.belroro.hide.keypad";
		public final static String BALANCE_UPDATE="com.belroro.balance.update";
		public final static String CONF_UPDATE="com.belroro.conf.update";
		public final static String FORCED_PROGRESS="com.belroro.progress";
		public final static String CLEAR_KEPADNUM="com.belroro.clear.keypadnum";
		public final static String LOCATING_UPDATE="com.belroro.locating.update";
		public final static String QUERY_MSG="com.belroro.query.msg";
		public final static String MSG_UPDATE="com.belroro.msg.update";
	}
	/**
	 * Payment type codes, kept as plain strings. The inline notes name the carrier or payment
	 * service each code stands for; CARD has none.
	 */
	public interface PayType {
		public final static String CMCC="CMCC";//移动
		public final static String TELECOM="TELECOM";//电信
		public final static String UNICOM="UNICOM";//联通
		public final static String ALIX="ALIPAY";//支付宝
		public final static String CARD="CARD";
	}
}
