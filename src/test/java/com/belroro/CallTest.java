package com.belroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belroro.activity.BackCallActivity;

import org.junit.Test;

/** The Call tab: dial pad, T9 search, call log, contacts, contact detail, callback calls. */
public class CallTest extends AppTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void backCallAsksTheServerToCallBackAndHangsUp() throws Exception {
		loggedIn();
		BackCallActivity call = start(BackCallActivity.class, new Intent().putExtra("name", "张三").putExtra("phone", "139 1234 5678"));
		assertEquals("张三", text(call, R.id.call_back_name));
		assertEquals("13800000000", text(call, R.id.call_back_phone));
		waitForToast("正在回拨13800000000，接通后将为您呼叫13912345678");
		assertEquals("正在回拨13800000000，接通后将为您呼叫13912345678", text(call, R.id.call_msg));

		click(call, R.id.hangup);
		waitForToast("已挂断与13912345678的通话");
		assertTrue(call.isFinishing());
	}
}
