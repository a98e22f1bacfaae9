package com.belroro.service;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.belroro.data.UserData;
import com.belroro.utils.CallLogUtil;
import com.belroro.utils.ContactUtil;

/**
 * Keeps content observers registered for as long as the service lives, so call log and contact
 * changes refresh the shared caches.
 */
public class CallService extends Service {
	
	private CallogChangeListener mCallListener;
	private ContactChangeListener mContactListener;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// A null handler means onChange runs on a binder thread, not the main thread.
		mCallListener = new CallogChangeListener(null);
        getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, mCallListener);
        //监听联系人变化
        mContactListener = new ContactChangeListener(null);
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_VCARD_URI, true, mContactListener);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both observers must be unregistered here, or the resolver keeps calling into a destroyed
		// service.
		getContentResolver().unregisterContentObserver(mCallListener);
		getContentResolver().unregisterContentObserver(mContactListener);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	class ContactChangeListener extends ContentObserver{
		public ContactChangeListener(Handler handler){
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange){
			super.onChange(selfChange);
			ContactUtil.getInstance().update(CallService.this);
		}
	}
	
	class CallogChangeListener extends ContentObserver {
		public CallogChangeListener(Handler handler){
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange){
			super.onChange(selfChange);
			try{
				// When a number has been recorded, the matching received call entry is removed
				// instead of the cached log being reloaded.
				if(!TextUtils.isEmpty(UserData.getInstance().incomingNumber)){
					CallLogUtil.getInstance().clearRecvCall(CallService.this);
				}else{
					CallLogUtil.getInstance().update(CallService.this);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

}
