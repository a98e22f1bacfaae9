package com.belroro.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belroro.R;
import com.belroro.adapter.LotteryGoodsListAdapter;
import com.belroro.data.UserData;
import com.belroro.entry.Lottery;
import com.belroro.request.HttpRequest;
import com.belroro.utils.BitmapManager;
import com.belroro.utils.SysTool;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 摇一摇抽奖
 */
public class LotteryShakeActivity extends BaseActivity implements
		View.OnClickListener, SensorEventListener {

	private SensorManager sensorManager;

	private Vibrator vibrator;

	private SoundPool soundPool;

	private int soundId;

	/**
	 * This flag stops a second draw while one is in flight. It is set on a shake and cleared when
	 * the result arrives or when there is no network.
	 */
	private boolean isShaking = false;// 正在抽奖

	private TextView tv_msg;

	private View rl_container;// 中奖的奖品

	private TextView tv_goods_name;

	private ImageView iv_goods;

	private Lottery prize;

	private LotteryGoodsListAdapter adapter;

	private BitmapManager bmpManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery_shake);
		setTitle("摇一摇", R.drawable.ic_back_white, 0, this);
		bmpManager = BitmapManager.getInstance();
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// One stream only. load is asynchronous, so a shake before loading finishes may play
		// nothing.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundId = soundPool.load(this, R.raw.shake, 1);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		rl_container = findViewById(R.id.rl_container);
		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		iv_goods = (ImageView) findViewById(R.id.iv_goods);
		rl_container.setOnClickListener(this);
		findViewById(R.id.iv_close).setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.listView_lottery);
		adapter = new LotteryGoodsListAdapter(null, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openDetail((Lottery) adapter.getItem(position));
			}
		});
		get_lottery_goods();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The sensor is registered only while resumed, so shakes in the background start no draw.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The sound pool is released here because it is created in onCreate and holds native
		// resources.
		soundPool.release();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		// 任一方向的加速度足够大即为摇动
		if (!isShaking
				&& (Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math
						.abs(values[2]) > 17)) {
			isShaking = true;
			vibrator.vibrate(500);
			// Full left and right volume, priority 0, no loop, normal rate.
			soundPool.play(soundId, 1, 1, 0, 0, 1);
			lottery_shake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.rl_container:// 查看奖品
			// prize is set only by a winning draw, and the container is shown only then.
			openDetail(prize);
			break;
		case R.id.iv_close:
			rl_container.setVisibility(View.GONE);
			break;
		}
	}

	private void openDetail(Lottery lottery) {
		Intent intent = new Intent(this, LotteryDetailActivity.class);
		intent.putExtra("lottery_id", lottery.getLottery_id());
		intent.putExtra("goods_id", lottery.getGoods_id());
		startActivity(intent);
	}

	/**
	 * 奖品列表
	 */
	private void get_lottery_goods() {
		if (SysTool.isNetworkAvailable()) {
			new AsyncTask<Object, String, JSONObject>() {

				@Override
				protected JSONObject doInBackground(Object... params) {
					ContentValues values = new ContentValues();
					values.put("belroro_id", UserData.getInstance()
							.getBelroro_id());
					return HttpRequest.requestAction2("get_lottery_goods",
							values);
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					if (result != null) {
						try {
							if (!result.isNull("error")
									&& result.getInt("error") == 0) {
								adapter.setLotteryGoodsList(new ArrayList<Lottery>(
										JSON.parseArray(result.getString("data"),
												Lottery.class)));
							} else if (!result.isNull("msg")) {
								showToast(result.getString("msg"));
							}
						} catch (Exception e) {
							showToast("网络连接失败");
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * 摇一摇抽奖
	 */
	private void lottery_shake() {
		if (!SysTool.isNetworkAvailable()) {
			showNetworkException(false);
			// The flag is reset so the next shake can try again once the network is back.
			isShaking = false;
			return;
		}
		new AsyncTask<Object, String, JSONObject>() {

			@Override
			protected void onPreExecute() {
				tv_msg.setText("正在抽奖...");
			}

			@Override
			protected JSONObject doInBackground(Object... params) {
				ContentValues values = new ContentValues();
				values.put("belroro_id", UserData.getInstance().getBelroro_id());
				return HttpRequest.requestAction2("lottery_shake", values);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				// The flag is cleared first so any outcome, including an exception, allows the
				// next shake.
				isShaking = false;
				String msg = "网络连接失败";
				try {
					// A null result throws here, so msg keeps 网络连接失败. Otherwise it becomes the
					// server msg or "" before error is read.
					msg = result.isNull("msg") ? "" : result.getString("msg");
					// A missing error field throws and toasts msg.
					if (result.getInt("error") == 0) {
						JSONObject data = result.getJSONObject("data");
						// A losing draw shows msg only in tv_msg, with no toast.
						if (data.getInt("is_win") == 1) {
							prize = JSON.parseObject(data.toString(),
									Lottery.class);
							tv_goods_name.setText(prize.getGoods_name());
							bmpManager.loadBitmap(
									"http://uploads.example/wx3/Public/Uploads/"
											+ prize.getGoods_home_img(), iv_goods);
							rl_container.setVisibility(View.VISIBLE);
						}
					} else {
						showToast(msg);
					}
				} catch (Exception e) {
					showToast(msg);
				}
				// tv_msg is always replaced, clearing 正在抽奖... even on failure.
				tv_msg.setText(msg);
			}
		}.execute();
	}
}
