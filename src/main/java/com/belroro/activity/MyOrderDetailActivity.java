/*
 * Shows the details of one order that the caller passes in the "order" (a serializable Order) and
 * "state" (display text) intent extras. onCreate reads both extras and shows the state. If there
 * is no order, it shows a dialog whose buttons both finish the activity; otherwise initdata fills
 * the address, one row per purchased item, the price breakdown, shipping and order time, and wires
 * the pay, shop-phone and seller-page actions. initdata stores the shop telephone in a field that
 * createDialog reads later, so the phone dialog relies on initdata having run. onClick handles the
 * title back button, a seller page and a call confirmation that ends in call().
 */
package com.belroro.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.entry.My_Address;
import com.belroro.entry.Order;
import com.belroro.entry.Order_Goods;
import com.belroro.utils.BitmapManager;
import com.belroro.utils.MyMath;
import com.belroro.widget.CustomDialog;
import com.belroro.widget.CustomDialog.ActionListener;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MyOrderDetailActivity extends BaseActivity implements
        OnClickListener {

    private LinearLayout about_seller1;
    private BitmapManager bmpManager;

    // 订单详细页(我的订单里面的)
    private Order order;
    private LinearLayout ll_submit_orders_goods;

    private AlertDialog myDialog = null;
    /**
     * Copied from the order in initdata so the phone dialog built by createDialog can show and
     * dial it.
     */
    private String shop_telephone;
    private TextView bt1;
    private TextView bt2;
    private double totalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_detail1);
        setTitle("订单详情", R.drawable.ic_back_white, 0, this);

        bmpManager = BitmapManager.getInstance();
        order = (Order) getIntent().getSerializableExtra("order");
        String state = (String) getIntent().getSerializableExtra("state");
        TextView tvOrderState = (TextView) findViewById(R.id.tvOrderState);
        tvOrderState.setText(state);
        bt1 = (TextView) findViewById(R.id.bt1);
        bt2 = (TextView) findViewById(R.id.bt2);
        // Only the pending-payment state ("待付款") shows and enables the pay button bt1 and hides
        // bt2; every other state keeps the visibility defined in the layout.
        if (state.equals("待付款")) {
            bt1.setEnabled(true);
            bt1.setVisibility(View.VISIBLE);
            bt2.setVisibility(View.GONE);
        }
        if (order == null) {
            CustomDialog dialog = new CustomDialog(this);
            dialog.setCancelable(false);
            dialog.setTitle("提示！");
            dialog.setMessage("没有取得订单信息!");
            dialog.setCancelButton(R.string.com_cancel);
            dialog.setOtherButtons(new String[] { "确定" });
            dialog.setListener(new ActionListener() {

                @Override
                public void onClick(CustomDialog dialog, int buttonIndex) {
                    if (buttonIndex == CustomDialog.ACTION_OK) {
                        finish();
                    } else if (buttonIndex == CustomDialog.ACTION_CANCEL) {
                        finish();
                    }
                }
            });
            dialog.show();
            // Returning here keeps initdata from dereferencing the null order while the dialog is
            // up.
            return;
        }
        initdata();

    }


    private void initdata() {

        ((TextView) findViewById(R.id.tv_order_id1)).setText("订单号:"
                + order.getOrder_id());
        My_Address my_Address = order.getMy_Address();
        ((TextView) findViewById(R.id.address_name1)).setText("收货人："
                + my_Address.getName() + "    电话： " + my_Address.getPhone());
        ((TextView) findViewById(R.id.address1)).setText("地址：" + my_Address.getAddress());
        ArrayList<Order_Goods> list = order.getOrder_Goods();
        ll_submit_orders_goods = (LinearLayout) findViewById(R.id.ll_submit_orders_goods1);
        // An empty goods list adds no rows; each item gets its own inflated row appended to the
        // container in list order.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                View view = getLayoutInflater().inflate(
                        R.layout.submit_orders_goods_item, null);
                Order_Goods order_Goods = list.get(i);

                ImageView goods_img = (ImageView) view
                        .findViewById(R.id.goods_img);
                bmpManager.loadBitmap("http://wx3.mall.example/wx3/Public/Uploads/"
                        + order_Goods.getGoods_img(), goods_img);
                TextView goods_name = (TextView) view
                        .findViewById(R.id.goods_name);
                goods_name.setText(order_Goods.getGoods_name());
                TextView goods_stock_name = (TextView) view
                        .findViewById(R.id.goods_stock_name);
                goods_stock_name.setText(order_Goods.getGoods_stock_name());
                TextView goods_number = (TextView) view
                        .findViewById(R.id.goods_number);
                goods_number.setText("x" + order_Goods.getSales_number());
                TextView tv_goods_price = (TextView) view
                        .findViewById(R.id.tv_goods_price);
                // Line total is unit price times quantity, rounded to two decimals, e.g. price
                // "12.5" × 3 gives ￥37.5.
                tv_goods_price.setText("￥"
                        + MyMath.round(MyMath.mul(Double.valueOf(order_Goods.getSales_price()), order_Goods.getSales_number()), 2));

                ll_submit_orders_goods.addView(view);
            }
        }
        shop_telephone = order.getShop_telephone();

        ((TextView) findViewById(R.id.total_price1)).setText("￥"
                + order.getOrder_total_money());
        ((TextView) findViewById(R.id.red_price1)).setText("+￥"
                + order.getPostage());
        ((TextView) findViewById(R.id.tvRed_packet)).setText("-￥"
                + order.getRed_packet());
        // Amount paid is order total plus postage, rounded, minus the red packet, rounded again;
        // e.g. 100 + 10 − 5.5 gives 104.5.
        double paid = MyMath.round(MyMath.add(Double.valueOf(order.getOrder_total_money()), Double.valueOf(order.getPostage())), 2);
        paid = MyMath.round(MyMath.sub(paid, Double.valueOf(order.getRed_packet())), 2);

        ((TextView) findViewById(R.id.pay_price1)).setText("实付款:￥"
                + paid);
        // With a null or empty shipping type both labels show with no value; otherwise each label
        // is set only when its own value is non-empty and keeps its layout text when it is not.
        if(TextUtils.isEmpty(order.getShipments_type())){
        	 ((TextView) findViewById(R.id.tcShipments_type)).setText("货运方式：");
        	 ((TextView) findViewById(R.id.tvTracking_number)).setText("运单号： ");
        }else{
			if (!order.getShipments_type().equals("")) {
	            ((TextView) findViewById(R.id.tcShipments_type))
	                    .setText("货运方式: " + order.getShipments_type());            
	        }
	        if (!order.getTracking_number().equals("")) {
	            ((TextView) findViewById(R.id.tvTracking_number))
	                    .setText("运单号: " + order.getTracking_number());
	        }        	
        }

        TextView tv0rderTime = (TextView) findViewById(R.id.tv0rderTime);
        // add_time holds seconds as a numeric string; multiplying by 1000 gives the milliseconds
        // Date expects, formatted in the device's default time zone.
        Double seconds = Double.parseDouble(order.getAdd_time());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String shijian = sdf.format(new java.sql.Date((long) (seconds * 1000)));
        tv0rderTime.setText("下单时间:" + shijian);
        bt1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Recomputes the paid amount at click time using the same formula as the displayed
                // "实付款" value, so both always agree.
                double paid = MyMath.round(MyMath.add(Double.valueOf(order.getOrder_total_money()), Double.valueOf(order.getPostage())), 2);
                paid = MyMath.round(MyMath.sub(paid, Double.valueOf(order.getRed_packet())), 2);
                ArrayList<Order_Goods> orders_goods = order.getOrder_Goods();
                String name = "";
                String msg = "";
                // Item names and stock names are concatenated without separators into the payment
                // description fields.
                for (int i = 0; i < orders_goods.size(); i++) {
                    name += orders_goods.get(i).getGoods_name();
                    msg += orders_goods.get(i).getGoods_stock_name();
                }
                Intent intent = new Intent(MyOrderDetailActivity.this,
                        ModeOfPaymentActivity.class);
                intent.putExtra("type", // S:商品支付
                        "S");
                // All payment extras are passed as strings; the amount becomes its double text
                // form, e.g. "104.5".
                intent.putExtra("sales_price", paid + "");
                intent.putExtra("goods_name", name);
                intent.putExtra("order_msg", msg);
                intent.putExtra("order_no", order.getOrder_id() + "");
                startActivity(intent);

            }
        });
        findViewById(R.id.tvBusinessphone).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        createDialog();
                    }
                });

        about_seller1 = (LinearLayout) findViewById(R.id.about_seller1);
        about_seller1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intcz = new Intent(MyOrderDetailActivity.this,
                        WebViewForShopActivity.class);
                // The seller page URL carries the shop id from resources and the logged-in user's
                // phone as query parameters.
                String url = "http://203.0.113.10/wx_html/index.php/Public/shop_detail?sid="
                        + getString(R.string.sid)
                        + "&phone="
                        + UserData.getInstance().getPhone();
                intcz.putExtra("url", url);
                System.out.println(url);
                startActivity(intcz);
            }
        });

        ImageView imgic = (ImageView) findViewById(R.id.imgic);
        imgic.setImageResource(R.drawable.ic_launcher);

        TextView tvName = (TextView) findViewById(R.id.tvName);
        tvName.setText(getString(R.string.shop_name));
    }

    /**
     * Builds and shows the shop phone popup from the businessphone layout; the cancel text closes
     * it, and tapping the number opens the dialer.
     */
    public void createDialog() {

        View view = LayoutInflater.from(this)
                .inflate(R.layout.businessphone, null);
        final AlertDialog faceDialog = new AlertDialog.Builder(this).create();
        // Zero spacing lets the custom layout fill the whole dialog.
        faceDialog.setView(view, 0, 0, 0, 0);
        faceDialog.show();
        TextView tvcancel = (TextView) view.findViewById(R.id.tvcancel);
        tvcancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                faceDialog.cancel();
            }
        });
        TextView phone = (TextView) view.findViewById(R.id.phone);
        phone.setText("商家电话：" + shop_telephone);
        phone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the number in the dialer and needs no call permission;
                // the user still presses call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                        + shop_telephone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyOrderDetailActivity.this.startActivity(intent);

            }
        });

    }

    /**
     * Receives clicks from the title bar, because onCreate passes this activity as the listener to
     * setTitle, and from any views whose ids match the cases below; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        Intent intcz;
        String url;
        switch (v.getId()) {
            case R.id.iv_title_left:
                this.finish();
                break;
            case R.id.about_seller:
                intcz = new Intent(this, WebViewForShopActivity.class);
                url = "http://wx3.mall.example/wx_html/index.php/Public/shop_detail?sid="
                        + getString(R.string.sid)
                        + "&phone="
                        + UserData.getInstance().getPhone();
                intcz.putExtra("url", url);
                System.out.println(url);
                startActivity(intcz);
                break;
            case R.id.call_shopman:
                CustomDialog dialog = new CustomDialog(this);
                dialog.setCancelable(false);
                dialog.setTitle("提示！");
                dialog.setMessage("您将使用" + getString(R.string.app_name) + "拨打商家联系电话!");
                dialog.setCancelButton(R.string.com_cancel);
                dialog.setOtherButtons(new String[]{"确定"});
                dialog.setListener(new ActionListener() {

                    @Override
                    public void onClick(CustomDialog dialog, int buttonIndex) {
                        // OK is the "确定" button; cancel does nothing.
                        if (buttonIndex == CustomDialog.ACTION_OK) {
                            call();
                        }
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * Hands the shop name resource and the order's shop telephone to BackCallActivity, which does
     * the actual call.
     */
    private void call() {
        Intent intent = new Intent(this, BackCallActivity.class);
        intent.putExtra("name", getString(R.string.shop_name));
        intent.putExtra("phone", order.getShop_telephone());
        startActivity(intent);
    }

}
