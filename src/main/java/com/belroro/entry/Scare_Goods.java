/*
 * Carries one limited-time sale item: goods, sale and stock ids, name, home image, former and sale
 * prices as text, the sale quantity, how many the user has already bought, and begin and end times
 * as long values. It is a serializable, mutable holder with no logic of its own.
 */
package com.belroro.entry;

import java.io.Serializable;

/**
 * Defines no toString, so printing an instance gives Object's class-name-and-hash form.
 */
public class Scare_Goods implements Serializable {
	// 商品Id
	private int goods_id;
	// 限时抢购的Id
	private int scare_buying_id;
	// 商品规格Id
	private int goods_stock_id;
	// 商品名称
	private String goods_name;
	// 商品首页图片
	private String goods_home_img;
	// 商品历史价格
	private String goods_price;
	// 限时抢购价格
	private String scare_buying_price;
	// 限时抢购的商品用户已购买数量
	private int user_scare_buying_number;
	// 限时抢购的商品 数量
	private int scare_buying_number;
	
	// 开始时间
	private long begin_time;
	// 截至时间
	private long end_time;

	/**
	 * Every field starts at null or 0.
	 */
	public Scare_Goods() {
		super();
	}

	/**
	 * Leaves goods_id, scare_buying_id, goods_stock_id and user_scare_buying_number at 0; set them
	 * afterwards if a caller needs them.
	 */
	public Scare_Goods(String goods_name, String goods_home_img,
			String goods_price, String scare_buying_price,
			int scare_buying_number, long begin_time, long end_time) {
		super();
		this.goods_name = goods_name;
		this.goods_home_img = goods_home_img;
		this.goods_price = goods_price;
		this.scare_buying_price = scare_buying_price;
		this.scare_buying_number = scare_buying_number;
		this.begin_time = begin_time;
		this.end_time = end_time;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_home_img() {
		return goods_home_img;
	}

	public void setGoods_home_img(String goods_home_img) {
		this.goods_home_img = goods_home_img;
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

	/**
	 * The bought count and the sale quantity are separate ints; nothing here compares them or
	 * limits the first to the second.
	 */
	public int getUser_scare_buying_number() {
		return user_scare_buying_number;
	}

	public void setUser_scare_buying_number(int user_scare_buying_number) {
		this.user_scare_buying_number = user_scare_buying_number;
	}

	public int getScare_buying_number() {
		return scare_buying_number;
	}

	public void setScare_buying_number(int scare_buying_number) {
		this.scare_buying_number = scare_buying_number;
	}

	/**
	 * Unlike RedPacket, begin and end times are stored as long values rather than strings.
	 */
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

	public int getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

	public int getScare_buying_id() {
		return scare_buying_id;
	}

	public void setScare_buying_id(int scare_buying_id) {
		this.scare_buying_id = scare_buying_id;
	}

	public int getGoods_stock_id() {
		return goods_stock_id;
	}

	public void setGoods_stock_id(int goods_stock_id) {
		this.goods_stock_id = goods_stock_id;
	}
}
