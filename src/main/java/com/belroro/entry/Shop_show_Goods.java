/*
 * Holds one product entry for display: its id, sort position, name, image reference and price,
 * each filled by the constructor and readable or replaceable through getters and setters. The
 * price is kept as a String, so no parsing or rounding happens here.
 */
package com.belroro.entry;

/**
 * 商品展示，价格/图片/商品编号/商品名称
 *
 */
public class Shop_show_Goods {

	private int goods_id;//商品ID
	private int sort_order;//排序
	private String goods_name;//商品名称
	private String goods_home_img;//商品展示图片
	private String shop_price;//价格
	
	public Shop_show_Goods(int goods_id, int sort_order, String goods_name,
			String goods_home_img, String shop_price) {
		super();
		this.goods_id = goods_id;
		this.sort_order = sort_order;
		this.goods_name = goods_name;
		this.goods_home_img = goods_home_img;
		// The price goes through its setter, which only assigns the field, so the result is the
		// same as a direct write.
		this.setShop_price(shop_price);
	}
	public int getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}
	public int getSort_order() {
		return sort_order;
	}
	public void setSort_order(int sort_order) {
		this.sort_order = sort_order;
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
	@Override
	public String toString() {
		// Null name or image parts are left out and the price is never printed, so id 5, order 2
		// and both strings null give "Shop_Commend_Goods [goods_id=5, sort_order=2, ]".
		return "Shop_Commend_Goods [goods_id=" + goods_id + ", sort_order="
				+ sort_order + ", "
				+ (goods_name != null ? "goods_name=" + goods_name + ", " : "")
				+ (goods_home_img != null ? "goods_home_img=" + goods_home_img
						: "") + "]";
	}
	public String getShop_price() {
		return shop_price;
	}
	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}
	
}
