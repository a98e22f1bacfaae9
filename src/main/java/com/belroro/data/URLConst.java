/*
 * Holds the fixed server addresses the app uses: API base hosts, the base path for uploaded
 * images, and web pages for app sharing, discovery, messages, sorting and shop details.
 */
package com.belroro.data;

public class URLConst {
	/**
	 * UserData.getHost returns this when no host has been saved.
	 */
	public final static String HOST = "http://203.0.113.10/wx3api/";// 接口公网地址
	
	public final static String HOST1 = "http://portal.example/";// 接口公网地址
	public final static String IMG_BASE_URL = "http://portal.example/wx3/Public/Uploads/";
	
	/**
	 * Ends at a path segment for an id to be appended. APP_BELRORO_ID is a further segment with a
	 * slash on each side, and the addresses ending in ? take a query string.
	 */
	public final static String APP_SHARE_URL = "http://203.0.113.10/wx_html/index.php/Public/app_download/sid/";
	public final static String APP_BELRORO_ID = "/belroro_id/";
	
	public final static String DISCOVER_URL = "http://portal.example/wx_html/index.php/Index/index_comp?";
	public final static String MESSAGE_URL = "http://portal.example/wx_html/index.php/Public/messages?";
	public final static String SHOP_DETAIL_URL = "http://portal.example/wx_html/index.php/Public/shop_detail?";
	public final static String SORT_LIST = "http://portal.example/wx_html/index.php/Public/sort_list?";
	
	public final static String SHOP_DETAIL_SHARE_URL = "http://portal.example/wx_html/index.php/Shop/index?";
	public final static String SHOP_DETAIL_INFO_URL = "http://portal.example/wx_html/index.php/Public/good_info?";
}
