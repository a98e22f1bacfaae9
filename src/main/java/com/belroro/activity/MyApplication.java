package com.belroro.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.request.HttpRequest;
import com.belroro.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 应用：初始化用户数据与接口参数，记录打开的界面
 */
public class MyApplication extends Application {
	public static Context appContext;
	private static MyApplication instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// instance and appContext are set first. Before this runs, both are null.
		instance = this;
		appContext = getApplicationContext();
		UserData.getInstance().init(this);
		// The HttpRequest parameters come from resources and must be set before any request is
		// made.
		HttpRequest.sid = getString(R.string.sid);
		HttpRequest.shop_id = getString(R.string.shop_id);
		HttpRequest.area_id = getString(R.string.area_id);
		BitmapManager.getInstance().setDefaultBmp(BitmapFactory.decodeResource(getResources(), R.drawable.shop_loading));
	}

	void addActivity(Activity activity) {
		activities.add(activity);
	}

	void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有界面，进程不退出
	 */
	public void exit() {
		// Loops over a copy, so removeActivity calls made during the loop cannot disturb the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	/**
	 * 地区列表只取一次，存入 SharedPreferences "area" 的 "name"，供选择地址使用
	 */
	public void loadArea() {
		final SharedPreferences sp = getSharedPreferences("area", Context.MODE_PRIVATE);
		// Any stored non-empty value counts as loaded. A failed fetch stores nothing, so the next
		// call tries again.
		if (!"".equals(sp.getString("name", ""))) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				JSONObject result = HttpRequest.requestAction2("get_area", null);
				if (result != null && result.optInt("error", 1) == 0) {
					// The whole response JSON is stored, not only its data part.
					sp.edit().putString("name", result.toString()).commit();
				}
			}
		}.start();
	}
}
