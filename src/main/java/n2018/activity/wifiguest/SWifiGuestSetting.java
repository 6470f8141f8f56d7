/*
 * Loads the router's guest Wi-Fi settings, shows them in an editable page, and posts edited values
 * back to the router. onRetry fetches the configuration on a worker thread; the page is built once
 * and then refreshed from the shared settings object. saveSettings copies settings into
 * finalSettings, applies the user's edits and posts them on another worker thread. It then reports
 * the result on the UI thread and adopts finalSettings as the new baseline. Auth failures go
 * through auto-login or the login screen, and onActivityResult resumes the interrupted load or
 * save.
 */
package n2018.activity.wifiguest;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ch.ielse.view.BLSwitchView;
import ch.ielse.view.SwitchView;

import com.service.WifiSetting;
import com.sydalia.cn.nubia.m3z.R;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import n2018.activity.SN2018BaseActivity;
import n2018.activity.login.LoginHelper;
import n2018.activity.login.SLogin;
import n2018.dialog.preset.ConfirmDialog;
import n2018.util.Logger;
import n2018.util.ScreenMetrics;
import n2018.widget.guestwifi.OptionPicker;

public class SWifiGuestSetting extends SN2018BaseActivity {
    /**
     * Configuration last read from or accepted by the router; stays null until a load succeeds,
     * and onRightClick does nothing while it is null.
     */
    WifiSetting settings = null;
    /**
     * Values being submitted by the latest save; read by the worker thread and its UI callbacks
     * after saveSettings returns, and compared against settings to detect a switch change.
     */
    private WifiSetting finalSettings = null;
    /**
     * True until the first successful load has built the page; refreshViews uses it to decide
     * whether to set the switch, detail visibility and fade-in.
     */
    boolean firstLoad = true;

    /**
     * These view fields are assigned only on the first successful load, so they are null before
     * it.
     */
    BLSwitchView guestSwitch;
    EditText wifiNameEdit;
    EditText wifiPwdEdit;
    TextView timeText;
    TextView timeLastText;
    ViewGroup detailGroup;

    /**
     * Index into R.array.guest_open_times; set from the router's dead time, from the picker, or
     * reset to 0 when guest Wi-Fi is switched off.
     */
    int timeIndex;

    /**
     * Request code 1 is the login screen opened after a failed load, and code 2 the one opened
     * after a failed save.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login after a failed load fetches again; cancelling leaves the screen,
        // since there is nothing to show without settings.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // 用户重试
                onRetry();
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                saveSettings();
            }
        }
    }

    /**
     * Both edit fields are handed to the base activity for this hook and for getTouchableViews.
     */
    @Override
    public final EditText[] getEditTexts() {
        return new EditText[] { wifiNameEdit, wifiPwdEdit };
    }

    @Override
    public final View[] getTouchableViews() {
        return new View[] { wifiNameEdit, wifiPwdEdit };
    }

    @Override
    protected final void onHeatServiceConnected() {
    }

    /**
     * Sets up the title bar, binds the service and shows the waiting view; the page itself is
     * added later by onRetry once settings arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarType(2);
        setTitleRes(R.string.title_wifi_guest);
        setOnTitleBarListener(new TitleBarListener() {

            @Override
            public final void onBackClick() {
            }

            @Override
            public final void onRightClick() {
                // Before the first load completes there is nothing to save.
                if (settings == null || guestSwitch == null) {
                    return;
                }
                // A save that would turn guest Wi-Fi on or off asks for confirmation first; edits
                // that keep the switch state are saved directly.
                if (settings.isGuestWifiOn() != guestSwitch.a()) {
                    final ConfirmDialog dialog = new ConfirmDialog(activity);
                    dialog.setContent(
                            R.string.dialog_title_wifiguest_change_switch,
                            R.string.dialog_message_wifiguest_change_switch,
                            R.string.dialog_left_button_wifiguest_change_switch,
                            R.string.dialog_right_button_wifiguest_change_switch,
                            new View.OnClickListener() {

                                // The first dialog button only closes the dialog, leaving the
                                // edits unsaved.
                                @Override
                                public final void onClick(View v) {
                                    dialog.dismiss();
                                }
                            }, new View.OnClickListener() {

                                @Override
                                public final void onClick(View v) {
                                    dialog.dismiss();
                                    saveSettings();
                                }
                            });
                    dialog.show();
                } else {
                    saveSettings();
                }
            }
        });
        // Paired with unbindHeatService in onDestroy.
        bindHeatService();
        showWaitView();
    }

    @Override
    protected void onDestroy() {
        unbindHeatService(null);
        super.onDestroy();
    }

    /**
     * Runs the whole fetch on a new thread, then hops to the UI thread for every view change.
     */
    @Override
    public final void onRetry() {
        new Thread(new Runnable() {

            @Override
            public final void run() {
                // The callback assigns settings only for an HTTP 200 reply that passes the auth
                // check; any other reply leaves the previous value in place.
                RouterClient
                        .requestPath("mark_set_wifi.w.xml",
                                new ResponseCallback() {

                                    @Override
                                    public final void onResponse(
                                            int responseCode, String content) {
                                        if (HttpURLConnection.HTTP_OK==responseCode) {
                                            if (XmlResponseParser.isAuthResult(content)) {
                                                settings = XmlResponseParser
                                                        .parseWifiConfig(content);
                                                Logger.log("获取数据成功");
                                            }
                                        }
                                        
                                    }
                                });
                // settings is read straight after requestPath returns, so a result counts here
                // only if the callback has already run.
                if (settings != null) {
                    Logger.log("model -> " + settings.toString());
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Views are looked up and listeners attached only once; later loads
                            // just refresh the values.
                            if (firstLoad) {
                                hideStatusViews();
                                addPage(R.layout.n2018_layout_wifi_guest_set,
                                        true);
                                final View pageView = getPageView();

                                // The switch and the time label are the second child (index 1) of
                                // their row groups, so changing the layout's child order breaks
                                // these casts.
                                guestSwitch = (BLSwitchView) ((ViewGroup) pageView
                                        .findViewById(R.id.vgWifiGuest))
                                        .getChildAt(1);
                                wifiNameEdit = (EditText) pageView
                                        .findViewById(R.id.edtWifiName);
                                wifiPwdEdit = (EditText) pageView
                                        .findViewById(R.id.edtWifiPwd);
                                ViewGroup timeGroup = (ViewGroup) pageView
                                        .findViewById(R.id.vgTimeSet);
                                timeText = (TextView) timeGroup.getChildAt(1);
                                timeLastText = (TextView) pageView
                                        .findViewById(R.id.tvTimeLast);
                                // The detail group is the parent of the name field and is what
                                // fades in and out with the switch.
                                detailGroup = (ViewGroup) wifiNameEdit
                                        .getParent();

                                final OptionPicker picker = new OptionPicker(
                                        activity);
                                // 显示已有信息
                                refreshViews();
                                // refreshViews has just set timeIndex from the router's dead time,
                                // so the picker opens on the current option.
                                picker.setSelectedIndex(timeIndex);
                                // 过滤器
                                wifiNameEdit
                                        .setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                                                32) });
                                wifiPwdEdit.setFilters(createNameFilters());
                                // 注册监听器
                                guestSwitch
                                        .setOnStateChangedListener(new SwitchView.a() {

                                            // The first callback passes true to guestSwitch.a and
                                            // fades the details in; the second passes false and
                                            // fades them out.
                                            @Override
                                            public final void a() {
                                                guestSwitch.a(true);
                                                fadeIn(detailGroup);
                                            }

                                            @Override
                                            public final void b() {
                                                guestSwitch.a(false);
                                                fadeOut(detailGroup);
                                            }
                                        });
                                timeGroup
                                        .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public final void onClick(View v) {
                                                picker.show();
                                            }
                                        });
                                // Picking an option updates only timeIndex and its label; nothing
                                // is sent until the user saves.
                                picker.setListener(new OptionPicker.OnTimeSelectedListener() {

                                    @Override
                                    public final void onTimeSelected(
                                            int optionIndex, String option) {
                                        Logger.log("选择了第" + optionIndex + "个");
                                        timeIndex = optionIndex;
                                        timeText.setText(option);
                                    }
                                });
                                // Details are hidden here, and the refreshViews call below shows
                                // them again if guest Wi-Fi is on, because firstLoad is still true
                                // at that point.
                                invisibleAll(detailGroup);
                            }
                            refreshViews();
                            // Cleared only after the second refresh, so both refreshes on the
                            // first load set the switch and the visibility.
                            firstLoad = false;
                        }
                    });
                } else {
                    Logger.log("model -> null");
                    // Status -1 rebinds the service and offers retry, status 0 tries auto-login,
                    // and any other value just offers retry.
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
                    } else if (getWifiStatus() == 0) {
                        // A successful auto-login fetches again; a failed one opens the login
                        // screen with request code 1, handled in onActivityResult.
                        LoginHelper.autoLoginIfEnabled(activity,
                                new LoginHelper.LoginCallback() {

                                    @Override
                                    public final void onLoginSuccess() {
                                        onRetry();
                                    }

                                    @Override
                                    public final void onLoginFailure() {
                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public final void run() {
                                                launchAutoInActivityForResult(
                                                        SLogin.class, 1);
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
        }).start();
    }

    /**
     * Copies settings into the page's views; it must run on the UI thread and only after the
     * first-load setup has assigned the view fields.
     */
    final void refreshViews() {
        if (firstLoad) {
            boolean gOn = settings.isGuestWifiOn();
            guestSwitch.setOpened(gOn);
            if (gOn) {
                showAll(detailGroup);
            } else {
                invisibleAll(detailGroup);
            }
        }

        // 刷新单元格
        wifiNameEdit.setText(settings.ssidGuest);
        // Guest security counts as open only when both the guest security mode and the WPA option
        // are 0; the password field is then left empty.
        boolean secrityOpen = settings.securityModeGuest == 0
                && settings.wpaOptionGuest == 0;
        if (secrityOpen) {
            wifiPwdEdit.setText(null);
        } else {
            wifiPwdEdit.setText(settings.wifiKeyGuest);
        }
        // Element 0 of the formatted dead time is parsed as the option index, and element 1 fills
        // the remaining-time text. For example, index 0 selects the first option and hides the
        // text.
        String[] stringArray = settings.formatDeadTime(this.activity);
        timeIndex = XmlResponseParser.stringToIntDefault(stringArray[0]);
        timeText.setText(activity.getResources().getStringArray(
                R.array.guest_open_times)[timeIndex]);

        if (timeIndex != 0) {
            showAll(timeLastText);
            timeLastText.setText(activity.getString(
                    R.string.page_wifiguest_during_info, stringArray[1]));
        } else {
            invisibleAll(timeLastText);
        }

        // The page fades in only while it is being shown for the first time.
        if (firstLoad) {
            fadeInSlow(getPageView());
        }
    }

    int saveResult;// 0:error 1:authfail 2:success 3:failure

    /**
     * Must run on the UI thread because it reads the edit fields; the network post runs on a new
     * thread.
     */
    public final void saveSettings() {
        String name = wifiNameEdit.getText().toString();
        String pwd = wifiPwdEdit.getText().toString();
        // Works on a copy so settings keeps the last confirmed values, which the result handling
        // compares against.
        finalSettings = new WifiSetting();
        finalSettings.copyFrom(this.settings);
        // An empty password makes the guest network open, with both the security mode and the WPA
        // option set to 0.
        boolean isopen = TextUtils.isEmpty(pwd);
        if (isopen) {
            finalSettings.securityModeGuest = 0;
            finalSettings.wpaOptionGuest = 0;
        } else {
            // When securityMode is 1, a password whose length is 13 or at most 7 keeps the current
            // guest modes. Any other length, for example 10 characters, sets them to 4 and 3.
            if (finalSettings.securityMode == 1) {
                if (pwd.length() == 5 || pwd.length() == 13
                        || pwd.length() <= 7) {
                    // do nothing
                } else {
                    finalSettings.securityModeGuest = 4;
                    finalSettings.wpaOptionGuest = 3;
                }
            } else {
                // 从开放转到加密
                if (finalSettings.securityModeGuest == 0
                        && finalSettings.wpaOptionGuest == 0) {
                    finalSettings.securityModeGuest = 4;
                    finalSettings.wpaOptionGuest = 3;
                }
            }
            finalSettings.wifiKeyGuest = pwd;
        }
        finalSettings.ssidGuest = name;

        // The switch result picks the on/off value sent as sw_1.
        if (guestSwitch.a()) {
            finalSettings.wifiSwitchGuest = 1;
            int hourValue;
            // Maps the picker index to hours: 0→0, 1→1, 2→4, and any higher index →24. For
            // example, index 2 gives "4,0".
            if (timeIndex == 0) {
                hourValue = 0;
            } else if (timeIndex == 1) {
                hourValue = 1;
            } else if (timeIndex == 2) {
                hourValue = 4;
            } else {
                hourValue = 24;
            }
            finalSettings.deadTime = hourValue + ",0";
        } else {
            finalSettings.wifiSwitchGuest = 0;
            finalSettings.deadTime = "0,0";
        }
        Logger.log("dead time=" + finalSettings.deadTime);
        // Turning guest Wi-Fi on or off adds restart_1=1 to the request.
        if (settings.isGuestWifiOn() != finalSettings.isGuestWifiOn()) {
            finalSettings.isNeedRestart = true;
        }
        Logger.log(finalSettings.toString());
        // Starts as 0 (network error), so a non-200 reply, which leaves it untouched, ends in the
        // error toast.
        saveResult = 0;
        new Thread(new Runnable() {

            @Override
            public final void run() {
                // Each value is sent under a router field name with the _1 suffix; deadtime has
                // none.
                WifiSetting params = finalSettings;
                Map<String, String> map = new HashMap<>();
                map.put("ssid_1", params.ssidGuest);
                map.put("enc_type_1", String.valueOf(params.securityModeGuest));
                map.put("wpa_1", String.valueOf(params.wpaOptionGuest));
                map.put("key_1", String.valueOf(params.wifiKeyGuest));
                map.put("brd_1", String.valueOf(params.wifiBroadcastStateGuest));
                map.put("sw_1", String.valueOf(params.wifiSwitchGuest));
                map.put("deadtime", params.deadTime);
                if (params.isNeedRestart) {
                    map.put("restart_1", "1");
                }
                RouterClient.requestPost("wxml/setting_wifi.xml", map, new ResponseCallback() {

                    @Override
                    public final void onResponse(int responseCode, String content) {
                        // For an authorised reply, success needs sw_1, enc_type_1, brd_1 and key_1
                        // all to be "1", and ssid_1 to equal the SSID's length. For example,
                        // "Guest" expects "5"; any other value gives 3.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            if (XmlResponseParser.isAuthResult(content)) {
                                boolean modifyOk=true;
                                int length = finalSettings.ssidGuest.length();
                                String swResult = XmlResponseParser.getXmlMarkContent(
                                        content, "sw_1");
                                String ssidResult = XmlResponseParser.getXmlMarkContent(
                                        content, "ssid_1");
                                String encResult = XmlResponseParser.getXmlMarkContent(
                                        content, "enc_type_1");
                                String brdResult = XmlResponseParser.getXmlMarkContent(
                                        content, "brd_1");
                                String keyResult = XmlResponseParser.getXmlMarkContent(content, "key_1");
                                if (!swResult.equals("1")||!encResult.equals("1")||!brdResult.equals("1")||!keyResult.equals("1")||!ssidResult.equals(String
                                        .valueOf(length))) {
                                    modifyOk = false;
                                } 
                                if (modifyOk) {
                                    saveResult = 2;
                                } else {
                                    saveResult = 3;
                                }
                            } else {
                                // A 200 reply that fails the auth check is treated as a login
                                // problem.
                                saveResult = 1;
                            }
                        }
                    }
                });
                // saveResult is read after requestPost returns, so it reflects the callback only
                // if that has already run.
                switch (saveResult) {
                case 0:
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public final void run() {
                            showToast("网络出错");
                        }
                    });
                    break;
                // After a successful auto-login the save is repeated on the UI thread; otherwise
                // the login screen opens with request code 2, and onActivityResult resumes the
                // save.
                case 1:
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
                                    launchAutoInActivityForResult(SLogin.class,
                                            2);
                                }
                            });
                        }
                    });
                    break;
                // Updates the remaining-time text according to how the switch and dead time
                // changed, then adopts the saved values as the new baseline.
                case 2:
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public final void run() {
                            showToast(activity
                                    .getString(R.string.title_save_data_success));
                            // 覆盖原设定，以利于下次设定
                            // 刷新单元格，渐显或渐隐截至时间
                            if (!settings.isGuestWifiOn()
                                    && finalSettings.isGuestWifiOn()) {
                                // 打开开关
                                // 截止时间是否开启状态
                                String[] o1 = settings.formatDeadTime(activity);
                                // Switched on: if there was no dead time before and one is set
                                // now, the label shows the chosen option; if there was one before
                                // and none now, it is hidden.
                                if (o1[0].equals("0")) {
                                    // 之前关闭，设定打开后，截至时间开启
                                    String[] n1 = finalSettings
                                            .formatDeadTime(activity);
                                    if (!n1[0].equals("0")) {
                                        // 打开截至时间
                                        timeLastText
                                                .setText(activity
                                                        .getString(
                                                                R.string.page_wifiguest_during_info,
                                                                activity.getResources()
                                                                        .getStringArray(
                                                                                R.array.guest_open_times)[timeIndex]));
                                        showAll(timeLastText);
                                    }
                                } else {
                                    String[] n1 = finalSettings
                                            .formatDeadTime(activity);
                                    if (n1[0].equals("0")) {
                                        // 隐藏截至时间
                                        invisibleAll(timeLastText);
                                    }
                                }
                            } else if (settings.isGuestWifiOn()
                                    && !finalSettings.isGuestWifiOn()) {
                                // 关闭开关
                                invisibleAll(timeLastText);
                                // 变更设定以备下次设定
                                timeIndex = 0;
                                // Switched off: the dead time was sent as "0,0", so the picker
                                // label is reset to the first option to match.
                                timeText.setText(activity.getResources()
                                        .getStringArray(R.array.guest_open_times)[timeIndex]);
                            } else {
                                // 保持开关不变
                                String[] r1 = settings.formatDeadTime(activity);
                                // Switch unchanged: the label fades in when a dead time is newly
                                // set, fades out when one is removed, and is otherwise rewritten
                                // with the current option.
                                String[] r2 = finalSettings
                                        .formatDeadTime(activity);
                                Logger.log("r1=" + r1[0] + ",r2=" + r2[0]);
                                if (r1[0].equals("0")) {
                                    // 原先未设定截至时间
                                    if (!r2[0].equals("0")) {
                                        // 更改后设定了截至时间
                                        timeLastText
                                                .setText(activity
                                                        .getString(
                                                                R.string.page_wifiguest_during_info,
                                                                activity.getResources()
                                                                        .getStringArray(
                                                                                R.array.guest_open_times)[timeIndex]));
                                        fadeIn(timeLastText);
                                    } else {
                                        // 不变
                                        timeLastText
                                                .setText(activity
                                                        .getString(
                                                                R.string.page_wifiguest_during_info,
                                                                activity.getResources()
                                                                        .getStringArray(
                                                                                R.array.guest_open_times)[timeIndex]));
                                        // 覆盖原设定，以利于下次设定
                                        settings.deadTime = finalSettings.deadTime;
                                    }
                                } else {
                                    if (r2[0].equals("0")) {
                                        // 隐藏
                                        fadeOut(timeLastText);
                                    } else {
                                        // 变更
                                        timeLastText
                                                .setText(activity
                                                        .getString(
                                                                R.string.page_wifiguest_during_info,
                                                                activity.getResources()
                                                                        .getStringArray(
                                                                                R.array.guest_open_times)[timeIndex]));
                                        // 覆盖原设定，以利于下次设定
                                        settings.deadTime = finalSettings.deadTime;
                                    }
                                }
                            }
                            // Later saves and confirm prompts compare against what the router
                            // accepted; the restart flag is cleared so it does not carry over.
                            settings.copyFrom(finalSettings);
                            settings.isNeedRestart = false;
                        }
                    });
                    break;
                // The toggle is not left at a state that failed to save.
                case 3:
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public final void run() {
                            showToast(activity
                                    .getString(R.string.title_save_data_fail));
                            // If the save tried to change the on/off state, the switch is put back
                            // to the state from settings.
                            if (!settings.isGuestWifiOn()
                                    && finalSettings.isGuestWifiOn()) {
                                // 打开开关
                                guestSwitch.setOpened(false);
                            } else if (settings.isGuestWifiOn()
                                    && !finalSettings.isGuestWifiOn()) {
                                // 关闭开关
                                guestSwitch.setOpened(true);
                            }
                        }
                    });
                    break;
                }
            }
        }).start();
    }
}
