/*
 * Shows the help screen: a back-style title bar over a single PageIntroduce page, with no
 * touchable views or edit texts registered.
 */
package n2018.activity.about.device;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sydalia.cn.nubia.m3z.R;

import n2018.activity.SN2018BaseActivity;

public class SAboutDevice extends SN2018BaseActivity {

	@Override
	public final View[] getTouchableViews() { return null; }
	@Override
	public final EditText[] getEditTexts() { return null; }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleRes (R.string.title_about_help);
		setTitleBarType (1);
		
		// The page builds all its content in its constructor, so nothing loads after onCreate.
		addPageView (new PageIntroduce(activity), true);
	}

	@Override
	protected final void onHeatServiceConnected() {}
}
