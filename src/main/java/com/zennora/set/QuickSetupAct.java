/*
 * Hosts a QuickSetupLayout under an action bar with an up button. It cancels the layout's loading
 * on home, back and destroy before the activity goes away.
 */
package com.zennora.set;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

public class QuickSetupAct extends Activity {

	QuickSetupLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar bar = getActionBar();

		if (Build.VERSION.SDK_INT > 13)
			bar.setHomeButtonEnabled(true);
		bar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

		layout = new QuickSetupLayout(this);

		setContentView(layout);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			layout.cancelLoading();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back normally leads to onDestroy as well, so cancelLoading can run twice and must tolerate
	 * repeated calls.
	 */
	public void onBackPressed() {
		layout.cancelLoading();
		super.onBackPressed();        
	}

	protected void onDestroy() {
		layout.cancelLoading();
		super.onDestroy();
	}

}
