package com.belroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belroro.activity.CategoryActivity;
import com.belroro.activity.GoodsListActivity;
import com.belroro.activity.Search_for_goodsActivity;
import com.belroro.activity.ShopDetailActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Categories, goods lists and search, against the stand-in backend. */
public class GoodsTest extends AppTest {

	@Test
	public void categoriesOpenAGoodsListAndAGood() throws Exception {
		loggedIn();
		CategoryActivity category = start(CategoryActivity.class);
		final AdapterView<?> left = (AdapterView<?>) category.findViewById(R.id.listCategory);
		final AdapterView<?> grid = (AdapterView<?>) category.findViewById(R.id.gridCategory);
		// Three top categories; the grid first shows the first one's sub-categories.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return left.getAdapter() != null && left.getAdapter().getCount() == 3;
			}
		});
		// 食品 has sub-categories: 零食 and 粮油
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("粮油", text(grid, 1, R.id.textView));
		itemClick(grid, 1);
		Intent list = shadowOf(category).getNextStartedActivity();
		assertEquals(GoodsListActivity.class.getName(), list.getComponent().getClassName());
		// A sub-category cell passes its id as a String extra.
		assertEquals("12", list.getStringExtra("cat_id"));

		// 数码 has goods only: a cell opens the good
		itemClick(left, 2);
		assertEquals(5, grid.getAdapter().getCount());
		itemClick(grid, 3);
		Intent detail = shadowOf(category).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
		// A goods cell passes goods_id as an int.
		assertEquals(31, detail.getIntExtra("goods_id", 0));

		// Here cat_id is a String; CategoryActivity below takes it as an int.
		GoodsListActivity goods = start(GoodsListActivity.class, new Intent().putExtra("cat_id", "2"));
		final AdapterView<?> rows = (AdapterView<?>) goods.findViewById(R.id.listView_goodsList);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 3;
			}
		});
		assertEquals("帆布鞋", text(rows, 2, R.id.textView_goods_description));
		assertEquals("￥20.00", text(rows, 2, R.id.textView_goods_price));
		// Prices show with ￥ and two decimals; the original price has its own label.
		assertEquals("原价:￥39.00", text(rows, 2, R.id.textView_goods_price_2));
		itemClick(rows, 2);
		assertEquals(13, shadowOf(goods).getNextStartedActivity().getIntExtra("goods_id", 0));
	}

	@Test
	public void themeCategoryIsPreselected() throws Exception {
		loggedIn();
		CategoryActivity category = start(CategoryActivity.class, new Intent().putExtra("cat_id", 2));
		final AdapterView<?> grid = (AdapterView<?>) category.findViewById(R.id.gridCategory);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Checks the first cell's text too, so the wait ends on the preselected category's
				// cells, not on three cells of another one.
				return grid.getAdapter().getCount() == 3 && "纯棉毛巾".equals(text(grid, 0, R.id.textView));
			}
		});
		click(category, R.id.RelativeLayout1);
		assertEquals(Search_for_goodsActivity.class.getName(), shadowOf(category).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchSuggestsKeepsHistoryAndListsGoods() throws Exception {
		loggedIn();
		Search_for_goodsActivity search = start(Search_for_goodsActivity.class);
		click(search, R.id.tv_search);
		// An empty keyword only shows a toast.
		assertEquals("请输入关键字再进行搜索", ShadowToast.getTextOfLatestToast());

		type(search, R.id.Auto_search, "T恤");
		final AdapterView<?> suggestions = (AdapterView<?>) search.findViewById(R.id.listApp_searchs);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return suggestions.getAdapter().getCount() == 1;
			}
		});
		assertEquals("纯棉T恤", text(suggestions, 0, R.id.tvSearchName));
		itemClick(suggestions, 0);
		assertEquals(12, shadowOf(search).getNextStartedActivity().getIntExtra("goods_id", 0));

		type(search, R.id.Auto_search, "电视");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return suggestions.getAdapter().getCount() == 0;
			}
		});
		// With no suggestion, the search text view shows instead.
		assertTrue(search.findViewById(R.id.tv_sousuo).getVisibility() == View.VISIBLE);

		type(search, R.id.Auto_search, "红枣");
		click(search, R.id.tv_search);
		Intent list = shadowOf(search).getNextStartedActivity();
		assertEquals(GoodsListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(2, list.getIntExtra("startType", 0));
		assertEquals("红枣", list.getStringExtra("keyword"));

		// the history: newest first, an entry opens the list for it, and it can be cleared
		AdapterView<?> history = (AdapterView<?>) search.findViewById(R.id.listHistory);
		// Two entries: the clicked suggestion and the searched keyword; text typed but never
		// searched is not kept.
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("红枣", history.getAdapter().getItem(0));
		assertEquals("纯棉T恤", history.getAdapter().getItem(1));
		itemClick(history, 1);
		assertEquals("纯棉T恤", shadowOf(search).getNextStartedActivity().getStringExtra("keyword"));
		// A new instance sees the same two entries, so history outlives the activity.
		assertEquals(2, start(Search_for_goodsActivity.class).<AdapterView<?>>findViewById(R.id.listHistory).getAdapter().getCount());
		click(search, R.id.shanchu);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("亲，确定要清空吗，要三思啊", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the confirm button posted before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(history.getAdapter());
		// A new instance also finds no history after the clear.
		assertNull(start(Search_for_goodsActivity.class).<AdapterView<?>>findViewById(R.id.listHistory).getAdapter());

		GoodsListActivity goods = start(GoodsListActivity.class, new Intent().putExtra("startType", 2).putExtra("keyword", "红枣"));
		final AdapterView<?> rows = (AdapterView<?>) goods.findViewById(R.id.listView_goodsList);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 1;
			}
		});
		assertEquals("红枣", text(rows, 0, R.id.textView_goods_description));
		start(GoodsListActivity.class, new Intent().putExtra("startType", 2).putExtra("keyword", "电视"));
		waitForToast("没有找到相关商品");
	}

	// ------------------------------------------------------------------ helpers

	static String text(AdapterView<?> list, int position, int id) {
		// Builds a fresh row for the position instead of reading a shown one.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void itemClick(AdapterView<?> list, int position) {
		// Passes the position as the id as well, then runs what the listener posted to the main
		// thread.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
