package com.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Base of the app's dialogs: a TouchDismissDialog holding the view the subclass builds in
 * createView(). The setting says when the dialog can be cancelled: "Ns" by the back key and by
 * touching outside after N seconds, "nan" never, "nan,but" by the back key only.
 */
public abstract class BaseDialog
{
	protected Context context;
	protected TouchDismissDialog dialog = null;
	private String setting;
	private TouchDismissDialog.OutsideTouchListener outsideListener = null;

	public BaseDialog(Context context, String setting)
	{
		this.context = context;
		this.setting = setting;
	}

	public abstract View createView();

	// Runs once the view is in the window; subclasses hook their window listeners here.
	protected void attachDialog(TouchDismissDialog dialog)
	{
	}

	public void setCancelSetting(String setting)
	{
		this.setting = setting;
	}

	public void setOnOutsideTouchedListener(TouchDismissDialog.OutsideTouchListener listener)
	{
		outsideListener = listener;
	}

	public void prepare()
	{
		// The window exists before createView runs, so the subclass can already use it there.
		dialog = new TouchDismissDialog(context);
		dialog.setContentView(createView());
		dialog.setCanceledOnTouchOutside(false);
		// Example: "5s" splits to {"5s"}, the trailing "s" is cut, and 5 becomes a 5000 ms delay.
		String[] parts = setting.split(",");
		// "nan,but" makes the dialog cancelable by the back key. A plain "nan" does not.
		if (parts[0].equals("nan"))
			dialog.setCancelable(parts.length > 1 && parts[1].equals("but"));
		else
		{
			dialog.setCancelable(false);
			// A setting with no number before its last character throws NumberFormatException
			// here.
			long delay = Long.parseLong(parts[0].substring(0, parts[0].length() - 1)) * 1000;
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// Also makes the back key cancel.
					dialog.setCanceledOnTouchOutside(true);
				}
			}, delay);
		}
		dialog.setOnOutsideTouchedListener(outsideListener);
		attachDialog(dialog);
	}

	public void show()
	{
		// prepare runs only on the first show. Later shows reuse the same window and view.
		if (dialog == null)
			prepare();
		dialog.show();
	}

	public void dismiss()
	{
		// dialog is null until prepare or show has run.
		dialog.dismiss();
	}
}
