/*
 * Builds a scrolling admin form for the device's web server, with login username, password and
 * login timeout, a power-save choice in LTE mode, and two reset buttons. The constructor lays out
 * every view and then starts a background thread that GETs the current settings and fills the
 * fields and spinners on the UI thread. submit() checks the two text fields and POSTs the values
 * back. Each reset button asks for confirmation and then POSTs a restore request. Each request
 * shows the shared loader first and stops it on the UI thread, and a login-page reply sends the
 * auth-lost broadcast. Row layout, URLs and parameter names branch on isLteMode() versus
 * isProd6600Mode().
 */
package style2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.session.HttpUtil;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.OccupyView;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;
import com.zennora.set.SpinnerTextAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * refresh() is empty, so the settings are loaded only once, by the thread that the constructor
 * starts.
 */
public class SettingAdminSetting extends MTSCmnLayout_WithScroll implements Reloadable {

	public SettingAdminSetting(Context context) {
		super(context);
		// Passes the default textSize of 15, a 70dp width and the longest caption to the helper,
		// and keeps the size it returns; styleLabel and both reset buttons then use that size.
		textSize =  com.sydalia.ui.common.DialogHelper.fitTextSizeToWidth(getContext(), textSize, UiUtils.dpToPx(getContext(), 70), "-RESET  FACTORY DEFAULT SETTING-");
		Paint paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(UiUtils.spToPx(getContext(), textSize));
		
		// Measures the bold sample caption at the fitted size and adds 10dp; the +0.5f rounds to
		// the nearest pixel when cast, e.g. 140.3px + 20px = 160.3, plus 0.5 gives 160. Every
		// label row gets this width, so the inputs line up in one column.
		labelWidth = (int)(paint.measureText("Device Power Save:") + UiUtils.dpToPx(getContext(), 10) + 0.5f);
		
		
		final int padding = UiUtils.dpToPx(getContext(), 10);

		// Holds every row top to bottom, inset by 10dp on each side, and is the only direct child
		// added to this scroll layout.
		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		container.setPadding(padding, padding, padding, padding);
		container.setLayoutParams(params);
		this.addView(container);
				

		LinearLayout lineLayout = new LinearLayout(getContext());
		lineLayout.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeightParams(lineLayout);
		TextView label = new TextView(getContext());
		this.styleLabel(label);
		label.setFocusableInTouchMode(true);
		label.setText("Login Username");
		UiUtils.applyFixedWidthParams(label,labelWidth);
		lineLayout.addView(label);
		usernameField = UiUtils.addNewEditText(lineLayout);
		// Limits the username to 32 characters; submit() separately requires at least 5 UTF-8
		// bytes.
		UiUtils.setMaxLength(usernameField, 32);
		styleLabel(usernameField);
		container.addView(lineLayout);
		
		
		lineLayout = new LinearLayout(getContext());
		lineLayout.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeightParams(lineLayout);
		label = new TextView(getContext());
		this.styleLabel(label);
		label.setText("Login Password");
		UiUtils.applyFixedWidthParams(label,labelWidth);
		lineLayout.addView(label);
		passwordField = UiUtils.addNewEditText(lineLayout);
		styleLabel(passwordField);
		// Passing false here starts the password masked, because the Show Password listener passes
		// isChecked and the box starts unchecked.
		UiUtils.setPasswordInputType(passwordField,false);
		UiUtils.setMaxLength(passwordField, 32);
		int py = UiUtils.dpToPx(getContext(), 10);
		lineLayout.setPadding(0, py, 0, 0);
		container.addView(lineLayout);
		
		lineLayout = new LinearLayout(getContext());
		lineLayout.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeightParams(lineLayout);
		label = new TextView(getContext());
		this.styleLabel(label);
		// An empty label of labelWidth keeps the checkbox aligned under the edit fields rather
		// than at the left edge.
		label.setText("");
		UiUtils.applyFixedWidthParams(label,labelWidth);
		lineLayout.addView(label);
		CheckBox cb = new CheckBox(getContext());
		styleLabel(cb);
		cb.setText("Show Password");
		// Switches the password field's input type each time the box toggles, so its text is shown
		// only while the box is checked.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				UiUtils.setPasswordInputType(passwordField,isChecked);
			}
		});
		lineLayout.addView(cb);
		lineLayout.setPadding(0, py, 0, 0);
		container.addView(lineLayout);
		
		lineLayout = new LinearLayout(getContext());
		lineLayout.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeightParams(lineLayout);
		label = new TextView(getContext());
		this.styleLabel(label);
		label.setText("Login Timeout");
		UiUtils.applyFixedWidthParams(label,labelWidth);
		lineLayout.addView(label);
		// Has no adapter until the load thread succeeds and the UI runnable fills it; submit()
		// reads its selected position.
		timeoutSpinner = new Spinner(getContext());
		timeoutSpinner.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		lineLayout.addView(timeoutSpinner);
		py = UiUtils.dpToPx(getContext(), 10);
		lineLayout.setPadding(0, py, 0, 0);
		container.addView(lineLayout);
		
		// The power-save row exists only in LTE mode, so outside that mode powerSaveSpinner stays
		// null, and both the load code and submit() test for that.
		if (UiUtils.isLteMode()) {
			lineLayout = new LinearLayout(getContext());
			lineLayout.setGravity(Gravity.CENTER_VERTICAL);
			UiUtils.applyMatchWidthWrapHeightParams(lineLayout);
			label = new TextView(getContext());
			this.styleLabel(label);
			label.setText("Device Power Save");
			UiUtils.applyFixedWidthParams(label, labelWidth);
			lineLayout.addView(label);
			powerSaveSpinner = new Spinner(getContext());
			powerSaveSpinner.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			lineLayout.addView(powerSaveSpinner);
			py = UiUtils.dpToPx(getContext(), 10);
			lineLayout.setPadding(0, py, 0, 0);
			container.addView(lineLayout);			
		}

		lineLayout = new LinearLayout(getContext());
		lineLayout.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		UiUtils.applyMatchWidthWrapHeightParams(lineLayout);
		TextView textView = Theme.createButton(getContext());
		textView.setText(DeviceConfig.getString2(getContext(),R.string.apply));
		UiUtils.applyWrapParams(textView);
		lineLayout.setGravity(Gravity.RIGHT);
		lineLayout.addView(textView);
		container.addView(lineLayout);
		// Apply runs submit(), which checks the fields before any request is made.
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				submit();
			}
		});
		
		int margin = UiUtils.dpToPx(getContext(),10);
		OccupyView view = new OccupyView(getContext(),1,margin);
		container.addView(view);
		
		LinearLayout line = new LinearLayout(getContext());
		line.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                UiUtils.dpToPx(getContext(), 1)));
		// The 1dp divider's colour follows the active theme: dark grey for one theme type, light
		// grey for all others.
		if(Theme.themeType == Theme.ThemeType.ZTE_MTS){
			line.setBackgroundColor(0xff444444);
		}else{
			line.setBackgroundColor(0xffC8C8C8);
		}
		container.addView(line);

		view = new OccupyView(getContext(),1,margin);
		container.addView(view);
		
		
		line = new LinearLayout(getContext());
		line.setOrientation(LinearLayout.HORIZONTAL);
		
		
		// Button		
		final MyButton btnResetSetting = Theme.createButton(getContext());
		btnResetSetting.setTextSize(textSize);
		btnResetSetting.setText("RESET");
		LinearLayout.LayoutParams svlparam1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnResetSetting.setLayoutParams(svlparam1);
		// INVISIBLE, unlike GONE, keeps the button's space in the row, so the factory-default
		// button stays in the same place in isProd6600Mode.
		if(UiUtils.isProd6600Mode()){
			btnResetSetting.setVisibility(View.INVISIBLE);
		}
		
		
		// A 10dp wide, 1px high spacer separates the two buttons in the horizontal row.
		OccupyView oc = new OccupyView(getContext());
		oc.setFixedWidth(UiUtils.dpToPx(getContext(), 10));
		oc.setFixedHeight(1);
		
		final MyButton resetBtn = Theme.createButton(getContext());
		resetBtn.setTextSize(textSize);
		resetBtn.setSingleLine();
		LinearLayout.LayoutParams svlparam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// MATCH_PARENT makes this button fill whatever width is left after the RESET button and
		// the spacer.
		resetBtn.setLayoutParams(svlparam);
		resetBtn.setText("FACTORY DEFAULT SETTING");
		
		line.addView(btnResetSetting);
		line.addView(oc);
		line.addView(resetBtn);
		container.addView(line);
		
		// RESET confirms first, then posts reset=1 to the /wxml/set_restore.xml path in every
		// mode, unlike the factory-default button, which branches on mode.
		btnResetSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setMessage("The device will be reset,Do you want to continue?").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Context context = getContext();
						getContext().getString(R.string.please_wait);
						DialogHelper.startLoaderCancelled(context);
						// The request runs on a new thread because Android does not allow network
						// calls on the main thread; all UI changes go back through runOnUiThread.
						new Thread(new Runnable(){
							@Override
							public void run() {
								boolean success = false;
								try{
									HttpPost post = UiUtils.createHttpPost(MainActivity.getServerUrl() + "/wxml/set_restore.xml");
									
									List<NameValuePair> postParams = new ArrayList<NameValuePair>();
									postParams.add(new BasicNameValuePair("reset", "1"));
									post.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
									HttpResponse res = new DefaultHttpClient().execute(post);
									// A status other than 200 leaves success false, which leads to
									// the operation-failed toast below.
									if(res.getStatusLine().getStatusCode() == 200){
										String body = EntityUtils.toString(res.getEntity(), HTTP.UTF_8);
										// A login page in the body means the session is gone:
										// toast and stop the loader on the UI thread, broadcast
										// auth-lost, and return before any result toast.
										if (UiUtils.isLoginPage(body)) {
											((Activity) getContext())
													.runOnUiThread(new Runnable() {
														public void run() {
															Toast.makeText(getContext(),
																	R.string.auth_lost,
																	Toast.LENGTH_SHORT).show();
															DialogHelper.stopLoader();
														}
													});
											Intent intent = new Intent();
									        intent.setAction("com.sydalia.webserver.auth.lost");
									        getContext().sendBroadcast(intent);
								        	return;
										}
										// Counts as success only when the <reset> value is exactly
										// "1"; a missing tag gives null, and any other value, such
										// as "0", is a failure.
										String tx = UiUtils.extractXmlValue(body, "<reset>", "</reset>");
										if(tx != null){
											if(tx.equals("1")){
												success = true;
											}
										}								
									}
								}catch(Exception e){
									e.printStackTrace();
									((Activity) getContext()).runOnUiThread(new Runnable() {

										@Override
										public void run() {
											DialogHelper.stopLoader();
											Toast.makeText(getContext(), "Operation time out.It might have succeeded.", Toast.LENGTH_SHORT).show();
										}
									});
									return;
								}
								// Copied into a final local because success is reassigned above,
								// and the anonymous Runnable can capture only effectively final
								// variables.
								final boolean s = success;
								((Activity) getContext()).runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// On success the hosting activity is finished before the
										// loader is stopped and the success toast is shown; on
										// failure the screen stays open.
										if(s){
											((Activity) getContext()).finish();
											
											DialogHelper.stopLoader();
											Toast.makeText(getContext(), R.string.operation_succeeds,	Toast.LENGTH_SHORT).show();
										}else{
											
											DialogHelper.stopLoader();
											Toast.makeText(getContext(), R.string.operation_failed,	Toast.LENGTH_SHORT).show();
										}
									}
								});								
							}
							
						}).start();			
					}
				}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {}
                }

				).create().show();
			}
		});
		
		// The factory-default button follows the same confirm, loader, thread, POST and result
		// flow as RESET, but the URL, parameters and reply tag depend on the mode.
		resetBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setMessage("All the device setting will be reset to factory default setting,Do you want to continue?")
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								Context context = getContext();
								getContext().getString(R.string.please_wait);
								DialogHelper.startLoaderCancelled(context);
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										boolean success = false;
										try {
											HttpPost post = null;
											// LTE mode uses the /wxml/ path with a leading slash,
											// while isProd6600Mode adds the file name straight
											// after the server URL with no slash.
											if(UiUtils.isLteMode()){
												post = UiUtils.createHttpPost(MainActivity.getServerUrl() + "/wxml/set_restore.xml");
											}else if(UiUtils.isProd6600Mode()){
												post = UiUtils.createHttpPost(MainActivity.getServerUrl() + "set_restore.xml");
											}
											
											List<NameValuePair> postParams = new ArrayList<NameValuePair>();
											// LTE mode sends restore=1; any other mode sends the
											// user and password pair shown instead.
											if(UiUtils.isLteMode()){
												postParams.add(new BasicNameValuePair("restore", "1"));
											}else{
												postParams.add(new BasicNameValuePair("r_user", "sdcard"));
												postParams.add(new BasicNameValuePair("r_pwd", "sdcard"));
											}
											post.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
											HttpResponse res = new DefaultHttpClient().execute(post);
											if (res.getStatusLine().getStatusCode() == 200) {
												String body = EntityUtils.toString(res.getEntity(), HTTP.UTF_8);
												if (UiUtils.isLoginPage(body)) {
													((Activity) getContext())
															.runOnUiThread(new Runnable() {
																public void run() {
																	Toast.makeText(getContext(),
																			R.string.auth_lost,
																			Toast.LENGTH_SHORT).show();
																	DialogHelper.stopLoader();
																}
															});
													Intent intent = new Intent();
											        intent.setAction("com.sydalia.webserver.auth.lost");
											        getContext().sendBroadcast(intent);
										        	return;
												}
												// Success needs the <restore> value to be exactly
												// "1", as the RESET flow does with <reset>.
												String tx = UiUtils.extractXmlValue(body, "<restore>", "</restore>");
												if (tx != null) {
													if (tx.equals("1")) {
														success = true;
													}
												}
											}
										}catch(Exception e){
											// Exceptions show the adminsetting_timeoutwarning text
											// from DeviceConfig rather than a hard-coded message
											// and return before the result runnable.
											e.printStackTrace();
											((Activity) getContext())
											.runOnUiThread(new Runnable() {
												public void run() {
													DialogHelper.stopLoader();
													Toast.makeText(getContext(),
															DeviceConfig.getString2(getContext(),R.string.adminsetting_timeoutwarning),
															Toast.LENGTH_SHORT).show();
												}
											});
											return;
										}
										final boolean s = success;
										((Activity) getContext()).runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												if(s){
													((Activity) getContext()).finish();
													
													DialogHelper.stopLoader();
													Toast.makeText(getContext(), R.string.operation_succeeds,	Toast.LENGTH_SHORT).show();
												}else{
													
													DialogHelper.stopLoader();
													Toast.makeText(getContext(), R.string.operation_failed,	Toast.LENGTH_SHORT).show();
												}
											}
										});
									}
								}).start();
							}
						}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener(){
                    	    public void onClick(DialogInterface dialog, int which) {}
                    	}).create().show();	
			}
		});
		// Stops any loader that is still showing and starts a new one for the initial settings
		// load, which runs as soon as the view is built.
		DialogHelper.stopLoader();
		Context loaderContext = getContext();
		getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(loaderContext);
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					String url = null;
					// Builds the URL from the device IP instead of getServerUrl(); LTE mode reads
					// the .w.xml page and isProd6600Mode reads the plain .xml page.
					if(UiUtils.isLteMode()){
						url = "http://" + DeviceConfig.getIpAddress() + "/mark_set_sys.w.xml";
					}else if(UiUtils.isProd6600Mode()){
						url =  "http://" + DeviceConfig.getIpAddress() + "/mark_set_sys.xml";
					}
                	HttpGet get = UiUtils.createHttpGet(url);
                	HttpResponse response = UiUtils.createHttpClient().execute(get);
                	if(response.getStatusLine().getStatusCode() == 200){
                		String responseText = EntityUtils.toString(response.getEntity());
                		boolean success = false;                		
                		// The reply counts as valid only when all three login tags appear
                		// somewhere in it; anything else takes the failure branch below.
                		if(responseText.indexOf("<login_username>") != -1 
                		   && responseText.indexOf("<login_pwd>") != -1
                		   && responseText.indexOf("<login_timeout>") != -1){
                			success = true;
                			final String username = UiUtils.extractXmlValue(responseText, "<login_username>", "</login_username>");
                			final String password = UiUtils.extractXmlValue(responseText, "<login_pwd>", "</login_pwd>");               			
                			final String timeout = UiUtils.extractXmlValue(responseText, "<login_timeout>", "</login_timeout>");
                			// powerSave can be null, for example when the reply has no save tag,
                			// and the power-save block below then skips it.
                			final String powerSave = UiUtils.extractXmlTagValue(responseText, "save");
                			((Activity) getContext()).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									usernameField.setText(username);
									passwordField.setText(password);
									ArrayList<String> timeoutStrs = new ArrayList<String>();
									// The timeout adapter and its items are created only on the
									// first successful load; the list's items depend on the mode.
									if(timeoutAdapter == null){
										if(UiUtils.isLteMode()){
											timeoutStrs.add("1 Min");
											timeoutStrs.add("5 Min");
											timeoutStrs.add("10 Min");
											timeoutStrs.add("15 Min");										
											timeoutAdapter = new SpinnerTextAdapter(timeoutStrs, textSize, getContext());
											timeoutSpinner.setAdapter(timeoutAdapter);							
										}else if(UiUtils.isProd6600Mode()){
											timeoutStrs.add("1 Min");
											timeoutStrs.add("3 Min");
											timeoutStrs.add("5 Min");
											timeoutStrs.add("10 Min");
											timeoutAdapter = new SpinnerTextAdapter(timeoutStrs, textSize, getContext()); 
											timeoutSpinner.setAdapter(timeoutAdapter);							
										}
									}
									try{
										if(UiUtils.isLteMode()){
											// LTE timeouts come in minutes and pos = n/5 maps 1→0
											// (1 Min), 5→1, 10→2 and 15→3; 20 gives 4, which is
											// out of range and falls back to 0. A null or
											// non-numeric value throws, and the catch below leaves
											// the selection as it was.
											int n = Integer.valueOf(timeout);
											int pos = n / 5; 
											if(pos < 0 || pos >= timeoutStrs.size()){
												pos = 0;
											}
											timeoutSpinner.setSelection(pos, true);
										}else if(UiUtils.isProd6600Mode()){
											// isProd6600Mode timeouts come in seconds, so 180/60 =
											// 3 selects position 1 (3 Min) and 600/60 = 10 selects
											// position 3; values above 10 minutes select position
											// 0.
											int n = Integer.valueOf(timeout) / 60;
											
											int pos = 0;
											if(n < 0 || n > 10){
												pos = 0;
											}else{
												if(n == 1){
													pos = 0;
												}else if(n == 3){
													pos = 1;
												}else if(n == 5){
													pos = 2;
												}else if(n == 10){
													pos = 3;
												}else{
													pos = n;
												}
											}
											
											timeoutSpinner.setSelection(pos, true);
										}
									}catch(Exception e){
										e.printStackTrace();
									}
									
									// Runs only when the reply had a save value and the spinner
									// exists, which is in LTE mode only.
									if(powerSave != null && powerSaveSpinner != null){
										ArrayList<String> powerSaveStrs = new ArrayList<String>();
										if(saveAdapter == null){
											powerSaveStrs.add("OFF");
											powerSaveStrs.add("10 Min");
											powerSaveStrs.add("20 Min");
											powerSaveStrs.add("30 Min");
											powerSaveStrs.add("40 Min");
											saveAdapter = new SpinnerTextAdapter(powerSaveStrs, textSize, getContext());
											powerSaveSpinner.setAdapter(saveAdapter);							
										}
										try{
											int n = Integer.valueOf(powerSave);
											// Power save comes in minutes and pos = n/10 maps
											// 0→OFF, 10→1 and 20→2 ("20 Min"); 50 gives 5, which
											// is out of range and falls back to OFF.
											int pos = n / 10; 
											if(pos < 0 || pos >= powerSaveStrs.size()){
												pos = 0;
											}
											powerSaveSpinner.setSelection(pos, true);
										}catch(Exception e){
											e.printStackTrace();
										}
									}
								}
								
							});
                			
                		}
                		// An invalid reply that is a login page broadcasts auth-lost; any other
                		// invalid reply broadcasts the fail-get-data action.
                		if(!success){
                			if (UiUtils.isLoginPage(responseText)) {
                				Intent intent = new Intent();
                		        intent.setAction("com.sydalia.webserver.auth.lost");
                		        getContext().sendBroadcast(intent);
                			}else{
                				Intent intent = new Intent();
                		        intent.setAction("com.sydalia.fail.get.data");
                		        getContext().sendBroadcast(intent);
                			}
                		}else{
                			// On success the thread pauses 500 ms before stopping the loader on
                			// the UI thread.
                			Thread.sleep(500);
                			((Activity) getContext()).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									DialogHelper.stopLoader();
								}
							});
                		}
                	} else {
                		// A non-200 status is thrown so the catch below handles it the same way as
                		// a network error: it stops the loader, toasts, and broadcasts
                		// fail-get-data.
                		throw new Exception("HTTP status " + response.getStatusLine().getStatusCode());
                	}
				}catch(Exception e){
					e.printStackTrace();
					((Activity) getContext()).runOnUiThread(new Runnable() {  
					  public void run() {
						  DialogHelper.stopLoader();
						  Toast.makeText(getContext(), R.string.getting_data_failed,Toast.LENGTH_SHORT).show();
						  Intent intent = new Intent();
				    	  intent.setAction("com.sydalia.fail.get.data");
				    	  getContext().sendBroadcast(intent);
					  }  
					});  
				}
			}
		}).start();		
	}

	@Override
	public void setActionBar(ActionBar actionBar) {
		// The action bar title is set in code rather than from a string resource.
		actionBar.setTitle("System Settings");
	}

	@Override
	public void refresh() {

	}
	
	 /**
	  * All four fields are set by the constructor; powerSaveSpinner stays null outside LTE mode.
	  */
	 EditText usernameField;
	 EditText passwordField;
	 Spinner timeoutSpinner;
	 Spinner powerSaveSpinner;
	 
	 int textSize = 15;
	 
	 /**
	  * Static, so each new instance overwrites it with its own measured width and all instances
	  * share that value.
	  */
	 public static int labelWidth = 20;
	 
	 LinearLayout container;
	 
	 /**
	  * Created lazily on the UI thread by the load runnable, so the spinners have no items before
	  * the first successful load.
	  */
	 SpinnerTextAdapter timeoutAdapter;
	 SpinnerTextAdapter saveAdapter;
	 
	/**
	 * Sets black text at the fitted textSize; only EditText instances are forced to one line. The
	 * CheckBox also passes through here because it is a TextView.
	 */
	private void styleLabel(TextView label) {
		label.setTextColor(0xff000000);
		label.setTextSize(textSize);
		if (label instanceof EditText) {
			label.setSingleLine();
		}
		
	}
	
	 public void submit(){
		 String username = usernameField.getText().toString();
		 // The limit counts UTF-8 bytes, not characters: "abcd" is 4 bytes and is rejected, while
		 // two 3-byte CJK characters make 6 bytes and pass.
		 if(UiUtils.getUtf8ByteLength(username) < 5){
			 Toast.makeText(getContext(), "Username too short", Toast.LENGTH_SHORT).show();
			 return;
		 }
		 String password = passwordField.getText().toString();
		 if(UiUtils.getUtf8ByteLength(password) < 5){
			 Toast.makeText(getContext(), "Password too short", Toast.LENGTH_SHORT).show();
			 return;
		 }
		 Context context = getContext();
		 getContext().getString(R.string.please_wait);
		 DialogHelper.startLoaderCancelled(context);
		 new Thread(new Runnable(){
			@Override
			public void run() {
				boolean success = false;
				try{
					HttpPost post = null;
					if(UiUtils.isLteMode()){
						post = UiUtils.createHttpPost(MainActivity.getServerUrl() + "/wxml/set_sys.xml");
					}else if(UiUtils.isProd6600Mode()){
						post = UiUtils.createHttpPost(MainActivity.getServerUrl() + "set_sys.xml");
					}
					List<NameValuePair> postParams = new ArrayList<NameValuePair>();
					// The two modes use different form field names for the same username and
					// password values.
					if(UiUtils.isLteMode()){
						postParams.add(new BasicNameValuePair("username", usernameField.getText().toString()));
						postParams.add(new BasicNameValuePair("password", passwordField.getText().toString()));
					}else if(UiUtils.isProd6600Mode()){
						postParams.add(new BasicNameValuePair("user", usernameField.getText().toString()));
						postParams.add(new BasicNameValuePair("pwd", passwordField.getText().toString()));
					}
					if(UiUtils.isProd6600Mode()){
						// spinner position (1, 3, 5, 10 Min) mapped to seconds
						int sec = timeoutSpinner.getSelectedItemPosition();
						if(sec == 0){
							sec = 60;
						}else if(sec == 1){
							sec = 60 * 3;
						}else if(sec == 2){
							sec = 60 * 5;
						}else if(sec == 3){
							sec = 60 * 10;
						}
						postParams.add(new BasicNameValuePair("timeout", String.valueOf(sec)));
					}else if(UiUtils.isLteMode()){
						// LTE mode sends minutes: position × 5 gives 0, 5, 10 and 15, and the 0
						// becomes 1, so the values match the "1 Min" to "15 Min" labels and the
						// load-side n/5.
						int min = timeoutSpinner.getSelectedItemPosition() * 5;
						if(min == 0){
							min = 1;
						}
						postParams.add(new BasicNameValuePair("timeout", String.valueOf(min)));
					}
					
					if(powerSaveSpinner != null){
						// Sends minutes as position × 10, for example OFF → 0 and "20 Min"
						// (position 2) → 20, which is the reverse of the load-side n/10.
						int pos = powerSaveSpinner.getSelectedItemPosition() * 10;
						postParams.add(new BasicNameValuePair("save", String.valueOf(pos)));
					}
					
					post.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
					HttpResponse response = UiUtils.createHttpClient().execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						String responseText = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
						if (UiUtils.isLoginPage(responseText)) {
							((Activity) getContext())
									.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(getContext(),
													R.string.auth_lost,
													Toast.LENGTH_SHORT).show();
											DialogHelper.stopLoader();
										}
									});
							Intent intent = new Intent();
					        intent.setAction("com.sydalia.webserver.auth.lost");
					        getContext().sendBroadcast(intent);
				        	return;
						}
						// A reply with no <user> tag calls the shared failure helper and returns,
						// so neither result toast below is shown.
						String tx = UiUtils.extractXmlTagValue(responseText, "user");
						if (tx == null) {
							HttpUtil.showGetDataFailure(getContext());
							return;
						}
						// Success needs the user field to report 1 and the text "<pwd>1</pwd" to
						// appear; any other reply is a failure.
						if (responseText.indexOf("<user>1</user>") != -1 && responseText.indexOf("<pwd>1</pwd") != -1) {
							success = true;
						} else {
							success = false;
						}
					}
				}catch(Exception e){
					// Exceptions are only logged, so success stays false and the operation-failed
					// toast is shown below.
					e.printStackTrace();
				}
				final boolean s = success;
				((Activity) getContext()).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// On success the toast is shown and the activity is finished; the loader
						// is stopped in both branches.
						if(s){
							Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
							((Activity) getContext()).finish();
						} else {
							Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
						}
						DialogHelper.stopLoader();
					}
				});
			}
		 }).start();
	 }
}
