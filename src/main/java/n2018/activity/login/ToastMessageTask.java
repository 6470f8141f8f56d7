/*
 * Shows the given message as a short toast on the thread that runs it; performLogin posts it with
 * runOnUiThread. A null message shows nothing.
 */
package n2018.activity.login;

import android.content.Context;
import android.widget.Toast;

final class ToastMessageTask implements Runnable {
	private final String message;
	private final Context context;

	ToastMessageTask(String messageValue,Context contextValue){
		this.message = messageValue;
		this.context = contextValue;
	}
	@Override
	public void run() {
		if (message != null)
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
