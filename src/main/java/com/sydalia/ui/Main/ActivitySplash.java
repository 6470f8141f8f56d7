/*
 * Shows the splash layout, starts and binds the heat service, then opens one of two home screens
 * depending on whether the bound service reports router mode. Navigation waits for both a
 * two-second timer and the first global layout pass, and whichever finishes second calls
 * navigateToHome. The flags layoutReady, pendingNavigation, navigationStarted and destroyed carry
 * this hand-off between the timer and the layout callback. On destroy the service is stopped
 * unless navigation began, and the binding is released.
 */
package com.sydalia.ui.Main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import com.pages.other.activitys.ActivityOriginal;
import com.service.BLHomeHeatService;
import com.service.BaseModel;
import com.service.DeviceStatus;
import com.service.DeviceStatusListener;
import com.service.TrafficInfo;
import com.sydalia.cn.nubia.m3z.R;

import zallaVel.MetroMainAct;

import n2018.activity.home.SHome;
import n2018.model.DeviceStatusModel;
import n2018.util.Logger;
import n2018.util.ScreenInfo;
import n2018.util.ScreenMetrics;

/**
 * 启动界面
 */
public class ActivitySplash extends ActivityOriginal {
	/**
	 * Created in createLayout, so the delayed navigation check runs on the thread that called
	 * createLayout.
	 */
	private Handler handler;

	/**
	 * Set in onDestroy; the timer and the layout callback both check it so that no home screen
	 * opens after the splash has gone.
	 */
	private boolean destroyed;

	/**
	 * Set just before navigateToHome runs; onDestroy reads it to decide whether the service must
	 * keep running for the next screen.
	 */
	boolean navigationStarted;

	boolean layoutReady;

	private Object navigationLock = new Object();
	/**
	 * Set by the timer when layout has not finished yet, so the layout listener performs the
	 * navigation instead.
	 */
	boolean pendingNavigation = false;

	@Override
	protected void onDestroy() {
		destroyed = true;
		// If the splash closes before navigating, the service started in initData is stopped; once
		// navigation starts it is left running for the home screen.
		if (!navigationStarted) {
			stopService(new Intent(this, BLHomeHeatService.class));
		}
		unbindHeatService(null);
		super.onDestroy();
	}

	@Override
	public final void createLayout() {
		// All flags are reset here, before initData posts the timer and before the layout listener
		// can fire.
		ScreenInfo.init(activity);
		destroyed = false;
		navigationStarted = false;
		layoutReady = false;
		pendingNavigation = false;
		handler = new Handler();
		setContentView(R.layout.activity_splash);
		
		// Once bound, a listener with empty handlers is registered under the key "guide_bind";
		// losing the service only shows a toast.
		setOnHomeHeatServerBindListener(new HomeHeatListener() {
			@Override
			public void onHeatServiceBound(BLHomeHeatService service) {
				service.addListener("guide_bind",
						new DeviceStatusListener() {
							@Override
							public void onTrafficUpdate(TrafficInfo info) {
							}

							@Override
							public void onDeviceStatus(DeviceStatus status) {
							}

							@Override
							public void onRouterStatus(DeviceStatusModel model) {
							}
						});
			}

			@Override
			public void onHeatServiceLost() {
				showToastRes(R.string.toast_init_failed);
			}
		});
	}

	@Override
	public final void initData() {
		// Starting the service as well as binding it keeps it alive after this activity unbinds in
		// onDestroy.
		startService(new Intent(this, BLHomeHeatService.class));
		bindHeatService();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!destroyed) {
					// Example: the timer fires at 2000 ms but the first layout has not happened,
					// so pendingNavigation is set and navigation happens later in onGlobalLayout.
					if (!layoutReady) {
						pendingNavigation = true;
					} else {
						if (!navigationStarted) {
							navigationStarted = true;
							synchronized (navigationLock) {
								navigateToHome();
							}
						}
					}
				}
			}
		}, 2000);
	}

	@Override
	public final void listenLayoutChanges() {
		final View decorView = getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			public void onGlobalLayout() {
				// Screen metrics are measured on the first layout, and the listener then removes
				// itself so this runs only once.
				ScreenMetrics.initScreenParams(activity);
				ViewTreeObserver obs = decorView.getViewTreeObserver();
				// API levels above 15 use removeOnGlobalLayoutListener; older ones only have the
				// deprecated removeGlobalOnLayoutListener.
				if (Build.VERSION.SDK_INT > 15) {
					obs.removeOnGlobalLayoutListener(this);
				} else {
					obs.removeGlobalOnLayoutListener(this);
				}
				layoutReady = true;
				if (pendingNavigation && !destroyed) {
					navigationStarted = true;
					synchronized (navigationLock) {
						navigateToHome();
					}
				}
			}
		});
	}

	@Override
	public final void onLayoutChanged() {
	}
	
	//进入首页
	private void navigateToHome() {
		// Stays null when the service is not bound; the chosen screen is then opened without the
		// "home_status" extra.
		BaseModel status = null;
		if (heatService != null) {
			status = heatService.getCurrentStatus();
			Logger.log("检测到的固件版本号=" + heatService.getMode());
		}
		Intent intent;
		// Router mode opens SHome and casts the status to DeviceStatusModel; any other case,
		// including an unbound service, opens MetroMainAct and casts it to DeviceStatus.
		if (heatService != null && heatService.isRouterMode()) {
			intent = new Intent(ActivitySplash.this, SHome.class);
			if (status != null) {
				intent.putExtra("home_status", (DeviceStatusModel) status);
			}
		} else {
			intent = new Intent(ActivitySplash.this, MetroMainAct.class);
			if (status != null) {
				intent.putExtra("home_status", (DeviceStatus) status);
			}
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// The splash finishes right after starting the home screen, and the transition override
		// then replaces the default animation.
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.n2018_page_alpha_keep);
	}
}
