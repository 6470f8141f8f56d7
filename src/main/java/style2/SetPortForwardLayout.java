/*
 * Port-forward settings screen. The constructor builds a client list, an enable checkbox, an
 * editable list of port-forward slots, an Apply button and a result list, then loads the device's
 * current settings on a worker thread. The list views share clientList and portForwardItems with
 * this class, so the loader fills those lists and calls refresh(). Clicking a client or a slot
 * opens a dialog that validates the input and replaces a slot in place. Apply validates every slot
 * and posts them back in the format for the current product mode. Network work runs on worker
 * threads, and every view change goes back through runOnUiThread.
 */
package style2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.session.HttpUtil;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.TitleContextHolder;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;
import com.zennora.set.UserInfo;
import com.zennora.set.UserListIpMAC;
import com.zennora.set.advance.PortFowardList;
import com.zennora.set.advance.PortfowardResultList;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SetPortForwardLayout extends MTSCmnLayout_WithScroll implements AdapterView.OnItemClickListener, Reloadable {
	
	/**
	 * Text size in sp. setTextSize and the label width measurement in showItemDialog both use it.
	 */
	int textSize = 15;
	/**
	 * The device's own MAC, read from <dev_mac> while loading. validateItem rejects any slot that
	 * uses it.
	 */
	String deviceMac;
	
	LinearLayout container;
	TextView hintView;
	CheckBox enableCheckBox;
	UserListIpMAC userList;
	PortfowardResultList resultList;
	PortFowardList portForwardList;
	/**
	 * Shared with portForwardList and resultList. Slots are replaced in place, never dropped, so
	 * positions stay stable, and the save code reads indexes 0–4 directly.
	 */
	ArrayList<PortFowardList.PortForwardEntry> portForwardItems = new ArrayList<PortFowardList.PortForwardEntry>();
	/**
	 * Shared with userList and refilled on the UI thread whenever settings load.
	 */
	ArrayList<UserInfo> clientList = new ArrayList<UserInfo>();
	
	public SetPortForwardLayout(Context context) {
		super(context);
		int mainVMargin = UiUtils.dpToPx(getContext(), 10);
		
		container  = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		UiUtils.applyMatchWidthParams(container);
		container.setPadding(mainVMargin, mainVMargin, mainVMargin, mainVMargin);
		this.addView(container);
		
		userList = new UserListIpMAC(getContext(), clientList);
		UiUtils.applyMatchWidthWrapHeightParams(userList);
		UiUtils.dpToPx(getContext(), 5);
		userList.setOnItemClickListener(this);
		container.addView(userList);
		
		enableCheckBox = new CheckBox(getContext());
		// Shows the slot list, the hint and, when wan_ip wasn't usable, the result list only while
		// forwarding is checked. The null check covers any change made before portForwardList
		// exists.
		enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (portForwardList == null)
					return;
				if (enableCheckBox.isChecked()) {
					portForwardList.setVisibility(LinearLayout.VISIBLE);
					hintView.setVisibility(LinearLayout.VISIBLE);
					// resultList.enabled is set while loading. It is true when wan_ip was missing,
					// "-1" or "-", and the result list is hidden in that case.
					if(resultList.enabled){
						resultList.setVisibility(LinearLayout.GONE);	
					}else{
						resultList.setVisibility(LinearLayout.VISIBLE);
					}					
				} else {
					portForwardList.setVisibility(LinearLayout.GONE);
					hintView.setVisibility(LinearLayout.GONE);	
					resultList.setVisibility(LinearLayout.GONE);
				}
			}
		});
		
		enableCheckBox.setText("Enable Port Forward");
		enableCheckBox.setTextSize(textSize);
		enableCheckBox.setTextColor(Color.BLACK);
		
		container.addView(enableCheckBox);
		
		TextView noteInfo = new TextView(getContext());
		noteInfo.setTextColor(Color.BLACK);
		noteInfo.setText("It allows remote computers(for example,computers on the Internet) to connect to a specific computer or service within a private local-area network.");
		noteInfo.setTextSize(13);
		container.addView(noteInfo);
		
		
		hintView = new TextView(getContext());
		hintView.setTextSize(13);
		hintView.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		hintView.setTextColor(Color.BLACK);
		hintView.setText("Click to edit items");
		container.addView(hintView);
		
		portForwardList = new PortFowardList(getContext(), portForwardItems);
		UiUtils.applyMatchWidthWrapHeightParams(portForwardList);
		int portForwardListMargin = UiUtils.dpToPx(getContext(), 5);
		Theme.applyThemeBorder(portForwardList);
		portForwardList.setPadding(portForwardListMargin, portForwardListMargin, portForwardListMargin, portForwardListMargin);
		portForwardList.setOnItemClickListener(this);
		container.addView(portForwardList);
		
		final LinearLayout buttonLayout = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeightParams(buttonLayout);
		buttonLayout.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, UiUtils.dpToPx(getContext(), 10));
		
		TextView buttonApply = Theme.createButton(getContext());
		buttonApply.setText(DeviceConfig.getString2(getContext(), R.string.apply));
		UiUtils.applyWrapParams(buttonApply);
		buttonLayout.setGravity(Gravity.RIGHT);
		buttonLayout.addView(buttonApply);
		container.addView(buttonLayout);
		
		buttonApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSettings();				
			}			
		});
		
		resultList = new PortfowardResultList(getContext(), portForwardItems);
		UiUtils.applyMatchWidthWrapHeightParams(resultList);
		int resultListMargin = UiUtils.dpToPx(getContext(), 5);
		Theme.applyThemeBorder(resultList);
		resultList.setPadding(resultListMargin, resultListMargin, resultListMargin, resultListMargin);		
		container.addView(resultList);
		
		// Any open loader is closed before a new one starts for the initial fetch.
		DialogHelper.stopLoader();
		getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(getContext());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String dataPath = null;
				// dataPath stays null when the device is in neither product mode.
				if(UiUtils.isProd6600Mode()){
					if (MainActivity.getServerUrl().endsWith("/"))
						dataPath = MainActivity.getServerUrl() + "mark_set_pf.xml";
					else
						dataPath = MainActivity.getServerUrl() + "/" + "mark_set_pf.xml";
				}else if(UiUtils.isLteMode()){
					if (MainActivity.getServerUrl().endsWith("/"))
						dataPath = MainActivity.getServerUrl() + "mark_set_pf.w.xml";
					else
						dataPath = MainActivity.getServerUrl() + "/" + "mark_set_pf.w.xml";
				}
				
				boolean emptyItem = false;
				HttpUtil.HttpResult result = HttpUtil.httpGet(dataPath);
				if (result.statusCode == 0) {
					String response = result.body;
					// All six tags must be present. If any one is missing the reply is treated as
					// empty, and the login-page check below then decides between auth-lost and a
					// data failure.
					if(response.indexOf("<dsc>") == -1 ||
							response.indexOf("<user_cnt>") == -1 ||
							response.indexOf("<user>") == -1	||
							response.indexOf("<pf_enable>") == -1 ||
							response.indexOf("<pf_list>") == -1 ||
							response.indexOf("<dev_mac>") == -1){
						emptyItem = true;
					}else{
						// Parsing happens on the worker thread. The shared lists are changed only
						// inside the UI runnable, because views draw from them.
						deviceMac = UiUtils.extractXmlValue(response, "<dev_mac>", "</dev_mac>");
						final String PF_ENABLE = UiUtils.extractXmlValue(response, "<pf_enable>", "</pf_enable>");
						final ArrayList<UserInfo> userEntries = UserInfo.parseUsers(response);

						// The holder carries the whole reply, so the tag helpers below can work
						// through it.
						final TitleContextHolder holder = new TitleContextHolder();
						holder.title = response;		
						
						((Activity) getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									clientList.clear();
									for (int index = 0; index < userEntries.size(); index++)
										clientList.add(userEntries.get(index));
									userList.refresh();
	
									String pf_enable = PF_ENABLE;
	
									portForwardItems.clear();
									// <pf_list> blocks are read through the holder until the
									// helper returns null. The size check comes after parsing, so
									// a sixth block is parsed and then ends the loop, and at most
									// five entries are kept.
									while (true) {
										String portForwardItemStr = UiUtils.extractBetweenTags(holder, "<pf_list>", "</pf_list>");
										if (portForwardItemStr == null)
											break;
										PortFowardList.PortForwardEntry entry = PortFowardList.PortForwardEntry.parse(portForwardItemStr);
										if (portForwardItems.size() >= 5)
											break;
										portForwardItems.add(entry);
									}
	
									portForwardList.refresh();
									
									String wan_ip = UiUtils.extractTagFromBuffer(holder, "wan_ip");
									boolean enabled = false;
									
									// A missing wan_ip, "-1" or "-" counts as no usable address,
									// so the result list stays hidden. For example, wan_ip "-"
									// gives enabled = true and the list is GONE.
									if (wan_ip == null) {
										wan_ip = "";
										enabled = true;
									} else {
										if(wan_ip.equals("-1") || wan_ip.equals("-"))
											enabled = true;
										else
											enabled = false;
									}
									
									resultList.enabled = enabled;	
									resultList.address = wan_ip;									
									resultList.applyFilter();
	
									// setChecked fires the listener only when the state changes,
									// so visibility is also set here for a box that already had
									// the loaded state. Any pf_enable other than "1" unchecks it.
									if(pf_enable.equals("1")){
										enableCheckBox.setChecked(true);
										portForwardList.setVisibility(LinearLayout.VISIBLE);
										hintView.setVisibility(LinearLayout.VISIBLE);
										if(resultList.enabled){
											resultList.setVisibility(LinearLayout.GONE);
										}else{
											resultList.setVisibility(LinearLayout.VISIBLE);
										}
									}else{
										enableCheckBox.setChecked(false);
										portForwardList.setVisibility(LinearLayout.GONE);
										hintView.setVisibility(LinearLayout.GONE);
										resultList.setVisibility(LinearLayout.GONE);		
									}
								}
							}
						);
	
						emptyItem = false;
					}

					if (emptyItem) {
						// A login page broadcasts auth.lost and returns before the pause and the
						// loader stop below.
						if (UiUtils.isLoginPage(response)) {
							
							Intent intent = new Intent();
	 			            intent.setAction("com.sydalia.webserver.auth.lost");
	 			            getContext().sendBroadcast(intent);
	 			            
							return;
						} else {
							((Activity) getContext()).runOnUiThread(new Runnable() {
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
					// Runnables queued with runOnUiThread run in order, so the loader is stopped
					// only after the list fill queued earlier has run.
					try { Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
					((Activity) getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogHelper.stopLoader();
						}
					});
				} else {
					((Activity) getContext()).runOnUiThread(new Runnable() {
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
	
	@Override
	public void setActionBar(ActionBar actionBar) {
		actionBar.setTitle("Port Forward");
	}
	
	/**
	 * Returns true when a slot may be kept. Otherwise it shows a toast for the first rule that
	 * fails, in this order: MAC format, the device's own MAC, the reserved WAN ports, duplicate
	 * local port, duplicate WAN port, then numeric range.
	 */
	private boolean validateItem(
			final String devName,
			final String devMac,
			final String devLocalPort,
			final String devWanPort,
			final int itemIndex) {
		
		// A slot with all four fields "-" is an empty slot and passes with no further checks.
		if (devName.equals("-") && devMac.equals("-") &&
				devLocalPort.equals("-") && devWanPort.equals("-"))
			return true;

		try {
			if (!UiUtils.isValidMacAddress(devMac)) {
				Toast.makeText(getContext(), "Please Input Valid MAC Address!", Toast.LENGTH_SHORT).show();
				return false;
			}
			
			if(UiUtils.isSameMacAddress(devMac, deviceMac)){
				Toast.makeText(getContext(), "MAC Reserved for WiFi Disk!", Toast.LENGTH_SHORT).show();
				return false;
			}
			
			// WAN ports "61726" and "80" are refused with the message shown. This is a plain
			// string comparison, so "080" would not match.
			if(devWanPort.equals("61726") || devWanPort.equals("80")){
				Toast.makeText(getContext(), "WAN Port reserved for WiFi Disk!", Toast.LENGTH_SHORT).show();
				return false;			
			}
			// true while no other entry for this MAC uses the same port
			boolean bLocalPortDupe = true;
			// The slot being edited is skipped, so saving it again unchanged passes. Two slots
			// clash only when they share both the MAC and the local port: MAC X with 8080 in slot
			// 1 blocks MAC X with 8080 in slot 3, but another MAC with 8080 passes.
			for (int index = 0; index < portForwardItems.size(); index++) {
				if (itemIndex == index)
					continue;
				PortFowardList.PortForwardEntry entry = portForwardItems.get(index);
				if (UiUtils.isSameMacAddress(devMac, entry.macAddress) &&
						devLocalPort.equals(entry.localPort)) {
					bLocalPortDupe = false;
					break;
				}
			}
			if (!bLocalPortDupe) {
				Toast.makeText(getContext(), "Local Port duplicate!", Toast.LENGTH_SHORT).show();
				return false;
			}

			// Same test for the WAN port. As above, the flag stays true while no other slot for
			// this MAC uses the port.
			boolean bWanPortDupe = true;
			for (int index = 0; index < portForwardItems.size(); index++) {
				if (itemIndex == index)
					continue;
				PortFowardList.PortForwardEntry entry = portForwardItems.get(index);
				if (UiUtils.isSameMacAddress(devMac, entry.macAddress) &&
						devWanPort.equals(entry.wanPort)) {
					bWanPortDupe = false;
					break;
				}
			}
			if (!bWanPortDupe) {
				Toast.makeText(getContext(), "WAN Port duplicate!", Toast.LENGTH_SHORT).show();
				return false;
			}
			
			// Parsing comes after the duplicate checks. An empty or non-numeric port throws
			// NumberFormatException, which the catch below turns into "Please Input Valid Port!".
			int devLocalPortInt = Integer.valueOf(devLocalPort);
			int devWanPortInt = Integer.valueOf(devWanPort);
			// Only the upper limit is checked. For example, "70000" is rejected, while the dialog
			// fields allow at most five digits.
			if(devLocalPortInt > 65535){
				Toast.makeText(getContext(), "Port number can't be greater than 65535.", Toast.LENGTH_SHORT).show();
				return false;			
			}
			if(devWanPortInt > 65535){
				Toast.makeText(getContext(), "Port number can't be greater than 65535.", Toast.LENGTH_SHORT).show();
				return false;			
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getContext(), "Please Input Valid Port!", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Opens the edit dialog for slot index. Mode 1 pre-fills it from the existing slot; any other
	 * mode starts blank except for the MAC passed in. Stored "-" values are shown as empty fields.
	 */
	void showItemDialog(int mode, int index, String mac) {
		int mainHMargin = UiUtils.dpToPx(getContext(), 5);

		Paint paint = new Paint();
		paint.setTextSize(UiUtils.spToPx(getContext(), textSize));
		// The widest label text is measured at textSize, and that width is given to all four
		// labels so the input fields line up.
		int labelWidth = (int) paint.measureText("Config Name:  ");

		LinearLayout layoutDialog = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeightParams(layoutDialog);
		layoutDialog.setOrientation(LinearLayout.VERTICAL);
		
		String name;
		String macAddress;
		String localPort;
		String wanPort;
		
		if (mode == 1) {
			PortFowardList.PortForwardEntry entry = portForwardItems.get(index);
			name = entry.name;
			macAddress = entry.macAddress;
			localPort = entry.localPort;
			wanPort = entry.wanPort;
		} else {
			new PortFowardList.PortForwardEntry();
			name = "";
			macAddress = mac;
			localPort = "";
			wanPort = "";
		}
		
		if(name.equals("-"))
			name = "";
		if(macAddress.equals("-"))
			macAddress = "";
		if(localPort.equals("-"))
			localPort = "";
		if(wanPort.equals("-"))
			wanPort = "";
		
		LinearLayout layoutNR = new LinearLayout(getContext());
		LinearLayout.LayoutParams layoutParamsNR = UiUtils.applyMatchWidthWrapHeightParams(layoutNR);
		layoutParamsNR.setMargins(mainHMargin, mainHMargin, mainHMargin, mainHMargin);
		layoutDialog.addView(layoutNR);
		
		TextView textViewNR = new TextView(getContext());
		textViewNR.setText("Config Name");
		textViewNR.setTextSize(textSize);
		UiUtils.applyFixedWidthParams(textViewNR, labelWidth);
		layoutNR.addView(textViewNR);

		final EditText editNR = new EditText(getContext());
		// Input limits: name 32 characters, MAC 17 (six hex pairs plus five separators), and ports
		// 5 digits each.
		UiUtils.setMaxLength(editNR, 32);
		editNR.setTextSize(textSize);
		editNR.setSingleLine();
		editNR.setText(name);
		editNR.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		UiUtils.applyMatchWidthWrapHeightParams(editNR);
		layoutNR.addView(editNR);

		LinearLayout layoutMA = new LinearLayout(getContext());
		LinearLayout.LayoutParams layoutParamsMA = UiUtils.applyMatchWidthWrapHeightParams(layoutMA);
		layoutParamsMA.setMargins(mainHMargin, mainHMargin, mainHMargin, mainHMargin);
		layoutDialog.addView(layoutMA);		

		TextView textViewMA = new TextView(getContext());
		textViewMA.setText("MAC");
		textViewMA.setTextSize(textSize);
		UiUtils.applyFixedWidthParams(textViewMA, labelWidth);
		layoutMA.addView(textViewMA);

		final EditText editMA = new EditText(getContext());
		editMA.setTextSize(textSize);
		UiUtils.setMaxLength(editMA, 17);
		editMA.setText(macAddress);
		editMA.setSingleLine();
		editMA.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		UiUtils.applyMatchWidthWrapHeightParams(editMA);
		layoutMA.addView(editMA);

		LinearLayout layoutLP = new LinearLayout(getContext());
		LinearLayout.LayoutParams layoutParamsLP = UiUtils.applyMatchWidthWrapHeightParams(layoutLP);
		layoutParamsLP.setMargins(mainHMargin, mainHMargin, mainHMargin, mainHMargin);
		layoutDialog.addView(layoutLP);

		TextView textViewLP = new TextView(getContext());
		textViewLP.setText("Local Port");
		textViewLP.setTextSize(textSize);
		UiUtils.applyFixedWidthParams(textViewLP, labelWidth);
		layoutLP.addView(textViewLP);		

		final EditText editLP = new EditText(getContext());			
		editLP.setTextSize(textSize);
		editLP.setInputType(InputType.TYPE_CLASS_NUMBER);
		UiUtils.setMaxLength(editLP, 5);
		editLP.setText(localPort);
		editLP.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		UiUtils.applyMatchWidthWrapHeightParams(editLP);
		layoutLP.addView(editLP);

		LinearLayout layoutRHI = new LinearLayout(getContext());
		LinearLayout.LayoutParams layoutParamsRHI = UiUtils.applyMatchWidthWrapHeightParams(layoutRHI);
		layoutParamsRHI.setMargins(mainHMargin, mainHMargin, mainHMargin, mainHMargin);
		layoutDialog.addView(layoutRHI);

		TextView textViewRHI = new TextView(getContext());
		textViewRHI.setText("WAN Port");
		textViewRHI.setTextSize(textSize);
		UiUtils.applyFixedWidthParams(textViewRHI, labelWidth);
		layoutRHI.addView(textViewRHI);	

		final EditText editRHI = new EditText(getContext());
		editRHI.setTextSize(textSize);
		editRHI.setInputType(InputType.TYPE_CLASS_NUMBER);
		editRHI.setImeOptions(EditorInfo.IME_ACTION_DONE);
		UiUtils.setMaxLength(editRHI, 5);
		editRHI.setText(wanPort);
		UiUtils.applyMatchWidthWrapHeightParams(editRHI);
		layoutRHI.addView(editRHI);
		
		AlertDialog alertDialog = new AlertDialog.Builder(getContext())
			.setView(layoutDialog)
			.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String devName = editNR.getText().toString();
					String devMac = editMA.getText().toString();
					String devLocalPort = editLP.getText().toString();
					String devWanPort = editRHI.getText().toString();

					// toggling mShowing keeps the dialog open on invalid input
					if (validateItem(devName, devMac, devLocalPort, devWanPort, index) == false) {
						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// A valid OK sets mShowing back to true, so the dialog can close normally
						// even if an earlier rejected OK left it false.
						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The new entry replaces the slot by remove-then-add at the same index,
						// which keeps the list size. The MAC is stored in the form
						// formatMacAddress returns.
						PortFowardList.PortForwardEntry entry = new PortFowardList.PortForwardEntry();
						entry.name = devName;
						entry.macAddress = UiUtils.formatMacAddress(devMac);
						entry.localPort = devLocalPort;
						entry.wanPort = devWanPort;
						portForwardItems.remove(index);
						portForwardItems.add(index, entry);
						portForwardList.refresh();
					}
				}
			})
			.setNegativeButton(getContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Cancel also sets mShowing back to true, so the dialog can still close after
					// a rejected OK.
					try {
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			})
			.create();
		alertDialog.setTitle("Create new port forward item");
		alertDialog.show();
	}
	
	/**
	 * Nothing is reloaded here. Data is fetched only once, in the constructor.
	 */
	@Override
	public void refresh() {
	}
	
	/**
	 * Validates every slot first; the first invalid slot shows its toast and nothing is sent. The
	 * slots are then posted in the format for the current mode, and if the device is in neither
	 * mode, no request is made at all.
	 */
	public void saveSettings() {
		boolean bValidRHI = true;
		int index;
		for (index = 0; index < portForwardItems.size(); index++) {
			PortFowardList.PortForwardEntry entry = portForwardItems.get(index);
			if (validateItem(
					entry.name, entry.macAddress,
					entry.localPort, entry.wanPort, index) == false) {
				bValidRHI = false;
				break;
			}
		}

		if (bValidRHI == false)
			return;

		
		if(UiUtils.isProd6600Mode()){
			getContext().getString(R.string.please_wait);
			DialogHelper.startLoaderCancelled(getContext());
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url1;
					if (MainActivity.getServerUrl().endsWith("/"))
						url1 = MainActivity.getServerUrl() + "set_pf.xml";
					else
						url1 = MainActivity.getServerUrl() + "/" + "set_pf.xml";

					// items 0-3 go to the first request, item 4 and the enable flag to the second
					StringBuffer param1 = new StringBuffer();
					for (int itemIndex = 0; itemIndex < 4; itemIndex++) {
						appendEntry6600(param1, itemIndex);
					}

					boolean execResult = false;

					// First
					HttpUtil.HttpResult result1 = HttpUtil.httpPost(url1, param1.toString());

					// A non-zero status leaves execResult false, so the second post is skipped and
					// failure is reported.
					if (result1.statusCode == 0) {
						String response = result1.body;
						if (UiUtils.isLoginPage(response)) {
							reportAuthLost();
							return;
						} else {
							String errorString = UiUtils.extractXmlTagValue(response, "set0");
							if (errorString == null) {
								HttpUtil.showGetDataFailure(getContext());
								return;
							}
							boolean bOK = false;
							// The first reply fails on any ">0<". Otherwise it needs both "set0"
							// and "set1" to pass.
							if(response.indexOf(">" + 0 + "<") != -1)
								bOK = false;
							else if( response.indexOf("set0") != -1 && response.indexOf("set1") != -1)
								bOK=true;
							execResult = bOK;
						}
					}

					if (execResult) {
						String url2;
						if (MainActivity.getServerUrl().endsWith("/"))
							url2 = MainActivity.getServerUrl() + "set_pf1.xml";
						else
							url2 = MainActivity.getServerUrl() + "/" + "set_pf1.xml";

						StringBuffer param2 = new StringBuffer();

						// The enable flag leads the second body, followed by slot 4.
						if (enableCheckBox.isChecked()) {
							HttpUtil.appendParam(param2, "enable", "1");
						} else {
							HttpUtil.appendParam(param2, "enable", "0");
						}
						appendEntry6600(param2, 4);

						// With forwarding off, slots 5 and 6 are cleared too.
						if (!enableCheckBox.isChecked()) {
							param2.append("&name5=&um5=0&rm5=0&mac5=&name6=&um6=0&rm6=0&mac6=");
						}

						// Second
						HttpUtil.HttpResult result2 = HttpUtil.httpPost(url2, param2.toString());
						if (result2.statusCode == 0) {
							String response = result2.body;
							if (UiUtils.isLoginPage(response)) {
								reportAuthLost();
								return;
							} else {
								boolean bOK = false;
								// The second reply fails on any ">0<". Otherwise it only has to
								// contain "enable".
								if(response.indexOf(">" + 0 + "<") != -1)
									bOK = false;
								else if( response.indexOf("enable") != -1 )
									bOK=true;
								execResult = bOK;
							}
						} else {
							execResult = false;
						}
					}

					showSaveResult(execResult);
				}
			}).start();
		}else if(UiUtils.isLteMode()){
			getContext().getString(R.string.please_wait);
			DialogHelper.startLoaderCancelled(getContext());
			// Single-post save; in LTE mode the path has the "wxml/" prefix.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url1 = null;
					if(UiUtils.isProd6600Mode()){
						if (MainActivity.getServerUrl().endsWith("/"))
							url1 = MainActivity.getServerUrl() + "set_pf.xml";
						else
							url1 = MainActivity.getServerUrl() + "/" + "set_pf.xml";
					}else if(UiUtils.isLteMode()){
						if (MainActivity.getServerUrl().endsWith("/"))
							url1 = MainActivity.getServerUrl() + "wxml/" + "set_pf.xml";
						else
							url1 = MainActivity.getServerUrl() + "/" + "wxml/" + "set_pf.xml";
					}

					StringBuffer param1 = new StringBuffer();
					if (enableCheckBox.isChecked()) {
						HttpUtil.appendParam(param1, "enable", "1");
					} else {
						HttpUtil.appendParam(param1, "enable", "0");
					}
					// A slot named "-" is left out of the body completely, rather than being sent
					// cleared.
					for (int itemIndex = 0; itemIndex < 5; itemIndex++) {
						String indexStr = String.valueOf(itemIndex);
						PortFowardList.PortForwardEntry entry = portForwardItems.get(itemIndex);
						if (!entry.name.equals("-")){
							HttpUtil.appendUrlParam(param1,"name" + indexStr, UiUtils.escapeUrlParam(entry.name));
							HttpUtil.appendUrlParam(param1,"um" + indexStr, entry.wanPort);
							HttpUtil.appendUrlParam(param1,"rm" + indexStr, entry.localPort);
							HttpUtil.appendUrlParam(param1,"mac" + indexStr, entry.macAddress);
						}
					}

					boolean bOK = false;
					HttpUtil.HttpResult result = HttpUtil.httpPost(url1, param1.toString());
					if (result.statusCode == 0) {
						String response = result.body;
						if (UiUtils.isLoginPage(response)) {
							reportAuthLost();
							return;
						} else {
							String errorString = UiUtils.extractXmlTagValue(response, "enable");
							if (errorString == null) {
								HttpUtil.showGetDataFailure(getContext());
								return;
							}

							// Success only when the reply echoes enable=1 (the enable field was
							// taken) and has no ">0<".
							if(response.indexOf("<enable>1</enable>")!= -1){
								if(response.indexOf(">" + 0 + "<") != -1)
									bOK = false;
								else
									bOK = true;
							}
						}
					}
					showSaveResult(bOK);
				}
			}).start();
		}

	}

	/**
	 * Appends one entry of the 6600-mode save. An empty slot is sent as a blank name and MAC with
	 * ports "0", which clears that slot on the device.
	 */
	private void appendEntry6600(StringBuffer param, int itemIndex) {
		String indexStr = String.valueOf(itemIndex);
		PortFowardList.PortForwardEntry entry = portForwardItems.get(itemIndex);
		// Empty means both name and MAC are "-". For a filled slot 4 this appends name4, um4 (WAN
		// port), rm4 (local port) and mac4.
		if (entry.name.equals("-") && entry.macAddress.equals("-")) {
			HttpUtil.appendUrlParam(param, "name" + indexStr, "");
			HttpUtil.appendUrlParam(param, "um" + indexStr, "0");
			HttpUtil.appendUrlParam(param, "rm" + indexStr, "0");
			HttpUtil.appendUrlParam(param, "mac" + indexStr, "");
		} else {
			HttpUtil.appendUrlParam(param, "name" + indexStr, UiUtils.escapeUrlParam(entry.name));
			HttpUtil.appendUrlParam(param, "um" + indexStr, entry.wanPort);
			HttpUtil.appendUrlParam(param, "rm" + indexStr, entry.localPort);
			HttpUtil.appendUrlParam(param, "mac" + indexStr, entry.macAddress);
		}
	}

	/**
	 * A save post got the login page: shows the auth-lost message, stops the loader and tells the
	 * app that the session is lost.
	 */
	private void reportAuthLost() {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
				DialogHelper.stopLoader();
			}
		});
		// The broadcast is sent straight from the calling thread, while the toast and the loader
		// stop wait for the UI thread.
		Intent i = new Intent();
		i.setAction("com.sydalia.webserver.auth.lost");
		getContext().sendBroadcast(i);
	}

	/**
	 * Can be called from a worker thread. On success the hosting Activity is finished and the
	 * screen closes; on failure it stays open. The loader is closed either way.
	 */
	private void showSaveResult(final boolean showResult) {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (showResult) {
					Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
					((Activity) getContext()).finish();
				} else {
					Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
				}
				DialogHelper.stopLoader();
			}
		});
	}

	/**
	 * One listener serves both lists, told apart by identity. In both, position 0 is ignored and
	 * position - 1 indexes the list behind the view.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if(adapterView == userList){
			// Clicking a client does nothing while forwarding is unchecked.
			if (position == 0 || enableCheckBox.isChecked() == false)
				return;
			final int index = position - 1;
			int itemIndex;
			// Finds the first slot with all four fields "-". If no slot is empty, the click is
			// ignored.
			for (itemIndex = 0; itemIndex < portForwardItems.size(); itemIndex++) {
				PortFowardList.PortForwardEntry entry = portForwardItems.get(itemIndex);
				boolean isEmptyItem =
						entry.name.equals("-") &&
						entry.localPort.equals("-") &&
						entry.wanPort.equals("-") &&
						entry.macAddress.equals("-");
				if (isEmptyItem)
					break;
			}
			if (itemIndex == portForwardItems.size())
				return;
			
			// Opens the create dialog for that empty slot, pre-filled with the clicked client's
			// MAC. For example, with slot 2 empty, a click at position 3 puts users.get(2).mac
			// into slot 2.
			showItemDialog(0, itemIndex, userList.users.get(index).mac);
			
		}else if(adapterView == portForwardList){
			if (position == 0)
				return;
			final int index = position - 1;
			
			ContextThemeWrapper cw = new ContextThemeWrapper( getContext(), R.style.AlertDialogCustom );
			
			String[] items = {"Edit","Delete"};
			new AlertDialog.Builder(cw)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Edit opens the dialog on this slot. Delete swaps in a new
						// PortForwardEntry at the same index, so the slot count and positions stay
						// fixed.
						if (which == 0) {
							showItemDialog(1, index, "");
						} else {
							portForwardItems.remove(index);
							portForwardItems.add(index, new PortFowardList.PortForwardEntry());
							portForwardList.refresh();
						}
					}
				}).create().show();
		}
	}
}
