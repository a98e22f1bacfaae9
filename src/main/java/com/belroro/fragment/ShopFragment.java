/*
 * Asks the server for the shop home page address and shows that page in a WebView. onCreateView
 * starts the request through getHomeurl, then sets up the WebView and a Handler. On success the
 * AsyncTask sends the Handler a what=1 message carrying the address, and the Handler loads it into
 * the WebView. The WebView stays hidden until page progress reaches 100, and links inside the page
 * load in the same WebView.
 */
package com.belroro.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.request.HttpRequest;
import com.belroro.utils.SysTool;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled") 
public class ShopFragment extends Fragment implements View.OnClickListener {

	private Context mContext;
	private Handler mHandler;
	/**
	 * Set in onPostExecute from the response's mall_home_url field, or null when the response has
	 * none.
	 */
	String  homeurl;
    
    private void getHomeurl() {
		// Without a network, only a toast is shown; no request is sent and the page stays blank.
		if(!SysTool.isNetworkAvailable()){
			Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
		}else{
			/**
			 * 获取商城首页地址
			 */
			new AsyncTask<Object, String, JSONObject>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
				
				@Override
				protected JSONObject doInBackground(Object... params) {
					// The request carries the static area_id and shop_id from HttpRequest, plus
					// the user's belroro_id and token.
					ContentValues cv = new ContentValues();
					cv.put("area_id",HttpRequest.area_id);
					cv.put("shop_id",HttpRequest.shop_id);

					return HttpRequest.requestAction("get_mall_home_url", UserData.getInstance().getBelroro_id(),
							UserData.getInstance().getToken(),cv);
				}
				
				@Override
				protected void onPostExecute(JSONObject result) {
					// A null result from the request throws inside the try and is caught. The page
					// then stays unloaded, and a failure shows its msg.
					boolean success = false;
					String msg = null;
					try {
						// Success only when the success field equals 1; a missing field counts as
						// failure. A null result throws here and is caught below.
						success = result.isNull("success") ? false:(result.getInt("success")==1);
						msg = result.isNull("msg")?null: result.getString("msg");
						homeurl=result.isNull("mall_home_url")?null: result.getString("mall_home_url");
						// Only a successful response sends the address to the Handler; otherwise
						// nothing is loaded.
						if(success){
							Message mes=new Message();
							mes.what=1;
							mes.obj=homeurl;
							mHandler.sendMessage(mes);
							}
					} catch (Exception e) {
						msg = "网络连接失败";
						e.printStackTrace();
					}
					// A toast appears only on failure, and only when a message is present, either
					// the server's msg or the network-failure text set in the catch.
					if (!success && msg != null) {
						showToastL(mContext, msg);
					}
				}
			}.execute();
		}
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
    	View ret_view =inflater.inflate(R.layout.fragment_shop, container, false);
    	mContext=inflater.getContext();
    	// The request starts before mHandler is assigned below. onPostExecute runs on the main
    	// thread after onCreateView has returned, so by then the handler is set.
    	getHomeurl();
	    final WebView webview=(WebView) ret_view.findViewById(R.id.webView);
		final ProgressBar progressBar=(ProgressBar) ret_view.findViewById(R.id.progressBar1);
		webview.getSettings().setDomStorageEnabled(true); 
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); 
        // The app cache is capped at 1024*1024*8 = 8,388,608 bytes (8 MB).
        webview.getSettings().setAppCacheMaxSize(1024*1024*8);
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.requestFocus();  
        webview.setWebChromeClient(new WebChromeClient(){
       	 
      	   public void onProgressChanged(WebView view, int newProgress)
           {
      		     progressBar.setMax(100);
                  progressBar.setProgress(newProgress);
                  // The page appears only when loading is complete; at 60, for example, the
                  // WebView stays GONE while the progress bar shows 60 of 100.
                  if(newProgress==100){
                	    webview.setVisibility(View.VISIBLE);
                  }else{
                	    webview.setVisibility(View.GONE);
                  }
           }
      		  
       });
       mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			    switch (msg.what) {
				case 1:
					System.out.println(homeurl+"-----homeurl");
					webview.loadUrl(msg.obj+"");
					break;
				default:
					break;
				}
		}
    };
       webview.setWebViewClient(new WebViewClient()
	  {
		// Loading the URL here and returning true keeps every link inside this WebView.
		public boolean shouldOverrideUrlLoading(WebView view, String url)
	    {
		   view.loadUrl(url);
		   return true;
	    }
	  });   
        
		return ret_view;
	}

	public void onClick(View v)
	{
	}
	/**
	 * Shows a long toast; used for failure messages from the home page request.
	 */
	public static void showToastL(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}
}
