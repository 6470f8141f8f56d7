/*
 * Reports on the UI thread how the single-post port-forward save ended, from the flag that the
 * posting Runnable computed.
 */
package style2;

import android.app.Activity;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DialogHelper;

final class SetPortForwardLayout$7$2 implements Runnable {
	final SetPortForwardLayout$7 parent;
private final boolean showResult;
SetPortForwardLayout$7$2(SetPortForwardLayout$7 parent, boolean showResult) {
	this.parent = parent;
	this.showResult = showResult;
}
	@Override
	public void run() {
		// On success the hosting Activity is finished and the screen closes; on failure it stays
		// open. The loader is closed either way.
		if (showResult) {
			Toast.makeText(parent.parent.getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
			((Activity) parent.parent.getContext()).finish();
		} else {
			Toast.makeText(parent.parent.getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
		}
		DialogHelper.stopLoader();
	}
}
