package com.belroro.entry;

/**
 * 地区：省、市、区一级一级以 parent_id 相连，顶级为 "0"
 */
public class Area {
	/**
	 * Ids are strings, so a parent lookup compares area_id and parent_id as text, including the
	 * top "0".
	 */
	private String area_id;
	private String area_name;
	private String parent_id;

	public String getArea_id() {
		return area_id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public String getArea_name() {
		return area_name;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}
}
