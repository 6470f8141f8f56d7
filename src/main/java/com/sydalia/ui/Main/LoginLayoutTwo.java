/*
 * Shows a connecting screen: a background drawable loaded from the asset named by host, a logo
 * from the asset named by imageName, and a line of text whose trailing dots change with each tick.
 * The views are built on the first onSizeChanged, once the height is known. A null connectingText
 * means they do not exist yet. Each tick call advances messageIndex through 0 to 3 and, once the
 * text exists, shows the matching message.
 */
package com.sydalia.ui.Main;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.ui.OccupyView;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;
import com.sydalia.ui.theme.ThemeUtils;

import style2.Style2Act;

public class LoginLayoutTwo extends LinearLayout implements Tickable {

	String host;
	String imageName;
	/**
	 * Four frames of the same text that differ only in the number of dots; messageIndex cycles
	 * over them.
	 */
	String[] connectingMessages;
	TextView connectingText;
	int messageIndex;

	public LoginLayoutTwo(Context context, String imageName, String host) {
		super(context);
		connectingMessages = new String[] { "Connecting Device",
				"Connecting Device.", "Connecting Device..",
				"Connecting Device..." };
		messageIndex = 0;
		connectingText = null;
		this.host = host;
		this.imageName = imageName;

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The build runs once, so later size changes leave the existing views alone and their
		// sizes stay based on the first height.
		if (connectingText == null) {
			this.setOrientation(LinearLayout.VERTICAL);
			UiUtils.setBackgroundCompat(this,
					UiUtils.loadAssetDrawable(this.getContext(), host));
			// In this theme the logo is centred: a spacer of h/2 minus half the logo height puts
			// the logo's middle at h/2. Example: h 1200 gives a logo of 150, a spacer of 525, the
			// logo from 525 to 675, then a 200 spacer.
			if (Theme.themeType == Theme.ThemeType.COMMON1_HAIER_SMART) {
				int logoHeight = h / 8;
				addView(new OccupyView(getContext(), 1, h / 2 - logoHeight / 2));
				Bitmap image = UiUtils.loadAssetBitmap(getContext(), imageName);
				ImageView logoView = new ImageView(getContext());
				UiUtils.applyFixedHeightParams(logoView, logoHeight);
				logoView.setImageBitmap(image);
				logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				addView(logoView);
				addView(new OccupyView(getContext(), 1, h / 6));
			} else {
				// Default arrangement: an h/3 spacer, a logo h/8 tall, another h/3 spacer, then
				// the text takes what remains. Example: h 1200 gives 400, 150 and 400.
				addView(new OccupyView(getContext(), 1, h / 3));
				Bitmap image = UiUtils.loadAssetBitmap(getContext(), imageName);
				ImageView logoView = new ImageView(getContext());

				UiUtils.applyFixedHeightParams(logoView, h / 8);

				logoView.setImageBitmap(image);
				logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				addView(logoView);
				addView(new OccupyView(getContext(), 1, h / 3));
			}

			connectingText = new TextView(getContext());
			if (Theme.themeType == Theme.ThemeType.ZTE_MTS) {
				connectingText.setTypeface(ThemeUtils.getTypeface(getContext()));
				connectingText.setTextSize(12f * Style2Act.getHeightScale(getContext()));
			}
			connectingText.setText(connectingMessages[0]);
			if (Theme.themeType == Theme.ThemeType.COMMON1_HAIER_SMART) {
				connectingText.setTextColor(0xFF000000);
			} else
				connectingText.setTextColor(0xFFFFFFFF);
			connectingText.setGravity(Gravity.CENTER);
			UiUtils.applyMatchParentParams(connectingText);
			// Replaces the text set above with the frame at the current index, which may already
			// have moved if tick ran before the first layout.
			connectingText.setText(connectingMessages[messageIndex]);
			addView(connectingText);
		}
	}

	@Override
	public final void tick() {
		if (connectingText == null) {
			messageIndex++;
			if (messageIndex > 3) {
				messageIndex = 0;
			}
			return;
		}
		connectingText.setText(connectingMessages[messageIndex]);
		messageIndex++;
		if (messageIndex > 3) {
			messageIndex = 0;
		}

	}
}
