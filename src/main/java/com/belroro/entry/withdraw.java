package com.belroro.entry;

/**
 * 提现记录
 */
public class withdraw {

	private String amount;//金额
	private String withdraw_account;//提现账户
	private String is_complete;//是否完成
	private String complete_time;//完成时间
	private String add_time;//申请日期

	/**
	 * All five values come from the constructor. is_complete is a string, and
	 * Present_record_Adapter treats only "1" as done.
	 */
	public withdraw(String amount, String withdraw_account, String is_complete, String complete_time, String add_time) {
		this.amount = amount;
		this.withdraw_account = withdraw_account;
		this.is_complete = is_complete;
		this.complete_time = complete_time;
		this.add_time = add_time;
	}
	public String getAmount() {
		return amount;
	}
	public String getWithdraw_account() {
		return withdraw_account;
	}
	public String getIs_complete() {
		return is_complete;
	}
	public String getComplete_time() {
		return complete_time;
	}
	public String getAdd_time() {
		return add_time;
	}
}
