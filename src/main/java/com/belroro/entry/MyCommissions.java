/*
 * Data holder for one commission record: an order id, a total amount, a level and an amount. All
 * four fields are strings with plain accessors, and the full constructor and toString use the same
 * order.
 */
package com.belroro.entry;

public class MyCommissions {

	//佣金对象
	private String order_id;//	支付订单ID
	private String ivide_total_money;//总支付金额
	private String parent_level;//代理等级
	private String ivide_money;//佣金金额
	public MyCommissions() {
		super();
	}
	/**
	 * Argument order is order id, total amount, level, amount; all are strings, so a swapped pair
	 * still compiles.
	 */
	public MyCommissions(String order_id, String ivide_total_money, String parent_level, String ivide_money) {
		super();
		this.order_id = order_id;
		this.ivide_total_money = ivide_total_money;
		this.parent_level = parent_level;
		this.ivide_money = ivide_money;
	}
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getIvide_total_money() {
		return ivide_total_money;
	}
	public void setIvide_total_money(String ivide_total_money) {
		this.ivide_total_money = ivide_total_money;
	}
	public String getParent_level() {
		return parent_level;
	}
	public void setParent_level(String parent_level) {
		this.parent_level = parent_level;
	}
	public String getIvide_money() {
		return ivide_money;
	}
	public void setIvide_money(String ivide_money) {
		this.ivide_money = ivide_money;
	}
	/**
	 * Prints all four fields, showing null ones as "null".
	 */
	@Override
	public String toString() {
		return "MyCommissions [order_id=" + order_id + ", ivide_total_money=" + ivide_total_money + ", parent_level="
				+ parent_level + ", ivide_money=" + ivide_money + "]";
	}
	
	
}
