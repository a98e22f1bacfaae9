/*
 * Plain data holder for one stored item record. It keeps string ids, an image, a name and two
 * prices, three int counts and a start and end time as longs. Each field has a getter and setter
 * that copy the value straight in or out with no checks, so null strings and negative numbers pass
 * through unchanged.
 */
package com.belroro.entry;

public class Collection {
	//收藏对象
	private String user_store_id;
	/**
	 * All ids here are strings rather than numbers, unlike the int ids used by Goods and
	 * Goods_cart, so values moving between these types need converting.
	 */
	private String goods_id;
	private String goods_stock_id;		//商品库存id
	private String scare_buying_id;		//抢购id
	private String  goods_home_img;		//商品首页图
	private String goods_name;			//商品名
	/**
	 * Both prices are strings, so any arithmetic or comparison needs parsing by the caller first.
	 */
	private String goods_price;			//市场价
	private String scare_buying_price;	//抢购价


	/**
	 * The three counts are ints that read 0 until a setter runs, which cannot be told apart from a
	 * real zero.
	 */
	private int goods_number;			//商品当前库存值
	private int scare_buying_number;	//抢购总数量
	private int user_scare_buying_number;//用户购买数量	
	
	/**
	 * The two times are raw long values with no unit fixed in this class, so every reader and
	 * writer must agree on one; they default to 0 when never set.
	 */
	private long begin_time;			//抢购开始时间
	private long end_time;				//抢购结束时间

	
	public String getUser_store_id() {
		return user_store_id;
	}

	public void setUser_store_id(String user_store_id) {
		this.user_store_id = user_store_id;
	}
	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public String getGoods_stock_id() {
		return goods_stock_id;
	}
	public void setGoods_stock_id(String goods_stock_id) {
		this.goods_stock_id = goods_stock_id;
	}
	public String getScare_buying_id() {
		return scare_buying_id;
	}
	public void setScare_buying_id(String scare_buying_id) {
		this.scare_buying_id = scare_buying_id;
	}
	public String getGoods_home_img() {
		return goods_home_img;
	}
	public void setGoods_home_img(String goods_home_img) {
		this.goods_home_img = goods_home_img;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	public String getGoods_price() {
		return goods_price;
	}
	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}
	public String getScare_buying_price() {
		return scare_buying_price;
	}
	public void setScare_buying_price(String scare_buying_price) {
		this.scare_buying_price = scare_buying_price;
	}
	public int getGoods_number() {
		return goods_number;
	}
	public void setGoods_number(int goods_number) {
		this.goods_number = goods_number;
	}
	public int getScare_buying_number() {
		return scare_buying_number;
	}
	public void setScare_buying_number(int scare_buying_number) {
		this.scare_buying_number = scare_buying_number;
	}
	public long getBegin_time() {
		return begin_time;
	}
	public void setBegin_time(long begin_time) {
		this.begin_time = begin_time;
	}
	public long getEnd_time() {
		return end_time;
	}
	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}
	/**
	 * This accessor pair sits apart from the other counts but works the same way, returning and
	 * storing the int directly.
	 */
	public int getUser_scare_buying_number() {
		return user_scare_buying_number;
	}
	public void setUser_scare_buying_number(int user_scare_buying_number) {
		this.user_scare_buying_number = user_scare_buying_number;
	}
}
