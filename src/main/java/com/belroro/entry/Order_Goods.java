/*
 * Describes one goods line of an order, or of a cart, as a serializable record. It holds product
 * and stock ids, name, image, unit price and quantity, plus refund state, refund decision, and the
 * amounts actually paid, covered by red packet, refunded and owed, along with a few extra price
 * and status fields. Four constructors cover different uses: the long one rebuilds a full order
 * line with its order id and status, one adds the usered value, and two take just the product,
 * stock, price and quantity data. Fields a constructor skips keep Java defaults, and the remaining
 * values are reached only through setters.
 */
package com.belroro.entry;

import java.io.Serializable;

/**
 * 订单下的商品
 * 
 */
public class Order_Goods implements Serializable {
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 订单下的商品Id
	 */
	private int order_goods_id;
	/**
	 * 商品id
	 */
	private int goods_id;
	/**
	 * 商品名
	 */
	private String goods_name;
	
	/**
	 * 规格
	 */
	private String goods_stock_name;
	/**
	 * 商品规格的id
	 */
	private int goods_stock_id;
	/**
	 * 商品图片
	 */
	private String goods_img;
	/**
	 * 商品售价
	 */
	private double sales_price;
	/**
	 * 商品购买数量
	 */
	private int sales_number;
	/**
	 * 退款状态
	 */
	private int refund_state;
	
	
	/**
	 * Per-line status code; set only by the full constructor or setOrder_goods_status, and 0
	 * otherwise.
	 */
	private int order_goods_status;
	/**
	 * 是否同意退款(0:待处理，1：同意退款，2：不同意退款)
	 */
	private int agree_refund;
	/**
	 * 实际付款的钱
	 */
	private double fact_pay_money;
	/**
	 * 实际使用红包的钱
	 */
	private double fact_red_packet;
	/**
	 * 退款总额
	 */
	private double refund_total_money;
	/**
	 * 应该付款的金额
	 */
	private double should_pay_money;
	
	/**
	 * 初始的订单
	 */
	private int order_id;

	/**
	 * 市场价格
	 */
	private String market_price;
	
	/**
	 * Text value read and written only through getEx_price and setEx_price; no constructor fills
	 * it.
	 */
	private String ex_price;
	
	/**
	 * 限时抢购的Id
	 */
	private int scare_buying_id;
	
	public int getScare_buying_id() {
		return scare_buying_id;
	}

	public void setScare_buying_id(int scare_buying_id) {
		this.scare_buying_id = scare_buying_id;
	}

	public String getEx_price() {
		return ex_price;
	}

	public void setEx_price(String ex_price) {
		this.ex_price = ex_price;
	}

	/**
	 * 购物车使用状态
	 */
	private int usered;
	

	/**
	 * Returns 0 unless the eight-argument constructor or setUsered supplied a value.
	 */
	public int getUsered() {
		return usered;
	}

	public void setUsered(int usered) {
		this.usered = usered;
	}

	public Order_Goods() {
		super();
	}

	public int getOrder_goods_id() {
		return order_goods_id;
	}

	public void setOrder_goods_id(int order_goods_id) {
		this.order_goods_id = order_goods_id;
	}

	/**
	 * Refund state and agree_refund are plain ints with no range check in their setters.
	 */
	public int getRefund_state() {
		return refund_state;
	}

	public void setRefund_state(int refund_state) {
		this.refund_state = refund_state;
	}

	public int getAgree_refund() {
		return agree_refund;
	}

	public void setAgree_refund(int agree_refund) {
		this.agree_refund = agree_refund;
	}

	/**
	 * The paid, red-packet, refund and owed amounts are independent doubles; nothing here keeps
	 * them consistent with sales_price times sales_number.
	 */
	public double getFact_pay_money() {
		return fact_pay_money;
	}

	public void setFact_pay_money(double fact_pay_money) {
		this.fact_pay_money = fact_pay_money;
	}

	public double getFact_red_packet() {
		return fact_red_packet;
	}

	public void setFact_red_packet(double fact_red_packet) {
		this.fact_red_packet = fact_red_packet;
	}

	public double getRefund_total_money() {
		return refund_total_money;
	}

	public void setRefund_total_money(double refund_total_money) {
		this.refund_total_money = refund_total_money;
	}

	public double getShould_pay_money() {
		return should_pay_money;
	}

	public void setShould_pay_money(double should_pay_money) {
		this.should_pay_money = should_pay_money;
	}

	/**
	 * Goes through setOrder_id and setOrder_goods_status for two fields; since both setters only
	 * assign, the result equals setting the fields directly. market_price, ex_price,
	 * scare_buying_id and usered are not part of this constructor and stay null or 0.
	 */
	public Order_Goods(int order_id,int order_goods_id, int goods_id, String goods_name,
			String goods_img, int goods_stock_id, double sales_price,
			int sales_number, String goods_stock_name, int refund_state,
			int agree_refund, double fact_pay_money, double fact_red_packet,
			double refund_total_money, double should_pay_money,int order_goods_status) {
		super();
		setOrder_id(order_id);
		this.order_goods_id = order_goods_id;
		this.goods_id = goods_id;
		this.goods_name = goods_name;
		this.goods_img = goods_img;
		this.goods_stock_id = goods_stock_id;
		this.sales_price = sales_price;
		this.sales_number = sales_number;
		this.goods_stock_name = goods_stock_name;
		this.refund_state = refund_state;
		this.agree_refund = agree_refund;
		this.fact_pay_money = fact_pay_money;
		this.fact_red_packet = fact_red_packet;
		this.refund_total_money = refund_total_money;
		this.should_pay_money = should_pay_money;
		setOrder_goods_status(order_goods_status);
	}

	/**
	 * Builds a line without order or refund data: all money fields other than sales_price stay
	 * 0.0, and order_id stays 0.
	 */
	public Order_Goods(int goods_id, String goods_name,
			String goods_img, int goods_stock_id, double sales_price,
			int sales_number,String goods_stock_name,int usered) {
		super();
		this.goods_id = goods_id;
		this.goods_name = goods_name;
		this.goods_img = goods_img;
		this.goods_stock_id = goods_stock_id;
		this.sales_price = sales_price;
		this.sales_number = sales_number;
		this.goods_stock_name = goods_stock_name;
		this.usered = usered;
	}
	
	
	/**
	 * Minimal form; goods_stock_name stays null.
	 */
	public Order_Goods(int goods_id, String goods_name, String goods_img,
			int goods_stock_id, double sales_price, int sales_number) {
		super();
		this.goods_id = goods_id;
		this.goods_name = goods_name;
		this.goods_img = goods_img;
		this.goods_stock_id = goods_stock_id;
		this.sales_price = sales_price;
		this.sales_number = sales_number;
	}

	/**
	 * Same as the six-argument form plus the stock name.
	 */
	public Order_Goods(int goods_id, String goods_name, String goods_img,
			int goods_stock_id, double sales_price, int sales_number,
			String goods_stock_name) {
		super();
		this.goods_id = goods_id;
		this.goods_name = goods_name;
		this.goods_img = goods_img;
		this.goods_stock_id = goods_stock_id;
		this.sales_price = sales_price;
		this.sales_number = sales_number;
		this.goods_stock_name = goods_stock_name;
	}

	public int getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public int getGoods_stock_id() {
		return goods_stock_id;
	}

	public void setGoods_stock_id(int goods_stock_id) {
		this.goods_stock_id = goods_stock_id;
	}

	public double getSales_price() {
		return sales_price;
	}

	public void setSales_price(double sales_price) {
		this.sales_price = sales_price;
	}

	public int getSales_number() {
		return sales_number;
	}

	public void setSales_number(int sales_number) {
		this.sales_number = sales_number;
	}

	@Override
	public String toString() {
		// Prints only the product, stock, price and quantity fields and drops a null name or
		// image. For example, goods_id 5, a null name, image p.jpg, stock id 2, price 9.9 and
		// quantity 3 give Order_Goods [goods_id=5, goods_img=p.jpg, goods_stock_id=2,
		// sales_price=9.9, sales_number=3].
		return "Order_Goods [goods_id=" + goods_id + ", "
				+ (goods_name != null ? "goods_name=" + goods_name + ", " : "")
				+ (goods_img != null ? "goods_img=" + goods_img + ", " : "")
				+ "goods_stock_id=" + goods_stock_id + ", sales_price="
				+ sales_price + ", sales_number=" + sales_number + "]";
	}

	public String getGoods_stock_name() {
		return goods_stock_name;
	}

	public void setGoods_stock_name(String goods_stock_name) {
		this.goods_stock_name = goods_stock_name;
	}

	public int getOrder_id() {
		return order_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public int getOrder_goods_status() {
		return order_goods_status;
	}

	public void setOrder_goods_status(int order_goods_status) {
		this.order_goods_status = order_goods_status;
	}

	/**
	 * Market price is held as text, unlike the double sales_price; no conversion happens here.
	 */
	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

}
