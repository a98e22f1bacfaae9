package com.belroro.entry;

/**
 * 积分记录：type 0 获得，其它为扣除
 */
public class MyPoints {

	/**
	 * Test type == 0 for earned; any other value, not just 1, is a deduction.
	 */
	private int type;
	private String url;
	private long date;
	private String way;
	private int points;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public String getWay() {
		return way;
	}
	public void setWay(String way) {
		this.way = way;
	}
	public int getPoints() {
		return points;
	}
	public void setPoints(int points) {
		this.points = points;
	}
}
