/*
 * Drives a firmware update on a server reached through MainActivity.getServerUrl(). A
 * java.util.Timer polls fota_state.xml every second and turns the reported state into button
 * layouts, toasts and dialogs: 0 resets the page, 1 reports check results, 2 download progress, 3
 * install progress or error, 4 a pending reboot. User actions (check, cancel, download, and dialog
 * buttons for cancel, pause, resume, cancel install and reboot) each start a worker thread that
 * calls sendOperation, which posts one keyword to fota_op.xml and applies the tags in the reply.
 * The poll tick, worker threads and UI thread share flags such as pendingAction, notePending,
 * requestIdle, downloadStarted and installStarted, and view changes are posted through
 * runOnUiThread2. refresh stops the timer and releases the wake lock that the progress dialogs
 * acquire.
 */
package com.pages.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pages.other.utils.BaseDialog;
import com.pages.other.utils.DialogListener;
import com.pages.other.utils.FirmwareUpdateDialog;
import com.pages.other.utils.MessageDialog;
import com.pages.other.utils.ViewFactory;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import n2018.util.ScreenInfo;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Reloadable so the host can call refresh to stop polling; context, addCenteredView,
 * scrollContent and bottomContainer used below are inherited rather than declared here.
 */
public class PageUpdate extends WdgLinearLayout implements Reloadable {
    /**
     * Phase seen on the previous poll, used only to detect the download-to-install and
     * install-to-reboot handovers. The state branches set it to 1 or 2; 3 and 4 are set only
     * inside the handover blocks, so the install-to-reboot handover can fire only after a
     * download-to-install one was seen by this page.
     */
    private int lastState = 0;
    /**
     * Created by acquireWakeLock when a progress dialog first opens, and released only in refresh.
     */
    private PowerManager.WakeLock wakeLock;
    int basePadding;
    int statusCode;

    int padding;
    int extraPadding;
    /**
     * Operation the page waits on: 1 check, 2 download, 3 install, 4 reboot, 0 none. It selects
     * which result tags each poll requests, and a poll reporting state 0 while it is nonzero
     * resets the page.
     */
    int pendingAction;
    /**
     * Last dl_result value (1 or 4) applied to the dialog buttons, so the pause or continue button
     * is switched only when the value changes instead of on every tick.
     */
    private int downloadState = 0;

    /**
     * True until the first poll whose reply parses with a state from 0 to 4; while true, a poll
     * that finds a download, install or reboot already under way opens its dialog directly and
     * sets needsRefresh.
     */
    boolean autoJump;
    /**
     * Until a curr_ver reply has been shown, every poll tick also sends a curr request.
     */
    boolean currentVersionShown = false;
    /**
     * Set when autoJump entered a running phase; a later poll reporting state 0 then finishes the
     * host activity.
     */
    boolean needsRefresh = false;
    /**
     * Allows one note request per cycle; cleared when a note request is sent, set again by the
     * check button and by the return to state 0.
     */
    boolean notePending = true;
    /**
     * True while a download or install progress dialog is up (both set it), so ticks do not
     * rebuild the dialog each second.
     */
    boolean downloadStarted = false;
    /**
     * True while the install error dialog is the one showing; with downloadStarted it decides when
     * state 3 must swap between the install and error dialogs.
     */
    boolean installStarted = false;
    /**
     * Guard against overlapping requests: dialog buttons and the download button return early when
     * it is false and clear it before starting their thread, and sendOperation reopens it.
     */
    boolean requestIdle = true;
    /**
     * Keeps the state-4 paths from opening the reboot dialog again on later ticks.
     */
    boolean rebootShown = false;

    /**
     * release_version from the first parsed note, kept for the reboot message; later notes do not
     * replace it.
     */
    private String newVersion = null;

    /**
     * Value of the batt tag from fetchBatteryStatus, passed to the install error dialog's status
     * icon.
     */
    private int batteryLevel;

    /**
     * Value of the batt_p tag from fetchBatteryStatus, passed alongside batteryLevel.
     */
    private int batteryPercent;

    /**
     * Latest note's three lines (new version, size, date), allocated when the first note arrives.
     */
    String[] infoLines = null;

    TextView versionLabel;
    TextView infoText;
    TextView noteText;
    Button checkButton;
    Button cancelButton;
    Button downloadButton;

    /**
     * The one download, install or error dialog, null when none is open. The show methods replace
     * or reuse it; state 0, state 4, the reboot handover and a cancel_dl reply dismiss it and set
     * it back to null.
     */
    private FirmwareUpdateDialog progressDialog = null;
    private MessageDialog rebootDialog;
    private Timer pollTimer;
    private TimerTask pollTask;

    /**
     * Builds the layout, wires the three buttons and starts polling at once, so the first state
     * request goes out while the page is still being constructed.
     */
    public PageUpdate(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        final ScreenInfo sc = ScreenInfo.get(context);

        // Starting flags: nothing pending and autoJump on, so the first poll can open a dialog for
        // an operation already in progress.
        statusCode = 0;
        pendingAction = 0;
        currentVersionShown = false;
        autoJump = true;
        notePending = true;
        needsRefresh = false;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // Version label and info text sit in a centred block; the note text goes into
        // scrollContent with ScreenInfo margins.
        addCenteredView(content);

        versionLabel = ViewFactory.createStyledText(context, "", 0);
        content.addView(versionLabel, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        infoText = ViewFactory.createStyledText(context, "", 1);
        content.addView(infoText, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        noteText = ViewFactory.createStyledText(context, "", 2);
        LayoutParams noteParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        noteParams.topMargin = sc.margin;
        noteParams.leftMargin = sc.horizontalMargin;
        noteParams.rightMargin = sc.horizontalMargin;
        scrollContent.addView(noteText, noteParams);

        // All three buttons go into bottomContainer; initViews later leaves only the check button
        // visible.
        checkButton = ViewFactory.addButton(bottomContainer, context.getString(R.string.fota_checkversion));
        cancelButton = ViewFactory.addButton(bottomContainer, context.getString(R.string.fota_cancel));
        downloadButton = ViewFactory.addButton(bottomContainer, sc.buttonHeight, context.getString(R.string.fota_download));

        checkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-arms notePending so this check can fetch its note, and pendingAction 1 makes
                // the following polls ask for check_result.
                notePending = true;
                pendingAction = 1;
                Context loaderContext = context;
                context.getString(R.string.fota_checkversion_wait);
                // The loader stays up until a note reply arrives, the no-update toast shows, or a
                // state-0 poll resets the page.
                DialogHelper.startLoader(loaderContext);
                // sendOperation blocks on network I/O, so it runs on its own thread.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        sendOperation("check");
                    }
                });
                t.start();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends uncheck; pendingAction and requestIdle are left as they are.
                Context loaderContext = context;
                context.getString(R.string.fota_cancel_wait);
                DialogHelper.startLoader(loaderContext);
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        Log.d("ADDC", "\u70b9\u51fb\u53d6\u6d88\u6309\u94ae\u3002\u3002\u3002\u3002");
                        sendOperation("uncheck");
                    }
                });
                t.start();
            }
        });

        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set on the UI thread before the request, so the next poll already asks for
                // dl_result and dl_progress.
                pendingAction = 2;
                Context loaderContext = context;
                context.getString(R.string.fota_cancel_wait);
                DialogHelper.startLoader(loaderContext);
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        // The requestIdle check runs on the worker thread; if another request is
                        // in flight the thread ends without sending.
                        if (!requestIdle) return;
                        requestIdle = false;
                        downloadStarted = false;
                        sendOperation("download");
                    }
                });
                t.start();
            }
        });

        // Starts with only the check button visible and the default note text.
        initViews();

        pollTimer = new Timer();
        pollTask = new TimerTask() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                // The base URL gets wxml/fota_state.xml appended directly if it already ends in a
                // slash, otherwise a slash is inserted first.
                String url = MainActivity.getServerUrl() + "wxml/fota_state.xml";
                if (!MainActivity.getServerUrl().endsWith("/")) {
                    url = MainActivity.getServerUrl() + "/wxml/fota_state.xml";
                }
                // Every poll sends get=1. Pending check adds check_result, download adds dl_result
                // and dl_progress, install adds install_result and install_progress; with 0 or 4
                // only get=1 goes out.
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("get", "1"));
                if (pendingAction == 1) {
                    nameValuePairs.add(new BasicNameValuePair("check_result", "1"));
                } else if (pendingAction == 2) {
                    nameValuePairs.add(new BasicNameValuePair("dl_result", "1"));
                    nameValuePairs.add(new BasicNameValuePair("dl_progress", "1"));
                } else if (pendingAction == 3) {
                    nameValuePairs.add(new BasicNameValuePair("install_result", "1"));
                    nameValuePairs.add(new BasicNameValuePair("install_progress", "1"));
                }

                try {
                    HttpPost httpPost = UiUtils.createHttpPost(url);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    // A Timer runs its tasks on one thread, so a slow reply delays the next tick
                    // instead of overlapping it.
                    HttpResponse response = UiUtils.createHttpClientWithTimeout(8000).execute(httpPost);
                    // Any other status skips the tick without touching the page.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String result = EntityUtils.toString(response.getEntity());
                        logState("\n");
                        logState("result----" + result);
                        // Each value is compared with -1 below, which marks a tag with no report;
                        // a value Integer.valueOf cannot parse throws, and the catch at the end
                        // drops the rest of the tick.
                        String jssValue = UiUtils.extractXmlValue(result, "<state>", "</state>");
                        String tValue = UiUtils.extractXmlValue(result, "<check_result>", "</check_result>");
                        String jprValue = UiUtils.extractXmlValue(result, "<dl_progress>", "</dl_progress>");
                        String kstValue = UiUtils.extractXmlValue(result, "<dl_result>", "</dl_result>");
                        String jssResult1 = UiUtils.extractXmlValue(result, "<install_progress>", "</install_progress>");
                        String jssResult2 = UiUtils.extractXmlValue(result, "<install_result>", "</install_result>");
                        final int intJssValue = Integer.valueOf(jssValue);
                        final int intTValue = Integer.valueOf(tValue);
                        final int intKstValue = Integer.valueOf(kstValue);
                        final String jprValueFinal = jprValue;
                        final int intJssResult2 = Integer.valueOf(jssResult2);
                        final String jssResult1Final = jssResult1;

                        // Runs inline on the timer thread, adding a second blocking request to
                        // this tick.
                        if (!currentVersionShown) {
                            sendOperation("curr");
                        }

                        if (intJssValue == 0) {
                            runOnUiThread2(new Runnable() {
                                @SuppressWarnings("deprecation")
                                @Override
                                public void run() {
                                    // A nonzero pendingAction here means an operation has ended or
                                    // been cancelled, so the page returns to its first layout,
                                    // stops the loader, closes any progress dialog and clears the
                                    // dialog flags.
                                    if (pendingAction != 0) {
                                        pendingAction = 0;
                                        notePending = true;
                                        requestIdle = true;
                                        initViews();
                                        DialogHelper.stopLoader();

                                        if (progressDialog != null) {
                                            progressDialog.dismissDialog();
                                            progressDialog = null;
                                        }

                                        downloadStarted = false;
                                        installStarted = false;
                                    }

                                    // Closes the host activity once an operation the page
                                    // auto-jumped into ends; context must be a CommonActivity for
                                    // this cast.
                                    if (needsRefresh) {
                                        needsRefresh = false;
                                        ((CommonActivity) context).finishWithAnimation();
                                    }
                                }
                            });
                        } else if (intJssValue == 1) {
                            // check_result is -1 when it was not requested or not reported;
                            // setting pendingAction 1 makes the next poll request it, which covers
                            // a check started before this page opened.
                            if (intTValue == -1) {
                                pendingAction = 1;
                            }

                            // Result 1 means no update and only stops the loader with a toast;
                            // result 2 means an update exists, and its note is requested once.
                            if (intTValue == 1) {
                                runOnUiThread2(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogHelper.stopLoader();
                                        Toast.makeText(context, context.getString(R.string.fota_noupdate), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else if (intTValue == 2) {
                                if (notePending) {
                                    notePending = false;
                                    sendOperation("note");
                                }

                            }
                            lastState = 1;
                        } else if (intJssValue == 2) {
                            // State 2: a download is in progress, so polls switch to asking for
                            // download results.
                            if (pendingAction != 2) {
                                pendingAction = 2;
                            }

                            // On the first parsed poll an ongoing download opens its dialog
                            // straight away, and needsRefresh closes the activity when it ends.
                            if (autoJump) {
                                needsRefresh = true;

                                if (notePending) {
                                    notePending = false;
                                    sendOperation("note");
                                }

                                runOnUiThread2(new Runnable() {
                                    @Override
                                    public void run() {
                                        showDownloadDialog();
                                        downloadStarted = true;
                                    }
                                });
                            }

                            // Posted after the auto-jump runnable, so on that first tick
                            // downloadStarted is already true when this runs and the dialog is not
                            // rebuilt.
                            runOnUiThread2(new Runnable() {
                                @Override
                                public void run() {
                                    if (!downloadStarted) {
                                        showDownloadDialog();
                                        downloadStarted = true;
                                    }
                                    // Guards the button and progress calls below against a dialog
                                    // that was dismissed between ticks.
                                    if (progressDialog == null) return;

                                    // dl_result 1 shows the pause button and 4 the continue
                                    // button, each reopening requestIdle. Example: replies 1, 1, 4
                                    // switch the buttons twice, not three times, because
                                    // downloadState holds the last applied value.
                                    if (intKstValue == 1) {
                                        if (downloadState != 1) {
                                            progressDialog.showPauseButton();
                                            downloadState = 1;
                                            requestIdle = true;
                                        }
                                    } else if (intKstValue == 4) {
                                        if (downloadState != 4) {
                                            progressDialog.showContinueButton();
                                            downloadState = 4;
                                            requestIdle = true;
                                        }
                                    }

                                    // The progress string from the reply is passed through
                                    // unchanged, unless it is -1.
                                    if (!jprValueFinal.equals("-1")) {
                                        progressDialog.updateDownloadProgress(jprValueFinal);
                                    }
                                }
                            });

                            lastState = 2;
                        } else if (intJssValue == 3) {
                            // State 3: installing, so polls ask for install results and progress.
                            if (pendingAction != 3) {
                                pendingAction = 3;
                            }

                            if (autoJump) {
                                needsRefresh = true;

                                if (notePending) {
                                    notePending = false;
                                    sendOperation("note");
                                }

                                runOnUiThread2(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("ADDC", "intInstallProgressResult = " + intJssResult2);
                                        // An install_result of 5 opens the error dialog and sets
                                        // both flags; any other value except -1 opens the install
                                        // dialog.
                                        if (intJssResult2 != -1) {
                                            if (intJssResult2 == 5) {
                                                // install error
                                                Log.d("ADDC", "isAutoJump --> start install error");
                                                showInstallErrorDialog();
                                                installStarted = true;
                                                downloadStarted = true;
                                            } else {
                                                Log.d("ADDC", "isAutoJump --> start install");
                                                showInstallDialog();
                                                downloadStarted = true;
                                            }
                                        }
                                    }
                                });
                            }
                            // Battery values are fetched on the timer thread before the runnable
                            // below is posted, so it reads the updated fields.
                            if (intJssResult2 == 5) {
                                fetchBatteryStatus();
                            }
                            runOnUiThread2(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("ADDC", "---show install dialog:" + intJssResult2);

                                    // install_result -1 means nothing is reported yet, so no
                                    // dialog changes.
                                    if (intJssResult2 != -1) {
                                        if (intJssResult2 == 5) {
                                            // install error
                                            if (downloadStarted) {
                                                showInstallErrorDialog();
                                                downloadStarted = false;
                                                installStarted = true;
                                            }

                                            if (!installStarted) {
                                                showInstallErrorDialog();
                                                installStarted = true;
                                            }

                                            progressDialog.updateStatusIcon(batteryLevel, batteryPercent);
                                        } else {
                                            // installStarted means the error dialog is showing, so
                                            // a non-error result replaces it with the install
                                            // dialog.
                                            if (installStarted) {
                                                showInstallDialog();
                                                downloadStarted = true;
                                                installStarted = false;
                                            }

                                            if (!downloadStarted) {
                                                showInstallDialog();
                                                downloadStarted = true;
                                            }

                                            // install_result 2 forces the bar to 100; otherwise
                                            // install_progress is used when reported.
                                            if (intJssResult2 == 2) {
                                                progressDialog.updateInstallProgress("100");
                                            } else if (!jssResult1Final.equals("-1")) {
                                                progressDialog.updateInstallProgress(jssResult1Final);
                                            }
                                        }
                                    }
                                }
                            });
                        } else {
                            // States outside 0 to 4 end the tick here, skipping the handover
                            // checks and leaving autoJump set.
                            if (intJssValue != 4) {
                                return;
                            }
                            // State 4: install finished and a reboot is pending.
                            if (pendingAction != 4) {
                                pendingAction = 4;
                            }

                            if (autoJump) {
                                needsRefresh = true;

                                if (notePending) {
                                    notePending = false;
                                    sendOperation("note");
                                }

                                runOnUiThread2(new Runnable() {
                                    @Override
                                    public void run() {
                                        showRebootDialog();
                                        rebootShown = true;
                                    }
                                });
                            }

                            runOnUiThread2(new Runnable() {
                                @Override
                                public void run() {
                                    // Closes a download or install dialog still on screen, then
                                    // shows the reboot dialog once.
                                    if (downloadStarted) {
                                        if (progressDialog != null) {
                                            progressDialog.dismissDialog();
                                            progressDialog = null;
                                            downloadStarted = false;
                                        }
                                    }

                                    if (!rebootShown) {
                                        showRebootDialog();
                                        rebootShown = true;
                                    }
                                }
                            });
                        }
                        // switch from download to install
                        if (lastState == 2 && intJssValue == 3) {
                            // Runs once per handover because lastState becomes 3; the flags are
                            // set here on the timer thread right after the dialog is posted.
                            Log.d("ADDC", "change download to install===" + intJssResult2);
                            lastState = 3;
                            // Result 5 posts the error dialog; -1 shows nothing yet but clears
                            // downloadStarted, so a later state-3 tick with a result opens the
                            // install dialog; any other value posts the install dialog.
                            if (intJssResult2 == 5) {
                                runOnUiThread2(new Runnable() {
                                    @Override
                                    public void run() {
                                        showInstallErrorDialog();
                                    }
                                });
                                downloadStarted = false;
                                installStarted = true;
                            } else if (intJssResult2 == -1) {
                                downloadStarted = false;
                            } else {
                                runOnUiThread2(new Runnable() {
                                    @Override
                                    public void run() {
                                        showInstallDialog();
                                    }
                                });

                                downloadStarted = true;
                                installStarted = false;
                            }
                        }

                        // switch from install to reboot
                        if (lastState == 3 && intJssValue == 4) {
                            // Closes the install dialog and shows the reboot dialog, marking it
                            // shown so the state-4 branch does not repeat it.
                            lastState = 4;
                            if (progressDialog != null) {
                                progressDialog.dismissDialog();
                                progressDialog = null;
                            }

                            showRebootDialog();

                            rebootShown = true;
                        }

                        // Cleared after the first tick that parsed a state from 0 to 4, so
                        // auto-jumping applies only to what was running when the page opened.
                        if (autoJump) {
                            autoJump = false;
                        }
                    }
                } catch (Exception e) {
                    // Catching here keeps an exception from ending the Timer's thread, which would
                    // stop all later ticks.
                    e.printStackTrace();
                }
            }
        };
        // First run at once, then 1000 ms after each run starts, with fixed-delay timing.
        pollTimer.schedule(pollTask, 0L, 1000L);
    }

    /**
     * Resets to the idle layout: only the check button shown, the info text hidden, the default
     * note text restored.
     */
    private void initViews() {
        showViews(checkButton);
        hideViews(infoText, cancelButton, downloadButton);
        noteText.setText(context.getString(R.string.update_str));
    }

    /**
     * Posts "<keyword>=1" to fota_op.xml and applies whatever result tags come back. It must be
     * called off the UI thread. It always sets requestIdle back to true at the end, and a failure
     * sends the "com.sydalia.fail.get.data" broadcast.
     */
    public final void sendOperation(String keyword) {
        // Same slash handling as the poll URL, targeting fota_op.xml.
        String url = MainActivity.getServerUrl() + "wxml/fota_op.xml";
        if (!MainActivity.getServerUrl().endsWith("/")) {
            url = MainActivity.getServerUrl() + "/wxml/fota_op.xml";
        }
        logDebug("url = " + url + "\nvalue = " + keyword);
        try {
            HttpPost httpPost = UiUtils.createHttpPost(url);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The keyword is the only form field, so note posts note=1 and cancel_dl posts
            // cancel_dl=1.
            nameValuePairs.add(new BasicNameValuePair(keyword, "1"));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = UiUtils.createHttpClientWithTimeout(8000).execute(httpPost);

            // A non-200 reply changes nothing on screen, though requestIdle is still reopened
            // below.
            if (response.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(response.getEntity());
                logDebug("检测操作结果result = " + result);

                final String currVersionValue = UiUtils.extractXmlValue(result, "<curr_ver>", "</curr_ver>");

                UiUtils.extractXmlValue(result, "<check>", "</check>");
                final String uncheckValue = UiUtils.extractXmlValue(result, "<uncheck>", "</uncheck>");
                final String noteJson = UiUtils.extractXmlValue(result, "<note>", "</note>");
                final String downloadStr = UiUtils.extractXmlValue(result, "<download>", "</download>");
                final String pauseDLStr = UiUtils.extractXmlValue(result, "<download_pause>", "</download_pause>");
                final String resumeDlStr = UiUtils.extractXmlValue(result, "<download_resume>", "</download_resume>");
                final String cancelDLStr = UiUtils.extractXmlValue(result, "<cancel_dl>", "</cancel_dl>");
                UiUtils.extractXmlValue(result, "<install>", "</install>");
                UiUtils.extractXmlValue(result, "<cancel_install>", "</cancel_install>");
                UiUtils.extractXmlValue(result, "<reboot>", "</reboot>");

                // All reply handling happens in one UI runnable over the captured tag strings.
                runOnUiThread2(new Runnable() {
                    @Override
                    public void run() {
                        // curr_ver carries JSON whose current_version is appended to the label;
                        // fitTextSizeToWidth starts from 18 and fits the text to basePadding +
                        // padding converted from dp.
                        if (!currVersionValue.equals("-1")) {
                            try {
                                JSONObject jsonInfo = new JSONObject(currVersionValue);
                                String versionLabelText = context.getString(R.string.fota_info_currentversion)
                                        + (String) jsonInfo.get("current_version");

                                int adjustedFontSize = com.sydalia.ui.common.DialogHelper.fitTextSizeToWidth(getContext(), 18,
                                        UiUtils.dpToPx(getContext(), (float) (basePadding + padding)), versionLabelText);

                                versionLabel.setTextSize(adjustedFontSize);
                                versionLabel.setText(versionLabelText);
                                versionLabel.setVisibility(View.VISIBLE);

                                // Stops the poll from sending curr on later ticks.
                                currentVersionShown = true;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // An uncheck reply swaps the check button for cancel and download.
                        if (!uncheckValue.equals("-1")) {
                            showViews(cancelButton, downloadButton);
                            hideViews(checkButton);
                        }

                        if (!noteJson.equals("-1")) {
                            try {
                                JSONObject jsonObject = new JSONObject(noteJson);
                                String version = (String) jsonObject.get("release_version");
                                String fileSize = (String) jsonObject.get("size");
                                String timestamp = (String) jsonObject.get("date");

                                // Only the first note sets newVersion.
                                if (newVersion == null) newVersion = version;

                                // Bytes become megabytes truncated to two decimals: 10000000 /
                                // 1048576 = 9.5367, times 100 = 953.67, cast to 953, divided by
                                // 100 gives 9.53.
                                float sizeRounded = (int) (Integer.valueOf(fileSize) / 1024.0F / 1024.0F * 100.0F) / 100.0F;

                                // Drops a .000 millisecond part and the Z, and turns the T between
                                // date and time into a space.
                                String formattedDate = timestamp.replace(".000", "").replace("Z", "").replace("T", " ");

                                String versionInfo = context.getString(R.string.fota_info_newversion) + " " + version;
                                String fileSizeInfo = context.getString(R.string.fota_info_size) + " " + sizeRounded;
                                String releaseDateInfo = context.getString(R.string.fota_info_date) + " " + formattedDate;

                                if (infoLines == null) {
                                    infoLines = new String[3];
                                }
                                infoLines[0] = versionInfo;
                                infoLines[1] = fileSizeInfo;
                                infoLines[2] = releaseDateInfo;

                                // Picks the longest of the three lines; ties go to the later line
                                // because both comparisons use <=.
                                String longestLine = versionInfo;
                                if (versionInfo.length() <= fileSizeInfo.length()) {
                                    longestLine = fileSizeInfo;
                                }
                                if (longestLine.length() <= releaseDateInfo.length()) {
                                    longestLine = releaseDateInfo;
                                }

                                com.sydalia.ui.common.DialogHelper.fitTextSizeToWidth(getContext(), 18,
                                        UiUtils.dpToPx(getContext(), (float) (basePadding + padding + extraPadding)), longestLine);

                                // longestLine is reused for the three-line text, and M follows the
                                // size value, for example 9.53M.
                                longestLine = versionInfo + "\n" + fileSizeInfo + "M\n" + releaseDateInfo;
                                // CRLF line breaks in the release notes become plain newlines.
                                String normalizedReleaseNotes = ((String) jsonObject.get("release_note")).replace("\r\n", "\n");

                                infoText.setText(longestLine);
                                noteText.setText(normalizedReleaseNotes);
                                showViews(infoText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Runs even when the JSON failed to parse, so any note reply switches
                            // the buttons and stops the loader.
                            showViews(cancelButton, downloadButton);
                            hideViews(checkButton);

                            DialogHelper.stopLoader();
                        }

                        if (!downloadStr.equals("-1")) {

                        }

                        if (!pauseDLStr.equals("-1")) {

                        }

                        if (!resumeDlStr.equals("-1")) {

                        }

                        if (!cancelDLStr.equals("-1")) {
                        }

                        // Tests the keyword sent, not the reply, so any 200 reply to a cancel_dl
                        // request closes the download dialog.
                        if (keyword.equals("cancel_dl")) {
                            if (progressDialog != null) {
                                progressDialog.dismissDialog();
                                progressDialog = null;
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction("com.sydalia.fail.get.data");
            getContext().sendBroadcast(intent);
        }
        requestIdle = true;
    }

    /**
     * GETs mark_title.w.xml on the calling thread. Values are stored only when all six opening
     * tags appear; each falls back to 0 if it does not parse, and without all six tags the
     * previous values stay. Other runtime exceptions reach the poll's catch.
     */
    private void fetchBatteryStatus() {
        String servletUrl = MainActivity.getServerUrl().endsWith("/") ? MainActivity.getServerUrl() + "mark_title.w.xml" : MainActivity.getServerUrl() + "/mark_title.w.xml";
        try {
            HttpGet httpGet = UiUtils.createHttpGet(servletUrl);
            HttpResponse response = UiUtils.createHttpClientWithTimeout(8000).execute(httpGet);
            if (response.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(response.getEntity());
                if (result.indexOf("<batt_p>") != -1 && result.indexOf("<batt>") != -1 && result.indexOf("<login>") != -1
                        && result.indexOf("<onex>") != -1 && result.indexOf("<pin>") != -1 && result.indexOf("<sd_st>") != -1) {

                    String batteryValue = UiUtils.extractXmlValue(result, "<batt>", "</batt>");
                    String batteryPercentValue = UiUtils.extractXmlValue(result, "<batt_p>", "</batt_p>");

                    batteryLevel = UiUtils.parseIntOrDefault(batteryValue, 0);
                    batteryPercent = UiUtils.parseIntOrDefault(batteryPercentValue, 0);
                }
            }
        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
        } catch (ParseException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
    }

    /**
     * VISIBLE for each view given.
     */
    private static void showViews(View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE rather than INVISIBLE, so hidden buttons and text take no layout space.
     */
    private static void hideViews(View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(View.GONE);
        }
    }

    private static void logDebug(String message) {
        Log.v("ADDC", message);
    }

    private static void logState(String message) {
        Log.v("AC", message);
    }

    /**
     * Only the first call creates and acquires the lock, and it is not reference counted, so the
     * single release in refresh frees it. SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while
     * progress is shown.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "waitLock");
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }
    }

    /**
     * The first call builds the dialog with its listener and shows it; later calls only reset
     * title, subtitle and download progress on the existing one. Positive sends cancel_dl, neutral
     * pause, negative resume.
     */
    private void showDownloadDialog() {
        if (progressDialog == null) {
            progressDialog = new FirmwareUpdateDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setButtonClickListener(new DialogListener() {
                @Override
                public void onPositiveClick(BaseDialog baseDialog) {
                    // Flag is cleared on the UI thread before the thread starts, so a second tap
                    // before sendOperation finishes is ignored.
                    if (!requestIdle) return;
                    requestIdle = false;
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendOperation("cancel_dl");
                        }
                    });
                    thread.start();
                }

                @Override
                public void onNeutralClick() {
                    if (!requestIdle) return;
                    requestIdle = false;
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendOperation("pause");
                        }
                    });
                    thread.start();
                }

                @Override
                public void onNegativeClick(BaseDialog baseDialog) {
                    if (!requestIdle) return;
                    requestIdle = false;
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendOperation("resume");
                        }
                    });
                    thread.start();
                }
            });
            // The wake lock is taken only when the dialog is first created.
            acquireWakeLock();
            progressDialog.setTitle(context.getString(R.string.title_download_package));
            progressDialog.setSubtitle(context.getString(R.string.download_str));
            progressDialog.resetDownloadProgress();
            progressDialog.show();
        } else {
            progressDialog.setTitle(context.getString(R.string.title_download_package));
            progressDialog.setSubtitle(context.getString(R.string.download_str));
            progressDialog.resetDownloadProgress();
        }
    }

    /**
     * Dismisses any current dialog and builds a new install dialog, since progressDialog is null
     * by the time of the check below; no button listener is set.
     */
    private void showInstallDialog() {
        if (progressDialog != null) {
            progressDialog.dismissDialog();
            progressDialog = null;
        }

        if (progressDialog == null) {
            progressDialog = new FirmwareUpdateDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(context.getString(R.string.fota_installpackage));
            progressDialog.setSubtitle(context.getString(R.string.install_str));
            progressDialog.showInstalling();
            acquireWakeLock();
            progressDialog.show();
        } else {
            progressDialog.setTitle(context.getString(R.string.fota_installpackage));
            progressDialog.setSubtitle(context.getString(R.string.install_str));
            progressDialog.showInstalling();
        }
    }

    /**
     * Replaces any current dialog with a new error dialog; only the positive button acts, sending
     * cancel_install, while neutral and negative do nothing.
     */
    private void showInstallErrorDialog() {
        if (progressDialog != null) {
            progressDialog.dismissDialog();
            progressDialog = null;
        }

        if (progressDialog == null) {
            progressDialog = new FirmwareUpdateDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.showInstallError();
            progressDialog.setTitle(context.getString(R.string.fota_installpackage));
            progressDialog.setSubtitle(context.getString(R.string.fota_error_install));
            progressDialog.setButtonClickListener(new DialogListener() {
                @Override
                public void onPositiveClick(BaseDialog baseDialog) {
                    // Same requestIdle guard as the download dialog buttons.
                    if (!requestIdle) return;
                    requestIdle = false;
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendOperation("cancel_install");
                        }
                    });
                    thread.start();
                }

                @Override
                public void onNeutralClick() {
                }

                @Override
                public void onNegativeClick(BaseDialog baseDialog) {
                }
            });
            acquireWakeLock();
            progressDialog.show();
        } else {
            progressDialog.showInstallError();
            progressDialog.setTitle(context.getString(R.string.fota_installpackage));
            progressDialog.setSubtitle(context.getString(R.string.fota_error_install));
            progressDialog.setButtonClickListener(new DialogListener() {
                @Override
                public void onPositiveClick(BaseDialog baseDialog) {
                    if (!requestIdle) return;
                    requestIdle = false;
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendOperation("cancel_install");
                        }
                    });
                    thread.start();
                }

                @Override
                public void onNeutralClick() {
                }

                @Override
                public void onNegativeClick(BaseDialog baseDialog) {
                }
            });
        }
    }

    /**
     * Builds a new MessageDialog on each call; only the negative button acts, starting a loader
     * and sending reboot from a worker thread. The message embeds newVersion, which concatenation
     * renders as null if no note was parsed yet.
     */
    private void showRebootDialog() {
        rebootDialog = new MessageDialog(context);
        rebootDialog.setCancelable(false);
        rebootDialog.setConfirmText(context.getString(R.string.fota_dialog_titlereboot));
        rebootDialog.setTitle(context.getResources().getString(R.string.fota_dialog_rebootmsg) + newVersion + "\n"
                + context.getResources().getString(R.string.fota_dialog_rebootmsgtail));

        rebootDialog.setButtonClickListener(new DialogListener() {
            @Override
            public void onPositiveClick(BaseDialog baseDialog) {
            }

            @Override
            public void onNeutralClick() {
            }

            @Override
            public void onNegativeClick(BaseDialog baseDialog) {
                // Ignores taps while a request is in flight.
                if (!requestIdle) return;
                requestIdle = false;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Context loaderContext = context;
                        context.getString(R.string.please_wait);
                        DialogHelper.startLoader(loaderContext);
                        sendOperation("reboot");
                    }
                });
                thread.start();
            }
        });
        rebootDialog.showDialog();
    }

    @Override
    public final void refresh() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
        pollTask.cancel();
        pollTimer.cancel();
        pollTask = null;
        pollTimer = null;
    }

    /**
     * Every view and dialog change from the timer thread or a worker thread has to go through
     * here. context must be an Activity.
     */
    private void runOnUiThread2(Runnable action) {
        ((Activity) context).runOnUiThread(action);
    }
}
