/*
 * Builds a scrollable settings screen with an enable checkbox, help text, a list of up to ten URL
 * entries and an Apply button. The constructor first builds the views, then fetches the current
 * filter from the server on a worker thread. It parses the enable flag and every url tag, and
 * hands the results to the UI thread, which refills the shared urlItems list and shows or hides
 * the list. Apply runs saveUrlFilter, which posts the checkbox state and entries, reads enable
 * back from the reply and closes the activity on success. Both network paths show a loader before
 * starting and stop it on the UI thread, and each sends an auth-loss broadcast when the reply is a
 * login page.
 */
package style2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.session.HttpUtil;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.TitleContextHolder;
import com.sydalia.ui.theme.ThemeUtils;
import com.zennora.set.top_tek_QR_list;

import java.util.ArrayList;

public class SetURLFilterLayout extends MTSCmnLayout_WithScroll implements Reloadable {
	CheckBox enableCheckBox;
	LinearLayout container;
	top_tek_QR_list urlList;
	/**
	 * The same list object is passed to urlList when it is built. The load callback refills it in
	 * place and assigns it to urlList.items again, and saveUrlFilter reads it from a worker
	 * thread.
	 */
	ArrayList<String> urlItems;

	int textSize = 15;
	
	@Override
	public final void setActionBar(ActionBar aActionBar) {
		aActionBar.setTitle("URL Filter");
	}

	public SetURLFilterLayout(Context aContext) {
		super(aContext);
		int padding = UiUtils.dpToPx(getContext(), 10);
		this.container = new LinearLayout(getContext());
		this.container.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams bodyLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		container.setPadding(padding, padding, padding, padding);

		container.setLayoutParams(bodyLP);
		this.addView(container);
		// This must run before the fetch thread starts, because the UI-thread callback uses
		// enableCheckBox, urlList and urlItems without null checks.
		initFilterViews();
		TextView mTipsView = new TextView(getContext());
		mTipsView.setTextSize(13);
		mTipsView.setTextColor(Color.BLACK);

		// The tips view is added in both branches, so it always sits between the list and the
		// Apply row. It is only visible when isLteMode does not decide the layout here.
		if(UiUtils.isProd6600Mode()){
			mTipsView.setText("Please input the domain that you want to filter,for example if you want to filter Google then you need to put www.google.com or google.com,other format URL can not be filtered, like:http://www.google.com or https://www.google.com");
			container.addView(mTipsView);
		}else{
			mTipsView.setText("Please clear the file cache on your browser setting after click 'APPLY' button.For details,see the URL Filter introduction in the Help file.");
			mTipsView.setVisibility(View.GONE);
			container.addView(mTipsView);
		}

		
		LinearLayout applyBtnContainer = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeightParams(applyBtnContainer);
		applyBtnContainer.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		TextView applyBtn = ThemeUtils.createButton(getContext());
		applyBtn.setText(DeviceConfig.getString2(getContext(), R.string.apply));
		UiUtils.applyWrapParams(applyBtn);
		applyBtnContainer.setGravity(Gravity.RIGHT);
		applyBtnContainer.addView(applyBtn);
		container.addView(applyBtnContainer);
		applyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveUrlFilter();
				
			}
			
		});
		
		// Any loader already showing is stopped before a new cancellable one is started for the
		// fetch.
		DialogHelper.stopLoader();
		Context ctx = getContext();
		getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(ctx);
		new Thread(new Runnable(){
			@Override
			public void run() {
				String urlHeard = null;
				if(UiUtils.isLteMode()){
					if(MainActivity.getServerUrl().endsWith("/")){
					    urlHeard = MainActivity.getServerUrl() + "mark_set_url.w.xml";
                    }else{
                        urlHeard = MainActivity.getServerUrl() + "/mark_set_url.w.xml";
                    }
				}else if(UiUtils.isProd6600Mode()){
					if(MainActivity.getServerUrl().endsWith("/")){

                        urlHeard = MainActivity.getServerUrl() + "mark_set_url.xml";
                    }else{
                        urlHeard = MainActivity.getServerUrl() + "/mark_set_url.xml";
                    }
				}
				String url = urlHeard;
				HttpUtil.HttpResult result = HttpUtil.httpGet(url);
				// A status code of 0 is the only case this code treats as a successful request.
				// Any other value shows the failure toast and sends the fetch-failure broadcast.
				if(result.statusCode == 0){
				    String mark = result.body;
				    boolean valid = false;
					// A reply counts as valid only if it contains all three opening tags. An
					// invalid reply is then checked for a login page.
					if(mark.indexOf("<dsc>") != -1 && mark.indexOf("<enable>") != -1 && mark.indexOf("<url_filter>") != -1){
					    valid = true;
					}
					if(valid){
                        String enable = UiUtils.extractXmlValue(mark,"<enable>","</enable>");
                        final String title = mark;
						// The loop below relies on each extractBetweenTags call with this same
						// holder returning the next url value, and null once none remain.
						TitleContextHolder tch = new TitleContextHolder();
						tch.title = title;

						((Activity)getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Clearing first replaces the ten "-" placeholders with exactly
								// the entries the server returned.
								urlItems.clear();

								// Read <url> entries until none remain
								while(true){
								    String value = UiUtils.extractBetweenTags(tch, "<url>", "</url>");
								    if (value == null){
								        break;
								    }else{
								        urlItems.add(value);
								    }
								}
								// Only "0" leaves the filter off and hides the list; any other
								// enable value checks the box and shows it. setChecked also fires
								// the checkbox listener, which applies the same visibility.
								if(enable.equals("0")){
									enableCheckBox.setChecked(false);
									urlList.items = urlItems;
									urlList.refresh();
									urlList.setVisibility(View.GONE);
								}else{
									enableCheckBox.setChecked(true);
									urlList.items = urlItems;
									urlList.refresh();
									urlList.setVisibility(View.VISIBLE);
								}
							}
						});
					}

					if(!valid){
						if(UiUtils.isLoginPage(mark)){
                            Intent intent = new Intent();
                            intent.setAction("com.sydalia.webserver.auth.lost");
                            getContext().sendBroadcast(intent);
                            return;
                        }else{
                            ((Activity)getContext()).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									DialogHelper.stopLoader();
									Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
									Intent intent = new Intent();
		                            intent.setAction("com.sydalia.fail.get.data");
									getContext().sendBroadcast(intent);
								}
							});
                        }
					}
					// On the valid path the loader is stopped only after this 500 ms pause. On the
					// invalid non-login path it was already stopped, so it is stopped a second
					// time.
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					((Activity)getContext()).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							DialogHelper.stopLoader();
						}
					});
				}else{
					((Activity)getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogHelper.stopLoader();
							Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
                            intent.setAction("com.sydalia.fail.get.data");
                            getContext().sendBroadcast(intent);
						}
					});
					
				}
				
			}
			
		}).start();
		
		
	}

	/**
	 * Reload requests do nothing here; data is fetched only once, from the constructor.
	 */
	@Override
	public final void refresh() {
		
	}
	
	private void initFilterViews(){

		this.enableCheckBox = new CheckBox(getContext());
		this.enableCheckBox.setTextSize(textSize);
		this.enableCheckBox.setText("Enable URL Filter");
		this.enableCheckBox.setTextColor(Color.BLACK);
		// Keeps the list's visibility matched to the checkbox whenever the user toggles it.
		this.enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// urlList is null while initFilterViews is still running, before the list is built.
				if(urlList!=null){
					if(enableCheckBox.isChecked()){
						urlList.setVisibility(View.VISIBLE);
					}else{
						urlList.setVisibility(View.GONE);
					}
				}
				
			}
		});
		container.addView(enableCheckBox);
		
		TextView tipsView = new TextView(getContext());
		tipsView.setTextSize(13);
		tipsView.setTextColor(Color.BLACK);
		tipsView.setText("The function to filter URL in the wireless local area network (WLAN),it can be used to restrict the user access to the specific internet services.");
		container.addView(tipsView);
		
		// Ten "-" placeholders give the list ten rows before server data arrives. The save path
		// treats "-" as an empty slot.
		urlItems = new ArrayList<String>();
		for(int i=0; i<10; i++){
			urlItems.add("-");
		}
		urlList = new top_tek_QR_list(getContext(), urlItems,com.zennora.set.top_tek_QR_list.ListMode.URL);
		container.addView(urlList);
	}
	
	/**
	 * Shows the loader, then builds and posts the filter form on a worker thread. The result and
	 * toast are reported back on the UI thread.
	 */
	public final void saveUrlFilter(){
		Context ctx = getContext();
		getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(ctx);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean result = false;
				
				String urlHead = null;
				if(UiUtils.isLteMode()){
                    if(MainActivity.getServerUrl().endsWith("/")){
                        urlHead = MainActivity.getServerUrl() + "wxml/set_url.xml";
                    }else{
                        urlHead = MainActivity.getServerUrl() + "/wxml/set_url.xml";
                    }
                }else if(UiUtils.isProd6600Mode()){
                    if(MainActivity.getServerUrl().endsWith("/")){
                        urlHead = MainActivity.getServerUrl() + "set_url.xml";
                    }else{
                        urlHead = MainActivity.getServerUrl() + "/set_url.xml";
                    }
                }
				String url = urlHead;
				StringBuffer sb = new StringBuffer();
				// When the filter is enabled, slots holding "-" are skipped but each key keeps its
				// slot index. For example, ["a.com","-","b.com"] sends url0 and url2. When
				// disabled, every slot is sent, placeholders included. The i<=9 bound limits keys
				// to url0 through url9.
				if(enableCheckBox.isChecked()){
					HttpUtil.appendParam(sb, "enable", "1");
					for(int i=0; i<urlItems.size() && i<=9; i++){
						String key = "url" + String.valueOf(i);
						String urlStr = urlItems.get(i);
						if(urlStr.equals("-")){
							continue;
						}
						HttpUtil.appendUrlParam(sb, key, UiUtils.escapeUrlParam(urlItems.get(i)));
					}
				}else{
					HttpUtil.appendParam(sb, "enable", "0");
					for(int i=0; i<urlItems.size() && i<=9; i++){
						String key = "url" + String.valueOf(i);
						HttpUtil.appendUrlParam(sb, key, UiUtils.escapeUrlParam(urlItems.get(i)));
					}
				}
				HttpUtil.HttpResult res = HttpUtil.httpPost(url, sb.toString());
				if(res.statusCode == 0){
					String replay = res.body;
					// A login-page reply stops the loader, shows the auth-lost toast and sends the
					// auth-loss broadcast. It then returns before the normal result toast.
					if(UiUtils.isLoginPage(replay)){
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
                    }else{
                        // A reply with no enable tag goes to the shared failure helper and
                        // returns, so no result toast is shown. Otherwise success requires the
                        // literal text "<enable>1</enable>" in the reply.
                        String enable = UiUtils.extractXmlTagValue(replay,"enable");
                        if (enable == null){
                            HttpUtil.showGetDataFailure(getContext());
                            return;
                        }else{
                            if(replay.indexOf("<enable>1</enable>") != -1){
                                result = true;
                            }else{
                                result = false;
                            }
                        }
                    }
				}else{
					result = false;
				}
				final boolean ok = result;
				((Activity)getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On success the hosting activity is finished after the toast. On failure
						// the screen stays open, so the user can retry.
						if(ok){
							Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
							((Activity)getContext()).finish();
						}else{
							Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
						}
						DialogHelper.stopLoader();
					}
				});
			}
		}).start();
	}
}
