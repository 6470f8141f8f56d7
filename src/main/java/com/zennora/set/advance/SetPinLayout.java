/*
 * Builds a screen for SIM PIN operations: it fetches the current PIN state from the device web
 * server, shows only the operations allowed in that state, checks the typed codes and posts the
 * chosen operation back. The constructor builds the views, starts a loader and calls initViews.
 * initViews does its network work on a worker thread and posts view changes through runOnUiThread.
 * The static state labels are loaded from resources in the constructor and are both the spinner
 * texts and the keys compared in submitPinChange to choose the action number. After a rejected
 * operation initViews runs again to refresh the state.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.session.HttpUtil;
import com.pages.other.utils.ViewFactory;
import com.pages.other.utils.ViewLayoutUtils;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.UiUtils;
import com.zennora.set.SpinnerTextAdapter;

import java.util.ArrayList;

/**
 * A vertical layout whose refresh does nothing; the state is loaded only through initViews.
 */
public class SetPinLayout extends WdgLinearLayout implements Reloadable {

	/**
	 * Static, so every instance shares it; the constructor overwrites it with the measured bold
	 * label width plus 10dp.
	 */
	public static int labelWidth = 20;
	
	/**
	 * Red, centered text below the input rows, created by addAttemptsText, showing the remaining
	 * PIN or PUK attempts.
	 */
	TextView attemptsText;
	
	/**
	 * Stays null until the first state fetch succeeds; submitPinChange and the selection listener
	 * do nothing while it is null.
	 */
	SpinnerTextAdapter operatorAdapter;

	/**
	 * The label views are child 0 of the rows built by addInputField; their text switches between
	 * PIN, PUK and new-PIN wording per state.
	 */
	TextView pinLabel;
	TextView newPinLabel;

	EditText pinInput;
	EditText newPinInput;
	
	/**
	 * The parent row of newPinInput; it is shown only for the change-PIN and PUK-locked
	 * operations.
	 */
	LinearLayout newPinRow;
	
	/**
	 * A size in sp, used for the spinner adapter and for measuring labelWidth.
	 */
	int textSize = 15;
	
	Spinner operatorSpinner;

	/**
	 * These are null until a SetPinLayout is constructed. They must differ from each other,
	 * because submitPinChange matches the spinner text against them with equals to pick the
	 * action.
	 */
	public static String stateEnabled = null;
	public static String stateDisabled = null;
	public static String stateChangePin = null;
	public static String statePukLocked = null;
	public static String stateVerify = null;
	
	/**
	 * Assumes the input's parent row holds a TextView at index 2 and makes it visible; the shown
	 * code never hides it again.
	 */
	private static TextView showErrorLabel(EditText editText) { 
		
		ViewGroup parent = (ViewGroup)editText.getParent();
		
		TextView error = (TextView) parent.getChildAt(2);
		error.setVisibility(View.VISIBLE);
		
		return error; 
	}
	
	@Override
	public final void refresh() {
	}

	/**
	 * Runs a GET for the PIN state on a new thread; it needs the response to contain dsc, state,
	 * pin and puk tags before anything is parsed.
	 */
	public final void initViews() {
				
		new Thread(new Runnable(){
			
			public void run() {
				
				String url = "";
				if(MainActivity.getServerUrl().endsWith("/")){
					url = MainActivity.getServerUrl() + "mark_set_pin.w.xml";
				}else {
					url = MainActivity.getServerUrl() + "/mark_set_pin.w.xml";
				}
				
				final String urlfinal = url;
				
				// Blocking network call, which is why this runs off the main thread.
				HttpUtil.HttpResult result = HttpUtil.httpGet(urlfinal);
				
				// A status code of 0 is the success case of HttpUtil.HttpResult here; any other
				// value goes to the failure branch below.
				if(result.statusCode == 0) {
					
					String xmlText = result.body;
					
					boolean getDataSucc = false;
					
					// Only the opening tags are checked; the values are cut out afterwards by
					// extractXmlValue.
					if(xmlText.indexOf("<dsc>") != -1 && 
							xmlText.indexOf("<state>") != -1 &&
							xmlText.indexOf("<pin>") != -1 &&
							xmlText.indexOf("<puk>") != -1) {
						
						getDataSucc = true;
					}
					
					if(getDataSucc) {
						
						final String dsc = UiUtils.extractXmlValue(xmlText, "<dsc>", "</dsc>");
						final String state = UiUtils.extractXmlValue(xmlText, "<state>", "</state>");
						final String pin = UiUtils.extractXmlValue(xmlText, "<pin>", "</pin>");
						final String puk = UiUtils.extractXmlValue(xmlText, "<puk>", "</puk>");
						
						((Activity)getContext()).runOnUiThread(new Runnable(){public void run() {
							
							try {								
								
								// A state that is not a number raises NumberFormatException, which
								// shows the SIM-missing dialog and finishes the activity on
								// confirm. Numbers other than 0 to 3 match no case and leave the
								// views unchanged.
								switch(Integer.valueOf(state)){
								case 0:
									// enable pin
									
									// pin row
									pinInput.setHint(mContext.getString(R.string.pinsetting_pincode_hint));
									pinLabel.setText(mContext.getString(R.string.pinsetting_pincode));
									
									// hide newpin row
									newPinRow.setVisibility(View.GONE);
									
									// The spinner lists only the operations valid in this state;
									// state 0 offers just the enable operation.
									ArrayList<String> operatorSpinnerData = new ArrayList<String>();
									operatorSpinnerData.add(stateEnabled);
									
									// The same adapter is reused on a refetch; setAdapter is
									// called again so the spinner shows the new list.
									if (operatorAdapter == null) {
										operatorAdapter = new SpinnerTextAdapter(operatorSpinnerData, textSize, getContext());
										operatorSpinner.setAdapter(operatorAdapter);
									} else {
										operatorAdapter.setTexts(operatorSpinnerData, getContext());
										operatorSpinner.setAdapter(operatorAdapter);
									}
									// A pin value of "-" carries no count, so "NaN" is shown; the
									// other states leave the old text in place in that case.
									if (!pin.equals("-")) {
										attemptsText.setText(DeviceConfig.getString2(getContext(), R.string.pinsetting_remainingofattempts) + pin);
									} else {
										attemptsText.setText(DeviceConfig.getString2(getContext(), R.string.pinsetting_remainingofattempts) + "NaN");
									}
									
									break;
									
								case 1:
									// disable pin
									
									// pin row
									pinInput.setHint(DeviceConfig.getString2(getContext(), R.string.pinsetting_pincode_hint));
									pinLabel.setText(DeviceConfig.getString2(getContext(), R.string.pinsetting_pincode));
									
									// hide newpin row
									newPinRow.setVisibility(View.GONE);
									
									// State 1 offers two operations; the selection listener in the
									// constructor shows or hides the new-PIN row as the user
									// switches between them.
									ArrayList<String> operatorSpinnerData1 = new ArrayList<String>();
									operatorSpinnerData1.add(stateDisabled);
									operatorSpinnerData1.add(stateChangePin);
									
									if (operatorAdapter == null) {
										operatorAdapter = new SpinnerTextAdapter(operatorSpinnerData1, textSize, getContext());
										operatorSpinner.setAdapter(operatorAdapter);
									} else {
										operatorAdapter.setTexts(operatorSpinnerData1, getContext());
										operatorSpinner.setAdapter(operatorAdapter);
									}
									if (!pin.equals("-")) {
										attemptsText.setText(DeviceConfig.getString2(getContext(), R.string.pinsetting_remainingofattempts) + pin);
									}
									
									break;
									
								case 2:
									// verify pin
									
									// pin row
									pinInput.setHint(DeviceConfig.getString2(getContext(), R.string.pinsetting_pincode_hint));
									pinLabel.setText(DeviceConfig.getString2(getContext(), R.string.pinsetting_pincode));
									
									// hide newpin row
									newPinRow.setVisibility(View.GONE);
									
									// State 2 offers only verify, with a single PIN row.
									ArrayList<String> operatorSpinnerData2 = new ArrayList<String>();
									operatorSpinnerData2.add(stateVerify);
									
									if (operatorAdapter == null) {
										operatorAdapter = new SpinnerTextAdapter(operatorSpinnerData2, textSize, getContext());
										operatorSpinner.setAdapter(operatorAdapter);
									} else {
										operatorAdapter.setTexts(operatorSpinnerData2, getContext());
										operatorSpinner.setAdapter(operatorAdapter);
									}
									if (!pin.equals("-")) {
										attemptsText.setText(DeviceConfig.getString2(getContext(), R.string.pinsetting_remainingofattempts) + pin);
									}
									
									break;
									
								case 3:
									// puk locked
									
									// the pin row takes the puk code
									pinInput.setHint(mContext.getString(R.string.pinsetting_pukcode_hint));
									newPinInput.setHint(mContext.getString(R.string.pinsetting_pincode_hint));
									
									pinLabel.setText(DeviceConfig.getString2(getContext(), R.string.pinsetting_pukcode));
									newPinLabel.setText(DeviceConfig.getString2(getContext(), R.string.pinsetting_newpincode));
									
									// show newpin row
									newPinRow.setVisibility(View.VISIBLE);
									
									ArrayList<String> operatorSpinnerData3 = new ArrayList<String>();
									operatorSpinnerData3.add(statePukLocked);
									
									if (operatorAdapter == null) {
										operatorAdapter = new SpinnerTextAdapter(operatorSpinnerData3, textSize, getContext());
										operatorSpinner.setAdapter(operatorAdapter);
									} else {
										operatorAdapter.setTexts(operatorSpinnerData3, getContext());
										operatorSpinner.setAdapter(operatorAdapter);
									}
									
									// Shows the PUK attempts count; the display is skipped when
									// the pin value is "-".
									if (!pin.equals("-")) {
										attemptsText.setText(DeviceConfig.getString2(getContext(), R.string.pinsetting_remainingofattempts) + puk);
									}
									
									break;
								}
								
							} catch(NumberFormatException err) {
								
								// Uses the DialogHelper from the common package, not the imported
								// one; the Runnable runs when the dialog is confirmed.
								com.sydalia.ui.common.DialogHelper.showConfirmDialog(
										DeviceConfig.getString2(getContext(), R.string.pinsetting_simontexistwarning), 
										getContext(),
										new Runnable() {
											public void run() {
												((Activity)getContext()).finish();
											}
										});
								
								err.printStackTrace();
								
							} catch(Exception err) {
								// Any other failure while updating the views is only logged.
								err.printStackTrace();
							}
							
						}});

					}
					
					// Missing tags are taken as a login page when UiUtils.isLoginPage says so,
					// which raises the auth-lost broadcast; otherwise the data-failure broadcast
					// is sent.
					if(!getDataSucc) {
						if(UiUtils.isLoginPage(xmlText)) {
							
							Intent intent = new Intent();
							intent.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(intent);
							
						}else {
							
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(intent);
						}
					}else {
						
						try {
							// Runs on the worker thread, so the stopLoader post is queued 500 ms
							// after the view updates posted above.
							Thread.sleep(500);
						} catch(Exception err) {
							err.printStackTrace();
						}
						
						((Activity)getContext()).runOnUiThread(
								new Runnable(){
									public void run() {
										DialogHelper.stopLoader();
									}
								}
						);
						
					}
				}else {
					((Activity)getContext()).runOnUiThread(
							new Runnable(){
								public void run() {
									DialogHelper.stopLoader();
									Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT)
									.show();
									
									Intent intent = new Intent();
									intent.setAction("com.sydalia.fail.get.data");
									getContext().sendBroadcast(intent);
									
								}
							}
					);
				}
			}
		}).start();
	}
	
	/**
	 * Checks the input for the operation currently in the spinner, then posts it on a worker
	 * thread. A PIN needs at least 4 digits, and the fields cap it at 8. A PUK must be 4 to 8
	 * digits: "1234567" passes, while "123" shows the length error and returns.
	 */
	public final void submitPinChange() {

		if (operatorAdapter == null) {
			return;
		}
		
		String pinValue = operatorAdapter.displayText();
		
		if (pinValue.equals(stateEnabled) ||
				pinValue.equals(stateDisabled) ||
				pinValue.equals(stateVerify)) {
			
			if (pinInput.getText().toString().length() < 4) {				
				TextView pinInputError = showErrorLabel(pinInput);
				pinInputError.setText(mContext.getString(R.string.pinsetting_pincode_errorshort));
				return;
			}
			
		} else if (pinValue.equals(stateChangePin)) {
			
			// Counting the errors lets both fields show their messages before the method returns.
			int errorCount = 0;
			
			if (pinInput.getText().toString().length() < 4) {
				TextView pinInputError = showErrorLabel(pinInput);
				pinInputError.setText(mContext.getString(R.string.pinsetting_pincode_errorshort));
				
				errorCount++;
			}
			
			if (newPinInput.getText().toString().length() < 4) {
				TextView newPinInputError = showErrorLabel(newPinInput);
				newPinInputError.setText(mContext.getString(R.string.pinsetting_pincode_errorshort));
				
				errorCount++;
			}
			
			if (errorCount > 0) {
				return;
			}
			
		} else if (pinValue.equals(statePukLocked)) {
			
			int errorCount = 0;

			int pukCodeLen = pinInput.getText().toString().length();
			if (pukCodeLen > 8 || pukCodeLen < 4) {
				TextView pinInputError = showErrorLabel(pinInput);
				pinInputError.setText(mContext.getString(R.string.pinsetting_pukcode_errorlength));
				
				errorCount++;
			}
			
			if (newPinInput.getText().toString().length() < 4) {
				TextView newPinInputError = showErrorLabel(newPinInput);
				newPinInputError.setText(mContext.getString(R.string.pinsetting_pincode_errorshort));
				
				errorCount++;
			}
			
			if (errorCount > 0) {
				return;
			}
			
		}
		
		getContext().getString(R.string.please_wait);
		// The loader started here is stopped on success and on auth loss. After a rejection it is
		// stopped by the refetch in initViews once that refetch succeeds.
		DialogHelper.startLoaderCancelled(getContext());
		
		new Thread(new Runnable(){
			
			public void run() {
				String url = "";
				if(MainActivity.getServerUrl().endsWith("/")){
					url = MainActivity.getServerUrl() + "wxml/set_pin.xml";
				}else {
					url = MainActivity.getServerUrl() + "/wxml/set_pin.xml";
				}
				
				Log.v("XX", "url->" + url);
				
				HttpUtil.HttpResult result = null;
				
				StringBuffer params = new StringBuffer();
				
				// Action numbers: enable 0, disable 1, change 2, verify 3, PUK-locked 4. arg1 is
				// the first field; arg2 is the new PIN, or empty when the operation has no second
				// code.
				if(operatorAdapter.displayText().equals(stateEnabled)) {
					
					HttpUtil.appendParam(params, "action", "0");
					HttpUtil.appendUrlParam(params, "arg1", pinInput.getText().toString());
					HttpUtil.appendUrlParam(params, "arg2", "");
					
					result = HttpUtil.httpPost(url, params.toString());
					
				} else if(operatorAdapter.displayText().equals(stateDisabled)) {
					
					HttpUtil.appendParam(params, "action", "1");
					HttpUtil.appendUrlParam(params, "arg1", pinInput.getText().toString());
					HttpUtil.appendUrlParam(params, "arg2", "");
					
					result = HttpUtil.httpPost(url, params.toString());
					
				} else if(operatorAdapter.displayText().equals(stateChangePin)) {
					
					HttpUtil.appendParam(params, "action", "2");
					HttpUtil.appendUrlParam(params, "arg1", pinInput.getText().toString());
					HttpUtil.appendUrlParam(params, "arg2", newPinInput.getText().toString());
					
					result = HttpUtil.httpPost(url, params.toString());
					
				} else if(operatorAdapter.displayText().equals(stateVerify)) {
					
					HttpUtil.appendParam(params, "action", "3");
					HttpUtil.appendUrlParam(params, "arg1", pinInput.getText().toString());
					HttpUtil.appendUrlParam(params, "arg2", "");
					
					result = HttpUtil.httpPost(url, params.toString());
					
				} else if(operatorAdapter.displayText().equals(statePukLocked)) {
					
					HttpUtil.appendParam(params, "action", "4");
					HttpUtil.appendUrlParam(params, "arg1", pinInput.getText().toString());
					HttpUtil.appendUrlParam(params, "arg2", newPinInput.getText().toString());
					
					result = HttpUtil.httpPost(url, params.toString());
					
				}
				
				if(result.statusCode == 0) {
					
					String xmlText = result.body;
					Log.v("XX", "get result->" + xmlText);
					
					boolean setdataSucc = false;
					
					// A login page means the session is gone. A toast and loader dismissal are
					// posted, the auth-lost broadcast is sent from the worker thread, and nothing
					// more is parsed.
					if(UiUtils.isLoginPage(xmlText)) {
						
						((Activity)getContext()).runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
								DialogHelper.stopLoader();
							}
						});
						
						Intent intent = new Intent();
						intent.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast(intent);
						
						return;
					}
					
					// Both ret and result tags must be present before the outcome is read;
					// otherwise the failure notice is shown.
					if(xmlText.indexOf("<ret>") != -1 && xmlText.indexOf("<result>") != -1) {
						setdataSucc = true;
					}
					
					if(setdataSucc) {
						
						boolean pinAccepted = false;
						// Only the exact text "<result>0</result>" counts as accepted;
						// "<result>12</result>" or "<result> 0 </result>" count as rejected.
						if(xmlText.indexOf("<result>0</result>") == -1) {
							
							pinAccepted = false;
							
						}else {
							pinAccepted = true;
						}
						
						final boolean bFinal = pinAccepted;
						
						if(bFinal) {
							
							((Activity)getContext()).runOnUiThread(
									new Runnable(){
										public void run() {
											// Success closes the whole activity after the toast.
											Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
											((Activity)getContext()).finish();
											DialogHelper.stopLoader();
										}
									}
							);
							
							return;
						}else {
							
							((Activity)getContext()).runOnUiThread(
									new Runnable(){
										public void run() {
											Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
											
											// Clears both codes after a rejection; the initViews
											// call below refetches the state so that the spinner
											// and the attempts count match the device again.
											pinInput.setText("");
											newPinInput.setText("");
										}
									}
							);
							
							initViews();
							
							return;
						}
						
					}else {
						
						HttpUtil.showGetDataFailure(getContext());
					}
				}else {
					
					Log.v("XX", "xxxxxxxxx");
					
					HttpUtil.showGetDataFailure(getContext());
				}
			}
		}).start();
	}
	
	/**
	 * Loads the state labels first, because the spinner data and submitPinChange compare against
	 * them. Views are added in order: spinner, PIN row, new-PIN row, attempts text, then the apply
	 * button in the bottom container.
	 */
	@SuppressWarnings("deprecation")
	public SetPinLayout(Context context) {
		super(context);
		
		stateEnabled = context.getResources().getString(R.string.w_pinenabled);
		stateDisabled = context.getResources().getString(R.string.w_pindisabled);
		stateChangePin = context.getResources().getString(R.string.w_pinchange);
		statePukLocked = context.getResources().getString(R.string.w_pinpuklocked);
		stateVerify = context.getResources().getString(R.string.w_pinverify);
		
		Paint p = new Paint();
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setTextSize(UiUtils.spToPx(getContext(), (float) textSize));
		// The pixel width of "PIN Operation   " in bold at textSize sp, plus 10dp in pixels; the
		// 0.5 rounds it to the nearest int.
		labelWidth = (int) (p.measureText("PIN Operation   ") + UiUtils.dpToPx(getContext(), 10.0f) + 0.5f);
		UiUtils.dpToPx(getContext(), 10.0f);
		setOrientation(VERTICAL);
		
		operatorSpinner = ViewFactory.addSpinner(scrollContent, mContext.getString(R.string.pinsetting_pinoperator));
		// Handles only the disabled and change-PIN choices, the two that can share a spinner in
		// state 1; the other states set the rows in initViews.
		operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				if (operatorAdapter != null) {
					String displayVale = operatorAdapter.displayText();
					
					if (displayVale.equals(stateDisabled)) {
						pinLabel.setText(mContext.getString(R.string.pinsetting_pincode));
						pinInput.setHint(mContext.getString(R.string.pinsetting_pincode_hint));
						newPinRow.setVisibility(View.GONE);
						
					} else if (displayVale.equals(stateChangePin)) {
						pinLabel.setText(mContext.getString(R.string.pinsetting_pincode));
						pinInput.setHint(mContext.getString(R.string.pinsetting_pincode_hint));
						newPinLabel.setText(mContext.getString(R.string.pinsetting_newpincode));
						newPinInput.setHint(mContext.getString(R.string.pinsetting_pincode_hint));
						newPinRow.setVisibility(View.VISIBLE);
						
					}
					
				}
			}
			
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		
		// Both code fields accept digits only and are capped at 8 characters, which matches the
		// longest PUK allowed by submitPinChange.
		pinInput = ViewFactory.addInputField(scrollContent, mContext.getString(R.string.pinsetting_pincode), 8, false);
		ViewGroup pinRow = (ViewGroup)pinInput.getParent();
		pinLabel = (TextView)pinRow.getChildAt(0);
		pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		UiUtils.setMaxLength(pinInput, 8);
		
		newPinInput = ViewFactory.addInputField(scrollContent, mContext.getString(R.string.pinsetting_pincode), 8, false);
		newPinRow = (LinearLayout)newPinInput.getParent();
		newPinLabel = (TextView)newPinRow.getChildAt(0);
		newPinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		UiUtils.setMaxLength(newPinInput, 8);
		
		attemptsText = (TextView)addAttemptsText(scrollContent, getContext());
		ViewFactory.addButton(bottomContainer, mContext.getString(R.string.apply)).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						submitPinChange();
					}
				});

		scrollContent.setFocusable(true);
		// Tapping empty space in the scroll area hides the keyboard and clears focus from both
		// code fields.
		scrollContent.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						ViewLayoutUtils.hideKeyboardAndClearFocus(
								scrollContent, 
								pinInput, 
								newPinInput);
					}
				});
		
		// Any running loader is stopped before a new one starts for the initial fetch.
		DialogHelper.stopLoader();
		getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(getContext());
		
		initViews();
	}

	/**
	 * Adds a red, centered TextView to scrollContent with a 15dp top margin; at density 2.0 the
	 * margin is (int)(30 + 0.5) = 30 px.
	 */
	private TextView addAttemptsText(ViewGroup scrollContent, Context context) {
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		TextView errorWdg = new TextView(context);
			
		errorWdg.setGravity(Gravity.CENTER);
		// A TextView.setTextSize call with a single float argument takes the value in sp.
		errorWdg.setTextSize(15);
		errorWdg.setTextColor(Color.RED);
			
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = (int)(15 * dm.density + 0.5f);
		scrollContent.addView(errorWdg, layoutParams);
		
		return errorWdg;
	}
}
