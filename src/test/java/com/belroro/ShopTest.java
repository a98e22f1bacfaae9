package com.belroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroro.activity.AboutSellerActivity;
import com.belroro.activity.LoginActivity;
import com.belroro.activity.MainActivity;
import com.belroro.activity.MerchantsActivity;
import com.belroro.activity.RechargeActivity;
import com.belroro.activity.Select_the_addressActivity2;
import com.belroro.activity.ShopGoodsDetailActivity;
import com.belroro.data.UserData;
import com.belroro.fragment.Main_Me2;
import com.belroro.fragment.ShopFragment;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The Shop tab (ShopFragment2) and the older shop variants, against the stand-in backend. */
public class ShopTest extends AppTest {

	/** Shows the fragment in MainActivity's container, as a tab is shown. */
	private static MainActivity host(Fragment f) {
		MainActivity main = start(MainActivity.class);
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
				return shadowOf(web).getLastLoadedUrl() != null;
			}
		});
		String url = shadowOf(web).getLastLoadedUrl();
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
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
			}
		});

		click(merchants, R.id.ll_exchange_city);
		Intent picker = shadowOf(merchants).getNextStartedActivity();
		Select_the_addressActivity2 select = start(Select_the_addressActivity2.class, picker);
		ListView provinces = (ListView) select.findViewById(R.id.listAddress);
		provinces.performItemClick(provinces.getAdapter().getView(0, null, provinces), 0, 0);
		ListView cities = (ListView) select.findViewById(R.id.listAddress1);
		assertEquals(2, cities.getAdapter().getCount());
		cities.performItemClick(cities.getAdapter().getView(1, null, cities), 1, 1);
		assertEquals("5", shadowOf(select).getResultIntent().getStringExtra("municipality_id"));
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
		assertTrue(main.isFinishing());
		assertEquals("", UserData.getInstance().getPhone());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
