/*
 * Base for the dialogs here: the constructor stores the context and the cancelable flag, then
 * calls buildContent, which must create the dialog that the final helpers use.
 */
package com.pages.other.utils;

import android.app.Dialog;
import android.content.Context;

public abstract class BaseDialog
{
	protected Context context = null;
	protected boolean cancelable;
	protected Dialog dialog = null;
	
	public BaseDialog(Context context, boolean cancelable)
	{
		this.context = context;
		this.cancelable = cancelable;
		// Runs before subclass field initializers. A subclass field given an explicit initializer
		// would overwrite what buildContent stored in it.
		buildContent();
	}
	
	public BaseDialog(Context context)
	{
		this(context, true);
	}

	/**设置对话框是否可取消*/
	public final void setCancelable(boolean enabled)
	{
		dialog.setCancelable(enabled);
	}

	/**对话框的按钮点击事件*/
	public abstract void setButtonClickListener(DialogListener listener);

	/**构造一个新的对话框*/
	protected abstract void buildContent();
	
	/**销毁对话框*/
	public final void dismissDialog()
	{
		dialog.dismiss();
	}	
}
