/*
 * Records the logout response in the shared State: only HTTP 200 sets enabled, and every status
 * code is stored in count.
 */
package n2018.activity.login;

import com.widget.util.router.ResponseCallback;

import n2018.util.State;

final class ExitResultCallback implements ResponseCallback {
	private final State state;

	ExitResultCallback(State stateValue){
		this.state = stateValue;
	}

	@Override
	public void onResponse(int statusCode, String xmlDoc) {
		if (statusCode == 200) {
			state.enabled = true;
		}
		state.count = statusCode;
	}

}
