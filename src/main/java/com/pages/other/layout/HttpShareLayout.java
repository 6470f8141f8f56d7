/*
 * A login form for an HTTP share server, with URL, username and password fields filled in from the
 * app's SharedPreferences. Login checks connectivity and the URL scheme, saves the three values,
 * and then works on a background thread. That thread first probes a status page on the server,
 * then posts the credentials with an MD5-hashed password to the login endpoint. On success the UI
 * thread opens the file activity for the normalized URL; otherwise it shows the status text that
 * LeftPage.resolveStatus gives for the returned check value. A successful probe alone also counts
 * as success when the login post fails.
 */
package com.pages.other.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pages.other.utils.ViewFactory;
import com.pages.other.utils.ViewLayoutUtils;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.LeftPage;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.HTTPShare.HttpShareLoginAct;
import com.sydalia.ui.file.imi.FileAct_Imi;
import com.sydalia.ui.theme.MetroTheme;
import com.sydalia.ui.theme.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import n2018.util.ScreenInfo;

public class HttpShareLayout extends WdgLinearLayout{
	EditText urlInput, usernameInput, passwordInput;
	
	public HttpShareLayout(Context context) {
		super(context);
		
		ScreenInfo screenInfo = ScreenInfo.get(this.context);
		
		LinearLayout warningLayout = new LinearLayout(this.context);
		// The screen's bottom padding is applied below the warning text.
		warningLayout.setPadding(0, 0, 0, screenInfo.bottomPadding);
		warningLayout.addView(ViewFactory.createStyledText(this.context, this.context.getString(R.string.httpshare_warning), 1), 
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addCenteredView(warningLayout);
		
		urlInput = ViewFactory.addInputField(scrollContent, this.context.getString(R.string.httpshare_url), Integer.MAX_VALUE, false);
		usernameInput = ViewFactory.addInputField(scrollContent, this.context.getString(R.string.login_username), Integer.MAX_VALUE, false);
		passwordInput = ViewFactory.addInputField(scrollContent, this.context.getString(R.string.login_password), Integer.MAX_VALUE, true);
		
		ViewFactory.addButton(bottomContainer, this.context.getString(R.string.httpshare_login)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				ConnectivityManager connectivity = (ConnectivityManager)HttpShareLayout.this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				// No active network, or one that is not available, shows a toast and sends
				// nothing.
				if(info == null || !info.isAvailable()){
					showShortToast(HttpShareLayout.this.context.getString(R.string.networknotavailable));
					return;
				}
				
				final String url = urlInput.getText().toString();
				usernameInput.getText().toString();
				passwordInput.getText().toString();
				if(url.length() == 0){
					EditText inputField = urlInput;
					TextView errorView = (TextView) ((ViewGroup) inputField.getParent()).getChildAt(2);
					errorView.setText(HttpShareLayout.this.context.getString(R.string.w_invalidurl));
					errorView.setVisibility(View.VISIBLE);
				}else if(url.startsWith("http://") || url.startsWith("https://")){
					TextView errorView = (TextView) ((ViewGroup)urlInput.getParent()).getChildAt(2);
					errorView.setVisibility(View.INVISIBLE);
					errorView.setText("");
					// Saves the values before any request, so they are filled in next time even if
					// login fails. Mode 0 is MODE_PRIVATE, and commit() writes at once on this
					// thread.
					SharedPreferences sp = HttpShareLayout.this.context.getSharedPreferences(HttpShareLayout.this.context.getPackageName(), 0);
					SharedPreferences.Editor editor = sp.edit();
					
					editor.putString(HttpShareLoginAct.DATA_URL_KEY, url);
					editor.putString(HttpShareLoginAct.DATA_USER_KEY, usernameInput.getText().toString());
					editor.putString(HttpShareLoginAct.DATA_PASS_KEY, passwordInput.getText().toString());
					editor.commit();
					
					HttpShareLayout.this.context.getString(R.string.please_wait);
					DialogHelper.startLoader(HttpShareLayout.this.context);
					new Thread(new Runnable() {
						@Override
			    		public void run() {
			    			boolean success = false;
			    			String resUrl = url;
							if(!resUrl.endsWith("/")){
								resUrl += "/";
							}
							String markpc_URL = resUrl + "mark_status_PC.w.xml";
							String loginUrl = resUrl + "wxml/rlogin.xml"; //登入接口
							String rand="";
							
							boolean ismarkPc = false;
							// The probe sets ismarkPc when the reply yields a non-null desc value.
							// Errors are only printed and leave it false.
							try {
								HttpGet get=UiUtils.createHttpGet(markpc_URL);
								HttpResponse resp = UiUtils.createHttpClientWithTimeout(8000).execute(get);
								if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
									String xml=EntityUtils.toString(resp.getEntity());
									String desc=UiUtils.extractXmlValue(xml, "<desc>", "</desc>");
									
									if(desc!=null){
										ismarkPc=true;
									}
							} 
							}catch (Exception e) {
								e.printStackTrace();
							}
							// The fields are read again here, on the worker thread, rather than
							// using the values checked on click.
							String username = usernameInput.getText().toString();
							String pwd = passwordInput.getText().toString();
							// For a probed server, and only when the theme transition equals this
							// one constant, the password is lowercased in the default locale
							// before hashing.
							if(ismarkPc && MetroTheme.transition == MetroTheme.TransitionType.TIME_HAIER_SMARTFREN_9X07_START){
								pwd = pwd.toLowerCase(Locale.getDefault());
							}
							String cipherPassword = UiUtils.md5Hex(rand + pwd);
							
							// The login request and the UI callback run only when md5Hex returns
							// non-null.
							if(cipherPassword != null){
								String check = null;
								try {
									HttpPost post = UiUtils.createHttpPost(loginUrl);
									List<NameValuePair> nvlist = new ArrayList<NameValuePair>();
						    	    nvlist.add(new BasicNameValuePair("rand", rand));
						    	    nvlist.add(new BasicNameValuePair("Name", username));
						    	    nvlist.add(new BasicNameValuePair("password", cipherPassword));
						    	    
						    	    post.setEntity(new UrlEncodedFormEntity(nvlist, HTTP.UTF_8));
						    	    HttpResponse resp = UiUtils.createHttpClient().execute(post);
					    	    
						    	    if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				    	    		String loginXml = EntityUtils.toString(resp.getEntity(), HTTP.UTF_8);
				    	    		String str = UiUtils.extractXmlValue(loginXml, "<check>", "</check>");
				    	    		// A check value of "3" means success. Any other value, a
				    	    		// non-200 status or an exception falls back to the probe
				    	    		// result.
				    	    		if(str != null && str.equals("3")){
				    	    			success = true;
				    	    		}else{
				    	    			success = ismarkPc;
				    	    		}
				    	    		// check stays null when the status is not 200 or the post
				    	    		// throws, and that null is what resolveStatus receives.
				    	    		check = str;
						    	    }else{
						    	    	success = ismarkPc;
						    	    }
						    	}catch (Exception e) {
									e.printStackTrace();
									success = ismarkPc;
								}
						    	
						    	final boolean finalSuccess = success;
						    	final String finalCheck = check;
						    	
						    	((Activity)HttpShareLayout.this.context).runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if(finalSuccess){
											Intent intent = new Intent(HttpShareLayout.this.context, FileAct_Imi.class);
											// The file activity gets mode byte 1, the URL with a
											// trailing slash, and the share title as its name.
											intent.putExtra(FileAct_Imi.MODE_KEY, (byte) 1);
											String resUrl = url;
											if(!resUrl.endsWith("/")){
												resUrl += "/";
											}
											intent.putExtra("url", resUrl);
											intent.putExtra("act_name", DeviceConfig.getString2(HttpShareLayout.this.context, R.string.httpshare));

											Theme.getInstance().startThemed((Activity)HttpShareLayout.this.context, intent);
										}else{
											showShortToast(LeftPage.resolveStatus(finalCheck));
										}
										
										DialogHelper.stopLoader();
									}
								});
							}
			    		}
			    	}).start();
				}else{
					showShortToast(HttpShareLayout.this.context.getString(R.string.w_invalidurl));
				}
			}
		});
		
		
		SharedPreferences sp = this.context.getSharedPreferences(this.context.getPackageName(), 0);
		String dataUrl = sp.getString(HttpShareLoginAct.DATA_URL_KEY, "");
		String dataUser = sp.getString(HttpShareLoginAct.DATA_USER_KEY, "");
		String dataPass = sp.getString(HttpShareLoginAct.DATA_PASS_KEY, "");
		if(!dataUrl.startsWith("http://") && !dataUrl.startsWith("https://")){
			dataUrl = "http://" + dataUrl;
		}
		urlInput.setText(dataUrl);
		usernameInput.setText(dataUser);
		passwordInput.setText(dataPass);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	// a visible frame shorter than the window while an input has focus means the soft keyboard is shown
        	int height = ((Activity) context).getWindow().getDecorView().getHeight();
        	Rect rect = new Rect();
        	((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        	// If the keyboard is shown and any of the three inputs has focus, a touch-down hides
        	// the keyboard, clears focus from all three and is consumed.
        	if(height - rect.bottom != 0 && (urlInput.hasFocus() || usernameInput.hasFocus() || passwordInput.hasFocus())){
        		ViewLayoutUtils.hideKeyboardAndClearFocus(scrollContent, urlInput, usernameInput, passwordInput);
        		return true;
        	}
        }

        return super.dispatchTouchEvent(ev);
	}
}
