/*
 * Login form for an HTTP file share: URL, user name and password fields plus one button, all built
 * in code and pre-filled from shared preferences. In edit mode the button stores the three fields
 * and closes the activity. Otherwise it checks the network and the URL, stores the fields, shows a
 * waiting dialog and runs checkLogin on a worker thread. Back on the UI thread it either opens the
 * FileAct_Imi browser for the URL or shows a status message. checkLogin reads the fields directly
 * and leaves the server's answer in checkResult for that message.
 */
package com.sydalia.ui.file.HTTPShare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.Main.LeftPage;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.imi.FileAct_Imi;
import com.sydalia.ui.theme.MetroTheme;
import com.sydalia.ui.theme.Theme;
import com.widget.dialog.WaitingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HTTPShareLayout extends LinearLayout implements OnClickListener{
	
	/**
	 * Created in buildLayout; the worker thread started in onClick reads them too.
	 */
	EditText urlEdit,usernameEdit,passwordEdit;
	Button loginButton;
	Context context;
	/**
	 * When true, the button only saves the fields as a confirm action, and the network check is
	 * skipped.
	 */
	boolean isEditMode=false;
	/**
	 * Value of the <check> element from the last login reply with status 200; when no such reply
	 * arrives it keeps its earlier value, which starts as null.
	 */
	String checkResult;
	
	public HTTPShareLayout(Context c){
		super(c);
		this.context=c;
		buildLayout();
	}
	
	public HTTPShareLayout(Context context, boolean isEditMode) {
		super(context);
		this.context=context;
		this.isEditMode=isEditMode;
		buildLayout();
	}

	/**
	 * Runs two blocking requests and must be called off the UI thread. The GET to the app's own
	 * status page only sets serverConnected, which becomes true when the page answers 200 with a
	 * <desc> element. The POST then sends the user name and the MD5 hex of the password. Success
	 * means status 200 with <check> equal to 3; any exception during the POST returns false.
	 */
	final boolean checkLogin(String url){
		boolean loginSecc = false;
		boolean serverConnected = false;
		String async_url=MainActivity.getServerUrl()+"mark_status_PC.w.xml";
		try {
			HttpGet get=UiUtils.createHttpGet(async_url);
			// The status request uses a client built with an 8000 ms timeout; a failure is only
			// printed and leaves serverConnected false.
			HttpResponse res=UiUtils.createHttpClientWithTimeout(8000).execute(get);
        	if(res.getStatusLine().getStatusCode() == 200){
                 String result=EntityUtils.toString(res.getEntity());
                 String xmlState=UiUtils.extractXmlValue(result, "<desc>","</desc>");
                 if(xmlState!=null)
                 serverConnected=true;
        	}
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// the login is tried either way; the status answer only decides whether the password is lower-cased
        String pre_url=url;
        String md5_pass;
        // The password is lower-cased before hashing only when the status page answered and the
        // theme transition has that one value; otherwise it is hashed as typed.
        if(serverConnected && MetroTheme.transition==MetroTheme.TransitionType.TIME_HAIER_SMARTFREN_9X07_START){
        md5_pass=UiUtils.md5Hex(""+passwordEdit.getText().toString().toLowerCase(Locale.getDefault()));}
        else{
        md5_pass=UiUtils.md5Hex(""+passwordEdit.getText().toString());			
        }
    	// If no hash is produced, no POST is sent and the login fails.
    	if(md5_pass!=null){
	         try {
	    		HttpPost post=null;
	    		if(UiUtils.serverMode==UiUtils.ServerMode.prod_LTE)
		         post = UiUtils.createHttpPost(pre_url+ "wxml/rlogin.xml");
	    		else
	    		 post = UiUtils.createHttpPost(pre_url+ "rlogin.xml");
		         List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		         pairs.add(new BasicNameValuePair("rand", ""));
		         pairs.add(new BasicNameValuePair("Name", usernameEdit.getText().toString()));
		         pairs.add(new BasicNameValuePair("password",  md5_pass));
				// The fields go out form-encoded as UTF-8, with rand always empty.
				post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				 HttpResponse response = UiUtils.createHttpClient().execute(post);
		         if(response.getStatusLine().getStatusCode()==200){
		        	 String result1 = EntityUtils.toString(response.getEntity(), "UTF-8");
		        	 checkResult=UiUtils.extractXmlValue(result1, "<check>", "</check>");
		        	 if(checkResult.equals("3"))loginSecc=true;
		         }
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
		return loginSecc;
	}
	
	@Override
	public void onClick(View v) {
		// In edit mode the network counts as available; otherwise any exception while querying it,
		// such as a null active network, leaves it false.
		boolean isNetworkAvailable=isEditMode?true:false;
		if(!isNetworkAvailable){
			try {
				ConnectivityManager mgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = mgr.getActiveNetworkInfo();
				isNetworkAvailable=netInfo.isAvailable();
			} catch (Exception e) {}
		}

		if(!isNetworkAvailable){
			Toast.makeText(context,DeviceConfig.getString2(context, R.string.networknotavailable),Toast.LENGTH_SHORT).show();
			return;
		}
		
		String curtextString=urlEdit.getText().toString();
		boolean urlValid =( !curtextString.isEmpty()
		&& !(curtextString.length()==7)
		&& curtextString.startsWith("http://"));
		if(!urlValid)Toast.makeText(context,DeviceConfig.getString2(context, R.string.httpshare_urlinvalid),Toast.LENGTH_SHORT).show();
		if(urlValid){
		if(isEditMode){
			// Edit mode saves all three fields and finishes the host, which must be an Activity
			// for the cast to work.
			SharedPreferences pref=getContext().getSharedPreferences(HttpShareLoginAct.HTTP_SHARE_KEY,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=pref.edit();
			editor.putString(HttpShareLoginAct.DATA_URL_KEY,urlEdit.getText().toString());
			editor.putString(HttpShareLoginAct.DATA_USER_KEY,usernameEdit.getText().toString());
			editor.putString(HttpShareLoginAct.DATA_PASS_KEY,passwordEdit.getText().toString());
			editor.commit();
			((Activity)getContext()).finish();
		}else{
			SharedPreferences pref=getContext().getSharedPreferences(HttpShareLoginAct.HTTP_SHARE_KEY,Context.MODE_PRIVATE);
			//缓存输入
			SharedPreferences.Editor editor=pref.edit();
			editor.putString(HttpShareLoginAct.DATA_URL_KEY,urlEdit.getText().toString());
			editor.putString(HttpShareLoginAct.DATA_USER_KEY,usernameEdit.getText().toString());
			editor.putString(HttpShareLoginAct.DATA_PASS_KEY,passwordEdit.getText().toString());
			editor.commit();
			// The waiting dialog stays up until the UI-thread callback below dismisses it,
			// whichever way the login ends.
			WaitingDialog.showWaiting(context).show();

			// The login runs on its own thread because Android rejects network calls on the main
			// thread.
			new Thread(new Runnable(){
				public void run() {
					String url=urlEdit.getText().toString();
					if(!url.endsWith("/"))url+="/";
					final boolean success=checkLogin(url);
					((Activity)context).runOnUiThread(new Runnable(){public void run(){
						if(success){
							Intent i=new Intent(context,FileAct_Imi.class);
							// The browser gets mode byte 1, the same slash-terminated URL and the
							// share title as extras.
							i.putExtra(FileAct_Imi.MODE_KEY, (byte) 1);
							String url=urlEdit.getText().toString();
							if(!url.endsWith("/"))url+="/";
							i.putExtra("url", url);
							i.putExtra("act_name", DeviceConfig.getString2(context, R.string.httpshare));
							Theme.getInstance().startThemed((Activity) context,i);
						}else {
							// The failure text comes from LeftPage.resolveStatus applied to
							// checkResult, which may be null or left over from an earlier attempt.
							String result=LeftPage.resolveStatus(checkResult);
							Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
						}
						WaitingDialog.dismissWaiting();
					}});
				}}).start();
		}}
	}

	/**
	 * Stacks four rows vertically: the URL label and field, the user name, the password and the
	 * right-aligned button; saved values are loaded last.
	 */
	private void buildLayout(){
		this.setOrientation(LinearLayout.VERTICAL);
		// 20 dp in pixels, used as the bounds of the user and key icons, which
		// setCompoundDrawables needs to be set first.
		final int iconSize = UiUtils.dpToPx(context, 20);
		LayoutParams params;
		
		LinearLayout urlLayout = new LinearLayout(context);
		params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		urlLayout.setLayoutParams(params);
		this.addView(urlLayout);
		
		TextView urlText=new TextView(context);
		urlText.setTextColor(Color.WHITE);
		SpannableString txt=new SpannableString(context.getString(R.string.httpshare_url));
		txt.setSpan(new StyleSpan(Typeface.ITALIC), 0, txt.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		urlText.setTextSize(14);
		urlText.setText(txt);
		urlLayout.addView(urlText);

		LayoutInflater myinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		urlEdit=(EditText) myinflater.inflate(R.layout.white_round_edit, null);
		urlEdit.setTextColor(Color.WHITE);
		urlEdit.setTextSize(15);
		UiUtils.setAsciiKeyListener(urlEdit);
		urlEdit.setHintTextColor(0xffC8C8C8);
		urlEdit.setHint(DeviceConfig.getString2(context, R.string.httpshare_urlihit));
		urlEdit.setText("http://");
		urlEdit.setSingleLine(true);
		urlEdit.setSelection(7);
		LayoutParams params2=new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params2.bottomMargin=8;
		urlEdit.setLayoutParams(params2);
		urlLayout.addView(urlEdit);

		LinearLayout usernameLayout = new LinearLayout(context);
		params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, UiUtils.dpToPx(context, 5));
		usernameLayout.setLayoutParams(params);
		
		usernameEdit=(EditText) myinflater.inflate(R.layout.white_round_edit, null);
		usernameEdit.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		usernameEdit.setSingleLine(true);
		UiUtils.setAsciiKeyListener(usernameEdit);
		usernameEdit.setTextColor(Color.WHITE);
		usernameEdit.setBackgroundResource(R.drawable.round_edit);
		usernameEdit.setHintTextColor(0xffC8C8C8);
		Drawable usernameDrawable=context.getResources().getDrawable(R.drawable.user);
		usernameDrawable.setBounds(0,0,iconSize,iconSize);
		usernameEdit.setCompoundDrawables(usernameDrawable, null, null, null);
		usernameEdit.setHint(context.getResources().getString(R.string.httpshare_usernameihit));
		usernameLayout.addView(usernameEdit);
		this.addView(usernameLayout);
		
		LinearLayout passwordLayout = new LinearLayout(context);
		params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, UiUtils.dpToPx(context, 5));
		passwordLayout.setLayoutParams(params);
		
		passwordEdit=(EditText) myinflater.inflate(R.layout.white_round_edit, null);
		passwordEdit.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		passwordEdit.setSingleLine(true);
		passwordEdit.setTextColor(Color.WHITE);
		// The text class combined with the password variation masks the typed characters.
		passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		passwordEdit.setBackgroundResource(R.drawable.round_edit);
		passwordEdit.setHintTextColor(0xffC8C8C8);
		passwordEdit.setHint(context.getResources().getString(R.string.httpshare_passwordihit));
		Drawable passwordDrawable=context.getResources().getDrawable(R.drawable.key);
		passwordDrawable.setBounds(0,0,iconSize,iconSize);
		passwordEdit.setCompoundDrawables(passwordDrawable, null, null, null);
		passwordLayout.addView(passwordEdit);
		this.addView(passwordLayout);
		
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setGravity(Gravity.END);
		params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonLayout.setLayoutParams(params);
		
		loginButton = new Button(context);
		// The label is confirm in edit mode; otherwise it depends on the theme type.
		if(isEditMode){
			loginButton.setText(context.getResources().getString(R.string.confirm));
		}else{
			if(Theme.themeType==Theme.ThemeType.HAIER_SMARTFREN_METRO)
				loginButton.setText(context.getResources().getString(R.string.httpshare_login));
			else
				loginButton.setText(context.getResources().getString(R.string.login_log));
		}
		loginButton.setOnClickListener(this);
		loginButton.setTextSize(14);
		loginButton.setTextColor(Color.WHITE);
		Theme.applyThemeBorder(loginButton);
		buttonLayout.addView(loginButton);
		
		this.addView(buttonLayout);
		
		SharedPreferences pref=getContext().getSharedPreferences(HttpShareLoginAct.HTTP_SHARE_KEY,Context.MODE_PRIVATE);
		String url=pref.getString(HttpShareLoginAct.DATA_URL_KEY,"");
		String username=pref.getString(HttpShareLoginAct.DATA_USER_KEY,"");
		String password=pref.getString(HttpShareLoginAct.DATA_PASS_KEY,"");
		if(!url.startsWith("http://"))url="http://"+url;
		urlEdit.setText(url);
		usernameEdit.setText(username);
		passwordEdit.setText(password);
	}
	
}
