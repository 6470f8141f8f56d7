/*
 * Dialog that shows a title, a status message and a 0–100 horizontal progress bar over a themed
 * background image. The constructor sizes everything from a 320 dp width: padding is one twentieth
 * of it, and the window height keeps the 1014×414 aspect ratio of the background image. Callers
 * call showTitle when a download starts, which clears the bar, and then updateProgress for each
 * step.
 */
package com.sydalia.ui.file.download;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import java.util.List;

public final class DownloadDialog extends Dialog {

	public TextView titleView;
	public TextView messageView;
	
	ProgressBar progressBar;
	
	public final void showTitle(String titile) {
		titleView.setText(titile);
		// Starting a new title resets the bar so the previous download's progress is not shown.
		progressBar.setProgress(0);
	}
	
	
	/**
	 * progress is in percent because the bar's max is 100.
	 */
	public final void updateProgress(int progress, String message) {
		messageView.setText(message);
		progressBar.setProgress(progress);
	}
	
	
	@SuppressWarnings("deprecation")
	public DownloadDialog(Context context) {
		super(context, R.style.bubble_dialog);
		
		int width = UiUtils.dpToPx(context, 320.0f);
		int image_width = 1014;
		int image_height = 414;
		// With 320 dp width the padding is 16 dp, and text size below is padding*7/10 in raw
		// pixels (unit 0), about 11 dp.
		int padding = width / 20;
		
		LinearLayout linearLayout = new LinearLayout(context);
		if (Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_METRO) {
			UiUtils.setBackgroundCompat(linearLayout, UiUtils.loadAssetDrawable(getContext(), "res/smartfren_haier/download_red.png"));
		} else if (ThemeUtils.isZteTheme()) {
			UiUtils.setBackgroundCompat(linearLayout, UiUtils.loadAssetDrawable(getContext(), "res/mts/download_red.png"));
		} else {
			Bitmap bm = UiUtils.decodeRawResource(context, R.drawable.download);
			linearLayout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bm));
		}
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		// Title and message
		titleView = new TextView(context);
		titleView.setPadding(padding, 0, padding, 0);
		titleView.setTextSize(0, padding * 7 / 10);
		
		messageView = new TextView(context);
		messageView.setPadding(padding, 0, padding , 0);
		messageView.setTextSize(0, padding * 7 / 10);
		
		LinearLayout lineLayout = new LinearLayout(getContext());
		lineLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		OccupyView tempView = new OccupyView(getContext(), true);
		tempView.setFixedWidth(padding);
		lineLayout.addView(tempView);
		
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Two spacer views of padding width flank the bar, so spacers and bar together span
		// exactly the dialog width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width - 2*padding, LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(lp);
		progressBar.setMax(100);
		lineLayout.addView(progressBar);
		
		OccupyView rightView = new OccupyView(getContext(), true);
		rightView.setFixedWidth(padding);
		lineLayout.addView(rightView);
		
		ArrayList<View> views = new ArrayList<View>();
		views.add(titleView);
		views.add(messageView);
		views.add(lineLayout);
		
		// The seven weights sum to 414, the same as setWeightSum and image_height, so each weight
		// is one pixel row of the background image scaled to the dialog height.
		ArrayList<Integer> weights = new ArrayList<Integer>();
		weights.add(130);
		weights.add(47);
		weights.add(17);
		weights.add(47);
		weights.add(17);
		weights.add(47);
		weights.add(109);
		
		linearLayout.setWeightSum(414);		
		WeightLayoutHelper.addWeightedColumnViews(linearLayout, views, weights);
		
		setContentView(linearLayout);
		
		Window dialogWindow = getWindow();  
		WindowManager.LayoutParams pl = dialogWindow.getAttributes();  
		pl.width = width;
		// Integer math keeps the image ratio: for a width of 960 px, 960*414/1014 gives 391 px.
		pl.height = width * image_height / image_width;
		dialogWindow.setAttributes(pl); 
	}
	
}
