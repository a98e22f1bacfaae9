package com.belroro.activity;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.request.HttpRequest;
import com.belroro.utils.SysTool;
import com.belroro.widget.CustomDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 备份通讯录：把手机联系人备份到服务器，或从服务器恢复到手机
 */
public class BackContactActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_back_contact);
		setTitle("备份通讯录", R.drawable.ic_back_white, 0, this);
		findViewById(R.id.back_for_contact).setOnClickListener(this);
		findViewById(R.id.restore_contact_backup).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.back_for_contact:
			contactAction(true);
			break;
		case R.id.restore_contact_backup:
			contactAction(false);
			break;
		}
	}

	/**
	 * 手机通讯录：[{name, phone}]，每个号码一条
	 */
	private JSONArray readContacts() throws Exception {
		// Each row is one phone number, so a contact with two numbers appears twice under the same
		// name. A null cursor gives an empty array.
		JSONArray list = new JSONArray();
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME, Phone.NUMBER },
				null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				JSONObject contact = new JSONObject();
				contact.put("name", cursor.getString(0));
				contact.put("phone", cursor.getString(1));
				list.put(contact);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 恢复手机里还没有的号码，返回恢复的个数
	 */
	private int restoreContacts(JSONArray list) throws Exception {
		// The set is seeded with every number already on the phone. Numbers compare as exact
		// strings, so the same number written another way counts as new.
		Set<String> phones = new HashSet<String>();
		JSONArray local = readContacts();
		for (int i = 0; i < local.length(); i++) {
			phones.add(local.getJSONObject(i).getString("phone"));
		}
		int count = 0;
		for (int i = 0; i < list.length(); i++) {
			JSONObject contact = list.getJSONObject(i);
			// add returns false for a number already on the phone or earlier in this backup, so
			// duplicates in the backup are restored once.
			if (!phones.add(contact.getString("phone"))) {
				continue;
			}
			// Each contact is restored in its own batch. Back reference 0 points the name and
			// phone rows at the raw contact inserted first in the same batch. Null account type
			// and name make it a local contact.
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DISPLAY_NAME, contact.getString("name")).build());
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, contact.getString("phone")).withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
			// If any batch throws, the whole action reports 网络连接失败, although contacts inserted
			// before it stay on the phone.
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			count++;
		}
		return count;
	}

	/**
	 * 备份（app_backup_contact）或恢复（app_restore_contact）
	 */
	private void contactAction(final boolean backup) {
		if (!SysTool.isNetworkAvailable()) {
			showNetworkException(false);
			return;
		}
		new AsyncTask<Object, String, String>() {

			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.net_request);
			}

			@Override
			protected String doInBackground(Object... params) {
				try {
					ContentValues values = new ContentValues();
					values.put("belroro_id", UserData.getInstance().getBelroro_id());
					if (backup) {
						values.put("contacts", readContacts().toString());
					}
					JSONObject result = HttpRequest.requestAction2(backup ? "app_backup_contact" : "app_restore_contact",
							values);
					// A missing error field counts as failure, the same as a nonzero one. The
					// server msg is used when present.
					if (result.isNull("error") || result.getInt("error") != 0) {
						return result.isNull("msg") ? "网络连接失败" : result.getString("msg");
					}
					if (backup) {
						return result.getString("msg");
					}
					return "已恢复" + restoreContacts(result.getJSONArray("data")) + "个联系人";
				} catch (Exception e) {
					e.printStackTrace();
					return "网络连接失败";
				}
			}

			@Override
			protected void onPostExecute(String msg) {
				dismissProgressDialog();
				CustomDialog dialog = new CustomDialog(BackContactActivity.this);
				dialog.setCancelable(true);
				dialog.setTitle("提示！");
				dialog.setMessage(msg);
				dialog.setOtherButtons(new String[] { "确定" });
				dialog.show();
			}
		}.execute();
	}
}
