/*
 * Data holder for one product's basic details: id, name, images, price strings, a whole-number
 * price and a few extra fields. Most fields have a getter and setter; a four-argument constructor
 * fills the core identity fields and leaves the rest at defaults. toString gives a short readable
 * dump that skips null strings.
 */
package com.belroro.entry;

// 商品的基本信息。
public class Goods {
	private int goods_id;

	private String goods_name;

	private String goods_home_img;
	
	/**
	 * The getter and setter hand out and store this same array reference, so changes made by a
	 * caller to its elements show up in this object.
	 */
	private  String[] goods_icarousel_img; 	
	/**
	 * meterage_name is reached only through getMeterage and setMeterage, not through accessors
	 * named after the field.
	 */
	private String shop_price, market_price, meterage_name;
private String msg;

	private int price;

	/**
	 * This field has package access as well as accessors, so other classes in this package can set
	 * it directly.
	 */
	String is_postage;

	private int scare_buying_id;
private int exprice;
	public int getExprice() {
	return exprice;
}

public void setExprice(int exprice) {
	this.exprice = exprice;
}

	public String[] getGoods_icarousel_img() {
		return goods_icarousel_img;
	}

	public void setGoods_icarousel_img(String[] goods_icarousel_img) {
		this.goods_icarousel_img = goods_icarousel_img;
	}

	/**
	 * Leaves every int at 0 and every reference, including the image array, null.
	 */
	public Goods() {
		super();
	}

	/**
	 * Sets only id, name, home image and meterage; prices, msg, is_postage and the other ints stay
	 * at their defaults.
	 */
	public Goods(int goods_id, String goods_name, String goods_home_img, String meterage) {
		super();
		this.goods_id = goods_id;
		this.goods_name = goods_name;
		this.goods_home_img = goods_home_img;
		this.meterage_name = meterage;
	}

	public int getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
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

	public String getShop_price() {
		return shop_price;
	}

	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public String getMeterage() {
		return meterage_name;
	}

	public void setMeterage(String meterage) {
		this.meterage_name = meterage;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getIs_postage() {
		return is_postage;
	}

	public void setIs_postage(String is_postage) {
		this.is_postage = is_postage;
	}
	
	public int getScare_buying_id() {
		return scare_buying_id;
	}

	public void setScare_buying_id(int scare_buying_id) {
		this.scare_buying_id = scare_buying_id;
	}

	/**
	 * Always prints goods_id and price, and leaves out the image array, is_postage,
	 * scare_buying_id and exprice. For example, new Goods(5, "Tea", null, null) prints "Goods
	 * [goods_id=5, goods_name=Tea, price=0, ]".
	 */
	@Override
	public String toString() {
		return "Goods [goods_id=" + goods_id + ", " + (goods_name != null ? "goods_name=" + goods_name + ", " : "")
				+ (goods_home_img != null ? "goods_home_img=" + goods_home_img + ", " : "")
				+ (shop_price != null ? "shop_price=" + shop_price + ", " : "")
				+ (market_price != null ? "market_price=" + market_price + ", " : "")
				+ (meterage_name != null ? "meterage=" + meterage_name + ", " : "")
				+ (msg != null ? "msg=" + msg + ", " : "") + "price=" + price + ", " + "]";
	}
}
