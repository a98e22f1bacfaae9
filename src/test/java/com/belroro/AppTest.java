package com.belroro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Backend;

import com.belroro.data.UserData;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Base of the app's tests: a fresh stand-in backend for each test, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static Backend backend;

	@Before
	public void pointAtBackend() throws Exception {
		// A fresh backend for each test keeps accounts, carts and orders from carrying over
		// between tests.
		backend = Backend.start(0);
		UserData.getInstance().saveHost(backend.url());
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Stores the seeded account, as a login does. */
	protected void loggedIn() {
		// The arguments are phone, id, password and token, the same values the login test expects
		// the backend to return.
		UserData.getInstance().save("13800000000", "10001", "123456", "5001");
	}

	/** Runs the main looper until the condition holds (background requests finish on their own threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten-second deadline. The condition is still tried once more after a late sleep before
		// the time-out is raised.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first lets results posted by background threads reach the views before the
			// check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The sleep gives the request threads time between idles.
			Thread.sleep(20);
		}
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static Intent waitForStarted(final Activity from) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		// The wait only peeks; this call takes the intent, so a later wait sees only activities
		// started after it.
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits until the image view shows a picture of the stand-in's picture host, told by its colour. */
	protected static void waitForPicture(final ImageView img, final int color) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Bitmap b = img.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) img.getDrawable()).getBitmap() : null;
				// The colour of pixel (1,1) tells which picture was loaded.
				return b != null && b.getPixel(1, 1) == color;
			}
		});
	}

	/** Waits for a carousel of eight pictures, which has seven dots, and turns past the seventh and back. */
	protected static void turnPastTheSeventhDot(Activity a) throws Exception {
		final ViewPager pager = (ViewPager) a.findViewById(R.id.shop_ad_viewpager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null && pager.getAdapter().getCount() == 8;
			}
		});
		// Going to the last of the eight pages and back must leave the pager on page 6.
		pager.setCurrentItem(7);
		pager.setCurrentItem(6);
		assertEquals(6, pager.getCurrentItem());
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setClass lets an intent taken from another screen's started activities target cls.
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The message of the latest CustomDialog. */
	protected static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString();
	}

	protected static void waitForDialog(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The latest dialog may be of a kind without dialog_msg, and dialogMessage() would
				// fail on it.
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg) != null
						&& text.equals(dialogMessage());
			}
		});
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		// Idling after the click finishes posted work, so the synchronous toasts and dialogs can
		// be asserted right away.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
