/*
 * Builds a simple message dialog entirely in code. A white vertical layout, 75% of the screen
 * width, holds a blue header with a centred title and a bottom row with a cancel button and a
 * confirm button. The cancel button starts hidden, so the confirm button fills the row until
 * showCancelButton reveals the cancel button. Callers set the texts, optionally call
 * showCancelButton, register a DialogListener and call showDialog. buildContent must have run
 * before any of these, because they all use the views it creates.
 */
package com.pages.other.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import n2018.util.ScreenInfo;

public final class MessageDialog extends BaseDialog {
	/**
	 * Hidden (GONE) until showCancelButton is called.
	 */
	private Button cancelButton;
	private Button confirmButton;
	private TextView titleView;

	public MessageDialog(Context context) {
		super(context);
	}

	@Override
	protected final void buildContent() {
		// 获取屏幕信息
		ScreenInfo privatescreeninfo = ScreenInfo.get(context);
		// 主内容
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(Color.WHITE);
		// 添加主内容到dialog
		dialog = new Dialog(context, R.style.Dialog);
		dialog.setCanceledOnTouchOutside(cancelable);
		// For example, a screen width of 1080 gives 810 before ScreenInfo.scale.
		dialog.addContentView(mainLayout, ViewLayoutUtils
				.createWidthParams(ScreenInfo.scale(privatescreeninfo.width / 4.0F * 3.0F)));
		// title and info layout
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// Opaque blue header background (alpha ff), which holds only the title.
		linearLayout.setBackgroundColor(0xff014da1);
		linearLayout.setPadding(privatescreeninfo.padding, privatescreeninfo.verticalPadding, privatescreeninfo.padding,
				privatescreeninfo.verticalPadding);
		// 添加linearLayout到main layout
		mainLayout.addView(linearLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));


		//title
		titleView = new TextView(context);
		titleView.setTextSize(14);
		titleView.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		localLayoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
		linearLayout.addView(titleView, localLayoutParams1);

		// bottom layout
		LinearLayout bottomLayout = new LinearLayout(context);
		// Fully transparent, so the white main background shows behind the buttons.
		bottomLayout.setBackgroundColor(0x00000000);
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
		localLayoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.addView(bottomLayout, localLayoutParams1);

		// cancel button
		cancelButton = new Button(context);
		cancelButton.setTextSize(14);
		cancelButton.setTextColor(Color.BLACK);
		cancelButton.setText(R.string.cancel);
		cancelButton.setBackgroundResource(R.drawable.btn_custom_transport);
		// A width of 0 with weight 1 splits the row equally when both buttons are visible; while
		// cancel is GONE, confirm takes the whole row.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT);
		ll.weight = 1;
		bottomLayout.addView(cancelButton, ll);
		cancelButton.setVisibility(View.GONE);

		// confirm button
		confirmButton = new Button(context);
		confirmButton.setTextSize(14);
		confirmButton.setTextColor(Color.BLACK);
		confirmButton.setText(R.string.confirm);
		confirmButton.setBackgroundResource(R.drawable.btn_custom_transport);
		ll = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		ll.weight = 1;
		bottomLayout.addView(confirmButton, ll);
	}

	public final void setTitle(String s) {
		titleView.setText(s);
	}

    public final void setConfirmText(String s) {
        confirmButton.setText(s);
    }

    public final void showDialog() {
        dialog.show();
    }

	/**
	 * It swaps the header's vertical padding to cancelVerticalPadding (titleView's parent is the
	 * header layout) and reveals the cancel button.
	 */
	public final void showCancelButton() {
		ScreenInfo privatescreeninfo = ScreenInfo.get(context);
		((ViewGroup) titleView.getParent()).setPadding(privatescreeninfo.padding, privatescreeninfo.cancelVerticalPadding,
				privatescreeninfo.padding, privatescreeninfo.cancelVerticalPadding);
		cancelButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Cancel reports onPositiveClick and then always dismisses, even with a null listener. Confirm
	 * reports onNegativeClick and does not dismiss, so the listener must close the dialog itself.
	 */
	@Override
	public final void setButtonClickListener(final DialogListener listener) {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (null != listener) {
					listener.onPositiveClick(MessageDialog.this);
				}
				dismissDialog();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (null != listener) {
					listener.onNegativeClick(MessageDialog.this);
				}
			}
		});
	}
}
