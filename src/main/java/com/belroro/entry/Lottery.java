/*
 * Data holder for one product entry tied to a lottery id, with stock, shop and product ids, three
 * price strings, a name and an image. A full constructor sets every field in one call, and plain
 * getters and setters read and change them one at a time. toString prints every field, nulls
 * included.
 */
package com.belroro.entry;

public class Lottery {

	private int lottery_id ;//抽奖商品ID
	private int goods_stock_id ; //库存ID
	private int shop_id; //商铺ID
	private int goods_id ; //商品ID
	/**
	 * The three prices are kept as separate strings; nothing in this class keeps goods_price and
	 * market_price in step.
	 */
	private String shop_price ; // 商品价格
	private String goods_price ; //商品市场价格
	private String market_price ; //商品市场价格
	private String goods_name ; //商品名称
	private String goods_home_img ;//商品首页图片
	/**
	 * Leaves the four ids at 0 and every string null.
	 */
	public Lottery() {
		super();
	}
	/**
	 * Arguments follow the field order: four ids, then shop, goods and market prices, then name
	 * and image. The three price strings sit side by side, so swapping two of them compiles
	 * without error and silently stores the wrong values.
	 */
	public Lottery(int lottery_id, int goods_stock_id, int shop_id, int goods_id, String shop_price, String goods_price,
			String market_price, String goods_name, String goods_home_img) {
		super();
		this.lottery_id = lottery_id;
		this.goods_stock_id = goods_stock_id;
		this.shop_id = shop_id;
		this.goods_id = goods_id;
		this.shop_price = shop_price;
		this.goods_price = goods_price;
		this.market_price = market_price;
		this.goods_name = goods_name;
		this.goods_home_img = goods_home_img;
	}
	public int getLottery_id() {
		return lottery_id;
	}
	public void setLottery_id(int lottery_id) {
		this.lottery_id = lottery_id;
	}
	public int getGoods_stock_id() {
		return goods_stock_id;
	}
	public void setGoods_stock_id(int goods_stock_id) {
		this.goods_stock_id = goods_stock_id;
	}
	public int getShop_id() {
		return shop_id;
	}
	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}
	public int getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}
	public String getShop_price() {
		return shop_price;
	}
	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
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
	/**
	 * Unlike the other entity classes, this prints null fields as "null" rather than skipping
	 * them. For example, new Lottery() prints every id as 0 and each string as null.
	 */
	@Override
	public String toString() {
		return "Lottery [lottery_id=" + lottery_id + ", goods_stock_id=" + goods_stock_id + ", shop_id=" + shop_id
				+ ", goods_id=" + goods_id + ", shop_price=" + shop_price + ", goods_price=" + goods_price
				+ ", market_price=" + market_price + ", goods_name=" + goods_name + ", goods_home_img=" + goods_home_img
				+ "]";
	} 
	
}
