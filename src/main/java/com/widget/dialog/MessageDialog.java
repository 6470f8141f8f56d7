/*
 * Shows a message with an optional title and one button; createView applies the stored title,
 * message and button label, and attachDialog forwards outside touches to the same listener the
 * button uses. Without a title the title view is hidden and the message takes the screen margin as
 * its top margin.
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
import n2018.util.ScreenInfo;

public final class MessageDialog extends BaseDialog
{
	TextView titleView;
	TextView messageView;
	Button okButton;

	View.OnClickListener okListener = null;
	String message = null;
	String title = null;
	String okText = null;
	
	public MessageDialog(Context context)
	{
		super(context, "0s");
	}

	@SuppressLint("InflateParams")
	@Override
	public View createView()
	{
		ScreenInfo info = ScreenInfo.get(context);
		
		View mainView = LayoutInflater.from(context).inflate(R.layout.dlg_message, null);
		okButton = (Button) mainView.findViewById(R.id.btnOk);
		titleView = (TextView) mainView.findViewById(R.id.tvTitle);
		messageView = (TextView) mainView.findViewById(R.id.tvMessage);
		
		if (title == null)
		{
			titleView.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) messageView.getLayoutParams();
			params.topMargin = info.margin;
			messageView.setLayoutParams(params);
		} else
			titleView.setText(title);
		messageView.setText(message);
		if (okText != null)
			okButton.setText(okText);
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Without a listener the button just dismisses; with one, closing is up to the
				// listener.
				if (okListener != null)
					okListener.onClick(v);
				else
					dismiss();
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
				// The listener receives a null view here, so it must not rely on its argument;
				// with no listener an outside touch does nothing in this class.
				if (okListener != null)
					okListener.onClick(null);
			}
		});
	}

	public MessageDialog setOkListener(View.OnClickListener listener)
	{
		// Setting a listener also switches the button label to the title_i_known string.
		okText = context.getString(R.string.title_i_known);
		this.okListener = listener;
		return this;
	}
	
	public MessageDialog setMessage(String message)
	{
		this.message = message;
		return this;
	}
}
