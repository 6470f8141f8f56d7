/*
 * Shows and controls the router's Wi-Fi extender: a switch turns it on or off, a panel shows the
 * connected network, and a list shows scanned networks. The constructor builds the views, then on
 * a background thread posts the login request and loads extenderStatus, which later steps read and
 * which the scan task and the setting calls both update. While the panel is shown, a Timer scans
 * every 20 seconds and pushes results into the adapter through the UI thread; hiding the panel or
 * tapping an entry stops it. setWifi and setAndChangeWifi read the entry at the index stored by
 * the tap handler and send it to the router.
 */
package com.page.view.wifiextender;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.ielse.view.BLSwitchView;
import ch.ielse.view.SwitchView;

import com.page.view.OpResult;
import com.page.view.Page;
import com.widget.util.router.RequestParams;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import com.service.ProfileEntry;
import com.service.ProfileInfo;
import com.service.WifiExtenderInfo;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.Main.Reloadable;
import com.widget.dialog.WaitingDialog;
import com.widget.status.WdgWaitView;
import com.widget.view.BLHook;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import n2018.util.Logger;

public class PageExtender extends Page implements Reloadable {
	/**
	 * Per-page state shared by the UI thread and the worker threads; status holds 0 while
	 * connecting and 0x11 once showWifi has switched the status icon on.
	 */
	final class PageState {
		int status;
		String connectedSsid;

		boolean connecting = false;

		String lastSsid = null;
		String password = null;
		int securityType = 0;
		int encryptType = 0;

		/**
		 * Adapter position of the last tapped entry; setWifi and setAndChangeWifi read the entry
		 * at this position, so the list must not change between the tap and those calls.
		 */
		int selectedIndex;
	}

	final class LoadFlag {
		boolean success;
	}

	PageState state = new PageState();
	LoadFlag loadFlag = new LoadFlag();

	BLSwitchView switchView;
	ViewGroup connectedPanel;
	ViewGroup listPanel;
	TextView ssidView;

	WifilistAdapter adapter;

	public PageExtender(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.page_extender, this, false);
		((View) scrollContent.getParent()).setVisibility(GONE);
		bottomContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		bottomContainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// Views are found by child position, so the layout must keep this order: the switch is the
		// second child of vgWifiExtender, and scrollPanel holds the connected panel first and the
		// list panel second.
		switchView = (BLSwitchView) ((ViewGroup) view.findViewById(R.id.vgWifiExtender)).getChildAt(1);
		ViewGroup scrollPanel = (ViewGroup) view.findViewById(R.id.contentEnableWifiExtender);
		connectedPanel = (ViewGroup) scrollPanel.getChildAt(0);
		listPanel = (ViewGroup) scrollPanel.getChildAt(1);
		ssidView = (TextView) ((ViewGroup) ((ViewGroup) connectedPanel.getChildAt(1)).getChildAt(1)).getChildAt(0);

		// The list is appended after the two existing children, so the index lookups above stay
		// valid.
		RecyclerView wifilist = new RecyclerView(context);
		scrollPanel.addView(wifilist);

		// initialize adapter
		adapter = new WifilistAdapter(context);

		wifilist.setLayoutManager(new LinearLayoutManager(getContext()));
		wifilist.setHasFixedSize(true);
		wifilist.setItemAnimator(new DefaultItemAnimator());
		wifilist.setAdapter(adapter);

		adapter.setOnItemClickListener(new WifilistAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				Logger.debug("点击了第" + position + "项");
				state.selectedIndex = position;
				// Stops the 20-second scan so the adapter is not replaced before the entry at
				// selectedIndex is read back.
				stopRefresh();
				ProfileEntry entry = adapter.getItem(position);

				Activity activity = (Activity) context;
				Intent intent = new Intent();
				intent.putExtra("wifi_name", entry.name);
				if (!TextUtils.isEmpty(entry.note))
					intent.putExtra("wifi_security", entry.note);
				intent.setClass(activity, CommonActivity.class);
				intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_WifiExtender_Append.ordinal());
				activity.startActivityForResult(intent, 206);
				activity.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
			}
		});

		connectedPanel.setVisibility(GONE);
		scrollPanel.setVisibility(INVISIBLE);

		// The a() callback only marks the state as connecting and shows the panel; the b()
		// callback clears that flag, hides the panel and sends the new setting to the router on a
		// worker thread behind a waiting dialog.
		switchView.setOnStateChangedListener(new SwitchView.a() {

			@Override
			public final void a() {
				state.connecting = true;
				switchView.a(true);
				showConnectedPanel();
			}

			@Override
			public final void b() {
				state.connecting = false;
				hideConnectedPanel();
				WaitingDialog.showWaiting(context).show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Each request to the router is preceded by a post to login_reset.xml.
						RouterClient.requestPost("wxml/login_reset.xml", null, null);

						// Captured before the request so the UI step below acts on the same values
						// that were sent.
						final boolean connecting = state.connecting;
						final String ssid = ssidView.getText().toString();

						// A fresh OpResult per attempt; success is only set when the response has
						// code 200 and parses as an auth result.
						actions = new OpResult();
						{
							// The loop body runs once, since it ends with break.
							connecting_try: while (true) {
								RouterClient.requestSetExtender(RequestParams.wifiSettingParams(connecting, ssid, extenderStatus.securityMode), new ResponseCallback() {
									@Override
									public void onResponse(int code, String responseString) {
										if (code == 200) {
											if (XmlResponseParser.isAuthResult(responseString)) {
												actions.success = true;
												// A successful request with connecting false also
												// forgets the connected SSID, so later scans no
												// longer filter it out of the list.
												if (!connecting) {
													state.connectedSsid = null;
												}
											}
										}
									}
								});
								break connecting_try;
							}

						}

						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (actions.success) {
									if (connecting) {
										switchView.a(true);
									} else {
										switchView.a(false);
										connectedPanel.setVisibility(GONE);
									}
								} else {
									// On failure, the switch's own a() value is passed back to it.
									switchView.a(switchView.a());

								}
							}
						});

						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								WaitingDialog.dismissWaiting();
							}
						});
					}
				}).start();
			}
		});

		// Initial load. If parsing gives no status, the method dismisses the waiting dialog and
		// returns.
		WaitingDialog.showWaiting(context).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				/** 登录 */
				RouterClient.requestPost("wxml/login_reset.xml", null, null);
				// Runs once; loadFlag.success is reset here, but the result is taken from
				// extenderStatus, which is only assigned on a 200 response.
				while (true) {
					loadFlag.success = false;
					RouterClient.requestMarkSetExtender(new ResponseCallback() {
						@Override
						public void onResponse(int code, String responseString) {
							if (code == 200) {
								extenderStatus = XmlResponseParser.parseWifiState(responseString);
							}
						}
					});
					break;
				}

				if (extenderStatus == null) {
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							WaitingDialog.dismissWaiting();
						}
					});
					return;
				}

				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (extenderStatus != null) {
							switchView.a(extenderStatus.enabled);
							if (extenderStatus.enabled)
								showConnectedPanel();
							else
								hideConnectedPanel();
							ssidView.setText(extenderStatus.ssid);

						}

						Logger.info("加载完成");
						// initViews is also called by showConnectedPanel above; its refreshTimer
						// check makes this second call do nothing.
						if (extenderStatus.enabled)
							initViews();
						WaitingDialog.dismissWaiting();
					}
				});
			}
		}).start();
	}

	@Override
	public View[] getIgnore() {
		return null;
	}

	@Override
	public EditText[] getEdts() {
		return null;
	}

	@Override
	public final void refresh() {
		stopRefresh();
	}

	/**
	 * Starts the periodic scan, then fades in the parent of the connected panel from 0.2 to full
	 * alpha over 200 ms.
	 */
	final void showConnectedPanel() {
		initViews();

		final View panel = (View) connectedPanel.getParent();
		panel.setVisibility(VISIBLE);
		panel.startAnimation(getAlphaInAnim());
	}

	final void hideConnectedPanel() {
		// Stopping the scan first keeps the hidden list from being updated; the panel fades from
		// full to 0.2 alpha over 250 ms and only then becomes INVISIBLE.
		stopRefresh();

		final View panel = (View) connectedPanel.getParent();

		Animation.AnimationListener listener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				panel.setVisibility(INVISIBLE);
			}
		};

		AlphaAnimation anim = new AlphaAnimation(1, 0.2f);
		anim.setDuration(250);
		anim.setAnimationListener(listener);// 设置动画的监听器
		panel.startAnimation(anim);
	}

	/**
	 * Puts the status area into its waiting form: spinner shown, icon hidden, and status reset to
	 * 0 so that the next showWifi call switches the icon back.
	 */
	private void showConnecting() {
		ViewGroup statusView = (ViewGroup) ((ViewGroup) connectedPanel.getChildAt(1)).getChildAt(0);

		WdgWaitView waitView = (WdgWaitView) statusView.getChildAt(0);
		BLHook iconView = (BLHook) statusView.getChildAt(1);

		iconView.setVisibility(INVISIBLE);
		state.status = 0;

		waitView.setVisibility(VISIBLE);

		waitView.startAnimation();

		showPanelIfHidden();
	}

	public void showWifi(WifiExtenderInfo ssid) {
		if (ssid != null) {
			// Only acts when XmlResponseParser reports the extender as connected; otherwise
			// nothing changes.
			if (ssid != null && XmlResponseParser.isExtenderConnected(ssid)) {
				String name = ssid.ssid;
				String security = ssid.keyMgmt;

				ViewGroup profileView = (ViewGroup) ((ViewGroup) connectedPanel.getChildAt(1)).getChildAt(1);

				TextView nameView = (TextView) profileView.getChildAt(0);
				TextView securityView = (TextView) profileView.getChildAt(1);

				nameView.setText(name);
				securityView.setText(security);

				// The 0x11 guard makes repeated calls update the texts but swap the spinner for
				// the icon only once after each showConnecting.
				if (state.status != 0x11) {
					state.status = 0x11;
					ViewGroup statusView = (ViewGroup) ((ViewGroup) connectedPanel.getChildAt(1)).getChildAt(0);

					WdgWaitView waitView = (WdgWaitView) statusView.getChildAt(0);
					BLHook iconView = (BLHook) statusView.getChildAt(1);

					waitView.setVisibility(INVISIBLE);
					waitView.stopAnimation();

					iconView.setVisibility(VISIBLE);

					showPanelIfHidden();
				}
				// Remembered so later scans drop this network, and removed from the adapter right
				// away.
				state.connectedSsid = ssid.ssid;

				adapter.removeByName(ssid.ssid);
			}
		}

	}

	private void showPanelIfHidden() {
		// isShown is false while the panel or any ancestor is not visible, so the fade-in runs
		// only when the panel is not already on screen.
		if (!connectedPanel.isShown()) {
			connectedPanel.setVisibility(View.VISIBLE);
			connectedPanel.startAnimation(getAlphaInAnim());
		}
	}

	private Animation getAlphaInAnim() {
		AlphaAnimation alpha = new AlphaAnimation(0.2f, 1);
		alpha.setDuration(200);
		return alpha;
	}

	// Drops every later entry whose name repeats an earlier one.
	private static void removeSameEntry(ArrayList<ProfileEntry> list) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			String name = list.get(i).name;
			int next = i + 1;
			// next only advances when nothing was removed, since removal shifts the following
			// entry into the same index; for names A, B, A, A the list ends as A, B.
			while (next < size) {
				if (name.equals(list.get(next).name)) {
					list.remove(next);
					size--;
					continue;
				}
				next++;
			}
		}
	}

	public final void initViews() {
		// Only one scan timer exists at a time; stopRefresh sets it back to null so a later call
		// can start a new one.
		if (refreshTimer == null) {
			refreshTask = new TimerTask() {
				@Override
				public void run() {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							WdgWaitView waitView = (WdgWaitView) listPanel.getChildAt(1);
							waitView.setVisibility(VISIBLE);
							waitView.startAnimation();
						}
					});

					// When extenderStatus already holds profiles, the list is replaced once after
					// all pages; when it is empty, it is replaced after each page so entries show
					// up sooner.
					final boolean isFirstScan = extenderStatus.profiles.size() > 0;
					final ArrayList<ProfileEntry> profiles = new ArrayList<ProfileEntry>();
					int pageCount = 1;
					// pageCount starts at 1 and is raised after the first successful page, so a
					// failed first page ends the scan after one request.
					for (int page = 0; page < pageCount; page++) {
						final int pageNumber = page + 1;
						actions = new OpResult();

						{
							// The first page is requested with flag true and page index 0, later
							// pages with false and their index.
							final boolean ransomOrNot = page == 0;
							final int pageSat = page;
							RouterClient.requestWifiSurvey(RequestParams.scanPageParams(ransomOrNot, pageSat), new ResponseCallback() {
								@Override
								public void onResponse(int code, String responseString) {
									if (code == 200) {
										ProfileInfo resultProfile = XmlResponseParser.parseWifiScan(responseString);
										if (state.connectedSsid != null) {
											// i only advances when nothing was removed, so
											// consecutive entries with the connected SSID are all
											// dropped.
											for (int i = 0, size = resultProfile.profiles.size(); i < size;) {
												if (resultProfile.profiles.get(i).name.equals(state.connectedSsid)) {
													resultProfile.profiles.remove(i);
													size--;
												} else {
													i++;
												}
											}
										}

										extenderStatus.channel = resultProfile.channel;
										extenderStatus.maxUsers = resultProfile.maxUsers;

										profiles.addAll(resultProfile.profiles);
										// Deduplicated after each page, so a name that appears on
										// two pages is kept once.
										removeSameEntry(profiles);
										actions.success = true;
									}
								}
							});
						}

						if (actions.success) {
							// the survey returns five entries per page
							if (pageCount == 1) {
								// For example, maxUsers 12 gives 12 / 5 = 2 with a remainder of 2,
								// so 3 pages are fetched.
								pageCount = extenderStatus.maxUsers / 5;
								if (extenderStatus.maxUsers % 5 > 0) {
									++pageCount;
								}
							}

							final int finalPageCount = pageCount;
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {

									// The spinner stops only when the last page is applied; with 3
									// pages that is pageNumber 3.
									if (pageNumber == finalPageCount) {
										WdgWaitView waitView = (WdgWaitView) listPanel.getChildAt(1);
										waitView.stopAnimation();
										waitView.setVisibility(INVISIBLE);
									}
									if (!isFirstScan) {
										extenderStatus.profiles.clear();
										if (profiles.size() > 0) {
											extenderStatus.profiles.addAll(profiles);
										}
										adapter.updateData(extenderStatus);

									}

								}
							});
						}
					}

					if (isFirstScan) {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {

								WdgWaitView waitView = (WdgWaitView) listPanel.getChildAt(1);
								waitView.stopAnimation();
								waitView.setVisibility(INVISIBLE);
								extenderStatus.profiles.clear();
								if (profiles.size() > 0) {
									extenderStatus.profiles.addAll(profiles);
								}
								adapter.updateData(extenderStatus);
							}
						});
					}

				}
			};
			refreshTimer = new Timer();
			// The first run is immediate, then one every 20 seconds on the Timer's own thread;
			// view work goes through runOnUiThread.
			refreshTimer.schedule(refreshTask, 0, 20 * 1000);// 此处设置定时器的间隔时间
		}
	}

	private Timer refreshTimer;// 刷新定时器

	private TimerTask refreshTask;// 刷新任务

	ProfileInfo extenderStatus;

	/**
	 * Cancels the task and drops both references, which lets initViews create a fresh timer.
	 */
	public final void stopRefresh() {
		if (refreshTimer != null) {
			refreshTask.cancel();
			refreshTimer = null;
			refreshTask = null;
		}
	}

	/**
	 * Sends the selected entry with the given password as the extender setting and clears
	 * lastSsid; ssidView is set first because the worker thread reads the SSID back from it.
	 */
	public void setWifi(String securityPassword) {
		showConnecting();

		ProfileEntry entry = adapter.getItem(state.selectedIndex);
		ssidView.setText(entry.name);
		extenderStatus.securityMode = securityPassword;
		state.lastSsid = null;

		new Thread(new Runnable() {
			@Override
			public void run() {
				RouterClient.requestPost("wxml/login_reset.xml", null, null);

				final boolean connecting = state.connecting;
				final String ssid = ssidView.getText().toString();

				actions = new OpResult();
				{
					connecting_try: while (true) {
						RouterClient.requestSetExtender(RequestParams.wifiSettingParams(connecting, ssid, extenderStatus.securityMode), new ResponseCallback() {
							@Override
							public void onResponse(int code, String responseString) {
								if (code == 200) {
									if (XmlResponseParser.isAuthResult(responseString)) {
										actions.success = true;
										if (!connecting) {
											state.connectedSsid = null;
										}
									}
								}
							}
						});
						break connecting_try;
					}

				}

				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// With success, the switch follows connecting and a disconnect also hides
						// the panel; without it, the switch's own a() value is passed back.
						if (actions.success) {
							if (connecting) {
								switchView.a(true);
							} else {
								switchView.a(false);
								connectedPanel.setVisibility(GONE);
							}
						} else {
							switchView.a(switchView.a());

						}
					}
				});
			}
		}).start();
	}

	/**
	 * Works like setWifi, but also keeps the SSID, password and security numbers in state.
	 */
	public void setAndChangeWifi(String securityPassword) {
		showConnecting();

		ProfileEntry entry = adapter.getItem(state.selectedIndex);
		ssidView.setText(entry.name);
		extenderStatus.securityMode = securityPassword;

		state.lastSsid = entry.name;
		state.password = securityPassword;
		// Security numbers follow the entry's note: WEP gives 1 with encryptType 0; WPA, WPA2 and
		// WPA/WPA2 give 2, 3 and 4, any other note 0, each with encryptType 3.
		if (entry.note.equals("WEP")) {
			state.securityType = 1;
			state.encryptType = 0;
		} else {
			if (entry.note.equals("WPA")) {
				state.securityType = 2;
			} else if (entry.note.equals("WPA2")) {
				state.securityType = 3;
			} else if (entry.note.equals("WPA/WPA2")) {
				state.securityType = 4;
			} else {
				state.securityType = 0;
			}
			state.encryptType = 3;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Same request and UI handling as in setWifi; the stored security numbers are not
				// part of the request.
				RouterClient.requestPost("wxml/login_reset.xml", null, null);

				final boolean connecting = state.connecting;
				final String ssid = ssidView.getText().toString();

				actions = new OpResult();
				{
					connecting_try: while (true) {
						RouterClient.requestSetExtender(RequestParams.wifiSettingParams(connecting, ssid, extenderStatus.securityMode), new ResponseCallback() {
							@Override
							public void onResponse(int code, String responseString) {
								if (code == 200) {
									if (XmlResponseParser.isAuthResult(responseString)) {
										actions.success = true;
										if (!connecting) {
											state.connectedSsid = null;
										}
									}
								}
							}
						});
						break connecting_try;
					}

				}

				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (actions.success) {
							if (connecting) {
								switchView.a(true);
							} else {
								switchView.a(false);
								connectedPanel.setVisibility(GONE);
							}
						} else {
							switchView.a(switchView.a());

						}
					}
				});
			}
		}).start();
	}
}
