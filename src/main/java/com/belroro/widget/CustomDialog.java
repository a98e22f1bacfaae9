/*
 * Builds a dialog from a base layout with a title and a content column. Messages, custom views and
 * a bottom button bar are appended to that column in call order, the bar being created on first
 * use. Up to three buttons (cancel, OK, other) share one click handler that dismisses the dialog
 * and reports the button's index to an ActionListener. Content added after the first button lands
 * below the button bar, so messages and views belong before buttons.
 */
package com.belroro.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.utils.SysTool;

/**
 * 自定义对话框
 */
public class CustomDialog extends Dialog {
	
	private View buttonGroupView = null;
	/**
	 * These match positions in buttonIds, so the index a click resolves to is the action id passed
	 * to the listener.
	 */
	public static final int ACTION_CANCEL = 0;
	public static final int ACTION_OK = 1;
	public static final int ACTION_OTHER = 2;
	private static final int[] buttonIds = { R.id.btn_cancel, R.id.btn_ok, R.id.btn_other };
	private Context context;
	private TextView tvTitle;
	private LinearLayout linlayCon;
	private int id;
	private ActionListener listener;
	
	/**
	 * Dismisses before calling back, so the listener sees a closed dialog; a click whose id is not
	 * in buttonIds only dismisses.
	 */
	private View.OnClickListener defaultListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
			if (listener != null) {
				for (int i = 0; i < buttonIds.length; i++) {
					if (buttonIds[i] == v.getId()) {
						listener.onClick(CustomDialog.this, i);
					}
				}
			}
		}

	};

	public CustomDialog(Context context, int theme) {
		super(context, theme);

		setContentView(R.layout.dialog_base);

		this.context = context;
		tvTitle = (TextView) findViewById(R.id.dialog_title);
		linlayCon = (LinearLayout) findViewById(R.id.dialog_content);
	}

	public CustomDialog(Context context) {
		this(context, R.style.custom_dialog);
	}

    public int getId() {
        return id;
    }

	/**
	 * Caller-chosen tag that the dialog itself never reads, letting one listener tell dialogs
	 * apart.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	public void setTitle(int resId) {
		tvTitle.setText(resId);
	}

	public void setIcon(int imgId){
		tvTitle.setCompoundDrawablesWithIntrinsicBounds(imgId,0,0,0);
	}

	public void setMessage(int resId) {
		this.setMessage(context.getResources().getString(resId));
	}

	/**
	 * Each call inflates and appends another message view. Newlines become <br> because the text
	 * is rendered as HTML, the height is capped with SysTool.getWindowsHeight(0.5), and longer
	 * text scrolls.
	 */
	public void setMessage(String text) {
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_textview, null);
        linlayCon.addView(v);
		TextView tv = (TextView) v.findViewById(R.id.dialog_msg);
		tv.setMaxHeight(SysTool.getWindowsHeight(0.5));
		tv.setText(Html.fromHtml(text.replaceAll("\n", "<br>")));
        tv.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
	
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void setmidconView(int viewId){
		View v = LayoutInflater.from(context).inflate(viewId, null);
		linlayCon.addView(v);
	}

	public void setCancelButton(int resId) {
		this.setCancelButton(context.getResources().getString(resId));
	}
	
	public void setCancelButton(String text) {
		// Null or empty text leaves the cancel button untouched.
		if (!TextUtils.isEmpty(text)) {
			this.setButton(R.id.btn_cancel, text);
		}
	}
	
	public void setOtherButtons(int ... resId) {
		String[] others = new String[resId.length];
		for (int i = 0; i < resId.length; i++) {
			others[i] = context.getResources().getString(resId[i]);
		}
		
		this.setOtherButtons(others);
	}

	public void setOtherButtons(String... others) {
		if (others == null || others.length == 0) {
			return;
		}
		// Cases fall through: two or more labels set the other button from the second and OK from
		// the first, labels past two are ignored, and one label sets only OK.
		switch (others.length) {
		default:
		case 2:
			this.setButton(R.id.btn_other, others[1]);
		case 1:
			this.setButton(R.id.btn_ok, others[0]);
		}
	}

	private void setButton(int btnId, String text) {
		// The bar is inflated and appended once, on the first button set; later buttons reuse it.
		if (buttonGroupView == null) {
			buttonGroupView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom, null);
            linlayCon.addView(buttonGroupView);
		}

		Button button = (Button) buttonGroupView.findViewById(btnId);
		button.setText(text);
		button.setOnClickListener(defaultListener);
		// A button becomes visible only once it is labeled here.
		button.setVisibility(View.VISIBLE);
	}

	public interface ActionListener {
		void onClick(CustomDialog dialog, int actionId);
	}
}
