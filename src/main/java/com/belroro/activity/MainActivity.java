package com.belroro.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.belroro.R;
import com.belroro.fragment.DiscoverFragment;

/**
 * 首页：拨号、商城、发现、我的四个标签
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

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
		showTab(R.id.rb_discover);
		MyApplication.getInstance().loadArea();
	}

	private Fragment newTab(int id) {
		switch (id) {
		case R.id.rb_discover:
			return new DiscoverFragment();
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != currentTab) {
			showTab(v.getId());
		}
	}

	/**
	 * 显示标签页，其它页隐藏（各页缓存自己的视图）
	 */
	private void showTab(int id) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment f = fm.findFragmentByTag(String.valueOf(id));
		FragmentTransaction ft = fm.beginTransaction();
		if (f == null) {
			f = newTab(id);
			if (f == null) {
				((RadioButton) findViewById(currentTab)).setChecked(true);
				return;
			}
			ft.add(R.id.fl_container, f, String.valueOf(id));
		} else {
			ft.show(f);
		}
		if (current != null) {
			ft.hide(current);
		}
		ft.commit();
		current = f;
		currentTab = id;
		((RadioButton) findViewById(id)).setChecked(true);
	}
}
