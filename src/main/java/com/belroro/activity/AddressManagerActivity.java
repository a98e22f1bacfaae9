/*
 * Shows the user's shipping addresses as rows in a vertical layout, with an "add" row kept last,
 * and lets the user edit, delete or choose a default address, or, when opened with the
 * submit_order extra, pick one row and return it. Every server call goes through
 * HttpRequest.requestAction2 with action "get_user_address2" on an AsyncTask, and the numeric
 * "type" value selects the operation: 1 adds, 2 lists, 3 modifies, 4 deletes, 5 changes the
 * default. Each onPostExecute updates the shared list field and usually calls init(), which
 * rebuilds every row from that list. A server-reported error opens a CustomDialog whose OK button
 * repeats the same call with the same arguments and whose cancel button redraws the rows.
 */
package com.belroro.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.entry.My_Address;
import com.belroro.request.HttpRequest;
import com.belroro.utils.SysTool;
import com.belroro.widget.CustomDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressManagerActivity extends BaseActivity implements View.OnClickListener {
    /** 地址管理列表 */
	private ArrayList<My_Address> list=new ArrayList<My_Address>();
	/**
	 * Container that init() empties and refills: one row per address, then add_addressView.
	 */
	private LinearLayout rootview;
	/**
	 * Inflated once in onCreate and appended again after each rebuild, so the add row always stays
	 * at the bottom.
	 */
	private View add_addressView;
	/**
	 * Set by init() to the id of a row flagged as default. If several rows are flagged, the last
	 * one wins. It is carried into get_user_address_change_default only so that a retry can reuse
	 * it; the request itself sends only the new id.
	 */
	private int old_address_id;
	/**
	 * Extra from the launching intent. Rows become tappable only when it equals "submit_order".
	 */
	private String submitOrder;
	/**
	 * Provincial, Municipality and County are overwritten for each row in init(), so after the
	 * loop they hold the values of the last address.
	 */
	private String Provincial;
	private String Municipality;
	private String County;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manager);
		// May be null when the extra is absent; init() checks for null before comparing.
		submitOrder=this.getIntent().getStringExtra("submit_order");
		setTitle(R.string.address_manager_title, R.drawable.ic_back_white, 0, this);
		// Starting the fetch before rootview is looked up works, because onPostExecute, which
		// calls init(), runs on the main thread only after onCreate has returned.
		get_user_address();
		rootview=(LinearLayout)this.findViewById(R.id.ll_address_manager_rootview);
		//添加一个adressitem
		add_addressView=View.inflate(this, R.layout.address_manager_add_item, null);
		add_addressView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(AddressManagerActivity.this,AddressEditActivity.class);
				startActivity(intent);
				// This screen closes, so the list is fetched again by a fresh instance the next
				// time it is opened.
				AddressManagerActivity.this.finish();
			}
		});
		// Until the fetch returns, or if it returns no addresses, this add row is the only row
		// shown.
		rootview.addView(add_addressView);
	}

	/**
	 * Rebuilds all rows from list. It is called after successful default changes, deletes and
	 * adds, and from the cancel button of every error dialog.
	 */
	private void init(){
		rootview.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			final My_Address address=list.get(i);
			View view=View.inflate(this, R.layout.address_manager_item,null);
			View item=view.findViewById(R.id.ll_item);
			// Both the row and its inner item carry the address. The edit and delete handlers
			// reach it through the row, and onClick(ll_item) reads it from the item.
			view.setTag(address);
			item.setTag(address);
			// Outside selection mode the item has no click listener, so tapping a row does
			// nothing.
			if(submitOrder!=null&&"submit_order".equals(submitOrder)){
				item.setOnClickListener(this);
			}
			EditText address_manager_name=(EditText)view.findViewById(R.id.address_manager_name);
			address_manager_name.setText(address.getName());
			EditText address_manager_phone=(EditText)view.findViewById(R.id.address_manager_phone);
			address_manager_phone.setText(address.getPhone());
			EditText edit_address=(EditText)view.findViewById(R.id.edit_address);
			// The parts are joined with no separator. For example, "A", "B", "C" and "12 Road"
			// show as "ABC12 Road".
			edit_address.setText(address.getProvincial()+address.getMunicipality()+address.getCounty()+address.getAddress());
			Provincial=address.getProvincial();
			Municipality=address.getMunicipality();
			County=address.getCounty();
			
			CheckBox checkBox=(CheckBox)view.findViewById(R.id.checkbox);
			// Only default rows are checked here. Other rows keep whatever state the layout gives
			// them.
			if(address.isDefault()){
				checkBox.setChecked(true);
				old_address_id =address.getAddress_id();
			}
			checkBox.setTag(address);
			// The listener is attached after setChecked, so restoring the initial state does not
			// send a request.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    My_Address addr=(My_Address) buttonView.getTag();
                    // Unchecking does nothing. The default changes only when another box is
                    // checked, and the redraw after a successful request sets every box to match
                    // the server.
                    if(isChecked){
                    	get_user_address_change_default(old_address_id, addr.getAddress_id());
                    }
				}
			});
		
			TextView tv_edit=(TextView)view.findViewById(R.id.tv_edit);
			TextView tv_delete=(TextView)view.findViewById(R.id.tv_delete);
			// Edit and delete are tagged with the row view rather than the address, so their
			// handlers read the address in two steps.
			tv_edit.setTag(view);
			tv_delete.setTag(view);
			tv_edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					View viewtag=((View)v.getTag());
					My_Address address=(My_Address) viewtag.getTag();
					  // Passes every field, including region names and ids, so the edit screen can
					  // prefill them. This screen then finishes.
					  Intent intent=new Intent(AddressManagerActivity.this, AddressEditActivity.class);
					  intent.putExtra("type", "edit");
					  intent.putExtra("address_id", address.getAddress_id());
					  intent.putExtra("name", address.getName());
					  intent.putExtra("phone", address.getPhone());
					  intent.putExtra("address", address.getAddress());
					  intent.putExtra("Provincial", address.getProvincial());
					  intent.putExtra("Municipality", address.getMunicipality());
					  intent.putExtra("County", address.getCounty());
					  intent.putExtra("provincial_id", address.getProvincial_id());
					  intent.putExtra("municipality_id", address.getMunicipality_id());
					  intent.putExtra("county_id", address.getCounty_id());
					  startActivity(intent);
					  AddressManagerActivity.this.finish();
				}
			});
			tv_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					 final View viewtag=((View)view.getTag());
					// Asks for confirmation. Only the positive button sends the delete; the
					// negative button just closes the dialog.
					new AlertDialog.Builder(AddressManagerActivity.this)
					.setTitle("删除地址")
					.setMessage("确定删除该地址吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							My_Address addr=(My_Address) viewtag.getTag();
							get_user_address_delete(addr.getAddress_id());
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
				}
			});
			rootview.addView(view);
		}
		// Re-appended after all address rows so the add row stays last.
		rootview.addView(add_addressView);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes the screen without setting a result.
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.ll_item:
			// Selection mode only. The tapped address is stored as the default in UserData,
			// locally with no server call, and the caller receives result code 99 along with the
			// launching intent.
			My_Address address=(My_Address) v.getTag();
			UserData.getInstance().set_default_address(address);
			setResult(99, getIntent());
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/***** 以下是内部方法 *******/
	/**
	 * @param old_address_id
	 * @param address_id
	 */
	private void get_user_address_change_default(final int old_address_id,final int address_id) {
		// With no network the method does nothing and shows no message. The same holds for every
		// request method below.
		if (SysTool.isNetworkAvailable()) {
			new AsyncTask<Object, String, JSONObject>() {
				protected JSONObject doInBackground(Object... params) {
					ContentValues values = new ContentValues();
					values.put("belroro_id", UserData.getInstance().getBelroro_id());
					// Type "5" changes the default. Only the new address_id is sent.
					values.put("type", "5");
					values.put("address_id", address_id);
					return HttpRequest.requestAction2("get_user_address2", values);
				}

				protected void onPreExecute() {
					showProgressDialog(R.string.save);
				}

				protected void onPostExecute(JSONObject result) {
					dismissProgressDialog();
					
					if (result != null) {
						String reason = null;
						// Starts at 1, so a response without an "error" field counts as a failure.
						int error = 1;
						try {
						   if (!result.isNull("error")) {
								error = result.getInt("error");
							}
							
							if (error == 0) {
								
								
								// Marks only the chosen id as default, clears the flag on every
								// other address, mirrors the new default into UserData, then
								// redraws.
								for (int i = 0; i < list.size(); i++) {
									My_Address addr=list.get(i);
									if(addr.getAddress_id()==address_id){
										addr.setDefault(true);
										UserData.getInstance().set_default_address(addr);
									}else{
										addr.setDefault(false);
									}
								}
								init();
								System.out.println("result2"+result.toString());
							}else {
								if (!result.isNull("msg")) {
									reason = result.getString("msg");
								}
								// On a server-reported failure the reason may be null if "msg" is
								// missing. The toast below also fires whenever a reason was found.
								CustomDialog dialog=new CustomDialog(AddressManagerActivity.this);
								dialog.setCancelable(true);
								dialog.setTitle("修改默认地址失败！");
								dialog.setMessage(reason); 
								dialog.setCancelButton(R.string.com_cancel);
								dialog.setOtherButtons(new int[]{R.string.save});
								dialog.setListener(new CustomDialog.ActionListener() {
									
									@Override
									public void onClick(CustomDialog dialog, int buttonIndex) {
										// OK repeats the request with the same ids.
										// Cancel redraws, so the checkbox goes back to the last
										// confirmed default.
										if(buttonIndex==CustomDialog.ACTION_OK){
											get_user_address_change_default(old_address_id, address_id);
										}else if(buttonIndex==CustomDialog.ACTION_CANCEL){
											init();
										}
									}
								});
								dialog.show();
							}
						} catch (Exception e) {
							// Any JSON exception while reading the response ends here and is
							// reported through the toast below.
							reason = "网络连接失败";
							e.printStackTrace();
						}
						
						
						// Shows a toast only when a reason exists and the call failed. After a
						// server error with "msg", both the dialog and the toast appear.
						if (reason != null && error != 0) {
							showToast(reason);
						}
					}
				}
			}.execute();
		}
	}
	/**
	 * @param address_id
	 */
	private void get_user_address_delete(final int address_id) {
		if (SysTool.isNetworkAvailable()) {
			new AsyncTask<Object, String, JSONObject>() {
				protected JSONObject doInBackground(Object... params) {
					ContentValues values = new ContentValues();
					values.put("belroro_id", UserData.getInstance().getBelroro_id());
					// Type "4" deletes the address with this id.
					values.put("type", "4");
					values.put("address_id", address_id);
					return HttpRequest.requestAction2("get_user_address2", values);
				}

				protected void onPreExecute() {
					showProgressDialog(R.string.delete);
				}

				protected void onPostExecute(JSONObject result) {
					dismissProgressDialog();
					
					if (result != null) {
						String reason = null;
						int error = 1;
						try {
							if (!result.isNull("error")) {
								error = result.getInt("error");
							}
							
							if (error == 0) {
								if (!result.isNull("data")) {
									// The value is read and discarded. If "data" exists but is not
									// an integer, getInt throws and the local list stays
									// unchanged.
									result.getInt("data");
								}
								
								
								// Removes the first address with a matching id and redraws. If no
								// address matches, nothing is redrawn.
								for (int i = 0; i < list.size(); i++) {
									My_Address addr=list.get(i);
									if(addr.getAddress_id()==address_id){
										list.remove(i);
										init();
										break;
									}
								}
								System.out.println("result2"+result.toString());
							}else {
								if (!result.isNull("msg")) {
									reason = result.getString("msg");
								}
								CustomDialog dialog=new CustomDialog(AddressManagerActivity.this);
								dialog.setCancelable(true);
								dialog.setTitle("删除失败！");
								dialog.setMessage(reason); 
								dialog.setCancelButton(R.string.com_cancel);
								dialog.setOtherButtons(new int[]{R.string.delete});
								dialog.setListener(new CustomDialog.ActionListener() {
									
									@Override
									public void onClick(CustomDialog dialog, int buttonIndex) {
										// OK retries the delete for the same id. Cancel
										// redraws the unchanged list.
										if(buttonIndex==CustomDialog.ACTION_OK){
											get_user_address_delete(address_id);
										}else if(buttonIndex==CustomDialog.ACTION_CANCEL){
											init();
										}
									}
								});
								dialog.show();
							}
						} catch (Exception e) {
							reason = "网络连接失败";
							e.printStackTrace();
						}
						
						if (reason != null && error != 0) {
							showToast(reason);
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * @param address 收货地址
	 * @param name 收货人
	 * @param phone 收货电话
	 */
	private void get_user_address_modify(final String address,final String name,final String phone,final int address_id) {
		if (SysTool.isNetworkAvailable()) {
			new AsyncTask<Object, String, JSONObject>() {
				protected JSONObject doInBackground(Object... params) {
					ContentValues values = new ContentValues();
					values.put("belroro_id", UserData.getInstance().getBelroro_id());
					// Type "3" modifies an address. Only the street address, consignee and
					// telephone are sent; no region fields.
					values.put("type", "3");
					values.put("address",address);
					values.put("consignee", name);
					values.put("telephone", phone);
					values.put("address_id", address_id);
					return HttpRequest.requestAction2("get_user_address2", values);
				}

				// This request shows no progress dialog, and its onPostExecute dismisses none.
				protected void onPreExecute() {
				}

				protected void onPostExecute(JSONObject result) {
					
					if (result != null) {
						String reason = null;
						int error = 1;
						try {
							if (!result.isNull("error")) {
								error = result.getInt("error");
							}
							
							if (error == 0) {
								if (!result.isNull("data")) {
									result.getInt("data");
								}
								
								// Updates the stored fields of the matching address but does not
								// call init(), so the rows keep the old text until the next
								// redraw.
								for (int i = 0; i < list.size(); i++) {
									My_Address addr=list.get(i);
									if(addr.getAddress_id()==address_id){
										addr.setAddress(address);
										addr.setName(name);
										addr.setPhone(phone);
									}
								}
								System.out.println("result2"+result.toString());
							}else {
								if (!result.isNull("msg")) {
									reason = result.getString("msg");
								}
								CustomDialog dialog=new CustomDialog(AddressManagerActivity.this);
								dialog.setCancelable(true);
								dialog.setTitle("修改失败！");
								dialog.setMessage(reason); 
								dialog.setCancelButton(R.string.com_cancel);
								dialog.setOtherButtons(new int[]{R.string.save});
								dialog.setListener(new CustomDialog.ActionListener() {
									
									@Override
									public void onClick(CustomDialog dialog, int buttonIndex) {
										if(buttonIndex==CustomDialog.ACTION_OK){
											get_user_address_modify(address,name,phone,address_id);
										}else if(buttonIndex==CustomDialog.ACTION_CANCEL){
											init();
										}
									}
								});
								dialog.show();
							}
						} catch (Exception e) {
							reason = "网络连接失败";
							e.printStackTrace();
						}
						
						if (reason != null && error != 0) {
							showToast(reason);
						}
					}
				}
			}.execute();
		}
	}
	/**
	 * 新增收货地址
	 * @param address
	 * @param name
	 * @param phone
	 */
	private void get_user_address_add(final String address,final String name,final String phone) {
		if (SysTool.isNetworkAvailable()) {
			new AsyncTask<Object, String, JSONObject>() {
				protected JSONObject doInBackground(Object... params) {
					ContentValues values = new ContentValues();
					values.put("belroro_id", UserData.getInstance().getBelroro_id());
					// Type "1" adds an address with street, consignee and telephone only.
					values.put("type", "1");
					values.put("address",address);
					values.put("consignee", name);
					values.put("telephone", phone);
					return HttpRequest.requestAction2("get_user_address2", values);
				}

				protected void onPreExecute() {
					showProgressDialog(R.string.save);
				}

				protected void onPostExecute(JSONObject result) {
					dismissProgressDialog();
					
					if (result != null) {
						int error = 1;
						try {
							if (!result.isNull("error")) {
								error = result.getInt("error");
							}
							
							if (error == 0) {
								// -1 marks a missing id. If the server returns no "data", nothing
								// is added to the list, but the rows are still redrawn.
								int data=-1;
								if (!result.isNull("data")) {
									data = result.getInt("data");
								}
								if(data!=-1){
									// Uses the short constructor, so the new entry has no region
									// names or ids and is not a default.
									list.add(new My_Address(name, phone, address, data));
								}
								init();
								System.out.println("address"+data);
							}else {
								// Unlike the other calls, a failed add shows only the dialog and
								// no toast. Exceptions here are only printed.
								String reason = null;
								if (!result.isNull("msg")) {
									reason = result.getString("msg");
								}
								CustomDialog dialog=new CustomDialog(AddressManagerActivity.this);
								dialog.setCancelable(true);
								dialog.setTitle("保存失败！");
								dialog.setMessage(reason); 
								dialog.setCancelButton(R.string.com_cancel);
								dialog.setOtherButtons(new int[]{R.string.save});
								dialog.setListener(new CustomDialog.ActionListener() {
									
									@Override
									public void onClick(CustomDialog dialog, int buttonIndex) {
										// OK sends the same add request again.
										if(buttonIndex==CustomDialog.ACTION_OK){
											get_user_address_add(address, name, phone);
										}else if(buttonIndex==CustomDialog.ACTION_CANCEL){
											init();
										}
									}
								});
								dialog.show();
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}.execute();
		}
	}
	
	/**
	 * 获取收货地址列表
	 */
	private void get_user_address() {
		if (SysTool.isNetworkAvailable()) {
			new AsyncTask<Object, String, JSONObject>() {
				protected JSONObject doInBackground(Object... params) {
					ContentValues values = new ContentValues();
					values.put("belroro_id", UserData.getInstance().getBelroro_id());
					// Type "2" returns every address for this user.
					values.put("type", "2");
					return HttpRequest.requestAction2("get_user_address2", values);
				}

				protected void onPreExecute() {
					showProgressDialog(R.string.get_user_address);
				}

				protected void onPostExecute(JSONObject result) {
					dismissProgressDialog();
					
					if (result != null) {
						String reason = null;
						// A missing "error" field is treated as failure by setting error to 1.
						int error = 0;
						try {
							if (!result.isNull("error")) {
								error = result.getInt("error");
							} else {
								error = 1;
							}
							System.out.println("result1"+result.toString());
							if (error == 0) {
								JSONArray array=null;
								if (!result.isNull("data")) {
									array = result.getJSONArray("data");
								}
								// The parser appends to the list field and returns that same list.
								// init() runs only when the list is non-empty.
								ArrayList<My_Address> li =get_user_address(array);
								if(li.size()>0){
									init();
								}
							}else {
								if (!result.isNull("msg")) {
									reason = result.getString("msg");
								}
							}
						} catch (Exception e) {
							reason = "网络连接失败";
							e.printStackTrace();
						}
						
						if (reason != null && error != 0) {
							showToast(reason);
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * 解析地址对象
	 * @param data
	 * @return
	 * @throws JSONException
	 */
	private ArrayList<My_Address> get_user_address(JSONArray data) throws JSONException {
		
		// If the response had no "data", the array is null and data.length() throws. The caller's
		// catch then reports "网络连接失败".
		for (int i = 0; i < data.length(); i++) {
			JSONObject json = data.getJSONObject(i);
			// An is_default of 1 means default; any other value means not default.
			int is_default= json.getInt("is_default");
			String phone=json.getString("telephone");
			String name=json.getString("consignee");
			String address=json.getString("address");
			int address_id=json.getInt("address_id");
			String Provincial=json.getString("provincial");
			String Municipality=json.getString("municipality");
			String County=json.getString("county");
			
			// Region ids are kept as strings and passed as string extras when editing.
			String provincial_id=json.getString("provincial_id");
			String municipality_id=json.getString("municipality_id");
			String county_id=json.getString("county_id");
			boolean isDefault=false;
			if(is_default==1){
				isDefault=true;
			}
			My_Address my_Address = new My_Address(name, phone, address, address_id,isDefault,Provincial,Municipality,County);
			my_Address.setProvincial_id(provincial_id);
			my_Address.setMunicipality_id(municipality_id);
			my_Address.setCounty_id(county_id);
			// Each default row is also stored in UserData, so if several rows are flagged, the
			// last one is kept.
			if(is_default==1){
				UserData.getInstance().set_default_address(my_Address);
			}
			list.add(my_Address);
		}
		
		System.out.println("list"+list.toString());
		// Returns the list field itself, not a new list, so its size counts every address held,
		// not just those parsed in this call.
		return list;
		
	}

}
