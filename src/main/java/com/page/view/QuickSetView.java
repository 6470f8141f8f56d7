/*
 * Builds a quick-setup page that loads the router's Wi-Fi name, security, Wi-Fi key, admin
 * password and mobile network mode, lets the user edit them and sends back only what changed. The
 * constructor starts a worker thread that posts login_reset and runs loadData, which fills
 * wifiSettings, networkModeMask and networkSettings. Each request's callback writes the shared
 * actions flag, which the caller reads right after the request call and resets before the next
 * one. applyChanges validates and classifies the edit, then runs applyNetworkMode, applySettings
 * or both on a worker thread, posting every UI update back through runOnUiThread.
 */
package com.page.view;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bigkoo.pickerview.a_2;
import com.service.DeviceCounter;
import com.service.NetworkSettings;
import com.service.WifiSetting;
import com.widget.util.KeyboardUtils;
import com.widget.util.router.RequestParams;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import com.sydalia.cn.nubia.m3z.R;
import com.widget.dialog.TouchDismissDialog;
import com.widget.dialog.WaitingDialog;
import com.widget.dialog.WarningDialog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import n2018.util.Logger;
import n2018.util.ScreenInfo;

public class QuickSetView extends Page {
    /**
     * Router Wi-Fi values as last loaded or saved. Change detection and every form reset read from
     * it, and it stays null if the first load fails, which makes applyChanges return early.
     */
    WifiSetting wifiSettings = null;
    /**
     * Mobile network settings from mark_set_net, filled only when the mode mask reads 6 and
     * otherwise null, which applyChanges counts as no network-mode change.
     */
    NetworkSettings networkSettings = null;

    /**
     * Chooses the save endpoint and the post-save behaviour in applySettings; values below 6 take
     * the set_basic_logout path.
     */
    int firmwareVersion;
    EditText ssidEdit, wifiPasswordEdit, adminPasswordEdit;
    Spinner securitySpinner;
    /**
     * Security choice as loaded: 0 when the router is open with no WPA option, otherwise 1. It is
     * compared with the spinner position to detect a security change.
     */
    int securityIndex;
    private WarningDialog confirmDialog;

    /**
     * The network mode row is shown only while this is false and the mask is 6.
     */
    boolean extenderConnected = false;
    /**
     * Value of the res tag from mark_get_network_mode_mask; it stays -1 until a 200 reply arrives.
     * Only 6 unlocks the network mode row and the settings request.
     */
    int networkModeMask = -1;
    TextView networkModeText;
    a_2<String> networkModePicker;
    /**
     * Set to 1 by NetworkModeCallback on a non-200 reply and reset to 0 at the start of
     * applyNetworkMode, so the caller can tell a rejected mode from an unanswered request.
     */
    int setRequestFailed = 0;
    /**
     * Network mode chosen in the form, seeded from networkSettings.netMode and reset to it on any
     * failed or cancelled save. It may fall outside 0..2, which getIndexNetworkModem clamps.
     */
    int networkModeIndex;

    public QuickSetView(Context context){
        super(context);

        // Inflated without attaching, so the view can then be added to scrollContent with
        // match-parent params.
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.page_quick_setting, this, false);
        scrollContent.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        ssidEdit = createEditRow(contentView.findViewById(R.id.ssid), R.string.title_wifi_name_ssid, false);
        wifiPasswordEdit = createEditRow(contentView.findViewById(R.id.wifiPassword), R.string.title_wifi_password, true);
        adminPasswordEdit = createEditRow(contentView.findViewById(R.id.adminPassword), R.string.title_admin_password, true);
        securitySpinner = createSpinnerFromArray(contentView.findViewById(R.id.security), R.string.title_security_mode,  R.array.quick_security_mode);
        // The mode name sits at child 1 of its row. The row's parent is hidden until
        // updateNetworkModeVisibility decides from the mask and extender state.
        ViewGroup nmRow = (ViewGroup) contentView.findViewById(R.id.vgNetworkMode);
        networkModeText = (TextView) nmRow.getChildAt(1);
        ((View)nmRow.getParent()).setVisibility(View.GONE);

        // Next on the first two fields moves focus on; Done on the admin password is handled by
        // the listener below.
        ssidEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        wifiPasswordEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        adminPasswordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

        adminPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger.info("actionId = " + actionId);
                // IME_NULL arrives for the Enter key on hardware keyboards, so both paths close
                // the keyboard. Returning false leaves the default editor action handling in
                // place.
                if (EditorInfo.IME_ACTION_DONE == actionId || EditorInfo.IME_NULL == actionId) {
                    QuickSetView.this.adminPasswordEdit.clearFocus();

                    //隐藏软键盘
                    KeyboardUtils.hideKeyboard(QuickSetView.this.adminPasswordEdit, QuickSetView.this.getContext());
                }
                return false;
            }
        });

        //保持Spinner与输入框的距离
        securitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ScreenInfo info = ScreenInfo.get(QuickSetView.this.context);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) QuickSetView.this.securitySpinner.getLayoutParams();
                // Position 0 means no security, so the Wi-Fi password row is hidden and the
                // spinner gets a 10 dp bottom margin instead. Adding 0.5 rounds to the nearest
                // pixel: density 2.75 gives 27.5 + 0.5 = 28 px.
                if(0 == position){
                    layoutParams.bottomMargin = (int) (10*info.density + 0.5f);
                    ((View) QuickSetView.this.wifiPasswordEdit.getParent()).setVisibility(View.GONE);
                }else{
                    layoutParams.bottomMargin = 0;
                    ((View) QuickSetView.this.wifiPasswordEdit.getParent()).setVisibility(View.VISIBLE);
                }
                // Params are set again so the margin change reaches the layout.
                QuickSetView.this.securitySpinner.setLayoutParams(layoutParams);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        View button = contentView.findViewById(R.id.btnApply);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyChanges();
            }
        });

        // Tapping the network mode row hands control to the picker built in initNetworkModePicker.
        nmRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                networkModePicker.c();
            }
        });

        // Must run before loadData starts, because updateNetworkModeVisibility passes the index to
        // networkModePicker.
        initNetworkModePicker();

        //加载密码及SSID
        WaitingDialog.showWaiting(this.context).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // login_reset is posted before each batch of requests, here and in every save
                // path; its reply is not checked.
                RouterClient.requestPost("wxml/login_reset.xml", null, null);

                loadData();
            }
        }).start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Closes a waiting dialog left open if the page leaves the window while a worker thread is
        // still running.
        WaitingDialog.dismissWaiting();
    }

    /**
     * Copies the network_mode_contents names into a list and builds networkModePicker with a
     * callback that stores the index it receives in networkModeIndex and shows the matching name.
     * The second listener passes networkModeIndex back through networkModePicker.a, so the picker
     * follows the form's current index.
     */
    private void initNetworkModePicker(){
        //选择框
        final ArrayList<String> modeNames = new ArrayList<>();
        String[] modeNameArray = context.getResources().getStringArray(R.array.network_mode_contents);
        for(int i=0; i<modeNameArray.length; i++){
            modeNames.add(modeNameArray[i]);
        }
        networkModePicker = new a_2.a(context, new a_2.b() {
            @Override
            public void a(int i) {
                networkModeIndex = i;

                // modeNames is captured here, so the index maps to the same names that were handed
                // to the picker.
                String netName = modeNames.get(i);
                networkModeText.setText(netName);

                networkModePicker.a(networkModeIndex);
            }
        }).a();
        networkModePicker.a(modeNames);

        networkModePicker.a(new com.bigkoo.pickerview.b.b() {
            @Override
            public void a() {
                networkModePicker.a(networkModeIndex);
            }
        });
    }

    @Override
    public EditText[] getEdts() {
        return new EditText[]{
                ssidEdit,wifiPasswordEdit,adminPasswordEdit
        };
    }

    @Override
    public View[] getIgnore() {
        return new View[]{
                ssidEdit,wifiPasswordEdit,adminPasswordEdit
        };
    }

    public void setFirmwareVersion(int version){
        this.firmwareVersion = version;
    }

    /**
     * Acts only when the state flips, then posts the row update to the UI thread because the
     * caller's thread is not known. The cast requires context to be an Activity.
     */
    public void setExtenderState(boolean connected){
        if(extenderConnected != connected){
            extenderConnected = connected;

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateNetworkModeVisibility();
                }
            });
        }
    }

    /**
     * Runs on a worker thread and chains up to three requests: basic Wi-Fi data, then the network
     * mode mask, then the network settings only if the mask is 6. Each callback writes
     * actions.success, which is read right after its request call, so a result counts only if the
     * callback has run by then. The form is filled on the UI thread only when the first request
     * succeeded.
     */
    public final void loadData(){
        this.actions = new OpResult();
        RouterClient.requestPath("mark_set_basic.w.xml", new ResponseCallback() {
            @Override
            public void onResponse(int code, String response) {
                if(HttpURLConnection.HTTP_OK == code){
                    // A 200 reply that is not an auth result means the session is gone; success
                    // stays false and the form is left empty.
                    if(!XmlResponseParser.isAuthResult(response)){
                        sendAuthLostBroadcast();
                    }else{
                        actions.success = true;
                        wifiSettings = parseQuickSetBasic(response);
                    }
                }
            }
        });
        // Captured before reuse: the same OpResult carries the next request's result, so it has to
        // start false.
        boolean success = actions.success;
        this.actions.success = false;

        Logger.debug("isSuccess=" + success);

        if (success) {
            RouterClient.requestPath("mark_get_network_mode_mask.w.xml", new ResponseCallback() {
                @Override
                public void onResponse(int code, String response) {
                    if(HttpURLConnection.HTTP_OK == code){
                        DeviceCounter counter = new DeviceCounter();
                        counter.count = XmlResponseParser.stringToIntDefault(XmlResponseParser.getXmlMarkContent(response, "res"));
                        // Only a mask of exactly 6 continues to mark_set_net; the raw value is
                        // kept either way for updateNetworkModeVisibility.
                        actions.success = (counter.count == 6);
                        networkModeMask = counter.count;
                    }
                }
            });
            Logger.debug("obj.isSuccess=" + actions.success);
            if (actions.success) {
                this.actions.success = false;
                RouterClient.requestPath("mark_set_net.w.xml", new ResponseCallback() {
                    @Override
                    public void onResponse(int code, String response) {
                        if(HttpURLConnection.HTTP_OK == code){
                            NetworkSettings settings = new NetworkSettings();

                            settings.dialMode = XmlResponseParser.stringToIntDefault(XmlResponseParser.getXmlMarkContent(response, "dial_mode"));
                            settings.netMode = XmlResponseParser.stringToIntDefault(XmlResponseParser.getXmlMarkContent(response, "mode"));
                            settings.ipMode = XmlResponseParser.stringToIntDefault(XmlResponseParser.getXmlMarkContent(response, "ip_mode"));

                            settings.netStatus = XmlResponseParser.stringToIntDefault(XmlResponseParser.getXmlMarkContent(response, "netstatus"));
                            settings.apnMode = XmlResponseParser.stringToIntDefault(XmlResponseParser.getXmlMarkContent(response, "apn_mode"));
                            settings.dnsMode = XmlResponseParser.stringToIntDefault(XmlResponseParser.getXmlMarkContent(response, "dns_mode"));

                            String dns1 = XmlResponseParser.getXmlMarkContent(response, "dns1");
                            // A DNS value of 0 from the router is stored as an empty string.
                            settings.dns1 = dns1.equals("0")?"":dns1;
                            String dns2 = XmlResponseParser.getXmlMarkContent(response, "dns2");
                            settings.dns2 = dns2.equals("0")?"":dns2;

                            settings.upnp = XmlResponseParser.stringToIntDefault(XmlResponseParser.getXmlMarkContent(response, "upnp"));
                            settings.ping = XmlResponseParser.stringToIntDefault(XmlResponseParser.getXmlMarkContent(response, "ping"));
                            settings.wanAccess = XmlResponseParser.stringToIntDefault(XmlResponseParser.getXmlMarkContent(response, "wan_access"));
                            networkSettings = settings;

                            actions.success = true;

                            if(null != networkSettings){
                                // Seeds the form's selection from the saved mode, so an untouched
                                // form reports no network change.
                                networkModeIndex = networkSettings.netMode;
                            }
                        }
                    }
                });
            }

            Logger.debug("+++++recordModelNetwork = " + networkSettings);
        }

        // Copied into a final local because the Runnable captures it.
        final boolean finalSuccess = success;
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(finalSuccess) {
                    ssidEdit.setText(wifiSettings.ssid);
                    adminPasswordEdit.setText(wifiSettings.loginPassword);

                    // Mode 1 keeps its key in wepKey; every other mode uses wifiKey.
                    if (wifiSettings.securityMode == 1) {
                        wifiPasswordEdit.setText(wifiSettings.wepKey);
                    } else {
                        wifiPasswordEdit.setText(wifiSettings.wifiKey);
                    }

                    // Spinner index 0 only for an open network with no WPA option; anything else
                    // is shown as secured.
                    if (wifiSettings.securityMode == 0 && wifiSettings.wpaOption == 0) {
                        securityIndex = 0;
                    } else {
                        securityIndex = 1;
                    }
                    securitySpinner.setSelection(securityIndex);

                    updateNetworkModeVisibility();
                }
                // Drops the shared flag; applySettings and applyNetworkMode each create a new
                // OpResult before use.
                actions = null;
                WaitingDialog.dismissWaiting();
            }
        });
    }

    /**
     * Reads ssid, key, wifikey and loginpwd from the reply and splits sec_mode into security mode
     * and WPA option.
     */
    private WifiSetting parseQuickSetBasic(String response){
        WifiSetting model = new WifiSetting();

        model.ssid = XmlResponseParser.getXmlMarkContent(response, "ssid");

        String secMode = XmlResponseParser.getXmlMarkContent(response, "sec_mode");
        String[] array = secMode.split(",");
        // Only an exact pair is used: "4,3" gives securityMode 4 and wpaOption 3, while "4" or
        // "4,3,1" leaves both at the WifiSetting defaults.
        if (array.length == 2) {
            model.securityMode = XmlResponseParser.stringToIntDefault(array[0]);
            model.wpaOption = XmlResponseParser.stringToIntDefault(array[1]);
        }

        model.wepKey = XmlResponseParser.getXmlMarkContent(response, "key");
        model.wifiKey = XmlResponseParser.getXmlMarkContent(response, "wifikey");
        model.loginPassword = XmlResponseParser.getXmlMarkContent(response, "loginpwd");

        return model;
    }

    private int getIndexNetworkModem() {
        // Clamps to 0..2. For example -1 gives 0, 1 gives 1 and 5 gives 2. A netMode above 2
        // is therefore shown and sent as 2.
        int index = (networkModeIndex <= 2) ? Math.max(networkModeIndex, 0) : 2;
        return index;
    }

    /**
     * Shows the row only when the mask is 6 and no extender is connected, toggling the row's
     * grandparent, the same view hidden in the constructor. The shown name and the index given to
     * the picker both use the clamped index, so a networkModeIndex of 5 shows the third name.
     */
    private void updateNetworkModeVisibility(){
        if(networkModeMask == 6 && !extenderConnected){
            ((View) ((View) networkModeText.getParent()).getParent()).setVisibility(View.VISIBLE);

            String[] modeNameArray = context.getResources().getStringArray(R.array.network_mode_contents);
            int index = getIndexNetworkModem();
            String name = modeNameArray[index];
            networkModeText.setText(name);

            networkModePicker.a(getIndexNetworkModem());
        }else{
            ((View) ((View) networkModeText.getParent()).getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Outcome codes for applyChanges, each naming which of Wi-Fi, admin password and network mode
     * differ from the loaded values.
     */
    private static final int TYPE_CHANGED_NOTHING=0, TYPE_CHANGED_NETWORK_MODE=1, TYPE_CHANGED_PASSWORD=2,
        TYPE_CHANGED_PASSWORD_NETWORK_MODE=3, TYPE_CHANGED_WIFI=4, TYPE_CHANGED_WIFI_PASSWORD=5, TYPE_CHANGED_ALL=6;
    /**
     * Runs on the UI thread from the Apply button. It clears old hints, validates the form,
     * compares it with wifiSettings and networkSettings, and picks one TYPE_CHANGED code.
     * Mode-only, password-only and password-plus-mode changes are sent at once on a worker thread;
     * any change touching Wi-Fi first shows a confirm dialog. Each failure or cancel path, except
     * an unanswered mode-only request, restores the form from the saved values.
     */
    public final void applyChanges() {
        EditText[] edits = {ssidEdit, wifiPasswordEdit, adminPasswordEdit};
        boolean formIsValid = true;

        // Child 3 of each field's row is its helper text; all are hidden before validation so only
        // current errors show.
        for (int i = 0; i < edits.length; i++) {
            EditText edit = edits[i];
            ViewGroup row = (ViewGroup) edit.getParent();
            TextView helper = (TextView) row.getChildAt(3);
            helper.setText(null);
            helper.setVisibility(View.GONE);
        }

        // Nothing was loaded, so there is nothing to compare against.
        if(wifiSettings == null) {
            return;
        }

        String ssid = ssidEdit.getText().toString();
        String wfPwd = wifiPasswordEdit.getText().toString();
        String adminPwd = adminPasswordEdit.getText().toString();
        int selectSecurity = securitySpinner.getSelectedItemPosition();

        // The admin password needs at least 5 chars and the SSID at least 4; every failing field
        // gets its hint before the single return below.
        if(adminPwd.length() < 5){
            setHelperText(adminPasswordEdit, R.string.error_admin_password_length_invalide);
            formIsValid = false;
        }
        if(ssid.length() < 4){
            setHelperText(ssidEdit, R.string.error_ssid_length_invalide);
            formIsValid = false;
        }
        // The key is checked only when security is on. With the router in mode 1, a length of 5,
        // 13 or at least 8 passes, so 6 fails and 10 passes; other modes need at least 8.
        if(selectSecurity != 0){
            if(wifiSettings.securityMode == 1){
                if(wfPwd.length() != 5 && wfPwd.length() != 13 && wfPwd.length() < 8){
                    setHelperText(wifiPasswordEdit, R.string.error_ssid_password_wep_length_invalide);
                    formIsValid = false;
                }
            }else{
                if(wfPwd.length() < 8){
                    setHelperText(wifiPasswordEdit, R.string.error_ssid_password_wpa_length_invalide);
                    formIsValid = false;
                }
            }
        }

        if(!formIsValid) return;

        // The saved key depends on the mode, matching how loadData filled the field.
        String wfPassword = (wifiSettings.securityMode==1)?wifiSettings.wepKey:wifiSettings.wifiKey;
        boolean isSsidContentNotChg = ssid.equals(wifiSettings.ssid);
        // Security is unchanged when old and new are both open, or both secured with the same key;
        // turning security on or off, or editing the key while secured, counts as a change.
        boolean isSecurityNotChange = (securityIndex == 0 && selectSecurity == 0)
                || (securityIndex == 1 && (selectSecurity != 0 && wfPwd.equals(wfPassword) ) );
        boolean isWifiNotChange = isSsidContentNotChg && isSecurityNotChange;
        boolean isAdminPasswordNotChange = (adminPwd.equals(wifiSettings.loginPassword));

        int tempType = TYPE_CHANGED_NOTHING;

        Logger.info("recordModelNetwork="+networkSettings);
        // With no network settings loaded, the mode cannot change.
        boolean isNetworkNotChange = (null == networkSettings || networkModeIndex==networkSettings.netMode);
        Logger.info("isNetworkNotChange="+isNetworkNotChange);
        Logger.info("isWifiNotChange="+isWifiNotChange);
        Logger.info("isAdminPasswordNotChange="+isAdminPasswordNotChange);
        // Picks a code from the three flags. Wi-Fi and mode changed with the password kept fails
        // every earlier test and ends in TYPE_CHANGED_ALL; Wi-Fi and password changed with the
        // mode kept gives TYPE_CHANGED_WIFI_PASSWORD.
        if(!isWifiNotChange || !isAdminPasswordNotChange || !isNetworkNotChange) {
            if (isWifiNotChange && isAdminPasswordNotChange) {
                tempType = TYPE_CHANGED_NETWORK_MODE;
            } else if (isWifiNotChange && isNetworkNotChange) {
                tempType = TYPE_CHANGED_PASSWORD;
            } else if (isNetworkNotChange && isAdminPasswordNotChange) {
                tempType = TYPE_CHANGED_WIFI;
            } else if (isWifiNotChange) {
                tempType = TYPE_CHANGED_PASSWORD_NETWORK_MODE;
            } else if (isNetworkNotChange) {
                tempType = TYPE_CHANGED_WIFI_PASSWORD;
            } else {
                tempType = TYPE_CHANGED_ALL;
            }
        }

        if(tempType != TYPE_CHANGED_NOTHING){
            Logger.info("tempType=" + tempType);
            switch (tempType){
                // Mode only: no confirmation. applyNetworkMode runs on the worker thread because
                // it reads its result right after the post.
                case TYPE_CHANGED_NETWORK_MODE:
                    Logger.info("仅改变移动网络模式");
                    WaitingDialog.showWaiting(context).show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            RouterClient.requestPost("wxml/login_reset.xml", null, null);

                            final boolean isSuccess = applyNetworkMode();
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Three outcomes: success; a 200 reply that rejected the mode
                                    // (setRequestFailed 0), which restores the saved mode in the
                                    // form; or no 200 reply, reported as unclear with the chosen
                                    // mode left in place.
                                    if (isSuccess) {
                                        showShortToast(context.getString(R.string
                                                .toast_operate_success));
                                    }else if(setRequestFailed == 0){
                                        showShortToast(context.getString(R.string.toast_operate_failed));
                                        if(null != networkSettings){
                                            networkModeIndex = networkSettings.netMode;
                                        }
                                        updateNetworkModeVisibility();
                                    }else{
                                        showShortToast(context.getString(R.string
                                                .toast_unclear_set));
                                    }

                                    WaitingDialog.dismissWaiting();
                                }
                            });
                        }
                    }).start();
                    return;
                case TYPE_CHANGED_PASSWORD:
                    Logger.info("仅改变用户登录密码");
                    // applySettings(false) dismisses the waiting dialog itself on the UI thread.
                    WaitingDialog.showWaiting(context).show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            RouterClient.requestPost("wxml/login_reset.xml", null, null);

                            applySettings(false);
                        }
                    }).start();
                    return;
                case TYPE_CHANGED_PASSWORD_NETWORK_MODE:
                    Logger.info("改变用户登录密码、改变移动网络模式");
                    WaitingDialog.showWaiting(context).show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            RouterClient.requestPost("wxml/login_reset.xml", null, null);

                            // The mode goes first and the password is sent only if the router took
                            // it; on failure the whole form is restored.
                            if (applyNetworkMode()) {
                                applySettings(false);
                            } else {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showShortToast(context.getString(R.string.toast_operate_failed));
                                        if(null != networkSettings){
                                            networkModeIndex = networkSettings.netMode;
                                        }

                                        ssidEdit.setText(wifiSettings.ssid);
                                        adminPasswordEdit.setText(wifiSettings.loginPassword);

                                        if (wifiSettings.securityMode == 1) {
                                            wifiPasswordEdit.setText(wifiSettings.wepKey);
                                        } else {
                                            wifiPasswordEdit.setText(wifiSettings.wifiKey);
                                        }

                                        if (wifiSettings.securityMode == 0 && wifiSettings.wpaOption == 0) {
                                            securityIndex = 0;
                                        } else {
                                            securityIndex = 1;
                                        }
                                        securitySpinner.setSelection(securityIndex);

                                        updateNetworkModeVisibility();

                                        WaitingDialog.dismissWaiting();
                                    }
                                });
                            }
                        }
                    }).start();
                    return;
                // Falls through, so both Wi-Fi cases log and reach the confirm dialog, as
                // TYPE_CHANGED_ALL does.
                case TYPE_CHANGED_WIFI:
                    Logger.info("仅改变Wi-Fi名或Wi-Fi密码");
                case TYPE_CHANGED_WIFI_PASSWORD:
                    Logger.info("改变Wi-Fi和用户登录密码");
                    break;
                case TYPE_CHANGED_ALL:
                    break;
                default:
                    return;
            }

            Logger.info("改变Wi-Fi名或密码、改变用户登录密码、改变移动网络模式");
            // Copied to a final local for the listener below.
            final int savedType = tempType;
            // Positive sends the change; negative and outside touch restore the form from the
            // saved values.
            confirmDialog = new WarningDialog(context)
                    .setMessage(context.getString(R.string.info_wifirestart))
                    .setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WaitingDialog.showWaiting(QuickSetView.this.context).show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    RouterClient.requestPost("wxml/login_reset.xml", null, null);

                                    boolean canApplyWifi = true;
                                    // For TYPE_CHANGED_ALL the mode is sent first and Wi-Fi is
                                    // applied only if it succeeded; the other codes go straight to
                                    // applySettings(true).
                                    if(savedType == TYPE_CHANGED_ALL){
                                        canApplyWifi = applyNetworkMode();
                                    }

                                    if (canApplyWifi) {
                                        applySettings(true);
                                    }else{
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showShortToast(context.getString(R.string.toast_operate_failed));
                                                WaitingDialog.dismissWaiting();
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }
                    })//OnClickListener
                    .setNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel restores every field and the network mode from the loaded
                            // values.
                            if(null != networkSettings){
                                networkModeIndex = networkSettings.netMode;
                            }

                            ssidEdit.setText(wifiSettings.ssid);
                            adminPasswordEdit.setText(wifiSettings.loginPassword);

                            if(wifiSettings.securityMode==1){
                                wifiPasswordEdit.setText(wifiSettings.wepKey);
                            }else {
                                wifiPasswordEdit.setText(wifiSettings.wifiKey);
                            }

                            if(wifiSettings.securityMode == 0 && wifiSettings.wpaOption == 0){
                                securityIndex = 0;
                            }else {
                                securityIndex = 1;
                            }
                            securitySpinner.setSelection(securityIndex);

                            updateNetworkModeVisibility();
                        }
                    }).setOutsideListener(new TouchDismissDialog.OutsideTouchListener() {
                        @Override
                        public void onOutsideTouched() {
                            // Touching outside the dialog restores the form the same way as
                            // cancel.
                            if(null != networkSettings){
                                networkModeIndex = networkSettings.netMode;
                            }

                            ssidEdit.setText(wifiSettings.ssid);
                            adminPasswordEdit.setText(wifiSettings.loginPassword);

                            if (wifiSettings.securityMode == 1) {
                                wifiPasswordEdit.setText(wifiSettings.wepKey);
                            } else {
                                wifiPasswordEdit.setText(wifiSettings.wifiKey);
                            }

                            if (wifiSettings.securityMode == 0 && wifiSettings.wpaOption == 0) {
                                securityIndex = 0;
                            } else {
                                securityIndex = 1;
                            }
                            securitySpinner.setSelection(securityIndex);

                            updateNetworkModeVisibility();
                        }
                    });
            confirmDialog.show();
        }else{
            // No differences, so only a toast and no request.
            showShortToast(context.getString(R.string.toast_nothing_changed));
        }
    }

    /**
     * Runs on a worker thread. It builds the model from wifiSettings plus the form fields, maps
     * the spinner and current mode to a security mode, posts it to the endpoint chosen by
     * firmwareVersion, then updates the UI. Success needs a 200 reply that is an auth result.
     */
    public final void applySettings(boolean isWifiChanged) {
        WifiSetting model = new WifiSetting();
        model.copyFrom(wifiSettings);

        model.ssid = ssidEdit.getText().toString();
        // The form key always goes into wifiKey, even when mode 1 is kept.
        model.wifiKey = wifiPasswordEdit.getText().toString();


        model.loginPassword = adminPasswordEdit.getText().toString();
        // Secured choice: an open router becomes mode 4 with option 3; a mode 1 router keeps mode
        // 1 only for a 5 or 13 char key, so a 10 char key moves it to 4 and 3; any other mode
        // keeps its mode and option. Off gives 0 and 0.
        if(securitySpinner.getSelectedItemPosition() != 0){
            if(wifiSettings.securityMode == 0){
                model.securityMode = 4;
                model.wpaOption = 3;
            }else if(wifiSettings.securityMode == 1){
                if(model.wifiKey.length() == 5 || model.wifiKey.length() == 13){
                    model.securityMode = 1;
                    model.wpaOption = 0;
                }else{
                    model.securityMode = 4;
                    model.wpaOption = 3;
                }
            }else{
                model.securityMode = wifiSettings.securityMode;
                model.wpaOption = wifiSettings.wpaOption;
            }
        }else{
            model.securityMode = 0;
            model.wpaOption = 0;
        }

        // A new OpResult, so no earlier result carries into this save.
        actions = new OpResult();
        if(firmwareVersion < 6){
            RouterClient.requestPost("wxml/set_basic_logout.xml", RequestParams.wifiParams(model, isWifiChanged), new ResponseCallback() {
                @Override
                public void onResponse(int code, String response) {
                    if (HttpURLConnection.HTTP_OK == code && XmlResponseParser.isAuthResult(response)) {
                        actions.success = true;
                    }
                }
            });
        }else{
            RouterClient.requestPost("wxml/setting_basic.xml", RequestParams.wifiParams(model, isWifiChanged), new ResponseCallback() {
                @Override
                public void onResponse(int code, String response) {
                    if (HttpURLConnection.HTTP_OK == code && XmlResponseParser.isAuthResult(response)) {
                        actions.success = true;
                    }
                }
            });
        }

        final WifiSetting finalModel = model;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WaitingDialog.dismissWaiting();
                Activity activity = (Activity) context;

                // With Wi-Fi in the change, the activity finishes with 37249 in this branch;
                // actions.success is consulted only in the else branch.
                if(isWifiChanged){
                    activity.setResult(37249);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
                }else{
                    if(actions.success) {
                        // Without a Wi-Fi change, firmware below 6 finishes with 37250 and a
                        // relogin toast, while newer firmware stays on the page.
                        if(firmwareVersion < 6){
                            activity.setResult(37250);
                            activity.finish();
                            activity.overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);

                            showShortToast(context.getString(R.string.toast_success_relogin));
                        }else{
                            showShortToast(context.getString(R.string.toast_operate_success));
                        }

                        // Adopts the sent values as saved, so the next applyChanges compares
                        // against them.
                        wifiSettings.copyFrom(finalModel);
                    }else{
                        // On failure the form and mode are restored from the unchanged saved
                        // values.
                        showShortToast(context.getString(R.string.toast_operate_failed));
                        if(null != networkSettings){
                            networkModeIndex = networkSettings.netMode;
                        }

                        ssidEdit.setText(wifiSettings.ssid);
                        adminPasswordEdit.setText(wifiSettings.loginPassword);

                        if(wifiSettings.securityMode==1){
                            wifiPasswordEdit.setText(wifiSettings.wepKey);
                        }else {
                            wifiPasswordEdit.setText(wifiSettings.wifiKey);
                        }

                        if(wifiSettings.securityMode == 0 && wifiSettings.wpaOption == 0){
                            securityIndex = 0;
                        }else {
                            securityIndex = 1;
                        }

                        securitySpinner.setSelection(securityIndex);

                        updateNetworkModeVisibility();
                    }
                }
            }
        });

    }

    // Sends the selected network mode to the router; runs on a worker thread
    private boolean applyNetworkMode() {
        // Both resets matter: NetworkModeCallback writes into these fields, and a leftover 1 or
        // true would misreport this request.
        setRequestFailed = 0;
        actions = new OpResult();

        NetworkSettings model = new NetworkSettings();
        // networkSettings must be non-null here; each caller gets here only through a code that
        // needs isNetworkNotChange false, which requires it loaded.
        NetworkSettings recordModel = this.networkSettings;
        Logger.debug("+++++model = " + recordModel);

        model.dialMode = recordModel.dialMode;
        model.netMode = recordModel.netMode;
        model.netStatus = recordModel.netStatus;
        model.apnMode = recordModel.apnMode;
        model.dnsMode = recordModel.dnsMode;
        model.dns1 = recordModel.dns1;
        model.dns2 = recordModel.dns2;
        model.ipMode = recordModel.ipMode;
        model.wanAccess = recordModel.wanAccess;
        model.upnp = recordModel.upnp;
        model.ping = recordModel.ping;

        // Sends the clamped index, so a networkModeIndex of 5 goes out as 2; the callback receives
        // the same value to store on success.
        final int tNetModeIndex = getIndexNetworkModem();
        model.netMode = tNetModeIndex;

        Logger.info(model.dialMode+","+model.netMode+","+model.apnMode+","+model.upnp+","+model.ping+","+model.wanAccess+","+model.dnsMode+","+model.dns1+","+model.dns2+","+model.ipMode);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("dial_mode", String.valueOf(model.dialMode));
        paramsMap.put("net_mode", String.valueOf(model.netMode));
        paramsMap.put("apn_mode", String.valueOf(model.apnMode));
        paramsMap.put("upnp", String.valueOf(model.upnp));
        paramsMap.put("ping", String.valueOf(model.ping));
        paramsMap.put("wan_access", String.valueOf(model.wanAccess));
        paramsMap.put("dns_mode", String.valueOf(model.dnsMode));
        // dns1 and dns2 go out as pri_dns and sec_dns, so a 0 read in loadData is sent as an empty
        // string.
        paramsMap.put("pri_dns", String.valueOf(model.dns1));
        paramsMap.put("sec_dns", String.valueOf(model.dns2));
        paramsMap.put("ip_mode", String.valueOf(model.ipMode));

        RouterClient.requestPost("wxml/set_net.xml", paramsMap, new NetworkModeCallback(this, tNetModeIndex));
        // Reads and clears the flag the callback set during the post.
        boolean isSuccess = actions.success;
        actions.success = false;
        return isSuccess;
    }
}
