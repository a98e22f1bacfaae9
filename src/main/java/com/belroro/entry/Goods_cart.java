/*
 * Data holder for one cart line: cart id, product and stock ids, stock name, product name, image,
 * a price string, a quantity, a stock number and a usered value. Four constructors build on each
 * other, each adding one more trailing field, with skipped ints left at 0. It declares Parcelable
 * and supplies describeContents and writeToParcel. toString prints the main fields and skips null
 * strings.
 */
package com.belroro.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class Goods_cart implements Parcelable {

	private int cart_id;
	private int goods_id;// 商品id
	private int goods_stock_id;// 库品库存id
	private String goods_stock_name;// 商品属性
	private String goods_name;
	private String goods_img;// 商品首页图片
	private String goods_price;// 市场价格
	/**
	 * goods_number and stock_number are separate fields; no code here relates them or limits one
	 * by the other.
	 */
	private int goods_number;// 商品购买数量
	private int stock_number;
public int getStock_number() {
		return stock_number;
	}



	public void setStock_number(int stock_number) {
		this.stock_number = stock_number;
	}



/**
 * Set only by the ten-argument constructor or setUsered, otherwise 0.
 */
private int usered;



	/**
	 * Leaves all ints at 0 and all strings null.
	 */
	public Goods_cart() {
		super();
	}
	/**
	 * Takes no cart_id, so cart_id, stock_number and usered all stay 0.
	 */
	public Goods_cart(int goods_id, int goods_stock_id, String goods_stock_name, String goods_name, String goods_img,
			String goods_price, int goods_number) {
		super();
		this.goods_id = goods_id;
		this.goods_stock_id = goods_stock_id;
		this.goods_stock_name = goods_stock_name;
		this.goods_name = goods_name;
		this.goods_img = goods_img;
		this.goods_price = goods_price;
		this.goods_number = goods_number;
		
	}

	/**
	 * Same as the seven-argument form but with cart_id first; stock_number and usered stay 0.
	 */
	public Goods_cart(int cart_id, int goods_id, int goods_stock_id, String goods_stock_name, String goods_name,
			String goods_img, String goods_price, int goods_number) {
		super();
		this.cart_id = cart_id;
		this.goods_id = goods_id;
		this.goods_stock_id = goods_stock_id;
		this.goods_stock_name = goods_stock_name;
		this.goods_name = goods_name;
		this.goods_img = goods_img;
		this.goods_price = goods_price;
		this.goods_number = goods_number;
	}

	/**
	 * Adds stock_number as the ninth argument; usered stays 0.
	 */
	public Goods_cart(int cart_id, int goods_id, int goods_stock_id, String goods_stock_name, String goods_name,
			String goods_img, String goods_price, int goods_number, int stock_number) {
		super();
		this.cart_id = cart_id;
		this.goods_id = goods_id;
		this.goods_stock_id = goods_stock_id;
		this.goods_stock_name = goods_stock_name;
		this.goods_name = goods_name;
		this.goods_img = goods_img;
		this.goods_price = goods_price;
		this.goods_number = goods_number;
		this.stock_number = stock_number;
	}
	/**
	 * Sets all ten fields, with the two extra ints last in the order stock_number then usered.
	 */
	public Goods_cart(int cart_id, int goods_id, int goods_stock_id, String goods_stock_name, String goods_name,
			String goods_img, String goods_price, int goods_number, int stock_number, int usered) {
		super();
		this.cart_id = cart_id;
		this.goods_id = goods_id;
		this.goods_stock_id = goods_stock_id;
		this.goods_stock_name = goods_stock_name;
		this.goods_name = goods_name;
		this.goods_img = goods_img;
		this.goods_price = goods_price;
		this.goods_number = goods_number;
		this.stock_number = stock_number;
		this.usered = usered;
	}
	public int getCart_id() {
		return cart_id;
	}

	public void setCart_id(int cart_id) {
		this.cart_id = cart_id;
	}

	public int getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

	public int getGoods_stock_id() {
		return goods_stock_id;
	}

	public void setGoods_stock_id(int goods_stock_id) {
		this.goods_stock_id = goods_stock_id;
	}

	public String getGoods_stock_name() {
		return goods_stock_name;
	}

	public void setGoods_stock_name(String goods_stock_name) {
		this.goods_stock_name = goods_stock_name;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public int getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(int goods_number) {
		this.goods_number = goods_number;
	}

	/**
	 * stock_number and usered are never printed, and null strings are left out. For example, new
	 * Goods_cart(1, 2, null, "Pen", null, "9.9", 3) prints "Goods_cart [cart_id=0, goods_id=1,
	 * goods_stock_id=2, goods_name=Pen, goods_price=9.9, goods_number=3]", with cart_id 0 because
	 * that constructor does not set it.
	 */
	@Override
	public String toString() {
		return "Goods_cart [cart_id=" + cart_id + ", goods_id=" + goods_id + ", goods_stock_id=" + goods_stock_id
				+ ", " + (goods_stock_name != null ? "goods_stock_name=" + goods_stock_name + ", " : "")
				+ (goods_name != null ? "goods_name=" + goods_name + ", " : "")
				+ (goods_img != null ? "goods_img=" + goods_img + ", " : "")
				+ (goods_price != null ? "goods_price=" + goods_price + ", " : "") + "goods_number=" + goods_number
				+ "]";
	}

	/**
	 * Returning 0 tells Parcelable users that the object holds no special contents such as file
	 * descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}



	public int getUsered() {
		return usered;
	}



	public void setUsered(int usered) {
		this.usered = usered;
	}



}
