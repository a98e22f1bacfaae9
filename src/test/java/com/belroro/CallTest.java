package com.belroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.media.ToneGenerator;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belroro.activity.BackCallActivity;
import com.belroro.activity.ContactDetailActivity;
import com.belroro.activity.MainActivity;
import com.belroro.data.UserData;
import com.belroro.fragment.Main_Call;
import com.belroro.helper.LocatHelper;
import com.belroro.service.CallService;
import com.belroro.utils.ContactUtil;

import device.PhoneProviders;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToneGenerator;

/** The Call tab: dial pad, T9 search, call log, contacts, contact detail, callback calls. */
public class CallTest extends AppTest {

	/**
	 * Indexed by digit value, so KEYS[c - '0'] finds the key for '0'..'9'; any other character
	 * gives an index outside 0..9 and throws.
	 */
	private static final int[] KEYS = { R.id.iv_dial_0, R.id.iv_dial_1, R.id.iv_dial_2, R.id.iv_dial_3, R.id.iv_dial_4,
			R.id.iv_dial_5, R.id.iv_dial_6, R.id.iv_dial_7, R.id.iv_dial_8, R.id.iv_dial_9 };
	/**
	 * Each addContact call takes the next id, so numbers passed in one call belong to one contact
	 * and separate calls make separate contacts.
	 */
	private int contactId;

	@Before
	public void phone() {
		// Runs before every test; the tone reset empties the played-tone record, so the counts
		// asserted later start at zero.
		PhoneProviders.install();
		ShadowToneGenerator.reset();
	}

	/**
	 * Writes one phone row per number, all under the same CONTACT_ID and all typed as mobile.
	 */
	private void addContact(String name, String... phones) {
		contactId++;
		for (String p : phones) {
			ContentValues v = new ContentValues();
			v.put(Phone.CONTACT_ID, contactId);
			v.put(Phone.DISPLAY_NAME, name);
			v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			v.put(Phone.NUMBER, p);
			v.put(Phone.TYPE, Phone.TYPE_MOBILE);
			RuntimeEnvironment.getApplication().getContentResolver().insert(Data.CONTENT_URI, v);
		}
	}

	private static void addCall(String number, int type) {
		ContentValues v = new ContentValues();
		v.put(Calls.NUMBER, number);
		v.put(Calls.TYPE, type);
		// The date is now, which is why a log row's time can be checked as HH:MM.
		v.put(Calls.DATE, System.currentTimeMillis());
		RuntimeEnvironment.getApplication().getContentResolver().insert(Calls.CONTENT_URI, v);
	}

	/** Logged in, the main screen on the Call tab, with contacts, call log and locations loaded. */
	private MainActivity main() throws Exception {
		loggedIn();
		// The first contact has two numbers, one stored with spaces; tests rely on both.
		addContact("张三", "138 0013 8000", "13697000000");
		addContact("Tom", "13912345678");
		addContact("李四", "01088886666");
		// The flag is static, so it is cleared before the start; otherwise the wait below could
		// pass on a value left by an earlier test.
		LocatHelper.isCache = false;
		MainActivity main = start(MainActivity.class);
		waitFor(() -> LocatHelper.isCache);
		return main;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Digits only; see KEYS.
	 */
	private static void dial(Activity a, String digits) {
		for (char c : digits.toCharArray()) {
			click(a, KEYS[c - '0']);
		}
	}

	/**
	 * Takes the next started intent off the queue, so each call checks a different start; with
	 * none started the intent is null and the next line throws.
	 */
	private static Intent started(Activity a, Class<?> cls) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Builds a fresh row each time rather than reading a shown one, so clicks on it run the
	 * adapter's listeners on that new view.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void dialPadCallsBackTheTypedNumberAndHangsUp() throws Exception {
		// With "close" the first key plays no tone. Twelve keys leave eleven digits shown as
		// 3-4-4, so the twelfth is dropped; of the eleven keys after "open", ten tones are
		// expected, so the dropped key plays none.
		UserData.getInstance().setOpen("close");
		MainActivity main = main();
		dial(main, "1");
		assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
		UserData.getInstance().setOpen("open");
		dial(main, "39123456789");
		assertEquals("139 1234 5678", text(main, R.id.fragment_main_call_dial_numtext));
		assertEquals(10, ShadowToneGenerator.getPlayedTones().size());
		assertTrue(Main_Call.popdial.isShowing());

		Main_Call.popdial.getContentView().findViewById(R.id.llyt_call).performClick();
		Intent intent = started(main, BackCallActivity.class);
		assertEquals("139 1234 5678", intent.getStringExtra("phone"));
		// Starting the call empties the typed number.
		assertEquals("", text(main, R.id.fragment_main_call_dial_numtext));
		BackCallActivity call = start(BackCallActivity.class, intent);
		// The extra carries the spaced form; the call screen shows digits only.
		assertEquals("13912345678", text(call, R.id.call_back_to_number));
		assertEquals("13800000000", text(call, R.id.call_back_phone));
		waitForToast("正在回拨13800000000，接通后将为您呼叫13912345678");
		assertEquals("正在回拨13800000000，接通后将为您呼叫13912345678", text(call, R.id.call_msg));

		click(call, R.id.hangup);
		waitForToast("已挂断与13912345678的通话");
		assertTrue(call.isFinishing());
		dial(main, "0");
		// After hang-up the pad still sounds, and the newest tone is the DTMF tone of the 0 key.
		assertEquals(ToneGenerator.TONE_DTMF_0, ShadowToneGenerator.getPlayedTones().get(ShadowToneGenerator.getPlayedTones().size() - 1).type());
	}

	@Test
	public void tappingTheDialTabAgainTogglesThePadAndLeavingDismissesThePopup() throws Exception {
		MainActivity main = main();
		View pad = main.findViewById(R.id.dialpad);
		// A tap on the already selected tab hides the pad, a second one shows it again.
		click(main, R.id.rb_dial);
		assertEquals(View.GONE, pad.getVisibility());
		click(main, R.id.rb_dial);
		assertEquals(View.VISIBLE, pad.getVisibility());
		dial(main, "13");
		assertTrue(Main_Call.popdial.isShowing());
		click(main, R.id.rb_discover);
		assertFalse(Main_Call.popdial.isShowing());
		// leaving cleared the number; back on the tab, its rebuilt view takes keys and shows the call log
		click(main, R.id.rb_dial);
		dial(main, "8");
		assertEquals("8", text(main, R.id.fragment_main_call_dial_numtext));
		assertTrue(((ListView) main.findViewById(R.id.fragment_main_call_dial_list)).isShown());
	}

	@Test
	public void t9SearchListsMatchingContactsAndCallsTheMatchedNumber() throws Exception {
		MainActivity main = main();
		ListView list = (ListView) main.findViewById(R.id.fragment_main_call_dial_filter_listView);
		dial(main, "97");
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("张三", ((TextView) row(list, 0).findViewById(R.id.tv_filter_name)).getText().toString());
		// "97" matches his initials ZS and his second number, which the row shows
		assertEquals("136 9700 0000", ((TextView) row(list, 0).findViewById(R.id.tv_filter_phone)).getText());
		row(list, 0).findViewById(R.id.filter_item).performClick();
		Intent intent = started(main, BackCallActivity.class);
		assertEquals("张三", intent.getStringExtra("name"));
		assertEquals("13697000000", intent.getStringExtra("phone"));

		dial(main, "9");
		// Adding a third digit leaves no match, and the list must empty rather than keep the old
		// row.
		waitFor(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void t9SearchShowsTheNameOfAContactWithoutPinyin() throws Exception {
		addContact("Tom Lee", "13700000000");
		MainActivity main = main();
		ListView list = (ListView) main.findViewById(R.id.fragment_main_call_dial_filter_listView);
		// "8665" matches the letters TOML of a name that has no pinyin
		dial(main, "8665");
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Tom Lee", ((TextView) row(list, 0).findViewById(R.id.tv_filter_name)).getText());
	}

	/** True once no thread runs code of the given class. */
	private static boolean noThreadIn(Class<?> cls) {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement f : stack) {
				if (f.getClassName().startsWith(cls.getName())) {
					return false;
				}
			}
		}
		return true;
	}

	@Test
	public void lookingUpUnknownMobilesOneAfterAnotherDoesNotHang() throws Exception {
		main();
		// Lets the helper's startup work end first, so only the loop below can keep one of its
		// threads alive.
		waitFor(() -> noThreadIn(LocatHelper.class));
		// Fifty lookups of the same unknown mobile run off the test thread. The thread is a daemon
		// so a hang cannot keep the JVM alive, and join bounds the wait at 10 s.
		Thread caller = new Thread(() -> {
			for (int i = 0; i < 50; i++) {
				LocatHelper.getArea("13900000000");
			}
		});
		caller.setDaemon(true);
		caller.start();
		caller.join(10000);
		assertFalse(caller.isAlive());
		waitFor(() -> noThreadIn(LocatHelper.class));
	}

	@Test
	public void aFirstTouchOnTheLetterBarsTopEdgeSelectsNothing() throws Exception {
		MainActivity main = main();
		click(main, R.id.main_call_bt_contact);
		View alpha = main.findViewById(R.id.fragment_main_call_cantact_alphaView);
		long t = SystemClock.uptimeMillis();
		// y = 0 is the bar's very top edge, touched as a first touch.
		alpha.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 0, 0));
		alpha.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 0, 0));
		TextView letter = (TextView) main.findViewById(R.id.fragment_main_call_cantact_dialog);
		assertEquals(View.GONE, letter.getVisibility());
		touch(alpha, 21); // T
		assertEquals("T", letter.getText().toString());
	}

	@Test
	public void callLogGroupsCallsByNumberCallsBackAndRefreshesOnANewCall() throws Exception {
		// Two calls from one number must fold into one row counted "(2)"; three calls give two
		// rows.
		addCall("13912345678", Calls.INCOMING_TYPE);
		addCall("13912345678", Calls.MISSED_TYPE);
		addCall("075512345678", Calls.OUTGOING_TYPE);
		MainActivity main = main();
		ListView list = (ListView) main.findViewById(R.id.fragment_main_call_dial_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		View tom = null;
		for (int i = 0; i < 2; i++) {
			if (((TextView) row(list, i).findViewById(R.id.tv_call_phone)).getText().toString().equals("139 1234 5678")) {
				tom = row(list, i);
			}
		}
		assertEquals("(2)", ((TextView) tom.findViewById(R.id.tv_call_count)).getText().toString());
		assertEquals("未知", ((TextView) tom.findViewById(R.id.tv_call_name)).getText().toString());
		assertTrue(((TextView) tom.findViewById(R.id.tv_call_time)).getText().toString().matches("\\d\\d:\\d\\d"));
		tom.findViewById(R.id.linearLayout_make_call).performClick();
		assertEquals("13912345678", started(main, BackCallActivity.class).getStringExtra("phone"));

		// The activity asked for this service; after creating it, a newly logged call must reach
		// the list with no user action, making three rows.
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(CallService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(CallService.class, service).create();
		addCall("13800138000", Calls.OUTGOING_TYPE);
		waitFor(() -> list.getAdapter().getCount() == 3);
	}

	@Test
	public void contactsListJumpsByLetterSearchesAndOpensTheDetailWithLocations() throws Exception {
		MainActivity main = main();
		click(main, R.id.main_call_bt_contact);
		ListView list = (ListView) main.findViewById(R.id.fragment_main_call_contact_listview);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Rows are ordered by initial: L, T, Z.
		assertEquals("L", ((TextView) row(list, 0).findViewById(R.id.tv_letter)).getText().toString());
		assertEquals("李四", ((com.belroro.data.ContactData) list.getAdapter().getItem(0)).getName());
		assertEquals("T", ((TextView) row(list, 1).findViewById(R.id.tv_letter)).getText().toString());
		assertEquals("Z", ((TextView) row(list, 2).findViewById(R.id.tv_letter)).getText().toString());

		View alpha = main.findViewById(R.id.fragment_main_call_cantact_alphaView);
		TextView letter = (TextView) main.findViewById(R.id.fragment_main_call_cantact_dialog);
		// B has no contact, so no letter bubble shows.
		touch(alpha, 3); // B: nobody
		assertEquals(View.GONE, letter.getVisibility());
		touch(alpha, 21); // T
		assertEquals("T", letter.getText().toString());

		((EditText) main.findViewById(R.id.fragment_main_call_contact_search)).setText("zs");
		waitFor(() -> list.getAdapter().getCount() == 1);
		row(list, 0).findViewById(R.id.rlyt_item).performClick();
		Intent intent = started(main, ContactDetailActivity.class);
		// The detail gets the contact's first number, without spaces.
		assertEquals("13800138000", intent.getBundleExtra("bundle").getString("contactData"));

		ContactDetailActivity detail = start(ContactDetailActivity.class, intent);
		assertEquals("张三", text(detail, R.id.contact_details_name));
		ViewGroup numbers = (ViewGroup) detail.findViewById(R.id.contact_telnum);
		assertEquals(2, numbers.getChildCount());
		assertEquals("北京移动", ((TextView) numbers.getChildAt(0).findViewById(R.id.contact_details_address)).getText().toString());
		numbers.getChildAt(1).findViewById(R.id.contact_details_call).performClick();
		Intent call = started(detail, BackCallActivity.class);
		assertEquals("13697000000", call.getStringExtra("phone"));
		assertEquals("张三", call.getStringExtra("name"));
		// Calling from the detail also closes it.
		assertTrue(detail.isFinishing());
	}

	private static void touch(View v, int slot) {
		// The bar is split into 28 equal slots and y is a slot's centre; with height 560, slot 21
		// gives 21.5 * 560 / 28 = 430. With B at slot 3 and T at 21, A is slot 2.
		float y = (slot + 0.5f) * v.getHeight() / 28;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
		// Runs what the touch posted to the main thread before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void landlineLocationAndSmsInviteWithAndWithoutNetwork() throws Exception {
		main();
		Bundle b = new Bundle();
		b.putString("contactData", "01088886666");
		// The detail can be opened with only a number in the bundle.
		ContactDetailActivity detail = start(ContactDetailActivity.class, new Intent().putExtra("bundle", b));
		ViewGroup numbers = (ViewGroup) detail.findViewById(R.id.contact_telnum);
		assertEquals("北京固话", ((TextView) numbers.getChildAt(0).findViewById(R.id.contact_details_address)).getText().toString());
		click(detail, R.id.invite_friend);
		click(detail, R.id.bt_sms);
		// A landline cannot take the invite; the toast asks for a mobile number.
		waitForToast("请选择手机号码");

		b.putString("contactData", "13912345678");
		detail = start(ContactDetailActivity.class, new Intent().putExtra("bundle", b));
		click(detail, R.id.invite_friend);
		click(detail, R.id.bt_sms);
		waitForToast("邀请短信已发送");

		// With no active network the invite shows a dialog instead of sending.
		shadowOf(detail.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		click(detail, R.id.bt_sms);
		waitForDialog(detail.getString(R.string.network_not_connected));
	}

	@Test
	public void poundAndStarKeysFilterAsThemselvesAndATapOnTheListKeepsThePad() throws Exception {
		MainActivity main = main();
		ListView list = (ListView) main.findViewById(R.id.fragment_main_call_dial_filter_listView);
		dial(main, "1");
		// Each of the three contacts has a 1 in a number, so all three match.
		waitFor(() -> list.getAdapter().getCount() == 3);
		// '#' is kept as typed and matches no one; deleting it brings back all three.
		click(main, R.id.iv_dial_well);
		assertEquals("1#", text(main, R.id.fragment_main_call_dial_numtext));
		waitFor(() -> list.getAdapter().getCount() == 0);
		click(main, R.id.bt_dial_del);
		waitFor(() -> list.getAdapter().getCount() == 3);
		click(main, R.id.iv_dial_star);
		waitFor(() -> list.getAdapter().getCount() == 0);

		// a tap low on the list is no swipe; a swipe hides the pad
		View pad = main.findViewById(R.id.dialpad);
		long t = SystemClock.uptimeMillis();
		// Down and up at the same y is a tap and must keep the pad.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
		assertEquals(View.VISIBLE, pad.getVisibility());
		// Moving from 300 to 100 is an upward swipe of 200 px, which hides the pad.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals(View.GONE, pad.getVisibility());
	}

	@Test
	public void contactsSearchPutsTheBetterMatchFirst() throws Exception {
		addContact("Bob", "13511112222");
		addContact("Oscar Wu", "13533334444");
		MainActivity main = main();
		click(main, R.id.main_call_bt_contact);
		ListView list = (ListView) main.findViewById(R.id.fragment_main_call_contact_listview);
		// Five contacts: the three from main() plus these two.
		waitFor(() -> list.getAdapter().getCount() == 5);
		((EditText) main.findViewById(R.id.fragment_main_call_contact_search)).setText("o");
		waitFor(() -> list.getAdapter().getCount() == 3);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			names.append(((com.belroro.data.ContactData) list.getAdapter().getItem(i)).getName()).append(',');
		}
		// Oscar Wu by his initial; Bob and Tom by their second letter, in the list's order
		assertEquals("Oscar Wu,Bob,Tom,", names.toString());
	}

	@Test
	public void contactsAndCallsThatArriveLaterOrWhileTheScreenIsAwayShowWhenItIsBack() throws Exception {
		// No contacts are added before start, so the first lists start empty.
		loggedIn();
		// a fresh start: the phone has no contacts yet
		ContactUtil.getInstance().init(RuntimeEnvironment.getApplication());
		LocatHelper.isCache = false;
		// The controller is kept so the lifecycle can be driven by hand below.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		waitFor(() -> LocatHelper.isCache);
		Robolectric.buildService(CallService.class, shadowOf(main).getNextStartedService()).create();
		ListView calls = (ListView) main.findViewById(R.id.fragment_main_call_dial_list);
		click(main, R.id.main_call_bt_contact);
		ListView list = (ListView) main.findViewById(R.id.fragment_main_call_contact_listview);
		View alpha = main.findViewById(R.id.fragment_main_call_cantact_alphaView);
		// With no contacts the letter bar stays hidden.
		assertEquals(View.GONE, alpha.getVisibility());

		addContact("Tom", "13912345678");
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, alpha.getVisibility());

		// another screen on top, as while a callback call runs
		c.pause().stop();
		addContact("李四", "01088886666");
		addCall("13912345678", Calls.INCOMING_TYPE);
		c.restart().start().resume();
		waitFor(() -> list.getAdapter().getCount() == 2 && calls.getCount() == 1);
	}
}
