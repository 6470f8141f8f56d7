/*
 * Shows a list of text messages kept by the server, reached through MainActivity.getServerUrl. A
 * background poll thread reads the server's status page every three seconds, and when that page
 * signals a new message it fetches the message and shows it. refreshList rebuilds the list by
 * reading sms_box pages until the reported count is covered. Tapping a row marks it read, both on
 * screen and on the server, then opens showDetailDialog, whose delete and close callbacks send a
 * delete request and reload the list. Network calls run on new threads, view updates go back
 * through UiUtils.runOnUiThread3, and a login page in any reply sends the auth-lost broadcast.
 */
package style2;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.session.HttpUtil;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.OccupyView;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.theme.ThemeUtils;
import com.zennora.set.RouterConfig;
import com.zennora.set.Stoppable;

import java.util.ArrayList;

public class NotifactionLayout extends 
MTSCmnLayout_WithScroll implements Stoppable
{
	/**
	 * Started at the end of the constructor and ended by stopPolling through interrupt, which the
	 * loop checks at the top of each pass.
	 */
	public Thread pollThread;
	/**
	 * Shows how many items the last successful refresh loaded.
	 */
	TextView countLabel;
	/**
	 * refreshList replaces its items all at once on the UI thread, and the item click listener
	 * reads them by position.
	 */
	NotificationList notificationList;
	
	 /**
	  * Sends the delete for one item on a new thread and reports the result in a toast. ctx
	  * matters only when it is a NotifactionLayout: on success that layout's list is reloaded.
	  * Callers without an owning layout pass null, and then no reload follows.
	  */
	 public static void deleteNotification(final int index, final int page, final Context context, final Object ctx)
	 {
    	 String msg = context.getString(R.string.please_wait);
		 DialogHelper.startLoaderCancelled(context);
		 new Thread(new Runnable() {
				@Override
				public void run() {
					// The server URL may or may not end with a slash, so one is added only when it
					// is missing.
					String uri = MainActivity.getServerUrl();
					if(uri.endsWith("/"))
						uri += "sms_del.xml";
					else
						uri += "/sms_del.xml";
					
					String sidx=String.valueOf(index);;
					
					
					String strbuf = "";
					StringBuffer strbufx = new StringBuffer();
					HttpUtil.appendParam(strbufx, "href", "0");
					// The parameter name carries the index itself, so index 2 gives a parameter
					// named no2 with the value 2, followed by the page number.
					HttpUtil.appendUrlParam(strbufx, "no" + sidx, sidx);
					HttpUtil.appendUrlParam(strbufx, "page", String.valueOf(page));
					strbuf = strbufx.toString();
					HttpUtil.HttpResult result = HttpUtil.httpPost(uri, strbuf);
					
					// A statusCode of 0 counts as a completed transfer, and any other value takes
					// the generic failure path.
					if(result.statusCode == 0)
					{
						{
							String strRet = result.body;
							// The body counts as a delete reply only when all four markers appear.
							// Any other body is checked for a login page.
							if(strRet.indexOf("<set_box>") != -1 && strRet.indexOf("<no1>") != -1 
							   && strRet.indexOf("<no3>") != -1 &&strRet.indexOf("<del_done>") != -1)
							{
								NotifactionLayout ctx1 = null;
								if(ctx != null && ctx instanceof NotifactionLayout)
								{
									ctx1 = (NotifactionLayout)ctx;
								}
								// Success means the reply holds <noN>1 for the deleted index, as the
								// list's own delete reads it. With index 2, the body contains "<no2>1</no2".
								boolean done = strRet.indexOf("<no"+sidx+">1</no"+sidx) != -1;
								if(done) // done
								{
									// A final copy lets the UI-thread runnable capture the owner,
									// which may be null.
									final NotifactionLayout fctx = ctx1;
									
									UiUtils.runOnUiThread3(context,new Runnable() {
										
										@Override
										public void run() {
											Toast.makeText(context, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
											if(fctx != null)
												fctx.refreshList();
										}
									});
								}else
								{
									UiUtils.runOnUiThread3(context, new Runnable() {
										
										@Override
										public void run() {
											Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
										}
									});
								}
							} else
							{
								// A login page in place of the delete reply means the session was
								// lost, so the auth-lost broadcast is sent instead of a failure
								// message.
								if(UiUtils.isLoginPage(strRet)) {
									Intent i=new Intent();
									i.setAction("com.sydalia.webserver.auth.lost");
									context.sendBroadcast(i);
								} else
								HttpUtil.showGetDataFailure(context);
							}
						}
					}else
					{
						HttpUtil.showGetDataFailure(context);
					}
				}
			 }
			).start();
    	 
	 }
	    
	/**
	 * Holds the dialog last opened by showDetailDialog, so the next call can dismiss it first.
	 */
	static AlertDialog currentDialog;
	/**
	 * Builds a dialog with source and time in a grey header, then the body, then Delete and Close
	 * buttons. With a null onDelete, Delete asks for confirmation and calls deleteNotification
	 * with no owner. Otherwise Delete runs onDelete and closes the dialog. onDismiss runs on Close
	 * and on cancel, but not after Delete.
	 */
	public static void showDetailDialog(final Context context, final NotificationList.NotificationItem item, 
										final Runnable onDelete, final Runnable onDismiss)
	{
		// Closing the earlier dialog stops a second incoming message from stacking a second detail
		// dialog on top.
		if(currentDialog != null) {
			currentDialog.dismiss();
		}
		
		final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(true).create();
		currentDialog = dialog;
		
		int padding = UiUtils.dpToPx(context, 10);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		
		LinearLayout headLayout = new LinearLayout(context);
		layout.addView(headLayout);
		LinearLayout.LayoutParams params = UiUtils.applyMatchWidthWrapHeightParams(headLayout);
		params.setMargins(padding, padding, padding, padding);
		headLayout.setBackgroundColor(0xff666666);
		
		TextView label = new TextView(context);
		headLayout.addView(label);
		label.setTextSize(15);
		label.setTextColor(0xffffffff);
		label.setText(item.source);
		
		label = new TextView(context);
		headLayout.addView(label);
		label.setTextSize(15);
		label.setTextColor(0xffffffff);
		label.setText(item.time);
		UiUtils.applyMatchWidthWrapHeightParams(label);
		label.setGravity(Gravity.RIGHT);
		
		label = new TextView(context);
		
		layout.addView(label);
		label.setTextSize(15);
		label.setTextColor(0xff000000);
		label.setText(item.body);
		UiUtils.applyMatchWidthWrapHeightParams(label).setMargins(padding, 0, padding, padding);
		
		MyButton button = ThemeUtils.createButton(context);
		params = (LinearLayout.LayoutParams) UiUtils.applyMatchWidthWrapHeightParams(button);
		params.setMargins(padding, 0, padding, padding);
		button.setLayoutParams(params);
		button.setText("Delete");
		button.setTextSize(13);
		if(onDelete == null)
		{
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context)
					.setMessage(context.getString(R.string.confirm_delete))
					.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									deleteNotification(item.index, item.page, context, null);
								}
							}
					).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}
					)
					
					.create().show();
					// The detail dialog closes as soon as the confirmation dialog is shown, so a
					// choice of cancel there returns to the screen, not to the details.
					dialog.dismiss();
				}
			});
		} else
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDelete.run();
				dialog.dismiss();
			}
		});
		
		MyButton closeButton = ThemeUtils.createButton(context);
		UiUtils.applyMatchWidthWrapHeightParams(closeButton).setMargins(padding, 0, padding, padding);
		closeButton.setText("Close");
		closeButton.setTextSize(13);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(onDismiss != null)
					onDismiss.run();
			}
		});
		layout.addView(button);
		layout.addView(closeButton);
		
		dialog.setView(layout);
		// The cancel listener is attached only when there is a callback, so cancelling without one
		// just closes the dialog.
		if(onDismiss != null)
		{
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					onDismiss.run();
				}
			});
		}
		dialog.show();
	}
	
	/**
	 * Posts to sms_show.xml for page 0, entry 1 on the calling thread; the poll loop calls it from
	 * its background thread. The dialog appears only when src, body, time and id are all found,
	 * and any missing tag drops the message silently. With a NotifactionLayout owner, Delete calls
	 * deleteNotification with that owner and closing reloads its list. Without one, the dialog's
	 * own confirm-and-delete path is used.
	 */
	public static void loadNotification(final Context context, final Object ctx)
	{
		String url = MainActivity.getServerUrl();
		url += "sms_show.xml";
		final String data = "href=0&page=0&no=1";
		HttpUtil.HttpResult result = HttpUtil.httpPost(url, data);
		if(result.statusCode == 0)
		{
			String strbuf2 = result.body;
			String source = UiUtils.extractXmlTagValue(strbuf2, "src");
			if(source != null)
			{
				String body = UiUtils.extractXmlTagValue(strbuf2, "body");
				if(body != null)
				{
					String time = UiUtils.extractXmlTagValue(strbuf2, "time");
					if(time != null)
					{
						String id = UiUtils.extractXmlTagValue(strbuf2, "id");
						if(id != null)
						{
							// The item is set to page 0, index 1, the same slot the request named,
							// so a later delete targets that slot.
							final NotificationList.NotificationItem item2 = new NotificationList.NotificationItem();
							item2.page = 0;
							item2.index = 1;
							item2.body = body;
							item2.id = id;
							item2.source = source;
							item2.time = time;
							NotifactionLayout fctx = null;
							if(ctx != null && ctx instanceof NotifactionLayout)
							{
								fctx = (NotifactionLayout)ctx;
							}
							
							if(fctx != null)
							{
								final NotifactionLayout owner = fctx;
								
								UiUtils.runOnUiThread3(context, new Runnable() {
									
									@Override
									public void run() {
										showDetailDialog(context, item2, new Runnable() {
											
											@Override
											public void run() {
												deleteNotification(item2.index, item2.page, context, owner);
											}
										}, new Runnable() {
											
											@Override
											public void run() {
												owner.refreshList();
											}
										}
										);
									}
								});
								
							} else
								UiUtils.runOnUiThread3(context, new Runnable() {
								
								@Override
								public void run() {
									
									showDetailDialog(context, item2,null,null);
								}
							});
						}
					}
				}
			}
		}
	}
    
	@Override
	public void setActionBar(ActionBar actionBar)
    {

        actionBar.setTitle("NOTIFICATION");
    }
	/**
	 * Sets the interrupt flag. The loop ends at its next check, or at once if it is sleeping,
	 * because the catch sets the flag again.
	 */
	@Override
	public void stopPolling() {
		pollThread.interrupt();
	}
	/**
	 * Builds the count label, a 5 dp spacer and the list. It then starts the poll thread and the
	 * first refresh, so both run as soon as the layout exists.
	 */
	public NotifactionLayout(final Context context) {
		super(context);
		LinearLayout mainLayout = new LinearLayout(getContext());
		UiUtils.applyMatchWidthParams(mainLayout);
		addView(mainLayout);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		int margin = UiUtils.dpToPx(getContext(), 5);
		mainLayout.setPadding(margin, margin, margin, margin);
		
		countLabel = new TextView(getContext());
		countLabel.setTextColor(0xffffffff);
		countLabel.setBackgroundColor(0xff666666);
		UiUtils.applyMatchWidthParams(countLabel);
		mainLayout.addView(countLabel);
		
		mainLayout.addView(new OccupyView(getContext(), 1, UiUtils.dpToPx(getContext(), 5)));
		
		notificationList = new NotificationList(context);
		UiUtils.applyMatchParentParams(notificationList);
		mainLayout.addView(notificationList);
		notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The position indexes notificationList.items directly, which is the same list the
				// adapter's getCount and getView read.
				final NotificationList.NotificationItem item = notificationList.items.get(position);
				
				// Status "3" marks an unread message. It is switched to "1" locally so the row
				// redraws as read at once. The server is told by requesting that message's
				// sms_show entry with its page and index, and the reply is ignored.
				if(item.status.equals("3")) { 
					item.status = "1";
					notificationList.refresh();
					// fetch the message on the server in the background
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							String uri = MainActivity.getServerUrl();
							uri += "sms_show.xml";
							StringBuffer _strbuf = new StringBuffer();
							HttpUtil.appendParam(_strbuf, "href", "0");
							HttpUtil.appendUrlParam(_strbuf, "page", String.valueOf(item.page));
							HttpUtil.appendUrlParam(_strbuf, "no", String.valueOf(item.index));
							HttpUtil.httpPost(uri, _strbuf.toString());
						}
					}).start();
				}
				
				// Repeats deleteNotification's request inline, but folds the per-index check into
				// the marker test. On any failure that is not a login page, it shows
				// getting_data_failed and sends the failure broadcast instead of operation_failed.
				Runnable onDelete = new Runnable() {
					
					@Override
					public void run() {
						 new AlertDialog.Builder(getContext())
							 .setMessage(getContext().getString(R.string.confirm_delete))
							 .setPositiveButton(getContext().getString(R.string.confirm), new DialogInterface.OnClickListener() {
								
								 @Override
								 public void onClick(DialogInterface _dialog, int which) {
									 String msg = getContext().getString(R.string.please_wait);
									 DialogHelper.startLoaderCancelled(getContext());
									 new Thread(new Runnable() {
											@Override
											public void run() {
												String uri = MainActivity.getServerUrl();
												if(uri.endsWith("/"))
													uri += "sms_del.xml";
												else
													uri += "/sms_del.xml";
												
												String sidx=String.valueOf(item.index);;
												
												
												String strbuf = "";
												StringBuffer strbufx = new StringBuffer();
												HttpUtil.appendParam(strbufx, "href", "0");
												HttpUtil.appendUrlParam(strbufx, "no" + sidx, sidx);
												HttpUtil.appendUrlParam(strbufx, "page", String.valueOf(item.page));
												strbuf = strbufx.toString();
												HttpUtil.HttpResult result = HttpUtil.httpPost(uri, strbuf);
												if(result.statusCode == 0)
												{
													 String s = result.body;
													// The reply lists the deleted index as 1.
													boolean done = s.indexOf("<no"+sidx+">1</no"+sidx) != -1;
													if(s.indexOf("<set_box>") != -1 && s.indexOf("<no1>") != -1 
													   && s.indexOf("<no3>") != -1 &&s.indexOf("<del_done>") != -1 && done)
													{
															UiUtils.runOnUiThread3(getContext(),new Runnable() {
																
																@Override
																public void run() {
																	Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
																	refreshList();
																}
															});
													}else
														if(UiUtils.isLoginPage(s)) {
															Intent i=new Intent();
												            i.setAction("com.sydalia.webserver.auth.lost");
															getContext().sendBroadcast(i);
														} else
														{
																
																UiUtils.runOnUiThread3(getContext(),new Runnable() {
																	
																	@Override
																	public void run() {
																		Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
																		Intent i=new Intent();
															            i.setAction("com.sydalia.fail.get.data");
														    			getContext().sendBroadcast(i);
																	}
																});
																
														}
												}else
												{
													
													UiUtils.runOnUiThread3(getContext(),new Runnable() {
														
														@Override
														public void run() {
															Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
															Intent i=new Intent();
												            i.setAction("com.sydalia.fail.get.data");
											    			getContext().sendBroadcast(i);
														}
													});
												}
											}
										 }
										).start();
								 }
						    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}
						    	
							 )
							
							 .create().show();
					}
				};
				// Closing or cancelling the dialog reloads the list from the server.
				Runnable onDismiss = new Runnable() {
					
					@Override
					public void run() {
						 refreshList();
					}
				};
				
				showDetailDialog(getContext(), item, onDelete,onDismiss);
			}
			
		});
		
		// Each pass reads mts_st.xml and counts as good only if the body holds both sms_sig and
		// login. Any bad pass reports the problem and returns, which ends polling for this layout.
		// After that, only a new layout starts it again.
		pollThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				String uri = MainActivity.getServerUrl();
				uri += "mts_st.xml";
				while(!Thread.currentThread().isInterrupted())
				{
				    long start = SystemClock.uptimeMillis();
					boolean ok = false;
					HttpUtil.HttpResult result = HttpUtil.httpGet(uri);
					if(result.statusCode == 0) {
						String s = result.body;

	                    if(s.indexOf("<sms_sig>")!=-1 && s.indexOf("<login>")!=-1) {
	                        // valid response
	                        String loginStatus = UiUtils.extractXmlTagValue(s, "login");
	                        // An invalid login status stops polling only when the body is also a
	                        // login page. Otherwise the pass goes on to read sms_sig.
	                        if (!RouterConfig.isValidResponse(loginStatus)) {
	                            if(UiUtils.isLoginPage(s)) {
	                            	Intent i=new Intent();
						            i.setAction("com.sydalia.webserver.auth.lost");
						            getContext().sendBroadcast(i);
	                                return;
	                            }
	                        }

	                        String v = UiUtils.extractXmlTagValue(s, "sms_sig");
	                        if (v != null) {
	                            // sms_sig "3" signals a new message; this layout owns its dialog,
	                            // which refreshes the list when it closes.
	                            if(v.equals("3")) // new sms
	                            {
	                            	if(NotifactionLayout.this != null)
	                            	   loadNotification(getContext(),NotifactionLayout.this);
	                            }
	                        }
	                        ok = true;
	                    }

						if(!ok) {
							if(UiUtils.isLoginPage(s)) {
								Intent i=new Intent();
					            i.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(i);
							} else{
								UiUtils.runOnUiThread3(getContext(),new Runnable() {
								
									@Override
									public void run() {
										Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
										Intent i=new Intent();
							            i.setAction("com.sydalia.fail.get.data");
						    			getContext().sendBroadcast(i);
									}
								});
							}
							return;
						}
					} else {
						UiUtils.runOnUiThread3(getContext(),new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
								Intent i=new Intent();
					            i.setAction("com.sydalia.fail.get.data");
				    			getContext().sendBroadcast(i);
							}
						});
						return;
					}
					
					// The sleep stretches each pass to about 3000 ms. A pass whose request took
					// 1200 ms sleeps 1800 ms, and one that took over 3000 ms starts the next pass
					// at once.
					long duration = SystemClock.uptimeMillis() - start;
					if(duration <= 3000)
					try {
						Thread.sleep(3000 - duration);
					} catch (InterruptedException e) {
						// Setting the flag again makes the while condition see the interrupt, so
						// the loop ends instead of polling once more.
						Thread.currentThread().interrupt();
						e.printStackTrace();
					}
				}
				Log.d("!!!!!!!!", "");
			}
		});
		
		pollThread.start();
		// Any loader still shown is stopped just before refreshList starts its own.
		DialogHelper.stopLoader();
		refreshList();
	}
	@Override
	public void finalize() {
	}
	
	/**
	 * Starts a loader, then on a new thread posts sms_box.xml page by page from 0, parsing each
	 * page into a local list until the reported sms_count is covered. The finished list is copied
	 * into notificationList on the UI thread, the count label is updated and the loader is
	 * stopped. Each failure path reports the problem and returns.
	 */
	final void refreshList()
	{
        

		final Context context = getContext();
		{
		final String msg = getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(getContext());
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = MainActivity.getServerUrl();
				if(url.endsWith("/"))
					url += "sms_box.xml";
				else
					url += "/sms_box.xml";
				StringBuffer strbufx;
				HttpUtil.HttpResult result;
				// Starting at -1 means the increment at the top of the loop asks for page 0 first.
				int maxpage = -1;
				int mincount =  0;
				final ArrayList<NotificationList.NotificationItem> items = new ArrayList<NotificationList.NotificationItem>();
				for(;;){
					++maxpage;
					String strbuf = "";
					strbufx = new StringBuffer();
					HttpUtil.appendParam(strbufx, "href", "0");
					HttpUtil.appendUrlParam(strbufx, "page", String.valueOf(maxpage));
					strbuf = strbufx.toString();
					result = HttpUtil.httpPost(url, strbuf);
					if(result.statusCode == 0)
					{
						String s = result.body;
						if(s.indexOf("<sms_count>") != -1 && s.indexOf("<sms_src>") != -1 && s.indexOf("<sms_body>") != -1
						&& s.indexOf("<sms_time>") != -1 &&s.indexOf("<sms_time>") != -1 && s.indexOf("<sms_status>") != -1
						)
						{
							String cnt = UiUtils.extractXmlTagValue(s, "sms_count");
							mincount = 0;
							try {
								// A missing or non-numeric count leaves mincount at 0, so nothing
								// is parsed and the loop stops after the first page.
								mincount=Integer.valueOf(cnt);
							}catch(Exception e) {
								
							}
							 
							// A page is parsed only while fewer items are held than the count.
							if(items.size() < mincount)
							NotificationList.parseNotifications(items, s, maxpage);
							// Loading goes on only while items are short of the count and the
							// pages read so far, at 5 slots each, do not already reach it. With a
							// count of 12: after page 0, 5 < 12, so it continues. After page 1, 10
							// < 12, so it continues. After page 2, 15 is not below 12, so it stops
							// even if a page came back short.
							if(!(items.size() < mincount && maxpage * 5 + 5 < mincount)) {
								break;
							}
						}else {
							if(!UiUtils.isLoginPage(s)) {
								
								UiUtils.runOnUiThread3(getContext(),new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
										Intent i=new Intent();
							            i.setAction("com.sydalia.fail.get.data");
						    			NotifactionLayout.this.getContext().sendBroadcast(i);
									}
								});
							} else {
								Intent i=new Intent();
					            i.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(i);
							}
							return;
						}
					}else
					{
						UiUtils.runOnUiThread3(getContext(),new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
								Intent i=new Intent();
					            i.setAction("com.sydalia.fail.get.data");
				    			NotifactionLayout.this.getContext().sendBroadcast(i);
							}
						});
						return;
					}
				}
				
				

				// The list is replaced only after every page has loaded, so a failed refresh
				// leaves the earlier rows on screen.
				UiUtils.runOnUiThread3(getContext(),new Runnable() {
					
					@Override
					public void run() {
						notificationList.items.clear();
						for(int i = 0; i < items.size(); ++i) {
							notificationList.items.add(items.get(i));
						}
						notificationList.refresh();
						String str = String.valueOf(items.size());
						countLabel.setText(str + " notification(s)");
						DialogHelper.stopLoader();
					}
				});
			}
		}
		
		).start();
		}
	}
	
}
