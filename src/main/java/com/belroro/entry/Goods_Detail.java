/*
 * Groups one Goods with its list of attributes and its list of stock variants. It stores all three
 * by reference as given, with plain accessors, and can print them together.
 */
package com.belroro.entry;

import java.util.List;

// 商品详情的模型类
public class Goods_Detail {
	private Goods goods;
	private List<Goods_Attr> attrsList;
	private List<Goods_Stock> stockList;

	public Goods_Detail() {
		super();
	}

	public Goods_Detail(Goods goods, List<Goods_Attr> attrsList, List<Goods_Stock> stockList) {
		super();
		this.goods = goods;
		this.attrsList = attrsList;
		this.stockList = stockList;
	}

	public Goods getGoods() {
		return goods;
	}

	public void setGoods(Goods goods) {
		this.goods = goods;
	}

	public List<Goods_Attr> getAttrsList() {
		return attrsList;
	}

	public void setAttrsList(List<Goods_Attr> attrsList) {
		this.attrsList = attrsList;
	}

	public List<Goods_Stock> getStockList() {
		return stockList;
	}

	public void setStockList(List<Goods_Stock> stockList) {
		this.stockList = stockList;
	}

	/**
	 * Any null part is left out, so a fully empty instance prints "Goods_Detail []". Nested
	 * objects and lists print through their own toString.
	 */
	@Override
	public String toString() {
		return "Goods_Detail [" + (goods != null ? "goods=" + goods + ", " : "")
				+ (attrsList != null ? "attrsList=" + attrsList + ", " : "")
				+ (stockList != null ? "stockList=" + stockList : "") + "]";
	}

}
