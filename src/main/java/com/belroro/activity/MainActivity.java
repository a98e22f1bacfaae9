package com.belroro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.belroro.R;
import com.belroro.fragment.DiscoverFragment;
import com.belroro.fragment.Main_Call;
import com.belroro.fragment.Main_Me;
import com.belroro.fragment.ShopFragment2;
import com.belroro.interfac.IRefreshState;
import com.belroro.helper.LocatHelper;
import com.belroro.listener.Main_Call_Listener;
import com.belroro.service.CallService;
import com.belroro.utils.CallLogUtil;
import com.belroro.utils.ContactUtil;

/**
 * 首页：拨号、商城、发现、我的四个标签
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tab order is fixed here. Each tab's fragment is tagged with its id as a string, so each tab
	 * is created at most once.
	 */
	private static final int[] TABS = { R.id.rb_dial, R.id.rb_shop, R.id.rb_discover, R.id.rb_me };
	private int currentTab;
	private Fragment current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		for (int id : TABS) {
			findViewById(id).setOnClickListener(this);
		}
		// Show the dial tab first. At this point currentTab is 0 and current is null, so nothing
		// gets detached or dismissed.
		showTab(R.id.rb_dial);
		startService(new Intent(this, CallService.class));
		// Contacts, call log and location are set up off the main thread, so the first screen can
		// draw without waiting.
		new Thread() {
			@Override
			public void run() {
				ContactUtil.getInstance().init(MyApplication.appContext);
				CallLogUtil.getInstance().init(MyApplication.appContext);
				LocatHelper.init(MyApplication.appContext);
			}
		}.start();
		MyApplication.getInstance().loadArea();
	}

	/**
	 * Ids outside TABS return null, and showTab then stops.
	 */
	private Fragment newTab(int id) {
		switch (id) {
		case R.id.rb_dial:
			return new Main_Call();
		case R.id.rb_shop:
			return new ShopFragment2();
		case R.id.rb_discover:
			return new DiscoverFragment();
		case R.id.rb_me:
			return new Main_Me();
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		// Tapping the tab that is already open does not rebuild it. Only the dial tab reacts, by
		// toggling its pad.
		if (v.getId() != currentTab) {
			showTab(v.getId());
		} else if (v.getId() == R.id.rb_dial) {
			// 再点拨号：显示或收起拨号盘
			Main_Call_Listener call = Main_Call.instance;
			if (call.isCanChange()) {
				call.ShowPad(!call.isShowPad());
				((RadioButton) v).setCompoundDrawablesWithIntrinsicBounds(0,
						call.isShowPad() ? R.drawable.sl_tab_dial_show : R.drawable.sl_tab_dial_hide, 0, 0);
			}
		}
	}

	/**
	 * 显示标签页，其它页脱离（再显示时重建视图，各页缓存自己的视图）
	 */
	private void showTab(int id) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment f = fm.findFragmentByTag(String.valueOf(id));
		FragmentTransaction ft = fm.beginTransaction();
		if (f == null) {
			f = newTab(id);
			// For an unknown id, check the current tab's button again and change nothing.
			if (f == null) {
				((RadioButton) findViewById(currentTab)).setChecked(true);
				return;
			}
			ft.add(R.id.fl_container, f, String.valueOf(id));
		} else {
			ft.attach(f);
		}
		if (current != null) {
			ft.detach(current);
		}
		// Leaving the dial tab also dismisses its dial popup. Detaching the fragment alone does
		// not close it.
		if (currentTab == R.id.rb_dial) {
			Main_Call.popdial.dismiss();
		}
		if (current instanceof Main_Me) {
			((Main_Me) current).hide();
		}
		ft.commit();
		if (f instanceof IRefreshState) {
			// commit() runs later, so the transaction is forced through first. refresh() then sees
			// the fragment attached.
			fm.executePendingTransactions();
			((IRefreshState) f).refresh();
		}
		// The tab state is updated only after a switch has actually been committed.
		current = f;
		currentTab = id;
		((RadioButton) findViewById(id)).setChecked(true);
	}
}
