/*
 * Builds a general text entry dialog whose title, message, preset text and button labels are
 * collected by chainable setters and applied only when createView inflates the layout. A missing
 * title hides the title view and gives the message view the screen margin from ScreenInfo instead.
 * The invalid-character watcher is attached only after enableTextWatch. Cancel, a touch on the
 * root view and a touch outside the window hide the keyboard via hideInputMethod, while
 * setErrorText and clearError change the error line of the built view.
 */
package com.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.widget.util.InvalidCharFilter;
import com.sydalia.cn.nubia.m3z.R;
import n2018.util.ScreenInfo;

public final class InputDialog extends BaseDialog
{
	EditText inputField;
	TextView titleView;
	TextView infoView;
	TextView errorView = null;
	Button okayButton;
	Button cancelButton;
	/**
	 * Off by default; enableTextWatch turns it on, and it is read once in createView.
	 */
	boolean watchInput;
	
	View.OnClickListener okayListener = null;

	String message = null;
	String title = null;
	String negativeText = null;
	String positiveText = null;
	String inputText = null;
	/**
	 * Applies to edits made after the filter is installed in createView.
	 */
	int maxLength = 32;
	
	public InputDialog(Context context)
	{
		super(context, "nan,but");
	}

	@SuppressLint("InflateParams")
	@Override
	public View createView()
	{
		ScreenInfo info = ScreenInfo.get(context);
		
		View mainView = LayoutInflater.from(context).inflate(R.layout.dlg_inputable, null);
		cancelButton = (Button) mainView.findViewById(R.id.btnPositive);
		okayButton = (Button) mainView.findViewById(R.id.btnNegative);
		titleView = (TextView) mainView.findViewById(R.id.tvTitle);
		infoView = (TextView) mainView.findViewById(R.id.tvInfo);
		errorView = (TextView) mainView.findViewById(R.id.tvError);
		inputField = (EditText) mainView.findViewById(R.id.edt);
		okayButton.setText(positiveText == null ? context.getString(R.string.title_okay) : positiveText);
		cancelButton.setText(negativeText == null ? context.getString(R.string.title_cancel) : negativeText);
		
		if (title == null)
		{
			titleView.setVisibility(View.GONE);
			// The cast assumes infoView sits in a LinearLayout; the top margin keeps the message
			// off the top edge once the title is gone.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) infoView.getLayoutParams();
			params.topMargin = info.margin;
			infoView.setLayoutParams(params);
		} else
			titleView.setText(title);
		
		// The preset text is set before the length filter is installed, so it is not cut to
		// maxLength.
		inputField.setText(inputText);
		inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		if (watchInput)
			inputField.addTextChangedListener(new InvalidCharFilter(inputField));
		
		infoView.setText(message);
				
		okayButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A set listener takes over completely, including reading getInput and deciding
				// when to dismiss.
				if (okayListener != null)
					okayListener.onClick(v);
				else
					dismiss();
			}
		});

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
				hideInputMethod(InputDialog.this.dialog.getWindow().getDecorView(), inputField);
			}
		});
	}

	// Hides the soft keyboard and clears focus from the given fields.
	private static void hideInputMethod(View decorView, EditText... texts)
	{
		InputMethodManager imm = (InputMethodManager) decorView.getContext().getSystemService("input_method");
		if (imm.isActive())
			imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
		for (EditText text : texts)
		{
			if (text.isFocused())
				text.clearFocus();
		}
	}

	public InputDialog setOkayListener(View.OnClickListener listener)
	{
		this.okayListener = listener;
		return this;
	}
	
	public String getInput()
	{
		// inputField is not null-checked, so this must only be called after createView; empty text
		// is reported as null.
		String text = inputField.getText().toString();
		return TextUtils.isEmpty(text) ? null : text; 
	}
	
	public void setErrorText(int errorTextRes)
	{
		if (errorView == null)
			return;
		// A resource id of 0 is ignored and leaves the current error text in place; clearError is
		// the way to blank it.
		if (errorTextRes != 0)
			errorView.setText(errorTextRes);
	}
	
	public void clearError()
	{
		if (errorView != null)
			errorView.setText(null);
	}
	
	public InputDialog withCancelText()
	{
		negativeText = context.getString(R.string.title_cancel);
		return this;
	}
	
	public InputDialog withOkayText()
	{
		positiveText = context.getString(R.string.title_okay);
		return this;
	}
	
	public InputDialog setInputText(String text)
	{
		inputText = text;
		return this;
	}
	
	public InputDialog withNewFolderName()
	{
		// Prefills the field with the new-folder label string; like setInputText it must come
		// before createView.
		inputText = context.getString(R.string.title_new_folder);
		return this;
	}
	
	public InputDialog setMessageRes(int resId)
	{
		// An id of 0 keeps whatever message was set before.
		if (resId != 0)
			message = context.getString(resId);
		return this;
	}
	
	public InputDialog setTitle(String title)
	{
		this.title = title;
		return this;
	}
	
	public InputDialog setTitleRes(int resId)
	{
		title = context.getString(resId);
		return this;
	}
	
	public InputDialog enableTextWatch()
	{
		watchInput = true;
		return this;
	}
}
