/*
 * A TextView that acts as a button with press feedback, swapping either background colors or
 * background drawables depending on the constructor used. Both touch listeners return false, so
 * normal click handling still runs. Both skip the feedback while touchGuard is set and reports a
 * non-zero size. applyDefaults gives every instance the same clickable state, padding and
 * centring.
 */
package com.sydalia.ui.Main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sydalia.ui.UiUtils;

public class MyButton extends TextView {

	boolean touchEnabled;
	Drawable normalDrawable;
	Drawable pressedDrawable;
	int normalColor;
	int pressedResId;
	Context context;
	/**
	 * Null after both constructors; when something in the package sets it and its size is not
	 * zero, presses leave the background unchanged.
	 */
	Sized touchGuard;

	public MyButton(Context context, final int color, final int pressedColor) {
		super(context);
		this.applyDefaults();
		this.context = context;
		this.touchEnabled = false;
		touchEnabled = true;
		this.normalColor = color;
		this.setBackgroundColor(color);
		this.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (touchGuard != null && touchGuard.getSize() != 0) {
					return false;
				}
				// Down shows the pressed color, and up or cancel restores the original; other
				// actions such as moves keep whatever is showing.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					MyButton.this.setBackgroundColor(pressedColor);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_UP) {
					MyButton.this.setBackgroundColor(color);
				}
				return false;
			}
		});
	}

	public MyButton(Context context, Drawable d1, final Drawable d2) {
		super(context);
		this.applyDefaults();
		this.context = context;
		normalDrawable = d1;
		pressedDrawable = d2;
		// With no normal drawable no listener is attached, so the button has no press feedback.
		if (d1 != null) {
			UiUtils.setBackgroundCompat(MyButton.this, normalDrawable);
			this.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (touchGuard != null && touchGuard.getSize() != 0) {
						return false;
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// When no pressed drawable was passed, one is decoded from pressedResId on
						// the first press and then cached in the field.
						if (pressedDrawable == null) {
							Bitmap image = UiUtils.decodeRawResource(MyButton.this.context,
									pressedResId);
							pressedDrawable = new BitmapDrawable(
									MyButton.this.context.getResources(), image);
						}
						UiUtils.setBackgroundCompat(MyButton.this,
								pressedDrawable);
					} else {
						UiUtils.setBackgroundCompat(MyButton.this,
								normalDrawable);
					}
					return false;
				}
			});
		}
	}

	/**
	 * Runs before the context field is set, which is why it reads getContext(); padding is 10dp
	 * horizontal and 4dp vertical.
	 */
	private void applyDefaults() {
		this.setClickable(true);
		int v = UiUtils.dpToPx(this.getContext(), 4);
		int h = UiUtils.dpToPx(this.getContext(), 10);
		this.setPadding(h, v, h, v);
		this.setGravity(Gravity.CENTER);
	}

}
