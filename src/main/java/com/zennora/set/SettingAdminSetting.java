/*
 * Builds an admin settings form that loads the device login name, password, login timeout and
 * power-save delay from the device web server, lets the user edit them and posts them back. The
 * constructor lays out two text fields, two spinners and three buttons, then starts a worker
 * thread that fetches the current values and fills the views on the UI thread. Apply runs
 * initViews, which checks the fields, posts the new values and calls logout when the name or
 * password differs from what was loaded. Reset and factory-default each ask for confirmation, then
 * post a single flag to the same restore endpoint. Every network call runs on its own thread and
 * hands its outcome back through runOnUiThread, toasts and broadcasts.
 */
package com.zennora.set;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.pages.other.utils.ViewFactory;
import com.pages.other.utils.ViewLayoutUtils;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.session.HttpUtil;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import n2018.util.ScreenInfo;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Holds the settings form. Its refresh does nothing, so each instance reads the device values
 * once, when it is built, and writes them back only through the apply button.
 */
public class SettingAdminSetting extends WdgLinearLayout  implements com.sydalia.ui.Main.Reloadable {

    /**
     * Filled from <login_username> by the load thread. initViews reads it back for the post and
     * again for the changed-credentials check.
     */
    EditText usernameInput;
    /**
     * Filled from <login_pwd> by the load thread and read back by initViews in the same two places
     * as the username.
     */
    EditText passwordInput;

    /**
     * Positions 0 to 3 stand for 1, 5, 10 and 15 minutes. The load divides minutes by 5 to pick a
     * position, and the save multiplies the position by 5, sending 1 for position 0.
     */
    Spinner timeoutSpinner;
    /**
     * Positions 0 to 4 stand for off and 10 to 40 minutes in steps of 10. Both directions use a
     * factor of 10, so position 2 maps to and from 20.
     */
    Spinner powerSaveSpinner;

    /**
     * Created the first time load data arrives and set on its spinner then. The null check keeps a
     * later run from building a second adapter.
     */
    SpinnerTextAdapter timeoutAdapter;
    SpinnerTextAdapter powerSaveAdapter;
    /**
     * Text size in sp, used both to measure the label width and for the spinner item text.
     */
    int textSize = 15;

    /**
     * Static and public, so each new instance overwrites the value every other reader sees. The
     * constructor sets it from a measured label.
     */
    public static int labelWidth = 20;

    /**
     * Credentials as loaded from the device, written on the load thread and compared with the
     * fields after a save. They stay null if the load fails, and then any save counts as a change
     * and ends in logout.
     */
    private String savedUsername = null;
    private String savedPassword = null;

    /**
     * Lays out the form, wires the three buttons, then starts the background load. The views exist
     * before the load thread starts, so its UI-thread callback always has them to write into.
     */
    public SettingAdminSetting(Context context) {
        super(context);
        Paint paint = new Paint();
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(UiUtils.spToPx(getContext(), textSize));
        // The label is measured in the bold default face at 15 sp, then 10 dp is added and the sum
        // rounded to the nearest pixel. For example, a 180.3 px text width plus 20 px on a 2x
        // screen gives 200.3, and adding 0.5 and truncating yields 200.
        float textWidth  = paint.measureText("Perangkat Hemat Daya  ");
        labelWidth = (int)(textWidth + UiUtils.dpToPx(getContext(), 10) + 0.5F);
        UiUtils.dpToPx(getContext(), 10);

        setOrientation(LinearLayout.VERTICAL);
        ScreenInfo screenInfo = ScreenInfo.get(mContext);

        // Each field goes into scrollContent under a label string from DeviceConfig. The two calls
        // differ only in the label and the last flag, which is true for the password.
        usernameInput = ViewFactory.addInputField(scrollContent, DeviceConfig.getString2(getContext(), R.string.adminsetting_loginusername),
                32, false);
        passwordInput = ViewFactory.addInputField(scrollContent, DeviceConfig.getString2(getContext(), R.string.adminsetting_loginpassword),
                32, true);

        timeoutSpinner = ViewFactory.addSpinner(scrollContent, DeviceConfig.getString2(getContext(), R.string.adminsetting_logintimeout));
        powerSaveSpinner = ViewFactory.addSpinner(scrollContent, DeviceConfig.getString2(getContext(), R.string.adminsetting_devicepowersave));

        // The buttons sit in their own horizontal row, right-aligned under the spinners, with the
        // screen's right padding and a top margin taken from ScreenInfo.
        LinearLayout buttonGroup = new LinearLayout(mContext);
        buttonGroup.setOrientation(LinearLayout.HORIZONTAL);
        buttonGroup.setPadding(0, 0, screenInfo.rightPadding, 0);
        LinearLayout.LayoutParams buttonGroupParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonGroupParams.topMargin = screenInfo.margin;
        buttonGroupParams.gravity = Gravity.RIGHT;
        scrollContent.addView(buttonGroup, buttonGroupParams);

        // Apply hides the keyboard first so focus leaves both fields, then saves through
        // initViews.
        ViewFactory.addIconButton(buttonGroup, 0, 0, mContext.getString(R.string.apply), R.drawable.btn_r_apply, new OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewLayoutUtils.hideKeyboardAndClearFocus(scrollContent, usernameInput, passwordInput);
                initViews();
            }
        });

        // Reset asks for confirmation, then posts reset=1. A reply of <reset>1</reset> counts as
        // success and finishes the activity.
        ViewFactory.addIconButton(buttonGroup, 0, screenInfo.buttonMargin, mContext.getString(R.string.adminsetting_reset), R.drawable.btn_r_reset, new OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewLayoutUtils.hideKeyboardAndClearFocus(scrollContent, usernameInput, passwordInput);
                String warn = DeviceConfig.getString2(getContext(), R.string.adminsetting_reset_warning);
                new AlertDialog.Builder(getContext())
                        .setMessage(warn)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getContext().getString(R.string.please_wait);
                                // This cancellable loader stays up until one of the worker's
                                // outcomes takes it down.
                                DialogHelper.startLoaderCancelled(getContext());

                                // The request runs off the UI thread. Each outcome below posts its
                                // toast and loader stop back through runOnUiThread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean result = false;
                                        try {
                                            String serverUrl = MainActivity.getServerUrl();
                                            HttpPost httpRequest = UiUtils.createHttpPost(serverUrl + "/wxml/set_restore.xml");
                                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                                            params.add(new BasicNameValuePair("reset", "1"));

                                            HttpEntity httpentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                                            httpRequest.setEntity(httpentity);

                                            HttpClient httpClient = new DefaultHttpClient();
                                            HttpResponse httpResponse = httpClient.execute(httpRequest);

                                            // Any status but 200 leaves through the shared
                                            // data-failure helper, with no toast of its own here.
                                            if (httpResponse.getStatusLine().getStatusCode() != 200) {
                                                HttpUtil.showGetDataFailure(getContext());
                                                return;
                                            }
                                            String response = EntityUtils.toString(httpResponse.getEntity(),
                                                    HTTP.UTF_8);
                                            // A login page instead of XML means the session
                                            // expired. The auth-lost toast is posted to the UI
                                            // thread, while the auth-lost broadcast is sent
                                            // straight from this worker.
                                            if (UiUtils.isLoginPage(response)) {
                                                Activity activity = (Activity) getContext();
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast toast = Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT);
                                                        toast.show();
                                                        DialogHelper.stopLoader();
                                                    }
                                                });
                                                Intent broadCastLost = new Intent();
                                                broadCastLost.setAction("com.sydalia.webserver.auth.lost");
                                                getContext().sendBroadcast(broadCastLost);
                                                return;
                                            }

                                            // A reply without the reset tag is handled like a
                                            // failed fetch. A tag holding any other value, such as
                                            // 0, leaves result false and shows the failure toast.
                                            String restore = UiUtils.extractXmlValue(response, "<reset>", "</reset>");
                                            if (restore == null) {
                                                HttpUtil.showGetDataFailure(getContext());
                                                return;
                                            }
                                            result = restore.equals("1");
                                        } catch (Exception e) {
                                            // Every exception lands here, including a timeout on
                                            // execute. The message allows that the device may have
                                            // carried out the reset even though no reply arrived.
                                            e.printStackTrace();
                                            Activity activity = (Activity) getContext();
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast toast = Toast.makeText(getContext(), "Operation time out.It might have succeeded.", Toast.LENGTH_SHORT);
                                                    toast.show();
                                                    DialogHelper.stopLoader();
                                                }
                                            });
                                            return;
                                        }

                                        // The outcome is copied into a final local so the
                                        // UI-thread runnable can read it.
                                        final boolean succeeded = result;
                                        Activity activity = (Activity) getContext();
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // On success the activity finishes first, then the
                                                // loader stops and the success toast shows. On
                                                // failure only the loader and toast change, so the
                                                // form stays open.
                                                if (succeeded) {
                                                    Activity activity = (Activity) getContext();
                                                    activity.finish();
                                                    DialogHelper.stopLoader();
                                                    Toast toast = Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT);
                                                    toast.show();
                                                } else {
                                                    DialogHelper.stopLoader();
                                                    Toast toast = Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT);
                                                    toast.show();
                                                }
                                            }
                                        });
                                    }
                                }).start();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .create().show();
            }
        });

        String facDefault = mContext.getString(R.string.adminsetting_factorydefaultsetting);
        // Factory default follows the reset flow step for step, but posts restore=1 and reads the
        // <restore> tag from the reply.
        ViewFactory.addIconButton(buttonGroup, 0, screenInfo.buttonMargin, facDefault, R.drawable.btn_r_factorysetting, new OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewLayoutUtils.hideKeyboardAndClearFocus(scrollContent, usernameInput, passwordInput);
                String warn = DeviceConfig.getString2(getContext(), R.string.adminsetting_resetfactory_warning);
                new AlertDialog.Builder(getContext())
                        .setMessage(warn)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getContext().getString(R.string.please_wait);
                                // The same cancellable loader as reset, taken down by every
                                // outcome of the worker below except a non-200 status, which goes
                                // to the shared helper.
                                DialogHelper.startLoaderCancelled(getContext());

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean result = false;
                                        try {
                                            String serverUrl = MainActivity.getServerUrl();
                                            // Same endpoint as the reset button; only the posted
                                            // field name differs, and that name selects the
                                            // action.
                                            HttpPost httpRequest = UiUtils.createHttpPost(serverUrl + "/wxml/set_restore.xml");

                                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                                            params.add(new BasicNameValuePair("restore", "1"));

                                            HttpEntity httpentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                                            httpRequest.setEntity(httpentity);

                                            HttpClient httpClient = new DefaultHttpClient();
                                            HttpResponse httpResponse = httpClient.execute(httpRequest);

                                            if (httpResponse.getStatusLine().getStatusCode() != 200) {
                                                HttpUtil.showGetDataFailure(getContext());
                                                return;
                                            }
                                            String response = EntityUtils.toString(httpResponse.getEntity(),
                                                    HTTP.UTF_8);
                                            // As with reset, a login page shows the auth-lost
                                            // toast and sends the auth-lost broadcast from this
                                            // worker thread.
                                            if (UiUtils.isLoginPage(response)) {
                                                Activity activity = (Activity) getContext();
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast toast = Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT);
                                                        toast.show();
                                                        DialogHelper.stopLoader();
                                                    }
                                                });
                                                Intent broadCastLost = new Intent();
                                                broadCastLost.setAction("com.sydalia.webserver.auth.lost");
                                                getContext().sendBroadcast(broadCastLost);
                                                return;
                                            }

                                            // A missing tag counts as a failed fetch, while any
                                            // value other than 1 is a plain failure.
                                            String restore = UiUtils.extractXmlValue(response, "<restore>",
                                                    "</restore>");
                                            if (restore == null) {
                                                HttpUtil.showGetDataFailure(getContext());
                                                return;
                                            }
                                            result = restore.equals("1");
                                        } catch (Exception e) {
                                            // Any exception ends with the same toast as reset,
                                            // which allows that the restore may still have
                                            // happened.
                                            e.printStackTrace();
                                            Activity activity = (Activity) getContext();
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast toast = Toast.makeText(getContext(), "Operation time out.It might have succeeded.", Toast.LENGTH_SHORT);
                                                    toast.show();
                                                    DialogHelper.stopLoader();
                                                }
                                            });
                                            return;
                                        }

                                        // Copied into a final local for the UI-thread runnable;
                                        // success finishes the activity just as reset does.
                                        final boolean succeeded = result;
                                        Activity activity = (Activity) getContext();
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (succeeded) {
                                                    Activity activity = (Activity) getContext();
                                                    activity.finish();
                                                    DialogHelper.stopLoader();
                                                    Toast toast = Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT);
                                                    toast.show();
                                                } else {
                                                    DialogHelper.stopLoader();
                                                    Toast toast = Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT);
                                                    toast.show();
                                                }
                                            }
                                        });
                                    }
                                }).start();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .create().show();
            }
        });

        // Tapping empty space in the scroll area hides the keyboard. Making the area focusable
        // lets it take focus away from the text fields.
        scrollContent.setFocusable(true);
        scrollContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewLayoutUtils.hideKeyboardAndClearFocus(scrollContent, usernameInput, passwordInput);
            }
        });

        getContext().getString(R.string.please_wait);
        // The initial load uses startLoader, not startLoaderCancelled as the actions do. The
        // worker stops it on every path.
        DialogHelper.startLoader(getContext());
        // Reads the current settings in the background while the loader covers the form.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The load builds a plain http URL from the device IP address, unlike the save
                    // and restore calls, which start from MainActivity.getServerUrl.
                    String serverUrl = "http://" + DeviceConfig.getIpAddress() + "/mark_set_sys.w.xml";
                    HttpGet httpRequest = UiUtils.createHttpGet(serverUrl);

                    HttpClient httpClient = UiUtils.createHttpClient();
                    HttpResponse httpResponse = httpClient.execute(httpRequest);
                    // A non-200 reply stops the loader and shows a failure message. No broadcast
                    // is sent.
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        boolean hasData = false;
                        String response = EntityUtils.toString(httpResponse.getEntity());
                        // All three login tags must be present for the reply to count as data. The
                        // save value comes from a separate tag helper, and if it is absent or not
                        // numeric, only the power-save spinner is left unset.
                        if (!((response.indexOf("<login_username>") == -1) || (response.indexOf("<login_pwd>") == -1) ||
                                (response.indexOf("<login_timeout>") == -1))) {
                            hasData = true;

                            final String username = UiUtils.extractXmlValue(response, "<login_username>", "</login_username>");
                            final String password = UiUtils.extractXmlValue(response, "<login_pwd>", "</login_pwd>");
                            final String timeout = UiUtils.extractXmlValue(response, "<login_timeout>", "</login_timeout>");
                            final String save = UiUtils.extractXmlTagValue(response, "save");
                            // Stored on this worker thread before the UI update is posted.
                            // initViews later compares the fields against these values to decide
                            // whether to log out.
                            savedUsername = username;
                            savedPassword = password;
                            Activity activity = (Activity) getContext();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the UI thread, so the fields and spinners are filled
                                    // there rather than from the worker.
                                    usernameInput.setText(username);
                                    passwordInput.setText(password);

                                    List<String> timeoutStrList = new ArrayList<String>();
                                    if (timeoutAdapter == null) {
                                        timeoutStrList.add("1 Min");
                                        timeoutStrList.add("5 Min");
                                        timeoutStrList.add("10 Min");
                                        timeoutStrList.add("15 Min");
                                        // The list is filled only when the adapter is built, and
                                        // the bounds check below uses that same list.
                                        timeoutAdapter = new SpinnerTextAdapter(timeoutStrList, textSize, getContext());
                                        timeoutSpinner.setAdapter(timeoutAdapter);
                                    }
                                    try {
                                        // Minutes are divided by 5 to pick the position: 5 gives
                                        // 1, 10 gives 2, 15 gives 3, and 1 gives 0 by integer
                                        // division. A value off the list, such as 30, gives 6 and
                                        // falls back to 0. A value that does not parse throws, and
                                        // the spinner stays where it was.
                                        int timeoutInt = Integer.valueOf(timeout);
                                        int timeoutIndex = timeoutInt / 5;
                                        if (timeoutIndex < 0 || timeoutIndex >= timeoutStrList.size())
                                            timeoutIndex = 0;
                                        timeoutSpinner.setSelection(timeoutIndex, true);
                                    } catch (Exception exc) {
                                        exc.printStackTrace();
                                    }

                                    List<String> powerStrList = new ArrayList<String>();
                                    if (powerSaveAdapter == null) {
                                        powerStrList.add("OFF");
                                        powerStrList.add("10 Min");
                                        powerStrList.add("20 Min");
                                        powerStrList.add("30 Min");
                                        powerStrList.add("40 Min");
                                        powerSaveAdapter = new SpinnerTextAdapter(powerStrList, textSize, getContext());
                                        powerSaveSpinner.setAdapter(powerSaveAdapter);
                                    }
                                    try {
                                        // Minutes are divided by 10. So 0 selects off, 20 selects
                                        // position 2, a value such as 25 rounds down to 2, and 50
                                        // or more falls back to position 0, which is off.
                                        int powerInt = Integer.valueOf(save);
                                        int powerIndex = powerInt / 10;
                                        if (powerIndex < 0 || powerIndex >= powerStrList.size()) powerIndex = 0;
                                        powerSaveSpinner.setSelection(powerIndex, true);
                                    } catch (Exception exc) {
                                        exc.printStackTrace();
                                    }
                                }
                            });
                        }
                        // When the data is missing, a login page means the session was lost. Any
                        // other body is reported through the fail-get-data broadcast. This path
                        // also stops the loader.
                        if (!hasData) {
                            Activity activity = (Activity) getContext();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogHelper.stopLoader();
                                }
                            });
                            if (UiUtils.isLoginPage(response)) {
                                Intent broadCastLost = new Intent();
                                broadCastLost.setAction("com.sydalia.webserver.auth.lost");
                                getContext().sendBroadcast(broadCastLost);
                            } else {
                                Intent broadCastFailGetData = new Intent();
                                broadCastFailGetData.setAction("com.sydalia.fail.get.data");
                                getContext().sendBroadcast(broadCastFailGetData);
                            }
                        } else {
                            // The loader stays up for another half second after the field update
                            // has been posted, then a second post takes it down.
                            Thread.sleep(500);
                            Activity activity = (Activity) getContext();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogHelper.stopLoader();
                                }
                            });
                        }
                    } else {
                        HttpUtil.showGetDataFailure(getContext());
                    }
                } catch (Exception ex) {
                    // Any exception from the request or the parsing stops the loader, shows a
                    // toast and sends the fail-get-data broadcast, all from the UI thread.
                    ex.printStackTrace();
                    Activity activity = (Activity) getContext();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.stopLoader();
                            Toast toast = Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT);
                            toast.show();
                            Intent broadCastFailGetData = new Intent();
                            broadCastFailGetData.setAction("com.sydalia.fail.get.data");
                            getContext().sendBroadcast(broadCastFailGetData);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Reloading does nothing; the form is read from the device only once, in the constructor.
     */
    @Override
    public void refresh() {
    }

    /**
     * Checks both fields, then saves all four settings to the device. The checks run on the UI
     * thread before any loader appears, and the post runs on a worker.
     */
    public void initViews() {
        final String username =  usernameInput.getText().toString();
        final String password =  passwordInput.getText().toString();

        // Length counts UTF-8 bytes, not characters. "abcd" is 4 bytes and is rejected, while two
        // CJK characters make 6 bytes and pass. The username is checked first, so only one message
        // shows at a time.
        if (UiUtils.getUtf8ByteLength(username) < 5) {
            Toast toast = Toast.makeText(getContext(), DeviceConfig.getString2(getContext(), R.string.adminsetting_loginusername_errorshort), Toast.LENGTH_SHORT);
            toast.show();
            return ;
        } else if (UiUtils.getUtf8ByteLength(password) < 5) {
            Toast toast = Toast.makeText(getContext(), DeviceConfig.getString2(getContext(), R.string.adminsetting_loginpassword_errorshort), Toast.LENGTH_SHORT);
            toast.show();
            return ;
        }

        getContext().getString(R.string.please_wait);
        // The loader started here is stopped by the worker, by logout or by the data-failure
        // helper, depending on the outcome.
        DialogHelper.startLoaderCancelled(getContext());

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                try {
                    String serverUrl = MainActivity.getServerUrl();
                    HttpPost httpRequest = UiUtils.createHttpPost(serverUrl + "/wxml/set_sys.xml");
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // The credential field names depend on the device mode. In neither mode, the
                    // post carries only the timeout and save values.
                    if (UiUtils.isLteMode()) {
                        //LTE Port
                        params.add(new BasicNameValuePair("username", usernameInput.getText().toString()));
                        params.add(new BasicNameValuePair("password", passwordInput.getText().toString()));
                    } else if(UiUtils.isProd6600Mode()) {
                        //6600 port
                        params.add(new BasicNameValuePair("user", usernameInput.getText().toString()));
                        params.add(new BasicNameValuePair("pwd", passwordInput.getText().toString()));
                    }
                    // The position times 5 gives minutes, and position 0 is sent as 1. So position
                    // 0 sends 1, position 2 sends 10 and position 3 sends 15, matching the load
                    // mapping.
                    int timeoutIndex = timeoutSpinner.getSelectedItemPosition();
                    int timeout = timeoutIndex * 5;
                    if (timeout == 0) {
                        timeout = 1;
                    }
                    params.add(new BasicNameValuePair("timeout", String.valueOf(timeout)));

                    // The position times 10 gives the power-save minutes, so off sends 0 and
                    // position 3 sends 30.
                    int saveIndex = powerSaveSpinner.getSelectedItemPosition() * 10;
                    params.add(new BasicNameValuePair("save", String.valueOf(saveIndex)));
                    HttpEntity httpentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                    httpRequest.setEntity(httpentity);

                    HttpClient httpClient = UiUtils.createHttpClient();
                    HttpResponse httpResponse = httpClient.execute(httpRequest);
                    // A non-200 status leaves result false and falls through to the failure toast
                    // below.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        String response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                        // A login page here means the session was lost. The auth-lost toast and
                        // loader stop go to the UI thread, and the broadcast is sent from this
                        // worker.
                        if (UiUtils.isLoginPage(response)) {
                            Activity activity = (Activity) getContext();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast toast = Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT);
                                    toast.show();
                                    DialogHelper.stopLoader();
                                }
                            });
                            Intent broadCastLost = new Intent();
                            broadCastLost.setAction("com.sydalia.webserver.auth.lost");
                            getContext().sendBroadcast(broadCastLost);
                            return;
                        }
                        // Success needs both markers in the reply. The pwd marker is matched on
                        // its opening tag and value only.
                        if (!((response.indexOf("<user>1</user>") == -1) || (response.indexOf("<pwd>1</pwd") == -1))) {
                            result = true;
                        } else {
                           // With no user tag at all, the reply is treated as a failed fetch and
                           // the thread returns without a toast of its own. A user tag holding
                           // another value leaves result false.
                           String user = UiUtils.extractXmlTagValue(response, "user");
                            if (user == null) {
                                HttpUtil.showGetDataFailure(getContext());
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception goes to the data-failure helper and ends the thread there.
                    e.printStackTrace();
                    HttpUtil.showGetDataFailure(getContext());
                    return;
                }

                // Every outcome that did not set result reaches this block, which shows the
                // failure toast and stops the loader.
                if (!result) {
                    final boolean succeeded = result;
                    Activity activity = (Activity) getContext();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (succeeded) {
                                Toast toast = Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT);
                                toast.show();
                                Activity activity = (Activity) getContext();
                                activity.finish();
                            } else {
                                Toast toast = Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT);
                                toast.show();
                            }
                            DialogHelper.stopLoader();
                        }
                    });
                    return;
                }

                // If the name or password differs from what was loaded, logout runs and ends the
                // job. Otherwise the loader stops and success is shown here. When the load failed,
                // the saved values are null, and the comparison always counts as a change.
                if (!usernameInput.getText().toString().equals(savedUsername)
                        || !passwordInput.getText().toString().equals(savedPassword)) {
                    // The loader started above is still showing; logout either stops it on its
                    // fallback path or finishes the activity.
                    logout();
                } else {
                    Activity activity  = (Activity) getContext();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.stopLoader();
                            Toast toast = Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Posts login_exit.xml on a worker thread. Only a reply of <logout>1</logout> sends the
     * fail-get-data broadcast and finishes the activity. Any other reply or an I/O error stops
     * the loader and shows the save's success message, since the settings were already taken.
     */
    public void logout() {
        // Runs on its own worker thread and starts no loader of its own, relying on the one the
        // caller put up.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = MainActivity.getServerUrl() + "wxml/login_exit.xml";

                try {
                    HttpPost httpRequest = UiUtils.createHttpPost(url);
                    HttpClient httpClient = UiUtils.createHttpClient();
                    HttpResponse httpResponse;
                    httpResponse = httpClient.execute(httpRequest);

                    // A non-200 status, a missing logout tag or a value other than 1 all fall
                    // through to the shared ending below.
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                        String exit = UiUtils.extractXmlValue(response, "<logout>", "</logout>");
                        if (exit != null) {
                            if (exit.equals("1")) {
                                // The broadcast goes out from this worker before the toast and
                                // finish are posted to the UI thread.
                                Intent broadCastFailGetData = new Intent();
                                broadCastFailGetData.setAction("com.sydalia.fail.get.data");
                                getContext().sendBroadcast(broadCastFailGetData);
                                Activity activity = (Activity) getContext();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast toast = Toast.makeText(getContext(), R.string.quickaccess_logout, Toast.LENGTH_SHORT);
                                        toast.show();
                                        Activity activity = (Activity) getContext();
                                        activity.finish();
                                    }
                                });
                                // Returning here skips the shared ending, so this path ends with
                                // the activity finishing rather than with a loader stop from this
                                // method.
                                return;
                            }
                        }
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Activity activity = (Activity) getContext();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.stopLoader();
                        Toast toast = Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                });
            }
        }).start();
    }
}
