/*
 * Data holder for a user's totals: a gain total and a contribution total as strings, a MyParent
 * reference, three int counts and a balance string. A three-argument constructor fills the totals
 * and parent, and the rest come only through setters.
 */
package com.belroro.entry;

public class MyGain {

	//收益对象
	private String gain_total_amount;//累计收益
	private String contribute_total_amount;//累计贡献金额
	private MyParent myParent;//上级用户


	/**
	 * These three ints take no constructor argument, so they read 0 until their setters run.
	 */
	private int parent_1n;
	private int parent_2n;
	private int parent_3n;
	/**
	 * The balance is set only through setBalance and stays null otherwise.
	 */
	private String balance;//余额
	
	
	
	
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public MyGain() {
		super();
	}
	/**
	 * Sets three of the seven fields; the counts stay 0 and the balance stays null.
	 */
	public MyGain(String gain_total_amount, String contribute_total_amount, MyParent myParent) {
		super();
		this.gain_total_amount = gain_total_amount;
		this.contribute_total_amount = contribute_total_amount;
		this.myParent = myParent;
	}
	public String getGain_total_amount() {
		return gain_total_amount;
	}
	public void setGain_total_amount(String gain_total_amount) {
		this.gain_total_amount = gain_total_amount;
	}
	public String getContribute_total_amount() {
		return contribute_total_amount;
	}
	public void setContribute_total_amount(String contribute_total_amount) {
		this.contribute_total_amount = contribute_total_amount;
	}
	public MyParent getMyParent() {
		return myParent;
	}
	public void setMyParent(MyParent myParent) {
		this.myParent = myParent;
	}
	public int getParent_1n() {
		return parent_1n;
	}
	public void setParent_1n(int parent_1n) {
		this.parent_1n = parent_1n;
	}
	public int getParent_2n() {
		return parent_2n;
	}
	public void setParent_2n(int parent_2n) {
		this.parent_2n = parent_2n;
	}
	public int getParent_3n() {
		return parent_3n;
	}
	public void setParent_3n(int parent_3n) {
		this.parent_3n = parent_3n;
	}
	/**
	 * Leaves out the three counts and the balance. myParent is printed through string
	 * concatenation, so a null parent appears as "null".
	 */
	@Override
	public String toString() {
		return "MyGain [gain_total_amount=" + gain_total_amount + ", contribute_total_amount="
				+ contribute_total_amount + ", myParent=" + myParent + "]";
	}
	
	
}
