/*
 * Keeps the guide's page index and its title bar in step with the pager. On each page selection it
 * sets the bar type, step title and right button label, and the later pages also get a left
 * button. The stored index is what GuideTitleBarListener switches on.
 */
package n2018.activity.guide;

import android.support.v4.view.ViewPager;

import com.sydalia.cn.nubia.m3z.R;

final class GuidePageListener implements ViewPager.OnPageChangeListener {

	final SGuide guide;

	GuidePageListener(SGuide guide) {
		this.guide = guide;
	}

	@Override
	public final void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public final void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public final void onPageSelected(int arg0) {
		// Stored first so that title bar clicks act on the page now shown.
		guide.pageIndex = arg0;
		switch (arg0) {
		case 0:
			guide.setTitleBarType(4);
			guide.setRightButtonText(R.string.title_guide_next_step);
			guide.setTitleRes(R.string.title_guide_title_first_step);
			break;
		case 1:
			guide.setTitleBarType(6);
			guide.setLeftButtonText();
			guide.setRightButtonText(R.string.title_guide_next_step);
			guide.setTitleRes(R.string.title_guide_title_second_step);
			break;
		case 2:
			guide.setTitleBarType(6);
			guide.setLeftButtonText();
			guide.setRightButtonText(R.string.title_commit);
			guide.setTitleRes(R.string.title_guide_title_third_step);
			break;
		}
	}
}
