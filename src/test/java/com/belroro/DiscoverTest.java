package com.belroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belroro.activity.MainActivity;
import com.belroro.activity.WebViewForShopWithTitleActivity;
import com.belroro.fragment.DiscoverFragment;

import backend.Backend;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;

/** The Discover tab: items from get_discovery_item, an html item opens its page with its title. */
public class DiscoverTest extends AppTest {

	@Test
	public void refreshListsItemsAndAnHtmlItemOpensItsPage() throws Exception {
		loggedIn();
		MainActivity main = start(MainActivity.class);
		click(main, R.id.rb_discover);
		// Tab fragments are tagged with their radio button's id as a string.
		Fragment tab = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_discover));
		((DiscoverFragment) tab).onRefresh();
		final ListView list = (ListView) main.findViewById(R.id.discover_item_parent);
		// The adapter is null until the first load arrives.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		assertTrue(list.isShown());

		int html = -1;
		// Takes the first row with an html view; if none has one, html stays -1 and the next
		// getView fails.
		for (int i = 0; i < list.getAdapter().getCount() && html < 0; i++) {
			if (list.getAdapter().getView(i, null, list).findViewById(R.id.discover_item_html) != null) {
				html = i;
			}
		}
		View row = list.getAdapter().getView(html, null, list);
		String name = ((TextView) row.findViewById(R.id.discover_item_name)).getText().toString();
		row.findViewById(R.id.discover_item_html).performClick();

		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewForShopWithTitleActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(name, page.getStringExtra("title"));
		assertTrue(page.getStringExtra("url").startsWith("http://"));
		WebViewForShopWithTitleActivity shown = start(WebViewForShopWithTitleActivity.class, page);
		assertEquals(name, ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void anItemOfATypeTheAppDoesNotKnowShowsAsASpace() throws Exception {
		// Edits the backend's private seed before login, so the app's request returns the extra
		// item.
		Field seed = Backend.class.getDeclaredField("seed");
		seed.setAccessible(true);
		((JSONObject) seed.get(backend)).getJSONObject("discovery").getJSONArray("items").add(1, JSON.parseObject("{\"type\":\"video_item\"}"));
		loggedIn();
		MainActivity main = start(MainActivity.class);
		click(main, R.id.rb_discover);
		((DiscoverFragment) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_discover))).onRefresh();
		final ListView list = (ListView) main.findViewById(R.id.discover_item_parent);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 7;
			}
		});
		for (int i = 0; i < 7; i++) {
			// Every row, the unknown type included, must give a view.
			assertNotNull(list.getAdapter().getView(i, null, list));
		}
		assertEquals("今日头条", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.discover_item_name)).getText().toString());
	}
}
