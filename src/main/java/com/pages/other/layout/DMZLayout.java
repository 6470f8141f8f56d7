/*
 * Shows and edits the server's DMZ setting: a disable/enable radio pair, an IP field with an error
 * label, and an Apply button. The constructor builds the views, then starts a background GET whose
 * UI-thread callback fills them in and clears the loading flag. Apply checks the input against the
 * cached server values and posts the change on another thread. On a committed reply it updates the
 * cache, so the next Apply compares against what the server now holds. The three string fields are
 * shared by the fetch, the Apply checks and the Apply callback.
 */
package com.pages.other.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pages.other.utils.ViewFactory;
import com.pages.other.utils.ViewLayoutUtils;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class DMZLayout extends WdgLinearLayout{
	RadioGroup dmzStatusGroup;
	EditText dmzIpInput;
	TextView errorView;
	
	/**
	 * Hold the last values read from the server, or committed by Apply. They stay null until the
	 * initial fetch parses a reply that has a dmz_enable tag.
	 */
	String dmzEnabled = null;
	String dmzIp = null;
	/**
	 * Used only for checking input: the DMZ IP may not equal this address and must start with its
	 * prefix up to and including the last dot.
	 */
	String dhcpIp = null;
	
	/**
	 * Stays true until the initial fetch callback has run. While it is true, the radio listener
	 * ignores the check() calls made when the fields are filled in.
	 */
	boolean loading = true;
	
	public DMZLayout(Context context) {
		super(context);
		
		addCenteredView(ViewFactory.createStyledText(this.context, this.context.getString(R.string.dmz_warning), 1));
		dmzStatusGroup = ViewFactory.addRadioGroup(scrollContent, this.context.getString(R.string.dmz_dmzstatus), 
				new String[]{this.context.getString(R.string.wifisetting_wifimodule_disable), this.context.getString(R.string.wifisetting_wifimodule_enable)});
		((RadioButton)dmzStatusGroup.getChildAt(0)).setId(101);
		((RadioButton)dmzStatusGroup.getChildAt(1)).setId(102);
		
		dmzStatusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(loading){
					return;
				}
				
				// Switching to disable puts back the last known IP and hides the row. Switching to
				// enable only shows the row and keeps whatever was typed.
				if (checkedId == 101) {
					dmzIpInput.setText(dmzIp);
					initViews();
				} else if (checkedId == 102) {
					((View) dmzIpInput.getParent()).setVisibility(View.VISIBLE);
				}
			}
		});
		
		dmzIpInput = ViewFactory.addInputField(scrollContent, this.context.getString(R.string.dmz_dmzip), 15, false);
		
		// the IP row stays hidden until DMZ is enabled
		initViews();
		// The input's parent row is expected to hold the error label as its third child. This
		// works only after addInputField has built that row.
		errorView = (TextView) ((ViewGroup) dmzIpInput.getParent()).getChildAt(2);
		
		ViewFactory.addButton(bottomContainer, this.context.getString(R.string.apply)).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The checked radio becomes the "1"/"0" flag the server expects; if
						// neither is checked the flag is "0".
						final String enable = dmzStatusGroup.getCheckedRadioButtonId() == 102 ? "1" : "0";
						final String ip = dmzIpInput.getText().toString();
						
						// When the state is unchanged and disabled, nothing is sent. When it is
						// unchanged and enabled, the IP must be valid, must not be the DHCP
						// address, and must differ from the cached one, or no request is made.
						if(enable.equals(dmzEnabled)){
							if(enable.equals("0")){
								return;
							}else{
								
								if(!UiUtils.isValidIpAddress(ip)){
									errorView.setVisibility(View.VISIBLE);
									errorView.setText(DMZLayout.this.context.getString(R.string.dmz_error_invalidip));
									return;
								}else{
									if(ip.equals(dhcpIp)){
										errorView.setVisibility(View.VISIBLE);
										errorView.setText(DMZLayout.this.context.getString(R.string.dmz_error_addressnotthesamesubnet));
										return;
									}
									// The same IP as the cached one means nothing would change, so
									// the method returns quietly with no request and no message.
									if(ip.equals(dmzIp)){
										return;
									}
								}
								
								// the DMZ host must share the prefix of the DHCP address
								if(dhcpIp != null && !ip.startsWith(dhcpIp.substring(0, dhcpIp.lastIndexOf(".") + 1))){
									errorView.setVisibility(View.VISIBLE);
									errorView.setText(DMZLayout.this.context.getString(R.string.dmz_error_invalidip));
									return;
								}
							}
						}else{
							// The state is changing. Enabling applies the same IP checks;
							// disabling skips them and sends whatever is in the field.
							if(enable.equals("1")){
								if(!UiUtils.isValidIpAddress(ip)){
									errorView.setVisibility(View.VISIBLE);
									errorView.setText(DMZLayout.this.context.getString(R.string.dmz_error_invalidip));
									return;
								}else{
									if(ip.equals(dhcpIp)){
										errorView.setVisibility(View.VISIBLE);
										errorView.setText(DMZLayout.this.context.getString(R.string.dmz_error_addressnotthesamesubnet));
										return;
									}
								}
								
								
								if(dhcpIp != null && !ip.startsWith(dhcpIp.substring(0, dhcpIp.lastIndexOf(".") + 1))){
									errorView.setVisibility(View.VISIBLE);
									errorView.setText(DMZLayout.this.context.getString(R.string.dmz_error_invalidip));
									return;
								}
							}
						}
						
						
						DMZLayout.this.context.getString(R.string.please_wait);
						DialogHelper.startLoader(DMZLayout.this.context);
						
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								String url;
								// Joins the path with exactly one slash, whether or not the server
								// URL ends in one.
								if(MainActivity.getServerUrl().endsWith("/")){
									url = MainActivity.getServerUrl() + "wxml/set_dmz.xml";
								}else{
									url = MainActivity.getServerUrl()+ "/wxml/set_dmz.xml";
								}
								boolean success = false;
								try {
									List<NameValuePair> pairs = new ArrayList<NameValuePair>();
								    // Each value is Uri.encode'd here and then form-encoded again
								    // by UrlEncodedFormEntity.
								    pairs.add(new BasicNameValuePair("dmz_enable", Uri.encode(enable)));
								    pairs.add(new BasicNameValuePair("dmz_ip", Uri.encode(ip)));
									
									HttpPost post = UiUtils.createHttpPost(url);
									post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
									HttpResponse resp = UiUtils.createHttpClientWithTimeout(20000).execute(post);
									if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
										String xml = EntityUtils.toString(resp.getEntity());
										// A login page in the reply broadcasts the auth-lost
										// action, but parsing still goes on and finds no commit
										// tag.
										if(UiUtils.isLoginPage(xml)){
											Intent lostintent = new Intent();
											lostintent.setAction("com.sydalia.webserver.auth.lost");
											getContext().sendBroadcast(lostintent);
										}
										int indexOfCommit = xml.indexOf("<commit>");
										if (indexOfCommit == -1) {
										} else {
											String str = UiUtils.extractXmlValue(xml, "<commit>", "</commit>");
											// Only a commit value of "1" counts as success and
											// updates the cache. A 200 reply without it gives no
											// toast and no broadcast.
											if(str.equals("1")){
												dmzEnabled = enable;
												dmzIp = ip;
												success = true;
											}
										}
									} else {
										// A non-200 status or any exception broadcasts the fail
										// action, and the UI callback then only stops the loader.
										Intent i1 = new Intent();
										i1.setAction("com.sydalia.fail.get.data");
										getContext().sendBroadcast(i1);
									}
								} catch (Exception e) {
									e.printStackTrace();
									Intent i1 = new Intent();
									i1.setAction("com.sydalia.fail.get.data");
									getContext().sendBroadcast(i1);
								}
								final boolean finalSuccess = success;
								((Activity)DMZLayout.this.context).runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if(finalSuccess){
											// Hides a leftover error message after a commit. The
											// loader is stopped whatever the result.
											errorView.setVisibility(View.INVISIBLE);
											showShortToast(DMZLayout.this.context.getString(R.string.operation_succeeds));
										}
										
										DialogHelper.stopLoader();
									}
								});
							}
						}).start();
					}
		});
		
		this.context.getString(R.string.please_wait);
		DialogHelper.startLoader(this.context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String url;
				if(MainActivity.getServerUrl().endsWith("/")){
					url = MainActivity.getServerUrl() + "mark_dmz.w.xml";
				}else{
					url = MainActivity.getServerUrl()+ "/mark_dmz.w.xml";
				}
				boolean success = false;
				try {
					HttpGet get = UiUtils.createHttpGet(url);
					// The initial read uses an 8-second timeout, against 20 seconds for Apply.
					HttpResponse resp = UiUtils.createHttpClientWithTimeout(8000).execute(get);
					if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String xml = EntityUtils.toString(resp.getEntity());
						if(UiUtils.isLoginPage(xml)){
							Intent lostintent = new Intent();
							lostintent.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(lostintent);
						}
						// A dmz_enable tag marks a usable reply. The three values are then read
						// from it without checking the other tags.
						int indexOfCommit = xml.indexOf("<dmz_enable>");
						if (indexOfCommit == -1) {
						} else {
							dmzEnabled = UiUtils.extractXmlValue(xml, "<dmz_enable>", "</dmz_enable>");
							dmzIp = UiUtils.extractXmlValue(xml, "<dmz_ip>", "</dmz_ip>");
							dhcpIp = UiUtils.extractXmlValue(xml, "<dhcp_ip>", "</dhcp_ip>");
							success = true;
						}
					} else {
						Intent i1 = new Intent();
						i1.setAction("com.sydalia.fail.get.data");
						getContext().sendBroadcast(i1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Intent i1 = new Intent();
					i1.setAction("com.sydalia.fail.get.data");
					getContext().sendBroadcast(i1);
				}
				final boolean finalSuccess = success;
				((Activity)DMZLayout.this.context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(finalSuccess){
							// Only "0" or "1" set the radio; any other value leaves it as it is.
							// The IP text is set in every successful case.
							if(dmzEnabled != null){
								if(dmzEnabled.equals("0")){
									dmzStatusGroup.check(101);
									initViews();
								}else if(dmzEnabled.equals("1")){
									dmzStatusGroup.check(102);
									((View) dmzIpInput.getParent()).setVisibility(View.VISIBLE);
								}
							}
							
							dmzIpInput.setText(dmzIp);
						}
						
						// Cleared even when the fetch failed, so later radio taps are handled.
						loading = false;
						
						DialogHelper.stopLoader();
					}
				});
			}
		}).start();
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when it is
	 * shown.
	 */
	private void initViews(){
		((View)dmzIpInput.getParent()).setVisibility(View.INVISIBLE);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	  switch (ev.getAction()) {
	  case MotionEvent.ACTION_DOWN:
		  // a visible frame shorter than the window while the input has focus means the soft keyboard is shown
		  int height = ((Activity) context).getWindow().getDecorView().getHeight();
		  Rect rect = new Rect();
		  ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		  // When the keyboard is up and the IP field is focused, a touch-down hides the keyboard,
		  // clears focus and is consumed, so it does not reach the touched child.
		  if(height - rect.bottom != 0 && dmzIpInput.hasFocus()){
				ViewLayoutUtils.hideKeyboardAndClearFocus(scrollContent, dmzIpInput);
				return true;
			}
	  }

	  return super.dispatchTouchEvent(ev);
	}
}
