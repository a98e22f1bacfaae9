package com.belroro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belroro.activity.AddressEditActivity;
import com.belroro.activity.AddressManagerActivity;
import com.belroro.activity.MainActivity;
import com.belroro.activity.Select_the_addressActivity;
import com.belroro.data.UserData;
import com.belroro.request.HttpRequest;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Delivery addresses: list, default, delete, add with the region picker, edit. */
public class AddressTest extends AppTest {

	/** The user's addresses as the server lists them now. */
	private static JSONArray serverAddresses() throws Exception {
		// Type "2" lists the addresses; reading the server directly lets the asserts see the
		// stored state rather than the screen.
		ContentValues values = new ContentValues();
		values.put("type", "2");
		return HttpRequest.requestAction2("get_user_address2", values).getJSONArray("data");
	}

	/**
	 * The count is one more than the server's addresses: 3 rows for 2 addresses, and 2 once a
	 * delete leaves 1.
	 */
	private static LinearLayout rows(final Activity a, final int count) throws Exception {
		final LinearLayout root = (LinearLayout) a.findViewById(R.id.ll_address_manager_rootview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return root.getChildCount() == count;
			}
		});
		return root;
	}

	private static void pick(ListView list, int position) {
		// getView with no recycled view builds a fresh row; position doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void listShowsAddressesAndTickingOneMakesItTheDefault() throws Exception {
		loggedIn();
		AddressManagerActivity manager = start(AddressManagerActivity.class);
		LinearLayout root = rows(manager, 3);
		assertEquals("北京市北京市海淀区中关村大街1号",
				((TextView) root.getChildAt(1).findViewById(R.id.edit_address)).getText().toString());
		assertEquals(1, UserData.getInstance().get_default_address().getAddress_id());

		((CheckBox) root.getChildAt(1).findViewById(R.id.checkbox)).setChecked(true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UserData.getInstance().get_default_address().getAddress_id() == 2;
			}
		});
		// Both rows are read so that clearing the old default is checked as well as setting the
		// new one.
		assertEquals(1, serverAddresses().getJSONObject(1).getInt("is_default"));
		assertEquals(0, serverAddresses().getJSONObject(0).getInt("is_default"));
	}

	@Test
	public void inSelectModeTappingARowChoosesItForTheOrder() throws Exception {
		loggedIn();
		// The "submit_order" extra puts the list in select mode, where a tap returns result code
		// 99 instead of opening the editor.
		AddressManagerActivity manager = start(AddressManagerActivity.class, new Intent().putExtra("submit_order", "submit_order"));
		rows(manager, 3).getChildAt(1).findViewById(R.id.ll_item).performClick();
		assertEquals(99, shadowOf(manager).getResultCode());
		assertEquals("李四", UserData.getInstance().get_default_address().getName());
	}

	@Test
	public void deleteAsksFirstThenRemovesTheAddress() throws Exception {
		loggedIn();
		AddressManagerActivity manager = start(AddressManagerActivity.class);
		LinearLayout root = rows(manager, 3);
		root.getChildAt(1).findViewById(R.id.tv_delete).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The address is removed only through the dialog's positive button.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		rows(manager, 2);
		assertEquals(1, serverAddresses().length());
	}

	@Test
	public void addChecksTheFieldsTakesTheRegionFromThePickerAndSaves() throws Exception {
		loggedIn();
		// Starting MainActivity fills the "area" preferences, and the test waits for them before
		// the region picker is opened.
		start(MainActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return RuntimeEnvironment.getApplication().getSharedPreferences("area", Context.MODE_PRIVATE)
						.getString("name", "").contains("南山区");
			}
		});
		AddressEditActivity edit = start(AddressEditActivity.class);
		// Each empty field has its own toast, checked in this order, with the region last.
		click(edit, R.id.save);
		waitForToast("收货人姓名不能为空！");
		type(edit, R.id.edit_name, "王五");
		click(edit, R.id.save);
		waitForToast("收货人电话不能为空！");
		type(edit, R.id.edit_phone, "13700000000");
		click(edit, R.id.save);
		waitForToast("详细地址不能为空！");
		type(edit, R.id.edit_address1, "福华路3号");
		click(edit, R.id.save);
		waitForToast("区域不能为空！");

		click(edit, R.id.edit_address2);
		Intent picker = shadowOf(edit).getNextStartedActivity();
		assertEquals(Select_the_addressActivity.class.getName(), picker.getComponent().getClassName());
		Select_the_addressActivity select = start(Select_the_addressActivity.class, picker);
		pick((ListView) select.findViewById(R.id.listAddress), 0);
		pick((ListView) select.findViewById(R.id.listAddress1), 0);
		ListView counties = (ListView) select.findViewById(R.id.listAddress2);
		// The chosen second level has two counties, and index 1 picks the second one.
		assertEquals(2, counties.getAdapter().getCount());
		pick(counties, 1);
		// Robolectric does not carry a result from one activity to another, so the picker's result
		// is handed to the edit screen here.
		shadowOf(edit).receiveResult(picker, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("广东省深圳市福田区", ((TextView) edit.findViewById(R.id.edit_address2)).getText().toString());

		click(edit, R.id.save);
		assertEquals(AddressManagerActivity.class.getName(), waitForStarted(edit).getComponent().getClassName());
		JSONObject added = serverAddresses().getJSONObject(2);
		assertEquals("王五", added.getString("consignee"));
		// "4" is the county picked at index 1 above.
		assertEquals("4", added.getString("county_id"));
	}

	@Test
	public void editSendsTheChangedAddressAndRefusesAMissingId() throws Exception {
		loggedIn();
		AddressManagerActivity manager = start(AddressManagerActivity.class);
		rows(manager, 3).getChildAt(1).findViewById(R.id.tv_edit).performClick();
		Intent intent = shadowOf(manager).getNextStartedActivity();
		AddressEditActivity edit = start(AddressEditActivity.class, intent);
		// The edit intent carries the region, shown joined without separators.
		assertEquals("北京市北京市海淀区", ((TextView) edit.findViewById(R.id.edit_address2)).getText().toString());
		type(edit, R.id.edit_name, "李小四");
		click(edit, R.id.save);
		waitForStarted(edit);
		assertEquals("李小四", serverAddresses().getJSONObject(1).getString("consignee"));

		// This edit intent has no address id, so the save must be refused with a toast instead of
		// being sent.
		AddressEditActivity broken = start(AddressEditActivity.class, new Intent().putExtra("type", "edit")
				.putExtra("name", "a").putExtra("phone", "1").putExtra("address", "b"));
		click(broken, R.id.save);
		waitForToast("地址id不正确，请重新进入修改页面！");
	}
}
