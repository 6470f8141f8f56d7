/*
 * Shows an over-the-air firmware update page and drives it from the upgrade status reported
 * through RouterClient. callRefresh runs once on a worker thread. It fetches the status into the
 * shared recordModel, loads the current version and, when an update exists, its notes, then fills
 * the views on the UI thread and calls startRefreshing. The refresh thread then polls about once a
 * second, writes status fields into recordModel and posts applyFetchedState, which picks the
 * layout or dialog for the state and result code. Each user action posts a flag to
 * wxml/fota_op.xml, sets pendingAction and shows a waiting dialog, which a later poll that
 * reflects the action clears.
 */
package n2018.activity.fota;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.page.view.Page;
import com.pages.other.utils.WdgScrollView;
import com.widget.util.router.RequestParams;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import com.service.RecordModel;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.Reloadable;
import com.widget.dialog.DownloadErrorDialog;
import com.widget.dialog.DownloadProgressDialog;
import com.widget.dialog.InstallErrorDialog;
import com.widget.dialog.InstallProgressDialog;
import com.widget.dialog.LowBatteryDialog;
import com.widget.dialog.RebootDialog;
import com.widget.dialog.WaitingDialog;

import java.util.Map;

import n2018.dialog.preset.MessageDialog;
import n2018.util.Logger;
import n2018.util.ScreenInfo;

/**
 * Page that also handles clicks on its three buttons and, as a Reloadable, stops polling when
 * refresh is called. The context passed in must be an Activity, and that activity must be an
 * SFota, because the constructor, getLoginState and onClick cast to these types.
 */
public class FotaPageView extends Page implements View.OnClickListener, Reloadable {
	private Activity activity;
	
	Button checkButton;
	Button downloadButton;
	Button uncheckButton;
	TextView currentVersionView;
	TextView currentInfoView;
	TextView newVersionNoteView;
	TextView newInfoView;
	
	/**
	 * Polling thread built in the constructor but started only by startRefreshing; it loops while
	 * refreshing is true.
	 */
	Thread refreshThread = null;
	
	/**
	 * Dialogs of the current page. showPage creates the one for a page id, and dismissDialogs
	 * dismisses and nulls all six.
	 */
	DownloadProgressDialog downloadDialog = null;
	InstallProgressDialog progressDialog = null;
	LowBatteryDialog retryDialog = null;
	RebootDialog reminderDialog = null;
	DownloadErrorDialog confirmDialog = null;
	InstallErrorDialog errorDialog = null;
	/**
	 * Loop condition of refreshThread; stopRefreshing clears it and the loop ends after its
	 * current pass.
	 */
	boolean refreshing = false;
	/**
	 * Set by callRefresh when the first status already shows a state above 1. When a later poll
	 * reports state -1 or 0, applyFetchedState then broadcasts the finish action instead of
	 * showing the no-update layout.
	 */
	boolean autoJump = false;
	/**
	 * Shared status written by callRefresh and by the refresh thread's callbacks, and read on the
	 * UI thread; it stays null until the first successful status fetch.
	 */
	RecordModel recordModel = null;
	/**
	 * State last acted on. Each new state is compared with it so one-time work runs only on a
	 * change, such as the install request when the state goes from 2 to 3.
	 */
	int lastState = 0;
	/**
	 * Code of the user request awaiting confirmation from polled status, 0 for none. The codes are
	 * 0x31 download, 0x32 check, 0x33 uncheck, 0x34 cancel download, 0x35 pause, 0x36 resume, 0x38
	 * cancel install and 0x39 reboot.
	 */
	int pendingAction = 0;
	/**
	 * Created on the constructing thread, so its messages run there; here it only delays the
	 * scroll spring-back.
	 */
	Handler handler = null;
	/**
	 * Id of the dialog page now shown by showPage, or -1 when none; it keeps showPage from
	 * rebuilding the same dialog on every poll.
	 */
	int currentPage = -1;
	/**
	 * True until the first successful callRefresh reaches the UI thread; it gates initViews and
	 * the callback calls.
	 */
	private boolean initialLoad = true;
	
	/**
	 * Mutable holder so an anonymous callback can report success, since locals captured by inner
	 * classes must be effectively final.
	 */
	class SuccessFlag {
		boolean succeeded;
	}
	
	public FotaPageView(final Context context) {
		super(context);
		
		// The cast requires the page to be built with an Activity, which runOnUiThread and the
		// SFota casts rely on.
		this.activity = (Activity)context;
		
		// Inflated without attaching, then added to scrollContent so that it fills the scrolling
		// area.
		View view = LayoutInflater.from(this.context).inflate(R.layout.page_fota, this, false);
		this.scrollContent.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		
		checkButton = (Button)view.findViewById(R.id.btnCheck);
		downloadButton = (Button)view.findViewById(R.id.btnDownload);
		uncheckButton = (Button)view.findViewById(R.id.btnUncheck);
		currentVersionView = (TextView)view.findViewById(R.id.tvCurrentVersion);
		currentInfoView = (TextView)view.findViewById(R.id.tvCurrentInfo);
		newVersionNoteView = (TextView)view.findViewById(R.id.tvNewVersionNote);
		newInfoView = (TextView)view.findViewById(R.id.tvNewInfo);
		
		checkButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		uncheckButton.setOnClickListener(this);
		
		// default
		this.showNoUpdateLayout();
		
		// refresh data
		refreshThread = new Thread(new Runnable() {
			@Override
			public final void run() {
				// Each pass picks the status request from the last known state, posts it, then
				// schedules applyFetchedState on the UI thread.
				while (refreshing) {
					long startTime = System.currentTimeMillis();
					Map<String, String> params = null;
					final int action;
					// Maps the state to a request code: a null model gives 0x21, state 1 gives
					// 0x22, 2 gives 0x23, 3 gives 0x24 and anything else 0x25. For example, state
					// 2 gives 0x23 and the download progress parameters, while 0x21 and 0x25 both
					// send the plain get flag.
					if (recordModel == null) {
						action = 0x21;
					}
					
					else if (recordModel.state == 1) {
						action = 0x22;
					}
					
					else if (recordModel.state == 2) {
						action = 0x23;
					}
					
					else if (recordModel.state == 3) {
						action = 0x24;
					}
					
					else {
						action = 0x25;
					}
					
					switch (action) {
					case 0x21:
					case 0x25:
						// state
						params = RequestParams.singleFlagParams("get");
						break;
					case 0x22:
						// check result
						params = RequestParams.checkResultParams();
						break;
					case 0x23:
						// download progress
						params = RequestParams.downloadParams();
						break;
					case 0x24:
						// install progress
						params = RequestParams.installParams();
						break;
					}
					
					final SuccessFlag flag = new SuccessFlag();
					// The callback copies only state, subState, progress and resultCode into the
					// shared model, so version, note and downloadPaused kept from earlier fetches
					// survive each poll.
					RouterClient.requestPost("wxml/fota_state.xml", params, new ResponseCallback() {
						@Override
						public final void onResponse(int statusCode, String responseString) {
							if (statusCode == 200) {
								if (XmlResponseParser.isAuthResult(responseString)) {
									final RecordModel tempModel = XmlResponseParser.parseUpgradeStatus(responseString);
									flag.succeeded = true;
									recordModel.state = tempModel.state;
									recordModel.subState = tempModel.subState;
									recordModel.progress = tempModel.progress;
									recordModel.resultCode = tempModel.resultCode;
									// load new version info
									if (recordModel.state > 0
											&& recordModel.subState == 2) {
										Logger.info("解析新版本信息");
										// Note details are requested only while the note is still
										// empty, so a filled note stops the extra request on later
										// polls.
										if (TextUtils.isEmpty(recordModel.note)) {
											RouterClient.requestPost("wxml/fota_op.xml", RequestParams.singleFlagParams("note"), new ResponseCallback() {
												@Override
												public final void onResponse(int statusCode, String responseString) {
													if (200 == statusCode) {
														final RecordModel info = XmlResponseParser.parseUpgradeInfo(responseString);
														recordModel.note = info.note;
														recordModel.size = info.size;
														recordModel.date = info.date;
														recordModel.info = info.info;
														((Activity) context).runOnUiThread(new Runnable() {
															@Override
															public final void run() {
																StringBuilder sb = new StringBuilder();
																sb.append(context.getString(R.string.title_fota_new_version_number)).append(": ").append(info.note).append("\n");
																sb.append(context.getString(R.string.title_fota_new_version_size)).append(": ").append(info.size).append("\n");
																sb.append(context.getString(R.string.title_fota_new_version_date)).append(": ").append(info.date);
																newVersionNoteView.setText(sb.toString());
																newInfoView.setText(info.info);
															}
														});
													}
												}
											});
										}
									}
									
									// 自动安装
									if (lastState != tempModel.state) {
										// A move from state 2 to 3 seen against lastState sends
										// the install flag. lastState itself is updated by
										// applyFetchedState on the UI thread, not here.
										if (lastState == 2
												&& tempModel.state == 3) {
											RouterClient.requestPost("wxml/fota_op.xml", RequestParams.singleFlagParams("install"), new ResponseCallback() {
												@Override
												public final void onResponse(int statusCode, String responseString) {
													if (200 == statusCode) {
														((Activity) context).runOnUiThread(new Runnable() {
															@Override
															public final void run() {}
														});
														
													}
												}
											});
										}
									}
								}
							}
						}
					});
					
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							applyFetchedState();
						}
					});
					long endTime = System.currentTimeMillis();
					// Keeps passes about one second apart: a pass that took 300 ms sleeps 700 ms,
					// and one that took 1000 ms or more does not sleep.
					if (endTime - startTime < 1000) {
						try {
							Thread.sleep(1000 - (endTime - startTime));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		
		// The message contents are ignored; any message springs the scroll view back, and the
		// parent of scrollContent must be a WdgScrollView for the cast.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				((WdgScrollView) scrollContent.getParent()).springBack();
			}
		};
	}

	@Override
	public EditText[] getEdts() {
		return null;
	}

	@Override
	public View[] getIgnore() {
		return null;
	}
	
	/**
	 * Delegates to the hosting activity, which must be an SFota.
	 */
	public int getLoginState() {
		return ((SFota) activity).getLoginState();
	}

	/**
	 * Fills the new-version text, the current version and the layout from a RecordModel filled by
	 * copyFrom, but only while initialLoad is true; callRefresh calls it on the UI thread and then
	 * clears the flag. A state of 0 or below selects the no-update layout, and any positive state
	 * selects the update layout.
	 */
	public final void initViews() {
		RecordModel model = new RecordModel();
		model.copyFrom(this.recordModel);
		int state = model.state;
		
		if (initialLoad) {
			StringBuilder sb = new StringBuilder();
			sb.append(context.getString(R.string.title_fota_new_version_number)).append(": ").append(model.note).append("\n");
			sb.append(context.getString(R.string.title_fota_new_version_size)).append(": ").append(model.size).append("\n");
			sb.append(context.getString(R.string.title_fota_new_version_date)).append(": ").append(model.date);
			newVersionNoteView.setText(sb.toString());
			newInfoView.setText(model.info);
			
			currentVersionView.setText(this.recordModel.version);
			if (state <= 0) {
				this.showNoUpdateLayout();
			}
			else {
				// update
				this.showUpdateLayout();
			}
		}
	}

	/**
	 * Runs on the UI thread after each poll and maps the status to UI, working from a fresh
	 * RecordModel filled by copyFrom. In most cases it records the new state in lastState, and it
	 * clears pendingAction, dismissing the waiting dialog, once the status shows that the request
	 * took effect.
	 */
	public final void applyFetchedState() {
		
		RecordModel model = new RecordModel();
		model.copyFrom(this.recordModel);
		int state = model.state;
		switch (state) {
		case -1:
		case 0:
			// When the page opened on an upgrade in progress, the end of that upgrade closes the
			// page. Dialogs and the waiting dialog are dismissed and the finish broadcast is sent,
			// without showing the no-update layout.
			if (autoJump) {
				lastState = state;
				dismissDialogs();
				WaitingDialog.dismissWaiting();
				
				// quit activity
				Intent i = new Intent();  
                i.setAction("broadcast_action.atuo.finish");  
                context.sendBroadcast(i);
				break;
			}
			// Only on a change to -1 or 0 does this reset the page, show the no-update layout and
			// spring the scroll view back 100 ms later. This state also confirms a pending uncheck
			// (0x33) or cancel download (0x34).
			if (lastState != state) {
				Logger.debug("isAutoJump = " + autoJump);
				lastState = state;
				currentPage = -1;
				this.dismissDialogs();
				this.showNoUpdateLayout();
				WaitingDialog.dismissWaiting();
				handler.sendEmptyMessageDelayed(0, 100);

				if (pendingAction == 0x33 || pendingAction == 0x34) {
					pendingAction = 0;
				}
			}
			break;
		case 1:
			if (lastState != state) {
				lastState = state;
			}
			
			// subState 1 shows the fota_noupdate toast and subState 2 shows the update layout;
			// either one ends a pending check (0x32).
			if (model.subState == 1
					|| model.subState == 2) {
				if (model.subState == 1) {
					showShortToast(context.getString(R.string.fota_noupdate));
				}
				else {
					this.showUpdateLayout();
				}
				
				if (pendingAction == 0x32) {
					pendingAction = 0;
					WaitingDialog.dismissWaiting();
				}
			}
			break;
		case 2:
			if (lastState != state) {
				lastState = state;
			}
			// Result codes 2 and 3 end the download dialog: 3 shows the download error page 0x56,
			// while 2 closes all dialogs and resets currentPage so a later showPage rebuilds. Any
			// other code keeps the progress page 0x51 up and confirms a pending download start.
			if (model.resultCode == 2
					|| model.resultCode == 3) {
				WaitingDialog.dismissWaiting();
				if (model.resultCode == 3) {
					this.showPage(0x56);
				}
				else {
					this.dismissDialogs();
					currentPage = -1;
				}
			}
			else {
				this.showPage(0x51);
				
				if (pendingAction == 0x31) {
					pendingAction = 0;
					WaitingDialog.dismissWaiting();
				}
				
				// showPage(0x51) just above guarantees downloadDialog is set here. Code 1 sets the
				// right button to state 1 and confirms a resume (0x36); code 4 sets it to state 2
				// and confirms a pause (0x35).
				if (model.resultCode == 1
						|| model.resultCode == 4) {
					downloadDialog.updateProgress(model.progress);
					if (model.resultCode == 1) {
						if (pendingAction == 0x36) {
							pendingAction = 0;
							WaitingDialog.dismissWaiting();
						}
						downloadDialog.setRightButtonState(1);
					}
					else { // paused
						if (pendingAction == 0x35) {
							pendingAction = 0;
							WaitingDialog.dismissWaiting();
						}
						downloadDialog.setRightButtonState(2);
					}
				}
			}
			break;
		case 3:
			if (lastState != state) {
				lastState = state;
			}
			// Result codes -1, 0 and 1 show the install progress page, with 1 also pushing
			// progress. Code 5 shows page 0x54, 2 closes all dialogs, 3 and 4 show the install
			// error page with its reboot button, and anything else shows a toast.
			if (model.resultCode == -1
					|| model.resultCode == 0
					|| model.resultCode == 1
					|| model.resultCode == 5) {
				if (model.resultCode == 5) {
					this.showPage(0x54);
				}
				else {
					this.showPage(0x52);
					if (model.resultCode == 1) {
						progressDialog.updateProgress(model.progress);
					}
				}
			}
			else if (model.resultCode == 2) {
				this.dismissDialogs();
				currentPage = -1;
			}
			else if (model.resultCode == 4
					|| model.resultCode == 3) {
				this.showPage(0x53);
			}
			else {
				showLongToast("Unkown Error");
			}
			break;
		case 4:
			if (lastState != state) {
				lastState = state;
			}
			
			// Polled on every pass, but showPage skips rebuilding while currentPage stays 0x55.
			this.showPage(0x55);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		if (((SFota) activity).getStatus() == 4) {
			switch (v.getId()) {
			case R.id.btnCheck:
				// Check and uncheck each set their pendingAction code and show the waiting dialog
				// before posting on a new thread, so a poll that confirms the action can clear
				// both.
				this.pendingAction = 0x32;
				WaitingDialog.showWaiting(context).show();
				new Thread(new Runnable() {
					@Override
					public final void run() {
						RouterClient.requestPost("wxml/fota_op.xml", RequestParams.singleFlagParams("check"), new ResponseCallback() {
							@Override
							public final void onResponse(int statusCode, String responseString) {
								if (200 == statusCode) {
									((Activity) context).runOnUiThread(new Runnable() {
										@Override
										public final void run() {}
									});
								}
							}
						});
					}
				}).start();
				break;
			case R.id.btnUncheck:
				this.pendingAction = 0x33;
				WaitingDialog.showWaiting(context).show();
				new Thread(new Runnable() {
					@Override
					public final void run() {
						RouterClient.requestPost("wxml/fota_op.xml", RequestParams.singleFlagParams("uncheck"), new ResponseCallback() {
							@Override
							public final void onResponse(int statusCode, String responseString) {
								if (200 == statusCode) {
									((Activity) context).runOnUiThread(new Runnable() {
										@Override
										public final void run() {}
									});
								}
							}
						});
					}
				}).start();
				break;
			case R.id.btnDownload:
				this.startDownload();
				break;
			}
		}
		
		else {
			MessageDialog dialog = new MessageDialog(activity);
			dialog.setContent(
					R.string.dialog_title_network_out_line_fota,
					R.string.dialog_message_network_out_line_fota,
					R.string.dialog_button_network_out_line_fota,
					new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							
						}
					});
			dialog.show();
		}
	}

	/**
	 * Hides the container of the new-version views, shows the current-info text and the check
	 * button, and removes the version's bottom margin. The version view's layout params must be
	 * LinearLayout.LayoutParams for the cast.
	 */
	private void showNoUpdateLayout() {
		((View) newVersionNoteView.getParent()).setVisibility(View.GONE);
		currentInfoView.setVisibility(View.VISIBLE);
		checkButton.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) currentVersionView.getLayoutParams();
		if (params != null) {
			params.bottomMargin = 0;
			currentVersionView.setLayoutParams(params);
		}
	}

	/**
	 * Inverse of showNoUpdateLayout, taking the bottom margin from ScreenInfo.
	 */
	private void showUpdateLayout() {
		((View) newVersionNoteView.getParent()).setVisibility(View.VISIBLE);
		currentInfoView.setVisibility(View.GONE);
		checkButton.setVisibility(View.GONE);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) currentVersionView.getLayoutParams();
		if (params != null) {
			params.bottomMargin = ScreenInfo.get(context).bottomMargin;
			currentVersionView.setLayoutParams(params);
		}
	}

	/**
	 * Starts the thread built in the constructor. Thread.start throws IllegalThreadStateException
	 * if called a second time on the same thread, so this may succeed only once per page.
	 */
	public final void startRefreshing() {
		this.refreshing = true;
		this.refreshThread.start();
	}
	
	/**
	 * Only clears the flag; the thread exits after finishing its current request and sleep.
	 */
	public final void stopRefreshing() {
		Logger.verbose("关闭线程");
		this.refreshing = false;
	}
	
	/**
	 * Builds a new reboot dialog on each call and keeps it in reminderDialog so dismissDialogs can
	 * close it. Its button posts the reboot flag with pendingAction 0x39.
	 */
	private void showReminder() {
		reminderDialog = new RebootDialog(context);
		reminderDialog.setDefaultStyle();
		reminderDialog.enableStyle();
		reminderDialog.setRebootClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				pendingAction = 0x39;
				WaitingDialog.showWaiting(context).show();
				new Thread(new Runnable() {
					@Override
					public final void run() {
						RouterClient.requestPost("wxml/fota_op.xml", RequestParams.singleFlagParams("reboot"), new ResponseCallback() {
							@Override
							public final void onResponse(int statusCode, String responseString) {
								if (200 == statusCode) {
									((Activity) context).runOnUiThread(new Runnable() {
										@Override
										public final void run() {}
									});
								}
							}
						});
					}
				}).start();
			}
		});
		reminderDialog.show();
	}
	
	/**
	 * Dismisses each live dialog, then nulls all six references. The waiting dialog is separate,
	 * and callers dismiss it themselves.
	 */
	private void dismissDialogs() {
		if (reminderDialog != null) {
			reminderDialog.dismiss();
		}
		if (retryDialog != null) {
			retryDialog.dismiss();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (downloadDialog != null) {
			downloadDialog.dismiss();
		}
		if (confirmDialog != null) {
			confirmDialog.dismiss();
		}
		if (errorDialog != null) {
			errorDialog.dismiss();
		}
		reminderDialog = null;
		retryDialog = null;
		progressDialog = null;
		downloadDialog = null;
		confirmDialog = null;
		errorDialog = null;
	}
	
	/**
	 * Shows the dialog for a page id and does nothing if that id is already current. The ids are
	 * 0x51 download progress, 0x52 install progress, 0x53 install error, 0x54 the LowBatteryDialog
	 * with cancel install, 0x55 reboot reminder and 0x56 download error; any other id only
	 * dismisses dialogs and records the id.
	 */
	private void showPage(int pageId) {
		// 对话框显示和消失
		if (currentPage != pageId) {
			dismissDialogs();
			switch (pageId) {
			case 0x51:
				downloadDialog = new DownloadProgressDialog(context);
				downloadDialog.setDefaultStyle();
				downloadDialog.enableStyle();
				downloadDialog.setProgressStyle();
				downloadDialog.setLeftClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						pendingAction = 0x34;
						WaitingDialog.showWaiting(context).show();
						new Thread(new Runnable() {
							@Override
							public final void run() {
								RouterClient.requestPost("wxml/fota_op.xml", RequestParams.singleFlagParams("cancel_dl"), new ResponseCallback() {
									@Override
									public final void onResponse(int statusCode, String responseString) {
										if (200 == statusCode) {
											((Activity) context).runOnUiThread(new Runnable() {
												@Override
												public final void run() {}
											});
										}
									}
								});
							}
						}).start();
					}
				});
				downloadDialog.setRightClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						// The right button toggles on the locally kept downloadPaused flag: when
						// it is set the button posts resume (0x36), otherwise pause (0x35). The
						// flag flips only after an authorised response, and callRefresh also sets
						// it from result codes 1 and 4.
						if (recordModel.downloadPaused) {
							Logger.warn("---执行-继续-下载 -- > recordModel.isDownloadPaused = " + recordModel.downloadPaused);
							pendingAction = 0x36;
							WaitingDialog.showWaiting(context).show();
							new Thread(new Runnable() {
								@Override
								public final void run() {
									RouterClient.requestPost("wxml/fota_op.xml", RequestParams.singleFlagParams("resume"), new ResponseCallback() {
										@Override
										public final void onResponse(int statusCode, String responseString) {
											if (200 == statusCode) {
												if (XmlResponseParser.isAuthResult(responseString)) {
													recordModel.downloadPaused = false;
													((Activity) context).runOnUiThread(new Runnable() {
														@Override
														public final void run() {}
													});
												}
											}
										}
									});
								}
							}).start();
						}
						else {
							Logger.warn("---执行-暂停-下载 -- > recordModel.isDownloadPaused = " + recordModel.downloadPaused);
							pendingAction = 0x35;
							WaitingDialog.showWaiting(context).show();
							new Thread(new Runnable() {
								@Override
								public final void run() {
									RouterClient.requestPost("wxml/fota_op.xml", RequestParams.singleFlagParams("pause"), new ResponseCallback() {
										@Override
										public final void onResponse(int statusCode, String responseString) {
											if (200 == statusCode) {
												if (XmlResponseParser.isAuthResult(responseString)) {
													recordModel.downloadPaused = true;
													((Activity) context).runOnUiThread(new Runnable() {
														@Override
														public final void run() {}
													});
												}
											}
										}
									});
								}
							}).start();
						}
					}
				});
				downloadDialog.show();
				
				downloadDialog.updateProgress("1707328,41229056");
				break;
			case 0x52:
				progressDialog = new InstallProgressDialog(context);
				progressDialog.setDefaultStyle();
				progressDialog.enableStyle();
				progressDialog.show();
				break;
			case 0x53:
				errorDialog = new InstallErrorDialog(context);
				errorDialog.setDefaultStyle();
				errorDialog.enableStyle();
				errorDialog.setRebootClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						pendingAction = 0x39;
						WaitingDialog.showWaiting(context).show();
						new Thread(new Runnable() {
							@Override
							public final void run() {
								RouterClient.requestPost("wxml/fota_op.xml", RequestParams.singleFlagParams("reboot"), new ResponseCallback() {
									@Override
									public final void onResponse(int statusCode, String responseString) {
										if (200 == statusCode) {
											((Activity) context).runOnUiThread(new Runnable() {
												@Override
												public final void run() {}
											});
										}
									}
								});
							}
						}).start();
					}
				});
				errorDialog.show();
				break;
			case 0x54:
				retryDialog = new LowBatteryDialog(context);
				retryDialog.setDefaultStyle();
				retryDialog.enableStyle();
				retryDialog.setCancelClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						pendingAction = 0x38;
						WaitingDialog.showWaiting(context).show();
						new Thread(new Runnable() {
							@Override
							public final void run() {
								RouterClient.requestPost("wxml/fota_op.xml", RequestParams.singleFlagParams("cancel_install"), new ResponseCallback() {
									@Override
									public final void onResponse(int statusCode, String responseString) {
										if (200 == statusCode) {
											((Activity) context).runOnUiThread(new Runnable() {
												@Override
												public final void run() {}
											});
										}
									}
								});
							}
						}).start();
					}
				});
				retryDialog.show();
				break;
			case 0x55:
				this.showReminder();
				break;
			case 0x56:
				confirmDialog = new DownloadErrorDialog(context);
				confirmDialog.setDefaultStyle();
				confirmDialog.enableStyle();
				confirmDialog.setLeftClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						pendingAction = 0x34;
						WaitingDialog.showWaiting(context).show();
						new Thread(new Runnable() {
							@Override
							public final void run() {
								RouterClient.requestPost("wxml/fota_op.xml", RequestParams.singleFlagParams("cancel_dl"), new ResponseCallback() {
									@Override
									public final void onResponse(int statusCode, String responseString) {
										if (200 == statusCode) {
											((Activity) context).runOnUiThread(new Runnable() {
												@Override
												public final void run() {}
											});
										}
									}
								});
							}
						}).start();
					}
				});
				// Retrying from the download error page restarts the download; startDownload sets
				// pendingAction to 0x31 again itself.
				confirmDialog.setRightClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						pendingAction = 0x31;
						startDownload();
					}
				});
				confirmDialog.show();
				break;
			default:
				break;
			}
			
			// Recorded after building, so the same id on the next poll is skipped.
			currentPage = pageId;
		}
	}
	
	/**
	 * Loads the full status on a new thread and, on success, hands off to the UI thread to fill
	 * the views and start polling. If no status model results on the first load, onLoginRequired
	 * is called on the worker thread, whereas onReady runs on the UI thread before initViews.
	 */
	public void callRefresh(final FotaCallback callback) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				RouterClient.requestPost("wxml/fota_state.xml", RequestParams.singleFlagParams("get"), new ResponseCallback() {
					@Override
					public final void onResponse(int statusCode, String responseString) {
						if (200 == statusCode) {
							if (XmlResponseParser.isAuthResult(responseString)) {
								// Replaces the shared model wholesale, unlike the polling path,
								// which copies four fields into it.
								recordModel = XmlResponseParser.parseUpgradeStatus(responseString);
								Logger.info("获取数据成功");
							}
							
						}
					}
				});
				
				// Reads what the callback above stored. A failed or unauthorised response leaves
				// recordModel as it was, which is null on a first load.
				boolean success = recordModel != null;
				if (success) {
					// version(current)
					RouterClient.requestPost("wxml/fota_op.xml", RequestParams.singleFlagParams("curr"), new ResponseCallback() {
						@Override
						public final void onResponse(int statusCode, String responseString) {
							if (200 == statusCode) {
								recordModel.version = XmlResponseParser.parseCurrentVersion(responseString);
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public final void run() {
										currentVersionView.setText(recordModel.version);
									}
								});
							}
						}
					});
					
					final int action;
					// Opening on state 2 or higher sets autoJump, so the page closes when that
					// upgrade ends.
					if (recordModel.state > 1) {
						autoJump = true;
					}
					
					// Same mapping as the polling loop, except that the model is known to be
					// non-null here; for example, state 3 picks the install progress parameters.
					if (recordModel.state == 1) {
						action = 0x22;
					}
					
					else if (recordModel.state == 2) {
						action = 0x23;
					}
					
					else if (recordModel.state == 3) {
						action = 0x24;
					}
					
					else {
						action = 0x25;
					}
					
					Map<String, String> params = null;
					switch (action) {
					case 0x21:
					case 0x25:
						// state
						params = RequestParams.singleFlagParams("get");
						break;
					case 0x22:
						// check result
						params = RequestParams.checkResultParams();
						break;
					case 0x23:
						// download progress
						params = RequestParams.downloadParams();
						break;
					case 0x24:
						// install progress
						params = RequestParams.installParams();
						break;
					}
					
					// tempModel and totalFlag carry the callback's result out, and the shared
					// model is updated below only if the flag is set.
					final SuccessFlag totalFlag = new SuccessFlag();
					final RecordModel tempModel = new RecordModel();
					RouterClient.requestPost("wxml/fota_state.xml", params, new ResponseCallback() {
						@Override
						public final void onResponse(int statusCode, String responseString) {
							if (statusCode == 200) {
								if (XmlResponseParser.isAuthResult(responseString)) {
									RecordModel recordModel = XmlResponseParser.parseUpgradeStatus(responseString);
									tempModel.copyFrom(recordModel);
									totalFlag.succeeded = true;
								}
							}
						}
					});
					// Same merge, note fetch and 2-to-3 install trigger as the polling callback,
					// applied here before polling starts.
					if (totalFlag.succeeded) {
						recordModel.state = tempModel.state;
						recordModel.subState = tempModel.subState;
						recordModel.progress = tempModel.progress;
						recordModel.resultCode = tempModel.resultCode;
						// load new version info
						if (recordModel.state > 0
								&& recordModel.subState == 2) {
							Logger.info("解析新版本信息");
							if (TextUtils.isEmpty(recordModel.note)) {
								RouterClient.requestPost("wxml/fota_op.xml", RequestParams.singleFlagParams("note"), new ResponseCallback() {
									@Override
									public final void onResponse(int statusCode, String responseString) {
										if (200 == statusCode) {
											final RecordModel info = XmlResponseParser.parseUpgradeInfo(responseString);
											recordModel.note = info.note;
											recordModel.size = info.size;
											recordModel.date = info.date;
											recordModel.info = info.info;
											((Activity) context).runOnUiThread(new Runnable() {
												@Override
												public final void run() {
													StringBuilder sb = new StringBuilder();
													sb.append(context.getString(R.string.title_fota_new_version_number)).append(": ").append(info.note).append("\n");
													sb.append(context.getString(R.string.title_fota_new_version_size)).append(": ").append(info.size).append("\n");
													sb.append(context.getString(R.string.title_fota_new_version_date)).append(": ").append(info.date);
													newVersionNoteView.setText(sb.toString());
													newInfoView.setText(info.info);
												}
											});
										}
									}
								});
							}
						}
						
						// 自动安装
						if (lastState != tempModel.state) {
							if (lastState == 2
									&& tempModel.state == 3) {
								RouterClient.requestPost("wxml/fota_op.xml", RequestParams.singleFlagParams("install"), new ResponseCallback() {
									@Override
									public final void onResponse(int statusCode, String responseString) {
										if (200 == statusCode) {
											((Activity) context).runOnUiThread(new Runnable() {
												@Override
												public final void run() {}
											});
											
										}
									}
								});
							}
						}
						
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Order matters: initViews needs initialLoad still true, and
								// lastState is set from the fetched state so that the first poll
								// does not treat it as a change.
								if (initialLoad && callback != null) {
									callback.onReady();
								}
								initViews();
								initialLoad = false;
								
								lastState = recordModel.state;
								// State 4 shows the reminder directly. For state 2, result code 1
								// clears downloadPaused and 4 sets it, so the download dialog's
								// right button sends the matching request.
								switch (recordModel.state) {
								case 4:
									showReminder();
									break;
								case 2:
									Logger.debug("----->recordModel.resultCode=" + recordModel.resultCode);
									if (recordModel.resultCode == 1) {
										recordModel.downloadPaused = false;
										if (downloadDialog != null) {
											downloadDialog.setRightButtonState(1);
										}
									}
									else if (recordModel.resultCode == 4) {
										recordModel.downloadPaused = true;
										if (downloadDialog != null) {
											downloadDialog.setRightButtonState(2);
										}
									}
									break;
								}
								startRefreshing();
							}
						});
					}
				}
				else if (initialLoad && callback != null) {
					callback.onLoginRequired();
				}
			}
		}).start();
	}
	
	/**
	 * Sets pendingAction to 0x31 and shows the waiting dialog before posting the download flag;
	 * applyFetchedState dismisses the waiting dialog once a poll reports state 2.
	 */
	final void startDownload() {
		this.pendingAction = 0x31;
		WaitingDialog.showWaiting(this.context).show();
		new Thread(new Runnable() {
			@Override
			public final void run() {
				final SuccessFlag flag = new SuccessFlag();
				RouterClient.requestPost("wxml/fota_op.xml", RequestParams.singleFlagParams("download"), new ResponseCallback() {
					@Override
					public final void onResponse(int statusCode, String responseString) {
						if (200 == statusCode) {
							if (XmlResponseParser.isAuthResult(responseString)) {
								flag.succeeded = true;
							}
						}
					}
				});
			}
		}).start();
	}

	@Override
	public final void refresh() {
		this.stopRefreshing();
	}
}
