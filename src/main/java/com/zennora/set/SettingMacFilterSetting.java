/*
 * Android settings screen for MAC-address filtering on a router. The constructor builds the mode
 * spinner, a MAC list layout, captions and an Apply button, then starts a background thread that
 * fetches the router's XML, stores user count, users, mode and MAC addresses in RouterConfig's
 * static fields, and posts UI work that adds the user list and sets the spinner. Tapping a user
 * row copies that user's MAC into the MAC layout's list. applySettings rejects duplicate MACs,
 * then POSTs the mode and MACs on another thread. All network work runs off the UI thread and UI
 * changes go through runOnUiThread, so getContext() must be an Activity.
 */
package com.zennora.set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pages.other.utils.ViewFactory;
import com.pages.other.utils.WdgLinearLayout;
import com.wc.myacharengine.model.CharEntry;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.TitleContextHolder;
import com.sydalia.ui.UiUtils;
import n2018.util.ScreenInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class SettingMacFilterSetting extends WdgLinearLayout implements AdapterView.OnItemClickListener, Reloadable{

	/**
	 * Created lazily on the first load that reports a mode; the null check keeps a second load
	 * from replacing it.
	 */
	SpinnerTextAdapter modeAdapter;
	Spinner modeSpinner;
	TextView helpText;
	/**
	 * Assigned only when the fetched users are non-null; onItemClick reads it.
	 */
	UserListIpMAC userListView;
	
	MACLayout macLayout;

	/**
	 * Builds 20 CharEntry rows, each with its four strings suffixed by the loop index 0 to 19.
	 */
	private List<CharEntry> getData(){

		List<CharEntry> data = new ArrayList<CharEntry>();
		for(int i=0;i<20;i++){
			CharEntry p = new CharEntry("\ufffd\u01ba\ufffd\ufffd\u02bb--"+i,
					"\ufffd\ufffd\u02fe\ufffd\ufffd\ufffd\ufffd--"+i, "\ufffd\u2eea\u00b7"+i+"\ufffd\ufffd","\ufffd\u00b7\ufffd\ufffd\u00bc\ufffd\ufffd\ufffd"+i+"\ufffd\ufffd");
			data.add(p);
		} 

		return data;

	}

	public SettingMacFilterSetting(Context context) {
		super(context);

		// The spinner gets no adapter here; the adapter is attached once the router reports a
		// mode.
		modeSpinner = ViewFactory.addSpinner(scrollContent, context.getString(R.string.macfiltersetting_macfiltermode));

		ViewFactory.addCaption(scrollContent, context.getString(R.string.macfiltersetting_warning));

		// The macList field is already set here, because field initialisers run after super() and
		// before the rest of the constructor body.
		macLayout = new MACLayout(getContext(),macList);
		UiUtils.applyMatchWidthWrapHeightParams(macLayout);
		scrollContent.addView(macLayout);

		helpText = ViewFactory.addCaption(scrollContent, context.getString(R.string.macfiltersetting_macfiltermode_help));

		View applyButton = ViewFactory.addButton(bottomContainer, context.getString(R.string.apply));

		applyButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				applySettings();
			}

		});

		// Any running loader is stopped before a cancellable one is shown for the duration of the
		// fetch.
		DialogHelper.stopLoader();
		getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(getContext());

		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					boolean ok=false;
					String routerUrl = "mark_set_mac.w";

					// GET target is the device IP, the fixed name and ".xml".
					HttpGet get = UiUtils.createHttpGet("http://"+DeviceConfig.getIpAddress()+"/"+routerUrl+".xml");
					HttpClient httpClient = UiUtils.createHttpClient();

					HttpResponse response = httpClient.execute(get);
					if(response.getStatusLine().getStatusCode()==200){

						String str = EntityUtils.toString(response.getEntity());
						// All three markers must be present; otherwise ok stays false and the body
						// is only checked for a login page below.
						if(str.indexOf("<user_cnt>")!=-1
								&& str.indexOf("mac_addr")!=-1
								&& str.indexOf("<mode>")!=-1){
							RouterConfig.userCount = UiUtils.extractXmlValue(str, "<user_cnt>", "</user_cnt>");
							RouterConfig.users = UserInfo.parseUsers(str);							
							RouterConfig.mode = UiUtils.extractXmlValue(str, "<mode>", "</mode>");

							String text = str;
							TitleContextHolder context = new TitleContextHolder();
							context.title = str;

							RouterConfig.macAddresses = new ArrayList<String>();
							ArrayList<String> macList = new ArrayList<String>();

							context.title = text;
							String slave = null;
							for(;;){
								// Repeated calls on the same holder collect each mac_addr value;
								// the loop ends only when the call returns null.
								slave = UiUtils.extractBetweenTags(context, "<mac_addr>", "</mac_addr>");
								if(slave==null)break;//end reached
								// "-" entries are dropped, so they never reach
								// RouterConfig.macAddresses.
								if(!slave.equals("-")){
									macList.add(slave);
								}
							}

							RouterConfig.macAddresses=macList;

							((Activity)getContext()).runOnUiThread(new Runnable() {
								public void run() {
									if(RouterConfig.users!=null){
										ScreenInfo si = ScreenInfo.get(SettingMacFilterSetting.this.context);
										LinearLayout bigLayout=new LinearLayout(SettingMacFilterSetting.this.context);
										bigLayout.setOrientation(LinearLayout.VERTICAL);
										int pixels = si.topPadding;
										bigLayout.setBackgroundResource(R.drawable.bg_shadow_layout_bottom);
										bigLayout.setPadding(0, pixels, 0, si.bottomPadding);

										LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
										// Inserted at index 0, so the user list sits above the
										// spinner and captions.
										scrollContent.addView(bigLayout,0,layoutParams);

										userListView = new UserListIpMAC(getContext(),RouterConfig.users);

										UiUtils.applyMatchWidthWrapHeightParams(userListView);

										// Row taps go to this class's onItemClick.
										userListView.setOnItemClickListener(SettingMacFilterSetting.this);
										bigLayout.addView(userListView);														
									}
									if(RouterConfig.mode!=null){

										//mode 0 disable		1 blacklist		2 whitelist
										if(modeAdapter==null){
											// The order matches the router's mode values, so
											// spinner position equals mode: 0 disable, 1
											// blacklist, 2 whitelist.
											ArrayList<String> tests = new ArrayList<String>();
											tests.add(getContext().getResources().getString(R.string.macfiltersetting_disable));
											tests.add(getContext().getResources().getString(R.string.macfiltersetting_blacklist));
											tests.add(getContext().getResources().getString(R.string.macfiltersetting_whitelist));

											modeAdapter = new SpinnerTextAdapter(tests,15,getContext());
											modeSpinner.setAdapter(modeAdapter);
										}

										modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

											@Override
											public void onItemSelected(AdapterView<?> parent,
													View view, int position, long id) {
												// Position 0 (disabled) hides the MAC editor and
												// help text; any other position shows and refreshes
												// them.
												if(position==0){
													macLayout.setVisibility(View.GONE);
													helpText.setVisibility(View.GONE);
												}
												else{
													macLayout.setVisibility(View.VISIBLE);

													macLayout.refreshList();

													helpText.setVisibility(View.VISIBLE);

												}				
											}

											@Override
											public void onNothingSelected(AdapterView<?> parent){

											}

										});

										// Only 0 to 2 changes the selection; for example "2"
										// selects whitelist, while "5" leaves the spinner as it
										// was.
										int select = Integer.valueOf(RouterConfig.mode);
										if(((select>=0)&&(select<3))){
											modeSpinner.setSelection(select,true);	
										}

										// The field list is cleared and refilled in place rather
										// than replaced.
										SettingMacFilterSetting.this.macList.clear();
										for(int i=0;i<RouterConfig.macAddresses.size();i++){
											SettingMacFilterSetting.this.macList.add(RouterConfig.macAddresses.get(i));
										}
										// placeholder entry marking the end of the list
										if(SettingMacFilterSetting.this.macList.size()<10){
											// With three fetched addresses the list becomes four
											// entries, the last being the marker; with ten or more
											// no marker is added.
											SettingMacFilterSetting.this.macList.add("xx-kk");
										}

										if(select!=0){
											macLayout.refreshList();
											helpText.setVisibility(View.VISIBLE);
										}
										else{
											macLayout.setVisibility(View.GONE);
											helpText.setVisibility(View.GONE);
										}

									}
								}
							});

							// Set once the UI work is posted, before that work has run.
							ok=true;
						}
						// Reached when the markers were missing and the page is a login page; the
						// broadcast reports lost authentication. Every other 200 response closes
						// the loader after a 500 ms pause.
						if(ok==false&&UiUtils.isLoginPage(str)){
							Intent tmpIntent = new Intent();
							tmpIntent.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(tmpIntent);
						}
						else{
							Thread.sleep(500);
							((Activity)getContext()).runOnUiThread(new Runnable() {
								public void run() {
									DialogHelper.stopLoader();
								}
							});
						}
					}
					else{
						// A non-200 status goes to the catch below, which closes the loader, shows
						// a toast and broadcasts the data failure.
						throw new Exception("HTTP status "+response.getStatusLine().getStatusCode());
					}
				} 
				catch (Exception e) {

					e.printStackTrace();
					((Activity)getContext()).runOnUiThread(new Runnable() {
						public void run() {
							DialogHelper.stopLoader();
							Toast tst = Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT);
							tst.show();
							Intent tmpIntent = new Intent();
							tmpIntent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(tmpIntent);   

						}		
					});

				}
			}
		});
		t.start();

	}

	/**
	 * Empty, so a reload request changes nothing on this screen.
	 */
	@Override
	public final void refresh() {		
	}

	/**
	 * The list handed to MACLayout in the constructor, refilled by the load and read by
	 * applySettings.
	 */
	ArrayList<String> macList=new ArrayList<String>();
	static public int maxEntries=20;

	static String lastRouterUrl=null;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		

		// Position 0 is ignored and later rows are shifted by one, so position 3 maps to users
		// index 2.
		if(position==0){
			return;
		}

		int ind=position-1;		

		int spinnerVal = modeSpinner.getSelectedItemPosition(); 

		// In disabled mode a tap adds nothing and hides the help text.
		if(spinnerVal==0){
			helpText.setVisibility(View.GONE);
			return;
		}

		ArrayList<String> macList=macLayout.macList.items;


		boolean contained=false;

		// The tapped user's MAC is added only if isSameMacAddress matches no entry already listed.
		UserInfo u = userListView.users.get(ind);
		for(int i=0;i<macList.size();i++){
			String curmac=macList.get(i);
			if(UiUtils.isSameMacAddress(curmac, u.mac)){
				contained=true;
				break;
			}
		}

		if(!contained){
			macLayout.macList.addItem(u.mac);
			helpText.setVisibility(View.VISIBLE);
		}
	}

	public final void applySettings(){

		//make sure no mac addresses are duplicated
		for(int i=0;i<macList.size();i++){
			String mac=macList.get(i);
			// "-" entries are skipped on both sides; the comparison uses exact string equality.
			if(mac.equals("-"))continue;

			for(int j=i+1;j<macList.size();j++){
				String mac2 = macList.get(j);
				if(mac2.equals("-"))continue;

				if(mac.equals(mac2)){
					Toast tst = Toast.makeText(getContext(), DeviceConfig.getString2(getContext(), R.string.macfiltersetting_macfiltermode_macaddressduplicate), Toast.LENGTH_SHORT);
					tst.show();
					return;
				}
			}
		}


		getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(getContext());

		Thread t2 = new Thread(new Runnable() {
			public void run() {
				
				boolean ok=false;
				try {
					String routerUrl = "set_mac";					
					// The POST goes to MainActivity's server URL under /wxml, not to the device IP
					// used for the GET.
					HttpPost put = UiUtils.createHttpPost(MainActivity.getServerUrl()+"/wxml/"+routerUrl+".xml");

					List<NameValuePair> postParams = new ArrayList<NameValuePair>();	

					//mode 0 disable		1 blacklist		2 whitelist
					String modeVal = String.valueOf(modeSpinner.getSelectedItemPosition());					
					// The spinner position is sent unchanged as the mode value.
					postParams.add(new BasicNameValuePair("mode", modeVal));

					for(int i=0;i<macList.size();i++){
						String cur = macList.get(i);
						// Sending stops at the marker; names use the list index, so
						// ["aa","bb","xx-kk"] sends mac0=aa and mac1=bb.
						if(cur.equals("xx-kk"))break;
						String varName = "mac"+String.valueOf(i);
						postParams.add(new BasicNameValuePair(varName, cur));
					}

					put.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));

					HttpClient httpClient = UiUtils.createHttpClient();			
					HttpResponse response = httpClient.execute(put);
					if(response.getStatusLine().getStatusCode()==200){

						String total = EntityUtils.toString(response.getEntity(),HTTP.UTF_8);
						// On a login page the user sees the auth-lost toast, the loss is
						// broadcast, and the return skips the result toast.
						if(UiUtils.isLoginPage(total)){
							((Activity)getContext()).runOnUiThread(new Runnable() {
								public void run() {								
									Toast tst = Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT);
									tst.show();
									DialogHelper.stopLoader();
								}	
							});	
							Intent tmpIntent = new Intent();
							tmpIntent.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(tmpIntent);

							return;
						}


						// RouterConfig.mode is updated only when the reply contains mode 1.
						if(total.indexOf("<mode>1</mode>")!=-1){
							RouterConfig.mode=modeVal;
						}

						// RouterConfig now refers to this same list, marker included.
						RouterConfig.macAddresses=macList;

						// Left false for a non-200 status, which leads to the failure toast below.
						ok=true;
					}//end if
				} 
				catch (Exception e) {
					((Activity)getContext()).runOnUiThread(new Runnable() {
						public void run() {	
							DialogHelper.stopLoader();
							Toast tst = Toast.makeText(getContext(), R.string.ddnssetting_warn_lostconnect, Toast.LENGTH_SHORT);
							tst.show();
							Intent tmpIntent = new Intent();
							tmpIntent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(tmpIntent);     		
						}

					});
					// Returning here keeps the result runnable from also running after the error
					// toast.
					return;
				}
				final boolean fok=ok;
				((Activity)getContext()).runOnUiThread(new Runnable() {
					public void run() {	

						// On success the Activity is finished after the toast; on failure the
						// screen stays open.
						if(fok){
							Toast tst = Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT);
							tst.show();
							((Activity)getContext()).finish();
						}
						else{
							Toast tst = Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT);
							tst.show();
						}

						DialogHelper.stopLoader();
					}		
				});	
			}
		});
		t2.start();
	}

}
