package com.belroro.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.helper.Constans;
import com.belroro.helper.DownloadManager;
import com.belroro.utils.Tools;

import java.io.File;

/**
 * 新版本下载进度（下载通知打开此界面），下载完成后可安装
 */
public class DownloadedActivity extends BaseActivity implements View.OnClickListener {
	private ProgressBar progressBar;
	private TextView tv_progress;
	private View bt_install;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras default to 0, which showProgress ignores.
			showProgress(intent.getIntExtra("curLength", 0), intent.getIntExtra("fileLength", 0));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		setTitle(R.string.title_new_version, R.drawable.ic_back_white, 0, this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		tv_progress = (TextView) findViewById(R.id.textView1);
		bt_install = findViewById(R.id.bt);
		bt_install.setOnClickListener(this);
		// The bar is seeded from the current state so a screen opened mid-download does not wait
		// for the next broadcast.
		DownloadManager.DownloadInfo info = DownloadManager.getInstace().getDownloadInfo();
		if (info != null) {
			showProgress(info.curLength, info.fileLength);
		}
		registerReceiver(receiver, new IntentFilter(Constans.Action.FORCED_PROGRESS));
	}

	private void showProgress(int curLength, int fileLength) {
		if (fileLength <= 0) {
			return;
		}
		// Long arithmetic keeps curLength * 100 from overflowing int on large files. Example:
		// 30,000,000 of 60,000,000 bytes gives 50.
		int percent = (int) (curLength * 100L / fileLength);
		progressBar.setProgress(percent);
		tv_progress.setText(percent + "%");
		// Install is enabled only once the whole file is in. It is never touched while fileLength
		// is unknown.
		bt_install.setEnabled(curLength >= fileLength);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.bt:
			Tools.openFile(new File(DownloadManager.getInstace().installPath));
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// This pairs with the registration in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
