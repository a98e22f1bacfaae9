package com.belroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Lottery;

import com.alipay.sdk.app.PayTask;

import com.belroro.activity.LotterMyOrderDetailActivity;
import com.belroro.activity.LotteryDetailActivity;
import com.belroro.activity.LotteryOrderActivity;
import com.belroro.activity.LotteryShakeActivity;
import com.belroro.activity.MessageActivity;
import com.belroro.activity.ModeOfPaymentActivity;
import com.belroro.activity.SubmitOrdersActivity2;
import com.belroro.activity.WebViewForShopActivity;
import com.belroro.data.UserData;
import com.belroro.entry.My_Address;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** Lottery: the shake draw, the prize's detail, the lottery orders; the messages. */
public class LotteryTest extends AppTest {

	/**
	 * Logs in, opens the shake screen with an accelerometer, and returns only once the prize list
	 * holds its two entries.
	 */
	private LotteryShakeActivity shakeScreen() throws Exception {
		loggedIn();
		ActivityController<LotteryShakeActivity> c = Robolectric.buildActivity(LotteryShakeActivity.class).create();
		// The accelerometer is added after create and before start, so it is there by the time the
		// screen starts and resumes. The shadow sensor manager has no sensors unless one is added.
		shadowOf((SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		final LotteryShakeActivity a = c.start().resume().visible().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) a.findViewById(R.id.listView_lottery)).getAdapter().getCount() == 2;
			}
		});
		return a;
	}

	/**
	 * Sends one accelerometer reading to every registered listener, through the accelerometer
	 * added in shakeScreen.
	 */
	private static void move(LotteryShakeActivity a, float x, float y, float z) {
		SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, y, z }).build());
	}

	/**
	 * Sends a reading of 20 on x against gravity on z, which counts as a shake. It then waits
	 * until the message line reads msg.
	 */
	private static void shake(final LotteryShakeActivity a, final String msg) throws Exception {
		move(a, 20, 0, 9.8f);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return msg.equals(((TextView) a.findViewById(R.id.tv_msg)).getText().toString());
			}
		});
	}

	@Test
	public void aWinningShakeShowsThePrizeWhichOpensItsDetail() throws Exception {
		// With chance 1 the draw wins, and with chance 0 it loses (see the losing test).
		Lottery.setChance(1);
		LotteryShakeActivity a = shakeScreen();
		// a gentle movement is no shake
		move(a, 1, 2, 9.8f);
		assertEquals("摇一摇手机，抽取奖品", ((TextView) a.findViewById(R.id.tv_msg)).getText().toString());

		// A strong movement along negative y counts as a shake too.
		move(a, 0, -20, 9.8f);
		final View prize = a.findViewById(R.id.rl_container);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return prize.getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		String won = ((TextView) a.findViewById(R.id.tv_goods_name)).getText().toString();
		assertEquals("恭喜你摇中了" + won, ((TextView) a.findViewById(R.id.tv_msg)).getText().toString());

		click(a, R.id.rl_container);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(LotteryDetailActivity.class.getName(), detail.getComponent().getClassName());
		int lotteryId = detail.getIntExtra("lottery_id", -1);
		// Either prize may come up. Lottery 1 is 帆布鞋 with goods 13, and any other is 蓝牙耳机 with
		// goods 31.
		assertEquals(won, lotteryId == 1 ? "帆布鞋" : "蓝牙耳机");
		assertEquals(lotteryId == 1 ? 13 : 31, detail.getIntExtra("goods_id", -1));

		// the prize list shows each prize's price over its struck-through market price, and opens its detail too
		ListView list = (ListView) a.findViewById(R.id.listView_lottery);
		assertEquals("￥0.00", text(list.getAdapter().getView(1, null, list), R.id.lottery_price));
		assertEquals("￥159.00", text(list.getAdapter().getView(1, null, list), R.id.lottery_market_price));
		// Clicking row 1 opens lottery 2, so the lottery id follows the row.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("lottery_id", -1));
	}

	@Test
	public void aPrizeDetailShowsEveryPictureOfAGoodWithEight() throws Exception {
		loggedIn();
		LotteryDetailActivity detail = start(LotteryDetailActivity.class, new Intent().putExtra("lottery_id", 1).putExtra("goods_id", 32));
		// seven dots: the eighth picture shows all the same
		turnPastTheSeventhDot(detail);
	}

	@Test
	public void aLosingShakeSaysSoAndOneDrawPerPeriod() throws Exception {
		Lottery.setChance(0);
		LotteryShakeActivity a = shakeScreen();
		shake(a, "很遗憾，没有摇中，下期再来吧");
		assertEquals(View.GONE, a.findViewById(R.id.rl_container).getVisibility());

		// A winning chance now still gets no prize, because this period's one draw is spent.
		Lottery.setChance(1);
		shake(a, "本期已经摇过了，请下期再来");
		waitForToast("本期已经摇过了，请下期再来");
		assertEquals(View.GONE, a.findViewById(R.id.rl_container).getVisibility());
	}

	@Test
	public void claimAPrizeWithTheDefaultAddressAndGoOnToPayTheShipping() throws Exception {
		Lottery.setChance(1);
		LotteryShakeActivity a = shakeScreen();
		move(a, 20, 0, 9.8f);
		final View prize = a.findViewById(R.id.rl_container);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return prize.getVisibility() == View.VISIBLE;
			}
		});
		String won = ((TextView) a.findViewById(R.id.tv_goods_name)).getText().toString();
		click(a, R.id.rl_container);
		// The detail screen is started by hand with the intent the prize click fired.
		final LotteryDetailActivity detail = start(LotteryDetailActivity.class, shadowOf(a).getNextStartedActivity());
		// The goods name arrives asynchronously, so the assertions wait for it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) detail.findViewById(R.id.goods_name)).length() > 0;
			}
		});
		assertEquals(won, ((TextView) detail.findViewById(R.id.goods_name)).getText().toString());
		assertEquals("￥0.00", ((TextView) detail.findViewById(R.id.shop_price)).getText().toString());
		click(detail, R.id.pay_postage);
		Intent order = shadowOf(detail).getNextStartedActivity();
		assertEquals(SubmitOrdersActivity2.class.getName(), order.getComponent().getClassName());

		// Without a default address, the order screen asks for one instead of showing a price.
		UserData.getInstance().set_default_address(null);
		start(SubmitOrdersActivity2.class, order);
		waitForDialog("请选择您的送货地址!");

		My_Address home = new My_Address("张三", "13800000000", "体育西路1号", 1, "广东省", "广州市", "天河区");
		home.setProvincial_id("1");
		UserData.getInstance().set_default_address(home);
		// A fresh order screen is used, so it reads the address set just above. The prize costs 0,
		// so the 6.0 to pay is the shipping.
		final SubmitOrdersActivity2 submit = start(SubmitOrdersActivity2.class, order);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "实付款:￥6.0".equals(((TextView) submit.findViewById(R.id.pay_price)).getText().toString());
			}
		});
		click(submit, R.id.commit_order);
		Intent pay = waitForStarted(submit);
		assertEquals(ModeOfPaymentActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("P", pay.getStringExtra("type"));
		assertEquals("700003", pay.getStringExtra("order_no"));
		ModeOfPaymentActivity payment = start(ModeOfPaymentActivity.class, pay);
		// Without PayTask.payNext() the payment does not complete and the order stays unpaid.
		click(payment, R.id.pay_taobao);
		waitForToast("支付未完成，订单仍待付款");

		ListView list = (ListView) start(LotteryOrderActivity.class).findViewById(R.id.lotterll_my_order);
		View row = row(list, 0);
		// The claimed prize is now a third lottery order, shown first. Its shipping shows as ￥6
		// with no decimals.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(won, text(row, R.id.lottery_name));
		assertEquals("运费：￥6", text(row, R.id.lottery_price));
		assertEquals("未领取", text(row, R.id.lottery_market_price));
		// The expected picture colour depends on which prize was won.
		waitForPicture((ImageView) row.findViewById(R.id.lottery_img), "帆布鞋".equals(won) ? 0xfffafafa : 0xff212121);
	}

	/**
	 * Waits only for the first row, so i must be below the count the list settles on. Each call
	 * builds a fresh row view, because there is no view to reuse.
	 */
	private static View row(final ListView list, int i) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void lotteryOrdersListAndAnUnpaidOneGoesOnToPayment() throws Exception {
		loggedIn();
		LotteryOrderActivity a = start(LotteryOrderActivity.class);
		ListView list = (ListView) a.findViewById(R.id.lotterll_my_order);
		View unpaid = row(list, 0);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("蓝牙耳机", text(unpaid, R.id.lottery_name));
		assertEquals("未领取", text(unpaid, R.id.lottery_market_price));

		// Row 1 is already claimed: it shows its tracking number and offers no pay button.
		list.performItemClick(row(list, 1), 1, 1);
		LotterMyOrderDetailActivity detail = start(LotterMyOrderDetailActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals("已领取", text(detail.getWindow().getDecorView(), R.id.tvOrderState));
		assertEquals("快递单号:SF1000000001", text(detail.getWindow().getDecorView(), R.id.tvTracking_number));
		assertFalse(detail.findViewById(R.id.bt1).isShown());

		// The row fetched earlier is reused for the click, and its position 0 selects the unpaid
		// order 700002.
		list.performItemClick(unpaid, 0, 0);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(LotterMyOrderDetailActivity.class.getName(), intent.getComponent().getClassName());
		detail = start(LotterMyOrderDetailActivity.class, intent);
		assertEquals("未领取", text(detail.getWindow().getDecorView(), R.id.tvOrderState));
		assertEquals("订单编号 :700002", text(detail.getWindow().getDecorView(), R.id.tv_order_id1));
		assertEquals("￥12.00", text(detail.getWindow().getDecorView(), R.id.pay_price1));
		click(detail, R.id.bt1);
		Intent pay = shadowOf(detail).getNextStartedActivity();
		assertEquals(ModeOfPaymentActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("P", pay.getStringExtra("type"));
		assertEquals("700002", pay.getStringExtra("order_no"));
		assertEquals("12.00", pay.getStringExtra("sales_price"));

		// Makes the next payment report success, so the unpaid order turns claimed.
		PayTask.payNext();
		click(start(ModeOfPaymentActivity.class, pay), R.id.pay_taobao);
		waitForToast("支付成功");
		list = (ListView) start(LotteryOrderActivity.class).findViewById(R.id.lotterll_my_order);
		assertEquals("已领取", text(row(list, 0), R.id.lottery_market_price));
	}

	@Test
	public void messagesOfTheUserAndAMessageOpensItsPage() throws Exception {
		loggedIn();
		MessageActivity a = start(MessageActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listview);
		View first = row(list, 0);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("订单提醒", text(first, R.id.msg_title));
		assertEquals("欢迎使用", text(row(list, 1), R.id.msg_title));

		list.performItemClick(first, 0, 0);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewForShopActivity.class.getName(), page.getComponent().getClassName());
		// The page url carries the user's phone and the clicked message's id, which is 2 for the
		// first row.
		assertEquals("http://shop.example/wx_html/index.php/Public/messages?phone=13800000000&msg_id=2",
				page.getStringExtra("url"));
	}
}
