/*
 * Shows a short toast built from the numbered-error string, the exit request's return value and
 * the last status code held in the State, as " -<code> -<count>" suffixes.
 */
package n2018.activity.login;

import android.content.Context;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;

import n2018.util.State;

final class ExitToastTask implements Runnable {
	private final Context context;
	private final int code;
	private final State state;

	ExitToastTask(Context contextValue, int codeValue, State stateValue){
		this.context = contextValue;
		this.code = codeValue;
		this.state = stateValue;
	}

	@Override
	public void run() {
		Toast.makeText(context, context.getString(R.string.toast_http_password_error_number) + " -" + code +
				" -" + state.count, Toast.LENGTH_SHORT).show();
	}
}
