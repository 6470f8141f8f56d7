/*
 * Builds a settings screen for data roaming and manual network operator selection, driven by XML
 * replies from the server at MainActivity.getServerUrl(). The constructor lays out the roaming
 * radio group, a status row, a search button and an operator list. It then reads connection, PIN
 * and roaming state in turn on one worker thread, posting each result to the UI thread. Toggling
 * roaming, pressing search and tapping an operator row each post to wxml/set_op.xml on a new
 * thread. A search that reports state 0 calls initViews, which pages through wxml/op_list.xml and
 * swaps the entries into operators for the adapter. Each request starts the shared loader and
 * stops it when done, either directly or through initViews.
 */
package com.pages.other.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pages.other.utils.ViewFactory;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;

import n2018.util.ScreenInfo;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetOperationLayout extends WdgLinearLayout {

	/**
	 * Holds two buttons whose ids are reset to 101 (first button, disable label) and 102 (second
	 * button, enable label); the listener and every later check() rely on these two ids.
	 */
	RadioGroup roamingGroup = null;
	/**
	 * Header row that stays hidden until the connection or SIM state blocks roaming changes; its
	 * second child is the text view that receives the message.
	 */
	ViewGroup resultRow = null;
	ViewGroup searchButton = null;
	ListView operatorList = null;
	NetOperationAdapter adapter = null;
	/**
	 * Backing list for the adapter, one raw comma-separated entry per operator; it is only cleared
	 * and refilled on the UI thread at the end of initViews.
	 */
	ArrayList <String> operators = null;
	/**
	 * Set from the <state> value of mark_set_pin; parseIntOrDefault yields -1 when the value can't
	 * be parsed, which the UI shows the same way as the -1 case.
	 */
	int pinState = -1;
	boolean connected = false;
	//0: disable; 1: enable
	int roamingMode = -1;
	/**
	 * Written from worker threads with the <search> value; only 0 leads to loading the operator
	 * list.
	 */
	int searchState = -1;
	/**
	 * Indexed by the first comma field of an operator entry, so "2" shows "Registered".
	 */
	String[] registrationStatusNames = new String[]{"Unknown", "Available", "Registered", "Forbidden"};
	/**
	 * Indexed by the fifth comma field of an operator entry; for example "7" shows "4G" and "0"
	 * shows "GSM/GPRS".
	 */
	String[] networkTypeNames = new String[]{"GSM/GPRS", "Unknown", "WCDMA", "Unknown", "Unknown", "Unknown", "Unknown", "4G"};
	float textSize = 16.0f;
	int textColor = 0xff999999;
	/**
	 * While true, the roaming listener returns early, so check() calls made by this class don't
	 * post a mode change to the server.
	 */
	boolean ignoreRoamingChange = true;
	
	/**
	 * Last roaming mode the server confirmed; a failed change restores the radio group from this
	 * value.
	 */
	boolean roamingEnabled = false;
	
	public NetOperationLayout(Context context) {
		super(context);
		
		operators = new ArrayList<String>();
		ScreenInfo screenInfo = ScreenInfo.get(this.context);
		// Listener changes are muted until the initial roaming mode has been read and applied to
		// the group.
		ignoreRoamingChange = true;
		roamingEnabled = false;
		
		LinearLayout contentLayout = new LinearLayout(this.context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundResource(R.drawable.bg_shadow_layout_bottom);
		contentLayout.setPadding(0, screenInfo.sectionGap, 0, screenInfo.itemPadding);
		LinearLayout.LayoutParams lpContent = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		scrollContent.addView(contentLayout, lpContent);
		
		roamingGroup = ViewFactory.addRadioGroup(contentLayout, this.context.getString(R.string.networkoperatorssetting_dataroaming), new String[]{this.context.getString(R.string.networkoperatorssetting_dataroaming_disable), this.context.getString(R.string.networkoperatorssetting_dataroaming_enable)});
		((RadioButton)roamingGroup.getChildAt(0)).setId(101);
		((RadioButton)roamingGroup.getChildAt(1)).setId(102);
		
		// Every user change posts the new mode at once; the group shows the new choice until the
		// reply arrives and is rolled back on failure.
		roamingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int id) {
				
				if (ignoreRoamingChange) {
					return;
				}
				
				// Id 102 is the second button, so picking it requests mode "1" and picking 101
				// requests "0".
				final boolean enable = (id==102);
				
				NetOperationLayout.this.context.getString(R.string.please_wait);
				DialogHelper.startLoader(NetOperationLayout.this.context);
				
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						String mode = enable ? "1" : "0";
						boolean succeeded = false;
						String url = MainActivity.getServerUrl()+"wxml/set_op.xml";
						HttpResponse resp = null;
						String xmlText = null;
						int index = -1;
						List<NameValuePair> params = new ArrayList<>();
						params.add(new BasicNameValuePair("mode", mode));
						
						try {
							HttpPost hp = UiUtils.createHttpPost(url);
							UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
							hp.setEntity(entity);
							HttpClient hc = UiUtils.createHttpClientWithTimeout(20000);
							resp = hc.execute(hp);
							if (resp.getStatusLine().getStatusCode() == 200) {
								xmlText = EntityUtils.toString(resp.getEntity(), HTTP.UTF_8);
								if (UiUtils.isLoginPage(xmlText)) {
									notifyAuthLost();
								}
								// Success is judged only by a <mode> tag being present in the
								// reply; its value isn't read.
								index = xmlText.indexOf("<mode>");
								if (index != -1) {
									succeeded = true;
								}
							} else {
								notifyGetDataFailed();
							}
						} catch (Exception e) {
							e.printStackTrace();
							notifyGetDataFailed();
						}
						
						// Copied into a final local so the UI runnable can read the outcome
						// captured on this worker thread.
						final boolean ok = succeeded;
						((Activity)NetOperationLayout.this.context).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (ok) {
									// The search button is shown only while roaming is confirmed
									// on, matching how the initial load sets it.
									roamingEnabled = enable;
									if (enable) {
										searchButton.setVisibility(View.VISIBLE);
									} else {
										searchButton.setVisibility(View.GONE);
									}
									showShortToast(NetOperationLayout.this.context.getString(R.string.operation_succeeds));
								} else {
									// check() fires onCheckedChanged, so the flag is raised around
									// the rollback to keep it from sending another request.
									ignoreRoamingChange = true;
									if (roamingEnabled) {
										roamingGroup.check(102);
									} else {
										roamingGroup.check(101);
									}
									ignoreRoamingChange = false;
									
									showShortToast(NetOperationLayout.this.context.getString(R.string.operationfailed));
								}
								
								DialogHelper.stopLoader();
							}
						});
					}
				});
				thread.start();
			}
		});
		
		// Created with an empty title; the status handlers fill its text view later.
		resultRow = ViewFactory.addSectionHeader(contentLayout, "");
		resultRow.setVisibility(View.GONE);
		
		// Posts start=1 to begin an operator search; a <search> value of 0 loads the results
		// through initViews on this same worker thread.
		searchButton = (ViewGroup)ViewFactory.addIconButton(contentLayout, screenInfo.sideMargin, 0, this.context.getString(R.string.networkoperatorssetting_serach), R.drawable.btn_r_search, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				NetOperationLayout.this.context.getString(R.string.please_wait);
				DialogHelper.startLoader(NetOperationLayout.this.context);
				
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						String url = MainActivity.getServerUrl()+"wxml/set_op.xml";
						HttpResponse resp = null;
						String xmlText = null;
						int index = -1;
						boolean under = false;
						
						try {
							List<NameValuePair> params = new ArrayList<>();
							params.add(new BasicNameValuePair("start", "1"));
							
							HttpPost hp = UiUtils.createHttpPost(url);
							UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
							hp.setEntity(entity);
							HttpClient hc = UiUtils.createHttpClientWithTimeout(20000);
							resp = hc.execute(hp);
							
							if (resp.getStatusLine().getStatusCode() == 200) {
								xmlText = EntityUtils.toString(resp.getEntity(), HTTP.UTF_8);
								if (UiUtils.isLoginPage(xmlText)) {
									notifyAuthLost();
								}
								index = xmlText.indexOf("<search>");
								if (index != -1) {
									String state = UiUtils.extractXmlValue(xmlText, "<search>", "</search>");
									searchState = UiUtils.parseIntOrDefault(state, -1);
									// When initViews runs, it stops the loader itself on the UI
									// thread, so under stops this method from stopping it a second
									// time.
									if (searchState == 0) {
										under = true;
										initViews();
									}
								}
							} else {
								notifyGetDataFailed();
							}
						} catch (Exception e) {
							e.printStackTrace();
							notifyGetDataFailed();
						}
						
						if (!under) {
							((Activity)NetOperationLayout.this.context).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									DialogHelper.stopLoader();
								}
							});
						}
					}
				});
				thread.start();
			}
		});
		// Hidden by default; only a roaming mode of 1, from the initial read or a confirmed
		// change, makes it visible.
		searchButton.setVisibility(View.GONE);
		{
			// The existing params are replaced with wrap-content params aligned right with the
			// side margin.
			ViewGroup.LayoutParams lay = searchButton.getLayoutParams();
			lay = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			((LinearLayout.LayoutParams)lay).gravity = Gravity.RIGHT;
			((LinearLayout.LayoutParams)lay).rightMargin = screenInfo.sideMargin;
			searchButton.setLayoutParams(lay);
		}
		
		// An ExpandedListView measures all rows, so the whole list sits inside scrollContent
		// instead of scrolling on its own.
		operatorList = new ExpandedListView(this.context);
		operatorList.setPadding(screenInfo.sideMargin, 0, screenInfo.sideMargin, 0);
		LinearLayout.LayoutParams lpList = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpList = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpList.topMargin = screenInfo.sectionGap;
		scrollContent.addView(operatorList, lpList);
		adapter = new NetOperationAdapter();
		operatorList.setAdapter(adapter);
		operatorList.setVisibility(View.GONE);
		
		this.context.getString(R.string.please_wait);
		DialogHelper.startLoader(this.context);
		
		// The three requests run one after another on this thread; each posts its own UI update,
		// and only the last one stops the loader and unmutes the roaming listener.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				//mark_conn
				{
					boolean succeeded = false;
					String url = MainActivity.getServerUrl()+"mark_conn.w.xml";
					HttpResponse resp = null;
					String xmlText = null;
					int index = -1;
					try {
						HttpGet hg = UiUtils.createHttpGet(url);
						HttpClient hc = UiUtils.createHttpClientWithTimeout(8000);								
						resp = hc.execute(hg);
						if (resp.getStatusLine().getStatusCode() == 200) {
							xmlText = EntityUtils.toString(resp.getEntity());
							if (UiUtils.isLoginPage(xmlText)) {
								notifyAuthLost();
							}
							index = xmlText.indexOf("<netstatus>");
							if (index != -1) {
								String status = UiUtils.extractXmlValue(xmlText, "<netstatus>", "</netstatus>");
								// A status of "9" marks the connection as up; any other value
								// marks it down.
								if (status.equals("9")) {
									connected = true;
								} else {
									connected = false;
								}
								succeeded = true;
							}
						} else {
							notifyGetDataFailed();
						}
					} catch (Exception e) {
						e.printStackTrace();
						notifyGetDataFailed();
					}
					
					final boolean ok = succeeded;
					((Activity)NetOperationLayout.this.context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (ok) {
								if (connected) {
									// While connected, both roaming buttons are disabled and the
									// status row shows the connected message.
									TextView textField = (TextView)resultRow.getChildAt(1);
									textField.setText(NetOperationLayout.this.context.getString(R.string.network_operators_connected_str));
									resultRow.setVisibility(View.VISIBLE);
									for (int i = 0; i < roamingGroup.getChildCount(); i++) {
										RadioButton rb = (RadioButton)roamingGroup.getChildAt(i);
										rb.setEnabled(false);
									}
								}
							}
						}
					});
				}
				
				//mark_set_pin
				{
					boolean succeeded = false;
					String url = MainActivity.getServerUrl()+"mark_set_pin.w.xml";
					HttpResponse resp = null;
					String xmlText = null;
					int index = -1;
					try {
						HttpGet hg = UiUtils.createHttpGet(url);
						HttpClient hc = UiUtils.createHttpClientWithTimeout(8000);								
						resp = hc.execute(hg);
						if (resp.getStatusLine().getStatusCode() == 200) {
							xmlText = EntityUtils.toString(resp.getEntity());
							if (UiUtils.isLoginPage(xmlText)) {
								notifyAuthLost();
							}
							index = xmlText.indexOf("<state>");
							if (index != -1) {
								String state = UiUtils.extractXmlValue(xmlText, "<state>", "</state>");
								pinState = UiUtils.parseIntOrDefault(state, -1);
								succeeded = true;
							}
						} else {
							notifyGetDataFailed();
						}
					} catch (Exception e) {
						e.printStackTrace();
						notifyGetDataFailed();
					}
					
					final boolean ok = succeeded;
					((Activity)NetOperationLayout.this.context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (ok) {
								// Only -1, 2 and 3 change the UI; each shows its message and
								// disables the roaming buttons, and any other state leaves them
								// usable.
								switch (pinState) {
								case -1:
									//no uim
									{
										TextView textField = (TextView)resultRow.getChildAt(1);
										textField.setText(NetOperationLayout.this.context.getString(R.string.pinsetting_nouim));
										resultRow.setVisibility(View.VISIBLE);
										for (int i = 0; i < roamingGroup.getChildCount(); i++) {
											RadioButton rb = (RadioButton)roamingGroup.getChildAt(i);
											rb.setEnabled(false);
										}
									}
									break;
									
								case 2:
									//pin locked
									{
										TextView textField = (TextView)resultRow.getChildAt(1);
										textField.setText(NetOperationLayout.this.context.getString(R.string.pinsetting_remainingofattempts_pinlocked));
										for (int i = 0; i < roamingGroup.getChildCount(); i++) {
											RadioButton rb = (RadioButton)roamingGroup.getChildAt(i);
											rb.setEnabled(false);
										}
										resultRow.setVisibility(View.VISIBLE);
									}
									break;
									
								case 3:
									//puk locked
									{
										TextView textField = (TextView)resultRow.getChildAt(1);
										textField.setText(NetOperationLayout.this.context.getString(R.string.pinsetting_remainingofattempts_puklocked));
										for (int i = 0; i < roamingGroup.getChildCount(); i++) {
											RadioButton rb = (RadioButton)roamingGroup.getChildAt(i);
											rb.setEnabled(false);
										}
										resultRow.setVisibility(View.VISIBLE);
									}
									break;
								}
							}
						}
					});
				}
				
				//mark_search_op
				{
					boolean succeeded = false;
					String url = MainActivity.getServerUrl()+"mark_search_op.w.xml";
					HttpResponse resp = null;
					String xmlText = null;
					int index = -1;
					try {
						HttpGet hg = UiUtils.createHttpGet(url);
						HttpClient hc = UiUtils.createHttpClientWithTimeout(8000);						
						resp = hc.execute(hg);
						if (resp.getStatusLine().getStatusCode() == 200) {
							xmlText = EntityUtils.toString(resp.getEntity());
							if (UiUtils.isLoginPage(xmlText)) {
								notifyAuthLost();
							}
							index = xmlText.indexOf("<mode>");
							if (index != -1) {
								String mode = UiUtils.extractXmlValue(xmlText, "<mode>", "</mode>");
								roamingMode = UiUtils.parseIntOrDefault(mode, -1);
								succeeded = true;
							}
						} else {
							notifyGetDataFailed();
						}
					} catch (Exception e) {
						e.printStackTrace();
						notifyGetDataFailed();
					}
					
					final boolean ok = succeeded;
					((Activity)NetOperationLayout.this.context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (ok) {
								// A mode other than 0 or 1 leaves the group unchecked and the
								// search button hidden, and roamingEnabled stays false.
								if (roamingMode == 0) {
									//disabled
									roamingGroup.check(101);
									searchButton.setVisibility(View.GONE);
								} else if (roamingMode == 1) {
									//enabled
									roamingEnabled = true;
									roamingGroup.check(102);
									searchButton.setVisibility(View.VISIBLE);
								}
							}
							// Cleared whether or not the read succeeded, and after the check()
							// calls above, so those calls never reach the server.
							ignoreRoamingChange = false;
							
							DialogHelper.stopLoader();
						}
					});
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Called on a worker thread from a successful search start, whether from the search button or
	 * after an operator is registered; it ends by stopping the loader that its caller started.
	 */
	final void initViews() {
		
		// Runs on a worker thread and gathers entries into a local list; the list the adapter
		// reads is replaced on the UI thread at the end, followed by notifyDataSetChanged.
		final ArrayList<String> found = new ArrayList<String>();
		
		String url = MainActivity.getServerUrl()+"wxml/op_list.xml";
		HttpResponse resp = null;
		String xmlText = null;
		int index = -1;
		// Failures are counted across all pages: three are retried, and the fourth (retryLimit
		// dropping below 0) gives up with no change to the list.
		int retryLimit = 3;
		boolean succeeded = true;
		// Starts at 10 only so the loop can run; the first page with a <cnt> tag replaces it with
		// the real page count.
		int pageCount = 10;
		
		// i advances only after a page with status 200, so a failed page is requested again with
		// the same index.
		for (int i = 0; i < pageCount;) {
			try {
				List<NameValuePair> params = new ArrayList<>();
				params.add(new BasicNameValuePair("page", ""+i));
				
				HttpPost hp = UiUtils.createHttpPost(url);
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				hp.setEntity(entity);
				HttpClient hc = UiUtils.createHttpClientWithTimeout(20000);
				
				resp = hc.execute(hp);
				
				if (resp.getStatusLine().getStatusCode() == 200) {
					xmlText = EntityUtils.toString(resp.getEntity(), HTTP.UTF_8);
					// A login page ends the whole load as a failure, so the list keeps its
					// previous entries.
					if (UiUtils.isLoginPage(xmlText)) {
						succeeded = false;
						notifyAuthLost();
						break;
					}
					
					index = xmlText.indexOf("<cnt>");
					if (index != -1) {
						String count = UiUtils.extractXmlValue(xmlText, "<cnt>", "</cnt>");
						// Converts an entry count into pages of 10, rounding up: a count of 23
						// gives 23/10 + 1 = 3 pages, 20 gives 2, and 10 or less (or -1 from a bad
						// value) gives 1.
						pageCount = UiUtils.parseIntOrDefault(count, -1);
						//.supposing a page has 10 entries
						if (pageCount > 10) {
							if (pageCount%10 > 0) {
								pageCount = pageCount/10 + 1;
							} else {
								pageCount = pageCount/10;
							}
						} else {
							pageCount = 1;
						}
					}
					
					//a page without <cnt> is skipped
					if (index != -1) {
						String ENTITY = "op";
						//.<op>    </op>
						while (true) {
							String openFlag = "<"+ENTITY+">";
							String closeFlag = "</"+ENTITY+">";
							// Each pass finds the next <op> tag, cuts the text just past it, and
							// takes everything up to the next </op>, so entries are read in
							// document order until either tag is missing.
							int opIndex = xmlText.indexOf(openFlag);
							if (opIndex == -1) {
								break;
							}
							xmlText = xmlText.substring(opIndex + openFlag.length());
							int clsIndex = xmlText.indexOf(closeFlag);
							if (clsIndex == -1) {
								break;
							}
							String value = xmlText.substring(0, clsIndex);
							// Entries containing "-,-,-" are dropped and never reach the list.
							if (!value.contains("-,-,-")) {
								found.add(value);
							}
						}
					}
					
				} else {
					// A non-200 status spends one retry and repeats the same page.
					retryLimit--;
					if (retryLimit < 0) {
						succeeded = false;
						notifyGetDataFailed();
						break;
					}
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
				retryLimit--;
				if (retryLimit < 0) {
					succeeded = false;
					notifyGetDataFailed();
					break;
				}
				continue;
			}
			// Reached only after a page was handled, whether or not it carried <cnt> or <op> tags.
			i++;
		}
		
		final boolean hasResult = succeeded;
		
		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// The list is replaced only when every page loaded; on failure the old entries
				// stay and only the loader is stopped.
				if (hasResult) {
					operators.clear();
					operators.addAll(found);
					operatorList.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
				DialogHelper.stopLoader();
			}
		});
	}
	
	final class OperatorItemHolder {
		ViewGroup rowView;
		TextView nameView;
		TextView statusView;
		TextView networkTypeView;
		CheckBox checkBox;
	}
	
	/**
	 * Shows each raw entry of operators as three labelled lines plus a checkbox; tapping a row
	 * registers that operator.
	 */
	final class NetOperationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return operators.size();
		}

		@Override
		public Object getItem(int position) {
			return operators.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id because entries carry no id of their own.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			
			OperatorItemHolder holder = null;
			
			// Rows are built once and reused; the holder stored as the tag keeps direct references
			// to the three value fields and the checkbox.
			if (view == null) {
				holder = new OperatorItemHolder();
				
				Context context = NetOperationLayout.this.context;
				ScreenInfo screenInfo = ScreenInfo.get(context);
				
				LinearLayout rowLayout = new LinearLayout(context);
				rowLayout.setPadding(0, screenInfo.itemPadding, 0, screenInfo.itemPadding);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				
				LinearLayout columnLayout = new LinearLayout(context);
				columnLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
				clp.weight = 1.0f;
				rowLayout.addView(columnLayout, clp);
				
				// The ids 201, 202 and 203 given by addRow let findViewById below locate each
				// value field.
				addRow(columnLayout, context, 0, context.getString(R.string.networkoperatorssetting_serach_operatorname), 201);//.operator name
				addRow(columnLayout, context, screenInfo.rowGap, context.getString(R.string.networkoperatorssetting_serach_status), 202);//.status
				addRow(columnLayout, context, screenInfo.rowGap, context.getString(R.string.networkoperatorssetting_serach_networktype), 203);//.network type
				
				CheckBox checkBox = new CheckBox(context);
				// Not focusable, so the checkbox doesn't take focus from the row and the row keeps
				// its own click handling.
				checkBox.setFocusable(false);
				checkBox.setChecked(false);
				checkBox.setButtonDrawable(R.drawable.cbx_item_group);
				LinearLayout.LayoutParams lpCheck = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lpCheck.gravity = Gravity.CENTER_VERTICAL;
				lpCheck.leftMargin = screenInfo.sideMargin;
				rowLayout.addView(checkBox, lpCheck);
				
				holder.rowView = rowLayout;
				holder.nameView = (TextView)holder.rowView.findViewById(201);
				holder.statusView = (TextView)holder.rowView.findViewById(202);
				holder.networkTypeView = (TextView)holder.rowView.findViewById(203);
				// The checkbox is the second child of the row, after the column of text rows.
				holder.checkBox = (CheckBox)holder.rowView.getChildAt(1);
				view = holder.rowView;
				view.setTag(holder);
			} else {
				holder = (OperatorItemHolder)view.getTag();
			}
			
			// Entries are split on commas, so an entry whose fields are 2, "X", a third field,
			// "12345" and 2 shows the name X, status "Registered", a checked box, type "WCDMA",
			// and on tap sends plmn 12345,2.
			final String[] fields = operators.get(position).split(",");
			if (fields != null && holder != null) {
				if (holder.nameView != null) {
					// Quote characters are stripped from the name before it is shown.
					holder.nameView.setText(fields[1].replace("\"", ""));
					String status = fields[0];
					holder.statusView.setText(registrationStatusNames[Integer.valueOf(status)]);
					// Only status "2" checks the box; "1", "3" and "4" clear it.
					if (fields[0].equals("1")) {
						holder.checkBox.setChecked(false);
					} else if (fields[0].equals("2")) {
						holder.checkBox.setChecked(true);
					} else if (fields[0].equals("3")) {
						holder.checkBox.setChecked(false);
					} else if (fields[0].equals("4")) {
						holder.checkBox.setChecked(false);
					}
					
					String networkType = fields[4];
					holder.networkTypeView.setText(networkTypeNames[Integer.valueOf(networkType)]);
					
					// A new listener is attached on every bind, so a reused row always acts on the
					// entry it shows now.
					holder.rowView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							
							//.set operator plmn
							final String plmn = fields[3].replace("\"","")+","+fields[4];
							
							// Builds the plmn value from the fourth field with quotes removed plus
							// the fifth field, then runs registration and a follow-up search on a
							// new thread.
							context.getString(R.string.please_wait);
							DialogHelper.startLoader(context);
							
							Thread thread = new Thread(new Runnable() {
								
								@Override
								public void run() {
									
									//.register the operator
									{
										String url = MainActivity.getServerUrl()+"wxml/set_op.xml";
										HttpResponse resp = null;
										String xmlText = null;
										int index = -1;
										boolean shouldLoadData = false;
										
										try {
											List<NameValuePair> params = new ArrayList<>();
											params.add(new BasicNameValuePair("plmn", plmn));
											
											HttpPost hp = UiUtils.createHttpPost(url);
											UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
											hp.setEntity(entity);
											HttpClient hc = UiUtils.createHttpClientWithTimeout(20000);
											resp = hc.execute(hp);
											
											if (resp.getStatusLine().getStatusCode() == 200) {
												xmlText = EntityUtils.toString(resp.getEntity(), HTTP.UTF_8);
												if (UiUtils.isLoginPage(xmlText)) {
													notifyAuthLost();
												}
												index = xmlText.indexOf("<register>");
												if (index != -1) {
													String resultText = UiUtils.extractXmlValue(xmlText, "<register>", "</register>");
													int resultInt = UiUtils.parseIntOrDefault(resultText, -1);
													// Only a <register> value of 0 counts as success and
													// leads to a new search.
													if (resultInt == 0) {
														shouldLoadData = true;
													}
												}
											} else {
												notifyGetDataFailed();
											}
										} catch (Exception e) {
											e.printStackTrace();
											notifyGetDataFailed();
										}
										
										// After a successful registration the same start=1 request
										// as the search button is sent, so the list is refreshed
										// with the new registration state.
										if (shouldLoadData) {
											String url2 = MainActivity.getServerUrl()+"wxml/set_op.xml";
											HttpResponse resp2 = null;
											String xmlText2 = null;
											int index2 = -1;
											boolean under = false;
											
											try {
												List<NameValuePair> params2 = new ArrayList<>();
												params2.add(new BasicNameValuePair("start", "1"));
												
												HttpPost hp2 = UiUtils.createHttpPost(url2);
												UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(params2, HTTP.UTF_8);
												hp2.setEntity(entity2);
												HttpClient hc2 = UiUtils.createHttpClientWithTimeout(20000);
												resp2 = hc2.execute(hp2);
												
												if (resp2.getStatusLine().getStatusCode() == 200) {
													xmlText2 = EntityUtils.toString(resp2.getEntity(), HTTP.UTF_8);
													if (UiUtils.isLoginPage(xmlText2)) {
														notifyAuthLost();
													}
													index2 = xmlText2.indexOf("<search>");
													if (index2 != -1) {
														String state = UiUtils.extractXmlValue(xmlText2, "<search>", "</search>");
														searchState = UiUtils.parseIntOrDefault(state, -1);
														if (searchState == 0) {
															under = true;
															// initViews stops the loader itself when it
															// finishes, so under keeps this path from stopping
															// it again.
															initViews();
														}
													}
												} else {
													notifyGetDataFailed();
												}
											} catch (Exception e) {
												e.printStackTrace();
												notifyGetDataFailed();
											}
											
											if (!under) {
												((Activity)context).runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														DialogHelper.stopLoader();
													}
												});
											}
										} else {
											((Activity)context).runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													DialogHelper.stopLoader();
												}
											});
										}
									}
									
								}
							});
							thread.start();
						}
					});
				}
			}
			
			return view;
		}

		
	}
	
	/**
	 * ListView that reports its full content height, for use inside another scrolling container.
	 */
	final class ExpandedListView extends ListView {

		public ExpandedListView(Context context) {
			super(context);
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			
			// An AT_MOST spec with a very large size lets the ListView measure every row; the size
			// is shifted right by two because a MeasureSpec keeps its mode in the top two bits.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		}
		
	}
	
	/**
	 * Broadcasts an intent with this action and no extras whenever a reply turns out to be a login
	 * page.
	 */
	final void notifyAuthLost() {
		Intent intent = new Intent();
		intent.setAction("com.sydalia.webserver.auth.lost");
		getContext().sendBroadcast(intent);
	}
	
	/**
	 * Broadcasts an intent with this action and no extras after a failed request, a non-200 status
	 * or an exception.
	 */
	final void notifyGetDataFailed() {
		Intent intent = new Intent();
		intent.setAction("com.sydalia.fail.get.data");
		getContext().sendBroadcast(intent);
	}
	
	/**
	 * Appends a label and value row to parent; the value view gets fieldId so the adapter can find
	 * it later.
	 */
	private void addRow(LinearLayout parent, Context context, int topMargin, String name, int fieldId) {
		ScreenInfo screenInfo = ScreenInfo.get(context);
		
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rlp.topMargin = topMargin;
		parent.addView(row, rlp);
		
		TextView nameField = new TextView(context);
		nameField.setTextSize(textSize);
		nameField.setTextColor(textColor);
		nameField.setText(name);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		// With weights 2 and 3 and zero base widths, the label takes two fifths of the row width
		// and the value three fifths, less the left margin.
		llp.weight = 2.0f;
		row.addView(nameField, llp);
		
		TextView textField = new TextView(context);
		textField.setTextSize(textSize);
		textField.setTextColor(textColor);
		textField.setText("");
		// A negative skew slants the value text to the right so it reads apart from the label.
		textField.getPaint().setTextSkewX(-0.3f);
		textField.setId(fieldId);
		llp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		llp.leftMargin = screenInfo.sectionGap;
		llp.weight = 3.0f;
		row.addView(textField, llp);
	}
}
