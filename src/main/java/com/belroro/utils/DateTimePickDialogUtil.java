package com.belroro.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.belroro.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期选择框：从 initDate（如 1990年1月1日）开始，确定后把所选日期按同样格式写入文本框
 */
public class DateTimePickDialogUtil {
	private Activity activity;
	private String initDate;

	public DateTimePickDialogUtil(Activity activity, String initDate) {
		this.activity = activity;
		this.initDate = initDate;
	}

	public AlertDialog dateTimePickDialog(final TextView inputDate) {
		View view = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		// Only a date like 1990年1月1日 is parsed; any other initDate leaves the picker at its
		// default date.
		Matcher m = Pattern.compile("(\\d+)年(\\d+)月(\\d+)日").matcher(initDate);
		if (m.find()) {
			// DatePicker months start at 0, so 1月 becomes 0; the OK handler adds 1 back.
			datePicker.updateDate(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)));
		}
		// show() is called here, so the returned dialog is already showing.
		return new AlertDialog.Builder(activity).setTitle("请选择日期").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						inputDate.setText(datePicker.getYear() + "年" + (datePicker.getMonth() + 1) + "月"
								+ datePicker.getDayOfMonth() + "日");
					}
				}).setNegativeButton("取消", null).show();
	}
}
