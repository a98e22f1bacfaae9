package com.belroro.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.util.Log;

import com.belroro.activity.MyApplication;
import com.belroro.data.CallData;
import com.belroro.data.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton cache of the call log, grouped by number. keys keeps numbers in the order first seen,
 * newest first under the default sort.
 */
public class CallLogUtil {
	
    private static final String THIS_FILE = "CallLogUtil";
	
	private static CallLogUtil instance = null;
	
	private OnDataChangeListener dataLis;
	
	private HashMap<String, CallData> map = new HashMap<String, CallData>();
	private List<String> keys = new ArrayList<String>();
	
	public boolean isLoaded;
	public boolean isLoadUI;
	
	public static interface OnDataChangeListener{
		public void onDataChangeListener(HashMap<String, CallData> map, List<String> key);
	}
	
	private CallLogUtil() {
	}
	
	public static CallLogUtil getInstance() {
		if (instance == null)
			instance = new CallLogUtil();
		return instance;
	}
	public void setOnDataChangeListener(OnDataChangeListener lis){
		this.dataLis = lis;
		// Delivers data that finished loading before any listener was set, at most once until the
		// next load.
		if(!isLoadUI && isLoaded){
			dataLis.onDataChangeListener(map, keys);
			isLoadUI = true;
		}
	}
	public List<String> getPhones(){
		return keys;
	}
	public HashMap<String, CallData> getCallData(){
		return map;
	}
	
	public void update(Context context) {
		init(context);
	}
	
	public void init(Context context) {
		Cursor c = null;
        Log.d(THIS_FILE, "Call Log init .........>");
        try {
        	final String[] CALLLOG_PROJECTION = new String[] {Calls._ID, Calls.CACHED_NAME, Calls.NUMBER, Calls.DATE, Calls.TYPE};
        	ContentResolver resolver = context.getContentResolver();
    		c = resolver.query(Calls.CONTENT_URI, CALLLOG_PROJECTION, null, null, Calls.DEFAULT_SORT_ORDER);
    		
    		// Clears before filling, so a listener may briefly see empty collections; the same map
    		// and list objects are handed out.
    		map.clear();
    		keys.clear();
    		isLoaded = false;
    		while(c.moveToNext()){
    			String phone = c.getString(c.getColumnIndex(Calls.NUMBER));
    			// Numbers shorter than 4 characters are skipped.
    			if(phone != null && phone.length()>=4){
        			int id = c.getInt(c.getColumnIndex(Calls._ID));
        			long date = c.getLong(c.getColumnIndex(Calls.DATE));
        			String name = c.getString(1);//Calls.CACHED_NAME
        			int type = c.getInt(c.getColumnIndex(Calls.TYPE));
        			CallData cData = map.get(phone);
        			if(cData == null){
        				cData = new CallData(id, name, phone, date, type);
        				map.put(phone, cData);
        				keys.add(phone);
        			}
        			cData.addRecord(id, type, date);
        			map.put(phone, cData);
    			}
    		}
    		isLoaded = true;
    		if(dataLis != null){
				dataLis.onDataChangeListener(map, keys);
				isLoadUI = true;
    		}else{
    			isLoadUI = false;
    		}
    		Log.d(THIS_FILE, "query call log count:"+map.size());
        } catch (Exception e) {
        	// Marked loaded even on failure, so a late listener still gets whatever was gathered.
        	isLoaded = true;
            Log.e(THIS_FILE, "init call log exception:"+e.toString());
        }  finally {
			if(c != null) c.close();
		}
	}
	
	public void delCallLog(String phone) {
		try {
			ContentResolver cr = MyApplication.appContext.getContentResolver();
			int a = cr.delete(Calls.CONTENT_URI, Calls.NUMBER + " = ?", new String[] { phone });
			Log.d(THIS_FILE, "*******delCallLog phone=" + phone + ",count=" + a);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 插入一条通话历史
	 */
	public void insertCallLog(Context context, String phone, String name) {
		try{
			ContentResolver resolver = context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put(Calls.NUMBER, phone);
			values.put(Calls.CACHED_NAME, name);
			values.put(Calls.DATE, System.currentTimeMillis());
			values.put(Calls.DURATION, "1");
			values.put(Calls.TYPE, "2");
			values.put("new", "1");
			resolver.insert(Calls.CONTENT_URI, values);
		}catch(Exception e){
			Log.e(THIS_FILE, "-----insertCallLog Exception:"+e.getMessage());
		}
	}
	public synchronized void clearRecvCall(Context context) {
		try{
			int id = getRecvCallId(context);
			// -10 is the marker for no matching received call.
			if(id != -10){
				ContentResolver cr = context.getContentResolver();
				int a=cr.delete(Calls.CONTENT_URI, Calls._ID + " = ? and number = ?", 
						new String[] { id+"", UserData.getInstance().incomingNumber });
				Log.i(THIS_FILE,"clearRecvCall id = "+id+",count="+a);
			}
		}catch(Exception e){
			Log.e(THIS_FILE,"Exception_clearRecvCall ="+e.getMessage());
		}finally{
			// Always reset, even on failure, so the observer goes back to ordinary reloads.
			UserData.getInstance().incomingNumber = "";
		}
		
	}
	
	private int getRecvCallId(Context context) {
		int id = -10;
		Cursor cursor = null;
		try{
			ContentResolver cr = context.getContentResolver();
			String[] columns = new String[] { Calls._ID, Calls.NUMBER};
			// Looks only at the newest incoming entry (type 1) under the default sort order.
			cursor = cr.query(Calls.CONTENT_URI, columns, Calls.TYPE + " = ?", new String[] { "1" }, Calls.DEFAULT_SORT_ORDER);
			if(cursor.moveToFirst()){
				id = cursor.getInt(cursor.getColumnIndex(Calls._ID));
				String number = cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
				// The entry is kept when its number is "-1", "-2" or the recorded incoming number,
				// and that number is then recorded for the delete in clearRecvCall.
				if(number.equals("-2") || number.equals("-1")
						|| number.equals(UserData.getInstance().incomingNumber)){
					UserData.getInstance().incomingNumber = number;
				}else{
					id = -10;
				}
				Log.d(THIS_FILE, "getRecvCallId = " + id+" number = "+number);
			}
		}catch(Exception e){
			Log.e(THIS_FILE,"Exception_getRecvCallId ="+e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return id;
	}

	private int getCallLogCount(){
		int count = 0;
		Cursor cursor = null;
		try{
			ContentResolver cr = MyApplication.appContext.getContentResolver();
			cursor = cr.query(Calls.CONTENT_URI, new String[]{Calls._ID}, null, null, null);
			count = cursor.getCount();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return count;
	}
	
}
