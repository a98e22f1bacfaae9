/*
 * Hosts a JavaScript-enabled WebView for a URL taken from the launching Intent and intercepts
 * every navigation in wvc. Phone links open the dialer, links without http go to an external app,
 * and page links with goods_id, msg_id=-1 or vcard_id=-1 either load or close the screen. Links
 * marked go=messages or go=vcard are parsed for a title, a summary and an image name, which fill
 * shareTitle, intro and ic_url before showShare opens the ShareSDK share sheet with tUrl. On
 * destroy the WebView is hidden, and after the zoom-controls timeout the handler destroys it and
 * finishes.
 */
package com.belroro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.utils.ImageUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewForShopActivity extends BaseActivity implements
View.OnClickListener {
	
	ViewConfiguration configuration;
	private View vpro, ll_share;
	private WebView webView;
	private Tencent mTencent;
	private IWXAPI api;
	String title;
	
	/**
	 * Returning true for every URL means the WebView never navigates on its own; pages load only
	 * through the explicit loadUrl calls below.
	 */
	WebViewClient wvc = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("url", url);
			// This exact URL is swallowed: nothing happens and the current page stays.
			if (url.equals("qunaraphone://home?module=main&cat=baidupz1")) {

			} else {
				// Any URL containing tel: anywhere, not only as its scheme, opens the dialer in a
				// new task.
				if (url.indexOf("tel:") != -1) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else if (url.indexOf("http") == -1
						&& url.indexOf("http") == -1
						&& url.indexOf("http") == -1) {
					// URLs without http are handed to whatever app claims them; setComponent(null)
					// leaves the target to be resolved by the system.
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					startActivity(intent);
				} else {
					try {
						System.out.println("url" + url);
						Log.e("url1", url);
						if (url.contains("goods_id")
								|| url.contains("msg_id=-1")
								|| url.contains("vcard_id=-1")) {
							// the value of the goods_id, msg_id or vcard_id parameter: -1 closes the page
							String idValue = url.replaceFirst(".*[?&](goods_id|msg_id|vcard_id)=([^&#]*).*", "$2");
							if (idValue != null) {
								if ("-1".equals(idValue)) {
									finishweb();
								} else {
									view.loadUrl(url);
								}
							}
						} else if (url.contains("go=messages")) {
							// The share link is the tapped URL with the user's phone appended as
							// an extra query parameter.
							tUrl = url + "&phone=" + UserData.getInstance().phone;
							// Replacing ? with - and taking element 1 yields the text between the
							// first ? or - and the next -; for a?push_title=Hi&push_content=Yo
							// that is push_title=Hi&push_content=Yo. Values are URL-decoded as
							// UTF-8.
							String infos = url.replace("?", "-").split("-")[1];
							String[] infolist = infos.split("&");
							for (int i = 0; i < infolist.length; i++) {
								String[] info = infolist[i].split("=");
								if ("push_title".equals(info[0])) {
									try {
										shareTitle = URLDecoder.decode(info[1],"utf-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								} else if ("push_content".equals(info[0])) {
									try {
										intro = URLDecoder.decode(info[1],"utf-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								} else if ("message_home_img".equals(info[0])) {
									// An image name is used only when the pair splits into exactly
									// two parts, and it is appended to a fixed upload path.
									if (info.length == 2) {
										ic_url = "http://media.example/Public/Uploads/"
												+ info[1];
									}
								}
							}
							// showShare reads the fields set in this loop; absent keys keep their
							// earlier values, at first the defaults from onCreate.
							showShare();
						} else if (url.contains("go=vcard")) {
							tUrl = url + "&phone=" + UserData.getInstance().phone;
							String infos = url.replace("?", "-").split("-")[1];
							String[] infolist = infos.split("&");
							for (int i = 0; i < infolist.length; i++) {
								String[] info = infolist[i].split("=");
								if ("vcard_title".equals(info[0])) {
									try {
										shareTitle = URLDecoder.decode(info[1],"utf-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								} else if ("abstract".equals(info[0])) {
									try {
										intro = URLDecoder.decode(info[1],"utf-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								} else if ("vcard_home_img".equals(info[0])) {
									if (info.length == 2) {
										ic_url = "http://media.example/Public/Uploads/"
												+ info[1];
									}
								}
							}
							showShare();
						} else {
							view.loadUrl(url);
						}
					} catch (Exception e) {
					}
				}
			}
			return true;
		}
	};
	String shareTitle = "";
	String intro = "";
	String ic_url = "";
	WebChromeClient wcc = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The progress bar shows on every update and hides once loading reaches 100.
			vpro.setVisibility(View.VISIBLE);
			if (newProgress == 100) {
				vpro.setVisibility(View.GONE);

			}
			super.onProgressChanged(view, newProgress);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		findViewById(R.id.titl).setVisibility(View.GONE);
		ll_share = findViewById(R.id.ll_share);
		findViewById(R.id.bt_qq).setOnClickListener(this);
		findViewById(R.id.bt_qqf).setOnClickListener(this);
		findViewById(R.id.bt_weixin).setOnClickListener(this);
		findViewById(R.id.bt_weixinf).setOnClickListener(this);
		findViewById(R.id.share_hide).setOnClickListener(this);
		findViewById(R.id.bt_cancel).setOnClickListener(this);
		configuration = ViewConfiguration.get(this);
		this.vpro = findViewById(R.id.progressBar11);
		this.webView = ((WebView) findViewById(R.id.webView1));
		this.webView.setWebViewClient(this.wvc);
		this.webView.setWebChromeClient(this.wcc);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setUseWideViewPort(true);
		this.webView.getSettings().setLoadWithOverviewMode(true);
		this.webView.setHorizontalScrollBarEnabled(true);
		this.webView.getSettings()
		.setPluginState(WebSettings.PluginState.ON);
		// Default share texts, replaced by values parsed from go=messages or go=vcard links.
		shareTitle = getString(R.string.send_text_title);
		intro = getString(R.string.send_text_default);

		// The caller must supply a url extra; it is the only page loaded directly, and later pages
		// come through wvc.
		String url = getIntent().getExtras().getString("url");
		this.webView.loadUrl(url);
		Log.e("WebViewActivity", "url:" + url);
	}

	

	private void finishweb() {
		finish();
	}

	/**
	 * Back walks the WebView history first and leaves the screen only when there is none.
	 */
	public void onBackPressed() {
		if (this.webView.canGoBack())
			this.webView.goBack();
		else
			super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			}
	
	}
	String tUrl = "";
	
	/**
	 * Builds the share sheet from shareTitle, intro and tUrl, with tUrl used as the title link,
	 * the content link and the site link.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize(); 

		// title标题
		oks.setTitle(shareTitle);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(tUrl);
		// text是分享文本
		oks.setText(intro);
		// imagePath是图片的本地路径
		try {
			// The image is the launcher icon written to storage by ImageUtils; if saving throws,
			// sharing goes on without an image path.
			oks.setImagePath(getShareImagePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		oks.setUrl(tUrl);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(tUrl);

		// 启动分享GUI
		oks.show(this);
	}

	 private String getShareImagePath() throws IOException   
	 {
		Bitmap image = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		return ImageUtils.saveImageToSD(this, "ic_launcher", image);
		
	 }
	/**
	 * Message 1, sent by the timer in onDestroy, hides and destroys the WebView and finishes; it
	 * runs on the main thread because the Handler is created with the activity there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					webView.setVisibility(View.GONE);
					webView.destroy();
					finish();
					break;
				default:
					break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// Zoom controls are enabled and the view hidden first; destruction is then delayed by
			// the system zoom-controls timeout read from configuration and routed through the
			// handler, so it runs on the main thread after that delay.
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setVisibility(View.GONE);
			long time = configuration.getZoomControlsTimeout();
			System.out.println("time==" + time);
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(1);
				}
			}, time);
			

			}
	  }
}
