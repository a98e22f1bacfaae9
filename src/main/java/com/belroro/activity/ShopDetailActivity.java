/*
 * Shows one product's detail page. It fetches the product by the goods_id intent extra, then fills
 * the image carousel, prices, parameter rows and stock options from the response, and lets the
 * user favorite the product, add it to the cart, buy it or share it. The detail response handler
 * in get_single_goods_info is the hub: it sets goods, preselects the first stock option as
 * oldView, enables the buy button and starts the favorite-state query, so the selection and
 * favorite handlers have no effect before it runs. In flash-sale mode (is_limit extra), prices
 * come from intent extras and the cart buttons are hidden. Background threads then count down to
 * the sale end or wait for its start, posting UI updates through handler until onDestroy sets
 * stop. The spec panel shares state with the bottom buttons through type (0 buy, 1 cart) and
 * oldView, whose tag holds the chosen Goods_Stock.
 */
package com.belroro.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.belroro.entry.Scare_Goods;
import com.belroro.request.HttpRequest;
import com.belroro.utils.BitmapManager;
import com.belroro.utils.MD5;
import com.belroro.utils.SysTool;
import com.belroro.widget.CustomDialog;
import com.belroro.widget.CustomDialog.ActionListener;

import java.math.BigDecimal;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the static buttons wired in onCreate. The quantity buttons, the
 * carousel pages and each stock option row use their own anonymous listeners instead.
 */
public class ShopDetailActivity extends BaseActivity implements OnClickListener {
	// 页面上的基本信息
	private LinearLayout ll_viewPager_container,
			ll_red_and_commission, ll_description, ll_close_description,
			ll_red_title, ll_commission_title;
	/**
	 * Both pagers get the same adapter over the same imageViews list, and each gets its own page
	 * listener that updates currentitem and the dots.
	 */
	private ViewPager viewPager,viewPager2;
	private List<View> imageViews; // 滑动的图片集合
	private int currentitem = 0; // 当前图片的索引号
	private List<View> dots; // 图片标题正文的那些点
	private LayoutInflater mInflater;
	private FrameLayout fl_ad;
	private LinearLayout ll_goods_details;
	private TextView tv_red_commission,tv_red_parket;
	// 用来填充页面上的内容的对象
	private ImageView goods_img,iv_arrow;
	private TextView goods_price;
	private LinearLayout ll_stock,ll_tv_canshu,ll_time_limit_buy;
	/**
	 * oldView is the stock option row currently selected; its tag is the Goods_Stock that the
	 * totals, favorite, cart and order code read. It is null until the detail response builds the
	 * rows.
	 */
	private View oldView,v_dot0, v_dot1, v_dot2, v_dot3, v_dot4, v_dot5, v_dot6,ll_bottom,ll_shop_goods_attr;
	private TextView tv_goods_name, tv_shop_price, tv_market_price,
			tv_goods_heji, tv_goods_kucun,tv_limit_money,tv_rest_time,tv_free;
	private ImageView iv_goods_detail_pics,image_red_parket,image_commission,iv_free;
	private BitmapManager bitmapManager;
	/**
	 * After the stock loop this holds the last Goods_Stock processed; it is read only to derive
	 * commission.
	 */
	private Goods_Stock goods_stock1;
	private TextView myshopping_goods_num;
	private Goods goods;
	/**
	 * Product name used as the share title; it stays null until the detail response arrives.
	 */
	private String goods_namewx;
	private LinearLayout ll_buynow;
	private CheckBox checkBox, collection;
	private MyAdapter myAdapter;
	private static final int THUMB_SIZE = 150;
	private Timer adTimer = null;
	/**
	 * Flipped on every stock option tap; shop_sure hides the spec panel afterwards only while it
	 * is true, so the panel closes on alternate taps.
	 */
	private boolean ischeckbox;
	private TextView tv_commission_description,tv_red_description;
	// 当前页面的可进行的分成类型
	private int commission = 0;
	/**
	 * Flash-sale mode from the is_limit extra. It changes where prices come from, hides the cart
	 * buttons, adds scare_buying_id to requests and selects SubmitOrdersActivity2 for buying.
	 */
	private boolean isLimit;
	/**
	 * Created on the main thread, so the countdown threads post their UI updates through it.
	 * Message 1 moves the first pager to currentitem.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				viewPager.setCurrentItem(currentitem);
				break;
			}
		}
	};
	/**
	 * Starts at -1 and is set by the bottom buttons: 0 for buy now, 1 for add to cart. While it is
	 * -1, shop_sure neither orders nor adds to the cart.
	 */
	private int type = -1;
	/**
	 * Holds -1 when the intent lacks the extra; then no request is made and the page keeps its
	 * empty layout.
	 */
	private int goods_id;
	/**
	 * descriptionIsVisible is true while the red-packet/commission description replaces the detail
	 * views; the back key closes that panel before leaving the activity.
	 */
	private boolean isVisible = false,descriptionIsVisible=false;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopdetail);
		
		ll_red_and_commission = (LinearLayout) findViewById(R.id.ll_use_redpaket_and_commission_container);
		ll_description = (LinearLayout) findViewById(R.id.ll_red_and_commi_description);
		ll_goods_details = (LinearLayout) findViewById(R.id.ll_goods_details_container);
		ll_close_description = (LinearLayout) findViewById(R.id.ll_close_description);
		collection = (CheckBox) findViewById(R.id.collection);
		collection.setOnClickListener(this);
		ll_red_title = (LinearLayout) findViewById(R.id.ll_red_title);
		ll_commission_title = (LinearLayout) findViewById(R.id.ll_commission_title);
		tv_red_description = (TextView) findViewById(R.id.tv_red_description);
		tv_commission_description = (TextView) findViewById(R.id.tv_commission_description);
		ll_bottom = findViewById(R.id.ll_bottom);
		iv_arrow = (ImageView)findViewById(R.id.iv_arrow_right);
		ll_time_limit_buy = (LinearLayout) findViewById(R.id.ll_limit_time_buy);
		tv_limit_money = (TextView)findViewById(R.id.tv_limit_money);
		tv_rest_time = (TextView)findViewById(R.id.tv_rest_time);
		iv_free = (ImageView)findViewById(R.id.image_free);
		tv_free = (TextView)findViewById(R.id.tv_free);
		bitmapManager = BitmapManager.getInstance();
		mInflater = getLayoutInflater();
		fl_ad = (FrameLayout) findViewById(R.id.fl_ad);
		WindowManager wm = this.getWindowManager();
		// Width in pixels is used for both sides, so the carousel frame is square, e.g. 1080 x
		// 1080 on a 1080-wide screen.
		int width = wm.getDefaultDisplay().getWidth();
		fl_ad.setLayoutParams(new LinearLayout.LayoutParams(width,width));
		viewPager = (ViewPager) findViewById(R.id.shop_ad_viewpager);
		viewPager2 = (ViewPager) findViewById(R.id.shop_ad_viewpager_detail);
		v_dot0 = findViewById(R.id.v_dot0);
		v_dot1 = findViewById(R.id.v_dot1);
		v_dot2 = findViewById(R.id.v_dot2);
		v_dot3 = findViewById(R.id.v_dot3);
		v_dot4 = findViewById(R.id.v_dot4);
		v_dot5 = findViewById(R.id.v_dot5);
		v_dot6 = findViewById(R.id.v_dot6);
		// A type extra of "hide" removes the bottom bar, so the page can only be viewed.
		if ("hide".equals(getIntent().getStringExtra("type"))) {
			ll_bottom.setVisibility(View.GONE);
		}
		isLimit = getIntent().getBooleanExtra("is_limit", false);
		// Flash-sale items cannot go to the cart; only buy now remains in the bottom bar.
		if (isLimit) {
			ll_time_limit_buy.setVisibility(View.VISIBLE);
			findViewById(R.id.add_shop_cart).setVisibility(View.GONE);
			findViewById(R.id.shop_cart).setVisibility(View.GONE);
		}
		Scare_Goods scare_goods = (Scare_Goods) getIntent().getSerializableExtra("scare_goods");
		goods_id = getIntent().getIntExtra("goods_id", -1);
		// The request is asynchronous and its result is handled on the main thread after onCreate
		// returns, so the views looked up below are set before the response handler uses them.
		// Without network, nothing is requested.
		if (goods_id != -1) {
			get_single_goods_info(goods_id);
		}
		tv_shop_price = (TextView) findViewById(R.id.shop_price);
		tv_market_price = (TextView) findViewById(R.id.market_price);
		// Draws the market price struck through, next to the selling price.
		tv_market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_goods_name = (TextView) findViewById(R.id.goods_name);
		tv_goods_heji = (TextView) findViewById(R.id.goods_heji);
		tv_goods_kucun = (TextView) findViewById(R.id.goods_kucun);
		ll_tv_canshu = (LinearLayout) findViewById(R.id.ll_tv_canshu);
		image_red_parket = (ImageView)findViewById(R.id.image_red_parket);
		image_commission = (ImageView)findViewById(R.id.image_commission);
		tv_red_parket = (TextView)findViewById(R.id.tv_red_parket);
		tv_red_commission = (TextView)findViewById(R.id.tv_red_commission);
		ll_shop_goods_attr = findViewById(R.id.ll_shop_goods_atrr);
		ll_red_and_commission.setOnClickListener(this);
		ll_close_description.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.shop_cart).setOnClickListener(this);
		ll_buynow = (LinearLayout)findViewById(R.id.shop_buynow);
		ll_buynow.setOnClickListener(this);
		// Buy now stays disabled until the detail response calls setBuyNowCanClick.
		setBuyNowCanNotClick();
		findViewById(R.id.add_shop_cart).setOnClickListener(this);
		findViewById(R.id.shop_goods_img_detail).setOnClickListener(this);
		findViewById(R.id.ll_hide).setOnClickListener(this);
		findViewById(R.id.shop_sure).setOnClickListener(this);
		findViewById(R.id.ll_bt_canshu).setOnClickListener(this);
		findViewById(R.id.bt_share).setOnClickListener(this);
		findViewById(R.id.bt_qq).setOnClickListener(this);
		findViewById(R.id.bt_qqf).setOnClickListener(this);
		findViewById(R.id.bt_weixin).setOnClickListener(this);
		findViewById(R.id.bt_weixinf).setOnClickListener(this);
		findViewById(R.id.share_hide).setOnClickListener(this);
		findViewById(R.id.bt_cancel).setOnClickListener(this);
		goods_img = (ImageView) findViewById(R.id.goods_img);
		goods_price = (TextView) findViewById(R.id.goods_price);
		ll_stock = (LinearLayout) findViewById(R.id.ll_stock);
		TextView myshopping_reduce = (TextView) findViewById(R.id.myshopping_reduce);
		myshopping_goods_num = (TextView) findViewById(R.id.myshopping_goods_num);
		TextView myshopping_increase = (TextView) findViewById(R.id.myshopping_increase);
		// Both quantity buttons carry the count view as their tag, so their listeners read and
		// write it through v.getTag().
		myshopping_reduce.setTag(myshopping_goods_num);
		myshopping_increase.setTag(myshopping_goods_num);
		myshopping_reduce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView goodsnum = (TextView) v.getTag();
				int num = Integer.parseInt(goodsnum.getText().toString());
				// The count never drops below 1: a count of 1 stays 1 and a count of 3 becomes 2.
				if (num <= 1) {
					num = 1;
				} else {
					num--;
				}
				goodsnum.setText("" + num);
				// With no stock option selected yet, only the count changes and the total is left
				// as it was.
				if (oldView == null) {
					return;
				}
				Double num1 = Double.parseDouble(((Goods_Stock) oldView.getTag()).getGoods_price());
				Double num2 = num * num1;
				// Rounds the product half-up to two places: 3 x 19.9 gives 59.699999999999996 as a
				// double, which becomes 59.7.
				BigDecimal b = new BigDecimal(num2);
				Double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
				tv_goods_heji.setText("合计:￥" + f1);
			}
		});
		myshopping_increase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView goodsnum = (TextView) v.getTag();
				int num = Integer.parseInt(goodsnum.getText().toString());
				// The per-user purchase limit comes from the launching intent; 0 or a missing
				// extra means no cap.
				int user_scare_buying_number = getIntent().getIntExtra("user_scare_buying_number", 0);
				if (isLimit) {
					if (user_scare_buying_number > 0) {
						// With a limit of 2, a count of 2 stays 2 and a toast shows the limit,
						// while a count of 1 becomes 2.
						if (num >= user_scare_buying_number) {
							num = user_scare_buying_number;
							Toast.makeText(ShopDetailActivity.this, "该商品限购数量为"+user_scare_buying_number, Toast.LENGTH_SHORT).show();
						} else {
							num ++;
						}
					} else {
						num ++;
					}
				} else {
					num ++;
				}
				goodsnum.setText("" + num);
				// As in the decrease handler, the total needs a selected stock option; otherwise
				// only the count is updated.
				if (oldView == null) {
					return;
				}
				Double num1 = Double
						.parseDouble(((Goods_Stock) oldView.getTag()).getGoods_price());
				Double num2 = num * num1;
				BigDecimal b = new BigDecimal(num2);
				double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
				tv_goods_heji.setText("合计:￥" + f1);
			}
		});
		// Default share link built from the sid string resource; getUrl replaces it once the
		// product has loaded.
		tUrl = "http://203.0.113.10/wx_html/index.php/Public/app_download/sid/" + getString(R.string.sid);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	private void startAD(String[] listUrl) {
		if (listUrl != null) {
			closeTimer();
			currentitem = 0;
			adTimer = new Timer();
			adTimer.schedule(new ScrollTask(), 5000, 5000);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * The back key first closes the full-screen pager if it is shown, then the description panel,
	 * and only otherwise falls through to the default behaviour.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ll_viewPager_container != null) {
				Log.d("onKeyDown", "isVisible:" + isVisible);
				if (isVisible) {
					ll_viewPager_container.setVisibility(View.GONE);
					isVisible = false;
					iv_goods_detail_pics
							.setScaleType(ScaleType.FIT_XY);
					return true;
				}
			}
		}
		// Consuming the event here keeps the activity open while the description panel is just
		// closed.
		if (keyCode == KeyEvent.KEYCODE_BACK && descriptionIsVisible) {
			setDescriptionGone();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Undoes the ll_use_redpaket_and_commission_container click by restoring the details and
	 * bottom bar, and clears the flag that onKeyDown checks.
	 */
	private void setDescriptionGone() {
		ll_close_description.setVisibility(View.GONE);
		ll_description.setVisibility(View.GONE);
		ll_goods_details.setVisibility(View.VISIBLE);
		ll_bottom.setVisibility(View.VISIBLE);
		descriptionIsVisible = false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_share:
			showShare();
			break;
		case R.id.shop_goods_img_detail:
			// Opens the web detail page only once the product has loaded. The query carries the
			// goods id, sid, the user's phone and the MD5 of the stored password.
			if (goods != null) {
				String pwd = null;
				try {
					pwd = MD5.getMD5(UserData.getInstance().getPassword());
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				}
				StringBuilder sBuilder = new StringBuilder();
				sBuilder.append("http://shop.example/wx_html/index.php/Public/good_info?")
				.append("goods_id=").append(goods_id)
				.append("&sid=").append(HttpRequest.sid)
				.append("&phone=").append(UserData.getInstance().getPhone())
				.append("&pwd=").append(pwd);
				Intent i2 = new Intent(this, WebViewForShopActivity.class);
				i2.putExtra("url", sBuilder.toString());
				startActivity(i2);
			}
			break;
		case R.id.ll_bt_canshu:
			// Toggles the parameter list between VISIBLE and INVISIBLE, which keeps its space in
			// the layout, and swaps the arrow icon to match.
			if (ll_tv_canshu.getVisibility() == View.VISIBLE) {
				ll_tv_canshu.setVisibility(View.INVISIBLE);
				iv_arrow.setImageDrawable(getResources().getDrawable(R.drawable.main_me_icon_next_backgroud));
			} else {
				ll_tv_canshu.setVisibility(View.VISIBLE);
				iv_arrow.setImageDrawable(getResources().getDrawable(R.drawable.image_arrow_right));
			}
			break;
		case R.id.collection:
			// Needs a selected stock option. The checkbox state after the tap decides between
			// adding and removing the favorite, and the request result then sets the checkbox
			// again.
			if (oldView != null) {
				Goods_Stock goods_stock1 = (Goods_Stock) oldView.getTag();
				if ((goods != null) && (goods_stock1 != null)) {
					String number1 = myshopping_goods_num.getText().toString().trim();
					Goods_cart goods_cart = new Goods_cart(goods.getGoods_id(), goods_stock1.getGoods_stock_id(), 
							goods_stock1.getGoods_stock_name(), goods.getGoods_name(), goods.getGoods_home_img(), goods_stock1.getGoods_price(), Integer.valueOf(number1));
					if (collection.isChecked()) {						
						get_user_store_goods(goods_cart);
					} else {
						cancel_user_store_goods(goods_cart);
					}
				}
			}
			break;
		// 使用分成
		case R.id.ll_use_redpaket_and_commission_container:
			// Swaps the detail content and bottom bar for the description panel and sets the flag
			// that lets the back key close it.
			ll_close_description.setVisibility(View.VISIBLE);
			ll_description.setVisibility(View.VISIBLE);
			ll_goods_details.setVisibility(View.GONE);
			ll_bottom.setVisibility(View.GONE);
			descriptionIsVisible = true;
			break;
		case R.id.ll_close_description:
			setDescriptionGone();
			break;
		case R.id.shop_cart:
			Intent intent1 = new Intent(this, MyShoppingCartActivity.class);
			startActivity(intent1);
			break;
		case R.id.shop_buynow:
			// Records which button opened the spec panel; shop_sure reads it to choose between
			// ordering and adding to the cart.
			type = 0;
			ll_shop_goods_attr.setVisibility(View.VISIBLE);
			
			break;
		case R.id.add_shop_cart:
			type = 1;
			ll_shop_goods_attr.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_hide:
			ll_shop_goods_attr.setVisibility(View.GONE);
			break;
		case R.id.shop_sure:
			try {
				// Any exception in this branch, including no selected option or a count that is
				// not a number, is swallowed, so the tap does nothing.
				Goods_Stock goods_stock = (Goods_Stock) oldView.getTag();
				if ((goods != null) && (goods_stock != null)) {
					String number = myshopping_goods_num.getText().toString()
							.trim();
					Goods_cart goods_cart = new Goods_cart(goods.getGoods_id(),
							goods_stock.getGoods_stock_id(),
							goods_stock.getGoods_stock_name(),
							goods.getGoods_name(), goods.getGoods_home_img(),
							goods_stock.getGoods_price(), Integer.valueOf(number));
					if (type == 1) {
						if (oldView != null) {
							// The quantity is checked against the selected option's goods_number
							// before anything is sent, e.g. 5 against a stock of 3 shows the
							// shortage dialog.
							if (Integer.valueOf(number) <= goods_stock
									.getGoods_number()) {
								get_shopping_cart(goods_cart);
							} else {
								CustomDialog dialog = new CustomDialog(this);
								dialog.setCancelable(true);
								dialog.setTitle("库存不足");
								dialog.setMessage("商品" + goods.getGoods_name()
										+ "库存为"
										+ goods_stock.getGoods_number()
										+ "请重新选择商品数量！");
								dialog.setCancelButton(R.string.com_cancel);
								dialog.setOtherButtons(new String[] { "确定" });
								// The listener takes no action for either button; the dialog only
								// informs the user.
								dialog.setListener(new ActionListener() {
									public void onClick(CustomDialog dialog,
											int buttonIndex) {
									}
								});
								dialog.show();
							}
						} else {
							showToast("请选择分类");
						}

					} else if (type == 0) {
						if (oldView != null) {
							if (Integer.valueOf(number) <= goods_stock
									.getGoods_number()) {
								Intent i;
								// Flash-sale orders go to a separate submit screen, and both
								// screens receive the same list extra.
								if (isLimit) {
									i = new Intent(this, SubmitOrdersActivity2.class);
								} else {
									i = new Intent(this, SubmitOrdersActivity.class);
								}
								ArrayList<Order_Goods> l = new ArrayList<Order_Goods>();
								// Builds a one-item order list, with the price parsed to double
								// and the option's red-packet flag included.
								Order_Goods og = new Order_Goods(goods.getGoods_id(),
										goods.getGoods_name(),
										goods.getGoods_home_img(),
										goods_stock.getGoods_stock_id(), Double.valueOf(goods_stock
												.getGoods_price()), Integer
												.valueOf(number), goods_stock.getGoods_stock_name(),goods_stock.getIs_use_red());
								// Outside flash sale this is 0, since the parser reads
								// scare_buying_id with a default of 0.
								og.setScare_buying_id(goods.getScare_buying_id());
								l.add(og);
								Log.e("商品数量", "listSize:" + l.size());
								i.putExtra("list", l);
								startActivity(i);
								Log.e("cccccc", "ccccccccc");
							} else {
								CustomDialog dialog = new CustomDialog(this);
								dialog.setCancelable(true);
								dialog.setTitle("库存不足");
								dialog.setMessage("商品" + goods.getGoods_name()
										+ "库存为"
										+ goods_stock.getGoods_number()
										+ "请重新选择商品数量！");
								dialog.setCancelButton(R.string.com_cancel);
								dialog.setOtherButtons(new String[] { "确定" });
								dialog.setListener(new ActionListener() {
									public void onClick(CustomDialog dialog,
											int buttonIndex) {
									}
								});
								dialog.show();
							}
						} else {
							showToast("请选择分类");
						}
					}
					// Hides the spec panel only while ischeckbox is true after the last option
					// tap.
					if (ischeckbox) {
						ll_shop_goods_attr.setVisibility(View.GONE);
					}
				}
				
			} catch (Exception e) {
			}
			break;
		}
	}
	
	// 商品链接
	String tUrl = "";
	
	/**
	 * Builds the share link from the sid and shop_id resources, the user id, goods_id and the
	 * product name. It reads goods, so it is called only from the detail response handler.
	 */
	private void getUrl() {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("http://shop.example/wx_html/index.php/Shop/index?");
		sBuilder.append("sid=").append(getString(R.string.sid));
		sBuilder.append("&MerchantID=").append(getString(R.string.sid));
		sBuilder.append("&shop_id=").append(getString(R.string.shop_id)).append("&belroro_id=").append(UserData.getInstance().getBelroro_id());
		sBuilder.append("&goods_id=").append(goods_id);
		sBuilder.append("&go=good_detail&title=").append(goods.getGoods_name());
		
		tUrl = sBuilder.toString();
	}
	/**
	 * Shares through OnekeyShare with tUrl as title link, link and site link. Before the product
	 * loads, the title is null and no image is attached.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(goods_namewx);
		oks.setTitleUrl(tUrl);
		// text是分享文本
		if ((goods != null)) {
			oks.setText(getString(R.string.send_text_default1));
			oks.setImageUrl("http://shop.example/wx3/Public/Uploads/" + goods.getGoods_home_img());
		} else {
			oks.setText(getString(R.string.send_text_default1));
		}
		// 分享的链接
		oks.setUrl(tUrl);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(tUrl);

		// 启动分享GUI
		oks.show(this);
	}

	// 初始化图片与标题
	private void initViewPager(String[] adImageUrl) {
		// Each call starts a new page list and dot list, so the pager is rebuilt from the given
		// image names.
		imageViews = new ArrayList<View>();
		dots = new ArrayList<View>();
		for (int index = 0; index < adImageUrl.length; index++) {
			String url = adImageUrl[index];
			View imageView = mInflater.inflate(R.layout.image_ad_item, null);
			ImageView img = (ImageView) imageView.findViewById(R.id.img);
			// After the loop this points at the last page's image, which onKeyDown resets to
			// FIT_XY.
			iv_goods_detail_pics = img;
			// Image names are relative, so the upload path prefix is prepended before loading.
			bitmapManager.loadBitmap("http://shop.example/wx3/Public/Uploads/" + url, img);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			imageViews.add(imageView);
			// Only seven dot views exist, so images beyond the seventh get pages but no dot.
			switch (index) {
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
		// A single image hides its only dot. With several images, the first dot starts highlighted
		// and the others plain.
		if (adImageUrl.length <= 1) {
			v_dot0.setVisibility(View.GONE);
		} else {
			for (int i = 0; i < dots.size(); i++) {
				if (i == 0) {
					dots.get(i).setBackgroundResource(R.drawable.sliderhover);
				} else {
					dots.get(i).setBackgroundResource(R.drawable.slider);
				}
			}
		}
		// Both pagers use this adapter; their listeners each update currentitem and the shared dot
		// list.
		myAdapter = new MyAdapter();
		viewPager.setAdapter(myAdapter);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		viewPager2.setAdapter(myAdapter);
		viewPager2.setOnPageChangeListener(new MyPageChangeListener());
	}

	// 定义ViewPager适配器
	private class MyAdapter extends PagerAdapter {

		/**
		 * The page count follows imageViews, which initViewPager fills before setting the adapter.
		 */
		@Override
		public int getCount() {
			return imageViews.size();
		}

		/**
		 * Pages are pre-inflated views. The view itself is returned as the key, which
		 * isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		/**
		 * Detaches the page view; the view stays in imageViews for reuse.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	// 定义ViewPager页面改变的监听器
	private class MyPageChangeListener implements OnPageChangeListener {
		/**
		 * Index of the dot currently highlighted, kept per listener instance.
		 */
		private int oldPos = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) { // pos是当前页面的索引号
			currentitem = pos; // 将当前索引存放到成员变量中
			// Pages past the seventh have no dot, so only currentitem is updated for them.
			if (pos >= dots.size()) {
				return;
			}
			dots.get(oldPos).setBackgroundResource(R.drawable.slider);
			dots.get(pos).setBackgroundResource(R.drawable.sliderhover);
			oldPos = pos;
		}
	}

	// 定义支持自动切换标题的Task
	private class ScrollTask extends TimerTask {
		@Override
		public void run() {
			if (imageViews != null && imageViews.size() > 0) {
				currentitem = (currentitem + 1) % imageViews.size();
				handler.sendEmptyMessage(1);
			}
		}
	}

	private void closeTimer() {
		if (adTimer != null) {
			adTimer.cancel();
			adTimer = null;
		}
	}
	
	/**
	 * Fetches product detail and builds the whole page from it. Without network it does nothing
	 * and the page stays empty.
	 */
	private void get_single_goods_info(final int goods_id) {
		if (SysTool.isNetworkAvailable()) {
			new AsyncTask<Object, String, JSONObject>() {
				@Override
				protected void onPreExecute() {
					// Blocks with a progress dialog until onPostExecute dismisses it.
					showProgressDialog2("正在加载商品信息");
				}

				@Override
				protected JSONObject doInBackground(Object... params) {
					ContentValues values = new ContentValues();
					values.put("belroro_id", UserData.getInstance().getBelroro_id());
					values.put("goods_id", goods_id);
					// Flash-sale requests also send the scare_buying_id extra, which defaults to
					// 0.
					if (isLimit) {
						values.put("scare_buying_id", getIntent().getIntExtra("scare_buying_id", 0));
					}
					return HttpRequest.requestAction2("get_single_goods_info", values);
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					dismissProgressDialog();
					if (result != null) {
						// A missing error key counts as a failure.
						int error = 1;
						String reason = null;
						try {
							if (result.isNull("error")) {
								error = 1;
							} else {
								error = result.getInt("error");
							}
							if (error == 0) {
								System.out.println("result=" + result.toString());
								JSONObject data = result.isNull("data") ? null : result
										.getJSONObject("data");
								// The overload below parses the data object; in flash-sale mode it
								// takes its prices from intent extras.
								Goods_Detail goods_Detail = get_single_goods_info(data);
								goods = goods_Detail.getGoods();
								// Starts the favorite-state query, whose result later sets the
								// collection checkbox.
								check_user_store_goods(goods.getGoods_id());
								getUrl();
								initViewPager(goods.getGoods_icarousel_img());
								tv_goods_name.setText(goods.getGoods_name());
								goods_namewx = goods.getGoods_name();
								setBuyNowCanClick();
								// An is_post extra shows the market price as the only price and
								// skips the flash-sale display.
								if (getIntent().getBooleanExtra("is_post", false)) {
									tv_shop_price.setText("￥" + goods.getMarket_price());
								} else {
									if (isLimit) {
										tv_shop_price.setText("抢购价：￥" + goods.getShop_price());
										// Saved amount is market minus sale price, rounded half-up
										// to two places, e.g. 99 - 59.9 = 39.099999999999994,
										// shown as 39.1.
										double limitMoney = Double.valueOf(goods.getMarket_price())
												- Double.valueOf(goods.getShop_price());
										BigDecimal bd = new BigDecimal(limitMoney);
										double limitMoney2 = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
										tv_limit_money.setText("已省" + limitMoney2 + "元");
										
										// 判断抢光
										long begin_time = getIntent().getLongExtra("begin_time", 0) * 1000;
										// The begin and end extras are in seconds; multiplying by
										// 1000 makes them comparable with currentTimeMillis.
										final long end_time = getIntent().getLongExtra("end_time", 0) * 1000;
										long current_time = System.currentTimeMillis();
										final int goods_number = getIntent().getIntExtra("goods_number", 0);
										Log.e("", "库存goods_number="+goods_number);
										// With pattern yy-MM-dd HH:mm:ss, substring(0, 8) is the
										// yy-MM-dd part and substring(9) is HH:mm:ss.
										final String begin_time_str = getFormatedTime("yy-MM-dd HH:mm:ss", begin_time);
										final String end_time_str = getFormatedTime("yy-MM-dd HH:mm:ss", end_time);
										final String current_time_str = getFormatedTime("yy-MM-dd HH:mm:ss", current_time);
										final String ymd_begin;
										final String hms_begin;
										final String ymd_end;
										final String hms_end;
										final String ymd_cu;
										final String hms_cu;
										ymd_begin = begin_time_str.substring(0, 8);
										hms_begin = begin_time_str.substring(9);
										ymd_end = end_time_str.substring(0, 8);
										hms_end = end_time_str.substring(9);
										ymd_cu = current_time_str.substring(0, 8);
										hms_cu = current_time_str.substring(9);
										// While the sale is running, a thread ticks every second
										// until the stock is zero, stop is set or the end time
										// passes.
										if (begin_time < current_time && end_time > current_time ) {
											new Thread(){
												public void run() {
													// When goods_number is 0 the loop never runs, and
													// the sold-out text below is shown instead.
													while ((goods_number > 0) && (!stop)) {
														try {
															Thread.sleep(1000);
														} catch (InterruptedException e) {
															e.printStackTrace();
														}
														handler.post(new Runnable() {
															@Override
															public void run() {
																// Remaining milliseconds are split into whole days,
																// hours, minutes and seconds. For example 90061000
																// gives 1 day, 1 hour, 1 minute and 1 second, and
																// days are folded into hours, showing 25小时01分01秒.
																long time = (end_time) - System.currentTimeMillis();
																// 计算差多少天
																long days = time / (1000 * 60 * 60 * 24);
																// 计算差多少小时
																long hour = time % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
																// 计算差多少分钟
																long minutes = time % (1000 * 60 * 60) / (1000 * 60);
																// 计算差多少秒
																long seconds = time % (1000 * 60) / 1000;
																String dayStr = days + "天";
																long allHours = days * 24 + hour;
																String hourStr;
																if (allHours <= 9) {
																	hourStr = "0" + allHours;
																} else {
																	hourStr = "" +allHours;
																}
																String minuStr, secondStr;
																if (minutes <= 9) {
																	minuStr = "0" + minutes;
																} else {
																	minuStr = "" + minutes;
																}
																if (seconds <= 9) {
																	secondStr = "0" + seconds;
																} else {
																	secondStr = "" + seconds;
																}
																tv_rest_time.setText("还剩下" + hourStr + "小时" + minuStr + "分" + secondStr + "秒");
															}
														});
														// Once the end time has passed, buy now is disabled
														// on the main thread and the loop exits.
														if ((end_time) - System.currentTimeMillis() <= 0) {
															// 在主线程中更新按钮
															handler.post(new Runnable() {
																@Override
																public void run() {
																	setBuyNowCanNotClick();
																}
															});
															break;
														}
													}
												};
											}.start();
											// Stock of zero shows the sold-out text at once and
											// keeps buy now disabled.
											if (goods_number == 0) {
												setBuyNowCanNotClick();
												tv_rest_time.setText("该商品已被抢光");
											}
										} else {
											// Outside the sale window buy now is disabled. If the
											// start is less than 300000 ms (five minutes) away, a
											// thread polls every second and enables buy now on the
											// main thread at the start time.
											setBuyNowCanNotClick();
											if (begin_time > current_time && begin_time - current_time < 300000) {
												new Thread() {
													public void run() {
														while (!stop) {
															try {
																Thread.sleep(1000);
															} catch (InterruptedException e) {
																e.printStackTrace();
															}
															if (begin_time <= System.currentTimeMillis()) {
																handler.post(new Runnable() {																	
																	@Override
																	public void run() {
																		setBuyNowCanClick();																		
																	}
																});
																break;
															} 
														}
													};
												}.start();
											}
											// For a future start, a start date equal to today's
											// yy-MM-dd shows the start hour and minute; any other
											// date shows month and day.
											if (begin_time > current_time) {
												if (ymd_begin.equals(ymd_cu)) {
													String hourStr = hms_begin.substring(0, 2);
													String minuStr = hms_begin.substring(3, 5);
													tv_rest_time.setText("今天 " + hourStr + ":" + minuStr + " 准时开抢");
												} else {
													// Within yy-MM-dd, substring(3, 5) is MM and
													// substring(6, 8) is dd.
													String monthStr = ymd_begin.substring(3, 5);
													String dayStr = ymd_begin.substring(6, 8);
													tv_rest_time.setText(monthStr + "月" + dayStr + "日将开抢");
												}
											} else {
												// Here the start is not after now. An end before now
												// shows the sale as over; the remaining cases, where
												// start or end equals now, show the sold-out text.
												if (end_time < current_time) {
													tv_rest_time.setText("抢购活动已结束");
												} else {									
													tv_rest_time.setText("该商品已被抢光");
												}
											}
										}
									} else {
										tv_shop_price.setText("￥" + goods.getShop_price());
									}
								}
								// Shown in every mode; in flash-sale mode this market price comes
								// from the goods_price extra.
								tv_market_price.setText("原价:￥" + goods.getMarket_price());
								List<Goods_Attr> attrList = goods_Detail.getAttrsList();
								if (attrList != null) {
									// Clearing first keeps the parameter list from holding rows of
									// an earlier load.
									ll_tv_canshu.removeAllViews();
									for (int i = 0; i < attrList.size(); i++) {
										View view = View.inflate(ShopDetailActivity.this, R.layout.canshu_item, null);
										Goods_Attr goods_Attr = attrList.get(i);
										TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
										tv_name.setText(goods_Attr.getAttr_name());
										TextView tv_value = (TextView)view.findViewById(R.id.tv_value);
										tv_value.setText(goods_Attr.getAttr_value());
										ll_tv_canshu.addView(view);
									}
								}
								// The home image is shown in the spec panel header.
								bitmapManager.loadBitmap("http://shop.example/wx3/Public/Uploads/" + goods.getGoods_home_img(), goods_img);
								List<Goods_Stock> stockList = goods_Detail.getStockList();
								if (stockList.size() > 0) {
									for (int i = 0; i < stockList.size(); i++) {
										final Goods_Stock goods_stock = stockList.get(i);
										View v = mInflater.inflate(R.layout.checkbox_item, null);
										v.setTag(goods_stock);
										checkBox = (CheckBox) v.findViewById(R.id.checkbox);
										checkBox.setText(goods_stock.getGoods_stock_name() + "  " + goods_stock.getGoods_price());
										// The first option is preselected: it becomes oldView, is
										// checked, and sets the price, the total for the current
										// count and the stock text.
										if (i == 0) {
											oldView = v;
											oldView.setTag(goods_stock);
											goods_price.setText("￥" + goods_stock.getGoods_price());
											checkBox.setChecked(true);
											Double num = Double.parseDouble(goods_stock.getGoods_price());
											Double num1 = Double.parseDouble(myshopping_goods_num.getText().toString());
											Double num2 = num * num1;
											BigDecimal b = new BigDecimal(num2);
											double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
											tv_goods_heji.setText("合计:￥" + f1);
											tv_goods_kucun.setText("库存:" + goods_stock.getGoods_number());
										}
										// Tapping an option makes it oldView, flips ischeckbox,
										// and recomputes price, total and stock for the current
										// count.
										v.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Goods_Stock goods_stock = (Goods_Stock) v.getTag();
												// With a single option the else branch reselects it
												// without unchecking the previous view.
												if (oldView != null
														&& stockList.size() != 1) {
													((CheckBox) oldView).setChecked(false);
													oldView = v;
													oldView.setTag(goods_stock);
													goods_price.setText("￥" + goods_stock.getGoods_price());
													tv_goods_heji.setVisibility(View.VISIBLE);
													tv_goods_kucun.setVisibility(View.VISIBLE);
													ischeckbox = ischeckbox ? false : true;
													Double num = Double.parseDouble(goods_stock.getGoods_price());
													Double num1 = Double.parseDouble(myshopping_goods_num.getText().toString());
													Double num2 = num * num1;
													BigDecimal b = new BigDecimal(num2);
													double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
													tv_goods_heji.setText("合计:￥" + f1);
													tv_goods_kucun.setText("库存:" + goods_stock.getGoods_number());
												} else {
													oldView = v;
													oldView.setTag(goods_stock);
													goods_price.setText("￥" + goods_stock.getGoods_price());
													ischeckbox = !ischeckbox;
													Double num = Double.parseDouble(goods_stock.getGoods_price());
													Double num1 = Double.parseDouble(myshopping_goods_num.getText().toString());
													Double num2 = num * num1;
													BigDecimal b = new BigDecimal(num2);
													double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
													tv_goods_heji.setText("合计:￥" + f1);
													tv_goods_kucun.setText("库存:" + goods_stock.getGoods_number());
												}
											}
										});
										ll_stock.addView(v);
										goods_stock1 = goods_stock;
										// Per option: divide gives 1, red packet gives 2, both
										// gives 3, and an option with neither leaves the value
										// unchanged, so the last option with any flag decides. For
										// example, options with both flags then divide only end at
										// 1.
										if (goods_stock1.getDivide() != 0) {
											commission = 1;
										}
										if (goods_stock1.getIs_use_red() != 0) {
											commission = 2;
										}
										if (goods_stock1.getDivide() !=0 
												&& goods_stock1.getIs_use_red() != 0) {
											commission = 3;
										}
									}
									image_red_parket = (ImageView)findViewById(R.id.image_red_parket);
									image_commission = (ImageView)findViewById(R.id.image_commission);
									tv_red_parket = (TextView)findViewById(R.id.tv_red_parket);
									tv_red_commission = (TextView)findViewById(R.id.tv_red_commission);
									String is_postage = goods.getIs_postage();
									// is_post forces commission 0 and postage "0", so case 0 hides
									// the whole bar.
									if (getIntent().getBooleanExtra("is_post", false)) {
										commission = 0;
										is_postage = "0";
									}
									// 0 shows the bar only for free shipping, as a non-clickable
									// badge. 1 hides the red-packet parts, 2 hides the commission
									// parts, and 3 shows both. Cases 1 to 3 also add the
									// free-shipping badge when postage is not "0".
									switch (commission) {
									case 0:
										if ("0".equals(is_postage)) {
											ll_red_and_commission.setVisibility(View.GONE);
										} else {
											ll_red_and_commission.setVisibility(View.VISIBLE);
											ll_red_and_commission.setClickable(false);
											iv_free.setVisibility(View.VISIBLE);
											tv_free.setVisibility(View.VISIBLE);
											image_red_parket.setVisibility(View.GONE);
											tv_red_parket.setVisibility(View.GONE);
											image_commission.setVisibility(View.GONE);
											tv_red_commission.setVisibility(View.GONE);
										}
										break;
									case 1:
										ll_red_and_commission.setVisibility(View.VISIBLE);
										image_red_parket.setVisibility(View.GONE);
										tv_red_parket.setVisibility(View.GONE);
										if (!"0".equals(is_postage)) {
											iv_free.setVisibility(View.VISIBLE);
											tv_free.setVisibility(View.VISIBLE);
										}
										ll_red_title.setVisibility(View.GONE);
										tv_red_description.setVisibility(View.GONE);
										break;
									case 2:
										ll_red_and_commission.setVisibility(View.VISIBLE);
										image_commission.setVisibility(View.GONE);
										tv_red_commission.setVisibility(View.GONE);
										if (!"0".equals(is_postage)) {
											iv_free.setVisibility(View.VISIBLE);
											tv_free.setVisibility(View.VISIBLE);
										}
										ll_commission_title.setVisibility(View.GONE);
										tv_commission_description.setVisibility(View.GONE);
										break;
									case 3:
										ll_red_and_commission.setVisibility(View.VISIBLE);
										if (!"0".equals(is_postage)) {																				
											iv_free.setVisibility(View.VISIBLE);
											tv_free.setVisibility(View.VISIBLE);
										}
										break;
									}
								}
							} else {
								// On a server error, msg becomes the toast text.
								if (result.isNull("msg")) {
									reason = null;
								} else {
									reason = result.getString("msg");
								}
							}
						} catch (Exception e) {
							// Any parsing or display failure becomes a generic connection-failure
							// toast.
							reason = "网络连接失败";
							e.printStackTrace();
						}
						// A toast appears only on failure with a reason; a server error without
						// msg shows nothing.
						if ((reason != null) && (error != 0)) {
							showToast(reason);
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * Maps the data object to Goods_Detail. In flash-sale mode the shop and market prices come
	 * from the scare_buying_price and goods_price extras instead of the JSON.
	 */
	private Goods_Detail get_single_goods_info(JSONObject data) throws JSONException {
		JSONObject goodsJson = data.getJSONObject("goods");
		Goods_Detail goods_Detail = new Goods_Detail();
		Goods goods = new Goods();
		String goods_name = goodsJson.getString("goods_name");
		goods.setGoods_name(goods_name);
		String goods_home_img = goodsJson.getString("goods_home_img");
		goods.setGoods_home_img(goods_home_img);
		String shop_price;
		if (isLimit) {
			shop_price = getIntent().getStringExtra("scare_buying_price");
		} else {
			shop_price = goodsJson.getString("shop_price");
		}
		goods.setShop_price(shop_price);
		String market_price;
		if (isLimit) {
			market_price = getIntent().getStringExtra("goods_price");
		} else {
			market_price = goodsJson.getString("market_price");
		}
		goods.setMarket_price(market_price);
		String meterage_name = goodsJson.getString("meterage_name");
		goods.setMeterage(meterage_name);
		String goods_icarousel_img = goodsJson.getString("goods_icarousel_img");
		int goods_id = goodsJson.getInt("goods_id");
		goods.setGoods_id(goods_id);
		// A missing is_postage becomes "0", which means no free-shipping badge.
		goods.setIs_postage(goodsJson.isNull("is_postage") ? "0" : goodsJson.getString("is_postage"));
		// The carousel string is split on commas, e.g. "a.jpg,b.jpg" gives two pages.
		String[] strs = goods_icarousel_img.split(",");
		goods.setGoods_icarousel_img(strs);
		int scare_buying_id = getIntent().getIntExtra("scare_buying_id", 0);
		goods.setScare_buying_id(scare_buying_id);
		goods_Detail.setGoods(goods);
		// Stock and attr lists are parsed with fastjson and set only when they hold at least one
		// entry.
		List<Goods_Stock> stockList = JSON.parseArray(data.getString("stock"), Goods_Stock.class);
		if ((stockList != null) && (stockList.size() > 0)) {
			goods_Detail.setStockList(stockList);
		}
		List<Goods_Attr> attrList = JSON.parseArray(data.getString("attr"), Goods_Attr.class);
		if (attrList != null && attrList.size() > 0) {
			goods_Detail.setAttrsList(attrList);
		}
		return goods_Detail;
	}
	
	/**
	 * Sends the selected item to the cart with type 1. On success it stores the returned cart id
	 * (-1 when data is null) and opens the cart screen with the item.
	 */
	private void get_shopping_cart(final Goods_cart goods_cart) {
		if (SysTool.isNetworkAvailable()) {
			new AsyncTask<Object, String, JSONObject>() {
				@Override
				protected void onPreExecute() {

				}

				@Override
				protected JSONObject doInBackground(Object... params) {
					ContentValues values = new ContentValues();
					values.put("belroro_id", UserData.getInstance().getBelroro_id());
					values.put("type", "1");
					values.put("goods_id", goods_cart.getGoods_id());
					values.put("goods_stock_id", goods_cart.getGoods_stock_id());
					values.put("goods_stock_name", goods_cart.getGoods_stock_name());
					values.put("goods_name", goods_cart.getGoods_name());
					values.put("goods_img", goods_cart.getGoods_img());
					values.put("goods_price", goods_cart.getGoods_price());
					values.put("goods_number", goods_cart.getGoods_number());
					return HttpRequest.requestAction2("get_shopping_cart", values);
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					if (result != null) {
						int error = 1;
						String reason = null;
						try {
							if (result.isNull("error")) {
								error = 1;
							} else {
								error = result.getInt("error");
							}
							if (error == 0) {
								int i = result.isNull("data") ? -1 : result.getInt("data");
								goods_cart.setCart_id(i);
								Intent intent1 = new Intent(ShopDetailActivity.this, MyShoppingCartActivity.class);
								intent1.putExtra("goods_cart", goods_cart);
								startActivity(intent1);
								System.out.println("data:" + result.toString());
							} else {
								if (result.isNull("msg")) {
									reason = null;
								} else {
									reason = result.getString("msg");
								}
								// On failure a dialog shows the server's msg.
								CustomDialog dialog = new CustomDialog(ShopDetailActivity.this);
								dialog.setCancelable(true);
								dialog.setTitle("添加购物车失败！");
								dialog.setMessage(reason);
								dialog.setCancelButton(R.string.com_cancel);
								dialog.setOtherButtons(new String[] { "确定" });
								dialog.setListener(new ActionListener() {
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
			}.execute();
		}
	}
	
	/**
	 * Adds the product to favorites with type 1. Flash-sale items send the sale id with stock id
	 * "0", and other items send the stock id with sale id "0".
	 */
	private void get_user_store_goods(final Goods_cart goods_cart) {
		if (SysTool.isNetworkAvailable()) {
			new AsyncTask<Object, String, JSONObject>() {
				@Override
				protected void onPreExecute() {

				}

				@Override
				protected JSONObject doInBackground(Object... params) {
					ContentValues values = new ContentValues();
					values.put("belroro_id", UserData.getInstance().getBelroro_id());
					values.put("type", "1");
					values.put("goods_id", goods_cart.getGoods_id());
					if (isLimit) {
						values.put("scare_buying_id", goods.getScare_buying_id());
						values.put("goods_stock_id", "0");
					} else {
						values.put("scare_buying_id", "0");
						values.put("goods_stock_id", goods_cart.getGoods_stock_id());
					}
					return HttpRequest.requestAction2("user_store_goods", values);
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					if (result != null) {
						int error = 1;
						String reason = null;
						try {
							if (result.isNull("error")) {
								error = 1;
							} else {
								error = result.getInt("error");
							}
							// The checkbox is set from the outcome: checked on success, unchecked
							// on failure.
							if (error == 0) {
								collection.setChecked(true);
							} else {
								collection.setChecked(false);
							}
						} catch (Exception e) {
							reason = "网络连接失败";
							e.printStackTrace();
						}
					}
				}
			}.execute();
		}
	}
	
	/**
	 * Removes the favorite with type 4 by goods id only. Success leaves the checkbox unchecked,
	 * and failure checks it again.
	 */
	private void cancel_user_store_goods(final Goods_cart goods_cart) {
		if (SysTool.isNetworkAvailable()) {
			new AsyncTask<Object, String, JSONObject>() {
				@Override
				protected void onPreExecute() {

				}

				@Override
				protected JSONObject doInBackground(Object... params) {
					ContentValues values = new ContentValues();
					values.put("belroro_id", UserData.getInstance().getBelroro_id());
					values.put("type", "4");
					values.put("goods_id", goods_cart.getGoods_id());
					return HttpRequest.requestAction2("user_store_goods", values);
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					if (result != null) {
						int error = 1;
						String reason = null;
						try {
							if (result.isNull("error")) {
								error = 1;
							} else {
								error = result.getInt("error");
							}
							if (error == 0) {
								collection.setChecked(false);
							} else {
								collection.setChecked(true);
							}
						} catch (Exception e) {
							reason = "网络连接失败";
							e.printStackTrace();
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * Queries favorite state with type 5; an error of 0 means the product is already a favorite,
	 * so the checkbox is checked.
	 */
	private void check_user_store_goods(final int goods_id) {
		if (SysTool.isNetworkAvailable()) {
			new AsyncTask<Object, String, JSONObject>() {
				@Override
				protected void onPreExecute() {

				}

				@Override
				protected JSONObject doInBackground(Object... params) {
					ContentValues values = new ContentValues();
					values.put("belroro_id", UserData.getInstance().getBelroro_id());
					values.put("type", "5");
					values.put("goods_id", goods_id+"");
					return HttpRequest.requestAction2("user_store_goods", values);
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					if (result != null) {
						int error = 1;
						String reason = null;
						try {
							if (result.isNull("error")) {
								error = 1;
							} else {
								error = result.getInt("error");
							}
							if (error == 0) {
								collection.setChecked(true);
							} else {
								collection.setChecked(false);
							}
						} catch (Exception e) {
							reason = "网络连接失败";
							e.printStackTrace();
						}
					}
				}
			}.execute();
		}
	}
	
	/**
	 * Formats a millisecond time with the given pattern in the device's default time zone and
	 * locale.
	 */
	private String getFormatedTime(String pattern, long time) {
		SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
		sdf.applyPattern(pattern);
		Date date = new Date(time);
		return sdf.format(date);
	}
	
	/**
	 * Set in onDestroy. Both countdown loops check it each pass, so their threads end within about
	 * one sleep after the activity is gone.
	 */
	private boolean stop = false;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Makes the countdown threads stop posting to this activity's views.
		stop = true;
	}
	
	/**
	 * Applies the disabled background color and blocks clicks on buy now.
	 */
	private void setBuyNowCanNotClick() {
		ll_buynow.setBackgroundColor(0xff9b9b9b);
		ll_buynow.setClickable(false);
		ll_buynow.setEnabled(false);
	}
	
	/**
	 * Applies the enabled background color and allows clicks on buy now again.
	 */
	private void setBuyNowCanClick() {
		ll_buynow.setBackgroundColor(0xffff9c00);
		ll_buynow.setClickable(true);
		ll_buynow.setEnabled(true);
	}
}
