/*
 * Builds a progress dialog with no buttons. buildContent places an indeterminate spinner beside a
 * please-wait label, which starts out hidden, and puts them inside a Dialog whose width is two
 * thirds of the shorter screen side. show then reveals the label and displays the dialog. Both
 * show and makeNotCancelable rely on buildContent having already created the dialog and
 * messageView.
 */
package com.pages.other.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import n2018.util.ScreenInfo;

/**
 * @Description: 进度对话框
 */
public final class ProgressDialog2 extends BaseDialog { 
	
	public ProgressDialog2(Context context)
	{
		super(context, false);		
	}

	/** 设置 ProgressDialog2 不可取消 */
	public void makeNotCancelable() {
		// Turns off back-key cancellation only; whether a touch outside cancels is set from the
		// inherited cancelable flag in buildContent.
		dialog.setCancelable(false);
	}
	
	
	private TextView messageView;
	
	public void show() {
		// The label is created GONE in buildContent, so it becomes visible only when show is
		// called.
		messageView.setVisibility(View.VISIBLE);		
		dialog.show();
	}
	

	/**
	 * The listener is ignored because this dialog has no buttons to bind.
	 */
	@Override
	public void setButtonClickListener(DialogListener listener) {
		
	}
	
	
	
	
	String text = null;	
	
	@Override
	protected void buildContent() {
		ScreenInfo display = ScreenInfo.get(context);
		// A size of 50 scaled by screen density, then passed through ScreenInfo.scale; it is used
		// for both the width and the height of the spinner.
		int progressSize = ScreenInfo.scale(50.0f * display.density);
		int messagePadding = display.itemSpacing;
		// Two thirds of the smaller of screen height and width, rounded to the nearest integer;
		// e.g. 720 and 1280 give 720 / 3 * 2 + 0.5 = 480.5, truncated to 480.
		int dialogWidth = (int) (Math.min(display.screenHeight, display.width) / 3.0f * 2.0f + 0.5f);

		// content
		LinearLayout contentLayout = new LinearLayout(context); {
			contentLayout.setOrientation(LinearLayout.HORIZONTAL);
			contentLayout.setPadding(0, display.verticalPadding, 0,
					display.verticalPadding);
			contentLayout.setBackgroundColor(0xff014da1);
		}

		// dialog
		dialog = new Dialog(context, R.style.Dialog); {
			// Whether a touch outside closes the dialog follows the inherited cancelable flag.
			dialog.setCanceledOnTouchOutside(cancelable);
			dialog.addContentView(contentLayout,
					ViewLayoutUtils.createWidthParams(dialogWidth));
		}

		// progress
		ProgressBar progress = new ProgressBar(context); {
			progress.setIndeterminate(true);
			ViewLayoutUtils.setRowLayoutParams(progress, progressSize,
					progressSize, 0);
		}
		contentLayout.addView(progress);

		// text
		messageView = new TextView(context); {
			messageView.setTextSize(18f);
			messageView.setTextColor(Color.WHITE);
			messageView.setText(context.getString(R.string.please_wait));
			ViewLayoutUtils.setRowLayoutParams(messageView,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, messagePadding);
		}
		contentLayout.addView(messageView);
		messageView.setVisibility(View.GONE);
	}
}
