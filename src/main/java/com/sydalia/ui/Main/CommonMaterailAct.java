/*
 * An ActionBarActivity subclass whose onCreate adds nothing to the inherited setup.
 */
package com.sydalia.ui.Main;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class CommonMaterailAct extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
