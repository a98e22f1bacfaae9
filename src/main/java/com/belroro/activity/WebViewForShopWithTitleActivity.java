/*
 * Shows the page named by the launching intent's "url" extra in a WebView and takes over every
 * link click in shouldOverrideUrlLoading: tel links open the dialer, a link whose first "=" is
 * followed by exactly "-1" closes the screen, "go=messages" links have their query read into the
 * share fields and then open the share panel, other http links load in place, and any other scheme
 * goes to the system. The fields shareTitle, intro, ic_url and tUrl are filled by the link handler
 * before showShare reads them. On destroy the WebView is hidden, and a Timer posts message 1 to
 * the handler after the zoom-controls timeout. The handler then destroys the WebView and finishes
 * the activity.
 */
package com.belroro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.belroro.R;
import com.belroro.data.UserData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewForShopWithTitleActivity extends BaseActivity  implements View.OnClickListener{
	private View ll_share;
	
	ViewConfiguration configuration;

	String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		String name = getIntent().getStringExtra("title");
		// Falls back to a fixed title when the intent carries no "title" extra.
		setTitle(name == null ? "商家联盟" : name, R.drawable.ic_back_white, 0, this);
		ll_share = findViewById(R.id.ll_share);
		configuration = ViewConfiguration.get(this);
		
		findViewById(R.id.bt_qq).setOnClickListener(this);
		findViewById(R.id.bt_qqf).setOnClickListener(this);
		findViewById(R.id.bt_weixin).setOnClickListener(this);
		findViewById(R.id.bt_weixinf).setOnClickListener(this);
		findViewById(R.id.share_hide).setOnClickListener(this);
		findViewById(R.id.bt_cancel).setOnClickListener(this);
		vpro = findViewById(R.id.progressBar11);

		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebViewClient(wvc);
		webView.setWebChromeClient(wcc);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON); // 设置插件的状态
		shareTitle = getString(R.string.send_text_title);
		intro = getString(R.string.send_text_default); 

		// The launching intent must carry extras with a "url" entry, because getExtras() is
		// dereferenced directly.
		String url = getIntent().getExtras().getString("url");
		webView.loadUrl(url);
	}

	private void finishweb() {
		finish();
	}

	private WebView webView;
	WebViewClient wvc = new WebViewClient() {

		// Always returns true, so the WebView never follows a link on its own; pages are loaded
		// only through the explicit view.loadUrl call below.
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.equals("qunaraphone://home?module=main&cat=baidupz1")) {// 该地址不做处理
			} else if (url.indexOf("tel:") != -1) {// 电话
				Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				tel.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(tel);
			} else if (url.indexOf("http") != -1 || url.indexOf("http") != -1
					|| url.indexOf("http") != -1) {

				try {
					System.out.println("url" + url);
					if(url.contains("goods_id")||url.contains("msg_id=-1")){
						// 参数为msg_id=-1时关闭页面
						String _id=url.split("=")[1];
						if(_id!=null&& "-1".equals(_id)){
							finishweb();
						}
					}else if(url.contains("go=messages")){
						// The share link is the clicked URL plus "&phone=" and the current user's
						// phone, so it assumes the URL already has a query string.
						tUrl = url+"&phone="+ UserData.getInstance().phone;
				    	// Turns "?" into "-" and takes the segment after the first "-" as the
				    	// query: "h/p?go=messages&push_title=Hi" gives the pairs "go=messages" and
				    	// "push_title=Hi". Any exception here, for example from a missing "=", is
				    	// swallowed by the outer catch, and the click then does nothing.
				    	String[] Strary=url.replace("?","-").split("-")[1].split("&");
				    	for (int j = 0; j < Strary.length; j++) {
				    		String[] ary = Strary[j].split("=");
				    		if("push_title".equals(ary[0])){
				    			try {
									shareTitle= URLDecoder.decode(ary[1], "utf-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
				    		}else if("push_content".equals(ary[0])){
				    			try {
									intro= URLDecoder.decode(ary[1], "utf-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
				    		}else if("message_home_img".equals(ary[0])){
				    			// The image URL is set only when the pair has a value, so
				    			// "message_home_img=" leaves ic_url unchanged.
				    			if(ary.length == 2){
				    				ic_url = "http://img.shop.example/wx3/Public/Uploads/"+ary[1];
				    			}
				    		}
						}
						showShare();
					}else{
						view.loadUrl(url);
					}
				} catch (Exception e) {
				}
			} else {// 其他协议交给系统处理
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			return true;

		}
	};
	/**
	 * These share defaults are overwritten in onCreate from string resources; ic_url stays empty
	 * unless a message link supplies an image.
	 */
	String shareTitle="";
	String intro="";
	String ic_url="";
	WebChromeClient wcc = new WebChromeClient() {
		public void onProgressChanged(WebView view, int newProgress) {
			// Shows the bar on every progress callback and hides it only at 100, so it reappears
			// for each new load.
			vpro.setVisibility(View.VISIBLE);
				if (newProgress == 100) {
					vpro.setVisibility(View.GONE);
				}
			
			super.onProgressChanged(view, newProgress);
		}
	};

	private View vpro;
	String tUrl="";
			
			/**
			 * The handler is created on the main thread with the activity, so the timer's message
			 * runs there, where the WebView may be touched safely.
			 */
			Handler handler = new Handler(){   
	            public void handleMessage(Message msg) {
	                switch(msg.what){   
	               
	                case 1:
	                	
	                	webView.setVisibility(View.GONE);
	                	webView.destroy();
	                	
	                	 finish();
	                	
	                break;   
	              
	                
	                }   
	            }
	        };

	    	@Override
		    public void onBackPressed() {
		        // Back first steps through the WebView's history and leaves the activity only when
		        // no earlier page remains.
		        if(webView.canGoBack()){
		        	webView.goBack();
		          }else{
		            super.onBackPressed();
		          }
		    }

			@Override
			public void onClick(View v) {
				// Only the title's back icon acts; every other registered view falls to the
				// default case.
				switch (v.getId()) {
				case R.id.iv_title_left:
					
					finish();

					break;
				default:
					break;
				}
			}
			
			 @Override
		    protected void onDestroy() {
		        super.onDestroy();
		         if(webView!=null){
		        	 webView.getSettings().setBuiltInZoomControls(true);
			        	webView.setVisibility(View.GONE);
		     // 等缩放控件超时消失后再销毁 webView
		     long time = ViewConfiguration.getZoomControlsTimeout();
		     
		     
		     System.out.println("time=="+time);
		     Timer timer = new Timer();  
		     // The TimerTask runs on the Timer's own thread, so it only posts to the handler and
		     // does not touch the WebView itself.
		     TimerTask task = new TimerTask() {  

		         @Override  
		         public void run() {  
		             handler.sendEmptyMessage(1);  
		             
		         }   

		     };
		    
		     timer.schedule(task, time); 
		         }
		        
		     }

			private void showShare() {
				// The SDK is initialised on each call before the panel is built; tUrl serves as
				// the title link, content link and site link alike.
				ShareSDK.initSDK(this);
				OnekeyShare oks = new OnekeyShare();
				//关闭sso授权
				oks.disableSSOWhenAuthorize(); 

				oks.setTitle(shareTitle);		
				oks.setTitleUrl(tUrl);
				oks.setText(intro);
				oks.setImageUrl(ic_url);
				oks.setUrl(tUrl);
				oks.setSite(getString(R.string.app_name));
				oks.setSiteUrl(tUrl);
				oks.show(this);
			}
			
}
