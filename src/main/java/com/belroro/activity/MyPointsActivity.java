/*
 * Shows a list of points records, adding each earned entry with a plus sign and each spent entry
 * with a minus sign. initdata fills the list in memory with eight sample entries, after which
 * onCreate clears the container and inflates one row per entry. Entries alternate between the two
 * kinds because their type comes from the loop index modulo 2.
 */
package com.belroro.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.entry.MyPoints;
import com.belroro.utils.BitmapManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MyPointsActivity extends BaseActivity implements OnClickListener {

	private ArrayList<MyPoints> list = new ArrayList<MyPoints>();
	/**
	 * Image URL given to every sample entry.
	 */
	String url2 = "http://img.mall.example/wx/Public/Uploads/20140925/20140925170535_4240443.jpeg";
	private LinearLayout rootview;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_points);
		setTitle("我的阿猫", R.drawable.ic_back_white, 0, this);
		initdata();
		rootview = (LinearLayout) findViewById(R.id.ll_my_points);
		// Clears any children the layout defines before the generated rows are added.
		rootview.removeAllViews();
		BitmapManager bitmapManager = BitmapManager.getInstance();
		// Shows only the day, so entries from the same day display the same date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		for (int i = 0; i < list.size(); i++) {
			MyPoints points = list.get(i);
			View view = View.inflate(this, R.layout.my_points_item, null);
			ImageView my_points_img = (ImageView) view
					.findViewById(R.id.my_points_img);
			bitmapManager.loadBitmap(points.getUrl(), my_points_img);
			TextView my_points_date = (TextView) view
					.findViewById(R.id.my_points_date);
			my_points_date.setText(sdf.format(points.getDate()));
			TextView my_points_way = (TextView) view
					.findViewById(R.id.my_points_way);
			my_points_way.setText(points.getWay());
			TextView my_points_num1 = (TextView) view
					.findViewById(R.id.my_points_num1);
			TextView my_points_num2 = (TextView) view
					.findViewById(R.id.my_points_num2);
			// Type 0 shows "+ points" in the first field and hides the second; any other type
			// shows "- points" in the second and hides the first.
			if(points.getType()==0){
				my_points_num2.setVisibility(View.GONE);
				my_points_num1.setText("+ "+points.getPoints());
			}else{
				my_points_num1.setVisibility(View.GONE);
				my_points_num2.setText("- "+points.getPoints());
			}
			rootview.addView(view);
		}
	}

	private void initdata() {
		// Eight entries worth 300 points each, all dated now; i % 2 makes types 0, 1, 0, 1 and so
		// on.
		for (int i = 0; i < 8; i++) {
			MyPoints points = new MyPoints();
			points.setType(i % 2);
			points.setUrl(url2);
			points.setDate(System.currentTimeMillis());
			points.setWay("购买商品获得");
			points.setPoints(300);
			list.add(points);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;

		default:
			break;
		}
	}

}
