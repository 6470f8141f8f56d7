/*
 * Builds a firmware update dialog in code, without a layout file apart from the progress bar, and
 * shows download and then install progress. Callers set the title, then call resetDownloadProgress
 * and updateDownloadProgress with "downloaded,total" byte strings, and swap the pause and continue
 * buttons as the transfer is paused or resumed. showInstalling then hides the size line and the
 * whole button bar, and updateInstallProgress drives the same bar and status text.
 * showInstallError hides every progress widget and shows the icon row and the cancel button, which
 * updateStatusIcon fills in.
 */
package com.pages.other.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.App;
import n2018.util.ScreenInfo;

//FOTA升级对话框
public final class FirmwareUpdateDialog extends BaseDialog
{
	private TextView titleText;
	private TextView subtitleText;
	private TextView sizeText;
	private ProgressBar progressBar;
	private TextView statusText;
	private Button cancelButton;
	private Button pauseButton;
	private Button continueButton;
	LinearLayout layout;
	ImageView icon;
	TextView percentText;

	public FirmwareUpdateDialog(Context context)
	{
		super(context);
	}

	@Override
	protected final void buildContent()
	{
		ScreenInfo info = ScreenInfo.get(context);
		// Three quarters of the screen width goes through ScreenInfo.scale; with info.width 1080
		// the unscaled value is 810.
		int dialogWidth = ScreenInfo.scale(info.width / 4f * 3);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		dialog = new Dialog(context, R.style.Dialog);
		// The one-argument constructor passes cancelable as true, so a touch outside closes this
		// dialog.
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.addContentView(root, ViewLayoutUtils.createWidthParams(dialogWidth));

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(0xff014da1);
		content.setPadding(info.padding, info.verticalPadding, info.padding, info.verticalPadding);
		root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		//标题
		titleText = new TextView(context);
		titleText.setTextSize(16);
		titleText.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.LEFT;
		content.addView(titleText, lp);
		//副标题，可能会被隐藏
		subtitleText = new TextView(context);
		subtitleText.setTextSize(13);
		subtitleText.setTextColor(Color.WHITE);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.LEFT;
		lp.topMargin = info.margin;
		content.addView(subtitleText, lp);
		subtitleText.setVisibility(View.GONE);
		//---------------------文件大小-----------------------
		sizeText = new TextView(context);
		sizeText.setTextSize(14);
		sizeText.setTextColor(Color.WHITE);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = info.margin;
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		content.addView(sizeText, lp);

		//---------------------进度条，可能会被隐藏--------------------
		LayoutInflater inflater = LayoutInflater.from(context);
		// The inflated layout's first child must be a ProgressBar or the cast on the next line
		// throws. The container is what gets added, so hiding progressBar alone leaves the
		// container's row in place.
		LinearLayout container = (LinearLayout) inflater.inflate(R.layout.progressbar_horizontal, null);
		progressBar = (ProgressBar) container.getChildAt(0);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, info.progressHeight);
		lp.topMargin = info.margin;
		content.addView(container, lp);

		//------------------进度状态--------------------------
		statusText = new TextView(context);
		statusText.setTextSize(14);
		statusText.setTextColor(Color.WHITE);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = info.margin;
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		content.addView(statusText, lp);

		//-----------------进度显示图标-----------------------------
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.topMargin = info.margin;
		content.addView(layout, lp);
		layout.setVisibility(View.GONE);

		icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// The icon and the percent text each get a width of padding plus verticalPadding and a
		// height of iconSize.
		lp = new LinearLayout.LayoutParams(info.padding + info.verticalPadding, info.iconSize);
		lp.gravity = Gravity.CENTER_VERTICAL;
		layout.addView(icon, lp);

		percentText = new TextView(context);
		percentText.setTextColor(Color.WHITE);
		percentText.setTextSize(12);
		lp = new LinearLayout.LayoutParams(info.padding + info.verticalPadding, info.iconSize);
		lp.gravity = Gravity.CENTER_VERTICAL;
		layout.addView(percentText, lp);


		//----------------------按钮栏---------------------------------	
		LinearLayout buttons = new LinearLayout(context);
		buttons.setBackgroundColor(Color.TRANSPARENT);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		cancelButton = new Button(context);
		cancelButton.setTextSize(14);
		cancelButton.setTextColor(Color.BLACK);
		cancelButton.setText(R.string.cancel);
		cancelButton.setBackgroundResource(R.drawable.btn_custom_transport);
		// Zero width with weight 1 splits the bar equally among the visible buttons. Continue
		// starts GONE, so cancel and pause each take half.
		lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		buttons.addView(cancelButton, lp);

		//按钮 - 暂停
		pauseButton = new Button(context);
		pauseButton.setTextSize(14);
		pauseButton.setTextColor(Color.BLACK);
		pauseButton.setText(R.string.fota_dialog_pause);
		pauseButton.setBackgroundResource(R.drawable.btn_custom_transport);
		lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		buttons.addView(pauseButton, lp);

		//按钮 - 继续
		continueButton = new Button(context);
		continueButton.setTextSize(14);
		continueButton.setTextColor(Color.BLACK);
		continueButton.setText(R.string.fota_dialog_continue);
		continueButton.setBackgroundResource(R.drawable.btn_custom_transport);
		lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		buttons.addView(continueButton, lp);
		continueButton.setVisibility(View.GONE);
	}

	@Override
	public final void setButtonClickListener(final DialogListener listener)
	{
		// A null listener leaves any earlier click handlers in place. The buttons exist from the
		// constructor, so this can be called any time after it.
		if (listener != null)
		{
			cancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Cancel maps to the positive callback, pause to the neutral one (with no
					// dialog argument), and continue to the negative one.
					listener.onPositiveClick(FirmwareUpdateDialog.this);
				}
			});

			pauseButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.onNeutralClick();
				}
			});

			continueButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.onNegativeClick(FirmwareUpdateDialog.this);
				}
			});
		}
	}

	public final void setTitle(String text)
	{
		titleText.setText(text);
	}

	public final void setSubtitle(String text)
	{
		subtitleText.setText(text);
		// Setting a subtitle also reveals the line, which buildContent created GONE.
		subtitleText.setVisibility(View.VISIBLE);
	}

	//下载进度条复位
	public final void resetDownloadProgress()
	{
		logMessage("----\n----\n----\nset download");
		progressBar.setProgress(0);
		// The size line is blank until the first updateDownloadProgress call.
		sizeText.setText("");
		statusText.setText(context.getString(R.string.fota_downloading) + "... ...0%");
	}

	//----------------------------------下载进度条显示--------------------
	public final void updateDownloadProgress(String x)
	{
		// Only an input of exactly two comma-separated parts is applied; any other count is
		// ignored. Integer.valueOf throws NumberFormatException on parts that are not decimal
		// integers.
		String[] rates = x.split(",");
		if (rates.length == 2)
		{
			int downloaded = Integer.valueOf(rates[0]);
			int total = Integer.valueOf(rates[1]);
			// Float division: "52428800,104857600" gives 0.5 * 100 = 50. With total 0, Java's
			// float-to-int cast turns Infinity into Integer.MAX_VALUE and NaN (from "0,0") into 0.
			int percent = (int) (downloaded / (float) total * 100);
			statusText.setText(context.getString(R.string.fota_downloading) + "... ..." + percent + "%");
			// Bytes are shown as megabytes truncated, not rounded, to two decimals: 1500000 /
			// 1048576 = 1.4305…, times 100 is 143.05, cast to 143, then /100f gives "1.43M".
			sizeText.setText(((int) (downloaded / 1024f / 1024f * 100) / 100f) + "M" + "/" + ((int) (total / 1024f / 1024f * 100) / 100f) + "M");
			progressBar.setProgress(percent);
		}
	}

	public final void showPauseButton()
	{
		// Pause and continue take turns in the same slot of the bar, so exactly one of them is
		// shown after either call.
		pauseButton.setVisibility(View.VISIBLE);
		continueButton.setVisibility(View.GONE);
	}

	public final void showContinueButton()
	{
		pauseButton.setVisibility(View.GONE);
		continueButton.setVisibility(View.VISIBLE);
	}

	//升级进度条重置
	public final void showInstalling()
	{
		logMessage("----\n----\n----\nset install");
		// The same bar and status line are reused for installing, restarting at 0%.
		progressBar.setProgress(0);
		statusText.setText(context.getString(R.string.fota_installing) + "... ...0%");
		// The size line and the whole button bar are hidden, so neither pause nor cancel can be
		// reached during install.
		sizeText.setVisibility(View.GONE);
		((View) (cancelButton.getParent())).setVisibility(View.GONE);
	}

	//-------------------------------安装进度显示--------------------
	public final void updateInstallProgress(String x)
	{
		// Takes a bare integer percent string. Anything that is not a decimal integer throws.
		int percent = Integer.valueOf(x);
		statusText.setText(context.getString(R.string.fota_installing) + "... ..." + percent + "%");
		progressBar.setProgress(percent);
	}

	private static void logMessage(String s)
	{
		Log.v("ADDC", s);
	}

	//--------------------------------安装过程错误显示---------------------
	public final void showInstallError()
	{
		// Only the title and subtitle, the icon row and the cancel button remain. The button bar
		// hidden by showInstalling is made visible again, leaving cancel as the only way to
		// respond.
		logMessage("----\n----\n----\nset install error");
		sizeText.setVisibility(View.GONE);
		statusText.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		pauseButton.setVisibility(View.GONE);
		continueButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
		layout.setVisibility(View.VISIBLE);
		((View) (cancelButton.getParent())).setVisibility(View.VISIBLE);
	}

	//result大于1024时显示固定图标，否则按百分比选择图标
	public final void updateStatusIcon(int result, int percent)
	{
		// Any result above 1024 uses slot 10 whatever the percent is. Otherwise the slot follows
		// the percent: below 10 gives 11, below 20 gives 1, below 40 gives 3, below 60 gives 5,
		// below 80 gives 7, and 80 or more keeps 9. For example, 45 gives slot 5. Negative
		// percents fall into slot 11.
		if (result > 1024)
			icon.setImageResource(App.batteryIcons[10]);
		else
		{
			int index = 9;
			if (percent < 10)
				index = 11;
			else if (percent < 20)
				index = 1;
			else if (percent < 40)
				index = 3;
			else if (percent < 60)
				index = 5;
			else if (percent < 80)
				index = 7;
			icon.setImageResource(App.batteryIcons[index]);
		}
		// The percent text is updated on both branches.
		percentText.setText(percent + "%");
	}


	public final void show()
	{
		dialog.show();
	}
}
