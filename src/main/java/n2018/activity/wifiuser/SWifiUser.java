/*
 * Shows one Wi-Fi client's name, MAC and IP from a ClientStatus passed in the launching Intent,
 * and lets the user add that client to the router's black list or remove it with a switch. Each
 * switch change opens a ConfirmDialog, and confirming calls applyBlackAction, which builds the new
 * full black list in userList. syncBlackList then posts that list on a background thread and
 * applies the outcome on the UI thread. When login is needed, the flow detours through LoginHelper
 * or the SLogin screen, and onActivityResult resumes it. actionType and userList carry the pending
 * change between these steps, so each step reads the values set by the one before.
 */
package n2018.activity.wifiuser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ch.ielse.view.BLSwitchView;
import ch.ielse.view.SwitchView;

import com.service.ClientStatus;
import com.service.UserListItem;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import com.sydalia.cn.nubia.m3z.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import n2018.activity.SN2018BaseActivity;
import n2018.activity.login.LoginHelper;
import n2018.activity.login.SLogin;
import n2018.dialog.preset.ConfirmDialog;
import n2018.util.Logger;
import n2018.util.ScreenMetrics;

public class SWifiUser extends SN2018BaseActivity {

	/**
	 * Request codes for SLogin: the first is used when applyBlackAction cannot proceed, the second
	 * when the set_mac request needs authentication again; onActivityResult resumes the matching
	 * step.
	 */
	private static final int REQUEST_AUTO_LOGIN_4_ADD_BLACK = 0x01;
	private static final int REQUEST_AUTO_LOGIN_4_SYNC_BLACK_LIST = 0x02;
	
	/**
	 * Values stored in actionType; they decide which direction the switch is reverted in on
	 * failure and how a successful commit updates userStore.
	 */
	private static final int OP_ADD_BLACK = 0x00;
	private static final int OP_REMOVE_BLACK = 0x01;

	View backButton;
	ImageView avatarView;
	TextView nameView;
	TextView macView;
	TextView ipView;
	BLSwitchView switchView;

	/**
	 * Deserialized from the "wifi_users" extra; its blackUsers list is replaced in place after
	 * each successful commit and is the base for the next change.
	 */
	private ClientStatus userStore;
	private UserListItem currentUser;

	private boolean isSelf;
	private boolean isBlack;
	private boolean isGuest;
	/**
	 * Index into blackUsers, guestUsers or listUsers depending on the flags read in onCreate;
	 * after a successful addition it is reset to the new entry's black-list position.
	 */
	private int itemIndex;
	
	/**
	 * actionType and userList are written on the UI thread and read by the syncBlackList worker
	 * thread and its UI callbacks, so they must be set before syncBlackList starts.
	 */
	int actionType;
	String selectedUserName;
	List<UserListItem> userList;

	@Override
	public final View[] getTouchableViews() {
		return null;
	}

	@Override
	public final EditText[] getEditTexts() {
		return null;
	}

	@Override
	protected final void onHeatServiceConnected() {

	}

	@Override
	protected final void onServiceUnbound() {
		super.onServiceUnbound();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A successful login retries the whole change with the saved actionType; any other result
		// puts the switch back to its state before the change (off for an addition, on for a
		// removal) and reports the save as cancelled.
		if (requestCode == REQUEST_AUTO_LOGIN_4_ADD_BLACK) {
			if (resultCode == RESULT_OK) {
				applyBlackAction(actionType);
			} else {
				switch (actionType) {
				case OP_ADD_BLACK:
					switchView.a(false);
					break;
				case OP_REMOVE_BLACK:
					switchView.a(true);
					break;
				}
				
				showToastRes(R.string.title_save_data_cancel);
			}
		} else if (requestCode == REQUEST_AUTO_LOGIN_4_SYNC_BLACK_LIST) {
			if (resultCode == RESULT_OK) {
				syncBlackList();
			} else if (resultCode == RESULT_CANCELED) {
				switch (actionType) {
				case OP_ADD_BLACK:
					switchView.a(false);
					break;
				case OP_REMOVE_BLACK:
					switchView.a(true);
					break;
				}
				
				showToastRes(R.string.title_save_data_cancel);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hideTitleBar();

		addPage(R.layout.n2018_layout_wifi_user_infomation, false);
		View rootView = getPageView();

		// Views are reached by child position inside each group, so reordering children in the
		// layout breaks these casts.
		ViewGroup vgBlack = (ViewGroup) rootView.findViewById(R.id.vgBlack);
		ViewGroup vgBlackContainer = (ViewGroup) vgBlack.getChildAt(0);
		switchView = (BLSwitchView) vgBlackContainer.getChildAt(1);
		
		ViewGroup vgName = (ViewGroup) rootView.findViewById(R.id.vgName);
		avatarView = (ImageView) vgName.getChildAt(0);
		nameView = (TextView) vgName.getChildAt(1);
		View vContainer1 = (View) vgName.getParent();

		ViewGroup vgMac = (ViewGroup) rootView.findViewById(R.id.vgMac);
		macView = (TextView) vgMac.getChildAt(1);

		ViewGroup vgIp = (ViewGroup) rootView.findViewById(R.id.vgIp);
		ipView = (TextView) vgIp.getChildAt(1);
		
		backButton = (View) rootView.findViewById(R.id.btnBack);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishPage();
			}
		});
		
		switchView.setOnStateChangedListener(new SwitchView.a() {
			@Override
			public void a() {
				// The first dialog listener dismisses and calls setOpened(false); the second
				// commits an addition through applyBlackAction.
				final ConfirmDialog dialog = new ConfirmDialog(activity);
				dialog.setContent(R.string.dialog_title_add_to_black_list, R.string.dialog_message_add_to_black_list
						, R.string.dialog_left_button_add_to_black_list, R.string.dialog_right_button_add_to_black_list
							, new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						switchView.setOpened(false);
					}
				}, new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
						applyBlackAction(OP_ADD_BLACK);
					}
				});
				dialog.show();
			}

			@Override
			public void b() {
				// Mirror of the handler above: the first listener calls setOpened(true), and the
				// second commits a removal.
				final ConfirmDialog dialog = new ConfirmDialog(activity);
				dialog.setContent(R.string.dialog_title_remove_from_black_list, R.string.dialog_message_remove_from_black_list
						, R.string.dialog_left_button_from_black_list, R.string.dialog_right_button_from_black_list
							, new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						switchView.setOpened(true);
					}
				}, new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
						applyBlackAction(OP_REMOVE_BLACK);
					}
				});
				dialog.show();
			}
		});
		
		Logger.log("设置状态栏高度=" + ScreenMetrics.statusBarHeight);
		setPaddingScaled(vContainer1, -3, ScreenMetrics.statusBarHeight, -3, -3);

		Intent intent = getIntent();
		// isBlack is checked before isGuest and isSelf, so a black-listed entry always indexes
		// blackUsers, whatever the other flags say.
		userStore = (ClientStatus) intent.getSerializableExtra("wifi_users");
		isBlack = intent.getBooleanExtra("wifi_user_is_black", false);
		isSelf = intent.getBooleanExtra("wifi_user_is_self", false);
		isGuest = intent.getBooleanExtra("wifi_user_is_guest", false);
		itemIndex = intent.getIntExtra("item_index", 0);

		avatarView.setImageDrawable(getWifiLogoDrawable());

		if (isBlack) {
			// 黑名单
			View vContainer2 = (View) ((View) switchView.getParent()).getParent();
			goneAll(new View[] { vgIp });
			showAll(new View[] { vContainer2 });

			switchView.setOpened(true);

			UserListItem item = userStore.blackUsers.get(itemIndex);
			currentUser = item;

			nameView.setText(item.name);
			macView.setText(item.mac);
		} else {
			showAll(new View[] { vgIp });
			switchView.setOpened(false);
			if (isGuest) {
				currentUser = userStore.guestUsers.get(itemIndex);
			} else {
				View vContainer2 = (View) ((View) switchView.getParent()).getParent();
				currentUser = userStore.listUsers.get(itemIndex);
				
				if (isSelf) {
					goneAll(new View[] { vContainer2 });
					// This changes the name on the shared UserListItem inside userStore itself,
					// not on a copy; the switch row is hidden for this case.
					currentUser.name = getString(R.string.title_device_self) + currentUser.name;
				} else {
					showAll(new View[] { vContainer2 });
				}
			}
			
			nameView.setText(currentUser.name);
			macView.setText(currentUser.mac);
			ipView.setText(currentUser.ip);
		}
		
		bindHeatService();
	}

	@Override
	protected void onDestroy() {
		unbindHeatService(null);
		super.onDestroy();
	}

	/**
	 * When getWifiStatus returns 1, the new list is built and sent. Any other value runs
	 * tryAutoLogin: on success this method runs again with the same action, and on failure SLogin
	 * is opened for result.
	 */
	private void applyBlackAction(final int action) {
		actionType = action;
		int state = getWifiStatus();
		if (state == 1) {
			// The limit of 10 matches the slot count in syncBlackList. It is checked before
			// additions only.
			if (action == OP_REMOVE_BLACK || userStore.blackUsers.size() < 10) {
				userList = new ArrayList<UserListItem>();
				
				UserListItem item = null;
				switch (action) {
				case OP_ADD_BLACK:
					// Example: in mode 1 with 3 entries already black-listed, userList becomes
					// those 3 plus the new one (4 entries). In any other mode it holds only the
					// new entry, so the commit replaces the router list with that single entry.
					if (userStore.mode == 1) {
						userList.addAll(userStore.blackUsers);
					}
					
					item = new UserListItem();
					item.name = currentUser.name;
					item.mac = currentUser.mac;
					
					userList.add(item);
					Logger.log("item=" + item.toString());
					break;
				case OP_REMOVE_BLACK:
					// This works on a copy; userStore.blackUsers is updated only after the commit
					// succeeds. itemIndex here is the entry's position in the black list.
					userList.addAll(userStore.blackUsers);
					
					item = userList.remove(itemIndex);
					break;
				}
				
				if (item == null) {
					showToast("<<<<数据错误！>>>>");
					switchView.setOpened(false);
				} else {
					// Kept for the success toast, which is shown after the worker thread finishes.
					selectedUserName = item.name;
					syncBlackList();
				}
			} else {
				showLongToast(R.string.toast_wifi_user_black_full);
				switchView.setOpened(false);
			}
		} else {
			LoginHelper.tryAutoLogin(activity, new LoginHelper.LoginCallback() {
				@Override
				public void onLoginFailure() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							launchAutoInActivityForResult(SLogin.class, REQUEST_AUTO_LOGIN_4_ADD_BLACK);
						}
					});
				}

				@Override
				public void onLoginSuccess() {
					applyBlackAction(action);
				}
			});
		}
	}

	// 0: no response, 1: authentication required, 2: committed, 3: commit failed
	int resultCode = 0;
	/**
	 * Posts the whole black list in userList to the router on a daemon thread, then posts the UI
	 * outcome selected by resultCode back to the main thread.
	 */
	private void syncBlackList() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Reset on each attempt so a value left by an earlier request is not read as this
				// one's outcome.
				resultCode = 0;
				
				List<UserListItem> list = userList;
				int listSize = list.size();
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("mode", String.valueOf(1));

				UserListItem listItem = null;
				// Always fills exactly 10 name/mac slots; e.g. with 4 entries, name0..name3 and
				// mac0..mac3 carry data and slots 4 to 9 are sent as empty strings.
				for (int i = 0; i < 10; i++) {
					if (i < listSize) {
						listItem = list.get(i);
						params.put(String.format("name%d", i), listItem.name);
						params.put(String.format("mac%d", i), listItem.mac);
					} else {
						params.put(String.format("name%d", i), "");
						params.put(String.format("mac%d", i), "");
					}
				}

				// resultCode is read as soon as requestPost returns, so this relies on the
				// callback having run by then; if it has not, or the status is not 200, case 0
				// applies.
				RouterClient.requestPost("wxml/set_mac.xml", params, new ResponseCallback() {

					@Override
					public void onResponse(int statusCode, String responseText) {
						if (200 == statusCode) {
							boolean isAuthResult = XmlResponseParser.isAuthResult(responseText);
							if (!isAuthResult) {
								resultCode = 1;
								return ;
							}
							
							String result = XmlResponseParser.getXmlMarkContent(responseText, "commit");
							if (result == null ? false : result.equals("1")) {
								resultCode = 2;
							} else {
								resultCode = 3;
							}
						}
					}
				});
				
				switch (resultCode) {
					case 0:
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								showToast("网络出错");
								switch (actionType) {
								case OP_ADD_BLACK:
									switchView.setOpened(false);
									break;
								case OP_REMOVE_BLACK:
									switchView.setOpened(true);
									break;
								}
							}
						});
						break;
					case 1:
						// Re-authentication: success reruns syncBlackList with the same userList;
						// failure opens SLogin with the sync request code, handled in
						// onActivityResult.
						LoginHelper.autoLoginIfEnabled(activity, new LoginHelper.LoginCallback() {
							
							@Override
							public void onLoginFailure() {
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										launchAutoInActivityForResult(SLogin.class, REQUEST_AUTO_LOGIN_4_SYNC_BLACK_LIST);
									}
								});
							}
							
							@Override
							public void onLoginSuccess() {
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										syncBlackList();
									}
								});
							}
						});
						break;
					case 2:
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								switch (actionType) {
								case OP_ADD_BLACK:
									userStore.blackUsers.clear();
									userStore.blackUsers.addAll(userList);
									// The new entry was appended last, so its index is size minus
									// 1; e.g. 4 entries give 3, which lets a later removal on this
									// screen take the right entry.
									itemIndex = userList.size() - 1;
									switchView.a(true);
									showToast(activity.getString(R.string.toast_wifi_user_add_to_black_list_success, selectedUserName));
									break;
								case OP_REMOVE_BLACK:
									userStore.blackUsers.clear();
									userStore.blackUsers.addAll(userList);
									switchView.a(false);
									showToast(activity.getString(R.string.toast_wifi_user_remove_from_black_list_success, selectedUserName));
									break;
								}
							}
						});
						break;
					case 3:
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								switch (actionType) {
								case OP_ADD_BLACK:
									switchView.a(false);
									break;
								case OP_REMOVE_BLACK:
									switchView.a(true);
									break;
								}
								
								showToast(activity.getString(R.string.title_save_data_fail));
							}
						});
						break;
				}
			}
		});
		
		// As a daemon, the thread does not keep the process alive; results are applied through
		// runOnUiThread because it runs off the main thread.
		thread.setDaemon(true);
		thread.start();
	}
}
