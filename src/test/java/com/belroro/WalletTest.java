package com.belroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belroro.activity.BalanceActivity;
import com.belroro.activity.ModeOfPaymentActivity;
import com.belroro.activity.MyBonusActivity;
import com.belroro.activity.MyPointsActivity;
import com.belroro.activity.MyRedPacketActivity;
import com.belroro.activity.Present_recordActivity;
import com.belroro.activity.RechargeActivity;
import com.belroro.activity.RechargeSelectActivity;
import com.belroro.activity.SignInActivity;
import com.belroro.activity.VerificationActivity;
import com.belroro.activity.VerificationingActivity;
import com.belroro.activity.WithdrawalsActivity;
import com.belroro.data.UserData;

import java.time.LocalDate;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, red packets, call credit and recharge, commission and withdrawals, points. */
public class WalletTest extends AppTest {

	/**
	 * Throws ClassCastException if the view is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitForText(final Activity a, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(a, id));
			}
		});
	}

	private static void waitForRows(final LinearLayout rows, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getChildCount() == n;
			}
		});
	}

	/**
	 * Acts on the dialog shown last, so call it only once the wanted dialog is up.
	 */
	private static void clickDialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void signInGrantsCreditOncePerDay() throws Exception {
		loggedIn();
		SignInActivity sign = start(SignInActivity.class);
		assertTrue(sign.findViewById(R.id.sign_in_bt).isClickable());
		click(sign, R.id.sign_in_bt);
		waitForText(sign, R.id.sign_in_msg, "恭喜你获得了1.00元话费");
		// the credit shows in the balance, and the sign-in screen still tells today's grant
		BalanceActivity balance = start(BalanceActivity.class);
		// The seeded 20.00 (see the balance test) plus today's 1.00 grant gives 21.00.
		waitForText(balance, R.id.activity_balance_tv_balance, "余额：21.00元");

		SignInActivity again = start(SignInActivity.class);
		RadioButton bt = (RadioButton) again.findViewById(R.id.sign_in_bt);
		// On a second visit the same day, the button shows as done and can't be pressed.
		assertTrue(bt.isChecked());
		assertFalse(bt.isClickable());
		assertEquals("你今天已经获得了1.00元话费", text(again, R.id.sign_in_msg));

		// The server keeps its own day: without the local mark the second sign-in is refused.
		UserData.getInstance().setSigntime("1426729822000");
		SignInActivity third = start(SignInActivity.class);
		click(third, R.id.sign_in_bt);
		waitForToast("今天已经签过到了");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void signInScreenDrawsItsBackgroundAgainWhenTheUserComesBack() {
		loggedIn();
		ActivityController<SignInActivity> sign = Robolectric.buildActivity(SignInActivity.class).setup();
		// Takes the screen away and back again; the test passes as long as drawing afterwards does
		// not throw.
		sign.pause().stop().restart().start().resume();
		View screen = sign.get().findViewById(R.id.linearLayout_signin2);
		// createBitmap throws on a zero width or height, so the view must still have its layout
		// size after resume.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void redPacketsClaimListAndBalance() throws Exception {
		loggedIn();
		MyRedPacketActivity packets = start(MyRedPacketActivity.class);
		LinearLayout rows = (LinearLayout) packets.findViewById(R.id.ll_my_red_packet);
		waitForRows(rows, 2);
		waitForText(packets, R.id.tv_title_right, "余额:￥0");

		rows.getChildAt(0).findViewById(R.id.get_red_packet).performClick();
		waitForRows(rows, 1);
		assertEquals("10", ((TextView) rows.getChildAt(0).findViewById(R.id.red_packet_size)).getText().toString());
		click(packets, R.id.tv_title_right);
		// The title click refreshes the balance, which goes from 0 to 5 with the claimed packet.
		waitForText(packets, R.id.tv_title_right, "余额:￥5");

		// Tab 2: the expired, the received and the not yet started packets.
		((RadioButton) packets.findViewById(R.id.rb2)).setChecked(true);
		// This is checked without waiting, so switching tabs must fill the rows at once from data
		// already loaded.
		assertEquals(3, rows.getChildCount());
		assertEquals("未开始", ((TextView) rows.getChildAt(2).findViewById(R.id.get_red_packet)).getText().toString());

		// The server keeps the claim: a new visit offers only the other packet.
		MyRedPacketActivity reopened = start(MyRedPacketActivity.class);
		waitForRows((LinearLayout) reopened.findViewById(R.id.ll_my_red_packet), 1);
	}

	@Test
	public void prepaidCardRechargeChecksFieldsAndUsesACardOnce() throws Exception {
		loggedIn();
		RechargeActivity recharge = start(RechargeActivity.class);
		assertEquals("13800000000", text(recharge, R.id.activity_recharge_et_phone));
		click(recharge, R.id.activity_recharge_tv_commit);
		// The card number is checked before the password, and the toast comes without waiting, so
		// both checks run before any request.
		assertEquals("卡号不能为空", ShadowToast.getTextOfLatestToast());
		type(recharge, R.id.activity_recharge_et_account, "800000000001");
		click(recharge, R.id.activity_recharge_tv_commit);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		type(recharge, R.id.activity_recharge_et_password, "000000");
		click(recharge, R.id.activity_recharge_tv_commit);
		waitForDialog("卡号或密码错误");

		type(recharge, R.id.activity_recharge_et_password, "123456");
		click(recharge, R.id.activity_recharge_tv_commit);
		// The card adds 50 to the seeded 20.00, giving 70.00.
		waitForDialog("充值成功，到账50元，余额70.00元");
		clickDialogButton(R.id.btn_ok);
		// Confirming clears the card number, ready for another card.
		assertEquals("", text(recharge, R.id.activity_recharge_et_account));

		type(recharge, R.id.activity_recharge_et_account, "800000000001");
		type(recharge, R.id.activity_recharge_et_password, "123456");
		click(recharge, R.id.activity_recharge_tv_commit);
		// The server remembers the card just used.
		waitForDialog("该充值卡已被使用");
		click(recharge, R.id.activity_recharge_tv_cancel);
		assertTrue(recharge.isFinishing());
	}

	@Test
	public void balanceShowsTheServerAccountAndLeadsToRecharge() throws Exception {
		loggedIn();
		BalanceActivity balance = start(BalanceActivity.class);
		waitForText(balance, R.id.activity_balance_tv_balance, "余额：20.00元");
		assertEquals("账户：13800000000", text(balance, R.id.activity_balance_tv_account));
		assertEquals("状态：正常", text(balance, R.id.activity_balance_tv_status));
		// The expiry is today plus 180 days, reckoned on the test machine's date.
		assertEquals("有效期至：" + LocalDate.now().plusDays(180), text(balance, R.id.activity_balance_tv_timelimit));

		click(balance, R.id.bt_recharge);
		// The recharge button offers a choice: OK opens card recharge, the other button opens
		// online recharge.
		clickDialogButton(R.id.btn_ok);
		// getNextStartedActivity takes the intent off the queue, so the second check sees only the
		// second start.
		assertEquals(RechargeActivity.class.getName(), shadowOf(balance).getNextStartedActivity().getComponent().getClassName());
		click(balance, R.id.bt_recharge);
		clickDialogButton(R.id.btn_other);
		assertEquals(RechargeSelectActivity.class.getName(), shadowOf(balance).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onlineRechargeOrderIsPaidThroughThePaymentScreen() throws Exception {
		loggedIn();
		RechargeSelectActivity select = start(RechargeSelectActivity.class);
		click(select, R.id.balance_30);
		Intent pay = waitForStarted(select);
		assertEquals(ModeOfPaymentActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("R", pay.getStringExtra("type"));
		assertEquals("30", pay.getStringExtra("sales_price"));
		assertEquals("充值30元话费", pay.getStringExtra("goods_name"));

		ModeOfPaymentActivity mode = start(ModeOfPaymentActivity.class, pay);
		click(mode, R.id.pay_taobao);
		// PayTask answers unpaid unless payNext() was called, so the order stays open and the
		// balance stays 20.00.
		waitForToast("支付未完成，订单仍待付款");
		BalanceActivity unpaid = start(BalanceActivity.class);
		waitForText(unpaid, R.id.activity_balance_tv_balance, "余额：20.00元");

		// This arms only the next payment; 20.00 + 30 gives the 50.00 below.
		PayTask.payNext();
		click(mode, R.id.pay_taobao);
		waitForToast("支付成功");
		BalanceActivity paid = start(BalanceActivity.class);
		waitForText(paid, R.id.activity_balance_tv_balance, "余额：50.00元");
	}

	@Test
	public void commissionHubWithdrawalAndRecords() throws Exception {
		loggedIn();
		MyBonusActivity hub = start(MyBonusActivity.class);
		// There are two commission rows; the first is 19.90 of the 31.84 total.
		waitForText(hub, R.id.my_bonus, "累计收益：￥31.84");
		assertEquals("可提现余额：￥31.84", text(hub, R.id.my_balance));
		LinearLayout rows = (LinearLayout) hub.findViewById(R.id.ll_container);
		assertEquals(2, rows.getChildCount());
		assertEquals("+￥19.90", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_commissions_size)).getText().toString());
		click(hub, R.id.tv_Withdrawals);
		Intent next = shadowOf(hub).getNextStartedActivity();
		assertEquals(WithdrawalsActivity.class.getName(), next.getComponent().getClassName());

		WithdrawalsActivity withdraw = start(WithdrawalsActivity.class, next);
		assertEquals("pay@example.com", text(withdraw, R.id.et_Alipay_number));
		click(withdraw, R.id.bt_Alipay_Withdrawals);
		assertEquals("金额不能为空", ShadowToast.getTextOfLatestToast());
		type(withdraw, R.id.et_Alipay_money, "5");
		click(withdraw, R.id.bt_Alipay_Withdrawals);
		// The lower limit of 10 is checked in the app, since its toast needs no waiting.
		assertEquals("金额不能低于10元", ShadowToast.getTextOfLatestToast());
		type(withdraw, R.id.et_Alipay_money, "50");
		click(withdraw, R.id.bt_Alipay_Withdrawals);
		// 50 is more than the 31.84 available, so the server refuses it.
		waitForDialog("提现失败！");
		type(withdraw, R.id.et_Alipay_money, "20");
		click(withdraw, R.id.bt_Alipay_Withdrawals);
		waitForDialog("申请提现成功，系统将自动转到您的支付宝账户，请注意查收！");

		Present_recordActivity records = start(Present_recordActivity.class);
		final ListView list = (ListView) records.findViewById(R.id.listView1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		});
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("￥20.00", ((TextView) row.findViewById(R.id.tv_amount)).getText().toString());
		assertEquals("处理中", ((TextView) row.findViewById(R.id.tv_is_complete)).getText().toString());

		MyBonusActivity after = start(MyBonusActivity.class);
		// 31.84 less the 20 withdrawn leaves 11.84.
		waitForText(after, R.id.my_balance, "可提现余额：￥11.84");
	}

	@Test
	public void bindWithdrawAccountWithSmsCodeGoesUnderReview() throws Exception {
		backend.addUser("13900000001", "123456");
		// This user has no bound withdrawal account, so the hub sends them to verification.
		UserData.getInstance().save("13900000001", "", "123456", "");
		MyBonusActivity hub = start(MyBonusActivity.class);
		// This user's orders paid the seeded user a commission.
		waitForText(hub, R.id.tv_my_commned_money, "累计贡献：￥19.90");
		click(hub, R.id.tv_Withdrawals);
		Intent bind = shadowOf(hub).getNextStartedActivity();
		assertEquals(VerificationActivity.class.getName(), bind.getComponent().getClassName());
		// Type "1" binds a first account; the refused-account test gets "2" for a change.
		assertEquals("1", bind.getStringExtra("type"));

		VerificationActivity verify = start(VerificationActivity.class, bind);
		assertEquals("13900000001", text(verify, R.id.et_Alipay_phone));
		type(verify, R.id.et_Alipay_account, "me@example.com");
		click(verify, R.id.bt_Alipay_register);
		// Register checks the name on the device before sending anything.
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(verify, R.id.et_Alipay_name, "李四");
		click(verify, R.id.bt_Verification_code);
		waitForDialog("短信验证码发送成功。请注意查收！");
		String code = backend.lastCode("13900000001");
		// Picks a code that cannot equal the one the server sent.
		type(verify, R.id.et_Alipay_Verification, "000000".equals(code) ? "111111" : "000000");
		click(verify, R.id.bt_Alipay_register);
		waitForDialog("验证失败！");

		type(verify, R.id.et_Alipay_Verification, code);
		click(verify, R.id.bt_Alipay_register);
		Intent review = waitForStarted(verify);
		assertEquals(VerificationingActivity.class.getName(), review.getComponent().getClassName());
		VerificationingActivity state = start(VerificationingActivity.class, review);
		assertEquals("正在审核中", text(state, R.id.textView2));

		// Under review: the hub shows the state instead of the withdrawal screen.
		MyBonusActivity again = start(MyBonusActivity.class);
		waitForText(again, R.id.my_balance, "可提现余额：￥0.00");
		click(again, R.id.tv_Withdrawals);
		Intent shown = shadowOf(again).getNextStartedActivity();
		assertEquals(VerificationingActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals("支付宝验证已提交", shown.getStringExtra("account"));
	}

	@Test
	public void refusedAccountIsVerifiedAgainAsAChange() throws Exception {
		backend.addUser("13900000002", "123456");
		UserData.getInstance().save("13900000002", "", "123456", "");
		MyBonusActivity hub = start(MyBonusActivity.class);
		waitForText(hub, R.id.my_balance, "可提现余额：￥0.00");
		click(hub, R.id.tv_Withdrawals);
		VerificationingActivity refused = start(VerificationingActivity.class, shadowOf(hub).getNextStartedActivity());
		assertEquals("审核失败", text(refused, R.id.textView1));
		assertEquals(View.GONE, refused.findViewById(R.id.textView2).getVisibility());
		click(refused, R.id.textView3);
		Intent retry = shadowOf(refused).getNextStartedActivity();
		// Type "2" sends the verification as a change of account.
		assertEquals("2", retry.getStringExtra("type"));

		VerificationActivity verify = start(VerificationActivity.class, retry);
		type(verify, R.id.et_Alipay_account, "new@example.com");
		type(verify, R.id.et_Alipay_name, "王五");
		click(verify, R.id.bt_Verification_code);
		waitForDialog("短信验证码发送成功。请注意查收！");
		type(verify, R.id.et_Alipay_Verification, backend.lastCode("13900000002"));
		click(verify, R.id.bt_Alipay_register);
		assertEquals(VerificationingActivity.class.getName(), waitForStarted(verify).getComponent().getClassName());
	}

	@Test
	public void myPointsShowsItsEntries() {
		// Unlike the other tests, this one doesn't log in and asserts without waiting, so the
		// entries must be there right after start.
		MyPointsActivity points = start(MyPointsActivity.class);
		LinearLayout rows = (LinearLayout) points.findViewById(R.id.ll_my_points);
		assertEquals(8, rows.getChildCount());
		assertEquals("+ 300", ((TextView) rows.getChildAt(0).findViewById(R.id.my_points_num1)).getText().toString());
		assertEquals("- 300", ((TextView) rows.getChildAt(1).findViewById(R.id.my_points_num2)).getText().toString());
	}
}
