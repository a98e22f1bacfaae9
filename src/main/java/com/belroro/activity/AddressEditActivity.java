/*
 * Adds a new delivery address or edits an existing one, depending on the "type" intent extra. In
 * edit mode onCreate fills the text boxes and region fields from intent extras. The region fields
 * can also come from the picker that is started with request code 101 and returned through
 * onActivityResult. Tapping save validates the boxes, then runs a background request to the
 * "get_user_address2" action with type "3" for an edit or "1" for an add, sending the region names
 * and ids held in this activity. When the response has error 0 the screen opens the address
 * manager and finishes; otherwise a dialog shows the server's message.
 */
package com.belroro.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.request.HttpRequest;
import com.belroro.utils.SysTool;
import com.belroro.widget.CustomDialog;

import org.json.JSONObject;

public class AddressEditActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText edit_name, edit_phone, edit_address, edit_address2;
	/**
	 * In edit mode these hold the values passed in. save() and add() read the text boxes through
	 * local variables of the same names instead. The type field alone picks the save path.
	 */
	private String name, phone, address, address2, type;
	/**
	 * Set to -1 when the extra is absent, and save() refuses to send -1.
	 */
	private int address_id;

	/**
	 * Region names and ids come either from the edit extras or from the picker result. Both
	 * background requests read them when they run, not from the region text box.
	 */
	private String provincial;
	private String municipality;
	private String county;
	private String provincial_id;
	private String municipality_id;
	private String county_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_edit);
		init();
		type = getIntent().getStringExtra("type");
		// Only the exact value "edit" switches to edit mode; any other value, or none, means add.
		if (type != null && "edit".equals(type)) {
			address_id = getIntent().getIntExtra("address_id", -1);
			name = getIntent().getStringExtra("name");
			if (name != null) {
				edit_name.setText(name);
			}

			phone = getIntent().getStringExtra("phone");
			if (phone != null) {
				edit_phone.setText(phone);
			}

			address = getIntent().getStringExtra("address");
			if (address != null) {
				edit_address.setText(address);
			}
			// 区域
			provincial = getIntent().getStringExtra("Provincial");
			municipality = getIntent().getStringExtra("Municipality");
			county = getIntent().getStringExtra("County");
			// The names are joined with no separator, so "A", "B" and "C" display as "ABC".
			address2 = provincial + municipality + county;
			if (address2 != null) {
				edit_address2.setText(address2);
				provincial_id = getIntent().getStringExtra("provincial_id");
				municipality_id = getIntent().getStringExtra("municipality_id");
				county_id = getIntent().getStringExtra("county_id");
			}
			setTitle("修改地址", R.drawable.ic_back_white, 0, this);
		} else {
			setTitle("添加地址", R.drawable.ic_back_white, 0, this);
		}

	}

	/**
	 * Registers this activity for clicks on both address boxes and the save button. The detail box
	 * has no case in onClick, so its clicks reach the default branch.
	 */
	private void init() {
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		edit_address = (EditText) findViewById(R.id.edit_address1);
		edit_address2 = (EditText) findViewById(R.id.edit_address2);

		edit_address.setOnClickListener(this);
		edit_address2.setOnClickListener(this);

		findViewById(R.id.save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// Opens the region picker; its answer arrives in onActivityResult with the region names
		// and ids.
		case R.id.edit_address2:
			intent = new Intent(this, Select_the_addressActivity.class);
			startActivityForResult(intent, 101);
			break;
		// The left title icon set through setTitle also reports here. It returns to the address
		// manager and closes this screen.
		case R.id.iv_title_left:
			intent = new Intent(this, AddressManagerActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.save:
			if (type != null && "edit".equals(type)) {
				save();
			} else {
				add();
			}
			break;
		default:
			break;
		}
	}

	private void save() {
		String name = edit_name.getText().toString().trim();
		String phone = edit_phone.getText().toString().trim();
		String address = edit_address.getText().toString().trim();
		String address2 = edit_address2.getText().toString().trim();

		// The checks run in order and stop at the first failure, so only one toast is shown per
		// tap. In save() the id check comes after the detail address and before the region.
		if (TextUtils.isEmpty(name)) {
			showToast("收货人姓名不能为空！");
		} else if (TextUtils.isEmpty(phone)) {
			showToast("收货人电话不能为空！");
		} else if (TextUtils.isEmpty(address)) {
			showToast("详细地址不能为空！");
		} else if (address_id == -1) {
			showToast("地址id不正确，请重新进入修改页面！");
		} else if (TextUtils.isEmpty(address2)) {
			showToast("区域不能为空！");
		} else {
			get_user_address_modify(address, name, phone, address_id);

		}
	}

	private void add() {
		String name = edit_name.getText().toString().trim();
		String phone = edit_phone.getText().toString().trim();
		String address = edit_address.getText().toString().trim();
		String address2 = edit_address2.getText().toString().trim();

		if (TextUtils.isEmpty(name)) {
			showToast("收货人姓名不能为空！");
		} else if (TextUtils.isEmpty(phone)) {
			showToast("收货人电话不能为空！");
		} else if (TextUtils.isEmpty(address)) {
			showToast("详细地址不能为空！");
		} else if (TextUtils.isEmpty(address2)) {
			showToast("区域不能为空！");
		} else {
			get_user_address_add(address, name, phone);

		}
	}

	private void get_user_address_modify(final String address, final String name,
			final String phone, final int address_id) {
		if (SysTool.isNetworkAvailable()) {
			new AsyncTask<Object, String, JSONObject>() {
				// Unlike the add path, no progress dialog is shown while the edit request runs.
				@Override
				protected void onPreExecute() {
				}

				@Override
				protected JSONObject doInBackground(Object... params) {
					ContentValues values = new ContentValues();
					values.put("belroro_id", UserData
							.getInstance().getBelroro_id());
					values.put("type", "3");
					values.put("address", address);
					values.put("consignee", name);
					values.put("telephone", phone);
					values.put("address_id", address_id);
					Log.e("address_id", address_id + "");

					values.put("provincial", provincial);
					values.put("municipality", municipality);
					values.put("county", county);

					values.put("provincial_id", provincial_id);
					values.put("municipality_id", municipality_id);
					values.put("county_id", county_id);

					return HttpRequest.requestAction2(
							"get_user_address2", values);
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					if (result != null) {
						String msg = null;
						// error starts at 1, so a response without an "error" key counts as a
						// failure.
						int error = 1;
						try {
							if (!result.isNull("error")) {
								error = result.getInt("error");
							}
							if (error == 0) {
								if (!result.isNull("data")) {
									// The data value is read but not used; success only depends on
									// error being 0.
									result.getString("data");

								}
								Intent intent = new Intent(
										AddressEditActivity.this,
										AddressManagerActivity.class);
								startActivity(intent);
								finish();
								System.out.println("result2" + result.toString());
							} else {
								if (!result.isNull("msg")) {
									msg = result.getString("msg");
								}

								CustomDialog dialog = new CustomDialog(
										AddressEditActivity.this);

								dialog.setCancelable(true);
								dialog.setTitle("修改失败！");
								dialog.setMessage(msg);
								dialog.setCancelButton(R.string.com_cancel);
								dialog.setOtherButtons(new int[] { R.string.save });
								dialog.setListener(new CustomDialog.ActionListener() {

									@Override
									public void onClick(CustomDialog dialog,
											int buttonIndex) {
										// Cancel re-runs init(), which looks up the same
										// views and resets their listeners. Entered text stays as
										// it was.
										if (buttonIndex == CustomDialog.ACTION_CANCEL) {
											init();
										}
									}
								});
								dialog.show();
							}
						} catch (Exception e) {
							// If getInt throws, error is still 1, so the check below shows this
							// text as a toast.
							msg = "网络连接失败";
							e.printStackTrace();
						}
						// For a server error that carries a message, both the dialog above and
						// this toast show the same text.
						if (msg != null && error != 0) {
							showToast(msg);
						}
					}
				}
			}.execute();
		}
	}

	private void get_user_address_add(final String address, final String name,
			final String phone) {
		if (SysTool.isNetworkAvailable()) {
			new AsyncTask<Object, String, JSONObject>() {
				@Override
				protected void onPreExecute() {
					// The progress dialog is dismissed first in onPostExecute, whatever the
					// result.
					showProgressDialog(R.string.save);
				}

				@Override
				protected JSONObject doInBackground(Object... params) {
					ContentValues values = new ContentValues();
					values.put("belroro_id", UserData
							.getInstance().getBelroro_id());
					values.put("type", "1");
					values.put("address", address);
					values.put("consignee", name);
					values.put("telephone", phone);

					values.put("provincial", provincial);
					values.put("municipality", municipality);
					values.put("county", county);

					values.put("provincial_id", provincial_id);
					values.put("municipality_id", municipality_id);
					values.put("county_id", county_id);

					return HttpRequest.requestAction2(
							"get_user_address2", values);
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					// Dismissal happens before the null check, so a failed request with no JSON
					// still clears the dialog, but it shows no message.
					dismissProgressDialog();
					if (result != null) {
						try {
							// As in the edit path, a missing "error" key leaves error at 1 and is
							// treated as a failure.
							int error = 1;
							if (!result.isNull("error")) {
								error = result.getInt("error");
							}
							if (error == 0) {
								Intent intent = new Intent(
										AddressEditActivity.this,
										AddressManagerActivity.class);
								startActivity(intent);
								finish();
							} else {
								String msg = null;
								if (!result.isNull("msg")) {
									msg = result.getString("msg");
								}

								CustomDialog dialog = new CustomDialog(
										AddressEditActivity.this);

								dialog.setCancelable(true);
								dialog.setTitle("提示！");
								dialog.setMessage(msg);
								dialog.setCancelButton(R.string.com_cancel);
								// The confirm button and the cancel button both just close the
								// dialog, since the listener does nothing.
								dialog.setOtherButtons(new String[] { "确定" });
								dialog.setListener(new CustomDialog.ActionListener() {

									@Override
									public void onClick(CustomDialog dialog,
											int buttonIndex) {
									}
								});
								dialog.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}.execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replaces the region. Leaving the picker any other way keeps the previous
		// names and ids. Here data is read without a null check.
		if (resultCode == RESULT_OK) {
			Bundle b = data.getExtras(); // data为B中回传的Intent
			provincial = b.getString("provincial");
			municipality = b.getString("municipality");
			county = b.getString("county");
			// The display text is rebuilt from the three names joined without separators, the same
			// way onCreate builds it.
			edit_address2.setText(provincial + municipality + county);

			provincial_id = b.getString("provincial_id");
			municipality_id = b.getString("municipality_id");
			county_id = b.getString("county_id");

		}

	}
}
