/*
 * Renders the home panel for a locally connected router. onCreate inflates the layout once, caches
 * its widgets in a ViewHolder, wires click handlers and scales sizes. refreshDevice draws a
 * DeviceStatusModel, which comes from setDeviceModel on first visibility or from a direct call. It
 * runs a fixed series of blocks: broadcast, SD, battery, traffic, SIM and signal, SMS, login,
 * extender, FOTA, connect button, quota, user lists and data plan. FragmentState remembers values
 * between refreshes, so toasts, the FOTA page, quota prompts and fades fire only on change.
 * Navigation goes through the host's DragListener, the connect request runs on a worker thread,
 * and battery blinking is driven by a Timer posting through the handler.
 */
package n2018.activity.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.service.ClientStatus;
import com.service.UsageRecord;
import com.service.UserListItem;
import com.widget.util.router.RequestParams;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import com.widget.util.router.XmlUtils;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.theme.Theme;
import com.widget.dialog.WarningDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import n2018.activity.BaseFragment;
import n2018.activity.home.listener.DragListener;
import n2018.activity.login.LoginHelper;
import n2018.model.DeviceStatusModel;
import n2018.model.ListItem;
import n2018.util.DisplayUtil;
import n2018.util.Logger;
import n2018.util.ScreenInfo;
import n2018.util.ScreenMetrics;
import n2018.widget.M2sCenterCircleView;

public class LocalFragment extends BaseFragment {
    /**
     * Filled in onCreate; every refresh and helper dereferences it without a null check, so
     * refreshDevice must not run before onCreate.
     */
    ViewHolder viewHolder;
    /**
     * Assigned in onAttach by casting the host activity, so a host that does not implement
     * DragListener fails there with a ClassCastException.
     */
    DragListener homeCallback = null;
    /**
     * Holds what the last refresh applied; blocks compare the new model against it so that
     * one-shot UI actions only happen when a value changes.
     */
    FragmentState state = new FragmentState();
    /**
     * Frame counter for the charging animation. It is set to -1 before the timer starts, so the
     * first tick computes (-1 + 1) & 3 = 0 and shows frame 0.
     */
    int blinkState;
    private Activity hostActivity;
    /**
     * Inflated once in onCreate and handed back by every onCreateView call.
     */
    private View rootView;
    private DeviceListPanel deviceListPanel;
    /**
     * Model stored by setDeviceModel and drawn when the fragment first becomes visible; null there
     * gives the no-device screen.
     */
    private DeviceStatusModel device;
    /**
     * blinkTask and blinkTimer are created and cleared together; a non-null blinkTask is the only
     * sign that the battery blink is running.
     */
    private TimerTask blinkTask;
    private Timer blinkTimer;
    /**
     * Snapshot of the user lists, rebuilt in updateUserLists only when a list change is detected,
     * and exposed through getUserInfo.
     */
    private ClientStatus userInfo = new ClientStatus();
    /**
     * Written by the response callback and read by the switch in checkConnection; reset to 0
     * before each request, so 0 means no 200 response was seen.
     */
    private int connectResult;
    /**
     * 是否允许提醒重设PIN状态或PUK解锁码
     */
    boolean pinPromptAllowed = true;

    /**
     * BlinkTask posts every tick through this handler, so setHandler must be called before a
     * charging state reaches refreshDevice.
     */
    Handler handler;
    /**
     * Seven signal icons. refreshDevice maps a valid onex of 0..5 to indexes 1..6 and every other
     * value to index 0.
     */
    private static final int[] signalIcons = {
            R.drawable.state_signal_0,
            R.drawable.state_signal_1,
            R.drawable.state_signal_2,
            R.drawable.state_signal_3,
            R.drawable.state_signal_4,
            R.drawable.state_signal_5,
            R.drawable.state_signal_6
    };

    /**
     * Four battery levels, used both for the static level and as the four frames of the charging
     * blink.
     */
    static final int[] batteryIcons = {
            R.drawable.state_battery_0,
            R.drawable.state_battery_1,
            R.drawable.state_battery_2,
            R.drawable.state_battery_3
    };

    /**
     * Makes relayoutUserList apply the minimum height only once per onCreate.
     */
    boolean listResized = false;

    /**
     * Remembered refresh values. reset() restores the defaults that make the next model be applied
     * in full; connectState and displayState are not touched by it.
     */
    final class FragmentState {
        /**
         * Last model.sd_st; -1 after reset.
         */
        int sdState;
        int batteryPercent;
        /**
         * Set true in onAttach and cleared by reset.
         */
        boolean attached;
        /**
         * 0 for no device, 1 for the normal layout, 2 or 3 when the fota value is 3 or 10000.
         */
        int displayState;
        /**
         * Last model.pin; -1 after reset.
         */
        int pinState;
        /**
         * Paired with extenderState: 0 means not yet applied, which forces the first refresh after
         * a reset to set the extender icon; 1 means shown and 2 means gone.
         */
        boolean wifiExtenderOn;
        int extenderState;
        int spareState;
        /**
         * Last model.login, with 1 stored as 0x11.
         */
        int loginState;
        /**
         * Connect-button state: 1 connect requested, 3 disconnect requested, 2 or 4 when the
         * router accepted that request, 5 shown as connected, 6 shown as disconnected, and 0
         * before any refresh.
         */
        int connectState;
        /**
         * Last model.netstatus. 9 is handled as connected and 8 as disconnected by
         * requestConnectionChange.
         */
        int netStatus;
        int spareCounter;
        /**
         * 0 before the first decision, 1 when the connect button is shown and 2 when it is hidden;
         * fades run only on a 1 to 2 or 2 to 1 change.
         */
        int connectAnimState;
        int spareFlag;
        /**
         * Last above_quota value for which the quota check ran; while quotaNotified is true the
         * prompt stays suppressed.
         */
        int aboveQuotaState;
        boolean quotaNotified;
        /**
         * Set true by updateDataPlan on each refresh that reaches it.
         */
        boolean dataPlanLoaded;
        boolean spareToggle;
        int spareIndex;
        /**
         * Starts at -2 so any real fota value differs on the first refresh after a reset.
         */
        int fotaState;
        /**
         * Lets the FOTA page open automatically once; reset() turns it back on.
         */
        boolean fotaAutoPrompt;

        public FragmentState() {
            reset();
        }

        /**
         * Called from the constructor and from resetToNoDevice.
         */
        public final void reset() {
            sdState = -1;
            sdState = -1;
            batteryPercent = 0;
            attached = false;
            pinState = -1;
            wifiExtenderOn = true;
            spareState = 0;
            loginState = 0;
            netStatus = 0;
            spareToggle = false;
            spareIndex = 0;
            spareCounter = -1;
            dataPlanLoaded = false;
            aboveQuotaState = 0;
            quotaNotified = false;
            extenderState = 0;
            fotaState = -2;
            fotaAutoPrompt = true;
            connectAnimState = 0;
            spareFlag = 0;
        }
    }


    /**
     * 构造视图，初始化客户端控件等状态
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listResized = false;
        // Inflated here rather than in onCreateView, so the views and their listeners exist from
        // creation on.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.n2018_layout_home_local, null);
        viewHolder = new ViewHolder();
        viewHolder.bottomView = rootView.findViewById(R.id.vBottom);
        viewHolder.contentView = rootView.findViewById(R.id.vgContent);
        ViewGroup topLeftGroup = (ViewGroup) rootView.findViewById(R.id.vgTopStutus);
        viewHolder.statusContainer = (ViewGroup) rootView.findViewById(R.id.vgStatus);
        viewHolder.wifiNameContainer = (ViewGroup) rootView.findViewById(R.id.vgWifiName);
        ViewGroup topRightGroup = (ViewGroup) rootView.findViewById(R.id.vgBtns);
        viewHolder.usersContainer = (ViewGroup) rootView.findViewById(R.id.vgUsersLists);
        viewHolder.flowUpContainer = (ViewGroup) rootView.findViewById(R.id.vgFlowUp);
        viewHolder.flowDownContainer = (ViewGroup) rootView.findViewById(R.id.vgFlowDown);
        ViewGroup wifiCountGroup = (ViewGroup) rootView.findViewById(R.id.vgWifiUserCount);
        // Many widgets are found by child index, so these lookups depend on the child order in the
        // layout; reordering it breaks the casts.
        viewHolder.wifiUserCountText = (TextView) wifiCountGroup.getChildAt(0);
        viewHolder.connectButton = (Button) rootView.findViewById(R.id.btnConnection);
        ViewGroup centerLayout = (ViewGroup) rootView.findViewById(R.id.vgInfoPlace);
        viewHolder.signalContainer = (ViewGroup) rootView.findViewById(R.id.vgSignal);
        ViewGroup smsGroup = (ViewGroup) rootView.findViewById(R.id.vgSms);
        ViewGroup batteryGroup = (ViewGroup) rootView.findViewById(R.id.vgBattery);
        viewHolder.circleView = (M2sCenterCircleView) rootView.findViewById(R.id.ivCircle);
        viewHolder.fotaContainer = (ViewGroup) rootView.findViewById(R.id.vgFota);
        viewHolder.pinContainer = (ViewGroup) rootView.findViewById(R.id.vgPin);
        viewHolder.sdIcon = rootView.findViewById(R.id.ivSd);
        viewHolder.simIcon = rootView.findViewById(R.id.ivSim);
        viewHolder.wifiBroadcastIcon = (ImageView) rootView.findViewById(R.id.ivWifiBroadcast);
        viewHolder.noticeText = (TextView) rootView.findViewById(R.id.tvNotice);
        viewHolder.signalIcon = (ImageView) rootView.findViewById(R.id.ivSignal);
        // The network-type label is the second child of the signal group; its first child is not
        // used here.
        viewHolder.networkTypeText = (TextView) viewHolder.signalContainer.getChildAt(1);
        viewHolder.operatorText = (TextView) rootView.findViewById(R.id.tvOperator);
        viewHolder.smsIcon = (ImageView) smsGroup.getChildAt(0);
        viewHolder.smsCountText = (TextView) smsGroup.getChildAt(1);
        viewHolder.batteryIcon = (ImageView) batteryGroup.getChildAt(0);
        viewHolder.batteryText = (TextView) batteryGroup.getChildAt(1);
        viewHolder.wifiNameText = (TextView) viewHolder.wifiNameContainer.getChildAt(1);
        viewHolder.wifiExtenderIcon = (ImageView) rootView.findViewById(R.id.ivWifiExtender);

        // The shortcuts open their pages through SHome.onDragPositionChanged(0, index): 41 guest
        // Wi-Fi, 42 SMS, 43 Wi-Fi disk, 20 data plan (usage circle), 22 PIN; a user row passes its
        // list (1 online, 2 guest, 3 blacklist) and row index.
        topRightGroup.getChildAt(0).setOnClickListener(new View.OnClickListener() {// 访客wifi
            @Override
            public void onClick(View v) {
                homeCallback.onDragPositionChanged(0, 41);
            }
        });

        topRightGroup.getChildAt(1).setOnClickListener(new View.OnClickListener() {// 短信
            @Override
            public void onClick(View v) {
                homeCallback.onDragPositionChanged(0, 42);
            }
        });

        topRightGroup.getChildAt(2).setOnClickListener(new View.OnClickListener() {// wifi云盘
            @Override
            public void onClick(View v) {
                homeCallback.onDragPositionChanged(0, 43);
            }
        });

        // A tap goes through requestConnectionChange, which ignores taps while a connect or
        // disconnect is pending.
        viewHolder.connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestConnectionChange();
            }
        });

        viewHolder.circleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//流量使用
                homeCallback.onDragPositionChanged(0, 20);
            }
        });

        viewHolder.fotaContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens CommonActivity with the FOTA content type's ordinal under the "CONTENT"
                // key, started through Theme so the current theme applies.
                Intent intent = new Intent(hostActivity, CommonActivity.class);
                intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_FOTA.ordinal());
                Theme.getInstance().startThemed(hostActivity, intent);
            }
        });

        viewHolder.pinContainer.setOnClickListener(new View.OnClickListener() {//pin码输入
            @Override
            public void onClick(View v) {
                homeCallback.onDragPositionChanged(0, 22);
            }
        });

        // Each of the three list sections gets a listener that passes its own list code with the
        // row index. On a drop or a removal it makes the FOTA row VISIBLE before forwarding to the
        // host.
        deviceListPanel = new DeviceListPanel(getActivity());
        //wifi用户
        deviceListPanel.onlineSection.listener = new DeviceListPanel.ItemSelectListener() {
            public void onItemSelected(int index) {
                homeCallback.onDragPositionChanged(1, index);
            }

            public void onDropped() {
                setViewsVisible(viewHolder.fotaContainer);
                homeCallback.onDropped();
            }

            public void onItemRemoved(int messageResId) {
                setViewsVisible(viewHolder.fotaContainer);
                homeCallback.onItemRemoved(messageResId);
            }
        };
        //访客用户
        deviceListPanel.guestSection.listener = new DeviceListPanel.ItemSelectListener() {
            public void onItemSelected(int index) {
                //	设置fragment的下标和wifi用户显示
                homeCallback.onDragPositionChanged(2, index);
            }

            public void onDropped() {
                setViewsVisible(viewHolder.fotaContainer);
                homeCallback.onDropped();
            }

            public void onItemRemoved(int messageResId) {
                setViewsVisible(viewHolder.fotaContainer);
                homeCallback.onItemRemoved(messageResId);
            }
        };
        //黑名单
        deviceListPanel.blackSection.listener = new DeviceListPanel.ItemSelectListener() {
            public void onItemSelected(int index) {
                //	设置fragment的下标和wifi用户显示
                homeCallback.onDragPositionChanged(3, index);
            }

            public void onDropped() {
                setViewsVisible(viewHolder.fotaContainer);
                homeCallback.onDropped();
            }

            public void onItemRemoved(int messageResId) {
                setViewsVisible(viewHolder.fotaContainer);
                homeCallback.onItemRemoved(messageResId);
            }
        };
        // The panel builds its own view tree; only its container is attached here.
        viewHolder.usersContainer.addView(deviceListPanel.container);

        ((TextView) ((ViewGroup) topRightGroup.getChildAt(0)).getChildAt(1))
                .setText(R.string.title_wifi_guest);
        ((TextView) ((ViewGroup) topRightGroup.getChildAt(1)).getChildAt(1))
                .setText(R.string.title_sms);
        ((TextView) ((ViewGroup) topRightGroup.getChildAt(2)).getChildAt(1))
                .setText(R.string.title_wifidisk);

        // The text sizes, margins, paddings and sizes below are fixed numbers given to the
        // inherited scaling helpers; the child-index casts again assume the layout order.
        viewHolder.circleView.rescale();
        setTextSizeScaled(viewHolder.connectButton, 42);
        setTextSizeScaled((TextView) viewHolder.wifiNameContainer.getChildAt(0), 32);//wifi title
        setTextSizeScaled((TextView) viewHolder.wifiNameContainer.getChildAt(1), 32);//wifi name
        setTextSizeScaled((TextView) viewHolder.fotaContainer.getChildAt(1), 42);
        setTextSizeScaled((TextView) viewHolder.pinContainer.getChildAt(1), 42);
        setTextSizeScaled((TextView) rootView.findViewById(R.id.tvWifiUserTitle), 36);
        setTextSizeScaled((TextView) rootView.findViewById(R.id.tvFlowUpTitle), 36);
        setTextSizeScaled((TextView) rootView.findViewById(R.id.tvFlowDownTitle), 36);
        setTextSizeScaled(viewHolder.wifiUserCountText, 50);
        setTextSizeScaled((TextView) wifiCountGroup.getChildAt(1), 28);
        setTextSizeScaled((TextView) viewHolder.flowUpContainer.getChildAt(0), 50);
        setTextSizeScaled((TextView) viewHolder.flowUpContainer.getChildAt(1), 28);
        setTextSizeScaled((TextView) viewHolder.flowDownContainer.getChildAt(0), 50);
        setTextSizeScaled((TextView) viewHolder.flowDownContainer.getChildAt(1), 28);
        setTextSizeScaled((TextView) ((ViewGroup) topRightGroup.getChildAt(0)).getChildAt(1), 38);
        setTextSizeScaled((TextView) ((ViewGroup) topRightGroup.getChildAt(1)).getChildAt(1), 38);
        setTextSizeScaled((TextView) ((ViewGroup) topRightGroup.getChildAt(2)).getChildAt(1), 38);
        setTopMarginScaled(topLeftGroup, 96);
        setLayoutParamsScaled(viewHolder.fotaContainer, -3, 108, -3, -3, -3);
        setPaddingScaled(viewHolder.fotaContainer, 50, 0, 20, 0);
        setLayoutParamsScaled(viewHolder.pinContainer, -3, 108, -3, -3, -3);
        setPaddingScaled(viewHolder.pinContainer, 50, 0, 20, 0);
        setLayoutParamsScaled(viewHolder.connectButton, 336, 118, -3, 80, -3);
        setLayoutParamsScaled(centerLayout, -3, -3, -3, 164, -3);
        setLayoutParamsScaled(viewHolder.usersContainer, -3, -3, -3, 128, -3);
        setPaddingScaled(viewHolder.usersContainer, 0, 180, 0, 0);
        setLayoutParamsScaled(topRightGroup, -3, -3, 24, 32, 24);
        setPaddingScaled(topRightGroup, 40, 58, 40, 58);
        setLayoutParamsScaled(viewHolder.circleView, 630, 630, -3, 90, -3);
        setTopMarginScaled(viewHolder.statusContainer, 14);
        setTopMarginScaled(wifiCountGroup, 24);
        setTopMarginScaled(viewHolder.flowUpContainer, 24);
        setTopMarginScaled(viewHolder.flowDownContainer, 24);
        // The bottom spacer's height is set from the navigation bar height, so the content ends
        // above the bar.
        setLinearLayoutSizeScaled(viewHolder.bottomView, -3, ScreenMetrics.navigationBarHeight, -3);


        // Captured as final so the size callback can reach it; the callback switches to the UI
        // thread itself, because it may be called from another thread.
        final FragmentActivity activity = getActivity();


        // 运营商文字按16sp计算，高度限制为8dp
        float textSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16.0f, App.getInstance().getResources().getDisplayMetrics()) + 0.5f);
        int limitHeight = DisplayUtil.dpToPx(8.0f);
        Logger.debug("\"中国电信\"文字限制的高度=" + limitHeight);
        // The sample text is fitted into an 8dp height starting from that size. The fitted pixel
        // size is then applied to the Wi-Fi name, network type, operator and battery labels so
        // they match.
        DisplayUtil.fitTextSize("中国移动", textSize, limitHeight, new DisplayUtil.SizeCallback() {
            @Override
            public void onSizeReady(final float fittedSize) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.wifiNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fittedSize);
                        viewHolder.networkTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fittedSize);
                        viewHolder.operatorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fittedSize);
                        viewHolder.batteryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fittedSize);
                    }
                });
            }
        });

        Logger.info("-初始化freagment内容完成");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The screen position is read only for the log; the view returned is the one inflated in
        // onCreate.
        int[] location1 = new int[2];
        viewHolder.usersContainer.getLocationOnScreen(location1);
        Logger.debug("-onCreateView");
        Logger.debug("vgUsersLists:location[0]=" + location1[0] + ",location[1]=" + location1[1]);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both references are kept for toasts, starting activities and navigation callbacks.
        hostActivity = activity;
        homeCallback = (DragListener) activity;
        state.attached = true;
        Logger.debug("首页，fragment，local 载入");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the charging timer so no more ticks post UI work after detaching.
        stopBlinkTimer();
        Logger.debug("首页，fragment，local 移除");
    }

    @Override
    protected final void onFragmentVisibleChange(boolean isVisibleToUser) {
        super.onFragmentVisibleChange(isVisibleToUser);
    }

    /**
     * 第一次可见时，用已设置的数据刷新界面
     */
    @Override
    protected final void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        Logger.verbose("onFragmentFirstVisible-->被调用");
        // Draws whatever setDeviceModel stored; if nothing was stored, refreshDevice shows the
        // no-device screen.
        refreshDevice(device);
    }

    /**
     * Only stores the model; nothing is drawn until first visibility or an explicit refreshDevice
     * call.
     */
    public final void setDeviceModel(DeviceStatusModel model) {
        this.device = model;
    }

    /**
     * 使用model刷新界面
     */
    public final void refreshDevice(DeviceStatusModel model) {
        // A missing model or a guest-Wi-Fi client shows the notice only. resetToNoDevice also
        // resets state, so the next real model is applied in full: fotaState -2 differs from any
        // value and extenderState 0 forces the icon update.
        if (model == null || model.isGuestWifiUser()) {
            Logger.debug("viewHolder=" + viewHolder);
            Logger.debug("viewHolder.tvNotice=" + viewHolder.noticeText);
            state.displayState = 0;
            viewHolder.noticeText.setText(R.string.info_no_device);
            resetToNoDevice();
            return;
        }

        // fota values 3 and 10000 both show the update warning in place of the status. They differ
        // only in displayState, 2 for 3 and 3 for 10000.
        if (model.fota == 10000 || model.fota == 3) {
            if (model.fota == 10000) {
                state.displayState = 3;
                viewHolder.noticeText.setText(R.string.info_update_warning);
                resetToNoDevice();
                return;
            } else {
                state.displayState = 2;
                viewHolder.noticeText.setText(R.string.info_update_warning);
                resetToNoDevice();
                return;
            }
        }
        state.displayState = 1;
        setViewsVisible(viewHolder.statusContainer, viewHolder.contentView, viewHolder.wifiNameContainer);
        setViewsGone(viewHolder.noticeText);
        // Called on every refresh, but it only acts until the list area has been resized once.
        relayoutUserList();
        //  updateViews1-->wifi广播控件
        {
            ViewHolder holder = viewHolder;
            int wifiBroadcasetSt = model.wifiBroadcaset;
            // wifiBroadcaset 1 shows the broadcast icon; any other value removes it.
            if (wifiBroadcasetSt == 1) {
                showViews(holder.wifiBroadcastIcon);
            } else {
                // 关闭
                goneViews(holder.wifiBroadcastIcon);
            }
        }

        // updateViews2--> SD卡信息更新
        {
            ViewHolder holder = viewHolder;
            int sdState = model.sd_st;
            state.sdState = sdState;
            // sd_st 0 shows the SD icon; every other value removes it. The raw value is also kept
            // in state.
            if (sdState == 0) {
                showViews(holder.sdIcon);
            } else {
                goneViews(holder.sdIcon);
            }
        }
        //updateViews3  电池电量
        {
            ViewHolder holder = viewHolder;//viewholder中的控件
            int temperatureAndState = model.batt; //电池状态，小于0时不显示
            int batteryPercent = model.batt_p; //电池电量
            // A negative batt value removes the whole battery group, icon and text together,
            // through the icon's parent.
            if (temperatureAndState < 0) {
                goneViews((View) holder.batteryIcon.getParent());
            } else {
                showViews((View) holder.batteryIcon.getParent());
                // 电池图标
                boolean charging = ((temperatureAndState >> 8) & 0xF & 4) != 0;
                if (charging) {
                    // 电池图标循环闪烁
                    if (blinkTask == null) {
                        state.batteryPercent = batteryPercent;
                        blinkState = -1;
                        //启动计时器
                        blinkTimer = new Timer();
                        blinkTask = new BlinkTask(batteryPercent);
                        // First tick after 200 ms, then one frame per second through the four
                        // icons.
                        blinkTimer.schedule(blinkTask, 200, 1000);
                    }
                } else {
                    // 停止电池图标闪烁
                    stopBlinkTimer();

                    int batteryIcon;
                    // Levels by percent: 85 gives 3, 60 gives 2, 30 gives 1, and exactly 20 gives
                    // 0 because every test is strictly greater-than.
                    if (batteryPercent > 80) {
                        batteryIcon = 3;
                    } else if (batteryPercent > 40) {
                        batteryIcon = 2;
                    } else if (batteryPercent > 20) {
                        batteryIcon = 1;
                    } else {
                        batteryIcon = 0;
                    }
                    holder.batteryIcon.setImageResource(batteryIcons[batteryIcon]);
                }

                // 电量百分比
                holder.batteryText.setText(batteryPercent + "%");
            }
        }

        // updateViews4--> 上下行流量

        {
            String textUp, textDown;
            String[] splittedUp, splittedDown, splitted;
            ViewHolder holder = viewHolder;

            // A rate such as "12.5 kbps" becomes "12.5 kb/s" and splits into the number and the
            // unit. An empty value becomes "0 bps", which splits into "0" and "b/s".
            textUp = model.getRateUp();
            textDown = model.getRateDown();
            if (TextUtils.isEmpty(textUp)) {
                textUp = "0 bps";
            }
            if (TextUtils.isEmpty(textDown)) {
                textDown = "0 bps";
            }
            splittedUp = textUp.replace("bps", "b/s").split(" ");
            splittedDown = textDown.replace("bps", "b/s").split(" ");

            splitted = new String[]{"0", "kb/s"};

            // Any text that does not split into exactly two tokens, for example one without a
            // space, is shown as "0" and "kb/s".
            if (splittedUp.length != 2) {
                splittedUp = splitted;
            }

            if (splittedDown.length != 2) {
                splittedDown = splitted;
            }
            ((TextView) holder.flowUpContainer.getChildAt(0)).setText(splittedUp[0]);
            ((TextView) holder.flowUpContainer.getChildAt(1)).setText(splittedUp[1]);
            ((TextView) holder.flowDownContainer.getChildAt(0)).setText(splittedDown[0]);
            ((TextView) holder.flowDownContainer.getChildAt(1)).setText(splittedDown[1]);
        }

        //  updateViews5  PIN码SIM卡解锁更新
        {
            ViewHolder holder = viewHolder;
            // PIN handling: -8 shows the PIN row with the invalid-SIM text plus the SIM icon, and
            // -1 hides the PIN row and shows the SIM icon; both hide signal and operator below.
            // Any other value removes the SIM icon and, if prompts are allowed, shows the locked
            // text only for 2 (PIN) or 3 (PUK).
            int localPinState = model.pin;
            int localSignalLevel = model.onex;
            String localOperatorMode = model.op_mode;
            String localOperatorName = model.getCspn();
            boolean pinSuccess = true;
            if (state.pinState != localPinState) {
                state.pinState = localPinState;
            }

            if (localPinState == -8) { // 无效卡
                showViews(holder.pinContainer, holder.simIcon);
                ((TextView) holder.pinContainer.getChildAt(1)).setText(R.string.title_invalid_sim);
                pinSuccess = false;
            } else if (localPinState == -1) {
                hideViews(holder.pinContainer);
                showViews(holder.simIcon);
                pinSuccess = false;
            } else {
                if (pinPromptAllowed) {
                    if (localPinState == 2 || localPinState == 3) {
                        showViews(holder.pinContainer);
                        if (localPinState == 2) {
                            ((TextView) holder.pinContainer.getChildAt(1)).setText(R.string.title_pin_locked);
                        } else {
                            ((TextView) holder.pinContainer.getChildAt(1)).setText(R.string.title_puk_locked);
                        }
                    } else {
                        hideViews(holder.pinContainer);
                    }
                }
                goneViews(holder.simIcon);
            }
            if (pinSuccess) {
                showViews(holder.signalContainer, holder.signalIcon, holder.operatorText, holder.operatorText);

                // 信号显示
                if (localSignalLevel < 0 || localSignalLevel == 6 || localSignalLevel == 7 || localSignalLevel > 7) {
                    localSignalLevel = 0;
                } else localSignalLevel += 1;
                if (localSignalLevel >= signalIcons.length) {
                    localSignalLevel = signalIcons.length - 1;
                }
                holder.signalIcon.setImageResource(signalIcons[localSignalLevel]);

                // 网络类型
                localOperatorMode = localOperatorMode.toUpperCase(Locale.ENGLISH);
                if (localOperatorMode.contains("UNKOWN") || localSignalLevel <= 0) {
                    hideViews(holder.networkTypeText);
                } else {
                    if (!localOperatorMode.contains("LTE") && !localOperatorMode.contains("WCDMA") && !localOperatorMode.contains("GSM")
                            && !localOperatorMode.contains("4G") && !localOperatorMode.contains("3G") && !localOperatorMode.contains("2G")) {
                        hideViews(holder.networkTypeText);
                    } else {
                        // Index into network_modem_names: 0 for LTE or 4G, 1 for WCDMA or 3G, and
                        // 2 otherwise, which here means GSM or 2G. LTE is checked first, so a mode
                        // containing both LTE and WCDMA gives 0.
                        int resId = 2;
                        String[] arrayStr = getActivity().getResources().getStringArray(R.array.network_modem_names);
                        if (localOperatorMode.contains("LTE") || localOperatorMode.contains("4G")) {
                            resId = 0;
                        } else if (localOperatorMode.contains("WCDMA") || localOperatorMode.contains("3G")) {
                            resId = 1;
                        }
                        showViews(holder.networkTypeText);
                        holder.networkTypeText.setText(arrayStr[resId]);
                    }
                }

                // 运营商
                holder.operatorText.setText(localOperatorName);
            } else {
                goneViews(holder.signalContainer, holder.operatorText);
            }
        }
        // updateViews6 短信未读数
        {
            ViewHolder holder = viewHolder;
            int smsCount = model.getSmsCount();//获取SMS未读数量
            // A zero or negative unread count hides the badge with INVISIBLE; a positive count
            // shows it as a number.
            if (smsCount <= 0) {
                hideViews(holder.smsCountText);
            } else {
                showViews(holder.smsCountText);
                holder.smsCountText.setText(String.valueOf(smsCount));
            }
        }
        //  updateViews7 记录登录状态
        {
            int loginState_m = model.login;

            // login 1 is stored as 0x11; any other value is stored as it is whenever it differs
            // from the last one.
            if (loginState_m == 1) {
                loginState_m = 0x11;
            }

            if (state.loginState != loginState_m) {
                int oldLoginState_m = state.loginState;
                if (state.loginState == 0x12 && loginState_m == 0x32
                        || state.loginState == 0x32 && loginState_m == 0x12) {
                    state.loginState = loginState_m;
                } else {
                    state.loginState = loginState_m;
                }
            }
        }

        // updateViews8  无线中继
        {
            ViewHolder holder = viewHolder;
            boolean wifiExtenderOn = XmlResponseParser.isExtenderConnected(model.wifiExtender);

            // The icon is set on the first refresh after a reset (extenderState 0) or when the
            // connected flag flips, and otherwise left alone.
            if (state.extenderState == 0 || state.wifiExtenderOn != wifiExtenderOn) {
                state.wifiExtenderOn = wifiExtenderOn;
                if (wifiExtenderOn) {
                    state.extenderState = 1;
                    showViews(holder.wifiExtenderIcon);
                } else {
                    state.extenderState = 2;
                    goneViews(holder.wifiExtenderIcon);
                }
            }
        }

        // updateViews9 fota升级
        {
            ViewHolder holder = viewHolder;
            int fotaState = model.fota;

            // Acts only when fota differs from the recorded value. 5 hides the row and opens a
            // notice dialog; other values above 1 show the row; 1 or below hides it. For the
            // sequence 2, 4, 6: 2 shows the row, 4 also opens the FOTA page and turns the auto
            // prompt off, and 6 only shows the row.
            if (fotaState != state.fotaState) {
                if (fotaState == 5) {
                    state.fotaState = fotaState;
                    hideViews(holder.fotaContainer);

                    WarningDialog dialog = new WarningDialog(getActivity(), "nan", false);
                    // The dialog's button hides the FOTA row and dismisses the dialog; it appears
                    // again each time fota changes to 5.
                    dialog.setMessage(getString(R.string.info_newupdate_notice)).setPositiveListener(new FotaNoticeListener(holder, dialog)).show();
                } else if (fotaState > 1) {
                    //  检查到更新的版本
                    showViews(holder.fotaContainer);

                    // Above 2 with auto prompt on, the FOTA page opens once. The state is recorded
                    // and auto prompt is turned off, so later refreshes with the same value do not
                    // open it again.
                    if (fotaState > 2 && state.fotaAutoPrompt) {
                        state.fotaAutoPrompt = false;
                        state.fotaState = fotaState;
                        Intent intent = new Intent(hostActivity, CommonActivity.class);
                        intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_FOTA.ordinal());
                        Theme.getInstance().startThemed(hostActivity, intent);
                    } else {
                        state.fotaState = fotaState;
                    }
                } else {
                    hideViews(holder.fotaContainer);
                    state.fotaState = fotaState;
                }
            }
        }

        // updateViews10 wifi名称显示
        {
            ViewHolder holder = viewHolder;
            String wifiName = model.wifiName;

            // Only null hides the name row; an empty name still shows the row with empty text.
            if (wifiName == null) {
                hideViews(holder.wifiNameContainer);
            } else {
                showViews(holder.wifiNameContainer);
                holder.wifiNameText.setText(wifiName);
            }
        }


        // updateViews11 联网按钮
        {
            ViewHolder holder = viewHolder;
            int localPinState = model.pin;
            int localSignalLevel = model.onex;
            int netStatus = model.netstatus;
            int loginState = model.login;
            boolean isUsingExtender = model.isWifiExtenderOn();

            state.netStatus = netStatus;
            int connectState = state.connectState;

            // The button is shown only for pin 0, 1 or 2 with onex in 0..5 and no extender. The
            // conditional yields onex when it is 0..5 and -1 otherwise, and -1 hides the button.
            if ((localPinState == 0 || localPinState == 1 || localPinState == 2) && (localSignalLevel >= 0
                    && localSignalLevel != 6 && localSignalLevel != 7 && localSignalLevel <= 7 ? localSignalLevel : -1) != -1
                    && !isUsingExtender) {
                showViews(holder.connectButton);
                // netstatus 9 means connected: the state moves to 5 and the button reads
                // Disconnect. A pending 2 toasts connect success and a pending 4 toasts disconnect
                // failure. While 1 or 3 is in flight the text is left as it is, and an existing 5
                // is left unchanged.
                if (netStatus == 9) {
                    if (connectState == 0 || connectState == 2 || connectState == 4 || connectState == 6) {
                        if (connectState == 2 || connectState == 4) {
                            if (connectState == 2) {
                                showToast(R.string.toast_connect_network_success);
                            } else {
                                showToast(R.string.toast_disconnect_network_failed);
                            }
                        }
                        state.connectState = 5;
                        holder.connectButton.setText(R.string.title_disconnect);
                    }
                } else {
                    // Any other netstatus means disconnected: the state moves to 6. A pending 2
                    // toasts connect failure and a pending 4 toasts disconnect success. Example: a
                    // tap at netstatus 8 sets 1, an accepted request sets 2, and the next refresh
                    // at 9 toasts success and sets 5.
                    if (connectState == 0 || connectState == 2 || connectState == 4 || connectState == 5) {
                        if (connectState == 2 || connectState == 4) {
                            if (connectState == 2) {
                                showToast(R.string.toast_connect_network_failed);
                            } else {
                                showToast(R.string.toast_disconnect_network_success);
                            }
                        }
                        state.connectState = 6;
                        holder.connectButton.setText(R.string.title_connect);
                    }
                }

                // The first decision after creation only records the state. Later a
                // hidden-to-shown change fades the button in over 200 ms.
                if (state.connectAnimState == 0) {
                    state.connectAnimState = 1;
                } else if (state.connectAnimState != 1) {
                    state.connectAnimState = 1;
                    Animation alpha = new AlphaAnimation(0, 1.0f);
                    alpha.setDuration(200);
                    alpha.setInterpolator(new AccelerateDecelerateInterpolator());
                    holder.connectButton.startAnimation(alpha);
                }
            } else {
                hideViews(holder.connectButton);

                // A shown-to-hidden change fades it out. The listener sets INVISIBLE at the end
                // only if the state is still hidden, because a later refresh may have shown the
                // button again.
                if (state.connectAnimState == 0) {
                    state.connectAnimState = 2;
                } else if (state.connectAnimState != 2) {
                    state.connectAnimState = 2;
                    Animation alpha = new AlphaAnimation(1.0f, 0);
                    alpha.setDuration(200);
                    alpha.setInterpolator(new AccelerateDecelerateInterpolator());
                    alpha.setAnimationListener(new FadeOutAnimationListener());
                    holder.connectButton.startAnimation(alpha);
                }
            }
        }
        //  updateViews12 超出流量提醒
        {
            boolean wifiExtenderOn = model.isWifiExtenderOn();
            int pinState = model.pin;
            int signalLevel = model.onex;
            int aboveQuota2 = model.above_quota;

            // Runs only when above_quota differs from the recorded value, no notice has been
            // given, no extender is on, pin is 0 or 1 and onex is 0..5. The value is recorded only
            // when all of these hold, so a change during extender use is picked up later.
            if (state.aboveQuotaState != aboveQuota2 && !state.quotaNotified && !wifiExtenderOn && (pinState == 0 || pinState == 1) && signalLevel >= 0 && signalLevel != 6 && signalLevel != 7 && signalLevel <= 7) {
                state.aboveQuotaState = aboveQuota2;
                if (aboveQuota2 == 1 || aboveQuota2 == 2 || aboveQuota2 == 3) {
                    // above_quota 1, 2 and 3 map to codes 7, 5 and 6 for onDragStarted; any other
                    // value is recorded without a call.
                    int positionChanged = aboveQuota2 == 1 ? 7 : aboveQuota2 == 2 ? 5 : 6;
                    homeCallback.onDragStarted(positionChanged);
                }
            }
        }
        // updateViews13 在线用户数、用户列表和流量套餐
        {
            ViewHolder holder = viewHolder;
            // The count shown adds guest clients to the regular Wi-Fi clients.
            int wifiUserCount = model.getWifiUserCount() + model.getGuestWifiUserCount();
            holder.wifiUserCountText.setText(String.valueOf(wifiUserCount));
            //判断用户列表是否有变化，有才更新
            updateUserLists(model);
            updateDataPlan(model);
        }
    }

    // 更新用户列表（本地 +访客)
    private void updateUserLists(DeviceStatusModel newModel) {
        //无数据时只清空一次列表
        if (newModel == null) {
            // A null model clears all three lists, and hasData keeps repeated null calls from
            // clearing them again.
            if (!deviceListPanel.hasData) {
                deviceListPanel.hasData = true;
                deviceListPanel.updateDevices(null, null, null);
            }
            return;
        }

        boolean needRefresh = false;
        DeviceListPanel deviceListPanel = this.deviceListPanel;
        //判断wifi用户列表数量与原始数据中的wifi数量是否相同
        if (newModel.wifiUsers.size() != deviceListPanel.onlineSection.adapter.getCount()) {
            needRefresh = true;
        } else {
            //判断wifi用户列表中每个item与原始数据中的每个wifi mac是否相同
            for (int i = 0; i < deviceListPanel.onlineSection.adapter.getCount(); i++) {
                ListItem adapterItem = (ListItem) deviceListPanel.onlineSection.adapter.getItem(i);
                boolean hasItem = false;
                for (int j = 0; j < newModel.wifiUsers.size(); j++) {
                    if (adapterItem.content.equals(newModel.wifiUsers.get(j).mac)) {
                        hasItem = true;
                        break;
                    }
                }
                if (!hasItem) {
                    Logger.debug("有变动1");
                    needRefresh = true;
                    break;
                }
            }
            //判断访客列表数量与原始数据中的访客数量是否相同
            if (!needRefresh) {
                if (newModel.guestWifiUsers.size() != deviceListPanel.guestSection.adapter.getCount()) {
                    needRefresh = true;
                } else {
                    for (int i = 0; i < deviceListPanel.guestSection.adapter.getCount(); i++) {
                        ListItem adapterItem = (ListItem) deviceListPanel.guestSection.adapter.getItem(i);
                        boolean hasItem = false;
                        for (int j = 0; j < newModel.guestWifiUsers.size(); j++) {
                            if (adapterItem.content.equals(newModel.guestWifiUsers.get(j).mac)) {
                                hasItem = true;
                                break;
                            }
                        }
                        if (!hasItem) {
                            Logger.debug("有变动2");
                            needRefresh = true;
                            break;
                        }
                    }
                }
                //判断黑名单列表数量与原始数据中的黑名单数量是否相同
                if (!needRefresh) {
                    if (newModel.blackUsers.size() != deviceListPanel.blackSection.adapter.getCount()) {
                        needRefresh = true;
                    } else {
                        for (int i = 0; i < deviceListPanel.blackSection.adapter.getCount(); i++) {
                            ListItem adapterItem = (ListItem) deviceListPanel.blackSection.adapter.getItem(i);
                            boolean hasItem = false;
                            for (int j = 0; j < newModel.blackUsers.size(); j++) {
                                if (adapterItem.content.equals(newModel.blackUsers.get(j).mac)) {
                                    hasItem = true;
                                    break;
                                }
                            }
                            if (!hasItem) {
                                Logger.debug("有变动3");
                                needRefresh = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Rebuilds the snapshot and moves this client's own MAC to the front. For [X, S, Y] with
        // self S: X is appended, S is inserted at 0 giving [S, X], and Y is appended giving [S, X,
        // Y]. The reordered list also replaces the model's wifiUsers.
        if (needRefresh) {
            userInfo.mode = newModel.macFilterState;
            userInfo.userCount = newModel.getWifiUserCount();
            String clientMac = newModel.getSelfMac();
            userInfo.macSelf = clientMac;
            List<UserListItem> userList2 = new ArrayList<UserListItem>(newModel.wifiUsers.size());
            for (int j = 0; j < newModel.wifiUsers.size(); j++) {
                String mac = newModel.wifiUsers.get(j).mac;
                if (mac.equals(clientMac)) {
                    userList2.add(0, newModel.wifiUsers.get(j));
                } else {
                    userList2.add(newModel.wifiUsers.get(j));
                }
            }
            userInfo.listUsers = userList2;
            newModel.wifiUsers = userList2;
            // The snapshot holds the model's own blacklist and guest list objects, not copies.
            userInfo.blackUsers = newModel.blackUsers;
            userInfo.guestUsers = newModel.guestWifiUsers;
            List<ListItem> localUserAdapterList = new ArrayList<ListItem>();
            List<ListItem> guestUserAdapterList = new ArrayList<ListItem>();
            List<ListItem> blackUserAdapterList = new ArrayList<ListItem>();
            for (int i = 0; i < newModel.wifiUsers.size(); i++) {
                UserListItem item = newModel.wifiUsers.get(i);
                Logger.debug("item.mac=" + item.mac + ",model.clientMac=" + clientMac);
                // Online and guest rows are flagged when their MAC equals this client's MAC;
                // blacklist rows are never flagged.
                boolean isLocalUser = item.mac.equals(clientMac);
                ListItem adapterItem = new ListItem(item.name, item.mac, isLocalUser);
                localUserAdapterList.add(adapterItem);
            }
            for (int i = 0; i < newModel.guestWifiUsers.size(); i++) {
                UserListItem item = newModel.guestWifiUsers.get(i);
                Logger.debug("item.mac=" + item.mac + ",model.clientMac=" + clientMac);
                boolean isLocalUser = item.mac.equals(clientMac);
                ListItem adapterItem = new ListItem(item.name, item.mac, isLocalUser);
                guestUserAdapterList.add(adapterItem);
            }
            for (int i = 0; i < newModel.blackUsers.size(); i++) {
                UserListItem item = newModel.blackUsers.get(i);
                Logger.debug("黑名单item.mac=" + item.mac);
                ListItem adapterItem = new ListItem(item.name, item.mac, false);
                blackUserAdapterList.add(adapterItem);
            }
            this.deviceListPanel.updateDevices(localUserAdapterList, guestUserAdapterList, blackUserAdapterList);
        }
    }

    /**
     * 更新dataPlan模块UI
     */
    private void updateDataPlan(DeviceStatusModel model) {
        UsageRecord record = new UsageRecord();
        String dataPlanConfig = model.dataPlan;
        int newDataWarn = model.dataWarn;
        String newTotalText = model.dataFlow.toUpperCase(Locale.ENGLISH);
        String[] dataPlanParts = dataPlanConfig.split(";");
        int newDataPlan = XmlUtils.stringToInt(dataPlanParts[0], -1);
        record.enabled = true;
        state.dataPlanLoaded = true;
        if (newDataPlan == -1 || newDataPlan == 0) {
            record.mode = 0;
        } else if (newDataPlan == 1) {
            record.mode = 1;
        } else if (newDataPlan == 30) {
            record.mode = 2;
        } else if (newDataPlan == 90) {
            record.mode = 3;
        } else if (newDataPlan == 183) {
            record.mode = 4;
        } else if (newDataPlan == 365) {
            record.mode = 5;
        } else {
            record.mode = 0;
        }

        record.usageList = new ArrayList<>();
        for (int i = 1; i < dataPlanParts.length; ++i) {
            int category;
            if (i < 4) {
                if (i == 3) {
                    category = 1;
                } else {
                    category = 0;
                }
            } else {
                category = 2;
            }
            record.usageList.add(XmlResponseParser.parseDataPlanItem(category, dataPlanParts[i]));
        }
        // "0 BYTES" is shown as "0 MB"; otherwise BYTES is shortened to B. unitIndex is the
        // integer dataWarn / 10, so 35 gives 3.
        record.totalText = newTotalText.equals("0 BYTES") ? "0 MB" : newTotalText.replace("BYTES", "B");
        record.unitIndex = newDataWarn / 10;


        // A first field of -1 from stringToInt draws the empty circle; 0 still binds the record,
        // with mode 0.
        if (newDataPlan == -1) {
            viewHolder.circleView.bindData(null);//无数据流量信息（界面上是一个空的圆）
        } else {
            viewHolder.circleView.bindData(record);//有数据流量信息
        }
    }

    /**
     * Must be set before charging starts, because BlinkTask posts through this handler.
     */
    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 不再提醒PIN/PUK状态，并隐藏PIN提示区域
     */
    public final void resetState() {
        // INVISIBLE keeps the row's space. A later -8 (invalid SIM) still shows the row, because
        // that branch ignores pinPromptAllowed.
        pinPromptAllowed = false;
        setViewsInvisible(viewHolder.pinContainer);
    }

    /**
     * 获取用户列表信息
     */
    public final ClientStatus getUserInfo() {
        // Returns the live instance, whose lists change on the next detected change.
        return userInfo;
    }

    /**
     * Once the user list and the content area start at different screen y values, the list gets a
     * minimum height that reaches the screen bottom. For a screen height of 1920 and a list top at
     * 1400 the minimum is 520. With equal y values, for example before layout, nothing changes and
     * the next refresh tries again.
     */
    public final void relayoutUserList() {
        if (!listResized) {
            Logger.debug("viewHolder=" + viewHolder);
            if (viewHolder != null) {
                Logger.debug("viewHolder.vgUsersLists=" + viewHolder.usersContainer);
                if (viewHolder.usersContainer != null) {
                    Logger.debug("viewHolder.vgContent=" + viewHolder.contentView);
                    if (viewHolder.contentView != null) {
                        int location1[] = new int[2];
                        int location2[] = new int[2];
                        Logger.debug("--重新排版用户列表内容");
                        viewHolder.usersContainer.getLocationOnScreen(location1);
                        viewHolder.contentView.getLocationOnScreen(location2);
                        Logger.debug("list users y=" + location1[1] + ",content l y=" + location2[1]);
                        if (location1[1] != location2[1]) {//当用户列表模块和信息展示模块的y值不相同
                            // The flag is set even when the computed height is negative and no
                            // minimum is applied.
                            listResized = true;
                            int minHeight = ScreenInfo.get(hostActivity).screenHeight - location1[1];
                            Logger.debug("screenHeight = " + ScreenInfo.get(hostActivity).screenHeight + ",minHeight=" + minHeight);
                            if (minHeight >= 0) {
                                viewHolder.usersContainer.setMinimumHeight(minHeight);
                                Logger.debug("vgUsersLists height=" + viewHolder.usersContainer.getHeight());
                            }
                        }
                    }
                }
            }
        }
    }

    // 流程辅助方法

    private static void showViews(View... views) {
        setViewsVisible(views);
    }

    private static void setViewsVisible(View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(View.VISIBLE);
        }
    }

    private static void hideViews(View... views) {
        setViewsInvisible(views);
    }

    private static void setViewsInvisible(View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(View.INVISIBLE);
        }
    }

    private static void goneViews(View... views) {
        setViewsGone(views);
    }

    private static void setViewsGone(View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when no blink is running. Clearing both fields lets refreshDevice start a new
     * blink on the next charging report.
     */
    private void stopBlinkTimer() {
        if (blinkTask != null) {
            blinkTask.cancel();
            blinkTask = null;
            blinkTimer.cancel();
            blinkTimer = null;
        }
    }

    private void showToast(int message) {
        Toast.makeText(hostActivity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Restores the defaults in state, empties the usage circle and shows the notice. The status
     * and name rows become INVISIBLE, the content area becomes GONE, and any blink stops.
     */
    private void resetToNoDevice() {
        state.reset();
        viewHolder.circleView.bindData(null);
        setViewsVisible(viewHolder.noticeText);
        setViewsInvisible(viewHolder.statusContainer, viewHolder.wifiNameContainer);
        setViewsGone(viewHolder.contentView);

        stopBlinkTimer();
    }

    /**
     * Taps are ignored while state 1 or 3 is pending. netStatus 8 marks a connect and 9 a
     * disconnect; with any other value the state stays put, but the request below is still sent.
     */
    private void requestConnectionChange() {
        Logger.debug("state.networkChangeStatus=" + state.connectState);
        // 正在连接或断开时忽略
        if (state.connectState != 1 && state.connectState != 3) {
            int netStatus = state.netStatus;
            if (netStatus == 8) {
                state.connectState = 1;
                showToast(R.string.title_connecting);
                viewHolder.connectButton.setText(R.string.title_connecting);
            } else if (netStatus == 9) {
                state.connectState = 3;
                showToast(R.string.title_disconnecting);
                viewHolder.connectButton.setText(R.string.title_disconnecting);
            }
            checkConnection();
        }
    }

    /**
     * Posts to the router on a daemon worker thread, with connParams(1) when netStatus is 9 and
     * connParams(0) otherwise. The switch reads connectResult right after requestPost returns, so
     * it sees the callback's value only if the callback ran within that call; otherwise the result
     * stays 0.
     */
    public final void checkConnection() {
        int netStatus = state.netStatus;
        Thread t = new Thread(new Runnable() {
            public final void run() {
                connectResult = 0;

                RouterClient.requestPost("wxml/conn.xml",
                        RequestParams.connParams(netStatus == 9 ? 1 : 0),
                        new ResponseCallback() {
                            @Override
                            public final void onResponse(int statusCode, String xml) {
                                // 200 with a reply that is not an auth result gives 1 (login
                                // needed). An auth result gives 2 when req is "1" and 3 otherwise.
                                // Any other status code leaves 0.
                                if (statusCode == 200) {
                                    if (!XmlResponseParser.isAuthResult(xml)) {
                                        connectResult = 1;
                                    } else {
                                        if (XmlResponseParser.getXmlMarkContent(xml, "req")
                                                .equals("1")) {
                                            connectResult = 2;
                                        } else {
                                            connectResult = 3;
                                        }
                                    }
                                }
                            }
                        });

                switch (connectResult) {
                    case 0:
                        hostActivity.runOnUiThread(new Runnable() {
                            public final void run() {
                                if (homeCallback != null) {
                                    homeCallback.onItemRemoved(R.string.toast_http_result_error);
                                }
                            }
                        });
                        break;

                    case 1:
                        // After an automatic login the whole request is retried on the UI thread,
                        // with state.netStatus read again; a failed login goes to the host's
                        // onDropped.
                        LoginHelper.autoLoginIfEnabled(hostActivity, new LoginHelper.LoginCallback() {
                            @Override
                            public void onLoginSuccess() {
                                hostActivity.runOnUiThread(new Runnable() {
                                    public final void run() {
                                        checkConnection();
                                    }
                                });
                            }

                            @Override
                            public void onLoginFailure() {
                                hostActivity.runOnUiThread(new Runnable() {
                                    public final void run() {
                                        if (homeCallback != null) {
                                            homeCallback.onDropped();
                                        }
                                    }
                                });
                            }
                        });
                        break;

                    case 2:
                        hostActivity.runOnUiThread(new Runnable() {
                            public final void run() {
                                // An accepted request moves 1 to 2; every other state moves to 4.
                                // The next refresh then turns it into a toast and 5 or 6.
                                if (state.connectState == 1) {
                                    state.connectState = 2;
                                } else {
                                    state.connectState = 4;
                                }
                            }
                        });
                        break;

                    case 3:
                        hostActivity.runOnUiThread(new Runnable() {
                            public final void run() {
                                if (homeCallback != null) {
                                    homeCallback.onItemRemoved(R.string.title_do_act_fail);
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });

        // As a daemon thread it does not keep the VM alive.
        t.setDaemon(true);
        t.start();
    }

    /**
     * While a connect is pending (1), reverts to 6 with a Connect label; in every other state it
     * sets 5 with a Disconnect label.
     */
    public final void toggleConnection() {
        if (state.connectState == 1) {
            viewHolder.connectButton.setText(R.string.title_connect);
            state.connectState = 6;
        } else {
            viewHolder.connectButton.setText(R.string.title_disconnect);
            state.connectState = 5;
        }
    }

    /**
     * 视图控件集合类
     */
    final class ViewHolder {
        ViewGroup statusContainer;
        ViewGroup wifiNameContainer;
        ViewGroup usersContainer;
        ViewGroup flowUpContainer;
        ViewGroup flowDownContainer;
        Button connectButton;
        ViewGroup signalContainer;
        ViewGroup pinContainer;
        ViewGroup fotaContainer;
        TextView wifiUserCountText;
        M2sCenterCircleView circleView;
        View simIcon;
        TextView smsCountText;
        ImageView batteryIcon;
        TextView batteryText;
        TextView noticeText;
        ImageView signalIcon;
        TextView networkTypeText;
        TextView operatorText;
        ImageView smsIcon;
        View contentView;
        ImageView wifiBroadcastIcon;
        View sdIcon;
        View bottomView;
        TextView wifiNameText;
        ImageView wifiExtenderIcon;
    }

    /**
     * Runs on the Timer thread and hands each frame to the handler so the views are changed on its
     * thread.
     */
    class BlinkTask extends TimerTask {
        private int mPercent;

        public BlinkTask(int percent) {
            mPercent = percent;
        }

        @Override
        public void run() {
            handler.post(new Runnable() {
                public void run() { // 在UI线程执行
                    // Adding one and masking with 3 cycles 0, 1, 2, 3 and back: from 3 it gives 4
                    // & 3 = 0.
                    blinkState = ++blinkState & 3;
                    switch (blinkState) {
                        case 0:
                            viewHolder.batteryIcon.setImageResource(batteryIcons[0]);
                            break;
                        case 1:
                            viewHolder.batteryIcon.setImageResource(batteryIcons[1]);
                            break;
                        case 2:
                            viewHolder.batteryIcon.setImageResource(batteryIcons[2]);
                            break;
                        case 3:
                            viewHolder.batteryIcon.setImageResource(batteryIcons[3]);
                            break;
                    }
                    viewHolder.batteryText.setText(mPercent + "%");
                }
            });
        }
    }

    class FotaNoticeListener implements View.OnClickListener {
        final ViewHolder holder;
        final WarningDialog warningDialog;

        FotaNoticeListener(ViewHolder holder, WarningDialog warningDialog) {
            this.holder = holder;
            this.warningDialog = warningDialog;
        }

        public void onClick(View button) {
            hideViews(holder.fotaContainer);
            warningDialog.dismiss();
        }
    }

    /**
     * Finishes the fade-out only if the button is still meant to be hidden; if a later refresh
     * showed it again, the visibility is left alone.
     */
    class FadeOutAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            if (state.connectAnimState == 2) {
                viewHolder.connectButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }


}
