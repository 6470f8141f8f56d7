/*
 * Works like CommonActNew but uses the platform action bar. launchActivity resolves a class name
 * and starts this activity through Theme with that class as the "CLASS" extra. onCreate builds the
 * view reflectively and wraps it in a full-height ScrollView inside a LinearLayout. An
 * ActionBarCallbacks view receives the action bar and returns an optional background. It is
 * released once through refresh and, if it is Stoppable, stopPolling, since every exit path,
 * finish included, passes through the cleanedUp guard.
 */
package com.sydalia.ui.Main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;
import com.zennora.set.Stoppable;

import java.lang.reflect.Constructor;

import zallaVel.MetroMainAct;

public class CommonActNewActionBarWay extends MyActivity {
	/**
	 * Class.forName needs a fully qualified name; if it fails, the stack trace is printed and
	 * nothing is launched.
	 */
	public static void launchActivity(String className, Context activityContext) {
		Class<?> clazz;
		try {
			clazz = Class.forName(className);

			Intent intent = new Intent(activityContext,
					CommonActNewActionBarWay.class);
			intent.putExtra("CLASS", clazz);

			Theme.getInstance().startThemed(activityContext, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null unless the hosted view implements ActionBarCallbacks.
	 */
	ActionBarCallbacks contentHandler;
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

	/**
	 * refresh runs before stopPolling; both are skipped when no callbacks view is hosted.
	 */
	private void releaseContent() {
		if (contentHandler != null) {
			contentHandler.refresh();
		}
		// a page that polls the router stops when it closes
		if (contentHandler instanceof Stoppable) {
			((Stoppable) contentHandler).stopPolling();
		}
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

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiUtils.enableHomeButton(getActionBar());
		Intent intent = getIntent();
		// The extra must be a View subclass with a public Context constructor, or the catch below
		// skips setContentView and leaves the window without this content.
		Class<? extends View> clazz = (Class<? extends View>) intent
				.getSerializableExtra("CLASS");
		try {
			Constructor<? extends View> constructor = clazz
					.getConstructor(Context.class);

			ScrollView scrWrapper = new ScrollView(this);
			// fillViewport stretches short content to the full height, while the content's
			// match-width, wrap-height parameters let taller content scroll.
			scrWrapper.setFillViewport(true);
			scrWrapper.setVerticalScrollBarEnabled(false);
			scrWrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			View view = constructor.newInstance(this);
			UiUtils.applyMatchWidthWrapHeightParams(view);

			if (view instanceof ActionBarCallbacks) {
				ActionBarCallbacks callbacks = (ActionBarCallbacks) view;
				callbacks.setActionBar(getActionBar());
				// initViews both sets up the view and returns an optional background, which is
				// applied to the view itself rather than to the layout.
				Drawable drawable = callbacks.initViews();
				if (drawable != null) {
					UiUtils.setBackgroundCompat(view, drawable);
				}
				this.contentHandler = callbacks;
			}

			// Applied before setContentView, after the hosted view has been built.
			Theme.getInstance().applySwipeBack(this);
			scrWrapper.addView(view);
			LinearLayout layout = new LinearLayout(this);
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			layout.addView(scrWrapper);
			
			MetroMainAct.gloSetSmartBgAlpha(layout);
			setContentView(layout);
		} catch (Exception e) {
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sydalia.webserver.auth.lost.child");
		filter.addAction("com.sydalia.network.change");
		filter.addAction("com.sydalia.fail.get.data");
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		// The receiver is created once and unregistered in onDestroy.
		if( receiver == null ) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					DialogHelper.stopLoader();
	
					CommonActNewActionBarWay.this.finish();
				}
			};
		}
		registerReceiver(receiver, filter);
	}

	@Override
	public void finish() {
		if (contentHandler != null) {
			ActionBarCallbacks handler = contentHandler;
		}
		// The back and home paths also reach finish, and the guard keeps refresh and stopPolling
		// from running a second time.
		if (!cleanedUp) {
			releaseContent();
			cleanedUp = true;
		}
		super.finish();
	}

}
