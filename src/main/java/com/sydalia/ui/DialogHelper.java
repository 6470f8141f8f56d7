/*
 * Keeps process-wide dialog state in static fields: one shared blocking loader, one horizontal
 * ProgressDialog, and a cancelled flag that the progress dialog's cancel listener raises. The
 * start and get methods reuse an existing instance instead of stacking a second one. stopLoader
 * dismisses whichever dialogs exist, clears both references and resets the flag.
 */
package com.sydalia.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.PopupWindow;

import com.pages.other.utils.BaseDialog;
import com.pages.other.utils.DialogListener;
import com.pages.other.utils.MessageDialog;
import com.pages.other.utils.ProgressDialog2;

public final class DialogHelper {
	static ProgressDialog progressDialog = null;
	private static com.pages.other.utils.ProgressDialog2 sharedLoader = null;
	public static boolean cancelled = false;

	public static void showMessageDialog(final Context context, String caption) {
		com.pages.other.utils.MessageDialog messageDialog = new MessageDialog(context);
        messageDialog.setTitle(caption);
        // Only the negative button dismisses from this listener; the positive and neutral handlers
        // are empty.
        messageDialog.setButtonClickListener(new DialogListener() {

            @Override
            public void onPositiveClick(BaseDialog baseDialog) {
            	
            }

            @Override
            public void onNegativeClick(BaseDialog baseDialog) {
                baseDialog.dismissDialog();
            }

            @Override
            public void onNeutralClick() {
            	
            }
        });
        messageDialog.showDialog();
	}

	public static void startLoader(Context context) {
		if (sharedLoader == null) {
			sharedLoader = new ProgressDialog2(context);
			sharedLoader.makeNotCancelable();
			sharedLoader.show();
		}
	}

	public static void startLoaderCancelled(Context context) {
		if (sharedLoader == null) {
			// The flag is raised only when a new loader is created, not when a loader is already
			// showing.
			cancelled = true;
			sharedLoader = new ProgressDialog2(context);
			sharedLoader.makeNotCancelable();
			sharedLoader.show();
		}
	}

	public static void stopLoader() {
		if (sharedLoader != null) {
			sharedLoader.dismissDialog();
			sharedLoader = null;
			cancelled = false;
		}

		// The dialog is dismissed only if it is still showing, but the reference and the flag are
		// reset either way.
		if (progressDialog != null) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			progressDialog = null;
			cancelled = false;
		}
	}

	public static ProgressDialog getOrCreateProgressDialog(Context context) {
		// With a null context nothing is created, and the current dialog is returned, which may be
		// null.
		if (context != null) {
			if (progressDialog == null) {
				cancelled = false;
				progressDialog = new ProgressDialog(context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMessage(""); 
				progressDialog.setMax(100);
				progressDialog.setCancelable(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancelled = true;
					}
				});
			}
		}
		return progressDialog;
	}

	public static ProgressDialog2 getSharedLoader() {
		return sharedLoader;
	}

	public static void dismissDelayed(final PopupWindow popup) {
		// The no-argument Handler binds to the calling thread's Looper, so this must be called on
		// a thread that has one; the popup closes 2000 ms later on that thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				popup.dismiss();
			}
		}, 2000);
	}

}
