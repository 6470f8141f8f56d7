/*
 * Shows and edits a router's guest Wi-Fi settings through three controls: an enable switch, a name
 * row that opens a bottom popup for the name and password, and a duration row backed by a list
 * picker. The constructor loads the current configuration and guest duration on a worker thread
 * through RouterClient. It then fills the rows on the UI thread, and formState.loading stops the
 * switch listener from posting while it does. The popup's OK button and the switch both save
 * through saveWifiConfig, which posts a modified copy of wifiConfig and copies it back only on
 * success; the picker posts the duration separately. A global layout listener on the Activity's
 * decor view tracks the soft keyboard and places the popup, and both dismissing the popup and
 * refresh remove that listener before hiding the keyboard.
 */
package com.page.view.wifisetting;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.a_2;
import com.page.view.OpResult;
import com.page.view.Page;
import com.service.DurationText;
import com.service.WifiSetting;
import com.widget.util.TextSizeUtils;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.Reloadable;
import com.widget.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import n2018.util.Logger;
import n2018.util.ScreenInfo;

/**
 * Uses context, bottomContainer, scrollContent, actions and showShortToast without declaring them
 * here. Worker threads in this class write wifiConfig, guestTime and actions, and UI-thread code
 * reads them afterwards.
 */
public class PageWifiSetGuestView extends Page implements Reloadable {
    /**
     * A new tracker is built and added on every click of the name row. removeLayoutListener
     * removes only the instance this field holds at that moment.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Set up in initTimePicker; the time row's click calls into it.
     */
    a_2<String> pvTime;
    /**
     * Both stay null until the name row is first clicked, then hold the same popup for the life of
     * the page. hideKeyboard and initViews check them for null before use.
     */
    PopupViews popupViews = null;
    PopupWindow popupWindow = null;
    TextView wifiText = null;
    TextView timeText = null;
    CheckBox enableCheck = null;
    /**
     * Set true when the popup is requested and false in hideKeyboard.
     */
    private boolean popupShowing = false;
    /**
     * Shared by the two watchers, the switch listener and the picker callback.
     */
    FormState formState = new FormState();
    /**
     * Null until the load thread parses a 200 response. Every write path checks it for null and
     * works on a copy, and only a successful save copies the new values back into it.
     */
    WifiSetting wifiConfig = null;
    /**
     * Parsed from the router's deadtime response. saveWifiConfig changes it in place when a save
     * turns the guest network off.
     */
    DurationText guestTime = null;
    /**
     * Holds the keyboard state last detected by the layout listener.
     */
    boolean keyboardVisible = false;

    /**
     * loading is true while the initial fetch fills the rows, so the programmatic setChecked does
     * not trigger a save. nameValid and passwordValid together decide whether OK is enabled.
     * timeIndex remembers the last picked duration position.
     */
    final class FormState {
        boolean loading;
        boolean nameValid;
        boolean passwordValid;
        int timeIndex;

        FormState() {
        }
    }

    @Override
    public EditText[] getEdts() {
        return null;
    }

    @Override
    public View[] getIgnore() {
        return null;
    }

    /**
     * Called through Reloadable. The tracker is detached before the keyboard is hidden; otherwise
     * the keyboard closing would flip the tracker's state and, with the popup not showing, open it
     * again.
     */
    @Override
    public final void refresh() {
        removeLayoutListener();
        hideKeyboard();
    }

    public PageWifiSetGuestView(final Context context){
        super(context);
        // Inflated with attachToRoot false, then added to bottomContainer, which is stretched to
        // fill the page.
        View root = LayoutInflater.from(context).inflate(R.layout.page_set_wifi_guest, this, false);
        // Each row group keeps its working widget at child index 1, and the casts throw
        // ClassCastException if a layout change moves it.
        this.enableCheck = (CheckBox) ((ViewGroup) root.findViewById(R.id.cbxEnableGuestWifi)).getChildAt(1);
        this.wifiText = (TextView) ((ViewGroup) root.findViewById(R.id.vgWifi)).getChildAt(1);
        // Right after this, the group two levels above the name text is hidden until
        // setCheck(true) shows it. The parent of the inherited scroll area is hidden too, so only
        // this layout is visible.
        this.timeText = (TextView) ((ViewGroup) root.findViewById(R.id.vgTime)).getChildAt(1);
        ((View) ((View) this.wifiText.getParent()).getParent()).setVisibility(View.GONE);
        ((View) this.scrollContent.getParent()).setVisibility(View.GONE);
        this.bottomContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.bottomContainer.addView(root, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ((ViewGroup) root.findViewById(R.id.vgWifi)).setOnClickListener(new View.OnClickListener() {
            // Each click builds the popup on first use, attaches a fresh keyboard tracker, toggles
            // the soft keyboard and prefills both fields. The popup itself appears only once the
            // tracker sees the keyboard state change.
            @Override
            public final void onClick(View v) {
                // the popup is built once and reused afterwards
                if (PageWifiSetGuestView.this.popupWindow == null) {
                    ScreenInfo scInfo = ScreenInfo.get(context);
                    final View popupView = LayoutInflater.from(context).inflate(R.layout.pop_set_wifi_guest, null);
                    // Transparent, as is the popup window's own background set below.
                    popupView.setBackgroundColor(0);
                    PageWifiSetGuestView.this.popupViews = new PopupViews();
                    PageWifiSetGuestView.this.popupViews.nameEdt = (EditText) ((ViewGroup) popupView.findViewById(R.id.vgName)).getChildAt(1);
                    PageWifiSetGuestView.this.popupViews.passwordEdt = (EditText) ((ViewGroup) popupView.findViewById(R.id.vgPassword)).getChildAt(1);
                    PageWifiSetGuestView.this.popupViews.okBtn = (Button)popupView.findViewById(R.id.btnOk);
                    PageWifiSetGuestView.this.popupViews.bottomView = popupView.findViewById(R.id.vBottom);
                    // Full screen width in pixels. The -2 height is WRAP_CONTENT, and the true
                    // flag makes the window focusable so its fields can take input.
                    PageWifiSetGuestView.this.popupWindow = new PopupWindow(popupView, scInfo.width, -2, true);
                    PageWifiSetGuestView.this.popupWindow.setContentView(popupView);
                    PageWifiSetGuestView.this.popupWindow.setTouchable(true);
                    ColorDrawable dw = new ColorDrawable(0);
                    PageWifiSetGuestView.this.popupWindow.setBackgroundDrawable(dw);
                    // Touches outside the popup do not close it; Cancel and OK call dismiss.
                    PageWifiSetGuestView.this.popupWindow.setOutsideTouchable(false);
                    PageWifiSetGuestView.this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Removes the tracker before initViews hides the keyboard; otherwise
                            // the keyboard closing would be seen as a state change and the popup
                            // would be shown again.
                            removeLayoutListener();
                            initViews();
                        }
                    });
                    PageWifiSetGuestView.this.popupWindow.setAnimationStyle(R.style.popwindow_anim_style_wifi_guest);
                    // One colour state list is shared by the OK and Cancel text.
                    ColorStateList csl = getResources().getColorStateList(R.drawable.pop_btn_text);
                    PageWifiSetGuestView.this.popupViews.okBtn.setTextColor(csl);
                    // Both watchers recompute the OK button state; the prefill setText calls after
                    // the popup opens run them too.
                    PageWifiSetGuestView.this.popupViews.nameEdt.addTextChangedListener(new SsidWatcher());
                    PageWifiSetGuestView.this.popupViews.passwordEdt.addTextChangedListener(new PasswordWatcher());
                    // drops any input that contains CJK characters or full-width punctuation
                    PageWifiSetGuestView.this.popupViews.passwordEdt.setFilters(new InputFilter[]{new InputFilter() {
                        // Checks only the chunk being inserted. If any character falls in the
                        // listed Unicode blocks, the whole chunk is rejected by returning the
                        // empty string; for example, pasting 'ab中' inserts nothing. Returning
                        // source keeps the input, and a null source is passed straight back, which
                        // InputFilter also treats as keeping it.
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            if (source == null) {
                                return source;
                            }
                            String input = source.toString();
                            boolean hasChinese = false;
                            char[] cs = input.toCharArray();
                            int count = 0;
                            // Stops at the first character that matches, so the scan ends early on
                            // mixed input.
                            while (true) {
                                if (count >= cs.length) {
                                    break;
                                } else if (Character.UnicodeBlock.of(cs[count]) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || Character.UnicodeBlock.of(cs[count]) == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || Character.UnicodeBlock.of(cs[count]) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || Character.UnicodeBlock.of(cs[count]) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B || Character.UnicodeBlock.of(cs[count]) == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || Character.UnicodeBlock.of(cs[count]) == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS || Character.UnicodeBlock.of(cs[count]) == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
                                    hasChinese = true;
                                    break;
                                } else {
                                    count++;
                                }
                            }
                            return hasChinese ? "" : source;
                        }
                    }});
                    TextView tvCancel = (TextView) popupView.findViewById(R.id.tvCancel);
                    tvCancel.setTextColor(csl);
                    // Cancel only dismisses; the dismiss listener restores the background and
                    // hides the keyboard.
                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PageWifiSetGuestView.this.popupWindow.dismiss();
                        }
                    });
                    PageWifiSetGuestView.this.popupViews.okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The popup is dismissed before the fields are read. Dismissing does
                            // not clear their text, so the typed name and key are still available.
                            PageWifiSetGuestView.this.popupWindow.dismiss();
                            String ssid = PageWifiSetGuestView.this.popupViews.nameEdt.getText().toString();
                            String key = PageWifiSetGuestView.this.popupViews.passwordEdt.getText().toString();
                            // Nothing is saved while wifiConfig is null. The copy leaves the live
                            // config untouched until the router accepts the post.
                            if (PageWifiSetGuestView.this.wifiConfig != null) {
                                WifiSetting newConfig = new WifiSetting();
                                newConfig.copyFrom(PageWifiSetGuestView.this.wifiConfig);
                                // An empty key always makes the guest network open (0 and 0),
                                // whatever the modes were before.
                                if (TextUtils.isEmpty(key)) {
                                    newConfig.securityModeGuest = 0;
                                    newConfig.wpaOptionGuest = 0;
                                } else if (newConfig.securityMode == 1) {
                                    if (!(key.length() == 5 || key.length() == 13 || key.length() <= 7)) {
                                        newConfig.securityModeGuest = 4;
                                        newConfig.wpaOptionGuest = 3;
                                    }
                                } else if (newConfig.securityModeGuest == 0 && newConfig.wpaOptionGuest == 0) {
                                    newConfig.securityModeGuest = 4;
                                    newConfig.wpaOptionGuest = 3;
                                }
                                newConfig.ssidGuest = ssid;
                                newConfig.wifiKeyGuest = key;
                                // Sends the switch state as it is when OK is pressed, so saving a
                                // name does not change whether the guest network is on.
                                newConfig.wifiSwitchGuest = !enableCheck.isChecked() ? 0 : 1;
                                saveWifiConfig(newConfig);
                            }
                        }
                    });
                    // 5 and 6 are EditorInfo.IME_ACTION_NEXT and IME_ACTION_DONE. The listeners
                    // below also accept 0, the value an Enter key event arrives with.
                    PageWifiSetGuestView.this.popupViews.nameEdt.setImeOptions(5);
                    PageWifiSetGuestView.this.popupViews.passwordEdt.setImeOptions(6);
                    PageWifiSetGuestView.this.popupViews.nameEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            Logger.debug("actionId = " + actionId);
                            if (actionId != 5 && actionId != 0) {
                                return false;
                            }
                            // Moves focus to the password and puts the cursor at its end.
                            PageWifiSetGuestView.this.popupViews.passwordEdt.requestFocus();
                            PageWifiSetGuestView.this.popupViews.passwordEdt.setSelection(PageWifiSetGuestView.this.popupViews.passwordEdt.length());
                            return true;
                        }
                    });
                    PageWifiSetGuestView.this.popupViews.passwordEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            Logger.debug("actionId = " + actionId);
                            if (actionId != 6 && actionId != 0) {
                                return false;
                            }
                            Logger.debug("关闭软键盘1");
                            EditText edt = PageWifiSetGuestView.this.popupViews.passwordEdt;
                            // Closes the keyboard without dismissing the popup; the tracker then
                            // sees the keyboard hide and shrinks the spacer to zero. The flag 2 is
                            // InputMethodManager.HIDE_NOT_ALWAYS.
                            InputMethodManager imm = (InputMethodManager) context.getSystemService("input_method");
                            if (imm.isActive() && edt != null && edt.getWindowToken() != null) {
                                imm.hideSoftInputFromWindow(edt.getWindowToken(), 2);
                            }
                            edt.clearFocus();
                            return true;
                        }
                    });
                }
                // context must be an Activity, or the cast fails. The new listener's own visible
                // flag starts false, so the first layout pass with the keyboard up counts as a
                // change.
                final View decorView = ((Activity) context).getWindow().getDecorView();
                ViewTreeObserver observer = decorView.getViewTreeObserver();
                PageWifiSetGuestView.this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    private boolean visible = false;

                    @Override
                    public final void onGlobalLayout() {
                        Rect rect = new Rect();
                        decorView.getWindowVisibleDisplayFrame(rect);
                        int screenHeight = decorView.getRootView().getHeight();
                        // For example, a root height of 2000 and a visible frame bottom of 1200
                        // give a difference of 800. That is above 2000 / 3 = 666, so the keyboard
                        // counts as shown and the spacer becomes 800 px tall; once the keyboard
                        // hides, the difference falls below the threshold and the spacer drops to
                        // 0.
                        int heightDifference = screenHeight - rect.bottom;
                        // the soft keyboard counts as shown once it covers more than a third of the screen
                        boolean isVisible = heightDifference > screenHeight / 3;
                        Logger.info("键盘变化监听");
                        Logger.info("screenHeight = " + screenHeight + ",heightDifference = " + heightDifference + ",visible = " + isVisible);
                        Logger.info("statusBarHeight = " + rect.top + ",navigationBarHeight = " + (screenHeight - rect.top - rect.height()));
                        // Acts only on a change, so repeated layout passes with the same keyboard
                        // state do nothing.
                        if (isVisible != visible) {
                            visible = isVisible;
                            PageWifiSetGuestView.this.keyboardVisible = isVisible;
                            int bottomHeight = isVisible ? heightDifference : 0;
                            if (PageWifiSetGuestView.this.popupWindow != null) {
                                // The popup opens from here rather than from the click, so it
                                // appears once the keyboard state changes, with the window behind
                                // it dimmed.
                                if (!PageWifiSetGuestView.this.popupWindow.isShowing()) {
                                    animateBackground(true);
                                    PageWifiSetGuestView.this.popupWindow.showAtLocation(PageWifiSetGuestView.this.bottomContainer, Gravity.BOTTOM, 0, 0);
                                }
                                // keeps the popup content above the keyboard
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) PageWifiSetGuestView.this.popupViews.bottomView.getLayoutParams();
                                params.height = bottomHeight;
                                PageWifiSetGuestView.this.popupViews.bottomView.setLayoutParams(params);
                            }
                        }
                    }
                };
                // Added before the keyboard is toggled, so the layout change it causes is seen.
                observer.addOnGlobalLayoutListener(PageWifiSetGuestView.this.layoutListener);
                // toggleSoftInput below flips the keyboard state. Either direction of flip reaches
                // the tracker, which opens the popup if it is not already showing.
                Logger.debug("弹出软键盘");
                ((InputMethodManager) context.getSystemService("input_method")).toggleSoftInput(0, 2);
                PageWifiSetGuestView.this.popupShowing = true;
                // Prefills from the name shown on the page, which may be the last accepted name
                // rather than the text the user last typed.
                PageWifiSetGuestView.this.popupViews.nameEdt.setText(PageWifiSetGuestView.this.wifiText.getText());
                PageWifiSetGuestView.this.popupViews.nameEdt.requestFocus();
                PageWifiSetGuestView.this.popupViews.nameEdt.setSelection(PageWifiSetGuestView.this.popupViews.nameEdt.length());
                if (PageWifiSetGuestView.this.wifiConfig != null) {
                    String wifiKey = PageWifiSetGuestView.this.wifiConfig.wifiKeyGuest;
                    // An open guest network (mode 0 and option 0) shows an empty password field
                    // even if a key is stored; setText(null) clears the field.
                    if (PageWifiSetGuestView.this.wifiConfig.securityModeGuest == 0 && PageWifiSetGuestView.this.wifiConfig.wpaOptionGuest == 0) {
                        wifiKey = null;
                    }
                    PageWifiSetGuestView.this.popupViews.passwordEdt.setText(wifiKey);
                }
            }
        });
        ((ViewGroup) root.findViewById(R.id.vgTime)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageWifiSetGuestView.this.pvTime.c();
            }
        });
        this.enableCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // While loading is true, the change comes from refreshFields and is neither
                // animated nor saved.
                if (!PageWifiSetGuestView.this.formState.loading) {
                    // Animates the edit group in or out at once, then saves only the switch
                    // change, on a copy of the config.
                    PageWifiSetGuestView.this.setCheck(isChecked);
                    if (PageWifiSetGuestView.this.wifiConfig != null) {
                        WifiSetting newConfig = new WifiSetting();
                        newConfig.copyFrom(PageWifiSetGuestView.this.wifiConfig);
                        newConfig.wifiSwitchGuest = !isChecked ? 0 : 1;
                        saveWifiConfig(newConfig);
                    }
                }
            }
        });
        initTimePicker();
        // Stays up until the UI-thread step after the fetch dismisses it, whether or not the fetch
        // succeeded.
        WaitingDialog.showWaiting(context).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each request sequence in this class starts with this post; its response is not
                // used.
                RouterClient.requestPost("wxml/login_reset.xml", null, null);
                // Raised before the fetch and lowered on the UI thread only after refreshFields,
                // so the flag covers the setChecked call made there.
                PageWifiSetGuestView.this.formState.loading = true;
                // The null check that follows reads wifiConfig straight away, so it sees the
                // parsed result only if requestPath runs the callback before returning.
                RouterClient.requestPath("mark_set_wifi.w.xml", new ResponseCallback() {
                    @Override
                    public void onResponse(int status, String responseText) {
                        if (status == 200) {
                            PageWifiSetGuestView.this.wifiConfig = XmlResponseParser.parseWifiConfig(responseText);
                        }
                    }
                });
                if (PageWifiSetGuestView.this.wifiConfig != null) {
                    RouterClient.requestPath("guest_wf_deadtime_read.w.xml", new ResponseCallback() {
                        @Override
                        public void onResponse(int status, String responseText) {
                            if (status == 200) {
                                DurationText gt = new DurationText();
                                // A 'res' body such as '1,3600' gives status '1' and
                                // remainingSeconds '3600'.
                                String[] fields = XmlResponseParser.getXmlMarkContent(responseText, "res").split(",");
                                // Any other field count still replaces guestTime, with gt's fields
                                // left at their defaults.
                                if (fields.length == 2) {
                                    gt.status = fields[0];
                                    gt.remainingSeconds = fields[1];
                                }
                                PageWifiSetGuestView.this.guestTime = gt;
                            }
                        }
                    });
                    // Fits the text size to the guest name before the rows are filled.
                    PageWifiSetGuestView.this.adjustTextSize(PageWifiSetGuestView.this.wifiConfig.ssidGuest);
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs even when the fetch failed; with wifiConfig null the rows keep the
                        // text from the layout.
                        refreshFields();
                        WaitingDialog.dismissWaiting();
                        PageWifiSetGuestView.this.formState.loading = false;
                    }
                });
            }
        }).start();
    }

    /**
     * Labels come from the string array in order, and the callback turns the picked position into
     * the value it posts, so the array order must follow that mapping.
     */
    private void initTimePicker() {
        final ArrayList<String> options = new ArrayList<>();
        String[] dataTime = this.context.getResources().getStringArray(R.array.wifi_guest_time_last);
        for (int i = 0; i < dataTime.length; i++) {
            options.add(dataTime[i]);
        }
        this.pvTime = new a_2.a(this.context, new a_2.b() {
            // The label is shown at once, before the router answers, so it stays even if the write
            // fails. timeIndex is stored so the picker can be set back to this position later.
            @Override
            public void a(int index) {
                PageWifiSetGuestView.this.formState.timeIndex = index;
                String text = (String) options.get(index);
                PageWifiSetGuestView.this.timeText.setText(text);
                // picker position to guest Wi-Fi lifetime in hours
                final int timeValue = index == 0 ? 0 : index == 1 ? 1 : index == 2 ? 4 : 24;
                // With the mapping above, index 2 posts time=4 and every index from 3 up posts 24.
                WaitingDialog.showWaiting(PageWifiSetGuestView.this.context).show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RouterClient.requestPost("wxml/login_reset.xml", null, null);
                        Logger.info("----开始设置时间");
                        // A fresh OpResult makes sure an earlier success does not carry over into
                        // this request.
                        PageWifiSetGuestView.this.actions = new OpResult();
                        Map<String, String> params = new HashMap<>();
                        params.put("time", String.valueOf(timeValue));
                        RouterClient.requestPost("wxml/guest_wf_deadtime_write.xml", params, new ResponseCallback() {
                            @Override
                            public void onResponse(int status, String responseText) {
                                // Success needs both HTTP 200 and an accepted result in the XML
                                // body.
                                if (status == 200 && XmlResponseParser.isAuthResult(responseText)) {
                                    actions.success = true;
                                }
                            }
                        });
                        Logger.info("设置时间结束----");
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // No toast appears on failure, but the waiting dialog is always
                                // dismissed.
                                if (actions.success) {
                                    showShortToast(context.getString(R.string.toast_success_set_wifi_guest));
                                }
                                WaitingDialog.dismissWaiting();
                            }
                        });
                    }
                }).start();
            }
        }).a();
        this.pvTime.a(options);
        this.pvTime.a(new com.bigkoo.pickerview.b.b() {
            // Passes the last chosen position back to the picker, so it shows the current choice
            // rather than where it was last scrolled.
            @Override
            public void a() {
                PageWifiSetGuestView.this.pvTime.a(PageWifiSetGuestView.this.formState.timeIndex);
            }
        });
    }

    /**
     * The group is found through the name text's grandparent, the same view the constructor hid.
     * Showing makes it visible first, then fades it in from 0.2 over 200 ms. Hiding fades it to
     * 0.2 over 250 ms and sets GONE only when the fade ends, so the group stays on screen during
     * the animation.
     */
    final void setCheck(boolean newValue) {
        final View gbEdit = (View) ((View) this.wifiText.getParent()).getParent();
        if (newValue) {
            gbEdit.setVisibility(View.VISIBLE);
            gbEdit.startAnimation(createAlphaAnimation(0.2f, 1.0f, 200, null));
            return;
        }
        gbEdit.startAnimation(createAlphaAnimation(1.0f, 0.2f, 250, new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                gbEdit.setVisibility(View.GONE);
            }
        }));
    }

    /**
     * The listener is optional; passing null leaves the animation without one.
     */
    private static Animation createAlphaAnimation(float fromAlpha, float toAlpha, long duration, Animation.AnimationListener listener) {
        AlphaAnimation aa = new AlphaAnimation(fromAlpha, toAlpha);
        aa.setDuration(duration);
        if (listener != null) {
            aa.setAnimationListener(listener);
        }
        return aa;
    }

    /**
     * Runs when the popup closes, and does nothing before the popup has been built.
     */
    public final void initViews() {
        if (this.popupWindow != null) {
            animateBackground(false);
            hideKeyboard();
        }
    }

    /** Dims the window behind the popup when opening and restores it when closing. */
    private void animateBackground(boolean open) {
        float start = 1.0f;
        float end = 0.6f;
        if (!open) {
            start = 0.6f;
            end = 1.0f;
        }
        Logger.debug("开始执行动画" + open);
        // Animates window alpha linearly between 1.0 and 0.6 over 200 ms, writing the full window
        // attributes back on every frame. For example, halfway through opening, the alpha is 0.8.
        ValueAnimator am = ValueAnimator.ofFloat(start, end);
        am.setDuration(200);
        am.setInterpolator(new LinearInterpolator());
        am.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                WindowManager.LayoutParams attributes = ((Activity) context).getWindow().getAttributes();
                attributes.alpha = alpha;
                ((Activity) context).getWindow().setAttributes(attributes);
            }
        });
        am.start();
    }

    /**
     * Hides the keyboard from whichever view has focus in the Activity; if nothing has focus, the
     * keyboard is left as it is. It then clears focus from both popup fields once they exist.
     */
    private void hideKeyboard() {
        Context mContext = getContext();
        Logger.debug("关闭软键盘");
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService("input_method");
        Logger.debug("imm=" + imm + "|ctx=" + mContext);
        View focusView = ((Activity) mContext).getCurrentFocus();
        if (imm.isActive() && focusView != null && focusView.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
        this.popupShowing = false;
        if (this.popupViews != null) {
            this.popupViews.nameEdt.clearFocus();
            this.popupViews.passwordEdt.clearFocus();
        }
    }

    @SuppressLint({"NewApi"})
    final void removeLayoutListener() {
        // The listener must come off the same decor view observer it was added to. API 16 and
        // later use the newer method name; older versions use the older name, which has the same
        // effect.
        ViewTreeObserver obs = ((Activity) this.context).getWindow().getDecorView().getViewTreeObserver();
        if (Build.VERSION.SDK_INT >= 16) {
            obs.removeOnGlobalLayoutListener(this.layoutListener);
        } else {
            obs.removeGlobalOnLayoutListener(this.layoutListener);
        }
    }

    /**
     * Filled once when the popup is first built. bottomView is the spacer whose height follows the
     * keyboard.
     */
    final class PopupViews {
        EditText nameEdt;
        EditText passwordEdt;
        Button okBtn;
        View bottomView;

        PopupViews() {
        }
    }

    final class SsidWatcher implements TextWatcher {
        SsidWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {
        }

        /**
         * Reads the field itself instead of the passed sequence. A name of 4 or more characters is
         * valid. More than 32 characters are cut to the first 32, which runs this watcher again at
         * length 32, and the cursor is clamped: typing a 33rd character at the end leaves the
         * cursor at 32.
         */
        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            Editable editable = PageWifiSetGuestView.this.popupViews.nameEdt.getText();
            int len = editable.length();
            if (len < 4) {
                PageWifiSetGuestView.this.formState.nameValid = false;
            } else {
                PageWifiSetGuestView.this.formState.nameValid = true;
            }
            if (len > 32) {
                int selEndIndex = Selection.getSelectionEnd(editable);
                PageWifiSetGuestView.this.popupViews.nameEdt.setText(editable.toString().substring(0, 32));
                Editable newEditable = PageWifiSetGuestView.this.popupViews.nameEdt.getText();
                Selection.setSelection(newEditable, selEndIndex > newEditable.length() ? newEditable.length() : selEndIndex);
            }
            // OK is enabled only when both flags are true. Each watcher re-checks both, so an edit
            // in either field updates the button.
            if (PageWifiSetGuestView.this.formState.nameValid && PageWifiSetGuestView.this.formState.passwordValid) {
                PageWifiSetGuestView.this.popupViews.okBtn.setEnabled(true);
            } else {
                PageWifiSetGuestView.this.popupViews.okBtn.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    final class PasswordWatcher implements TextWatcher {
        PasswordWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {
        }

        /**
         * An empty password is valid and is later saved as an open network. With main mode 1,
         * lengths of 5 or 8 and up are valid; in every other mode, including while wifiConfig is
         * null, only 8 and up. For example, in mode 1 a 5-character key enables OK but a
         * 6-character key does not.
         */
        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            Editable editable = PageWifiSetGuestView.this.popupViews.passwordEdt.getText();
            int len = editable.length();
            if (len != 0) {
                if (PageWifiSetGuestView.this.wifiConfig != null && PageWifiSetGuestView.this.wifiConfig.securityMode == 1) {
                    if (len >= 8) {
                        PageWifiSetGuestView.this.formState.passwordValid = true;
                    } else if (len == 5) {
                        PageWifiSetGuestView.this.formState.passwordValid = true;
                    } else {
                        PageWifiSetGuestView.this.formState.passwordValid = false;
                    }
                } else if (len < 8) {
                    PageWifiSetGuestView.this.formState.passwordValid = false;
                } else {
                    PageWifiSetGuestView.this.formState.passwordValid = true;
                }
            } else {
                PageWifiSetGuestView.this.formState.passwordValid = true;
            }
            // Trimmed the same way as the name; the nested setText re-runs this check at length
            // 32.
            if (len > 32) {
                int selEndIndex = Selection.getSelectionEnd(editable);
                PageWifiSetGuestView.this.popupViews.passwordEdt.setText(editable.toString().substring(0, 32));
                Editable newEditable = PageWifiSetGuestView.this.popupViews.passwordEdt.getText();
                Selection.setSelection(newEditable, selEndIndex > newEditable.length() ? newEditable.length() : selEndIndex);
            }
            if (PageWifiSetGuestView.this.formState.nameValid && PageWifiSetGuestView.this.formState.passwordValid) {
                PageWifiSetGuestView.this.popupViews.okBtn.setEnabled(true);
            } else {
                PageWifiSetGuestView.this.popupViews.okBtn.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * setChecked runs while loading is true, so the switch listener does not save. The edit group
     * is only shown here, never hidden, because it already starts hidden. The time row changes
     * only if the duration fetch succeeded.
     */
    private void refreshFields() {
        if (this.wifiConfig != null) {
            this.wifiText.setText(this.wifiConfig.ssidGuest);
            boolean enable = this.wifiConfig.wifiSwitchGuest == 1;
            this.enableCheck.setChecked(enable);
            if (enable) {
                setCheck(true);
            }
            if (this.guestTime != null) {
                this.timeText.setText(DurationText.formatDuration(this.context, this.guestTime));
            }
        }
    }

    /**
     * Can be called from worker threads, because the size is applied through runOnUiThread. The
     * name must fit in half the screen width, starting from 16sp. The fitted pixel size is
     * converted back to sp with a floor of 6, and the same size goes to both rows.
     */
    private void adjustTextSize(String text) {
        Logger.debug("重新设置文字大小====" + text);
        float maxWidthpx = ((float) ScreenInfo.get(this.context).width) / 2.0f;
        TextSizeUtils.fitTextSize(text, TextSizeUtils.spToPx(this.context, 16.0f), maxWidthpx, new TextSizeUtils.TextFitCallback() {
            @Override
            public void onTextSizeFit(float fixedSize) {
                final float textSize;
                final float textSizeTemp = TextSizeUtils.pxToSp(context, fixedSize);
                // For example, a fitted 4.5sp becomes 6sp, while 12sp is kept.
                if (textSizeTemp > 6.0f) {
                    textSize = textSizeTemp;
                } else {
                    textSize = 6.0f;
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wifiText.setTextSize(textSize);
                        timeText.setTextSize(textSize);
                    }
                });
            }
        });
    }

    /**
     * Posts the full guest configuration under the _1 keys and, on success, follows with a post
     * carrying only restart_1. wifiConfig changes only inside the success callback, so after a
     * failed save the name row is redrawn with the previous name.
     */
    private void saveWifiConfig(final WifiSetting config) {
        WaitingDialog.showWaiting(this.context).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                RouterClient.requestPost("wxml/login_reset.xml", null, null);
                // A fresh OpResult is created so an earlier success cannot be read here.
                PageWifiSetGuestView.this.actions = new OpResult();
                Map<String, String> params = new HashMap<>();
                params.put("ssid_1", config.ssidGuest);
                params.put("enc_type_1", String.valueOf(config.securityModeGuest));
                params.put("wpa_1", String.valueOf(config.wpaOptionGuest));
                params.put("key_1", String.valueOf(config.wifiKeyGuest));
                params.put("brd_1", String.valueOf(config.wifiBroadcastStateGuest));
                params.put("sw_1", String.valueOf(config.wifiSwitchGuest));
                // The restart flag goes into the first post only when the config asks for it; the
                // follow-up restart post is sent on every success.
                if (config.isNeedRestart) {
                    params.put("restart_1", "1");
                }
                RouterClient.requestPost("wxml/setting_wifi.xml", params, new ResponseCallback() {
                    @Override
                    public void onResponse(int status, String responseText) {
                        if (status == 200 && XmlResponseParser.isAuthResult(responseText)) {
                            actions.success = true;
                            // Copies the saved values into wifiConfig only when the router accepts
                            // the post, so later copies start from what the router holds.
                            wifiConfig.copyFrom(config);
                        }
                    }
                });
                // The flag is copied and reset so that the follow-up restart post cannot leave
                // actions marked successful.
                boolean success = actions.success;
                actions.success = false;
                if (success) {
                    Map<String, String> params2 = new HashMap<>();
                    params2.put("restart_1", "1");
                    RouterClient.requestPost("wxml/setting_wifi.xml", params2, new ResponseCallback() {
                        @Override
                        public void onResponse(int status, String responseText) {
                        }
                    });
                    // When the save left the guest network off, the duration is set to status 0
                    // with -1 seconds, and the time row is redrawn from those values.
                    if (config.wifiSwitchGuest != 1 && guestTime != null) {
                        guestTime.status = "0";
                        guestTime.remainingSeconds = "-1";
                    }
                }
                if (success) {
                    // Refits the text size to the new name only after a successful save.
                    adjustTextSize(config.ssidGuest);
                }
                // A final copy is needed for the UI runnable, since success is reassigned above.
                final boolean saved = success;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Redraws from wifiConfig, so it shows the new name on success and the old
                        // one on failure. The success toast also requires guestTime to be
                        // non-null.
                        wifiText.setText(wifiConfig.ssidGuest);
                        if (guestTime != null) {
                            timeText.setText(DurationText.formatDuration(context, guestTime));
                            if (saved) {
                                showShortToast(context.getString(R.string.toast_success_set_wifi_guest));
                            }
                        }
                        WaitingDialog.dismissWaiting();
                    }
                });
            }
        }).start();
    }
}
