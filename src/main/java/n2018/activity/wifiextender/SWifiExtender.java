/*
 * Runs the screen for the router's Wi-Fi extender: an on/off switch, a status row for the network
 * the extender is joined to, and a list of scanned networks the user can join. onRetry fetches the
 * extender settings into model on a background thread and builds the page the first time. Turning
 * the switch on starts a scan every 20 seconds through loadWifiList. Picking a network opens
 * SWifiExtenderAppend (request 206), and its result reaches the connect methods, which send the
 * new settings through saveSettings. model, state and requestResult are shared by the UI thread,
 * the timer and worker threads, and each router callback reports back through them. When a
 * response is not authorised, LoginHelper tries an auto-login first and falls back to SLogin with
 * request codes 1, 2 or 3.
 */
package n2018.activity.wifiextender;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ch.ielse.view.BLSwitchView;
import ch.ielse.view.SwitchView;

import com.page.view.wifiextender.WifilistAdapter;
import com.service.ProfileEntry;
import com.service.ProfileInfo;
import com.service.WifiExtenderInfo;
import com.widget.status.WdgWaitView;
import com.widget.util.router.RequestParams;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import com.sydalia.cn.nubia.m3z.R;
import com.widget.view.BLHook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import n2018.activity.SN2018BaseActivity;
import n2018.activity.login.LoginHelper;
import n2018.activity.login.SLogin;
import n2018.model.DeviceStatusModel;
import n2018.util.Logger;

/**
 * wifi扩展器
 */
public class SWifiExtender extends SN2018BaseActivity {
    /**
     * Extender on/off switch, taken in onRetry as the second child of vgWifiExtender; it stays
     * null until the first successful load.
     */
    BLSwitchView switchView;
    /**
     * contentGroup holds statusGroup as child 0 and loadingGroup as child 1, and onRetry appends
     * the network RecyclerView after them.
     */
    ViewGroup contentGroup, statusGroup, loadingGroup;
    /**
     * Same TextView as the status row's name label; saveSettings sends its current text as the
     * SSID.
     */
    TextView nameText;
    /**
     * Created on the first successful load; it holds the scanned network list.
     */
    WifilistAdapter wifiAdapter;

    /**
     * 定时刷新任务
     */
    private Timer refreshTimer;
    /**
     * Either both refreshTimer and refreshTask are set or both are null, from startRefresh until
     * stopRefresh.
     */
    private TimerTask refreshTask;

    /**
     * Read from the "home_status" extra and possibly null, in which case the initial
     * connected-network status is not shown.
     */
    private DeviceStatusModel homeStatus = null;
    /**
     * Extender settings from onRetry; loadWifiList later overwrites its profiles, channel and
     * maxUsers, so it must be loaded before any scan runs.
     */
    ProfileInfo model = null;
    /**
     * Snapshot of model built at the start of each saveSettings call; its ssid is replaced by the
     * name on screen.
     */
    ProfileInfo saveModel = null;
    /**
     * True until the first successful onRetry pass, so the page and its listeners are built only
     * once.
     */
    private boolean initialLoad = true;

    @Override
    protected final void onHeatServiceConnected() {

    }

    @Override
    public final View[] getTouchableViews() {
        return null;
    }

    @Override
    public final EditText[] getEditTexts() {
        return null;
    }

    /**
     * Request codes: 1 is the login opened by onRetry (OK retries, cancel closes the screen), 2 is
     * the login opened by a failed scan, 3 is the login opened by a failed save (ignored), and 206
     * is SWifiExtenderAppend, where result 1 and result 2 pick the connect method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                onRetry();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // loadWifiList makes router requests and posts its view work itself through
                // runOnUiThread, so it runs on a new thread here.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadWifiList(1);
                    }
                }).start();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                showToastRes(R.string.title_save_data_cancel);
            }
        } else if (requestCode == 3) {
            // 登录页返回，不处理
        } else if (requestCode == 206) {
            if (resultCode == 1) {
                // The "wifi_password" extra is passed on as the password and becomes
                // model.securityMode.
                String wifiName = data.getStringExtra("wifi_password");
                connectWithoutPassword(wifiName);
            } else if (resultCode == 2) {
                String wifiName = data.getStringExtra("wifi_password");
                connectWithPassword(wifiName);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.title_wifi_extender);
        setTitleBarType(1);
        homeStatus = (DeviceStatusModel) getIntent().getSerializableExtra("home_status");
        bindHeatService();
        // The page is not inflated here; onRetry builds it once the extender settings load.
        showWaitView();
    }

    @Override
    protected void onDestroy() {
        // Refresh stops before the service is unbound so that no scheduled scan starts after
        // teardown.
        stopRefresh();
        unbindHeatService(null);
        super.onDestroy();
    }

    public final void stopRefresh() {
        // Cancelling the task stops further scheduled scans, and clearing both fields lets a later
        // startRefresh create a fresh pair.
        if (refreshTimer != null) {
            refreshTask.cancel();
            refreshTimer = null;
            refreshTask = null;
        }
    }

    final void startRefresh() {
        // A timer that is already running is kept, so repeated calls do not stack scans; the first
        // scan runs at once, then one every 20000 ms.
        if (refreshTimer == null) {
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    loadWifiList(1);
                }
            };
            refreshTimer = new Timer();
            refreshTimer.schedule(refreshTask, 0, 20000);
        }
        //显示扩展器的状态
        fadeIn(new View[]{(View) statusGroup.getParent()});
    }

    private void showLoadingRow() {
        // Status row layout: statusGroup child 1, then its child 0; child 0 is a WdgWaitView
        // spinner and child 1 is a BLHook mark. The spinner is shown and the mark hidden while a
        // save is in progress.
        ViewGroup row = ((ViewGroup) ((ViewGroup) statusGroup.getChildAt(1)).getChildAt(0));
        ((WdgWaitView) row.getChildAt(0)).setVisibility(View.VISIBLE);
        ((WdgWaitView) row.getChildAt(0)).startAnimation();
        ((BLHook) row.getChildAt(1)).setVisibility(View.INVISIBLE);
        showStatusIfHidden();
    }

    private void showStatusIfHidden() {
        // isShown is false if statusGroup or any ancestor is hidden, so the fade runs only when
        // the row is not already visible.
        if (!statusGroup.isShown()) {
            fadeIn(new View[]{statusGroup});
        }
    }

    /**
     * 使用密码连接WIFI
     *
     * @param password
     */
    public final void connectWithPassword(final String password) {
        // The item at state.selectedIndex, set when a list item is tapped, is removed from the
        // list and its name goes to nameText for saveSettings. entry.note is compared with equals,
        // so it must be non-null. Example: note "WPA2" gives security 3 and keyType 3, and "WEP"
        // gives security 1 and keyType 0.
        showLoadingRow();
        ProfileEntry entry = wifiAdapter.removeItem(state.selectedIndex);
        nameText.setText(entry.name);
        model.securityMode = password;
        state.wifiName = entry.name;
        state.password = password;
        if (entry.note.equals("WEP")) {
            state.security = 1;
            state.keyType = 0;
        } else {
            int security = 0;
            if (entry.note.equals("WPA")) {
                security = 2;
            } else if (entry.note.equals("WPA2")) {
                security = 3;
            } else if (entry.note.equals("WPA/WPA2")) {
                security = 4;
            }
            state.security = security;
            state.keyType = 3;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // On a worker thread, a login_reset post goes out first with no callback, and its
                // response is not checked before the save starts.
                RouterClient.requestPost("wxml/login_reset.xml", null, null);
                saveSettings(1, password);
            }
        }).start();
    }

    /**
     * 使用无密码连接WIFI
     *
     * @param password
     */
    public final void connectWithoutPassword(final String password) {
        showLoadingRow();
        ProfileEntry entry = wifiAdapter.removeItem(state.selectedIndex);
        nameText.setText(entry.name);
        model.securityMode = password;
        // Unlike the password path, only wifiName is cleared, and the earlier security and keyType
        // values stay in state.
        state.wifiName = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                RouterClient.requestPost("wxml/login_reset.xml", null, null);
                saveSettings(2, password);
            }
        }).start();
    }

    /**
     * 保存WIFI扩展器信息
     *
     * @param type     0 仅仅开关 1 包含WIFI信息
     * @param password WIFI密码
     */
    private void saveSettings(final int type, final String password) {
        // Fields are copied one by one, so later changes to model during the request do not alter
        // this snapshot.
        saveModel = new ProfileInfo();
        saveModel.enabled = model.enabled;
        saveModel.type = model.type;
        saveModel.ssid = model.ssid;
        saveModel.password = model.password;
        saveModel.securityMode = model.securityMode;
        saveModel.channel = model.channel;
        saveModel.maxUsers = model.maxUsers;

        // For a switch-only save (type 0), this is whatever name was last shown in the status row.
        saveModel.ssid = nameText.getText().toString();
        final boolean switchOn = state.switchOn;
        // The value is reset so that, if the callback never sets it (for example on a non-200
        // status), the switch below reports a network error (case 0).
        requestResult = 0;
        RouterClient.requestSetExtender(
                RequestParams.wifiSettingParams(switchOn, saveModel.ssid, saveModel.securityMode),
                new ResponseCallback() {
                    @Override
                    public void onResponse(int statusCode, String responseString) {
                        // A save counts only if the router echoes both lengths and returns commit1
                        // "1". Example: ssid "Home" (4) and password "abc12345" (8) need ssid=4,
                        // pwd=8 and commit1=1 to reach 2; any mismatch gives 3, and an
                        // unauthorised reply gives 1.
                        if (200 == statusCode) {
                            if (XmlResponseParser.isAuthResult(responseString)) {
                                int ssidLen = saveModel.ssid.length();
                                int pwdLen = model.securityMode.length();
                                int ssidValue = XmlResponseParser.stringToIntDefault(XmlResponseParser.getXmlMarkContent(responseString, "ssid"));
                                int pwdValue = XmlResponseParser.stringToIntDefault(XmlResponseParser.getXmlMarkContent(responseString, "pwd"));
                                String markOk = XmlResponseParser.getXmlMarkContent(responseString, "commit1");
                                boolean result = ssidValue == ssidLen && pwdValue == pwdLen && markOk.equals("1");
                                if (result) {
                                    if (!switchOn) {
                                        //关闭时清除已连接的WIFI名称
                                        state.ssid = null;
                                    }
                                    requestResult = 2;
                                } else {
                                    requestResult = 3;
                                }
                            } else {
                                requestResult = 1;
                            }
                        }
                    }
                }
        );
        // requestResult is read as soon as requestSetExtender returns, so only a callback that has
        // already run can change the branch taken.
        switch (requestResult) {
            case 1:
                // If auto-login fails, SLogin opens with request 3, whose result onActivityResult
                // ignores.
                LoginHelper.autoLoginIfEnabled(activity, new LoginHelper.LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        // After a successful auto-login, the save that failed is repeated with the
                        // same type and password. The list and status updates already made by the
                        // connect methods are not repeated.
                        if (type == 1) {
                            saveSettings(1, password);
                        } else if (type == 2) {
                            saveSettings(2, password);
                        } else {
                            saveSettings(0, null);
                        }
                    }

                    @Override
                    public void onLoginFailure() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                launchAutoInActivityForResult(SLogin.class, 3);
                            }
                        });
                    }
                });
                break;
            case 2:
                // On success the switch is set to the saved state, and when it was switched off
                // the status row is hidden as well.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(activity.getString(R.string.title_save_data_success));
                        if (switchOn) {
                            switchView.a(true);
                        } else {
                            switchView.a(false);
                            statusGroup.setVisibility(View.GONE);
                        }
                    }
                });
                break;
            case 3:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(activity.getString(R.string.title_save_data_fail));
                        switchView.a(switchView.a());
                    }
                });
                break;
            case 0:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network error only shows a toast; the switch and list keep their
                        // current state.
                        showToast("网络出错");
                    }
                });
                break;
        }
    }

    @Override
    public final void onRetry() {
        // The fetch runs on a worker thread, and model is set only for a 200 response that passes
        // isAuthResult.
        super.onRetry();
        new Thread(new Runnable() {
            @Override
            public void run() {
                RouterClient.requestMarkSetExtender(new ResponseCallback() {
                    @Override
                    public void onResponse(int statusCode, String responseString) {
                        if (200 == statusCode) {
                            if (XmlResponseParser.isAuthResult(responseString)) {
                                model = XmlResponseParser.parseWifiState(responseString);
                                Logger.log("获取数据成功");
                            }
                        }
                    }
                });
                // model is not cleared before the request, so this is true whenever this call or
                // an earlier one loaded a model.
                boolean result = (model != null);
                if (result) {
                    Logger.log("model -> " + model.toString());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (initialLoad) {
                                // First load: the view indices below must match page_extender, and
                                // nameText is the same label that later gets the connected SSID.
                                hideStatusViews();
                                // 初始化界面
                                addPage(R.layout.page_extender, true);
                                View pageView = getPageView();
                                ViewGroup top = (ViewGroup) pageView.findViewById(R.id.vgWifiExtender);
                                switchView = (BLSwitchView) (top).getChildAt(1);
                                contentGroup = (ViewGroup) pageView.findViewById(R.id.contentEnableWifiExtender);
                                statusGroup = (ViewGroup) contentGroup.getChildAt(0);
                                loadingGroup = (ViewGroup) contentGroup.getChildAt(1);
                                ViewGroup twoRows = (ViewGroup) statusGroup.getChildAt(1);
                                ViewGroup oneRow = (ViewGroup) twoRows.getChildAt(1);
                                nameText = (TextView) oneRow.getChildAt(0);

                                // The list view is built in code and appended as the third child
                                // of contentGroup.
                                RecyclerView recyclerView = new RecyclerView(activity);
                                contentGroup.addView(recyclerView);
                                wifiAdapter = new WifilistAdapter(activity);
                                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.setHasFixedSize(true);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(wifiAdapter);
                                wifiAdapter.setOnItemClickListener(new WifilistAdapter.OnItemClickListener() {
                                    // Saving the position lets the connect methods remove the same
                                    // item later. Refresh stops so the list does not change while
                                    // the user is on SWifiExtenderAppend, which receives wifi_name
                                    // and, when note is non-empty, wifi_security.
                                    @Override
                                    public void onItemClick(int position) {
                                        Logger.log("点击了第" + position + "项");
                                        state.selectedIndex = position;
                                        stopRefresh();
                                        ProfileEntry entry = wifiAdapter.getItem(position);
                                        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("type", "string");
                                        map.put("key", "wifi_name");
                                        map.put("value", entry.name);
                                        data.add(map);
                                        if (!TextUtils.isEmpty(entry.note)) {
                                            map = new HashMap<String, String>();
                                            map.put("type", "string");
                                            map.put("key", "wifi_security");
                                            map.put("value", entry.note);
                                            data.add(map);
                                        }
                                        launchActivityForResultWithExtras(SWifiExtenderAppend.class, data, 206);
                                    }
                                });
                                // statusGroup is gone and contentGroup invisible until the switch
                                // state below decides what to show.
                                statusGroup.setVisibility(View.GONE);
                                contentGroup.setVisibility(View.INVISIBLE);
                                // In a(), turning on only starts scanning and shows the status
                                // area; nothing is saved to the router. In b(), turning off stops
                                // refresh, hides the status area, and saves with type 0 on a new
                                // thread.
                                switchView.setOnStateChangedListener(new SwitchView.a() {
                                    @Override
                                    public void a() {
                                        state.switchOn = true;
                                        switchView.a(true);
                                        //自动刷新
                                        startRefresh();
                                    }

                                    @Override
                                    public void b() {
                                        state.switchOn = false;
                                        stopRefresh();
                                        fadeOutAndHide(new View[]{(View) statusGroup.getParent()});

                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                RouterClient.requestPost("wxml/login_reset.xml", null, null);
                                                saveSettings(0, null);
                                            }
                                        }).start();

                                    }
                                });

                                WifiExtenderInfo wifiExtenderInfo = homeStatus == null ? null : homeStatus.wifiExtender;
                                if (wifiExtenderInfo == null) {
                                    Logger.log("wifi 扩展-->空");
                                } else {
                                    Logger.log("wifi 扩展=" + wifiExtenderInfo.toString());
                                    //打开WIFI扩展器获取状态信息
                                    if (homeStatus.isWifiExtenderOn()) {
                                        String name = wifiExtenderInfo.ssid;
                                        String keyMgmt = wifiExtenderInfo.keyMgmt;
                                        TextView nameTextView = (TextView) ((ViewGroup) ((ViewGroup) statusGroup.getChildAt(1)).getChildAt(1)).getChildAt(0);
                                        nameTextView.setText(name);
                                        TextView keyMgmtTextView = (TextView) ((ViewGroup) ((ViewGroup) statusGroup.getChildAt(1)).getChildAt(1)).getChildAt(1);
                                        keyMgmtTextView.setText(keyMgmt);
                                        final int STATE_LEVEL = 0x11;
                                        // stage starts at 0, so the row is switched to the hook
                                        // mark only the first time this value is set.
                                        if (state.stage != STATE_LEVEL) {
                                            state.stage = STATE_LEVEL;
                                            ViewGroup row = ((ViewGroup) ((ViewGroup) statusGroup.getChildAt(1)).getChildAt(0));
                                            WdgWaitView waitView = (WdgWaitView) row.getChildAt(0);
                                            BLHook hookView = (BLHook) row.getChildAt(1);
                                            waitView.setVisibility(View.INVISIBLE);
                                            waitView.stopAnimation();
                                            hookView.setVisibility(View.VISIBLE);
                                            showStatusIfHidden();
                                        }
                                        state.ssid = wifiExtenderInfo.ssid;
                                        wifiAdapter.removeByName(wifiExtenderInfo.ssid);
                                    }
                                }
                                // 如果扩展器开关是打开的，自动刷新列表
                                if (model.enabled) {
                                    startRefresh();
                                }
                            }
                            // This runs on every successful load: the switch, state.switchOn and
                            // the content visibility follow model.enabled.
                            switchView.setOpened(model.enabled);
                            state.switchOn = model.enabled;
                            if (model.enabled) {
                                showAll(new View[]{contentGroup});
                            } else {
                                goneAll(new View[]{contentGroup});
                            }
                            if (initialLoad) {
                                // The page fades in only on the first load; later retries update
                                // it in place.
                                fadeInSlow(new View[]{getPageView()});
                            }
                            initialLoad = false;
                        }
                    });
                } else {
                    // -1 rebinds the service and 0 tries auto-login (retrying onRetry on success,
                    // or opening SLogin with request 1). -1 and any other value then show the
                    // retry view.
                    int loginState = getWifiStatus();
                    Logger.log("loginState -> " + loginState);
                    if (loginState == -1) {
                        bindHeatService();
                    } else if (getWifiStatus() == 0) {
                        LoginHelper.autoLoginIfEnabled(activity, new LoginHelper.LoginCallback() {
                            @Override
                            public void onLoginSuccess() {
                                onRetry();
                            }

                            @Override
                            public void onLoginFailure() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        launchAutoInActivityForResult(SLogin.class, 1);
                                    }
                                });
                            }
                        });
                        return;
                    }
                    showRetryView();
                }
            }
        }).start();
    }

    /**
     * Result of the latest router call, set in its callback and read right after: 0 network error
     * or no answer, 1 not authorised, 2 success, 3 save rejected.
     */
    int requestResult;
    private int pageIndex;

    /**
     * pageNo is the number of pages to request, and a negative value becomes 1. model must already
     * be loaded, because its profiles and maxUsers are read and written here.
     */
    private void loadWifiList(final int pageNo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WdgWaitView loadStatus = (WdgWaitView) loadingGroup.getChildAt(1);
                loadStatus.setVisibility(View.VISIBLE);
                loadStatus.startAnimation();
            }
        });
        int pageMin = 1;
        // Decided before any request: if the list already has entries it is replaced once after
        // all pages, otherwise it is refreshed after each page.
        boolean fullAdd = model.profiles.size() > 0;
        final ArrayList<ProfileEntry> list = new ArrayList<ProfileEntry>();
        int pages = pageNo < 0 ? pageMin : pageNo;
        for (int i = 0; i < pages; i++) {
            requestResult = 0;
            pageIndex = i;
            // The first-page flag is set only for index 0.
            RouterClient.requestWifiSurvey(RequestParams.scanPageParams(0 == pageIndex, pageIndex), new ResponseCallback() {
                @Override
                public void onResponse(int statusCode, String responseString) {
                    if (200 == statusCode) {
                        if (XmlResponseParser.isAuthResult(responseString)) {
                            ProfileInfo profile = XmlResponseParser.parseWifiScan(responseString);
                            // 过滤已连接中的WIFI信息
                            String ssid = state.ssid;
                            // Each match is removed without moving j forward, so back-to-back
                            // copies of the connected SSID are all dropped.
                            if (ssid != null) {
                                int z = profile.profiles.size();
                                int j = 0;
                                while (j < z) {
                                    if (profile.profiles.get(j).name.equals(ssid)) {
                                        profile.profiles.remove(j);
                                        z--;
                                    } else {
                                        j++;
                                    }
                                }
                            }
                            // channel and maxUsers come from each page, and maxUsers sets how many
                            // pages are fetched.
                            model.channel = profile.channel;
                            model.maxUsers = profile.maxUsers;
                            list.addAll(profile.profiles);
                            // 去除重名的WIFI
                            int size = list.size();
                            int j = 0;
                            while (j < size) {
                                String wifiName = list.get(j).name;
                                int y = j + 1;
                                while (y < size) {
                                    if (wifiName.equals(list.get(y).name)) {
                                        list.remove(y);
                                        size--;
                                    } else {
                                        y++;
                                    }
                                }
                                j++;
                            }
                            requestResult = 2;
                        } else {
                            requestResult = 1;
                        }
                    }
                }
            });
            // Case 0 also covers a non-200 status: the list is cleared and the scan ends. Case 1
            // ends this scan and leaves any further try to the login callback.
            switch (requestResult) {
                case 0:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("网络出错");
                            SWifiExtender.this.wifiAdapter.clearItems();
                        }
                    });
                    return;
                // On an auth failure, the scan is retried after auto-login, starting again from
                // the first page.
                case 1:
                    LoginHelper.autoLoginIfEnabled(activity, new LoginHelper.LoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    loadWifiList(1);
                                }
                            }).start();
                        }

                        @Override
                        public void onLoginFailure() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    launchAutoInActivityForResult(SLogin.class, 2);
                                }
                            });
                        }
                    });
                    return;
                case 2:
                    // After the first page the count becomes maxUsers/5 rounded up. Example:
                    // maxUsers 12 gives 12/5=2 plus 1 for the remainder, so 3 pages; maxUsers 0
                    // gives 0 pages, and the loop ends after the first page.
                    if (pages == pageMin) {
                        pages = model.maxUsers / 5;
                        if ((model.maxUsers % 5) > 0) {
                            pages += 1;
                        }
                    }
                    // Copied into finals for the posted Runnable; the spinner stops when the page
                    // just loaded is the last one counted.
                    final int lastIndex = i + 1;
                    final int pageCount = pages;
                    final boolean fullContent = fullAdd;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (lastIndex == pageCount) {
                                WdgWaitView loadStatus = (WdgWaitView) loadingGroup.getChildAt(1);
                                loadStatus.stopAnimation();
                                loadStatus.setVisibility(View.INVISIBLE);
                            }
                            // With an empty starting list, the adapter is updated after each page,
                            // so the list grows as pages arrive.
                            if (!fullContent) {
                                model.profiles.clear();
                                if (list.size() > 0) {
                                    model.profiles.addAll(list);
                                }
                                wifiAdapter.updateData(model);
                            }
                        }
                    });
                    break;
            }
        }
        // With entries already shown, the old list stays until every page is in and is then
        // replaced in a single update; an early return in case 0 or 1 skips this.
        if (fullAdd) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WdgWaitView loadStatus = (WdgWaitView) loadingGroup.getChildAt(1);
                    loadStatus.stopAnimation();
                    loadStatus.setVisibility(View.INVISIBLE);
                    model.profiles.clear();
                    if (list.size() > 0) {
                        model.profiles.addAll(list);
                    }
                    wifiAdapter.updateData(model);
                }
            });
        }
    }

    /**
     * Mutable state shared by the UI thread, the timer and worker threads. switchOn is the switch
     * state to save, ssid is the joined network that scans filter out, selectedIndex is the tapped
     * list position, and stage marks that the status row has switched to the hook mark.
     */
    final class ExtenderState {
        boolean switchOn = false;
        String wifiName = null;
        String password = null;
        int security = 0;
        int keyType = 0;

        String ssid;
        int selectedIndex;
        int stage;
    }

    /**
     * One instance lives for the activity's lifetime and is never replaced.
     */
    ExtenderState state = new ExtenderState();
}
