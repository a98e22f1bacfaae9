/*
 * Represents one order as a serializable record: its id and creation time, a nested My_Address for
 * delivery, money totals kept as strings, payment, shipment and status codes, shipping details,
 * and the list of Order_Goods lines it contains. Because My_Address, ArrayList and Order_Goods are
 * all Serializable, the whole object graph can be written out with standard Java serialization.
 * The two full constructors differ only in their last argument: one takes the seller's phone and
 * the other the goods list. Trade state and the shipping fields are filled only through setters.
 */
package com.belroro.entry;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单信息
 * 
 */
public class Order implements Serializable {
	/**
	 * 订单Id
	 */
	private int order_id;
	/**
	 * 订单创建时间-title
	 */
	private String add_time;
	/**
	 * 收货地址
	 */
	private My_Address my_Address;
	/**
	 * 商品营业总额
	 */
	private String order_total_money;
	/**
	 * 实际支付总额
	 */
	private String fact_total_fee;
	/**
	 * 使用红包金额
	 */
	private String red_packet;
	/**
	 * 是否支付(0：未支付，1：已支付)
	 */
	private int is_payment;
	/**
	 * 是否发货(0：未发货，1：已发货)
	 */
	private int is_shipments;
	/**
	 * 订单状态
	 */
	private int order_status;
	/**
	 * 返回前台的状态
	 */
	private String trade_state;
	/**
	 * 卖家联系方式
	 */
	private String shop_telephone;

	/**
	 * 物流单号
	 */
	String tracking_number;
	/**
	 * 配送方式 自取（self） 快递（express）
	 */
	String shipments_type;
	/**
	 * 配送日期
	 */
	String shipments_time;
	
	/**
	 * 物流公司名称
	 */
	String postage;

	/**
	 * 获取订单中的商品信息
	 */
	private ArrayList<Order_Goods> order_Goods = new ArrayList<Order_Goods>();

	/**
	 * Leaves every field at its default except order_Goods, which is already an empty list.
	 */
	public Order() {
		super();
	}

	/**
	 * Keeps the initial empty goods list; call setOrder_Goods or add to getOrder_Goods() to attach
	 * lines.
	 */
	public Order(int order_id, String add_time, My_Address my_Address,
			String order_total_money, String fact_total_fee,
			String red_packet, int is_payment, int is_shipments,
			int order_status, String shop_telephone) {
		super();
		this.order_id = order_id;
		this.add_time = add_time;
		this.my_Address = my_Address;
		this.order_total_money = order_total_money;
		this.fact_total_fee = fact_total_fee;
		this.red_packet = red_packet;
		this.is_payment = is_payment;
		this.is_shipments = is_shipments;
		this.order_status = order_status;
		this.shop_telephone = shop_telephone;
	}

	/**
	 * Stores the caller's list reference itself, so later changes made through either reference
	 * show up in both; shop_telephone stays null here.
	 */
	public Order(int order_id, String add_time, My_Address my_Address,
			String order_total_money, String fact_total_fee,
			String red_packet, int is_payment, int is_shipments,
			int order_status, ArrayList<Order_Goods> order_Goods) {
		super();
		this.order_id = order_id;
		this.add_time = add_time;
		this.my_Address = my_Address;
		this.order_total_money = order_total_money;
		this.fact_total_fee = fact_total_fee;
		this.red_packet = red_packet;
		this.is_payment = is_payment;
		this.is_shipments = is_shipments;
		this.order_status = order_status;
		this.order_Goods = order_Goods;
	}

	public int getOrder_id() {
		return order_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public My_Address getMy_Address() {
		return my_Address;
	}

	public void setMy_Address(My_Address my_Address) {
		this.my_Address = my_Address;
	}

	/**
	 * The totals are kept as text exactly as supplied; this class does no parsing or arithmetic on
	 * them.
	 */
	public String getOrder_total_money() {
		return order_total_money;
	}

	public void setOrder_total_money(String order_total_money) {
		this.order_total_money = order_total_money;
	}

	public String getFact_total_fee() {
		return fact_total_fee;
	}

	public void setFact_total_fee(String fact_total_fee) {
		this.fact_total_fee = fact_total_fee;
	}

	public String getRed_packet() {
		return red_packet;
	}

	public void setRed_packet(String red_packet) {
		this.red_packet = red_packet;
	}

	/**
	 * Holds whatever int is passed; nothing here limits it to the 0 and 1 codes listed on the
	 * field.
	 */
	public int getIs_payment() {
		return is_payment;
	}

	public void setIs_payment(int is_payment) {
		this.is_payment = is_payment;
	}

	public int getIs_shipments() {
		return is_shipments;
	}

	public void setIs_shipments(int is_shipments) {
		this.is_shipments = is_shipments;
	}

	public int getOrder_status() {
		return order_status;
	}

	public void setOrder_status(int order_status) {
		this.order_status = order_status;
	}

	/**
	 * Returns the live list, not a copy, so adding or removing items here changes this order's
	 * contents directly.
	 */
	public ArrayList<Order_Goods> getOrder_Goods() {
		return order_Goods;
	}

	public void setOrder_Goods(ArrayList<Order_Goods> order_Goods) {
		this.order_Goods = order_Goods;
	}

	public String getTrade_state() {
		return trade_state;
	}

	public void setTrade_state(String trade_state) {
		this.trade_state = trade_state;
	}

	@Override
	public String toString() {
		// Delegates to My_Address.toString and, through ArrayList.toString, to each Order_Goods,
		// giving for example order_Goods=[Order_Goods [...], Order_Goods [...]]. A null address
		// prints as null. The seller phone and shipping fields are left out.
		return "Order [order_id=" + order_id + ", add_time=" + add_time
				+ ", my_Address=" + my_Address + ", order_total_money="
				+ order_total_money + ", fact_total_fee=" + fact_total_fee
				+ ", red_packet=" + red_packet + ", is_payment=" + is_payment
				+ ", is_shipments=" + is_shipments + ", order_status="
				+ order_status + ", trade_state=" + trade_state
				+ ", order_Goods=" + order_Goods + "]";
	}

	public String getShop_telephone() {
		return shop_telephone;
	}

	public void setShop_telephone(String shop_telephone) {
		this.shop_telephone = shop_telephone;
	}

	public String getTracking_number() {
		return tracking_number;
	}

	public void setTracking_number(String tracking_number) {
		this.tracking_number = tracking_number;
	}

	public String getShipments_type() {
		return shipments_type;
	}

	public void setShipments_type(String shipments_type) {
		this.shipments_type = shipments_type;
	}

	public String getShipments_time() {
		return shipments_time;
	}

	public void setShipments_time(String shipments_time) {
		this.shipments_time = shipments_time;
	}

	public String getPostage() {
		return postage;
	}

	public void setPostage(String postage) {
		this.postage = postage;
	}
}
