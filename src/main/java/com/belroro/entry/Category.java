package com.belroro.entry;

import java.util.ArrayList;

// 分类：一级分类，flag "1" 时 subdata 是商品，"2" 时是子分类
public class Category {
	private String cat_id;
	private String cat_name;
	private String flag;
	/**
	 * May be null when the data has none; DetailsAdapter turns null into an empty list.
	 */
	private ArrayList<Subdata> subdata;

	public String getCat_id() {
		return cat_id;
	}

	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}

	public String getCat_name() {
		return cat_name;
	}

	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public ArrayList<Subdata> getSubdata() {
		return subdata;
	}

	public void setSubdata(ArrayList<Subdata> subdata) {
		this.subdata = subdata;
	}
}
