/*
 * Shows a data-roaming on/off radio group and a status header that stays hidden until a PIN
 * problem is found. The constructor starts a loader and a worker thread that first fetches the PIN
 * state. On the UI thread, states -1, 2 and 3 disable the group and show a message; the worker
 * then fetches stk_roam and checks the matching button. The updating flag mutes the change
 * listener while the code itself checks buttons; once cleared, a user selection posts stk_roam. On
 * failure, the previous choice held in roamEnabled is restored. Non-200 replies and exceptions
 * broadcast the data-failure action, and login-page replies go through initViews.
 */
package com.pages.other.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pages.other.utils.ViewFactory;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class RoamLayout extends WdgLinearLayout
{
	/**
	 * Its two buttons get ids 101 (disable) and 102 (enable) so checkedId can be compared
	 * directly.
	 */
	RadioGroup roamGroup = null;
	ViewGroup statusLayout = null;

	/**
	 * Stays -1 until the PIN reply is parsed; a missing or unparsable value also yields -1.
	 */
	int pinState = -1;
	int stkRoamState = -1;
	
	/**
	 * Starts true so the checks made during the initial load do not trigger a post. The final UI
	 * callback of the load clears it, whether or not the load succeeded.
	 */
	boolean updating = true;
	/**
	 * Last roaming state the server confirmed; it is the target when a failed change is reverted.
	 */
	boolean roamEnabled = false;
	
	public RoamLayout(Context context)
	{
		super(context);

		roamGroup = ViewFactory.addRadioGroup(scrollContent, this.context.getString(R.string.networkoperatorssetting_dataroaming), new String[] { this.context.getString(R.string.networkoperatorssetting_dataroaming_disable), this.context.getString(R.string.networkoperatorssetting_dataroaming_enable)});
		((RadioButton) roamGroup.getChildAt(0)).setId(101);
		((RadioButton) roamGroup.getChildAt(1)).setId(102);
		
		// Child index 1 of this header is the TextView that receives the PIN status message.
		statusLayout = ViewFactory.addSectionHeader(scrollContent, "");
		statusLayout.setVisibility(View.INVISIBLE);
		
		roamGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, final int checkedId)
			{
				if (!updating)
				{
					final boolean enable = checkedId == 102;
					RoamLayout.this.context.getString(R.string.please_wait);
					DialogHelper.startLoader(RoamLayout.this.context);
					new Thread(new Runnable()
					{@Override public void run()
					{
						String url = MainActivity.getServerUrl()+ "wxml/set_stk.xml";
						// Enable maps to "0" and disable to "2", the same values the initial load
						// reads back.
						String data = enable? "0": "2";
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("stk_roam", data));
						boolean success = false;
						try
						{
							HttpPost httpPost = UiUtils.createHttpPost(url);
							httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
							// Setting roaming allows 20 seconds, against 8 seconds for the two
							// initial reads.
							HttpClient httpClient = UiUtils.createHttpClientWithTimeout(20000);
							HttpResponse httpResponse = httpClient.execute(httpPost);
							int code  = httpResponse.getStatusLine().getStatusCode();
							if(HttpURLConnection.HTTP_OK != code)
							{
								success = false;
								notifyDataFailed();
							}
							else
							{
								String result = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
								// WEB密码错误还有回显出来？弹出对话框，重新登陆？
								if(UiUtils.isLoginPage(result))
								{
									// Broadcasts auth-lost, but success is still decided by the
									// tag check below.
									initViews();
								}
								//此部分是判断成功的标志，此处提交的值显示在此部分中
								if(result.indexOf("<stk_roam>") == -1)
								{
									success = false;
								}
								else 
								{
									
									success = true;
								}
							}
						}catch (Exception e) {
							e.printStackTrace();
							success = false;
							notifyDataFailed();
						}

						final boolean resultBool = success;
						((Activity) RoamLayout.this.context).runOnUiThread(new Runnable()
						{@Override public void run()
						{
							if (resultBool)
							{
								// Records the new state only after the server accepted it.
								roamEnabled = enable;
								RoamLayout.this.showShortToast(RoamLayout.this.context.getString(R.string.operation_succeeds));
							}
							else
							{
								// The revert is wrapped in updating so check() does not fire the
								// listener and post again. For example, if enabling fails while
								// roamEnabled is false, button 101 is checked back.
								updating = true;
								if (roamEnabled) roamGroup.check(102); else roamGroup.check(101);
								updating = false;
								RoamLayout.this.showShortToast(RoamLayout.this.context.getString(R.string.operationfailed));
							}

							DialogHelper.stopLoader();
						}});
					}}).start();
				}
			}

		});
		this.context.getString(R.string.please_wait);
		DialogHelper.startLoader(this.context);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				
				boolean success = false;
				final String url;
				//获取pin值
				url = (MainActivity.getServerUrl() + "mark_set_pin.w.xml");
				try
				{
					HttpGet httpGet = UiUtils.createHttpGet(url);
					HttpClient httpClient = UiUtils.createHttpClientWithTimeout(8000);
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int code  = httpResponse.getStatusLine().getStatusCode();
					if(HttpURLConnection.HTTP_OK != code)
					{
						success = false;
						notifyDataFailed();
					}
					else
					{
						String result = EntityUtils.toString(httpResponse.getEntity());
						// WEB密码错误还有回显出来？弹出对话框，重新登陆？
						if(UiUtils.isLoginPage(result))
						{
							initViews();
						}
						if(result.indexOf("<state>") != -1)
						{
							success = true;
							// Extracts the text between the state tags and parses it, falling back
							// to -1.
							pinState = UiUtils.parseIntOrDefault(UiUtils.extractXmlValue(result, "<state>", "</state>"), -1);
						}
						else 
						{
							success = false;
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
					success = false;
					notifyDataFailed();
				}
				
				final boolean resultBool = success;
				((Activity) RoamLayout.this.context).runOnUiThread(new Runnable()
				{@Override public void run()
				{
					if (resultBool)
					{
						// Any other state leaves the group enabled and the header hidden.
						switch (pinState)
						{
							case -1:
								((TextView) statusLayout.getChildAt(1)).setText(RoamLayout.this.context.getString(R.string.pinsetting_nouim));
								statusLayout.setVisibility(View.VISIBLE);
							     roamGroup.setEnabled(false);
								break;

							case 2:
								((TextView) statusLayout.getChildAt(1)).setText(RoamLayout.this.context.getString(R.string.pinsetting_remainingofattempts_pinlocked));
								roamGroup.setEnabled(false);
								statusLayout.setVisibility(View.VISIBLE);
								break;

							case 3:
								((TextView) statusLayout.getChildAt(1)).setText(RoamLayout.this.context.getString(R.string.pinsetting_remainingofattempts_puklocked));
								roamGroup.setEnabled(false);
								statusLayout.setVisibility(View.VISIBLE);
								break;
						}
					}
				}});
				//获取漫游权限
				final String urlRoam = MainActivity.getServerUrl() + "mark_set_stk.w.xml";
				try
				{
					HttpGet httpGet = UiUtils.createHttpGet(urlRoam);
					HttpClient httpClient = UiUtils.createHttpClientWithTimeout(8000);
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int code  = httpResponse.getStatusLine().getStatusCode();
					if(HttpURLConnection.HTTP_OK != code)
					{
						// success is reassigned here, so the roam result does not depend on the
						// PIN result.
						success = false;
						notifyDataFailed();
					}
					else
					{
						String result = EntityUtils.toString(httpResponse.getEntity());
						// WEB密码错误还有回显出来？弹出对话框，重新登陆？
						if(UiUtils.isLoginPage(result))
						{
							initViews();
						}
						if(result.indexOf("<stk_roam>") != -1)
						{
							success = true;
							stkRoamState = UiUtils.parseIntOrDefault(UiUtils.extractXmlValue(result, "<stk_roam>", "</stk_roam>"), -1);
						}
						else 
						{
							success = false;
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
					success = false;
					notifyDataFailed();
				}

				
				final boolean resultRoamBool = success;
				((Activity) RoamLayout.this.context).runOnUiThread(new Runnable()
				{@Override public void run()
				{
					if (resultRoamBool)
					{
					     // 0 checks enable and also sets roamEnabled; 2 checks disable; any other
					     // value leaves the check unchanged.
					     if(stkRoamState == 0)
					     {
					    	 roamEnabled = true;
					    	 roamGroup.check(102);
					     }
					     else if(stkRoamState == 2)
					     {
					    	 roamGroup.check(101);
					     }
					}
					// Cleared even when the read failed, so user selections post changes from now
					// on.
					updating = false;
					DialogHelper.stopLoader();
				}});
			}
		}).start();
	}
	/**
	 * 通知WEB服务器认证失效
	 */
	final void initViews()
	{
		// Called from the worker threads whenever a reply is the login page.
		Intent intent = new Intent();
		intent.setAction("com.sydalia.webserver.auth.lost");
		getContext().sendBroadcast(intent);
	}

	/**
	 * 通知数据获取失败
	 */
	final void notifyDataFailed()
	{
		// Called on a non-200 status or an exception from any of the three requests.
		Intent netWebIntent = new Intent();
		netWebIntent.setAction("com.sydalia.fail.get.data");
		getContext().sendBroadcast(netWebIntent);
	}

}
