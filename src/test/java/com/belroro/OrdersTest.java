package com.belroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belroro.activity.BackCallActivity;
import com.belroro.activity.ModeOfPaymentActivity;
import com.belroro.activity.MyOrderActivity;
import com.belroro.activity.MyOrderDetailActivity;
import com.belroro.activity.OrderReturnActivity;
import com.belroro.activity.OrderReturnSuccessActivity;
import com.belroro.activity.WebViewForShopActivity;
import com.belroro.data.UserData;
import com.belroro.request.HttpRequest;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** My orders, order detail, payment and refunds, against the stand-in backend. */
public class OrdersTest extends AppTest {

	/** The order as the server lists it now. */
	private static JSONObject order(int id) throws Exception {
		// Asks the server afresh on every call, so flags such as is_payment and refund_state show
		// the latest request, not what a screen last displayed.
		JSONArray list = HttpRequest.requestAction2("get_user_order", null).getJSONArray("data");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getInt("order_id") == id) {
				return list.getJSONObject(i);
			}
		}
		// An id missing from the list fails the test here instead of returning null.
		throw new AssertionError("no order " + id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** My orders on a tab, once the list has come: the rows shown. */
	private static LinearLayout orders(final MyOrderActivity list, int tab, final String firstOrder) throws Exception {
		((RadioGroup) list.findViewById(R.id.my_order_radiogroup)).check(tab);
		final LinearLayout rows = (LinearLayout) list.findViewById(R.id.ll_my_order);
		// The list loads asynchronously and the previous tab's rows stay until replaced. The wait
		// therefore ends only when the first row shows the expected order number, not on any row.
		// The null check covers a first child that has no order number view.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getChildAt(0).findViewById(R.id.tv_order_id) != null
						&& text(rows.getChildAt(0), R.id.tv_order_id).equals("订单号:" + firstOrder);
			}
		});
		// The rows are returned only after the wait, so the caller's child count belongs to this
		// tab.
		return rows;
	}

	/** The detail screen of an order, opened from its row on the "all" tab. */
	private static MyOrderDetailActivity detail(int row, String firstOrder) throws Exception {
		MyOrderActivity list = start(MyOrderActivity.class);
		// Rows count from the top of the "all" tab, whose first row is order 1004.
		orders(list, R.id.my_order_all, firstOrder).getChildAt(row).findViewById(R.id.rl_check_order_state).performClick();
		// The click only records the intent, so the detail screen is started from it here.
		return start(MyOrderDetailActivity.class, shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void tabsFilterTheOrdersByStateAndTheWaitingOnesAreCounted() throws Exception {
		loggedIn();
		// The "pay" extra preselects the waiting-for-payment tab. The "goods" extra preselects the
		// waiting-for-goods tab.
		MyOrderActivity list = start(MyOrderActivity.class, new Intent().putExtra("type", "pay"));
		assertEquals(R.id.my_order_wait_for_money, ((RadioGroup) list.findViewById(R.id.my_order_radiogroup)).getCheckedRadioButtonId());
		assertEquals(1, orders(list, R.id.my_order_wait_for_money, "1001").getChildCount());
		// Once the list has loaded, the waiting counts are kept as strings in UserData.
		assertEquals("1", UserData.getInstance().getWait_pay_num());
		assertEquals("1", UserData.getInstance().getWait_goods_num());
		assertEquals(4, orders(list, R.id.my_order_all, "1004").getChildCount());
		assertEquals(1, orders(list, R.id.my_order_wait_for_sent_goods, "1002").getChildCount());
		assertEquals(1, orders(list, R.id.my_order_wait_for_goods, "1003").getChildCount());

		MyOrderActivity goods = start(MyOrderActivity.class, new Intent().putExtra("type", "goods"));
		assertEquals(R.id.my_order_wait_for_goods, ((RadioGroup) goods.findViewById(R.id.my_order_radiogroup)).getCheckedRadioButtonId());
	}

	@Test
	public void anUnpaidOrderIsPaidFromItsDetailOnlyWhenThePaymentSucceeds() throws Exception {
		loggedIn();
		// Row 3 is the unpaid order 1001, whose is_payment flag is checked below.
		MyOrderDetailActivity detail = detail(3, "1004");
		assertEquals("待付款", text(detail, R.id.tvOrderState));
		LinearLayout goods = (LinearLayout) detail.findViewById(R.id.ll_submit_orders_goods1);
		assertEquals(2, goods.getChildCount());
		waitForPicture((ImageView) goods.getChildAt(0).findViewById(R.id.goods_img), 0xffe53935);
		assertEquals("实付款:￥62.8", text(detail, R.id.pay_price1));
		click(detail, R.id.bt1);
		ModeOfPaymentActivity pay = start(ModeOfPaymentActivity.class, shadowOf(detail).getNextStartedActivity());
		assertEquals("￥62.8", text(pay, R.id.pay_price));

		// The first attempt does not complete, and the order stays unpaid.
		click(pay, R.id.pay_taobao);
		waitForToast("支付未完成，订单仍待付款");
		assertEquals(0, order(1001).getInt("is_payment"));

		// Only after payNext does the next click succeed. Without it the second attempt would fail
		// like the first.
		PayTask.payNext();
		click(pay, R.id.pay_taobao);
		waitForToast("支付成功");
		assertEquals(1, order(1001).getInt("is_payment"));
		MyOrderActivity list = start(MyOrderActivity.class, new Intent().putExtra("type", "pay"));
		// The paid order moves to the waiting-for-shipping tab, which makes two rows there. The
		// waiting-to-pay count drops to "0".
		assertEquals(2, orders(list, R.id.my_order_wait_for_sent_goods, "1002").getChildCount());
		assertEquals("0", UserData.getInstance().getWait_pay_num());
	}

	@Test
	public void serverRefusesAPaymentOfAnotherAmount() throws Exception {
		loggedIn();
		// The payment goes through, but the amount 1 does not match the order's 62.8. The server
		// must still leave the order unpaid.
		ModeOfPaymentActivity pay = start(ModeOfPaymentActivity.class, new Intent().putExtra("type", "S")
				.putExtra("sales_price", "1").putExtra("goods_name", "纯棉T恤").putExtra("order_msg", "").putExtra("order_no", "1001"));
		PayTask.payNext();
		click(pay, R.id.pay_taobao);
		waitForToast("支付金额与订单不符");
		assertEquals(0, order(1001).getInt("is_payment"));
	}

	@Test
	public void aReceivedOrderCanBeReturnedAndAnAgreedReturnShowsTheAddress() throws Exception {
		loggedIn();
		MyOrderActivity list = start(MyOrderActivity.class);
		View received = orders(list, R.id.my_order_all, "1004").getChildAt(0);
		LinearLayout lines = (LinearLayout) received.findViewById(R.id.ll_add_goods_msg);
		assertEquals("申请退货", text(lines.getChildAt(0), R.id.state));
		lines.getChildAt(0).findViewById(R.id.state).performClick();
		OrderReturnActivity refund = start(OrderReturnActivity.class, shadowOf(list).getNextStartedActivity());
		LinearLayout rows = (LinearLayout) refund.findViewById(R.id.ll_order_return_rootview);
		assertEquals(1, rows.getChildCount());
		// With nothing checked, submitting sends no refund: refund_state stays 0.
		click(refund, R.id.order_return_bt);
		assertEquals(0, order(1004).getJSONArray("goods").getJSONObject(0).getInt("refund_state"));
		((CheckBox) rows.getChildAt(0).findViewById(R.id.order_return_checkbox)).setChecked(true);
		// One checked line totals 60.0. Select-all adds the other line: 90.0.
		assertEquals("合计：￥60.0", text(refund, R.id.return_order_total_price));
		click(refund, R.id.order_return_select);
		assertEquals("合计：￥90.0", text(refund, R.id.return_order_total_price));
		click(refund, R.id.order_return_bt);
		waitForDialog("退款请求成功，请等待商家退款操作!");
		assertEquals(1, order(1004).getJSONArray("goods").getJSONObject(0).getInt("refund_state"));

		// The first line now has a refund requested, so select-all on a new return screen finds
		// nothing to refund.
		lines.getChildAt(0).findViewById(R.id.state).performClick();
		OrderReturnActivity again = start(OrderReturnActivity.class, shadowOf(list).getNextStartedActivity());
		click(again, R.id.order_return_select);
		click(again, R.id.order_return_bt);
		waitForDialog("没有可退款的商品");

		// The second line's return has been agreed, so its action shows the return address
		// instead.
		assertEquals("查看退货地址", text(lines.getChildAt(1), R.id.state));
		lines.getChildAt(1).findViewById(R.id.state).performClick();
		final OrderReturnSuccessActivity success = start(OrderReturnSuccessActivity.class, shadowOf(list).getNextStartedActivity());
		// The address arrives asynchronously.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(success, R.id.address).startsWith("退货地址：广东省深圳市");
			}
		});
		assertEquals(1, ((LinearLayout) success.findViewById(R.id.ll_order_return_rootview)).getChildCount());
	}

	@Test
	public void fromTheDetailTheSellerIsCalledAndTheShopPageOpened() throws Exception {
		loggedIn();
		MyOrderDetailActivity detail = detail(1, "1004");
		click(detail, R.id.call_shopman);
		waitForDialog("您将使用贝乐通拨打商家联系电话!");
		// The call starts only after the dialog is confirmed, with the seller's number as the
		// "phone" extra.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(BackCallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("075526880000", call.getStringExtra("phone"));

		click(detail, R.id.about_seller1);
		Intent shop = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebViewForShopActivity.class.getName(), shop.getComponent().getClassName());
		assertTrue(shop.getStringExtra("url").contains("shop_detail?sid=10257&phone=13800000000"));
	}
}
