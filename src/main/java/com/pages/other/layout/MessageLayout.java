/*
 * Shows a two-tab page, SMS messages and phone-book contacts, built in code inside
 * WdgLinearLayout's title and scroll areas. Server data is fetched on background threads:
 * loadSmsBox, loadPhoneBook, openMessageDetail and the delete requests in onItemRemoved. The
 * loaders gather results into a list of their own, then copy it into messages or phoneContacts and
 * notify the adapter on the UI thread. Every fetch opens DialogHelper's loader first, and each
 * background path ends by stopping it on the UI thread. Failures go out as broadcasts, one action
 * for a failed fetch and another when the reply is a login page. Switching tabs swaps which
 * SlideCutListView sits in scrollContent and reloads that tab, and swiping a row away deletes it
 * on the server.
 */
package com.pages.other.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pages.other.utils.BaseDialog;
import com.pages.other.utils.DialogListener;
import com.pages.other.utils.SlideCutListView;
import com.pages.other.utils.SmsDialog;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.session.HttpUtil;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import n2018.util.ScreenInfo;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Implements RemoveListener for both lists, so a swipe on either list lands in onItemRemoved,
 * which uses currentTab rather than the list that fired to choose what to delete.
 */
public class MessageLayout extends WdgLinearLayout implements SlideCutListView.RemoveListener, Reloadable {

	// 保存获取的message数据的List
	protected ArrayList<HashMap<String, String>> messages = null;

	// 保存获取的phonecontacts数据的List
	protected ArrayList<HashMap<String, String>> phoneContacts = null;

	// 显示信息的数据适配器
	MessageAdapter messageAdapter = null;

	// 显示手机联系人的数据适配器
	PhoneAdapter phoneAdapter = null;

	// 摆放新建按钮的容器
	LinearLayout suspendButton = null;

	// 可以划动的信息列表
	SlideCutListView messageList = null;

	// 可以划动的手机联系人列表
	SlideCutListView phoneList = null;

	// 记录当前显示的列表(0:信息, 1:联系人)
	int currentTab = 0;

	// 信息适配器种的每条信息的类型
	final class MessageViewHolder {
		/**
		 * Each field is found in a row from createMessageRow through the ids 100 to 104 that
		 * method assigns.
		 */
		ImageView icon;
		TextView number;
		ImageView statusIcon;
		TextView date;
		TextView body;
	}

	// 手机信息列表中的每条item的类型
	final class PhoneViewHolder {
		/**
		 * Filled from child 0 and child 1 of the row from getPhoneNumberItem, so that method's
		 * addView order must stay name then number.
		 */
		TextView name;
		TextView number;
	}

	// 不同状态下的信息图标对应的资源ID的数组
	public static final int[] messageIcons = new int[] {
			R.drawable.message_inbox, R.drawable.message_outbox,
			R.drawable.message_draft };

	/**
	 * Null until setOnMessageWatcher is called, and every use checks it for null first.
	 */
	MessageWatcher watcher = null;

	/**
	 * 获取信息的通知的接口
	 */
	public interface MessageWatcher {
	}

	/**
	 * 信息适配器
	 */
	final class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads messages directly, so the list may only change on the UI thread, followed by
			// notifyDataSetChanged, as the loaders do.
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageViewHolder holder;
			View v = convertView;
			// Rows are built once and then recycled. The holder kept in the tag saves the
			// findViewById lookups when a row is reused.
			if (convertView == null) {
				holder = new MessageViewHolder();
				// create layout
				if (position + 1 != getCount()) {
					v = createMessageRow(context, true);
				} else {
					v = createMessageRow(context, false);
				}
				holder.icon = (ImageView) v.findViewById(100);
				holder.number = (TextView) v.findViewById(101);
				holder.statusIcon = (ImageView) v.findViewById(102);
				holder.date = (TextView) v.findViewById(103);
				holder.body = (TextView) v.findViewById(104);
				v.setTag(holder);
			} else {
				holder = (MessageViewHolder) v.getTag();
			}
			// A position past the end of messages returns the row unfilled instead of throwing.
			if (messages.size() >= position + 1) {
				final HashMap<String, String> map = (HashMap<String, String>) messages
						.get(position);
				holder.number.setText(map.get("number"));
				holder.date.setText(map.get("date"));
				holder.body.setText(map.get("message"));

				// sms_state is the box index written by loadSmsBox, 0 or 1, so it picks
				// messageIcons[0] or messageIcons[1].
				int state = Integer.valueOf(map.get("sms_state"));
				holder.icon.setBackgroundResource(messageIcons[state]);
				// In both boxes a message_status of "true" shows the not-read marker and anything
				// else hides it. Hiding it matters because a recycled row may still show the
				// marker from its last item.
				if (state == 0) {
					if (map.get("message_status").equals("true")) {
						holder.statusIcon
								.setBackgroundResource(R.drawable.message_i_notread);
						holder.statusIcon.setVisibility(View.VISIBLE);
					} else {
						holder.statusIcon.setVisibility(View.GONE);
					}
				} else if (state == 1) {
					if (map.get("message_status").equals("true")) {
						holder.statusIcon
								.setBackgroundResource(R.drawable.message_i_notread);
						holder.statusIcon.setVisibility(View.VISIBLE);
					} else {
						holder.statusIcon.setVisibility(View.GONE);
					}
				} else {
					holder.statusIcon.setVisibility(View.GONE);
				}
			}
			return v;
		}
	}

	/**
	 * 信息比较排序器
	 */
	final class DateComparator implements Comparator<Object> {

		/**
		 * Sorts newest first. The arguments are swapped, so the row with the larger
		 * sortKeyFromDate key comes earlier.
		 */
		@Override
		public int compare(Object object1, Object object2) {
			HashMap<String, String> map1 = (HashMap<String, String>) object1;
			HashMap<String, String> map2 = (HashMap<String, String>) object2;

			String date1 = map1.get("date");
			String date2 = map2.get("date");
			return sortKeyFromDate(date2).compareTo(sortKeyFromDate(date1));
		}
	}

	/**
	 * 联系人的适配器
	 */
	final class PhoneAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return phoneContacts.size();
		}

		@Override
		public Object getItem(int position) {
			return phoneContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PhoneViewHolder holder;

			View v = convertView;
			// getChildAt(0) and getChildAt(1) depend on getPhoneNumberItem adding the name view
			// before the number view.
			if (convertView == null) {
				holder = new PhoneViewHolder();
				// create layout
				v = getPhoneNumberItem();
				holder.name = (TextView) ((ViewGroup) v).getChildAt(0);
				holder.number = (TextView) ((ViewGroup) v).getChildAt(1);
				v.setTag(holder);
			} else {
				holder = (PhoneViewHolder) v.getTag();
			}

			// A position past the end of phoneContacts leaves the row as it was.
			if (phoneContacts.size() >= position + 1) {
				holder.name.setText(phoneContacts.get(position).get("name"));
				holder.number.setText(phoneContacts.get(position).get("num"));
			}
			return v;
		}
	}

	/**
	 * Builds the tab header, both lists and the floating new-item button, and wires their
	 * listeners. Then it opens the loader and starts one thread that loads the SMS boxes and then
	 * the phone book.
	 */
	public MessageLayout(Context context) {
		super(context);

		ScreenInfo screen = ScreenInfo.get(this.context);

		messages = new ArrayList<HashMap<String, String>>();
		phoneContacts = new ArrayList<HashMap<String, String>>();
		messageAdapter = new MessageAdapter();
		phoneAdapter = new PhoneAdapter();
		// The tab bar is 120 units times the screen density, passed through ScreenInfo.scale.
		int height = ScreenInfo.scale(120 * screen.density);
		titleContainer.setVisibility(View.VISIBLE);

		// Child 1 of titleContainer is taken to be the RelativeLayout that hosts the tabs.
		RelativeLayout title = (RelativeLayout) titleContainer.getChildAt(1);

		RadioGroup muenGroup = new RadioGroup(this.context);
		muenGroup.setOrientation(RadioGroup.HORIZONTAL);

		RelativeLayout.LayoutParams slayout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height);
		title.addView(muenGroup, slayout);

		RadioButton messageGroup = createTabButton(this.context, "Message");
		messageGroup.setChecked(true);
		// The checked-change listener tells the tabs apart by the ids 301 and 302.
		messageGroup.setId(301);
		muenGroup.addView(messageGroup);

		RadioButton phoneContactsGroup = createTabButton(this.context,
				"PhoneBook");
		phoneContactsGroup.setId(302);
		muenGroup.addView(phoneContactsGroup);

		// A second row is laid over the radio group to hold the two tab icons. Each icon sits in
		// an equal-weight column, so it centres over its tab, and the row's top margin is a
		// quarter of the bar height.
		LinearLayout imageLinear = new LinearLayout(this.context);
		RelativeLayout.LayoutParams imageLinearParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		imageLinearParams.topMargin = height / 4;
		title.addView(imageLinear, imageLinearParams);

		LinearLayout linearMessage = new LinearLayout(this.context);
		linearMessage.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams messageLinearParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		messageLinearParams.weight = 1f;
		imageLinear.addView(linearMessage, messageLinearParams);

		// Rounds 40 density units to the nearest pixel. At density 1.5 this is (int)(60 + 0.5) =
		// 60.
		int imageSize = (int) (40 * screen.density + 0.5f);
		ImageView messageBitmap = new ImageView(this.context);
		messageBitmap.setBackgroundResource(R.drawable.message_bg_message);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				imageSize, imageSize);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		linearMessage.addView(messageBitmap, layoutParams);

		LinearLayout linearPhoneBook = new LinearLayout(this.context);
		linearPhoneBook.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams phoneBookLinearParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		phoneBookLinearParams.weight = 1f;
		imageLinear.addView(linearPhoneBook, phoneBookLinearParams);

		ImageView phoneBookBitmap = new ImageView(this.context);
		phoneBookBitmap.setBackgroundResource(R.drawable.message_bg_phonebook);
		LinearLayout.LayoutParams layoutPhoneBookParams = new LinearLayout.LayoutParams(
				imageSize, imageSize);
		layoutPhoneBookParams.gravity = Gravity.CENTER_HORIZONTAL;
		linearPhoneBook.addView(phoneBookBitmap, layoutPhoneBookParams);

		// The message list becomes child 0 of scrollContent, which the tab listener later removes
		// with removeViewAt(0).
		messageList = new SlideCutListView(this.context);
		messageList.setRemoveListener(this);

		scrollContent.addView(messageList, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		messageList.setAdapter(messageAdapter);

		// Built and given its adapter now, but attached only when the PhoneBook tab is chosen.
		phoneList = new SlideCutListView(this.context);
		phoneList.setRemoveListener(this);

		LinearLayout.LayoutParams params_ = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		phoneList.setLayoutParams(params_);

		phoneList.setAdapter(phoneAdapter);

		int suspensionSize = ScreenInfo.scale(68 * screen.density);
		int suspensionRight = ScreenInfo.scale(14 * screen.density);
		int padding = screen.padding;

		// The floating button goes into the grandparent of scrollContent, a RelativeLayout, so it
		// sits outside scrollContent, aligned to that parent's bottom right corner.
		RelativeLayout size = (RelativeLayout) scrollContent.getParent()
				.getParent();

		suspendButton = new LinearLayout(this.context);
		suspendButton.setOrientation(LinearLayout.VERTICAL);
		suspendButton.setPadding(padding, padding, padding, padding);
		suspendButton.setBackgroundResource(R.drawable.homepage_suspension_button);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(suspensionSize, suspensionSize);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.rightMargin = suspensionRight;
		params.bottomMargin = padding;
		size.addView(suspendButton, params);

		ImageView imageV = new ImageView(this.context);
		imageV.setScaleType(ScaleType.CENTER_INSIDE);
		imageV.setImageResource(R.drawable.btn_message_newmessage);
		suspendButton.addView(imageV, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// Returning true consumes the long press, so no item click follows it.
		messageList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (watcher != null) {
					@SuppressWarnings("unused")
					HashMap<String, String> map = messages.get(position);
					String message = map.get("message");
				}
				return true;
			}
		});

		messageList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				final HashMap<String, String> map = messages.get(position);
				// Rows marked "true" go through openMessageDetail, which posts to the server
				// before showing the text. Other rows open in a dialog at once, with no request.
				if (map.get("message_status").equals("true")) {
					openMessageDetail(MessageLayout.this, position);
				} else {

					SmsDialog diaog = new SmsDialog(MessageLayout.this.context);

					diaog.setTitle(map.get("number"));
					diaog.setMessage(map.get("message"));
					diaog.setButtonClickListener(new DialogListener() {
						@Override
						public void onPositiveClick(BaseDialog dialog) {
						}

						@Override
						public void onNegativeClick(BaseDialog dialog) {
							if (watcher != null) {
								@SuppressWarnings("unused") String str = ((SmsDialog) dialog).getTitle();
							}
						}

						@Override
						public void onNeutralClick() {
						}
					});
					diaog.show();
				}
			}
		});

		suspendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (watcher != null) {
					if (currentTab == 0) {
						@SuppressWarnings("unused") MessageWatcher messageWatcher = watcher;
					} else if (currentTab == 1) {
						@SuppressWarnings("unused") MessageWatcher messageWatcher = watcher;
					}
				}
			}
		});

		muenGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each tab change removes whatever sits at index 0 of scrollContent and
						// appends the chosen list. It then reloads that tab's data from the
						// server, with its own loader.
						if (checkedId == 301) {
							currentTab = 0;
							scrollContent.removeViewAt(0);
							scrollContent.addView(messageList);
							initViews();
						} else if (checkedId == 302) {
							currentTab = 1;
							scrollContent.removeViewAt(0);
							scrollContent.addView(phoneList);
							loadPhoneContacts();
						}
					}

				});

		this.context.getString(R.string.please_wait);
		DialogHelper.startLoader(this.context);

		// Both loads run one after the other on one thread, and each posts its own stopLoader to
		// the UI thread when it finishes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadSmsBox(MessageLayout.this);
				loadPhoneBook(MessageLayout.this);
			}
		}).start();
	}

	public void setOnMessageWatcher(MessageWatcher watcher) {
		this.watcher = watcher;
	}

	/**
	 * Removes the row locally and refreshes the adapter right away, then sends the delete on a
	 * background thread.
	 */
	@Override
	public void onItemRemoved(int position) {
		if (currentTab == 0) {
			// The map is captured as final, so the thread can still read its sms_state and
			// messageid after the row has left messages.
			final HashMap<String, String> map = messages.get(position);
			messages.remove(map);
			messageAdapter.notifyDataSetChanged();

			this.context.getString(R.string.please_wait);
			DialogHelper.startLoader(this.context);

			new Thread(new Runnable() {
				@Override
				public void run() {

					String deleteUrl = null;
					if (MainActivity.getServerUrl().endsWith("/")) {
						deleteUrl = MainActivity.getServerUrl()
								+ "wxml/sms_del.xml";
					} else {
						deleteUrl = MainActivity.getServerUrl()
								+ "/wxml/sms_del.xml";
					}
					// The post names the box through href, set from sms_state, and the message
					// through no01, set from messageid.
					String postData = "href="
							+ map.get("sms_state")
							+ "&no01="
							+ map.get("messageid");
					HttpUtil.HttpResult result = HttpUtil.httpPost(deleteUrl, postData);
					boolean success = true;
					// HttpUtil reports a failed request as a non-zero statusCode. A successful
					// request whose body is a login page counts as lost authentication.
					if (result.statusCode != 0) {
						success = false;
						broadcastFetchFailed();
					} else {
						if (UiUtils.isLoginPage(result.body)) {
							success = false;
							broadcastAuthLost();
						}
					}
					// On success the whole SMS list is reloaded on this same thread, and
					// loadSmsBox stops the loader. On failure the loader is stopped here instead.
					if (success) {
						loadSmsBox(MessageLayout.this);
					} else {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogHelper.stopLoader();
							}
						});
					}
				}
			}).start();
		} else {
			final HashMap<String, String> map = phoneContacts.get(position);
			phoneContacts.remove(map);
			phoneAdapter.notifyDataSetChanged();

			this.context.getString(R.string.please_wait);
			DialogHelper.startLoader(this.context);

			new Thread(new Runnable() {

				@Override
				public void run() {
					String deletePonebookContact = null;
					if (MainActivity.getServerUrl().endsWith("/")) {
						deletePonebookContact = MainActivity.getServerUrl()
								+ "wxml/del_pb_contact.xml";
					} else {
						deletePonebookContact = MainActivity.getServerUrl()
								+ "/wxml/del_pb_contact.xml";
					}

					boolean deleted = false;
					try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// id
						params.add(new BasicNameValuePair("id0", map.get("id")));
						HttpPost httpRequest = UiUtils
								.createHttpPost(deletePonebookContact);
						httpRequest.setEntity(new UrlEncodedFormEntity(params,
								HTTP.UTF_8));
						HttpClient httpClient = UiUtils
								.createHttpClientWithTimeout(20000);
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						// A 200 reply that contains <del0> counts as a confirmed delete. A non-200
						// status and any exception are both broadcast as lost authentication, not
						// as a fetch failure.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							String content = EntityUtils.toString(httpResponse
									.getEntity());
							if (UiUtils.isLoginPage(content)) {
								broadcastAuthLost();
							}
							if (content.indexOf("<del0>") != -1) {
								deleted = true;

							} else {
								deleted = false;

							}
						} else {
							deleted = false;
							broadcastAuthLost();
						}
					} catch (Exception e) {
						deleted = false;
						e.printStackTrace();
						broadcastAuthLost();
					}
					// 结束对话框
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogHelper.stopLoader();
						}
					});
				}
			}).start();
		}
	}


	/**
	 * Reloads happen through initViews and loadPhoneContacts instead.
	 */
	@Override
	public void refresh() {

	}

	/**
	 * 加载联系人的记录
	 */
	public void loadPhoneContacts() {

		// Opens the loader on the calling UI thread; loadPhoneBook closes it from the worker
		// thread.
		this.context.getString(R.string.please_wait);
		DialogHelper.startLoader(this.context);

		new Thread(new Runnable() {
			@Override
			public void run() {
				loadPhoneBook(MessageLayout.this);
			}
		}).start();
	}

	/**
	 * 加载信息
	 */
	public void initViews() {
		// Same pattern as loadPhoneContacts: loadSmsBox closes the loader this opens.
		this.context.getString(R.string.please_wait);
		DialogHelper.startLoader(this.context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadSmsBox(MessageLayout.this);
			}
		}).start();
	}

	/**
	 * 加载信息
	 * 
	 * @param layout
	 *            当前对象
	 */
	private static void loadSmsBox(final MessageLayout layout) {
		String url = null;
		// Avoids a doubled slash when the server URL already ends with one. The same join appears
		// before every request in this class.
		if (MainActivity.getServerUrl().endsWith("/")) {
			url = MainActivity.getServerUrl() + "wxml/sms_box.xml";
		} else {
			url = MainActivity.getServerUrl() + "/wxml/sms_box.xml";
		}
		// The records are gathered in a list of this thread's own. The adapter's list is refilled
		// on the UI thread at the end, and only on success.
		final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// sucess stays true only if every page of both boxes came back and none of them was a
		// login page.
		boolean sucess = true;
		// Pages through two boxes, href 0 then href 1; the href value is also stored as
		// "sms_state" and later indexes messageIcons. Any failure on any page leaves through the
		// labelled break, so partial results are dropped and the shown list stays as it was.
		start: for (int href = 0; href < 2; ++href) {
			// 1001 marks that this box's page count is still unknown. The first page replaces it,
			// so the loop then runs only to the computed count.
			int lastPage = 1001;
			for (int page = 0; page < lastPage; ++page) {
				String postData = "href=" + href + "&page=" + page;
				HttpUtil.HttpResult result = HttpUtil.httpPost(url, postData);
				if (result.statusCode != 0) {
					sucess = false;
					layout.broadcastFetchFailed();
					break start;
				}
				String res = result.body;
				// count_per_page
				String s = res;
				int count_per_page = 0;
				while (true) {
					int index = s.indexOf("</sms_status>");
					if (index == -1)
						break;
					++count_per_page;
					// 13 is the length of "</sms_status>", so the next search starts just after
					// the tag.
					s = s.substring(index + 13);
				}
				String content = res;
				if (UiUtils.isLoginPage(content)) {
					sucess = false;
					layout.broadcastAuthLost();
					break start;
				}
				// sms_count is a comma-separated list. Field 1 is used as the total for box 0 and
				// field 2 as the total for box 1.
				String page_size = UiUtils.extractXmlTagValue(content,
						"sms_count");
				String[] strs = page_size.split(",");
				int pages = 0;
				if (href == 0) {
					pages = Integer.valueOf(strs[1]);
				} else if (href == 1) {
					pages = Integer.valueOf(strs[2]);
				}
				// Only the first page sets lastPage. With a total of 25 and 10 records on the
				// page, 25 % 10 is 5, so lastPage is 25 / 10 + 1 = 3 and pages 0 to 2 are fetched.
				// A total of 20 gives exactly 2, and a total no larger than the page size gives 1.
				if (lastPage == 1001) {
					if (pages > count_per_page) {
						if (pages % count_per_page > 0) {
							lastPage = pages / count_per_page + 1;
						} else {
							lastPage = pages / count_per_page;
						}
					} else {
						lastPage = 1;
					}
				}
				HashMap<String, String> map;
				// Reads at most 100 records per page. Each pass reads the tags from the front of
				// res, then cuts res past the first "</sms_status>", so the next pass reaches the
				// next record; an empty remainder ends the page.
				for (int index = 0; index < 100; ++index) {
					String number = UiUtils.extractXmlTagValue(res, "sms_src");
					String messageid = UiUtils.extractXmlTagValue(res,
							"sms_id");
					String message = UiUtils
							.extractXmlTagValue(res, "sms_body");
					String date = UiUtils.extractXmlTagValue(res, "sms_time");
					String status = UiUtils
							.extractXmlTagValue(res, "sms_status");

					map = null;

					// A record is skipped when its id is missing, or when its id or date is "-".
					if (messageid == null
							|| messageid.equals("-") || date.equals("-")) {
						map = null;
					} else {
						// The number and body carry a prefix up to the first comma, which is cut
						// off. With no comma, indexOf returns -1 and the whole string is kept.
						// The body's closing "]]>" of its CDATA wrapper is cut off too.
						number = number.substring(number.indexOf(",") + 1);
						message = message.replace("\r\n", "\n");
						message = message.substring(message.indexOf(",") + 1).replaceFirst("]]>$", "");
						int sms_status = Integer.valueOf(status);

						map = new HashMap<String, String>();
						map.put("number", number);
						map.put("messageid", messageid);
						map.put("message", message);
						map.put("date", date);

						// The box index is stored as sms_state, which later picks the row icon.
						map.put("sms_state", "" + href);
						// message_status "true" means the row shows the not-read marker and opens
						// through openMessageDetail. That is status 3 in box 0 and status 7 in box
						// 1; any other status gives "false".
						if (href == 0) {
							if (sms_status == 3) {
								map.put("message_status", "true");
							} else {
								map.put("message_status", "false");
							}
						} else if (href == 1) {
							if (sms_status == 7) {
								map.put("message_status", "true");
							} else {
								map.put("message_status", "false");
							}
						}
					}
					if (map != null) {
						list.add(map);
					}

					int i = res.indexOf("</sms_status>");
					if (i != -1) {
						res = res.substring(i + 13);
						if (res == null || res.length() == 0) {
							break;
						}
					}
				}
			}
			if (!sucess) {
				break start;
			}
		}
		// The list is sorted newest first only when the whole load succeeded; otherwise it is
		// thrown away.
		if (sucess) {
			DateComparator comparator = layout.new DateComparator();
			Collections.sort(list, comparator);
		}
		final boolean success = sucess;
		// 结束对话框
		((Activity) layout.context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (success) {
					layout.messages.clear();
					layout.messages.addAll(list);
					layout.messageAdapter.notifyDataSetChanged();
				}
				DialogHelper.stopLoader();
			}
		});
	}

	/**
	 * 加载所有联系人的信息
	 * 
	 * @param layout
	 *            当前页面
	 */
	private static void loadPhoneBook(final MessageLayout layout) {
		// success is set only after a reply containing <cnt> has been parsed. A 200 reply without
		// <cnt> leaves the list as it was and sends no fetch-failed broadcast.
		boolean success = false;
		String url = null;
		if (MainActivity.getServerUrl().endsWith("/")) {
			url = MainActivity.getServerUrl() + "mark_pb1.w.xml";
		} else {
			url = MainActivity.getServerUrl() + "/mark_pb1.w.xml";
		}
		// Filled on this thread; the adapter's list is refilled from it on the UI thread.
		final ArrayList<HashMap<String, String>> contacts = new ArrayList<HashMap<String, String>>();
		try {

			HttpGet request = UiUtils.createHttpGet(url);
			// A plain GET with an 8000 ms timeout. An exception is reported as a fetch failure,
			// the same as a non-200 status.
			HttpClient httpClient = UiUtils.createHttpClientWithTimeout(8000);
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String content = EntityUtils.toString(response.getEntity());
				HashMap<String, String> map;
				// A login page is reported, but parsing still goes on to the <cnt> check.
				if (UiUtils.isLoginPage(content)) {
					layout.broadcastAuthLost();
				}
				if (content.indexOf("<cnt>") != -1) {
					String count = UiUtils.extractXmlTagValue(content, "cnt");
					int cnt = Integer.valueOf(count);
					String id, gid, name, num, pri;
					// Runs at most cnt passes. Each pass cuts out the first span from <record> to
					// </record>, then drops content up to and past that </record>, whose length is
					// 9, so the next pass reaches the next record.
					for (int index = 0; index < cnt; ++index) {
						String record = content.substring(
								content.indexOf("<record>"),
								content.indexOf("</record>"));
						id = UiUtils.extractXmlTagValue(record, "id");
						gid = UiUtils.extractXmlTagValue(record, "gid");
						name = UiUtils.extractXmlTagValue(record, "name");
						num = UiUtils.extractXmlTagValue(record, "num");
						pri = UiUtils.extractXmlTagValue(record, "pri");
						map = null;
						// A record is skipped when its id is missing, or when both id and gid are
						// "-".
						if (id == null || (id.equals("-") && gid.equals("-"))) {
							map = null;
						} else {
							map = new HashMap<String, String>();
							map.put("id", id);
							map.put("gid", gid);
							map.put("name", name);
							map.put("num", num);
							map.put("pri", pri);
						}
						if (map != null) {
							contacts.add(map);
						}

						int i = content.indexOf("</record>");
						if (i != -1) {
							content = content.substring(i + 9);
							if (content == null || content.length() == 0) {
								break;
							}
						}
					}
					success = true;
				}
			} else { // not success
				layout.broadcastFetchFailed();
			}
		} catch (Exception e) {
			e.printStackTrace();
			layout.broadcastFetchFailed();
		}
		final boolean success_ = success;
		((Activity) layout.context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (success_) {
					layout.phoneContacts.clear();
					layout.phoneContacts.addAll(contacts);
					layout.phoneAdapter.notifyDataSetChanged();
				}
				DialogHelper.stopLoader();
			}
		});
	}

	// 打开SMS详细消息
	private static void openMessageDetail(final MessageLayout layout, final int position) {

		// Posts read_id, set to the row's messageid, to sms_show.xml. On success it clears the
		// row's not-read flag and shows the text in an SmsDialog; on failure it reports the error
		// and only closes the loader.
		layout.context.getString(R.string.please_wait);
		DialogHelper.startLoader(layout.context);

		new Thread(new Runnable() {
			@Override
			public void run() {

				// The position is resolved on the worker thread, against messages as it is when
				// the thread runs.
				final HashMap<String, String> map = layout.messages
						.get(position);
				// Starts with a leading slash and replaces the URL without it when the server URL
				// already ends in one.
				String url = MainActivity.getServerUrl()
						+ "/wxml/sms_show.xml";
				if (MainActivity.getServerUrl().endsWith("/")) {
					url = MainActivity.getServerUrl()
							+ "wxml/sms_show.xml";
				}
				boolean shouldfetch = true;
				String postData = "read_id=" + map.get("messageid");
				HttpUtil.HttpResult result = HttpUtil.httpPost(url, postData);
				// A successful read closes the loader after the dialog is shown; a failed one
				// is reported and closes it at once.
				if (result.statusCode != 0) {
					shouldfetch = false;
					layout.broadcastFetchFailed();
				} else {
					String res = result.body;
					if (UiUtils.isLoginPage(res)) {
						shouldfetch = false;
						layout.broadcastAuthLost();
					}
				}
				if (shouldfetch) {
					((Activity) layout.context).runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// The map is shared with messages, so changing it in place and calling
							// notifyDataSetChanged is enough to redraw the row without the marker.
							map.put("message_status", "false");
							layout.messageAdapter.notifyDataSetChanged();

							SmsDialog diaog = new SmsDialog(layout.context);

							diaog.setTitle(map.get("number"));
							diaog.setMessage(map.get("message"));
							diaog.setButtonClickListener(new DialogListener() {
								@Override
								public void onPositiveClick(BaseDialog dialog) {
								}

								@Override
								public void onNegativeClick(BaseDialog dialog) {
									if (layout.watcher != null) {
										@SuppressWarnings("unused") String str = ((SmsDialog) dialog).getTitle();
									}
								}

								@Override
								public void onNeutralClick() {
								}
							});
							diaog.show();
							DialogHelper.stopLoader();
						}
					});
				} else {
					((Activity) layout.context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogHelper.stopLoader();
						}
					});
				}

			}
		}).start();
	}

	/**
	 * 发送广播 广播类型 登录认证失效
	 */
	final void broadcastAuthLost() {
		// Sent through the view's context with only an action set, for a reply that is a login
		// page. Both delete paths also use it for failed contact deletes.
		Intent intent = new Intent();
		intent.setAction("com.sydalia.webserver.auth.lost");
		getContext().sendBroadcast(intent);
	}

	/**
	 * 发送广播 广播类型 数据获取失败
	 */
	final void broadcastFetchFailed() {
		// Used by the loaders and by the SMS delete when a request fails at the network or status
		// level.
		Intent intent = new Intent();
		intent.setAction("com.sydalia.fail.get.data");
		getContext().sendBroadcast(intent);
	}

	/**
	 * Expects "day-month-year time". It splits on the space, splits the date on '-', then joins
	 * year, month, day and time, so "a-b-c t" becomes "cbat". String order then follows year
	 * first, provided each field has a fixed width.
	 */
	private static String sortKeyFromDate(String date) {
		String parts[] = date.split(" ");
		String day[] = parts[0].split("-");
		return day[2] + day[1] + day[0] + parts[1];
	}

	/**
	 * Builds one message row: an icon on the left, then a column holding a line with the number,
	 * status icon and right-aligned date, the body below it, and a 1-pixel separator. showScore
	 * false makes the separator INVISIBLE, so its space is kept.
	 */
	private static View createMessageRow(Context context, boolean showScore) {
		ScreenInfo screen = ScreenInfo.get(context);

		int padding = screen.padding;
		int smallPadding = screen.smallPadding;
		LinearLayout linearLayout = new LinearLayout(context);

		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setPadding(0, smallPadding, 0, smallPadding);
		// Every row has a fixed height of 80 units times density, passed through ScreenInfo.scale.
		linearLayout
				.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT, ScreenInfo
								.scale(80 * screen.density)));

		ImageView icon = new ImageView(context);
		icon.setId(100);
		int iconSize = screen.iconSize;
		icon.setScaleType(ScaleType.FIT_XY);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				iconSize, iconSize);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.leftMargin = padding;
		linearLayout.addView(icon, layoutParams);

		LinearLayout rightLayout = new LinearLayout(context);
		rightLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams r = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT);
		r.leftMargin = smallPadding;
		r.rightMargin = padding;
		r.weight = 1f;
		linearLayout.addView(rightLayout, r);

		LinearLayout right = new LinearLayout(context);
		right.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rightLayout.addView(right, pp);

		TextView numberText = new TextView(context);
		numberText.setId(101);

		float textSize = 14;
		numberText.setTextSize(textSize);
		numberText.setTextColor(Color.BLACK);
		numberText.setGravity(Gravity.CENTER_VERTICAL);

		pp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		right.addView(numberText, pp);

		ImageView statusIcon = new ImageView(context);
		statusIcon.setId(102);
		int smallIconSize = screen.smallIconSize;
		statusIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

		layoutParams = new LinearLayout.LayoutParams(smallIconSize,
				smallIconSize);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.leftMargin = screen.smallMargin;
		right.addView(statusIcon, layoutParams);

		TextView desc = new TextView(context);
		desc.setId(103);
		desc.setTextSize(textSize);
		desc.setTextColor(0xFF999999);
		desc.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		// The date has zero width and weight 1, so it takes the rest of the line and its right
		// gravity pushes the text to the far end.
		pp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		pp.weight = 1f;
		right.addView(desc, pp);

		TextView body = new TextView(context);
		body.setId(104);
		body.setTextSize(textSize);
		body.setTextColor(0xFF999999);
		body.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		// The body has zero height and weight 1, so it fills the height left in the column after
		// the top line and the separator.
		pp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0);
		pp.weight = 1f;
		pp.topMargin = smallIconSize;
		rightLayout.addView(body, pp);

		View line = new View(context);
		line.setBackgroundColor(0xFF999999);

		pp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		pp.topMargin = smallIconSize;

		rightLayout.addView(line, pp);

		if (!showScore) {
			line.setVisibility(View.INVISIBLE);
		}
		return linearLayout;
	}

	private static RadioButton createTabButton(Context context, String str) {
		ScreenInfo screen = ScreenInfo.get(context);
		RadioButton button = new RadioButton(context);
		button.setTextSize(18);
		button.setTextColor(Color.WHITE);
		button.setText(str);
		button.setGravity(Gravity.CENTER_HORIZONTAL);
		// An empty ColorDrawable removes the radio circle, so each tab's look comes from the
		// radiobtn_sms background. The large top padding places the label below the icons laid
		// over the group.
		button.setButtonDrawable(new ColorDrawable());
		button.setBackgroundResource(R.drawable.radiobtn_sms);
		button.setPadding(0, ScreenInfo.scale(80.0f * screen.density), 0, 0);

		// Width 0 with weight 1 splits the group evenly between the two tabs.
		RadioGroup.LayoutParams rr = new RadioGroup.LayoutParams(0,
				RadioGroup.LayoutParams.MATCH_PARENT);
		rr.weight = 1f;
		button.setLayoutParams(rr);
		return button;
	}

	/**
	 * Builds one contact row whose name and number share the width 2 : 3, with a height from
	 * screen.itemHeight. PhoneAdapter reads these two views by child index, so their order
	 * matters.
	 */
	private ViewGroup getPhoneNumberItem() {
		ScreenInfo screen = ScreenInfo.get(context);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setPadding(screen.padding, screen.smallPadding,
				screen.padding, screen.smallPadding);

		linearLayout.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, screen.itemHeight));

		TextView name = new TextView(context);
		name.setTextSize(14);
		name.setTextColor(0xFF999999);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		param.weight = 2f;
		param.gravity = Gravity.CENTER_VERTICAL;
		linearLayout.addView(name, param);

		TextView number = new TextView(context);
		number.setTextSize(14);
		number.setTextColor(Color.BLACK);

		param = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		param.weight = 3f;
		param.leftMargin = screen.smallPadding;
		param.gravity = Gravity.CENTER_VERTICAL;
		linearLayout.addView(number, param);

		return linearLayout;
	}
}
