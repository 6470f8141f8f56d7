/*
 * Builds a fixed-size progress popup with a title, a message line and a horizontal progress bar
 * stacked over a background image that depends on the theme. The constructor sizes everything from
 * a 320 dp width. Callers then use showTitle to start an item at 0 and updateProgress to show a
 * 0–100 percent with text.
 */
package com.sydalia.ui.file.download;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.OccupyView;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.WeightLayoutHelper;
import com.sydalia.ui.theme.Theme;
import com.sydalia.ui.theme.ThemeUtils;

import java.util.ArrayList;

public final class UploadDialog extends Dialog {
	public TextView titleView;
	public TextView messageView;
	ProgressBar progressBar;
	/**
	 * The bar is reset to 0 whenever a new title is shown.
	 */
	public final void showTitle(String title)
	{
		titleView.setText(title);
		progressBar.setProgress(0);
	}
	/**
	 * percent is measured against the bar's maximum of 100.
	 */
	public final void updateProgress(int percent, String description) {
		messageView.setText(description);
		progressBar.setProgress(percent);
	}

	public UploadDialog(Context context) {
		super(context, R.style.bubble_dialog);

		// All other sizes derive from this width: at 640 px, hSpace is 32 px, the text is 22 px
		// and the bar is 576 px.
		final int width = UiUtils.dpToPx(context, 320.0F);

		final LinearLayout rootView = new LinearLayout(context);	//上面红银幕的LinearLayout
		// Two themes load a red background from assets, and every other theme decodes the bundled
		// upload drawable.
		if (Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_METRO) {
			UiUtils.setBackgroundCompat(rootView, UiUtils.loadAssetDrawable(getContext(), "res/smartfren_haier/upload_red.png"));
		} else if (ThemeUtils.isZteTheme()) {
			UiUtils.setBackgroundCompat(rootView, UiUtils.loadAssetDrawable(getContext(), "res/mts/upload_red.png"));
		} else {
			Bitmap b = UiUtils.decodeRawResource(context, R.drawable.upload);
			rootView.setBackgroundDrawable(new BitmapDrawable(
					context.getResources(), b));
		}
		rootView.setOrientation(LinearLayout.VERTICAL);
		final int hSpace = width / 20;
		titleView = new TextView(context);
		titleView.setPadding(hSpace, 0, hSpace, 0);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hSpace * 7 / 10);
		messageView = new TextView(context);
		messageView.setPadding(hSpace, 0, hSpace, 0);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hSpace * 7 / 10);
		final LinearLayout progressLayout = new LinearLayout(getContext());	//进度条的LinearLayout
		progressLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Spacers of hSpace on each side center the bar in line with the text padding.
		final OccupyView progressBarLeftView = new OccupyView(getContext(), true);	//左边空间
		progressBarLeftView.setFixedWidth(hSpace);								//左边空间宽度
		progressLayout.addView(progressBarLeftView);								//加入左边空间
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width - (hSpace << 1),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(params);

		progressBar.setMax(100);
		progressLayout.addView(progressBar);											//加入
		final OccupyView progressBarRightView = new OccupyView(getContext(), true);	//右边空间
		progressBarRightView.setFixedWidth(hSpace);									//右边空间宽度
		progressLayout.addView(progressBarRightView);									//加入右空间

		final ArrayList<View> list = new ArrayList<View>();
		list.add(titleView);
		list.add(messageView);
		list.add(progressLayout);


		// There are seven weights for three views, and they sum to 414, the weight sum set on
		// rootView.
		final ArrayList<Integer> weightList = new ArrayList<Integer>();
		weightList.add(130);
		weightList.add(47);
		weightList.add(17);
		weightList.add(47);
		weightList.add(17);
		weightList.add(47);
		weightList.add(109);

		rootView.setWeightSum(414);
		WeightLayoutHelper.addWeightedColumnViews(rootView, list, weightList);

		setContentView(rootView);

		// The height keeps a 414:1014 ratio to the width, so the 414 weight units span it; a 640
		// px width gives a 261 px height.
		final int height = width * 414 / 1014;

		Window window = getWindow();
		WindowManager.LayoutParams params2 = window.getAttributes();
		params2.width = width;
		params2.height = height;
		window.setAttributes(params2);
	}

}
