/*
 * Builds the install-failure dialog from dlg_fota. createView() hides the progress bar, the size
 * row, the battery row and the row holding btnRight, then fills in the title and message and wires
 * btnReboot. setDefaultStyle() resolves titleColor to a color value at once, so the styled branch
 * passes it straight to setTextColor. The download dialogs instead keep a resource id for
 * titleColor. Styling applies only when enableStyle() has run before createView().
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

public final class InstallErrorDialog extends BaseDialog {
	// style section
	boolean styled = false;
	int bgRes, leftButtonBgRes, titleColor, messageColor
			, buttonTextColor;
	View.OnClickListener rebootClickListener;

	public InstallErrorDialog(Context context) {
		super(context, "nan");
	}

	public final void setDefaultStyle(){
		bgRes = R.drawable.n2018_dialog_normal_bg;
		leftButtonBgRes = R.drawable.n2018_dialog_normal_btn;
		titleColor = context.getResources().getColor(R.color.n2018_fota_text_normal_black);
		messageColor = Color.GRAY;
		buttonTextColor = Color.GRAY;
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
		View update = view.findViewById(R.id.pbPercent);
		update.setVisibility(View.GONE);
		View line2 = (View) view.findViewById(R.id.tvReality).getParent();
		line2.setVisibility(View.GONE);
		View line = (View) view.findViewById(R.id.ivBattery).getParent();
		line.setVisibility(View.GONE);
		// The row holding btnRight is hidden. btnReboot, found below, is the only button wired up.
		View line3 = (View) view.findViewById(R.id.btnRight).getParent();
		line3.setVisibility(View.GONE);
		TextView headline = (TextView) view.findViewById(R.id.tvTitle);
		TextView info = (TextView) view.findViewById(R.id.tvMessage);
		info.setText(context.getString(R.string.title_install_package_error));
		headline.setText(context.getString(R.string.error_install_fail));
		Button rebootButton = (Button) view.findViewById(R.id.btnReboot);
		// The listener is attached as it is, so setRebootClickListener() must come before
		// createView() to take effect. Nothing in this class dismisses the dialog on click.
		rebootButton.setOnClickListener(rebootClickListener);

		// set colors
		if (styled) {
			view.setBackgroundResource(bgRes);
			headline.setTextColor(titleColor);
			info.setTextColor(messageColor);
			rebootButton.setBackgroundResource(leftButtonBgRes);
			rebootButton.setTextColor(buttonTextColor);
		}

		return view;
	}

	public final InstallErrorDialog setRebootClickListener(View.OnClickListener listener){
		rebootClickListener = listener;
		return this;
	}
}
