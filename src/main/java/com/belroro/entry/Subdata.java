package com.belroro.entry;

// 分类右边的一格：商品或子分类（子分类的 cat_id、cat_name、cat_img 也存在这三个字段里）
public class Subdata {
	/**
	 * Used for both goods and sub-categories, so goods_id may hold a category id; Category.flag
	 * tells which.
	 */
	private String goods_id;
	private String goods_name;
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

	public String getGoods_home_img() {
		return goods_home_img;
	}

	public void setGoods_home_img(String goods_home_img) {
		this.goods_home_img = goods_home_img;
	}
}
