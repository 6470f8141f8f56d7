/*
 * Lists text messages fetched through RouterClient from the sms_box, sms_show, sms_send and
 * sms_del endpoints. The constructor builds the views and calls initViews. initViews runs on a
 * worker thread: it pulls the inbox and then the outbox page by page into one ListResponse, sorts
 * it newest first with TimeComparator, and hands the items to SmsAdapter on the UI thread. Tapping
 * an item opens an SmsDialog, and some messages are first marked read; the dialog can resend a
 * message, and a confirmed delete removes one. Every network step runs off the UI thread and
 * reports back through runOnUiThread, and the click, delete and resend paths share
 * selectedPosition and the inherited actions result.
 */
package com.page.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pages.other.utils.BaseDialog;
import com.pages.other.utils.DialogListener;
import com.pages.other.utils.SmsDialog;
import com.widget.util.router.RequestParams;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import com.service.ListItem;
import com.service.ListResponse;
import com.service.StateRecord;
import com.widget.dialog.TouchDismissDialog;
import com.widget.dialog.WaitingDialog;
import com.widget.dialog.WarningDialog;
import com.widget.recyclerview.ItemRemoveRecyclerView;
import com.widget.recyclerview.OnItemActionListener;
import com.widget.recyclerview.SmsAdapter;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.Main.Reloadable;

import java.util.Collections;
import java.util.Comparator;

import n2018.util.Logger;

public class PageSms extends Page implements Reloadable{
	
	private ItemRemoveRecyclerView recyclerView;
	/**
	 * Holds the rows on screen; the click, delete and long-press handlers read items from it by
	 * position, not from box.
	 */
	SmsAdapter adapter;
	
	/**
	 * Null until setOnMessageWatcher is called; each use checks for null, so content clicks and
	 * long presses do nothing until a watcher is set.
	 */
	MessageWatcher messageWatcher = null;
	/**
	 * The delete confirmation built in onItemDelete, kept in a field so onDetachedFromWindow can
	 * dismiss it.
	 */
	private WarningDialog dialog;
	private ImageView newMessageButton;
	/**
	 * Shows the load-failed or empty-box text chosen by initViews, and is hidden when the list has
	 * items.
	 */
	TextView emptyNotice;
	/**
	 * Messages of both boxes merged into one response. It stays null until the first page parses,
	 * and each later page overwrites its counters.
	 */
	ListResponse box;
	
	/**
	 * Replaced on every item click and dismissed on detach.
	 */
	SmsDialog infoDialog = null;//短信详情
	
	String xmlTemplate = "<?xml version=\"1.0\" encoding=\"UTF-8\"?"
			+ "><root><set_box>"
			+ "1</set_box><sms_count>22,41,0,0</sms_count><net_mode>3"
			+ "</net_mode><sms_id>87</sms_id><sms_src>1,10086</sms_src><contact_name>0,张三</contact_name><sms_body"
			+ "><![CDATA[1,尊敬的客户，您已产生省内超套餐流量费用，按8元4G飞享日租卡规则，我司已为您提供1.5G省内流量，费用1.5元，享受512M省内通用流量同时赠送1G(1024M)"
			+ "省内闲时通用流量且当日24:00失效清零。以上信息可能存在延时，具体以详单为准。【中国移动】]]></sms_body><sms_time" + ">31-10-2017 18:45:38</sms_time><sms_status>1</sms_status><sms_id>-</sms_id>"+
			"<sms_src>0,</sms_src><contact_name>0,</contact_name><sms_body>0</sms_body><sms_time>-</sms_time><sms_status>0</sms_status><sms_id>-</sms_id>"+
			"<sms_src>0,</sms_src><contact_name>0,</contact_name><sms_body>0</sms_body><sms_time>-</sms_time><sms_status>0</sms_status>";

	/**
	 * Shared with the worker threads, which read the item at this position again after the click.
	 */
	int selectedPosition;//用户点击的位置
	/**
	 * Set by initViews: 0 when nothing could be loaded, 1 for an empty list, 2 when items are
	 * shown.
	 */
	int listState;//列表状态
	/**
	 * Reset to 0 at the start of each box, so the inbox and the outbox each get their own
	 * allowance of empty pages.
	 */
	int retryCount = 0;//空页计数，避免在获取数据时死循环
	@Override
	public final void refresh() {
		
	}

	@Override
	public EditText[] getEdts() {
		return null;
	}

	@Override
	public View[] getIgnore() {
		return null;
	}

	/**
	 * Closes both dialogs so neither stays on screen once the page leaves its window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (dialog != null) {
			dialog.dismiss();
		}
		if (infoDialog != null) {
			infoDialog.dismissDialog();
		}
	}

	/**
	 * Fixed at construction; when false, resend and content clicks show the no-server toast
	 * instead of acting.
	 */
	boolean online;
	/**
	 * Ends by calling initViews, so the first load starts as soon as the page is built.
	 */
	public PageSms(Context context, boolean isOnline) {
		super(context);
		this.online = isOnline;
		View inflate = LayoutInflater.from(context).inflate(R.layout.page_sms,
				this, false);
		// The inherited scroll area is hidden and bottomContainer is made to fill the page, so the
		// inflated list takes its place.
		scrollContent.setVisibility(GONE);
		bottomContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		bottomContainer.addView(inflate, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		emptyNotice = (TextView) inflate.findViewById(R.id.tvEmptyNotice);
		recyclerView = (ItemRemoveRecyclerView) 
				inflate.findViewById(R.id.id_item_remove_recyclerview);
		newMessageButton = (ImageView) inflate.findViewById(R.id.ivNewMessage);
		newMessageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (messageWatcher != null) {
					messageWatcher.getClass();
				}
			}
		});
		newMessageButton.setVisibility(GONE);
		emptyNotice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only state 0, a failed load, reloads on tap; an empty or filled list ignores the
				// tap.
				if (listState == 0) {
					initViews();
				}
			}
		});
		// 设置列表样式
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		adapter = new SmsAdapter(getContext());
		recyclerView.setAdapter(adapter);
		recyclerView.setOnItemClickListener(new OnItemActionListener() {
			@Override
			public void onItemClick(final int position) {
				// 点击短信
				if (box != null) {
					// This item is read on the UI thread; the worker threads below read the item
					// at selectedPosition again.
					final ListItem item = adapter.getItem(position);
					selectedPosition = position;
					// Only an item with id 0 and type 3 is first marked read on the server. Every
					// other item opens its dialog at once in the else branch.
					if (item.id == 0 && item.type == 3) {
						WaitingDialog.showWaiting(context).show();
						new Thread(new Runnable() {
							public void run() {
								// A fresh result object, so a success left by an earlier request
								// is not taken for this one.
								actions = new OpResult();
								// 设置短信已读
								final ListItem item = adapter.getItem(selectedPosition);
								// readIdParams receives item.status. The only success is a 200
								// reply that passes the auth check; a reply that fails the check
								// calls sendAuthLostBroadcast instead.
								RouterClient.requestPost("wxml/sms_show.xml", RequestParams.readIdParams(item.status), new ResponseCallback() {
								    public void onResponse(int responseCode, String responseBody) {
								        if (responseCode == 200) {
								            boolean authed = XmlResponseParser.isAuthResult(responseBody);
								            
								            if (!authed) {
								                sendAuthLostBroadcast();
								            } else {
								                actions.success = true;
								            }
								        }
									}
								});
								((Activity) context).runOnUiThread(new Runnable() {
								    public void run() {
								        // The dialog opens whether or not marking read worked.
								        // Only on success is the row's type set to 1 and the row
								        // redrawn.
								        if (!actions.success) {
								            showShortToast(context.getString(R.string.toast_fail_set_message_readed));
								        } else {
								        	adapter.getItem(selectedPosition).type = 1;
								        	adapter.notifyItemChanged(selectedPosition);
								        }
								        // The title is the description alone when value is empty.
								        // Otherwise it is value followed by the description in
								        // brackets: value "Home" with description "5550" gives
								        // "Home[5550]", and an empty description gives just
								        // "Home".
								        String suffix;
								        String title;
								        if (TextUtils.isEmpty(item.value)) {
								            title = item.description;
								        } else {
								            if (TextUtils.isEmpty(item.description)) {
								                suffix = "";
								            } else {
								                suffix = "[" + item.description + "]";
								            }
								            title = item.value + suffix;
								        }
										infoDialog = new SmsDialog(context);
										infoDialog.setTitle(title);
										infoDialog.setMessage(item.extra);
										// id 0 gets mode 0 and id 1 with type 7 gets mode 2, both
										// with a resend handler. Any other id 1 gets mode 1 with
										// only the content-click handler, and other ids get
										// neither a mode nor a listener.
										if (item.id == 0
												|| item.id == 1) {
											if (item.id == 0 ||
													(item.id == 1 && item.type == 7)) {
												if (item.id == 0) {
													infoDialog.setMode(0);
												} else {
													infoDialog.setMode(2);
												}
												infoDialog.setButtonClickListener(new DialogListener() {
													@Override
													public void onNeutralClick() {// 点击按键--重新发送
														// Resending needs online; otherwise only the
														// no-server toast is shown.
														if (online) {
															WaitingDialog.showWaiting(context).show();
															new Thread(new Runnable() {
																@Override
																public void run() {
																	actions = new OpResult();
																	// 重新发一次短信
																	final ListItem item = adapter
																			.getItem(selectedPosition);
																	// Filled from the submit result only when the send
																	// returns 200 and passes the auth check.
																	final StateRecord s = new StateRecord();
																	// Set before the send and cleared on the UI thread
																	// once the result has been handled.
																	CommonActivity.isShowing = true;
																	// The return value of requestPost is kept; a value
																	// of 5 makes the UI step send the fail-get-data
																	// broadcast instead of a toast.
																	final int requestCode = RouterClient
																			.requestPost(
																					"wxml/sms_send.xml",
																					RequestParams.smsParams(item.description, item.extra),
																					new ResponseCallback() {
																						@Override
																						public void onResponse(
																								int responseCode,
																								String responseBody) {
																							if (responseCode == 200) {
																							    boolean authed = XmlResponseParser.isAuthResult(responseBody);
																							    if (!authed) {
																							        sendAuthLostBroadcast();
																							    } else {
																							        actions.success = true;
																							        s.copyFrom(XmlResponseParser.parseSubmitResult(responseBody));
																							    }
																								
																							}
																						}
																					});
																	// The flag is read right after requestPost returns,
																	// so only a callback that has run by then counts. On
																	// success the message at selectedPosition is
																	// deleted, and deleteSms replaces actions with its
																	// own result.
																	if (actions.success) {
																		deleteSms();
																	}
																	((Activity) context).runOnUiThread(new Runnable() {
																		public void run() {
																			if (requestCode == 5) {
																		        sendFailGetDataBroadcast();
																			} else {
																		        // s.enabled picks the success toast. Otherwise a
																		        // text of "-4" gives the unknown-error toast and any
																		        // other text gives the send-fail toast.
																		        if (s.enabled) {
																		            showShortToast(context.getString(R.string.toast_sms_send_success));
																		        } else {
																		            if (s.text.equals("-4")) {
																		                showShortToast(context.getString(R.string.error_unknown));
																		            } else {
																		                showShortToast(context.getString(R.string.toast_sms_send_fail));
																		            }
																		        }
																		        // Whichever toast is shown, the row at
																		        // selectedPosition is removed and the item read at
																		        // the start of the thread is added back through
																		        // addItem.
																		        adapter.removeItem(selectedPosition);
																		        adapter.addItem(item);
																			}
																	        CommonActivity.isShowing = false;
																		}
																	});
																	((Activity) context).runOnUiThread(new Runnable() {
																		public void run() {
																			// Posted as a second runnable after the result
																			// runnable, so the waiting dialog closes only after
																			// the result handling has been queued.
																			WaitingDialog.dismissWaiting();
																		}
																	});
																}
															}).start();
														} else {
															showShortToast(context.getString(R.string.toast_no_server));
														}
													}
													@Override
													public void onPositiveClick(BaseDialog dialog) {
														
													}

													@Override
													public void onNegativeClick(BaseDialog dialog) {
														// Passes the dialog title to the watcher, which
														// needs online and a registered watcher.
														if (online) {
															if (messageWatcher != null) {
																messageWatcher
																		.onContentClick(((SmsDialog) dialog).getTitle());
															}
														} else {
															showShortToast(context.getString(R.string.toast_no_server));
														}
													}
												});
											} else {
												// Mode 1 has no resend; only the negative button
												// acts.
												infoDialog.setMode(1);
												infoDialog.setButtonClickListener(new DialogListener() {
													@Override
													public void onNeutralClick() {
														
													}
													@Override
													public void onPositiveClick(BaseDialog dialog) {
														
													}
													
													@Override
													public void onNegativeClick(BaseDialog dialog) {
														if (online) {
															if (messageWatcher != null) {
																messageWatcher
																		.onContentClick(((SmsDialog) dialog).getTitle());
															}
														} else {
															showShortToast(context.getString(R.string.toast_no_server));
														}
													}
												});
											}
										}
										// 弹出对话框
										infoDialog.show();
									}
								});
								((Activity) context).runOnUiThread(new Runnable() {
									public void run() {
										WaitingDialog.dismissWaiting();
									}
								});
							}
						}).start();
					} else {
				        // Items that need no read marking build the same title and dialog at once
				        // on the UI thread.
				        String suffix;
				        String title;
				        if (TextUtils.isEmpty(item.value)) {
				            title = item.description;
				        } else {
				            if (TextUtils.isEmpty(item.description)) {
				                suffix = "";
				            } else {
				                suffix = "[" + item.description + "]";
				            }
				            title = item.value + suffix;
				        }
						infoDialog = new SmsDialog(context);
						infoDialog.setTitle(title);
						infoDialog.setMessage(item.extra);
						if (item.id == 0
								|| item.id == 1) {
							if (item.id == 0 ||
									(item.id == 1 && item.type == 7)) {
								if (item.id == 0) {
									infoDialog.setMode(0);
								} else {
									infoDialog.setMode(2);
								}
								infoDialog.setButtonClickListener(new DialogListener() {
									@Override
									public void onNeutralClick() {// 点击按键--重新发送
										// The same resend flow as in the read-marking path: send,
										// delete the original on success, then toast and re-add
										// the row.
										if (online) {
											WaitingDialog.showWaiting(context).show();
											new Thread(new Runnable() {
												@Override
												public void run() {
													actions = new OpResult();
													// 重新发一次短信
													final ListItem item = adapter
															.getItem(selectedPosition);
													final StateRecord s = new StateRecord();
													CommonActivity.isShowing = true;
													// As above, a return value of 5 leads to the
													// fail-get-data broadcast.
													final int requestCode = RouterClient
															.requestPost(
																	"wxml/sms_send.xml",
																	RequestParams.smsParams(item.description, item.extra),
																	new ResponseCallback() {
																		@Override
																		public void onResponse(
																				int responseCode,
																				String responseBody) {
																			if (responseCode == 200) {
																				if (!XmlResponseParser
																						.isAuthResult(responseBody)) {
																					sendAuthLostBroadcast();
																				} else {
																					actions.success = true;
																			        s.copyFrom(XmlResponseParser.parseSubmitResult(responseBody));
																				}
																				
																			}
																		}
																	});
													// Read right after requestPost returns; a success
													// triggers deleteSms, which overwrites actions.
													if (actions.success) {
														deleteSms();
													}
													((Activity) context).runOnUiThread(new Runnable() {
														public void run() {
															if (requestCode == 5) {
														        sendFailGetDataBroadcast();
															} else {
														        if (s.enabled) {
														            showShortToast(context.getString(R.string.toast_sms_send_success));
														        } else {
														            if (s.text.equals("-4")) {
														                showShortToast(context.getString(R.string.error_unknown));
														            } else {
														                showShortToast(context.getString(R.string.toast_sms_send_fail));
														            }
														        }
														        // The row is moved through removeItem and addItem
														        // whether or not the send succeeded.
														        adapter.removeItem(selectedPosition);
														        adapter.addItem(item);
															}
													        CommonActivity.isShowing = false;
														}
													});
													((Activity) context).runOnUiThread(new Runnable() {
														public void run() {
															WaitingDialog.dismissWaiting();
														}
													});
												}
											}).start();
										} else {
											showShortToast(context.getString(R.string.toast_no_server));
										}
									}
									@Override
									public void onPositiveClick(BaseDialog dialog) {
										
									}

									@Override
									public void onNegativeClick(BaseDialog dialog) {
										// Like the other negative handlers, this one forwards the
										// title only when online and a watcher is set.
										if (online) {
											if (messageWatcher != null) {
												messageWatcher
														.onContentClick(((SmsDialog) dialog).getTitle());
											}
										} else {
											showShortToast(context.getString(R.string.toast_no_server));
										}
									}
								});
							} else {
								// Outbox-style items with any type other than 7 get no resend
								// option.
								infoDialog.setMode(1);
								infoDialog.setButtonClickListener(new DialogListener() {
									@Override
									public void onNeutralClick() {
										
									}
									@Override
									public void onPositiveClick(BaseDialog dialog) {
										
									}
									
									@Override
									public void onNegativeClick(BaseDialog dialog) {
										if (online) {
											if (messageWatcher != null) {
												messageWatcher
														.onContentClick(((SmsDialog) dialog).getTitle());
											}
										} else {
											showShortToast(context.getString(R.string.toast_no_server));
										}
									}
								});
							}
						}
						// 弹出对话框
						infoDialog.show();
					}
				}
			}

			@Override
			public void onItemDelete(final int position) {
				// 点击删除按钮
				selectedPosition = position;
				// The positive button is labelled cancel and only dismisses; the negative button,
				// labelled continue, performs the delete.
				dialog = new WarningDialog(context)
						.setMessage(context.getString(R.string.info_delete_message))
						.setPositiveText(
								context.getString(R.string.title_cancel))
						.setNegativeText(
								context.getString(R.string.title_continue))
						.setPositiveListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						})
						.setNegativeListener(new OnClickListener() {
							@Override
							public void onClick(View v) {// 继续删除
								WaitingDialog.showWaiting(context).show();
								new Thread(new Runnable() {
									@Override
									public void run() {
										// deleteSms runs on this worker thread. The row is removed
										// only when it reports success, and the empty notice
										// appears once the last row is gone.
										final boolean deleteSucceeded = deleteSms();
										((Activity) context)
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if (deleteSucceeded) {
															adapter.removeItem(selectedPosition);
															showShortToast(context.getString(R.string.toast_sms_delete_success));
															if (adapter.getItemCount() == 0) {
																emptyNotice.setVisibility(VISIBLE);
															}
														} else {
															showShortToast(context.getString(R.string.toast_sms_delete_fail));
														}
														WaitingDialog.dismissWaiting();
													}
												});
									}
								}).start();
							}
						}).setOutsideListener(new TouchDismissDialog.OutsideTouchListener() {
							// Touches outside the dialog trigger nothing here.
							@Override
							public void onOutsideTouched() {
							}
						});
				dialog.show();
			}

			@Override
			public void onItemLongPress(int position) {
				// 短信长按
				ListItem item = adapter.getItem(position);
				if (messageWatcher != null) {
					messageWatcher.onContentLongClick(item.extra);
				}
			}
		});
		initViews();
	}

	/**
	 * Only one watcher is held; a later call replaces the earlier one.
	 */
	public void setOnMessageWatcher(MessageWatcher watcher) {
		messageWatcher = watcher;
	}

	/**
	 * Orders items newest first by the time string in name. A time such as "31-10-2017 18:45:38"
	 * is joined into "20171031184538", and the two strings are compared as text. The name must
	 * contain a space followed by the time, or the split indexing throws.
	 */
	final class TimeComparator implements Comparator {
		/**
		 * Both times are split on spaces into date and clock. If the date does not give three
		 * parts on "-" or the clock three parts on ":", the raw string is compared instead, so
		 * "2017/10/31 18:45:38" stays as it is.
		 */
		@Override
		public int compare(Object lastObj, Object nextObj) {
			ListItem lastItem = (ListItem) lastObj;
			String lastTime = lastItem.name;
			String nextTime = ((ListItem) nextObj).name;

			String[] ltkey = nextTime.split(" ");
			String[] ltday = ltkey[0].split("-");
			String[] ltclock = ltkey[1].split(":");

			nextTime = ltday.length == 3 && ltclock.length == 3 ? TextUtils
					.concat(ltday[2], ltday[1], ltday[0], ltclock[0],
							ltclock[1], ltclock[2]).toString() : nextTime;

			ltkey = lastTime.split(" ");
			ltday = ltkey[0].split("-");
			ltclock = ltkey[1].split(":");

			lastTime = ltday.length == 3 && ltclock.length == 3 ? TextUtils
					.concat(ltday[2], ltday[1], ltday[0], ltclock[0],
							ltclock[1], ltclock[2]).toString() : lastTime;

			// Comparing next against last puts later times first: last "20171031184538" and next
			// "20171030090000" give a negative result, so last sorts ahead.
			return nextTime.compareTo(lastTime);
		}
	}

	/**
	 * Receives the dialog title from a negative dialog button and an item's extra text from a long
	 * press.
	 */
	public interface MessageWatcher {
		void onContentClick(String text);

		void onContentLongClick(String text);
	}

	/**
	 * Shows the waiting dialog, then loads and displays both boxes on a worker thread. It can be
	 * called again from the empty notice after a failed load.
	 */
	public final void initViews() {
		WaitingDialog.showWaiting(context).show();
		new Thread(new Runnable() {
			public void run() {
				// Only the items are cleared; box and its counters are kept, so the outbox
				// decision below uses the counters of the latest parsed page.
				if (box != null) {
					box.items.clear();
				}
				
				// 此处循环获取数据
				for (int boxType = 0; boxType < 2; boxType++) {// 依次获取收件箱与发件箱
					Logger.debug("boxType="+boxType);
					int times;// 获取数据页面次数
					// With box known, the inbox always gets one first request, and the outbox gets
					// one only when pageSize, its total, is non-zero. With box still null, either
					// box gets one. For example, pageSize 0 after the inbox gives times 0, so the
					// outbox is skipped.
					if (box != null) {
						if (boxType == 1) {
							if (box.pageSize != 0) {
								times = 1;
							} else {// 发件箱为空，不请求
								times = 0;
							}
						} else {
							times = 1;
						}
						
						Logger.debug("inbox="+box.pageIndex+",outbox="+box.pageSize);
					} else {
						times = 1;
					}
					retryCount = 0;// 当次获取数据，循环次数为0
					final int currentBoxType = boxType;
					// Items held before this box's first page, so this box's own count is
					// items.size() minus this value; it is 0 while box is null.
					final int heldAtBoxStart = (box != null) ? box.items.size() : 0;
					// 逐页获取数据
					for (int i = 0; i < times; ++i) {
						final int emptyBefore = retryCount;
						// -1 marks that box was null before this page, which exempts the first
						// parsed page from the no-growth check below.
						final int heldBefore = (box != null) ? box.items.size() : -1;
						// pageParams receives the box number and the page index i, counted from 0.
						RouterClient.requestPost("wxml/sms_box.xml",
								RequestParams.pageParams(boxType, i),
								new ResponseCallback() {
									@Override
									public void onResponse(int responseCode,
											String responseBody) {
										if (responseCode == 200) {
											if (!XmlResponseParser
													.isAuthResult(responseBody)) {
												sendAuthLostBroadcast();
											} else {
												if (box == null) {
													// The first parsed page becomes box itself, together
													// with its counters.
													box = XmlResponseParser.parseSmsList(currentBoxType,responseBody);
												} else {
													ListResponse tmp = XmlResponseParser
															.parseSmsList(currentBoxType,
																	responseBody);
													// An empty parsed page is counted here. The check
													// after the request then sees that retryCount has
													// moved and does not count it again.
													if (tmp.items.size() <= 0) {
														retryCount += 1;
													}
													box.merge(tmp);
													// 将第二次获取到的数据最后一条计数作为当前结论
													box.pageSize = tmp.pageSize;
													box.pageIndex = tmp.pageIndex;
													box.total = tmp.total;
													box.pageCount = tmp.pageCount;

												}

												// loaded becomes true as soon as any page has parsed
												// into box.
												if (box != null) {
													loaded = true;
												}
											}
										}
									}
								});
						
						// A null box means no page has parsed yet. loaded is cleared and only this
						// box's loop stops, so the outbox pass still makes its own single request.
						if (box == null) {
							loaded = false;
							break;
						}
						// A page that neither grew the list nor was counted in the callback, such
						// as a non-200 reply or a failed auth check, counts as empty here. For
						// example, with retryCount 0 and a failed request that leaves 20 items:
						// emptyBefore is 0, 20 <= 20, so retryCount becomes 1.
						if (heldBefore >= 0 && retryCount == emptyBefore
								&& box.items.size() <= heldBefore) {
							retryCount += 1;
						}
						Logger.debug("内部循环"+retryCount+"");
						// Each page that fails or adds no items adds one to retryCount, and the
						// count is reset for each box. After four empty pages the loop stops, so a
						// total that never matches the item count cannot keep it requesting
						// forever.
						if(retryCount>3){//空页超过3次，返回
							break;
						}
						// The inbox total is held in pageIndex and the outbox total in pageSize,
						// as the debug log above shows. While that total is larger than the items
						// of this box held so far, one more page is added to the loop. For example, a total of
						// 45 with 20 items gives another request.
						if (((boxType == 0) ? box.pageIndex : (boxType == 1) ? box.pageSize : 0) 
								> box.items.size() - heldAtBoxStart) {// 尚未取完，再取一页
							times++;
						}
					}
				}
				Logger.info("刷新->" + (box != null ? box.items.size() : 0));
				// Sorting needs loaded and at least two items; box.items is sorted in place before
				// it goes to the adapter.
				if (loaded && box != null && box.items.size() > 1) {
					final Comparator timeComparator = new TimeComparator();
					Collections.sort(box.items, timeComparator);
				}
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null box means no page parsed at all, so the failure text is shown and
						// tapping the notice will retry.
						if (box == null) {
							listState = 0;
							emptyNotice.setVisibility(VISIBLE);
							emptyNotice
									.setText(R.string.info_message_load_failed);
						} else {
							if (box.items.size() <= 0) {
								listState = 1;
								emptyNotice
										.setText(R.string.info_empty_message_box);
								emptyNotice.setVisibility(VISIBLE);
							} else {
								listState = 2;
								emptyNotice.setVisibility(GONE);
							}
							Logger.info("刷新列表数据");
							// The adapter is given box.items after listState and the notice have
							// been set.
							adapter.setItems(box.items);
							Logger.info("刷新列表完成");
						}
					}
				});
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Dismissed in its own runnable, after the list update has been queued.
						WaitingDialog.dismissWaiting();
					}
				});
			}
		}).start();
	}
	
	/**
	 * Set true when a page parses into box and false when a request ends with box still null; it
	 * gates the sort in initViews.
	 */
	boolean loaded;//是否为上一次加载到数据

	/**
	 * Deletes the message at selectedPosition through sms_del.xml, passing item.id and a
	 * one-element array holding item.status. It is called only from worker threads and returns
	 * true only for a 200 reply that passes the auth check and has been recorded by the time
	 * requestPost returns.
	 */
	final boolean deleteSms() {
		// Replaces the shared actions, so a result that the caller stored there earlier is
		// overwritten.
		actions = new OpResult();
		ListItem item = adapter.getItem(selectedPosition);
		RouterClient.requestPost("wxml/sms_del.xml",
				RequestParams.listParams(item.id, new int[] { item.status }),
				new ResponseCallback() {
					@Override
					public void onResponse(int responseCode, String responseBody) {
						if (responseCode == 200) {
							if (!XmlResponseParser.isAuthResult(responseBody)) {
								sendAuthLostBroadcast();
							} else {
								actions.success = true;
							}
						}
					}
				});
		return actions.success;
	}
}
