/*
 * Shows a paged list of time-limited sale goods from the server's "get_scare_buying" action, with
 * pull down to reload and pull up to load the next page. get_scare_buying fetches on a background
 * task, parses each entry into a Scare_Goods and passes it to getViewItem, which inflates a row
 * and lets showMyView set its state: live countdown, not yet started, ended, or sold out. Shared
 * fields link these steps: page and isOnRefresh steer each request, tv_buy must be set before
 * showMyView reads it, and every countdown thread watches stop. Tapping a row sets isCanBuy and
 * opens ShopDetailActivity with the goods' fields.
 */
package com.belroro.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.belroro.R;
import com.belroro.entry.Scare_Goods;
import com.belroro.request.HttpRequest;
import com.belroro.utils.BitmapManager;
import com.belroro.utils.SysTool;

import java.text.SimpleDateFormat;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeLimitBuyActivity extends BaseActivity implements
		OnClickListener, OnRefreshListener2<ScrollView> {

	/**
	 * Created on the main thread, so countdown threads post their UI updates through it.
	 */
	private Handler handler = new Handler();
	private Timer timer = new Timer();
	/**
	 * Set in onDestroy and read by every countdown thread to end its loop.
	 */
	private boolean stop = false;

	private LinearLayout ll_timelimit_container;
	private LinearLayout ll_limit_goods_list;

	/**
	 * Holds the buy button of the lower-list row being built; showMyView uses it only for those
	 * rows (index 2).
	 */
	private TextView tv_buy;

	private BitmapManager bmpManager;

	private PullToRefreshScrollView mPullToRefreshScrollView;

	/**
	 * Computed fresh on each row tap, just before startLimitShopDetailActivity reads it.
	 */
	private boolean isCanBuy = true;
	/**
	 * Sent as request parameters; page is 1 for a full reload and grows by one with each pull up.
	 */
	private int type = 1;
	private int page = 1;
	/**
	 * While false, a load shows a blocking progress dialog; both pull handlers set it to true and
	 * nothing sets it back.
	 */
	private boolean isOnRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_limit);
		setTitle("限时购 ", R.drawable.ic_back_white, 0, this);

		
		// Views must be looked up before the first fetch, because its result handler writes into
		// them.
		init();

		get_scare_buying();
		
	}

	/**
	 * Binds the two goods containers and sets both pull directions with their labels; this
	 * activity handles both refresh callbacks.
	 */
	private void init() {

		ll_timelimit_container = (LinearLayout) findViewById(R.id.ll_timelimit_container);
		ll_limit_goods_list = (LinearLayout) findViewById(R.id.ll_limit_goods_list);

		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullToRefreshScrollView.setMode(Mode.BOTH);
		mPullToRefreshScrollView.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载更多...");
		mPullToRefreshScrollView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		mPullToRefreshScrollView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("松开加载更多...");
		mPullToRefreshScrollView.getLoadingLayoutProxy(true, false)
				.setPullLabel("下拉刷新...");
		mPullToRefreshScrollView.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel("正在刷新...");
		mPullToRefreshScrollView.getLoadingLayoutProxy(true, false)
				.setReleaseLabel("松开刷新数据...");
		mPullToRefreshScrollView.setOnRefreshListener(this);

		bmpManager = BitmapManager.getInstance();

	}

	private void get_scare_buying() {
		// With no network nothing is requested; a pull's indicator is closed at once.
		if (SysTool.isNetworkAvailable()) {
			new AsyncTask<Object, String, JSONObject>() {
				protected void onPreExecute() {
					if (!isOnRefresh) {
						showProgressDialog2("正在获取信息，请稍候");
					}
				};

				// Runs off the main thread with the current type and page values.
				protected org.json.JSONObject doInBackground(Object... params) {
					ContentValues values = new ContentValues();
					values.put("type", type);
					values.put("page", page);
					return HttpRequest.requestAction2(
							"get_scare_buying", values);
				};

				protected void onPostExecute(JSONObject result) {
					// Both the dialog and the pull indicator are closed before the result is
					// checked, so a null or failed response still leaves the screen usable.
					dismissProgressDialog();
					mPullToRefreshScrollView.onRefreshComplete();
					if (result != null) {
						try {
							// A missing "error" key counts as 1, so only an explicit 0 is a
							// success; any other value shows a toast and changes no views.
							int error = result.isNull("error") ? 1 : result
									.getInt("error");
							if (error == 0) {
								// page 1 replaces what is shown, so a pull down shows it anew
								if (page == 1) {
									ll_timelimit_container.removeAllViews();
									ll_limit_goods_list.removeAllViews();
								}
								JSONArray data = result.isNull("data") ? null
										: result.getJSONArray("data");
								if (data != null) {
									// A JSONException on any entry stops the loop, and rows
									// already added stay on screen.
									for (int i = 0; i < data.length(); i++) {
										JSONObject scare_goods = data
												.getJSONObject(i);
										Scare_Goods scare_goods_bean = new Scare_Goods();
										scare_goods_bean.setGoods_home_img(scare_goods.getString("goods_home_img"));
										scare_goods_bean.setGoods_name(scare_goods.getString("goods_name"));
										scare_goods_bean.setGoods_price(scare_goods.getString("goods_price"));
										scare_goods_bean.setScare_buying_price(scare_goods.getString("scare_buying_price"));
										scare_goods_bean.setUser_scare_buying_number(scare_goods.getInt("user_scare_buying_number"));
										scare_goods_bean.setScare_buying_number(scare_goods.getInt("scare_buying_number"));
										scare_goods_bean.setBegin_time(scare_goods.getLong("begin_time"));
										scare_goods_bean.setEnd_time(scare_goods.getLong("end_time"));
										scare_goods_bean.setGoods_id(scare_goods.getInt("goods_id"));
										scare_goods_bean.setScare_buying_id(scare_goods.getInt("scare_buying_id"));
										scare_goods_bean.setGoods_stock_id(scare_goods.getInt("goods_stock_id"));
										getViewItem(scare_goods_bean, data.length());
									}
								}
							} else {
								showToast("没有更多数据");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				};

			}.execute();
		} else {
			mPullToRefreshScrollView.onRefreshComplete();
		}
	}

	/**
	 * The split is decided by the top container's child count, so after a page-1 reset the next
	 * three goods fill it again. goods_count is passed but not read here.
	 */
	@SuppressLint("NewApi")
	private void getViewItem(final Scare_Goods scare_goods, int goods_count) {
		View view;
		// the first three goods go into the top container, the rest into the list below
		if (ll_timelimit_container.getChildCount() < 3) {
			
			view = LayoutInflater.from(this)
					.inflate(R.layout.time_limit_item, null);
			TextView tv_market_price = (TextView) view
					.findViewById(R.id.tv_market_price);
			// Draws the market price with a strike-through line so the sale price stands out
			// beside it.
			tv_market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			TextView tv_limit_price = (TextView) view
					.findViewById(R.id.tv_limit_price);
			ImageView iv_limit_goods_image = (ImageView) view
					.findViewById(R.id.iv_limit_goods_image);
			view = showMyView(scare_goods, view, 1);
			tv_market_price
					.setText("￥" + scare_goods.getGoods_price());
			tv_limit_price.setText("￥"
					+ scare_goods.getScare_buying_price());

			bmpManager.loadBitmap("http://shop.example/Public/Uploads/" + scare_goods.getGoods_home_img(), iv_limit_goods_image);

			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Times come in seconds and are scaled to milliseconds. Buying counts as open
					// only when now is within begin..end inclusive and the sale count is not 0.
					if (scare_goods.getBegin_time() * 1000 <= System
							.currentTimeMillis()
							&& scare_goods.getEnd_time() * 1000 >= System
									.currentTimeMillis()
							&& scare_goods.getScare_buying_number() != 0) {
						isCanBuy = true;
					} else {
						isCanBuy = false;
					}
					startLimitShopDetailActivity(scare_goods);
				}
			});

			ll_timelimit_container.addView(view);
		} else {
			view = LayoutInflater.from(this).inflate(
					R.layout.time_limit_item_2, null);
			TextView tv_goods_name = (TextView) view
					.findViewById(R.id.tv_goods_abstract);
			TextView tv_limit_count = (TextView) view
					.findViewById(R.id.tv_limit_count);
			TextView tv_market_price = (TextView) view
					.findViewById(R.id.tv_market_price);
			tv_market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			TextView tv_limit_price = (TextView) view
					.findViewById(R.id.tv_limit_price);
			ImageView iv_limit_goods_image = (ImageView) view
					.findViewById(R.id.iv_limit_goods_image);
			// Must be set before showMyView, which disables this field's button for rows that have
			// not started, have ended or are sold out.
			tv_buy = (TextView) view.findViewById(R.id.tv_buy);
			view = showMyView(scare_goods, view, 2);

			bmpManager.loadBitmap("http://shop.example/Public/Uploads/" + scare_goods.getGoods_home_img(), iv_limit_goods_image);

			tv_goods_name.setText(scare_goods.getGoods_name());
			int user_buy_number = scare_goods.getUser_scare_buying_number();
			// A per-user limit of 0 is shown as no limit.
			if (user_buy_number == 0){
				tv_limit_count.setText("限购数量：不限");
			}else{
				tv_limit_count.setText("限购数量：" + user_buy_number);
			}
			tv_market_price
					.setText("￥" + scare_goods.getGoods_price());
			tv_limit_price.setText("￥"
					+ scare_goods.getScare_buying_price());

			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (scare_goods.getBegin_time() * 1000 <= System
							.currentTimeMillis()
							&& scare_goods.getEnd_time() * 1000 >= System
									.currentTimeMillis()
							&& scare_goods.getScare_buying_number() != 0) {
						isCanBuy = true;
					} else {
						isCanBuy = false;
					}
					startLimitShopDetailActivity(scare_goods);
				}
			});

			ll_limit_goods_list.addView(view);
		}

	}

	/**
	 * Only the title bar's left icon is handled, and it closes the screen.
	 */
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

	/**
	 * Applies the three-way time state to a row. index 1 is a top row and index 2 a list row; only
	 * list rows have a buy button to disable. The same view is returned.
	 */
	private View showMyView(final Scare_Goods scare_goods, final View view, final int index) {
		LinearLayout ll_buy_begin = (LinearLayout) view
				.findViewById(R.id.ll_buy_begin);
		final TextView tv_buy_out = (TextView) view
				.findViewById(R.id.tv_buy_out);
		final LinearLayout ll_time = (LinearLayout) view
				.findViewById(R.id.ll_time);
		final TextView tv_day = (TextView) view.findViewById(R.id.tv_day);
		final TextView tv_hour = (TextView) view.findViewById(R.id.tv_hour);
		final TextView tv_minu = (TextView) view.findViewById(R.id.tv_minu);
		final TextView tv_second = (TextView) view.findViewById(R.id.tv_second);

		// Server times are Unix seconds; the countdown and the comparisons need milliseconds.
		final long begin_time = scare_goods.getBegin_time() * 1000;
		final long end_time = scare_goods.getEnd_time() * 1000;
		long current_time = System.currentTimeMillis();
		String begin_time_str = getFormatedTime("yy-MM-dd HH:mm:ss", begin_time);
		String end_time_str = getFormatedTime("yy-MM-dd HH:mm:ss", end_time);
		String current_time_str = getFormatedTime("yy-MM-dd HH:mm:ss",
				current_time);
		// The "yy-MM-dd HH:mm:ss" pattern always yields 17 characters, so 0..8 is the date part
		// and 9 onward the time part.
		String ymd_begin = begin_time_str.substring(0, 8);
		String hms_begin = begin_time_str.substring(9);
		String ymd_end = end_time_str.substring(0, 8);
		String hms_end = end_time_str.substring(9);
		String ymd_cu = current_time_str.substring(0, 8);
		String hms_cu = current_time_str.substring(9);

		// sale is running: update the countdown once a second until the sale ends or the activity
		// is destroyed
		if (begin_time < System.currentTimeMillis()
				&& end_time > System.currentTimeMillis()
				&& scare_goods.getScare_buying_number() != 0) {
			// Each running item starts its own loop. The loop ticks once a second, and the UI is
			// only touched through handler.post on the main thread. The loop exits once the end time
			// has passed, after posting the ended state, or after onDestroy sets stop, so one more
			// tick can still be posted after that.
			new Thread() {
				public void run() {
					while (true) {
						if (stop) {
							break;
						}
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.post(new Runnable() {
							public void run() {
								// Example: s = 90,061,000 ms gives day 1, hour 1, minute 1, second
								// 1; the hour is then raised to 25.
								long s = end_time - System.currentTimeMillis();
								long day = s / (24 * 60 * 60 * 1000);
								long hour = (s % (24 * 60 * 60 * 1000))
										/ (60 * 60 * 1000);
								long minu = (s % (60 * 60 * 1000))
										/ (60 * 1000);
								long second = (s % (60 * 1000)) / 1000;
								// Hours include whole days, so the hour field shows total hours,
								// with the day count shown alongside.
								hour = 24 * day + hour;
								tv_day.setText(day + "天");
								tv_hour.setText(hour > 9 ? hour + "" : "0"
										+ hour);
								tv_minu.setText(minu > 9 ? minu + "" : "0"
										+ minu);
								tv_second.setText(second > 9 ? second + "" : "0"
										+ second);
							}
						});
						if (end_time <= System.currentTimeMillis()) {
							// the sale has ended: shown as an item listed after its end is
							handler.post(new Runnable() {
								public void run() {
									ll_time.setVisibility(View.GONE);
									tv_buy_out.setText("已结束");
									tv_buy_out.setVisibility(View.VISIBLE);
									if (index == 2) {
										view.findViewById(R.id.tv_buy).setBackgroundResource(R.drawable.bg_limit_buy_not);
										view.findViewById(R.id.tv_buy).setEnabled(false);
									}
								}
							});
							break;
						}
					}
				};
			}.start();
		}

		// Not started yet: the countdown is hidden and the start notice shown instead.
		if (begin_time > current_time) {
			ll_time.setVisibility(View.GONE);
			ll_buy_begin.setVisibility(View.VISIBLE);
			if (index == 2){
				tv_buy.setBackgroundResource(R.drawable.bg_limit_buy_not);
				tv_buy.setEnabled(false);
			}
			

			// Starting today: only the hour and minute of the start time are shown, from
			// "HH:mm:ss" positions 0..2 and 3..5.
			if (ymd_begin.equals(ymd_cu)) {
				TextView tv_hour_begin = (TextView) view
						.findViewById(R.id.tv_hour_begin);
				tv_hour_begin.setText(hms_begin.substring(0, 2));
				TextView tv_minu_begin = (TextView) view
						.findViewById(R.id.tv_minu_begin);
				tv_minu_begin.setText(hms_begin.substring(3, 5));
			} else {
				// Starting on another day: the time block is hidden and the date is shown as
				// "MM-dd", taken from positions 3..8 of "yy-MM-dd".
				LinearLayout ll_time_begin = (LinearLayout) view
						.findViewById(R.id.ll_time_begin);
				ll_time_begin.setVisibility(View.GONE);
				TextView tv_day_begin = (TextView) view
						.findViewById(R.id.tv_day_begin);
				tv_day_begin.setText(ymd_begin.substring(3, 8));
				tv_day_begin.setVisibility(View.VISIBLE);
			}
		}

		// Ended and sold out share one display; ended takes precedence when both hold.
		if (end_time < current_time
				|| scare_goods.getScare_buying_number() == 0) {
			ll_time.setVisibility(View.GONE);
			if (end_time < current_time){
				tv_buy_out.setText("已结束");
			}else{
				tv_buy_out.setText("已抢光");
			}
			tv_buy_out.setVisibility(View.VISIBLE);
			if (index == 2){
				tv_buy.setBackgroundResource(R.drawable.bg_limit_buy_not);
				tv_buy.setEnabled(false);
			}
		}
		return view;
	}

	/**
	 * Formats an epoch-millisecond value in the device's default time zone by applying the pattern
	 * to the platform's default date format.
	 */
	private String getFormatedTime(String pattern, long l) {
		SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat
				.getDateInstance();
		sdf.applyPattern(pattern);
		java.util.Date dt = new java.util.Date(l);
		return sdf.format(dt);
	}

	/** 再次显示在前台时激发 */
	protected void onRestart() {
		super.onRestart();
	}

	/** 进入后台、被关闭时激发 */
	protected void onStop() {
		super.onStop();
	}

	/** 完全销毁组件时激发 */
	protected void onDestroy() {
		super.onDestroy();
		// Countdown threads see this on their next pass; one asleep at this moment can still post
		// one more update.
		stop = true;
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ScrollView> refreshView) {
		// Resets to the first page, whose result clears both containers before the new rows are
		// added.
		isOnRefresh = true;
		page = 1;
		get_scare_buying();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		isOnRefresh = true;
		// Asks for the next page; its rows are added below the ones already shown.
		page++;
		get_scare_buying();
	}

	/**
	 * Passes the goods' prices, times (still in seconds), counts and ids as separate extras, along
	 * with the whole Scare_Goods object and the isCanBuy value set just before this call.
	 */
	private void startLimitShopDetailActivity(Scare_Goods scare_goods) {
		Intent it = new Intent(this, ShopDetailActivity.class);
		it.putExtra("is_limit", true);
		it.putExtra("isCanBuy", isCanBuy);
		it.putExtra("goods_price", scare_goods.getGoods_price());
		it.putExtra("scare_buying_price", scare_goods.getScare_buying_price());
		it.putExtra("begin_time", scare_goods.getBegin_time());
		it.putExtra("end_time", scare_goods.getEnd_time());
		it.putExtra("goods_number", scare_goods.getScare_buying_number());
		it.putExtra("goods_id", scare_goods.getGoods_id());
		it.putExtra("scare_buying_id", scare_goods.getScare_buying_id());
		it.putExtra("goods_stock_id", scare_goods.getGoods_stock_id());
		it.putExtra("user_scare_buying_number", scare_goods.getUser_scare_buying_number());
		it.putExtra("scare_goods", scare_goods);
		startActivity(it);
	}

}
