/*
 * Data holder for one stock variant of a product: a name, an int id, a price string, a quantity
 * and three extra ints. Three constructors fill progressively more fields, and any field a
 * constructor skips stays 0. toString reports only the first four fields.
 */
package com.belroro.entry;

public class Goods_Stock {
	public Goods_Stock() {
		super();
	}

	private String goods_stock_name;
	private int goods_stock_id;// 库品库存id
	private String goods_price;// 市场价格
	/**
	 * This quantity is a plain int with no lower bound enforced by the setter.
	 */
	private int goods_number; 
	private int is_use_red;
	private int divide ; 
	private int scare_buying_id ;
	
	/**
	 * The only constructor that sets all seven fields.
	 */
	public Goods_Stock(String goods_stock_name, int goods_stock_id, String goods_price, int goods_number, int is_use_red,
			int divide, int scare_buying_id) {
		super();
		this.goods_stock_name = goods_stock_name;
		this.goods_stock_id = goods_stock_id;
		this.goods_price = goods_price;
		this.goods_number = goods_number;
		this.is_use_red = is_use_red;
		this.divide = divide;
		this.scare_buying_id = scare_buying_id;
	}

	/**
	 * Leaves divide and scare_buying_id at 0.
	 */
	public Goods_Stock(String goods_stock_name, int goods_stock_id, String goods_price, int goods_number,
			int is_use_red) {
		super();
		this.goods_stock_name = goods_stock_name;
		this.goods_stock_id = goods_stock_id;
		this.goods_price = goods_price;
		this.goods_number = goods_number;
		this.is_use_red = is_use_red;
	}

	/**
	 * Leaves is_use_red, divide and scare_buying_id at 0, so those read 0 until their setters run.
	 */
	public Goods_Stock(String goods_stock_name, int goods_stock_id, String goods_price, int goods_number) {
		super();
		this.goods_stock_name = goods_stock_name;
		this.goods_stock_id = goods_stock_id;
		this.goods_price = goods_price;
		this.goods_number = goods_number;
	}

	public String getGoods_stock_name() {
		return goods_stock_name;
	}

	public void setGoods_stock_name(String goods_stock_name) {
		this.goods_stock_name = goods_stock_name;
	}

	public int getGoods_stock_id() {
		return goods_stock_id;
	}

	public void setGoods_stock_id(int goods_stock_id) {
		this.goods_stock_id = goods_stock_id;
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
	 * Name and price appear only when non-null; the id and number always appear; is_use_red,
	 * divide and scare_buying_id are never shown. For example, new Goods_Stock("L", 3, null, 10)
	 * prints "Goods_Stock [goods_stock_name=L, goods_stock_id=3, goods_number=10]".
	 */
	@Override
	public String toString() {
		return "Goods_Stock [" + (goods_stock_name != null ? "goods_stock_name=" + goods_stock_name + ", " : "")
				+ "goods_stock_id=" + goods_stock_id + ", " + (goods_price != null ? "goods_price=" + goods_price + ", "
						: "")
				+ "goods_number=" + goods_number + "]";
	}

	public int getIs_use_red() {
		return is_use_red;
	}

	public void setIs_use_red(int is_use_red) {
		this.is_use_red = is_use_red;
	}

	public int getDivide() {
		return divide;
	}

	public void setDivide(int divide) {
		this.divide = divide;
	}

	public int getScare_buying_id() {
		return scare_buying_id;
	}

	public void setScare_buying_id(int scare_buying_id) {
		this.scare_buying_id = scare_buying_id;
	}
}
