/*
 * Shows one product's detail screen and lets the user choose a stock option and quantity, then buy
 * it now, add it to the cart, mark it in the collection or share it. onCreate wires the views and
 * starts an AsyncTask that fetches the goods by the intent's goods_id. Its onPostExecute runs on
 * the main thread and fills in the name, prices, attribute rows, the image carousel and one
 * selectable view per stock option. The selected option's view is kept in oldView, and its tag
 * holds the Goods_Stock whose price and stock drive the total and the quantity checks. The goods
 * field stays null until that load succeeds, so the share link, the detail web page, the
 * collection toggle and the confirm button all depend on the load finishing first. Collection
 * state is read and changed through the same server action, user_store_goods, using different type
 * codes.
 */
package com.belroro.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.entry.Goods;
import com.belroro.entry.Goods_Attr;
import com.belroro.entry.Goods_Detail;
import com.belroro.entry.Goods_Stock;
import com.belroro.entry.Goods_cart;
import com.belroro.entry.Order_Goods;
import com.belroro.request.HttpRequest;
import com.belroro.utils.BitmapManager;
import com.belroro.utils.MD5;
import com.belroro.utils.SysTool;
import com.belroro.widget.CustomDialog;

import java.math.BigDecimal;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick switch on the view id serves most buttons; the
 * quantity counters and stock options get their own listeners.
 */
public class ShopDetailActivity3 extends BaseActivity implements OnClickListener {

    /**
     * Both pagers are given the same MyAdapter instance in initViewPager, so they page over the
     * same list of prebuilt image views.
     */
    private ViewPager viewPager,viewPager2;
    /**
     * Holds one inflated page per carousel image name; initViewPager rebuilds it, and MyAdapter
     * and ScrollTask read its size.
     */
    private List<View> imageViews;
    /**
     * Holds the indicator dots in page order; it can never have more than seven entries because
     * only v_dot0 to v_dot6 exist, so pages after the seventh have no dot.
     */
    private List<View> dots;
    private LayoutInflater mInflater;
    /**
     * ll_shop_goods_attr is the stock and quantity picker panel: buy-now and add-to-cart show it,
     * and ll_hide or a confirm with ischeckbox set hides it.
     */
    private View ll_shop_goods_attr,ll_bottom;
    private LinearLayout ll_description, ll_tv_canshu, ll_goods_details, ll_red_title, ll_commission_title;
    private TextView tv_red_description, tv_commission_description;
    private LinearLayout ll_close_description;
    private LinearLayout ll_viewPager_container;
    private FrameLayout fl_ad;

    private CheckBox collection;

    private View v_dot0,v_dot1,v_dot2,v_dot3,v_dot4,v_dot5,v_dot6;

    /**
     * Written by ScrollTask on the Timer thread and by onPageSelected; the handler reads it on the
     * main thread to move the pager.
     */
    private int currentitem = 0; // 当前图片的索引号
    /**
     * Null whenever no auto-scroll is running; closeTimer cancels it and resets it to null, so a
     * second start never leaves two timers ticking.
     */
    private Timer adTimer = null;
    private MyAdapter myAdapter;

    private ImageView iv_arrow;
    private ImageView iv_free;
    private ImageView iv_goods_detail_pics;
    private TextView tv_free;
    private BitmapManager bitmapManager;

    /**
     * Encodes which extras the stock list offers: 0 none, 1 divide, 2 is_use_red, 3 both;
     * onPostExecute switches on it to choose which badges and description sections to show.
     */
    private int commission = 0;

    /**
     * Built on the main thread during field initialisation, so handleMessage runs there;
     * ScrollTask posts message 1 to it because a Timer thread may not touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    viewPager.setCurrentItem(currentitem);
                    break;
            }
        }
    };

    /**
     * -1 until the user taps buy-now (0) or add-to-cart (1); shop_sure branches on it, and with -1
     * it neither orders nor adds to the cart.
     */
    private int type = -1;
    private TextView tv_shop_price,tv_market_price,tv_goods_name,tv_goods_heji, tv_goods_kucun;
    private ImageView image_red_parket, image_commission;
    private LinearLayout  ll_stock;
    /**
     * Null until get_single_goods_info succeeds; every handler that needs product data returns
     * early or skips its work while it is null.
     */
    private Goods goods;
    /**
     * Share title, copied from the goods name after loading; showShare passes null if it runs
     * before the load finishes.
     */
    private String goods_namewx;
    /**
     * goods_id is -1 when the intent carries no id, and in that case no load request is sent.
     */
    private int max_Stock, goods_id;
    private ImageView goods_img;
    private TextView goods_price;
    /**
     * Ends up holding the last stock item of the loop in onPostExecute, which it uses to
     * accumulate the commission code.
     */
    private Goods_Stock goods_stock1;
    private CheckBox checkBox;
    /**
     * The stock option view that is currently selected, with its Goods_Stock as its tag. It is set
     * to the first option on load and stays null when there are no options, in which case the
     * counters skip recomputing the total.
     */
    private View oldView;
    /**
     * Flipped on every stock option click; shop_sure hides the picker panel only while it is true,
     * so the result depends on how many clicks there have been, not on which option was chosen.
     */
    private boolean ischeckbox;
    private TextView myshopping_goods_num;
    /**
     * True while the enlarged carousel container is shown; onKeyDown uses it to decide whether
     * back should close that container first.
     */
    private boolean isVisible = false;
    /**
     * True while the red packet and commission description overlay replaces the goods details;
     * setDescriptionGone clears it.
     */
    private boolean descriptionIsVisible = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
    
    private static final int THUMB_SIZE = 150;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All findViewById lookups below depend on this layout having been set first.
        setContentView(R.layout.activity_shopdetail);
        ll_red_and_commission = (LinearLayout) findViewById(R.id.ll_use_redpaket_and_commission_container);
        ll_description = (LinearLayout) findViewById(R.id.ll_red_and_commi_description);
        ll_goods_details = (LinearLayout) findViewById(R.id.ll_goods_details_container);
        ll_close_description = (LinearLayout) findViewById(R.id.ll_close_description);
        
        collection = (CheckBox) findViewById(R.id.collection);
        collection.setOnClickListener(this);
        ll_red_title = (LinearLayout) findViewById(R.id.ll_red_title);
        ll_commission_title = (LinearLayout) findViewById(R.id.ll_commission_title);
        tv_red_description = (TextView) findViewById(R.id.tv_red_description);
        tv_commission_description = (TextView) findViewById(R.id.tv_commission_description);

        ll_bottom = findViewById(R.id.ll_bottom);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow_right);
        iv_free = (ImageView) findViewById(R.id.image_free);
        tv_free = (TextView) findViewById(R.id.tv_free);
        bitmapManager = BitmapManager.getInstance();
        mInflater = getLayoutInflater();
        fl_ad = (FrameLayout) findViewById(R.id.fl_ad);
        WindowManager wm = this.getWindowManager();		//得到当前的窗口管理器
        int width = wm.getDefaultDisplay().getWidth();
        // Makes the ad frame a square as wide as the screen, for example 1080 by 1080 on a display
        // 1080 pixels wide.
        LayoutParams params = new LinearLayout.LayoutParams(width, width);
        fl_ad.setLayoutParams(params);
        viewPager = (ViewPager) findViewById(R.id.shop_ad_viewpager);
        viewPager2 = (ViewPager) findViewById(R.id.shop_ad_viewpager_detail);


        v_dot0 = findViewById(R.id.v_dot0);
        v_dot1 = findViewById(R.id.v_dot1);
        v_dot2 = findViewById(R.id.v_dot2);
        v_dot3 = findViewById(R.id.v_dot3);
        v_dot4 = findViewById(R.id.v_dot4);
        v_dot5 = findViewById(R.id.v_dot5);
        v_dot6 = findViewById(R.id.v_dot6);


        // Callers that pass type "hide" get the screen without the bottom purchase bar.
        if("hide".equals(getIntent().getStringExtra("type"))){
            ll_bottom.setVisibility(View.GONE);
        }
        goods_id = getIntent().getIntExtra("goods_id", -1);
        // The load is asynchronous. Its onPostExecute is posted to this same main thread, so it
        // cannot run before onCreate returns, and the views looked up below are ready when it
        // fills them.
        if (goods_id != -1)
        	get_single_goods_info(goods_id);
        tv_shop_price = (TextView) findViewById(R.id.shop_price);
        tv_market_price = (TextView) findViewById(R.id.market_price);

        // Draws the original price with a strike-through line so that it reads as the price before
        // the discount.
        tv_market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_goods_name = (TextView) findViewById(R.id.goods_name);
        tv_goods_heji = (TextView) findViewById(R.id.goods_heji);
        tv_goods_kucun = (TextView) findViewById(R.id.goods_kucun);
        
        ll_tv_canshu = (LinearLayout) findViewById(R.id.ll_tv_canshu);
        image_red_parket = (ImageView) findViewById(R.id.image_red_parket);
        image_commission = (ImageView) findViewById(R.id.image_commission);
        tv_red_parket = (TextView) findViewById(R.id.tv_red_parket);
        tv_red_commission = (TextView) findViewById(R.id.tv_red_commission);
        
        ll_shop_goods_attr = findViewById(R.id.ll_shop_goods_atrr);

        ll_red_and_commission.setOnClickListener(this);
        ll_close_description.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.shop_cart).setOnClickListener(this);
        findViewById(R.id.shop_buynow).setOnClickListener(this);
        findViewById(R.id.add_shop_cart).setOnClickListener(this);
        findViewById(R.id.shop_goods_img_detail).setOnClickListener(this);
        findViewById(R.id.ll_hide).setOnClickListener(this);
        findViewById(R.id.shop_sure).setOnClickListener(this);
        findViewById(R.id.ll_bt_canshu).setOnClickListener(this);
        findViewById(R.id.bt_share).setOnClickListener(this);
        findViewById(R.id.bt_qq).setOnClickListener(this);
        findViewById(R.id.bt_qqf).setOnClickListener(this);
        findViewById(R.id.bt_weixin).setOnClickListener(this);
        findViewById(R.id.bt_weixinf).setOnClickListener(this);
        findViewById(R.id.share_hide).setOnClickListener(this);
        findViewById(R.id.bt_cancel).setOnClickListener(this);
        goods_img = (ImageView) findViewById(R.id.goods_img);
        goods_price = (TextView) findViewById(R.id.goods_price);
        ll_stock = (LinearLayout) findViewById(R.id.ll_stock);

        final TextView myshopping_reduce = (TextView) findViewById(R.id.myshopping_reduce);
        myshopping_goods_num = (TextView) findViewById(R.id.myshopping_goods_num);
        TextView myshopping_increase = (TextView) findViewById(R.id.myshopping_increase);
        // Each counter button carries the quantity TextView as its tag, so the listeners reach the
        // quantity through v.getTag() instead of through the field.
        myshopping_reduce.setTag(myshopping_goods_num);
        myshopping_increase.setTag(myshopping_goods_num);
        // Lowers the quantity but never below 1; for example 3 becomes 2, while 1 stays 1.
        myshopping_reduce.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView goodsnum = (TextView) v.getTag();
                // The quantity text must parse as an integer, otherwise parseInt throws from
                // inside the click handler.
                int num = Integer.parseInt(goodsnum.getText().toString());
                if (num <= 1) {
                    num = 1;
                } else {
                    num--;
                }
                goodsnum.setText("" + num);
                if (oldView == null) {
                    return;
                }
                // 按当前选中的分类价格计算合计
                Double num1 = Double.parseDouble(((Goods_Stock) oldView.getTag()).getGoods_price());
                Double num2 = num * num1;
                // Rounds the double product half-up to two decimals; for example 3 × 19.9 gives
                // 59.699999… and is shown as 59.7.
                Double f1 = new BigDecimal(num2).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                tv_goods_heji.setText("合计:￥" + f1);
            }
        });
        // Raises the quantity with no upper limit; the comparison with the stock count only
        // happens when shop_sure is tapped.
        myshopping_increase.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView goodsnum = (TextView) v.getTag();
                int num = Integer.parseInt(goodsnum.getText().toString());
                num++;
                goodsnum.setText("" + num);
                if (oldView == null) {
                    return;
                }
                Double num1 = Double.parseDouble(((Goods_Stock) oldView.getTag()).getGoods_price());
                Double num2 = num * num1;
                double f1 = new BigDecimal(num2).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                tv_goods_heji.setText("合计:￥" + f1);
            }
        });
        // Sets the default share link; getUrl replaces it with a product-specific link once the
        // goods have loaded.
        tUrl = "http://203.0.113.10/wx_html/index.php/Public/app_download/sid/" + getString(R.string.sid);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Restarts auto-scrolling from the first page: any previous timer is cancelled, and the first
     * tick comes after 5 s with one more every 5 s; a null array leaves the current timer
     * untouched.
     */
    private void startAD(String[] strs) {
        if (strs != null) {
            closeTimer();
            currentitem = 0;
            adTimer = new Timer();
            adTimer.schedule(new ScrollTask(), 5 * 1000, 5 * 1000);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Back first closes the enlarged carousel if it is open, then the description overlay if it is
     * shown; only when neither is open does it fall through to the default handling, which
     * finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && ll_viewPager_container != null) {
            Log.d("onKeyDown", "isVisible:" + isVisible);
            if (isVisible) {
                ll_viewPager_container.setVisibility(View.GONE);
                isVisible = false;
                // Restores FIT_XY on iv_goods_detail_pics, which after initViewPager refers to the
                // image view of the last carousel page.
                iv_goods_detail_pics.setScaleType(ScaleType.FIT_XY);
                return true;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK
                && descriptionIsVisible) {
            setDescriptionGone();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reverses the ll_use_redpaket_and_commission_container case in onClick: hides the overlay and
     * its close bar and shows the goods details and the bottom bar again.
     */
    private void setDescriptionGone(){
        ll_close_description.setVisibility(View.GONE);
        ll_description.setVisibility(View.GONE);
        ll_goods_details.setVisibility(View.VISIBLE);
        ll_bottom.setVisibility(View.VISIBLE);
        descriptionIsVisible = false;
    }

    private TextView tv_red_parket, tv_red_commission;
    private LinearLayout ll_red_and_commission;
    @Override
    public void onClick(View v) {
        Intent i2;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_share:
                showShare();
                break;
            // Opens the product's web detail page with goods_id, sid, the user's phone and the MD5
            // of the stored password as query parameters; if MD5 is unavailable, pwd stays null
            // and the text "null" is appended.
            case R.id.shop_goods_img_detail:
                if (goods != null) {
                    String pwd = null;
                    try {
                        pwd = MD5.getMD5(UserData.getInstance().getPassword());
                    } catch (NoSuchAlgorithmException e1) {
                        e1.printStackTrace();
                    }
                    StringBuilder sBuilder = new StringBuilder();
                    sBuilder.append(
                            "http://mall.example/wx_html/index.php/Public/good_info?")
                            .append("goods_id=").append(goods_id).append("&sid=")
                            .append(HttpRequest.sid).append("&phone=")
                            .append(UserData.getInstance().getPhone()).append("&pwd=")
                            .append(pwd);
                    i2 = new Intent(this, WebViewForShopActivity.class);
                    i2.putExtra("url", sBuilder.toString());
                    startActivity(i2);
                }
                break;
            // Toggles the attribute list between VISIBLE and INVISIBLE, so its space is kept, and
            // swaps the arrow icon to match.
            case R.id.ll_bt_canshu:
                if (ll_tv_canshu.getVisibility() == View.VISIBLE) {
                    ll_tv_canshu.setVisibility(View.INVISIBLE);
                    iv_arrow.setImageDrawable(getResources().getDrawable(R.drawable.main_me_icon_next_backgroud));
                } else {
                    ll_tv_canshu.setVisibility(View.VISIBLE);
                    iv_arrow.setImageDrawable(getResources().getDrawable(R.drawable.image_arrow_right));
                }
                break;
            // The click has already toggled the checkbox, so isChecked gives the state the user
            // wants. The request then sets the box to match the server's answer, and with no
            // network the box keeps the toggled state.
            case R.id.collection:
            	Goods_Stock goods_Stock1 = oldView == null ? null : (Goods_Stock) oldView.getTag();
                // A product with no loaded goods or no selected stock option returns early,
                // leaving the checkbox toggled.
                if (goods == null || goods_Stock1 == null) {
                    return;
                }
                String number1 = myshopping_goods_num.getText().toString().trim();
                Goods_cart goods_cart1 = new Goods_cart(goods.getGoods_id(), goods_Stock1.getGoods_stock_id(),
                        goods_Stock1.getGoods_stock_name(), goods.getGoods_name(), goods.getGoods_home_img(),
                        goods_Stock1.getGoods_price(), Integer.valueOf(number1));
            	if(collection.isChecked()){
            		get_user_store_goods(goods_cart1);
            	}else{
            		cancel_user_store_goods(goods_cart1);
            	}
            	break;
            // Opens the red packet and commission description in place of the goods details;
            // ll_close_description and the back key close it.
            case R.id.ll_use_redpaket_and_commission_container:
                ll_close_description.setVisibility(View.VISIBLE);
                ll_description.setVisibility(View.VISIBLE);
                ll_goods_details.setVisibility(View.GONE);
                ll_bottom.setVisibility(View.GONE);
                descriptionIsVisible = true;
                break;
            case R.id.ll_close_description:
                setDescriptionGone();
                break;
            case R.id.shop_cart:
                Intent intent = new Intent(this, MyShoppingCartActivity.class);
                startActivity(intent);
                break;
            // Only records the intent and opens the picker; the actual purchase waits for
            // shop_sure.
            case R.id.shop_buynow://立即购买
                type = 0;
                ll_shop_goods_attr.setVisibility(View.VISIBLE);
                break;
            case R.id.add_shop_cart://加入购物车
                type = 1;
                ll_shop_goods_attr.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_hide:
                ll_shop_goods_attr.setVisibility(View.GONE);
                break;
            // The whole confirm step runs inside a catch-all, so any exception here ends the tap
            // silently with no message.
            case R.id.shop_sure:
                try {
                    Goods_Stock goods_Stock = (Goods_Stock) oldView.getTag();
                    if (goods == null || goods_Stock == null) {
                        return;
                    }
                    String number = myshopping_goods_num.getText().toString().trim();
                    Goods_cart goods_cart = new Goods_cart(goods.getGoods_id(), goods_Stock.getGoods_stock_id(),
                            goods_Stock.getGoods_stock_name(), goods.getGoods_name(), goods.getGoods_home_img(),
                            goods_Stock.getGoods_price(), Integer.valueOf(number));
                    // Add-to-cart only proceeds when the requested quantity is no more than the
                    // selected option's goods_number; for example 5 against a stock of 3 shows the
                    // low-stock dialog instead.
                    if (type == 1) {//添加购物车
                        if (oldView != null) {
                            if (Integer.valueOf(number) <= goods_Stock.getGoods_number()) {
                                get_shopping_cart(goods_cart);

                            } else {
                                CustomDialog dialog = new CustomDialog(this);
                                dialog.setCancelable(true);
                                dialog.setTitle("库存不足");
                                dialog.setMessage("商品" + goods.getGoods_name() + "库存为" + goods_Stock.getGoods_number()
                                        + "请重新选择商品数量！");
                                dialog.setCancelButton(R.string.com_cancel);
                                dialog.setOtherButtons(new String[]{"确定"});
                                // The dialog's buttons have an empty listener, so choosing one
                                // triggers no further action.
                                dialog.setListener(new CustomDialog.ActionListener() {
                                    @Override
                                    public void onClick(CustomDialog dialog, int buttonIndex) {
                                    }
                                });
                                dialog.show();
                            }
                        } else
                            showToast("请选择分类");

                    } else if (type == 0) {//立即购买
                        if (oldView != null) {
                            if (Integer.valueOf(number) <= goods_Stock.getGoods_number()) {
                                // Buy-now skips the cart and hands SubmitOrdersActivity a
                                // single-item Order_Goods list built from the selected option,
                                // with its price parsed to a Double and its is_use_red flag.
                                Intent i = new Intent(this, SubmitOrdersActivity.class);
                                ArrayList<Order_Goods> l = new ArrayList<Order_Goods>();
                                l.add(new Order_Goods(goods.getGoods_id(), goods.getGoods_name(), goods.getGoods_home_img(),
                                        goods_Stock.getGoods_stock_id(), Double.valueOf(goods_Stock.getGoods_price()),
                                        Integer.valueOf(number), goods_Stock.getGoods_stock_name(),
                                        goods_Stock.getIs_use_red()));
                                i.putExtra("list", l);
                                startActivity(i);
                            } else {
                                CustomDialog dialog = new CustomDialog(this);
                                dialog.setCancelable(true);
                                dialog.setTitle("库存不足");
                                dialog.setMessage("商品" + goods.getGoods_name() + "库存为" + goods_Stock.getGoods_number()
                                        + "请重新选择商品数量！");
                                dialog.setCancelButton(R.string.com_cancel);
                                dialog.setOtherButtons(new String[]{"确定"});
                                dialog.setListener(new CustomDialog.ActionListener() {
                                    @Override
                                    public void onClick(CustomDialog dialog, int buttonIndex) {
                                    }
                                });
                                dialog.show();
                            }
                        } else
                            showToast("请选择分类");
                    }
                    // The picker is closed only while ischeckbox is true; otherwise it stays open
                    // after the confirm.
                    if (ischeckbox)
                        ll_shop_goods_attr.setVisibility(View.GONE);
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * The link used by the share sheet: the download link from onCreate until getUrl runs after
     * the goods load.
     */
    String tUrl = "";

    /**
     * Builds the product share link from string resources, the user id, goods_id and the goods
     * name. The goods name is read here, so the method must only run after goods is assigned.
     */
    private void getUrl() {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("http://mall.example/wx_html/index.php/Shop/index?");
        sBuilder.append("sid=").append(getString(R.string.sid));
        // The same sid resource fills both sid and MerchantID.
        sBuilder.append("&MerchantID=").append(getString(R.string.sid));
        sBuilder.append("&shop_id=").append(getString(R.string.shop_id))
                .append("&belroro_id=").append(UserData.getInstance().getBelroro_id());
        sBuilder.append("&goods_id=").append(goods_id);
        sBuilder.append("&go=good_detail&title=").append(goods.getGoods_name());
        tUrl = sBuilder.toString();
    }

    /**
     * Initialises ShareSDK and opens the one-key share sheet, using tUrl for the title, site and
     * content links.
     */
    private void showShare() {

        ShareSDK.initSDK(this);

        final OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle(goods_namewx);
        oks.setTitleUrl(tUrl);
        // Adds the product's home image only when the goods have loaded; the default share text is
        // used in either case.
        if (goods != null) {
            oks.setText(getString(R.string.send_text_default1));
            oks.setImageUrl("http://mall.example/wx3/Public/Uploads/" + goods.getGoods_home_img());
        } else
            oks.setText(getString(R.string.send_text_default1));
        oks.setUrl(tUrl);

        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(tUrl);

        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Builds one page per image name and loads each bitmap through BitmapManager, making the first
     * seven dots visible as it goes. It then attaches a fresh adapter and a page listener to both
     * pagers.
     */
    private void initViewPager(String[] strs) {
        imageViews = new ArrayList<View>();
        dots = new ArrayList<View>();
        for (int i = 0; i < strs.length; i++) {
            String str = strs[i];
            View view = mInflater.inflate(R.layout.image_ad_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.img);
            // Overwritten on every pass, so after the loop it refers to the image view of the last
            // page.
            iv_goods_detail_pics = imageView;
            bitmapManager.loadBitmap("http://mall.example/wx3/Public/Uploads/"+str,imageView);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            imageViews.add(view);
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
        //如果只传了一张则隐藏滑动角标
        if(strs.length<=1)
            v_dot0.setVisibility(View.GONE);
        else {
            for (int i = 0; i < dots.size(); i++) {
                if (i == 0) {
                    dots.get(i).setBackgroundResource(R.drawable.sliderhover);
                } else
                    dots.get(i).setBackgroundResource(R.drawable.slider);
            }
        }
        myAdapter = new MyAdapter();
        viewPager.setAdapter(myAdapter);
        viewPager.setOnPageChangeListener(new MyPageChangeListener());

        viewPager2.setAdapter(myAdapter);
        viewPager2.setOnPageChangeListener(new MyPageChangeListener());
    }

    /**
     * Serves the prebuilt views in imageViews instead of creating pages on demand; each view is
     * its own key object.
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(imageViews.get(position));
            return imageViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Moves the highlighted dot and keeps currentitem in step, so auto-scroll continues from the
     * page the user swiped to.
     */
    private class MyPageChangeListener implements OnPageChangeListener {
        // 上一次选中的位置
        private int oldPos = 0;

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int pos) {
            currentitem = pos;
            // Pages past the last dot (the eighth image onward) have no indicator, so only
            // currentitem is updated for them.
            if (pos >= dots.size()) {
                return;
            }
            dots.get(oldPos).setBackgroundResource(R.drawable.slider);
            dots.get(pos).setBackgroundResource(R.drawable.sliderhover);
            oldPos = pos;
        }

    }

    // 执行轮播图切换任务
    private class ScrollTask extends TimerTask {

        @Override
        public void run() {
            if (imageViews != null && imageViews.size() > 0) {
                currentitem = (currentitem + 1) % imageViews.size();
                // Only posts a message; the handler changes the page on the main thread.
                handler.sendEmptyMessage(1);
            }
        }

    }

    // 停止轮播定时器
    private void closeTimer() {
        if (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }
    }


    /**
     * 获取商品详情
     * */
    private void get_single_goods_info(final int goods_id) {
        if (SysTool.isNetworkAvailable()) {
            AsyncTask<Object, String, JSONObject> task = new AsyncTask<Object, String, JSONObject>() {

                @Override
                protected JSONObject doInBackground(Object... params) {
                    ContentValues values = new ContentValues();
                    values.put("belroro_id", UserData.getInstance().getBelroro_id());
                    values.put("goods_id", goods_id);
                    // Adds scare_buying_id from the intent (0 if absent) when goods_id is -1 or
                    // the is_limit extra is set.
                    if(ShopDetailActivity3.this.goods_id == -1||getIntent().getBooleanExtra("is_limit",false))
                        values.put("scare_buying_id",getIntent().getIntExtra("scare_buying_id",0));
                    return HttpRequest.requestAction2("get_single_goods_info", values);
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    dismissProgressDialog();
                    if (result != null) {
                        // error starts at 1, so a response without an error key counts as a
                        // failure.
                        int error = 1;
                        String reason = null;
                        try {
                            if (!result.isNull("error"))
                                error = result.getInt("error");

                            if (error == 0) {
                                System.out.println("result=" + result.toString());
                                // A missing data object passes null to the parser, which throws;
                                // the catch then sets the network-failure message.
                                JSONObject data = result.isNull("data") ? null : result.getJSONObject("data");
                                Goods_Detail goods_Detail = get_single_goods_info(data);
                                goods = goods_Detail.getGoods();
                                // Assigning goods must come before the collection check and
                                // getUrl, since getUrl reads the goods name.
                                check_user_store_goods(goods.getGoods_id());
                                getUrl();
                                initViewPager(goods.getGoods_icarousel_img());
                                tv_goods_name.setText(goods.getGoods_name());
                                goods_namewx = goods.getGoods_name();
                                tv_shop_price.setText("￥" + goods.getShop_price());
                                // With is_post set, the displayed current price is replaced by the
                                // market price.
                                if(getIntent().getBooleanExtra("is_post",false))
                                    tv_shop_price.setText("￥" + goods.getMarket_price());
                                tv_market_price.setText("原价:￥" + goods.getMarket_price());
                                List<Goods_Attr> attrList = goods_Detail.getAttrsList();
                                if (attrList != null) {
                                    // Clears earlier attribute rows so that a repeated load does
                                    // not duplicate them; a null list leaves the previous rows in
                                    // place.
                                    ll_tv_canshu.removeAllViews();
                                    for (int i = 0; i < attrList.size(); i++) {
                                        final View item = View.inflate(ShopDetailActivity3.this, R.layout.canshu_item, null);
                                        Goods_Attr goods_Attr = attrList.get(i);
                                        ((TextView)item.findViewById(R.id.tv_name)).setText(goods_Attr.getAttr_name());
                                        ((TextView)item.findViewById(R.id.tv_value)).setText(goods_Attr.getAttr_value());
                                        ll_tv_canshu.addView(item);
                                    }
                                }

                                bitmapManager.loadBitmap("http://mall.example/wx3/Public/Uploads/"+goods.getGoods_home_img(),goods_img);
                                final List<Goods_Stock> stockList = goods_Detail.getStockList();
                                if (stockList.size() > 0) {

                                    // Adds one selectable option per stock entry; the entry
                                    // travels as the view's tag so that click handlers and
                                    // shop_sure can read its price and stock.
                                    for (int i = 0; i < stockList.size(); i++) {
                                        final Goods_Stock goods_stock = stockList.get(i);
                                        View view = mInflater.inflate(R.layout.checkbox_item, null);
                                        view.setTag(goods_stock);
                                        checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                                        checkBox.setText(goods_stock.getGoods_stock_name() + "  " + goods_stock.getGoods_price());
                                        // Preselects the first option and computes its total from
                                        // the quantity currently shown, for example price 12.5 ×
                                        // quantity 2 giving 25.0.
                                        if (i == 0) {
                                            oldView = view;
                                            oldView.setTag(goods_stock);
                                            goods_price.setText("￥" + goods_stock.getGoods_price());
                                            checkBox.setChecked(true);
                                            Double num = Double.parseDouble(goods_stock.getGoods_price());
                                            Double num1 = Double.parseDouble(myshopping_goods_num.getText().toString());
                                            Double num2 = num * (num1);
                                            BigDecimal b = new BigDecimal(num2);
                                            double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                            tv_goods_heji.setText("合计:￥" + f1);
                                            tv_goods_kucun.setText("库存:" + goods_stock.getGoods_number());
                                        }
                                        // Selecting an option with more than one available
                                        // unchecks the previous selection. This casts oldView
                                        // itself to CheckBox, so the root of checkbox_item must be
                                        // the CheckBox.
                                        view.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                Goods_Stock goods_stock = (Goods_Stock) v.getTag();
                                                // With a single option, or no earlier selection, the
                                                // else branch only records the new selection and
                                                // refreshes the price, total and stock without
                                                // unchecking anything.
                                                if (oldView != null && stockList.size() != 1) {
                                                    CheckBox oldCheckBox = (CheckBox) oldView;
                                                    oldCheckBox.setChecked(false);
                                                    oldView = v;
                                                    oldView.setTag(goods_stock);
                                                    goods_price.setText("￥" + goods_stock.getGoods_price());
                                                    tv_goods_heji.setVisibility(View.VISIBLE);
                                                    tv_goods_kucun.setVisibility(View.VISIBLE);
                                                    ischeckbox = ischeckbox ? false : true;
                                                    Double num = Double.parseDouble(goods_stock.getGoods_price());
                                                    Double num1 = Double.parseDouble(myshopping_goods_num.getText().toString());
                                                    Double num2 = num * (num1);
                                                    BigDecimal b = new BigDecimal(num2);
                                                    double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                                    tv_goods_heji.setText("合计:￥" + f1);
                                                    tv_goods_kucun.setText("库存:" + goods_stock.getGoods_number());

                                                } else {
                                                    oldView = v;
                                                    oldView.setTag(goods_stock);
                                                    goods_price.setText("￥" + goods_stock.getGoods_price());
                                                    ischeckbox = !ischeckbox;
                                                    Double num = Double.parseDouble(goods_stock.getGoods_price());
                                                    Double num1 = Double.parseDouble(myshopping_goods_num.getText().toString());
                                                    Double num2 = num * (num1);
                                                    BigDecimal b = new BigDecimal(num2);
                                                    double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                                    tv_goods_heji.setText("合计:￥" + f1);
                                                    tv_goods_kucun.setText("库存:" + goods_stock.getGoods_number());
                                                }
                                            }
                                        });
                                        ll_stock.addView(view);
                                        goods_stock1 = goods_stock;
                                        // Each entry only ever raises or overwrites commission,
                                        // never resets it, so the last entry with any flag decides
                                        // the value: entries [divide only, red only] end at 2, and
                                        // an entry with both flags gives 3.
                                        if (goods_stock1.getDivide() != 0)
                                            commission = 1;
                                        if (goods_stock1.getIs_use_red() != 0)
                                            commission = 2;
                                        if (goods_stock1.getDivide() != 0 && goods_stock1.getIs_use_red() != 0)
                                            commission = 3;
                                    }
                                    image_red_parket = (ImageView) findViewById(R.id.image_red_parket);
                                    image_commission = (ImageView) findViewById(R.id.image_commission);
                                    tv_red_parket = (TextView) findViewById(R.id.tv_red_parket);
                                    tv_red_commission = (TextView) findViewById(R.id.tv_red_commission);
                                    String is_postage = goods.getIs_postage();
                                    // The is_post extra overrides everything: no red packet or
                                    // commission badges, and postage is treated as "0".
                                    if(getIntent().getBooleanExtra("is_post",false)){
                                        commission = 0;
                                        is_postage = "0";
                                    }
                                    switch (commission) {
                                        case 0:// 红包 佣金 都不支持
                                            // With nothing offered and postage "0", the whole row
                                            // is hidden. With any other postage value the row
                                            // shows only the free-postage badge and is not
                                            // clickable, so the description overlay cannot be
                                            // opened.
                                            if("0".equals(is_postage)){
                                                ll_red_and_commission.setVisibility(View.GONE);
                                            }else{
                                                ll_red_and_commission.setVisibility(View.VISIBLE);
                                                ll_red_and_commission.setClickable(false);
                                                iv_free.setVisibility(View.VISIBLE);
                                                tv_free.setVisibility(View.VISIBLE);
                                                image_red_parket.setVisibility(View.GONE);
                                                tv_red_parket.setVisibility(View.GONE);
                                                image_commission.setVisibility(View.GONE);
                                                tv_red_commission.setVisibility(View.GONE);
                                            }
                                            break;
                                        // Commission only: the red packet badge and its title and
                                        // text in the description overlay are hidden.
                                        case 1:// 支持佣金
                                            ll_red_and_commission.setVisibility(View.VISIBLE);
                                            image_red_parket.setVisibility(View.GONE);
                                            tv_red_parket.setVisibility(View.GONE);
                                            if(!"0".equals(is_postage)){
                                                iv_free.setVisibility(View.VISIBLE);
                                                tv_free.setVisibility(View.VISIBLE);
                                            }
                                            ll_red_title.setVisibility(View.GONE);
                                            tv_red_description.setVisibility(View.GONE);
                                            break;
                                        // Red packet only: the commission badge and its title and
                                        // text in the overlay are hidden.
                                        case 2:// 支持红包
                                            ll_red_and_commission.setVisibility(View.VISIBLE);
                                            image_commission.setVisibility(View.GONE);
                                            tv_red_commission.setVisibility(View.GONE);
                                            if(!"0".equals(is_postage)){
                                                iv_free.setVisibility(View.VISIBLE);
                                                tv_free.setVisibility(View.VISIBLE);
                                            }
                                            ll_commission_title.setVisibility(View.GONE);
                                            tv_commission_description.setVisibility(View.GONE);
                                            break;
                                        // Both extras are offered, so every badge and description
                                        // section keeps its layout default; only the free-postage
                                        // badge depends on is_postage.
                                        case 3:// 佣金 红包都支持
                                            ll_red_and_commission.setVisibility(View.VISIBLE);
                                            if(!"0".equals(is_postage)){
                                                iv_free.setVisibility(View.VISIBLE);
                                                tv_free.setVisibility(View.VISIBLE);
                                            }
                                            break;
                                    }
                                }
                            }else {
                                // The server's msg becomes the toast text; with no msg the failure
                                // is silent.
                                if(!result.isNull("msg"))
                                    reason = result.getString("msg");
                            }

                        } catch (Exception e) {
                            reason = "网络连接失败";
                            e.printStackTrace();
                        }
                        // An exception thrown after error was read as 0 keeps error at 0, so that
                        // failure shows no toast.
                        if (reason != null && error != 0) {
                            showToast(reason);
                        }

                    }
                }

                @Override
                protected void onPreExecute() {
                    showProgressDialog2("正在加载商品信息");
                }
            };
            task.execute();

        }

    }

    /**
     * Builds a Goods_Detail from the response's data object. goods_name, goods_home_img,
     * shop_price, market_price, meterage_name, goods_icarousel_img and goods_id are required, and
     * a missing one throws JSONException.
     */
    private Goods_Detail get_single_goods_info(JSONObject data) throws JSONException {
        JSONObject json = data.getJSONObject("goods");
        Goods_Detail goods_Detail = new Goods_Detail();
        Goods goods = new Goods();
        String goods_name = json.getString("goods_name");
        goods.setGoods_name(goods_name);
        String goods_home_img = json.getString("goods_home_img");
        goods.setGoods_home_img(goods_home_img);
        String shop_price = json.getString("shop_price");
        goods.setShop_price(shop_price);
        String market_price = json.getString("market_price");
        goods.setMarket_price(market_price);
        String meterage_name = json.getString("meterage_name");
        goods.setMeterage(meterage_name);
        String goods_icarousel_img = json.getString("goods_icarousel_img");
        int goods_id = json.getInt("goods_id");
        goods.setGoods_id(goods_id);
        // is_postage is optional and defaults to "0" when absent or null.
        goods.setIs_postage(json.isNull("is_postage") ? "0" : json.getString("is_postage"));
        // The carousel images come as one comma-separated string; for example "a.jpg,b.jpg" yields
        // two pages.
        String[] strs = goods_icarousel_img.split(",");
        goods.setGoods_icarousel_img(strs);

        goods_Detail.setGoods(goods);

        // Stock and attribute arrays are parsed with fastjson; an empty or null result is not set,
        // so Goods_Detail keeps whatever it holds by default.
        List<Goods_Stock> list = JSON.parseArray(data.getString("stock"), Goods_Stock.class);
        if (list != null && list.size() > 0)
            goods_Detail.setStockList(list);
        List<Goods_Attr> attrList = JSON.parseArray(data.getString("attr"), Goods_Attr.class);
        if (attrList != null && attrList.size() > 0)
            goods_Detail.setAttrsList(attrList);

        return goods_Detail;
    }

    /**
     * Sends the chosen option and quantity to get_shopping_cart with type "1" when the network is
     * available.
     */
    private void get_shopping_cart(final Goods_cart goods_cart) {
        if (SysTool.isNetworkAvailable()) {
            AsyncTask<Object, String, JSONObject> task = new AsyncTask<Object, String, JSONObject>() {

                @Override
                protected JSONObject doInBackground(Object... params) {
                    ContentValues values = new ContentValues();
                    values.put("belroro_id", UserData.getInstance().getBelroro_id());
                    values.put("type", "1");
                    values.put("goods_id", goods_cart.getGoods_id());
                    values.put("goods_stock_id", goods_cart.getGoods_stock_id());
                    values.put("goods_stock_name", goods_cart.getGoods_stock_name());
                    values.put("goods_name", goods_cart.getGoods_name());
                    values.put("goods_img", goods_cart.getGoods_img());
                    values.put("goods_price", goods_cart.getGoods_price());
                    values.put("goods_number", goods_cart.getGoods_number());
                    return HttpRequest.requestAction2("get_shopping_cart", values);
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    if (result != null) {
                        int error = 1;
                        String reason = null;
                        int data = -1;
                        try {
                            if (!result.isNull("error"))
                                error = result.getInt("error");
                            if (error == 0) {
                                // On success, the server's data value becomes the cart id (-1 if
                                // absent) before the item is passed to the cart screen.
                                data = result.isNull("data") ? -1 : result.getInt("data");
                                goods_cart.setCart_id(data);
                                Intent intent = new Intent(ShopDetailActivity3.this, MyShoppingCartActivity.class);
                                intent.putExtra("goods_cart", goods_cart);
                                startActivity(intent);
                                System.out.println("data:" + result.toString());
                            } else {
                                if(!result.isNull("msg"))
                                    reason = result.getString("msg");
                                // On failure, shows a dialog with the server's msg, which may be
                                // null when the response has none.
                                CustomDialog dialog = new CustomDialog(ShopDetailActivity3.this);
                                dialog.setCancelable(true);
                                dialog.setTitle("添加购物车失败！");
                                dialog.setMessage(reason);
                                dialog.setCancelButton(R.string.com_cancel);
                                dialog.setOtherButtons(new String[]{"确定"});
                                dialog.setListener(new CustomDialog.ActionListener() {
                                    @Override
                                    public void onClick(CustomDialog dialog, int buttonIndex) {
                                    }
                                });
                                dialog.show();
                            }

                        } catch (Exception e) {
                            reason = "网络连接失败";
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                protected void onPreExecute() {
                }
            };
            task.execute();

        }

    }
    /**
     * Sends the goods, its selected stock id and scare_buying_id "0" to user_store_goods with type
     * "1"; the checkbox ends up checked only when the server returns error 0.
     */
    private void get_user_store_goods(final Goods_cart goods_cart) {
        if (SysTool.isNetworkAvailable()) {
            AsyncTask<Object, String, JSONObject> task = new AsyncTask<Object, String, JSONObject>() {

                @Override
                protected JSONObject doInBackground(Object... params) {
                    ContentValues values = new ContentValues();
                    values.put("belroro_id", UserData.getInstance().getBelroro_id());
                    values.put("type", "1");
                    values.put("goods_id", goods_cart.getGoods_id());
                    values.put("scare_buying_id", "0");
                    values.put("goods_stock_id", goods_cart.getGoods_stock_id());
                    return HttpRequest.requestAction2("user_store_goods", values);
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    if (result != null) {
                        int error = 1;
                        String reason = null;
                        try {
                            if (!result.isNull("error"))
                                error = result.getInt("error");
                            if (error == 0) {
                                collection.setChecked(true);
                            } else {
                                collection.setChecked(false);
                            }
                        } catch (Exception e) {
                            reason = "网络连接失败";
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                protected void onPreExecute() {
                }
            };
            task.execute();

        }

    }
    /**
     * Sends type "4" with just the goods id; on success the checkbox stays unchecked, and on a
     * server error it is checked again.
     */
    private void cancel_user_store_goods(final Goods_cart goods_cart) {
        if (SysTool.isNetworkAvailable()) {
            AsyncTask<Object, String, JSONObject> task = new AsyncTask<Object, String, JSONObject>() {

                @Override
                protected JSONObject doInBackground(Object... params) {
                    ContentValues values = new ContentValues();
                    values.put("belroro_id", UserData.getInstance().getBelroro_id());
                    values.put("type", "4");
                    values.put("goods_id", goods_cart.getGoods_id());
                    return HttpRequest.requestAction2("user_store_goods", values);
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    if (result != null) {
                        int error = 1;
                        String reason = null;
                        try {
                            if (!result.isNull("error"))
                                error = result.getInt("error");
                            if (error == 0) {
                                collection.setChecked(false);
                            } else {
                                collection.setChecked(true);
                            }
                        } catch (Exception e) {
                            reason = "网络连接失败";
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                protected void onPreExecute() {
                }
            };
            task.execute();

        }

    }
    /**
     * Called right after the goods load. Sends type "5" and checks the box only when the server
     * answers with error 0, so a response without an error key leaves it unchecked.
     */
    private void check_user_store_goods(final int goods_id) {
        if (SysTool.isNetworkAvailable()) {
            AsyncTask<Object, String, JSONObject> task = new AsyncTask<Object, String, JSONObject>() {

                @Override
                protected JSONObject doInBackground(Object... params) {
                    ContentValues values = new ContentValues();
                    values.put("belroro_id", UserData.getInstance().getBelroro_id());
                    values.put("type", "5");
                    values.put("goods_id",""+goods_id);
                    return HttpRequest.requestAction2("user_store_goods", values);
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    if (result != null) {
                        int error = 1;
                        String reason = null;
                        try {
                            if (!result.isNull("error"))
                                error = result.getInt("error");
                            if (error == 0) {
                                collection.setChecked(true);
                            } else {
                                collection.setChecked(false);
                            }
                        } catch (Exception e) {
                            reason = "网络连接失败";
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                protected void onPreExecute() {
                }
            };
            task.execute();
        }
    }
}
