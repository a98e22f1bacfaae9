/*
 * A simpler account fragment: it inflates its layout once, shows the user's phone from UserData,
 * and sends each tapped entry to an activity through the host BaseActivity. The change-account
 * entry ends the session by calling MyApplication's exit, clearing UserData and then opening
 * LoginActivity.
 */
package com.belroro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.belroro.R;
import com.belroro.activity.AboutActivity;
import com.belroro.activity.BalanceActivity;
import com.belroro.activity.BaseActivity;
import com.belroro.activity.ChangePwdActivity;
import com.belroro.activity.LoginActivity;
import com.belroro.activity.MyApplication;
import com.belroro.activity.RechargeActivity;
import com.belroro.activity.SignInActivity;
import com.belroro.data.UserData;

public class Main_Me2 extends Fragment implements View.OnClickListener{
    
	/**
	 * Cached so the layout is inflated and wired only on the first onCreateView call for this
	 * instance.
	 */
	private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
    	
    	if(rootView == null){
	        rootView = inflater.inflate(R.layout.fragment_main_me, container, false);
	        rootView.findViewById(R.id.main_me_ll_recharge).setOnClickListener(this);
	        rootView.findViewById(R.id.main_me_ll_balance).setOnClickListener(this);
	        rootView.findViewById(R.id.main_me_ll_signin).setOnClickListener(this);
	        rootView.findViewById(R.id.main_me_ll_change_pwd).setOnClickListener(this);
	        rootView.findViewById(R.id.main_me_ll_about).setOnClickListener(this);
	        rootView.findViewById(R.id.main_me_ll_change_account).setOnClickListener(this);
	        ((TextView)rootView.findViewById(R.id.main_me_tv_personal_phone)).setText(UserData
	        		.getInstance()
	        		.getPhone());
    	}
    	
        // The cached view may still belong to an earlier container; it is detached first, because
        // Android throws when a view that already has a parent is added again.
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if(parent != null){
        	parent.removeView(rootView);
        }
        
        return rootView;
    }

    @Override
    public void onClick(View v) {
    	// The host activity must be a BaseActivity, or this cast throws ClassCastException.
    	BaseActivity ac = (BaseActivity)getActivity();
        switch(v.getId()){
	        case R.id.main_me_ll_recharge:
	        	ac.gotoActivity(RechargeActivity.class);
	        	break;
	        case R.id.main_me_ll_balance:
	        	ac.gotoActivity(BalanceActivity.class);
	        	break;
	        //签到
	        case R.id.main_me_ll_signin:
	        	ac.gotoActivity(SignInActivity.class);
	        	break;
	        case R.id.main_me_ll_pay:
	        	ac.gotoActivity(PayDemoActivity.class);
	        	break;
	        case R.id.main_me_ll_change_pwd:
	        	ac.gotoActivity(ChangePwdActivity.class);
	        	break;
	        case R.id.main_me_ll_about:
	        	ac.gotoActivity(AboutActivity.class);
	        	break;
	        // UserData is cleared before navigating, so the singleton holds no user data by the
	        // time LoginActivity is started.
	        case R.id.main_me_ll_change_account:
	        	MyApplication.getInstance().exit();
	        	UserData.getInstance().clear();
	   		 	ac.gotoActivity(LoginActivity.class);
	        	break;
        }
    }
    
}
