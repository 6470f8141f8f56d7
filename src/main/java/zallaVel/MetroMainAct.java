package zallaVel;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pages.other.activitys.ActivityOriginal;
import com.pages.other.activitys.PageInsets;
import com.pages.other.activitys.TestActivity;
import com.pages.other.utils.LoginDialog;
import com.pages.other.utils.ResetPasswordDialog;
import com.pages.other.utils.WaterWaveView2;
import com.pages.other.utils.WdgScrollView;
import com.service.AppVersionInfo;
import com.service.BLHomeHeatService;
import com.service.DeviceStatus;
import com.service.DeviceStatusListener;
import com.service.TrafficInfo;
import com.service.WifiExtenderInfo;
import com.service.WifiSetting;
import com.widget.util.TextSizeUtils;
import com.widget.util.router.RequestParams;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.IntBox;
import com.sydalia.ui.LoginHost;
import com.sydalia.ui.LogoutThread;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.TitleContextHolder;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.Anima.AnimationHelper;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.Main.CommonActNewActionBarWay;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.Main.DialogActivity;
import com.sydalia.ui.Main.LeftPage;
import com.sydalia.ui.common.DialogHelper;
import com.sydalia.ui.file.HTTPShare.HttpShareApi;
import com.sydalia.ui.file.HTTPShare.HttpShareLoginAct;
import com.sydalia.ui.file.download.FileUploader;
import com.sydalia.ui.file.download.ProgressCallback;
import com.sydalia.ui.file.imi.FileAct_Imi;
import com.sydalia.ui.openGl.CameraListLoader;
import com.sydalia.ui.openGl.RingBuffer;
import com.sydalia.ui.openGl.WifiFileListLoader;
import com.sydalia.ui.theme.Theme;
import com.widget.dialog.WaitingDialog;
import com.widget.dialog.WarningDialog;
import com.widget.status.WdgBatteryView;
import com.widget.status.WdgSignalView;
import com.widget.view.BLWImageView;
import com.zennora.set.Preferencetest;
import com.zennora.set.Preferencetest_High;
import com.zennora.set.QuickSetupAct;
import com.zennora.set.SetMobileLayout;
import com.zennora.set.advance.SetWPSLayout;

import n2018.model.DeviceStatusModel;
import n2018.util.Logger;
import n2018.util.PrefStore;
import n2018.util.ScreenInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the status-listener, login-host, progress-callback and handler-holder interfaces.
 * Several of those callbacks are empty or return constants here, so the real work sits in
 * updateDeviceStatus, dispatchQuickAccess and the two upload threads.
 */
public class MetroMainAct extends ActivityOriginal implements
DeviceStatusListener, LoginHost, ProgressCallback, HandlerHolder,
StatusCallback
{
    /**
     * Zero marks a scale not yet computed. getHeightScale and getWidthScale fill these on first
     * use, and the static values are then shared by every instance.
     */
    public static float heightScale = 0.0F;
    public static float widthScale = 0.0F;
    /**
     * Returned by getScale. This class never assigns it, so it stays 1.0 here.
     */
    public static float scale = 1.0F;
    public static AnimationHelper animHelper = new AnimationHelper();
    public static Bitmap blurBitmap = null;
    public static Bitmap shadowBitmap = null;
    // constants
    public final static int[] menuIconsWifiChannel = {
        R.drawable.icon_menu_quicksetting,
        R.drawable.icon_menu_wifichannelsetting,
        R.drawable.icon_menu_devicestatus,
        R.drawable.icon_menu_deviceabout,
        R.drawable.icon_menu_trafficsetting,
        R.drawable.icon_menu_wifiextender,
        R.drawable.icon_menu_updatefirmware
    };
    /**
     * Parallel to menuIconsWifiChannel. Entry i becomes side-menu row id i+1, which
     * handleMenuAction maps to an action, so the two arrays must keep the same order and length
     * and stay in step with cases 1 to 7. This seven-row list is used for firmware modes up to 6.
     */
    public final static int[] menuTitlesWifiChannel = {
        R.string.title_quick_setting,
        R.string.title_wifi_channel,
        R.string.title_status,
        R.string.title_about,
        R.string.title_data_traffic,
        R.string.title_wifi_extender,
        R.string.title_online_update
    };
    // menu items
    public final static int[] menuIconsWifi = {
        R.drawable.icon_menu_quicksetting,
        R.drawable.icon_menu_wifisetting,
        R.drawable.icon_menu_devicestatus,
        R.drawable.icon_menu_deviceabout,
        R.drawable.icon_menu_trafficsetting,
        R.drawable.icon_menu_wifiextender,
        R.drawable.icon_menu_updatefirmware,
        R.drawable.icon_menu_about
    };
    /**
     * Eight-row list used when the firmware mode is above 6. Row 8 maps to the about_intorduce
     * action, and setupMenuByVersion removes the sixth row (extender) for these modes.
     */
    public final static int[] menuTitlesWifi = {
        R.string.title_quick_setting,
        R.string.title_wifi_setting,
        R.string.title_status,
        R.string.title_about,
        R.string.title_data_traffic,
        R.string.title_wifi_extender,
        R.string.title_online_update,
        R.string.title_about_help
    };
    /**
     * Three entries, matched by index with slideTitles.
     */
    public final static int[] slideIconsDisk = {
        R.drawable.slidemenu_icon_wifidisk,
        R.drawable.slidemenu_icon_wifidisk,
        R.drawable.slidemenu_icon_wifidisk
    };
    public final static int[] slideTitles = {
        R.string.title_wifi_disk,
        R.string.title_sms,
        R.string.title_users
    };
    /**
     * Indices 2 and 3 are cast to AnimationDrawable in case 22 of handleMenuAction, so those two
     * resources must be animation lists.
     */
    public final static int[] networkStateIcons = {
        R.drawable.homepage_network_disconnected,
        R.drawable.homepage_network_connected,
        R.drawable.homepage_network_conn,
        R.drawable.homepage_network_disconn
    };
    /**
     * Built when the router reports login code 20 and no dialog exists yet. It is cleared to null
     * when a later non-login code arrives, so a fresh dialog can appear next time. Case 73 also
     * creates one.
     */
    private ResetPasswordDialog resetPasswordDialog;
    /**
     * One shared warning dialog. Every place that shows a warning dismisses the current one before
     * replacing it, and each click listener dismisses whichever dialog this field holds at click
     * time.
     */
    WarningDialog warningDialog;
    /**
     * flags
     */
    private boolean wanReachable;

    /**
     * ui refs
     */
    private WaterWaveView2 waveView;
    /**
     * Hosts mainMetro and quickAccess. It is made invisible whenever the home drops to the
     * no-device or updating layouts, and shown again by the connected layout.
     */
    private View functionView;
    /**
     * Holds rows row2 to row5, which updateTraffic fills with download, upload, total and
     * session-time figures.
     */
    View trafficView;
    private View topBar;
    private View bottomBar;
    private ViewGroup menuButton;
    /**
     * Carries the no-device or update warning text. It is shown in those layouts and gone while a
     * normal status is displayed.
     */
    private TextView updateNoticeText;
    private View statusGroup;
    private ViewGroup linkGroup;
    /**
     * Shown while the status PIN code is -1 and hidden for other codes. sdcardGroup likewise
     * appears only for sdcard status 0.
     */
    private ViewGroup uimGroup;
    private ViewGroup sdcardGroup;
    private View wifiGroup;
    private WdgSignalView signalView;
    private WdgBatteryView batteryView;
    private View wifiDiskButton;
    private View smsButton;
    private View usersButton;
    private View suspensionView;
    private View noticeGroup;
    /**
     * Notice row that toggles the mobile data connection, with tag id 22. Child 0 is the icon and
     * child 1 the label that both updateDeviceStatus and case 22 rewrite.
     */
    private View connectItem;
    private View connectIcon;
    private View fotaItem;
    private View pinItem;
    /**
     * Upload notice row with id 24. Tapping it opens the folder of the last LAN upload;
     * showUploadNotice sets its text.
     */
    View uploadItem;
    /**
     * Full-screen overlays built in createLayout and added with addContentView only while the
     * matching status icon is held. Other methods read their children by position.
     */
    ViewGroup ssidPopup;
    ViewGroup uimPopup;
    ViewGroup extenderPopup;
    /**
     * Rebuilt by setupMenuByVersion from one of the two static array pairs. The two lists are kept
     * in step, so index i of each describes one menu row.
     */
    private ArrayList<Integer> menuTitleIds;
    private ArrayList<Integer> menuIconIds;
    SideTipLayout_Camera sideTip;
    QuickAccessLayout quickAccess;
    /**
     * Tile views whose login and logout labels follow the router login state through setLoggedIn.
     */
    MainMetro_Cpy mainMetro;

    /**
     * helpers
     */
    Handler uiHandler;
    /**
     * Created once in initData and registered under two filters. onDestroy unregisters it, which
     * removes both registrations.
     */
    BroadcastReceiver networkReceiver;

    /**
     * states
     */
    boolean deviceConnected;
    /**
     * Starts 2001 ms in the past so the first back press always shows the exit toast rather than
     * leaving. The gap then exceeds 2000 ms however little time has passed since creation.
     */
    long lastBackPressTime = System.currentTimeMillis() - 2001L;
    /**
     * Holds the last seen Wi-Fi BSSID. The starting value marks that no connectivity broadcast has
     * been handled yet, so the first one only records a BSSID.
     */
    String lastPage = "first";
    /**
     * Copy of the router's sdcard status. The value -1 before any status makes isSdcardPresent and
     * isSdModeOk both true; 0 fails the presence check and 2 fails the mode check.
     */
    int sdcardState = -1;
    /**
     * Set by openQuickSetup when it runs while logged out. It starts as the None ordinal.
     */
    int quickAccessAction = QuickAccessLayout.ItemType.None.ordinal();
    /**
     * Phone number from the last status, shown by showUimPopup. A null or empty value gives the
     * not-found message instead.
     */
    String msisdn = null;
    /**
     * Text size in sp for traffic rows and popups. It stays 12 until the asynchronous fit in
     * initData reports a size.
     */
    float textSize = 12.0F;
    float textSizeAlt = 12.0F;
    boolean busy = false;

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so updateDeviceStatus does not open the FOTA page on top of another screen. Only
        // a resumed home may start that page.
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Returning here ends any data-limit page visit, so quota changes are compared and warned
        // about again.
        state.dataLimitOpen = false;
    }

    @Override
    protected void onDestroy() {
        // The heat service is stopped first. The receiver, the application's link to this activity
        // and the worker threads are then released in turn before super.onDestroy.
        stopService(new Intent(this, BLHomeHeatService.class));

        if (networkReceiver != null) {
            // Guarded because the receiver only exists once initData has run. Unregistering a
            // receiver that was never registered throws IllegalArgumentException.
            unregisterReceiver(networkReceiver);
        }

        ((App)getApplicationContext()).clearMetroActivity();

        // wake the waiting upload threads so that they can exit
        lanUploadThread.interrupt();
        synchronized(cameraLanQueue){cameraLanQueue.notify();}
        // Each thread is interrupted before its queue is notified. When it wakes, it finds the
        // interrupt flag set and leaves its loop instead of waiting again.
        wanUploadThread.interrupt();
        synchronized(cameraWanQueue){cameraWanQueue.notify();}

        waveView.stopWave();
        // Unbinds with the same key that onHeatServiceBound registered the listener under.
        unbindHeatService("home_page_heat");
        stopService(new Intent(this, BLHomeHeatService.class));

        super.onDestroy();
    }

    @Override
    public final Context getContext() {
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onFailure() {
    }

    @Override
    public final Handler getHandler() {
        // Null until initData creates the handler, so a caller asking earlier gets null.
        return uiHandler;
    }

    public static float getScale(){
        return scale;
    }

    /**
     * Divides the screen height in dp by 569 and caches it on first use. For example, a 640 dp
     * tall screen gives 640/569, about 1.125. Zero counts as not computed, so the first context
     * passed decides the cached value.
     */
    public static float getHeightScale(Context context) {
        if (heightScale == 0) {
            heightScale = UiUtils.pxToDp(context, context.getResources().getDisplayMetrics().heightPixels) / 569f;
        }
        return heightScale;
    }

    /**
     * Same as getHeightScale, but against a 320 dp width: a 360 dp wide screen gives 1.125.
     */
    public static float getWidthScale(Context context) {
        if (widthScale == 0) {
            widthScale = UiUtils.pxToDp(context, context.getResources().getDisplayMetrics().widthPixels) / 320f;
        }
        return widthScale;
    }

    public static void doNothing() {}

    /**
     * When logged in, this logs out. It marks the logout as one this app started, so
     * updateDeviceStatus shows a logout toast rather than the auth-lost warning, then starts
     * LogoutThread. When logged out, requireLogin opens the login dialog instead.
     */
    public final void startLogin(){
        if (requireLogin()) {
            menuShowing = true;
            // our own logout, not a lost session
            loginPanel.logoutPending = true;
            new LogoutThread(this).start();
        }
    }

    public final void openMobileSettings() {
        CommonActNewActionBarWay.launchActivity(SetMobileLayout.getClassName(this), this);
    }

    public final void openFileBrowser() {
        if (requireLogin()) {
            // The trailing slash matters. The LAN upload thread drops the last character of this
            // URL before appending the upload port.
            MainActivity.setServerUrl("http://"+DeviceConfig.getIpAddress()+"/");
            Intent intent = new Intent(this,FileAct_Imi.class);
            // Mode byte 1 is passed as the file page's mode. The wifi-disk action and the
            // uploaded-folder action (code 24) pass the same value.
            intent.putExtra(FileAct_Imi.MODE_KEY, (byte) 1);
            Theme.getInstance().startThemed(this, intent);
        }
    }

    public final void openStatusPage() {
        Intent intent = new Intent(this,CommonActivity.class);
        intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_STATUS.ordinal());
        Theme.getInstance().startThemed(this, intent);
    }

    public final void openQuickSetup() {
        // Opens quick setup only with a device connected and a login. When logged out, it records
        // the setting action in quickAccessAction and does not show the login dialog.
        boolean blocked = false;
        if (!deviceConnected) {
            Toast.makeText(this, getResources().getString(R.string.toast_device_not_connected), Toast.LENGTH_SHORT).show();
            blocked = true;
        }
        if (!blocked) {
            if (isLoggedIn()) {
                // The prod_LTE server mode gets the Preferencetest page. Any other mode gets
                // QuickSetupAct with mode byte 1.
                if (UiUtils.serverMode == UiUtils.ServerMode.prod_LTE) {
                    Intent i = new Intent(this, Preferencetest.class);
                    Theme.getInstance().startThemed(this, i);
                } else {
                    Intent i = new Intent(this,QuickSetupAct.class);
                    i.putExtra("mode", (byte)1);
                    Theme.getInstance().startThemed(this, i);
                }
            } else {
                menuShowing = false;
                quickAccessAction = QuickAccessLayout.ItemType.setting.ordinal();
            }
        }
    }

    /**
     * 登录结果的显示
     * 
     * @param loginState 登录的状态
     * @param judge 用户本地做的按钮的判断
     */
    @Override
    public final void onLoginResult(boolean loginState, String judge) {
        // Both tile views get the new state. A success toast shows for any login, while the logout
        // toast shows only when judge is LeftPage.judgeOnOffKey.
        if (loginState) {
            Toast.makeText(this, getResources().getString(R.string.w_loggedin), Toast.LENGTH_SHORT).show();
            quickAccess.setLoggedIn(loginState);
            mainMetro.setLoggedIn(loginState);
        } else {
            quickAccess.setLoggedIn(loginState);
            mainMetro.setLoggedIn(loginState);
            if (judge == LeftPage.judgeOnOffKey) {
                Toast.makeText(this, getResources().getString(R.string.w_loggedoutsuccessfully), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String imgpath = null;
        // Result from the quick-setting page that dispatchQuickAccess starts with request 6535.
        // Result 37250 drops the local login state to 17, which isLoggedIn treats as logged out,
        // and resets the login panel; 37249 switches to the no-device layout. The next status with
        // a different login code then goes through the change path in updateDeviceStatus.
        if (6535 == requestCode) {
            if (37250 == resultCode) {
                state.loginState = 17;
                LoginPanel panel = this.loginPanel;
                panel.loggedIn = false;
                panel.titleText.setText(activity.getString(R.string.info_clicktologin));
                panel.iconView.setBackgroundResource(R.drawable.slidemenu_icon_login);
            } else if (37249 == resultCode) {
                setNoDataState();
            }
        } else if (6536 == requestCode) {
            // Result from the PIN page started with 6536. On 37266 or 37265 the PIN row goes away,
            // and the connect row returns unless an extender is connected.
            if (37266 == resultCode || 37265 == resultCode) {
                Gone(pinItem);
                if (!state.extenderConnected) {
                    setConnectItemVisible(true);
                }
            } else if (37267 == resultCode) {
                // pinState -8 freezes PIN handling. updateDeviceStatus stops copying the status
                // PIN and clears the network type, and setNoDataState keeps the value.
                pinState = -8;
                Gone(pinItem);
            }
        } else if (6537 == requestCode) {
            if (37251 == resultCode) {
                // Request 6537 comes from the new-version DialogActivity started by the receiver
                // in initData. Result 37251 closes this activity.
                finish();
            }
        } else if (requestCode == RequestCode.act_add_shortcut.ordinal()) {
            // Shortcut picker result: Position is the slot and CONTENT the item type, both -1 when
            // absent. A type that already sits in some slot is not added twice.
            if (null == data || resultCode != RESULT_OK) {
                return;
            }
            int position = data.getIntExtra("Position", -1);
            int type = data.getIntExtra("CONTENT", -1);
            if (-1 != position && -1 != type && !quickAccess.hasSlotType(type)) {
                quickAccess.setSlotType(position, type);
            }
        } else if (requestCode == RequestCode.act_lan_camera.ordinal()) {
            if (resultCode == RESULT_OK) {
                // The photo path is read from UiUtils.baseUrl and queued only if that file exists.
                // The LAN and WAN branches differ only in which queue, and so which worker,
                // receives it.
                String str = new String(UiUtils.baseUrl);
                if (new File(str).exists()) {
                    // Adding the path and then notifying under the queue's lock wakes the worker
                    // if it is waiting on an empty queue.
                    cameraLanQueue.addLast(str);
                    synchronized(cameraLanQueue) {
                        cameraLanQueue.notify();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.w_failedtotakephoto), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == RequestCode.act_wan_camera.ordinal()) {
            if (resultCode == RESULT_OK) {
                String str = new String(UiUtils.baseUrl);
                if (new File(str).exists()) {
                    cameraWanQueue.addLast(str);
                    synchronized(cameraWanQueue) {
                        cameraWanQueue.notify();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.w_failedtotakephoto), Toast.LENGTH_SHORT).show();
                }
            }
        }
        // 图片更新和寻找
        else if (requestCode == 39321 && resultCode == RESULT_OK) {
            // Gallery pick from the photo_update action (request 39321). The picked image goes to
            // the LAN upload queue.
            if(null != data && null != data.getData())
            {
                Uri originalUri = data.getData(); //获得图片的uri
                // When the resolver returns no cursor for the picked URI, resolveIntentUri first
                // tries to map a file-scheme image to its media-store URI. Otherwise the original
                // URI goes straight to the path lookup.
                imgpath = getPathFromUri(this, getContentResolver().query(originalUri, null, null, null, null) == null
                        ? resolveIntentUri(this, data) : originalUri);
            }
            if(null == imgpath)
            {
                Toast.makeText(this, getResources().getString(R.string.w_failedtotakephoto), Toast.LENGTH_SHORT).show();
            }
            else
            {
                cameraLanQueue.addLast(imgpath);
                synchronized(cameraLanQueue)
                {
                    cameraLanQueue.notify();
                }
            }
        }
    }

    /**
     * Sets the slot directly, without the duplicate-type check that shortcut picker results get.
     */
    public final void addQuickAccessItem(int index, int type) {
        quickAccess.setSlotType(index, type);
    }

    /**
     * A quick-access slot's tap opens its item as a menu row does, so an item that asks for a
     * login opens once logged in.
     */
    final void openQuickAccess(int type) {
        // Recording the action first lets a login that requireLogin starts replay it later from
        // updateDeviceStatus.
        pendingAction = type;
        dispatchQuickAccess(type);
    }

    /**
     * Maps a QuickAccessLayout ordinal to its page. Most branches go through requireLogin, which
     * opens the login dialog and keeps pendingAction when logged out. A value matching no ordinal,
     * such as -1, does nothing.
     */
    private void dispatchQuickAccess(int action) {
        boolean blocked = false;
        if (action == QuickAccessLayout.ItemType.special_wifi_usrs.ordinal()) {
            // 授权用户
            if (requireLogin()) {
                Intent intent = new Intent(this,CommonActivity.class);
                intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_WF_USR_STATUS.ordinal());
                Theme.getInstance().startThemed(this, intent);
            }
        } else if (action == QuickAccessLayout.ItemType.Default.ordinal()) {
            Intent intent = new Intent(this,CommonPrefrence.class);
            intent.putExtra("CONTENT", CommonPrefrence.ContentType.Add_shortcut.ordinal());
            // chosenSlot tells the picker which slot to fill. The answer comes back through
            // onActivityResult under act_add_shortcut.
            intent.putExtra("Position", quickAccess.chosenSlot);
            Theme.getInstance().startThemedForResult(this, intent, RequestCode.act_add_shortcut.ordinal());
        } else if (action == QuickAccessLayout.ItemType.Loginout.ordinal()) {
            startLogin();

        } else if (action == QuickAccessLayout.ItemType.Status.ordinal()) {
            Intent i = new Intent(this,CommonActivity.class);
            i.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_STATUS.ordinal());
            Theme.getInstance().startThemed(this, i);
            // This page needs no login, so pendingAction is cleared by hand rather than through
            // requireLogin.
            pendingAction = -1;
        }else if (action == QuickAccessLayout.ItemType.Connection.ordinal()) {
        // 连接方式
        if (requireLogin()) {
            Intent intent = new Intent(this,CommonActivity.class);
            intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_CONNECTION.ordinal());
            Theme.getInstance().startThemed(this, intent);
        }
        } else if (action == QuickAccessLayout.ItemType.sms.ordinal()) {
            if (requireLogin()) {
                Intent intent = new Intent(this,CommonActivity.class);
                intent.putExtra("pinState", pinState);
                intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_SMSLayout.ordinal());
                Theme.getInstance().startThemed(this, intent);
            }
        } else if (action == QuickAccessLayout.ItemType.wifi_disk.ordinal()) {
            if (requireLogin()) {
                // The disk page needs a card that is present (status not 0) and in an accepted
                // mode (status not 2). Each failure shows a warning and stops here.
                if (!isSdcardPresent()) {
                    if (warningDialog != null) {
                        warningDialog.dismiss();
                    }
                    warningDialog = new WarningDialog(activity, "0s", false);
                    warningDialog.setMessage(getString(R.string.info_sdcard_not_exist)).setPositiveListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            warningDialog.dismiss();
                        }
                    }).show();
                    blocked = true;
                }
                if(!blocked)
                {
                    if(!isSdModeOk())
                    {
                        if (warningDialog != null) {
                            warningDialog.dismiss();
                        }
                        warningDialog = new WarningDialog(activity, "0s", false);
                        warningDialog.setMessage(getString(R.string.info_wrong_sdcard_mode)).setPositiveListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                warningDialog.dismiss();
                            }
                        }).show();
                        blocked = true;
                        return;
                    }
                    // Uses the same trailing-slash URL as openFileBrowser, which the LAN uploader
                    // also relies on.
                    MainActivity.setServerUrl("http://"+DeviceConfig.getIpAddress()+"/");
                    Intent intent = new Intent(this, FileAct_Imi.class);
                    intent.putExtra(FileAct_Imi.MODE_KEY, (byte) 1);
                    Theme.getInstance().startThemed(this, intent);
                }
            }	
        } else if (action == QuickAccessLayout.ItemType.setting.ordinal()) {
            // 一般设置
            if (requireLogin()) {
                Intent intent = new Intent(this,CommonActivity.class);
                intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_SETTING.ordinal());
                Theme.getInstance().startThemed(this, intent);
            }
        } else if (action == QuickAccessLayout.ItemType.more.ordinal()) {
            Intent intent=new Intent(this,CommonPrefrence.class);
            intent.putExtra("CONTENT",  CommonPrefrence.ContentType.More_fuction.ordinal());
            Theme.getInstance().startThemed(this, intent);

        } else if (action == QuickAccessLayout.ItemType.advance_setting.ordinal()) {
            if (requireLogin()) {
                Intent intent = new Intent(this, Preferencetest_High.class);
                Preferencetest_High.launchIntent(this, intent);
            }
        } else if (action == QuickAccessLayout.ItemType.quick_setting.ordinal()) {
            if (requireLogin()) {
                Intent quickSettingIntent =new Intent(this,CommonActivity.class);
                quickSettingIntent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_SettingBasicSetting.ordinal());           
                // Started for a result so that onActivityResult can react to codes 37250 and 37249
                // under request 6535.
                startActivityForResult(quickSettingIntent, 6535);
                overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
            }
        } else if (action == QuickAccessLayout.ItemType.mac_filter_setting.ordinal()) {
            if (requireLogin()) {
                Intent macfilterIntent =new Intent(this,CommonActivity.class);
                macfilterIntent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_SettingMACFilterSetting.ordinal());           
                Theme.getInstance().startThemed(this, macfilterIntent);
            }

        } else if (action == QuickAccessLayout.ItemType.wifi_camera.ordinal()) {
            CameraListLoader.launchCameraFromMetro(this);
        } else if (action == QuickAccessLayout.ItemType.internet_camera.ordinal()) {
            // The internet camera is started with the act_wan_camera code, so its photo reaches
            // the WAN queue through onActivityResult.
            CameraListLoader.launchCamera(this, RequestCode.act_wan_camera.ordinal());
        } else if (action == QuickAccessLayout.ItemType.http_share.ordinal()) {
            Intent http=new Intent(this,CommonActivity.class);
            http.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_HTTPSHARE.ordinal());
            Theme.getInstance().startThemed(this, http);
        } else if (action == QuickAccessLayout.ItemType.pin_page.ordinal()) {
            if (requireLogin()) {
                Intent intent=new Intent(this,CommonActivity.class);
                intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_PIN.ordinal());
                // Request 6536 lets onActivityResult hide the PIN row or freeze PIN handling,
                // depending on the page's result.
                startActivityForResult(intent, 6536);
                overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
            }
        } else if (action == QuickAccessLayout.ItemType.wps_setting_page.ordinal()) {
            if (requireLogin()) {
                Intent intent=new Intent(this, CommonActivity.class);
                intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_WPS.ordinal());
                Theme.getInstance().startThemed(this, intent);
            }
        } else if (action == QuickAccessLayout.ItemType.wps_pin.ordinal()) {
        } else if (action == QuickAccessLayout.ItemType.wps_pbc.ordinal()) {
            if (requireLogin()){
                SetWPSLayout.startPbc(this);
            }
        } else if (action == QuickAccessLayout.ItemType.quick_my_smartfren.ordinal()) {
            if (requireLogin()) {
                // waveView.isRunning serves as the connection check. updateDeviceStatus starts the
                // wave only for a connected extender or a network status of 9.
                if (waveView.isRunning()) {
                    MySmartfrenView.launchSmartfrenPage(this);
                } else {
                    DialogHelper.showMessage(new StringBuilder(
                            String.valueOf(getResources().getString(R.string.w_needconnectnetwork)))
                    .append("!").toString(), this);
                }
            }
        } else if (action == QuickAccessLayout.ItemType.fota.ordinal()) {
            boolean blockFota = false;
            if (requireLogin()) {
                // FOTA needs network status 9 or an extender in state 1. Otherwise a warning is
                // shown in place of the page.
                if (networkStatus != 9 && state.extenderState != 1) {
                    blockFota = true;
                }
                if (blockFota) {
                    if (warningDialog != null) {
                        warningDialog.dismiss();
                    }
                    warningDialog = new WarningDialog(activity, "0s", false);
                    warningDialog.setMessage(getString(R.string.info_need_network_connected)).setPositiveListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            warningDialog.dismiss();
                        }
                    }).show();
                    blocked = true;
                }
                if(!blocked)
                {
                    Intent i = new Intent(this, CommonActivity.class);
                    i.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_FOTA.ordinal());
                    Theme.getInstance().startThemed(this, i);
                }
            }
        } else if (action == QuickAccessLayout.ItemType.about.ordinal()) {
            Intent i = new Intent(this, CommonActivity.class);
            i.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_ABOUT.ordinal());
            Theme.getInstance().startThemed(this, i);
            pendingAction = -1;
        } else if (action == QuickAccessLayout.ItemType.web_rtc.ordinal()) {
            if (requireLogin()) {
                if (waveView.isRunning()) {
                    Intent webRtcIntent = new Intent(this, CommonActivity.class);
                    webRtcIntent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_WEB_RTC.ordinal());
                    Theme.getInstance().startThemed(this, webRtcIntent);
                } else {
                    DialogHelper.showMessage(new StringBuilder(
                            String.valueOf(getResources().getString(R.string.w_needconnectnetwork)))
                    .append("!").toString(), this);
                }
            }
        } else if (action == QuickAccessLayout.ItemType.ussd.ordinal()) {
            if (requireLogin()) {
                Intent ussd=new Intent(this, CommonActivity.class);
                ussd.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_USSD.ordinal());
                Theme.getInstance().startThemed(this, ussd);
            }
        } else if (action == QuickAccessLayout.ItemType.photo_update.ordinal()) {
            if (requireLogin()) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 39321);
            }
        }
        else if (action == QuickAccessLayout.ItemType.data_limit.ordinal()) {
            if (requireLogin()) {
                // Flagging the open data-limit page stops updateDeviceStatus from raising quota
                // warnings on top of it until onResume clears the flag.
                state.dataLimitOpen = true;
                Intent intent = new Intent(this, CommonActivity.class);
                intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_DataLimit.ordinal());
                Theme.getInstance().startThemed(this, intent);
            }
        }
        else if (action == QuickAccessLayout.ItemType.wifi_extender.ordinal()) {
            if (requireLogin()) {
                Intent intent=new Intent(this, CommonActivity.class);
                intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_WifiExtender.ordinal());
                Theme.getInstance().startThemed(this, intent);
            }
        }
        else if (action == QuickAccessLayout.ItemType.wifi_setting.ordinal()) {
            if(requireLogin())
            {
                Intent wifiset=new Intent(this,CommonActivity.class);
                // Firmware mode 7 and above gets the Wi-Fi settings page and lower modes get the
                // channel page, matching the menu list setupMenuByVersion picks for modes above 6.
                if (state.firmwareVersion >= 7)
                {
                    wifiset.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_SETTING_WIFI.ordinal());
                }
                else
                {
                    wifiset.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_SETTING_WIFI_CHANNEL.ordinal());
                }
                Theme.getInstance().startThemed(this, wifiset);
            }
        }
        else if (action == QuickAccessLayout.ItemType.about_intorduce.ordinal()) {
            Intent introduce = new Intent(this, CommonActivity.class);
            introduce.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_ABOUT_INTRODUCE.ordinal());
            Theme.getInstance().startThemed(this, introduce);
            pendingAction = -1;
        }
    }

    @Override
    public final void showStatus(int position, String text) {
    }

    @Override
    public final boolean isCancelled() {
        // Always answers false, so nothing here asks a running transfer to stop.
        return false;
    }

    // ProgressCallback.setProgress(int) is met by Activity's final setProgress.
    public final void setMaxProgress(int max) {
    }

    @Override
    public final void setTitle(String title) {
    }

    /**
     * Static background helpers. Both smart-background variants apply the same login drawable, and
     * the alpha variant sets plain white.
     */
    public static void gloSetSmartBg(final View linearLayout) {
        linearLayout.setBackgroundResource(R.drawable.login_801);
    }

    public static void gloSetSmartBgForLoginPage(final View linearLayout) {
        linearLayout.setBackgroundResource(R.drawable.login_801);
    }

    public static void gloSetSmartBgAlpha(final View view) {
        view.setBackgroundColor(Color.WHITE);
    }

    /**
     * Returns the intent's URI, but replaces a file-scheme image URI with its media-store content
     * URI when a row with that file path exists. With an empty MIME type, or a scheme other than
     * file, the URI comes back unchanged.
     */
    public static Uri resolveIntentUri(Context context, Intent intent)
    {
        Uri uri = intent.getData();
        String type = intent.getType();
        Logger.debug("\u6587\u4ef6\u4e0a\u4f20");
        Logger.debug("uri="+uri);
        Logger.debug("type="+type);

        if(!TextUtils.isEmpty(type))
        {
            if(uri.getScheme().equals("file")
                    && type.contains("image/"))
            {
                // look up the media store id of a file:// image
                String path = uri.getEncodedPath();
                if(path != null)
                {
                    path = Uri.decode(path);
                    ContentResolver cr = context.getContentResolver();
                    StringBuffer buff = new StringBuffer();
                    buff.append("(")
                    .append(MediaStore.Images.ImageColumns.DATA)
                    .append("=?")
                    .append(")");
                    // Looks up the _ID of rows whose DATA column equals the decoded path. The path
                    // is passed as a selection argument rather than placed in the SQL text.
                    Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.ImageColumns._ID },
                            buff.toString(), new String[] { path }, null);
                    int index = 0;
                    // If several rows match, the loop leaves the last row's id in index. A result
                    // of 0 means no match, and the original URI is kept.
                    for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                        index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    }
                    if (index != 0) {
                        // For example, id 42 gives the external images URI with 42 appended.
                        Uri uri_temp = Uri.parse("content://media/external/images/media/"+ index);
                        if (uri_temp != null) {
                            uri = uri_temp;
                            Log.i("urishi", uri.toString());
                        }
                    }
                }
            }
        }
        return uri;
    }

    /**
     * 提取关于文件的路径
     * 
     * @param context  
     * @param uri  
     * @return
     */
    @SuppressLint("NewApi")
    public static String getPathFromUri(final Context context, final Uri uri) 
    {  
        // Turns a picked URI into a file path, logging each branch through
        // FileUploader.writeLogFile and ignoring failures to write the log. It returns null for a
        // null context or URI, for non-primary storage documents, for unknown document authorities
        // and for other schemes.
        if (context == null || uri == null) {  
            return null;  
        }  
        // Document URIs exist from API 19, hence the version check before DocumentsContract is
        // used.
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) 
        {
            String log = "\r\nVERSION:" + Build.VERSION.SDK_INT + "\n\r" + "isDocumentUri=true";
            if (isExternalStorageDocument(uri))
            {
                log += "\r\n-------------isExternalStorageDocument";
                try {
                    FileUploader.writeLogFile(log);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Storage document ids take the form volume:relative-path. For example,
                // primary:DCIM/a.jpg becomes the external storage directory plus /DCIM/a.jpg.
                final String docId = DocumentsContract.getDocumentId(uri);  
                final String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                log += "\r\n-------------isDownloadsDocument";
                try {
                    FileUploader.writeLogFile(log);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final String id = DocumentsContract.getDocumentId(uri);  
                // The downloads document id is parsed as a long and appended to the public
                // downloads URI before the _data lookup.
                final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),  
                        Long.valueOf(id));  
                return queryDataColumn(context, contentUri, null, null);  
            }else if (isMediaDocument(uri)) {
                log += "\r\n-------------isMediaDocument" ;
                try {
                    FileUploader.writeLogFile(log);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Media document ids take the form type:id. For example, image:42 selects the
                // images table and the row with _id 42; a type other than image, video or audio
                // leaves contentUri null.
                final String docId = DocumentsContract.getDocumentId(uri);  
                final String[] split = docId.split(":");
                final String type = split[0];  
                log += "\r\n>>>type=" + type;
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                String selection = "_id=?";
                String[] selectionArgs = new String[] {  
                        split[1]  
                };
                String path = queryDataColumn(context, contentUri, selection, selectionArgs); 
                log += "\r\n***" + path;
                try {
                    FileUploader.writeLogFile(log);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return path;
            }  
        } else if ("content".equalsIgnoreCase(uri.getScheme())) { 
            // Google Photos content URIs return their last path segment rather than going through
            // a _data lookup.
            if(isGooglePhotoUri(uri))
            {
                return uri.getLastPathSegment();
            }
            // Other content URIs are resolved through their _data column, which gives null when
            // the provider returns no row.
            String path = queryDataColumn(context, uri, null, null);
            String log = "\r\n-------------'content:'// head";
            log += "\r\n***" + path;
            try {
                FileUploader.writeLogFile(log);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return path;
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            String log = "\r\n-------------'file:'// head";
            try {
                FileUploader.writeLogFile(log);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // File-scheme URIs already carry the path.
            return uri.getPath();  
        }  
        return null;  
    }  

    private static boolean isExternalStorageDocument(final Uri uri) 
    {  
        return "com.android.externalstorage.documents".equals(uri.getAuthority());  
    }  

    private static boolean isDownloadsDocument(final Uri uri) 
    {  
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());  
    }  

    private static boolean isMediaDocument(final Uri uri) 
    {  
        return "com.android.providers.media.documents".equals(uri.getAuthority());  
    }  

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is Google Photos.
     */
    private static boolean isGooglePhotoUri(final Uri uri) 
    {  
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());  
    }

    /**
     * Reads the _data column of the first row and returns null when the query gives no cursor or
     * no rows. getColumnIndexOrThrow throws IllegalArgumentException if the column is missing. The
     * finally block closes the cursor on every path, including the early return.
     */
    private static String queryDataColumn(final Context context, final Uri uri, final String selection, final String[] selectionArgs) 
    {  
        Cursor cursor = null;  
        final String column = "_data";  
        final String[] projection = { column };  
        try {  
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);  
            if (cursor != null && cursor.moveToFirst()) {  
                final int column_index = cursor.getColumnIndexOrThrow(column);  
                return cursor.getString(column_index);  
            }  
        } finally {
            if (cursor != null) {  
                cursor.close();  
            }  
        }
        return null;  
    }

    /**菜单*/
    private PopupWindow menuPopup = null;
    boolean menuShowing = false;
    private LoginDialog loginDialog = null;
    /**
     * Restores the window alpha and dismisses the popup. The dismiss listener then runs the same
     * restore animation again.
     */
    final void closeMenu(){
        if(menuPopup != null){
            animateWindowAlpha(false);
            menuPopup.dismiss();
        }
    }

    /**
     * callback when menu is hidden.
     */
    private final class MenuHiddenListener implements PopupWindow.OnDismissListener{
        /**
         * Any dismissal, including one from an outside touch, reaches this listener, so the
         * dimming applied by case 23 is undone however the menu closes.
         */
        @Override
        public void onDismiss() {
            animateWindowAlpha(false);
        }
    }

    /**
     * Slide menu.
     */
    final class MenuClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            // Translates the fixed bottom buttons' resource ids to action codes 23, 40, 41 and 42.
            // Other views already carry their action code as their id: menu rows 1 to 8, notice
            // rows 7, 20, 22 and 24, the camera button 21 and the login views 0.
            int tag = view.getId();
            if (tag == R.id.btnMenu) {
                tag = 23;
            }
            else if(tag == R.id.btnWifiDisk){
                tag = 40;
            }
            else if(tag == R.id.btnSms){
                tag = 41;
            }
            else if(tag == R.id.btnUsers){
                tag = 42;
            }
            // Codes 1 to 19 close the menu first; that range holds the menu rows and the FOTA
            // notice. Login code 0 and the higher notice and button codes leave the menu as it is.
            if(tag > 0 && tag < 20){
                closeMenu();
            }
            Logger.verbose("xxx---id---"+tag);
            handleMenuAction(tag);
        }
    }
    /**
     * Central switch for menu rows, notice rows and buttons. Most codes pick a QuickAccessLayout
     * ordinal that is stored in pendingAction and dispatched; the rest act directly and leave
     * selection at -1.
     */
    public final void handleMenuAction(int action) {
        int selection = -1;
        switch(action){
        // Login panel toggle: logs out through LoginPanel when logged in, and opens the login
        // dialog otherwise.
        case 0:
            if (isLoggedIn()) {
                loginPanel.logout();
            } else {
                showLoginDialog();
            }
            break;
        // Codes 1 to 8 equal the side-menu row ids, which setupMenuByVersion sets to each row's
        // array index plus one. The order of these cases therefore follows the order of the title
        // arrays.
        case 1:selection = QuickAccessLayout.ItemType.quick_setting.ordinal();break;
        case 2:selection = QuickAccessLayout.ItemType.wifi_setting.ordinal();break;
        case 3:selection = QuickAccessLayout.ItemType.Status.ordinal();break;
        case 4:selection = QuickAccessLayout.ItemType.about.ordinal();break;
        case 5:selection = QuickAccessLayout.ItemType.data_limit.ordinal();break;
        case 6:selection = QuickAccessLayout.ItemType.wifi_extender.ordinal();break;
        case 7:selection = QuickAccessLayout.ItemType.fota.ordinal();break;
        case 8:selection = QuickAccessLayout.ItemType.about_intorduce.ordinal();break;
        case 20:selection = QuickAccessLayout.ItemType.pin_page.ordinal();break;
        case 21:selection = QuickAccessLayout.ItemType.photo_update.ordinal();break;
        case 22: {
            // While quotaState is 2 or 3, the connect row only shows a warning. The warning's
            // button opens the extender page when an extender is connected, and the data-limit
            // page otherwise, once logged in.
            if(this.state.quotaState == 2 || this.state.quotaState == 3){
                if(warningDialog != null){
                    warningDialog.dismiss();
                }
                warningDialog = new WarningDialog(this.activity, "0s", false);
                warningDialog.setMessage(this.getString(R.string.info_data_overduo_connect)).
                setPositiveListener(new View.OnClickListener(){
                    @Override
                    public final void onClick(View v) {
                        if(requireLogin()){
                            if(state.extenderConnected || (state.quotaState==2||state.quotaState==3)){
                                dispatchQuickAccess(state.extenderConnected?QuickAccessLayout.ItemType.wifi_extender.ordinal():
                                    QuickAccessLayout.ItemType.data_limit.ordinal());
                            }
                        }
                        warningDialog.dismiss();
                    }
                }).show();
                break;
            }
            // States 1 and 3 mean a request thread is in flight, so repeated taps are ignored
            // until that thread records 2 or 4.
            if(networkOpState == 1 || networkOpState == 3){
                break;
            }
            // The network status is read once, so the label, the icon and the request all use the
            // same value. A status of 8 starts a connect and 9 a disconnect; any other value skips
            // the label change but still sends conn=1 and records 4.
            final int op = networkStatus;
            if(op == 8){
                networkOpState = 1;
                ((TextView)((ViewGroup)connectItem).getChildAt(1)).setText(R.string.title_connecting);
                connectIcon.setBackgroundResource(networkStateIcons[2]);
                ((AnimationDrawable)connectIcon.getBackground()).start();
            }
            else if(op == 9){
                networkOpState = 3;
                ((TextView)((ViewGroup)connectItem).getChildAt(1)).setText(R.string.title_disconnecting);
                connectIcon.setBackgroundResource(networkStateIcons[3]);
                ((AnimationDrawable)connectIcon.getBackground()).start();
            }
            // The request runs off the UI thread, and networkOpState becomes 2 or 4 after
            // requestPost returns. The next status in updateDeviceStatus turns that state into a
            // success or failure toast.
            final Thread thread = new Thread(new Runnable() {
                @Override
                public final void run() {
                    // conn=0 connects, conn=1 disconnects.
                    RouterClient.requestPost("wxml/conn.xml", RequestParams.connParams(op == 8 ? 0 : 1), null);
                    networkOpState = op == 8 ? 2 : 4;
                }
            });
            thread.setDaemon(true);
            thread.start();
            break;
        }
        case 23: {
            RelativeLayout parent = rootLayout;
            animateWindowAlpha(true);
            // Dims the window from alpha 1 to 0.6 while the menu slides in at the left of
            // rootLayout.
            menuPopup.showAtLocation(parent, Gravity.LEFT, 0, 0);
            break;
        }
        case 24: {
            final Intent sdcardFile = new Intent(activity, FileAct_Imi.class);
            sdcardFile.putExtra(FileAct_Imi.MODE_KEY, (byte) 1);
            // Opens the file browser at uploadedPath, the folder recorded by the last successful
            // LAN upload, then hides the notice.
            sdcardFile.putExtra("HTTP_PATH", uploadedPath);
            Theme.getInstance().startThemed(activity, sdcardFile);
            Hide(uploadItem);
            break;
        }
        case 25:
            selection = QuickAccessLayout.ItemType.data_limit.ordinal();
            break;
        case 26:
            selection = QuickAccessLayout.ItemType.wifi_extender.ordinal();
            break;
        case 40:
            selection = QuickAccessLayout.ItemType.wifi_disk.ordinal();
            break;
        case 41:
            selection = QuickAccessLayout.ItemType.sms.ordinal();
            break;
        case 42:
            selection = QuickAccessLayout.ItemType.special_wifi_usrs.ordinal();
            break;
        case 70:
            // Steps the signal level down to a floor of -1, so -1 stays -1. Case 71 steps up to a
            // ceiling of 5, so 5 stays 5.
            signalLevel = (signalLevel - 1)<-1?-1:(signalLevel - 1);
            signalView.setSignal(signalLevel);
            break;
        case 71:
            signalLevel = (signalLevel + 1)>5?5:(signalLevel + 1);
            signalView.setSignal(signalLevel);
            break;
        case 72:
            // Codes 72 to 74 show the waiting dialog, a reset-password dialog in waiting mode and
            // TestActivity. None of the views set up here carries codes 70 to 75.
            WaitingDialog.showWaiting(this.activity).show();
            break;
        case 73:
            resetPasswordDialog = new ResetPasswordDialog(this.activity);
            resetPasswordDialog.setWaiting(true);
            resetPasswordDialog.show();
            break;
        case 74: {
            Intent i = new Intent(this, TestActivity.class);
            Theme.getInstance().startThemed(this, i);
            break;
        }
        case 75:
            selection = QuickAccessLayout.ItemType.about_intorduce.ordinal();
            break;
        default:
            break;
        }
        Logger.info("s_count="+signalLevel);
        // Every call overwrites pendingAction, with -1 for the direct actions. dispatchQuickAccess
        // then clears it again if the login check passes.
        pendingAction = selection;
        if(selection != -1){
            dispatchQuickAccess(selection);
        }
    }
    /**
     * Login header of the side menu. Its title text and icon switch between log-in and log-out,
     * the registered views are clickable only while a device is connected, and logoutPending tells
     * updateDeviceStatus that the next logged-out state was requested here.
     */
    final class LoginPanel
    {
        List<View> views = null;
        TextView titleText = null;
        ImageView iconView = null;
        boolean logoutPending = false;
        public boolean loggedIn;
        public LoginPanel(TextView t, ImageView i) {
            this.views = new ArrayList<View>();
            this.titleText = t;
            this.iconView = i;
            this.loggedIn = false;
            resetViews();
        }
        /**
         * Used at construction and whenever the home falls back to the no-device or updating
         * layouts. The connected branch of updateDeviceStatus shows and enables these views again.
         */
        public final void resetViews()
        {
            invisibleAll(new View[]{this.titleText, this.iconView});
            this.setViewsClickable(false);
        }
        public final void addClickableView(View v)
        {
            this.views.add(v);
        }
        public final void setViewsClickable(boolean clickable)
        {
            for(int i=0;i<this.views.size();++i){
                this.views.get(i).setClickable(clickable);
            }
        }
        /**
         * Shows the waiting dialog, which updateDeviceStatus dismisses when the router reports the
         * logged-out state. LogoutThread's body then runs on a new background thread.
         */
        public final void logout()
        {
            this.logoutPending = true;
            WaitingDialog.showWaiting(activity).show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new LogoutThread(MetroMainAct.this).run();
                }
            }).start();
        }
    }
    /**
     * Creates the dialog once and reuses it. Its success listener starts heat-service polling on
     * the UI thread, and skips that if the service is not bound yet. loadCredentials is called on
     * every request.
     */
    private void showLoginDialog(){
        if (loginDialog == null) {
            loginDialog = new LoginDialog(this.activity);
            loginDialog.setOnLoginListener(new LoginDialog.OnLoginListener() {
                @Override
                public final void onLoginSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            if(heatService != null){
                                heatService.startPolling();
                            }
                        }
                    });
                }
            });
        }

        loginDialog.loadCredentials();
    }
    private LoginPanel loginPanel = null;
    /**
     * -1 until a status arrives; after that, the last status PIN code. The exception is -8, which
     * onActivityResult sets and which blocks further updates.
     */
    private int pinState = -1;
    /**
     * Records which layout the home shows: 1 from setNoDataState, 2 from a normal status, 3 for
     * FOTA status 3 and 4 for FOTA status 10000. Each layout is applied only on entry. The value
     * 0, at start and after a network change, matches none, so the next status applies its layout
     * afresh.
     */
    public int uiState = 0;
    /**
     * A QuickAccessLayout ordinal waiting for a login, or -1. updateDeviceStatus dispatches it
     * once the router reports login code 18 or 50.
     */
    private int pendingAction = -1;
    /**
     * Last network status from the router. A value of 9 keeps the wave running and moves
     * networkOpState to 5; a value of 8 is the one that case 22 answers with a connect request.
     */
    private int networkStatus = -1;
    /**
     * Last FOTA status acted on. The no-device and update layouts reset it to 0, so the same value
     * reported later acts again.
     */
    private int fotaStatus = 0;
    private boolean resumed = true;
    /**
     * Written by the LAN upload thread after a success and read on the UI thread by action 24.
     */
    private String uploadedPath = null;
    @Override
    public final void onLayoutChanged() {
        // From API 19 the top and bottom bars are sized to PageInsets' status bar and navigation
        // bar heights. Older versions keep the layout values.
        if (Build.VERSION.SDK_INT >= 19) {
            Logger.verbose("\u91cd\u65b0\u8bbe\u7f6estatus bar\u7684\u9ad8\u5ea6");
            topBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, PageInsets.statusBarHeight));
            bottomBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, PageInsets.navigationBarHeight));
        }
    }

    @Override
    public final void createLayout() {
        // Builds the home from activity_main2_1, then the three hold-to-show overlays, the side
        // menu popup and the bottom notice, and finally applies the status passed in the launching
        // intent. Later code reads many of these views by child index, so the layout's child order
        // must be kept.
        setContentView(R.layout.activity_main2_1);

        waveView = (WaterWaveView2) findViewById(R.id.wave2);
        rootLayout = (RelativeLayout)this.findViewById(R.id.root);
        topBar = findViewById(R.id.btnTop);
        bottomBar = findViewById(R.id.btnBottom);
        functionView = findViewById(R.id.functionView);
        // Both tile views are added to functionView, and their login state is set from the state
        // known at creation.
        mainMetro = new MainMetro_Cpy(this);
        mainMetro.setLoggedIn(isLoggedIn());
        ((ViewGroup)functionView).addView(mainMetro);
        quickAccess = new QuickAccessLayout(this);
        ((ViewGroup)functionView).addView(quickAccess);
        ((App)getApplicationContext()).setMetroActivity(this);
        trafficView = findViewById(R.id.traffic);
        BLWImageView iconX = (BLWImageView)findViewById(R.id.iconX);
        menuButton = (ViewGroup)findViewById(R.id.btnMenu);
        updateNoticeText = (TextView)findViewById(R.id.tvUpdateNotice);
        statusGroup = findViewById(R.id.vgStatus);
        uimGroup = (ViewGroup)findViewById(R.id.vgUim);
        sdcardGroup = (ViewGroup)findViewById(R.id.vgSdcard);
        linkGroup = (ViewGroup)findViewById(R.id.ivLink);
        wifiGroup = findViewById(R.id.vgWifi);
        signalView = (WdgSignalView)findViewById(R.id.ivSingal);
        batteryView = (WdgBatteryView)findViewById(R.id.ivBattery);
        wifiDiskButton = findViewById(R.id.btnWifiDisk);
        smsButton = findViewById(R.id.btnSms);
        usersButton = findViewById(R.id.btnUsers);
        suspensionView = findViewById(R.id.suspension);
        ImageView cameraIcon = (ImageView)((ViewGroup)suspensionView).getChildAt(0);
        noticeGroup = findViewById(R.id.notice);
        // Children of the notice group are taken by position: upload, FOTA, PIN, then connect. The
        // connect row's first child is its icon.
        uploadItem = ((ViewGroup)noticeGroup).getChildAt(0);
        fotaItem = ((ViewGroup)noticeGroup).getChildAt(1);
        pinItem = ((ViewGroup)noticeGroup).getChildAt(2);
        connectItem = ((ViewGroup)noticeGroup).getChildAt(3);
        connectIcon = ((ViewGroup)connectItem).getChildAt(0);

        /**
         * init ui
         */
        Gone(linkGroup);

        // ssid popup
        ScreenInfo screenInfo = ScreenInfo.get(activity);
        // The holder's children are added in the order SSID title, SSID value, password title,
        // password value. showSsidPopup and requestWifiSettings read positions 1 to 3.
        ssidPopup = new RelativeLayout(activity);
        LinearLayout ssidPopupHolder = new LinearLayout(activity);
        ssidPopupHolder.setPadding(screenInfo.popupPadding, 0, screenInfo.popupPadding, 0);
        ssidPopupHolder.setBackgroundResource(R.drawable.bg_ssid);
        ssidPopupHolder.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams popupLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The card sits a sixth of the screen height down, for example 320 px on a 1920 px screen.
        popupLp.topMargin = (int)(screenInfo.screenHeight/6f);
        ssidPopup.addView(ssidPopupHolder, popupLp);

        TextView ssidTitleText = new TextView(activity);
        ssidTitleText.setPadding(0, screenInfo.titlePadding, 0, screenInfo.titlePadding);
        ssidTitleText.setTextSize(16.0f);
        ssidTitleText.setTextColor(Color.GRAY);
        ssidTitleText.setText(R.string.title_wifi_name_ssid);
        ssidPopupHolder.addView(ssidTitleText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView ssidValueText = new TextView(activity);
        ssidValueText.setPadding(0, screenInfo.valuePadding, 0, screenInfo.valuePadding);
        ssidValueText.setTextSize(16.0f);
        ssidValueText.setTextColor(Color.BLACK);
        ssidPopupHolder.addView(ssidValueText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView pwdTitleText = new TextView(activity);
        pwdTitleText.setPadding(0, screenInfo.titlePadding, 0, screenInfo.titlePadding);
        pwdTitleText.setTextSize(16.0f);
        pwdTitleText.setTextColor(Color.GRAY);
        pwdTitleText.setText(R.string.title_wifi_password);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.topMargin = screenInfo.itemSpacing;
        ssidPopupHolder.addView(pwdTitleText, p);
        TextView pwd_text = new TextView(activity);
        pwd_text.setPadding(0, screenInfo.valuePadding, 0, screenInfo.valuePadding);
        pwd_text.setTextSize(16.0f);
        pwd_text.setTextColor(Color.BLACK);
        ssidPopupHolder.addView(pwd_text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // uim popup
        ScreenInfo s1 = ScreenInfo.get(activity);
        // Child 0 is the title and child 1 the number that showUimPopup fills.
        uimPopup = new RelativeLayout(activity);
        ViewGroup ph1 = new LinearLayout(activity);
        ph1.setPadding(s1.popupPadding, 0, s1.popupPadding, 0);
        ph1.setBackgroundResource(R.drawable.bg_ssid);
        ((LinearLayout)ph1).setOrientation(LinearLayout.VERTICAL);
        popupLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        popupLp.topMargin = (int)(s1.screenHeight/6f);
        popupLp.leftMargin = s1.sideMargin;
        popupLp.rightMargin = s1.sideMargin;
        uimPopup.addView(ph1, popupLp);

        TextView uimTitle = new TextView(activity);
        uimTitle.setPadding(0, s1.titlePadding, 0, s1.titlePadding);
        uimTitle.setTextSize(16.0f);
        uimTitle.setTextColor(Color.GRAY);
        uimTitle.setText(R.string.title_uim_number);
        ((LinearLayout)ph1).addView(uimTitle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView uimText = new TextView(activity);
        uimText.setPadding(0, s1.valuePadding, 0, s1.valuePadding);
        uimText.setTextSize(16.0f);
        uimText.setTextColor(Color.BLACK);
        ((LinearLayout)ph1).addView(uimText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // wifi extender popup

        ScreenInfo s2 = ScreenInfo.get(activity);
        // Its child 1 receives the extender SSID when updateDeviceStatus sees an extender connect.
        extenderPopup = new RelativeLayout(activity);
        ViewGroup ph2 = new LinearLayout(activity);
        ph2.setPadding(s2.popupPadding, 0, s2.popupPadding, 0);
        ph2.setBackgroundResource(R.drawable.bg_ssid);
        ((LinearLayout)ph2).setOrientation(LinearLayout.VERTICAL);
        popupLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        popupLp.topMargin = (int)(s2.screenHeight/6f);
        popupLp.leftMargin = s2.sideMargin;
        popupLp.rightMargin = s2.sideMargin;
        extenderPopup.addView(ph2, popupLp);

        TextView tt2 = new TextView(activity);
        tt2.setPadding(0, s2.titlePadding, 0, s2.titlePadding);
        tt2.setTextSize(16.0f);
        tt2.setTextColor(Color.GRAY);
        tt2.setText(R.string.title_wifi_extender_name);
        ((LinearLayout)ph2).addView(tt2, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView tv2 = new TextView(activity);
        tv2.setPadding(0, s2.valuePadding, 0, s2.valuePadding);
        tv2.setTextSize(16.0f);
        tv2.setTextColor(Color.BLACK);
        ((LinearLayout)ph2).addView(tv2, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // init menu
        if (menuPopup == null) {
            // Built only once; the guard keeps an existing popup and its login panel if
            // createLayout runs again.
            ScreenInfo m = ScreenInfo.get(activity);
            View view = LayoutInflater.from(activity).inflate(R.layout.activity_main1_menu, null);
            view.setBackgroundColor(Color.WHITE);
            // The popup is half the screen width after ScreenInfo.scale and full height. It is
            // focusable, so outside touches and key events reach it.
            menuPopup = new PopupWindow(view, ScreenInfo.scale(m.width/2.0f), LayoutParams.MATCH_PARENT, true);
            menuPopup.setContentView(view);
            menuPopup.setTouchable(true);
            menuPopup.setOutsideTouchable(true);
            ColorDrawable colorDrawable = new ColorDrawable(0);
            // On older Android versions a PopupWindow needs a background for an outside touch to
            // dismiss it, hence the transparent drawable.
            menuPopup.setBackgroundDrawable(colorDrawable);
            menuPopup.setOnDismissListener(new MenuHiddenListener());
            menuPopup.setAnimationStyle(R.style.popwindow_anim_style_menu_left);

            LinearLayout menuRoot = (LinearLayout)view.findViewById(R.id.root);
            menuRoot.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            menuRoot.setOrientation(LinearLayout.VERTICAL);
            menuRoot.setBackgroundColor(this.getResources().getColor(R.color.bg_menu));

            View loginPlace = view.findViewById(R.id.loginPlace);
            // The login area takes 19/48 of the screen height, for example 760 px of 1920.
            loginPlace.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenInfo.scale(m.screenHeight/48f*19f)));
            View userBtn = view.findViewById(R.id.user);
            ImageView loginIcon = findImageView(view, R.id.userImg1);
            // Id 0 makes MenuClickListener send action 0, the login toggle.
            userBtn.setId(0);
            loginIcon.setId(0);
            userBtn.setOnClickListener(new MenuClickListener());
            loginIcon.setOnClickListener(new MenuClickListener());
            loginPanel = new LoginPanel(findTextView(menuRoot, R.id.userText), findImageView(view, R.id.userImg2));
            loginPanel.addClickableView(userBtn);
            loginPanel.addClickableView(loginIcon);
            WdgScrollView scrollView = new WdgScrollView(activity);
            // setupMenuByVersion finds this scroll view by id 10056 and fills it with the menu
            // rows.
            scrollView.setId(10056);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
            // Weight 1 with zero height lets the list take whatever space the login area leaves.
            lp.weight = 1f;
            menuRoot.addView(scrollView, lp);
        }

        // Applies the bar heights now that the bar views exist.
        onLayoutChanged();

        // init bottom notice
        sideTip = new SideTipLayout_Camera(this);
        sideTip.setText(activity.getString(R.string.w_photouploadsuccess));
        // The tip is 56 dp tall and sits at the bottom of rootLayout, above the navigation bar. It
        // shows the results of WAN uploads.
        RelativeLayout.LayoutParams stp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
                ScreenInfo.scale(56f*ScreenInfo.get(activity).density));
        stp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        stp.bottomMargin = PageInsets.navigationBarHeight;
        rootLayout.addView(sideTip, stp);

        iconX.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Opens the browser only while wanReachable, which is true in the connected layout
                // and false otherwise.
                if(wanReachable){
                    final Intent i = new Intent();
                    i.setData(Uri.parse("http://mobile.router"));
                    i.setAction("android.intent.action.VIEW");
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(i);
                }
            }
        });

        // Status icons are tinted white with SRC_IN through getTintedDrawable.
        cameraIcon.setImageDrawable(this.getTintedDrawable(R.drawable.icon_camera, R.color.white));
        ((ImageView)uimGroup.getChildAt(0)).setImageDrawable(this.getTintedDrawable(R.drawable.homepage_no_uimcard, R.color.white));
        ((ImageView)sdcardGroup.getChildAt(0)).setImageDrawable(this.getTintedDrawable(R.drawable.homepage_no_sdcard, R.color.white));
        ((ImageView)linkGroup.getChildAt(0)).setImageDrawable(this.getTintedDrawable(R.drawable.extender_link, R.color.white));
        // hold to see the wifi name and password
        wifiGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // A press shows the overlay and a release or cancel removes it. Handling cancel
                // keeps the overlay from staying up when the gesture is taken away.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    showSsidPopup();
                }
                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    hideSsidPopup();
                }
                // Consuming ACTION_DOWN is what makes this view receive the matching UP or CANCEL.
                return true;
            }
        });
        // hold to see the phone number
        ((ViewGroup)signalView.getParent()).getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    showUimPopup();
                }
                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    hideUimPopup();
                }
                return true;
            }
        });
        // hold to see the extender name
        linkGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    showExtenderPopup();
                }
                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    hideExtenderPopup();
                }
                return true;
            }
        });
        menuButton.setOnClickListener(new MenuClickListener());

        // setup bottom menu
        setupMenuItem(wifiDiskButton, getString(R.string.title_wifi_disk),
                R.drawable.shortcut_suspension_button_icon__0003_wifidisk);
        setupMenuItem(smsButton, getString(R.string.title_sms),
                R.drawable.icon_sms);
        setupMenuItem(usersButton, getString(R.string.title_users),
                R.drawable.phonebook_new_group);
        // These ids are the action codes that handleMenuAction receives through MenuClickListener:
        // 24 opens the uploaded folder, 7 FOTA, 20 the PIN page and 22 toggles the connection. The
        // id 21 set below opens the photo picker.
        uploadItem.setId(24);
        fotaItem.setId(7);
        pinItem.setId(20);
        connectItem.setId(22);
        // An icon of 0 makes setupRowItem drop the icon, so the upload row shows text only.
        setupRowItem(uploadItem,
                "\u70b9\u51fb\u67e5\u770b\u5df2\u4e0a\u4f20\u7684\u56fe\u7247", 0);
        setupRowItem(fotaItem, getString(R.string.title_has_new_fota),
                R.drawable.fota_small);
        setupRowItem(pinItem, getString(R.string.title_pin_locked),
                R.drawable.homepage_pin_locked);
        setupRowItem(connectItem, getString(R.string.title_connect),
                R.drawable.icon_logo);
        suspensionView.setId(21);
        suspensionView.setOnClickListener(new MenuClickListener());
        // A null or missing status extra leads straight to the no-device layout.
        updateDeviceStatus((DeviceStatus)this.getIntent().getSerializableExtra("home_status"));
        ScreenInfo screenInfo3 = ScreenInfo.get(this.activity);
        screenInfo3.update();
        Logger.debug("------\ngetLeft=" + this.rootLayout.getLeft() + ",getTop=" + this.rootLayout.getTop());
    }

    @Override
    public final void initData() {
        ScreenInfo screenInfo = ScreenInfo.get(activity);
        // Each traffic column gets a third of the width inside the side margins. For example,
        // (1080 - 2*48) / 3 gives 328 px.
        float size = (screenInfo.width-2*screenInfo.sideMargin)/3;
        // Fits the widest expected duration text, starting from the current 12 sp, and the result
        // sets both sizes. The title fit below overwrites only textSizeAlt, so whichever callback
        // runs last decides textSizeAlt.
        TextSizeUtils.fitTextSizeAsync("000days 00:00:00", TextSizeUtils.spToPx(activity, textSize), size, new TextSizeUtils.TextFitCallback(){
            @Override
            public final void onTextSizeFit(float s) {
                textSize = TextSizeUtils.pxToSp(activity, s);
                textSizeAlt = textSize;
            }
        });
        TextSizeUtils.fitTextSizeAsync(activity.getString(R.string.title_type), TextSizeUtils.spToPx(activity, textSize), size, new TextSizeUtils.TextFitCallback(){
            @Override
            public final void onTextSizeFit(float s) {
                textSizeAlt = TextSizeUtils.pxToSp(activity, s);
            }
        });
        // Created here rather than in createLayout. getHandler, the status callbacks and the
        // upload notice all post to it, so a status delivered before initData would find it null.
        uiHandler = new Handler();
        // Starts both upload workers. Each one blocks on its empty queue until onActivityResult
        // adds a path.
        lanUploadThread.start();
        wanUploadThread.start();
        this.bindHeatService();
        IntentFilter heatFilter = new IntentFilter();
        heatFilter.addAction("com.sydalia.webserver.auth.lost");
        heatFilter.addAction("new.version.has.published");
        // One receiver serves both filters. The auth-lost action shows a toast, and the
        // new-version action offers a newer app version in DialogActivity.
        heatFilter.setPriority(1000);
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkFilter.setPriority(1000);
        // Created only once, so a second initData call reuses the same receiver.
        if (this.networkReceiver == null) {
            this.networkReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(final Context context, final Intent intent) {
                    final String action = intent.getAction();
                    if ("com.sydalia.webserver.auth.lost".equals(action)) {
                        showToastRes(R.string.toast_auth_lost);
                    } else if ("new.version.has.published".equals(action)) {
                        String newVersion = intent.getStringExtra("new_app_version");
                        // A dialog is shown only if none is already up and the broadcast version
                        // is newer than App.versionName. Its result arrives as request 6537.
                        if (!DialogActivity.isShowing && AppVersionInfo.isNewVersionAvailable(App.versionName, newVersion)) {
                            Intent dlgIntent = new Intent(activity, DialogActivity.class);
                            dlgIntent.putExtra("new_app_version", newVersion);
                            dlgIntent.putExtra("new_app_information", intent.getStringExtra("new_app_information"));
                            Theme.getInstance().startThemedForResult(activity, dlgIntent, 6537);
                        }
                    } else {
                        // A network change: the router is the new Wi-Fi gateway. After the first
                        // (sticky) report, the open pages are told whether Wi-Fi was lost or the
                        // network changed, and the next status redraws the home.
                        String address = UiUtils.getGatewayIp(activity);
                        // When a gateway address is known, it is taken as the router's address for
                        // later requests.
                        if (address != null) {
                            DeviceConfig.setIpAddress(address);
                        }
                        String bssid = UiUtils.getWifiBssid(activity);
                        // Example: at BSSID X, turning Wi-Fi off gives null, so lost is true. A
                        // later join while lastPage is null counts as a network change, as does a
                        // move from one BSSID to another.
                        if (!TextUtils.equals(lastPage, "first")) {
                            boolean lost = lastPage != null && bssid == null;
                            showToastRes(lost ? R.string.toast_lose_wifi_connection : R.string.toast_neytwork_changed);
                            sendBroadcast(new Intent(lost ? "com.sydalia.lost.wifi.connection" : "com.sydalia.network.change"));
                            // Resetting uiState forces the next status to reapply its layout from
                            // the start.
                            uiState = 0;
                        }
                        lastPage = bssid;
                    }
                }
            };
        }
        // The same receiver is registered under both filters, and onReceive tells the cases apart
        // by action string.
        this.registerReceiver(this.networkReceiver, networkFilter);
        this.registerReceiver(this.networkReceiver, heatFilter);
    }

    // //////////////////////////////上传的时候的线程
    public RingBuffer<String> cameraLanQueue = new RingBuffer<String>();
    /**
     * Photo paths waiting for the LAN and WAN upload workers. Producers add a path and then notify
     * under the queue's lock, and each worker waits on its own queue.
     */
    public RingBuffer<String> cameraWanQueue = new RingBuffer<String>();
    /**
     * WAN worker: takes one path at a time, checks the phone network, logs in to the saved HTTP
     * share, makes sure the root and dated folders exist, checks that the share is free, then
     * uploads. Any failed step shows a toast and a failure tip and moves on to the next path
     * without queueing this one again.
     */
    public Thread wanUploadThread = new Thread(
            new Runnable() {

                @Override
                public void run() {
                    // Remote folder prefix under which the dated subfolders are created.
                    final String srcFolder="/"+WifiFileListLoader.wifiPhotosFolder+"/"; 
                    while(true)
                    {
                        String path = null;
                        // Waits until a path is available. An interrupt during the wait restores
                        // the flag and breaks out with path still null.
                        synchronized(cameraWanQueue)
                        {
                            do
                            {
                                path = cameraWanQueue.removeFirst();
                                if(null == path)
                                {
                                    try {
                                        cameraWanQueue.wait();

                                    } catch (InterruptedException e) {
                                        // Setting the flag again lets the check after the lock see
                                        // it and end the thread.
                                        Thread.currentThread().interrupt();
                                        break;
                                    }
                                }
                            }
                            while(null  == path);
                        }  
                        //判断是否被唤醒
                        if(Thread.currentThread().isInterrupted())
                        {
                            // Ends the worker. A path taken just before the interrupt is not
                            // uploaded.
                            break;
                        }
                        //是否网络连通
                        if(!UiUtils.isNetworkAvailable(MetroMainAct.this))
                        {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(MetroMainAct.this, getString(R.string.toast_need_device_wifi), Toast.LENGTH_LONG).show();
                                    sideTip.showFailure(SideTipLayout_Camera.Source.wan);
                                }
                            });

                            continue;
                        }
                        //开始上传
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(MetroMainAct.this, R.string.toast_upload_photo_begin, Toast.LENGTH_SHORT).show();
                            }
                        });
                        //是否登录外网
                        SharedPreferences sp = MetroMainAct.this.getSharedPreferences(HttpShareLoginAct.HTTP_SHARE_KEY, MODE_PRIVATE);
                        // The share address and credentials come from preferences stored under
                        // HttpShareLoginAct's keys, with empty strings as defaults.
                        String strUrl = sp.getString(HttpShareLoginAct.DATA_URL_KEY, "");
                        String usr = sp.getString(HttpShareLoginAct.DATA_USER_KEY, "");
                        String psd = sp.getString(HttpShareLoginAct.DATA_PASS_KEY, "");
                        // A saved address without a scheme gets the http scheme put in front.
                        if(!strUrl.startsWith("http://"))
                        {
                            strUrl = "http://"+strUrl;
                        }
                        final TitleContextHolder title = new TitleContextHolder();
                        // The holder's title is appended to the failure toast.
                        if(!HttpShareApi.login(strUrl, usr, psd, title))
                        {
                            //上传失败
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(MetroMainAct.this, getResources().getString(R.string.toast_operate_failed)+" "+title.title, Toast.LENGTH_LONG).show();
                                    sideTip.showFailure(SideTipLayout_Camera.Source.wan);
                                }
                            });
                            continue;
                        }
                        //是否存在外网根目录
                        if(!HttpShareApi.checkEntry(strUrl))
                        {
                            //上传失败
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(MetroMainAct.this, getResources().getString(R.string.toast_failed_create_dir), Toast.LENGTH_LONG).show();
                                    sideTip.showFailure(SideTipLayout_Camera.Source.wan);
                                }
                            });
                            continue;
                        }
                        // createEntry reports the dated folder name through this holder, and that
                        // name forms the upload target.
                        final TitleContextHolder photoFolderName = new TitleContextHolder();
                        //是否有日期文件夹存在
                        if(!HttpShareApi.createEntry(strUrl, path, photoFolderName))
                        {
                            //上传失败
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(MetroMainAct.this, getResources().getString(R.string.toast_failed_create_dir), Toast.LENGTH_LONG).show();
                                    sideTip.showFailure(SideTipLayout_Camera.Source.wan);
                                }
                            });
                            continue;
                        }
                        //是否忙碌
                        if(!HttpShareApi.checkUploadState(strUrl))
                        {
                            //忙碌
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(MetroMainAct.this, getResources().getString(R.string.toast_upload_busy), Toast.LENGTH_LONG).show();
                                    sideTip.showFailure(SideTipLayout_Camera.Source.wan);
                                }
                            });

                            continue;
                        }
                        //开始上传了
                        String up = null;
                        // A single trailing slash is dropped before the upload port and path are
                        // appended, so addresses with and without it give the same URL.
                        if(strUrl.endsWith("/"))
                        {
                            up = strUrl.substring(0, strUrl.length()-1)+":61726/upload";
                        }
                        else
                        {
                            up = strUrl+":61726/upload";
                        }
                        IntBox result = new IntBox();
                        // Preset to -1 so that only an explicit 0 from FileUploader counts as
                        // success.
                        result.value = -1;
                        if(photoFolderName.title.equals(WifiFileListLoader.otherLabel))
                        {
                            FileUploader.uploadPath(up, path, srcFolder+photoFolderName.title, MetroMainAct.this, result);
                        }
                        else
                        {
                            FileUploader.uploadPath(up, path, srcFolder+photoFolderName.title, MetroMainAct.this, result);
                        }
                        //上传执行完成
                        final String tempPath = new String(path);
                        if(result.value == 0)
                        {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    sideTip.showNetworkPath(srcFolder+photoFolderName.title);
                                    sideTip.showSuccess();
                                }
                            });
                            File file = new File(tempPath);
                            if(file.exists())
                            {
                                // A successful WAN upload deletes the local photo; the LAN worker
                                // keeps its file.
                                file.delete();
                            }
                            try {
                                // Short pause between uploads. An interrupt here sets the flag
                                // again, and the next queue wait then ends the thread.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                            continue;
                        }
                        // A nonzero result shows only the failure tip, without a toast.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                sideTip.showFailure(SideTipLayout_Camera.Source.wan);
                            }
                        });
                    }
                }});
    /**
     * LAN worker. It uses the same queue protocol as the WAN one but uploads to the router's own
     * storage. It needs a login, a set server URL, a card present in an accepted mode, the photos
     * and dated folders and an idle uploader, and it reports through showUploadNotice instead of
     * the side tip.
     */
    public Thread lanUploadThread = new Thread(
            new Runnable() {

                @Override
                public void run() {
                    final String srcFolder="/"+WifiFileListLoader.wifiPhotosFolder+"/"; 
                    while(true)
                    {
                        String path = null;
                        synchronized(cameraLanQueue)
                        {
                            do
                            {
                                path = cameraLanQueue.removeFirst();
                                if(null == path)
                                {
                                    try {
                                        cameraLanQueue.wait();

                                    } catch (InterruptedException e) {
                                        Thread.currentThread().interrupt();
                                        break;
                                    }
                                }
                            }
                            while(null  == path);
                        }  
                        //判断是否被唤醒
                        if(Thread.currentThread().isInterrupted())
                        {
                            break;
                        }
                        //是否网络连通
                        if(!UiUtils.isNetworkAvailable(MetroMainAct.this))
                        {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(MetroMainAct.this, getString(R.string.toast_need_device_wifi), Toast.LENGTH_LONG).show();
                                    showUploadNotice(R.string.info_photo_upload_failed);
                                }
                            });

                            continue;
                        }
                        else if(!isLoggedIn() || MainActivity.isServerUrlUnset())
                        {
                            // Needs both a router login and a server URL, which openFileBrowser
                            // and the wifi-disk action set here.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MetroMainAct.this, R.string.toast_upload_device_not_ok, Toast.LENGTH_SHORT).show();
                                    showUploadNotice(R.string.info_photo_upload_failed);
                                }
                            });
                            continue;
                        }
                        if(!isSdcardPresent()){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MetroMainAct.this, getString(R.string.toast_camera_upload_sd_not_exist), Toast.LENGTH_SHORT).show();
                                    showUploadNotice(R.string.info_photo_upload_failed);
                                }
                            });
                            continue;
                        }
                        if(!isSdModeOk()){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MetroMainAct.this, getString(R.string.toast_sd_mode_not_ok), Toast.LENGTH_SHORT).show();
                                    showUploadNotice(R.string.info_photo_upload_failed);
                                }
                            });
                            continue;
                        }
                        //开始上传
                        TitleContextHolder photoFolderName = new TitleContextHolder();
                        // createDateFolder fills this with the dated folder name used in the
                        // target path.
                        photoFolderName.title = null;
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(MetroMainAct.this, R.string.toast_upload_photo_begin, Toast.LENGTH_SHORT).show();
                            }
                        });
                        //是否存在照片目录
                        if(!WifiFileListLoader.ensurePhotosFolder())
                        {
                            //上传失败
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(MetroMainAct.this, getResources().getString(R.string.toast_failed_create_dir), Toast.LENGTH_LONG).show();
                                    showUploadNotice(R.string.info_photo_upload_failed);
                                }
                            });
                            continue;
                        }
                        //是否有日期文件夹存在
                        if(!WifiFileListLoader.createDateFolder(path, photoFolderName))
                        {
                            //上传失败
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(MetroMainAct.this, getResources().getString(R.string.toast_failed_create_dir), Toast.LENGTH_LONG).show();
                                    showUploadNotice(R.string.info_photo_upload_failed);
                                }
                            });
                            continue;
                        }
                        //是否忙碌
                        if(!WifiFileListLoader.isUploadFinished())
                        {
                            //忙碌
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(MetroMainAct.this, getResources().getString(R.string.toast_upload_busy), Toast.LENGTH_LONG).show();
                                    showUploadNotice(R.string.info_photo_upload_failed);
                                }
                            });

                            continue;
                        }
                        //开始上传了
                        String dbgPath = MainActivity.getServerUrl();
                        // Drops the URL's last character, the trailing slash that the server URLs
                        // set in this class end with, before adding the port and upload path.
                        String up = dbgPath.substring(0, dbgPath.length()-1)+":61726/upload";

                        IntBox result = new IntBox();
                        result.value = -1;
                        Logger.debug("\u5f00\u59cb\u4e0a\u4f20\u56fe\u7247");
                        if(photoFolderName.title.equals(WifiFileListLoader.otherLabel))
                        {
                            FileUploader.uploadPath(up, path, srcFolder+photoFolderName.title, MetroMainAct.this, result);
                        }
                        else
                        {
                            FileUploader.uploadPath(up, path, srcFolder+photoFolderName.title, MetroMainAct.this, result);
                        }
                        Logger.debug("\u4e0a\u4f20\u6267\u884c\u5b8c\u6210");
                        new String(path);
                        // Success records the remote folder for action 24 and shows the success
                        // notice. The local file is kept.
                        if(result.value == 0)
                        {
                            //更新增加通知精灵的外链
                            uploadedPath = srcFolder+photoFolderName.title;
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showUploadNotice(R.string.info_photo_upload_success);
                                }
                            });
                            continue;
                        }
                        // Any other result shows the failure toast through showUploadNotice.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showUploadNotice(R.string.info_photo_upload_failed);
                            }
                        });
                    }
                }});
    /**
     * Success is shown in the upload notice row for 4 seconds instead of as a toast. Every other
     * resource id goes to showToastRes.
     */
    private void showUploadNotice(final int res){
        if(res != R.string.info_photo_upload_success){
            showToastRes(res);
        }
        else{
            Show(uploadItem);
            ((TextView)((ViewGroup)uploadItem).getChildAt(1)).setText(getString(res));
            // Hides the row 4000 ms later through uiHandler, so this relies on initData having
            // run.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Hide(uploadItem);
                }
            }, 4000);
        }
    }
    // ////////////////////

    private void setupMenuItem(View btn, String title, int iconRes) {
        // Fills a bottom button's title and tinted icon and hides its badge until a count arrives.
        // Its click goes through MenuClickListener, which translates the button's id.
        TextView textView = findTextView(btn, R.id.tvTitle);
        textView.setText(title);

        BLWImageView iconImageView = (BLWImageView)btn.findViewById(R.id.ivIcon);
        iconImageView.setImageDrawable(this.getTintedDrawable(iconRes, R.color.function_image));
        iconImageView.setBackgroundColor(0);
        iconImageView.setColorById(R.color.function_image);
        // hide count by default
        setBadgeCount(btn, 0);

        btn.setOnClickListener(new MenuClickListener());
    }
    private Drawable getTintedDrawable(int res, int color){
        // Loads the drawable and tints it with SRC_IN, which keeps the shape's alpha and replaces
        // its colors with the given color resource.
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), res, null);
        drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_IN));
        return drawable;
    }
    private static void setBadgeCount(View btn, int count) {
        TextView tvCount = findTextView(btn, R.id.tvCount);
        // Zero or negative counts hide the badge; an unread count of 3 shows 3.
        if (count <= 0) {
            Hide(tvCount);
        } else {
            Show(tvCount);
            tvCount.setText("" + count);
        }
    }
    @SuppressWarnings("deprecation")
    private void setupRowItem(View btn, String title, int iconRes) {
        // Fills a notice row: child 0 is the icon and child 1 the label. An icon id of 0 removes
        // the icon.
        int visibility = View.VISIBLE;
        if(iconRes == 0){
            visibility = View.GONE;
        }
        ViewGroup menuItem = (ViewGroup)btn;
        if(visibility == View.VISIBLE){
            menuItem.getChildAt(0).setBackgroundDrawable(this.getTintedDrawable(iconRes, R.color.slide_button_image));
        }
        else{
            Gone(menuItem.getChildAt(0));
        }
        ((TextView)(menuItem.getChildAt(1))).setText(title);
        btn.setOnClickListener(new MenuClickListener());
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void setConnectIcon(int iconRes){
        final Drawable drawable = getTintedDrawable(iconRes, R.color.slide_button_image);
        // View.setBackground exists from API 16, so earlier versions use the deprecated setter.
        if (Build.VERSION.SDK_INT < 16) {
            connectIcon.setBackgroundDrawable(drawable);
        } else {
            connectIcon.setBackground(drawable);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the menu open closes the menu and consumes the key, so onBackPressed and its
        // exit check do not run.
        if (keyCode == KeyEvent.KEYCODE_BACK && menuPopup != null && menuPopup.isShowing()) {
            closeMenu();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    // 返回键退出程序
    @Override
    public void onBackPressed() {
        Logger.debug("\u8fd4\u56de\u6309\u952e\u88ab\u70b9\u51fb");
        // Example: a press at time t shows the toast. A second press before t+2000 ms exits, while
        // one after that shows the toast again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            String exitTip = getResources().getString(R.string.toast_press_again_to_exit);
            Logger.debug("\u8fd4\u56de\u6309\u952e\u88ab\u70b9\u51fb----" + exitTip);
            Toast.makeText(getApplicationContext(),exitTip,Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
            return;
        }
        super.onBackPressed();
    }

    private void showSsidPopup() {
        // Reads the SSID from the overlay itself, which requestWifiSettings fills after a login
        // and a logout clears. With no SSID the overlay is not shown.
        ViewGroup holder = (ViewGroup)ssidPopup.getChildAt(0);
        TextView ssidText = (TextView)holder.getChildAt(1);
        String ssid = ssidText.getText().toString();
        Logger.verbose("\u5c55\u793aSSID = " + ssid);
        if (!TextUtils.isEmpty(ssid)) {
            TextView passwordText = (TextView)holder.getChildAt(3);
            // requestWifiSettings stores the word open for networks without a key, and it is
            // swapped for the localized label on first show.
            if (passwordText.getText().toString().equals("open")) {
                passwordText.setText(getString(R.string.value_ssid_open));
            }
            ssidText.setTextSize(textSize);
            ((TextView)holder.getChildAt(2)).setTextSize(textSize);
            ((TextView)holder.getChildAt(3)).setTextSize(textSize);
            // Full-screen params make the overlay cover the activity while it is held.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels);
            params.gravity = Gravity.CENTER;
            addContentView(ssidPopup, params);
        }
    }

    private void hideSsidPopup() {
        // Removing the overlay from the parent addContentView gave it lets the same overlay be
        // added again on the next press.
        ViewGroup parent = (ViewGroup)ssidPopup.getParent();
        if (parent != null) {
            parent.removeView(ssidPopup);
        }
    }

    private void showUimPopup() {
        String number = msisdn;
        TextView titleText = (TextView)((ViewGroup)uimPopup.getChildAt(0)).getChildAt(0);
        TextView numberText = (TextView)((ViewGroup)uimPopup.getChildAt(0)).getChildAt(1);
        if (TextUtils.isEmpty(number)) {
            numberText.setText(activity.getString(R.string.info_phone_number_not_found));
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            numberText.setText(number);
        }
        titleText.setTextSize(textSize);
        numberText.setTextSize(textSize);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        params.gravity = Gravity.CENTER;
        addContentView(uimPopup, params);
    }

    private void hideUimPopup() {
        ViewGroup parent = (ViewGroup)uimPopup.getParent();
        if (parent != null) {
            parent.removeView(uimPopup);
        }
    }

    private void showExtenderPopup() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        params.gravity = Gravity.CENTER;
        addContentView(extenderPopup, params);
    }

    private void hideExtenderPopup() {
        ViewGroup parent = (ViewGroup)extenderPopup.getParent();
        if (parent != null) {
            parent.removeView(extenderPopup);
        }
    }

    /**
     * Codes 18 and 50 count as logged in. updateDeviceStatus treats 50 as a login that also
     * prompts the user to change the admin password.
     */
    public final boolean isLoggedIn() {
        return state.loginState == 18 || state.loginState == 50;
    }

    /**
     * Status 0 counts as no card and 2 as a wrong mode. The value -1 before the first status
     * passes both checks.
     */
    public final boolean isSdcardPresent(){
        return sdcardState != 0;
    }
    public final boolean isSdModeOk(){
        return sdcardState != 2;
    }

    /**
     * When logged out, opens the login dialog and leaves pendingAction in place for the replay.
     * When logged in, it clears pendingAction because the action runs now.
     */
    private boolean requireLogin() {
        boolean result = isLoggedIn();
        if(!result){
            this.showLoginDialog();
        }
        if(result){
            pendingAction = -1;
        }
        return result;
    }

    /**
     * Router state for the current connection. reset() clears it when the home falls to the
     * no-device layout or an update layout.
     */
    final class UiState{
        /**
         * 0 before any extender report, 1 after one reported connected and 2 after one reported
         * disconnected. updateDeviceStatus acts only when this value changes.
         */
        int extenderState;
        int spareCounter;
        /**
         * Firmware mode taken from the heat service. A value of 0 lets setupMenuByVersion rebuild
         * the menu on the next status.
         */
        int firmwareVersion;
        /**
         * Last quota level acted on. Levels 1 to 3 raise warnings, and 2 or 3 also turn the
         * connect row into a warning.
         */
        int quotaState;
        boolean dataLimitOpen;
        /**
         * -1 before the first status, so any reported code counts as a change. onActivityResult
         * sets 17.
         */
        int loginState = -1;
        boolean extenderConnected = false;

        /**
         * Clears every field. The FOTA 10000 path restores firmwareVersion right after calling
         * this.
         */
        final void reset() { 
            this.extenderState = 0;
            this.spareCounter = 0;
            this.firmwareVersion = 0;
            this.loginState = -1;
            this.quotaState = 0;
            this.dataLimitOpen = false;
            this.extenderConnected = false;
        }
    }

    private UiState state = new UiState();

    @Override
    protected final void onHeatServiceBound(final BLHomeHeatService s) {
        // The listener key home_page_heat matches the one onDestroy unbinds with.
        s.addListener("home_page_heat", this);
    }

    /**
     * Written by the request thread in case 22 and read on the UI thread by updateDeviceStatus.
     */
    int networkOpState = 0;	// 1=connecting, 2=connect requested, 3=disconnecting, 4=disconnect requested, 5=connected, 6=disconnected, 0=idle
    /**
     * With out true, dims the window from alpha 1 to 0.6 over 300 ms; with false, brightens it
     * from 0.6 back to 1.
     */
    private void animateWindowAlpha(boolean out){
        float start = out?1f:0.6f;
        float end = out?0.6f:1f;
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public final void onAnimationUpdate(final ValueAnimator animation) {
                final float alpha = (Float)animation.getAnimatedValue();
                // Each frame writes the alpha into the window attributes and applies them again.
                final WindowManager.LayoutParams windowAttributes = getWindow().getAttributes();
                windowAttributes.alpha = alpha;
                getWindow().setAttributes(windowAttributes);
            }
        });
        valueAnimator.start();
    }
    @Override
    public final void onRouterStatus(final DeviceStatusModel s) {
    }
    private RelativeLayout rootLayout = null;
    /**
     * Applies the no-device layout once per entry. It clears connection flags and router state,
     * hides the notice rows, menu button, status and tiles, cancels the login dialog, stops the
     * wave and resets the heat service mode if the service is bound.
     */
    private void setNoDataState(){
        if(uiState != 1){
            Logger.warn("\u8bbe\u7f6eUI\u4e3a\u65e0\u6570\u636e\u72b6\u6001");
            uiState = 1;
            // pinState -8 survives here, so a frozen PIN state stays frozen across disconnects.
            if(this.pinState != -8)
                pinState = -1;
            deviceConnected = false;
            wanReachable = false;
            fotaStatus = 0;
            networkOpState = 0;
            updateNoticeText.setText(getString(R.string.info_no_device));
            // state.reset sets firmwareVersion to 0, so setupMenuByVersion rebuilds the menu for
            // the next connected status.
            state.reset();
            Show(updateNoticeText);
            goneAll(new View[]{fotaItem, connectItem,pinItem,uploadItem});
            invisibleAll(new View[]{menuButton, statusGroup, functionView});
            if(loginDialog != null){
                loginDialog.cancel();
            }
            loginPanel.resetViews();
            waveView.stopWave();
            if(heatService != null){
                heatService.resetMode();
            }
            if(menuPopup != null && menuPopup.isShowing()){
                closeMenu();
            }
        }
    }
    /**
     * Applies one router status. The no-device layout and the two update layouts return early.
     * Otherwise it updates, in turn, the connected layout, login, wifi, card, SMS badge,
     * connection toggle, login changes, battery, PIN and signal, FOTA, extender and quota, and
     * most branches compare with stored state and act only on a change.
     */
    public final void updateDeviceStatus(final DeviceStatus status)
    {
        if(status == null){
            setNoDataState();
            return;
        }
        // FOTA status 10000 gives layout 4. firmwareVersion is carried across the reset, so the
        // menu is not rebuilt afterwards.
        if(status.fotaStatus == 10000){
            Logger.info("setDeviceUpdating06");
            if(uiState != 4){
                uiState = 4;
                wanReachable = false;
                fotaStatus = 0;
                networkOpState = 0;
                int fwVersion = state.firmwareVersion;
                state.reset();
                state.firmwareVersion = fwVersion;
                updateNoticeText.setText(R.string.info_update_warning);
                Show(updateNoticeText);
                goneAll(new View[]{fotaItem, connectItem,pinItem,uploadItem});
                invisibleAll(new View[]{menuButton, statusGroup, functionView});
                if(loginDialog != null){
                    loginDialog.cancel();
                }
                loginPanel.resetViews();
                waveView.stopWave();
                if(menuPopup != null && menuPopup.isShowing()){
                    closeMenu();
                }
            }
            return;
        }
        // FOTA status 3 gives layout 3 with a full reset, firmware version included.
        if(status.fotaStatus == 3){
            Logger.warn("\u6b63\u5728\u81ea\u52a8\u5347\u7ea7");
            if(uiState != 3){
                wanReachable = false;
                uiState = 3;
                fotaStatus = 0;
                networkOpState = 0;
                updateNoticeText.setText(R.string.info_update_warning);
                state.reset();
                Show(updateNoticeText);
                goneAll(new View[]{fotaItem, connectItem,pinItem,uploadItem});
                invisibleAll(new View[]{menuButton, statusGroup, functionView});
                if(loginDialog != null){
                    loginDialog.cancel();
                }
                loginPanel.resetViews();
                waveView.stopWave();
                if(menuPopup != null && menuPopup.isShowing()){
                    closeMenu();
                }
            }
            return;
        }
        // Shadows the field. The field itself is updated further down, before the extender block
        // reads it.
        int networkStatus = status.networkStatus;
        // setup connect area
        if(uiState != 2){
            // Entering the connected layout shows the status bar, menu button and tiles, shows the
            // login panel and enables its views.
            wanReachable = true;
            uiState = 2;
            deviceConnected = true;
            Hide(uploadItem);
            Gone(updateNoticeText);
            showAll(new View[]{statusGroup, menuButton, functionView});
            showAll(new View[]{this.loginPanel.titleText, this.loginPanel.iconView});
            this.loginPanel.setViewsClickable(true);
        }
        ///setup ssid hover
        final int loginCode = status.login;
        // Compares with the login state before this status overwrites it further down. A logout
        // clears the SSID overlay text, and a login fetches the Wi-Fi settings on a daemon thread.
        if(state.loginState != loginCode){
            if(loginCode != 18 && loginCode != 50){
            	((TextView)((ViewGroup)ssidPopup.getChildAt(0)).getChildAt(1)).setText(null);
            }
            else{
            	Thread thread = new Thread(new Runnable() {
    	            @Override
    	            public void run() {
    	                requestWifiSettings();
    	            }
    	        });
    	        thread.setDaemon(true);
    	        thread.start();
            }
        }
        this.msisdn = status.msisdn;
        // wifi
        if(status.wifi==1){
            Show(wifiGroup);
        }
        else{
            Gone(wifiGroup);
        }
        // sdcard
        sdcardState = status.sdcardStatus;
        // Status 0 shows the card group; this is the same value that isSdcardPresent treats as no
        // card.
        if(status.sdcardStatus==0){
            Show(sdcardGroup);
        }
        else{
            Gone(sdcardGroup);
        }
        // setup sms
        final String[] sms = status.sms.split(",");
        // The SMS field is comma separated, and its second item is the badge count. For example,
        // 12,3 gives 3, a single item gives 0, and a non-numeric second item is caught and also
        // gives 0.
        if(sms.length<2){
            setBadgeCount(smsButton, 0);
        }
        else{
            try {
                setBadgeCount(smsButton, Integer.valueOf(sms[1]));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                setBadgeCount(smsButton, 0);
            }
        }
        final TextView t = (TextView)(((ViewGroup)connectItem).getChildAt(1));
        // For network status 9, states 0, 2, 4 and 6 settle to 5 with the disconnect label. A
        // pending connect (2) toasts success and a pending disconnect (4) toasts failure. States 1
        // and 3 are left alone while their request is in flight.
        if(status.networkStatus==9){
            if(networkOpState == 0 || networkOpState == 2 || networkOpState == 4 || networkOpState == 6){
                if(networkOpState == 2){
                    this.showToastRes(R.string.toast_connect_network_success);
                }
                else if(networkOpState == 4){
                    this.showToastRes(R.string.toast_disconnect_network_failed);
                }
                t.setText(R.string.title_disconnect);
                setConnectIcon(App.networkIcons[1]);
                networkOpState = 5;
            }
        }
        else{
            // For any other status, states 0, 2, 4 and 5 settle to 6 with the connect label. Here
            // a pending connect (2) toasts failure and a pending disconnect (4) toasts success.
            if(networkOpState == 0 || networkOpState == 2 || networkOpState == 4 || networkOpState == 5){
                if(networkOpState == 2){
                    this.showToastRes(R.string.toast_connect_network_failed);
                }
                else if(networkOpState == 4){
                    this.showToastRes(R.string.toast_disconnect_network_success);
                }
                t.setText(R.string.title_connect);
                networkOpState = 6;
                setConnectIcon(App.networkIcons[0]);
            }
        }
        final int login = status.login;
        final int pin = status.pin;

        // If the login code is unchanged and shows a login, a login dialog still on screen is
        // closed.
        if(state.loginState == login){
            if((login == 18 || login == 50) && loginDialog != null && loginDialog.isShowing2()){
                loginDialog.cancel();
            }
        }
        else{
            Logger.info("\u8bb0\u5f55\u7684\u767b\u5f55\u72b6\u6001=" + state.loginState
                    + ",\u5f53\u524d\u83b7\u53d6\u7684\u767b\u5f55\u72b6\u6001=" + login);
            // Kept so that a lost session, with a previous code of 18 or 50, can be told apart
            // from a first report.
            final int previousLogin = state.loginState;
            state.loginState = login;
            // The tiles' login and logout labels follow the router's login state.
            mainMetro.setLoggedIn(isLoggedIn());
            quickAccess.setLoggedIn(isLoggedIn());
            if(login != 18 && login != 50){
                // Code 20 cancels the login dialog and shows the reset-password dialog if none
                // exists; backing out of that dialog finishes the activity.
                if(login == 20){
                    if(loginDialog != null){
                        loginDialog.cancel();
                    }
                    if(resetPasswordDialog == null){
                        resetPasswordDialog = new ResetPasswordDialog(activity);
                        resetPasswordDialog.setOnBackListener(new ResetPasswordDialog.BackListener() {
                            @Override
                            public void onBack() {
                                finish();
                            }
                        });
                        resetPasswordDialog.show();
                    }
                }
                else{
                    LoginPanel panel = this.loginPanel;
                    panel.loggedIn = false;
                    panel.titleText.setText(activity.getString(R.string.info_clicktologin));
                    panel.iconView.setBackgroundResource(R.drawable.slidemenu_icon_login);
                    // A logout this app started toasts success and dismisses the waiting dialog.
                    // Any other drop from a logged-in code broadcasts auth lost to child pages and
                    // shows its toast.
                    final boolean wasLoggingOut = panel.logoutPending;
                    if(panel.logoutPending){
                        panel.logoutPending = false;
                        showToast(activity.getString(R.string.toast_logout_success));
                        WaitingDialog.dismissWaiting();
                    }
                    if(!wasLoggingOut && (previousLogin == 18 || previousLogin == 50)){
                        sendBroadcast(new Intent("com.sydalia.webserver.auth.lost.child"));
                        showToastRes(R.string.toast_auth_lost);
                    }
                    // Clearing the reference lets a later code 20 build a new reset dialog.
                    if(resetPasswordDialog != null){
                        resetPasswordDialog.cancel();
                        resetPasswordDialog = null;
                    }
                }
            }
            else{
                // The success toast appears only when a login dialog has been created. The menu
                // then closes and the panel switches to log-out.
                if(loginDialog != null){
                    loginDialog.cancel();
                    showToast(activity.getString(R.string.toast_login_success));
                }
                closeMenu();
                LoginPanel panel = this.loginPanel;
                panel.loggedIn = true;
                panel.titleText.setText(activity.getString(R.string.info_clicktologout));
                panel.iconView.setBackgroundResource(R.drawable.slidemenu_icon_logout);
                // Code 50 prompts to change the admin password unless the user chose not to be
                // reminded. The pending action is replayed only when no prompt is shown; the
                // prompt's positive button opens quick setting instead.
                if(login == 50){
                    String remind = PrefStore.getString(activity, "remind_admin_password");
                    boolean prompted;
                    if(remind != null && remind.equals("no")){
                        prompted = false;
                    }
                    else{
                        if(warningDialog != null){
                            warningDialog.dismiss();
                        }
                        warningDialog = new WarningDialog(activity);
                        warningDialog.setMessage(activity.getString(R.string.info_admin_need_change))
                        .setNegativeText(activity.getString(R.string.title_no_longer_remind))
                        .setPositiveText(activity.getString(R.string.title_reset_password))
                        .setPositiveListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                warningDialog.dismiss();
                                dispatchQuickAccess(QuickAccessLayout.ItemType.quick_setting.ordinal());
                            }
                        })
                        .setNegativeListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                PrefStore.save(activity, new String[]{"remind_admin_password", "no"});
                                warningDialog.dismiss();
                            }
                        });
                        warningDialog.show();
                        prompted = true;
                    }
                    if(!prompted){
                        dispatchQuickAccess(pendingAction);
                    }
                    pendingAction = -1;
                }
                else if(pendingAction != -1){
                    // Replays the action that requireLogin held while logged out, then clears it.
                    dispatchQuickAccess(pendingAction);
                    pendingAction = -1;
                }
            }
            // The connect row shows only when no extender is connected, the router is logged in
            // and the PIN code is 0 or 1. This line runs only on login changes; the extender and
            // PIN paths also change the row.
            setConnectItemVisible(!XmlResponseParser.isExtenderConnected(status.wifiExtender)
                    && ((login == 18 || login == 50) && (pin == 0 || pin == 1)));
        }
        final int battery = status.battery;
        final int batteryPercent = status.batteryPercent;
        // The second argument is whether the raw battery value is at least 1024.
        batteryView.setBatteryState(batteryPercent, battery >= 1024);
        // display pin notify
        final int pinCode = status.pin;
        int pinReachable_ = 0;
        // While pinState is frozen at -8, the PIN rows are left alone and the network type is
        // cleared.
        if(pinState == -8){
            pinReachable_ = 0;
        }
        else{
            pinState = pinCode;
            // PIN -1 shows the UIM group and hides the PIN and connect rows, without reading the
            // operator mode.
            if(pinCode==-1){
                Show(uimGroup);
                goneAll(new View[]{pinItem, connectItem});
                pinReachable_ = 0;
            }
            else{
                Gone(uimGroup);
                final TextView pinText = (TextView)(((ViewGroup)pinItem).getChildAt(1));
                // Code 2 shows the PIN-locked text and 3 the PUK-locked text in the same row. Any
                // other code hides the row and still reads the operator mode.
                if(pinCode==2){
                    Show(pinItem);
                    pinText.setText(R.string.title_pin_locked);
                    pinReachable_ = 1;
                }
                else if(pinCode==3){
                    Show(pinItem);
                    pinText.setText(R.string.title_puk_locked);
                    pinReachable_ = 1;
                }
                else{
                    Gone(pinItem);
                    pinReachable_ = 1;
                }
            }
        }
        if(pinReachable_ != 0){
            // setup full signal
            String signalText = status.networkOperatorMode;
            // Matching ignores case through English uppercasing: lte gives type 3, wcdma 2 and gsm
            // 1. The checks run in that order, so LTE wins if both appear.
            signalText = signalText.toUpperCase(Locale.ENGLISH);
            boolean valid = signalText.contains("LTE")||signalText.contains("WCDMA")||signalText.contains("GSM");
            if(!valid){
                // NO SERVICE clears the type, and any other unmatched text keeps the previous
                // type.
                if(signalText.contains("NO SERVICE")){
                    this.signalView.clearNetworkType();
                }
            }
            else{
                if(signalText.contains("LTE")){
                    this.signalView.setNetworkType(3);
                }
                else if(signalText.contains("WCDMA")){
                    this.signalView.setNetworkType(2);
                }
                else{
                    this.signalView.setNetworkType(1);
                }
            }
        }
        else{
            this.signalView.clearNetworkType();
        }
        // update the hover-text
        if(status.pin != 0 && status.pin != 1){
            ((TextView)((ViewGroup)signalView.getParent()).getChildAt(0)).setText("");
        }
        else{
            ((TextView)((ViewGroup)signalView.getParent()).getChildAt(0)).setText(status.cspn);
        }
        signalView.setSignal(status.signal);
        final int fotaStatus = status.fotaStatus;
        // Acts only when the FOTA code changes. Code 5 shows a notice dialog; other codes above 1
        // show the FOTA row, and those above 2 also open the FOTA page while resumed; 0 and 1 hide
        // the row.
        if(fotaStatus != this.fotaStatus){
            this.fotaStatus = fotaStatus;
            if(fotaStatus == 5){
                if(warningDialog != null){
                    warningDialog.dismiss();
                }
                warningDialog = new WarningDialog(this.activity, "nan", false);
                warningDialog.setMessage(this.getString(R.string.info_newupdate_notice)).
                setPositiveListener(new View.OnClickListener(){
                    @Override
                    public final void onClick(View v) {
                        if(requireLogin()){
                            Intent i=new Intent(MetroMainAct.this,CommonActivity.class);
                            i.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_FOTA.ordinal());
                            Theme.getInstance().startThemed(MetroMainAct.this, i);
                        }
                        warningDialog.dismiss();
                        // The notice was seen, so the router stops reporting it.
                        new Thread(new Runnable() {
                            @Override
                            public final void run() {
                                // Runs on a plain background thread, which keeps the router
                                // request off the UI thread.
                                RouterClient.clearFotaTips(null);
                            }
                        }).start();
                    }
                }).show();
            }
            else if(fotaStatus > 1){
                Show(fotaItem);
                if(fotaStatus > 2 && resumed){
                    Intent intent=new Intent(MetroMainAct.this,CommonActivity.class);
                    intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_FOTA.ordinal());
                    Theme.getInstance().startThemed(MetroMainAct.this, intent);
                }
            }
            else{
                Hide(fotaItem);
            }
        }
        final WifiExtenderInfo wifiExtenderInfo = status.wifiExtender;
        // Recorded before the wave logic below, which reads this field.
        if(this.networkStatus != status.networkStatus){
            this.networkStatus = status.networkStatus;
        }
        // A connected extender keeps the wave running; otherwise the wave follows network status
        // 9.
        if(wifiExtenderInfo != null){
            final boolean connected = XmlResponseParser.isExtenderConnected(wifiExtenderInfo);
            this.state.extenderConnected = connected;
            if(connected){
                waveView.startWave();
            }
            else{
                // set back it's depend on if network is ok
                if(this.networkStatus == 9){
                    waveView.startWave();
                }
                else{
                    waveView.stopWave();
                }
            }
            // check state for extender
            if(connected && this.state.extenderState == 1){

            }
            else if(!connected && this.state.extenderState == 2){

            }
            else{
                // Only a change of extender state reaches this point, and the starting state 0
                // makes the first report count. A connect shows the link icon, sets the overlay
                // name and, when logged in, hides the connect row; a disconnect does the reverse.
                if(connected){
                    this.state.extenderState = 1;
                    Show(linkGroup);
                    ((TextView)((ViewGroup)extenderPopup.getChildAt(0)).getChildAt(1)).setText(status.wifiExtender.ssid);
                    if(isLoggedIn()){
                        this.setConnectItemVisible(false);
                    }
                }
                else{
                    this.state.extenderState = 2;
                    Gone(linkGroup);
                    if(isLoggedIn()){
                        this.setConnectItemVisible(true);
                    }
                }
            }
        }
        else{
            // Missing extender data counts as not connected but leaves extenderState unchanged.
            this.state.extenderConnected = false;
            if(this.networkStatus == 9){
                waveView.startWave();
            }
            else{
                waveView.stopWave();
            }
        }
        final int quotaState = status.quotaState;
        // Quota warnings fire only on a change, and not while the data-limit page is open or an
        // extender is connected. While a warning is skipped, the stored level is not updated, so
        // the warning appears once the page closes if the level still differs.
        if(state.quotaState != quotaState && !state.dataLimitOpen
                && !XmlResponseParser.isExtenderConnected(status.wifiExtender)){
            state.quotaState = quotaState;
            // Levels 1, 2 and 3 pick the three warning strings in that order, and the dialog's
            // button opens the data-limit page once logged in. Other levels are only stored.
            if(quotaState == 1 || quotaState==2 || quotaState==3){
                String warning = quotaState==1?this.getString(R.string.info_data_overrun_warning):quotaState==2
                        ?this.getString(R.string.info_data_overflow_warning)
                                :this.getString(R.string.info_data_overduo_warning);
                if(warningDialog != null){
                    warningDialog.dismiss();
                }
                warningDialog = new WarningDialog(this.activity, "nan", false);
                warningDialog.setMessage(warning).
                setPositiveListener(new View.OnClickListener(){
                    @Override
                    public final void onClick(View v) {
                        if(requireLogin()){
                            dispatchQuickAccess(QuickAccessLayout.ItemType.data_limit.ordinal());
                        }
                        warningDialog.dismiss();
                    }
                }).show();
            }
        }
    }

    /**
     * Fills the users badge and the four traffic rows. In each row, child 0 is a label and
     * children 1 and 2 hold the session and cycle values, all sized to textSize.
     */
    public final void updateTraffic(final TrafficInfo trafficInfo){
        setBadgeCount(usersButton, trafficInfo.userCount);
        final ViewGroup download = (ViewGroup)this.trafficView.findViewById(R.id.row2);
        final ViewGroup upload = (ViewGroup)this.trafficView.findViewById(R.id.row3);
        final ViewGroup current = (ViewGroup)this.trafficView.findViewById(R.id.row4);
        final ViewGroup session = (ViewGroup)this.trafficView.findViewById(R.id.row5);
        this.setTrafficRow(download, trafficInfo.rx, trafficInfo.totalRx);
        this.setTrafficRow(upload, trafficInfo.tx, trafficInfo.totalTx);
        this.setTrafficRow(current, trafficInfo.all, trafficInfo.totalAll);
        String durationOfSession = trafficInfo.activeTime;
        String durationOfCycle = trafficInfo.totalActiveTime;
        final TextView textView1 = (TextView)session.getChildAt(0);
        final TextView textView2 = (TextView)session.getChildAt(1);
        final TextView textView3 = (TextView)session.getChildAt(2);
        durationOfSession = this.formatDuration(durationOfSession);
        durationOfCycle = this.formatDuration(durationOfCycle);
        textView2.setText(durationOfSession);
        textView3.setText(durationOfCycle);

        textView1.setTextSize(textSize);
        textView2.setTextSize(textSize);
        textView3.setTextSize(textSize);
    }
    private static View findFirstRow(View view){
        return view.findViewById(R.id.row1);
    }
    private void setTrafficRow(final ViewGroup itemGroup, String valueA, String valueB){
        final TextView textView1 = (TextView)itemGroup.getChildAt(0);
        final TextView textView2 = (TextView)itemGroup.getChildAt(1);
        final TextView textView3 = (TextView)itemGroup.getChildAt(2);
        valueA = formatTraffic(valueA);
        valueB = formatTraffic(valueB);
        textView2.setText(valueA);
        textView3.setText(valueB);	

        textView1.setTextSize(textSize);
        textView2.setTextSize(textSize);
        textView3.setTextSize(textSize);
    }
    /**
     * Keeps the number and unit of a two-part value and shortens the unit. For example, 12.5 bytes
     * gives 12.5 B and 3 kb gives 3 KB; a null or one-part value gives an empty string.
     */
    private static String formatTraffic(final String s){
        final StringBuilder builder = new StringBuilder();
        if(s != null){
            final String[] items = s.split(" ");
            if(items.length>1){
                builder.append(items[0]);
                builder.append(" ");
                // BYTES is replaced before BYTE so the plural does not leave a stray S.
                builder.append(items[1].toUpperCase(Locale.ENGLISH).replace("BYTES", "B").replace("BYTE", "B"));
            }
        }
        return builder.toString();
    }
    /**
     * Localizes the day word in the first part: 3days 01:02:03 gives 3 followed by the title_days
     * text and 01:02:03. One-part input is kept as it is, and null or empty input gives null.
     */
    private String formatDuration(final String s){
        final StringBuilder builder = new StringBuilder();
        if(s != null){
            final String[] items = s.split(" ");
            if(items.length>1){
                // DAYS is replaced first so the singular replacement does not split it.
                builder.append(items[0].toUpperCase(Locale.ENGLISH).replace("DAYS", getString(R.string.title_days)).replace("DAY", getString(R.string.title_day)));
                builder.append(" ");
                builder.append(items[1]);
            }
            else{
                builder.append(s);
            }
        }
        String result = builder.toString();
        if(TextUtils.isEmpty(result)){
            result = null;
        }
        return result;
    }

    private void setConnectItemVisible(boolean visible){
        if(visible){
            Show(connectItem);
        }
        else{
            Gone(connectItem);
        }
    }

    /**
     * Builds the side menu once per firmware mode. Modes above 6 use the eight-row Wi-Fi list and
     * other modes the seven-row channel list. Rows get ids 1 to n before any are removed, so
     * removing rows never shifts the action codes.
     */
    private void setupMenuByVersion(int version){
        if(state.firmwareVersion == 0){
            state.firmwareVersion = version;
            // This is the scroll view that createLayout created under id 10056.
            ViewGroup menuList = (ViewGroup)menuPopup.getContentView().findViewById(10056);
            ScreenInfo screenInfo = ScreenInfo.get(activity);
            if(menuTitleIds == null){
                menuTitleIds = new ArrayList<Integer>();
            }
            else{
                menuTitleIds.clear();
            }
            if(menuIconIds == null){
                menuIconIds = new ArrayList<Integer>();
            }
            else{
                menuIconIds.clear();
            }
            if(version > 6){
                for(int i = 0; i < menuTitlesWifi.length; i++){
                    menuTitleIds.add(menuTitlesWifi[i]);
                    menuIconIds.add(menuIconsWifi[i]);
                }
            }
            else{
                for(int i = 0; i < menuTitlesWifiChannel.length; i++){
                    menuTitleIds.add(menuTitlesWifiChannel[i]);
                    menuIconIds.add(menuIconsWifiChannel[i]);
                }
            }
            menuList.removeAllViews();
            int size = menuTitleIds.size();
            for(int i = 0; i < size; i++){
                String title = getString(menuTitleIds.get(i));
                int iconRes = menuIconIds.get(i);
                ScreenInfo itemInfo = ScreenInfo.get(activity);
                // Icons are 35 dp, scaled through ScreenInfo.
                int iconSize = ScreenInfo.scale(35.0f*itemInfo.density);
                LinearLayout row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setPadding(itemInfo.itemPadding, itemInfo.itemSpacing, itemInfo.itemPadding, itemInfo.itemSpacing);
                row.setBackgroundResource(R.drawable.shortcut_suspension_item);
                row.setOnClickListener(new MenuClickListener());
                ImageView icon = new ImageView(activity);
                icon.setBackgroundDrawable(getTintedDrawable(iconRes, R.color.menu_row_image));
                icon.setBackgroundResource(iconRes);
                LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(iconSize, iconSize);
                iconLp.gravity = Gravity.CENTER_VERTICAL;
                row.addView(icon, iconLp);
                TextView text = new TextView(activity);
                text.setTextSize(17.0f);
                text.setTextColor(getResources().getColor(R.color.menu_row_text));
                text.setText(title);
                LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                textLp.leftMargin = itemInfo.itemSpacing;
                textLp.gravity = Gravity.CENTER_VERTICAL;
                row.addView(text, textLp);
                FrameLayout.LayoutParams rowLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                if(i == 0){
                    rowLp.topMargin = screenInfo.itemSpacing;
                }
                menuList.addView(row, rowLp);
                row.setId(i + 1);
            }
            // A 1 px spacer closes the list. It sits after all the rows, so the index-based
            // removals below never touch it.
            menuList.addView(new View(activity), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
            Logger.debug("\u7248\u672c\u53f7\uff1a" + version);
            // Removing from the highest index first keeps the lower indices valid. For a mode
            // below 6 this drops indices 5, 4 and 1 (extender, traffic, channel), leaving quick
            // setting, status, about and online update. Mode 6 keeps all seven rows, and modes
            // above 6 drop index 5, the extender row.
            if(version < 6){
                menuList.removeViewAt(5);
                menuList.removeViewAt(4);
                menuList.removeViewAt(1);
            }
            else if(version != 6){
                menuList.removeViewAt(5);
            }
            Logger.debug("\u8bbe\u7f6e\u7248\u672c\u53f7\u5b8c\u6210");
        }
    }

    /**
     * Fetches the router's Wi-Fi settings and writes the SSID and password into the overlay. A
     * non-200 reply, or one without an auth result, changes nothing.
     */
    private void requestWifiSettings(){
        RouterClient.requestPath("mark_set_wifi.w.xml", new ResponseCallback() {
            @Override
            public void onResponse(int statusCode, String response) {
                if (statusCode != 200 || !XmlResponseParser.isAuthResult(response)) {
                    return;
                }
                WifiSetting wifi = XmlResponseParser.parseWifiConfig(response);
                final String ssid = wifi.ssid;
                // An open network (security mode 0) has no key; "open" is shown for it.
                final String password = wifi.securityMode == 0 ? "open" : wifi.wifiKey;
                // The callback does not touch views itself; the update is posted to uiHandler.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup holder = (ViewGroup)ssidPopup.getChildAt(0);
                        ((TextView)holder.getChildAt(1)).setText(ssid);
                        ((TextView)holder.getChildAt(3)).setText(password);
                    }
                });
            }
        });
    }

    private int signalLevel = 0;

    @Override
    public final void onDeviceStatus(final DeviceStatus status) {
        // Both steps are posted to uiHandler so the views change on its thread. The menu is built
        // before the status is applied, so firmwareVersion is already set when later code reads
        // it.
        uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                setupMenuByVersion(heatService.getMode());
                updateDeviceStatus(status);
            }
        });
    }

    @Override
    public final void onTrafficUpdate(final TrafficInfo trafficInfo) {
        uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                updateTraffic(trafficInfo);
            }
        });
    }

    /**
     * The ordinals 0 to 4 serve as request codes, so adding or reordering members changes those
     * codes. The fixed codes 6535 to 6537 and 39321 lie outside that range.
     */
    public enum RequestCode {
        act_add_shortcut,
        act_lan_camera,
        act_wan_camera,
        act_lan_cache,
        act_wan_cache
    }
}
