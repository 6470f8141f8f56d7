/*
 * Shows SMS messages fetched from the server as a swipe-to-delete list, loading them on a
 * background thread. The constructor builds the list, its adapter and a floating new-message
 * button. It then pages through the inbox and outbox, parses each page into the shared messages
 * list with response2Box, sorts that list newest first with DateComparator and hands a copy to
 * MessageAdapter on the UI thread. Tapping a row whose message_status is "true" first posts a read
 * request and then shows the text in an SmsDialog; other rows open the dialog at once. Swiping a
 * row out removes it locally and posts a delete. A login page in a reply sends the auth-lost
 * broadcast through initViews, and every background thread reaches the UI by casting the context
 * to Activity, so the context must be an Activity.
 */
package com.pages.other.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pages.other.utils.BaseDialog;
import com.pages.other.utils.DialogListener;
import com.pages.other.utils.SlideCutListView;
import com.pages.other.utils.SmsDialog;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.session.HttpUtil;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.widget.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import n2018.util.ScreenInfo;

public class MessageLayout1 extends WdgLinearLayout implements SlideCutListView.RemoveListener,
		Reloadable {
	/**
	 * Indexed by a row's sms_state value: 0 inbox, 1 outbox, 2 draft. getView uses that value
	 * directly as the array index.
	 */
	public static final int[] boxIcons = {
			R.drawable.message_inbox,
			R.drawable.message_outbox,
			R.drawable.message_draft
			};
	/**
	 * Listener slot filled by setOnMessageWatcher; the handlers here only test it for null and
	 * call nothing on it.
	 */
	public interface MessageWatcher
	{
	}
	

	/**
	 * Parsed rows shared between the loader thread, the click handlers and onItemRemoved. Each map
	 * holds number, messageid, message, date and sms_state, plus message_status for boxes 0 and 1.
	 * MessageAdapter keeps its own list of the same map objects, so positions here match the
	 * adapter only after updateMessages.
	 */
	protected ArrayList<HashMap<String, String>> messages = null;
	MessageAdapter adapter = null;
	LinearLayout newMessageButton = null;
	SlideCutListView listView = null;
	MessageWatcher messageWatcher = null;
	
	public MessageLayout1(Context context) {
		super(context);

		ScreenInfo screenInfo = ScreenInfo.get(this.context);

		messages = new ArrayList<HashMap<String, String>>();

		listView = new SlideCutListView(this.context);
		// Rows swiped out of the list are reported back to onItemRemoved.
		listView.setRemoveListener(this);
		scrollContent.addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		
		int small_button = ScreenInfo.scale(48 * screenInfo.density);
		ScreenInfo.scale(34 * screenInfo.density);
		
		// The button floats over the list, so it goes into the RelativeLayout two levels above
		// scrollContent, anchored bottom-right. Its box is the 48dp button size plus a twentieth
		// of the screen width and height, which leaves space to the right of and below the button.
		RelativeLayout parent = (RelativeLayout) (scrollContent.getParent().getParent());

		int width = (int) (small_button + (screenInfo.width / 20.0f));
		int height = (int) (small_button + (screenInfo.screenHeight / 20.0f));
				
		LinearLayout layout = new LinearLayout(this.context);
		layout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		parent.addView(layout, params);

		newMessageButton = new LinearLayout(this.context);
		newMessageButton.setOrientation(LinearLayout.VERTICAL);
		newMessageButton.setBackgroundResource(R.drawable.bg_shadow_shortcut);
		newMessageButton.setLayoutParams(params);
		layout.addView(newMessageButton, new LinearLayout.LayoutParams(small_button, small_button));

		ImageView imageView = new ImageView(this.context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setImageResource(R.drawable.btn_message_newmessage);
		newMessageButton.addView(imageView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
	
		// Returning true consumes the long press, so the item click handler does not also fire for
		// it.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(messageWatcher != null)
				{
					String number = messages.get(position).get("message");
				}

				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// position indexes the outer messages list, which has the same order as the
				// adapter after the last updateMessages.
				final HashMap<String, String> item = messages.get(position);
				
				// response2Box sets "true" only for unread inbox rows and unsent outbox rows; any
				// other row skips the server call and opens the dialog directly.
				if (item.get("message_status").equals("true")){
					WaitingDialog.showWaiting(MessageLayout1.this.context).show();
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							String postParams = "read_id="
								+ (String) item.get("messageid");
							String url = MainActivity.getServerUrl();
							String POST_URL_NEW = "";
							// Avoids a doubled slash: a base ending in "/" gets "wxml/..."
							// appended, and any other base gets "/wxml/...".
							if(url.endsWith("/")){
								POST_URL_NEW = MainActivity.getServerUrl() + "wxml/sms_show.xml";
							}else{
								POST_URL_NEW = MainActivity.getServerUrl() + "/wxml/sms_show.xml"; 
							}
							HttpUtil.HttpResult httpResult = HttpUtil.httpPost(POST_URL_NEW, postParams);
							// On a non-zero status or the login page the waiting dialog is dismissed without
							// showing the message.
							if (httpResult.statusCode == 0) {
								String responseData = httpResult.body;
								Log.v("ADDC", "callReadMsg中的数据" + responseData);
								if(UiUtils.isLoginPage(responseData)){
									initViews();
									dismissWaitingOnUi();
								}else{
									((Activity) MessageLayout1.this.context).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// This map is the same object the adapter holds, so
											// setting it to "false" hides the row's badge on the
											// notifyDataSetChanged below.
											item.put("message_status", "false");
											adapter.notifyDataSetChanged();
											SmsDialog smsDialog = new SmsDialog(MessageLayout1.this.context);
											smsDialog.setTitle(item.get("number"));
											smsDialog.setMessage(item.get("message"));
											smsDialog.setButtonClickListener(new DialogListener() {
												@Override
												public void onPositiveClick(BaseDialog dialog) {
												}
												@Override
												public void onNeutralClick() {
												}
												@Override
												public void onNegativeClick(
														BaseDialog dialog) {
													if(messageWatcher != null)
													{
														String number = ((SmsDialog) dialog).getTitle();
													}
												}
											});
											smsDialog.show();
											// The waiting dialog is dismissed inside the same
											// UI-thread task, only after the message dialog is
											// shown.
											WaitingDialog.dismissWaiting();
										}
									});
								}
							} else {
								dismissWaitingOnUi();
							}
						}
					}).start();
				}else{
					SmsDialog smsDialog = new SmsDialog(MessageLayout1.this.context);
					smsDialog.setTitle(item.get("number"));
					smsDialog.setMessage(item.get("message"));
					smsDialog.setButtonClickListener(new DialogListener() {
						@Override
						public void onPositiveClick(BaseDialog dialog) {
						}
						@Override
						public void onNeutralClick() {
						}
						@Override
						public void onNegativeClick(BaseDialog dialog) {
							if(messageWatcher != null)
							{
								String number = ((SmsDialog) dialog).getTitle();
							}
						}
					});
					smsDialog.show();
				}
			}
		});
		
		newMessageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(messageWatcher != null)
				{
				}
			}
		});
		
		// The waiting dialog stays up until the loader's final UI-thread task, which dismisses it
		// on success and on failure alike.
		WaitingDialog.showWaiting(this.context).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				/**
				 * sms_state==0--->收件箱<br/> sms_state==1--->发件箱<br/>
				 * sms_state==2--->草稿箱<br/>
				 */
				String url = MainActivity.getServerUrl();
				String POST_URL_NEW = "";
				if(url.endsWith("/")){
					POST_URL_NEW = MainActivity.getServerUrl() + "wxml/sms_box.xml";
				}else{
					POST_URL_NEW = MainActivity.getServerUrl() + "/wxml/sms_box.xml";
				}
				
				boolean isOK = true;
				messages.clear();
				// Only boxes 0 (inbox) and 1 (outbox) are fetched; the sms_count fields read below
				// cover just these two boxes.
				for (int sms_state = 0; sms_state < 2; ++sms_state){
					// 1001 marks the page count as not yet known. After the first reply it is
					// replaced by the real count, and that count bounds the loop.
					int pages = 1001;
					for (int page = 0; page < pages; ++page) {
						int ret = 0;
						
						String postParams = "href=" + sms_state + "&page=" + page;
						HttpUtil.HttpResult httpResult = HttpUtil.httpPost(POST_URL_NEW, postParams);
						if (httpResult.statusCode == 0) {
							String responseData = httpResult.body;
							Log.v("ADDC", "refreshMsg中的数据" + responseData);
							// Counts closing sms_status tags, one per message, so numCount is the
							// number of messages on this page and serves as the page size.
							int numCount = 0;
							String responseTemp = responseData;
							String str = "</sms_status>";
							int index = -1;
							while((index = responseTemp.indexOf(str)) != -1){
								numCount ++;
								responseTemp = responseTemp.substring(index + str.length());
							}
							// 是否登录
							if (UiUtils.isLoginPage(responseData)) {
								initViews();
								isOK = false;
								break;
							}
							// sms_count is a comma-separated list. Field 1 gives the inbox total
							// and field 2 gives the outbox total.
							String sms_count = UiUtils.extractXmlTagValue(responseData, "sms_count");
							String[] sms_count_toString = sms_count.split(",");
							int sms_count_int = 0;
							if(sms_state == 0){
								sms_count_int = Integer.valueOf(sms_count_toString[1]);
							}else if(sms_state == 1){
								sms_count_int = Integer.valueOf(sms_count_toString[2]);
							}
							// Only the first page sets the count, by rounding total/pageSize up.
							// For example, 25 messages at 10 per page gives 25/10 = 2 with
							// remainder 5, so 3 pages; 8 messages at 10 per page gives 1 page.
							if(pages == 1001){
								if(sms_count_int > numCount){
									pages = sms_count_int % numCount > 0 ? (sms_count_int/numCount + 1) : sms_count_int/numCount;
								}else{
									pages = 1;
								}
							}
							response2Box(responseData, sms_state);
						} else {
							ret = -1;
						}
						// A non-zero HTTP status stops the page loop and reports through
						// sendFailBroadcast. A login page stops it through initViews without that
						// broadcast.
						if (ret != 0) {
							sendFailBroadcast();
							isOK = false;
							break;
						}
					}
					// Carries the inner break outward, so the outbox is not fetched after the
					// inbox fails.
					if(!isOK){
						break;
					}
				}
					// The list is sorted only when every page loaded; on failure the adapter is
					// not updated and keeps showing its previous rows.
					if(isOK){
						Collections.sort(messages, new DateComparator());
					}
					final boolean isOK_2 = isOK;
					((Activity) MessageLayout1.this.context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isOK_2){
								Log.v("XX","\n\n\n\n");
								// The adapter copies the list, so later changes to messages show
								// up only after the next updateMessages.
								adapter.updateMessages(messages);
							}
							WaitingDialog.dismissWaiting();
						}
					});
			}
		}).start();
	}

	// 将短信的数据转换成List
	
	private void response2Box(String responseData, int box){
		// Parses at most 100 messages per page. Each pass reads the tags from the front of the
		// remaining text, then cuts the text past the first closing sms_status tag so the next
		// pass sees the next message.
		for(int i = 0; i < 100; i++){
			String number = UiUtils.extractXmlTagValue(responseData,"sms_src");	
			String messageid = UiUtils.extractXmlTagValue(responseData,"sms_id");	
			String message = UiUtils.extractXmlTagValue(responseData,"sms_body");	
			String date = UiUtils.extractXmlTagValue(responseData, "sms_time");
			String sms_state = UiUtils.extractXmlTagValue(responseData,"sms_status");
			HashMap<String, String> messagesnew = null;
			if(messageid == null){
			}else{
				// Entries whose id or date is "-" are skipped, but the cut below still moves past
				// them.
				if(messageid.equals("-") || date.equals("-")){
				}else{
					//数据处理
					number = number.substring(number.indexOf(",")+1);
					message = message.replace("\r\n", "\n");
					message = message.replace("]]>", "");
					message = message.substring(message.indexOf(",") + 1);
					int sms_status = Integer.valueOf(sms_state);
					messagesnew = new HashMap<String, String>();
					messagesnew.put("number",number);
					messagesnew.put("messageid",messageid);
					messagesnew.put("message",message);
					messagesnew.put("date",date);
					messagesnew.put("sms_state",box+"");
					// Inbox status 3 marks an unread message and outbox status 7 an unsent one.
					// Both become message_status "true", which drives the badge and the read
					// request on click.
					if(box == 0){
						//说明是收件箱的信息
						if(sms_status == 3){//未读信息
							messagesnew.put("message_status","true");
						}else{//已读信息
							messagesnew.put("message_status","false");
						}
					}else if(box == 1){//说明是发件箱的信息
						if(sms_status == 7){//未发送信息
							messagesnew.put("message_status","true");
						}else{
							messagesnew.put("message_status","false");
						}
					}
				}
			}
			if(messagesnew != null){
				messages.add(messagesnew);
			}
			//循环接着截取后面的信息
			int temp_index = responseData.indexOf("</sms_status>");
			if(temp_index != -1){
				responseData = responseData.substring(temp_index + "</sms_status>".length());
				// Stops once nothing follows the last closing tag.
				if(responseData == null || responseData.length() == 0){
					break;
				}
			}
		}
	}

	/**
	 * Orders rows newest first. A date is expected as "d-m-y time": the day-month-year part is
	 * reversed, so "aa-bb-cccc tt" becomes "ccccbbaatt", and the two strings are compared in
	 * reverse. This matches time order only when every field has a fixed width.
	 */
	final class DateComparator implements Comparator {     
		public int compare(Object object1, Object object2) {
			//实现接口中的方法
			Map map1= (Map)object1; //将object对象转换为map
			Map map2= (Map)object2;
			String date1 = (String) map1.get("date");
			String date2 = (String) map2.get("date");
			String[] temp = date1.split(" ");
			String[] temp2 = temp[0].split("-");
			date1 = temp2[2]+temp2[1]+temp2[0]+temp[1];
			temp = date2.split(" ");
			temp2 = temp[0].split("-");
			date2 = temp2[2]+temp2[1]+temp2[0]+temp[1];
			// 新的日期排在前面
			return date2.compareTo(date1);
		}
	}

	/**
	 * Caches the five child views found by ids 100–104, so a recycled row skips the findViewById
	 * calls.
	 */
	final class MessageViewHolder {
		ImageView icon;
		TextView numberView;
		ImageView statusBadge;
		TextView dateView;
		TextView bodyView;
	}

	final class MessageAdapter extends BaseAdapter {
		/**
		 * The adapter's own copy, filled only by updateMessages. It is null until then, and
		 * getCount reports 0 in that case.
		 */
		private ArrayList<HashMap<String, String>> messages = null;

		@Override
		public int getCount() {
			return messages == null ? 0 : messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages == null ? null : messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Clears and then copies, so passing the outer messages list leaves the two lists separate
		 * while they share the same maps.
		 */
		public void updateMessages(ArrayList<HashMap<String, String>> tms2) {
			if (messages == null) {
				messages = new ArrayList<HashMap<String, String>>();
			} else {
				messages.clear();
			}
			messages.addAll(tms2);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageViewHolder holder;
			if (convertView == null) {
				holder = new MessageViewHolder();
				// A row created for the last position hides its divider line; every other new row
				// shows it.
				if(position+1 == getCount()){
					convertView = createMessageLayout(context, false);
				}else{
					convertView = createMessageLayout(context, true);
				}
				holder.icon = (ImageView) convertView
						.findViewById(100);
				holder.numberView = (TextView) convertView
						.findViewById(101);
				holder.statusBadge = (ImageView) convertView
						.findViewById(102);
				holder.dateView = (TextView) convertView
						.findViewById(103);
				holder.bodyView = (TextView) convertView
						.findViewById(104);
				convertView.setTag(holder);
			} else {
				holder = (MessageViewHolder) convertView.getTag();
			}

			// Guards against a position past the adapter's list; the view is returned without its
			// content being filled.
			if (messages == null || messages.size() < position + 1) {
				return convertView;
			}

			HashMap<String, String> tm = this.messages.get(position);
			holder.numberView.setText(tm.get("number"));
			holder.dateView.setText(tm.get("date"));
			holder.bodyView.setText(tm.get("message"));
			// sms_state is the box number 0–2 and indexes boxIcons directly.
			int mormlcount = Integer.valueOf(tm.get("sms_state"));
			holder.icon.setBackgroundResource(MessageLayout1.boxIcons[mormlcount]);
			
			// The status badge shows only for unread inbox rows or unsent outbox rows. Every other
			// case sets it INVISIBLE, which keeps its space and clears any badge left on a
			// recycled view.
			if(mormlcount==0){
				//说明是收件箱的信息
				if(tm.get("message_status").equals("true")){
					holder.statusBadge.setVisibility(View.VISIBLE);
					holder.statusBadge.setBackgroundResource(R.drawable.message_i_notread);//未读消息显示图片
				}else{
					holder.statusBadge.setVisibility(View.INVISIBLE);
				}
			}else if(mormlcount==1){//说明是发件箱的信息
				if(tm.get("message_status").equals("true")){
					holder.statusBadge.setVisibility(View.VISIBLE);
					holder.statusBadge.setBackgroundResource(R.drawable.message_i_notsend);//未发送消息显示图片
				}else{
					holder.statusBadge.setVisibility(View.INVISIBLE);
				}
			}else{
				holder.statusBadge.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	// 列表项的子视图使用固定的 id 100~104
	private static View createMessageLayout(Context context, final boolean isVisibility) {

		// Builds one row: a box icon, then a weighted column. The column holds a header line
		// (number, status badge, and a right-aligned date filling the rest), a single-line body
		// ending in an ellipsis, and a 1-pixel divider. The ids 100–104 must match the lookups in
		// getView, and passing false for isVisibility hides only the divider.
		ScreenInfo screenInfo = ScreenInfo.get(context);

		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.HORIZONTAL);
		view.setPadding(0, screenInfo.smallPadding, 0, screenInfo.smallPadding);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, ScreenInfo.scale(80 * screenInfo.density));
		view.setLayoutParams(params);

		ImageView icon = new ImageView(context);
		icon.setId(100);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams iparams = new LinearLayout.LayoutParams(
				screenInfo.iconSize, screenInfo.iconSize);
		iparams.gravity = Gravity.CENTER_VERTICAL;
		iparams.leftMargin = screenInfo.iconMargin;
		view.addView(icon, iparams);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT);
		lparams.leftMargin = screenInfo.smallPadding;
		lparams.weight = 1;
		lparams.rightMargin = screenInfo.iconMargin;
		view.addView(layout, lparams);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(linearLayout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		TextView textView;
		textView = new TextView(context);
		textView.setId(101);
		textView.setTextSize(14.0f);
		textView.setTextColor(Color.BLACK);
		textView.setGravity(0 | Gravity.CENTER_VERTICAL);
		linearLayout
				.addView(textView, new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		icon = new ImageView(context);
		icon.setId(102);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iparams = new LinearLayout.LayoutParams(screenInfo.smallIconSize,
				screenInfo.smallIconSize);
		iparams.gravity = Gravity.CENTER_VERTICAL;
		iparams.leftMargin = screenInfo.textMargin;
		linearLayout.addView(icon, iparams);

		textView = new TextView(context);
		textView.setId(103);
		textView.setTextSize(14.0f);
		textView.setTextColor(0xff999999);
		textView.setGravity(0 | Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		tparams.weight = 1;
		linearLayout.addView(textView, tparams);

		textView = new TextView(context);
		textView.setId(104);
		textView.setTextSize(14.0f);
		textView.setTextColor(0xff999999);
		textView.setSingleLine(true);
		textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		// Height 0 with weight 1 lets the body take whatever column height the header and divider
		// leave.
		tparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		tparams.weight = 1;
		tparams.topMargin = screenInfo.smallIconSize;
		layout.addView(textView, tparams);

		View lineView = new View(context);
		lineView.setBackgroundColor(0xff999999);
		tparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		tparams.topMargin = screenInfo.smallIconSize;
		layout.addView(lineView, tparams);
		if(!isVisibility){
			lineView.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	@Override
	public void refresh() {

	}

	/**
	 * Runs when the list reports a swiped-out row. The row leaves both lists before the server
	 * answers. The delete request's result is only logged, and the row is not put back on failure.
	 */
	@Override
	public void onItemRemoved(final int position) {
		final HashMap<String, String> item = messages.get(position);
		messages.remove(item);
		adapter.updateMessages(messages);
		WaitingDialog.showWaiting(context).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isOK = false;
				String del_sms_state = (String) item.get("sms_state");
				String del_sms_id = (String) item.get("messageid");
				// The server identifies the message by its box (href) and its id (no01).
				String postParams = "href="+ del_sms_state + "&no01=" + del_sms_id;
				String url = MainActivity.getServerUrl();
				String POST_URL_NEW = "";
				if(url.endsWith("/")){
					POST_URL_NEW = MainActivity.getServerUrl() + "wxml/sms_del.xml";
				}else{
					POST_URL_NEW = MainActivity.getServerUrl() + "/wxml/sms_del.xml";
				}
				HttpUtil.HttpResult httpResult = HttpUtil.httpPost(POST_URL_NEW, postParams);
				if (httpResult.statusCode == 0) {
					String responseData = httpResult.body;
					if(UiUtils.isLoginPage(responseData)){
						initViews();
					}else{
						isOK = true;
					}
				}else{
					sendFailBroadcast();
				}
				final boolean isOK1 = isOK;
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.v("ADDC", "delete isOK--->"+isOK1);
						WaitingDialog.dismissWaiting();
					}
				});
			}
		}).start();
	}
	
	/**
	 * Broadcasts the auth-lost action; the threads here call it whenever a reply is the login
	 * page.
	 */
	final void initViews() {
		Intent intent = new Intent();
		intent.setAction("com.sydalia.webserver.auth.lost");
		getContext().sendBroadcast(intent);
	}
	
	/**
	 * Called from background threads to dismiss the waiting dialog on the UI thread; the context
	 * must be an Activity.
	 */
	private void dismissWaitingOnUi() {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WaitingDialog.dismissWaiting();
			}
		});
	}
	
	/**
	 * Broadcasts the data-fetch failure action; the loader and the delete call it after a non-zero
	 * HTTP status.
	 */
	final void sendFailBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.sydalia.fail.get.data");
		getContext().sendBroadcast(intent);
	}
	
	public void setOnMessageWatcher(MessageWatcher messageWatcher)
	{
		this.messageWatcher = messageWatcher;
	}
}
