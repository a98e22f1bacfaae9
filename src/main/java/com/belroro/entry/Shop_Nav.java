/*
 * Holds one middle-section navigation entry: its own id, a type id, a target address id, a title,
 * content text, an image and a sort position, set by a single seven-value constructor and read or
 * changed through plain accessors.
 */
package com.belroro.entry;

/**
 * 中部导航
 * 
 */
public class Shop_Nav {
	/**
	 * 导航的地址id
	 */
	private int nav_address_id;
	/**
	 * 中部导航类型
	 */
	private int top_nav_type_id;
	/**
	 * 导航标题
	 */
	private String nav_title;
	/**
	 * 导航id
	 */
	private int nav_id;
	/**
	 * 导航的内容
	 */
	private String nav_Content;
	/**
	 * 顺序
	 */
	private int sort_order;
	/**
	 * 导航图片
	 */
	private String nav_img;

	/**
	 * No no-argument constructor exists, so every instance is created with all seven values at
	 * once.
	 */
	public Shop_Nav(int nav_address_id, int top_nav_type_id, String nav_title,
			int nav_id, String nav_Content, int sort_order, String nav_img) {
		super();
		this.nav_address_id = nav_address_id;
		this.top_nav_type_id = top_nav_type_id;
		this.nav_title = nav_title;
		this.nav_id = nav_id;
		this.nav_Content = nav_Content;
		this.sort_order = sort_order;
		this.nav_img = nav_img;
	}

	public int getNav_address_id() {
		return nav_address_id;
	}

	public void setNav_address_id(int nav_address_id) {
		this.nav_address_id = nav_address_id;
	}

	public int getTop_nav_type_id() {
		return top_nav_type_id;
	}

	public void setTop_nav_type_id(int top_nav_type_id) {
		this.top_nav_type_id = top_nav_type_id;
	}

	public String getNav_title() {
		return nav_title;
	}

	public void setNav_title(String nav_title) {
		this.nav_title = nav_title;
	}

	public int getNav_id() {
		return nav_id;
	}

	public void setNav_id(int nav_id) {
		this.nav_id = nav_id;
	}

	public String getNav_Content() {
		return nav_Content;
	}

	public void setNav_Content(String nav_Content) {
		this.nav_Content = nav_Content;
	}

	/**
	 * sort_order is stored as given; no ordering of entries happens in this class.
	 */
	public int getSort_order() {
		return sort_order;
	}

	public void setSort_order(int sort_order) {
		this.sort_order = sort_order;
	}

	public String getNav_img() {
		return nav_img;
	}

	public void setNav_img(String nav_img) {
		this.nav_img = nav_img;
	}

	@Override
	public String toString() {
		// A null title, content or image is dropped, and a null image leaves a trailing separator;
		// e.g. ids 1, 2, 3, sort 4, title t and the rest null give Shop_Nav [nav_address_id=1,
		// top_nav_type_id=2, nav_title=t, nav_id=3, sort_order=4, ].
		return "Shop_Nav [nav_address_id=" + nav_address_id
				+ ", top_nav_type_id=" + top_nav_type_id + ", "
				+ (nav_title != null ? "nav_title=" + nav_title + ", " : "")
				+ "nav_id=" + nav_id + ", "
				+ (nav_Content != null ? "nav_Content=" + nav_Content + ", "
						: "") + "sort_order=" + sort_order + ", "
				+ (nav_img != null ? "nav_img=" + nav_img : "") + "]";
	}

}
