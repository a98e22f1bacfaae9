package com.belroro.entry;

// 商品列表（分类或关键字）里的一个商品
public class Cat_goods {
	/**
	 * Plain bean with an implicit no-arg constructor and setters, so a JSON parser can fill it by
	 * field name.
	 */
	private String goods_id;
	private String goods_name;
	/**
	 * Prices stay strings; parse them before comparing or adding.
	 */
	private String goods_price;
	private String market_price;
	private String goods_home_img;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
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

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public String getGoods_home_img() {
		return goods_home_img;
	}

	public void setGoods_home_img(String goods_home_img) {
		this.goods_home_img = goods_home_img;
	}
}
