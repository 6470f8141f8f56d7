/*
 * Builds the main screen in code: a Toolbar with a logo and a login/logout button above a
 * MainLayout, plus a bottom popup shown while the device is unreachable. A StatusPoller started in
 * onCreate reports back through the main-thread Handler. markConnected and markDisconnected drive
 * the connection view, and applyLoginState drives the login label, each rejecting results that
 * carry an older sequence. Quick-access taps go through handleQuickAccess, which blocks while
 * disconnected and, when logged out, stores the tap and opens the login dialog so onLoginResult
 * can replay it. The lifecycle methods pause, resume and stop the poller and release the broadcast
 * receiver.
 */
package style2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.session.HttpUtil;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.LoginHost;
import com.sydalia.ui.LogoutThread;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.Main.LeftPage;
import com.sydalia.ui.OccupyView;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.imi.FileAct_Imi;
import com.sydalia.ui.theme.Theme;
import com.sydalia.ui.theme.ThemeUtils;
import com.zennora.set.RouterConfig;

import zallaVel.HandlerHolder;
import zallaVel.LoginDialog;
import zallaVel.QuickAccessLayout.ItemType;
import zallaVel.StatusChecker;

/**
 * Main screen: toolbar with login/logout button, quick-access content and
 * a background poller that keeps the connection and login state current.
 */
@SuppressWarnings({ "deprecation" })
public class Style2Act extends ActionBarActivity implements LoginHost, HandlerHolder {

	/** Strings drawn in the Toolbar login-button slot */
	public static String LOGIN_LABEL = "LOGIN";
	// The button width is measured from this label, so it fits whichever of the two labels is
	// shown.
	public static String LOGOUT_LABEL = "LOGOUT";

	// ── Display scale factors, computed once on first use ────────────────────────
	public static float heightScale = 0.0f;
	// Zero means not yet computed; getHeightScale and getWidthScale fill these once and every
	// later call reuses them.
	public static float widthScale  = 0.0f;
	public static com.sydalia.ui.Anima.AnimationHelper animation = new com.sydalia.ui.Anima.AnimationHelper();

	public static String NOT_CONNECTED_MSG = "Device is not connected.";

	// ── State ────────────────────────────────────────────────────────────────────
	MainLayout mainLayout;        // all visual content
	RoundBtn loginButton;         // login/logout in the Toolbar
	LoginDialog popupMenu;        // login dialog popup
	Handler handler;              // posts UI work onto the main thread
	StatusPoller statusPoller;    // background thread that polls the router
	BroadcastReceiver networkReceiver; // listens for network/auth events

	// Sequence of the last applied login result, separate from the connection sequence in
	// lastCommandTime.
	long     lastStatusTime     = 0;         // ignore stale status responses
	long     lastCommandTime    = 0;         // newer connection update wins over older ones
	long     lastToastTime      = System.currentTimeMillis() - 2001L;
	boolean  connected          = false;     // true while the device answers
	String   currentNetwork     = null;      // wifi BSSID of current network
	int      sdMode             = -1;
	// Reset to 255 by markDisconnected; the Connection slot does nothing unless the value is 0 or
	// 1.
	int      dialMode           = 255;       // 0=auto, 1=manual, 255=unknown
	// Starts at 255, which is neither 0 nor 1, so the first setLoginLabel call always sets the
	// text and isLoggedIn starts false.
	int      loginState         = 255;
	// Quick-access slot to replay after a successful login; reset to None once replayed.
	int      pendingAction      = ItemType.None.ordinal();
	private PopupWindow statusPopup;

	// ── onCreate ─────────────────────────────────────────────────────────────────

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Computed before any sizing below, since the logo, button and text sizes all multiply by
		// these scales.
		getWidthScale(this);
		getHeightScale(this);
		// Baseline BSSID that the connectivity receiver compares against to detect a network
		// change.
		currentNetwork = UiUtils.getWifiBssid(this);
		((App) getApplicationContext()).setCurrentActivity(this);
		App.releaseResources();
		// Created on the main thread, so runnables posted by StatusPoller execute there.
		handler = new Handler();

		DisplayMetrics dm = getResources().getDisplayMetrics();

		// Root layout
		LinearLayout outer = new LinearLayout(this);
		outer.setOrientation(LinearLayout.VERTICAL);

		// Toolbar with logo + login/logout button
		Toolbar bar = new Toolbar(this);

		int logoH = UiUtils.dpToPx(this, 32 * getHeightScale(this));
		// Width keeps the image's 542:192 ratio; multiplying before dividing keeps integer
		// precision, e.g. logoH 96 gives 96*542/192 = 271 px.
		Drawable logo = UiUtils.loadAssetDrawableScaled(this, "res/mts/mts_logo.png", logoH * 542 / 192, logoH);
		bar.setLogo(logo);
		bar.setTitle("");

		loginButton = new RoundBtn(this, MainLayout.normalColor, MainLayout.pressedColor,
				MainLayout.normalColor, (int)(UiUtils.dpToPx(this, 6) * getHeightScale(this)));
		loginButton.setTextColor(Color.WHITE);
		loginButton.setTextSize(15 * getHeightScale(this));
		loginButton.setTypeface(ThemeUtils.getTypeface(this));
		loginButton.setText(LOGIN_LABEL);
		int btnPadTop = UiUtils.dpToPx(this, 7);
		int btnPadSide = UiUtils.dpToPx(this, 15);
		loginButton.setPadding(btnPadSide, btnPadTop, btnPadSide, btnPadTop);

		// Spacer at the right edge of the toolbar
		OccupyView offView = new OccupyView(this, dm.widthPixels / 40, 1);
		Toolbar.LayoutParams offParams = new Toolbar.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		offParams.gravity = Gravity.RIGHT;
		offView.setLayoutParams(offParams);
		bar.addView(offView);

		// Exact pixel math: measure text width + known padding, set button width explicitly.
		int desiredTextPx = (int) (15 * getHeightScale(this));
		// Measured on the longer LOGOUT label plus one extra character, so switching labels never
		// needs a wider button.
		int loginLabelWidth  = measureTextWidth(LOGOUT_LABEL + "-", desiredTextPx);
		int loginButtonWidth = loginLabelWidth + btnPadSide * 2;
		Toolbar.LayoutParams loginButtonParams = new Toolbar.LayoutParams(
				loginButtonWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		loginButtonParams.gravity = Gravity.RIGHT;
		loginButton.setLayoutParams(loginButtonParams);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) { loginOrLogout(); }
		});
		bar.addView(loginButton);

		setSupportActionBar(bar);
		outer.addView(bar);

		// Main content
		mainLayout = new MainLayout(this);
		outer.addView(mainLayout);
		gloSetBg(outer);

		setContentView(outer);

		// Apply initial connection state from intent extra
		boolean initConnected = getIntent().getBooleanExtra("CON", false);
		connected = initConnected;
		// updateLoginView returns without effect until mainLayout has a positive width.
		updateLoginView(initConnected);

		// Network change + auth-expired broadcasts
		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		networkFilter.setPriority(1000);
		IntentFilter authFilter = new IntentFilter();
		authFilter.addAction("com.sydalia.webserver.auth.lost");
		authFilter.setPriority(1000);
		// One receiver serves both filters; onReceive tells them apart by action.
		if (networkReceiver == null) {
			networkReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					// An auth-lost event is re-sent under a separate child action and shown as a
					// toast.
					if (intent.getAction().equals("com.sydalia.webserver.auth.lost")) {
						Intent child = new Intent();
						child.setAction("com.sydalia.webserver.auth.lost.child");
						sendBroadcast(child);
						Toast.makeText(Style2Act.this, R.string.auth_lost, Toast.LENGTH_SHORT).show();
					} else {
						boolean networkChanged = false;
						// Keep the device address updated
						String homepage = UiUtils.getGatewayIp(Style2Act.this);
						// Refreshes the device address from the gateway on every connectivity
						// event, even when the network is unchanged.
						if (homepage != null) DeviceConfig.setIpAddress(homepage);
						// Check if BSSID changed
						String bssid = UiUtils.getWifiBssid(Style2Act.this);
						// Counts as a change when wifi is lost, first gained, or switched to
						// another BSSID; identical values, or null both times, do not.
						if (bssid == null) {
							if (currentNetwork != null) {
								currentNetwork = bssid;
								networkChanged = true;
							}
						} else if (currentNetwork == null) {
							currentNetwork = bssid;
							networkChanged = true;
						} else if (!bssid.equals(currentNetwork)) {
							currentNetwork = bssid;
							networkChanged = true;
						}
						if (networkChanged) {
							Intent child = new Intent();
							child.setAction("com.sydalia.network.change");
							sendBroadcast(child);
							currentNetwork = bssid;
							Toast.makeText(Style2Act.this, "Network changed", Toast.LENGTH_SHORT).show();
						}
						SystemClock.uptimeMillis();
						long lastCheck = StatusChecker.lastCheckTime;
					}
				}
			};
		}
		// The same receiver is registered under two filters; the single unregisterReceiver in
		// onDestroy removes both.
		registerReceiver(networkReceiver, networkFilter);
		registerReceiver(networkReceiver, authFilter);

		// Login dialog
		popupMenu = new LoginDialog(this);
		popupMenu.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override public void onShow(DialogInterface dialog) {
				// Reloads the login view each time the dialog appears.
				popupMenu.loginView.refresh();
			}
		});

		// Start background status poller
		statusPoller = new StatusPoller(this);
		// Runs until onDestroy interrupts it; onStop and onResume pause and resume it.
		statusPoller.start();

		// Restore login state if router is already logged in
		if (initConnected && RouterConfig.isValidResponse(RouterConfig.reservedR)) {
			mainLayout.setAlphaLevel(1);
			setLoginLabel(1);
		}
	}

	// ── Connect / Disconnect ──────────────────────────────────────────────────────

	public final void toggleConnection() {
		// Re-applies the current state with a sequence one past the last accepted one, so the mark
		// call is never rejected as stale.
		if (connected) markConnected(lastCommandTime + 1);
		else markDisconnected(lastCommandTime + 1);
	}

	/** POSTs conn.xml to connect or disconnect from the router. */
	private void sendConnectCommand(boolean connect) {
		final boolean doConnect = connect;
		new Thread(new Runnable() {
			@Override public void run() {
				String serverUri = MainActivity.getServerUrl();
				// Connecting sends conn=0 and disconnecting sends conn=1.
				String connValue = doConnect ? "0" : "1";
				String body = "conn=" + connValue;
				// Runs on a new thread per call; the response is not passed to the UI from here.
				HttpUtil.HttpResult result = HttpUtil.httpPost(
						serverUri + "conn.xml", body);
				if (result.statusCode == 0) {
					String resp = result.body;
				}
			}
		}).start();
	}

	// ── Quick-access slot dispatcher ──────────────────────────────────────────────

	/**
	 * Called when the user taps a quick-access slot.
	 * Handles login gate, mode switching, and navigation.
	 */
	public final void handleQuickAccess(int which) {
		// Every slot except the no-op ones checks rejectIfDisconnected first. Logged-out taps on
		// gated slots store pendingAction and open the login dialog.
		if (which == ItemType.Loginout.ordinal()) {
			if (rejectIfDisconnected()) return;
			loginOrLogout();

		} else if (which == ItemType.Status.ordinal()) {
			if (rejectIfDisconnected()) return;
			if (isLoggedIn()) {
				Theme.setActionBarTitle("style2.StatisLayout6600", this);
			} else {
				pendingAction = which;
				popupMenu.show();
			}

		} else if (which == ItemType.sms.ordinal()) {
			if (rejectIfDisconnected()) return;
			if (isLoggedIn()) {
				Theme.setActionBarTitle("style2.NotifactionLayout", this);
			} else {
				pendingAction = ItemType.sms.ordinal();
				popupMenu.show();
			}

		} else if (which == ItemType.Connection.ordinal()) {
			if (rejectIfDisconnected()) return;
			if (isLoggedIn()) {
				// In auto mode (0) the user is asked, and confirming re-enters this method with
				// the network_setting slot. Manual mode (1) toggles the connection. The unknown
				// value 255 does nothing.
				if (dialMode == 0) {
					new AlertDialog.Builder(this)
						.setMessage("The mode of dialing is auto.Do you want to change it? ")
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								handleQuickAccess(ItemType.network_setting.ordinal());
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {}
						})
						.create().show();
				} else if (dialMode == 1) {
					// A visible speed layout is taken to mean connected, so the tap disconnects;
					// otherwise it connects.
					if (mainLayout.isSpeedLayoutVisible()) {
						sendConnectCommand(false);
					} else {
						sendConnectCommand(true);
					}
				}
			} else {
				pendingAction = ItemType.Connection.ordinal();
				popupMenu.show();
			}

		} else if (which == ItemType.network_setting.ordinal()) {
			if (rejectIfDisconnected()) return;
			if (isLoggedIn()) {
				Theme.setActionBarTitle("style2.SettingNetworkLayout", this);
			} else {
				pendingAction = ItemType.network_setting.ordinal();
				popupMenu.show();
			}

		} else if (which == ItemType.wifi_disk.ordinal()) {
			if (rejectIfDisconnected()) return;
			boolean blocked = false;
			// sdMode 0 shows a no-card toast and 2 shows a dialog. Any other value, including the
			// initial -1, lets the file browser open.
			if (sdMode == 0) {
				Toast.makeText(this, R.string.camera_upload_sd_not_exist, Toast.LENGTH_SHORT).show();
				blocked = true;
			}
			if (!blocked && sdMode == 2) {
				new AlertDialog.Builder(this)
					.setMessage(R.string.sd_mode_need_swich_from_local)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {}
					})
					.create().show();
				blocked = true;
			}
			if (!blocked) {
				if (isLoggedIn()) {
					// Points the server URL at the device's IP before the file activity starts.
					MainActivity.setServerUrl("http://" + DeviceConfig.getIpAddress() + "/");
					Intent fileAct = new Intent(this, FileAct_Imi.class);
					fileAct.putExtra(FileAct_Imi.MODE_KEY, (byte) 1);
					startActivity(fileAct);
				} else {
					pendingAction = ItemType.wifi_disk.ordinal();
					popupMenu.show();
				}
			}

		} else if (which == ItemType.setting.ordinal()) {
			if (rejectIfDisconnected()) return;
			if (isLoggedIn()) {
				Theme.setActionBarTitle("style2.SettingViewLayout", this);
			} else {
				pendingAction = which;
				popupMenu.show();
			}

		} else if (which == ItemType.more.ordinal()) {
			// nothing

		} else if (which == ItemType.advance_setting.ordinal()) {
			// nothing

		} else if (which == ItemType.quick_setting.ordinal()) {
			// nothing

		} else if (which == ItemType.wifi_camera.ordinal()) {
			// nothing

		} else if (which == ItemType.internet_camera.ordinal()) {
			// nothing

		} else if (which == ItemType.http_share.ordinal()) {
			// nothing
		}
	}

	// ── HandlerHolder ────────────────────────────────────────────────────────────

	@Override
	public final Handler getHandler() {
		return handler;
	}

	// ── Login / Logout ───────────────────────────────────────────────────────────

	public final void loginOrLogout() {
		if (rejectIfDisconnected()) return;
		if (isLoggedIn()) {
			// Logged-in taps start a logout; otherwise the login dialog opens without setting
			// pendingAction, so nothing is replayed afterwards.
			new LogoutThread(this).start();
		} else {
			popupMenu.show();
		}
	}

	/** Returns true and shows a toast if disconnected; returns false if connected. */
	private boolean rejectIfDisconnected() {
		if (connected) return false;
		Toast.makeText(this, "Device is not connected", Toast.LENGTH_SHORT).show();
		return true;
	}

	// ── Connection state ──────────────────────────────────────────────────────────

	public final void markConnected(long seq) {
		// Strict comparison: a result with the same sequence is still applied. After seq 6000, a
		// late post carrying 5000 is dropped.
		if (lastCommandTime > seq) return;  // stale result — newer update already arrived
		lastCommandTime = seq;
		// Only a change from disconnected to connected touches the view, so repeated connected
		// polls cost nothing.
		if (!connected) {
			connected = true;
			updateLoginView(true);
		}
	}

	// Unlike markConnected, every accepted disconnect re-applies the view and clears state, even
	// when already disconnected.
	public final void markDisconnected(long seq) {
		if (lastCommandTime > seq) return;  // stale result — newer update already arrived
		connected = false;
		dialMode = 255;
		lastCommandTime = seq;
		// Clearing the stored login value makes the next successful poll see a change and post
		// applyLoginState again.
		RouterConfig.reservedR = null;
		// Closes the login dialog, since login cannot proceed while disconnected.
		popupMenu.dismiss();
		updateLoginView(false);
	}

	/**
	 * Show/hide the "not connected" status bar and toggle the speed layout.
	 */
	private void updateLoginView(boolean connected) {
		// The parameter shadows the field; this method only changes views and never the connected
		// flag.
		if (mainLayout == null || mainLayout.getWidth() <= 0) return;

		// The popup is built once and reused; it spans the full screen width and is 40 dp times
		// the height scale tall.
		if (statusPopup == null) {
			TextView msgView = new TextView(this);
			msgView.setGravity(Gravity.CENTER);
			msgView.setTypeface(ThemeUtils.getTypeface(this));
			msgView.setTextSize(12 * getHeightScale(this));
			msgView.setTextColor(Color.WHITE);
			msgView.setBackgroundColor(-6920858);
			msgView.setText("Device is not connected");
			UiUtils.applyMatchParentParams(msgView);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			statusPopup = new PopupWindow(msgView, dm.widthPixels,
				(int)(UiUtils.dpToPx(this, 40) * getHeightScale(this)));
			android.graphics.drawable.ColorDrawable bg =
				new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT);
			statusPopup.setBackgroundDrawable(bg);
			statusPopup.setOutsideTouchable(false);
			UiUtils.setPopupTouchModal(statusPopup, true);
			statusPopup.setAnimationStyle(R.style.slideBottomInWindowAnim);
		}

		if (connected) {
			if (statusPopup.isShowing()) statusPopup.dismiss();
			loginButton.setVisibility(View.VISIBLE);
			mainLayout.showSpeedLayout();
		} else {
			// Shown at the bottom of mainLayout; the login button hides while disconnected and the
			// main content resets.
			statusPopup.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
			statusPopup.update();
			loginButton.setVisibility(View.GONE);
			mainLayout.resetDisplay();
		}
	}

	// ── Lifecycle ─────────────────────────────────────────────────────────────────

	@Override
	public void onStop() {
		super.onStop();
		statusPoller.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// notify with no waiting thread has no effect, so calling this when the poller is not
		// paused is harmless.
		if (statusPoller != null) statusPoller.resumePolling();
	}

	@Override
	protected void onDestroy() {
		((App) getApplicationContext()).setCurrentActivity((Activity) null);
		App.prepareResources();
		// The interrupt makes the loop exit at its next check; resumePolling then clears the pause
		// and wakes the thread if it is waiting on the lock.
		statusPoller.interrupt();
		statusPoller.resumePolling();
		if (networkReceiver != null) unregisterReceiver(networkReceiver);
		super.onDestroy();
	}

	// ── Width / Height scale ──────────────────────────────────────────────────────

	public static float getHeightScale(Context ctx) {
		if (heightScale == 0.0f) {
			int px = ctx.getResources().getDisplayMetrics().heightPixels;
			// Screen height in dp divided by 569, e.g. 640 dp gives about 1.125.
			heightScale = UiUtils.pxToDp(ctx, px) / 569.0f;
		}
		return heightScale;
	}

	public static float getWidthScale(Context ctx) {
		if (widthScale == 0.0f) {
			int px = ctx.getResources().getDisplayMetrics().widthPixels;
			// Screen width in dp divided by 320, e.g. 360 dp gives 1.125.
			widthScale = UiUtils.pxToDp(ctx, px) / 320.0f;
		}
		return widthScale;
	}

	@SuppressWarnings("deprecation")
	public static void gloSetBg(View root) {
		Context ctx = root.getContext();
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		// Background size is capped at 480x800
		int targetW = dm.widthPixels  < 480 ? dm.widthPixels  : 480;
		int targetH = dm.heightPixels < 800 ? dm.heightPixels : 800;
		android.graphics.drawable.Drawable bg =
				UiUtils.loadAssetDrawableSized(ctx, "res/mts/bk2.png", targetW, targetH);
		UiUtils.setBackgroundCompat(root, bg);
	}

	// ── Internal helpers ──────────────────────────────────────────────────────────

	/** Update the Toolbar login button between LOGIN and LOGOUT. */
	private void setLoginLabel(int newState) {
		// No-op when unchanged; any non-zero state shows the logout label.
		if (loginState == newState) return;
		if (newState != 0) {
			loginButton.setText(LOGOUT_LABEL);
		} else {
			loginButton.setText(LOGIN_LABEL);
		}
		loginState = newState;
	}

	/** True when the login state is "logged in". */
	private boolean isLoggedIn() {
		return loginState == 1;
	}

	/** Called by StatusPoller with the raw reservedR value from the router. */
	public final void applyLoginState(String reservedR, long seq) {
		// Uses its own sequence field, so connection updates and login updates do not discard each
		// other.
		if (lastStatusTime > seq) return;   // stale poll result — discard
		lastStatusTime = seq;

		// An invalid login value dims the content (alpha level 0) and shows LOGIN; a valid one
		// restores level 1 and shows LOGOUT.
		if (!RouterConfig.isValidResponse(reservedR)) {
			mainLayout.setAlphaLevel(0);
			setLoginLabel(0);
		} else {
			mainLayout.setAlphaLevel(1);
			setLoginLabel(1);
		}
	}

	@Override
	public final void onLoginResult(boolean success, String msg) {
		if (success) {
			Toast.makeText(this, getResources().getString(R.string.w_loggedin), Toast.LENGTH_SHORT).show();
			mainLayout.setAlphaLevel(1);
			// Must run before the replay, because handleQuickAccess reads isLoggedIn from
			// loginState.
			setLoginLabel(1);
			handleQuickAccess(pendingAction);
			pendingAction = ItemType.None.ordinal();
		} else {
			mainLayout.setAlphaLevel(0);
			setLoginLabel(0);
			// Compares by reference, so only that exact String object, not an equal copy, shows
			// the logout toast.
			if (msg == LeftPage.judgeOnOffKey) {
				Toast.makeText(this, "Log out successfully", Toast.LENGTH_SHORT).show();
			}
		}
		// The dialog receives every result, success or failure, after the screen state is updated.
		popupMenu.handleResult(success, msg);
	}

	@Override
	public final Context getContext() {
		return this;
	}

	/** Parse dialMode inline and forward all params to MainLayout. */
	public final void updateStatus(String mode, String apStatus, String rate, String time,
			String time2, String usrcnt, String sdmode, String netStatus)
	{
		// Only the first argument is parsed, as the dial mode. A null or non-numeric value keeps
		// the previous dialMode, and all eight values still go to MainLayout unchanged.
		if (mode != null) {
			try {
				dialMode = Integer.valueOf(mode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mainLayout.updateDevice(mode, apStatus, rate, time, time2, usrcnt, sdmode, netStatus);
	}

	public final void updateStatusTexts(String onex, String evdo, String mode) {
		mainLayout.updateSignal(onex, evdo, mode);
	}

	public final void updateNetStatus(String netStatus) {
		mainLayout.updateNotifications(netStatus);
	}

	// Null leaves the mode unchanged; "0" and "2" map to themselves and anything else to 1.
	public final void setSdMode(String sdmode) {
		if (sdmode == null) return;
		if (sdmode.equals("0"))      sdMode = 0;
		else if (sdmode.equals("2")) sdMode = 2;
		else                         sdMode = 1;
	}

	private int measureTextWidth(String text, float textPx) {
		android.graphics.Typeface face = ThemeUtils.getTypeface(this);
		android.graphics.Paint p = new android.graphics.Paint();
		p.setTypeface(face);
		p.setTextSize(UiUtils.spToPx(this, textPx));
		// The float width is truncated, so one pixel is added; for example 83.4 becomes 84.
		return (int) p.measureText(text) + 1;
	}

}
