/*
 * Shows a message with a positive button and, when built with withNeutral true, a second negative
 * button; the default constructor asks for both. Chainable setters store text and listeners,
 * createView applies the message and labels, and attachDialog then wires the buttons and the
 * outside-touch listener. attachDialog therefore depends on createView having assigned the buttons
 * first.
 */
package com.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;

public final class WarningDialog extends BaseDialog
{
	private WarningDialog self;
	/**
	 * 1 shows the negative button and 0 hides it; set once from withNeutral.
	 */
	private int buttonMode = 0;
	private String message = null;

	Button positiveButton;
	Button negativeButton;
	
	String positiveText = null;
	String negativeText = null;

	View.OnClickListener positiveListener = null;
	View.OnClickListener negativeListener = null;
	
	TouchDismissDialog.OutsideTouchListener outsideListener = null;

	public WarningDialog(Context context)
	{
		this(context, "0s", true);
	}

	public WarningDialog(Context context, String setting, boolean withNeutral)
	{
		super(context, setting);
		buttonMode = withNeutral ? 1 : 0;
		
		/**
		 * Initialize in advance.
		 */
		positiveText = context.getString(R.string.title_okay);
		// Defaults are set here so that the text setters, which ignore null, always leave a usable
		// label.
		negativeText = context.getString(R.string.title_cancel);
		// self is this, returned by each setter for chaining.
		self = this;
	}

	@SuppressLint("InflateParams")
	@Override
	public View createView()
	{
		LinearLayout mainView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dlg_warning, null);
		mainView.setOrientation(LinearLayout.VERTICAL);
		TextView tvMessage = (TextView) mainView.findViewById(R.id.tvMessage);
		tvMessage.setText(message);
		positiveButton = (Button) mainView.findViewById(R.id.btnPositive);
		negativeButton = (Button) mainView.findViewById(R.id.btnNegative);
		positiveButton.setText(positiveText);
		positiveButton.setBackgroundResource(R.drawable.btn_custom_transport); 
		if (buttonMode == 0)
			negativeButton.setVisibility(View.GONE);
		else
		{
			negativeButton.setText(negativeText);
			negativeButton.setBackgroundResource(R.drawable.btn_custom_transport);
		}
		
		return mainView;
	}

	@Override
	protected void attachDialog(TouchDismissDialog dialog)
	{
		// The dialog is dismissed before the caller's listener runs, and negativeListener is read
		// at click time, so it can still be changed after attaching.
		negativeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
				if (negativeListener != null)
					negativeListener.onClick(v);
			}
		});
		
		// Bound as is: the positive button does not dismiss on its own, and a listener set after
		// attaching is not picked up.
		positiveButton.setOnClickListener(positiveListener);
		// A null listener is allowed; TouchDismissDialog checks for null before calling it.
		dialog.setOnOutsideTouchedListener(outsideListener);
	}
	
	public WarningDialog setMessage(String message)
	{
		this.message = message;
		return self;
	}

	public WarningDialog setPositiveText(String text)
	{
		if (text == null)
			return self;
		positiveText = text;
		return self;
	}

	public WarningDialog setNegativeText(String text)
	{
		if (text == null)
			return self;
		negativeText = text;
		return self;
	}

	public WarningDialog setPositiveListener(View.OnClickListener listener)
	{
		positiveListener = listener;
		return self;
	}

	public WarningDialog setNegativeListener(View.OnClickListener listener)
	{
		negativeListener = listener;
		return self;
	}
	
	public WarningDialog setOutsideListener(TouchDismissDialog.OutsideTouchListener listener)
	{
		outsideListener = listener;
		return self;
	}
}
