/*
 * Shows one contact's photo, name and phone numbers, with duplicates dropped; each number gets a
 * call button and an area label, and a slide-up panel offers invites. onCreate looks the contact
 * up by the phone string under the Record_ID key of the "bundle" extra, then init builds the
 * detail rows and wires the invite buttons. invite_friend shows the panel and cancel hides it. The
 * SMS button sends an "sms_invite" request for the contact's first number on a background thread.
 * The static ctx holds the most recently created instance, which the SMS task uses to hide the
 * panel.
 */
package com.belroro.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.data.ContactData;
import com.belroro.data.PhoneData;
import com.belroro.data.UserData;
import com.belroro.helper.LocatHelper;
import com.belroro.request.HttpRequest;
import com.belroro.utils.ContactUtil;
import com.belroro.utils.SysTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("NewApi") 
public class ContactDetailActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Key inside the "bundle" extra whose value is the phone number used to look up the contact.
	 */
	public static final String Record_ID="contactData";
	
	private ContactData contactData ;
	private Button invite_friend;
	private RelativeLayout contact_invite_layout;
	/**
	 * Set in onCreate, so each new instance overwrites the previous one.
	 */
	public static ContactDetailActivity ctx;
	/**
	 * 详情
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.activity_contact_details2);
		// setViewDetails reads contactData without a check, so the screen needs this extra to
		// build.
		if (getIntent().hasExtra("bundle")) {
			final String phone  = getIntent().getBundleExtra("bundle").getString(Record_ID);
			contactData = ContactUtil.getInstance().getContactData(phone);
		}
		
		init();
		
	}
	private void init() {
		setViewDetails();
		setViewInvite();
	}
	
	private void setViewInvite(){
		contact_invite_layout = (RelativeLayout)findViewById(R.id.contact_detail_invite);
		findViewById(R.id.bt_cancel).setOnClickListener(this);
		findViewById(R.id.bt_weibo).setOnClickListener(this);
		findViewById(R.id.bt_weixin).setOnClickListener(this);
		findViewById(R.id.bt_qq_friend).setOnClickListener(this);
		findViewById(R.id.bt_sms).setOnClickListener(this);
		findViewById(R.id.contact_detail_up).setOnClickListener(this);
	}
	
	/**
	 * 过滤相同的记录
	 */
	private List<PhoneData> getDistinct(List<PhoneData> phones){
		// Keeps the first occurrence of each number and their order. contains relies on
		// PhoneData's equals, so that method decides what counts as a duplicate.
		List<PhoneData> distinct = new ArrayList<PhoneData>();
		for (PhoneData pData : phones) {
			if (!distinct.contains(pData)) {
				distinct.add(pData);
			}
		}
		return distinct;
	}

	private void setViewDetails() {

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		ImageView contact_head_icon = (ImageView) findViewById(R.id.contact_head_icon);
		TextView contact_details_name = (TextView) findViewById(R.id.contact_details_name);
		this.invite_friend = (Button) findViewById(R.id.invite_friend);
		this.invite_friend.setOnClickListener(this);
		
		LinearLayout linearlayout_contact_telnum = (LinearLayout) findViewById(R.id.contact_telnum);

		Bitmap photo = this.contactData.getPhoto();
		if (photo == null) {
			contact_head_icon.setImageResource(R.drawable.icon_contact_default);
		} else {
			contact_head_icon.setImageBitmap(photo);
		}
		contact_details_name.setText(this.contactData.getName());
		List<PhoneData> phones = this.contactData.getPhones();
		// Only the displayed rows are de-duplicated; the SMS button still reads the contact's full
		// phone list.
		phones = getDistinct(phones);
		for (int i = 0; i < phones.size(); i++) {
			// One row is inflated per number. The number is stored as the call button's tag, so
			// the shared onClick knows which number was tapped.
			View contact_info = View.inflate(this,R.layout.contact_details_item, null);
			TextView contact_details_telnum = (TextView) contact_info
					.findViewById(R.id.contact_details_telnum);

			TextView contact_details_address = (TextView) contact_info
					.findViewById(R.id.contact_details_address);
			ImageButton contact_details_call = (ImageButton) contact_info
					.findViewById(R.id.contact_details_call);
			contact_details_call.setOnClickListener(this);
			String p = phones.get(i).getPhone();
			contact_details_call.setTag(p);
			contact_details_telnum.setText(p);
			contact_details_address.setText(LocatHelper.getArea(p));
			linearlayout_contact_telnum.addView(contact_info);
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			
		case R.id.invite_friend:
			// The panel is made visible first, then its translationY is animated from 1.0 to 0
			// over 1000 ms while the invite button is hidden.
			contact_invite_layout.setVisibility(View.VISIBLE);
			ObjectAnimator.ofFloat(contact_invite_layout, "translationY",
					new float[] { 1.0f, 0f }).setDuration(1000).start();
			invite_friend.setVisibility(View.GONE);
			break;
		
		case R.id.contact_detail_up:
			cancel();
			break;
		case R.id.bt_sms:
			// Uses index 0 of the un-deduplicated list; a contact with no numbers makes get(0)
			// throw.
			smsInviteAction(this.contactData.getPhones().get(0).getPhone());
			break;
			
		case R.id.bt_cancel:
			cancel();
			break;
		case R.id.contact_details_call:
			Intent intent = new Intent(this, BackCallActivity.class);
			String p = (String) v.getTag();
			intent.putExtra("name", this.contactData.getName());
			intent.putExtra("phone", p);
			startActivity(intent);
			// Finishing after the call screen starts means going back does not return to this
			// contact.
			finish();
			break;
		}
	}
	@SuppressLint("NewApi")
	private void cancel(){
		// Hides the panel at once, runs the reverse translation on it, and shows the invite button
		// again.
		contact_invite_layout.setVisibility(View.GONE);
		ObjectAnimator.ofFloat(contact_invite_layout, "translationY",
				new float[] { 0f, 1.0f }).setDuration(1000).start();
		invite_friend.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 短信邀请
	 */
	private void smsInviteAction(final String phone) {
		if (!SysTool.isNetworkAvailable()) {
			showNetworkException(false);
		} else {
			new AsyncTask<Object, String, JSONObject>() {

				@Override
				protected JSONObject doInBackground(Object... params) {
					
					ContentValues values = new ContentValues();
					values.put("to_number", phone);
					// Sends the target number as "to_number" along with the user's id and token.
					return HttpRequest.requestAction("sms_invite",UserData.getInstance().getBelroro_id(),UserData.getInstance().getToken(), values);
					
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					dismissProgressDialog();
					String reason = null;
					// A null result shows nothing. Otherwise the "success" value is read, but a
					// toast appears whenever a "msg" is present.
					if (result != null) {
						try {
							int success =  result.isNull("success") ? 0
									: result.getInt("success");
							reason = result.isNull("msg") ? null : result
									.getString("msg");
						} catch (Exception e) {
							// A parsing failure replaces the reason with a fixed network-failure
							// toast.
							reason = "网络连接失败";
							e.printStackTrace();
						}
						if (reason != null) {
							showToast(reason);
						}
						
					}
					
				}

				@Override
				protected void onPreExecute() {
					showProgressDialog(R.string.net_request);
					// Closes the invite panel through the static ctx before the request starts.
					ContactDetailActivity.ctx.cancel();
				}

			}.execute();
		}
		
	}

}
