/*
 * Builds a shop home screen out of several stacked sections and fills each one from memory or from
 * the server. Sections load as a chain: top ad carousel, category navigation, recommended goods,
 * theme areas, then surprise goods. Each step either renders its cached list or fetches it, and
 * moves on to the next step whether the fetch succeeded or failed, as long as the network check
 * passes. The limited-time sale section is fetched separately, in parallel with the chain. A Timer
 * advances the ad pager through a Handler while the fragment is started. A pull-down refresh
 * clears the cached lists and runs the chain again.
 */
package com.belroro.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.belroro.R;
import com.belroro.activity.BalanceActivity;
import com.belroro.activity.BaseActivity;
import com.belroro.activity.CategoryActivity;
import com.belroro.activity.GoodsListActivity;
import com.belroro.activity.LotteryShakeActivity;
import com.belroro.activity.MessageActivity;
import com.belroro.activity.MyBonusActivity;
import com.belroro.activity.MyOrderActivity;
import com.belroro.activity.MyRedPacketActivity;
import com.belroro.activity.RechargeActivity;
import com.belroro.activity.ShopDetailActivity;
import com.belroro.activity.SignInActivity;
import com.belroro.activity.TimeLimitBuyActivity;
import com.belroro.activity.WebViewForShopActivity;
import com.belroro.activity.WebViewForShopWithTitleActivity;
import com.belroro.data.UserData;
import com.belroro.entry.Scare_Goods;
import com.belroro.entry.Shop_Nav;
import com.belroro.entry.Shop_Theme;
import com.belroro.entry.Shop_Top_Nav;
import com.belroro.entry.Shop_show_Goods;
import com.belroro.request.HttpRequest;
import com.belroro.utils.BitmapManager;
import com.belroro.utils.MD5;
import com.belroro.utils.SysTool;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the fixed shortcut buttons and as the refresh listener of the
 * pull-to-refresh scroll view; only the pull-down callback does any work.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ShopFragment2 extends Fragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ScrollView> {
    /**
     * Saved in onCreateView so initViewPager can inflate one page per ad later, including when it
     * runs from an async callback.
     */
    private LayoutInflater mInflater;
    /**
     * Shared image loader; every section passes it the upload base path joined with the item's
     * image file name plus the target ImageView.
     */
    private BitmapManager bmpManager;

    /**
     * Section containers; each load_* method clears its container and rebuilds it, so a second
     * load replaces rows instead of appending to them.
     */
    private LinearLayout ll_shop_nav;//分类导航
    private LinearLayout ll_shop_commend;//推荐商品
    private LinearLayout ll_shop_theme;//主题场
    private LinearLayout ll_shop_surprice;//精品推荐
    private LinearLayout ll_shop_limit_buy;//限时抢购
    /**
     * Holds the limited-time sale item views; getViewItem stops adding once it has three children.
     */
    private LinearLayout ll_limit_goods;
    private LinearLayout ll_limit_more;

    private PullToRefreshScrollView mPullRefreshScrollView;

    private ViewPager viewPager;


    /**
     * Recomputed on every sale item click from that item's time window and quantity, then passed
     * as the isCanBuy extra.
     */
    private boolean isCanBuy = true;

    private MyAdapter myAdapter;

    /**
     * Indicator views made visible for the current ads, in ad order; it holds at most seven
     * because only seven dot views exist.
     */
    private List<View> dots;

    /**
     * Index of the page the carousel shows; written by the timer task, by onPageSelected and by
     * startAD, and read by the handler when it moves the pager.
     */
    private int currentitem = 0;

    /**
     * The seven indicator dots; initViewPager shows the first N of them for N ads.
     */
    private View v_dot0;
    private View v_dot1;
    private View v_dot2;
    private View v_dot3;
    private View v_dot4;
    private View v_dot5;
    private View v_dot6;


    /**
     * Arrow that spins while the surprise goods request runs.
     */
    private ImageView iv_rotate;

    /**
     * The "change batch" button for surprise goods; it is disabled on click and re-enabled 3
     * seconds later by myTask.
     */
    private View bt_more_surprise;

    /**
     * These lists are static, so they outlive this fragment instance; a new instance renders from
     * them without a request until a pull-down refresh sets them back to null.
     */
    private static List<Shop_show_Goods> surprise_goods;
    private static List<Shop_show_Goods> commend_goods;
    private static List<Shop_Theme> themes;
    private static List<Shop_Top_Nav> navs;
    /**
     * Unlike the lists above it, this one is an instance field, so each new fragment instance
     * fetches the navigation again.
     */
    private List<Shop_Nav> navsN;

    /**
     * Carousel timer; null when no carousel is running, so startAD and closeTimer can tell whether
     * one needs cancelling.
     */
    private Timer adTimer = null;

    /**
     * Created on the main thread when the fragment is constructed, so its messages run on the UI
     * thread; ScrollTask runs on a Timer thread and cannot touch the ViewPager directly.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    // Message 1 from ScrollTask: show the page index that the task just stored in
                    // currentitem.
                    viewPager.setCurrentItem(currentitem);

                    break;

                default:
                    break;

            }
        }
    };

    /**
     * One inflated page per ad, in the same order as navs; MyAdapter serves its pages straight
     * from this list.
     */
    private List<View> imageViews;

    /**
     * Alliance merchant page, opened by the alliance shortcut and by type 6 in both navigation
     * listeners.
     */
    String unionUrl="http://shop.example/wx_html/index.php/Public/alliance_merchant";

    /**
     * Single listener instances shared by all rows; each reads its data from the tag of the
     * clicked view instead of holding any state itself.
     */
    View.OnClickListener my_top_Listener = new Top_Nav_Listener();

    View.OnClickListener my_shop_nav_listener = new Shop_Nav_Listener();

    View.OnClickListener myListener = new my_Theme_Listener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_shop2, null);
        mInflater = inflater;
        // Shared instance; the image paths passed to it are all built from the same upload base
        // path.
        bmpManager = BitmapManager.getInstance();

        TextView shop_name = (TextView) rootView.findViewById(R.id.shop_title);
        shop_name.setText(R.string.shop_name);
        ll_shop_nav = (LinearLayout) rootView.findViewById(R.id.ll_shop_nav);
        ll_shop_commend = (LinearLayout) rootView.findViewById(R.id.ll_shop_commend);
        ll_shop_theme = (LinearLayout) rootView.findViewById(R.id.ll_shop_theme);
        ll_shop_surprice = (LinearLayout) rootView.findViewById(R.id.ll_shop_suprise);
        ll_shop_limit_buy = (LinearLayout) rootView.findViewById(R.id.ll_limit_buy);
        ll_limit_goods = (LinearLayout) rootView.findViewById(R.id.ll_limit_container);
        ll_limit_more = (LinearLayout) rootView.findViewById(R.id.ll_more_limit);
        // Opens the full limited-time sale list; handled by the ll_more_limit case in onClick.
        ll_limit_more.setOnClickListener(this);

        rootView.findViewById(R.id.fl_ad);

        viewPager = (ViewPager) rootView.findViewById(R.id.shop_ad_viewpager);
        v_dot0 = rootView.findViewById(R.id.v_dot0);
        v_dot1 = rootView.findViewById(R.id.v_dot1);
        v_dot2 = rootView.findViewById(R.id.v_dot2);
        v_dot3 = rootView.findViewById(R.id.v_dot3);
        v_dot4 = rootView.findViewById(R.id.v_dot4);
        v_dot5 = rootView.findViewById(R.id.v_dot5);
        v_dot6 = rootView.findViewById(R.id.v_dot6);

        iv_rotate = (ImageView) rootView.findViewById(R.id.iv_rotate_arrow);

        mPullRefreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_refresh_scrollview);
        // Only pull-down is enabled, so onPullUpToRefresh is never triggered.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mPullRefreshScrollView.setOnRefreshListener(this);

        // All shortcut buttons share this fragment's onClick, which dispatches on the view id.
        rootView.findViewById(R.id.shop_msg).setOnClickListener(this);

        rootView.findViewById(R.id.shop_sign_in).setOnClickListener(this);

        rootView.findViewById(R.id.shop_recharge).setOnClickListener(this);

        rootView.findViewById(R.id.shop_order).setOnClickListener(this);

        rootView.findViewById(R.id.shop_wallet).setOnClickListener(this);

        rootView.findViewById(R.id.more_shop).setOnClickListener(this);

        rootView.findViewById(R.id.shop_Lotter).setOnClickListener(this);

        rootView.findViewById(R.id.shop_Commission).setOnClickListener(this);

        rootView.findViewById(R.id.shop_Balance).setOnClickListener(this);

        rootView.findViewById(R.id.shop_Alliance).setOnClickListener(this);

        bt_more_surprise = rootView.findViewById(R.id.shop_change_more);
        bt_more_surprise.setOnClickListener(this);

        // Runs on its own, in parallel with the section chain that initRequest starts; its result
        // never feeds the chain.
        has_limit_time_buy();
        // Starts the chain at the ad carousel; every later section is reached through that first
        // step.
        initRequest();

        return rootView;
    }

    /**
     * 开启广告定时器
     */
    private void startAD(){
        // Does nothing until navs has been loaded; on the first start navs is usually still null,
        // and get_top_image_Action calls this again once the ads are parsed.
        if(navs!=null){
            // Cancels any running carousel first so two timers never advance the pager at the same
            // time.
            closeTimer();
            // Resets to page 0 so the first tick moves to page 1; with 3 ads the pages go 1, 2, 0,
            // 1, one step every 5 seconds after a first delay of 5 seconds.
            currentitem = 0;
            adTimer = new Timer();
            adTimer.schedule(new ScrollTask(), 5000, 5000);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with closeTimer in onStop, so the carousel scrolls only while the fragment is
        // started; if ads are already cached, this is where scrolling begins.
        startAD();
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * 加载广告
     */
    private void initViewPager() {
        // Fresh lists on every call; the adapter built below reads imageViews, so both must be
        // replaced together.
        imageViews = new ArrayList<>();
        dots = new ArrayList<>();
        // With no ads the pager gets no adapter and no dots, but the chain still goes on to the
        // navigation through Load_shop_nav below.
        if (navs != null && navs.size() > 0) {
            for (int i = 0; i < navs.size(); i++) {
                Shop_Top_Nav nav = navs.get(i);
                View view = mInflater.inflate(R.layout.image_ad_item, null);
                // The ad object rides on the page view so Top_Nav_Listener can read its type and
                // target id on click.
                view.setTag(nav);
                ImageView img = (ImageView) view.findViewById(R.id.img);
                bmpManager.loadBitmap("http://shop.example/wx3/Public/Uploads/" + nav.getTop_image(), img);
                view.setOnClickListener(my_top_Listener);
                // 加入图片的集合中
                imageViews.add(view);

                // Position i uses dot i; ads past the seventh still get a page but have no dot.
                switch (i) {

                    case 0:
                        v_dot0.setVisibility(View.VISIBLE);
                        dots.add(v_dot0);
                        break;
                    case 1:
                        v_dot1.setVisibility(View.VISIBLE);
                        dots.add(v_dot1);
                        break;

                    case 2:
                        v_dot2.setVisibility(View.VISIBLE);
                        dots.add(v_dot2);
                        break;
                    case 3:
                        v_dot3.setVisibility(View.VISIBLE);
                        dots.add(v_dot3);
                        break;
                    case 4:
                        v_dot4.setVisibility(View.VISIBLE);
                        dots.add(v_dot4);
                        break;
                    case 5:
                        v_dot5.setVisibility(View.VISIBLE);
                        dots.add(v_dot5);
                        break;
                    case 6:
                        v_dot6.setVisibility(View.VISIBLE);
                        dots.add(v_dot6);
                        break;
                    default:
                        break;

                }
            }

            // A single ad hides its dot, because a lone indicator carries no information.
            if (navs.size() <= 1) {
                v_dot0.setVisibility(View.GONE);
            } else {
                // The first dot starts highlighted to match page 0, which the pager shows right
                // after its adapter is set.
                for (int i = 0; i < dots.size(); i++) {
                    if (i == 0) {
                        dots.get(i).setBackgroundResource(R.drawable.sliderhover);
                    } else {
                        dots.get(i).setBackgroundResource(R.drawable.slider);
                    }
                }
            }

            myAdapter = new MyAdapter();
            viewPager.setAdapter(myAdapter);

            // Keeps currentitem and the dot highlight in step with manual swipes, so
            // auto-scrolling resumes from the page the user left.
            viewPager.setOnPageChangeListener(new MyPageChangeListener());
        }

        // Continues the chain to the category navigation whether or not any ads were shown.
        Load_shop_nav();
    }

    private void initRequest() {
        // Cached ads are rebuilt into pages from memory without a request; the timer then starts
        // in onStart.
        if (navs != null && navs.size() > 0) {
            initViewPager();

        } else {
            get_top_image_Action();

        }

    }

    @Override
    public void onClick(View v) {
        // Assumes the host activity is a BaseActivity; gotoActivity on it opens the plain screens
        // below.
        BaseActivity baseActivity = (BaseActivity) getActivity();

        switch (v.getId()) {
            case R.id.more_shop:

                baseActivity.gotoActivity(CategoryActivity.class);
                break;

            case R.id.shop_msg:

                baseActivity.gotoActivity(MessageActivity.class);
                break;

            case R.id.shop_Lotter:

                baseActivity.gotoActivity(LotteryShakeActivity.class);
                break;

            case R.id.shop_sign_in:

                baseActivity.gotoActivity(SignInActivity.class);
                break;

            case R.id.shop_wallet:

                baseActivity.gotoActivity(MyRedPacketActivity.class);
                break;

            case R.id.shop_order:

                baseActivity.gotoActivity(MyOrderActivity.class);
                break;

            case R.id.shop_recharge:

                baseActivity.gotoActivity(RechargeActivity.class);
                break;

            case R.id.shop_Balance:

                baseActivity.gotoActivity(BalanceActivity.class);
                break;

            case R.id.shop_Commission:

                baseActivity.gotoActivity(MyBonusActivity.class);
                break;

            case R.id.shop_Alliance:

                // The alliance page opens through a web view screen that takes its address from
                // the url extra.
                Intent i2 = new Intent(getActivity(), WebViewForShopWithTitleActivity.class);
                i2.putExtra("url", unionUrl);
                startActivity(i2);
                break;



            case R.id.ll_more_limit:
                baseActivity.gotoActivity(TimeLimitBuyActivity.class);
                break;

            case R.id.shop_change_more:
                // Disabled at once so repeated taps cannot stack requests; myTask on the shared
                // timer re-enables it after 3 seconds whatever the request's outcome.
                bt_more_surprise.setClickable(false);
                timer.schedule(new myTask(), 3000);
                // Refetches only the surprise goods; this is the last step of the chain, so no
                // other section reloads.
                get_surprise_goods_Action();
                break;

            default:
                break;
        }

    }

    /**
     * 恢复“换一批”按钮可点击
     */
    private void changeState() {
        // Called from a Timer thread, so the view change is posted to the UI thread, and skipped
        // when the fragment is no longer attached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bt_more_surprise.setClickable(true);
                }
            });
        }
    }

    /**
     * 关闭定时器
     */
    private void closeTimer() {
        if (adTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and startAD
            // builds a new one.
            adTimer.cancel();
            adTimer = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the carousel while the fragment is not visible; onStart starts it again.
        closeTimer();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showToastL(String msg) {
        // Guards against the fragment being detached, because this is called from async callbacks
        // that may finish after the user has left.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        }
    }

    private void get_top_image_Action() {
        // With no network nothing is requested and the chain stops here, so every later section
        // stays as it is.
        if (SysTool.isNetworkAvailable()) {
            AsyncTask<Object, String, JSONObject> at = new AsyncTask<Object, String, JSONObject>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                }

                @Override
                protected JSONObject doInBackground(Object... params) {
                    ContentValues values = new ContentValues();
                    // Sends the get_top_image action with no parameters; the callback below treats
                    // a null result as failure.
                    return HttpRequest.requestAction2("get_top_image", values);
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    if (result != null) {
                        String msg = null;
                        try {
                            // Only an error value of exactly 0 counts as success; a missing error
                            // key or any other value is treated as a failure.
                            boolean err = result.isNull("error") ? true : result.getInt("error") == 0 ? false : true;
                            if (!err) {
                                // A missing data array gives a null list, and initViewPager then
                                // skips the pager and goes straight to the navigation.
                                final JSONArray data = result.isNull("data") ? null : result.getJSONArray("data");

                                // Parsing runs on a plain thread; the view work is posted back to
                                // the UI thread because initViewPager inflates and changes views.
                                new Thread() {

                                    @Override
                                    public void run() {
                                        try {
                                            // If parsing throws, navs keeps its earlier value,
                                            // which is null after a refresh, and the UI step below
                                            // still runs.
                                            navs = get_top_image(data);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // 没有广告时 initViewPager 只加载分类导航
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    initViewPager();
                                                    // Starts the carousel now because onStart already
                                                    // ran while navs was still null.
                                                    startAD();
                                                }
                                            });
                                        }
                                    }
                                }.start();
                                // Returns early because initViewPager itself calls Load_shop_nav;
                                // falling through would start the next step twice.
                                return;
                            } else {
                                msg = result.isNull("msg") ? null : result.getString("msg");
                            }
                        } catch (Exception e) {
                            msg = "网络连接失败";
                            e.printStackTrace();
                        }

                    }
                    // 没有广告时也加载分类导航及以下各栏
                    Load_shop_nav();
                }
            };
            at.execute();
        }
    }

    /**
     * Turns each array element into a Shop_Top_Nav; a missing or null int key becomes -1 and a
     * missing string becomes null. A null array returns null, an empty array returns an empty
     * list, and an element that is not an object throws JSONException.
     */
    protected List<Shop_Top_Nav> get_top_image(JSONArray data) throws JSONException {
        List<Shop_Top_Nav> list = null;
        if (data != null) {
            list = new ArrayList<Shop_Top_Nav>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject i_data = data.getJSONObject(i);
                int top_nav_type_id = i_data.isNull("top_nav_type_id") ? -1 : i_data.getInt("top_nav_type_id");
                int top_id = i_data.isNull("top_id") ? -1 : i_data.getInt("top_id");
                int sort_order = i_data.isNull("sort_order") ? -1 : i_data.getInt("sort_order");
                int top_address_id = i_data.isNull("top_address_id") ? -1 : i_data.getInt("top_address_id");
                String top_image = i_data.isNull("top_image") ? null : i_data.getString("top_image");

                Shop_Top_Nav nav = new Shop_Top_Nav(top_nav_type_id, top_id, sort_order, top_address_id, top_image);
                list.add(nav);
            }
        }
        return list;
    }

    /**
     * 加载分类导航
     */
    private void Load_shop_nav() {
        // Same cache-or-fetch rule as initRequest: a non-empty list renders from memory, anything
        // else triggers a request.
        if (navsN != null && navsN.size() > 0) {
            load_shop_nav();
        } else {
            get_navigation_Action();
        }
    }

    private void get_navigation_Action() {
        if (SysTool.isNetworkAvailable()) {
            AsyncTask<Object, String, JSONObject> at = new AsyncTask<Object, String, JSONObject>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                }

                @Override
                protected JSONObject doInBackground(Object... params) {
                    ContentValues values = new ContentValues();
                    // Sends the get_navigation action with no parameters.
                    return HttpRequest.requestAction2("get_navigation", values);
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    if (result != null) {
                        String msg = null;
                        try {
                            // Same success rule as the ad request: only error == 0 counts as
                            // success.
                            boolean err = result.isNull("error") ? true : result.getInt("error") == 0 ? false : true;
                            if (!err) {
                                final JSONArray data = result.isNull("data") ? null : result.getJSONArray("data");

                                new Thread() {

                                    @Override
                                    public void run() {
                                        try {
                                            // On success load_shop_nav renders the rows and
                                            // continues the chain itself.
                                            navsN = get_navigation(data);
                                            if (getActivity() != null) {
                                                getActivity().runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        load_shop_nav();
                                                    }
                                                });
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                                // Returns so that Load_commend_goods is not also called from the
                                // fallback line below.
                                return;
                            } else {
                                msg = result.isNull("msg") ? null : result.getString("msg");
                            }
                        } catch (Exception e) {
                            msg = "网络连接失败";
                            e.printStackTrace();
                        }
                    }
                    // 分类导航失败时也加载推荐商品及以下各栏
                    Load_commend_goods();
                }
            };
            at.execute();
        }
    }

    /**
     * Lays the navigation out two per row: an even index inflates a new row, fills its first slot
     * and adds the row plus a divider, and the following odd index fills the second slot of that
     * same row. With 5 entries this gives rows (0,1), (2,3), (4) and three dividers; the last
     * row's second slot keeps whatever the layout defines.
     */
    private void load_shop_nav() {
        if (navsN != null && navsN.size() > 0) {

            // Clears old rows first so a refresh or a second chain run does not duplicate them.
            ll_shop_nav.removeAllViews();
            View v = null;


            for (int i = 0; i < navsN.size(); i++) {
                Shop_Nav nav = navsN.get(i);
                if (nav != null && i % 2 == 0) {
                    v = View.inflate(getActivity(), R.layout.fragment_shop_nav_item, null);
                    View item = v.findViewById(R.id.item1);
                    // The Shop_Nav object is the tag, which Shop_Nav_Listener reads to choose
                    // where to go.
                    item.setTag(nav);
                    item.setOnClickListener(my_shop_nav_listener);
                    item.setVisibility(View.VISIBLE);
                    TextView title = (TextView) v.findViewById(R.id.shop_nav_title1);
                    title.setText(nav.getNav_title());
                    TextView content = (TextView) v.findViewById(R.id.shop_nav_content1);
                    content.setText(nav.getNav_Content());
                    ImageView img = (ImageView) v.findViewById(R.id.shop_nav_img1);
                    // The image loads only when the entry has an image file name and the layout
                    // has the ImageView.
                    if (nav.getNav_img() != null && img != null) {
                        bmpManager.loadBitmap("http://shop.example/wx3/Public/Uploads/" + nav.getNav_img(), img);
                    }
                    ll_shop_nav.addView(v);
                    View line = View.inflate(getActivity(), R.layout.view_row_line, null);
                    ll_shop_nav.addView(line);
                } else if (nav != null && i % 2 == 1) {
                    // v is the row inflated by the even index just before, so an odd entry always
                    // lands in the second slot of the row above.
                    View item = v.findViewById(R.id.item2);
                    item.setTag(nav);
                    item.setOnClickListener(my_shop_nav_listener);
                    item.setVisibility(View.VISIBLE);
                    TextView title = (TextView) v.findViewById(R.id.shop_nav_title2);
                    title.setText(nav.getNav_title());
                    TextView content = (TextView) v.findViewById(R.id.shop_nav_content2);
                    content.setText(nav.getNav_Content());
                    ImageView img = (ImageView) v.findViewById(R.id.shop_nav_img2);
                    if (nav.getNav_img() != null && img != null) {
                        bmpManager.loadBitmap("http://shop.example/wx3/Public/Uploads/" + nav.getNav_img(), img);
                    }
                }

            }
        }
        // Always moves on to the recommended goods, including when the navigation list is empty.
        Load_commend_goods();
    }

    /**
     * 加载限时抢购
     */
    private void has_limit_time_buy() {
        // Requests the sale list with type 4, hides the section on a null or error response, and
        // adds up to three item views on success.
        if (SysTool.isNetworkAvailable()) {
            AsyncTask<Object, String, JSONObject> at = new AsyncTask<Object, String, JSONObject>() {

                @Override
                protected JSONObject doInBackground(Object... params) {
                    ContentValues values = new ContentValues();
                    values.put("type", "4");
                    return HttpRequest.requestAction2("get_scare_buying", values);
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    if (result == null) {
                        ll_shop_limit_buy.setVisibility(View.GONE);
                        return;
                    } else {
                        try {
                            // Unlike the other requests here, only an error value of exactly 1
                            // counts as failure; any other number is treated as success.
                            boolean err = result.isNull("error") ? true : result.getInt("error") == 1;
                            if (err) {
                                ll_shop_limit_buy.setVisibility(View.GONE);
                                return;
                            } else {
                                final JSONArray data = result.isNull("data") ? null : result.getJSONArray("data");
                                if (data != null) {
                                    for (int i = 0; i < data.length(); i++) {
                                        // The section becomes visible as soon as the array has at
                                        // least one element.
                                        ll_shop_limit_buy.setVisibility(View.VISIBLE);
                                        JSONObject mData = data.getJSONObject(i);
                                        Scare_Goods scare_goods = new Scare_Goods();
                                        // These getters throw when a key is missing; the exception
                                        // lands in the catch below, so the items parsed before it
                                        // stay on screen and the rest are skipped.
                                        scare_goods.setGoods_home_img(mData.getString("goods_home_img"));
                                        scare_goods.setGoods_name(mData.getString("goods_name"));
                                        scare_goods.setGoods_price(mData.getString("goods_price"));
                                        scare_goods.setScare_buying_price(mData.getString("scare_buying_price"));
                                        scare_goods.setUser_scare_buying_number(mData.getInt("user_scare_buying_number"));
                                        scare_goods.setScare_buying_number(mData.getInt("scare_buying_number"));
                                        // Begin and end times are compared in the click handler
                                        // after multiplying by 1000, so the server sends them in
                                        // seconds.
                                        scare_goods.setBegin_time(mData.getLong("begin_time"));
                                        scare_goods.setEnd_time(mData.getLong("end_time"));
                                        scare_goods.setGoods_id(mData.getInt("goods_id"));
                                        scare_goods.setScare_buying_id(mData.getInt("scare_buying_id"));
                                        scare_goods.setGoods_stock_id(mData.getInt("goods_stock_id"));

                                        // Each parsed item goes straight to getViewItem, which
                                        // ignores it once three items are shown.
                                        getViewItem(scare_goods, data.length());
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                }
            };
            at.execute();
        }
    }

    /**
     * Same mapping rules as get_top_image; note the server key nav_content is stored as
     * nav_Content.
     */
    protected List<Shop_Nav> get_navigation(JSONArray data) throws JSONException {
        List<Shop_Nav> list = null;
        if (data != null) {
            list = new ArrayList<Shop_Nav>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject i_data = data.getJSONObject(i);
                int nav_address_id = i_data.isNull("nav_address_id") ? -1 : i_data.getInt("nav_address_id");
                int top_nav_type_id = i_data.isNull("top_nav_type_id") ? -1 : i_data.getInt("top_nav_type_id");
                String nav_title = i_data.isNull("nav_title") ? null : i_data.getString("nav_title");
                int nav_id = i_data.isNull("nav_id") ? -1 : i_data.getInt("nav_id");
                String nav_Content = i_data.isNull("nav_content") ? null : i_data.getString("nav_content");
                int sort_order = i_data.isNull("sort_order") ? -1 : i_data.getInt("sort_order");
                String nav_img = i_data.isNull("nav_img") ? null : i_data.getString("nav_img");

                Shop_Nav nav = new Shop_Nav(nav_address_id, top_nav_type_id, nav_title, nav_id, nav_Content, sort_order, nav_img);
                list.add(nav);
            }
        }
        return list;
    }

    /**
     * Cache-or-fetch for the recommended goods; load_shop_goods and the request callback both
     * continue the chain to the themes.
     */
    private void Load_commend_goods() {
        if (commend_goods != null && commend_goods.size() > 0) {
            load_shop_goods();
        } else {
            get_commend_goods_Action();
        }
    }

    private void get_commend_goods_Action() {
        if (SysTool.isNetworkAvailable()) {
            AsyncTask<Object, String, JSONObject> at = new AsyncTask<Object, String, JSONObject>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                }

                @Override
                protected JSONObject doInBackground(Object... params) {
                    ContentValues values = new ContentValues();
                    // Sends the get_commend_goods action with no parameters.
                    return HttpRequest.requestAction2("get_commend_goods", values);
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    if (result != null) {
                        String msg = null;
                        try {
                            boolean err = result.isNull("error") ? true : result.getInt("error") == 0 ? false : true;
                            // Here the data array is read before the error check, so a data value
                            // of the wrong type fails the whole response with the
                            // connection-failure message.
                            final JSONArray data = result.isNull("data") ? null : result.getJSONArray("data");
                            if (!err) {
                                new Thread() {

                                    @Override
                                    public void run() {
                                        try {
                                            commend_goods = get_commend_goods(data);
                                            if (getActivity() != null) {
                                                getActivity().runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        load_shop_goods();
                                                    }
                                                });
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                                // Returns so that Load_theme_list is not also called from the
                                // fallback below, since load_shop_goods calls it.
                                return;
                            } else {
                                msg = result.isNull("msg") ? null : result.getString("msg");
                            }
                        } catch (Exception e) {
                            msg = "网络连接失败";
                            e.printStackTrace();
                        }
                        // Shows the server's message or the connection-failure text; a failed
                        // response with no msg key shows no toast at all.
                        if (msg != null) {
                            showToastL(msg);
                        }
                    }
                    // 推荐商品失败时也加载主题场及精品推荐
                    Load_theme_list();
                }
            };
            at.execute();
        }
    }

    /**
     * 推荐商品
     */
    private void load_shop_goods() {
        // Lays goods out three per row, keyed on i % 3: the first index of each group inflates a
        // row and adds it with a divider, and the next two fill its second and third slots. With 7
        // goods the rows are (0,1,2), (3,4,5), (6).
        if (commend_goods != null && commend_goods.size() > 0) {
            ll_shop_commend.removeAllViews();
            View v = null;
            for (int i = 0; i < commend_goods.size(); i++) {
                Shop_show_Goods good = commend_goods.get(i);
                if (good != null && i % 3 == 0) {
                    v = View.inflate(getActivity(), R.layout.fragment_shop_commend_item, null);

                    View item = v.findViewById(R.id.item1);
                    item.setVisibility(View.VISIBLE);
                    // The tag is the Integer goods id; MySurpriceListener casts it back to
                    // Integer, so it must not be any other type.
                    item.setTag(good.getGoods_id());
                    item.setOnClickListener(new MySurpriceListener());//内部类


                    TextView title = (TextView) v.findViewById(R.id.title1);
                    title.setText(good.getGoods_name());
                    TextView content = (TextView) v.findViewById(R.id.content1);
                    ImageView img = (ImageView) v.findViewById(R.id.img1);
                    bmpManager.loadBitmap("http://shop.example/wx3/Public/Uploads/" + good.getGoods_home_img(), img);
                    ll_shop_commend.addView(v);
                    View line = View.inflate(getActivity(), R.layout.view_row_line, null);
                    ll_shop_commend.addView(line);
                } else if (good != null && i % 3 == 1) {
                    View item = v.findViewById(R.id.item2);
                    item.setVisibility(View.VISIBLE);
                    item.setTag(good.getGoods_id());
                    item.setOnClickListener(new MySurpriceListener());//内部类
                    TextView title = (TextView) v.findViewById(R.id.title2);
                    title.setText(good.getGoods_name());
                    TextView content = (TextView) v.findViewById(R.id.content2);
                    ImageView img = (ImageView) v.findViewById(R.id.img2);
                    bmpManager.loadBitmap("http://shop.example/wx3/Public/Uploads/" + good.getGoods_home_img(), img);
                } else if (good != null && i % 3 == 2) {
                    View item = v.findViewById(R.id.item3);
                    item.setVisibility(View.VISIBLE);
                    item.setTag(good.getGoods_id());
                    item.setOnClickListener(new MySurpriceListener());
                    TextView title = (TextView) v.findViewById(R.id.title3);
                    title.setText(good.getGoods_name());
                    TextView content = (TextView) v.findViewById(R.id.content3);
                    ImageView img = (ImageView) v.findViewById(R.id.img3);
                    bmpManager.loadBitmap("http://shop.example/wx3/Public/Uploads/" + good.getGoods_home_img(), img);
                }
            }
        }
        // Always continues to the theme areas, even when the list is empty.
        Load_theme_list();
    }

    /**
     * Same field mapping as get_surprise_goods; the price comes from the shop_price key.
     */
    protected List<Shop_show_Goods> get_commend_goods(JSONArray data) throws JSONException {
        List<Shop_show_Goods> list = null;
        if (data != null) {
            list = new ArrayList<Shop_show_Goods>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject i_data = data.getJSONObject(i);
                int goods_id = i_data.isNull("goods_id") ? -1 : i_data.getInt("goods_id");
                String goods_name = i_data.isNull("goods_name") ? null : i_data.getString("goods_name");
                String price = i_data.isNull("shop_price") ? null : i_data.getString("shop_price");
                int sort_order = i_data.isNull("sort_order") ? -1 : i_data.getInt("sort_order");
                String goods_home_img = i_data.isNull("goods_home_img") ? null : i_data.getString("goods_home_img");
                Shop_show_Goods good = new Shop_show_Goods(goods_id, sort_order, goods_name, goods_home_img, price);
                list.add(good);
            }
        }
        return list;
    }

    /**
     * Besides the cache-or-fetch step, this ends the refresh indicator; it runs once per chain
     * when the chain reaches the theme step, even if the theme and surprise requests are still in
     * flight.
     */
    private void Load_theme_list() {
        if (themes != null && themes.size() > 0) {
            load_shop_theme();
        } else {
            get_theme_list_Action();
        }
        // Ending the refresh here is why the 30-second RefreshTask matters only when the chain
        // stops before this step, for example with no network.
        if (mPullRefreshScrollView != null) {
            mPullRefreshScrollView.onRefreshComplete();

        }
    }

    private void get_theme_list_Action() {
        if (SysTool.isNetworkAvailable()) {
            AsyncTask<Object, String, JSONObject> at = new AsyncTask<Object, String, JSONObject>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                }

                @Override
                protected JSONObject doInBackground(Object... params) {
                    ContentValues values = new ContentValues();
                    // Sends the get_theme_list action with no parameters.
                    return HttpRequest.requestAction2("get_theme_list", values);
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    if (result != null) {
                        String msg = null;
                        try {
                            boolean err = result.isNull("error") ? true : result.getInt("error") == 0 ? false : true;
                            if (!err) {
                                final JSONArray data = result.isNull("data") ? null : result.getJSONArray("data");
                                new Thread() {

                                    @Override
                                    public void run() {
                                        try {
                                            themes = get_theme_list(data);
                                            if (getActivity() != null) {
                                                getActivity().runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        load_shop_theme();
                                                    }
                                                });
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                                // Returns because load_shop_theme continues the chain; the
                                // fallback below would otherwise run the surprise step a second
                                // time.
                                return;
                            } else {
                                msg = result.isNull("msg") ? null : result.getString("msg");
                            }
                        } catch (Exception e) {
                            msg = "网络连接失败";
                            e.printStackTrace();
                        }
                        if (msg != null) {
                            showToastL(msg);
                        }
                    }
                    // 主题场失败时也加载精品推荐
                    Load_suprise_goods();
                }
            };
            at.execute();
        }
    }

    /**
     * 主题场
     */
    private void load_shop_theme() {
        // Two themes per row, even index starting a new row with a divider and odd index filling
        // the second slot, the same layout rule as load_shop_nav.
        if (themes != null && themes.size() > 0) {
            ll_shop_theme.removeAllViews();
            View v = null;
            for (int i = 0; i < themes.size(); i++) {
                Shop_Theme theme = themes.get(i);
                if (theme != null && i % 2 == 0) {
                    v = View.inflate(getActivity(), R.layout.fragment_shop_theme_item, null);
                    View item = v.findViewById(R.id.item1);
                    // The whole Shop_Theme is the tag; my_Theme_Listener reads its flag and
                    // category id.
                    item.setTag(theme);
                    item.setOnClickListener(myListener);
                    item.setVisibility(View.VISIBLE);
                    TextView title = (TextView) v.findViewById(R.id.name1);
                    title.setText(theme.getCat_name());
                    TextView content = (TextView) v.findViewById(R.id.content1);
                    content.setText(theme.getCat_desc());
                    ImageView img = (ImageView) v.findViewById(R.id.img1);
                    bmpManager.loadBitmap("http://shop.example/wx3/Public/Uploads/" + theme.getCat_img(), img);
                    ll_shop_theme.addView(v);
                    View line = View.inflate(getActivity(), R.layout.view_row_line, null);
                    ll_shop_theme.addView(line);
                } else if (theme != null && i % 2 == 1) {
                    View item = v.findViewById(R.id.item2);
                    item.setTag(theme);
                    item.setOnClickListener(myListener);
                    item.setVisibility(View.VISIBLE);
                    TextView title = (TextView) v.findViewById(R.id.name2);
                    title.setText(theme.getCat_name());
                    TextView content = (TextView) v.findViewById(R.id.content2);
                    content.setText(theme.getCat_desc());
                    ImageView img = (ImageView) v.findViewById(R.id.img2);
                    bmpManager.loadBitmap("http://shop.example/wx3/Public/Uploads/" + theme.getCat_img(), img);
                }
            }
        }
        // Always continues to the surprise goods, the final step of the chain.
        Load_suprise_goods();

    }

    /**
     * The flag is kept as the raw string; my_Theme_Listener compares it with "1" and "2".
     */
    protected List<Shop_Theme> get_theme_list(JSONArray data) throws JSONException {
        List<Shop_Theme> list = null;
        if (data != null) {
            list = new ArrayList<Shop_Theme>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject i_data = data.getJSONObject(i);
                int cat_id = i_data.isNull("cat_id") ? -1 : i_data.getInt("cat_id");
                String cat_name = i_data.isNull("cat_name") ? null : i_data.getString("cat_name");
                int sort_order = i_data.isNull("sort_order") ? -1 : i_data.getInt("sort_order");
                String cat_img = i_data.isNull("cat_img") ? null : i_data.getString("cat_img");
                String cat_desc = i_data.isNull("cat_desc") ? null : i_data.getString("cat_desc");
                String flag = i_data.isNull("flag") ? null : i_data.getString("flag");
                Shop_Theme theme = new Shop_Theme(cat_id, cat_name, cat_img, cat_desc, flag, sort_order);
                list.add(theme);
            }
        }
        return list;
    }

    /**
     * Last step of the chain; the change-batch button bypasses this check and calls
     * get_surprise_goods_Action directly.
     */
    private void Load_suprise_goods() {
        if (surprise_goods != null && surprise_goods.size() > 0) {
            load_show_goods();
        } else {
            get_surprise_goods_Action();
        }
    }

    private void get_surprise_goods_Action() {
        if (SysTool.isNetworkAvailable()) {
            AsyncTask<Object, String, JSONObject> at = new AsyncTask<Object, String, JSONObject>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Starts the arrow animation from the rotate_reflesh resource before the
                    // request is sent.
                    Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_reflesh);
                    iv_rotate.startAnimation(rotateAnimation);
                }

                @Override
                protected JSONObject doInBackground(Object... params) {
                    ContentValues values = new ContentValues();
                    // Sends the get_surprise_goods action with no parameters.
                    return HttpRequest.requestAction2("get_surprise_goods", values);
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    if (result != null) {
                        String msg = null;
                        try {
                            System.out.println("surprice" + result.toString());
                            boolean err = result.isNull("error") ? true : result.getInt("error") == 0 ? false : true;
                            if (!err) {
                                final JSONArray data = result.isNull("data") ? null : result.getJSONArray("data");
                                // No early return is needed here, because nothing follows this
                                // step in the chain.
                                new Thread() {

                                    @Override
                                    public void run() {
                                        try {
                                            surprise_goods = get_surprise_goods(data);
                                            if (getActivity() != null) {
                                                getActivity().runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        load_show_goods();
                                                    }
                                                });
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                            } else {
                                msg = result.isNull("msg") ? null : result.getString("msg");
                            }
                        } catch (Exception e) {
                            msg = "网络连接失败";
                            e.printStackTrace();
                        }
                        // The same toast rule as the recommended goods: a server message or the
                        // failure text, and nothing when msg is null.
                        if (msg != null) {
                            showToastL(msg);
                        }
                    }
                }
            };
            at.execute();
        }
    }

    /**
     * Two goods per row, the same even/odd rule as the navigation; rows show a price and a name
     * instead of a description.
     */
    private void load_show_goods() {
        if (surprise_goods != null && surprise_goods.size() > 0) {
            ll_shop_surprice.removeAllViews();
            View v = null;
            for (int i = 0; i < surprise_goods.size(); i++) {
                Shop_show_Goods good = surprise_goods.get(i);
                if (good != null && i % 2 == 0) {
                    v = View.inflate(getActivity(), R.layout.fragment_shop_surprise_item, null);
                    View item = v.findViewById(R.id.item1);
                    item.setVisibility(View.VISIBLE);
                    // Same Integer goods-id tag as the recommended rows, read by
                    // MySurpriceListener.
                    item.setTag(good.getGoods_id());
                    item.setOnClickListener(new MySurpriceListener());//内部类
                    TextView price = (TextView) v.findViewById(R.id.price1);
                    // The price is a string concatenated after the currency sign, so a null price
                    // shows as the text null.
                    price.setText("￥" + good.getShop_price());
                    TextView msg = (TextView) v.findViewById(R.id.msg1);
                    msg.setText(good.getGoods_name());
                    ImageView img = (ImageView) v.findViewById(R.id.img1);
                    bmpManager.loadBitmap("http://shop.example/wx3/Public/Uploads/" + good.getGoods_home_img(), img);
                    ll_shop_surprice.addView(v);
                    View line = View.inflate(getActivity(), R.layout.view_row_line, null);
                    ll_shop_surprice.addView(line);

                } else if (good != null && i % 2 == 1) {
                    View item = v.findViewById(R.id.item2);
                    item.setVisibility(View.VISIBLE);
                    item.setTag(good.getGoods_id());
                    item.setOnClickListener(new MySurpriceListener());//内部类
                    TextView price = (TextView) v.findViewById(R.id.price2);
                    price.setText("￥" + good.getShop_price());
                    TextView msg = (TextView) v.findViewById(R.id.msg2);
                    msg.setText(good.getGoods_name());
                    ImageView img = (ImageView) v.findViewById(R.id.img2);
                    bmpManager.loadBitmap("http://shop.example/wx3/Public/Uploads/" + good.getGoods_home_img(), img);

                }
            }
        }
    }

    /**
     * A null array returns null and an empty one returns an empty list; missing int keys become -1
     * and missing strings become null.
     */
    protected List<Shop_show_Goods> get_surprise_goods(JSONArray data) throws JSONException {
        List<Shop_show_Goods> list = null;
        if (data != null) {
            list = new ArrayList<Shop_show_Goods>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject i_data = data.getJSONObject(i);
                int goods_id = i_data.isNull("goods_id") ? -1 : i_data.getInt("goods_id");
                String goods_name = i_data.isNull("goods_name") ? null : i_data.getString("goods_name");
                String price = i_data.isNull("shop_price") ? null : i_data.getString("shop_price");
                int sort_order = i_data.isNull("sort_order") ? -1 : i_data.getInt("sort_order");
                String goods_home_img = i_data.isNull("goods_home_img") ? null : i_data.getString("goods_home_img");
                Shop_show_Goods good = new Shop_show_Goods(goods_id, sort_order, goods_name, goods_home_img, price);
                list.add(good);
            }
        }
        return list;
    }

    /**
     * Clears every cached list, the static ones included, so each section refetches, then restarts
     * the chain at the ads; the limited-time sale is not reloaded.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {


        // Fallback that ends the refresh indicator after 30 seconds in case the chain never
        // reaches Load_theme_list.
        Timer timer = new Timer();
        timer.schedule(new RefreshTask(), 30000);
        navs = null;
        navsN = null;
        commend_goods = null;
        themes = null;
        surprise_goods = null;
        initRequest();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

    }

    /**
     * Runs on its Timer thread and only hands off to changeState1, which posts to the UI thread.
     */
    class RefreshTask extends TimerTask {
        @Override
        public void run() {
            changeState1();
        }

    }

    /**
     * Posts onRefreshComplete to the UI thread and skips it when the fragment is detached.
     */
    private void changeState1() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPullRefreshScrollView.onRefreshComplete();

                }
            });
        }
    }

    /**
     * Shared one-shot timer for myTask; each change-batch click schedules a new 3-second task on
     * it.
     */
    Timer timer = new Timer();

    /**
     * 加载限时抢购商品，最多显示三个
     *
     * @param scare_goods
     */
    private void getViewItem(final Scare_Goods scare_goods, int goods_count) {

        // Caps the section at three items; the count comes from the container, so items stay
        // capped across calls while these views exist.
        if (ll_limit_goods.getChildCount() < 3) {
            View view;
            view = LayoutInflater.from(getActivity()).inflate(R.layout.time_limit_item3, null);
            TextView tv_market_price = (TextView) view.findViewById(R.id.tv_market_price);
            // setFlags replaces the paint's flags with strike-through alone, which draws a line
            // through the market price.
            tv_market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//删除线
            TextView tv_limit_price = (TextView) view.findViewById(R.id.tv_limit_price);
            TextView tv_limit_name = (TextView) view.findViewById(R.id.tv_limit_goods_name);
            ImageView iv_limit_goods_image = (ImageView) view.findViewById(R.id.iv_limit_goods_image);
            tv_limit_price.setText("￥" + scare_goods.getScare_buying_price());
            tv_market_price.setText("￥" + scare_goods.getGoods_price());
            tv_limit_name.setText(scare_goods.getGoods_name());
            bmpManager.loadBitmap("http://shop.example/wx3/Public/Uploads/" + scare_goods.getGoods_home_img(), iv_limit_goods_image);

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Buyable only when now in milliseconds lies within the begin and end times
                    // (seconds times 1000, both ends inclusive) and the sale quantity is not 0.
                    // For begin 1000 and end 2000 that window is 1,000,000 to 2,000,000 ms.
                    if (scare_goods.getBegin_time() * 1000 <= System.currentTimeMillis() && scare_goods.getEnd_time() * 1000 >= System.currentTimeMillis() && scare_goods.getScare_buying_number() != 0) {
                        isCanBuy = true;
                    } else {
                        isCanBuy = false;
                    }
                    Intent it = new Intent(getActivity(), ShopDetailActivity.class);
                    it.putExtra("is_limit", true);
                    it.putExtra("isCanBuy", isCanBuy);
                    it.putExtra("goods_price", scare_goods.getGoods_price());
                    it.putExtra("scare_buying_price", scare_goods.getScare_buying_price());
                    it.putExtra("begin_time", scare_goods.getBegin_time());
                    it.putExtra("end_time", scare_goods.getEnd_time());
                    it.putExtra("goods_number", scare_goods.getScare_buying_number());
                    it.putExtra("goods_id", scare_goods.getGoods_id());
                    it.putExtra("scare_buying_id", scare_goods.getScare_buying_id());
                    it.putExtra("goods_stock_id", scare_goods.getGoods_stock_id());
                    it.putExtra("user_scare_buying_number", scare_goods.getUser_scare_buying_number());
                    // Putting the whole object in the Intent compiles only because Scare_Goods is
                    // Serializable or Parcelable; the separate extras above carry the same values
                    // one by one.
                    it.putExtra("scare_goods", scare_goods);
                    startActivity(it);
                }


            });
            ll_limit_goods.addView(view);
        }


    }


    /**
     * 跳转商品详情
     */
    class MySurpriceListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Expects the Integer goods id set as the tag by the recommended and surprise rows;
            // any other tag type would fail the cast.
            int goods_id = (Integer) v.getTag();
            Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
            intent.putExtra("goods_id", goods_id);
            startActivity(intent);
        }

    }


    /**
     * 分类导航点击，按类型跳转
     */
    class Shop_Nav_Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Shop_Nav nav = (Shop_Nav) v.getTag();
            // Dispatches on the type id with separate if blocks; the values are distinct, so at
            // most one branch runs, and unknown types do nothing.
            int type = nav.getTop_nav_type_id();
            if (type == 1) {//当type参数值为1时跳转到商品详情页
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                    intent.putExtra("goods_id", nav.getNav_address_id());
                    startActivity(intent);
                }
            }
            // Opens the category web page with the shop id and sid string resources, the user's
            // phone, the password after MD5 hashing and the category id from the navigation's
            // address id.
            if (type == 2) {//当type为2时跳转到分类
                Intent intcz = new Intent(getActivity(), WebViewForShopActivity.class);
                String pwd = UserData.getInstance().getPassword();

                if (pwd != null) {
                    try {
                        // The password is hashed only when present; a null password is left null
                        // and goes into the URL as is.
                        pwd = MD5.getMD5(pwd);

                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                }
                String url = "http://shop.example/wx_html/index.php/Public/sort_list?shop_id=" + getString(R.string.shop_id)
                        + "&sid=" + getString(R.string.sid) + "&phone=" + UserData.getInstance().getPhone() + "&pwd=" + pwd + "&cat_id=" + nav.getNav_address_id();
                intcz.putExtra("url", url + "");
                startActivity(intcz);
            }
            if (type == 3) {//当type为3时跳转到消息
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), MessageActivity.class));
                }
            }
            if (type == 4) {//当type为4时指定消息id
                if (getActivity() != null) {
                    Intent i = new Intent(getActivity(), WebViewForShopActivity.class);
                    // Opens one message page, using the address id as the message id.
                    String url = "http://shop.example/wx_html/index.php/Public/messages?phone=" + UserData.getInstance().getPhone() + "&msg_id=" + nav.getNav_address_id();
                    i.putExtra("url", url);
                    startActivity(i);
                }
            }
            if (type == 5) {//当type参数值为5时跳转到红包
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), MyRedPacketActivity.class));
                }
            }
            if (type==6){//当type为6时跳转到联盟商家
                Intent i2 = new Intent(getActivity(), WebViewForShopWithTitleActivity.class);
                i2.putExtra("url", unionUrl);
                startActivity(i2);
            }
        }

    }


    /**
     * 跳转主题分类
     * 内部类
     */
    class my_Theme_Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Flag "2" opens the category screen with cat_id as an int, flag "1" opens the goods
            // list with cat_id as a String, and any other flag does nothing; the receivers must
            // read the matching extra type.
            Shop_Theme item = (Shop_Theme) v.getTag();
            int cat_id = item.getCat_id();
            if (item.getFlag().equals("2")) {
                Intent intent = new Intent(getActivity(), CategoryActivity.class);
                intent.putExtra("cat_id", cat_id);
                startActivity(intent);
            } else if (item.getFlag().equals("1")) {//商品列表
                Intent intent = new Intent(getActivity(), GoodsListActivity.class);
                String id = String.valueOf(cat_id);
                intent.putExtra("cat_id", id);
                startActivity(intent);
            }
        }

    }



    /*
     *自动广告切换
     */
    private class ScrollTask extends TimerTask {

        @Override
        public void run() {

            // Runs on the Timer thread; the modulo wraps to the first page, so with 4 ads the
            // pages go 0, 1, 2, 3, 0. The pager itself is moved by the handler on the UI thread.
            if (imageViews != null && imageViews.size() > 0) {
                // 切换当前显示的图片
                currentitem = (currentitem + 1) % imageViews.size();
                handler.sendEmptyMessage(1);
            }

        }

    }

    /**
     * 当ViewPager中页面的状态发生改变时调用
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Starts at 0 to match the dot highlighted by initViewPager when the adapter is first set.
         */
        private int oldPos = 0;

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int pos) {

            // Stores the selected page so the next timer tick continues from where a swipe left
            // the carousel.
            currentitem = pos;
            // 圆点只有七个，第八张起的广告没有圆点
            if (oldPos < dots.size()) {
                dots.get(oldPos).setBackgroundResource(R.drawable.slider);
            }
            if (pos < dots.size()) {
                dots.get(pos).setBackgroundResource(R.drawable.sliderhover);
            }

            // Remembered so the next selection can switch this dot back to the normal image.
            oldPos = pos;
        }

    }

    /**
     * 顶部广告点击，按类型跳转
     */
    class Top_Nav_Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Mirrors Shop_Nav_Listener type for type, but takes its target id from the ad's
            // top_address_id.
            Shop_Top_Nav nav = (Shop_Top_Nav) v.getTag();
            int type = nav.getTop_nav_type_id();
            if (type == 1) {//当type参数值为1时跳转到商品详情页
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                    intent.putExtra("goods_id", nav.getTop_address_id());
                    startActivity(intent);
                }
            }
            if (type == 2) {//当type为2时跳转到分类
                Intent intcz = new Intent(getActivity(), WebViewForShopActivity.class);
                String pwd = UserData.getInstance().getPassword();

                if (pwd != null) {
                    try {
                        pwd = MD5.getMD5(pwd);

                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                }
                // The same category URL as in Shop_Nav_Listener, with the ad's address id as the
                // category id.
                String url = "http://shop.example/wx_html/index.php/Public/sort_list?shop_id=" + getString(R.string.shop_id)
                        + "&sid=" + getString(R.string.sid) + "&phone=" + UserData.getInstance().getPhone() + "&pwd=" + pwd + "&cat_id=" + nav.getTop_address_id();
                intcz.putExtra("url", url + "");
                startActivity(intcz);

            }
            if (type == 3) {//当type为3时跳转到消息
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), MessageActivity.class));
                }
            }
            if (type == 4) {//当type为4时指定消息id
                if (getActivity() != null) {
                    Intent i = new Intent(getActivity(), WebViewForShopActivity.class);
                    // The same message URL as in Shop_Nav_Listener, with the ad's address id as
                    // the message id.
                    String url = "http://shop.example/wx_html/index.php/Public/messages?phone=" + UserData.getInstance().getPhone() + "&msg_id=" + nav.getTop_address_id();
                    i.putExtra("url", url);
                    startActivity(i);
                }
            }
            if (type == 5) {//当type参数值为5时跳转到红包
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), MyRedPacketActivity.class));
                }
            }

            if (type==6){//当type为6时跳转到联盟商家
                Intent i2 = new Intent(getActivity(), WebViewForShopWithTitleActivity.class);
                i2.putExtra("url", unionUrl);
                startActivity(i2);
            }

        }

    }


    /**
     * 自定义PagerAdapter
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count follows imageViews; initViewPager builds a new adapter whenever it
            // replaces that list.
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its view, so a view belongs to the page whose object is
            // the same instance.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(imageViews.get(position));
            return imageViews.get(position);
        }

    }

    /**
     * One-shot task scheduled by the change-batch click; it re-enables the button through
     * changeState on the UI thread.
     */
    class myTask extends TimerTask {

        @Override
        public void run() {
            changeState();
        }

    }

}
