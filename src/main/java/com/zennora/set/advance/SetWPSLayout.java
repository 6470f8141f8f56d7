/*
 * Builds a settings page for the router's WPS feature. It shows its current state, lets the user
 * switch WPS on or off, start push-button (PBC) pairing, or submit a PIN. The constructor builds
 * the rows, then reads mark_wps.w.xml on a worker thread. The state toggle posts to wxml/wps.xml
 * through initViews. startPbc and startPin each send a start command and then poll wps_end.w.xml
 * until an end value arrives. Threads share flags through StateFlag, IntHolder or one-element
 * arrays, and every widget change is posted back with runOnUiThread, so the hosting Context must
 * be an Activity.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pages.other.utils.ProgressDialog2;
import com.pages.other.utils.ViewFactory;
import com.pages.other.utils.ViewLayoutUtils;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.session.HttpUtil;
import com.sydalia.session.HttpUtil.HttpResult;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.IntHolder;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.StateFlag;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;

public class SetWPSLayout extends WdgLinearLayout implements View.OnClickListener, Reloadable {
	
	/**
	 * Static, so it is shared by all instances, and every constructor overwrites it with its own
	 * measurement; the last page built sets it.
	 */
	public static int wpsLabelWidth = 20; // width of the WPS label in pixels
	
	MyButton resetButton;
	MyButton pbcMenuButton;
	MyButton verifyPinButton;
	
	int hintTextSize = 13;
	int textSize = 15;
	int hintColor = 0xffc6c6c6;
	
	RadioGroup stateGroup;
	RadioButton disableRadio;
	RadioButton enableRadio;
	Button wpsButton;
	Button pbcButton;
	EditText pinEdit;
	Button pinButton;

	
	public SetWPSLayout(final Context context) {
		super(context);
		Paint p = new Paint();
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setTextSize(UiUtils.spToPx(getContext(), textSize));
		// Adds the bold width of "WPS   " to 10dp and rounds by adding 0.5 before the int cast;
		// e.g. 40.3px text plus 20px (10dp at density 2) gives 60.8, stored as 60.
		wpsLabelWidth = (int) (p.measureText("WPS   ") + UiUtils.dpToPx(getContext(), 10) + 0.5f);
		setOrientation(LinearLayout.VERTICAL);
		
		
		addCenteredView(ViewFactory.createStyledText(this.context, this.context.getString(R.string.wpssetting_wps_warning), 1));
		
		View[] views;
		///////////////////// WPS enable/disable group //////////////////
		views = ViewFactory.addRadioOptionRow(scrollContent, this.context.getString(R.string.wpssetting_wps), 
				this.context.getString(R.string.wpssetting_wps_notice),
				new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initViews();
			}
		},
				this.context.getString(R.string.wpssetting_wps_disable),
				this.context.getString(R.string.wpssetting_wps_enable));
		
		stateGroup = (RadioGroup) views[0];
		disableRadio = (RadioButton) stateGroup.getChildAt(0);
		enableRadio = (RadioButton) stateGroup.getChildAt(1);
		stateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				
			}
		});
		
		// The row's button calls initViews, which sends whichever radio is checked at that moment.
		wpsButton = (Button) views[1];
		
		///////////////////// PBC menu /////////////////////
		pbcButton = ViewFactory.addButtonRow(scrollContent, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Delegates to the static PBC flow using this view's context, so the same flow can
				// be started without this page.
				startPbc(getContext());

			}
		}, this.context.getString(R.string.wpssetting_pbc), this.context.getString(R.string.wpssetting_pbc_detals));
		///////////////////// PIN menu /////////////////////
		views = ViewFactory.addEditRow(scrollContent, this.context.getString(R.string.wpssetting_pin), new OnClickListener() {

            @Override
            public void onClick(View v) {
				verifyPin();
				
			}
		});
		// The edit row returns the text field at index 0 and its submit button at index 1; the
		// button runs the checksum step first.
		pinEdit = (EditText) views[0];
		pinButton = (Button) views[1];
		
		pinEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only 4 or 8 characters enable the submit button, e.g. "1234" enables it and
				// "12345" disables it; updateWpsState re-enables it only for 8.
				int length = s.toString().length();
				if(length == 4 || length == 8){
					setButtonEnabled(pinButton, true);
				}else{
					setButtonEnabled(pinButton, false);
				}
			}
		});
		
		scrollContent.setFocusable(true);
		scrollContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping empty page space hides the soft keyboard and drops focus from the PIN
				// field.
				ViewLayoutUtils.hideKeyboardAndClearFocus(scrollContent, pinEdit);
			}
		});
		
		///////////////////// init data according to interface /////////////////////
		
		DialogHelper.stopLoader();
		getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(getContext());
		
		// The initial read runs off the UI thread because Android rejects network calls on the
		// main thread.
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = MainActivity.getServerUrl();
				if(url.endsWith("/")){
					url += "mark_wps.w.xml";
				}else{
					url += "/mark_wps.w.xml";
				}
				// A one-element array serves as a mutable flag that the anonymous classes can
				// capture, since captured locals must be final.
				final boolean[] resultRef = {false};
				final HttpResult result = HttpUtil.httpGet(url);
				// status 0 means the request succeeded
				if(result.statusCode==0){
					final String resultData = result.body;
					Log.v("ADDC", "\\\\\n" +
							"first result->\n"
							+ resultData);
					// Both tags must be present for the reply to count as valid; otherwise the
					// else branch below reports a lost login or a data failure by broadcast.
					if(resultData.indexOf("<state>")!=-1 && resultData.indexOf("<wps>")!=-1){
						resultRef[0] = true;
						final String state = UiUtils.extractXmlValue(resultData, "<state>", "</state>");
						final String encType = UiUtils.extractXmlValue(resultData, "<enc_type>", "</enc_type>");
						final String brd = UiUtils.extractXmlValue(resultData, "<brd>", "</brd>");
						
						((Activity)getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Only the first entry of the comma list is compared; e.g. brd "1"
								// with enc_type "3,2" shows the real state, while enc_type "1,3"
								// or brd "0" disables all WPS controls.
								String encryptionType = encType.split(",")[0];
								if(brd.equals("1") && !encryptionType.equals("1")){
									
									updateWpsState(state);
									
								}else{
									setButtonEnabled(pbcButton, false);
									setButtonEnabled(wpsButton, false);
									disableRadio.setEnabled(false);
									enableRadio.setEnabled(false);
									pinEdit.setEnabled(false);
								}
							}
						});
					}
				
					if(resultRef[0]){
						try {
							// This runnable is posted after the one above, so the controls are
							// updated before the loader closes; the sleep only delays the close by
							// half a second.
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// success
						((Activity)getContext()).runOnUiThread(new Runnable() {
							public void run() {
								DialogHelper.stopLoader();
								
							}
						});
					}else{
						
						// A reply lacking the tags is checked for the login page so the host can
						// tell an expired session from bad data.
						if(UiUtils.isLoginPage(resultData)){
							Intent intent = new Intent();
							intent.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(intent);
							
						}else{
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(intent);
						}
					
					}
				}else{
					((Activity)getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A non-zero status closes the loader, shows a toast and broadcasts
							// the failure.
							DialogHelper.stopLoader();
							Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(intent);
						}
					});
				}
			}
		});
		t.start();
		
	}

	/**
	 * Sends enable=1 or enable=0 from the checked radio. If neither is checked, the body carries
	 * no parameter. Success is judged by "<state>1</state>" in the reply.
	 */
	private void initViews() {
		getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(getContext());
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = MainActivity.getServerUrl();
				if(url.endsWith("/")){
					url += "wxml/wps.xml";
				}else{
					url += "/wxml/wps.xml";
				}
				StringBuffer sb = new StringBuffer();
				if(enableRadio.isChecked()){
					HttpUtil.appendParam(sb, "enable", "1");
				}else if(disableRadio.isChecked()){
					HttpUtil.appendParam(sb, "enable", "0");
				}
				final boolean[] resultRef = {false};
				final HttpResult result = HttpUtil.httpPost(url, sb.toString());
				if(result.statusCode==0){
					String resultData = result.body;
					Log.v("ADDC", "\nresoult=\n"+resultData);
					// A login page means the session has expired: the toast and loader close go to
					// the UI thread, the auth-lost broadcast goes out, and the method returns
					// before the common result handler.
					if(UiUtils.isLoginPage(resultData)){
						((Activity)getContext()).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
								DialogHelper.stopLoader();
							}
						});
						Intent intent = new Intent();
						intent.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast(intent);
						return;
						
					}else{
						// check result
						if(resultData.indexOf("<state>1</state>")!=-1){
							resultRef[0] = true;
						}else{
							String state = UiUtils.extractXmlTagValue(resultData, "state");
							if(state == null){
								HttpUtil.showGetDataFailure(getContext());
								return;
							}else{
								// operation failed
								resultRef[0] = false;
							}
						}
					}

				}else{
					resultRef[0] = false;
				}
				((Activity)getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(resultRef[0]){
							Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
							// On success the controls follow the radio that was just sent rather
							// than a fresh read from the router.
							if(enableRadio.isChecked()){
								updateWpsState("1");
								
							}else if(disableRadio.isChecked()){
								updateWpsState("0");
							}
							
						}else {
							// status 2 means the request timed out
							if(result.statusCode==2){
								Toast.makeText(getContext(),  R.string.set_timeout_wait_response, Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
								
							}
						}
						DialogHelper.stopLoader();
					}
				});
			}
		});
		t.start();
	}

	/**
	 * Static flow shared with the menu path: one thread posts start=1, a modal dialog shows a
	 * countdown with a Stop button, and a poller watches wps_end.w.xml. The two StateFlags
	 * coordinate them.
	 */
	public static void startPbc(final Context context) {
		//////////////////// send pbc command  ///////////////////////
		final StateFlag requestSent = new StateFlag();
		requestSent.enabled = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = MainActivity.getServerUrl();
				if(url.endsWith("/")){
					url += "wxml/wps.xml";
				}else{
					url += "/wxml/wps.xml";
				}
				StringBuffer sb = new StringBuffer();
				HttpUtil.appendParam(sb, "start", "1");
				HttpUtil.httpPost(url, sb.toString());
				// Set once the POST returns, whatever its status, which releases the poller below.
				requestSent.enabled = true;
			}
		}).start();
		
		
		///////////////////// context grey dialog ///////////////
		final StateFlag cancelled = new StateFlag();
		cancelled.enabled = false;
		int dlgPadding = UiUtils.dpToPx(context, 10);
		
		LinearLayout contentlayout = new LinearLayout(context);
		contentlayout.setBackgroundColor(context.getResources().getColor(R.color.smart_light_red));
		contentlayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams;
		contentlayout.setGravity(Gravity.CENTER_HORIZONTAL |  Gravity.CENTER_VERTICAL);
		
		// message
		final TextView label = new TextView(context);
		UiUtils.applyMatchWidthWrapHeightParams(label);
		label.setGravity(Gravity.CENTER);
		label.setTextSize(15.0f);
		label.setTextColor(Color.BLACK);
		label.setPadding(0, dlgPadding, 0, dlgPadding);
		
		
		// button
		MyButton button = Theme.createButton(context);
		layoutParams = UiUtils.applyMatchWidthWrapHeightParams(button);
		layoutParams.setMargins(dlgPadding, 0, dlgPadding, dlgPadding);
		button.setText(DeviceConfig.getString2(context, R.string.wpssetting_pbc_dialog_stop));
		contentlayout.addView(label);
		contentlayout.addView(button);
		
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(false); // otherwise -> dialog will disapear when back buton is pressed
		dialog.setView(contentlayout);
		dialog.show();
		
		// Stop closes the dialog and sets cancelled, which ends both the countdown and poll loops.
		// It then posts stop=1 on its own thread.
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog .dismiss();
				cancelled.enabled = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						String url = MainActivity.getServerUrl();
						if(url.endsWith("/")){
							url += "wxml/wps.xml";
						}else{
							url += "/wxml/wps.xml";
						}
						StringBuffer sb = new StringBuffer();
						HttpUtil.appendParam(sb, "stop", "1");
						HttpUtil.httpPost(url, sb.toString());
					}
				}).start();
			
			}
		});
		
		//////////////////// timer for updating label ///////////////////////
		Thread t2 = new Thread(new Runnable() {
			@Override
			public void run() {
				// Counts down from 120 once per second. The label shows 120s, 119s … 0s, and one
				// second after showing 0s the dialog is dismissed, about 121 seconds in total.
				final IntHolder countdown = new IntHolder();
				countdown.index = 120;
				final String message = DeviceConfig.getString2(context, R.string.wpssetting_pbc_dialog_message);
				// The runnable reads countdown.index when it runs, so it shows the holder's value
				// at that moment, not a snapshot.
				while (!cancelled.enabled) {
					((Activity)context).runOnUiThread(new Runnable() {
						@Override  
						public void run() {  
							String itemext = String.valueOf(countdown.index) + "s";
							label.setText(message + itemext);  
					            	  
						}
					});
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(countdown.index == 0 ){
						((Activity)context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// time out
								dialog.dismiss();
								
							}
						});
						break;
					}
					countdown.index--;
				}
			}
		});
		t2.start();
	
		
		//////////////////// check connection thread ///////////////////////
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = MainActivity.getServerUrl();
				if(url.endsWith("/")){
					url += "wps_end.w.xml";
				}else{
					url += "/wps_end.w.xml";
				}
				
				// Before the start command returns, the poller only sleeps in 300 ms steps;
				// afterwards it polls every 500 ms.
				while(!cancelled.enabled){
					if(!requestSent.enabled){
						try {
							Thread.sleep(300);
						} catch (Exception e) {
							e.printStackTrace();
						}
						continue;
					}
					boolean connected = false;
					
					final HttpResult result = HttpUtil.httpGet(url);
					// Any non-zero HTTP status ends the flow: the dialog closes, an error toast
					// shows, and cancelled stops the countdown too.
					if(result.statusCode != 0){
						((Activity)context).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								dialog.dismiss();
								Toast.makeText(context, R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
							}
						});
						cancelled.enabled = true;
						dialog.dismiss();
						return;
					}
					final String resultData = result.body;
					if(resultData.indexOf("<end>")!=-1){
						final String endValue = UiUtils.extractXmlValue(resultData, "<end>", "</end>");
						((Activity)context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// An end value of "0" keeps polling. Any other value sets
								// cancelled and closes the dialog on the UI thread.
								if(!endValue.equals("0")){
									// finish connecting
									cancelled.enabled = true;
									dialog.dismiss();
								}
							}
						});
						connected = true;
						
					}
					if(!connected){
						// A reply without an end tag always ends polling; a login page
						// additionally broadcasts auth-lost.
						if(UiUtils.isLoginPage(resultData)){
							Intent intent = new Intent();
							intent.setAction("com.sydalia.webserver.auth.lost");
							context.sendBroadcast(intent);
							
							cancelled.enabled = true;
							dialog.dismiss();
							
						}else{
							// operation finished, however the data is unexpected
							cancelled.enabled = true;
							dialog.dismiss();
						}
						return;
					}
					// Rechecked after each poll so a Stop press or a finished pairing exits
					// without another sleep.
					if(cancelled.enabled){
						return;
					}
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		});
		t.start();
		///////////////////////////////////////////////////////////		
	}
	
	/**
	 * Posts the PIN to wxml/wps.xml and counts it accepted only if the reply contains
	 * "<start_pin>1</start_pin>". It then polls wps_end.w.xml every 500 ms until a non-zero end
	 * value, a reply without an end tag, or a failed request; each exit dismisses the loader.
	 */
	private void startPin() {
		DialogHelper.stopLoader();
		getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(getContext());
		
		// If the user cancels the loader, a warning toast is shown.
		DialogHelper.getOrCreateProgressDialog(context).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				String msg = DeviceConfig.getString2(getContext(), R.string.wpssetting_pin_dialoghidewarning);
				Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
				
			}
		});
		// The thread keeps this loader reference so it dismisses the same dialog it started with.
		final ProgressDialog2 progressDialog = DialogHelper.getSharedLoader();
		Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					
					String url = MainActivity.getServerUrl();
					if(url.endsWith("/")){
						url += "wxml/wps.xml";
					}else{
						url += "/wxml/wps.xml";
					}
					StringBuffer sb = new StringBuffer();
					HttpUtil.appendParam(sb, "pin", pinEdit.getText().toString());
					//////////////////// send pin command  ///////////////////////
					HttpResult result = HttpUtil.httpPost(url, sb.toString());
					
					boolean success = false;
					if(result.statusCode == 0){
						String resultData = result.body;
						if(resultData.indexOf("<start_pin>1</start_pin>")!=-1){
							success = true;
						}
					}
					
					if(success){
						/////////// wait for connection ///////////
						String url2 = MainActivity.getServerUrl();
						if(url2.endsWith("/")){
							url2 += "wps_end.w.xml";
						}else{
							url2 += "/wps_end.w.xml";
						}
						while(true){
							
							final HttpResult resultConnection = HttpUtil.httpGet(url2);
							if(resultConnection.statusCode == 0){
								String resultData = resultConnection.body;
								boolean hasEnd = false;
								
								if(resultData.indexOf("<end>")!=-1){
									String endValue = UiUtils.extractXmlValue(resultData, "<end>", "</end>");
									// A non-zero end value means the connection finished; "0"
									// falls through to hasEnd and keeps polling.
									if(endValue.equals("0")==false){
										// finish connecting successfully
										((Activity)getContext()).runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												progressDialog.dismissDialog();
												
											}
										});
										break;
									}
									hasEnd = true;
								}
								
								if(!hasEnd){
									// A reply with no end tag stops polling; a login page also
									// triggers the auth-lost broadcast.
									if(UiUtils.isLoginPage(resultData)){
										Intent intent = new Intent();
										intent.setAction("com.sydalia.webserver.auth.lost");
										getContext().sendBroadcast(intent);
									}
									((Activity)getContext()).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											progressDialog.dismissDialog();
											
										}
									});
									break;
								}
								
							}else{
								((Activity)getContext()).runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										progressDialog.dismissDialog();
										Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
									}
								});
								break;
							}
							try {
								Thread.sleep(500);
							} catch (Exception e) {
								e.printStackTrace();
								
							}
						}
						
						
						
					}else{
						((Activity)getContext()).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								progressDialog.dismissDialog();
								Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
								
							}
						});
					}
					
				}
			});
		t.start();
	}
	
	/**
	 * Checks the standard WPS PIN checksum before sending. Non-numeric or empty text makes
	 * Integer.valueOf throw, which is caught here, so nothing is sent.
	 */
	private void verifyPin() {
		
		
		// verify checksum
		String str = pinEdit.getText().toString();
		try {
			int pin = Integer.valueOf(str);
			
			int[] d = new int[8];
			// Splits the number into eight decimal digits, most significant first; shorter input
			// gets leading zeros, e.g. "1234" becomes 0,0,0,0,1,2,3,4.
			d[0] = pin/10000000%10;
			d[1] = pin/1000000%10;
			d[2] = pin/100000%10;
			d[3] = pin/10000%10;
			d[4] = pin/1000%10;
			d[5] = pin/100%10;
			d[6] = pin/10%10;
			d[7] = pin%10;
			int sum = 0;
			sum += d[0] * 3;
			sum += d[1] * 1;
			sum += d[2] * 3;
			sum += d[3] * 1;
			sum += d[4] * 3;
			sum += d[5] * 1;
			sum += d[6] * 3;
			sum += d[7] * 1;
			
			// Weights alternate 3,1 from the left and the sum must end in 0. For 12345670:
			// 3+2+9+4+15+6+21+0=60, which passes. For 1234: 3+2+9+4=18, which fails.
			boolean passed = (sum%10 == 0);
			if(!passed){
				// A failed checksum only warns: Confirm still sends the PIN and Cancel does
				// nothing.
				new AlertDialog.Builder(getContext())
				.setMessage(DeviceConfig.getString2(getContext(), R.string.wpssetting_pin_checksumwarning))
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						startPin();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
							
					}
				})
				.create().show();
			
			}else{
				startPin();
			}		
	
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	
	@Override
	public void onClick(View v) {
		
		// Dispatches by comparing the clicked view with the stored button references. Reset shows
		// a long warning toast and then reapplies the current radio choice through initViews.
		if (v==resetButton){
			Toast.makeText(getContext(),  DeviceConfig.getString2(getContext(), R.string.wpssetting_wps_resetwarning), Toast.LENGTH_LONG).show();
			initViews();
		} else if(v==verifyPinButton){
			verifyPin();
		}else if (v==pbcMenuButton){
			startPbc(getContext());
			
		}
		
	}
	
	
	
	
	@Override
	public final void refresh() {
		
	}
	
	// disable all elements of page to aviod clicking on them
	private LinearLayout getTouchQuarantine() { 
		// Returns a full-size, semi-transparent black overlay whose touch listener returns true,
		// so it consumes every touch before the views beneath it see it.
		LinearLayout overlay = new LinearLayout(getContext());
		overlay.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		overlay.setBackgroundColor(Color.parseColor("#8f000000"));
		overlay.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				
				return true;
			}
		});
		return overlay;
	}
	
	private static void setButtonEnabled(Button btn, boolean enabled){
		if(enabled){
			btn.setEnabled(true);
		}else{
			btn.setEnabled(false);
		}
	}
	
	private void updateWpsState(String state) {
		// Any value other than "1", such as "0" or "2", is treated as disabled and greys out PBC
		// and the PIN controls.
		if(!state.equals("1")){
			
			disableRadio.setChecked(true);
			setButtonEnabled(pbcButton, false);
			setButtonEnabled(pinButton, false);
			pinEdit.setEnabled(false);
			
		}else{
			
			enableRadio.setChecked(true);
			setButtonEnabled(pbcButton, true);
			pinEdit.setEnabled(true);
			// When enabling, the PIN button is enabled only if exactly 8 characters are already
			// entered.
			if(pinEdit.getText().toString().length()==8){
				setButtonEnabled(pinButton, true);
			}else{
				setButtonEnabled(pinButton, false);
			}
		}
	}
	 
}
