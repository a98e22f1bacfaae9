package com.belroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.belroro.activity.AddressManagerActivity;
import com.belroro.activity.ModeOfPaymentActivity;
import com.belroro.activity.MyShoppingCartActivity;
import com.belroro.activity.ShopDetailActivity;
import com.belroro.activity.SubmitOrdersActivity;
import com.belroro.activity.SubmitOrdersActivity2;
import com.belroro.activity.TimeLimitBuyActivity;
import com.belroro.activity.WebViewForShopActivity;
import com.belroro.activity.main_me_collectionActivity;
import com.belroro.data.UserData;
import com.belroro.entry.My_Address;
import com.belroro.entry.Order_Goods;
import com.belroro.request.HttpRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Goods detail, favourites, cart, flash sales and the checkouts, against the stand-in backend. */
public class BuyTest extends AppTest {

	@Test
	public void detailShowsPicturesPricesSpecsAndItsPage() throws Exception {
		// detail() logs in, so the favourite and cart calls below run as the seeded user.
		final ShopDetailActivity detail = detail(new Intent().putExtra("goods_id", 12));
		assertEquals("纯棉T恤", text(detail, R.id.goods_name));
		assertEquals("￥19.90", text(detail, R.id.shop_price));
		assertEquals("原价:￥29.90", text(detail, R.id.market_price));
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.shop_ad_viewpager)).getAdapter().getCount());
		LinearLayout attrs = (LinearLayout) detail.findViewById(R.id.ll_tv_canshu);
		assertEquals(2, attrs.getChildCount());
		assertEquals("纯棉", ((TextView) attrs.getChildAt(1).findViewById(R.id.tv_value)).getText().toString());
		LinearLayout specs = (LinearLayout) detail.findViewById(R.id.ll_stock);
		assertEquals("蓝色 M  18.5", ((CheckBox) specs.getChildAt(1)).getText().toString());
		assertEquals("库存:100", text(detail, R.id.goods_kucun));
		specs.getChildAt(1).performClick();
		// Picking a spec shows that spec's stock (3) instead of the goods' 100.
		assertEquals("库存:3", text(detail, R.id.goods_kucun));
		click(detail, R.id.myshopping_increase);
		// The total uses the spec price: 2 × 18.5 = 37.0, not the shop price of 19.90.
		assertEquals("合计:￥37.0", text(detail, R.id.goods_heji));
		// the goods picture comes from the stand-in's picture host
		waitForPicture((ImageView) detail.findViewById(R.id.goods_img), 0xffe53935);

		click(detail, R.id.shop_goods_img_detail);
		Intent page = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebViewForShopActivity.class.getName(), page.getComponent().getClassName());
		String url = page.getStringExtra("url");
		assertTrue(url, url.startsWith("http://shop.example/wx_html/index.php/Public/good_info?goods_id=12&"));
		WebViewForShopActivity web = start(WebViewForShopActivity.class, page);
		android.webkit.WebView view = (android.webkit.WebView) web.findViewById(R.id.webView1);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		// a link to another good opens in the page; goods_id=-1 closes it, wherever it stands in the query
		String other = "http://shop.example/wx_html/index.php/Public/good_info?goods_id=13&sid=1";
		// The shadow WebView does not navigate, so the client is called directly with each link.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, other);
		assertEquals(other, shadowOf(view).getLastLoadedUrl());
		assertFalse(web.isFinishing());
		// goods_id=-1 comes after another parameter here, to check that it is found anywhere in
		// the query.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://shop.example/wx_html/index.php/Public/good_info?sid=1&goods_id=-1");
		assertTrue(web.isFinishing());

		click(detail, R.id.bt_share);
		// The started intent is a chooser; the shared content is in its EXTRA_INTENT.
		Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("纯棉T恤", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("goods_id=12&go=good_detail"));
	}

	@Test
	public void favouriteUnfavouriteAndTheFavouritesList() throws Exception {
		ShopDetailActivity detail = detail(new Intent().putExtra("goods_id", 13));
		assertFalse(((CheckBox) detail.findViewById(R.id.collection)).isChecked());
		click(detail, R.id.collection);
		// favourite() polls the server, since the toggle is sent in the background.
		waitFor(favourite(true));
		// A new detail screen must read the favourite state back from the server.
		final CheckBox heart = (CheckBox) detail(new Intent().putExtra("goods_id", 13)).findViewById(R.id.collection);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return heart.isChecked();
			}
		});

		final main_me_collectionActivity list = start(main_me_collectionActivity.class);
		final LinearLayout rows = (LinearLayout) list.findViewById(R.id.linearLayout6);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getChildCount() == 1;
			}
		});
		assertEquals("帆布鞋", ((TextView) rows.getChildAt(0).findViewById(R.id.Tv_storeName)).getText().toString());
		assertEquals("￥20", ((TextView) rows.getChildAt(0).findViewById(R.id.Tv_storepPrice)).getText().toString());
		rows.getChildAt(0).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(13, open.getIntExtra("goods_id", 0));

		// The first detail screen stays usable to undo the favourite.
		click(detail, R.id.collection);
		waitFor(favourite(false));
		assertFalse(((CheckBox) detail.findViewById(R.id.collection)).isChecked());
	}

	@Test
	public void addToCartChecksStockThenTheCartListsAndDeletes() throws Exception {
		final ShopDetailActivity detail = detail(new Intent().putExtra("goods_id", 12));
		click(detail, R.id.add_shop_cart);
		((LinearLayout) detail.findViewById(R.id.ll_stock)).getChildAt(1).performClick();
		// Three increases from 1 make 4, above the spec's stock of 3.
		for (int i = 0; i < 3; i++) {
			click(detail, R.id.myshopping_increase);
		}
		click(detail, R.id.shop_sure);
		// This check runs on the screen, so the dialog is read without waiting.
		assertEquals("商品纯棉T恤库存为3请重新选择商品数量！", dialogMessage());
		click(detail, R.id.myshopping_reduce);
		click(detail, R.id.shop_sure);
		Intent cart = waitForStarted(detail);
		assertEquals(MyShoppingCartActivity.class.getName(), cart.getComponent().getClassName());
		// the server checks the stock too: 3 in the cart already
		click(detail, R.id.shop_sure);
		waitForDialog("库存不足，蓝色 M还剩3件");

		MyShoppingCartActivity list = start(MyShoppingCartActivity.class);
		final LinearLayout rows = cartRows(list);
		assertEquals("纯棉T恤", ((TextView) rows.getChildAt(0).findViewById(R.id.myshopping_name)).getText().toString());
		assertEquals("3", ((TextView) rows.getChildAt(0).findViewById(R.id.myshopping_goods_num)).getText().toString());
		// 3 × 18.5 = 55.5.
		assertEquals("合计：￥55.5", text(list, R.id.myshopping_total_price));
		// The first click deselects every row, so paying finds nothing. The second click selects
		// them again.
		click(list, R.id.myshopping_select);
		click(list, R.id.myshopping_pay);
		assertEquals("没有商品，请选择商品", ShadowToast.getTextOfLatestToast());
		click(list, R.id.myshopping_select);
		rows.getChildAt(0).findViewById(R.id.myshopping_delete).performClick();
		assertEquals("确定删除此商品?", dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getChildCount() == 0;
			}
		});
		// The server's cart is checked too, not just the rows on screen.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return request("get_shopping_cart", "type", "2").getJSONArray("data").length() == 0;
			}
		});
	}

	@Test
	public void cartQuantityStopsAtTheStockAndUncheckedRowsStayOutOfTheTotal() throws Exception {
		loggedIn();
		// Type "1" adds to the cart. Stock 36 is the spec with 3 in stock.
		request("get_shopping_cart", "type", "1", "goods_id", "12", "goods_stock_id", "36", "goods_number", "2");
		MyShoppingCartActivity cart = start(MyShoppingCartActivity.class);
		View row = cartRows(cart).getChildAt(0);
		row.findViewById(R.id.myshopping_increase).performClick();
		// 2 becomes 3, then the step to 4 is refused with a toast.
		row.findViewById(R.id.myshopping_increase).performClick();
		// 3 in stock
		assertEquals("纯棉T恤(蓝色 M)没有库存", ShadowToast.getTextOfLatestToast());
		assertEquals("3", ((TextView) row.findViewById(R.id.myshopping_goods_num)).getText().toString());
		assertEquals("合计：￥55.5", text(cart, R.id.myshopping_total_price));
		// The pay label counts the pieces in checked rows.
		assertEquals("结算(3)", text(cart, R.id.myshopping_pay));

		CheckBox box = (CheckBox) row.findViewById(R.id.myshopping_checkbox);
		box.setChecked(false);
		row.findViewById(R.id.myshopping_reduce).performClick();
		// An unchecked row stays out of the total even when its quantity changes, here to 2.
		assertEquals("合计：￥0.0", text(cart, R.id.myshopping_total_price));
		box.setChecked(true);
		// 2 × 18.5 = 37.0 once the row is ticked again.
		assertEquals("合计：￥37.0", text(cart, R.id.myshopping_total_price));
		assertEquals("结算(2)", text(cart, R.id.myshopping_pay));
	}

	@Test
	public void flashSalesPageAndOpenInFlashMode() throws Exception {
		final TimeLimitBuyActivity sales = start(TimeLimitBuyActivity.class);
		final LinearLayout top = (LinearLayout) sales.findViewById(R.id.ll_timelimit_container);
		final LinearLayout rest = (LinearLayout) sales.findViewById(R.id.ll_limit_goods_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The first page has 3 sales at the top and 2 in the list below.
				return top.getChildCount() == 3 && rest.getChildCount() == 2;
			}
		});
		assertEquals("限购数量：3", ((TextView) rest.getChildAt(1).findViewById(R.id.tv_limit_count)).getText().toString());
		// Each pull-up appends the next page: 2 more make 4, and the next pull finds nothing.
		sales.onPullUpToRefresh(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rest.getChildCount() == 4;
			}
		});
		sales.onPullUpToRefresh(null);
		waitForToast("没有更多数据");
		// A pull-down reloads from the first page and replaces the rows instead of adding to them.
		sales.onPullDownToRefresh(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return top.getChildCount() == 3 && rest.getChildCount() == 2;
			}
		});

		top.getChildAt(0).performClick();
		Intent open = shadowOf(sales).getNextStartedActivity();
		assertTrue(open.getBooleanExtra("is_limit", false));
		assertEquals(1, open.getIntExtra("scare_buying_id", 0));
		final ShopDetailActivity detail = detail(open);
		assertEquals("抢购价：￥9.9", text(detail, R.id.shop_price));
		// In flash mode the cart button is hidden and only one spec row is shown.
		assertEquals(View.GONE, detail.findViewById(R.id.add_shop_cart).getVisibility());
		assertEquals(1, ((LinearLayout) detail.findViewById(R.id.ll_stock)).getChildCount());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.tv_rest_time).startsWith("还剩下");
			}
		});
		click(detail, R.id.shop_buynow);
		click(detail, R.id.myshopping_increase);
		// The second increase would make 3, above the limit of 2, so it is refused.
		click(detail, R.id.myshopping_increase);
		assertEquals("该商品限购数量为2", ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(detail, R.id.myshopping_goods_num));
		click(detail, R.id.shop_sure);
		Intent buy = shadowOf(detail).getNextStartedActivity();
		assertEquals(SubmitOrdersActivity2.class.getName(), buy.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		Order_Goods line = ((ArrayList<Order_Goods>) buy.getSerializableExtra("list")).get(0);
		assertEquals(1, line.getScare_buying_id());
		assertEquals(2, line.getSales_number());

		// a sale that has not begun: its start time, and no buying yet
		top.getChildAt(2).performClick();
		ShopDetailActivity later = detail(shadowOf(sales).getNextStartedActivity());
		String begins = text(later, R.id.tv_rest_time);
		assertTrue(begins, begins.matches("今天 \\d\\d:\\d\\d 准时开抢|\\d\\d月\\d\\d日将开抢"));
		assertFalse(later.findViewById(R.id.shop_buynow).isEnabled());
	}

	@Test
	public void flashSaleEndingOnScreenShowsEndedAndAnOfflinePullStops() throws Exception {
		final TimeLimitBuyActivity sales = start(TimeLimitBuyActivity.class);
		final LinearLayout rest = (LinearLayout) sales.findViewById(R.id.ll_limit_goods_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rest.getChildCount() == 2;
			}
		});
		// the second sale of the list below now ends in a few seconds: pulled down, its countdown runs,
		// then gives way to the ended state
		backend.endSaleIn(5, 4);
		// The old row is kept so the wait can tell that the list was rebuilt.
		final View before = rest.getChildAt(1);
		sales.onPullDownToRefresh(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rest.getChildCount() == 2 && rest.getChildAt(1) != before;
			}
		});
		final View item = rest.getChildAt(1);
		// The countdown shows first, and the ended state replaces it once the sale runs out.
		assertEquals(View.VISIBLE, item.findViewById(R.id.ll_time).getVisibility());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return item.findViewById(R.id.tv_buy_out).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("已结束", ((TextView) item.findViewById(R.id.tv_buy_out)).getText().toString());
		assertEquals(View.GONE, item.findViewById(R.id.ll_time).getVisibility());
		assertFalse(item.findViewById(R.id.tv_buy).isEnabled());

		// pulling down without a network: the indicator stops and the list stays
		shadowOf(sales.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		PullToRefreshScrollView pull = (PullToRefreshScrollView) sales.findViewById(R.id.pull_refresh_scrollview);
		// This puts the view into the refreshing state, so the assert below proves the offline
		// pull ends it.
		pull.setRefreshing(false);
		sales.onPullDownToRefresh(pull);
		assertFalse(pull.isRefreshing());
		assertEquals(2, rest.getChildCount());
	}

	@Test
	public void detailShowsManyPicturesAndTakesTapsBeforeItLoads() throws Exception {
		// eight pictures and seven dots: every picture can be shown
		ShopDetailActivity detail = detail(new Intent().putExtra("goods_id", 32));
		turnPastTheSeventhDot(detail);

		// without a network the good is not loaded; the quantity still counts
		shadowOf(detail.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ShopDetailActivity offline = start(ShopDetailActivity.class, new Intent().putExtra("goods_id", 12));
		// The quantity buttons work on the screen even though the good never loaded.
		click(offline, R.id.add_shop_cart);
		click(offline, R.id.myshopping_increase);
		assertEquals("2", text(offline, R.id.myshopping_goods_num));
		click(offline, R.id.myshopping_reduce);
		assertEquals("1", text(offline, R.id.myshopping_goods_num));
	}

	@Test
	public void checkOutTheCartWithPostageAndRedPacket() throws Exception {
		loggedIn();
		address();
		// 2 × 19.90 = 39.8, plus postage 6, makes 45.8.
		request("get_shopping_cart", "type", "1", "goods_id", "12", "goods_stock_id", "34", "goods_number", "2");
		// This receives red packet 1, worth 5, for the user.
		request("get_receive_red_packet", "red_packet_id", "1");
		MyShoppingCartActivity cart = start(MyShoppingCartActivity.class);
		final LinearLayout rows = cartRows(cart);
		click(cart, R.id.myshopping_pay);
		Intent next = shadowOf(cart).getNextStartedActivity();
		assertEquals(SubmitOrdersActivity.class.getName(), next.getComponent().getClassName());

		final SubmitOrdersActivity submit = start(SubmitOrdersActivity.class, next);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(submit, R.id.pay_price).equals("实付款:￥45.8") && !text(submit, R.id.tv_red_packet).isEmpty();
			}
		});
		assertEquals("￥6", text(submit, R.id.ex_price));
		assertEquals("可使用 5元红包，抵用金额5元", text(submit, R.id.tv_red_packet));
		// The toggle applies the red packet: 45.8 − 5 = 40.8.
		click(submit, R.id.toggleButton);
		assertEquals("实付款:￥40.8", text(submit, R.id.pay_price));
		click(submit, R.id.commit_order);
		Intent pay = waitForStarted(submit);
		assertEquals(ModeOfPaymentActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("S", pay.getStringExtra("type"));
		assertEquals("40.8", pay.getStringExtra("sales_price"));

		// the order is on the server; the cart line, the stock and the red packet are used
		JSONObject order = request("get_user_order").getJSONArray("data").getJSONObject(0);
		assertEquals(pay.getStringExtra("order_no"), order.getString("order_id"));
		assertEquals("5", order.getString("red_packet"));
		assertEquals("6", order.getString("postage"));
		assertEquals(2, order.getJSONArray("goods").getJSONObject(0).getInt("sales_number"));
		assertEquals(0, request("get_shopping_cart", "type", "2").getJSONArray("data").length());
		assertEquals(0, request("get_user_red_packet").getJSONObject("data").getInt("red_packet"));
		// The stock drops by the 2 ordered, to 98.
		assertEquals(98, request("get_single_goods_info", "goods_id", "12").getJSONObject("data").getJSONArray("stock")
				.getJSONObject(0).getInt("goods_number"));
	}

	@Test
	public void cartRefusesAGoodSoldOutMeanwhile() throws Exception {
		loggedIn();
		request("get_shopping_cart", "type", "1", "goods_id", "12", "goods_stock_id", "36", "goods_number", "1");
		// another buyer takes the last three
		backend.addUser("13900000001", "123456");
		// The order below is placed as the second buyer.
		UserData.getInstance().save("13900000001", "", "123456", "");
		String goods = "[{\"goods_id\":\"12\",\"goods_name\":\"纯棉T恤\",\"goods_img\":\"2015/t.png\",\"goods_stock_id\":\"36\","
				+ "\"goods_stock_name\":\"蓝色 M\",\"sales_price\":\"18.5\",\"sales_number\":\"3\"}]";
		// 3 × 18.5 = 55.5, plus postage 10.0, makes 65.5. Error 0 means the server took the order.
		assertEquals(0, request("insert_order2", "telephone", "13900000001", "consignee", "王五", "address", "北京市海淀区1号",
				"order_total_money", "55.5", "total_fee", "65.5", "red_packet", "0", "postage", "10.0", "provincial_id", "7",
				"goods", URLEncoder.encode(goods, "utf-8")).getInt("error"));

		// This switches back to the first user, whose cart line of stock 36 now has nothing left.
		loggedIn();
		MyShoppingCartActivity cart = start(MyShoppingCartActivity.class);
		final LinearLayout rows = cartRows(cart);
		click(cart, R.id.myshopping_pay);
		assertEquals("纯棉T恤(蓝色 M)没有库存", ShadowToast.getTextOfLatestToast());
		// No checkout is started when a line is out of stock.
		assertEquals(null, shadowOf(cart).getNextStartedActivity());
	}

	@Test
	public void orderWithoutAddressAsksForOneThenTheProvincesPostage() throws Exception {
		loggedIn();
		UserData.getInstance().set_default_address(null);
		ArrayList<Order_Goods> list = new ArrayList<Order_Goods>();
		list.add(new Order_Goods(21, "坚果礼盒", "2015/n.png", 41, 58, 1, "1000克", 10));
		// a price the list was made with, since changed on the server
		list.add(new Order_Goods(13, "帆布鞋", "2015/s.png", 35, 18, 1, "白色 40", 0));
		final SubmitOrdersActivity submit = start(SubmitOrdersActivity.class, new Intent().putExtra("list", list));
		waitForDialog("请选择您的送货地址!");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// The address list is started for a result; code 99 is what its select mode returns.
		Intent pick = shadowOf(submit).getNextStartedActivityForResult().intent;
		assertEquals(AddressManagerActivity.class.getName(), pick.getComponent().getClassName());
		My_Address beijing = new My_Address("李四", "13900000000", "中关村1号", 2, "北京市", "北京市", "海淀区");
		// Provincial id "7" costs ￥10 postage, while the "1" of address() costs ￥6.
		beijing.setProvincial_id("7");
		UserData.getInstance().set_default_address(beijing);
		shadowOf(submit).receiveResult(pick, 99, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(submit, R.id.ex_price).equals("￥10");
			}
		});
		// 58 + 18 + 10 = 86.0.
		assertEquals("实付款:￥86.0", text(submit, R.id.pay_price));
		click(submit, R.id.commit_order);
		// The server refuses the line whose price has changed since the list was made.
		waitForDialog("商品价格已变动，请重新下单");
	}

	@Test
	public void flashSaleOrderKeepsTheLimitPerUser() throws Exception {
		loggedIn();
		address();
		ArrayList<Order_Goods> list = flashSaleShirts();
		final SubmitOrdersActivity2 submit = start(SubmitOrdersActivity2.class, new Intent().putExtra("list", list));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 2 × 9.9 = 19.8, plus postage 6, makes 25.8.
				return text(submit, R.id.pay_price).equals("实付款:￥25.8");
			}
		});
		click(submit, R.id.commit_order);
		assertEquals(ModeOfPaymentActivity.class.getName(), waitForStarted(submit).getComponent().getClassName());
		// The sale's count on the server reflects the order just placed.
		assertEquals(8, request("get_scare_buying", "type", "2", "scare_buying_id", "1").getJSONObject("data").getInt("scare_buying_number"));

		final SubmitOrdersActivity2 again = start(SubmitOrdersActivity2.class, new Intent().putExtra("list", list));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(again, R.id.pay_price).equals("实付款:￥25.8");
			}
		});
		click(again, R.id.commit_order);
		// A second order of 2 goes past the per-user limit of 2, and the server refuses it.
		waitForDialog("该商品限购数量为2");
	}

	@Test
	public void flashSaleOrderSpendsTheRedPacketItTakesOff() throws Exception {
		loggedIn();
		address();
		request("get_receive_red_packet", "red_packet_id", "1");
		ArrayList<Order_Goods> list = flashSaleShirts();
		final SubmitOrdersActivity2 submit = start(SubmitOrdersActivity2.class, new Intent().putExtra("list", list));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(submit, R.id.pay_price).equals("实付款:￥25.8") && !text(submit, R.id.tv_red_packet).isEmpty();
			}
		});
		click(submit, R.id.toggleButton);
		// 25.8 − 5 = 20.8.
		assertEquals("实付款:￥20.8", text(submit, R.id.pay_price));
		click(submit, R.id.commit_order);
		Intent pay = waitForStarted(submit);
		assertEquals("20.8", pay.getStringExtra("sales_price"));
		JSONObject order = request("get_user_order").getJSONArray("data").getJSONObject(0);
		assertEquals(pay.getStringExtra("order_no"), order.getString("order_id"));
		assertEquals("5", order.getString("red_packet"));
		assertEquals(0, request("get_user_red_packet").getJSONObject("data").getInt("red_packet"));
	}

	// ------------------------------------------------------------------ helpers

	/** Two T-shirts of flash sale 1, as the sale's buy button hands them to the checkout. */
	private static ArrayList<Order_Goods> flashSaleShirts() {
		ArrayList<Order_Goods> list = new ArrayList<Order_Goods>();
		Order_Goods line = new Order_Goods(12, "纯棉T恤", "2015/t.png", 34, 9.9, 2, "红色 L", 5);
		line.setScare_buying_id(1);
		list.add(line);
		return list;
	}

	private static void address() {
		My_Address a = new My_Address("张三", "13800000000", "桃园路2号", 1, "广东省", "深圳市", "南山区");
		a.setProvincial_id("1");
		UserData.getInstance().set_default_address(a);
	}

	/** The cart's rows, once its one line has come from the server. */
	private static LinearLayout cartRows(MyShoppingCartActivity cart) throws Exception {
		final LinearLayout rows = (LinearLayout) cart.findViewById(R.id.my_shopping_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getChildCount() == 1;
			}
		});
		return rows;
	}

	/** Whether the server has goods 13 among the user's favourites, as wanted. */
	private static Callable<Boolean> favourite(final boolean wanted) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return wanted == (request("user_store_goods", "type", "5", "goods_id", "13").optInt("error") == 0);
			}
		};
	}

	/** A request of the app's own kind, as the logged-in user. */
	private static JSONObject request(String cmd, String... kv) {
		ContentValues values = new ContentValues();
		// The user's id is always sent. The other arguments are key/value pairs, so their number
		// must be even.
		values.put("belroro_id", UserData.getInstance().getBelroro_id());
		for (int i = 0; i < kv.length; i += 2) {
			values.put(kv[i], kv[i + 1]);
		}
		return HttpRequest.requestAction2(cmd, values);
	}

	private ShopDetailActivity detail(Intent intent) throws Exception {
		loggedIn();
		final ShopDetailActivity detail = start(ShopDetailActivity.class, intent);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((LinearLayout) detail.findViewById(R.id.ll_stock)).getChildCount() > 0;
			}
		});
		// The specs appearing does not mean every request is done, so the other replies are given
		// time to land.
		waitForBackend();
		return detail;
	}

	/** Lets the requests in flight finish and their results reach the screen. */
	private static void waitForBackend() throws Exception {
		// A fixed ten rounds of 50 ms, since no single condition marks every request as finished.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
