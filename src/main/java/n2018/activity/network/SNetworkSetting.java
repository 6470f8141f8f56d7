/*
 * Loads a router's WAN settings, shows them on one page for editing, and posts the edits back.
 * onRetry fetches three XML pages in turn on a background thread: WAN settings, then roaming, then
 * operator mode. On the first full load it builds the page on the UI thread, and every load ends
 * in refreshView. refreshView makes networkSetting, an editable draft of the loaded data, and
 * fills the views from the loaded models. The APN, DNS and operator sub-screens return their edits
 * through onActivityResult. saveSettings writes the switches and flags into the draft, posts it,
 * then posts roaming when it changed, and ends in a toast or a login flow whose result reruns the
 * load or the save.
 */
package n2018.activity.network;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ch.ielse.view.BLSwitchView;
import ch.ielse.view.SwitchView;

import com.bigkoo.pickerview.a_2;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import com.sydalia.cn.nubia.m3z.R;

import java.net.HttpURLConnection;
import java.util.HashMap;

import n2018.activity.SN2018BaseActivity;
import n2018.activity.login.LoginHelper;
import n2018.activity.login.SLogin;
import n2018.model.ApnConfig;
import n2018.model.OperatorModel;
import n2018.model.RoamModel;
import n2018.model.WanModel;
import n2018.util.Logger;
import n2018.util.State;

public class SNetworkSetting extends SN2018BaseActivity {

    /**
     * Editable draft rebuilt by each refreshView. Sub-screen results and saveSettings write into
     * it, and saveSettings does nothing while it is still null.
     */
    WanModel networkSetting;
    /**
     * Copy of operatorSetting, remade on each refreshView.
     */
    OperatorModel draftOperator;
    /**
     * Opened means dial mode "0", both when shown and when saved.
     */
    BLSwitchView connectionSwitch;
    /**
     * Shown from roamingSetting.isRoamingOff(); saveSettings compares it with that stored value to
     * decide whether roaming must be posted.
     */
    BLSwitchView roamingSwitch;
    /**
     * Opened means upnp "1", both when shown and when saved.
     */
    BLSwitchView upnpSwitch;
    private TextView modeText;
    private TextView apnText;
    private TextView dnsText;
    TextView ipModeText;
    private TextView operatorText;
    @Override
    public final EditText[] getEditTexts() {
        return null;
    }
    @Override
    public final View[] getTouchableViews() {
        return null;
    }
    /**
     * WAN settings as last parsed from the router. refreshView builds the draft from it, so a
     * reload drops unsaved edits.
     */
    private WanModel loadedSetting;
    /**
     * Filled by the second fetch. After a confirmed roaming save, its roam code is updated to the
     * value that was posted.
     */
    RoamModel roamingSetting;
    /**
     * Filled by the third fetch. Being non-null is what onRetry treats as a complete load, and the
     * operator sub-screen overwrites its mode.
     */
    OperatorModel operatorSetting;
    /**
     * UI choices that are not read back from a view at save time: the IP mode picker index and the
     * APN and DNS auto flags.
     */
    SettingFlags flags = new SettingFlags();
    /**
     * Stays true until the first successful load has built the page; later loads only refresh the
     * views.
     */
    boolean firstLoad = true;
    /**
     * Save outcome written by the save callbacks and read by the switch at the end of the save
     * thread: 0 means no usable reply, 1 a failed auth check, 2 committed, 3 rejected.
     */
    int saveResult = 0;

    @Override
    protected final void onHeatServiceConnected() {
    }

    @Override
    protected void onDestroy() {
        // Unbinds the service before the base teardown runs.
        unbindHeatService(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the login screen opened when loading failed. OK reloads the page; cancel
        // closes this screen, because there is nothing to show.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                onRetry();
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                saveSettings();
            }else if (resultCode == RESULT_CANCELED){
                showToastRes(R.string.title_save_data_cancel);
            }
        } else if (requestCode == 3) {
            // APN sub-screen. The returned config is copied into the draft, and apnAuto is kept in
            // step so saveSettings writes a matching apnMode.
            if(resultCode == RESULT_OK){
                ApnConfig apnConfig = (ApnConfig) data.getSerializableExtra("network_apn");
                networkSetting.apnConfig.copy(apnConfig);
                flags.apnAuto = apnConfig.isApnAuto();
                apnText.setText(networkSetting.getApnDisplay(activity));
                Logger.log(networkSetting.apnConfig.toString());
            }
        } else if (requestCode==4){
            if(resultCode==RESULT_OK){
                boolean switchAutoDns = data.getBooleanExtra("sw_auto",false);
                String dns1 = data.getStringExtra("dns1");
                String dns2 = data.getStringExtra("dns2");
                // "0" means automatic DNS and "1" manual, the same codes refreshView and
                // saveSettings use through flags.dnsAuto.
                networkSetting.dnsMode = switchAutoDns?"0":"1";
                flags.dnsAuto = switchAutoDns;
                networkSetting.priDns = dns1;
                networkSetting.secDns = dns2;
                // The label is built after the draft fields are set, so it shows the new
                // addresses.
                String combinedResult = networkSetting.getDialDisplay(activity);
                Logger.log("组合的结果是:" + combinedResult);
                dnsText.setText(combinedResult);
                Logger.log("1=" + switchAutoDns + ",2=" + dns1 + ",3=" + dns2);
            }
        } else if(requestCode==5){
            Logger.log("operator返回结果");
            // Besides OK, the operator screen can answer with result codes 500 or 501, and both
            // close this screen as well.
            if(resultCode==501 || resultCode==500){
                finish();
            }else if(resultCode==RESULT_OK){
                boolean autoOperator = data.getBooleanExtra("network_operator_auto", false);
                operatorText.setText(autoOperator ? getString(R.string.title_auto) : getString(R.string.title_manual));
                // Mode "0" is labelled automatic, matching the label refreshView derives from
                // isAuto.
                operatorSetting.mode = autoOperator ? "0" : "1";
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The right button of this title bar saves, and back has no extra handling here.
        setTitleBarType(2);
        setTitleRes(R.string.title_setting_network);
        setOnTitleBarListener(new TitleBarListener() {
            @Override
            public final void onRightClick() {
                saveSettings();
            }

            @Override
            public final void onBackClick() {

            }
        });
        // The wait view stays up until a load builds the page or replaces it with a retry view.
        bindHeatService();
        showWaitView();
    }

    @Override
    public final void onRetry() {
        super.onRetry();
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // Each stage raises limit to its own stage number, and each callback stores its
                // HTTP status in count.
                State state = new State();
                state.limit = 1;
                // Each request only runs when the previous one delivered its data.
                RouterClient.requestPath("mark_set_net.w.xml", new ResponseCallback() {
                    @Override
                    public final void onResponse(int status, String rsp) {
                        if (HttpURLConnection.HTTP_OK == status) {
                            if (!XmlResponseParser.isAuthResult(rsp)) {
                                return;
                            }
                            WanModel model = new WanModel();
                            model.dialMode = XmlResponseParser.getXmlMarkContent(rsp, "dial_mode");
                            model.netMode = XmlResponseParser.getXmlMarkContent(rsp, "mode");
                            model.ipMode = XmlResponseParser.getXmlMarkContent(rsp, "ip_mode");
                            model.connectMode = XmlResponseParser.getXmlMarkContent(rsp, "netstatus");
                            model.apnConfig = new ApnConfig();
                            model.apnConfig.apnMode = XmlResponseParser.getXmlMarkContent(rsp, "apn_mode");
                            model.apnConfig.apnActive = XmlResponseParser.getXmlMarkContent(rsp, "apn_active");
                            model.apnConfig.apnName = XmlResponseParser.getXmlMarkContent(rsp, "apn_name");
                            model.apnConfig.username = XmlResponseParser.getXmlMarkContent(rsp, "user");
                            model.apnConfig.password = XmlResponseParser.getXmlMarkContent(rsp, "pwd");
                            model.apnConfig.apn = XmlResponseParser.getXmlMarkContent(rsp, "apn_apn");
                            model.dnsMode = XmlResponseParser.getXmlMarkContent(rsp, "dns_mode");
                            model.priDns = XmlResponseParser.getXmlMarkContent(rsp, "dns1");
                            model.secDns = XmlResponseParser.getXmlMarkContent(rsp, "dns2");
                            model.upnp = XmlResponseParser.getXmlMarkContent(rsp, "upnp");
                            model.ping = XmlResponseParser.getXmlMarkContent(rsp, "ping");
                            model.wanAccess = XmlResponseParser.getXmlMarkContent(rsp, "wan_access");
                            // Assigned only after every tag is parsed, so the next check never
                            // sees a half-filled model.
                            loadedSetting = model;
                            Logger.log("获取 Network setting 数据成功");
                        }
                        state.count = status;
                    }
                });
                // Nothing is cleared before a retry, so models kept from an earlier successful
                // load also pass this check and the ones below.
                if (loadedSetting != null) {
                    state.limit = 2;
                    RouterClient.requestPath("mark_set_stk.w.xml", new ResponseCallback() {
                        @Override
                        public final void onResponse(int status, String rsp) {
                            if (HttpURLConnection.HTTP_OK == status) {
                                if (!XmlResponseParser.isAuthResult(rsp)) {
                                    return;
                                }
                                RoamModel model = new RoamModel();
                                model.roam = XmlResponseParser.getXmlMarkContent(rsp, "stk_roam");
                                roamingSetting = model;
                                Logger.log("获取 Roaming 数据成功");
                            }
                            state.count = status;
                        }
                    });
                }
                if (roamingSetting != null) {
                    state.limit = 3;
                    RouterClient.requestPath("mark_search_op.w.xml", new ResponseCallback() {
                        @Override
                        public final void onResponse(int status, String rsp) {
                            if (HttpURLConnection.HTTP_OK == status) {
                                if (!XmlResponseParser.isAuthResult(rsp)) {
                                    return;
                                }
                                OperatorModel model = new OperatorModel();
                                model.mode = XmlResponseParser.getXmlMarkContent(rsp, "mode");
                                operatorSetting = model;
                                Logger.log("获取 operators 数据成功");
                            }
                            state.count = status;
                        }
                    });
                }

                // Only operatorSetting decides success. It is reached only through the two earlier
                // stages, or through models kept from a previous load.
                boolean isSuccess = operatorSetting != null;
                if (isSuccess) {
                    Logger.log("model -> " + loadedSetting.toString());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            // Views and listeners are set up once. Later successful loads skip to
                            // refreshView below.
                            if (firstLoad) {

                                hideStatusViews();
                                addPage(R.layout.n2018_layout_network_set, true);
                                View container = getPageView();
                                // Every row group holds its value view at child index 1, and these
                                // casts depend on that layout.
                                connectionSwitch = (BLSwitchView) ((ViewGroup) container.findViewById(R.id.vgNetworkConnection)).getChildAt(1);
                                modeText = (TextView) ((ViewGroup) container.findViewById(R.id.vgNetworkMode)).getChildAt(1);
                                roamingSwitch = (BLSwitchView) ((ViewGroup) container.findViewById(R.id.vgRoaming)).getChildAt(1);
                                ViewGroup vgApn = (ViewGroup) container.findViewById(R.id.vgApn);
                                apnText = (TextView) vgApn.getChildAt(1);
                                ViewGroup vgDns = (ViewGroup) container.findViewById(R.id.vgDns);
                                dnsText = (TextView) vgDns.getChildAt(1);
                                ViewGroup vgIpMode = (ViewGroup) container.findViewById(R.id.vgIpMode);
                                ipModeText = (TextView) vgIpMode.getChildAt(1);
                                upnpSwitch = (BLSwitchView) ((ViewGroup) container.findViewById(R.id.vgUpnp)).getChildAt(1);
                                ViewGroup vgOperator = (ViewGroup) container.findViewById(R.id.vgOperator);
                                operatorText = (TextView) vgOperator.getChildAt(1);
                                // Fills the freshly found views before the listeners are attached.
                                // The refreshView after this block runs again on this first load
                                // too.
                                refreshView();
                                vgApn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Logger.log("....APN 跳转");
                                        // The APN screen gets the draft's apnConfig and answers
                                        // under the same extra key with request code 3.
                                        Intent intent = new Intent(SNetworkSetting.this, SApn.class);
                                        intent.putExtra("network_apn", networkSetting.apnConfig);
                                        startActivityForResult(intent, 3);
                                        applyTransition();
                                    }
                                });
                                vgDns.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Logger.log("....DNS 跳转");
                                        // The DNS screen gets the draft's mode and both addresses,
                                        // and answers with sw_auto, dns1 and dns2 under code 4.
                                        Intent intent = new Intent(SNetworkSetting.this, SDns.class);
                                        intent.putExtra("network_dns_mode", networkSetting.dnsMode);
                                        intent.putExtra("network_dns1", networkSetting.priDns);
                                        intent.putExtra("network_dns2", networkSetting.secDns);
                                        startActivityForResult(intent, 4);
                                        applyTransition();
                                    }
                                });
                                vgIpMode.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public final void onClick(View v) {
                                        // The picker lists the apn_protocol entries. The chosen
                                        // index only updates the label and flags.selectedIndex,
                                        // which saveSettings turns into ipMode.
                                        final String[] displays = activity.getResources().getStringArray(R.array.apn_protocol);
                                        a_2<String> picker = showPicker(displays, new PickListener() {
                                            @Override
                                            public void onSelected(int index) {
                                                flags.selectedIndex = index;
                                                String selectedText = displays[index];
                                                ipModeText.setText(selectedText);
                                            }
                                        });
                                        picker.a(flags.selectedIndex);
                                        picker.c();
                                    }
                                });
                                vgOperator.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The operator screen receives operatorSetting itself and
                                        // answers under code 5.
                                        Intent intent = new Intent(SNetworkSetting.this, SOperator.class);
                                        intent.putExtra("network_operators", operatorSetting);
                                        startActivityForResult(intent, 5);
                                        applyTransition();
                                    }
                                });
                                connectionSwitch.setOnStateChangedListener(new SwitchView.a() {
                                    @Override
                                    public final void a() {
                                        connectionSwitch.a(true);
                                    }

                                    @Override
                                    public final void b() {
                                        connectionSwitch.a(false);
                                    }
                                });
                                roamingSwitch.setOnStateChangedListener(new SwitchView.a() {
                                    @Override
                                    public final void a() {
                                        roamingSwitch.a(true);
                                    }

                                    @Override
                                    public final void b() {
                                        roamingSwitch.a(false);
                                    }
                                });
                                upnpSwitch.setOnStateChangedListener(new SwitchView.a() {
                                    @Override
                                    public final void a() {
                                        upnpSwitch.a(true);
                                    }

                                    @Override
                                    public final void b() {
                                        upnpSwitch.a(false);
                                    }
                                });
                            }

                            refreshView();
                            firstLoad = false;
                        }
                    });
                } else {
                    // getWifiStatus chooses the fallback. -1 rebinds the service and shows the
                    // retry view; 0 tries automatic login; any other value shows the retry view.
                    int loginState = getWifiStatus();
                    Logger.log("loginState -> " + loginState);
                    if (loginState == -1) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                bindHeatService();
                                showRetryView();
                            }
                        });
                    } else {
                        if (getWifiStatus() == 0) {
                            // A successful login calls onRetry again, which starts a new load
                            // thread. A failed one opens the login screen for code 1, handled in
                            // onActivityResult.
                            LoginHelper.autoLoginIfEnabled(activity, new LoginHelper.LoginCallback() {
                                @Override
                                public final void onLoginSuccess() {
                                    onRetry();
                                }

                                @Override
                                public final void onLoginFailure() {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            launchAutoInActivityForResult(SLogin.class, 1);
                                        }
                                    });
                                }
                            });
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    showRetryView();
                                }
                            });
                        }
                    }
                }
            }
        }).start();
    }

    private void refreshView() {
        // Nothing can be shown before the first WAN load has filled loadedSetting.
        if (loadedSetting == null) {
            return;
        }
        // A new draft on every refresh, so a reload replaces edits made since the last load.
        networkSetting = new WanModel();
        draftOperator = new OperatorModel();
        networkSetting.copyFrom(loadedSetting);
        draftOperator.copy(operatorSetting);
        // Dial mode "0" shows the connection as on; any other parsed value shows it off.
        connectionSwitch.setOpened(WanModel.stringToInteger(loadedSetting.dialMode) == 0);
        upnpSwitch.setOpened(WanModel.stringToInteger(loadedSetting.upnp) == 1);
        if (roamingSetting != null) {
            roamingSwitch.setOpened(roamingSetting.isRoamingOff());
        }
        if (operatorSetting != null) {
            operatorText.setText(operatorSetting.isAuto() ? getString(R.string.title_auto) : getString(R.string.title_manual));
        }
        // The parsed netMode is used directly as an index into network_mode_contents, so it must
        // lie within that array.
        modeText.setText(activity.getResources().getStringArray(R.array.network_mode_contents)[WanModel.stringToInteger(loadedSetting.netMode)]);
        apnText.setText(loadedSetting.getApnDisplay(activity));
        dnsText.setText(loadedSetting.getDialDisplay(activity));
        // The same index also seeds flags.selectedIndex, so saving without touching the picker
        // sends back the IP mode that was loaded.
        ipModeText.setText(activity.getResources().getStringArray(R.array.apn_protocol)[loadedSetting.getIpModeIndex()]);
        flags.selectedIndex = loadedSetting.getIpModeIndex();
        // APN mode 0 and DNS mode "0" mean automatic, the same codes saveSettings writes from
        // these flags.
        flags.apnAuto = loadedSetting.apnConfig.getApnMode() == 0;
        flags.dnsAuto = loadedSetting.dnsMode.equals("0");
        // The fade-in happens only while the page is new.
        if (firstLoad) {
            fadeInSlow(new View[]{getPageView()});
        }
    }

    final void saveSettings() {
        // No draft exists before the first load, so a save request before then is ignored.
        if (networkSetting == null) {
            return;
        }
        // Mobile data on is dial mode 0 (connect automatically), as refreshView reads it.
        networkSetting.dialMode = connectionSwitch.a() ? "0" : "1";
        // UPnP uses the opposite coding to the connection switch: opened is "1".
        networkSetting.upnp = upnpSwitch.a() ? "1" : "0";
        // Picker index 0 is sent as ip mode 2, the other indexes are shifted down by one.
        if (flags.selectedIndex == 0) {
            networkSetting.ipMode = "2";
        } else {
            // Example: picker index 1 is sent as "0", and index 2 as "1".
            networkSetting.ipMode = String.valueOf(flags.selectedIndex - 1);
        }
        // "0" is automatic APN and "1" manual, matching the check refreshView makes with
        // getApnMode() == 0.
        if (flags.apnAuto) {
            networkSetting.apnConfig.apnMode = "0";
        } else {
            networkSetting.apnConfig.apnMode = "1";
        }
        if (flags.dnsAuto)
            networkSetting.dnsMode = "0";
        else
            networkSetting.dnsMode = "1";

        new Thread(new Runnable() {
            @Override
            public final void run() {
                // Reset first, so a request whose callback never sets a value ends as 0 and shows
                // the network error toast.
                saveResult = 0;
                final State state = new State();
                // The draft's form is posted. Commit "1" gives 2, any other commit value gives 3,
                // and a failed auth check gives 1.
                RouterClient.requestPost("wxml/set_net.xml", networkSetting.getForm(), new ResponseCallback() {
                    @Override
                    public final void onResponse(int status, String rsp) {
                        if (HttpURLConnection.HTTP_OK == status) {
                            if (!XmlResponseParser.isAuthResult(rsp)) {
                                saveResult = 1;
                                return;
                            }
                            if (XmlResponseParser.getXmlMarkContent(rsp, "commit").equals("1")) {
                                saveResult = 2;
                            } else {
                                saveResult = 3;
                            }
                        }
                        state.count = status;
                        state.limit = 1;
                    }
                });
                // Roaming is posted only after the WAN save committed, and only when the switch
                // differs from the stored value. Example: stored isRoamingOff() true with the
                // switch now closed posts stk_roam "2".
                if (saveResult == 2) {
                    final boolean roamBefore = roamingSwitch.a();
                    if (roamingSetting.isRoamingOff() != roamBefore) {
                        boolean roamAfter = roamingSwitch.a();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("stk_roam", roamAfter ? "0" : "2");
                        RouterClient.requestPost("wxml/set_stk.xml", params, new ResponseCallback() {
                            @Override
                            public final void onResponse(int status, String rsp) {
                                if (HttpURLConnection.HTTP_OK == status) {
                                    if (!XmlResponseParser.isAuthResult(rsp)) {
                                        saveResult = 1;
                                        return;
                                    }
                                    if (XmlResponseParser.getXmlMarkContent(rsp, "stk_roam").equals("1")) {
                                        saveResult = 2;
                                        // The stored roam code takes the value just posted, so the
                                        // next save compares the switch against what the router
                                        // now holds.
                                        roamingSetting.roam = roamBefore ? "0" : "2";
                                    } else {
                                        saveResult = 3;
                                    }
                                }
                                state.count = status;
                                state.limit = 2;
                            }
                        });
                    }
                }
                // When the roaming post ran, its result replaces the WAN result, so a rejected
                // roaming change shows the failure toast even though the WAN part committed.
                switch (saveResult) {
                    case 0 :
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("网络出错");
                            }
                        });
                        break;
                    case 1:
                        // After an automatic login, saveSettings runs again on the UI thread and
                        // re-reads the switches. If login fails, the login screen opens for code
                        // 2, and an OK result there also saves again.
                        LoginHelper.autoLoginIfEnabled(activity, new LoginHelper.LoginCallback() {
                            @Override
                            public final void onLoginSuccess() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        saveSettings();
                                    }
                                });
                            }

                            @Override
                            public final void onLoginFailure() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        launchAutoInActivityForResult(SLogin.class, 2);
                                    }
                                });
                            }
                        });
                        break;
                    case 2:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                showToast(activity.getString(R.string.title_save_data_success));
                            }
                        });
                        break;
                    case 3:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                showToast(activity.getString(R.string.title_save_data_fail));
                            }
                        });
                        break;
                }
            }
        }).start();
    }

    /**
     * Edit state not held in a view. selectedIndex is a position in the apn_protocol array, and
     * apnAuto and dnsAuto are reset on each refreshView and changed by the sub-screen results.
     */
    final class SettingFlags {
        int selectedIndex;
        private boolean apnAuto;
        private boolean dnsAuto;
    }
}
