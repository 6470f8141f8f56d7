/*
 * Builds a settings panel with two Disable/Enable radio pairs, one for SMS delivery reports and
 * one for automatic deletion, and keeps them in step with the router through the shared
 * RouterConfig.report and RouterConfig.deleteFlag values. The constructor lays out the rows, then
 * loads the current values with an HTTP GET on a background thread and checks the matching buttons
 * on the UI thread. Pressing Apply calls applySettings, which reads the checked buttons, posts
 * them as form fields and finishes the Activity on success. Both network paths show a loader first
 * and stop it on the UI thread, and both send the auth-lost broadcast when the reply is the login
 * page.
 */
package com.zennora.set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The radio buttons are fields because the load thread sets them and applySettings reads them, and
 * applySettings looks only at the two Disable buttons when it builds the request.
 */
public class SettingSMSSetting extends LinearLayout implements Reloadable {

    RadioGroup reportGroup;
    RadioButton reportEnable;
    RadioButton reportDisable;
    RadioGroup deleteGroup;
    RadioButton deleteEnable;
    RadioButton deleteDisable;
    LinearLayout container;

    /**
     * Static, so each constructed panel overwrites one value shared by every instance; it is the
     * fixed width given to each row label.
     */
    public static int labelWidth = 20;

    // ================================================================
    // Instance
    // ================================================================

    public SettingSMSSetting(Context context) {
        super(context);

        Paint paint = new Paint();
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(UiUtils.spToPx(getContext(), 15.0f));
        // The bold 15sp sample text width plus 10dp, rounded to nearest by adding 0.5 before the
        // int cast; for example 95.6px of text and 30px of padding at 3x density give 126.1, which
        // is stored as 126.
        labelWidth = (int) (paint.measureText("Auto Delete:") + UiUtils.dpToPx(getContext(), 10) + 0.5f);

        int margin = UiUtils.dpToPx(getContext(), 10);

        setOrientation(LinearLayout.VERTICAL);
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        // The container fills the panel, with a 10dp margin on every side.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(margin, margin, margin, margin);
        container.setLayoutParams(layoutParams);
        addView(container);

        // Report
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyMatchWidthWrapHeightParams(row);

        TextView label = new TextView(getContext());
        styleLabel(label);
        label.setText("Report");
        // The fixed width makes the radio groups of both rows start at the same x position.
        UiUtils.applyFixedWidthParams(label, labelWidth);

        row.addView(label);

        reportGroup = new RadioGroup(getContext());
        reportGroup.setOrientation(HORIZONTAL);

        // Disable is added first so it sits left of Enable; neither button is checked until the
        // load thread sets one.
        reportDisable = new RadioButton(getContext());
        reportDisable.setTextSize(15);
        reportDisable.setText("Disable");
        reportGroup.addView(reportDisable);

        reportEnable = new RadioButton(getContext());
        reportEnable.setTextSize(15);
        reportEnable.setText("Enable");
        reportGroup.addView(reportEnable);

        row.addView(reportGroup);

        // Top padding only, so the rows are spaced apart vertically.
        row.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
        container.addView(row);

        // Auto Delete
        row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyMatchWidthWrapHeightParams(row);

        label = new TextView(getContext());
        styleLabel(label);
        label.setText("Auto Delete");
        UiUtils.applyFixedWidthParams(label, labelWidth);
        row.addView(label);

        deleteGroup = new RadioGroup(getContext());
        deleteGroup.setOrientation(HORIZONTAL);

        deleteDisable = new RadioButton(getContext());
        deleteDisable.setTextSize(15);
        deleteDisable.setText("Disable");
        deleteGroup.addView(deleteDisable);

        deleteEnable = new RadioButton(getContext());
        deleteEnable.setTextSize(15);
        deleteEnable.setText("Enable");
        deleteGroup.addView(deleteEnable);

        row.addView(deleteGroup);
        row.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
        container.addView(row);

        // Memo
        row = new LinearLayout(getContext());
        row.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        UiUtils.applyMatchWidthWrapHeightParams(row);

        label = new TextView(getContext());
        styleLabel(label);
        SpannableString memoSpan = new SpannableString("*The oldest SMS will be deleted when SMS storage if full");
        // The italic span covers the whole text, and EXCLUSIVE_INCLUSIVE would also style any text
        // appended at its end.
        memoSpan.setSpan(new StyleSpan(Typeface.ITALIC), 0, memoSpan.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        label.setText(memoSpan);
        row.addView(label);
        row.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
        container.addView(row);

        // Apply
        row = new LinearLayout(getContext());
        UiUtils.applyMatchWidthWrapHeightParams(row);

        TextView applyButton = Theme.createButton(getContext());
        applyButton.setText("Apply");
        UiUtils.applyWrapParams(applyButton);
        // Right gravity puts the single Apply button at the right edge of its row.
        row.setGravity(Gravity.RIGHT);
        row.addView(applyButton);
        container.addView(row);

        applyButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                applySettings();
            }
        });
        
        // Get initalize data
        DialogHelper.stopLoader();
        getContext().getString(R.string.please_wait);
        DialogHelper.startLoaderCancelled(getContext());
        // The GET runs off the UI thread, and every widget change it makes is posted back through
        // runOnUiThread, which needs the Context to be an Activity.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Set only when the body holds both tags; it decides between the login-page check
                // and stopping the loader.
                boolean isSucceed = false;
                try {
                    HttpGet get = UiUtils.createHttpGet(MainActivity.getServerUrl() + "mark_set_sms.w.xml");
                    HttpClient client = UiUtils.createHttpClient();
                    HttpResponse response = client.execute(get);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String body = EntityUtils.toString(response.getEntity());
                        // Both tags must be present before either value is read; each value comes
                        // from UiUtils.extractXmlValue given its opening and closing tag.
                        if (body.indexOf("<report>") != -1 && body.indexOf("<del>") != -1) {
                            isSucceed = true;
                            // RouterConfig is static shared state, which applySettings also
                            // updates after a confirmed change.
                            RouterConfig.report = UiUtils.extractXmlValue(body, "<report>", "</report>");
                            RouterConfig.deleteFlag = UiUtils.extractXmlValue(body, "<del>", "</del>");
                            ((Activity) getContext()).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (RouterConfig.report != null) {
                                        // A value of "0" checks Disable and any other value, such
                                        // as "1", checks Enable; a null value leaves both buttons
                                        // unchecked. The same rule applies to the delete flag
                                        // below.
                                        if (RouterConfig.report.equals("0")) {
                                            reportDisable.setChecked(true);
                                        } else {
                                            reportEnable.setChecked(true);
                                        }
                                    }
                                    if (RouterConfig.deleteFlag != null) {
                                        if (RouterConfig.deleteFlag.equals("0")) {
                                            deleteDisable.setChecked(true);
                                        } else {
                                            deleteEnable.setChecked(true);
                                        }
                                    }
                                }
                            });
                        }
                        // Only a body without the tags that is also the login page sends the
                        // auth-lost broadcast; in every other 200 case, tags found or not, the
                        // loader is stopped after a 500 ms pause.
                        if (!isSucceed && UiUtils.isLoginPage(body)) {
                            Intent intent = new Intent();
                            intent.setAction("com.sydalia.webserver.auth.lost");
                            getContext().sendBroadcast(intent);
                        } else {
                            Thread.sleep(500);
                            ((Activity) getContext()).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    DialogHelper.stopLoader();
                                }
                            });
                        }
                    } else {
                        // Any status other than 200 goes to the catch block, which stops the
                        // loader and shows the failure toast.
                        throw new Exception("HTTP status " + response.getStatusLine().getStatusCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ((Activity) getContext()).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DialogHelper.stopLoader();
                            // The outer instance's Context is named explicitly because this code
                            // sits inside nested anonymous Runnables.
                            Toast.makeText(SettingSMSSetting.this.getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Nothing is reloaded here; the values are fetched once, in the constructor.
     */
    @Override
    public final void refresh() {

    }

    /**
     * Used for all three labels: black 15sp text aligned left.
     */
    private static void styleLabel(TextView label) {
        label.setTextColor(Color.BLACK);
        label.setTextSize(15);
        label.setGravity(Gravity.LEFT);
    }

    /**
     * Sends the current choices on a background thread and reports the outcome with a toast; on
     * success it finishes the hosting Activity, which closes the screen.
     */
    public final void applySettings() {
        getContext().getString(R.string.please_wait);
        DialogHelper.startLoaderCancelled(getContext());
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean isSucceed = false;
                try {
                    HttpPost post = UiUtils.createHttpPost(MainActivity.getServerUrl() + "/wxml/set_sms.xml");
                    HttpClient client = UiUtils.createHttpClient();
                    List<NameValuePair> nvps = new ArrayList<NameValuePair>();

                    // Sends "0" only when Disable is checked, so Enable checked, or neither button
                    // checked, sends "1".
                    String report = "0";
                    if (!reportDisable.isChecked()) {
                        report = "1";
                    }
                    nvps.add(new BasicNameValuePair("report", report));

                    String deleteFlag = "0";
                    if (!deleteDisable.isChecked()) {
                        deleteFlag = "1";
                    }
                    nvps.add(new BasicNameValuePair("del", deleteFlag));
                    // The fields are form-encoded in UTF-8, for example report=1&del=0.
                    HttpEntity nvpEntity = new UrlEncodedFormEntity(nvps, "UTF-8");

                    post.setEntity(nvpEntity);
                    HttpResponse response = client.execute(post);

                    if (response.getStatusLine().getStatusCode() == 200) {
                        String body = EntityUtils.toString(response.getEntity(), "UTF-8");
                        // A login page in the reply: the toast and loader stop are posted to the
                        // UI thread, the auth-lost broadcast is sent and the method returns before
                        // the success or failure toast.
                        if (UiUtils.isLoginPage(body)) {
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
                        // Each RouterConfig value is updated only when the reply echoes that field
                        // as 1, while any other 200 reply that is not the login page still counts
                        // as a success.
                        if (body.indexOf("<report>1</report>") != -1) {
                            RouterConfig.report = report;
                        }
                        if (body.indexOf("<del>1</del>") != -1) {
                            RouterConfig.deleteFlag = deleteFlag;
                        }
                        isSucceed = true;
                    }
                } catch (Exception e) {
                    // Exceptions, and statuses other than 200, leave isSucceed false and lead to
                    // the failure toast.
                    e.printStackTrace();
                }

                // Copied to a final local so the anonymous Runnable can read it.
                final boolean finalIsSucceed = isSucceed;
                ((Activity) getContext()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (finalIsSucceed) {
                            Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
                            ((Activity)getContext()).finish();
                        } else {
                            Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
                        }
                        // The loader is stopped after the toast in both outcomes.
                        DialogHelper.stopLoader();
                    }
                });
            }
        }).start();
    }
}
