/*
 * Builds the reboot prompt from dlg_fota. createView() hides the progress bar, the size row, the
 * battery row and the row holding btnRight. It then fills in the title and message and attaches
 * the reboot listener to btnReboot. messageText and the local info refer to the same tvMessage
 * view. Styling follows setDefaultStyle() and applies only when enableStyle() has run before
 * createView().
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

public final class RebootDialog extends BaseDialog {
	TextView messageText;

	// style section
	boolean styled = false;
	int bgRes, buttonTextColor, titleColor, messageColor , buttonBgRes;
	View.OnClickListener rebootClickListener;

	public RebootDialog(Context context) {
		super(context, "nan");
	}

	public final void setDefaultStyle(){
		bgRes = R.drawable.n2018_dialog_normal_bg;
		buttonTextColor = Color.GRAY;
		// Resolved to a color value here, so it is passed straight to setTextColor later.
		titleColor = context.getResources().getColor(R.color.n2018_fota_text_normal_black);
		messageColor = Color.GRAY;
		buttonBgRes = R.drawable.n2018_dialog_normal_btn;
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
		messageText = (TextView) view.findViewById(R.id.tvMessage);
		View update = view.findViewById(R.id.pbPercent);
		update.setVisibility(View.GONE);
		View line2 = (View) view.findViewById(R.id.tvReality).getParent();
		line2.setVisibility(View.GONE);
		View line = (View) view.findViewById(R.id.ivBattery).getParent();
		line.setVisibility(View.GONE);
		View line3 = (View) view.findViewById(R.id.btnRight).getParent();
		line3.setVisibility(View.GONE);
		TextView headline = (TextView) view.findViewById(R.id.tvTitle);
		TextView info = (TextView) view.findViewById(R.id.tvMessage);
		info.setText(context.getString(R.string.title_restart2));
		headline.setText(context.getString(R.string.info_reboot_str));
		Button rebootButton = (Button) view.findViewById(R.id.btnReboot);
		// Attached directly, so the listener must be set before createView(). A click does not
		// dismiss the dialog here.
		rebootButton.setOnClickListener(rebootClickListener);

		// set colors
		if (styled) {
			view.setBackgroundResource(bgRes);
			headline.setTextColor(titleColor);
			info.setTextColor(messageColor);
			rebootButton.setBackgroundResource(buttonBgRes);
			rebootButton.setTextColor(buttonTextColor);
		}

		return view;
	}

	public final RebootDialog setRebootClickListener(View.OnClickListener listener){
		this.rebootClickListener = listener;
		return this;
	}
}
