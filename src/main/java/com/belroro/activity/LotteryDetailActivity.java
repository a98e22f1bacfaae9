/*
 * Shows one lottery prize item and lets the user claim, share or read about it. onCreate reads
 * goods_id and lottery_id from the launching Intent and, when goods_id is present, fetches the
 * item in a background task. onPostExecute parses the reply into a Goods_Detail, then fills the
 * name, prices, attribute rows and an image pager, and stores the stock list. ScrollTask runs on a
 * Timer thread: it advances currentitem and posts message 1, so handler moves the pager on the
 * main thread. The claim button needs goods and stockList to be loaded first, and it sends one
 * Order_Goods built from the first stock entry.
 */
package com.belroro.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.entry.Goods;
import com.belroro.entry.Goods_Attr;
import com.belroro.entry.Goods_Detail;
import com.belroro.entry.Goods_Stock;
import com.belroro.entry.Goods_cart;
import com.belroro.entry.Order_Goods;
import com.belroro.request.HttpRequest;
import com.belroro.utils.BitmapManager;
import com.belroro.utils.MD5;
import com.belroro.utils.SysTool;
import com.belroro.widget.CustomDialog;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详细信息
 */
public class LotteryDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private ViewPager viewPager;// 广告的viewpager

	/**
	 * Seven fixed indicator dots; initViewPager shows one per image index 0 to 6, so an eighth or
	 * later image gets no dot.
	 */
	private View v_dot0;

	private View v_dot1;

	private View v_dot2;

	private View v_dot3;

	private View v_dot4;

	private View v_dot5;

	private View v_dot6;

	private TextView tv_shop_price;

	private TextView tv_market_price;

	private TextView tv_goods_name;

	private BitmapManager bitmapManager;

	private List<View> imageViews;// 滑动的图片集合

	private List<View> dots; // 图片标题正文的那些点

	/**
	 * Written by ScrollTask on the Timer thread and by onPageSelected on the main thread, and read
	 * by handler when it moves the pager.
	 */
	private int currentitem = 0; // 当前图片的索引号

	private LayoutInflater mInflater;

	private Timer adTimer = null;

	/**
	 * Created on the main thread during field initialisation, so messages that ScrollTask sends
	 * from the Timer thread are handled on the UI thread, where setCurrentItem must run.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 自动播完一帧
				viewPager.setCurrentItem(currentitem);
				break;
			}
		};
	};

	/**
	 * Stays null until a load succeeds; the claim button reads only element 0.
	 */
	private List<Goods_Stock> stockList;

	private Goods goods;

	private LinearLayout ll_tv_canshu;

	/**
	 * Holds -1 when the Intent has no goods_id extra, and then nothing is requested.
	 */
	private int goods_id;

	private MyAdapter myAdapter;

	/**
	 * Link used by every share target: a download link from onCreate, replaced by getUrl once the
	 * item loads.
	 */
	String tUrl = "";

	/**
	 * Passed unchanged to the order screen, or -1 when the Intent lacks it.
	 */
	private int lottery_id;

	/**
	 * The empty body without a super call means nothing is written to outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lotterydetail);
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
		ll_share = findViewById(R.id.ll_share);
		lottery_id=getIntent().getIntExtra("lottery_id", -1);
		goods_id= getIntent().getIntExtra("goods_id", -1);
		// The request starts before the views below are looked up; AsyncTask delivers
		// onPostExecute on the main thread only after onCreate returns, so those fields are set by
		// then.
		if(goods_id!=-1)get_single_goods_info(goods_id);
		tv_shop_price = (TextView) findViewById(R.id.shop_price);
		tv_market_price = (TextView) findViewById(R.id.market_price);
		tv_market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_goods_name = (TextView) findViewById(R.id.goods_name);
		ll_tv_canshu = (LinearLayout) findViewById(R.id.ll_tv_canshu);

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.shop_cancel).setOnClickListener(this);
		findViewById(R.id.pay_postage).setOnClickListener(this);
		findViewById(R.id.shop_goods_img_detail).setOnClickListener(this);
		findViewById(R.id.ll_bt_canshu).setOnClickListener(this);
		findViewById(R.id.bt_share).setOnClickListener(this);
		findViewById(R.id.bt_qq).setOnClickListener(this);
		findViewById(R.id.bt_qqf).setOnClickListener(this);
		findViewById(R.id.bt_weixin).setOnClickListener(this);
		findViewById(R.id.bt_weixinf).setOnClickListener(this);
		findViewById(R.id.share_hide).setOnClickListener(this);
		findViewById(R.id.bt_cancel).setOnClickListener(this);
		
		// Built from R.string.sid; a share before the item loads uses this link.
		tUrl = "http://203.0.113.10/wx_html/index.php/Public/app_download/sid/" + getString(R.string.sid);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Hides the share panel so it is closed when the user returns to this screen.
		if (ll_share != null)
			ll_share.setVisibility(View.GONE);
	}

	// 开启轮播
	private void startAD(String[] strs) {
		// closeTimer runs first so only one timer drives the pager; the first slide comes after
		// 5000 ms and then every 5000 ms.
		if (strs != null) {
			closeTimer();// 先关闭定时器再重新开启
			currentitem = 0;
			adTimer = new Timer();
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
		// Falls through to shop_cancel, so both buttons finish the activity.
		case R.id.iv_back:// 返回键

		case R.id.shop_cancel:// 取消

			finish();
			break;

		case R.id.shop_goods_img_detail:// 图文详情
			// Does nothing until the item has loaded, because goods_id is only known to be valid
			// once goods is set.
			if (goods != null) {
				String pwd = null;
				try {
					pwd = MD5.getMD5(UserData.getInstance().getPassword());
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				StringBuilder sBuilder = new StringBuilder();
				sBuilder.append("http://mall.example/wx_html/index.php/Public/good_info?")
						.append("goods_id=").append(goods_id).append("&sid=")
						.append(HttpRequest.sid).append("&phone=")
						.append(UserData.getInstance().getPhone())
						.append("&pwd=").append(pwd);

				Intent intent = new Intent(LotteryDetailActivity.this,
						WebViewForShopActivity.class);
				intent.putExtra("url", sBuilder.toString());
				startActivity(intent);
			}
			break;

		case R.id.ll_bt_canshu:// 参数按钮
			// Switches between VISIBLE and INVISIBLE, so the hidden attribute panel still keeps
			// its layout space.
			int vis = ll_tv_canshu.getVisibility();
			if (vis == View.VISIBLE) {
				ll_tv_canshu.setVisibility(View.INVISIBLE);
			} else {
				ll_tv_canshu.setVisibility(View.VISIBLE);

			}
			break;

		case R.id.pay_postage:// 包邮码上抽奖
			// 商品信息尚未加载成功时无法下单
			if (goods == null || stockList == null || stockList.isEmpty())
				break;
			// Quantity is fixed at 1. The price argument is market_price parsed with
			// Double.valueOf, which throws NumberFormatException on non-numeric text; ex_price
			// then takes the first stock entry's price.
			Intent i=new Intent(LotteryDetailActivity.this, SubmitOrdersActivity2.class);
			ArrayList<Order_Goods> l=new ArrayList<Order_Goods>();
			Order_Goods order_Goods=new Order_Goods(goods.getGoods_id(), goods.getGoods_name(), goods.getGoods_home_img(), 
					stockList.get(0).getGoods_stock_id(), Double.valueOf(goods.getMarket_price()), 1, 
					stockList.get(0).getGoods_stock_name(), stockList.get(0).getIs_use_red());
			order_Goods.setEx_price(stockList.get(0).getGoods_price());
			order_Goods.setMarket_price(goods.getMarket_price());
			l.add(order_Goods);
			i.putExtra("list", l);
			System.out.println("lottery_id 2"+lottery_id);
			i.putExtra("lottery_id", lottery_id);
			startActivity(i);
			// The activity finishes after starting the order screen, so going back from there
			// skips this page.
			finish();
			
			break;

		case R.id.bt_share:// 分享

			showShare();
			break;
		// The cancel button and the backdrop both close the share panel.
		case R.id.bt_cancel:
		case R.id.share_hide:
			if (ll_share != null)
				ll_share.setVisibility(View.GONE);
			break;
		}
	}

	private View ll_share;

	private static final int THUMB_SIZE = 150;

	/**
	 * Reads goods.getGoods_name(), so it must run only after goods is assigned; the result
	 * replaces the default link in tUrl.
	 */
	private void getUrl() {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("http://mall.example/wx_html/index.php/Shop/index?");
		sBuilder.append("sid=").append(getString(R.string.sid));
		sBuilder.append("&MerchantID=").append(getString(R.string.sid));
		sBuilder.append("&shop_id=").append(getString(R.string.shop_id))
				.append("&belroro_id=")
				.append(UserData.getInstance().getBelroro_id());
		sBuilder.append("&goods_id=").append(goods_id);
		sBuilder.append("&go=").append("good_detail");
		sBuilder.append("&title=").append(goods.getGoods_name());
		tUrl = sBuilder.toString();

	}

	/**
	 * 分享
	 */
	private void showShare() {
		// The title link, WeChat URL and site link all come from tUrl. The image and the prize
		// text are added only when goods is loaded; otherwise the default text string is used.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 分享的标题
		oks.setTitle("");
		// titleUrl是标题的网络链接，QQ和QQ空间等使用
		oks.setTitleUrl(tUrl);
		if (goods != null) {
			oks.setImageUrl("http://mall.example/wx3/Public/Uploads/" + goods.getGoods_home_img());
			oks.setText("我在" + getString(R.string.app_name)+ "商城抽到一个奖品,免费的哦,赶快来看看吧。");
		} else
			oks.setText(getString(R.string.send_text_default));

		// 微信使用的url
		oks.setUrl(tUrl);
		// 站点的网络链接
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(tUrl);
		oks.show(this);
	}

	/**
	 * strs must not be null, since strs.length is read. It builds one page per file name and shows
	 * the matching dot. For three names, dots 0 to 2 appear, with dot 0 set to sliderhover and the
	 * others set to slider.
	 */
	private void initViewPager(String[] strs) {
		imageViews = new ArrayList<View>();
		dots = new ArrayList<View>();
		for (int i = 0; i < strs.length; i++) {
			String str = strs[i];
			View view = mInflater.inflate(R.layout.image_ad_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.img);
			bitmapManager.loadBitmap("http://mall.example/wx3/Public/Uploads/" + str, imageView);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			imageViews.add(view);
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
			}
		}

		// With one or zero images the single dot is hidden; with zero, imageViews is empty and the
		// adapter reports no pages.
		if (strs.length <= 1) {
			v_dot0.setVisibility(View.GONE);
		} else {
			for (int i = 0; i < dots.size(); i++) {
				if (i == 0) {
					dots.get(i).setBackgroundResource(R.drawable.sliderhover);
				} else
					dots.get(i).setBackgroundResource(R.drawable.slider);
			}
		}
		myAdapter = new MyAdapter();
		viewPager.setAdapter(myAdapter);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	/**
	 * Nulls the field after cancel so startAD can tell that no timer is running and create a new
	 * one.
	 */
	private void closeTimer() {
		if (adTimer != null) {
			adTimer.cancel();
			adTimer = null;
		}
	}

	/**
	 * Wraps with a modulo; with three images currentitem goes 0, 1, 2, 0. It sends nothing while
	 * imageViews is null or empty.
	 */
	private class ScrollTask extends TimerTask {
		@Override
		public void run() {
			if (imageViews != null && imageViews.size() > 0) {
				currentitem = (currentitem + 1) % imageViews.size();
				handler.sendEmptyMessage(1);
			}
		}

	}

	/**
	 * oldPos remembers which dot is highlighted, so only that dot is reset when a new page is
	 * selected.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPos = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
			currentitem = pos;
			// Pages past the last dot only update currentitem; oldPos keeps the last highlighted
			// dot, so the highlight stays there.
			if (pos >= dots.size()) {
				return;
			}
			dots.get(oldPos).setBackgroundResource(R.drawable.slider);
			dots.get(pos).setBackgroundResource(R.drawable.sliderhover);
			oldPos = pos;
		}
	}

	/**
	 * Pages are the views already built in imageViews. instantiateItem adds the stored view and
	 * returns it, which lets isViewFromObject use a plain identity check.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * 获取单商品信息
	 */
	private void get_single_goods_info(final int goods_id) {

		// Without a network connection nothing happens: no dialog, no request and no message.
		if (SysTool.isNetworkAvailable()) {
			new AsyncTask<Object, String, JSONObject>() {

				@Override
				protected void onPreExecute() {
					showProgressDialog2("正在加载商品信息");
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					// The dialog is closed first. A null result ends here silently, with no toast.
					dismissProgressDialog();
					if (result != null) {
						String reason = null;
						int error = 1;
						try {
							// A missing error field counts as failure (1), so the msg branch runs.
							error = result.isNull("error") ? 1 : result
									.getInt("error");
							if (error == 0) {
								System.out.println("result=" + result.toString());
								JSONObject data = result.isNull("data") ? null
										: result.getJSONObject("data");
								// If the parser returns null, for example when "goods" is absent,
								// getGoods() throws. The catch below then shows the generic
								// failure text.
								Goods_Detail goods_Detail = get_single_goods_info(data);
								goods = goods_Detail.getGoods();
								// Must come after goods is assigned, since getUrl reads the goods
								// name.
								getUrl();
								initViewPager(goods.getGoods_icarousel_img());
								tv_goods_name.setText(goods.getGoods_name());
								// The selling price is always shown as zero for a prize, and the
								// market price is shown as the struck-out original.
								tv_shop_price.setText("￥0.00");
								tv_market_price.setText("原价:￥"
										+ goods.getMarket_price());
								// 参数属性
								List<Goods_Attr> attrList = goods_Detail
										.getAttrsList();
								// Clears earlier rows so that a repeated load does not duplicate
								// the attribute list.
								ll_tv_canshu.removeAllViews();
								for (int i = 0; i < attrList.size(); i++) {
									View item = View.inflate(
											LotteryDetailActivity.this,
											R.layout.canshu_item, null);
									Goods_Attr goods_Attr = attrList.get(i);
									TextView tv_name = (TextView) item
											.findViewById(R.id.tv_name);
									tv_name.setText(goods_Attr.getAttr_name());
									TextView tv_value = (TextView) item
											.findViewById(R.id.tv_value);
									tv_value.setText(goods_Attr.getAttr_value());
									ll_tv_canshu.addView(item);
								}
								// Assigned last, so if any earlier step throws, stockList stays
								// null and the claim button does nothing.
								stockList= goods_Detail.getStockList();
							} else {
								reason = result.isNull("msg") ? null : result
										.getString("msg");

							}
						} catch (Exception e) {
							// Any exception here, parse errors included, ends with this same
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
				protected JSONObject doInBackground(Object... params) {

					// Only the user id and goods_id are sent; the reply is read in onPostExecute.
					ContentValues values = new ContentValues();
					values.put("belroro_id", UserData.getInstance()
							.getBelroro_id());
					values.put("goods_id", goods_id);
					return HttpRequest
							.requestAction2("get_single_goods_info",
									values);
				};
			}.execute();

		}
	}

	/**
	 * 解析单商品信息
	 */
	private Goods_Detail get_single_goods_info(JSONObject data) {
		// Returns null if "goods" is missing or is not an object. It also returns a detail with no
		// goods set if a goods field fails before setGoods. A null data argument throws a
		// NullPointerException that reaches the caller. Only org.json.JSONException is caught
		// here, so fastjson's own exceptions also reach the caller's catch.
		Goods_Detail goods_Detail = null;
		try {
			JSONObject goodsJson = data.getJSONObject("goods");
			goods_Detail = new Goods_Detail();
			Goods goods = new Goods();
			String goods_name = goodsJson.getString("goods_name");
			goods.setGoods_name(goods_name);
			String goods_home_img = goodsJson.getString("goods_home_img");
			goods.setGoods_home_img(goods_home_img);
			String shop_price = goodsJson.getString("shop_price");
			goods.setShop_price(shop_price);
			String market_price = goodsJson.getString("market_price");
			goods.setMarket_price(market_price);
			String meterage_name = goodsJson.getString("meterage_name");
			goods.setMeterage(meterage_name);
			String goods_icarousel_img = goodsJson
					.getString("goods_icarousel_img");
			int goods_id = goodsJson.getInt("goods_id");
			goods.setGoods_id(goods_id);
			// Carousel names arrive as one comma-separated string; "a.jpg,b.jpg" becomes two pager
			// pages.
			String[] strs = goods_icarousel_img.split(",");
			goods.setGoods_icarousel_img(strs);
			goods_Detail.setGoods(goods);

			// json数组

			List<Goods_Stock> stockList = JSON.parseArray(
					data.getString("stock"), Goods_Stock.class);
			Log.e("get_single_goods_info", "stockList:" + stockList);
			// A null or empty stock array leaves the detail's stock list as Goods_Detail sets it
			// by default.
			if (stockList != null && stockList.size() > 0) {
				goods_Detail.setStockList(stockList);
			}
			List<Goods_Attr> attrList = JSON.parseArray(data.getString("attr"),
					Goods_Attr.class);
			if (attrList != null && attrList.size() > 0) {
				goods_Detail.setAttrsList(attrList);
			}

		} catch (JSONException e) {
			// After a JSON error partway through, a detail that already exists gets an empty stock
			// list instead of keeping the default.
			if (goods_Detail != null)
				goods_Detail.setStockList(new ArrayList<Goods_Stock>());
		}
		return goods_Detail;

	}

	/**
	 * 加入购物车
	 */
	private void get_shopping_cart(final Goods_cart goods_cart) {

		if (SysTool.isNetworkAvailable()) {
			new AsyncTask<Object, String, JSONObject>() {

				@Override
				protected void onPreExecute() {
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					// A null result or a thrown exception shows nothing to the user; reason is
					// only used for the dialog text.
					if (result != null) {
						String reason = null;
						int error = 1;
						try {
							error = result.isNull("error") ? 1 : result
									.getInt("error");
							if (error == 0) {
								int i = result.isNull("data") ? -1 : result
										.getInt("data");
								goods_cart.setCart_id(i);
								Intent intent = new Intent(
										LotteryDetailActivity.this,
										MyShoppingCartActivity.class);
								intent.putExtra("goods_cart", goods_cart);
								startActivity(intent);
								System.out.println("data:" + result.toString());
							} else {
								reason = result.isNull("msg") ? null : result
										.getString("msg");
								CustomDialog dialog = new CustomDialog(
										LotteryDetailActivity.this);
								dialog.setCancelable(true);
								dialog.setTitle("添加购物车失败！");
								dialog.setMessage(reason);
								dialog.setCancelButton(R.string.com_cancel);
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
							reason = "网络连接失败";
							e.printStackTrace();
						}

					}

				}

				@Override
				protected JSONObject doInBackground(Object... params) {

					ContentValues values = new ContentValues();
					values.put("belroro_id", UserData.getInstance()
							.getBelroro_id());
					values.put("type", "1");
					values.put("goods_id", goods_cart.getGoods_id());
					values.put("goods_stock_id", goods_cart.getGoods_stock_id());
					values.put("goods_stock_name",
							goods_cart.getGoods_stock_name());
					values.put("goods_name", goods_cart.getGoods_name());
					values.put("goods_img", goods_cart.getGoods_img());
					values.put("goods_price", goods_cart.getGoods_price());
					values.put("goods_number", goods_cart.getGoods_number());
					return HttpRequest.requestAction2("get_shopping_cart",
							values);
				};
			}.execute();

		}
	}
}
