/*
 * Shows and edits a device's WDS settings by talking to the device's web server through XML pages.
 * wds.xml is read for the on/off state, the radio mode and the entry list; wds_add.xml takes the
 * on/off switch, new entries and restarts; wds_del.xml removes entries; wifi_survey.xml returns
 * nearby networks. The constructor builds the views and starts the first load through initViews.
 * Each request runs on a new thread and posts its view changes back with runOnUiThread. The
 * entries list is shared with the WDSList view, and wdsEnabled holds the last loaded state so it
 * can be compared with the radio buttons.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pages.other.utils.BaseDialog;
import com.pages.other.utils.DialogListener;
import com.pages.other.utils.MessageDialog;
import com.pages.other.utils.ViewFactory;
import com.pages.other.utils.ViewLayoutUtils;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.session.HttpUtil;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.TitleContextHolder;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;

import java.util.ArrayList;
import java.util.Locale;

import n2018.util.ScreenInfo;

/**
 * Acts as its own click and item-click listener, so onClick and onItemClick dispatch by comparing
 * the incoming view with stored fields. A login page in a reply broadcasts
 * "com.sydalia.webserver.auth.lost", and several failed reads broadcast
 * "com.sydalia.fail.get.data".
 */
public class SetWDSLayout extends WdgLinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener, Reloadable{

	/**
	 * Vertical child added first, filling the parent with a 10dp margin on every side.
	 */
	LinearLayout contentLayout;
	/**
	 * Static, so all instances share it, and each constructor overwrites it with the measured
	 * width of the bold "MAC Address " label plus 10dp.
	 */
	public static int labelWidth = 20;
	RadioGroup enableGroup;
	RadioButton disableButton, enableButton;
	EditText macEdit, commentEdit;
	MyButton addButton, resetButton, searchButton, applyButton;
	View searchView, addView,  resetView, bottomResetView;
	/**
	 * smallTextSize sizes the title of the scan result dialog; textSize starts at 15 and the
	 * constructor replaces it with the fitted size.
	 */
	int smallTextSize = 13, textSize = 15;
	/**
	 * Set in the constructor to the width of "  SEARCH  " at 15sp plus 20dp.
	 */
	int searchButtonWidth = 0;
	int grayColor = 0xFFC6C5C6;
	/**
	 * The same list object is handed to WDSList, so initViews refills it in place on the UI thread
	 * and then calls wdsList.refresh(). addWds reads it for the eight-entry limit and the
	 * duplicate check.
	 */
	ArrayList<WdsEntry> entries = new ArrayList<>();
	WDSList wdsList;
	/**
	 * Holds the state from the most recent successful initViews and is true when the device
	 * reported state "1". The apply branch of onClick compares it with the radio buttons to decide
	 * whether anything changed.
	 */
	boolean wdsEnabled = false;
	public SetWDSLayout(Context context) {
		super(context);
		// The text size goes through a fitting helper, with a 25dp value and a sample string,
		// before any width is measured, so the label width below follows the fitted size.
		textSize = com.sydalia.ui.common.DialogHelper.fitTextSizeToWidth(getContext(), textSize, UiUtils.dpToPx(getContext(), 25),
				"--MAC Address--:--Disalbe----Enable--");
		Paint paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(UiUtils.spToPx(getContext(), textSize));
		// The label width is the bold text width at the fitted size plus 10dp, rounded to the
		// nearest pixel below. For example, 90.3px measured plus 30px gives 120.3; adding 0.5
		// gives 120.8, which the cast cuts to 120.
		float max = paint.measureText("MAC Address ") + UiUtils.dpToPx(getContext(), 10);
		paint.setTextSize(UiUtils.spToPx(getContext(), 15));
		// The search button width is measured at a fixed 15sp regardless of the fitted text size,
		// then 20dp is added.
		searchButtonWidth = (int) (paint.measureText("  SEARCH  ") + UiUtils.dpToPx(getContext(), 20));
		labelWidth = (int) (max + 0.5f);
		setOrientation(LinearLayout.VERTICAL);
		int padding = UiUtils.dpToPx(getContext(), 10);
		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(padding, padding, padding, padding);
		contentLayout.setLayoutParams(layoutParams);
		addView(contentLayout);

		// Margins and paddings from this object are reused for the panels and buttons built below.
		final ScreenInfo SI = ScreenInfo.get(context);

		addCenteredView(
			ViewFactory.createStyledText(context, context.getString(R.string.wpssetting_wds_warning), 1)
		);

		//*REGION* Enable/Disable
		View[] rb = ViewFactory.addRadioOptionRow(
			scrollContent, 
			context.getString(R.string.wdssetting),
			null, 
			new View.OnClickListener(){

				// Tapping an option in the enable row posts the choice to wds_add.xml at once,
				// without the confirmation used by the apply path in onClick. Enable sends
				// enable=1, mode=3, sw=1 and restart=1; disable sends enable=0, mode=0 and
				// restart=1. With neither option checked, the body is empty.
				@Override
				public final void onClick(View view){
					final Context context = SetWDSLayout.this.getContext();
					SetWDSLayout.this.getContext().getString(R.string.please_wait);
					DialogHelper.startLoaderCancelled(context);
					new Thread(new Runnable(){
						@Override
						public final void run(){
							String server;
							// A base URL ending in "/" gets the relative path appended directly;
							// otherwise a "/" is inserted. This way a single trailing slash does
							// not yield "//" in the request path.
							if (MainActivity.getServerUrl().endsWith("/")) {
								server = MainActivity.getServerUrl() + "wxml/wds_add.xml";
							} else {
								server = MainActivity.getServerUrl() + "/wxml/wds_add.xml";
							}
							final StringBuffer content = new StringBuffer();
							if(enableButton.isChecked()){
								HttpUtil.appendParam(content, "enable" , "1");
								HttpUtil.appendUrlParam(content, "mode", "3");
								HttpUtil.appendUrlParam(content, "sw"  , "1");
								HttpUtil.appendUrlParam(content, "restart", "1");
							} else if(disableButton.isChecked()){
								HttpUtil.appendParam(content, "enable" , "0");
								HttpUtil.appendUrlParam(content, "mode", "0");
								HttpUtil.appendUrlParam(content, "restart", "1");
							}
							// httpPost blocks this worker thread. A statusCode of 0 is treated as
							// a received body that can be inspected; any other value takes the
							// branch that shows the lost-connection toast.
							final HttpUtil.HttpResult result = HttpUtil.httpPost(server, content.toString());
							if (result.statusCode == 0) {
								boolean tmpLoginResult = false;
								final String response = result.body;
								// A login page means the device session has expired. A toast and a
								// loader stop are posted to the UI thread, the auth-lost broadcast
								// goes out from this thread, and the return below skips parsing.
								if ( UiUtils.isLoginPage(response) ) {
									tmpLoginResult = true;
									((Activity)(context)).runOnUiThread(new Runnable(){
										@Override
										public final void run() {
											Toast.makeText(SetWDSLayout.this.getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
											DialogHelper.stopLoader();
										}
									});
									Intent intent = new Intent();
									intent.setAction("com.sydalia.webserver.auth.lost");
									SetWDSLayout.this.getContext().sendBroadcast(intent);
								} else {
									tmpLoginResult = false;
								}
								if (tmpLoginResult) {
									return;
								}
								boolean isSuccess = false;
								// Success requires the literal text "<enable>1</enable>". If an
								// enable tag exists with another value, a failure toast is shown.
								// If no enable tag can be extracted, the generic data failure is
								// reported and the thread ends.
								if (response.indexOf("<enable>1</enable>") != -1) {
									isSuccess = true;
								} else {
									String value = UiUtils.extractXmlTagValue(response, "enable");
									if (value == null) {
										HttpUtil.showGetDataFailure(SetWDSLayout.this.getContext());
										return;
									}
									isSuccess = false;
								}
								// Copied into a final local so the anonymous Runnable can capture
								// it.
								final boolean success = isSuccess;
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public final void run() {
										if (success) {
											Toast.makeText(SetWDSLayout.this.getContext(),
												R.string.operation_succeeds,
												Toast.LENGTH_SHORT).show();
											// initViews re-reads the state and list from the
											// device, and the loader started for this request
											// stays up until initViews stops it after a successful
											// read.
											initViews();
										} else {
											if (result.statusCode == 2) {
												Toast.makeText(SetWDSLayout.this.getContext(),
													R.string.set_timeout_wait_response,
													Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(SetWDSLayout.this.getContext(),
													R.string.operation_failed,
													Toast.LENGTH_SHORT).show();
											}
											DialogHelper.stopLoader();
										}
									}
								});
							} else {
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public final void run() {
										// With a non-zero status, the lost-connection toast is
										// shown and the fail broadcast is sent from the UI thread.
										Toast.makeText(SetWDSLayout.this.getContext(),
											R.string.ddnssetting_warn_lostconnect,
											Toast.LENGTH_SHORT).show();
										Intent intent = new Intent();
										intent.setAction("com.sydalia.fail.get.data");
										SetWDSLayout.this.getContext().sendBroadcast(intent);
									}
								});
							}							
						}
					}).start();
				}
			},
			context.getString(R.string.wpssetting_wps_disable),
			context.getString(R.string.wpssetting_wps_enable)
		);
		// Child 0 is taken as the disable option and child 1 as the enable option, matching the
		// order of the two labels passed to the helper.
		enableGroup = (RadioGroup) rb[0];
		disableButton = (RadioButton) enableGroup.getChildAt(0);
		enableButton = (RadioButton) enableGroup.getChildAt(1);
		enableGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public final void onCheckedChanged(RadioGroup radiogroup, int res) {}
		});

		ViewFactory.addCaption(scrollContent, context.getString(R.string.wpssetting_wds_enable_warning));
		
		//*REGION* WDS LIST
		LinearLayout pnWDS = new LinearLayout(context);
		// Panel holding the two inputs and the button row, padded vertically and placed below the
		// caption with a top margin.
		pnWDS.setOrientation(LinearLayout.VERTICAL);
		pnWDS.setBackgroundResource(R.drawable.bg_shadow_layout_top_bottom);
		pnWDS.setPadding(0, SI.verticalPadding, 0, SI.verticalPadding);
		LinearLayout.LayoutParams lpWDS = 
			new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpWDS.topMargin = SI.margin;
		scrollContent.addView(pnWDS, lpWDS);
		
		macEdit = ViewFactory.addInputField(pnWDS, 
			context.getString(R.string.wdssetting_macaddress),
			17, 
			false);
		
		commentEdit = ViewFactory.addInputField(pnWDS, 
			context.getString(R.string.wdssetting_comment),
			32, 
			false);

		// The add button is enabled only while the comment is non-empty and the MAC text passes
		// UiUtils.isValidMacAddress. The same check is installed on both fields because a change
		// in either can flip it; for example, a valid MAC with an empty comment keeps add
		// disabled.
		macEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public final void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public final void afterTextChanged(Editable s) {
				if (  commentEdit.getText().toString().isEmpty()
				   || !UiUtils.isValidMacAddress(macEdit.getText().toString()) ) {
					setViewEnabled(addView, false);
				} else {
					setViewEnabled(addView, true);
				}
			}
		});
		// Same rule as the MAC watcher, re-evaluated when the comment changes.
		commentEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public final void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public final void afterTextChanged(Editable s) {
				if (  commentEdit.getText().toString().isEmpty()
				   || !UiUtils.isValidMacAddress(macEdit.getText().toString()) ) {
					setViewEnabled(addView, false);
				} else {
					setViewEnabled(addView, true);
				}
			}
		});

		//*REGION* Button Stripe
		LinearLayout pnButtons = new LinearLayout(context);
		pnButtons.setOrientation(LinearLayout.HORIZONTAL);
		// Right padding and right gravity push the three buttons to the right edge of the panel.
		pnButtons.setPadding(0, 0, SI.rightPadding, 0);
		LinearLayout.LayoutParams lpButtons = 
			new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpButtons.topMargin = SI.margin;
		lpButtons.gravity = Gravity.RIGHT;
		pnWDS.addView(pnButtons, lpButtons);
		// Search, Add and Reset share one right-aligned row under the inputs; only the first
		// button uses margin, the others use buttonMargin.
		searchView = ViewFactory.addIconButton(pnButtons, 0, SI.margin,
			context.getString(R.string.wdssetting_search),
			R.drawable.btn_r_search, 
			new View.OnClickListener(){
				@Override
				public final void onClick(View view) {
					searchWifi();
				}
			}
		);
		// Starts disabled below. The two text watchers are what enable it, while initViews can
		// only disable it.
		addView = ViewFactory.addIconButton(pnButtons, 0, SI.buttonMargin,
			context.getString(R.string.wdssetting_add), 
			R.drawable.btn_r_add,
			new View.OnClickListener(){
				@Override
				public final void onClick(View view) {
					addWds();
				}
			}
		);
		// Shown instead of the bottom reset button while the entry list is empty; both buttons run
		// the same restart flow.
		resetView = ViewFactory.addIconButton(pnButtons, 0, SI.buttonMargin,
			context.getString(R.string.wdssetting_resetwifi), 
			R.drawable.btn_r_reset,
			new View.OnClickListener(){
				@Override
				public final void onClick(View view){
					final MessageDialog messageDialog = new MessageDialog(context);
					messageDialog.setTitle(context.getString(R.string.wdssetting_resetwifiwarning));
					messageDialog.showCancelButton();
					messageDialog.setButtonClickListener(
						new DialogListener() {
							@Override
							public final void onPositiveClick(BaseDialog dialog) {
							}
			
							@Override
							public final void onNeutralClick() {
							}
			
							// The restart request is wired to onNegativeClick, while
							// onPositiveClick and onNeutralClick are empty.
							@Override
							public final void onNegativeClick(final BaseDialog dialog) {	
								final Context context = SetWDSLayout.this.getContext();
								SetWDSLayout.this.getContext().getResources().getString(R.string.please_wait);
								DialogHelper.startLoaderCancelled(context);
								new Thread(new Runnable(){
									@Override
									public final void run(){
										String server;
										if(MainActivity.getServerUrl().endsWith("/")){
											server = MainActivity.getServerUrl() + "wxml/wds_add.xml";
										} else {
											server = MainActivity.getServerUrl() + "/wxml/wds_add.xml";
										}
										StringBuffer content = new StringBuffer();
										HttpUtil.appendParam(content, "restart", "1");
										final HttpUtil.HttpResult result = HttpUtil.httpPost(server, content.toString());
										// Only restart=1 is sent. Unless the reply is a login
										// page, the loader is stopped, the activity result is set
										// to RESULT_OK with the boolean extra "END?" set to true,
										// and the activity finishes. This also happens when the
										// request failed with a non-zero status.
										if(result.statusCode == 0 && (UiUtils.isLoginPage(result.body)) ){
												((Activity)(context)).runOnUiThread(new Runnable(){
													@Override
													public void run() {
														Toast.makeText(SetWDSLayout.this.getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
														DialogHelper.stopLoader();
													}
												});
												Intent intent = new Intent();
												intent.setAction("com.sydalia.webserver.auth.lost");
												SetWDSLayout.this.getContext().sendBroadcast(intent);
										} else {
											((Activity) context).runOnUiThread(new Runnable() {
												@Override
												public final void run() {
							    					DialogHelper.stopLoader();
													Intent intent = new Intent();
													Bundle bundle = new Bundle();
													bundle.putBoolean("END?",true);
													intent.putExtras(bundle);
													((Activity)SetWDSLayout.this.getContext()).setResult(Activity.RESULT_OK,intent);
													((Activity)SetWDSLayout.this.getContext()).finish();
												}
											});
										}
									}
								}).start();
								// The dialog is dismissed as soon as the thread starts, without
								// waiting for the reply.
								dialog.dismissDialog();
							}
						}
					);
					messageDialog.showDialog();
				}
			}
		);

		//*REGION* WDS List
		wdsList = new WDSList(getContext(), entries);
		UiUtils.applyMatchWidthWrapHeightParams(wdsList);
		// Row taps go to onItemClick, which asks for confirmation before deleting.
		wdsList.setOnItemClickListener(this);
		// This delete callback uses the position as given and asks for no confirmation, while
		// onItemClick subtracts one first. After any reply other than a login page, initViews
		// re-reads the list from the device rather than editing it locally.
		wdsList.setWDSOnDeleteListener(new WDSList.OnDeleteListener(){
			@Override
			public final void onDelete(int position) {
				final Context context = getContext();
				getContext().getString(R.string.please_wait);
				DialogHelper.startLoader(context);
				new Thread(new Runnable() {
					@Override
					public final void run() {
						final String server;
						if(MainActivity.getServerUrl().endsWith("/")){
							server = MainActivity.getServerUrl() + "wxml/wds_del.xml";
						} else {
							server = MainActivity.getServerUrl() + "/wxml/wds_del.xml";
						}
						StringBuffer content = new StringBuffer();
						// The device pages its list five per page. Positions 0–4 go to page 0 as
						// no1–no5, e.g. position 2 sends "no3=3". Later positions go to page 1 the
						// same way, e.g. position 5 sends "no1=1".
						if(position < 5){
							int index = position + 1;
							String index_s = String.valueOf(index);
							HttpUtil.appendParam(content, "page", "0");
							HttpUtil.appendUrlParam(content, "no"+index_s, index_s);
						} else {
							int index = position - 4;
							String index_s = String.valueOf(index);
							HttpUtil.appendParam(content, "page", "1");
							HttpUtil.appendUrlParam(content, "no"+index_s, index_s);
						}
						final HttpUtil.HttpResult result = HttpUtil.httpPost(server, content.toString());
						if (result.statusCode == 0 && (UiUtils.isLoginPage(result.body))) {
							((Activity)(context)).runOnUiThread(new Runnable(){
								@Override
								public void run() {
									Toast.makeText(SetWDSLayout.this.getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
									 DialogHelper.stopLoader();
								}
							});
							Intent intent = new Intent();
							intent.setAction("com.sydalia.webserver.auth.lost");
							SetWDSLayout.this.getContext().sendBroadcast(intent);
						} else {
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public final void run() {
									initViews();
								}
							});
						}
					}
				}).start();
			}
		});

		LinearLayout.LayoutParams lpWdsList = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		lpWdsList.topMargin = SI.margin;
		scrollContent.addView(wdsList);

		// Reset button shown below the list while it has entries. It runs the same
		// restart-and-finish flow as the upper reset button.
		bottomResetView = ViewFactory.addIconButton(scrollContent, SI.margin, 0,
			context.getString(R.string.wdssetting_resetwifi), 
			R.drawable.btn_r_reset,
			new View.OnClickListener(){
				@Override
				public final void onClick(View view){
					final MessageDialog messageDialog = new MessageDialog(context);
					messageDialog.setTitle(context.getString(R.string.wdssetting_resetwifiwarning));
					messageDialog.showCancelButton();
					messageDialog.setButtonClickListener(
						new DialogListener() {
							@Override
							public final void onPositiveClick(BaseDialog dialog) {
							}
			
							@Override
							public final void onNeutralClick() {
							}
			
							@Override
							public final void onNegativeClick(final BaseDialog dialog) {	
								final Context context = SetWDSLayout.this.getContext();
								SetWDSLayout.this.getContext().getResources().getString(R.string.please_wait);
								DialogHelper.startLoaderCancelled(context);
								new Thread(new Runnable(){
									@Override
									public final void run(){
										String server;
										if(MainActivity.getServerUrl().endsWith("/")){
											server = MainActivity.getServerUrl() + "wxml/wds_add.xml";
										} else {
											server = MainActivity.getServerUrl() + "/wxml/wds_add.xml";
										}
										StringBuffer content = new StringBuffer();
										HttpUtil.appendParam(content, "restart", "1");
										final HttpUtil.HttpResult result = HttpUtil.httpPost(server, content.toString());
										// As with the upper button, any reply but a login page
										// ends with RESULT_OK, the "END?" extra and finish().
										if(result.statusCode == 0 && (UiUtils.isLoginPage(result.body)) ){
												((Activity)(context)).runOnUiThread(new Runnable(){
													@Override
													public void run() {
														Toast.makeText(SetWDSLayout.this.getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
														DialogHelper.stopLoader();
													}
												});
												Intent intent = new Intent();
												intent.setAction("com.sydalia.webserver.auth.lost");
												SetWDSLayout.this.getContext().sendBroadcast(intent);
										} else {
											((Activity) context).runOnUiThread(new Runnable() {
												@Override
												public final void run() {
							    					DialogHelper.stopLoader();
													Intent intent = new Intent();
													Bundle bundle = new Bundle();
													bundle.putBoolean("END?",true);
													intent.putExtras(bundle);
													((Activity)SetWDSLayout.this.getContext()).setResult(Activity.RESULT_OK,intent);
													((Activity)SetWDSLayout.this.getContext()).finish();
												}
											});
										}
									}
								}).start();
								dialog.dismissDialog();
							}
						}
					);
					messageDialog.showDialog();
				}
			}
		);

		// The helper's layout params are adjusted in place so the button sits on the right, inset
		// by the same right padding as the upper button row.
		final LinearLayout.LayoutParams lpBottomReset = (LinearLayout.LayoutParams) bottomResetView.getLayoutParams();
		lpBottomReset.rightMargin = SI.rightPadding;
		lpBottomReset.gravity = Gravity.RIGHT;
		bottomResetView.setLayoutParams(lpBottomReset);

		// Both reset buttons stay hidden until initViews knows whether the list is empty and shows
		// one of them.
		resetView.setVisibility(View.GONE);
		bottomResetView.setVisibility(View.GONE);

		// Search, add and both reset buttons start disabled until initViews has read the device
		// state.
		setViewEnabled(searchView,false);
		setViewEnabled(addView,  false);
		setViewEnabled(resetView, false);
		setViewEnabled(bottomResetView, false);
		// Any loader still showing is stopped before a new one is started for the first load, and
		// initViews stops that one after a successful read.
		DialogHelper.stopLoader();
		Context pmpContext = getContext();
		getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(pmpContext);

		initViews();
	}

	@Override
	public final void refresh(){
	}

	/**
	 * Runs a scan through wifi_survey.xml, reading pages of five results until the count from page
	 * 0 is covered. It then shows the networks in a dialog whose rows fill the MAC field when
	 * tapped.
	 */
	private void searchWifi(){
		final Context context = SetWDSLayout.this.getContext();
		getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(context);
		new Thread(new Runnable(){
			@Override
			public void run(){
				final int ONE_SHOT_SCAN_COUNT = 5;
				String server = null;
				if(MainActivity.getServerUrl().endsWith("/")){
					server = MainActivity.getServerUrl() + "wxml/wifi_survey.xml";
				} else {
					server = MainActivity.getServerUrl() + "/wxml/wifi_survey.xml";
				}
				ArrayList<WifiScanResult> wsrs = new ArrayList<>();
				int page = 0, targetPage = 0, cnt;
				// once a page has been recognised as a scan result, later pages are accepted too
				boolean validResult = false;
				do {
					// Each request asks for one page with scan=1.
					String params = "page=" + String.valueOf(page) + "&scan=1";
					final HttpUtil.HttpResult result = HttpUtil.httpPost(server, params);
					if (result.statusCode == 0) {
						final String body = result.body;
						// A body counts as a scan result when it contains the substrings "cnt",
						// "ssid" and "mac" anywhere.
						if (   ( body.indexOf("cnt") != -1 )
						    && ( body.indexOf("ssid") != -1 )
						    && ( body.indexOf("mac") != -1 ) ) {
							validResult = true;
						}
						if(validResult){
							// Only page 0 sets the total; later pages are just parsed into the
							// same list.
							if (page == 0) {
								final String TOTAL_COUNT = "<cnt>", TOTAL_COUNT_ = "</cnt>";
								cnt = Integer.valueOf(UiUtils.extractXmlValue(body, TOTAL_COUNT, TOTAL_COUNT_));
								// Pages rounded up, e.g. cnt=12 gives targetPage 3: pages 0 to 2
								// are read. Any cnt up to 5 reads only page 0.
								targetPage = (cnt + ONE_SHOT_SCAN_COUNT - 1) / ONE_SHOT_SCAN_COUNT;
							}
							WifiScanResult.parseScanResults(wsrs, body);
						} else {
							((Activity)(context)).runOnUiThread(new Runnable(){
								@Override
								public final void run() {
									DialogHelper.stopLoader();
								}
							});
							// An unrecognised body ends the scan and stops the loader. A login
							// page triggers the auth-lost broadcast; anything else shows a failure
							// toast and sends the fail broadcast.
							boolean isLoginPage = UiUtils.isLoginPage(body);
							if ( isLoginPage ) {
								final Intent intent = new Intent();
								intent.setAction("com.sydalia.webserver.auth.lost");
								SetWDSLayout.this.getContext().sendBroadcast(intent);
							} else {
								((Activity)(context)).runOnUiThread(new Runnable(){
									@Override
									public final void run() {
										DialogHelper.stopLoader();
										Toast.makeText(SetWDSLayout.this.getContext(), 
											R.string.getting_data_failed, 
											Toast.LENGTH_SHORT).
											show();
										Intent intent = new Intent();
										intent.setAction("com.sydalia.fail.get.data");
										SetWDSLayout.this.getContext().sendBroadcast(intent);
									}
								});
							}
							return;
						}

						// The page counter is tested after the increment. So page 0 is read once
						// even when cnt is 0 and targetPage is 0, since 1 >= 0 ends the loop.
						++page;
						if (page >= targetPage) {
							break;
						}
					} else {
						((Activity)(context)).runOnUiThread(new Runnable(){
							@Override
							public final void run() {
								// A non-zero status on any page drops the results read so far and
								// reports failure.
								DialogHelper.stopLoader();
								Toast.makeText(SetWDSLayout.this.getContext(), 
									R.string.getting_data_failed, 
									Toast.LENGTH_SHORT).
									show();
								Intent intent = new Intent();
								intent.setAction("com.sydalia.fail.get.data");
								SetWDSLayout.this.getContext().sendBroadcast(intent);
							}
						});
						return;
					}
				} while (true);						

				((Activity)(context)).runOnUiThread(new Runnable(){
					@Override
					public final void run() {
						// Runs after the worker has finished filling wsrs, so the UI thread reads
						// the list only once it is complete.
						DialogHelper.stopLoader();
						// With no results, a plain message dialog appears whose confirm button
						// just closes it.
						if (wsrs.isEmpty()) {
							new AlertDialog.Builder(getContext())
								.setMessage(DeviceConfig.getString2(getContext(), R.string.wdssetting_notfindwifiwarning))
								.setPositiveButton(R.string.confirm, new AlertDialog.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).create().show();
						} else {
							// 显示搜索Wifi结果
							final LinearLayout screen = new LinearLayout(getContext());
							screen.setBackgroundColor(getContext().getResources().getColor(R.color.smart_light_red));
							screen.setOrientation(LinearLayout.VERTICAL);
							final Dialog dialog = new Dialog(SetWDSLayout.this.getContext());
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(screen);

							int bigMargin = UiUtils.dpToPx(getContext(), 10);
							int smallMargin = UiUtils.dpToPx(getContext(), 5);

							TextView titleView = new TextView(getContext());
							titleView.setTextSize(smallTextSize);
							titleView.setText(DeviceConfig.getString2(getContext(), R.string.wdssetting_search_title));
							LinearLayout.LayoutParams lp = UiUtils.applyMatchWidthWrapHeightParams(titleView);
							lp.setMargins(bigMargin, bigMargin, bigMargin, 0);
							titleView.setTextColor(0xFFFFFFFF);
							titleView.setBackgroundColor(Theme.getAccentColor(getContext()));
							LinearLayout titleLayout = new LinearLayout(getContext());
							titleLayout.addView(titleView);

							// Tapping a network copies its MAC into the MAC field, which re-runs
							// the add-button check, and closes the dialog.
							final WifiScanList scanList = new WifiScanList(getContext(), wsrs);
							scanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									WifiScanResult wsr = wsrs.get(position);
									macEdit.setText(wsr.mac);
									dialog.dismiss();
								}
							});
							LinearLayout.LayoutParams llp = UiUtils.applyMatchWidthWrapHeightParams(scanList);
							// The list height is row height times result count minus one divider.
							// For example, 120px rows, 4 results and a 2px divider give 478px.
							int listHeight = WifiScanList.measureRowHeight(scanList) * wsrs.size() - scanList.getDividerHeight();
							DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
							// The height is capped at two thirds of the screen; the left shift
							// doubles the height, so 1920px gives 3840 / 3 = 1280px.
							int maxHeight = (dm.heightPixels << 1) / 3;
							llp.height = (listHeight > maxHeight) ? maxHeight : listHeight;
							llp.setMargins(bigMargin, smallMargin, bigMargin, bigMargin);
							// Transparent fill with a grey border as thick as the list divider.
							GradientDrawable background = new GradientDrawable();
							background.setStroke(scanList.getDividerHeight(), 0xFFAAAAAA);
							background.setColor(0);
							UiUtils.setBackgroundCompat(scanList, background);
							scanList.setPadding(smallMargin, 0, smallMargin, 0);

							final MyButton okButton = Theme.createButton(getContext());
							lp = UiUtils.applyMatchWidthWrapHeightParams(okButton);
							lp.setMargins(bigMargin, 0, bigMargin, bigMargin);
							okButton.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							okButton.setText("OK");
							
							screen.addView(titleLayout);
							screen.addView(scanList);
							screen.addView(okButton);

							// The window width is set after show(), to the screen width less 6dp.
							dialog.show();
							android.view.WindowManager.LayoutParams attrs = 
								dialog.getWindow().getAttributes();
							DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
							attrs.width = metrics.widthPixels - UiUtils.dpToPx(getContext(), 6);
							dialog.getWindow().setAttributes(attrs);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Removes colons and hyphens, so "AA:BB-CC" becomes "AABBCC". addWds sends the MAC in this
	 * form.
	 */
	public static String stripMacSeparators(String mac){
		return mac.replace(":", "").replace("-", "");
	}

	/**
	 * A request is sent only while fewer than eight entries are loaded and only if the typed MAC
	 * is not already listed. At eight or more entries, a warning toast is shown instead.
	 */
	private void addWds() {
		if(entries.size() < 8){
			// The typed MAC and each stored MAC both go through UiUtils.formatMacAddress before
			// equals. This compares them in one common form even though stored entries use hyphens
			// and upper case.
			String mac = UiUtils.formatMacAddress(macEdit.getText().toString());
			boolean macInWDSList = false;
			for(int i = 0, size = entries.size(); i < size; ++i){
				String macMem = UiUtils.formatMacAddress(entries.get(i).mac);
				if(mac.equals(macMem)){
					macInWDSList = true;
					break;
				}
			}
			if(macInWDSList) {
				Toast.makeText(getContext(), DeviceConfig.getString2(getContext(), R.string.wdssetting_macaddresswarning), Toast.LENGTH_SHORT).show();
			} else { // Right to add new WDS
				final Context context = SetWDSLayout.this.getContext();
				getContext().getResources().getString(R.string.please_wait);
				DialogHelper.startLoaderCancelled(context);
				new Thread(new Runnable(){
					@Override
					public final void run(){
						String server;
						if(MainActivity.getServerUrl().endsWith("/")){
							server = MainActivity.getServerUrl() + "wxml/wds_add.xml";
						} else {
							server = MainActivity.getServerUrl() + "/wxml/wds_add.xml";
						}
						// The body carries the MAC without separators, rate=0 and the URL-escaped
						// comment.
						StringBuffer content = new StringBuffer();
						HttpUtil.appendParam(content, "mac", stripMacSeparators(macEdit.getText().toString()));
						HttpUtil.appendUrlParam(content, "rate", "0");
						HttpUtil.appendUrlParam(content, "comment", UiUtils.escapeUrlParam(commentEdit.getText().toString()));
						final HttpUtil.HttpResult result = HttpUtil.httpPost(server, content.toString());
						if (result.statusCode == 0) {
							boolean loginResult = false;
							final String body = result.body;
							if ( UiUtils.isLoginPage(body) ) {
								loginResult = true;
								((Activity)(context)).runOnUiThread(new Runnable(){
									@Override
									public final void run() {
										Toast.makeText(SetWDSLayout.this.getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
										DialogHelper.stopLoader();
									}
								});
								Intent intent = new Intent();
								intent.setAction("com.sydalia.webserver.auth.lost");
								SetWDSLayout.this.getContext().sendBroadcast(intent);
							} else {
								loginResult = false;
							}
							if (loginResult) {
								return;
							} else {
								boolean isSuccess = false;
								// Uses the same result rule as the enable request, keyed on the
								// add tag: "<add>1</add>" is success, another add value gives a
								// failure toast, and no add tag gives the generic data failure.
								if (body.indexOf("<add>1</add>") != -1) {
									isSuccess = true;
								} else {
									String value = UiUtils.extractXmlTagValue(body, "add");
									if (value == null) {
										HttpUtil.showGetDataFailure(SetWDSLayout.this.getContext());
										return;
									}
									isSuccess = false;
								}
								final boolean success = isSuccess;
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public final void run() {
										if (success) {
											Toast.makeText(SetWDSLayout.this.getContext(),
												R.string.operation_succeeds,
												Toast.LENGTH_SHORT).show();
											// initViews re-reads the list from the device and
											// stops the loader when that read succeeds.
											initViews();
										} else {
											if (result.statusCode == 2) {
												Toast.makeText(SetWDSLayout.this.getContext(),
													R.string.set_timeout_wait_response,
													Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(SetWDSLayout.this.getContext(),
													R.string.operation_failed,
													Toast.LENGTH_SHORT).show();
											}
											DialogHelper.stopLoader();
										}
									}
								});
							}
						} else {
							// A non-zero status reports the generic failure from this worker
							// thread.
							HttpUtil.showGetDataFailure(SetWDSLayout.this.getContext());
						}
					}
				}).start();
			}
		} else {
			Toast.makeText(getContext(), DeviceConfig.getString2(getContext(), R.string.wdssetting_addwarning), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Dispatches by comparing v with the stored button fields.
	 */
	@Override
	public void onClick(View v) {
		if(v == addButton) {
			addWds();
		} else if(v == applyButton) {
			// A change exists only when the radio selection differs from the loaded state. For
			// example, wdsEnabled true with disable checked gives true, while wdsEnabled true with
			// enable checked gives false and nothing happens.
			boolean wds_modify = false;
			Log.v("ADDC", "recordWDSEnable = " + wdsEnabled + "|mRaEn.isChecked() = " + enableButton.isChecked());
			if((wdsEnabled && enableButton.isChecked())
					||(disableButton.isChecked() && !wdsEnabled )){
				wds_modify = false;
			} else {
				wds_modify = true;
			}
			if(wds_modify) {	
				// A confirmation comes before the same enable or disable request that the radio
				// row sends directly.
				new AlertDialog.Builder(getContext())
				.setMessage(DeviceConfig.getString2(getContext(), R.string.wdssetting_applywarning))
		
				.setPositiveButton(R.string.confirm, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
							final Context context = SetWDSLayout.this.getContext();
							SetWDSLayout.this.getContext().getString(R.string.please_wait);
							DialogHelper.startLoaderCancelled(context);
							new Thread(new Runnable(){
								@Override
								public final void run(){
									String server;
									if(MainActivity.getServerUrl().endsWith("/")){
										server = MainActivity.getServerUrl() + "wxml/wds_add.xml";
									} else {
										server = MainActivity.getServerUrl() + "/wxml/wds_add.xml";
									}
									final StringBuffer content = new StringBuffer();
									if(enableButton.isChecked()){
										HttpUtil.appendParam(content, "enable" , "1");
										HttpUtil.appendUrlParam(content, "mode", "3");
										HttpUtil.appendUrlParam(content, "sw"  , "1");
										HttpUtil.appendUrlParam(content, "restart", "1");
									} else if(disableButton.isChecked()){
										HttpUtil.appendParam(content, "enable" , "0");
										HttpUtil.appendUrlParam(content, "mode", "0");
										HttpUtil.appendUrlParam(content, "restart", "1");
									}
									final HttpUtil.HttpResult result = HttpUtil.httpPost(server, content.toString());
									if (result.statusCode == 0) {
										boolean tmpLoginResult = false;
										final String response = result.body;
										if ( UiUtils.isLoginPage(response) ) {
											tmpLoginResult = true;
											((Activity)(context)).runOnUiThread(new Runnable(){
												@Override
												public final void run() {
													Toast.makeText(SetWDSLayout.this.getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
													DialogHelper.stopLoader();
												}
											});
											Intent intent = new Intent();
											intent.setAction("com.sydalia.webserver.auth.lost");
											SetWDSLayout.this.getContext().sendBroadcast(intent);
										} else {
											tmpLoginResult = false;
										}
										if (tmpLoginResult) {
											return;
										}
										boolean isSuccess = false;
										if (response.indexOf("<enable>1</enable>") != -1) {
											isSuccess = true;
										} else {
											String value = UiUtils.extractXmlTagValue(response, "enable");
											if (value == null) {
												HttpUtil.showGetDataFailure(SetWDSLayout.this.getContext());
												return;
											}
											isSuccess = false;
										}
										final boolean success = isSuccess;
										((Activity) context).runOnUiThread(new Runnable() {
											@Override
											public final void run() {
												if (success) {
													Toast.makeText(SetWDSLayout.this.getContext(),
														R.string.operation_succeeds,
														Toast.LENGTH_SHORT).show();
													initViews();
												} else {
													if (result.statusCode == 2) {
														Toast.makeText(SetWDSLayout.this.getContext(),
															R.string.set_timeout_wait_response,
															Toast.LENGTH_SHORT).show();
													} else {
														Toast.makeText(SetWDSLayout.this.getContext(),
															R.string.operation_failed,
															Toast.LENGTH_SHORT).show();
													}
													DialogHelper.stopLoader();
												}
											}
										});
									} else {
										((Activity) context).runOnUiThread(new Runnable() {
											@Override
											public final void run() {
												Toast.makeText(SetWDSLayout.this.getContext(),
													R.string.ddnssetting_warn_lostconnect,
													Toast.LENGTH_SHORT).show();
												Intent intent = new Intent();
												intent.setAction("com.sydalia.fail.get.data");
												SetWDSLayout.this.getContext().sendBroadcast(intent);
											}
										});
									}							
								}
							}).start();
					}
				})
				.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
		
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();;

			}								
		} else if(v == resetButton){
			// Asks for confirmation through an AlertDialog, then runs the same restart-and-finish
			// flow as the reset buttons.
			new AlertDialog.Builder(getContext())
			.setMessage(DeviceConfig.getString2(getContext(), R.string.wdssetting_resetwifiwarning))
			.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which){
					final Context context = getContext();
					getContext().getResources().getString(R.string.please_wait);
					DialogHelper.startLoaderCancelled(context);
					new Thread(new Runnable(){
						@Override
						public final void run(){
							String server;
							if(MainActivity.getServerUrl().endsWith("/")){
								server = MainActivity.getServerUrl() + "wxml/wds_add.xml";
							} else {
								server = MainActivity.getServerUrl() + "/wxml/wds_add.xml";
							}
							StringBuffer content = new StringBuffer();
							HttpUtil.appendParam(content, "restart", "1");
							final HttpUtil.HttpResult result = HttpUtil.httpPost(server, content.toString());
							if(result.statusCode == 0 && (UiUtils.isLoginPage(result.body)) ){
									((Activity)(context)).runOnUiThread(new Runnable(){
										@Override
										public void run() {
											Toast.makeText(SetWDSLayout.this.getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
											DialogHelper.stopLoader();
										}
									});
									Intent intent = new Intent();
									intent.setAction("com.sydalia.webserver.auth.lost");
									SetWDSLayout.this.getContext().sendBroadcast(intent);
							} else {
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public final void run() {
				    					DialogHelper.stopLoader();
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putBoolean("END?",true);
										intent.putExtras(bundle);
										((Activity)(context)).setResult(Activity.RESULT_OK,intent);
										((Activity)(context)).finish();
									}
								});
							}
						}
					}).start();
				}
			})
			.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener(){
				@Override
				public final void onClick(DialogInterface dialog, int which){}})
			.create().show();		
		}else if(v == searchButton){
			searchWifi();
		}
	}

	/**
	 * Reads pages 0 and 1 of wds.xml on a worker thread and joins their bodies. On the UI thread
	 * it then applies the state, the mode and the entry list. It starts no loader itself, but
	 * stops the one already showing after a successful read.
	 */
	public final void initViews() {
		//*CALLER-GRAPHIC-THREAD*
		/*Get mode and state*/
		final Context context = SetWDSLayout.this.getContext();
		Thread thread = new Thread(new Runnable() {
			@Override
			public final void run() {
				final String server;
				if(MainActivity.getServerUrl().endsWith("/")){
					server = MainActivity.getServerUrl() + "wxml/wds.xml";
				} else {
					server = MainActivity.getServerUrl() + "/wxml/wds.xml";
				}
				String params = "page=0";
				HttpUtil.HttpResult result = HttpUtil.httpPost(server, params);
				// A page whose status is non-zero adds nothing, so response can hold one body,
				// both or neither.
				String response = "";
				if (result.statusCode == 0) {
					response += result.body;	
				}
				params = "page=1";
				result = HttpUtil.httpPost(server, params);
				if (result.statusCode == 0) {
					response += result.body;
				}
				// origResult is the page 1 result, so the success test below depends on the second
				// request alone. A failed page 0 with a good page 1 still goes on to parsing.
				HttpUtil.HttpResult origResult = result;

				boolean successed = false;
				if (origResult.statusCode == 0) {
					// All four tags must appear somewhere in the joined text.
					boolean validResult = 
						( response.indexOf("<wifi>") != -1 )
					 && ( response.indexOf("<mode>") != -1 )
					 && ( response.indexOf("<state>") != -1 )
					 && ( response.indexOf("<cnt>") != -1 );

					if (validResult) {
						final String responseCopy = response;
						Activity outerActivity = (Activity)SetWDSLayout.this.getContext();
						outerActivity.runOnUiThread(new Runnable() {
							@Override
							public final void run() {
								final String STATE = "<state>", STATE_ = "</state>";
								final String WIFI = "<wifi>", WIFI_ = "</wifi>";
								final String MODE = "<mode>", MODE_ = "</mode>";
								//state
								String state = UiUtils.extractXmlValue(responseCopy, STATE, STATE_);
								String wifi = UiUtils.extractXmlValue(responseCopy, WIFI, WIFI_);
								String mode = UiUtils.extractXmlValue(responseCopy, MODE, MODE_);
								// Any state other than "1" selects the disable option.
								if(state.equals("1")){
									enableButton.setChecked(true);
									wdsEnabled = true;
								} else {
									disableButton.setChecked(true);
									wdsEnabled = false;
								}
								// wifi "0" disables both inputs and the search, reset and add
								// buttons. With wifi on, modes "2" and "3" enable search and both
								// resets, and enable the inputs only when enable is checked; other
								// modes disable everything. Add is never enabled here, only by the
								// text watchers.
								if(wifi.equals("0")){
									macEdit.setEnabled(false);
									commentEdit.setEnabled(false);
									setViewEnabled(searchView, false);
									setViewEnabled(resetView, false);
									setViewEnabled(bottomResetView, false);
									setViewEnabled(addView , false);
								} else {
									if(mode.equals("2") ||mode.equals("3")){
										if(enableButton.isChecked()){
											macEdit.setEnabled(true);
											commentEdit.setEnabled(true);
										} else {
											macEdit.setEnabled(false);
											commentEdit.setEnabled(false);
										}	
										setViewEnabled(searchView, true);
										setViewEnabled(resetView, true);
										setViewEnabled(bottomResetView, true);
									} else {
										macEdit.setEnabled(false);
										commentEdit.setEnabled(false);
										setViewEnabled(searchView, false);
										setViewEnabled(resetView, false);
										setViewEnabled(bottomResetView, false);
										setViewEnabled(addView, false);
									}
								}
								/****获得wds列表名称******/
								entries.clear();
								ArrayList<WdsEntry> entryList = entries;
								String rateAuto = context.getString(R.string.wdssetting_lst_rateauto);
								// The holder starts with the whole response, and the same holder
								// is passed to each extractBetweenTags call. The loop relies on
								// successive calls returning successive entries.
								final TitleContextHolder rdh = new TitleContextHolder();
								rdh.title = responseCopy;
								String mac, rate, comment;
								boolean valid;
								do {
									mac = UiUtils.extractBetweenTags(rdh, "<mac>", "</mac>");
									// The loop ends at the first missing mac or at a mac of "-",
									// and no entry is added for it.
									valid = mac != null;
									if (valid) {
										valid = !mac.equals("-");
									}
									if (valid) {
										WdsEntry entry = new WdsEntry();
										// Colons become hyphens and letters become upper case, so
										// "aa:bb:cc:dd:ee:ff" becomes "AA-BB-CC-DD-EE-FF".
										entry.mac = mac.replace(":", "-").toUpperCase(Locale.getDefault());

										rate = UiUtils.extractBetweenTags(rdh,
											"<rate>", "</rate>");
										// The rate value itself is not shown. Any rate tag gives
										// the localised auto-rate label, and a missing one gives
										// an empty string.
										if(rate == null){
											entry.rate = "";
										} else {
											entry.rate = rateAuto;
										}
										comment = UiUtils.extractBetweenTags(rdh, 
											"<comment>",  "</comment>");
										entry.comment = (comment == null) ? "" : comment;
										entryList.add(entry);
									}
								} while(valid);
								// An empty list hides the list and the bottom reset button and
								// shows the upper one; otherwise the reverse.
								if(entries.isEmpty()){
									wdsList.setVisibility(View.GONE);
									resetView.setVisibility(View.VISIBLE);
									bottomResetView.setVisibility(View.GONE);
								} else {
									wdsList.setVisibility(View.VISIBLE);
									resetView.setVisibility(View.GONE);
									bottomResetView.setVisibility(View.VISIBLE);
								}
								wdsList.refresh();
							}
						});
						// Marks success as soon as the parse is posted, before it runs.
						successed = true;
					} // if (validResult)

					// When a response arrived but its content is invalid, a login page gives the
					// auth-lost broadcast and anything else the fail broadcast.
					if (!successed) {
						boolean isLoginPage = UiUtils.isLoginPage(response);
						if (isLoginPage) {
							final Intent intent = new Intent();
							intent.setAction("com.sydalia.webserver.auth.lost");
							SetWDSLayout.this.getContext().sendBroadcast(intent);
						} else {
							final Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							SetWDSLayout.this.getContext().sendBroadcast(intent);
						}
					} else {
						try {
							// Waits half a second, then posts the loader stop after the parse
							// runnable. runOnUiThread from a worker thread posts in order, so the
							// list is filled before the loader closes.
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}
						((Activity)(context)).runOnUiThread(new Runnable(){
							@Override
							public final void run() {
								DialogHelper.stopLoader();
							}
						});
					}
				} else {
					((Activity)(context)).runOnUiThread(new Runnable(){
						@Override
						public final void run() {
							// A non-zero status on page 1 stops the loader, shows a toast and
							// sends the fail broadcast.
							DialogHelper.stopLoader();
							Toast.makeText(SetWDSLayout.this.getContext(), 
								R.string.getting_data_failed, 
								Toast.LENGTH_SHORT).
								show();
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							SetWDSLayout.this.getContext().sendBroadcast(intent);
						}
					});
				}
			}
		});
		thread.start();
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		if (adapterView == wdsList) {
			// Position 0 is ignored, and row p maps to entry p - 1. Taps are accepted only while
			// the comment field is enabled, which initViews allows only in modes 2 or 3 with
			// enable checked.
			if (position != 0 && commentEdit.isEnabled()) {
				final int index = position - 1;
				new AlertDialog.Builder(getContext())
				.setMessage(R.string.confirm_deletion)
				.setPositiveButton(R.string.confirm, new AlertDialog.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, int arg1) {
						final Context context = getContext();
						getContext().getString(R.string.please_wait);
						DialogHelper.startLoader(context);
						new Thread(new Runnable(){
							@Override
							public final void run(){
								String server;
								if(MainActivity.getServerUrl().endsWith("/")){
									server = MainActivity.getServerUrl() + "wxml/wds_del.xml";
								} else {
									server = MainActivity.getServerUrl() + "/wxml/wds_del.xml";
								}
								StringBuffer content = new StringBuffer();
								// Uses the same paging as the onDelete listener but from the
								// shifted index. Position 3 gives index 2 and sends page 0 with
								// "no3=3"; position 7 gives index 6 and sends page 1 with "no2=2".
								if(index < 5){
									int index_record = index + 1;
									String index_s = String.valueOf(index_record);
									HttpUtil.appendParam(content, "page", "0");
									HttpUtil.appendUrlParam(content, "no"+index_s, index_s);
								} else {
									int index_record = index - 4;
									String index_s = String.valueOf(index_record);
									HttpUtil.appendParam(content, "page", "1");
									HttpUtil.appendUrlParam(content, "no"+index_s, index_s);
								}
								final HttpUtil.HttpResult result = HttpUtil.httpPost(server, content.toString());
								// After any reply other than a login page, the list is reloaded
								// through initViews, which stops the loader after a successful
								// read.
								if (result.statusCode == 0 && (UiUtils.isLoginPage(result.body))) {
									((Activity)(context)).runOnUiThread(new Runnable(){
										@Override
										public final void run() {
											Toast.makeText(SetWDSLayout.this.getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
											 DialogHelper.stopLoader();
										}
									});
									Intent intent = new Intent();
									intent.setAction("com.sydalia.webserver.auth.lost");
									SetWDSLayout.this.getContext().sendBroadcast(intent);
								} else {
									((Activity) context).runOnUiThread(new Runnable() {
										@Override
										public final void run() {
											initViews();
										}
									});
								}
							}
						}).start();
					}
				})
				.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();;
			}
		}
	}

	/**
	 * Sets clickability on the container and the enabled state on its first child only. v must be
	 * a ViewGroup with at least one child, or the cast or the child access fails.
	 */
	private static void setViewEnabled(View v, boolean en){
		if (en) {
			v.setClickable(true);
		} else {
			v.setClickable(false);
		}
		final ViewGroup vvg = (ViewGroup)v;
		View tv = vvg.getChildAt(0);
		tv.setEnabled(en);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean toReturn = false;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			{
				// The gap between the decor view's height and the bottom of the visible frame is
				// taken as the keyboard height. For example, 2340 minus 1500 gives 840, while 0
				// means nothing covers the window.
				int height = ((Activity) context).getWindow().getDecorView().getHeight();
				Rect rect = new Rect();
				((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int statusBarHeight = rect.bottom;
                int softKeyboardHeight = height - statusBarHeight;
				// While a keyboard is shown, the first touch only hides it and clears focus from
				// the two inputs, and the touch is consumed. This only happens while one of the
				// two inputs has focus, so a gap such as a navigation bar alone does not trigger it.
				if (softKeyboardHeight != 0 && (macEdit.hasFocus() || commentEdit.hasFocus())) {
					ViewLayoutUtils.hideKeyboardAndClearFocus(scrollContent, macEdit, commentEdit);
					toReturn = true;
				}
			}
			break;
		}
		// Touches not consumed above go through normal dispatch.
		if (!toReturn) {
			toReturn = super.dispatchTouchEvent(ev);
		}
		return toReturn;
	}
}
