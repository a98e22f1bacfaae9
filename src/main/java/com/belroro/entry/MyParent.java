package com.belroro.entry;

/**
 * 上级用户（推荐人）
 */
public class MyParent {

	private String name;
	private String phone;

	/**
	 * Values are set only here; there are no setters.
	 */
	public MyParent(String name, String phone) {
		this.name = name;
		this.phone = phone;
	}
	public String getName() {
		return name;
	}
	public String getPhone() {
		return phone;
	}
	@Override
	public String toString() {
		return "MyParent [name=" + name + ", phone=" + phone + "]";
	}
}
