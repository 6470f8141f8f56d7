/*
 * Runnable that lets ResetPasswordDialog submit its password on a separate thread.
 */
package com.pages.other.utils;

final class ResetPasswordTask implements Runnable
{
	final ResetPasswordDialog dialog;
	
	ResetPasswordTask(ResetPasswordDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void run()
	{
		dialog.submitPassword();
	}
}
