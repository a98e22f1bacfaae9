/*
 * Shows one order's details, all taken from string extras on the launching Intent. onCreate sets
 * the layout and title, init looks up the views, and initData fills them and wires the click
 * handlers. The payment flag "0" or "1" picks the state label, whether the bt1 button shows, and
 * how the shipping lines read. bt1 sends the order's fee, name, stock name and id to
 * ModeOfPaymentActivity. The seller row opens a web shop page, the phone row opens a dialog from
 * createDialog that can start the dialer, and the title's left icon closes the screen through
 * onClick.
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
import com.belroro.utils.BitmapManager;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class LotterMyOrderDetailActivity extends BaseActivity  implements OnClickListener{
	private TextView  total_price1,red_price1,pay_price1;
	private LinearLayout  about_seller1;
	/**
	 * The launching Intent is kept so that initData can read the order extras after the views are
	 * found.
	 */
	private Intent intent;
	/**
	 * bt1 is the action button and is shown only for the "0" state; bt2 is looked up by id where
	 * needed and is hidden in both known states.
	 */
	private TextView tvOrderState,bt1;
	private TextView  address_name1,address1,tv_order_id1,tvTracking_number,tcShipments_type;
	private BitmapManager bmpManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders_detail2);
		setTitle("订单详情", R.drawable.ic_back_white, 0, LotterMyOrderDetailActivity.this);
		bmpManager = BitmapManager.getInstance();
		intent = getIntent();
		// init must run after setContentView, because it finds views in the inflated layout.
		init();
	}
	private void init() {
		tvOrderState = (TextView) findViewById(R.id.tvOrderState);
		address_name1 = (TextView) findViewById(R.id.address_name1);
		address1 = (TextView) findViewById(R.id.address1);
		total_price1 = (TextView) findViewById(R.id.total_price1);
		red_price1 = (TextView) findViewById(R.id.red_price1);
		pay_price1 = (TextView) findViewById(R.id.pay_price1);
		about_seller1 = (LinearLayout) findViewById(R.id.about_seller1);

		tv_order_id1 = (TextView) findViewById(R.id.tv_order_id1);
		tvTracking_number = (TextView) findViewById(R.id.tvTracking_number);
		tcShipments_type = (TextView) findViewById(R.id.tcShipments_type);
		bt1= (TextView) findViewById(R.id.bt1);
		// initData runs only after every field view is assigned, since it writes to all of them.
		initData();
	}
	private void initData() {
		String Is_payment=intent.getStringExtra("Is_payment");
		String Consignee= intent.getStringExtra("Consignee");
		String Telephone = intent.getStringExtra("Telephone");
		String Address = intent.getStringExtra("Address");
		final String Total_fee = intent.getStringExtra("Total_fee");
		final String order_id=intent.getStringExtra("Order_id");
		String Shipments_type = intent.getStringExtra("Shipments_type");
		String Tracking_number = intent.getStringExtra("Tracking_number");
		String sales_price_format = intent.getStringExtra("Market_price");
		String goods_img = intent.getStringExtra("Goods_img");
		String add_time = intent.getStringExtra("Add_time");
		final String name = intent.getStringExtra("Goods_name");

		final String goods_stock_name = intent.getStringExtra("Goods_stock_name");
		final String services = intent.getStringExtra("services");

		// Is_payment must be present, because equals is called on it. Any value other than "0" or
		// "1" leaves the state text and buttons as the layout set them.
		if (Is_payment.equals("0")) {
			tvOrderState.setText("未领取");
			bt1.setVisibility(View.VISIBLE);
			findViewById(R.id.bt2).setVisibility(View.GONE);
			bt1.setEnabled(true);
		} else if (Is_payment.equals("1")) {
			tvOrderState.setText("已领取");
			bt1.setVisibility(View.GONE);
			findViewById(R.id.bt2).setVisibility(View.GONE);
			bt1.setEnabled(false);
		}
		ImageView goods_img1 = (ImageView) findViewById(R.id.goods_img);
		// The image URL is a fixed upload path with the Goods_img file name appended.
		bmpManager.loadBitmap("http://media.example/wx3/Public/Uploads/"
				+ goods_img, goods_img1);
		// 商品名称
		TextView goods_name1 = (TextView) findViewById(R.id.goods_name);
		goods_name1.setText(name);
		// 商品型号
		TextView goods_stock_name1 = (TextView) findViewById(R.id.goods_stock_name);
		goods_stock_name1.setText(goods_stock_name);
		// 价钱
		TextView tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
		tv_goods_price.setText("￥" + sales_price_format);



		// The consignee and telephone are joined with a literal "+".
		address_name1.setText(Consignee + "+" + Telephone);
		address1.setText(Address);
		// The red price and the pay price both show Total_fee.
		red_price1.setText("￥" + Total_fee);

		pay_price1.setText("￥" + Total_fee);
		tv_order_id1.setText("订单编号 :" + order_id);
		// In the "0" state only the bare labels show. In the "1" state a value is appended only
		// when it is non-empty; otherwise the layout text stays.
		if (Is_payment.equals("0")) {

			tvTracking_number.setText("快递单号:");
			tcShipments_type.setText("快递方式:");
		} else if (Is_payment.equals("1")) {
			if (!TextUtils.isEmpty(Tracking_number)) {
				tvTracking_number.setText("快递单号:" + Tracking_number);
			}
			if (!TextUtils.isEmpty(Shipments_type)) {
				tcShipments_type.setText("快递方式:" + Shipments_type);
			}
		}
		TextView tv0rderTime = (TextView) findViewById(R.id.tv0rderTime);
		// Add_time is in seconds
		Double add_time1 = Double.parseDouble(add_time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String shijian = sdf.format(new Date((long) (add_time1 * 1000)));
		tv0rderTime.setText("下单时间:" + shijian);


		about_seller1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intcz = new Intent(LotterMyOrderDetailActivity.this,
						WebViewForShopActivity.class);
				// The shop URL carries the sid string resource and the phone number of the current
				// user from UserData.
				String url = "http://203.0.113.10/wx_html/index.php/Public/shop_detail?sid=" + getString(R.string.sid) + "&phone="+ UserData.getInstance().getPhone();
				intcz.putExtra("url", url);
				System.out.println(url);
				LotterMyOrderDetailActivity.this.startActivity(intcz);
			}
		});
		findViewById(R.id.tvBusinessphone).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// services holds the seller's phone number, which the dialog shows and dials.
				createDialog(services);
			}
		});

		bt1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LotterMyOrderDetailActivity.this,
						ModeOfPaymentActivity.class);
				// Type "P" marks this payment request. Prefixing "" turns a null fee or order id
				// into the text "null" instead of a null extra.
				intent.putExtra("type","P");
				intent.putExtra("sales_price",""+Total_fee);
				intent.putExtra("goods_name",name);
				intent.putExtra("order_msg",goods_stock_name);
				intent.putExtra("order_no",""+order_id);
				startActivity(intent);
			}
		});


	}

	/**
	 * Each call inflates businessphone into a new AlertDialog and shows it before binding its
	 * cancel and phone views.
	 */
	public void createDialog(final String services) {
		final View view = LayoutInflater.from(this).inflate(
				R.layout.businessphone, null);
		final AlertDialog faceDialog = new AlertDialog.Builder(this).create();
		// Zero spacing lets the inflated layout reach the dialog's edges.
		faceDialog.setView(view, 0, 0, 0, 0);
		faceDialog.show();
		TextView tvcancel = (TextView) view.findViewById(R.id.tvcancel);
		tvcancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				faceDialog.cancel();
			}
		});
		TextView phone=(TextView)view.findViewById(R.id.phone);
		phone.setText("商家电话：" + services);
		phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + services));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				LotterMyOrderDetailActivity.this.startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the title's left icon is handled here; setTitle in onCreate registers this activity
		// as its listener.
		switch (v.getId()) {
			case R.id.iv_title_left:
				finish();
				break;

			default:
				break;
		}
	}
}
