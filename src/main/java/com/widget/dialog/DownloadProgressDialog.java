/*
 * Shows download progress in the shared dlg_fota layout. createView() hides the reboot button and
 * the battery row and blanks the percent text, the size text and the bar. It keeps those views and
 * the right button in fields. updateProgress() and setRightButtonState() write into those fields,
 * so both need createView() to have run first. setProgressStyle() adds the bar drawable and the
 * text color to the usual style values, which apply only after enableStyle().
 */
package com.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;

import java.util.Locale;

import n2018.util.ScreenInfo;

public final class DownloadProgressDialog extends BaseDialog {
	TextView percentText, sizeText;
	ProgressBar progressBar;
	Button rightButton;

	// style section
	boolean styled = false;
	int bgRes, leftButtonBgRes, rightButtonBgRes, titleColor, messageColor
			, leftButtonTextColor, rightButtonTextColor, progressDrawableRes
			, textColorRes;
	View.OnClickListener leftClickListener, rightClickListener;

	public DownloadProgressDialog(Context context) {
		super(context, "nan");
	}

	/**
	 * Style values only take effect if enableStyle() is also called before createView();
	 * titleColor holds a color resource id, which createView() resolves before setTextColor.
	 */
	public final void setDefaultStyle(){
		bgRes = R.drawable.n2018_dialog_normal_bg;
		leftButtonBgRes = R.drawable.n2018_dialog_normal_btn_left;
		rightButtonBgRes = R.drawable.n2018_dialog_normal_btn_right;
		titleColor = R.color.n2018_fota_text_normal_black;
		messageColor = Color.GRAY;
		leftButtonTextColor = Color.GRAY;
		rightButtonTextColor = Color.GRAY;
	}

	/**
	 * Without this call progressDrawableRes stays 0, and a styled createView() then keeps the
	 * layout's own progress drawable and text colors.
	 */
	public final void setProgressStyle(){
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
		sizeText = (TextView) view.findViewById(R.id.tvReality);
		progressBar = (ProgressBar) view.findViewById(R.id.pbPercent);
		View reboot = view.findViewById(R.id.btnReboot);
		reboot.setVisibility(View.GONE);
		View line = (View) view.findViewById(R.id.ivBattery).getParent();
		line.setVisibility(View.GONE);
		TextView headline = (TextView) view.findViewById(R.id.tvTitle);
		TextView info = (TextView) view.findViewById(R.id.tvMessage);
		Button leftButton = (Button) view.findViewById(R.id.btnLeft);
		headline.setText(context.getString(R.string.title_download_package));
		info.setText(context.getString(R.string.info_download_str));
		sizeText.setText("");
		percentText.setText("");
		progressBar.setProgress(0);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read when the button is clicked, so setLeftClickListener() works
				// before or after createView().
				dismiss();
				if (leftClickListener!=null) {
					leftClickListener.onClick(v);
				}
			}
		});
		rightButton = (Button) view.findViewById(R.id.btnRight);
		// Unlike the left button, the listener object is attached directly here.
		// setRightClickListener() therefore takes effect only if it is called before createView().
		rightButton.setOnClickListener(rightClickListener);

		// set colors
		if (styled) {
			view.setBackgroundResource(bgRes);
			headline.setTextColor(context.getResources().getColor(titleColor));
			info.setTextColor(messageColor);
			leftButton.setBackgroundResource(leftButtonBgRes);
			leftButton.setTextColor(leftButtonTextColor);
			rightButton.setBackgroundResource(rightButtonBgRes);
			rightButton.setTextColor(rightButtonTextColor);
			if (progressDrawableRes != 0) {
				progressBar.setProgressDrawable(context.getResources().getDrawable(progressDrawableRes));
			}
			if (textColorRes != 0) {
				percentText.setTextColor(context.getResources().getColor(textColorRes));
				sizeText.setTextColor(context.getResources().getColor(textColorRes));
			}
		}

		return view;
	}

	public final DownloadProgressDialog setLeftClickListener(View.OnClickListener listener){
		this.leftClickListener = listener;
		return this;
	}

	public final DownloadProgressDialog setRightClickListener(View.OnClickListener listener){
		this.rightClickListener = listener;
		return this;
	}

	// progress is "downloaded,total" in bytes
	public final void updateProgress(String progress) {
		// Null or empty input leaves the views unchanged. So does any input that a comma does not
		// split into exactly two parts.
		if (!TextUtils.isEmpty(progress)) {
			String[] parts = progress.split(",");
			if (parts.length==2) {
				// Integer.valueOf throws NumberFormatException, which reaches the caller, for
				// non-digits, surrounding spaces or byte counts above 2147483647.
				int current = Integer.valueOf(parts[0]);
				int size = Integer.valueOf(parts[1]);
				// For example, "5242880,10485760" gives a ratio of 0.5, so the text reads "50%"
				// and the progress is 50. The float cast keeps integer division from turning every
				// partial value into 0.
				float ratio = current / (float) size;
				percentText.setText((int) (ratio * 100) + "%");
				progressBar.setProgress((int) (ratio * 100));
				// Bytes are divided by 1024 twice and then cut, not rounded, to two decimals by
				// the int cast: 1572864 becomes 150, then 1.50. Locale.ENGLISH keeps a dot as the
				// decimal separator.
				sizeText.setText(String.format(Locale.ENGLISH, "%.2f MB/%.2f MB"
						, ((int) ((current / 1024.0f / 1024.0f) * 100)) / 100.0f
						, ((int) ((size / 1024.0f / 1024.0f) * 100)) / 100.0f));
			}
		}
	}

	// 1: offer pausing, 2: offer continuing
	public final void setRightButtonState(int state){
		// Any state other than 1 or 2 leaves the label as it is.
		switch (state) {
			case 1:
				rightButton.setText(R.string.title_download_pause);
				break;
			case 2:
				rightButton.setText(R.string.title_download_continue);
				break;
		}
	}
}
