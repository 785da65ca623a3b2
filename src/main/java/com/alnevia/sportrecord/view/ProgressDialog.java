/*
 * Builds in code a title-less dialog with a spinning ProgressBar beside the loading text. The
 * private constructor leaves createDialog as the factory, and Util.showLoading and dismissLoading
 * show and hide the dialog.
 */
package com.alnevia.sportrecord.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnevia.sportrecord.R;

/** The waiting dialog shown while a request runs */
public class ProgressDialog extends Dialog {

	private ProgressDialog(Context context) {
		super(context);
	}

	public static ProgressDialog createDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(30, 30, 30, 30);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(R.string.loading);
		text.setPadding(20, 0, 0, 0);
		layout.addView(text);
		dialog.setContentView(layout);
		// Touches outside do not dismiss it; the back key still cancels it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
