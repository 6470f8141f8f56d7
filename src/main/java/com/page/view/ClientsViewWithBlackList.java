/*
 * Shows the router's connected clients in a list refreshed by a background poll, and a second list
 * of blocked MAC addresses that a logged-in user can edit. A daemon thread started in the
 * constructor calls loadClients about every pollInterval milliseconds until refresh clears
 * polling. loadClients copies the router reply into a ClientsResponse, moves the own device to the
 * top, fits text sizes and hands the list to MacListAdapter on the UI thread. setLoginStatus
 * fetches the block list into status, the shared ClientStatus, and the actions in both adapters
 * edit status.listMacs before refreshFilterList posts the whole list, rolling back from filterMacs
 * if the post does not succeed. setMode switches which list is visible and reports the mode to the
 * listener.
 */
package com.page.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.service.ClientStatus;
import com.service.ClientsResponse;
import com.service.UserListItem;
import com.widget.util.TextSizeUtils;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.Reloadable;
import com.widget.dialog.WaitingDialog;
import com.widget.dialog.WarningDialog;
import com.widget.view.BLWImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import n2018.util.Logger;
import n2018.util.ScreenInfo;

public class ClientsViewWithBlackList extends Page implements Reloadable {

	/**
	 * Notified by setMode after each switch, with 1 when the client list is shown and 2 when the
	 * block list is shown.
	 */
	public interface OnLayoutChangedListener {
		void onModeChanged(int mode);
	}

	/**
	 * Target length of one poll cycle in milliseconds; the loop sleeps only the remainder, so a
	 * 500 ms load is followed by 1500 ms of sleep, and a load longer than 2000 ms starts the next
	 * one at once.
	 */
	private static long pollInterval = 2000;

	ListView userListView = null;
	MacListAdapter macListAdapter = null;
	/**
	 * Backing list of MacListAdapter, changed only inside the runnable that loadClients posts to
	 * the UI thread.
	 */
	ArrayList<UserListItem> userList = null;

	View filterLayout = null;
	BLWImageView deleteAllButton = null;
	ListView filterListView = null;
	FilterMacAdapter filterAdapter = null;
	/**
	 * Copy of status.listMacs shown by FilterMacAdapter; refreshFilterList treats it as the last
	 * confirmed list when a post fails.
	 */
	ArrayList<String> filterMacs = null;

	/**
	 * Block list read from the router, null until the request in setLoginStatus(true) succeeds;
	 * written on a background thread and read by the click handlers.
	 */
	ClientStatus status;
	private OnLayoutChangedListener layoutListener;

	WarningDialog warningDialog = null;

	Thread pollThread = null;

	/**
	 * Volatile because refresh writes it on one thread while the poll loop reads it on another.
	 */
	volatile boolean polling = false;
	/**
	 * Stays true until the first UI runnable from loadClients runs; gates the one-time detail size
	 * fit and closing the waiting dialog shown by the constructor.
	 */
	boolean firstLoad = true;
	boolean loggedIn = false;

	/**
	 * Sizes in sp that loadClients may lower and getView applies on each bind.
	 */
	float userNameTextSize = 16;
	float detailTextSize = 12;

	/**
	 * Compared with client MACs after hyphens are removed and letters upper-cased, so it only
	 * matches if the router reports it in that form.
	 */
	String selfMac;

	/**
	 * 1 shows the client list, 2 shows the block list.
	 */
	int mode;

	public ClientsViewWithBlackList(Context context) {
		super(context);

		this.setOrientation(VERTICAL);

		enabled = true;
		mode = 1;

		// Inflated without attaching, because it is added to scrollContent further down.
		View pageView = LayoutInflater.from(this.context).inflate(
				R.layout.page_users, this, false);

		userListView = (ListView) pageView.findViewById(R.id.lvUser);
		// A ColorDrawable with no color set draws nothing, so the 2-pixel divider acts as a blank
		// gap between rows.
		userListView.setDivider(new ColorDrawable());
		userListView.setDividerHeight(2);
		userList = new ArrayList<UserListItem>();
		macListAdapter = new MacListAdapter();
		userListView.setAdapter(macListAdapter);

		filterLayout = pageView.findViewById(R.id.layoutMac);
		deleteAllButton = (BLWImageView) pageView
				.findViewById(R.id.macDeleteAll);
		filterListView = (ListView) pageView.findViewById(R.id.lvFilterMac);
		filterListView.setDivider(new ColorDrawable());
		filterListView.setDividerHeight(2);
		filterMacs = new ArrayList<String>();
		filterAdapter = new FilterMacAdapter();
		filterListView.setAdapter(filterAdapter);

		// The page starts in mode 1, with the block list hidden.
		filterLayout.setVisibility(GONE);

		deleteAllButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 全部删除提示
				warningDialog = new WarningDialog(context);
				// The positive button is labeled cancel and only dismisses; the negative button,
				// labeled continue, carries out the action.
				warningDialog
				        .setMessage(context
				                .getString(R.string.info_filter_mac_delete_all))
				        .setPositiveText(
				                context.getString(R.string.title_cancel))
				        .setNegativeText(
				                context.getString(R.string.title_continue))
				        .setPositiveListener(new OnClickListener() {
					        @Override
					        public void onClick(View v) {
						        warningDialog.dismiss();
					        }

				        }).setNegativeListener(new OnClickListener() {

					        @Override
					        public void onClick(View v) {
						        // With no block list loaded yet there is nothing to clear.
						        if (status == null) {
							        warningDialog.dismiss();
							        return;
						        }
						        // After clearing, refreshFilterList sends ten empty slots; if the
						        // router rejects them, the list is restored from filterMacs.
						        status.listMacs.clear();
						        // 刷新路由器列表
						        refreshFilterList();

					        }
				        });
				warningDialog.show();
			}
		});

		scrollContent.addView(pageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		// This dialog stays up until the first runnable posted by loadClients dismisses it.
		WaitingDialog.showWaiting(context).show();

		pollThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// polling is checked once per cycle, so after refresh the thread finishes its
				// current load and sleep before it exits.
				while (polling) {
					long starttime = System.currentTimeMillis();

					loadClients();

					long costTime = System.currentTimeMillis() - starttime;
					if (costTime < pollInterval) {
						try {
							// An interrupt only cuts the sleep short; the loop keeps running while
							// polling is true.
							Thread.sleep(pollInterval - costTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		pollThread.setDaemon(true);
		// Set before start so that the loop's first check passes.
		polling = true;
		pollThread.start();

	}

	@Override
	public final void refresh() {
		// 停止轮询
		polling = false;
	}

	@Override
	public EditText[] getEdts() {
		return null;
	}

	@Override
	public View[] getIgnore() {
		return null;
	}

	public void setLoginStatus(boolean isLogin) {
		// Repeating the current state does nothing, so no second request is made.
		if(loggedIn == isLogin) {
			return;
		} 
		
		loggedIn = isLogin;
		if (loggedIn) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Cleared first so a failed request leaves status null and the UI runnable
					// hides the delete-all button.
					status = null;

					RouterClient.requestPath(
							"mark_set_mac.w.xml",
							new ResponseCallback() {

								@Override
								public void onResponse(int resultCode,
										String response) {
									if (200 == resultCode
											&& XmlResponseParser
													.isAuthResult(response)) {
										ClientStatus clientStatus = new ClientStatus();
										clientStatus.userCount = XmlResponseParser.stringToIntDefault(
												XmlResponseParser.getXmlMarkContent(response, "user_cnt"));
										clientStatus.mode = XmlResponseParser.stringToIntDefault(
												XmlResponseParser.getXmlMarkContent(response, "mode"));
										// MAC entries are parsed only when the reply's mode is 1;
										// any other mode gives an empty list.
										if (clientStatus.mode == 1) {
											List<String> macs = new ArrayList<String>();
											String tag = "mac_addr";
											String content = response;
											// 逐个读取 mac_addr 节点，跳过 "-"
											while (content.indexOf("<" + tag + ">") != -1) {
												String mac = XmlResponseParser.getXmlMarkContent(content, tag);
												if (!mac.equals("-")) {
													macs.add(mac);
												}
												int endIndex = content.indexOf("</" + tag + ">");
												content = content.substring(("</" + tag + ">").length() + endIndex);
											}
											clientStatus.listMacs = macs;
										} else {
											clientStatus.listMacs = new ArrayList<String>();
										}
										status = clientStatus;
									}
								}
							});

					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Runs after requestPath has returned and uses whatever status holds
							// at that point.
							filterMacs.clear();
							if (status != null) {
								filterMacs.addAll(status.listMacs);
							}
							filterAdapter.notifyDataSetChanged();

							// INVISIBLE keeps the button's space in the layout while hiding it
							// when there is nothing to delete.
							if (status == null || status.listMacs.size() <= 0) {
								deleteAllButton.setVisibility(INVISIBLE);
							} else {
								deleteAllButton.setVisibility(VISIBLE);
							}
						}
					});

				}
			});
			thread.setDaemon(true);
			thread.start();
		} else {
			// Logging out forces the view back to the client list.
			setMode(1);
		}
	}

	public final void toggleMode() {
		// Any mode other than 1 switches to 1.
		setMode(mode == 1 ? 2 : 1);
	}

	public final void setMode(int modeValue) {
		mode = modeValue;

		// Values other than 1 or 2 leave visibility unchanged but are still stored and reported.
		switch (mode) {
			case 1:
				Logger.info("隐藏黑名单，展示用户列表");
				userListView.setVisibility(VISIBLE);
				filterLayout.setVisibility(GONE);
				break;

			case 2:
				userListView.setVisibility(GONE);
				filterLayout.setVisibility(VISIBLE);
				break;
		}

		// 回调
		if (layoutListener != null)
			layoutListener.onModeChanged(mode);
	}

	/**
	 * Returns b when both strings measure the same width.
	 */
	private static String longerText(Paint paint, String a, String b) {
		float lengthA = paint.measureText(a);
		float lengthB = paint.measureText(b);
		return lengthA > lengthB ? a : b;
	}

	public final void loadClients() {

		final ClientsResponse response = new ClientsResponse();
		// The callback fills a final local object because an anonymous class cannot reassign a
		// local variable.
		RouterClient.requestPath("mark_home.w.xml",
				new ResponseCallback() {

					@Override
					public void onResponse(int resultCode, String content) {
						if (200 == resultCode) {

							final ClientsResponse responseData = XmlResponseParser
									.parseNetworkStatus(content);
							response.networkType = responseData.networkType;
							response.signal = responseData.signal;
							response.battery = responseData.battery;
							response.charging = responseData.charging;
							response.simStatus = responseData.simStatus;
							response.operator = responseData.operator;
							response.wifiStatus = responseData.wifiStatus;
							response.selfMac = responseData.selfMac;
							response.deviceName = responseData.deviceName;
							response.clients = new ArrayList<UserListItem>();
							response.clients.addAll(responseData.clients);

							selfMac = response.selfMac;

							int userCount = response.clients.size();
							if (userCount > 1) {

								// Moving a match to index 0 keeps later entries at their indexes,
								// so the scan skips none: [A,B,S,C] becomes [S,A,B,C] at i=2, and
								// i=3 still reaches C.
								for (int i = 0; i < userCount; i++) {
									UserListItem item = response.clients.get(i);

									// 将当前用户置顶
									if (item.mac
											.replace("-", "")
											.toUpperCase(Locale.ENGLISH)
											.equals(selfMac)) {
										response.clients.remove(item);
										response.clients.add(0, item);
									}
								}
							}

						}
					}
				});

		// Read right after requestPath returns. clients stays null unless a 200 callback has
		// already filled it, and then both the name-size fit and the list update are skipped. An
		// empty list, as the router answers after a logout, has no name to fit.
		List<UserListItem> items = response.clients;
		if (items != null && !items.isEmpty()) {
			ScreenInfo screen = ScreenInfo.get(context);

			Paint paint = new Paint();
			paint.setTextSize(TextSizeUtils.spToPx(context, userNameTextSize));
			// Every name is measured with three trailing spaces, and only the widest one decides
			// the fit.
			String longestText = items.get(0).name + "   ";
			for (int i = 1; i < items.size(); i++) {
				String nextText = items.get(i).name + "   ";
				longestText = longerText(paint, longestText, nextText);
			}

			float textLength = paint.measureText(longestText);
			// Available width in pixels: with width 1080, density 3 and padding 0 this is 1080 -
			// 120 = 960.
			float maxLength = screen.width - 40 * screen.density - screen.padding;
			if (textLength > maxLength) {
				// The fitted size is stored back in sp so the next getView calls draw names with
				// it.
				TextSizeUtils.fitTextSize(longestText, textLength, maxLength,
						new TextSizeUtils.TextFitCallback() {

							@Override
							public void onTextSizeFit(float textSize) {
								Logger.debug("size结果=" + TextSizeUtils.pxToSp(context, textSize));
								userNameTextSize = TextSizeUtils.pxToSp(context, textSize);
							}
						});
			}
		}

		if (firstLoad) {
			ScreenInfo screen = ScreenInfo.get(context);

			Paint paint = new Paint();
			paint.setTextSize(TextSizeUtils.spToPx(context, detailTextSize));
			// The widest possible IP and MAC strings are measured, so the fit is done once, on the
			// first load, against half the available width.
			String longestText = longerText(paint, "IP:255.255.255.255 ",
					"MAC:FF-FF-FF-FF-FF-FF ");

			float textLength = paint.measureText(longestText);
			float maxLength = (screen.width - 40 * screen.density - screen.padding) / 2;
			if (textLength > maxLength) {
				TextSizeUtils.fitTextSize(longestText, textLength, maxLength,
						new TextSizeUtils.TextFitCallback() {

							@Override
							public void onTextSizeFit(float textSize) {

								detailTextSize = TextSizeUtils.pxToSp(context,
										textSize);
							}
						});
			}
		}

		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Without a 200 reply clients stays null and the list keeps its previous rows.
				if (response.clients != null) {
					userList.clear();
					userList.addAll(response.clients);
					macListAdapter.notifyDataSetChanged();
				}

				if (firstLoad) {
					firstLoad = false;
					WaitingDialog.dismissWaiting();
				}
			}
		});
	}

	/**
	 * Sends status.listMacs as the router's whole block list; callers edit status.listMacs first,
	 * and status must be non-null because the thread reads it directly.
	 */
	private void refreshFilterList() {

		WaitingDialog.showWaiting(context).show();

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				// A fresh OpResult for each call, so a success flag from an earlier post is not
				// reused.
				actions = new OpResult();

				List<String> dataList = status.listMacs;

				int dataSize = dataList.size();
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("mode", String.valueOf(1));
				// The form always has mode=1 and exactly ten slots, mac0 to mac9: with two MACs,
				// mac0 and mac1 are filled and mac2 to mac9 are sent empty; entries past the tenth
				// are not sent, and empty or "-" entries go as "".
				for (int i = 0; i < 10; i++) {
					if (i < dataSize) {
						String mac = dataList.get(i);
						params.put("mac" + i, TextUtils.isEmpty(mac)
								|| mac.equals("-") ? "" : mac);
					} else {
						params.put("mac" + i, "");
					}
				}

				RouterClient.requestPost("wxml/set_mac.xml",
						params, new ResponseCallback() {

							@Override
							public void onResponse(int resultCode,
									String content) {
								if (200 == resultCode
										&& XmlResponseParser
												.isAuthResult(content)) {
									actions.success = true;
								}
							}

						});
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// success is read after requestPost has returned.
						if (actions.success) {
							if (status.listMacs.size() <= 0) {
								deleteAllButton.setVisibility(INVISIBLE);
							} else {
								deleteAllButton.setVisibility(VISIBLE);
							}

							filterMacs.clear();
							filterMacs.addAll(status.listMacs);
							filterAdapter.notifyDataSetChanged();

						} else {
							// On failure the edit is undone by copying back filterMacs, the list
							// last shown.
							status.listMacs.clear();
							status.listMacs.addAll(filterMacs);
						}
						// Closes the confirmation dialog whose continue button started the change.
						if (warningDialog != null) {
							warningDialog.dismiss();
						}

						WaitingDialog.dismissWaiting();
					}
				});
			}
		});
		thread.setDaemon(true);
		thread.start();

	}

	/**
	 * Binds one row per client; the btnX button adds that client's MAC to the block list.
	 */
	@SuppressLint("InflateParams")
	final class MacListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			UserViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_users_filter_mac, null);

				holder = new UserViewHolder();

				holder.numberView = (TextView) convertView
						.findViewById(R.id.tvNumber);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tvName);
				holder.ipView = (TextView) convertView.findViewById(R.id.tvIp);
				holder.macView = (TextView) convertView
						.findViewById(R.id.tvMac);
				holder.deleteView = convertView.findViewById(R.id.btnX);

				((View) holder.numberView.getParent())
						.setBackgroundResource(R.drawable.bg_userlist_item_title);

				// ivX serves as the delete icon in the block list, so it is hidden in client rows.
				convertView.findViewById(R.id.ivX).setVisibility(View.GONE);

				convertView.setTag(holder);
			} else {
				holder = (UserViewHolder) convertView.getTag();
			}

			final UserListItem data = userList.get(position);
			holder.numberView.setText(context
					.getString(R.string.title_user_no)
					+ "."
					+ (position + 1));

			String nameTag = "";
			// Marks the own device; a non-empty nameTag also hides its add button further down.
			if (!TextUtils.isEmpty(selfMac)
					&& data.mac.replace("-", "").toUpperCase(Locale.ENGLISH)
							.equals(selfMac)) {
				// 用户名标记
				nameTag = "[" + context.getString(R.string.title_self) + "]";
			}

			holder.nameView.setText(nameTag + data.name);

			holder.ipView.setText("IP:" + data.ip);
			holder.macView.setText("MAC:" + data.mac);

			// Sizes are read at every bind, so sizes fitted in loadClients take effect once the
			// list is notified.
			holder.nameView.setTextSize(userNameTextSize);
			holder.ipView.setTextSize(detailTextSize);
			holder.macView.setTextSize(detailTextSize);

			// The listener is set again on each bind so a recycled row acts on its current
			// position.
			holder.deleteView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					warningDialog = new WarningDialog(context);
					warningDialog
					        .setMessage(context
					                .getString(R.string.info_filter_mac_add))
					        .setPositiveText(
					                context.getString(R.string.title_cancel))
					        .setNegativeText(
					                context.getString(R.string.title_continue))
					        .setPositiveListener(new OnClickListener() {
						        @Override
						        public void onClick(View v) {
							        warningDialog.dismiss();
						        }

					        }).setNegativeListener(new OnClickListener() {

						        @Override
						        public void onClick(View v) {
							        if (status == null) {
								        warningDialog.dismiss();
								        return;
							        }
							        // At most ten MACs are kept, matching the ten slots
							        // refreshFilterList sends; at the limit the user is offered a
							        // switch to mode 2 instead.
							        if (status.listMacs.size() < 10) {
								        // 添加限制名单
								        status.listMacs.add(userList
								                .get(position).mac);

								        // 刷新路由器
								        refreshFilterList();

							        } else {
								        // 切换限制视图
								        warningDialog = new WarningDialog(
								                context)
								                .setMessage(
								                        context.getString(R.string.info_filter_mac_to_view))
								                .setPositiveText(
								                        context.getString(R.string.title_cancel))
								                .setNegativeText(
								                        context.getString(R.string.title_to_view))
								                .setPositiveListener(
								                        new OnClickListener() {
									                        @Override
									                        public void onClick(View v) {
										                        warningDialog
										                                .dismiss();
									                        }

								                        })
								                .setNegativeListener(
								                        new OnClickListener() {

									                        @Override
									                        public void onClick(View v) {
										                        setMode(2);
									                        }
								                        });

								        warningDialog.show();
							        }
						        }
					        });
					warningDialog.show();
				}
			});

			// The add button shows only when logged in and the row is not the own device.
			if (loggedIn && TextUtils.isEmpty(nameTag)) {
				holder.deleteView.setVisibility(View.VISIBLE);
			} else {
				holder.deleteView.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	}

	final class UserViewHolder {
		TextView numberView;
		TextView nameView;
		TextView ipView;
		TextView macView;
		View deleteView;
	}

	/**
	 * Uses the client row layout, hiding the name, IP and btnX and showing ivX as the delete
	 * button.
	 */
	@SuppressLint("InflateParams")
	final class FilterMacAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return filterMacs.size();
		}

		@Override
		public Object getItem(int position) {
			return filterMacs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			FilterMacHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_users_filter_mac, null);

				holder = new FilterMacHolder();

				holder.numberView = (TextView) convertView
						.findViewById(R.id.tvNumber);
				TextView name = (TextView) convertView
						.findViewById(R.id.tvName);
				name.setVisibility(View.GONE);
				convertView.findViewById(R.id.tvIp).setVisibility(View.GONE);
				convertView.findViewById(R.id.btnX).setVisibility(View.GONE);
				holder.macView = (TextView) convertView
						.findViewById(R.id.tvMac);
				holder.deleteButton = (BLWImageView) convertView
						.findViewById(R.id.ivX);

				((View) name.getParent())
						.setBackgroundResource(R.drawable.bg_filtermac_blacklist_item_value);
				((View) holder.numberView.getParent())
						.setBackgroundResource(R.drawable.bg_filtermac_blacklist_item_title);
				// Uses the tinted icon from getColorChangeDrawable, then sets the normal and
				// pressed colors on the button.
				holder.deleteButton.setImageDrawable(getColorChangeDrawable());
				
				holder.deleteButton.setColorById(R.color.user_filter_image);
				holder.deleteButton
				        .setColorPressedById(R.color.user_filter_image_pressed);

				convertView.setTag(holder);
			} else {
				holder = (FilterMacHolder) convertView.getTag();
			}

			final String macAddr = filterMacs.get(position);
			holder.numberView.setText(context
					.getString(R.string.title_user_no)
					+ "."
					+ (position + 1));
			holder.macView.setText(macAddr);

			holder.deleteButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 提示是否要删除
					warningDialog = new WarningDialog(context)
					        .setMessage(
					                context.getString(R.string.info_filter_mac_delete))
					        .setPositiveText(
					                context.getString(R.string.title_cancel))
					        .setNegativeText(
					                context.getString(R.string.title_continue))
					        .setPositiveListener(new OnClickListener() {
						        @Override
						        public void onClick(View v) {
							        warningDialog.dismiss();
						        }

					        }).setNegativeListener(new OnClickListener() {

						        // Removes by index from status.listMacs; indexes match because
						        // filterMacs is copied from it, or it from filterMacs, after each
						        // load, post or rollback.
						        @Override
						        public void onClick(View v) {
							        // 从限制名单删除
							        status.listMacs.remove(position);

							        // 刷新数据
							        refreshFilterList();
						        }
					        });

					warningDialog.show();
				}
			});

			return convertView;
		}

	}

	final class FilterMacHolder {
		TextView numberView;
		TextView macView;
		BLWImageView deleteButton;
	}

	/**
	 * Loads user_filter_add and tints it with user_filter_image using SRC_IN, which keeps the
	 * icon's alpha shape and replaces its colors.
	 */
	public final Drawable getColorChangeDrawable() {
		Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.user_filter_add, null);
		drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.user_filter_image),
		        PorterDuff.Mode.SRC_IN));
		return drawable;
	}

	/**
	 * Only one listener is kept; passing null stops the callbacks from setMode.
	 */
	public void setOnLayoutChangedListener(OnLayoutChangedListener listener) {
		layoutListener = listener;
	}
}
