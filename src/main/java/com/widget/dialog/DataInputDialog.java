/*
 * Builds a small numeric entry dialog: createView inflates the layout, applies the values stored
 * by the setters and wires the buttons, while attachDialog hooks outside touches on the hosting
 * TouchDismissDialog. Apart from the unit, setter values are read only inside createView, so they
 * must be set before the view is built. Cancel, a touch on the root view and a touch outside the
 * window each hide the soft keyboard through hideInputMethod. The okay button either hands off to
 * the caller's listener or dismisses.
 */
package com.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.widget.util.InvalidCharFilter;
import com.sydalia.cn.nubia.m3z.R;

public final class DataInputDialog extends BaseDialog
{
	EditText inputField;
	TextView prefixView;
	TextView infoView;
	TextView unitView = null;
	Button okayButton;
	Button cancelButton;

	View.OnClickListener okayListener = null;
	View.OnClickListener unitListener = null;
	String prefixText;
	String infoText;
	String inputText;
	String unitText;
	
	/**
	 * Cap on entered characters, applied by the LengthFilter in createView; changing it after the
	 * view exists has no effect.
	 */
	int maxLength = 6;

	public DataInputDialog(Context context)
	{
		super(context, "nan,but");
	}

	@SuppressLint("InflateParams")
	@Override
	public View createView()
	{
		View mainView = LayoutInflater.from(context).inflate(R.layout.dlg_set_data_used, null);
		cancelButton = (Button) mainView.findViewById(R.id.btnPositive);
		okayButton = (Button) mainView.findViewById(R.id.btnNegative);
		infoView = (TextView) mainView.findViewById(R.id.tvInfo);
		prefixView = (TextView) mainView.findViewById(R.id.tvPre);
		inputField = (EditText) mainView.findViewById(R.id.edt);
		unitView = (TextView) mainView.findViewById(R.id.tvUnit);
		okayButton.setText(context.getString(R.string.title_okay));
		cancelButton.setText(context.getString(R.string.title_cancel));
		
		// setFilters replaces any filters from the layout, so typing is limited to this length cap
		// plus the key listener below: digits and '.' only, up to 6 characters.
		inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		inputField.setKeyListener(DigitsKeyListener.getInstance(".0123456789")); // 设置输入的内容的类型
		inputField.addTextChangedListener(new InvalidCharFilter(inputField));
		inputField.setText(null);
				
		okayButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With a listener set, dismissing is left to it and the dialog stays open until
				// the caller closes it.
				if (okayListener != null)
					okayListener.onClick(v);
				else
					dismiss();
			}
		});

		// Set after the filters are installed, so a preset value passes through the 6-character
		// length filter.
		inputField.setText(inputText);
		prefixView.setText(prefixText);
		infoView.setText(infoText);
		unitView.setText(unitText);
		unitView.setOnClickListener(unitListener);
		
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideInputMethod(dialog.getWindow().getDecorView(), inputField);
				dismiss();
			}
		});
				
		mainView.setOnTouchListener(new View.OnTouchListener()
		{
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				hideInputMethod(dialog.getWindow().getDecorView(), inputField);
				// Returning false leaves the touch unconsumed, so normal handling continues after
				// the keyboard is hidden.
				return false;
			}
			
		});
			
		return mainView;
	}

	@Override
	protected void attachDialog(TouchDismissDialog dialog)
	{
		dialog.setOnOutsideTouchedListener(new TouchDismissDialog.OutsideTouchListener()
		{
			@Override
			public void onOutsideTouched()
			{
				// The qualified field is needed because the parameter named dialog shadows the
				// inherited one.
				hideInputMethod(DataInputDialog.this.dialog.getWindow().getDecorView(), inputField);
			}
		});
	}

	// Hides the soft keyboard and clears focus from the given fields.
	private static void hideInputMethod(View decorView, EditText... texts)
	{
		// "input_method" is the input method service name; the keyboard is hidden only while the
		// manager reports an active input, and focus is cleared afterwards so the field does not
		// keep the caret.
		InputMethodManager imm = (InputMethodManager) decorView.getContext().getSystemService("input_method");
		if (imm.isActive())
			imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
		for (EditText text : texts)
		{
			if (text.isFocused())
				text.clearFocus();
		}
	}

	public DataInputDialog setOkayListener(View.OnClickListener listener)
	{
		this.okayListener = listener;
		return this;
	}

	public DataInputDialog setUnitListener(View.OnClickListener listener)
	{
		this.unitListener = listener;
		return this;
	}
		
	public void setPrefix(String text)
	{
		prefixText = text;
	}
	
	public void setInfo(String text)
	{
		infoText = text;
	}
	
	public void setInputText(String text)
	{
		inputText = text;
	}
	
	public String getInput()
	{
		String inputTxt = null;
		// Returns null both before createView has built the field and when the field is empty, so
		// callers cannot tell those cases apart.
		if (inputField != null)
		{
			String text = inputField.getText().toString();
			inputTxt = TextUtils.isEmpty(text) ? null : text;
		}
		return inputTxt; 
	}
	
	public void setUnit(String text)
	{
		unitText = text;
		// Unlike the other setters, this also updates a view that already exists.
		if (unitView != null)
			unitView.setText(text);
	}
	
	public String getUnit()
	{
		// Needs createView to have run, since unitView is only assigned there.
		return unitView.getText().toString();
	}
}
