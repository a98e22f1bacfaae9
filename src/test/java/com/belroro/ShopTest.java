package com.belroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belroro.activity.AboutSellerActivity;
import com.belroro.activity.BalanceActivity;
import com.belroro.activity.CategoryActivity;
import com.belroro.activity.GoodsListActivity;
import com.belroro.activity.LoginActivity;
import com.belroro.activity.LotteryShakeActivity;
import com.belroro.activity.MainActivity;
import com.belroro.activity.MerchantsActivity;
import com.belroro.activity.MessageActivity;
import com.belroro.activity.MyBonusActivity;
import com.belroro.activity.MyOrderActivity;
import com.belroro.activity.MyRedPacketActivity;
import com.belroro.activity.MyShoppingCartActivity;
import com.belroro.activity.RechargeActivity;
import com.belroro.activity.Select_the_addressActivity2;
import com.belroro.activity.ShopDetailActivity2;
import com.belroro.activity.ShopDetailActivity3;
import com.belroro.activity.ShopDetailActivity;
import com.belroro.activity.ShopGoodsDetailActivity;
import com.belroro.activity.SignInActivity;
import com.belroro.activity.TimeLimitBuyActivity;
import com.belroro.activity.WebViewForShopActivity;
import com.belroro.activity.WebViewForShopWithTitleActivity;
import com.belroro.data.UserData;
import com.belroro.fragment.DiscoverFragment2;
import com.belroro.fragment.Main_Me2;
import com.belroro.fragment.ShopFragment2;
import com.belroro.fragment.ShopFragment;
import com.belroro.request.HttpRequest;
import com.belroro.utils.MD5;

import backend.Backend;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Shop tab (ShopFragment2) and the older shop variants, against the stand-in backend. */
public class ShopTest extends AppTest {

	/** Shows the fragment in MainActivity's container, as a tab is shown. */
	private static MainActivity host(Fragment f) {
		MainActivity main = start(MainActivity.class);
		// executePendingTransactions runs the commit now, so getView() is non-null as soon as this
		// returns.
		main.getSupportFragmentManager().beginTransaction().add(R.id.fl_container, f).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		return main;
	}

	@Test
	public void olderShopTabLoadsTheUsersMallHomePage() throws Exception {
		loggedIn();
		ShopFragment tab = new ShopFragment();
		host(tab);
		final WebView web = (WebView) tab.getView().findViewById(R.id.webView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The URL is built once user data has loaded, so the test waits for any URL before
				// checking it.
				return shadowOf(web).getLastLoadedUrl() != null;
			}
		});
		String url = shadowOf(web).getLastLoadedUrl();
		// The URL carries the shop's sid, shop_id and area_id, and ends with the user's
		// belroro_id.
		assertTrue(url, url.startsWith("http://shop.example/wx_html/index.php/Shop/index?sid=10257&shop_id=1&area_id=1"));
		assertTrue(url, url.endsWith("&belroro_id=10001"));
	}

	@Test
	public void goodsDescriptionOfAnUnknownGoodShowsTheServersMessage() throws Exception {
		loggedIn();
		ShopGoodsDetailActivity a = start(ShopGoodsDetailActivity.class,
				new Intent().putExtra("goods_id", 99).putExtra("goods_name", "坚果礼盒"));
		assertEquals("坚果礼盒", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		waitForToast("商品不存在");
	}

	@Test
	public void aboutSellerShowsTheSellersTextAndPictures() throws Exception {
		loggedIn();
		final AboutSellerActivity a = start(AboutSellerActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) a.findViewById(R.id.content)).length() > 0;
			}
		});
		assertTrue(((TextView) a.findViewById(R.id.content)).getText().toString().startsWith("贝乐通商城："));
		assertEquals(2, ((ViewPager) a.findViewById(R.id.shop_ad_viewpager)).getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.v_dot1).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.v_dot2).getVisibility());
	}

	@Test
	public void merchantsOfEveryCityThenOfThePickedCity() throws Exception {
		loggedIn();
		start(MainActivity.class);
		// MainActivity stores the located area name in the "area" preferences. The merchants
		// screen reads it, so the test waits for it before starting that screen.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return RuntimeEnvironment.getApplication().getSharedPreferences("area", Context.MODE_PRIVATE)
						.getString("name", "").contains("广州市");
			}
		});
		MerchantsActivity merchants = start(MerchantsActivity.class);
		final GridView grid = (GridView) merchants.findViewById(R.id.gridarea);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Three merchants are expected before a city is picked.
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
			}
		});

		click(merchants, R.id.ll_exchange_city);
		Intent picker = shadowOf(merchants).getNextStartedActivity();
		Select_the_addressActivity2 select = start(Select_the_addressActivity2.class, picker);
		ListView provinces = (ListView) select.findViewById(R.id.listAddress);
		// The first province is picked, then its second city, whose municipality_id is "5".
		provinces.performItemClick(provinces.getAdapter().getView(0, null, provinces), 0, 0);
		ListView cities = (ListView) select.findViewById(R.id.listAddress1);
		assertEquals(2, cities.getAdapter().getCount());
		cities.performItemClick(cities.getAdapter().getView(1, null, cities), 1, 1);
		assertEquals("5", shadowOf(select).getResultIntent().getStringExtra("municipality_id"));
		// Robolectric does not deliver activity results itself, so the picker's result is handed
		// back to the merchants screen here.
		shadowOf(merchants).receiveResult(picker, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("广州市", ((TextView) merchants.findViewById(R.id.TV_current_city)).getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 2;
			}
		});
		assertEquals("好再来餐厅\n天河路100号", grid.getAdapter().getItem(0));
	}

	@Test
	public void olderMeTabShowsThePhoneAndSwitchesAccount() throws Exception {
		loggedIn();
		Main_Me2 tab = new Main_Me2();
		MainActivity main = host(tab);
		assertEquals("13800000000", text(tab.getView(), R.id.main_me_tv_personal_phone));
		tab.getView().findViewById(R.id.main_me_ll_recharge).performClick();
		assertEquals(RechargeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		tab.getView().findViewById(R.id.main_me_ll_change_account).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Switching account finishes the main screen and clears the stored phone to "".
		assertTrue(main.isFinishing());
		assertEquals("", UserData.getInstance().getPhone());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
	/** A fresh process: the Shop tab keeps its sections in static lists. */
	@Before
	public void noCachedSections() throws Exception {
		// These static lists outlive a test in the same JVM. Unless they are nulled, the tab would
		// show the previous test's sections and not request them. The names must match the fields
		// exactly, or getDeclaredField throws NoSuchFieldException.
		for (String name : new String[] { "navs", "commend_goods", "themes", "surprise_goods" }) {
			Field f = ShopFragment2.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** Logs in, opens the Shop tab and waits for its last section, the surprise goods. */
	private static ShopFragment2 shopTab(MainActivity main) throws Exception {
		click(main, R.id.rb_shop);
		// The tab fragment is tagged with its radio button's id as a string.
		ShopFragment2 tab = (ShopFragment2) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_shop));
		// The surprise goods load last. Four children mean every section has answered.
		waitForRows(tab, R.id.ll_shop_suprise, 4);
		return tab;
	}

	private static LinearLayout section(Fragment tab, int id) {
		return (LinearLayout) tab.getView().findViewById(id);
	}

	private static void waitForRows(final Fragment tab, final int id, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return section(tab, id).getChildCount() == n;
			}
		});
	}

	/** The surprise goods shown, row by row. */
	private static String surprise(Fragment tab) {
		LinearLayout s = section(tab, R.id.ll_shop_suprise);
		StringBuilder names = new StringBuilder();
		// Only even children are read, each holding two goods (msg1 and msg2). Four children give
		// four names.
		for (int i = 0; i < s.getChildCount(); i += 2) {
			// Every name is followed by a comma, so expected strings end with ','.
			names.append(text(s.getChildAt(i), R.id.msg1)).append(',').append(text(s.getChildAt(i), R.id.msg2)).append(',');
		}
		return names.toString();
	}

	/** Clicks v and returns the screen it opened. */
	private static Intent opened(MainActivity main, View v) {
		v.performClick();
		// getNextStartedActivity consumes the recorded intent. Null means the click started
		// nothing, and the message names the view.
		Intent it = shadowOf(main).getNextStartedActivity();
		assertTrue(v.toString(), it != null);
		return it;
	}

	private static void assertOpens(Class<?> screen, Intent it) {
		assertEquals(screen.getName(), it.getComponent().getClassName());
	}

	@Test
	public void shopTabShowsEverySectionTurnsTheBannerAndPullDownReloads() throws Exception {
		loggedIn();
		MainActivity main = start(MainActivity.class);
		ShopFragment2 tab = shopTab(main);
		assertEquals(main.getString(R.string.shop_name), text(tab.getView(), R.id.shop_title));
		final ViewPager banner = (ViewPager) tab.getView().findViewById(R.id.shop_ad_viewpager);
		// Four banners, so the fourth dot is shown.
		assertEquals(4, banner.getAdapter().getCount());
		assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.v_dot3).getVisibility());
		LinearLayout nav = section(tab, R.id.ll_shop_nav);
		assertEquals(6, nav.getChildCount());
		assertEquals("今日特价", text(nav.getChildAt(0), R.id.shop_nav_title1));
		assertEquals("好货低价", text(nav.getChildAt(0), R.id.shop_nav_content1));
		assertEquals("联盟商家", text(nav.getChildAt(4), R.id.shop_nav_title2));
		View commend = section(tab, R.id.ll_shop_commend).getChildAt(0);
		assertEquals("坚果礼盒有机大米蓝牙耳机", text(commend, R.id.title1) + text(commend, R.id.title2) + text(commend, R.id.title3));
		View theme = section(tab, R.id.ll_shop_theme).getChildAt(0);
		assertEquals("食品馆吃货的天堂", text(theme, R.id.name1) + text(theme, R.id.content1));
		assertEquals("坚果礼盒,有机大米,蓝牙耳机,保温杯,", surprise(tab));
		assertEquals("￥88.00", text(section(tab, R.id.ll_shop_suprise).getChildAt(0), R.id.price1));
		assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.ll_limit_buy).getVisibility());
		LinearLayout sales = section(tab, R.id.ll_limit_container);
		// At most three flash sales are shown.
		assertTrue(sales.getChildCount() > 0 && sales.getChildCount() <= 3);

		// The banner turns by itself, and the test waits for it to reach page 1.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getCurrentItem() == 1;
			}
		});

		// A null refresh view is passed. The reload brings the next batch of surprise goods.
		tab.onPullDownToRefresh(null);
		final ShopFragment2 t = tab;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return surprise(t).equals("纯棉毛巾,手机支架,坚果礼盒,有机大米,");
			}
		});
	}

	@Test
	public void changeBatchBringsTheNextSurpriseGoodsAndLocksTheButton() throws Exception {
		loggedIn();
		final ShopFragment2 tab = shopTab(start(MainActivity.class));
		View more = tab.getView().findViewById(R.id.shop_change_more);
		more.performClick();
		// The button stops taking clicks as soon as a batch is requested.
		assertFalse(more.isClickable());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return surprise(tab).equals("纯棉毛巾,手机支架,坚果礼盒,有机大米,");
			}
		});
	}

	@Test
	public void entriesAndItemsOpenTheirScreensWithTheirExtras() throws Exception {
		loggedIn();
		MainActivity main = start(MainActivity.class);
		ShopFragment2 tab = shopTab(main);
		View root = tab.getView();
		// entries and screens are paired by index and must keep the same length and order.
		int[] entries = { R.id.more_shop, R.id.shop_msg, R.id.shop_Lotter, R.id.shop_sign_in, R.id.shop_wallet, R.id.shop_order,
				R.id.shop_recharge, R.id.shop_Balance, R.id.shop_Commission, R.id.ll_more_limit };
		Class<?>[] screens = { CategoryActivity.class, MessageActivity.class, LotteryShakeActivity.class, SignInActivity.class,
				MyRedPacketActivity.class, MyOrderActivity.class, RechargeActivity.class, BalanceActivity.class, MyBonusActivity.class,
				TimeLimitBuyActivity.class };
		for (int i = 0; i < entries.length; i++) {
			assertOpens(screens[i], opened(main, root.findViewById(entries[i])));
		}
		String alliance = "http://shop.example/wx_html/index.php/Public/alliance_merchant";
		Intent it = opened(main, root.findViewById(R.id.shop_Alliance));
		assertOpens(WebViewForShopWithTitleActivity.class, it);
		assertEquals(alliance, it.getStringExtra("url"));

		// the banner's first page: type 1, a good
		it = opened(main, ((ViewPager) root.findViewById(R.id.shop_ad_viewpager)).getChildAt(0));
		assertOpens(ShopDetailActivity.class, it);
		assertEquals(1, it.getIntExtra("goods_id", -1));
		// the navigation tiles, types 1 to 6
		LinearLayout nav = section(tab, R.id.ll_shop_nav);
		it = opened(main, nav.getChildAt(0).findViewById(R.id.item1));
		assertOpens(ShopDetailActivity.class, it);
		assertEquals(3, it.getIntExtra("goods_id", -1));
		it = opened(main, nav.getChildAt(0).findViewById(R.id.item2));
		assertOpens(WebViewForShopActivity.class, it);
		// The category URL carries the user's phone and the MD5 of the password "123456".
		assertEquals("http://shop.example/wx_html/index.php/Public/sort_list?shop_id=1&sid=10257&phone=13800000000&pwd="
				+ MD5.getMD5("123456") + "&cat_id=1", it.getStringExtra("url"));
		assertOpens(MessageActivity.class, opened(main, nav.getChildAt(2).findViewById(R.id.item1)));
		it = opened(main, nav.getChildAt(2).findViewById(R.id.item2));
		assertOpens(WebViewForShopActivity.class, it);
		assertEquals("http://shop.example/wx_html/index.php/Public/messages?phone=13800000000&msg_id=2", it.getStringExtra("url"));
		assertOpens(MyRedPacketActivity.class, opened(main, nav.getChildAt(4).findViewById(R.id.item1)));
		it = opened(main, nav.getChildAt(4).findViewById(R.id.item2));
		assertOpens(WebViewForShopWithTitleActivity.class, it);
		assertEquals(alliance, it.getStringExtra("url"));

		// themes: flag 2 a category (int id), flag 1 a goods list (text id)
		View themes = section(tab, R.id.ll_shop_theme).getChildAt(0);
		it = opened(main, themes.findViewById(R.id.item1));
		assertOpens(CategoryActivity.class, it);
		assertEquals(1, it.getIntExtra("cat_id", -1));
		it = opened(main, themes.findViewById(R.id.item2));
		assertOpens(GoodsListActivity.class, it);
		assertEquals("11", it.getStringExtra("cat_id"));

		// a flash sale opens the detail in flash-sale mode
		it = opened(main, section(tab, R.id.ll_limit_container).getChildAt(0));
		assertOpens(ShopDetailActivity.class, it);
		assertTrue(it.getBooleanExtra("is_limit", false));
		// Both ids must be positive. -1 here means the extra was absent.
		assertTrue(it.getIntExtra("scare_buying_id", -1) > 0 && it.getIntExtra("goods_stock_id", -1) > 0);
		assertTrue(it.getSerializableExtra("scare_goods") != null);

		// a recommended good opens its detail, which loads it
		it = opened(main, section(tab, R.id.ll_shop_commend).getChildAt(0).findViewById(R.id.item2));
		final ShopDetailActivity detail = start(ShopDetailActivity.class, it);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "有机大米".equals(((TextView) detail.findViewById(R.id.goods_name)).getText().toString());
			}
		});
	}

	@Test
	public void olderDetailsShowTheGoodAndTheFlashSale() throws Exception {
		loggedIn();
		final ShopDetailActivity3 plain = start(ShopDetailActivity3.class, new Intent().putExtra("goods_id", 1));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "坚果礼盒".equals(text(plain.getWindow().getDecorView(), R.id.goods_name));
			}
		});
		assertEquals("￥88.00", text(plain.getWindow().getDecorView(), R.id.shop_price));
		final ShopDetailActivity2 sale = start(ShopDetailActivity2.class,
				new Intent().putExtra("goods_id", 12).putExtra("scare_buying_id", 1));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "纯棉T恤".equals(text(sale.getWindow().getDecorView(), R.id.goods_name));
			}
		});
		assertEquals("￥9.9", text(sale.getWindow().getDecorView(), R.id.shop_price));
	}

	@Test
	public void olderDetailsShowEveryPictureAddTheSaleToTheCartAndTakeTapsBeforeTheyLoad() throws Exception {
		loggedIn();
		// eight pictures and seven dots: every picture can be shown
		ShopDetailActivity3 plain = start(ShopDetailActivity3.class, new Intent().putExtra("goods_id", 32));
		ShopDetailActivity2 sale = start(ShopDetailActivity2.class, new Intent().putExtra("goods_id", 32).putExtra("scare_buying_id", 6));
		turnPastTheSeventhDot(plain);
		turnPastTheSeventhDot(sale);

		// the flash sale's add to cart puts it in the cart
		click(sale, R.id.add_shop_cart);
		click(sale, R.id.shop_sure);
		assertOpens(MyShoppingCartActivity.class, waitForStarted(sale));
		ContentValues cart = new ContentValues();
		cart.put("belroro_id", UserData.getInstance().getBelroro_id());
		// Type "2" lists the cart lines added from a flash sale.
		cart.put("type", "2");
		JSONArray lines = HttpRequest.requestAction2("get_shopping_cart", cart).getJSONArray("data");
		assertEquals(1, lines.length());
		// 52 is the stock id of flash sale 6 for goods 32.
		assertEquals(52, lines.getJSONObject(0).getInt("goods_stock_id"));

		// without a network the good is not loaded: the heart and the quantity take taps all the same
		shadowOf(sale.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ShopDetailActivity2 sale2 = start(ShopDetailActivity2.class, new Intent().putExtra("goods_id", 12).putExtra("scare_buying_id", 1));
		ShopDetailActivity3 plain2 = start(ShopDetailActivity3.class, new Intent().putExtra("goods_id", 12));
		click(sale2, R.id.collection);
		for (android.app.Activity a : new android.app.Activity[] { sale2, plain2 }) {
			click(a, R.id.shop_buynow);
			click(a, R.id.myshopping_increase);
			click(a, R.id.myshopping_reduce);
			click(a, R.id.myshopping_increase);
			// Increase, reduce, increase from the starting quantity of 1 gives 2. Buy now leaves
			// the quantity as it is.
			assertEquals("2", text(a.getWindow().getDecorView(), R.id.myshopping_goods_num));
		}
	}

	@Test
	public void olderDiscoverMenuOpensItsPages() throws Exception {
		loggedIn();
		DiscoverFragment2 tab = new DiscoverFragment2();
		MainActivity main = host(tab);
		Intent it = opened(main, tab.getView().findViewById(R.id.main_me_ll_union));
		assertOpens(WebViewForShopWithTitleActivity.class, it);
		assertEquals("http://svc.example/wx_html/index.php/Public/alliance_merchant", it.getStringExtra("url"));
		it = opened(main, tab.getView().findViewById(R.id.main_me_ll_weather));
		assertOpens(WebViewForShopActivity.class, it);
		assertEquals("http://weather.html5.qq.com", it.getStringExtra("url"));
	}

	/** From now on the stand-in answers the shop home command cmd with this reply, as a server in that state would. */
	@SuppressWarnings("unchecked")
	private static void answers(String cmd, final String reply) throws Exception {
		// The backend dispatches posts through this map, keyed by command. A put replaces any
		// handler already there for cmd.
		Field f = Backend.class.getDeclaredField("posts");
		f.setAccessible(true);
		((Map<String, Backend.Command>) f.get(backend)).put(cmd, p -> JSON.parseObject(reply));
	}

	@Test
	public void sectionsWithoutDataLetTheLaterSectionsLoadAndAnEmptyBatchKeepsTheGoods() throws Exception {
		// An exception on a background thread would not fail the test by itself, so the default
		// handler collects them and they are asserted empty.
		List<Throwable> died = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
		try {
			loggedIn();
			// error 0 without data for every section before the surprise goods
			for (String cmd : new String[] { "get_top_image", "get_navigation", "get_commend_goods", "get_theme_list" }) {
				answers(cmd, "{\"error\":0,\"msg\":\"\",\"data\":null}");
			}
			ShopFragment2 tab = shopTab(start(MainActivity.class));
			assertEquals(0, section(tab, R.id.ll_shop_nav).getChildCount());
			assertEquals(0, section(tab, R.id.ll_shop_theme).getChildCount());

			// "换一批" that brings no data keeps the goods shown
			answers("get_surprise_goods", "{\"error\":0,\"msg\":\"\",\"data\":null}");
			tab.getView().findViewById(R.id.shop_change_more).performClick();
			// A batch with no data changes nothing the test could wait for. The loop therefore
			// idles the main looper every 20 ms for a fixed 1.5 s, letting any posted callback
			// run.
			long end = System.currentTimeMillis() + 1500;
			while (System.currentTimeMillis() < end) {
				shadowOf(android.os.Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			// The four goods from the first load must still be shown.
			assertEquals("坚果礼盒,有机大米,蓝牙耳机,保温杯,", surprise(tab));
			assertTrue(died.toString(), died.isEmpty());
		} finally {
			// The previous handler is restored even on failure, so later tests are not affected.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void failedSectionsSayWhyAndTheLaterSectionsStillLoad() throws Exception {
		loggedIn();
		// Navigation keeps its normal answer, so its six tiles must still appear after the failed
		// banner. The other two failures must each show their msg as a toast.
		answers("get_top_image", "{\"error\":1,\"msg\":\"暂无广告\",\"data\":[]}");
		answers("get_commend_goods", "{\"error\":1,\"msg\":\"暂无推荐商品\",\"data\":[]}");
		answers("get_theme_list", "{\"error\":1,\"msg\":\"暂无主题\",\"data\":[]}");
		ShopFragment2 tab = shopTab(start(MainActivity.class));
		assertEquals(6, section(tab, R.id.ll_shop_nav).getChildCount());
		assertEquals(0, section(tab, R.id.ll_shop_commend).getChildCount());
		assertEquals(0, section(tab, R.id.ll_shop_theme).getChildCount());
		assertTrue(ShadowToast.showedToast("暂无推荐商品"));
		assertTrue(ShadowToast.showedToast("暂无主题"));
	}

	@Test
	public void eightBannersTurnPastTheSeventhDot() throws Exception {
		loggedIn();
		StringBuilder banners = new StringBuilder();
		// Eight banners with ids and sort orders 1 to 8. All are of type 1 and share one image.
		for (int i = 1; i <= 8; i++) {
			banners.append(i > 1 ? "," : "").append("{\"top_id\":").append(i)
					.append(",\"top_nav_type_id\":1,\"top_address_id\":1,\"sort_order\":").append(i)
					.append(",\"top_image\":\"shop/banner_goods.png\"}");
		}
		answers("get_top_image", "{\"error\":0,\"msg\":\"\",\"data\":[" + banners + "]}");
		ShopFragment2 tab = shopTab(start(MainActivity.class));
		ViewPager banner = (ViewPager) tab.getView().findViewById(R.id.shop_ad_viewpager);
		assertEquals(8, banner.getAdapter().getCount());
		// Index 7 is the eighth page, past the last of the seven dots. Both this move and the move
		// back to 0 must land where asked.
		banner.setCurrentItem(6);
		banner.setCurrentItem(7);
		assertEquals(7, banner.getCurrentItem());
		banner.setCurrentItem(0);
		assertEquals(0, banner.getCurrentItem());
	}
}
