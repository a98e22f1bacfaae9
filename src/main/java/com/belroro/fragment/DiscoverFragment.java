/*
 * Shows a discovery page that starts as a web page and, on pull-to-refresh, asks the server
 * whether to show a URL or a list of typed items. The request runs in an AsyncTask, and its result
 * is stored in homeurl or list and passed to the UI through handler messages 1 (show the web
 * page), 2 (show the list) and 3 (show progress). Links carrying go=wx_intr are not loaded but
 * parsed for title, intro and icon, which go to a share dialog together with tUrl.
 * ItemParentAdapter reads the shared list field directly, so list must be filled before message 2
 * is handled.
 */
package com.belroro.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.belroro.R;
import com.belroro.activity.WebViewForShopWithTitleActivity;
import com.belroro.data.UserData;
import com.belroro.entry.Item;
import com.belroro.request.HttpRequest;
import com.belroro.utils.BitmapManager;
import com.belroro.utils.SysTool;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DiscoverFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private Context mContext;
	// 刷新组件
	private SwipeRefreshLayout mSwipeLayout;
	// WebView
	private WebView webview;
	/**
	 * After a message, only one of these is visible: linearLayout1 for the item list (message 2)
	 * and linearLayout2 for the web page (message 1).
	 */
	private LinearLayout linearLayout1, linearLayout2;

	private ProgressBar progressbar;
	private LayoutInflater inflater;
	private View ll_share;

	// 数据对象集合
	private ArrayList<Item> list;
	// 构造ListView
	private ListView item_parent;

	/**
	 * Set to a default page in onCreateView, then replaced by the server's "url" value when the
	 * response asks for a link.
	 */
	String homeurl;

	/**
	 * Every message, including unknown codes, ends the swipe-refresh indicator; returning false
	 * lets the Handler's own handleMessage run as well.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 1:
				linearLayout1.setVisibility(View.GONE);
				linearLayout2.setVisibility(View.VISIBLE);
				webview.getSettings().setJavaScriptEnabled(true);
				webview.requestFocus();

				// Loads whatever homeurl holds now, which can be the server-supplied address.
				webview.loadUrl(homeurl);
				progressbar.setVisibility(View.GONE);
				break;
			case 2:
				linearLayout1.setVisibility(View.VISIBLE);
				linearLayout2.setVisibility(View.GONE);
				progressbar.setVisibility(View.GONE);
				// A new adapter is built on each list message, and it reads the list that is
				// current at that time.
				item_parent.setAdapter(new ItemParentAdapter(mContext));

				break;
			case 3:
				// Sent from onPreExecute, so the progress bar shows before the background request
				// starts.
				progressbar.setProgress(1);
				progressbar.setVisibility(View.VISIBLE);
				break;
			default:

				break;
			}
			mSwipeLayout.setRefreshing(false);
			return false;
		}

	});

	/*
	 * 1、利用shouldOverrideUrlLoading（WebView view, String url）进行url拦截处理
	 */
	WebViewClient wvc = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("url" + url);
			Log.e("url", url);
			// Share links are intercepted instead of loaded; every other URL is loaded in this
			// same WebView, and returning true tells the WebView the app has handled the
			// navigation.
			if (url.contains("go=wx_intr")) {
				// The shared link is the clicked URL with the merchant id from the sid string
				// resource appended.
				tUrl = url + "&MerchantID=" + getString(R.string.sid);
				// The query is what follows the first '?' (the whole URL when there is none).
				String[] Strary = url.substring(url.indexOf('?') + 1).split("&");
				for (int i = 0; i < Strary.length; i++) {
					// A pair is used only when splitting on '=' gives exactly two parts, so a
					// value that contains '=' is skipped; "title=a%20b" sets title to "a b".
					String[] ary = Strary[i].split("=");
					if ("title".equals(ary[0]) && ary.length == 2) {
						try {
							title = URLDecoder.decode(ary[1], "utf-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					} else if ("intro".equals(ary[0]) && ary.length == 2) {
						try {
							intro = URLDecoder.decode(ary[1], "utf-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					} else if ("content_ico".equals(ary[0]) && ary.length == 2) {
						// The content_ico value is appended as is, without URL-decoding, to a
						// fixed upload base path.
						ic_url = "http://svc.example/wx3/Public/Uploads/" + ary[1];
					}
				}

				// title, intro and ic_url are not reset between links, so a link that lacks one
				// shares the earlier value or the default set in onCreateView.
				showShare();
			} else
				view.loadUrl(url);
			return true;
		}
	};
	String title = "", intro = "", ic_url = "";
	WebChromeClient wcc = new WebChromeClient() {
		// The bar is shown on every progress update and hidden again when progress reaches 100.
		public void onProgressChanged(WebView view, int newProgress) {
			progressbar.setVisibility(View.VISIBLE);
			if (newProgress == 100) {
				progressbar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	};
	String tUrl = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		mContext = inflater.getContext();

		// attachToRoot is false, so the fragment manager adds the returned view to the container
		// itself.
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_discover, container, false);

		ll_share = root.findViewById(R.id.ll_share);
		root.findViewById(R.id.bt_qq).setOnClickListener(this);
		root.findViewById(R.id.bt_qqf).setOnClickListener(this);
		root.findViewById(R.id.bt_weixin).setOnClickListener(this);
		root.findViewById(R.id.bt_weixinf).setOnClickListener(this);
		root.findViewById(R.id.share_hide).setOnClickListener(this);
		root.findViewById(R.id.bt_cancel).setOnClickListener(this);

		linearLayout1 = (LinearLayout) root.findViewById(R.id.linearLayout1);
		linearLayout2 = (LinearLayout) root.findViewById(R.id.linearLayout2);
		mContext = inflater.getContext();
		progressbar = (ProgressBar) root.findViewById(R.id.progressBar_discover);
		item_parent = (ListView) root.findViewById(R.id.discover_item_parent);

		progressbar.setProgress(1);
		progressbar.setVisibility(View.VISIBLE);
		webview = (WebView) root.findViewById(R.id.webView);
		webview.setWebViewClient(wvc);
		webview.setWebChromeClient(wcc);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.setHorizontalScrollBarEnabled(true);

		mSwipeLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_ly);
		mSwipeLayout.setOnRefreshListener(this);
		// The default share texts come from string resources and are used until a share link
		// supplies its own.
		mSwipeLayout.setColorScheme(android.R.color.holo_green_light);

		homeurl = "http://svc.example/wx_html/index.php/Index/index_comp?sid=" + getString(R.string.sid);

		linearLayout1.setVisibility(View.GONE);
		linearLayout2.setVisibility(View.VISIBLE);
		title = getString(R.string.send_text_title);
		intro = getString(R.string.send_text_default);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.requestFocus();
		// The first page load happens here directly, without the handler; the server request only
		// runs on a refresh.
		webview.loadUrl(homeurl);
		
		return root;

	}

	@Override
	public void onClick(View v) {
		// bt_cancel and share_hide fall into one branch that hides the share panel; clicks on any
		// other id match no case.
		switch (v.getId()) {
		case R.id.bt_cancel:
		case R.id.share_hide:
			if (ll_share != null)
				ll_share.setVisibility(View.GONE);
			break;
		}
	}

	private void getUrl() {
		StringBuilder url = new StringBuilder();
		// Overwrites tUrl with a download path built from the sid resource and the current user's
		// belroro_id.
		tUrl = "http://203.0.113.10/wx_html/index.php/Public/app_download" + "/sid/" + getString(R.string.sid) + "/belroro_id/"
				+ UserData.getInstance().getBelroro_id();
	}

	private void showShare() {
		// The SDK is initialised with the host activity before the share dialog is built.
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(tUrl);
		// text是分享文本
		oks.setText(intro);
		// imageUrl是图片的网络路径
		oks.setImageUrl(ic_url);
		// url是分享链接
		oks.setUrl(tUrl);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(tUrl);

		// 启动分享GUI
		oks.show(getActivity());
	}

	/** 异步请求数据 */
	private void requestAction() {
		// The request only starts when SysTool reports a network; otherwise a short toast is shown
		// instead.
		if (SysTool.isNetworkAvailable())
			new AsyncTask<Object, String, JSONObject>() {

				@Override
				protected JSONObject doInBackground(Object... params) {

					ContentValues vals = new ContentValues();
					// Sends the action name with the user's id and token and an empty parameter
					// set; the parsing below depends on the JSONObject it returns.
					JSONObject json = HttpRequest.requestAction("get_discovery_item", UserData.getInstance().getBelroro_id(), UserData.getInstance(
							).getToken(), vals);
					return json;
				}

				@SuppressWarnings("unused")
				protected void onPostExecute(org.json.JSONObject result) {

					if (result != null) {
						int success = 0;
						String msg = null;
						try {
							// A missing "success" counts as 0, and only 1 leads to any UI change.
							if (result.isNull("success"))
								success = 0;
							else
								success = result.getInt("success");
							if (result.isNull("msg"))
								msg = null;
							else
								msg = result.getString("msg");
							if (success == 1) {
								// 请求成功
								String type;
								// The kind of response is read from the key "tyep"; the value
								// "url" selects the web page branch, and any other value the item
								// list.
								if (result.isNull("tyep"))
									type = null;
								else
									type = result.getString("tyep");

								if (type.equals("url")) {
									// 跳转链接
									homeurl = result.isNull("url") ? null : result.getString("url");
									handler.sendEmptyMessage(1);
								} else {

									// The "items" array is required, and each entry must have
									// "type"; icon_url, name and url may be null.
									JSONArray ary = result.getJSONArray("items");
									list = new ArrayList<Item>();

									for (int i = 0; i < ary.length(); i++) {
										JSONObject j = ary.getJSONObject(i);
										String tp = j.getString("type");
										String icon_url = j.isNull("icon_url") ? null : j.getString("icon_url");
										String name = j.isNull("name") ? null : j.getString("name");
										String url = j.isNull("url") ? null : j.getString("url");
										Item item = new Item(tp, icon_url, name, url);
										list.add(item);
									}
									Log.i("info", list.toString());
									// Message 2 is sent only after list is fully built, since the
									// adapter created by the handler reads it.
									handler.sendEmptyMessage(2);
								}

							}

						} catch (Exception e) {
							msg = "网络连接失败";
							e.printStackTrace();
						}

					}
				};

				protected void onPreExecute() {
					// onPreExecute runs on the UI thread before doInBackground, so progress shows
					// before the request.
					handler.sendEmptyMessage(3);
				};
			}.execute();
		else
			Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onRefresh() {
		requestAction();
	}

	class ItemParentAdapter extends BaseAdapter {
		private Context itemContext;

		public ItemParentAdapter(Context context) {

		}

		@Override
		public int getCount() {

			// The count comes from the fragment's list at call time, so a new list replaces what
			// later calls see.
			return list.size();
		}

		@Override
		public Object getItem(int index) {
			return list.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private BitmapManager bmpManager = BitmapManager.getInstance();

		/**
		 * The view is inflated fresh each time, and contentView is not reused. Types other than
		 * the three named ones show as a small space.
		 */
		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {

			Item item = list.get(position);
			String type = item.getType();

			if (type.equals("small_spaces")) {
				contentView = inflater.inflate(R.layout.discover_small_spaces_item, null);
			} else if (type.equals("large_space")) {
				contentView = inflater.inflate(R.layout.discover_large_space_item, null);
			} else if (type.equals("html_item")) {
				contentView = inflater.inflate(R.layout.discover_htmlurl_item, null);

				ImageView icon = (ImageView) contentView.findViewById(R.id.discover_item_icon_url);
				// Prefixing "" turns a null icon URL, name or url into the text "null" instead of
				// passing null on.
				bmpManager.loadBitmap("" + item.getIcon_url(), icon);
				TextView name = (TextView) contentView.findViewById(R.id.discover_item_name);
				name.setText(item.getName());
				final String url = "" + item.getUrl();
				final String title = "" + item.getName();
				LinearLayout discover_item_html = (LinearLayout) contentView.findViewById(R.id.discover_item_html);
				// Tapping an HTML item opens the titled web activity with the item's url and name
				// as the "url" and "title" extras.
				discover_item_html.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						System.out.println("点击第" + title);
						Intent intcz = new Intent(getActivity(), WebViewForShopWithTitleActivity.class);

						intcz.putExtra("url", "" + url);
						intcz.putExtra("title", "" + title);
						startActivity(intcz);

					}
				});
			} else {
				contentView = inflater.inflate(R.layout.discover_small_spaces_item, null);
			}
			return contentView;
		}

	}
}
