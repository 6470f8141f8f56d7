/*
 * Drives a firmware upgrade page by talking to a web service over HTTP POST: state is read from
 * the state endpoint and commands are sent as single flags to the op endpoint. The constructor
 * inflates the layout and starts a worker that runs loadState. loadState fetches the initial
 * record, the current version and one state poll, then starts the polling thread through
 * initViews. From then on, fetchState runs about once a second: it copies the parsed state into
 * the shared recordModel and, on the UI thread, picks a dialog through showState. Clicks set
 * pendingAction and show a waiting dialog, and a later poll clears both once the matching state
 * arrives.
 */
package com.page.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import n2018.util.Logger;
import n2018.util.ScreenInfo;

public class PageFota extends Page implements View.OnClickListener,Reloadable{
	Button checkButton,downloadButton,uncheckButton;
	TextView currentVersionView,currentInfoView,newVersionView,newInfoView;
	/**
	 * Started by initViews after a successful loadState and ended by refresh clearing running; a
	 * Thread can be started only once.
	 */
	Thread refreshThread;
	/**
	 * showState releases all six of these before creating one, so after showState at most one of
	 * them is non-null; releaseWidgets dismisses and nulls each.
	 */
	DownloadProgressDialog upgradeWidget = null;
	InstallProgressDialog versionWidget = null;
	LowBatteryDialog noticeWidget =  null;
	RebootDialog errorWidget = null;
	DownloadErrorDialog confirmWidget = null;
	InstallErrorDialog downloadWidget = null;
	boolean running = false;
	/**
	 * When set, a poll reporting state 0 or -1 closes everything and broadcasts a finish intent
	 * instead of returning to the check view; setAutoJump sets it, and so does loadState when the
	 * initial state is above 1.
	 */
	boolean autoJump = false;
	/**
	 * Created by loadState's parse. fetchState copies fields into this object instead of replacing
	 * it, so version, note and downloadPaused carry over from one poll to the next.
	 */
	RecordModel recordModel = null;
	/**
	 * Last upgrade state seen, used to detect transitions; for example, a change from 2 to 3 makes
	 * fetchState post the install command.
	 */
	int lastState = 0;
	/**
	 * Mutable holder so the anonymous callbacks can report success to the enclosing method, which
	 * reads it right after requestPost returns.
	 */
	final class FetchResult{
		boolean success = false;
	}
	
	/**
	 * Adds the inflated layout to scrollContent, wires the three buttons and starts in the check
	 * view. It creates the polling thread without starting it, then loads the initial state on a
	 * worker thread while a waiting dialog is shown.
	 */
	public PageFota(final Context context) {
		super(context);
		
		LayoutInflater lif = LayoutInflater.from(this.context);
		View view = lif.inflate(R.layout.page_fota, this, false);
		
		scrollContent.addView(view,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		checkButton =(Button)view.findViewById(R.id.btnCheck);
		downloadButton = (Button)view.findViewById(R.id.btnDownload);
		uncheckButton = (Button)view.findViewById(R.id.btnUncheck);
		currentVersionView = (TextView)view.findViewById(R.id.tvCurrentVersion);
		currentInfoView = (TextView)view.findViewById(R.id.tvCurrentInfo);
		newVersionView = (TextView)view.findViewById(R.id.tvNewVersionNote);
		newInfoView = (TextView)view.findViewById(R.id.tvNewInfo);
		
		checkButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		uncheckButton.setOnClickListener(this);
		showCheckView();
		// polls the upgrade state about once a second while running
		refreshThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(running){
					long start = System.currentTimeMillis();
					// Stays FOTA_STATE, a plain "get" request, when recordModel is null or its
					// state is outside 1 to 4, such as 0 or -1.
					int action = FOTA_STATE;
					if(recordModel!=null){
						switch (recordModel.state) {
						case 1:
							action = FOTA_CHECK;
							break;
						case 2:
							action = FOTA_DOWNLOAD;
							break;
						case 3:
							action = FOTA_INSTALL;
							break;
						case 4:
							action = FOTA_TOUCHERROR;
							break;
						default:
							break;
						}
					}
					
					fetchState(action);
					// If fetchState took 300 ms, the thread sleeps 700 ms; if it took 1000 ms or
					// more, the next poll starts at once.
					long span = System.currentTimeMillis() - start;
					if(span<1000)
					{
						try {
							Thread.sleep(1000 - span);
						} catch (InterruptedException e) {
							// An interrupt only cuts the sleep short; the loop ends only once
							// running is false.
							e.printStackTrace();
						}
					}
				}
			}
		});
		// Any message springs back the scroll view that holds scrollContent; the cast requires
		// that parent to be a WdgScrollView. fetchState sends one 100 ms after the page returns to
		// the check view.
		uiHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				((WdgScrollView)scrollContent.getParent()).springBack();
			}
		};
		// Dismissed by loadState's final UI runnable, whether or not the load succeeded.
		WaitingDialog.showWaiting(this.context).show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				loadState();
			}
		}).start();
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
	 * Request kinds for fetchState, mapped from recordModel.state 1 to 4; any other state uses
	 * FOTA_STATE.
	 */
	static final int FOTA_STATE = 33;
	static final int FOTA_CHECK = 34;
	static final int FOTA_DOWNLOAD = 35;
	static final int FOTA_INSTALL = 36;
	static final int FOTA_TOUCHERROR = 37;
	/**
	 * The user action waiting for confirmation, or 0. Polls clear it and dismiss the waiting
	 * dialog when the matching state arrives; for example, ACTION_CHECK is cleared when state 1
	 * arrives with subState 1 or 2.
	 */
	int pendingAction = 0;
	static final int ACTION_DOWNLOAD = 49;
	static final int ACTION_CHECK = 50;
	static final int ACTION_UNCHECK = 51;
	static final int ACTION_CANCEL_DOWNLOAD = 52;
	static final int ACTION_PAUSE = 53;
	static final int ACTION_RESUME = 54;
	static final int ACTION_CANCEL_INSTALL = 56;
	static final int ACTION_REBOOT = 57;
	/**
	 * Dialog ids passed to showState and kept in currentDialog.
	 */
	static final int PAGE_CHECK = 81;
	static final int PAGE_INSTALL = 82;
	static final int PAGE_ERROR = 83;
	static final int PAGE_LOWPOWER = 84;
	static final int PAGE_REBOOT = 85;
	static final int PAGE_DOWNLOAD_ERROR = 86;
	Handler uiHandler = null;
	/**
	 * -1 means no dialog is recorded. Because showState skips an id equal to this, the per-second
	 * polls do not rebuild the dialog that is already shown.
	 */
	int currentDialog = -1;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDownload:
		{
			pendingAction = ACTION_DOWNLOAD;
			startDownload();
		}
			break;
		case R.id.btnUncheck:
		{
			pendingAction = ACTION_UNCHECK;
			WaitingDialog.showWaiting(context).show();
			new Thread(new Runnable(){
				public void run(){
					Map<String, String> params = RequestParams.singleFlagParams("uncheck");
					RouterClient.requestPost("wxml/fota_op.xml",params,new ResponseCallback(){
						@Override
						public void onResponse(int httpStatus, String response) {
							if(200==httpStatus){
								((Activity)context).runOnUiThread(new Runnable(){
									@Override
									public void run() {
									}
								});	
							}
						}
					});
				}
			}).start();
		}
			break;
		case R.id.btnCheck:
		{
			pendingAction = ACTION_CHECK;
			WaitingDialog.showWaiting(context).show();
			new Thread(new Runnable(){
				public void run(){
					Map<String, String> params = RequestParams.singleFlagParams("check");
					RouterClient.requestPost("wxml/fota_op.xml",params,new ResponseCallback(){
						@Override
						public void onResponse(int httpStatus, String response) {
							if(200==httpStatus){
								((Activity)context).runOnUiThread(new Runnable(){
									@Override
									public void run() {
									}
								});	
							}
						}
					});
				}
			}).start();
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reverses the state-1, subState-2 branch in fetchState: it hides the block holding the
	 * new-version views, shows the current info and check button, and sets the bottom margin back
	 * to zero.
	 */
	private void showCheckView(){
		((View)newVersionView.getParent()).setVisibility(View.GONE);
		currentInfoView.setVisibility(View.VISIBLE);
		checkButton.setVisibility(View.VISIBLE);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) currentVersionView.getLayoutParams();
		if(null!=params){
			params.bottomMargin = 0;
			currentVersionView.setLayoutParams(params);
		}
	}
	
	/**
	 * Must run only once, because a second refreshThread.start() throws
	 * IllegalThreadStateException; loadState calls it only after a successful load.
	 */
	public final void initViews()
	{
		running = true;
		refreshThread.start();
	}
	/**
	 * True once the last seen state is 2 or higher.
	 */
	public final boolean isPastIdle()
	{
		return lastState>1;
	}
	public final void setAutoJump()
	{
		autoJump = true;
	}
	/**
	 * Builds the reboot dialog; its button posts "reboot". Reached only through
	 * showState(PAGE_REBOOT), which has already released the other dialogs.
	 */
	private void showErrorWidget()
	{
		errorWidget = new RebootDialog(context);
		errorWidget.setRebootClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pendingAction = ACTION_REBOOT;
				WaitingDialog.showWaiting(context).show();
				new Thread(new Runnable(){
					public void run(){
						Map<String, String> params = RequestParams.singleFlagParams("reboot");
						RouterClient.requestPost("wxml/fota_op.xml",params,new ResponseCallback(){
							@Override
							public void onResponse(int httpStatus, String response) {
								if(200==httpStatus){
									((Activity)context).runOnUiThread(new Runnable(){
										@Override
										public void run() {
										}
									});	
								}
							}
						});
					}
				}).start();
			}
		});
		errorWidget.show();
	}
	/**
	 * Leaves currentDialog unchanged, so a later showState with the same id does nothing until
	 * currentDialog changes; the state-0 branch in fetchState resets it to -1 for that reason.
	 */
	private void releaseWidgets(){
		if(errorWidget!=null)
			errorWidget.dismiss();
		if(noticeWidget!=null)
			noticeWidget.dismiss();
		if(versionWidget!=null)
			versionWidget.dismiss();
		if(upgradeWidget!=null)
			upgradeWidget.dismiss();
		if(confirmWidget!=null)
			confirmWidget.dismiss();
		if(downloadWidget!=null)
			downloadWidget.dismiss();
		errorWidget = null;
		noticeWidget = null;
		versionWidget = null;
		upgradeWidget = null;
		confirmWidget = null;
		downloadWidget = null;
	}
	/**
	 * A repeated id is a no-op. Any new id, even one with no case below, releases every dialog and
	 * is then stored in currentDialog.
	 */
	private void showState(int action){
		if(currentDialog!=action){
			releaseWidgets();
			switch (action) {
			case PAGE_CHECK:
				upgradeWidget = new DownloadProgressDialog(context);
				upgradeWidget.setLeftClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						pendingAction = ACTION_CANCEL_DOWNLOAD;
						WaitingDialog.showWaiting(context).show();
						new Thread(new Runnable(){
							public void run(){
								Map<String, String> params = RequestParams.singleFlagParams("cancel_dl");
								RouterClient.requestPost("wxml/fota_op.xml",params,new ResponseCallback(){
									@Override
									public void onResponse(int httpStatus, String response) {
										if(200==httpStatus){
											((Activity)context).runOnUiThread(new Runnable(){
												@Override
												public void run() {
												}
											});	
										}
									}
								});
							}
						}).start();
					}
				});
				// Toggles between resume and pause based on recordModel.downloadPaused. The flag
				// flips only on a 200 response that passes the auth check, and polls reporting
				// resultCode 1 or 4 also set it.
				upgradeWidget.setRightClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(recordModel.downloadPaused)
						{
							Logger.verbose("---执行-继续-下载 -- > recordModel.isDownloadPaused = "+recordModel.downloadPaused);
							pendingAction = ACTION_RESUME;
							WaitingDialog.showWaiting(context).show();
							new Thread(new Runnable(){
								public void run(){
									Map<String, String> params = RequestParams.singleFlagParams("resume");
									RouterClient.requestPost("wxml/fota_op.xml",params,new ResponseCallback(){
										@Override
										public void onResponse(int httpStatus, String response) {
											if(200==httpStatus){
												if(XmlResponseParser.isAuthResult(response)) {
													recordModel.downloadPaused = false;
													((Activity)context).runOnUiThread(new Runnable(){
														@Override
														public void run() {
														}
													});	
												}
											}
										}
									});
								}
							}).start();
						}else{
							Logger.verbose("---执行-暂停-下载 -- > recordModel.isDownloadPaused = "+recordModel.downloadPaused);
							pendingAction = ACTION_PAUSE;
							WaitingDialog.showWaiting(context).show();
							new Thread(new Runnable(){
								public void run(){
									Map<String, String> params = RequestParams.singleFlagParams("pause");
									RouterClient.requestPost("wxml/fota_op.xml",params,new ResponseCallback(){
										@Override
										public void onResponse(int httpStatus, String response) {
											if(200==httpStatus){
												if(XmlResponseParser.isAuthResult(response)) {
													recordModel.downloadPaused = true;
													((Activity)context).runOnUiThread(new Runnable(){
														@Override
														public void run() {
														}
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
				upgradeWidget.show();
				break;
			case PAGE_DOWNLOAD_ERROR:
				confirmWidget = new DownloadErrorDialog(context);
				confirmWidget.setLeftClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pendingAction = ACTION_CANCEL_DOWNLOAD;
						WaitingDialog.showWaiting(context).show();
						new Thread(new Runnable(){
							public void run(){
								Map<String, String> params = RequestParams.singleFlagParams("cancel_dl");
								RouterClient.requestPost("wxml/fota_op.xml",params,new ResponseCallback(){
									@Override
									public void onResponse(int httpStatus, String response) {
										if(200==httpStatus){
											((Activity)context).runOnUiThread(new Runnable(){
												@Override
												public void run() {
												}
											});	
										}
									}
								});
							}
						}).start();
					}
				});
				// The retry button sends the download command again through startDownload.
				confirmWidget.setRightClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						pendingAction = ACTION_DOWNLOAD;
						startDownload();
					}
				});
				confirmWidget.show();
				break;
			case PAGE_INSTALL:
				versionWidget = new InstallProgressDialog(context);
				versionWidget.show();
				break;
			case PAGE_LOWPOWER:
				noticeWidget = new LowBatteryDialog(context);
				noticeWidget.setCancelClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						pendingAction = ACTION_CANCEL_INSTALL;
						WaitingDialog.showWaiting(context).show();
						new Thread(new Runnable(){
							public void run(){
								Map<String, String> params = RequestParams.singleFlagParams("cancel_install");
								RouterClient.requestPost("wxml/fota_op.xml",params,new ResponseCallback(){
									@Override
									public void onResponse(int httpStatus, String response) {
										if(200==httpStatus){
											((Activity)context).runOnUiThread(new Runnable(){
												@Override
												public void run() {
												}
											});	
										}
									}
								});
							}
						}).start();
					}
				});
				noticeWidget.show();
				break;
			case PAGE_ERROR:
				downloadWidget = new InstallErrorDialog(context);
				downloadWidget.setRebootClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						pendingAction = ACTION_REBOOT;
						WaitingDialog.showWaiting(context).show();
						new Thread(new Runnable(){
							public void run(){
								Map<String, String> params = RequestParams.singleFlagParams("reboot");
								RouterClient.requestPost("wxml/fota_op.xml",params,new ResponseCallback(){
									@Override
									public void onResponse(int httpStatus, String response) {
										if(200==httpStatus){
											((Activity)context).runOnUiThread(new Runnable(){
												@Override
												public void run() {
												}
											});	
										}
									}
								});
							}
						}).start();
					}
				});
				downloadWidget.show();
				break;
			case PAGE_REBOOT:
				showErrorWidget();
				break;
			default:
				break;
			}
			
			currentDialog = action;
		}
	}

	
	/**
	 * Posts the download command from a worker thread. On success the waiting dialog stays until a
	 * poll reports state 2. On a non-200 status or a failed auth check, it clears a pending
	 * ACTION_DOWNLOAD, dismisses the waiting dialog and shows an error toast.
	 */
	final void startDownload(){
		WaitingDialog.showWaiting(context).show();
		new Thread(new Runnable(){
			public void run(){
				final FetchResult fetchResult = new FetchResult();
				Map<String, String> params = RequestParams.singleFlagParams("download");
				RouterClient.requestPost("wxml/fota_op.xml",params,new ResponseCallback(){
					@Override
					public void onResponse(int httpStatus, String response) {
						if(200==httpStatus){
							if(XmlResponseParser.isAuthResult(response)) {
								fetchResult.success = true;
							}
						}
					}
				});
				if(!fetchResult.success){
					((Activity)context).runOnUiThread(new Runnable(){
						@Override
						public void run() {
							if(pendingAction==ACTION_DOWNLOAD){
								pendingAction = 0;
							}
							WaitingDialog.dismissWaiting();
							showLongToast(context.getString(R.string.title_download_package_error));
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Runs on the constructor's worker thread. If the auth check fails, it sends the auth-lost
	 * broadcast, leaves fetchResult false and never starts polling. On success it parses the
	 * record, posts the "curr" request for the current version, runs one fetchState, and then, on
	 * the UI thread, records lastState, sets the pause button state, shows the reboot page for
	 * state 4 and starts polling.
	 */
	public final void loadState(){
		final FetchResult fetchResult = new FetchResult();
		Map<String, String> params = RequestParams.singleFlagParams("get");
		RouterClient.requestPost("wxml/fota_state.xml",params,new ResponseCallback(){
			@Override
			public void onResponse(int httpStatus, String response) {
				if(httpStatus == 200){
					if(!XmlResponseParser.isAuthResult(response)) {
						Intent it = new Intent();
						it.setAction("com.sydalia.webserver.auth.lost");
						context.sendBroadcast(it);
					} else {
						fetchResult.success = true;
						recordModel = XmlResponseParser.parseUpgradeStatus(response);
					}
					
				}
			}
		});
		// Every step in this block dereferences recordModel, which is only set when the auth check
		// passed.
		if(fetchResult.success){
			params = RequestParams.singleFlagParams("curr");
			RouterClient.requestPost("wxml/fota_op.xml",params,new ResponseCallback(){
				@Override
				public void onResponse(int httpStatus, String response) {
					if(200==httpStatus){
						recordModel.version = XmlResponseParser.parseCurrentVersion(response);
						((Activity)context).runOnUiThread(new Runnable(){
							@Override
							public void run() {
								currentVersionView.setText(recordModel.version);
							}
						});	
					}
				}
			});
			int action = FOTA_STATE;
			// Example: if the initial state is 3, autoJump becomes true, so when the install ends
			// and a poll reports 0, the page broadcasts finish instead of showing the check view.
			if(recordModel.state > 1){
				autoJump = true;
			}
			switch (recordModel.state) {
			case 1:
				action = FOTA_CHECK;
				break;
			case 2:
				action = FOTA_DOWNLOAD;
				break;
			case 3:
				action = FOTA_INSTALL;
				break;
			case 4:
				action = FOTA_TOUCHERROR;
				break;
			default:
				break;
			}
			fetchState(action);
		}
		((Activity)context).runOnUiThread(new Runnable(){
			@Override
			public void run() {
				WaitingDialog.dismissWaiting();
				if(fetchResult.success){
					lastState = recordModel.state;
					switch (recordModel.state) {
					case 2:
						Logger.debug("----->recordModel.resultCode="+recordModel.resultCode);
						// This runs after the UI runnable posted by the fetchState call above,
						// because both are posted in order from this thread. If that poll
						// succeeded with resultCode 1 or 4, showState(PAGE_CHECK) has already
						// created upgradeWidget; resultCode 1 means running and 4 means paused.
						if(recordModel.resultCode == 1)
						{
							recordModel.downloadPaused = false;
							upgradeWidget.setRightButtonState(1);
						}
						else if(recordModel.resultCode == 4)
						{
							recordModel.downloadPaused = true;
							upgradeWidget.setRightButtonState(2);
						}
						break;
					case 4:
						showState(PAGE_REBOOT);
						break;
					default:
						break;
					}
					initViews();
				}	
				Log.v("XX", "刷新完成");
			}
		});
	}
	/**
	 * Chooses request parameters by action; an unknown action leaves params null. It returns the
	 * HTTP status from requestPost. An auth failure acts only for FOTA_STATE, by broadcasting auth
	 * loss and interrupting the polling thread. On success it copies state, subState, progress and
	 * resultCode into recordModel and then updates the UI on the UI thread.
	 */
	private int fetchState(final int action){
		Map<String, String> params = null;
		switch (action) {
		case FOTA_CHECK:
			params = RequestParams.checkResultParams();
			break;
		case FOTA_DOWNLOAD:
			params = RequestParams.downloadParams();
			break;
		case FOTA_INSTALL:
			params = RequestParams.installParams();
			break;

		case FOTA_STATE:
		case FOTA_TOUCHERROR:
			params = RequestParams.singleFlagParams("get");
			break;
		default:
			break;
		}
		final FetchResult fetchResult = new FetchResult();
		int status = RouterClient.requestPost("wxml/fota_state.xml",params,new ResponseCallback(){
			@Override
			public void onResponse(int httpStatus, String response) {
				if(httpStatus == 200){
					if(!XmlResponseParser.isAuthResult(response)){
						if(action==FOTA_STATE)  {
							Intent it = new Intent();
							it.setAction("com.sydalia.webserver.auth.lost");
							context.sendBroadcast(it);
							refreshThread.interrupt();
						}
					}else {
						fetchResult.success = true;
						final RecordModel model = XmlResponseParser.parseUpgradeStatus(response);
						recordModel.state = model.state;
						recordModel.subState = model.subState;
						recordModel.progress = model.progress;
						recordModel.resultCode = model.resultCode;
						// The new-version details are fetched only while recordModel.note is
						// empty, so once a note is stored they are requested once and reused.
						if(recordModel.state > 0 && recordModel.subState == 2){
							Logger.info("解析新版本信息");
							if(TextUtils.isEmpty(recordModel.note)) {
								Map<String, String> params = RequestParams.singleFlagParams("note");
								RouterClient.requestPost("wxml/fota_op.xml",params,new ResponseCallback(){
									@Override
									public void onResponse(int httpStatus, String response) {
										if(200==httpStatus){
											final RecordModel model = XmlResponseParser.parseUpgradeInfo(response);
											recordModel.note = model.note;
											recordModel.size = model.size;
											recordModel.date = model.date;
											recordModel.info = model.info;
											((Activity)context).runOnUiThread(new Runnable(){
												@Override
												public void run() {
													String versionInfo = new StringBuilder(context.getString(R.string.title_fota_new_version_number))
													.append(": ").append(model.note)
													.append("\n")
													.append(context.getString(R.string.title_fota_new_version_size))
													.append(": ").append(model.size)
													.append("\n")
													.append(context.getString(R.string.title_fota_new_version_date))
													.append(": ").append(model.date).toString();
													newVersionView.setText(versionInfo);
													newInfoView.setText(model.info);
												}
											});
										}
									}
								});
							}
						}
						// lastState is read here on the worker thread before the UI runnable below
						// updates it. Example: the previous poll saw 2 and this one sees 3, so
						// "install" is posted once; the runnable then sets lastState to 3, so the
						// next poll does not send it again.
						if(lastState!=model.state && lastState==2
								&& model.state == 3){
							RouterClient.requestPost("wxml/fota_op.xml",RequestParams.singleFlagParams("install"),new ResponseCallback(){
								
								@Override
								public void onResponse(int httpStatus, String response) {
									if(200==httpStatus){
										((Activity)context).runOnUiThread(new Runnable(){
											@Override
											public void run() {
											}
										});	
									}
								}
							});
						}
						((Activity)context).runOnUiThread(new Runnable(){
							@Override
							public void run() {
								switch (model.state) {
								// State -1 falls through and is handled exactly like 0.
								case -1:
							
								case 0:
									// With autoJump set, every poll in state 0 or -1 repeats this
									// dismissal and broadcast, even if the state has not changed.
									if(autoJump){
										lastState = model.state;
										releaseWidgets();
										WaitingDialog.dismissWaiting();
										Intent it = new Intent();
										it.setAction("broadcast_action.atuo.finish");
										context.sendBroadcast(it);
										break;
									}
									// Returns to the check view only on a change into state 0;
									// currentDialog is reset so that a later showState will build
									// a dialog again.
									if(lastState!=model.state){
										Logger.debug("isAutoJump = "+autoJump);
										lastState = model.state;
										
										currentDialog = -1;
										releaseWidgets();
										showCheckView();
										WaitingDialog.dismissWaiting();
										uiHandler.sendEmptyMessageDelayed(0, 100);
										if(pendingAction==ACTION_UNCHECK
											||pendingAction==ACTION_CANCEL_DOWNLOAD){
											pendingAction = 0;
										}
									}
									break;
								case 1:
									if(lastState!=model.state){
										lastState = model.state;
									}
									// Only subState 1 or 2 clears a pending ACTION_CHECK; any
									// other subState leaves the waiting dialog up.
									if(model.subState == 1){
										showShortToast(context.getString(R.string.fota_noupdate));
									}else if(model.subState == 2){
										((View)newVersionView.getParent()).setVisibility(View.VISIBLE);
										currentInfoView.setVisibility(View.GONE);
										checkButton.setVisibility(View.GONE);
										
										LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) currentVersionView.getLayoutParams();
										if(null!=params){
											params.bottomMargin = ScreenInfo.get(context).bottomMargin;
											currentVersionView.setLayoutParams(params);
										}
									}else{
										break;
									}
									if(pendingAction==ACTION_CHECK)
									{
										pendingAction = 0;
										WaitingDialog.dismissWaiting();
									}
									break;
								case 2:
									if(lastState!=model.state){
										lastState = model.state;
									}
									// resultCode 3 shows the download-error dialog and 2 releases
									// all dialogs; any other code shows the progress dialog.
									if(model.resultCode == 2
											|| model.resultCode == 3)
									{
										WaitingDialog.dismissWaiting();
										if(model.resultCode == 3){
											showState(PAGE_DOWNLOAD_ERROR);
										}else{
											releaseWidgets();
										}
									}
									else
									{
										showState(PAGE_CHECK);
										if(pendingAction==ACTION_DOWNLOAD)
										{
											pendingAction = 0;
											WaitingDialog.dismissWaiting();
										}
										if(model.resultCode == 1 
												|| model.resultCode == 4)
										{
											// upgradeWidget was created by showState(PAGE_CHECK)
											// just above, or by an earlier poll that had the same
											// currentDialog.
											upgradeWidget.updateProgress(model.progress);
											if(model.resultCode == 1)
											{
												if(pendingAction==ACTION_RESUME)
												{
													pendingAction = 0;
													WaitingDialog.dismissWaiting();
												}
												recordModel.downloadPaused = false;
												upgradeWidget.setRightButtonState(1);
											}
											else
											{
												if(pendingAction==ACTION_PAUSE)
												{
													pendingAction = 0;
													WaitingDialog.dismissWaiting();
												}
												recordModel.downloadPaused = true;
												upgradeWidget.setRightButtonState(2);
											}
										}
									}
									break;
								case 3:
									if(lastState!=model.state){
										lastState = model.state;
									}
									// Install results: 5 shows the low-battery dialog; -1, 0 and 1
									// show install progress, with the bar moving only on 1; 2
									// releases the dialogs; 3 and 4 show the install-error dialog;
									// any other value shows a toast on every poll.
									if(model.resultCode == -1
											|| model.resultCode == 0
													|| model.resultCode == 1
													|| model.resultCode == 5) {
										if(model.resultCode == 5){
											showState(PAGE_LOWPOWER);
										}else{
											showState(PAGE_INSTALL);
											//更新进度条内容
											if(model.resultCode == 1){
												versionWidget.updateProgress(model.progress);
											}
										}
									} else if(model.resultCode == 2) {
										releaseWidgets();
									} else if(model.resultCode == 4
											|| model.resultCode == 3) {
										showState(PAGE_ERROR);
									} else {
										showLongToast("Unkown Error");
									}
									
									break;
								case 4:
									if(lastState!=model.state){
										lastState = model.state;
									}
									// State 4 shows the reboot dialog; repeated polls do not
									// rebuild it because currentDialog already holds PAGE_REBOOT.
									showState(PAGE_REBOOT);
									break;
								default:
									break;
								}  
							}
						});
					}
				}
			}
		});
		return status;
	}
	/**
	 * The polling thread exits after its current iteration, which may include up to about a second
	 * of sleep; open dialogs are not dismissed here.
	 */
	@Override
	public final void refresh() {
		Logger.warn("关闭线程");
		running = false;
	}
}
