/*
 * Activity whose finish applies the shared Theme's transition right after the standard finish.
 */
package com.sydalia.ui.Main;

import android.app.Activity;
import android.content.Context;

import com.sydalia.ui.theme.Theme;

public class MyActivity extends Activity {

	@Override
	public void finish() {
		super.finish();
		Theme.getInstance().applyTransitionIn((Context) MyActivity.this);
	}

}
