/*
 * Runs a daily sign-in screen. onCreate sizes the screen and calls init, which sets the bitmap
 * background and shows the button as already checked when the stored sign-in time is today.
 * Tapping the button starts a background request whose callback updates the shared UserData and
 * the views, then plays a fly-out animation. signAction follows the same pattern against a
 * token-authenticated request, and saveNowTime records the current time as the sign-in time.
 */
package com.belroro.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.request.HttpRequest;
import com.belroro.utils.BitMapTools;
import com.belroro.utils.SysTool;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class SignInActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate; the async callbacks reach the button and message views through this static,
	 * so they update whichever instance was created last.
	 */
	public static SignInActivity ctx;

	private LinearLayout linearlayout;
	private RadioButton sign_in;
	private TextView sign_in_msg;
	private Bitmap bg;
	private ImageView animation;
	private ImageView back_bt;
	/**
	 * Pixel sizes from SysTool at scale 1.0, used by startAnimation to turn fractional offsets
	 * into translations.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_sign_in2);
		ctx=this;
		mScreenHeight=SysTool.getWindowsHeight(1.0);
		mScreenWidth=SysTool.getWindowsWidth(1.0);
		init();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try
		{
			// The bitmap backs the layout background set in init, so it is recycled only once the
			// screen is gone and will not be drawn again.
			if(bg!=null){
				bg.recycle();
			}
			if(animation!=null){
				animation=null;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void init() {
		linearlayout=(LinearLayout) findViewById(R.id.linearLayout_signin2);
		try {
			bg=BitMapTools.readBitMap(this, R.drawable.bg_sign_in);
			if (bg!=null) {
				BitmapDrawable bg_draw = new BitmapDrawable(bg);
				linearlayout.setBackground(bg_draw);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		sign_in=(RadioButton) findViewById(R.id.sign_in_bt);
		sign_in_msg=(TextView) findViewById(R.id.sign_in_msg);

		sign_in.setOnClickListener(this);

		// When already signed today, the button is locked checked and shows the amount kept in
		// UserData rather than calling the server again.
		if (isSign()) {
			sign_in.setChecked(true);
			sign_in_msg.setText("你今天已经获得了"+UserData.getInstance().money+"元话费");
			sign_in.setClickable(false);
		}
		else {
			sign_in.setChecked(false);
			sign_in.setClickable(true);
		}
		back_bt=(ImageView) findViewById(R.id.back_button);
		back_bt.setOnClickListener(this);
		animation=(ImageView) findViewById(R.id.animation1);
	}
	// True if the stored sign-in time falls on today's date
	@SuppressLint("SimpleDateFormat")
	private boolean isSign() {
		// Starts true, but any parse failure (for example a missing or non-numeric signtime) sets
		// it false.
		boolean b=true;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String nowString=dateFormat.format(new Date());
			long time=Long.parseLong(UserData.getInstance().signtime);
			String ss=dateFormat.format(new Date(time));
			// Both dates are formatted as yyyyMMdd and subtracted as integers, so any earlier day
			// gives a positive value and counts as not signed. A stored time later than now gives
			// a negative value and still counts as signed.
			int day=Integer.parseInt(nowString)-Integer.parseInt(ss);
			if (day>=1) {
				b=false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			b=false;
		}
		return b;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			this.finish();
			break;

		case R.id.sign_in_bt:
			app_sign_in();
			break;

		default:
			break;
		}
	}
	@SuppressLint("NewApi")
	private void startAnimation(){
		try {
			animation.setVisibility(View.VISIBLE);
			// Alpha dips to 0.8, returns to 1, then ends at 0, so the image is invisible when the
			// 2000 ms run ends. Offsets are screen fractions: with a width of 1080, X goes 540,
			// 486, 432.
			PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f,0.8f,1f, 0f);
	        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("translationX",0.50f*mScreenWidth,0.45f*mScreenWidth, 0.4f*mScreenWidth);
	        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY",0.80f*mScreenHeight,0.00f*mScreenHeight, 0.25f*mScreenHeight);
	        ObjectAnimator.ofPropertyValuesHolder(animation, pvhAlpha, pvhX, pvhY).setDuration(2000).start();
        } catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void app_sign_in(){
		// With no network this returns without a dialog or message.
		if (SysTool.isNetworkAvailable()) {
			AsyncTask<Object,String,JSONObject> signInTask=new AsyncTask<Object, String, JSONObject>(){
				@Override
				protected JSONObject doInBackground(Object... arg0) {
					ContentValues values=new ContentValues();
					values.put("belroro_id", UserData.getInstance().getBelroro_id());
					return HttpRequest.requestAction2("app_sign_in", values);
				}
				@Override
				protected void onPostExecute(JSONObject result) {
					dismissProgressDialog();
					if (result!=null) {
						String msg=null;
						int error=0;
						try {
							// A reply without an error key counts as failure (1); only an explicit
							// 0 is success.
							if (result.isNull("error")) {
								error=1;
							}else {
								error=result.getInt("error");
							}
							System.out.println("re"+result.toString());
							if (error==0) {
								ctx.sign_in.setChecked(true);
								ctx.sign_in_msg.setVisibility(View.VISIBLE);
								// Device time, not server time, becomes the sign-in time, so
								// isSign reports signed on the next open.
								UserData.getInstance().signtime=System.currentTimeMillis()+"";
								// A reply without data stores the amount as "0".
								UserData.getInstance().money=result.isNull("data")?"0":result.getString("data");
								ctx.sign_in_msg.setText("恭喜你获得了"+UserData.getInstance().money+"元话费");
								UserData.getInstance().setSigntime(UserData.getInstance().signtime);
								UserData.getInstance().setMoney(UserData.getInstance().money);
								startAnimation();
							}else {
								msg=result.isNull("msg")?null:result.getString("msg");
							}
						} catch (Exception e) {
							msg="网络连接失败";
							e.printStackTrace();
						}
						// A toast needs both a message and a non-zero error, so a failed reply
						// that has no msg shows nothing.
						if (msg!=null&&error!=0) {
							showToast(msg);
						}
					}
				}
				@Override
				protected void onPreExecute() {
					showProgressDialog(R.string.net_request);
				}
			};
			signInTask.execute();
		}
	}
	/**
	 * Sends the stored id and token, and treats only success == 1 as a completed sign-in. Any msg
	 * from the reply is toasted whether or not the sign-in succeeded.
	 */
	private void signAction() {
		if (!SysTool.isNetworkAvailable()) {
			showNetworkException(false);
		}else {
			AsyncTask<Object, String, JSONObject> asyncTask=new AsyncTask<Object, String, JSONObject>(){
				@Override
				protected JSONObject doInBackground(Object... arg0) {
					ContentValues values=new ContentValues();
					return HttpRequest.requestAction("daily_attendance",UserData.getInstance().getBelroro_id(),UserData.getInstance().getToken(),values);
				}
				@Override
				protected void onPostExecute(JSONObject result) {
					dismissProgressDialog();
					if (result!=null) {
						String msg=null;
						int success=0;
						try {
							success=result.isNull("success")?0:result.getInt("success");
							msg=result.isNull("msg")?null:result.getString("msg");
							if (success==1) {
								ctx.sign_in.setChecked(true);
								ctx.sign_in_msg.setVisibility(View.VISIBLE);
								ctx.sign_in_msg.setText(result.isNull("msg")?null:result.getString("msg"));
								// The server time is in seconds; appending "000" makes
								// milliseconds for isSign. A fixed fallback is used when time is
								// missing.
								UserData.getInstance().signtime=result.isNull("time")?"1426729822000":(result.getInt("time")+"000");
								UserData.getInstance().money=result.isNull("money")?"0":result.getString("money");
								UserData.getInstance().setSigntime(UserData.getInstance().signtime);
								UserData.getInstance().setMoney(UserData.getInstance().money);
								startAnimation();
							}
							// This exact reply text means the server already holds today's
							// sign-in, so the local time is saved to make isSign agree.
							if ("今天已经签过到了".equals(msg)) {
								saveNowTime();
							}
						} catch (Exception e) {
							dismissProgressDialog();
							msg="网络连接失败";
							e.printStackTrace();
						}
						if (msg!=null) {
							showToast(msg);
						}
					}
				}
				@Override
				protected void onPreExecute() {
					showProgressDialog(R.string.net_request);
				}
			};
			asyncTask.execute();
		}
	}
	/**
	 * Writes the time both to the field and through the setter, matching how the sign-in callbacks
	 * store it.
	 */
	private void saveNowTime() {
		UserData.getInstance().signtime=System.currentTimeMillis()+"";
		UserData.getInstance().setSigntime(UserData.getInstance().signtime);
	}
}
