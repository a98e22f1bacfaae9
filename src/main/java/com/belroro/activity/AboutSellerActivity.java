/*
 * Fetches the current user's seller description and image list, shows the text, and builds an
 * image banner that scrolls by itself, with up to seven indicator dots. get_seller_detail runs the
 * request off the main thread. On success it calls initViewPager to build one page per image name,
 * then startAD to start a timer. The timer thread advances the shared currentitem and posts a
 * message, and the handler moves the ViewPager on the main thread. The page-change listener keeps
 * currentitem and the highlighted dot in step with the page the user sees.
 */
package com.belroro.activity;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.request.HttpRequest;
import com.belroro.utils.BitmapManager;
import com.belroro.utils.SysTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AboutSellerActivity extends BaseActivity implements
		View.OnClickListener {
	private BitmapManager bitmapManager;// Bitmap工具类
	private LayoutInflater mInflater;
	private ViewPager viewPager;
	/**
	 * Indicator dots in page order; only the first seven pages get one.
	 */
	private List<View> dots;
	/**
	 * One inflated page per image; the adapter and the scroll task both read this list.
	 */
	private List<View> imageViews;
	private View v_dot0, v_dot1, v_dot2, v_dot3, v_dot4, v_dot5, v_dot6;
	private MyAdapter myAdapter;
	/**
	 * Index of the page to show next; the timer thread and the page listener on the main thread
	 * both write it.
	 */
	private int currentitem = 0;
	/**
	 * Null whenever no banner timer is running.
	 */
	private Timer adTimer = null;
	private TextView content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_seller);

		setTitle(R.string.about_seller_title, R.drawable.ic_back_white, 0, this);

		bitmapManager = BitmapManager.getInstance();
		mInflater = getLayoutInflater();
		viewPager = (ViewPager) findViewById(R.id.shop_ad_viewpager);
		v_dot0 = findViewById(R.id.v_dot0);
		v_dot1 = findViewById(R.id.v_dot1);
		v_dot2 = findViewById(R.id.v_dot2);
		v_dot3 = findViewById(R.id.v_dot3);
		v_dot4 = findViewById(R.id.v_dot4);
		v_dot5 = findViewById(R.id.v_dot5);
		v_dot6 = findViewById(R.id.v_dot6);
		content = (TextView) findViewById(R.id.content);
		get_seller_detail();
	}

	private void startAD(String[] imgs) {
		if (imgs != null) {
			// Cancels any earlier timer, so repeated calls never leave two timers advancing the
			// pager.
			closeTimer();
			currentitem = 0;
			adTimer = new Timer();
			// The first scroll comes after 5000 ms, then one every 5000 ms.
			adTimer.schedule(new ScrollTask(), 5000, 5000);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void initViewPager(String[] adsMenu) {
		imageViews = new ArrayList<View>();
		dots = new ArrayList<View>();
		for (int i = 0; i < adsMenu.length; i++) {
			String url = adsMenu[i];
			View v = mInflater.inflate(R.layout.image_ad_item, null);
			ImageView iv_head = (ImageView) v.findViewById(R.id.img);
			// Each entry is a file name appended to a fixed upload path.
			bitmapManager.loadBitmap("http://images.example/app/Public/Uploads/" + url, iv_head);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			imageViews.add(v);
			// Pages 0 to 6 reveal and register the matching dot; from the eighth image on, pages
			// are still added but get no dot.
			switch (i) {
			case 0:
				v_dot0.setVisibility(View.VISIBLE);
				dots.add(v_dot0);
				break;
			case 1:
				v_dot1.setVisibility(View.VISIBLE);
				dots.add(v_dot1);
				break;
			case 2:
				v_dot2.setVisibility(View.VISIBLE);
				dots.add(v_dot2);
				break;
			case 3:
				v_dot3.setVisibility(View.VISIBLE);
				dots.add(v_dot3);
				break;
			case 4:
				v_dot4.setVisibility(View.VISIBLE);
				dots.add(v_dot4);
				break;
			case 5:
				v_dot5.setVisibility(View.VISIBLE);
				dots.add(v_dot5);
				break;
			case 6:
				v_dot6.setVisibility(View.VISIBLE);
				dots.add(v_dot6);
				break;
			default:
				break;
			}

		}
		// A single image hides its only dot; otherwise dot 0 starts highlighted to match the first
		// page.
		if (adsMenu.length <= 1)
			v_dot0.setVisibility(View.GONE);
		else {
			for (int i = 0; i < dots.size(); i++) {
				if (i == 0)
					dots.get(i).setBackgroundResource(R.drawable.sliderhover);
				else
					dots.get(i).setBackgroundResource(R.drawable.slider);
			}
		}
		myAdapter = new MyAdapter();
		viewPager.setAdapter(myAdapter);
		// Set after the adapter so page changes drive the dot highlight and currentitem.
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		/**
		 * Adds the stored view for this position and returns the view itself as the page key,
		 * which isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		/**
		 * Removes the page view; the view stays in imageViews and is added again when the page
		 * comes back.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == arg1;
		}

	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Index of the dot highlighted last, starting at dot 0 as set in initViewPager.
		 */
		private int oldPos = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {

			// Recording the chosen page lets the timer carry on from a page the user swiped to.
			currentitem = pos;
			dots.get(oldPos).setBackgroundResource(R.drawable.slider);
			dots.get(pos).setBackgroundResource(R.drawable.sliderhover);
			oldPos = pos;

		}

	}

	private void closeTimer() {
		if (adTimer != null) {
			adTimer.cancel();
			adTimer = null;
		}
	}

	private class ScrollTask extends TimerTask {
		public void run() {
			if (imageViews != null) {
				if (imageViews.size() > 0) {
					// Wraps around: with 3 pages, currentitem 2 becomes (2 + 1) % 3 = 0, back to
					// the first page.
					currentitem = (currentitem + 1) % imageViews.size();
					// The timer runs on its own thread, so the page change is sent to the handler
					// instead of touching the ViewPager here.
					handler.sendEmptyMessage(1);
				}
			}

		}
	}

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there;
	 * message 1 means show currentitem.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				viewPager.setCurrentItem(currentitem);
				break;
			}
		}
	};
	
	/**
	 * 获取商家详情
	 */
	private void get_seller_detail(){
		if(SysTool.isNetworkAvailable()){
			new AsyncTask<Object, String, JSONObject>(){

				@Override
				protected void onPreExecute() {
				}

				@Override
				protected JSONObject doInBackground(Object... arg0) {
					ContentValues params = new ContentValues();
					// The seller is looked up by the current user's belroro_id.
					params.put("belroro_id", UserData.getInstance().getBelroro_id());
					return HttpRequest.requestAction2("get_seller_detail", params);
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					if (result != null) {
						// Starts at 1 so that a failure before error is read still counts as an
						// error in the toast check below.
						int error = 1;
						String message = null;
						try {
							error = result.isNull("error") ? 1
									: result.getInt("error");
							System.out.println(result.toString());
							if (error != 0) {
								message = result.isNull("msg") ? null : result
										.getString("msg");
							} else {
								JSONObject data = result.getJSONObject("data");
								// A missing seller_desc or seller_img throws, and the catch below
								// treats it as a connection failure.
								content.setText(data.getString("seller_desc"));
								// Splitting "a.jpg,b.jpg" gives two pages; an empty seller_img
								// gives one empty entry, so one page.
								String[] imgs = data.getString("seller_img").split(",");
								initViewPager(imgs);
								// Pages must exist before the timer starts, since the scroll task
								// reads imageViews.
								startAD(imgs);
							}
						} catch (Exception e) {
							message = "网络连接失败";
							e.printStackTrace();
						}
						// A toast appears only when the server reports an error or parsing fails;
						// a successful result fills the banner and the text.
						if (message != null && error != 0) {
							showToast(message);
						}
					}
				}
			}.execute();
		}
	}
}
