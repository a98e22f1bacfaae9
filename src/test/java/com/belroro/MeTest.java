package com.belroro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belroro.activity.AboutActivity;
import com.belroro.activity.BalanceActivity;
import com.belroro.activity.LotteryOrderActivity;
import com.belroro.activity.MyBonusActivity;
import com.belroro.activity.MyOrderActivity;
import com.belroro.activity.MyShoppingCartActivity;
import com.belroro.activity.SignInActivity;
import com.belroro.activity.main_me_collectionActivity;
import com.belroro.activity.BackContactActivity;
import com.belroro.activity.DownloadedActivity;
import com.belroro.activity.LoginActivity;
import com.belroro.activity.MainActivity;
import com.belroro.activity.NickNameEditActivity;
import com.belroro.activity.PersonalProfileActivity;
import com.belroro.activity.SettingActivity;
import com.belroro.data.UserData;
import com.belroro.helper.DownloadManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import device.PhoneProviders;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

/** The Me tab and its screens: profile, avatar, settings, contact backup, about and update, sharing. */
public class MeTest extends AppTest {

	/** The media store's file scan, which hands a file:// camera output on as a content uri. */
	public static class MediaScanner extends PhoneProviders {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + new File(arg).getName()));
			return out;
		}
	}

	/**
	 * Each test starts with freshly installed phone providers, which means an empty phone book
	 * (see the restore test).
	 */
	@Before
	public void phone() {
		PhoneProviders.install();
	}

	/**
	 * Inserts one phone row under the given contact id.
	 */
	private static void addContact(int id, String name, String phone) {
		ContentValues v = new ContentValues();
		v.put(Phone.CONTACT_ID, id);
		v.put(Phone.DISPLAY_NAME, name);
		v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		v.put(Phone.NUMBER, phone);
		RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
	}

	/** The phone book: "name:number" of every phone. */
	private static List<String> contacts() {
		List<String> list = new ArrayList<String>();
		// Sorting by number gives a stable order, so lists from before a backup and after a
		// restore can be compared with equals.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.NUMBER);
		while (c.moveToNext()) {
			list.add(c.getString(0) + ":" + c.getString(1));
		}
		c.close();
		return list;
	}

	// ------------------------------------------------------------------ the Me tab

	private static final String LINK = "http://203.0.113.10/wx_html/index.php/Public/app_download/sid/10257/belroro_id/10001";

	private static MainActivity meTab() {
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.rb_me).performClick();
		// Idling the main looper lets the tab's fragment attach before its views are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void meTabShowsTheUserAndBadgesAndOpensItsEntries() throws Exception {
		loggedIn();
		UserData.getInstance().setNickName("小明");
		UserData.getInstance().setShop_cart_num(3);
		UserData.getInstance().setWait_pay_num("2");
		UserData.getInstance().setWait_goods_num("0");
		MainActivity main = meTab();
		assertEquals("13800000000", text(main, R.id.main_me_tv_personal_phone));
		assertEquals("小明", text(main, R.id.nick_name));
		assertEquals("3", text(main, R.id.shopping_cart_num));
		// A count of "2" shows its badge, while a count of "0" hides it.
		assertTrue(main.findViewById(R.id.wait_for_pay_num).isShown());
		assertFalse(main.findViewById(R.id.wait_for_goods_num).isShown());

		UserData.getInstance().setWait_goods_num("1");
		UserData.getInstance().setNickName("小红帽");
		// Leaving the tab and coming back refreshes the badges and the nickname from UserData.
		main.findViewById(R.id.rb_discover).performClick();
		main.findViewById(R.id.rb_me).performClick();
		assertEquals("1", text(main, R.id.wait_for_goods_num));
		assertEquals("小红帽", text(main, R.id.nick_name));

		// entries and screens are parallel arrays. Index 3 carries type "pay" and index 4 carries
		// "goods". Each opens MyOrderActivity on its matching tab, and the other order entry opens
		// all orders.
		int[] entries = { R.id.main_me_tv_personal_address, R.id.ll_shopping_cart, R.id.main_me_ll_my_order, R.id.ll_wait_for_pay,
				R.id.ll_wait_for_goods, R.id.main_me_ll_signin, R.id.main_me_ll_belroro_fare, R.id.main_me_ll_bonus,
				R.id.main_me_Lottery, R.id.main_me_collection, R.id.main_me_ll_about, R.id.main_me_ll_setting };
		Class<?>[] screens = { PersonalProfileActivity.class, MyShoppingCartActivity.class, MyOrderActivity.class,
				MyOrderActivity.class, MyOrderActivity.class, SignInActivity.class, BalanceActivity.class, MyBonusActivity.class,
				LotteryOrderActivity.class, main_me_collectionActivity.class, AboutActivity.class, SettingActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(main, entries[i]);
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(i == 3 ? "pay" : i == 4 ? "goods" : null, next.getStringExtra("type"));
			if (screens[i] == MyOrderActivity.class) {
				int tab = ((RadioGroup) start(MyOrderActivity.class, next).findViewById(R.id.my_order_radiogroup)).getCheckedRadioButtonId();
				assertEquals(i == 3 ? R.id.my_order_wait_for_money : i == 4 ? R.id.my_order_wait_for_goods : R.id.my_order_all, tab);
			}
		}
	}

	@Test
	public void sharePanelShowsTheQrCodeOfTheLinkAndSharesIt() throws Exception {
		loggedIn();
		MainActivity main = meTab();
		// The Discover tab has a share panel of its own under the same id.
		View share = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_me)).getView();
		assertFalse(share.findViewById(R.id.ll_share).isShown());
		click(main, R.id.main_me_ll_about_share);
		assertTrue(share.findViewById(R.id.ll_share).isShown());

		// Reads the ARGB pixels back and decodes them with zxing, so the code must encode exactly
		// LINK.
		Bitmap qr = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.share_qr_code)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
		assertEquals(LINK, new QRCodeReader().decode(image).getText());

		click(main, R.id.bt_share_weixin);
		assertFalse(share.findViewById(R.id.ll_share).isShown());
		// The started intent wraps the send intent in EXTRA_INTENT, as a chooser does.
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("贝乐通", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("我在用贝乐通，快来一起用吧！ " + LINK, send.getStringExtra(Intent.EXTRA_TEXT));

		click(main, R.id.main_me_ll_about_share);
		click(main, R.id.space1);
		assertFalse(share.findViewById(R.id.ll_share).isShown());
		click(main, R.id.main_me_ll_about_share);
		main.findViewById(R.id.rb_discover).performClick();
		main.findViewById(R.id.rb_me).performClick();
		// The fragment view is looked up again after the tab switch. The panel must be closed when
		// the tab comes back.
		share = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_me)).getView();
		assertFalse(share.findViewById(R.id.ll_share).isShown());
	}

	// ------------------------------------------------------------------ profile

	private static String text(Activity a, int id) {
		// The text is trimmed, so surrounding blanks never decide a comparison.
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}

	private static void waitForText(final Activity a, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(a, id));
			}
		});
	}

	/**
	 * Idling after the click lets the dialog's handler run before the caller asserts.
	 */
	private static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void editNicknameBirthdayAndGenderThenReopenShowsThemFromTheServer() throws Exception {
		loggedIn();
		PersonalProfileActivity profile = start(PersonalProfileActivity.class);
		waitForText(profile, R.id.nick_name, "测试用户");
		assertEquals("1990年05月20日", text(profile, R.id.tv_my_birthday));
		assertEquals("男", text(profile, R.id.tv_my_gender));

		click(profile, R.id.my_nick_name);
		Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals("测试用户", edit.getStringExtra("nickname"));
		NickNameEditActivity nick = start(NickNameEditActivity.class, edit);
		type(nick, R.id.edit_nickname, " 小明 ");
		click(nick, R.id.save);
		assertTrue(nick.isFinishing());
		// Robolectric does not route results between activities, so the nickname screen's result
		// is handed to the profile by hand.
		shadowOf(profile).receiveResult(edit, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
		assertEquals("小明", text(profile, R.id.nick_name));

		click(profile, R.id.my_birthday);
		AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) date.findViewById(R.id.datepicker)).updateDate(2000, 1, 29);
		ok(date);
		assertEquals("2000年2月29日", text(profile, R.id.tv_my_birthday));

		click(profile, R.id.my_gender);
		AlertDialog gender = ShadowAlertDialog.getLatestAlertDialog();
		gender.findViewById(R.id.femaleButton).performClick();
		ok(gender);
		assertEquals("女", text(profile, R.id.tv_my_gender));

		click(profile, R.id.tv_title_right);
		waitForDialog("保存成功");

		// Clearing the person makes the reopened screen fetch its fields from the server.
		UserData.getInstance().clearPerson();
		PersonalProfileActivity again = start(PersonalProfileActivity.class);
		waitForText(again, R.id.nick_name, "小明");
		assertEquals("2000年02月29日", text(again, R.id.tv_my_birthday));
		assertEquals("女", text(again, R.id.tv_my_gender));
	}

	@Test
	public void nicknameEditNeedsANameAndBackCancels() throws Exception {
		NickNameEditActivity nick = start(NickNameEditActivity.class, new Intent().putExtra("nickname", "小明"));
		// A name of blanks only is refused with a toast, and the screen stays open.
		type(nick, R.id.edit_nickname, "  ");
		click(nick, R.id.save);
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		assertFalse(nick.isFinishing());
		nick.onBackPressed();
		assertTrue(nick.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(nick).getResultCode());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickedAndCroppedPictureIsUploadedAndShown() throws Exception {
		loggedIn();
		PersonalProfileActivity profile = start(PersonalProfileActivity.class);
		waitForText(profile, R.id.nick_name, "测试用户");
		click(profile, R.id.my_photo);
		// Item 0 picks from the gallery, and the picked content uri is then sent to crop.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals("content://media/external/images/media/7", crop.getData().toString());

		Bitmap photo = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitForDialog("图片上传成功！");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		final ImageView avatar = (ImageView) profile.findViewById(R.id.touxiang);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
				// The centre pixel of the 240 by 240 picture must still be mostly red.
				return shown.getWidth() == 240 && Color.red(shown.getPixel(120, 120)) > 200;
			}
		});
		// The stored picture key begins with avatar/ and the user id 10001.
		assertTrue(UserData.getInstance().getPic().startsWith("avatar/10001_"));
	}

	@Test
	public void cameraPictureIsCroppedFromItsFile() throws Exception {
		loggedIn();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The provider under the media store's authority turns the capture file into the content
		// uri that is expected below.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		PersonalProfileActivity profile = start(PersonalProfileActivity.class);
		click(profile, R.id.my_photo);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		assertEquals("content://media/external/images/media/faceImage.jpg", capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
		// The camera returns no data, so the crop reads the file uri of faceImage.jpg on external
		// storage.
		shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "faceImage.jpg")),
				shadowOf(profile).getNextStartedActivityForResult().intent.getData());
	}

	// ------------------------------------------------------------------ settings

	@Test
	public void keyToneSwitchTakesEffectOnTheDialPadAndCacheClears() throws Exception {
		loggedIn();
		UserData.getInstance().setNickName("小明");
		UserData.getInstance().setWait_pay_num("2");
		SettingActivity setting = start(SettingActivity.class);
		ToggleButton tone = (ToggleButton) setting.findViewById(R.id.toggleButton);
		assertTrue(tone.isChecked());
		tone.performClick();
		assertEquals("close", UserData.getInstance().getOpen());
		// A newly started settings screen reads the stored "close", so the switch persists.
		assertFalse(start(SettingActivity.class).<ToggleButton>findViewById(R.id.toggleButton).isChecked());
		// Clears the tones played so far, so only those of the dial pad are counted.
		ShadowToneGenerator.reset();
		MainActivity main = start(MainActivity.class);
		click(main, R.id.iv_dial_1);
		assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
		// Switching the tone back on takes effect on the dial pad that is already running.
		tone.performClick();
		click(main, R.id.iv_dial_3);
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

		click(setting, R.id.setting_for_clear);
		assertEquals("数据缓存已清理完成！", dialogMessage());
		assertTrue(UserData.getInstance().getNickName() == null || UserData.getInstance().getNickName().isEmpty());
		// Clearing the cache drops the nickname but keeps the user id.
		assertEquals("10001", UserData.getInstance().getBelroro_id());
	}

	@Test
	public void logOutClosesTheAppAndOpensLogin() throws Exception {
		loggedIn();
		MainActivity main = start(MainActivity.class);
		SettingActivity setting = start(SettingActivity.class);
		click(setting, R.id.setting_exit);
		assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		// Logging out finishes the main screen as well as the settings screen.
		assertTrue(main.isFinishing());
		assertTrue(setting.isFinishing());
		assertFalse(UserData.getInstance().isLogin());
	}

	// ------------------------------------------------------------------ contact backup

	@Test
	public void backUpContactsThenRestoreIntoAnEmptyPhoneBook() throws Exception {
		loggedIn();
		addContact(1, "张三", "13900000001");
		addContact(2, "李四", "13900000002");
		List<String> before = contacts();
		BackContactActivity back = start(BackContactActivity.class);
		click(back, R.id.back_for_contact);
		waitForDialog("通讯录备份成功，共2个号码");

		// Reinstalling the providers empties the phone book, so the restore has to bring every
		// contact back.
		PhoneProviders.install();
		assertTrue(contacts().isEmpty());
		click(back, R.id.restore_contact_backup);
		waitForDialog("已恢复2个联系人");
		assertEquals(before, contacts());
	}

	@Test
	public void restoreNeedsABackupAndSkipsNumbersAlreadyThere() throws Exception {
		loggedIn();
		BackContactActivity back = start(BackContactActivity.class);
		click(back, R.id.restore_contact_backup);
		waitForDialog("您还没有备份通讯录");
		click(back, R.id.back_for_contact);
		waitForDialog("通讯录为空，无需备份");

		addContact(1, "张三", "13900000001");
		click(back, R.id.back_for_contact);
		waitForDialog("通讯录备份成功，共1个号码");
		// The backed-up number is already in the phone book, so the restore adds nothing and makes
		// no duplicate.
		click(back, R.id.restore_contact_backup);
		waitForDialog("已恢复0个联系人");
		assertEquals(1, contacts().size());
	}

	// ------------------------------------------------------------------ about and update

	@Test
	public void aboutShowsTheVersionAndSaysWhenItIsTheLatest() throws Exception {
		loggedIn();
		// A release equal to the current version, not forced, so the check reports the latest
		// version.
		backend.release("3.2.5.0", false);
		AboutActivity about = start(AboutActivity.class);
		assertEquals("当前版本：3.2.5.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		click(about, R.id.update_version);
		waitForToast("已是最新版本");
	}

	@Test
	public void newerVersionIsDownloadedWithProgressAndInstalled() throws Exception {
		loggedIn();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AboutActivity about = start(AboutActivity.class);
		click(about, R.id.update_version);
		// With no release set here, the backend offers a newer one with these notes, and it can be
		// cancelled.
		waitForDialog("1. 新增通讯录备份\n2. 修复已知问题");
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).isShown());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

		Intent progress = shadowOf(about).getNextStartedActivity();
		assertEquals(DownloadedActivity.class.getName(), progress.getComponent().getClassName());
		Intent install = waitForInstaller();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The package is 200 KiB, which is 204800 bytes. It is stored as woxinapk/belroro.apk.
		assertEquals(200 * 1024, apk.length());
		assertTrue(apk.getPath().endsWith("/woxinapk/belroro.apk"));

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(DownloadedActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		DownloadedActivity screen = start(DownloadedActivity.class, progress);
		assertEquals("100%", ((TextView) screen.findViewById(R.id.textView1)).getText().toString());
		click(screen, R.id.bt);
		assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());

		// A download that broke off goes on from where it stopped (Range) to the same package.
		byte[] whole = Files.readAllBytes(apk.toPath());
		RandomAccessFile part = new RandomAccessFile(apk, "rw");
		// Cutting the file to 5000 bytes leaves a partial download. The next update resumes it,
		// and the result must equal the whole package byte for byte.
		part.setLength(5000);
		part.close();
		click(about, R.id.update_version);
		waitForDialog("1. 新增通讯录备份\n2. 修复已知问题");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitForInstaller();
		assertArrayEquals(whole, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aDownloadNamedWithoutDotWhoseServerIgnoresRangeOrBreaksOffEnds() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final byte[] body = new byte[20000];
		for (int i = 0; i < body.length; i++) {
			// Each byte is its index mod 256, so any shift or duplicate in the saved file breaks
			// the comparison.
			body[i] = (byte) i;
		}
		final List<String> requests = new ArrayList<String>();
		// The server listens on a free port on loopback only. Closing it in finally makes accept
		// throw, which ends the loop.
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread serving = new Thread() {
			public void run() {
				try {
					while (true) {
						Socket s = server.accept();
						// ISO-8859-1 maps each byte to one char, so the headers read as sent.
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
						String head = "";
						for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
							head += line + "\n";
						}
						synchronized (requests) {
							requests.add(head);
						}
						// "short": announces the whole package but sends half of it; otherwise the whole, whatever the Range
						boolean cut = head.startsWith("GET /short/");
						OutputStream out = s.getOutputStream();
						out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
						out.write(body, 0, cut ? body.length / 2 : body.length);
						out.flush();
						s.close();
					}
				} catch (Exception e) {
					// closed
				}
			}
		};
		// As a daemon, the serving thread never keeps the JVM alive.
		serving.setDaemon(true);
		serving.start();
		try {
			String base = "http://127.0.0.1:" + server.getLocalPort();
			// The last path segment "7" has no dot, so the download is saved as 7.apk.
			assertEquals(DownloadManager.RESULT_SUCCESS, DownloadManager.getInstace().startDownload(base + "/app/7", null));
			File apk = new File(waitForInstaller().getData().getPath());
			assertTrue(apk.getPath().endsWith("/woxinapk/7.apk"));
			assertArrayEquals(body, Files.readAllBytes(apk.toPath()));

			RandomAccessFile part = new RandomAccessFile(apk, "rw");
			part.setLength(5000);
			part.close();
			DownloadManager.getInstace().startDownload(base + "/app/7", null);
			waitForInstaller();
			// The resumed request asks for bytes from 5000 on. The server sends the whole body
			// anyway, and the file must still equal that body with nothing appended.
			assertTrue(requests.get(1).contains("Range: bytes=5000-"));
			assertArrayEquals(body, Files.readAllBytes(apk.toPath()));

			DownloadManager.getInstace().startDownload(base + "/short/8", null);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					synchronized (requests) {
						return requests.size() == 3;
					}
				}
			});
			// the broken-off download's thread ends instead of waiting for more forever
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
						for (StackTraceElement f : stack) {
							if (f.getClassName().startsWith(DownloadManager.class.getName())) {
								return false;
							}
						}
					}
					return true;
				}
			});
			// The short download keeps exactly the 10000 bytes that were sent.
			assertEquals(body.length / 2, new File(apk.getParentFile(), "8.apk").length());
		} finally {
			server.close();
		}
	}

	/** The installer intent that the finished download opens. */
	private static Intent waitForInstaller() throws Exception {
		// An array holds the result, because the anonymous callable can only capture final locals.
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Every started activity that is polled is taken off the queue, including those
				// that are not ACTION_VIEW.
				Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
					found[0] = i;
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	@Test
	public void forcedUpdateOffersNoCancel() throws Exception {
		loggedIn();
		// A forced release: the update dialog offers confirmation only.
		backend.release("4.0", true);
		AboutActivity about = start(AboutActivity.class);
		click(about, R.id.update_version);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null;
			}
		});
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).isShown());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).isShown());
	}
}
