/*
 * Builds a low-battery notice from dlg_fota. createView() hides the progress bar, the battery row,
 * the row holding btnRight and the size row, and sets a title and a low-power message. It relabels
 * btnReboot as a cancel button that dismisses the dialog and then calls the cancel listener. The
 * battery text and icon are kept in fields and given fixed values, and nothing else in this class
 * changes them. Styling applies only when enableStyle() has run before createView().
 */
package com.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;

import n2018.util.ScreenInfo;

public final class LowBatteryDialog extends BaseDialog {
	TextView batteryText;
	ImageView batteryIcon;
	/**
	 * Holds twelve drawables: homepage_battery_1 to _10 at indexes 0 to 9, _charge at 10 and _warn
	 * at 11. The array is public and static, so other code can index it too. Any index outside 0
	 * to 11 throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] batteryIcons = new int[]{ R.drawable.homepage_battery_1
			,R.drawable.homepage_battery_2
			,R.drawable.homepage_battery_3
			,R.drawable.homepage_battery_4
			,R.drawable.homepage_battery_5
			,R.drawable.homepage_battery_6
			,R.drawable.homepage_battery_7
			,R.drawable.homepage_battery_8
			,R.drawable.homepage_battery_9
			,R.drawable.homepage_battery_10
			,R.drawable.homepage_battery_charge
			,R.drawable.homepage_battery_warn};

	// style section
	boolean styled = false;
	int bgRes, buttonBgRes, titleColor, messageColor, buttonTextColor;
	View.OnClickListener cancelClickListener;

	public LowBatteryDialog(Context context) {
		super(context, "nan");
	}

	public final void setDefaultStyle(){
		bgRes = R.drawable.n2018_dialog_normal_bg;
		buttonBgRes = R.drawable.n2018_dialog_normal_btn;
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

		batteryText = (TextView) view.findViewById(R.id.tvBattery);
		batteryIcon = (ImageView) view.findViewById(R.id.ivBattery);
		Button rebootButton = (Button) view.findViewById(R.id.btnReboot);
		View update = view.findViewById(R.id.pbPercent);
		update.setVisibility(View.GONE);
		View line2 = (View) view.findViewById(R.id.ivBattery).getParent();
		line2.setVisibility(View.GONE);
		View line3 = (View) view.findViewById(R.id.btnRight).getParent();
		line3.setVisibility(View.GONE);
		View line = (View) view.findViewById(R.id.tvReality).getParent();
		line.setVisibility(View.GONE);
		TextView headline = (TextView) view.findViewById(R.id.tvTitle);
		TextView info = (TextView) view.findViewById(R.id.tvMessage);
		headline.setText(context.getString(R.string.title_download_package_error));
		info.setText(context.getString(R.string.error_install_lowpower));
		rebootButton.setText(R.string.title_cancel);
		// Index 11 is the last entry, homepage_battery_warn, and the text that follows is a fixed
		// 0%.
		batteryIcon.setImageResource(batteryIcons[ 11 ]);
		batteryText.setText(0 + "%");
		rebootButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before the listener runs. The listener is read when the button is
				// clicked, so setCancelClickListener() works before or after createView().
				dismiss();
				if (cancelClickListener!=null) {
					cancelClickListener.onClick(v);
				}
			}
		});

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

	public final LowBatteryDialog setCancelClickListener(View.OnClickListener listener){
		this.cancelClickListener = listener;
		return this;
	}
}
