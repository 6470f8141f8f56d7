/*
 * Routes title bar clicks by the guide's current page index. On the first two pages the right
 * button submits that step, and the pager moves on only if the step's input passes. On the last
 * page it asks for confirmation before the whole guide is saved. The left button goes back one
 * page.
 */
package n2018.activity.guide;

import android.view.View;

import com.sydalia.cn.nubia.m3z.R;

import n2018.activity.SNBaseFragmentActivity;
import n2018.dialog.preset.ConfirmDialog;

final class GuideTitleBarListener implements SNBaseFragmentActivity.TitleBarListener {
	final SGuide guide;

	GuideTitleBarListener(SGuide guide) {
		this.guide = guide;
	}
	
	@Override
	public final void onRightClick() {
		switch (guide.pageIndex) {
		case 0:
			// The arguments are the values that onSettingChanged last stored from the pages.
			guide.onSettingSubmitted("admin", guide.formData.adminPassword, guide.formData.adminPasswordConfirm);
			break;
		case 1:
			guide.onSettingSubmitted("wifi", guide.formData.wifiName, guide.formData.wifiKey);
			break;
		case 2:
			ConfirmDialog dialog = new ConfirmDialog(guide.activity);
			dialog.setContent(R.string.dialog_title_commit_guide, R.string.dialog_message_commit_guide,
					R.string.dialog_left_button_commit_guide, R.string.dialog_right_button_commit_guide,
					null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							guide.submitGuide();
						}
					});
			dialog.show();
			break;
		}
	}

	@Override
	public final void onLeftClick() {
		// Page 0 has no left action, so it is not handled.
		switch (guide.pageIndex) {
		case 1:
			guide.viewPager.setCurrentItem(0, true);
			break;
		case 2:
			guide.viewPager.setCurrentItem(1, true);
			break;
		}
	}
}
