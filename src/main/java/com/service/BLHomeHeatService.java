/*
 * Android service that polls the device through RouterClient on a daemon thread, about every three
 * seconds, and passes the parsed status to DeviceStatusListener callbacks registered under keys.
 * Each heartbeat first re-reads the device mode when refreshPending is set. It then takes either
 * the router path (mode 9, heartbeat page into routerStatus) or the home path (title page into
 * deviceStatus, then a traffic page into trafficInfo). modeState, heatState, the status objects
 * and stopFlag are shared by the daemon loop, the request callbacks and two java.util.Timer tasks:
 * a one-second traffic ticker and an app-version check that refreshStatus starts once the device
 * is online. Clients reach the instance through LocalBinder and call addListener; onDestroy sets
 * stopFlag and cancels both timers.
 */
package com.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.Main.DialogActivity;
import n2018.model.DeviceStatusModel;
import n2018.util.AppForeground;
import n2018.util.Logger;
import n2018.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class BLHomeHeatService extends Service {
	/** 是否允许发送引导广播 */
	private boolean	guideAllowed;

	/**
	 * A concurrent map, so the daemon loop, the timer tasks and the request callbacks can iterate
	 * it while clients add or remove listeners without a ConcurrentModificationException.
	 */
	Map<String, DeviceStatusListener> listeners = null;
	/**
	 * Holds the registered keys in insertion order beside listeners; addListener and
	 * removeListener update both.
	 */
	private List<String> listenerKeys = null;
	DeviceStatus deviceStatus = null;
	TrafficInfo trafficInfo = null;
	DeviceStatusModel routerStatus = null;
	private TimerManager timerManager;
	/**
	 * Seconds since the traffic ticker was last restarted. It is reset to 0 on each restart and
	 * added to the fetched active times.
	 */
	int tickCount = 0;
	/**
	 * 0 while running. onDestroy sets it to 1, which ends the daemon loop and silences the
	 * callbacks that check for 0.
	 */
	int stopFlag;
	/**
	 * Outcome of the last mode fetch: 0 no answer, 1 success, 2 device updating (403), 3 any other
	 * code.
	 */
	int fetchResult;

	ModeState modeState;
	HeatState heatState;

	/**
	 * mode 9 selects router mode in isRouterMode, and a mode below 6 selects the older title page.
	 * refreshPending makes the next heartbeat re-read the mode from the about page.
	 */
	final class ModeState {
		int mode = 0;
		boolean refreshPending = false;
	}
	/**
	 * step records the last status outcome: 0 no answer, 1 status fetched, 2 device updating, 3
	 * answered but not classified, 4 home request failed. checkStarted turns true once
	 * refreshStatus has started the version timer.
	 */
	final class HeatState {
		int step = 0;
		boolean checkStarted = false;
	}

	final class TimerManager {
		TimerTaskHolder versionTimer;

		/**
		 * Cancels the task and its Timer and nulls both, leaving versionTimer pointing at an empty
		 * holder. A holder whose timer is already null is skipped, so a second call does nothing.
		 */
		final void timerCancel() {
			if (versionTimer != null) {
				TimerTaskHolder holder = versionTimer;
				if (holder.timer != null) {
					holder.task.cancel();
					holder.timer.cancel();
					holder.task = null;
					holder.timer = null;
				}
			}
		}
	}
	/**
	 * Pairs a task with a Timer of its own; refreshStatus schedules that task on that timer.
	 */
	final class TimerTaskHolder {
		Timer timer;
		TimerTask task;
		public TimerTaskHolder(TimerTask task) {
			timer = new Timer();
			this.task = task;
		}
	}

	/**
	 * The traffic ticker, created in the traffic callback; stopPolling cancels it and nulls both
	 * fields.
	 */
	Timer pollTimer;
	TimerTask pollTask;

	/**
	 * Lets clients bound in the same process get this instance and call its public methods
	 * directly.
	 */
	public final class LocalBinder extends Binder {
		public final BLHomeHeatService getService() {
			return BLHomeHeatService.this;
		}
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return new LocalBinder();
	}

	@Override
	public void onDestroy() {
		// Set before the timers are cancelled, so the loop and any callback still arriving see the
		// stop.
		stopFlag = 1;
		stopPolling();
		timerManager.timerCancel();
		super.onDestroy();

		Logger.info("后台心跳服务已关闭");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.info("创建后台心跳服务");
		modeState = new ModeState();
		heatState = new HeatState();
		timerManager = new TimerManager();
		listenerKeys = new ArrayList<String>();
		guideAllowed = true;
		modeState.refreshPending = true;
		CommonActivity.isShowing = false;
		listeners = new ConcurrentHashMap<String, DeviceStatusListener>();
		// Heartbeat loop that runs until stopFlag becomes 1; as a daemon thread it does not keep
		// the process alive.
		final Thread daemonThread = new Thread(new Runnable() {
			@Override
			public final void run() {
				long startTime;
				// stopFlag - 0表未终止;1表终止
				while (stopFlag != 1) {
					startTime = System.currentTimeMillis();
					// AppForeground.isAppInForeground is true while the app is in the background
					// (screen locked, background or service importance); then no heartbeat is
					// sent, and the loop only idles for the rest of a one second slot.
					if (AppForeground.isAppInForeground(BLHomeHeatService.this)) {
						try {
							long elapsed = System.currentTimeMillis() - startTime;
							if (elapsed < 1000) Thread.sleep(1000 - elapsed);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					if (stopFlag == 0) {
						heartbeat();
					}
					// Checked again after the heartbeat, so a stop during the round skips the
					// pause.
					if (stopFlag == 1) break;
					// Each round is padded to three seconds from its start; while
					// CommonActivity is showing, no pause is taken, and heartbeat returns at once.
					if (CommonActivity.isShowing == false) {
						try {
							long elapsed = System.currentTimeMillis() - startTime;
							if (elapsed < 3000) Thread.sleep(3000 - elapsed);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		daemonThread.setDaemon(true);
		daemonThread.start();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		Logger.info("启动一次心跳服务");
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 执行一次心跳查询，并把结果通知给所有监听
	 */
	private void heartbeat() {
		int result = 0;
		if (CommonActivity.isShowing) {
			return;
		}
		int refreshState;
		// The mode is re-read whenever refreshPending is set (at creation and after resetMode).
		// The last two characters of the software version become the mode, so a version ending in
		// 09 sets router mode 9.
		if (modeState.refreshPending) {
			fetchResult = 0;
			RouterClient.requestPath("mark_about.w.xml", new ResponseCallback() {
				@Override
				public void onResponse(int code, String data) {
					if (200 == code) {
						String version = XmlResponseParser.parseDeviceInfo(data).softwareVersion;
						String mode = version.substring(version.length() - 2);
						setMode(Integer.valueOf(mode));
						modeState.refreshPending = false;
						fetchResult = 1;
					} else if (403 == code) {
						Logger.warn("your device is updating, please try again later");
						if (data.contains("your device is updating, please try again later")) {
							setMode(666);
						}
						fetchResult = 2;
					} else {
						fetchResult = 3;
					}
				}
			});
			// Takes whatever value the callback has left in fetchResult at this point; 0 (no
			// answer) is handled below like a failure.
			refreshState = fetchResult;
		} else {
			// The mode is already known, so the heartbeat goes straight to the status request.
			refreshState = 1;
		}
		// Failure (0 or 3): every listener receives a null status of the kind that matches the
		// current mode.
		if (refreshState != 2 && refreshState != 1) {
			Iterator<Map.Entry<String, DeviceStatusListener>> it = listeners.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, DeviceStatusListener> entry = it.next();
				if (isRouterMode()) {
					entry.getValue().onRouterStatus((DeviceStatusModel) null);
				} else {
					entry.getValue().onDeviceStatus((DeviceStatus) null);
				}
			}
		} else if (refreshState == 2) {
			if (isRouterMode()) {
				routerStatus = new DeviceStatusModel();
				routerStatus.fota = 10000;
				Iterator<Map.Entry<String, DeviceStatusListener>> it = listeners.entrySet().iterator();
				while (it.hasNext()) {
					it.next().getValue().onRouterStatus(routerStatus);
				}
				return;
			}
			deviceStatus = new DeviceStatus();
			deviceStatus.fotaStatus = 10000;
			Iterator<Map.Entry<String, DeviceStatusListener>> it = listeners.entrySet().iterator();
			while (it.hasNext()) {
				it.next().getValue().onDeviceStatus(deviceStatus);
			}
		} else if (!CommonActivity.isShowing) {
			if (isRouterMode()) {
				// Cleared before the request, so a round with no callback leaves step 0 and is
				// treated as having no data.
				heatState.step = 0;
				RouterClient.requestPath("mark_heart_beat.w.xml", new ResponseCallback() {
					@Override
					public void onResponse(int code, String data) {
						heatState.step = 3;
						if (code == 200) {
							routerStatus = XmlResponseParser.parseFullStatus(data);
							heatState.step = 1;
						} else if (403 == code) {
							if (data.contains("your device is updating, please try again later")) {
								heatState.step = 2;
							}
						} else {
							// Any code other than 200 or 403 clears the mode, so the next
							// heartbeat re-reads it.
							resetMode();
						}
					}
				});
				if (stopFlag == 0) {
					// 0 or 3 sends listeners a null status. 1 takes the mode from the firmware
					// version (9 when there is no status), notifies listeners, then calls
					// refreshStatus. 2 sends an updating placeholder and keeps router mode.
					switch (heatState.step) {
						case 0:
						case 3: {
							routerStatus = null;
							Iterator<Map.Entry<String, DeviceStatusListener>> it = listeners.entrySet().iterator();
							while (it.hasNext()) {
								it.next().getValue().onRouterStatus((DeviceStatusModel) null);
							}
							break;
						}
						case 1: {
							int mode;
							if (routerStatus == null) {
								mode = 9;
							} else {
								mode = routerStatus.getFirmwareVersion();
								routerStatus.checkIsWifiExtenderOn();
							}
							setMode(mode);
							Iterator<Map.Entry<String, DeviceStatusListener>> it = listeners.entrySet().iterator();
							while (it.hasNext()) {
								it.next().getValue().onRouterStatus(routerStatus);
							}
							refreshStatus();
							break;
						}
						case 2: {
							routerStatus = new DeviceStatusModel();
							setMode(9);
							routerStatus.fota = 10000;
							Iterator<Map.Entry<String, DeviceStatusListener>> it = listeners.entrySet().iterator();
							while (it.hasNext()) {
								it.next().getValue().onRouterStatus(routerStatus);
							}
							break;
						}
						default:
							break;
					}
				}
			} else {
				heatState.step = 0;
				// Modes below 6, including 0 after resetMode, use the older title page. Higher
				// modes use the new page, which also reports updates through 403.
				if (modeState.mode < 6) {
					RouterClient.requestPath("mark_title.w.xml", new ResponseCallback() {
						@Override
						public void onResponse(int code, String data) {
							if (stopFlag == 0 && code == 200) {
								deviceStatus = XmlResponseParser.parseHomeStatus(data);
								deviceStatus.checkIsWifiExtenderOn();
								Iterator<Map.Entry<String, DeviceStatusListener>> it = listeners.entrySet().iterator();
								while (it.hasNext()) {
									it.next().getValue().onDeviceStatus(deviceStatus);
								}
								heatState.step = 1;
								refreshStatus();
							}
						}
					});
				} else {
					RouterClient.requestPath("mark_title_new.w.xml", new ResponseCallback() {
						@Override
						public void onResponse(int code, String data) {
							if (stopFlag == 0) {
								if (code == 200) {
									deviceStatus = XmlResponseParser.parseHomeStatus(data);
									deviceStatus.checkIsWifiExtenderOn();
									Iterator<Map.Entry<String, DeviceStatusListener>> it = listeners.entrySet().iterator();
									while (it.hasNext()) {
										it.next().getValue().onDeviceStatus(deviceStatus);
									}
									heatState.step = 1;
									refreshStatus();
									return;
								}
								if (403 == code) {
									if (data.contains("your device is updating, please try again later")) {
										// Mode 6 keeps later rounds on the new title page.
										setMode(6);
										heatState.step = 2;
										deviceStatus = new DeviceStatus();
										deviceStatus.fotaStatus = 10000;
										Iterator<Map.Entry<String, DeviceStatusListener>> it = listeners.entrySet().iterator();
										while (it.hasNext()) {
											it.next().getValue().onDeviceStatus(deviceStatus);
										}
									} else {
										heatState.step = 3;
									}
								} else {
									heatState.step = 4;
									resetMode();
								}
							}
						}
					});
				}
				// From here the outcome is read from step.
				int step = heatState.step;
				if (!CommonActivity.isShowing) {
					if (step == 1 || step == 2) {
						result = 1;
					}
					// The traffic request is made only when step is 1, because && short-circuits.
					// count is result+1 when that call returns 1 and result otherwise, so count is
					// 0 only when step is neither 1 nor 2.
					int count = step == 1
							&& RouterClient.requestPath("simplifed_mark_m_status.w.xml", new ResponseCallback() {
								@Override
								public void onResponse(int code, String data) {
									if (stopFlag == 0 && code == 200) {
										TrafficInfo n = new TrafficInfo();
										n.tx = XmlResponseParser.getXmlMarkContent(data, "tx");
										n.rx = XmlResponseParser.getXmlMarkContent(data, "rx");
										n.all = XmlResponseParser.getXmlMarkContent(data, "all");
										n.activeTime = XmlResponseParser.getXmlMarkContent(data, "active_time").toLowerCase(Locale.ENGLISH);
										n.totalTx = XmlResponseParser.getXmlMarkContent(data, "t_tx");
										n.totalRx = XmlResponseParser.getXmlMarkContent(data, "t_rx");
										n.totalAll = XmlResponseParser.getXmlMarkContent(data, "t_all");
										n.totalActiveTime = XmlResponseParser.getXmlMarkContent(data, "t_active_time").toLowerCase(Locale.ENGLISH);
										n.userCount = XmlResponseParser.stringToIntDefault(XmlResponseParser.getXmlMarkContent(data, "user_cnt"));
										trafficInfo = n;
										Iterator<Map.Entry<String, DeviceStatusListener>> it2 = listeners.entrySet().iterator();
										while (it2.hasNext()) {
											it2.next().getValue().onTrafficUpdate(trafficInfo);
										}
										// The one-second ticker runs only while networkStatus is
										// 9; any other value stops it.
										if (deviceStatus.networkStatus != 9) {
											stopPolling();
											return;
										}
										// Any previous ticker is cancelled before a new one is
										// built.
										if (pollTimer != null) {
											stopPolling();
										}
										tickCount = 0;
										pollTimer = new Timer();
										pollTask = new TimerTask() {

											@Override
											public final void run() {
												// Each second, listeners get a copy of the last
												// fetched traffic with both active times advanced by
												// tickCount seconds. For example, 00:10:05 becomes
												// 00:10:08 at tick 3, while trafficInfo itself stays
												// unchanged.
												if (trafficInfo != null) {
													tickCount += 1;
													TrafficInfo copy = new TrafficInfo();
													TrafficInfo source = trafficInfo;
													copy.rx = source.rx;
													copy.tx = source.tx;
													copy.all = source.all;
													copy.activeTime = source.activeTime;
													copy.totalRx = source.totalRx;
													copy.totalTx = source.totalTx;
													copy.totalAll = source.totalAll;
													copy.totalActiveTime = source.totalActiveTime;
													copy.userCount = source.userCount;
													// 开机时间按计时器已运行的秒数递增
													copy.activeTime = BLHomeHeatService.addSecondsToDuration(trafficInfo.activeTime, tickCount);
													copy.totalActiveTime = BLHomeHeatService.addSecondsToDuration(trafficInfo.totalActiveTime, tickCount);
													Iterator<Map.Entry<String, DeviceStatusListener>> it = listeners.entrySet().iterator();
													while (it.hasNext()) {
														it.next().getValue().onTrafficUpdate(copy);
													}
												}
											}
										};
										pollTimer.schedule(pollTask, 1000, 1000);
									}
								}
							}) == 1 ? result + 1 : result;
					// No usable status this round: listeners get a null status of the kind that
					// matches the mode.
					if (!CommonActivity.isShowing && count == 0) {
						Iterator<Map.Entry<String, DeviceStatusListener>> it2 = listeners.entrySet().iterator();
						while (it2.hasNext()) {
							Map.Entry<String, DeviceStatusListener> entry = it2.next();
							if (isRouterMode()) {
								entry.getValue().onRouterStatus((DeviceStatusModel) null);
							} else {
								entry.getValue().onDeviceStatus((DeviceStatus) null);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Called after a successful status fetch. Once the version timer has started, it only offers
	 * the guide, and not while DialogActivity is showing. Before that, it starts the timer when
	 * the connection state is 4 or the wifi extender is on, and otherwise offers the guide.
	 */
	final void refreshStatus() {
		boolean hasWifi = false;
		boolean isRouter = isRouterMode();
		if (heatState.checkStarted) {
			if (!DialogActivity.isShowing) {
				maybeSendGuide(isRouter);
			}
			return;
		}
		String networkType = NetworkUtil.getNetworkType(this);
		// No network type is reported, so neither the guide nor the timer runs this time.
		if (networkType.equals("nil")) return;
		if (networkType.equals("")) return;
		int icon = getConnectionState();
		if (icon == 4) hasWifi = true;
		if (!hasWifi)
			hasWifi = isWifiExtenderOn();
		if (!hasWifi) {
			maybeSendGuide(isRouter);
			return;
		}
		// Set before scheduling, so later calls take the early branch and never start a second
		// timer.
		heatState.checkStarted = true;
		TimerManager manager = timerManager;
		Logger.info("开启APP版本检测计时器");
		if (manager.versionTimer != null) {
			manager.timerCancel();
		}
		manager.versionTimer = new TimerTaskHolder(
				new TimerTask() {
					@Override
					public void run() {
						Logger.info("启动查询APP软件版本，仅在程序在前台运行的时候提醒");
						// The request is made only while the app is visible (isAppInForeground is
						// true in the background).
						if (!AppForeground.isAppInForeground(BLHomeHeatService.this)) {
							String url = "http://updates.example/lte/vendor_cn/appver.json";
							RouterClient.doGet(url, new ResponseCallback() {
								@Override
								public void onResponse(int code, String data) {
									if (code == 200) {
										AppVersionInfo info = XmlResponseParser.parseVersionInfo(data);
										Intent intent = new Intent("new.version.has.published");
										Logger.info("version=" + info.version);
										Logger.info("information=" + info.information);
										// Broadcasts only when the reply carries both a version
										// and an information text.
										if (info.version != null && info.information != null) {
											intent.putExtra("new_app_version", info.version);
											intent.putExtra("new_app_information", info.information);
											sendBroadcast(intent);
										}
									}
								}
							});
						}
					}
				});
		TimerTaskHolder holder = manager.versionTimer;
		Logger.info("启动APP版本检测计时器");
		if (holder.timer != null) {
			// The first check runs at once, then every 900000 ms, which is 15 minutes.
			holder.timer.schedule(holder.task, 0L, 900000L);
			Logger.info("启动APP版本检测计时器完成");
		}
	}

	/**
	 * Broadcasts the guide intent only in router mode, while guideAllowed is set and routerStatus
	 * reports isNeedGuide. A null routerStatus counts as not needed.
	 */
	private void maybeSendGuide(boolean isRouter) {
		boolean hasStatus = false;
		if (routerStatus != null) hasStatus = routerStatus.isNeedGuide();
		isLoginState();
		if (isRouter && guideAllowed && hasStatus) {
			// send broadcast
			sendBroadcast(new Intent("factory.mode.open.guide"));
		}
	}

	/**
	 * Does nothing when no ticker is running.
	 */
	final void stopPolling() {
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
			pollTask = null;
		}
	}
	/**
	 * Parses an optional day prefix such as "1day" or "2days" followed by hh:mm:ss, then adds
	 * plusSecond with one carry per unit. It writes two-digit fields and a "day " prefix only when
	 * the day count is not zero. For example, "1day 23:59:58" plus 3 gives second 61, minute 60,
	 * hour 24 and day 2, then wraps to "2day 00:00:01".
	 */
	private static String addSecondsToDuration(String dur, int plusSecond) {
		int day = 0;
		int hour;
		int minute;
		int second;
		String[] parts = dur.split(" ");
		if (parts.length > 1) {
			day = Integer.valueOf(parts[0].replace("days", "")
					.replace("day", ""));
			parts = parts[1].split(":");
		} else {
			parts = parts[0].split(":");
		}
		hour = Integer.valueOf(parts[0]);
		minute = Integer.valueOf(parts[1]);
		second = Integer.valueOf(parts[2]);
		minute += ((second + plusSecond) > 59) ? 1 : 0;
		hour += minute > 59 ? 1 : 0;
		day += hour > 23 ? 1 : 0;
		minute = minute > 59 ? (minute - 60) : minute;
		hour = hour > 23 ? (hour - 24) : hour;
		second = (second + plusSecond) > 59 ? (second + plusSecond - 60)
				: (second + plusSecond);
		StringBuilder result = new StringBuilder();
		if (day != 0) {
			result.append("" + day + "day ");
		}
		if (hour < 10) {
			result.append("0");
		}
		result.append(hour);
		result.append(":");
		if (minute < 10) {
			result.append("0");
		}
		result.append(minute);
		result.append(":");
		if (second < 10) {
			result.append("0");
		}
		result.append(second);
		return result.toString();
	}

	/**
	 * 添加一个监听
	 *
	 * @param key
	 *            监听关键字
	 * @param listener
	 *            监听方法
	 */
	public final void addListener(final String key,
			final DeviceStatusListener listener) {
		// A duplicate key keeps the listener already registered; the exception thrown and caught
		// here only prints a stack trace.
		if (listeners.containsKey(key)) {
			try {
				throw new Exception("反复创建出错。以\"" + key + "\"关键字的监听已存在。");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			listeners.put(key, listener);
			listenerKeys.add(key);
		}
	}

	/**
	 * 在新线程中执行一次心跳查询
	 */
	public final void startPolling() {
		// Runs one heartbeat on a new thread, alongside the daemon loop rather than in place of
		// it.
		new Thread(new Runnable() {
			@Override
			public final void run() {
				heartbeat();
			}
		}).start();
	}

	/**
	 * 删除监听
	 *
	 * @param key
	 *            监听关键字
	 */
	public final void removeListener(final String key) {
		// An unknown key is ignored.
		if (listeners.containsKey(key)) {
			listeners.remove(key);
			listenerKeys.remove(key);
		}
	}

	/**
	 * 检测设备是否在登陆状态
	 */
	public final boolean isLoginState() {
		// Reads the status object for the current mode. Login values 18 and 50 count as logged in,
		// and a missing status counts as not logged in.
		boolean result = false;
		if (isRouterMode()) {
			if (routerStatus == null) {
				result = false;
			} else if (routerStatus.login == 18 || routerStatus.login == 50) {
				result = true;
			}
		} else if (deviceStatus == null) {
			result = false;
		} else {
			if (deviceStatus.login == 18 || deviceStatus.login == 50)
				result = true;
		}
		return result;
	}

	/**
	 * 当前连接状态
	 *
	 * @return
	 * <br/>
	 * <p>
	 * 0(断开连接) <br/>
			1(正在连接) <br/>
			2(没有找到指定的wifi) <br/>
			3(连接wifi,但没有联网) <br/>
			4(连网了) <br/>
	 * </p>
	 */
	public final int getConnectionState() {
		// The pin of the current mode's status picks the result. No status or a negative pin gives
		// 1. Pin 0 or 1 gives 4 when the network status is 9 and 3 otherwise. Pin 2 or 3 gives 2,
		// and any other pin gives 0. For example, pin 1 with networkStatus 9 returns 4.
		int result = 1;
		int desc = -1;
		if (isRouterMode()) {
			if (routerStatus != null) desc = routerStatus.pin;
		} else {
			if (deviceStatus != null) desc = deviceStatus.pin;
		}
		if (desc >= 0) {
			if (desc != 0 && desc != 1) {
				if (desc == 2 || desc == 3) {
					return 2;
				}
			} else if (isRouterMode()) {
				if (routerStatus != null) {
					return routerStatus.netstatus == 9 ? 4 : 3;
				}
			} else if (deviceStatus != null) {
				return deviceStatus.networkStatus == 9 ? 4 : 3;
			}
			result = 0;
		}
		return result;
	}

	/**
	 * SIM state for the operator page: 0 no status yet, 1 no usable card (pin -1 or -8),
	 * 2 PIN/PUK locked (pin 2 or 3), 3 ready, 4 ready but the mobile network is connected.
	 */
	public final int getSimState() {
		int pin;
		boolean networkOn;
		if (isRouterMode()) {
			if (routerStatus == null) return 0;
			pin = routerStatus.pin;
			networkOn = routerStatus.netstatus == 9;
		} else {
			if (deviceStatus == null) return 0;
			pin = deviceStatus.pin;
			networkOn = deviceStatus.networkStatus == 9;
		}
		// Checked before the lock test, so any negative pin counts as no usable card.
		if (pin < 0) return 1;
		if (pin == 2 || pin == 3) return 2;
		return networkOn ? 4 : 3;
	}

	public final boolean isSdCardReady() {
		boolean result = false;
		int num = 0;
		if (isRouterMode()) {
			if (routerStatus != null) num = routerStatus.sd_st;
		} else {
			if (deviceStatus != null) num = deviceStatus.sdcardStatus;
		}
		// Only an sd status of 1 counts as ready; a missing status gives false.
		if (num == 1) result = true;
		return result;
	}

	public final void disableGuide() {
		guideAllowed = false;
	}

	/**
	 * heartbeat stores here the mode it derives from replies; the next round picks the router or
	 * home path by it.
	 */
	private void setMode(int newmode) {
		int state = modeState.mode;
		if (state != newmode) modeState.mode = newmode;
		return;
	}

	/**
	 * Called after a failed request, so the next heartbeat re-reads the mode before any status
	 * request.
	 */
	public final void resetMode() {
		modeState.mode = 0;
		modeState.refreshPending = true;
	}

	public final int getMode() {
		return modeState.mode;
	}

	public final boolean isWifiExtenderOn() {
		boolean result = false;
		if (isRouterMode()) {
			if (routerStatus != null) {
				result = routerStatus.isWifiExtenderOn();
			}
		} else {
			if (deviceStatus != null) {
				result = deviceStatus.isWifiExtenderOn();
			}
		}
		return result;
	}

	/**
	 * May return null until the first successful status fetch for the current mode.
	 */
	public final BaseModel getCurrentStatus() {
		return isRouterMode() ? routerStatus : deviceStatus;
	}

	/**
	 * Every value other than 9, including 0 and 666, selects the home path.
	 */
	public final boolean isRouterMode() {
		int mode = modeState.mode;
		return mode == 9;
	}
}
