/*
 * Shows the signed-in user's account page: the view is built once, filled from the UserData
 * singleton, and every tap goes through one onClick switch that either opens another activity
 * through the host BaseActivity or drives a share panel. The panel (ll_share) starts hidden, is
 * opened by the about-share entry, and is hidden again by its spacer views, by hide(), or by any
 * share method once it has handed its OnekeyShare dialog to the activity. createImage turns the
 * app download link, built from the sid string and the user's belroro_id, into a 200x200 QR bitmap
 * for that panel. refresh() reads badge counts from UserData and skips any badge field that is
 * still null, so it can be called before the view exists.
 */
package com.belroro.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.belroro.R;
import com.belroro.activity.AboutActivity;
import com.belroro.activity.BalanceActivity;
import com.belroro.activity.BaseActivity;
import com.belroro.activity.LotteryOrderActivity;
import com.belroro.activity.MyAttentionActivity;
import com.belroro.activity.MyBonusActivity;
import com.belroro.activity.MyOrderActivity;
import com.belroro.activity.MyPointsActivity;
import com.belroro.activity.MyShoppingCartActivity;
import com.belroro.activity.MyWishListActivity;
import com.belroro.activity.PersonalProfileActivity;
import com.belroro.activity.SettingActivity;
import com.belroro.activity.SignInActivity;
import com.belroro.activity.main_me_collectionActivity;
import com.belroro.data.UserData;
import com.belroro.interfac.IRefreshState;
import com.belroro.utils.BitmapManager;
import com.belroro.utils.ImageUtils;

import java.io.IOException;
import java.util.Hashtable;

public class Main_Me extends Fragment implements View.OnClickListener, IRefreshState {

    /**
     * Cached for the life of the fragment instance, so inflating and listener wiring happen only
     * on the first onCreateView call and later calls hand back the same tree.
     */
    private View rootView;
    /**
     * Share panel: set GONE right after inflation and made VISIBLE only by the about-share entry
     * in onClick.
     */
    private View ll_share;
    /**
     * Badge text views; refresh() shows or hides them from UserData counts.
     */
    private TextView shopping_cart_num;
    private TextView wait_for_pay_num;
    private TextView wait_for_goods_num;
    private ImageView touXing;
    /**
     * Shows the generated QR bitmap, or the bundled qr_code drawable when generation returns null.
     */
    private ImageView share_qr_code;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // Only the first call inflates and registers listeners, so the phone and avatar are read
        // from UserData once per instance and later changes to them are not picked up by this
        // view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main_me2, container, false);
            rootView.findViewById(R.id.main_me_tv_personal_address).setOnClickListener(this);
            rootView.findViewById(R.id.ll_shopping_cart).setOnClickListener(this);
            rootView.findViewById(R.id.main_me_ll_signin).setOnClickListener(this);
            rootView.findViewById(R.id.main_me_ll_belroro_fare).setOnClickListener(this);
            rootView.findViewById(R.id.main_me_ll_about).setOnClickListener(this);
            rootView.findViewById(R.id.ll_wait_for_pay).setOnClickListener(this);
            rootView.findViewById(R.id.ll_wait_for_goods).setOnClickListener(this);
            rootView.findViewById(R.id.main_me_ll_setting).setOnClickListener(this);
            rootView.findViewById(R.id.main_me_ll_my_order).setOnClickListener(this);
            rootView.findViewById(R.id.main_me_ll_bonus).setOnClickListener(this);
            rootView.findViewById(R.id.main_me_ll_about_share).setOnClickListener(this);

            rootView.findViewById(R.id.main_me_Lottery).setOnClickListener(this);
            rootView.findViewById(R.id.main_me_collection).setOnClickListener(this);

            // The spacers, title, name and QR image in the panel also get this listener. In
            // onClick the spacers close the panel, while title, name and QR fall to the default
            // case and so do nothing.
            ll_share = rootView.findViewById(R.id.ll_share);
            ll_share.setVisibility(View.GONE);
            rootView.findViewById(R.id.bt_share_qq).setOnClickListener(this);
            rootView.findViewById(R.id.bt_share_qqf).setOnClickListener(this);
            rootView.findViewById(R.id.bt_share_weixin).setOnClickListener(this);
            rootView.findViewById(R.id.bt_share_weixinf).setOnClickListener(this);
            rootView.findViewById(R.id.space1).setOnClickListener(this);
            rootView.findViewById(R.id.space2).setOnClickListener(this);
            rootView.findViewById(R.id.space3).setOnClickListener(this);
            rootView.findViewById(R.id.space4).setOnClickListener(this);
            rootView.findViewById(R.id.share_title).setOnClickListener(this);
            share_qr_code = ((ImageView)rootView.findViewById(R.id.share_qr_code));
            share_qr_code.setOnClickListener(this);
            rootView.findViewById(R.id.share_name).setOnClickListener(this);

            ((TextView) rootView.findViewById(R.id.main_me_tv_personal_phone))
                    .setText(UserData.getInstance().getPhone());

            // 个人资料头像
            touXing = (ImageView)rootView.findViewById(R.id.main_me_iv_personal_photo);
            BitmapManager bm = BitmapManager.getInstance();
            String pic = UserData.getInstance().getPic();
            // The avatar is fetched only when UserData holds a non-empty file name, which is
            // appended to the upload base path; otherwise touXing keeps the image the layout gave
            // it.
            if (pic != null && !"".equals(pic)) {
                bm.loadRoundBitmap("http://uploads.example/wx3/Public/Uploads/" + pic, touXing);
            }
        }

        // These lookups run on every call, outside the cached block, so the badge fields point
        // into the current rootView before refresh() writes to them.
        shopping_cart_num = (TextView) rootView.findViewById(R.id.shopping_cart_num);
        wait_for_pay_num = (TextView) rootView.findViewById(R.id.wait_for_pay_num);
        wait_for_goods_num = (TextView) rootView.findViewById(R.id.wait_for_goods_num);
        // The nickname is re-read on every call; a null or empty nickname leaves whatever text the
        // view already has.
        if (UserData.getInstance().getNickName() != null
                && !"".equals(UserData.getInstance().getNickName())) {
            ((TextView) rootView.findViewById(R.id.nick_name)).setText(UserData.getInstance()
                    .getNickName());

        }

        ImageView shoppingCart = (ImageView)rootView.findViewById(R.id.img_shop_cart);
        // A null result from createImage falls back to the bundled qr_code drawable; any exception
        // while building or setting the image is swallowed, leaving the view as it was.
        try {
            Bitmap image = createImage();
            if (image!=null){
            share_qr_code.setImageBitmap(createImage());
            }else {
            share_qr_code.setImageResource(R.drawable.qr_code);
            }
        } catch (Exception e) {
        }

        // The cached rootView may still be attached to the container from an earlier call; Android
        // throws when a view that already has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {

        // The host activity must be a BaseActivity, or this cast throws ClassCastException; most
        // entries call its gotoActivity with the target class.
        BaseActivity ac = (BaseActivity) getActivity();
        switch (v.getId()) {
        // 签到
            case R.id.main_me_ll_signin:
                ac.gotoActivity(SignInActivity.class);
                break;

            case R.id.main_me_ll_about:
                ac.gotoActivity(AboutActivity.class);
                break;

            case R.id.main_me_tv_personal_address:
                // 个人资料
                ac.gotoActivity(PersonalProfileActivity.class);
                break;

            case R.id.me_my_collection:
                ac.gotoActivity(MyAttentionActivity.class);
                break;

            case R.id.me_wish_list:
                ac.gotoActivity(MyWishListActivity.class);
                break;

            case R.id.main_me_ll_my_order:
                ac.gotoActivity(MyOrderActivity.class);
                break;

            case R.id.ll_shopping_cart:
                ac.gotoActivity(MyShoppingCartActivity.class);
                break;

            // Both pending-order entries open MyOrderActivity with a "type" extra, "pay" or
            // "goods", and start it directly; the plain my-order entry sends no extra.
            case R.id.ll_wait_for_pay:
                Intent intent1 = new Intent(getActivity(), MyOrderActivity.class);
                intent1.putExtra("type", "pay");
                startActivity(intent1);
                break;
            case R.id.ll_wait_for_goods:
                Intent intent2 = new Intent(getActivity(), MyOrderActivity.class);
                intent2.putExtra("type", "goods");
                startActivity(intent2);
                break;

            case R.id.main_me_ll_my_wallet_points:
                ac.gotoActivity(MyPointsActivity.class);
                break;
            case R.id.main_me_Lottery:
                Intent intent3 = new Intent(getActivity(), LotteryOrderActivity.class);
                startActivity(intent3);
                break;
            case R.id.main_me_collection:
                ac.gotoActivity(main_me_collectionActivity.class);
                break;

            case R.id.main_me_ll_belroro_fare:
                ac.gotoActivity(BalanceActivity.class);
                break;

            case R.id.main_me_ll_bonus:
                ac.gotoActivity(MyBonusActivity.class);
                break;

            // Only opens the panel; the actual share happens when one of the four share buttons is
            // tapped.
            case R.id.main_me_ll_about_share:
                ll_share.setVisibility(View.VISIBLE);
                break;
            case R.id.main_me_ll_setting:
                ac.gotoActivity(SettingActivity.class);
                break;

            // Any of the four spacers around the panel closes it without sharing.
            case R.id.space1:
            case R.id.space2:
            case R.id.space3:
            case R.id.space4:
                ll_share.setVisibility(View.GONE);
                break;
            // Each share button maps to one method that shares to a fixed platform.
            case R.id.bt_share_qq:
                shareToQQ();
                break;
            case R.id.bt_share_qqf:
                shareToQQF();
                break;
            case R.id.bt_share_weixin:
                shareToWeiXin();
                break;
            case R.id.bt_share_weixinf:
                shareToWeiXinF();
                break;
            default:
                break;
        }
    }

    // 分享到qq
    private void shareToQQ() {

        // The four share methods differ only in the platform name passed to setPlatform. The same
        // download link, containing sid and belroro_id, is used as title link, url and site url.
        ShareSDK.initSDK(getActivity());

        // A new OnekeyShare is built on every tap, so no share settings carry over from one tap to
        // the next.
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.send_text_title));
        oks.setTitleUrl("http://203.0.113.10/wx_html/index.php/Public/app_download/sid/" + getString(R.string.sid) + "/belroro_id/"
                + UserData.getInstance().getBelroro_id()); // 标题的超链
        oks.setText(getString(R.string.send_text_default));
        // The launcher icon is written to storage and its path attached as the share image; if the
        // write fails, the exception is swallowed and the share goes ahead without an image path.
        try {
            oks.setImagePath(getShareImagePath());
        } catch (Exception e) {
        }
        oks.setUrl("http://203.0.113.10/wx_html/index.php/Public/app_download/sid/" + getString(R.string.sid) + "/belroro_id/"
                + UserData.getInstance().getBelroro_id());
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://203.0.113.10/wx_html/index.php/Public/app_download/sid/" + getString(R.string.sid) + "/belroro_id/"
                + UserData.getInstance().getBelroro_id());
        oks.setPlatform("QQ");
        oks.setSilent(true);
        oks.show(getActivity());
        // The panel is hidden as soon as the share is handed to the SDK, without waiting for the
        // result.
        ll_share.setVisibility(View.GONE);
    }

    // 分享到我的空间
    private void shareToQQF() {

        // Same steps as shareToQQ, with "QZone" as the platform.
        ShareSDK.initSDK(getActivity());

        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.send_text_title));
        oks.setTitleUrl("http://203.0.113.10/wx_html/index.php/Public/app_download/sid/" + getString(R.string.sid) + "/belroro_id/"
                + UserData.getInstance().getBelroro_id()); // 标题的超链
        oks.setText(getString(R.string.send_text_default));
        try {
            // getShareImagePath writes the icon file again on each share.
            oks.setImagePath(getShareImagePath());
        } catch (Exception e) {
        }
        oks.setUrl("http://203.0.113.10/wx_html/index.php/Public/app_download/sid/" + getString(R.string.sid) + "/belroro_id/"
                + UserData.getInstance().getBelroro_id());
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://203.0.113.10/wx_html/index.php/Public/app_download/sid/" + getString(R.string.sid) + "/belroro_id/"
                + UserData.getInstance().getBelroro_id());
        oks.setPlatform("QZone");
        oks.setSilent(true);
        oks.show(getActivity());
        ll_share.setVisibility(View.GONE);
    }

    // 分享到朋友圈
    private void shareToWeiXinF() {

        // Same steps as shareToQQ, with "WechatMoments" as the platform.
        ShareSDK.initSDK(getActivity());

        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.send_text_title));
        oks.setTitleUrl("http://203.0.113.10/wx_html/index.php/Public/app_download/sid/" + getString(R.string.sid) + "/belroro_id/"
                + UserData.getInstance().getBelroro_id()); // 标题的超链
        oks.setText(getString(R.string.send_text_default));
        try {
            oks.setImagePath(getShareImagePath());
        } catch (Exception e) {
        }
        oks.setUrl("http://203.0.113.10/wx_html/index.php/Public/app_download/sid/" + getString(R.string.sid) + "/belroro_id/"
                + UserData.getInstance().getBelroro_id());
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://203.0.113.10/wx_html/index.php/Public/app_download/sid/" + getString(R.string.sid) + "/belroro_id/"
                + UserData.getInstance().getBelroro_id());
        oks.setPlatform("WechatMoments");
        oks.setSilent(true);
        oks.show(getActivity());
        ll_share.setVisibility(View.GONE);
    }

    // 分享到微信
    private void shareToWeiXin() {

        // Same steps as shareToQQ, with "Wechat" as the platform.
        ShareSDK.initSDK(getActivity());

        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.send_text_title));
        oks.setTitleUrl("http://203.0.113.10/wx_html/index.php/Public/app_download/sid/" + getString(R.string.sid) + "/belroro_id/"
                + UserData.getInstance().getBelroro_id()); // 标题的超链
        oks.setText(getString(R.string.send_text_default));
        try {
            oks.setImagePath(getShareImagePath());
        } catch (Exception e) {
        }
        oks.setUrl("http://203.0.113.10/wx_html/index.php/Public/app_download/sid/" + getString(R.string.sid) + "/belroro_id/"
                + UserData.getInstance().getBelroro_id());
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://203.0.113.10/wx_html/index.php/Public/app_download/sid/" + getString(R.string.sid) + "/belroro_id/"
                + UserData.getInstance().getBelroro_id());
        oks.setPlatform("Wechat");
        oks.setSilent(true);
        oks.show(getActivity());
        ll_share.setVisibility(View.GONE);
    }

    // 获取图片路径
    private String getShareImagePath() throws IOException {
        // Decodes the launcher icon from resources and saves it through ImageUtils.saveImageToSD
        // under the name "ic_launcher", returning the stored path. An IOException goes back to the
        // calling share method, which swallows it.
        Bitmap image = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
        String path = ImageUtils.saveImageToSD(getActivity(), "ic_launcher", image);
        return path;
    }

    /**
     * Lets the host close the share panel from outside; the null check covers calls made before
     * onCreateView has run.
     */
    public void hide() {
        if (ll_share != null) {
            ll_share.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh() {
        // The cart count is an int, and both -1 and 0 hide the badge; a count of 3 shows the text
        // "3".
        int num = UserData.getInstance().getShop_cart_num();
        if (shopping_cart_num != null) {
            if (num != -1 && num != 0) {
                shopping_cart_num.setVisibility(View.VISIBLE);
                shopping_cart_num.setText("" + num);
            } else {
                shopping_cart_num.setVisibility(View.GONE);
            }
        }
        // The pending-pay count is a string, hidden when null, empty or "0" and otherwise shown as
        // it is, so "12" displays as 12.
        String wait_pay_num = UserData.getInstance().getWait_pay_num();
        if (wait_for_pay_num != null) {
            if (wait_pay_num == null || "".equals(wait_pay_num) || "0".equals(wait_pay_num)) {
                wait_for_pay_num.setVisibility(View.GONE);
            } else {
                wait_for_pay_num.setVisibility(View.VISIBLE);
                wait_for_pay_num.setText(wait_pay_num);
            }

        }

        // Same rule as the pending-pay badge, applied to the pending-goods count.
        String wait_goods_num = UserData.getInstance().getWait_goods_num();
        if (wait_for_goods_num != null) {
            if (wait_goods_num == null || "".equals(wait_goods_num) || "0".equals(wait_goods_num)) {
                wait_for_goods_num.setVisibility(View.GONE);
            } else {
                wait_for_goods_num.setVisibility(View.VISIBLE);
                wait_for_goods_num.setText(wait_goods_num);
            }

        }
    }

    /**
     * Encodes the same download link the share methods use with ZXing's QRCodeWriter, passing a
     * UTF-8 character-set hint, into a 200x200 BitMatrix, then copies it into an ARGB bitmap. It
     * returns null when encoding throws WriterException, and onCreateView then shows the fallback
     * drawable.
     */
    private Bitmap createImage() {
        Bitmap bitmap = null;
        try {
            QRCodeWriter writer = new QRCodeWriter();

            String text = "http://203.0.113.10/wx_html/index.php/Public/app_download/sid/" + getString(R.string.sid) + "/belroro_id/"
                    + UserData.getInstance().getBelroro_id();
            Log.i("QRCodeWriter", "生成的文本：" + text);

            if (text == null || "".equals(text) || text.length() < 1) {
                return null;
            }

            // 把输入的文本转为二维码
            BitMatrix martix = writer.encode(text, BarcodeFormat.QR_CODE, 200, 200);

            System.out.println("w:" + martix.getWidth() + "h:" + martix.getHeight());
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
                    hints);
            // Set cells become opaque black (0xff000000) and clear cells opaque white
            // (0xffffffff). Index y*200+x stores the rows one after another, so cell x=5, y=2
            // lands at 405.
            int[] pixels = new int[200 * 200];
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * 200 + x] = 0xff000000;
                    } else {
                        pixels[y * 200 + x] = 0xffffffff;
                    }

                }
            }
            bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            // A stride of 200 equals the row width, so the flat array maps onto the bitmap row by
            // row starting at (0,0).
            bitmap.setPixels(pixels, 0, 200, 0, 0, 200, 200);

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
