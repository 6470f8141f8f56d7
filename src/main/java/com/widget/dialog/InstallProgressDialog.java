/*
 * Shows install progress in dlg_fota. createView() hides the size text, the reboot button, the row
 * holding btnLeft and the battery row, and clears the percent text and the bar. It keeps the
 * percent text and the bar in fields for updateProgress(), which therefore needs createView() to
 * run first. No click listeners are set anywhere in this class.
 */
package com.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;

import n2018.util.ScreenInfo;

public final class InstallProgressDialog extends BaseDialog {
	TextView percentText;
	ProgressBar progressBar;

	// style section
	boolean styled = false;
	/**
	 * Unlike in DownloadProgressDialog, the styled branch uses progressDrawableRes and
	 * textColorRes without checking for 0. setDefaultStyle() must therefore run before a styled
	 * createView().
	 */
	int bgRes, titleColor, messageColor , progressDrawableRes, textColorRes;

	public InstallProgressDialog(Context context) {
		super(context, "nan");
	}

	/**
	 * The colours and bar a styled createView() uses, the bar and percent text as
	 * DownloadProgressDialog.setProgressStyle() sets them.
	 */
	public final void setDefaultStyle(){
		bgRes = R.drawable.n2018_dialog_normal_bg;
		titleColor = context.getResources().getColor(R.color.n2018_fota_text_normal_black);
		messageColor = Color.GRAY;
		progressDrawableRes = R.drawable.n2018_fota_progress_bar;
		textColorRes = R.color.n2018_fota_text_normal_black;
	}

	public final void enableStyle(){
		styled = true;
	}

	@SuppressLint("InflateParams")
	@Override
	public final View createView() {
		ScreenInfo window = ScreenInfo.get(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dlg_fota,null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ScreenInfo.scale(Math.min(window.width,window.screenHeight) / 3f * 4f), ViewGroup.LayoutParams.WRAP_CONTENT));
		percentText = (TextView) view.findViewById(R.id.tvPercent);
		progressBar = (ProgressBar) view.findViewById(R.id.pbPercent);
		View update = view.findViewById(R.id.tvReality);
		update.setVisibility(View.GONE);
		View reboot = view.findViewById(R.id.btnReboot);
		reboot.setVisibility(View.GONE);
		View line = (View) view.findViewById(R.id.btnLeft).getParent();
		line.setVisibility(View.GONE);
		View line2 = (View) view.findViewById(R.id.ivBattery).getParent();
		line2.setVisibility(View.GONE);
		TextView headline = (TextView) view.findViewById(R.id.tvTitle);
		headline.setText(context.getString(R.string.title_install_package));
		TextView info = (TextView) view.findViewById(R.id.tvMessage);
		info.setText(context.getString(R.string.info_install_str));
		percentText.setText("");
		progressBar.setProgress(0);

		// set colors
		if (styled) {
			view.setBackgroundResource(bgRes);
			headline.setTextColor(titleColor);
			info.setTextColor(messageColor);
			progressBar.setProgressDrawable(context.getResources().getDrawable(progressDrawableRes));
			percentText.setTextColor(context.getResources().getColor(textColorRes));
		}

		return view;
	}

	public final void updateProgress(String progress) {
		// The input is a bare percentage: "42" shows "42%" and sets the bar to 42. Text that does
		// not parse is still shown with a % sign, and the bar falls back to 0 instead of keeping
		// its last value. The exception is only printed.
		percentText.setText(progress + "%");
		int prog = 0;
		try {
			prog = Integer.valueOf(progress);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		progressBar.setProgress(prog);
	}
}
