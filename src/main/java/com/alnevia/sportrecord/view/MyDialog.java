/*
 * Builds a title-less dialog in code: a vertical layout with the message text and an OK button
 * whose click dismisses the dialog. The constructor is private, so getInstance2 is the way to get
 * one from outside, and the caller still has to call show.
 */
package com.alnevia.sportrecord.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnevia.sportrecord.R;

/** A message with one button that closes it */
public class MyDialog extends Dialog {

	private MyDialog(Context context) {
		super(context);
	}

	public static MyDialog getInstance2(Context context, String message) {
		final MyDialog dialog = new MyDialog(context);
		// requestWindowFeature has to come before setContentView, which would otherwise make it
		// throw.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(30, 30, 30, 30);
		TextView text = new TextView(context);
		text.setText(message);
		layout.addView(text);
		Button ok = new Button(context);
		ok.setText(R.string.dialog_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		layout.addView(ok);
		dialog.setContentView(layout);
		return dialog;
	}
}
