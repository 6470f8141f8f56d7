/*
 * Tracks at most one waiting dialog in a static field: showWaiting dismisses the tracked one
 * before creating a new one. createView starts the wait animation and stops it when the dialog is
 * dismissed.
 */
package com.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sydalia.cn.nubia.m3z.R;
import com.widget.status.WdgWaitView;

public final class WaitingDialog extends BaseDialog
{
	/**
	 * Holds only the latest instance from showWaiting, along with the context given there.
	 */
	private static WaitingDialog instance = null;
	
	private WaitingDialog(Context context, String setting)
	{
		super(context, setting);
	}

	@SuppressLint("InflateParams")
	@Override
	public View createView()
	{
		LinearLayout mainView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dlg_waiting, null);
		mainView.setOrientation(LinearLayout.VERTICAL);
		final WdgWaitView waitView = (WdgWaitView) mainView.findViewById(R.id.waitView);
		waitView.startAnimation();
		
		// Needs the inherited dialog to exist before createView runs; this replaces any other
		// dismiss listener set on that dialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				waitView.stopAnimation();
			}
			
		});
			
		return mainView;
	}
	
	public static final WaitingDialog showWaiting(Context context)
	{
		dismissWaiting();
		// The tracked instance is replaced here, so dismissWaiting always acts on the newest
		// dialog.
		return instance = new WaitingDialog(context, "3s");
	}
	
	public static final void dismissWaiting()
	{
		if (instance != null)
			instance.dismiss();
	}
}
