/*
 * Hosts a View class passed as the "CLASS" extra under a Toolbar, inside a vertical LinearLayout.
 * The view is built by reflection through its public constructor that takes a Context. A view
 * implementing ToolbarCallbacks receives the toolbar and may supply a background. Its refresh runs
 * once when the screen is left by back, toolbar navigation, the home item or destroy. A receiver
 * for three broadcast actions stops the loader and closes the screen.
 */
package com.sydalia.ui.Main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.UiUtils;

import java.lang.reflect.Constructor;

public class CommonActNew extends ActionBarActivity {
	protected Toolbar toolbar;

	/**
	 * Null when the hosted view does not implement ToolbarCallbacks; releaseContent then does
	 * nothing.
	 */
	ToolbarCallbacks closeHandler;

	/**
	 * Makes refresh run at most once across every exit path; for example, back followed by
	 * onDestroy calls it only once.
	 */
	boolean cleanedUp = false;

	BroadcastReceiver receiver;

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (!cleanedUp) {
			releaseContent();
			cleanedUp = true;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (!cleanedUp) {
			releaseContent();
			cleanedUp = true;
		}
		super.onBackPressed();
	}

	private void releaseContent() {
		if (closeHandler != null) {
			closeHandler.refresh();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		toolbar = new Toolbar(this);
		setSupportActionBar(toolbar);
		layout.addView(toolbar);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!cleanedUp) {
					releaseContent();
					cleanedUp = true;
				}
				CommonActNew.this.finish();
			}
		});

		Intent intent = getIntent();
		// The extra must name a View subclass with a public Context constructor; a null extra or a
		// missing constructor throws, the exception is caught, and the layout keeps only the
		// toolbar.
		Class<? extends View> clazz = (Class<? extends View>) intent
				.getSerializableExtra("CLASS");
		try {
			Constructor<? extends View> constructor = clazz
					.getConstructor(Context.class);
			View view = constructor.newInstance(this);
			UiUtils.applyMatchParentParams(view);
			layout.addView(view);
			if (view instanceof ToolbarCallbacks) {
				ToolbarCallbacks callbacks = (ToolbarCallbacks) view;
				callbacks.setToolbar(toolbar);
				Drawable drawable = callbacks.getIcon();
				if (drawable != null) {
					// The background goes on the whole layout, so it sits behind both the toolbar
					// and the hosted view.
					UiUtils.setBackgroundCompat(layout, drawable);
				}
				this.closeHandler = callbacks;
			} else {
				// Views without callbacks get a default navigation icon loaded from the app
				// assets.
				toolbar.setNavigationIcon(UiUtils.loadAssetDrawable(this,
						"res/common/cs_actionbar_icon.png"));
			}
		} catch (Exception e) {
		}

		setContentView(layout);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sydalia.webserver.auth.lost.child");
		filter.addAction("com.sydalia.network.change");
		filter.addAction("com.sydalia.fail.get.data");
		// High priority places this receiver early among ordered broadcast receivers for these
		// actions.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		// The receiver is created once and unregistered in onDestroy.
		if( receiver == null ) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					DialogHelper.stopLoader();
	
					CommonActNew.this.finish();
				}
			};
		}
		registerReceiver(receiver, filter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (!cleanedUp) {
				releaseContent();
				cleanedUp = true;
			}
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
