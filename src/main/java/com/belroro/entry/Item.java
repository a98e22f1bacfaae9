package com.belroro.entry;

/**
 * 发现页条目
 */
public class Item {
	private String type;
	private String icon_url;
	private String name;
	private String url;

	/**
	 * Fields are set only here and have no setters.
	 */
	public Item(String type, String icon_url, String name, String url) {
		this.type = type;
		this.icon_url = icon_url;
		this.name = name;
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "Item [type=" + type + ", name=" + name + ", url=" + url + "]";
	}
}
