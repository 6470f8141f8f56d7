/*
 * Builds a configurable form dialog in code, 80% of the screen width. A blue header holds a title,
 * an optional notice, an optional single input, four label-and-field rows, an optional warning,
 * and a row with Cancel and OK buttons. Everything except the title and the buttons starts hidden.
 * Callers reveal parts through the show methods and read them back through the getters. Rows are
 * read by child index (0 is the label, 1 is the field), so the order in which createRow adds views
 * is a contract. buildContent must have run first.
 */
package com.pages.other.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.UiUtils;
import n2018.util.ScreenInfo;

public final class PortRuleDialog extends BaseDialog {

	/**
	 * This is the dialog width minus bottomPadding, set in buildContent.
	 */
	private int contentWidth = 0;
	/**
	 * Holds the notice text size (12); the warning is drawn 2 smaller.
	 */
	private float textSize = 0;
	private Button cancelButton;
	private Button okButton;
	private TextView titleView;
	private TextView noticeView;
	private EditText inputField;
	private ViewGroup firstRow;
	private ViewGroup secondRow;
	private ViewGroup thirdRow;
	private ViewGroup fourthRow;
	private TextView warningView;

	public PortRuleDialog(Context context) {
		super(context);
	}

	@Override
	protected final void buildContent() {
	    // 获取屏幕信息
		ScreenInfo privatescreeninfo = ScreenInfo.get(context);
		// For example, a screen width of 1080 gives 864 before ScreenInfo.scale.
		int dialogWidth = ScreenInfo.scale(privatescreeninfo.width / 5.0F * 4.0F);

		//主内容
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(Color.WHITE);

		//dialog;
		dialog = new Dialog(context, R.style.Dialog);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.addContentView(mainLayout, ViewLayoutUtils.createWidthParams(dialogWidth));

		contentWidth = dialogWidth - privatescreeninfo.bottomPadding;

		// title layout
		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.VERTICAL);
		titleLayout.setBackgroundColor(0xff014da1);
		// Only bottom padding is set; the children supply their own side padding and margins.
		titleLayout.setPadding(0, 0, 0, privatescreeninfo.bottomPadding);

		LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.addView(titleLayout, localLayoutParams1);

		// 标题
		titleView = new TextView(context);
		titleView.setTextSize(18);
		titleView.setTextColor(Color.WHITE);
		titleView.setText("");
        titleView.setPadding(privatescreeninfo.padding, 0, privatescreeninfo.padding, 0);
		localLayoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		localLayoutParams1.gravity = Gravity.LEFT;
		localLayoutParams1.topMargin = privatescreeninfo.padding;
		titleLayout.addView(titleView, localLayoutParams1);

		// 提示信息
		float f1 = 12;
		textSize = f1;
		noticeView = new TextView(context);
		noticeView.setTextSize(f1);
		noticeView.setTextColor(0xff999999);
		noticeView.setText("");
        noticeView.setPadding(privatescreeninfo.padding, 0, privatescreeninfo.padding, 0);
		localLayoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		localLayoutParams1.topMargin = privatescreeninfo.textMargin;
		localLayoutParams1.rightMargin = privatescreeninfo.padding;
		localLayoutParams1.leftMargin = privatescreeninfo.padding;
		titleLayout.addView(noticeView, localLayoutParams1);
		// Hidden until showNotice sets the text.
		noticeView.setVisibility(View.GONE);

		// 输入框
		inputField = new EditText(context);
		WdgLinearLayout.setPrintableKeyListener(inputField);
		inputField.setTextSize(16);
		inputField.setTextColor(Color.WHITE);
		// Capped at 32 characters unless limitInputLength replaces the filter.
		inputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
		inputField.setBackgroundResource(R.drawable.bg_edt_gray_normal);
		localLayoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		localLayoutParams1.topMargin = privatescreeninfo.padding;
		localLayoutParams1.rightMargin = privatescreeninfo.rowMargin;
		localLayoutParams1.leftMargin = privatescreeninfo.padding;
		titleLayout.addView(inputField, localLayoutParams1);
		// Hidden until showInput is called.
		inputField.setVisibility(View.GONE);

		// 4个layout
		firstRow = createRow(titleLayout, privatescreeninfo.padding, privatescreeninfo);
		secondRow = createRow(titleLayout, privatescreeninfo.rowMargin, privatescreeninfo);
		thirdRow = createRow(titleLayout, privatescreeninfo.rowMargin, privatescreeninfo);
		fourthRow = createRow(titleLayout, privatescreeninfo.rowMargin, privatescreeninfo);

		// 警告
		f1 = textSize;
		textSize = f1;
		warningView = new TextView(context);
		warningView.setTextSize(f1 - 2);
		warningView.setTextColor(Color.RED);
		warningView.setText("");
        warningView.setPadding(privatescreeninfo.padding, 0, privatescreeninfo.padding, 0);
		localLayoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		localLayoutParams1.topMargin = privatescreeninfo.textMargin;
		localLayoutParams1.rightMargin = privatescreeninfo.padding;
		localLayoutParams1.leftMargin = privatescreeninfo.padding;
		titleLayout.addView(warningView, localLayoutParams1);
		// Hidden until showWarning is called.
		warningView.setVisibility(View.GONE);

		// button layout
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.addView(buttonLayout, localLayoutParams2);

		// 取消按钮
		cancelButton = new Button(context);
		cancelButton.setTextSize(14);
		cancelButton.setTextColor(Color.BLACK);
		cancelButton.setText(context.getString(android.R.string.cancel));
		cancelButton.setBackgroundResource(R.drawable.btn_custom_transport);
		// Both buttons have the fixed height buttonHeight and, with weight 1 each, equal widths.
		localLayoutParams2 = new LinearLayout.LayoutParams(0, privatescreeninfo.buttonHeight);
		localLayoutParams2.weight = 1f;
		buttonLayout.addView(cancelButton, localLayoutParams2);

		// 确定按钮
		okButton = new Button(context);
		okButton.setTextSize(14);
		okButton.setTextColor(Color.BLACK);
		okButton.setText(context.getString(android.R.string.ok));
		okButton.setBackgroundResource(R.drawable.btn_custom_transport);
		localLayoutParams2 = new LinearLayout.LayoutParams(0, privatescreeninfo.buttonHeight);
		localLayoutParams2.weight = 1f;
		buttonLayout.addView(okButton, localLayoutParams2);
	}

	/**
	 * The row is a horizontal layout added GONE to the given parent. Child 0 is the label with
	 * weight 1 and child 1 is the field with weight 2, so the label gets one third of the inner
	 * width and the field two thirds.
	 */
	private ViewGroup createRow(LinearLayout layout, int padding, ScreenInfo screenInfo) {
		LinearLayout localLinearLayout = new LinearLayout(context);
		localLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		localLinearLayout.setPadding(screenInfo.padding, 0, screenInfo.padding, 0);
		LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		localLayoutParams.topMargin = padding;
		layout.addView(localLinearLayout, localLayoutParams);
		localLinearLayout.setVisibility(View.GONE);

		TextView localTextView = new TextView(context);
		localTextView.setTextSize(16);
		localTextView.setTextColor(0xff999999);
		localTextView.setFocusableInTouchMode(true);
		localLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

		localLayoutParams.weight = 1;
		localLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		localLinearLayout.addView(localTextView, localLayoutParams);

		EditText localEditText = new EditText(context);
		WdgLinearLayout.setPrintableKeyListener(localEditText);
		localEditText.setTextSize(16);
		localEditText.setTextColor(Color.WHITE);
		// Each row field starts with a 32-character cap; showPortForwardForm lowers the second
		// row's cap.
		localEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
		localEditText.setBackgroundResource(R.drawable.bg_edt_gray_normal);
		localLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		localLayoutParams.weight = 2f;
		localLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		localLinearLayout.addView(localEditText, localLayoutParams);
		return localLinearLayout;
	}

	public final void setTitle(String title) {
		titleView.setText(title);
	}

	public final void showNotice(String text) {
		noticeView.setVisibility(View.VISIBLE);
		noticeView.setText(text);
	}

	public final void showWarning(String text) {
		warningView.setVisibility(View.VISIBLE);
		warningView.setText(text);
	}

	public final void showInput(String text) {
		inputField.setText(text);
		inputField.setVisibility(View.VISIBLE);
	}


	/**
	 * setFilters replaces the whole filter array, so the 32-character cap becomes 12 rather than
	 * being added to; the key listener is switched to the hex listener from UiUtils.
	 */
	public final void limitInputLength() {
		inputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		UiUtils.setHexKeyListener(inputField);
	}


	public final String getInput() {
		return inputField.getText().toString();
	}


	/**
	 * Needs at least two values, or indexing throws ArrayIndexOutOfBoundsException. Only the first
	 * two rows are shown, relabelled as start and end port, and limited to numeric input.
	 */
	public final void showPortRange(String... ports) {
		firstRow.setVisibility(View.VISIBLE);
		secondRow.setVisibility(View.VISIBLE);
		EditText e1 = (EditText) firstRow.getChildAt(1);
		EditText e2 = (EditText) secondRow.getChildAt(1);
		TextView t1 = (TextView) firstRow.getChildAt(0);
		TextView t2 = (TextView) secondRow.getChildAt(0);

		t1.setText(context.getString(R.string.portfiltersetting_startport));
		t2.setText(context.getString(R.string.portfiltersetting_endport));
		e1.setText(ports[0]);
		e2.setText(ports[1]);
		UiUtils.setNumericKeyListener(e1);
		UiUtils.setNumericKeyListener(e2);
	}

	/**
	 * The fields are read whether or not their rows are visible, and the strings are returned
	 * unparsed in row order.
	 */
	public final String[] getPortRange() {
		EditText e1 = (EditText) firstRow.getChildAt(1);
		EditText e2 = (EditText) secondRow.getChildAt(1);
		return new String[] { e1.getText().toString(), e2.getText().toString() };
	}

	/**
	 * Needs at least four values. All four rows are shown and labelled in order: config name, MAC,
	 * local port and WAN port.
	 */
	public final void showPortForwardForm(String... values) {
		firstRow.setVisibility(View.VISIBLE);
		secondRow.setVisibility(View.VISIBLE);
		thirdRow.setVisibility(View.VISIBLE);
		fourthRow.setVisibility(View.VISIBLE);

		EditText e1 = (EditText) firstRow.getChildAt(1);
		EditText e2 = (EditText) secondRow.getChildAt(1);
		EditText e3 = (EditText) thirdRow.getChildAt(1);
		EditText e4 = (EditText) fourthRow.getChildAt(1);
		TextView t1 = (TextView) firstRow.getChildAt(0);
		TextView t2 = (TextView) secondRow.getChildAt(0);
		TextView t3 = (TextView) thirdRow.getChildAt(0);
		TextView t4 = (TextView) fourthRow.getChildAt(0);

		t1.setText(context.getString(R.string.portforwardsetting_createnew_configname));
		t2.setText(context.getString(R.string.portforwardsetting_createnew_mac));
		t3.setText(context.getString(R.string.portforwardsetting_createnew_localport));
		t4.setText(context.getString(R.string.portforwardsetting_createnew_wanport));


		e1.setText(values[0]);
		e2.setText(values[1]);
		e3.setText(values[2]);
		e4.setText(values[3]);

		// The 12-character filter replaces the row's 32-character cap, and the field takes only
		// hex input through UiUtils.
		e2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		UiUtils.setHexKeyListener(e2);
		UiUtils.setNumericKeyListener(e3);
		UiUtils.setNumericKeyListener(e4);
	}


	/**
	 * Returns all four fields in row order, whether or not the rows are shown.
	 */
	public final String[] getPortForwardValues() {
		EditText e1 = (EditText) firstRow.getChildAt(1);
		EditText e2 = (EditText) secondRow.getChildAt(1);
		EditText e3 = (EditText) thirdRow.getChildAt(1);
		EditText e4 = (EditText) fourthRow.getChildAt(1);
		return new String[] { e1.getText().toString(), e2.getText().toString(), e3.getText().toString(), e4.getText().toString() };
	}

	public final void showDialog() {
		dialog.show();
	}

	/**
	 * OK reports onNegativeClick and Cancel reports onPositiveClick. Neither button dismisses the
	 * dialog, so the listener must close it; with a null listener, taps do nothing.
	 */
	@Override
	public final void setButtonClickListener(final DialogListener listener) {
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (null != listener) {
					listener.onNegativeClick(PortRuleDialog.this);
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (null != listener) {
					listener.onPositiveClick(PortRuleDialog.this);
				}
			}
		});
	}
}
