/*
 * Runs the logout request on a worker thread and reports the result to an optional ExitCallback.
 * It posts to the exit endpoint and reads the outcome from a State that ExitResultCallback fills
 * in. On success it clears the saved auto-login flag; otherwise it queues a toast on the main
 * thread.
 */
package n2018.activity.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.widget.util.router.RouterClient;

import n2018.util.State;

final class ExitTask implements Runnable {
	private final Context context;
	private final LoginHelper.ExitCallback callback;

	ExitTask(Context contextValue, LoginHelper.ExitCallback callbackValue){
		this.context = contextValue;
		this.callback = callbackValue;
	}

	@Override
	public void run() {
		Context context = this.context;
		LoginHelper.ExitCallback callback = this.callback;
		State state = new State();
        String exitUrl = "wxml/login_exit.xml";
        // counter keeps requestPost's return value, and the failure toast shows it next to the
        // last status code.
        int counter = RouterClient.requestPost(exitUrl, null, new ExitResultCallback(state));
		// The State is checked as soon as requestPost returns, and enabled is set only when the
		// response callback saw status 200.
		if(state.enabled){
            LoginHelper.clearAutoLogin(context);
			if (callback != null)
				callback.onExitSuccess();
		}else {
			// The toast goes through a main-looper Handler because it must be shown on the UI
			// thread, while the callbacks below still run on this worker thread.
			new Handler(Looper.getMainLooper()).post(new ExitToastTask(context,counter,state));
			if (callback != null)
				callback.onExitFailure();
		}
	}
}
