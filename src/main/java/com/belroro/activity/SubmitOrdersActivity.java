/*
 * Shows an order confirmation screen for the goods passed in the "list" intent extra, lets the
 * user pick a delivery address and apply a red packet deduction, and submits the order before
 * handing over to a payment screen. onCreate renders one row per item and builds three values from
 * the list: totalPrice, the red packet cap max_red_packet, and the goods_info string. It then
 * starts two background requests, one for the user's red packet balance and one for postage. Every
 * payable figure is pay = totalPrice - red_packet + postage, and the postage response, the toggle
 * listener and the red packet checkboxes each recompute it. postage stays null until the postage
 * request succeeds, so both the pay updates and the commit button depend on that response having
 * arrived first.
 */
package com.belroro.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.entry.My_Address;
import com.belroro.entry.Order_Goods;
import com.belroro.entry.RedPacket;
import com.belroro.request.HttpRequest;
import com.belroro.utils.BitmapManager;
import com.belroro.utils.MyMath;
import com.belroro.utils.SysTool;
import com.belroro.widget.CustomDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Order confirmation screen; all click targets in the layout route to onClick below.
 */
public class SubmitOrdersActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Receives one inflated item row per ordered good in onCreate.
     */
    private LinearLayout ll_submit_orders_goods;

    /**
     * Read from the "list" intent extra. It must be present, because onCreate calls size() on it,
     * and it drives the rows, the totals, goods_info and the JSON sent with the order.
     */
    private ArrayList<Order_Goods> list;

    private TextView total_price, ex_price;

    /**
     * Sum of sales_price × sales_number over all items, rounded to 2 decimals after each addition;
     * for example 12.5×2 then 3.3×1 gives 25.0 and then 28.3.
     */
    private double totalPrice;

    private TextView address_name;
    private TextView address;
    private SimpleDateFormat sf;

    /**
     * Upper bound for the red packet deduction: the sum of getUsered() × sales_number over all
     * items.
     */
    private int max_red_packet = 0;
    /**
     * The user's red packet balance as returned by get_user_red_packet; it stays 0 if that request
     * fails.
     */
    private int user_red_packet = 0;
    /**
     * Mirrors the toggle. Red packet checkboxes only take effect while it is true, and
     * insert_order sends red_packet only when it is true.
     */
    private boolean isOpen = false;


    private BitmapManager bmpManager;


    /**
     * The default address from UserData, read again whenever the address screen returns with
     * request code 100.
     */
    private My_Address my_Address;

    private LinearLayout ll_red_packet;
    private TextView tv_red_packet;
    private TextView red_price;
    private EditText et_remark;
    private TextView pay_price;
    /**
     * Last checked red packet checkbox, kept so that checking another one unchecks it and only one
     * packet applies at a time.
     */
    private CheckBox oldCheckBox;

    /**
     * Built as "goods_id:count" entries joined by '^' and sent with the postage request.
     */
    private String goods_info = "";
    /**
     * Taken from the address; sent as-is to the postage request and parsed with Integer.valueOf
     * when the order is inserted.
     */
    private String provincial_id;

    /**
     * Postage text from the server, null until a postage response succeeds. Double.valueOf(null)
     * throws, so pay updates and order submission fail until it is set.
     */
    private String postage;

    /**
     * Base of the shop page URL; onClick appends the sid and phone query parameters.
     */
    String baseUrl = "http://203.0.113.10/wx_html/index.php/Public/shop_detail?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_orders);
        setTitle("订单确认", R.drawable.ic_back_white, 0, this);
        bmpManager = BitmapManager.getInstance();
        list = (ArrayList<Order_Goods>) getIntent().getSerializableExtra("list");
        ll_submit_orders_goods = (LinearLayout) findViewById(R.id.ll_submit_orders_goods);
        findViewById(R.id.ll_address).setOnClickListener(this);
        findViewById(R.id.canel_order).setOnClickListener(this);
        findViewById(R.id.commit_order).setOnClickListener(this);
        findViewById(R.id.about_seller).setOnClickListener(this);
        et_remark = (EditText) findViewById(R.id.et_remark);




        // The fields of this address are read directly, so it is expected to be non-null even when
        // nothing has been filled in.
        my_Address = UserData.getInstance().get_default_address();

        address_name = (TextView) findViewById(R.id.address_name);
        address = (TextView) findViewById(R.id.address);


        // Name, phone and address must all be present to show the address. Otherwise a dialog
        // prompts the user to pick one.
        if (my_Address.getAddress() != null && my_Address.getName() != null && my_Address.getPhone() != null) {
            if (my_Address.getName() != null && my_Address.getPhone() != null && my_Address.getAddress() != null) {
                address_name.setText("收货人：" + my_Address.getName() + "    电话： " + my_Address.getPhone());
                address.setText("地址：" + my_Address.getProvincial() + my_Address.getMunicipality() + my_Address.getCounty() + my_Address.getAddress());
                provincial_id = my_Address.getProvincial_id();

            }
        } else {
            // The confirm button opens the address manager with request code 100, so
            // onActivityResult reloads the address and the postage afterwards.
            final CustomDialog dialog = new CustomDialog(this);
            dialog.setCancelable(true);
            dialog.setTitle("请确认地址");
            dialog.setMessage("请选择您的送货地址!");
            dialog.setCancelButton(R.string.com_cancel);
            dialog.setOtherButtons(new String[]{"确定"});
            dialog.setListener(new CustomDialog.ActionListener() {

                @Override
                public void onClick(CustomDialog dialog, int buttonIndex) {
                    switch (buttonIndex) {
                        case CustomDialog.ACTION_OK:
                            startActivityForResult(new Intent(SubmitOrdersActivity.this, AddressManagerActivity.class), 100);
                            break;

                    }
                }
            });
            dialog.show();
        }

        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // Rows are inflated without a parent and then added to ll_submit_orders_goods at
                // the end of each iteration.
                View view = getLayoutInflater().inflate(R.layout.submit_orders_goods_item, null);
                Order_Goods order_Goods = list.get(i);

                ImageView goods_img = (ImageView) view.findViewById(R.id.goods_img);
                // The image is fetched asynchronously by BitmapManager from the upload directory,
                // using the stored file name.
                bmpManager.loadBitmap("http://images.example/wx3/Public/Uploads/"
                        + order_Goods.getGoods_img(), goods_img);

                TextView goods_name = (TextView) view.findViewById(R.id.goods_name);
                goods_name.setText(order_Goods.getGoods_name());

                TextView goods_stock_name = (TextView) view.findViewById(R.id.goods_stock_name);
                goods_stock_name.setText(order_Goods.getGoods_stock_name());

                TextView goods_number = (TextView) view.findViewById(R.id.goods_number);
                goods_number.setText("x" + order_Goods.getSales_number());

                TextView tv_goods_price = (TextView) view.findViewById(R.id.tv_goods_price);
                // Line price is the price text parsed as a double, times the count, rounded to 2
                // decimals; for example "19.90" × 3 gives 59.7.
                tv_goods_price.setText("￥" + MyMath.round(MyMath.mul(Double.valueOf(order_Goods.getSales_price()), order_Goods.getSales_number()), 2));
                totalPrice = MyMath.round(MyMath.add(totalPrice, MyMath.mul(Double.valueOf(order_Goods.getSales_price()), order_Goods.getSales_number())), 2);
                ll_submit_orders_goods.addView(view);
                // Accumulates the red packet cap; getUsered() acts as a per-unit allowance, so 5
                // per unit with 2 units adds 10.
                max_red_packet += order_Goods.getUsered() * order_Goods.getSales_number();

                // entries of the form "goods_id:count", separated by '^'
                goods_info += order_Goods.getGoods_id() + ":" + order_Goods.getSales_number() + "^";
            }
        }
        // Drops the trailing '^', so "5:2^9:1^" becomes "5:2^9:1". This assumes at least one item
        // was appended.
        goods_info = goods_info.substring(0, goods_info.length() - 1);
        total_price = (TextView) findViewById(R.id.total_price);
        ex_price = (TextView) findViewById(R.id.ex_price);
        total_price.setText("￥" + totalPrice);
        TextView commit_order_time = (TextView) findViewById(R.id.commit_order_time);
        // Only the date is shown, for display; the submitted order does not include it.
        sf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sf.format(new Date());
        commit_order_time.setText("下单时间：" + date);

        ToggleButton toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
        // Turning the toggle on applies have_red_packet as the deduction when it is non-zero;
        // turning it off, or having nothing available, clears the deduction. For example, a total
        // of 100, a red packet of 10 and postage of 8 give 98.
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                try {
                    // isOpen and red_packet are set before postage is parsed. If postage is still
                    // null, the exception is swallowed with pay left at total minus red packet,
                    // and the later postage response recomputes pay from the red_packet set here.
                    if (isChecked && have_red_packet != 0) {
                        isOpen = true;
                        red_packet = have_red_packet;
                        red_price.setText("-" + red_packet);
                        pay = MyMath.round(MyMath.sub(totalPrice, red_packet), 2);
                        pay = MyMath.round(MyMath.add(pay, Double.valueOf(postage)), 2);
                        pay_price.setText("实付款:" + "￥" + pay);
                    } else {
                        isOpen = false;
                        pay = totalPrice;

                        red_packet = 0;
                        red_price.setText("-" + red_packet);
                        pay = MyMath.round(MyMath.add(pay, Double.valueOf(postage)), 2);
                        pay_price.setText("实付款:" + "￥" + pay);
                    }
                } catch (Exception e) {

                }
            }
        });

        // Looked up after the toggle listener is attached. This is fine because the listener only
        // touches them on user interaction, and loadRedPacket only after a network reply.
        ll_red_packet = (LinearLayout) findViewById(R.id.ll_red_packet);
        tv_red_packet = (TextView) findViewById(R.id.tv_red_packet);
        red_price = (TextView) findViewById(R.id.red_price);
        pay_price = (TextView) findViewById(R.id.pay_price);

        // The balance and postage requests run concurrently, and neither depends on the other
        // finishing first.
        get_user_red_packet();

        get_order_postage();

    }



    /**
     * red_packet is the deduction currently applied, have_red_packet is the amount the toggle may
     * apply, and pay is the final amount shown and sent as total_fee.
     */
    private double red_packet = 0;
    private double have_red_packet = 0;
    private double pay = 0;



    /**
     * Offers the smaller of the cap and the balance. A cap of 15 with a balance of 20 gives 15;
     * equal values take the else branch with the same result.
     */
    private void loadRedPacket() {
        if (max_red_packet > user_red_packet) {
            tv_red_packet.setText("可使用 " + user_red_packet + "元红包，抵用金额" + user_red_packet + "元");
            have_red_packet = user_red_packet;
        } else {
            tv_red_packet.setText("可使用 " + max_red_packet + "元红包，抵用金额" + max_red_packet + "元");
            have_red_packet = max_red_packet;
        }
    }

    /**
     * Runs for request code 100 whatever the result code, including cancellation. It reloads the
     * default address and refetches postage, because postage depends on the province.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            my_Address = UserData.getInstance().get_default_address();
            address_name.setText("收货人：" + my_Address.getName() + "    电话： " + my_Address.getPhone());
            address.setText("地址：" + my_Address.getProvincial()+ my_Address.getMunicipality() + my_Address.getCounty() + my_Address.getAddress());
            provincial_id = my_Address.getProvincial_id();
            get_order_postage();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.about_seller:
                Intent intcz = new Intent(this, WebViewForShopActivity.class);
                // The sid string resource and the user's phone are appended without URL encoding.
                String url = baseUrl + "sid=" + getString(R.string.sid) + "&phone=" + UserData.getInstance().getPhone();
                intcz.putExtra("url", url);
                System.out.println(url);
                startActivity(intcz);
                break;

            case R.id.ll_address:
                Intent intent = new Intent(this, AddressManagerActivity.class);
                // Launched for a result, so onActivityResult refreshes the address and postage
                // when the user comes back.
                intent.putExtra("submit_order", "submit_order");
                startActivityForResult(intent, 100);
                break;

            case R.id.canel_order:
                finish();
                break;
            case R.id.commit_order:

                // The remark is trimmed before it is sent; an empty remark is still sent.
                String remark = et_remark.getText().toString().trim();
                try {
                    // Parsed only as a gate. A null or unparsable postage throws, and the toast is
                    // shown instead of submitting.
                    Double.valueOf(postage);
                    insert_order(remark);
                } catch (Exception e) {
                    Toast.makeText(this,"下单失败 ，请检查收货所在区域不能为空",Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }


    /**
     * Rebuilds ll_red_packet on the UI thread with one checkbox row per packet, each checkbox
     * carrying its RedPacket as its tag.
     */
    private void loadRedPacket(final ArrayList<RedPacket> redPackets) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ll_red_packet.removeAllViews();
                CheckBox checkBox;
                for (int i = 0; i < redPackets.size(); i++) {
                    RedPacket redPacket = redPackets.get(i);
                    View view = getLayoutInflater().inflate(R.layout.my_order_redpacket_item, null);
                    TextView tv_redpacket = (TextView) view.findViewById(R.id.tv_redpacket);
                    tv_redpacket.setText("使用 " + redPacket.getRed_packet_size() + "元红包，抵用金额" + redPacket.getRed_packet_size() + "元");
                    checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                    checkBox.setTag(redPacket);
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            try {
                                // The listener ignores isChecked. Unchecking the previous box
                                // re-enters it briefly, but the outer call then sets oldCheckBox
                                // and red_packet to the newly checked box.
                                if (isOpen) {
                                    if (oldCheckBox != null)
                                        oldCheckBox.setChecked(false);
                                    oldCheckBox = (CheckBox) buttonView;
                                    RedPacket redPacket = (RedPacket) buttonView.getTag();
                                    red_packet = redPacket.getRed_packet_size();
                                    red_price.setText("-" + red_packet);
                                    pay = MyMath.round(MyMath.sub(totalPrice, red_packet), 2);
                                    pay = MyMath.round(MyMath.add(pay, Double.valueOf(postage)), 2);
                                    pay_price.setText("实付款:" + "￥" + pay);
                                } else {
                                    // While the toggle is off, any check is immediately undone, so
                                    // no packet can be selected.
                                    buttonView.setChecked(false);
                                }
                            } catch (Exception e) {

                            }

                        }
                    });
                    ll_red_packet.addView(view);
                }

            }
        });

    }


    /**
     * Formats both now and the epoch-millisecond value t as yyyyMMddHHmmss digits and compares
     * them as numbers. Because the units run from largest to smallest, numeric order matches time
     * order, so the result is true only when t is at least one second in the past. A non-numeric t
     * throws NumberFormatException.
     */
    private boolean isTime(String t) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String nowString = dateFormat.format(new Date(System.currentTimeMillis()));
        long time = Long.parseLong(t);
        String dateString = dateFormat.format(new Date(time));
        return (Long.parseLong(nowString) - Long.parseLong(dateString)) > 0 ? true : false;
    }


    /**
     * Reads a serialized red packet list from external storage and removes entries whose end time
     * has passed. Any failure is printed and the current list is returned: empty if reading
     * failed, or partly filtered if filtering threw.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<RedPacket> deserializeRedPacket() {
        ArrayList<RedPacket> redPackets = new ArrayList<RedPacket>();
        ObjectInputStream ois = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory()
                    + "/belroro/redpacket.hh");
            ois = new ObjectInputStream(new FileInputStream(file));
            redPackets = (ArrayList<RedPacket>) ois.readObject();
            for (int i = 0; i < redPackets.size(); i++) {
                RedPacket redPacket = redPackets.get(i);
                if (isTime(redPacket.getEnd_time())) {
                    redPackets.remove(i);
                    // Steps back after each removal so the element that shifted into slot i is
                    // checked too.
                    i--;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (ois != null)
                    ois.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return redPackets;
    }




    /**
     * Filled by getGoodsJson with space-separated names and stock names, then passed to the
     * payment screen.
     */
    private String goods_name = "";
    private String goods_msg = "";


    /**
     * Builds a JSON array by hand with every value as a quoted string, for example
     * [{"goods_id":"5",…,"sales_number":"2"}], then URL-encodes it as UTF-8. Each call also
     * appends to goods_name and goods_msg.
     */
    private String getGoodsJson() {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("[");
        for (Order_Goods order_Goods : list) {
            sBuilder.append("{");
            sBuilder.append("\"").append("goods_id").append("\"").append(":")
                    .append("\"").append(order_Goods.getGoods_id())
                    .append("\"").append(",");
            sBuilder.append("\"").append("goods_name").append("\"")
                    .append(":").append("\"")
                    .append(order_Goods.getGoods_name()).append("\"")
                    .append(",");
            sBuilder.append("\"").append("goods_img").append("\"")
                    .append(":").append("\"")
                    .append(order_Goods.getGoods_img()).append("\"")
                    .append(",");

            sBuilder.append("\"").append("goods_stock_id").append("\"")
                    .append(":").append("\"")
                    .append(order_Goods.getGoods_stock_id()).append("\"")
                    .append(",");

            sBuilder.append("\"").append("goods_stock_name").append("\"")
                    .append(":").append("\"")
                    .append(order_Goods.getGoods_stock_name()).append("\"")
                    .append(",");

            sBuilder.append("\"").append("sales_price").append("\"")
                    .append(":").append("\"")
                    .append(order_Goods.getSales_price()).append("\"")
                    .append(",");
            sBuilder.append("\"").append("sales_number").append("\"")
                    .append(":").append("\"")
                    .append(order_Goods.getSales_number()).append("\"");
            sBuilder.append("}").append(",");

            goods_name += order_Goods.getGoods_name() + " ";
            goods_msg += order_Goods.getGoods_stock_name() + " ";

        }
        // Removes the comma after the last object before closing the array.
        sBuilder.delete(sBuilder.length() - 1, sBuilder.length());
        sBuilder.append("]");
        System.out.println("list" + sBuilder.toString());
        String s = null;
        try {
            s = URLEncoder.encode(sBuilder.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * Runs only when a network is available. On error 0 with a data object it stores the
     * red_packet balance and, if that is non-zero, calls loadRedPacket() so the toggle has an
     * amount to apply; any other reply changes nothing.
     */
    private void get_user_red_packet() {
        if (SysTool.isNetworkAvailable())
            new AsyncTask<Object, String, JSONObject>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected JSONObject doInBackground(Object... param) {
                    ContentValues values = new ContentValues();
                    values.put("belroro_id", UserData.getInstance().getBelroro_id());
                    return HttpRequest.requestAction2("get_user_red_packet",
                            values);
                }

                @Override
                protected void onPostExecute(JSONObject result) {

                    if (result != null) {

                        int error;
                        String reason;
                        try {
                            // A missing "error" key counts as failure (1), so only an explicit 0
                            // is treated as success.
                            error = result.isNull("error") ? 1 : result
                                    .getInt("error");
                            if (error == 0) {

                                JSONObject data = result.isNull("data") ? null
                                        : result.getJSONObject("data");
                                if (data != null) {
                                    user_red_packet = data.getInt("red_packet");
                                    if (user_red_packet != 0) {
                                        loadRedPacket();
                                    }
                                }
                                System.out.println("resu.packet" + result.toString());
                            } else {
                                reason = result.isNull("msg") ? null : result
                                        .getString("msg");

                            }
                        } catch (Exception e) {
                            reason = "网络连接失败";
                            e.printStackTrace();
                        }

                    }
                }

            }.execute();
    }

    /**
     * Shows a progress dialog, sends the order in the background and, on success, opens the
     * payment screen and finishes this one. A server error shows a dialog whose retry button calls
     * this method again with the same remark.
     */
    private void insert_order(final String remark) {

        if (SysTool.isNetworkAvailable())
            new AsyncTask<Object, String, JSONObject>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog2("提交订单...");
                }

                @Override
                protected JSONObject doInBackground(Object... param) {
                    ContentValues values = new ContentValues();
                    values.put("belroro_id", UserData.getInstance().getBelroro_id());
                    // All six address parts must be non-null; otherwise a toast is shown and null
                    // is returned, so onPostExecute only dismisses the progress dialog.
                    if (my_Address.getAddress() != null && my_Address.getName() != null && my_Address.getPhone() != null
                            && my_Address.getProvincial() != null && my_Address.getMunicipality() != null && my_Address.getCounty() != null) {

                        values.put("telephone", my_Address.getPhone());
                        values.put("consignee", my_Address.getName());
                        values.put("address", my_Address.getProvincial() + my_Address.getMunicipality() + my_Address.getCounty() + my_Address.getAddress());
                        // The goods total, the final pay figure, the red packet and the postage
                        // are all sent so the server receives every part of the amount.
                        values.put("order_total_money", totalPrice + "");

                        values.put("total_fee", pay + "");

                        if (isOpen)
                            values.put("red_packet", red_packet + "");
                        else
                            values.put("red_packet", "0");
                        values.put("remark", remark);
                        values.put("goods", getGoodsJson());
                        try {
                            values.put("postage",Double.valueOf(postage));
                        } catch (Exception e) {
                            Toast.makeText(SubmitOrdersActivity.this,"下单失败 ，请检测收货地址",Toast.LENGTH_SHORT).show();
                            return null;
                        }
                        // provincial_id travels as an integer here but as a string in the postage
                        // request.
                        values.put("provincial_id", Integer.valueOf(provincial_id));
                        return HttpRequest.requestAction2("insert_order2",
                                values);
                    } else {
                        showToast("请完善地址!");
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    dismissProgressDialog();
                    if (result != null) {

                        int error;
                        String reason;
                        try {
                            error = result.isNull("error") ? 1 : result
                                    .getInt("error");
                            if (error == 0) {

                                String order_no = null;

                                JSONObject data = result.isNull("data") ? null
                                        : result.getJSONObject("data");
                                // The order id is required to continue; without it the screen
                                // stays open and nothing else happens.
                                order_no = data.isNull("order_id") ? null
                                        : data.getString("order_id");

                                System.out.println("order_no"+order_no);
                                if (order_no != null) {
                                    Intent intent = new Intent(SubmitOrdersActivity.this, ModeOfPaymentActivity.class);
                                    intent.putExtra("type", "S");
                                    // pay, which already includes the deduction and postage, is
                                    // forwarded as the amount to charge.
                                    intent.putExtra("sales_price", pay + "");
                                    intent.putExtra("goods_name", goods_name);
                                    intent.putExtra("order_msg", goods_msg);
                                    intent.putExtra("order_no", order_no);
                                    startActivity(intent);
                                    finish();
                                }

                                System.out.println("resu" + result.toString());
                            } else {
                                reason = result.isNull("msg") ? null : result
                                        .getString("msg");
                                final CustomDialog dialog = new CustomDialog(
                                        SubmitOrdersActivity.this);
                                dialog.setCancelable(true);
                                dialog.setTitle("订单提交失败");
                                dialog.setMessage(reason);
                                dialog.setCancelButton(R.string.com_cancel);
                                dialog.setOtherButtons(new String[]{"重新提交"});
                                dialog.setListener(new CustomDialog.ActionListener() {

                                    @Override
                                    public void onClick(CustomDialog dialog,
                                                        int buttonIndex) {
                                        switch (buttonIndex) {
                                            case CustomDialog.ACTION_OK:

                                                // Retry rebuilds every value, including calling
                                                // getGoodsJson again, from the current field state.
                                                insert_order(remark);
                                                break;
                                        }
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

            }.execute();
    }


    /**
     * Sends province and goods_info, then on error 0 stores the postage, defaulting to "0.0" when
     * null. It recomputes pay with the current red_packet; for example a total of 100, red packet
     * 10 and postage "8" give 98.0.
     */
    private void get_order_postage() {

        Log.e("goods_info22",goods_info);
        if (SysTool.isNetworkAvailable())
            new AsyncTask<Object, String, JSONObject>() {
                @Override
                protected JSONObject doInBackground(Object... param) {
                    ContentValues values = new ContentValues();
                    values.put("belroro_id", UserData.getInstance().getBelroro_id());
                    values.put("provincial_id", provincial_id);
                    values.put("goods_info", goods_info);
                    return HttpRequest.requestAction2("get_order_postage", values);
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    try {
                        int error;
                        // A null result, for example from a failed request, throws here and is
                        // swallowed, leaving postage and pay unchanged.
                        error = result.isNull("error") ? 1 : result.getInt("error");
                        if (error == 0) {

                            JSONObject data = result.getJSONObject("data");
                            postage = data.isNull("postage") ? "0.0" : data.getString("postage");
                            ex_price.setText("￥" + postage);
                            pay = MyMath.round(MyMath.sub(totalPrice, red_packet), 2);
                            pay = MyMath.round(MyMath.add(pay, Double.valueOf(postage)), 2);
                            pay_price.setText("实付款:" + "￥" + pay);
                        }
                    } catch (Exception e) {

                    }

                }

            }.execute("");
    }

}
