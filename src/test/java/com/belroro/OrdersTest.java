package com.belroro;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belroro.activity.ModeOfPaymentActivity;
import com.belroro.request.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Payment, my orders, order detail and refunds, against the stand-in backend. */
public class OrdersTest extends AppTest {

	/** The order as the server lists it now. */
	private static JSONObject order(int id) throws Exception {
		JSONArray list = HttpRequest.requestAction2("get_user_order", null).getJSONArray("data");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getInt("order_id") == id) {
				return list.getJSONObject(i);
			}
		}
		throw new AssertionError("no order " + id);
	}

	private static ModeOfPaymentActivity payment(String price) {
		return start(ModeOfPaymentActivity.class, new Intent().putExtra("type", "S").putExtra("sales_price", price)
				.putExtra("goods_name", "纯棉T恤帆布鞋").putExtra("order_msg", "红色 L白色 40").putExtra("order_no", "1001"));
	}

	@Test
	public void payingMarksTheOrderPaidOnlyWhenThePaymentSucceeds() throws Exception {
		loggedIn();
		ModeOfPaymentActivity pay = payment("62.8");
		assertEquals("￥62.8", ((TextView) pay.findViewById(R.id.pay_price)).getText().toString());
		click(pay, R.id.pay_taobao);
		waitForToast("支付未完成，订单仍待付款");
		assertEquals(0, order(1001).getInt("is_payment"));

		PayTask.payNext();
		click(pay, R.id.pay_taobao);
		waitForToast("支付成功");
		assertEquals(1, order(1001).getInt("is_payment"));
		assertEquals("待发货", order(1001).getString("trade_state"));
	}

	@Test
	public void serverRefusesAPaymentOfAnotherAmount() throws Exception {
		loggedIn();
		ModeOfPaymentActivity pay = payment("1");
		PayTask.payNext();
		click(pay, R.id.pay_taobao);
		waitForToast("支付金额与订单不符");
		assertEquals(0, order(1001).getInt("is_payment"));
	}
}
