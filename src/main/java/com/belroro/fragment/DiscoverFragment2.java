/*
 * Shows a grid of discovery entries, and each of its seven clickable views opens a web activity
 * with a fixed address held in a field. The main_me_ll_union entry opens
 * WebViewForShopWithTitleActivity, and the six others open WebViewForShopActivity; every entry
 * passes its address under the "url" extra.
 */
package com.belroro.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belroro.R;
import com.belroro.activity.WebViewForShopActivity;
import com.belroro.activity.WebViewForShopWithTitleActivity;

/**
 * 发现
 */
@SuppressLint("NewApi")
public class DiscoverFragment2 extends Fragment implements View.OnClickListener{
	/**
	 * These addresses are package-visible fields read when a click happens, so changing one before
	 * the click changes which page opens.
	 */
	String unionUrl = "http://svc.example/wx_html/index.php/Public/alliance_merchant";
	String wetherUr = "http://weather.html5.qq.com";
	String JDur = "http://m.jd.com/?cu=true&utm_source=affiliate.example&utm_medium=tuiguang&utm_campaign=t_AFFILIATE_ID_&utm_term=AFFILIATE_TERM";
	String TaoBaoUr = "http://hui.uz.taobao.com/";
	String qunaerUr = "http://touch.qunar.com/?bd_source=baidupz1 ";
	String liveUr = "http://live.example/livehouse.html";
	String vUrl = "http://svc.example/wx_html/index.php/Vcard/index";

	/**
	 * Each of the seven ids must exist in fragment_discover2, since the findViewById result is
	 * used without a null check.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_discover2, container, false);
		root.findViewById(R.id.main_me_ll_union).setOnClickListener(this);
		root.findViewById(R.id.main_me_ll_weather).setOnClickListener(this);
		root.findViewById(R.id.main_me_JD_union).setOnClickListener(this);
		root.findViewById(R.id.main_me_TaoBao_union).setOnClickListener(this);
		root.findViewById(R.id.main_me_qunaer_weather).setOnClickListener(this);
		root.findViewById(R.id.main_me_ll_media).setOnClickListener(this);
		root.findViewById(R.id.main_me_ll_v).setOnClickListener(this);
		return root;
	}

	@Override
	public void onClick(View v) {
		// Each case builds a fresh Intent from its field; no case adds a "title" extra, not even
		// for the titled activity.
		switch(v.getId()){
			case R.id.main_me_ll_union://联盟商家
			{
				Intent unionIntent = new Intent(getActivity(), WebViewForShopWithTitleActivity.class);
				unionIntent.putExtra("url", unionUrl);
				startActivity(unionIntent);
			}
				break;
			case R.id.main_me_JD_union://京东联盟
			{
				Intent jdIntent = new Intent(getActivity(), WebViewForShopActivity.class);
				jdIntent.putExtra("url",JDur);
				startActivity(jdIntent);
			}
				break;
			case R.id.main_me_TaoBao_union://淘宝联盟
			{
				Intent taobaoIntent = new Intent(getActivity(), WebViewForShopActivity.class);
				taobaoIntent.putExtra("url",TaoBaoUr);
				startActivity(taobaoIntent);
			}
				break;
			case R.id.main_me_qunaer_weather://去哪儿
			{
				Intent qunaerIntent = new Intent(getActivity(), WebViewForShopActivity.class);
				qunaerIntent.putExtra("url",qunaerUr);
				startActivity(qunaerIntent);
			}
				break;
			case R.id.main_me_ll_weather://当地天气
			{
				Intent weatherIntent = new Intent(getActivity(), WebViewForShopActivity.class);
				weatherIntent.putExtra("url", wetherUr);
				startActivity(weatherIntent);
			}
				break;
			case R.id.main_me_ll_media://多媒体
			{
				Intent mediaIntent = new Intent(getActivity(), WebViewForShopActivity.class);
				mediaIntent.putExtra("url", liveUr);
				startActivity(mediaIntent);
			}
				break;
			case R.id.main_me_ll_v://Vcard页面
			{
				Intent vIntent = new Intent(getActivity(), WebViewForShopActivity.class);
				vIntent.putExtra("url", vUrl);
				startActivity(vIntent);
			}
				break;
		}
	}
}
