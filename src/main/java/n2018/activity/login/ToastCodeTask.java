/*
 * Shows the message as a short toast followed by the request's return value and the State's last
 * status, as " -<code> -<count>". A null message shows nothing.
 */
package n2018.activity.login;

import android.content.Context;
import android.widget.Toast;

import n2018.util.State;

final class ToastCodeTask implements Runnable {
	private final String message;
	private final Context context;
	private final int code;
	private final State state;

	ToastCodeTask(String messageValue,Context contextValue,int codeValue,State stateValue){
		this.message = messageValue;
		this.context = contextValue;
		this.code = codeValue;
		this.state = stateValue;
	}

	@Override
	public void run() {
		if (message != null)
			Toast.makeText(context, message + " -" + code + " -" +state.count, Toast.LENGTH_SHORT).show();
	}
}
