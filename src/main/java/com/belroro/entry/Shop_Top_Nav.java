/*
 * Holds one top navigation entry of a shop: a type id, an entry id, a sort position, a target
 * address id and an image, all set through a single five-argument constructor and changeable by
 * setters.
 */
package com.belroro.entry;

/**
 * 商家顶部导航
 * 
 */
public class Shop_Top_Nav {
	/**
	 * 顶部导航类型
	 */
	private int top_nav_type_id;
	/**
	 * 顶部导航的id
	 */
	private int top_id;
	/**
	 * 顺序
	 */
	private int sort_order;
	/**
	 * 地址id
	 */
	private int top_address_id;
	/**
	 * 图片
	 */
	private String top_image;

	/**
	 * No no-argument constructor exists, so all five values must be known when an instance is
	 * made.
	 */
	public Shop_Top_Nav(int top_nav_type_id, int top_id, int sort_order,
			int top_address_id, String top_image) {
		super();
		this.top_nav_type_id = top_nav_type_id;
		this.top_id = top_id;
		this.sort_order = sort_order;
		this.top_address_id = top_address_id;
		this.top_image = top_image;
	}

	public int getTop_nav_type_id() {
		return top_nav_type_id;
	}

	public void setTop_nav_type_id(int top_nav_type_id) {
		this.top_nav_type_id = top_nav_type_id;
	}

	public int getTop_id() {
		return top_id;
	}

	public void setTop_id(int top_id) {
		this.top_id = top_id;
	}

	public int getSort_order() {
		return sort_order;
	}

	public void setSort_order(int sort_order) {
		this.sort_order = sort_order;
	}

	public int getTop_address_id() {
		return top_address_id;
	}

	public void setTop_address_id(int top_address_id) {
		this.top_address_id = top_address_id;
	}

	public String getTop_image() {
		return top_image;
	}

	public void setTop_image(String top_image) {
		this.top_image = top_image;
	}

	@Override
	public String toString() {
		// A null image is omitted but its preceding comma stays; e.g. (1, 2, 3, 4, null) gives
		// Shop_Top_Nav [top_nav_type_id=1, top_id=2, sort_order=3, top_address_id=4, ].
		return "Shop_Top_Nav [top_nav_type_id=" + top_nav_type_id + ", top_id="
				+ top_id + ", sort_order=" + sort_order + ", top_address_id="
				+ top_address_id + ", "
				+ (top_image != null ? "top_image=" + top_image : "") + "]";
	}

}
