/*
 * Shows the signed-in user's shopping cart, lets them change quantities, tick rows, delete items
 * and go on to checkout. onCreate starts get_shopping_cart, whose background request result is
 * parsed by getGoods_cart into list; initdata then inflates one row per entry into listLayout. The
 * fields count and totalprice are shared running totals: the checkbox, reduce, increase and delete
 * handlers of every row adjust them in place instead of recomputing. onClick handles select-all
 * and the pay button, which reads the row checkboxes and their tagged Goods_cart objects to build
 * the order list.
 */
package com.belroro.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.entry.Goods_cart;
import com.belroro.entry.Order_Goods;
import com.belroro.request.HttpRequest;
import com.belroro.utils.BitmapManager;
import com.belroro.utils.MyMath;
import com.belroro.utils.SysTool;
import com.belroro.widget.CustomDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row view is tagged with its Goods_cart, and its checkbox and quantity text view carry the
 * same object, so handlers reach the model through view tags rather than indexes into list.
 */
public class MyShoppingCartActivity extends BaseActivity implements OnClickListener {
	private TextView myshopping_pay;
	private LinearLayout listLayout;
	private BitmapManager bitmapManager;
	private TextView myshopping_total_price;
	/**
	 * Sum of goods_number over checked rows, shown on the pay button; it counts units, not rows.
	 */
	private int count;
	/**
	 * Sum of unit price times quantity over checked rows, rounded to two decimals after every
	 * change.
	 */
	private double totalprice;
	private CheckedTextView myshopping_select;
	/**
	 * Starts false, so the first select-all tap unchecks every row and the next one checks them
	 * again.
	 */
	private boolean isshopping_select;
	private TextView myshopping_freight;
	/**
	 * Filled by getGoods_cart from the server response; initdata reads it once to build the rows.
	 */
	private ArrayList<Goods_cart> list =new ArrayList<Goods_cart>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_shopping_cart);
		setTitle("我的购物车", R.drawable.ic_back_white,0,	this);
		bitmapManager = BitmapManager.getInstance();
		myshopping_pay = (TextView) findViewById(R.id.myshopping_pay);
		myshopping_pay.setOnClickListener(this);
		myshopping_total_price = (TextView) findViewById(R.id.myshopping_total_price);
		myshopping_select=(CheckedTextView) findViewById(R.id.myshopping_select);
		myshopping_select.setOnClickListener(this);
		myshopping_freight=(TextView) findViewById(R.id.myshopping_freight);
		listLayout = (LinearLayout) findViewById(R.id.my_shopping_list);
		// Rows and totals appear only after this asynchronous request returns; until then the list
		// is empty and count is zero.
		get_shopping_cart();
	}

	/**
	 * Does nothing on an empty list, leaving the pay and total texts as laid out. For each entry
	 * it wires the row's handlers and adds its full quantity and price into the totals, since
	 * every row starts checked.
	 */
	private void initdata() {
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				final Goods_cart goods_cart = list.get(i);
				final int goods_id = goods_cart.getGoods_id();
				 View view = View.inflate(this,
						R.layout.myshopping_cart_item, null);
				 final TextView myshopping_goods_num=(TextView) view.findViewById(R.id.myshopping_goods_num);
					// The quantity view holds the Goods_cart so the reduce and increase buttons,
					// which are tagged with this view, can reach both the displayed number and the
					// model.
					myshopping_goods_num.setTag(goods_cart);
					myshopping_goods_num.setText(""+goods_cart.getGoods_number());
					final CheckBox myshopping_checkbox=(CheckBox) view.findViewById(R.id.myshopping_checkbox);
					// Set before the listener is attached, so this initial check does not fire
					// onCheckedChanged and the totals are seeded further down instead.
					myshopping_checkbox.setChecked(true);
					myshopping_checkbox.setTag(goods_cart);
					// setChecked from the select-all loop also lands here, but only for rows whose
					// state actually changes, so totals move once per real toggle.
					myshopping_checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							Goods_cart goods_cart=(Goods_cart)buttonView.getTag();
							if(isChecked){
								count++;
								// The ++ above plus num-1 here moves count by the whole quantity:
								// a row showing 3 adds 3 units when checked and removes 3 when
								// unchecked.
								int num=Integer.parseInt(myshopping_goods_num.getText().toString());
								count+=(num-1);
								// The price uses goods_number while the count uses the displayed
								// text; reduce and increase set both together, so they agree.
								totalprice=MyMath.round(MyMath.add(totalprice, MyMath.mul(Double.valueOf(goods_cart.getGoods_price()), goods_cart.getGoods_number())),2);
							}else{
								count--;
								int num=Integer.parseInt(myshopping_goods_num.getText().toString());
								count-=(num-1);
								totalprice=MyMath.round(MyMath.sub(totalprice, MyMath.mul(Double.valueOf(goods_cart.getGoods_price()), goods_cart.getGoods_number())),2);
							}
							myshopping_pay.setText("结算("+count+")");
							myshopping_total_price.setText("合计：￥"+totalprice);
						}
					});
					ImageView myshopping_img = (ImageView) view
							.findViewById(R.id.myshopping_img);
					String url="http://img.shop.example/shop/Public/Uploads/"+goods_cart.getGoods_img();
					bitmapManager.loadBitmap(url, myshopping_img);
					TextView myshopping_name = (TextView) view
							.findViewById(R.id.myshopping_name);
					myshopping_name.setText(goods_cart.getGoods_name());
					TextView myshopping_msg = (TextView) view
							.findViewById(R.id.myshopping_msg);
					myshopping_msg.setText(goods_cart.getGoods_stock_name());
					TextView myshopping_reduce = (TextView) view.findViewById(R.id.myshopping_reduce);
					TextView myshopping_increase = (TextView) view.findViewById(R.id.myshopping_increase);
					// Both buttons keep the quantity view as their tag and read the current number
					// from its text on each click.
					myshopping_reduce.setTag(myshopping_goods_num);
					myshopping_increase.setTag(myshopping_goods_num);
				 myshopping_img.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyShoppingCartActivity.this, ShopDetailActivity.class);
						intent.putExtra("goods_id", goods_id);
						startActivity(intent);						
					}
				});
				 myshopping_reduce.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						TextView goodsnum=(TextView)v.getTag();
						Goods_cart goods_cart=(Goods_cart)goodsnum.getTag();
						int num=Integer.parseInt(goodsnum.getText().toString());
						// A quantity of 1 is the floor; clicks at 1 change nothing.
						if(num!=1){
							num-=1;
						goods_cart.setGoods_number(num);
						goodsnum.setText(""+num);
						// Exactly one unit's price comes off the total and count drops by one
						// unit, only for a checked row: the totals hold checked rows alone.
						if(myshopping_checkbox.isChecked()){
							count--;
							myshopping_pay.setText("结算("+count+")");
							totalprice=MyMath.round(MyMath.sub(totalprice, Double.valueOf(goods_cart.getGoods_price())),2);
							myshopping_total_price.setText("合计：￥"+totalprice);//减的价格
						}
						}
					}
				});
				 myshopping_increase.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Example: stock 5, shown 2 on a checked row at price 10.00: count rises
						// by one here, then the quantity becomes 3 and 10.00 is added to the total
						// below.
						TextView goodsnum=(TextView)v.getTag();
						Goods_cart goods_cart=(Goods_cart)goodsnum.getTag();
						int num=Integer.parseInt(goodsnum.getText().toString());
						// When num is already above 0 and below the stock, only count is raised
						// here, for a checked row. The shared update below then adds one unit to
						// the quantity and, for a checked row, one unit price to the total.
						if(num>0&&num<goods_cart.getStock_number()){
							if(myshopping_checkbox.isChecked()){
								count++;
								myshopping_pay.setText("结算("+count+")");
							}
							}else{
								// At or above stock a toast names the goods and option and the
								// click ends before the quantity changes.
								if(num>=goods_cart.getStock_number()){
								Toast.makeText(MyShoppingCartActivity.this, goods_cart.getGoods_name()+"("+
										 goods_cart.getGoods_stock_name()+")没有库存", Toast.LENGTH_SHORT).show();
								 return;
								 }
								
							}
						// Reached both from the in-stock branch and when num is 0 or less but
						// still under the stock limit.
						num+=1;
						goods_cart.setGoods_number(num);
						goodsnum.setText(""+num);
						if(myshopping_checkbox.isChecked()){
							totalprice=MyMath.round(MyMath.add(totalprice, Double.valueOf(goods_cart.getGoods_price())),2);
							myshopping_total_price.setText("合计：￥"+totalprice);
						}
					}
				});
				// The delete button holds the whole row view so the dialog can remove that row,
				// and the row holds the Goods_cart for its cart_id.
				final LinearLayout delete = (LinearLayout) view.findViewById(R.id.myshopping_delete);
				delete.setTag(view);//删除的子view
				view.setTag(goods_cart);		
				delete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final View viewtag=(View) v.getTag();								
						CustomDialog dialog = new CustomDialog(MyShoppingCartActivity.this);
						dialog.setCancelable(true);
						dialog.setTitle("提示！");
						dialog.setMessage("确定删除此商品?");
						dialog.setCancelButton(R.string.com_cancel);
						dialog.setOtherButtons(new String[] { "确定" });
						dialog.setListener(new CustomDialog.ActionListener() {

							@Override
							public void onClick(CustomDialog dialog, int buttonIndex) {		
								// OK is the single "确定" button; every other action leaves the
								// row in place.
								if(buttonIndex==CustomDialog.ACTION_OK){
									// The row leaves the screen before the server request is sent
									// and is not put back if the request fails.
									listLayout.removeView(viewtag);
									final Goods_cart goods_cart=(Goods_cart)viewtag.getTag();
									// Runs only when the network check passes; on success it also
									// lowers the shared cart counter.
									get_shopping_cart_delete(goods_cart.getCart_id());
									if(myshopping_checkbox.isChecked()){
										count--;
										int num=Integer.parseInt(myshopping_goods_num.getText().toString());
										count-=(num-1);
										myshopping_pay.setText("结算("+count+")");
										// Removes the row's full line amount, e.g. unit price
										// 12.50 times quantity 2 takes 25.00 off the total.
										totalprice=MyMath.round(MyMath.sub(totalprice, Double.valueOf(goods_cart.getGoods_price())*goods_cart.getGoods_number()),2);
										myshopping_total_price.setText("合计：￥"+totalprice);//减的价格
									}
								}
							}
						});
						dialog.show();
											
					}
				});
				 TextView myshopping_price = (TextView) view.findViewById(R.id.myshopping_price);
				 myshopping_price.setText("￥"+goods_cart.getGoods_price());
				 // Seeds the totals for a row that starts checked, rounding to two decimals at
				 // each step as the handlers do.
				 totalprice =MyMath.round(MyMath.add(totalprice, MyMath.mul( Double.valueOf(goods_cart.getGoods_price()),goods_cart.getGoods_number())),2);
				 // count holds the total quantity of the checked goods
				 count+=goods_cart.getGoods_number();
				listLayout.addView(view);
			    
			}
			// Written once after the loop with the seeded totals of all rows.
			myshopping_pay.setText("结算(" + count + ")");
			myshopping_total_price.setText("合计：￥"+totalprice);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
			// Toggles every row by calling setChecked, so each row's own listener updates count
			// and totalprice.
			case R.id.myshopping_select://全选，全不选
				if(listLayout.getChildCount()>0){
					if(isshopping_select){
						for (int i = 0; i < listLayout.getChildCount(); i++) {
							View view=listLayout.getChildAt(i);
							CheckBox myshopping_checkbox=(CheckBox)view.findViewById(R.id.myshopping_checkbox);
							myshopping_checkbox.setChecked(true);
						}
					}else{
						for (int i = 0; i < listLayout.getChildCount(); i++) {
							View view=listLayout.getChildAt(i);
							CheckBox myshopping_checkbox=(CheckBox)view.findViewById(R.id.myshopping_checkbox);
							myshopping_checkbox.setChecked(false);
							}
					}
					// The flag flips only when there is at least one row.
					isshopping_select=!isshopping_select;
				}
				
				break;
		case R.id.myshopping_pay:
			Intent intent = new Intent(this, SubmitOrdersActivity.class);
			ArrayList<Order_Goods> orderGoodsList=new ArrayList<Order_Goods>();
			String name="";
			// Only checked rows with a non-zero quantity become Order_Goods entries, built from
			// the Goods_cart tagged on each checkbox.
			for (int i = 0; i < listLayout.getChildCount(); i++) {
				View view=listLayout.getChildAt(i);
				CheckBox myshopping_checkbox=(CheckBox)view.findViewById(R.id.myshopping_checkbox);
				if(myshopping_checkbox.isChecked()){
					Goods_cart goods_cart=(Goods_cart)myshopping_checkbox.getTag();	
					if(goods_cart.getGoods_number()!=0){
						orderGoodsList.add(new Order_Goods(goods_cart.getGoods_id(), goods_cart.getGoods_name(), goods_cart.getGoods_img(), goods_cart.getGoods_stock_id(),
								Double.valueOf(goods_cart.getGoods_price()), goods_cart.getGoods_number(), goods_cart.getGoods_stock_name(),goods_cart.getUsered()));
						// A checked row whose stock_number is below 1 blocks checkout; when
						// several do, the last one's name is the one shown.
						if(goods_cart.getStock_number()<1){
							name=goods_cart.getGoods_name()+"("+
									 goods_cart.getGoods_stock_name()+")没有库存";	
						
				}		
					}
			}
			}
			// Checkout needs at least one row on screen and a positive unit count; otherwise a
			// toast asks the user to choose goods.
			if(listLayout.getChildCount()!=0&&count>0){
				if(TextUtils.isEmpty(name)){				
					intent.putExtra("list", orderGoodsList);
					startActivity(intent);
					}else{
					Toast.makeText(this, name, Toast.LENGTH_SHORT).show();
				}
				}else{
				Toast.makeText(this, "没有商品，请选择商品", Toast.LENGTH_SHORT).show();
			}	
			break;
		default:
			break;
		}
	}
	/**
	 * Without a network connection no request is made and the cart stays empty.
	 */
	private void get_shopping_cart() {
		if (SysTool.isNetworkAvailable())
			new AsyncTask<Object, String, JSONObject>() {

				@Override
				protected void onPreExecute() {
					showProgressDialog2("更新购物车..");
				}

				@Override
				protected JSONObject doInBackground(Object... params) {

					ContentValues values = new ContentValues();
					// Sends the user's belroro_id with type "2" to the get_shopping_cart action;
					// the delete call uses the same action with a different type and a cart_id.
					values.put("belroro_id", UserData.getInstance().getBelroro_id());
					values.put("type", "2");
					return HttpRequest.requestAction2("get_shopping_cart",values);
				}

				protected void onPostExecute(JSONObject result) {
					dismissProgressDialog();
					// A null result only dismisses the progress dialog, with no message shown.
					if (result != null) {
						String msg = null;
						int error = 0;
						try {
							// A response without an error field counts as failure, error 1.
							if (result.isNull("error")) {
								error = 1;
							} else {
								error = result.getInt("error");
							}
							System.out.println("data"+result.toString());
							// On success a missing data field skips parsing, but initdata still
							// runs and leaves the current list in place.
							if (error == 0) {
								JSONArray data;
								if (result.isNull("data")) {
									data = null;
								} else {
									data = result.getJSONArray("data");
								}
								if(data!=null){
									getGoods_cart(data);
								}
								initdata();
							
							} else {
								if (result.isNull("msg")) {
									msg = null;
								} else {
									msg = result.getString("msg");
								}
								
							}
						} catch (Exception e) {
							msg = "网络连接失败";
							e.printStackTrace();
						}

						// A server message is shown only when error is non-zero; an exception sets
						// a generic network failure text in its place.
						if (msg != null && error != 0)
							showToast(msg);

					}

					
					
				}
			}.execute();
		
	}
	/**
	 * Asks the server to remove one cart entry; cart_id is final so the retry dialog can send the
	 * same id again.
	 */
	private void get_shopping_cart_delete(final int cart_id) {
		if (SysTool.isNetworkAvailable())
			new AsyncTask<Object, String, JSONObject>() {

				@Override
				protected void onPreExecute() {
				}

				@Override
				protected JSONObject doInBackground(Object... params) {

					ContentValues values = new ContentValues();
					values.put("belroro_id", UserData.getInstance().getBelroro_id());
					values.put("type", "4");
					values.put("cart_id",cart_id+"");
					return HttpRequest.requestAction2("get_shopping_cart",values);
				}

				protected void onPostExecute(JSONObject result) {
					if (result != null) {
						String msg = null;
						int error = 0;
						try {
							if (result.isNull("error")) {
								error = 1;
							} else {
								error = result.getInt("error");
							}
							if (error == 0) {
								
								// Lowers the stored cart count by one on success instead of
								// fetching it again from the server.
								UserData.getInstance().setShop_cart_num(UserData.getInstance().getShop_cart_num()-1);
							
							} else {
								if (result.isNull("msg")) {
									msg = null;
								} else {
									msg = result.getString("msg");
								}
								// On a server-side failure the user is offered a retry, which
								// calls this method again with the same cart_id; each further
								// failure offers another retry.
								CustomDialog dialog = new CustomDialog(MyShoppingCartActivity.this);
								dialog.setCancelable(true);
								dialog.setTitle("删除购物车失败！");
								dialog.setMessage("是否重新删除？");
								dialog.setCancelButton(R.string.com_cancel);
								dialog.setOtherButtons(new String[] { "确定" });
								dialog.setListener(new CustomDialog.ActionListener() {

									@Override
									public void onClick(CustomDialog dialog, int buttonIndex) {		
										if(buttonIndex==CustomDialog.ACTION_OK){
											get_shopping_cart_delete(cart_id);
										}
									}
								});
								dialog.show();
								
							}
						} catch (Exception e) {
							msg = "网络连接失败";
							e.printStackTrace();
						}

						if (msg != null && error != 0)
							showToast(msg);

					}

					
					
				}
			}.execute();
		
	}
	/**
	 * Replaces list with one Goods_cart per array element; a JSONException from a malformed
	 * element propagates to the caller's catch.
	 */
	private void getGoods_cart(JSONArray data) throws JSONException{
		list.clear();
		for(int i=0;i<data.length();i++){
			JSONObject json=data.getJSONObject(i);
			// Missing or null numeric fields become -1 and missing strings become null; these fill
			// the constructor exactly as read.
			int goods_id=json.isNull("goods_id")?-1:json.getInt("goods_id");
			int goods_stock_id=json.isNull("goods_stock_id")?-1:json.getInt("goods_stock_id");
		String goods_name=json.isNull("goods_name")?null:json.getString("goods_name");
		String goods_stock_name=json.isNull("goods_stock_name")?null:json.getString("goods_stock_name");
		String goods_img=json.isNull("goods_img")?null:json.getString("goods_img");
		String goods_price=json.isNull("goods_price")?null:json.getString("goods_price");
		int  cart_id =json.isNull("cart_id")?-1:json.getInt("cart_id");
		int goods_number= json.isNull("goods_number")?-1:json.getInt("goods_number");
		int stock_number= json.isNull("stock_number")?-1:json.getInt("stock_number");
		int is_use_red=json.isNull("is_use_red")?-1:json.getInt("is_use_red");
		list.add(new Goods_cart(cart_id, goods_id, goods_stock_id, goods_stock_name, goods_name, goods_img, goods_price, goods_number, stock_number,is_use_red));
		}
		// The stored cart count is set to the number of entries received, which the delete
		// callback later decrements.
		UserData.getInstance().setShop_cart_num(list.size());
	}
}
