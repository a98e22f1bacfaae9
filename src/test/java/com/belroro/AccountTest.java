package com.belroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belroro.activity.ChangePwdActivity;
import com.belroro.activity.LoginActivity;
import com.belroro.activity.MainActivity;
import com.belroro.activity.RegisterActivity;
import com.belroro.activity.ResetPwdActivity;
import com.belroro.data.UserData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Start, log in, register, reset and change the password, against the stand-in backend. */
public class AccountTest extends AppTest {

	@Test
	public void startShowsLoginWithoutAccountAndMainWithOne() {
		LoginActivity login = start(LoginActivity.class);
		assertFalse(login.isFinishing());
		assertTrue(login.findViewById(R.id.bt_login).isShown());

		// Storing an account before the screen starts makes LoginActivity finish at once and
		// forward to MainActivity, so the login state is read when the screen is created.
		loggedIn();
		LoginActivity again = start(LoginActivity.class);
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginChecksFieldsRefusesWrongPasswordAndStoresTheAccount() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.bt_login);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_login_phone, "13800000000");
		click(login, R.id.bt_login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		type(login, R.id.et_login_pwd, "654321");
		click(login, R.id.bt_login);
		// The empty-field checks above toast within click(), but this reply comes from a
		// background request, so it has to be waited for.
		waitForToast("密码错误");
		// A refused login must leave UserData without an account.
		assertFalse(UserData.getInstance().isLogin());

		type(login, R.id.et_login_pwd, "123456");
		click(login, R.id.bt_login);
		Intent next = waitForStarted(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(UserData.getInstance().isLogin());
		// These are the values loggedIn() stores, so the other tests can skip this screen and
		// still act as the same user.
		assertEquals("10001", UserData.getInstance().getBelroro_id());
		assertEquals("5001", UserData.getInstance().getToken());
	}

	@Test
	public void registerWithSmsCodeLogsInAutomatically() throws Exception {
		RegisterActivity register = start(RegisterActivity.class);
		click(register, R.id.get_recode);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_phone, "1390000");
		click(register, R.id.bt_register);
		assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());

		type(register, R.id.register_phone, "13900000001");
		click(register, R.id.get_recode);
		waitForDialog("短信验证码发送成功。请注意查收！");
		click(register, R.id.bt_register);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// The code typed here always differs from the one sent: "111111" when the sent code
		// happens to be "000000", otherwise "000000". This way the wrong-code dialog is always
		// reached.
		type(register, R.id.et_reset_code, "000000".equals(backend.lastCode("13900000001")) ? "111111" : "000000");
		type(register, R.id.register_password, "abc");
		click(register, R.id.bt_register);
		// The short password is refused on the screen before the code goes to the server.
		assertEquals("密码不能小于6", ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_password, "secret1");
		click(register, R.id.bt_register);
		waitForDialog("验证码错误");

		type(register, R.id.et_reset_code, backend.lastCode("13900000001"));
		click(register, R.id.bt_register);
		Intent next = waitForStarted(register);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13900000001", UserData.getInstance().getPhone());
		assertTrue(backend.checkPassword("13900000001", "secret1"));
	}

	@Test
	public void resetPasswordThenLogInWithTheNewOne() throws Exception {
		backend.addUser("13700000000", "oldpass");
		ResetPwdActivity reset = start(ResetPwdActivity.class);
		// On the reset screen the phone number goes into the et_old_pwd field.
		type(reset, R.id.et_old_pwd, "13700000000");
		click(reset, R.id.get_recode);
		waitForDialog("短信验证码发送成功。请注意查收！");
		type(reset, R.id.et_reset_code, backend.lastCode("13700000000"));
		type(reset, R.id.et_new_pwd, "newpass");
		type(reset, R.id.et_new_pwd_again, "newpas");
		click(reset, R.id.tv_change_pwd_complete);
		// The mismatch is caught on the screen, so the toast is there without waiting.
		assertEquals("请保持设置的新密码一致", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.et_new_pwd_again, "newpass");
		click(reset, R.id.tv_change_pwd_complete);
		waitForDialog("密码重置成功！");

		// A login with the new password proves that the reset reached the backend.
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_login_phone, "13700000000");
		type(login, R.id.et_login_pwd, "newpass");
		click(login, R.id.bt_login);
		assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
	}

	@Test
	public void changePasswordChecksAndAsksTheServer() throws Exception {
		loggedIn();
		ChangePwdActivity change = start(ChangePwdActivity.class);
		type(change, R.id.et_old_pwd, "123456");
		// An unchanged password is refused before any request is made.
		type(change, R.id.et_new_pwd, "123456");
		type(change, R.id.et_new_pwd_again, "123456");
		click(change, R.id.tv_change_pwd_complete);
		assertEquals("新密码不能与旧密码一致", ShadowToast.getTextOfLatestToast());

		type(change, R.id.et_old_pwd, "999999");
		type(change, R.id.et_new_pwd, "abcdef");
		type(change, R.id.et_new_pwd_again, "abcdef");
		click(change, R.id.tv_change_pwd_complete);
		waitForDialog("原密码错误");

		// Only the old password is retyped; the new fields still hold "abcdef".
		type(change, R.id.et_old_pwd, "123456");
		click(change, R.id.tv_change_pwd_complete);
		waitForDialog("密码修改成功！");
		assertTrue(backend.checkPassword("13800000000", "abcdef"));
	}
}
