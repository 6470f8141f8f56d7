/*
 * Shows a settings screen whose content is a Stoppable layout wrapped in a ScrollView, and closes
 * the screen when any of three broadcast actions arrives. The home button, back and destruction
 * each call stopLayout so that the layout stops polling. The receiver is registered in onCreate
 * and unregistered in onDestroy, so the two calls must stay paired.
 */
package com.zennora.set;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;

public class SetMobileAct extends Activity {

	/**
	 * Assigned in onCreate and cast to View when added to the scroll view, so every implementation
	 * must also be a View.
	 */
	Stoppable layout;

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		stopLayout();
		super.onDestroy();
	}

	BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		 
			if (Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_METRO) {
				setTitle("CONNECTION");
			
		}
		// 接收服务器或网络断开等事件
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sydalia.webserver.auth.lost.child");
		filter.addAction("com.sydalia.network.change");
		filter.addAction("com.sydalia.fail.get.data");
		// The high priority lets this activity receive ordered broadcasts ahead of lower-priority
		// receivers.
		filter.setPriority(1000);
		if (receiver == null) {
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// The intent's action is not inspected: any of the three actions dismisses the
					// loader and closes the screen.
					DialogHelper.stopLoader();
					finish();
				}
			};
		}
		registerReceiver(receiver, filter);

		UiUtils.enableHomeButton(actionBar);
		if (UiUtils.serverMode == UiUtils.ServerMode.prod_6600)
			layout = new SetMobileLayout(SetMobileAct.this);
		else
			layout = new SetMobileLayout(SetMobileAct.this);
		ScrollView scroll = new ScrollView(this);
		// Stretches the layout to the full viewport height when its content is shorter than the
		// screen.
		scroll.setFillViewport(true);
		scroll.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		scroll.addView((View) layout);
		Theme.getInstance().applySwipeBack(this);
		setContentView(scroll);
	}

	@Override
	public void finish() {
		super.finish();
		// Placed in finish so that every close path, including back and the broadcast receiver,
		// slides out to the right with no enter animation.
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int id;
		id = item.getItemId();
		if (id == android.R.id.home) {
			// onDestroy stops the layout again later, so stopPolling can run twice on this path.
			stopLayout();
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		stopLayout();
		super.onBackPressed();
	}

	private void stopLayout() {
		layout.stopPolling();
	}

}
