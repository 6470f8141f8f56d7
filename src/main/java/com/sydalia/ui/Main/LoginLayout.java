/*
 * Shows a white splash with the app logo centred, scaled from a third of the screen's longer side
 * while keeping a 172 by 206 proportion. scheduleExit posts work that animates the layout out and
 * asks MainActivity to remove it.
 */
package com.sydalia.ui.Main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Anima.AnimationHelper;
import com.sydalia.ui.MainActivity;

public class LoginLayout extends LinearLayout {

	ImageView logoView;
	AnimationHelper animHelper;

	public LoginLayout(Context context) {
		super(context);
		logoView = null;
		animHelper = new AnimationHelper();

		logoView = new ImageView(context);
		LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		prms.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
		logoView.setLayoutParams(prms);

		int width;
		int height;
		int b;
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		b = 0;
		// In portrait the logo height is a third of the screen height, the width follows the
		// 172:206 ratio, and half the logo height is added as bottom padding. Example: on 1080 by
		// 1920 this gives height 640, width 534 and padding 320. Otherwise the width is a third of
		// the screen width; on 1920 by 1080 that gives 640 by 766 and no padding.
		if (width < height) {
			height = height / 3;
			width = height * 172 / 206;
			b = height / 2;
		} else {
			width = width / 3;
			height = width * 206 / 172;
			b = 0;
		}

		Bitmap image = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.logo_trans);
		Bitmap newImage = Bitmap.createScaledBitmap(image, width, height, true);
		// createScaledBitmap can return the source itself when no scaling is needed, so the source
		// is recycled only when a new bitmap was made.
		if (image != newImage) {
			image.recycle();
		}
		logoView.setImageBitmap(newImage);
		logoView.setPadding(0, 0, 0, b);
		this.setGravity(Gravity.CENTER);
		this.setBackgroundColor(0xFFFFFFFF);
		this.addView(logoView);
	}

	/**
	 * Posts to a Handler on the calling thread's looper, so the work runs after the current
	 * message. The context is cast to MainActivity right after the Activity check, so it must be a
	 * MainActivity for the removal call.
	 */
	public final void scheduleExit() {
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				final Context context = LoginLayout.this.getContext();
				if (context instanceof Activity) {
					animHelper.zoomRotateOut(LoginLayout.this, 500L);
					((MainActivity) context).removeLoginLayout();
				}
			}
		};
		handler.post(r);
	}
}
