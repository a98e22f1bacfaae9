package com.belroro.entry;

/**
 * 商城主题场：flag "2" 为分类，"1" 为商品列表
 * 
 */
public class Shop_Theme {
	/**
	 * cat_id is an int here but a string in Category, so convert before comparing the two.
	 */
	private int cat_id;
	private String cat_name;
	private String cat_img;
	private String cat_desc;
	private String flag;
	private int sort_order;

	/**
	 * All fields come from the constructor; there are no setters.
	 */
	public Shop_Theme(int cat_id, String cat_name, String cat_img,
			String cat_desc, String flag, int sort_order) {
		this.cat_id = cat_id;
		this.cat_name = cat_name;
		this.cat_img = cat_img;
		this.cat_desc = cat_desc;
		this.flag = flag;
		this.sort_order = sort_order;
	}

	public int getCat_id() {
		return cat_id;
	}

	public String getCat_name() {
		return cat_name;
	}

	public String getCat_img() {
		return cat_img;
	}

	public String getCat_desc() {
		return cat_desc;
	}

	public String getFlag() {
		return flag;
	}
}
