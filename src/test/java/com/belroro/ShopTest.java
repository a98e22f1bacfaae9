package com.belroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belroro.activity.AboutSellerActivity;
import com.belroro.activity.MainActivity;
import com.belroro.activity.ShopGoodsDetailActivity;
import com.belroro.fragment.ShopFragment;

import java.util.concurrent.Callable;

import org.junit.Test;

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
}
