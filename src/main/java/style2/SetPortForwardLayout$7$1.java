/*
 * UI-thread step for a single-post save that came back as the login page: it shows the auth-lost
 * toast and closes the loading dialog.
 */
package style2;

import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DialogHelper;

final class SetPortForwardLayout$7$1 implements Runnable {
	final SetPortForwardLayout$7 parent;
SetPortForwardLayout$7$1(SetPortForwardLayout$7 parent){
	this.parent = parent;
}
	@Override
	public void run() {
		Toast.makeText(parent.parent.getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
		DialogHelper.stopLoader();
	}
}
