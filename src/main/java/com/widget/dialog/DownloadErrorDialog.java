/*
 * Builds the download-failure dialog from the shared dlg_fota layout. createView() inflates the
 * layout and hides the progress bar, the percent row, the reboot button and the battery row. It
 * then fills in the title, the message and the cancel and retry buttons. Style values come from
 * setDefaultStyle() and are applied only when enableStyle() has run before createView(). Both
 * listener setters return this for chaining. Listeners are read when the button is clicked, so
 * they can be set before or after createView().
 */
package com.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;

import n2018.util.ScreenInfo;

public final class DownloadErrorDialog extends BaseDialog {
	// style section
	boolean styled = false;
	/**
	 * titleColor holds a color resource id that createView() resolves through getResources(),
	 * while the other colors are ARGB values passed straight to setTextColor. All of them stay 0
	 * until setDefaultStyle() runs, so a styled createView() needs that call first.
	 */
	int bgRes, leftButtonBgRes, rightButtonBgRes, titleColor, messageColor
			, leftButtonTextColor, rightButtonTextColor;
	View.OnClickListener leftClickListener, rightClickListener;

	public DownloadErrorDialog(Context context) {
		super(context, "nan");
	}

	public final void setDefaultStyle(){
		bgRes = R.drawable.n2018_dialog_normal_bg;
		leftButtonBgRes = R.drawable.n2018_dialog_normal_btn_left;
		rightButtonBgRes = R.drawable.n2018_dialog_normal_btn_right;
		titleColor = R.color.n2018_fota_text_normal_black;
		messageColor = Color.GRAY;
		leftButtonTextColor = Color.GRAY;
		rightButtonTextColor = Color.GRAY;
	}

	public final void enableStyle(){
		styled = true;
	}

	@SuppressLint("InflateParams")
	@Override
	public final View createView() {
		ScreenInfo window = ScreenInfo.get(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dlg_fota,null);
		// Width is four thirds of the smaller of width and screenHeight, passed through
		// ScreenInfo.scale; a smaller side of 720 gives 960 before scaling. Height wraps the
		// content.
		view.setLayoutParams(new ViewGroup.LayoutParams(ScreenInfo.scale(Math.min(window.width,window.screenHeight) / 3f * 4f), ViewGroup.LayoutParams.WRAP_CONTENT));
		Button leftButton = (Button) view.findViewById(R.id.btnLeft);
		Button rightButton = (Button) view.findViewById(R.id.btnRight);
		View update = view.findViewById(R.id.pbPercent);
		update.setVisibility(View.GONE);
		View line2 = (View) view.findViewById(R.id.tvPercent).getParent();
		line2.setVisibility(View.GONE);
		View reboot = view.findViewById(R.id.btnReboot);
		reboot.setVisibility(View.GONE);
		View line = (View) view.findViewById(R.id.ivBattery).getParent();
		line.setVisibility(View.GONE);
		TextView headline = (TextView) view.findViewById(R.id.tvTitle);
		TextView info = (TextView) view.findViewById(R.id.tvMessage);
		info.setText(context.getString(R.string.error_download_fail));
		headline.setText(context.getString(R.string.title_download_package_error));
		leftButton.setText(R.string.title_cancel);
		rightButton.setText(R.string.title_retry);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel dismisses first and then calls the listener; a null listener just closes
				// the dialog.
				dismiss();
				if (leftClickListener!=null) {
					leftClickListener.onClick(v);
				}
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry does not dismiss, so the dialog stays up unless the listener closes it.
				if (rightClickListener!=null) {
					rightClickListener.onClick(v);
				}
			}
		});

		// set colors
		if (styled) {
			view.setBackgroundResource(bgRes);
			headline.setTextColor(context.getResources().getColor(titleColor));
			info.setTextColor(messageColor);
			leftButton.setBackgroundResource(leftButtonBgRes);
			leftButton.setTextColor(leftButtonTextColor);
			rightButton.setBackgroundResource(rightButtonBgRes);
			rightButton.setTextColor(rightButtonTextColor);
		}

		return view;
	}

	public final DownloadErrorDialog setLeftClickListener(View.OnClickListener listener){
		leftClickListener=listener;
		return this;
	}

	public final DownloadErrorDialog setRightClickListener(View.OnClickListener listener){
		this.rightClickListener = listener;
		return this;
	}
}
