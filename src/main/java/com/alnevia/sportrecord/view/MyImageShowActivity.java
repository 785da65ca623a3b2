/*
 * Full-screen black viewer built in code: onCreate reads IMAGES and IMAGE_POSITION from the intent
 * and routes touches on the image to a GestureDetector. Every change of picture goes through show,
 * which clamps the position, loads the entry with Glide and updates the index label. The activity
 * registers with SportRecordApplication so Util.exit can close it.
 */
package com.alnevia.sportrecord.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alnevia.sportrecord.R;
import com.alnevia.sportrecord.activity.SportRecordApplication;

/**
 * Shows the pictures of IMAGES (URLs or file paths), starting at IMAGE_POSITION: a swipe to the
 * left shows the next, to the right the one before, a tap closes it.
 */
public class MyImageShowActivity extends Activity {

	private String[] images;
	private int position;
	private ImageView imageView;
	private TextView indexView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SportRecordApplication.getInstance().addActivity(this);
		images = getIntent().getStringArrayExtra("IMAGES");
		position = getIntent().getIntExtra("IMAGE_POSITION", 0);
		// Finishing and returning before any view is built keeps show from indexing an empty
		// array.
		if (images == null || images.length == 0) {
			finish();
			return;
		}
		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		imageView = new ImageView(this);
		layout.addView(imageView);
		indexView = new TextView(this);
		indexView.setTextColor(Color.WHITE);
		layout.addView(indexView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(layout);

		final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event makes the detector's onTouchEvent return true, so the
				// rest of the gesture keeps arriving.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				finish();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only the sign of velocityX decides: negative moves forward, zero or positive
				// goes back.
				show(velocityX < 0 ? position + 1 : position - 1);
				return true;
			}
		});
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		show(position);
	}

	private void show(int index) {
		// Clamps to 0..length-1, e.g. flinging past the last of 3 images keeps position 2; an
		// out-of-range start position is clamped too, and a failed load shows pic_loading.
		position = Math.max(0, Math.min(images.length - 1, index));
		Glide.with(this).load(images[position]).error(R.drawable.pic_loading).into(imageView);
		indexView.setText((position + 1) + "/" + images.length);
	}
}
