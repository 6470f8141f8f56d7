/*
 * Builds the storage settings form: username and password inputs, a three-entry mode spinner and
 * an address row shown only for mode 2, laid out in the scrollContent and bottomContainer views
 * inherited from WdgLinearLayout. The constructor loads the stored values on a background thread
 * and records the mode and USB status in lastMode and lastReset. The spinner listener reads them
 * to decide whether to show a reset warning, and initViews reads lastMode to decide whether to
 * send the mode. The suppressSelection flag pairs each programmatic setSelection with one listener
 * call, so only user choices open the warning dialog. Apply runs initViews, which validates the
 * inputs, posts the form and finishes the Activity on success.
 */
package com.zennora.set;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pages.other.utils.BaseDialog;
import com.pages.other.utils.DialogListener;
import com.pages.other.utils.MessageDialog;
import com.pages.other.utils.ViewFactory;
import com.pages.other.utils.ViewLayoutUtils;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.session.HttpUtil;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class SettingStorageSetting extends WdgLinearLayout implements Reloadable {

    /**
     * Static and overwritten by each constructor call, where it is computed from the fitted text
     * size.
     */
    public static int labelWidth = 20;

    // ================================================================
    // Widgets
    // ================================================================

    Spinner modeSpinner;
    /**
     * The adapter order fixes the mode codes: positions 0, 1 and 2 match the strings "0", "1" and
     * "2" read from sd_mode and sent as the mode parameter.
     */
    SpinnerTextAdapter modeAdapter;
    TextView addressView;
    /**
     * The parent row of addressView, kept so the whole row can be hidden or shown rather than only
     * the value text.
     */
    LinearLayout addressRow;
    EditText usernameField;
    EditText passwordField;

    /**
     * The starting size passed to fitTextSizeToWidth, replaced by its result in the constructor
     * and then used for the spinner text and the label width.
     */
    int textSize = 15;

    // ================================================================
    // Data
    // ================================================================

    String lastReset = "1";
    /**
     * lastMode and lastReset both start as "1" and are replaced at the end of a successful load
     * with the sd_mode value and the usb_st value. A lastMode of "0" makes any spinner change
     * raise the warning and makes initViews resend with reboot=1.
     */
    String lastMode = "1";

    /**
     * Starts as true so that the first onItemSelected call, which setAdapter and programmatic
     * setSelection trigger, is swallowed instead of raising the warning dialog. Set it back to
     * true before every programmatic setSelection that changes the position.
     */
    boolean suppressSelection = true;

    // ================================================================
    // Instance
    // ================================================================

    public SettingStorageSetting(Context context) {
        super(context);

        // Text Size
        textSize = com.sydalia.ui.common.DialogHelper.fitTextSizeToWidth(getContext(), textSize, UiUtils.dpToPx(getContext(), 25),
                "-Storage Password:-" +
                        "-Network-disconnected-");

        Paint paint = new Paint();
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(UiUtils.spToPx(getContext(), textSize));
        // The bold sample text at the fitted size plus 10dp, rounded by adding 0.5 before the
        // cast; for example 140.2px of text plus 30px gives 170.2, plus 0.5 gives 170.7, which is
        // stored as 170.
        labelWidth = (int) (paint.measureText("Storage Passwo") + UiUtils.dpToPx(getContext(), 10) + 0.5f);

        setOrientation(LinearLayout.VERTICAL);

        UiUtils.dpToPx(getContext(), 10);

        // 用户名
        usernameField = ViewFactory.addInputField(scrollContent, this.context.getString(R.string.storagesetting_storageusername), 32, false);
        // 密码
        passwordField = ViewFactory.addInputField(scrollContent, this.context.getString(R.string.storagesetting_storagepassword), 32, true);

        // Mode
        modeSpinner = ViewFactory.addSpinner(scrollContent, this.context.getString(R.string.storagesetting_storagemode));
        // Three entries, whose positions are the mode codes the router uses.
        List<String> modeList = new ArrayList<String>();
        modeList.add(getContext().getResources().getString(R.string.w_storagelocal));
        modeList.add(getContext().getResources().getString(R.string.w_storagewifi));
        modeList.add(getContext().getResources().getString(R.string.w_storageinternet));
        modeAdapter = new SpinnerTextAdapter(modeList, textSize, getContext());
        modeSpinner.setAdapter(modeAdapter);
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Consumes one pending programmatic change; the flag clears itself so the next
                // user choice is handled.
                if (suppressSelection) {
                    suppressSelection = false;
                    return;
                }
                // The warning shows only when the new position is 0 or the stored mode is "0". For
                // example, stored "1" to position 2 returns here, while stored "1" to position 0,
                // or stored "0" to position 1, opens the dialog.
                if (position != 0 && !lastMode.equals("0")) {
                    return;
                }
                String resetWarning = DeviceConfig.getString2(getContext(), R.string.storagesetting_reset_warning);
                // The extra sentence is added only when position 0 is chosen while lastReset, the
                // usb_st value, is "0".
                if (position == 0 && lastReset.equals("0")) {
                    resetWarning = resetWarning + " " + DeviceConfig.getString2(getContext(), R.string.storagesetting_reset_warning_tail);
                }
                final String finalResetWarning = resetWarning;
                MessageDialog messageDialog = new MessageDialog(SettingStorageSetting.this.context);
                messageDialog.setTitle(finalResetWarning);
                messageDialog.showCancelButton();
                messageDialog.setButtonClickListener(new DialogListener() {

                    @Override
                    public void onPositiveClick(BaseDialog dialog) {
                        try {
                            // Raised before the setSelection below so that moving back is not
                            // taken as a new user choice; a non-numeric lastMode throws inside the
                            // try and is only logged.
                            suppressSelection = true;
                            // MessageDialog calls onPositiveClick from its Cancel button, which
                            // puts the spinner back to the stored mode.
                            modeSpinner.setSelection(Integer.valueOf(lastMode), true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNegativeClick(BaseDialog dialog) {
                        // Closing the dialog this way keeps the new selection, which initViews
                        // sends on Apply.
                        dialog.dismissDialog();
                    }

                    @Override
                    public void onNeutralClick() {

                    }

                });
                messageDialog.showDialog();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Address
        addressView = ViewFactory.addKeyValueRow(scrollContent, this.context.getString(R.string.storagesetting_storageaddress));
        addressRow = (LinearLayout) addressView.getParent();
        // Hidden until a load reports mode 2.
        addressRow.setVisibility(GONE);

        // Apply
        View applyButton = ViewFactory.addButton(bottomContainer, this.context.getString(R.string.apply));
        applyButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Apply validates and posts the form through initViews.
                initViews();
            }
        });

        // Get initalize data
        DialogHelper.stopLoader();
        getContext().getString(R.string.please_wait);
        DialogHelper.startLoaderCancelled(getContext());
        // Loads on a background thread, and every widget and field update is posted through
        // runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    HttpGet get = UiUtils.createHttpGet(MainActivity.getServerUrl() + "mark_set_sd.w.xml");
                    HttpClient client = UiUtils.createHttpClient();
                    HttpResponse response = client.execute(get);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String body = EntityUtils.toString(response.getEntity());
                        // All six tags must be present. A body missing any of them sends the
                        // auth-lost broadcast if it is the login page and the fail-get-data
                        // broadcast otherwise, and in both cases the thread returns before the 500
                        // ms pause and the loader stop below.
                        if (body.indexOf("<rlogin_username>") != -1 && body.indexOf("<rlogin_pwd>") != -1
                                && body.indexOf("<wan_ip>") != -1 && body.indexOf("<usb_st>") != -1
                                && body.indexOf("<sd_st>") != -1 && body.indexOf("<sd_mode>") != -1) {
                            // Username and password are stored in the static RouterConfig as well
                            // as placed into the input fields.
                            RouterConfig.remoteUsername = UiUtils.extractXmlValue(body, "<rlogin_username>", "</rlogin_username>");
                            RouterConfig.remotePassword = UiUtils.extractXmlValue(body, "<rlogin_pwd>", "</rlogin_pwd>");
                            final String sdStatus = UiUtils.extractXmlValue(body, "<sd_st>", "</sd_st>");
                            final String usbStatus = UiUtils.extractXmlValue(body, "<usb_st>", "</usb_st>");
                            final String wanIp = UiUtils.extractXmlValue(body, "<wan_ip>", "</wan_ip>");
                            final String sdMode = UiUtils.extractXmlValue(body, "<sd_mode>", "</sd_mode>");
                            ((Activity) getContext()).runOnUiThread(new Runnable() {

                                @SuppressWarnings("deprecation")
                                @Override
                                public void run() {
                                    String modeValue = sdMode;
                                    if (RouterConfig.remoteUsername != null) {
                                        usernameField.setText(RouterConfig.remoteUsername);
                                    }
                                    if (RouterConfig.remotePassword != null) {
                                        passwordField.setText(RouterConfig.remotePassword);
                                    }

                                    // An sd_st of "2" forces both the spinner and the recorded
                                    // mode to position 0, whatever sd_mode says.
                                    if (sdStatus.equals("2")) {
                                        // The flag is raised only when the position will change,
                                        // since only then does the spinner call the listener; a
                                        // flag that is already set stays set.
                                        suppressSelection = suppressSelection || modeSpinner.getSelectedItemPosition() != 0;
                                        modeSpinner.setSelection(0, true);
                                        modeValue = "0";
                                    } else {
                                        try {
                                            // A non-numeric sd_mode ends in the catch and leaves
                                            // the spinner as it was, while modeValue keeps the raw
                                            // text and becomes lastMode.
                                            int modeIndex = Integer.valueOf(modeValue);
                                            suppressSelection = suppressSelection || modeSpinner.getSelectedItemPosition() != modeIndex;
                                            modeSpinner.setSelection(modeIndex, true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (modeValue.equals("2")) {
                                        addressRow.setVisibility(VISIBLE);
                                        if (!wanIp.equals("-") && !wanIp.equals("-1")) {
                                            addressView.setText("http://" + wanIp);
                                        } else {
                                            addressView.setText(getContext().getResources().getString(R.string.storagesetting_storageaddress_disconnected));
                                        }
                                    } else {
                                        addressRow.setVisibility(GONE);
                                    }

                                    // Recorded after the spinner update, so lastMode is "0"
                                    // whenever sd_st forced position 0.
                                    lastMode = modeValue;
                                    lastReset = usbStatus;
                                }
                            });
                        } else {
                            if (UiUtils.isLoginPage(body)) {
                                Intent intent = new Intent();
                                intent.setAction("com.sydalia.webserver.auth.lost");
                                getContext().sendBroadcast(intent);
                                return;
                            } else {
                                Intent intent = new Intent();
                                intent.setAction("com.sydalia.fail.get.data");
                                getContext().sendBroadcast(intent);
                                return;
                            }
                        }
                        // Reached only after a complete parse; the pause comes before the loader
                        // is stopped on the UI thread.
                        Thread.sleep(500);
                        ((Activity) getContext()).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                DialogHelper.stopLoader();
                            }
                        });
                    } else {
                        // Statuses other than 200 go to the catch block, which stops the loader,
                        // shows a toast and sends the fail-get-data broadcast.
                        throw new Exception("HTTP status " + response.getStatusLine().getStatusCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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

    /**
     * On a touch down while the soft keyboard is open and one of the two inputs has focus, hides
     * the keyboard, clears focus and consumes the touch so that it reaches no child view; every
     * other event goes on to the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            int screenHeight = ((Activity) context).getWindow().getDecorView().getHeight();
            Rect r = new Rect();
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            // The decor height minus the bottom of the visible frame is nonzero while a soft
            // keyboard covers part of the window, but a navigation bar alone also gives a gap, so
            // one of the two inputs must have focus too.
            int keyboardHeight = screenHeight - r.bottom;
            boolean visible = keyboardHeight != 0 && (usernameField.hasFocus() || passwordField.hasFocus());
            if (visible) {
                ViewLayoutUtils.hideKeyboardAndClearFocus(scrollContent, usernameField, passwordField);
                return true;
            }
            break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final void refresh() {

    }

    /**
     * Runs when Apply is pressed: it checks both inputs, then posts the form on a background
     * thread and finishes the Activity once the router confirms the change.
     */
    public final void initViews() {
        // Username and password each need a UiUtils.getUtf8ByteLength count of at least 5; for
        // example "abcd" gives 4 and is rejected with a toast, and no request is sent.
        if (UiUtils.getUtf8ByteLength(usernameField.getText().toString()) < 5) {
            Toast.makeText(getContext(), DeviceConfig.getString2(getContext(), R.string.storagesetting_storageusername_errorshort), Toast.LENGTH_SHORT)
                    .show();
        } else if (UiUtils.getUtf8ByteLength(passwordField.getText().toString()) < 5) {
            Toast.makeText(getContext(), DeviceConfig.getString2(getContext(), R.string.storagesetting_storagepassword_errorshort), Toast.LENGTH_SHORT)
                    .show();
        } else {
            getContext().getString(R.string.please_wait);
            DialogHelper.startLoaderCancelled(getContext());

            new Thread(new Runnable() {

                @Override
                public void run() {

                    String requestUrl;
                    // Avoids a doubled slash: a base URL ending in "/" gets the path without its
                    // leading slash.
                    if (MainActivity.getServerUrl().endsWith("/")) {
                        requestUrl = MainActivity.getServerUrl() + "wxml/set_sd.xml";
                    } else {
                        requestUrl = MainActivity.getServerUrl() + "/wxml/set_sd.xml";
                    }

                    StringBuffer params = new StringBuffer();
                    // Username and password are escaped with UiUtils.escapeUrlParam before
                    // HttpUtil appends them.
                    HttpUtil.appendParam(params, "r_user", UiUtils.escapeUrlParam(usernameField.getText().toString()));
                    HttpUtil.appendUrlParam(params, "r_pwd",
                            UiUtils.escapeUrlParam(passwordField.getText().toString()));
                    // Stays -1 if lastMode is not a number, so any spinner position then counts as
                    // a change.
                    int originalMode = -1;
                    try {
                        originalMode = Integer.valueOf(lastMode);
                    } catch (Exception e) {

                    }

                    int mode = modeSpinner.getSelectedItemPosition();

                    // mode and reboot=0 are sent only when the position differs from the stored
                    // mode; for example stored "1" with position 1 sends only r_user and r_pwd.
                    if (mode != originalMode) {
                        if (mode == 0) {
                            HttpUtil.appendUrlParam(params, "mode", "0");
                        } else if (mode == 1) {
                            HttpUtil.appendUrlParam(params, "mode", "1");
                        } else if (mode == 2) {
                            HttpUtil.appendUrlParam(params, "mode", "2");
                        }
                        HttpUtil.appendUrlParam(params, "reboot", "0");
                    }

                    HttpUtil.HttpResult result = HttpUtil.httpPost(requestUrl, params.toString());

                    // A status code of 0 from HttpUtil.httpPost is the only result read as a
                    // reply; any other result goes to HttpUtil.showGetDataFailure.
                    if (result.statusCode == 0) {
                        String resultBody = result.body;
                        if (UiUtils.isLoginPage(resultBody)) {
                            ((Activity) getContext()).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
                                    DialogHelper.stopLoader();
                                }
                            });
                            Intent intent = new Intent();
                            intent.setAction("com.sydalia.webserver.auth.lost");
                            getContext().sendBroadcast(intent);
                            return;
                        }
                        boolean isSucceed = false;
                        // Success needs both credential fields echoed as 1 and, when mode was
                        // sent, the mode field echoed as 1 as well.
                        if (resultBody.indexOf("<ruser>1</ruser") != -1
                                && resultBody.indexOf("<rpwd>1</rpwd>") != -1
                                && (params.toString().indexOf("mode") == -1
                                        || resultBody.indexOf("<mode>1</mode>") != -1)) {

                            isSucceed = true;
                        }
                        final boolean finalIsSucceed = isSucceed;
                        if (finalIsSucceed) {
                            // Resend the same request with the reboot flag set
                            if (mode == 0 || lastMode.equals("0")) {
                                String restartParams = params.toString().replace("reboot=0", "reboot=1");
                                HttpUtil.httpPost(requestUrl, restartParams);
                            }
                            ((Activity) getContext()).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (finalIsSucceed) {
                                        Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
                                        ((Activity) getContext()).finish();
                                    } else {
                                        Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
                                    }
                                    DialogHelper.stopLoader();
                                }
                            });
                        } else {
                            // A reply without these confirmations goes to the same failure handler
                            // as a failed request.
                            HttpUtil.showGetDataFailure(getContext());
                        }
                    } else {
                        HttpUtil.showGetDataFailure(getContext());
                    }

                }
            }).start();

        }

    }
}
