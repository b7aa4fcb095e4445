/*
 * A loading dialog for callers that only need to show and dismiss it. createDialog builds it with
 * the CustomProgressDialog style, fills it from the customprogressdialog layout and centres its
 * window.
 */
package com.alvilix.driver.utility;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.alvilix.driver.R;

/**
 * 加载进度对话框(布局 customprogressdialog)
 * 
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}
}
