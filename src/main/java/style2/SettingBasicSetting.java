/*
 * Builds a scrolling form for a router's basic Wi-Fi settings: SSID, open or secure mode, Wi-Fi
 * key and login password. The constructor lays out the rows and then loads the current values on a
 * worker thread. It fetches an XML page chosen by UiUtils.serverMode, parses it into the static
 * RouterConfig fields and copies them into the inputs on the UI thread. The Apply button runs
 * confirmAndApply, which checks lengths and asks for confirmation before saveSettings posts the
 * form. saveSettings updates RouterConfig only for the fields the reply marks as accepted. The
 * spinner's listener shows or hides the key rows, and confirmAndApply reads that visibility to
 * decide whether to check the key.
 */
package style2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.session.HttpUtil;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.theme.Theme;
import com.zennora.set.RouterConfig;
import com.zennora.set.SpinnerTextAdapter;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * refresh is empty, so reloading does nothing; the fields are filled once, by the load the
 * constructor starts.
 */
public class SettingBasicSetting extends MTSCmnLayout_WithScroll implements Reloadable {
    EditText ssidInput;

    /**
     * Size in sp, starting at 15; the constructor replaces it with the value fitTextSizeToWidth
     * returns. applyLabelStyle and the spinner adapter then use that value.
     */
    int textSize = 15;
    Spinner securitySpinner;
    EditText wifiKeyInput;
    EditText passwordInput;
    SpinnerTextAdapter securityAdapter;
    LinearLayout contentLayout;
    /**
     * Kept as fields so the loader and SpinnerSelectionListener can hide them in Open mode, and so
     * confirmAndApply can tell from wifiKeyRow's visibility whether a key is required.
     */
    LinearLayout wifiKeyRow, showKeyRow;
            
    /**
     * Static, so every new instance recomputes it and all instances share the last value; it is
     * the fixed width of each label column, which keeps all inputs starting at the same x.
     */
    public static int labelWidth = 20;
    
    public SettingBasicSetting(Context context) {
        super(context);  
        
        // Sample of the widest expected row, passed to fitTextSizeToWidth with the starting size
        // and a 25dp value.
        String maxText = " Login Password:  Telcoline-M25X1H-XXXX ";
        textSize = com.sydalia.ui.common.DialogHelper.fitTextSizeToWidth(getContext(), textSize, UiUtils.dpToPx(getContext(), 25), maxText);
        
        Paint paint = new Paint();
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(UiUtils.spToPx(getContext(), textSize));
        // Width of the longest label, "Login Password:", measured in bold at the fitted size, plus
        // 10dp of gap, rounded by adding 0.5 before the int cast. For example, 180.6px of text
        // plus 20px (10dp at density 2) gives 201.1, so 201.
        labelWidth = (int)(paint.measureText("Login Password:") + UiUtils.dpToPx(getContext(), 10) + 0.5f);

        // 10dp margin on all four sides of the content column.
        int m = UiUtils.dpToPx(getContext(), 10);

        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(m, m, m, m);
        contentLayout.setLayoutParams(params);
        addView(contentLayout);

        LinearLayout row = null;
        TextView label = null;
        // Wi-Fi SSID
        row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyMatchWidthWrapHeightParams(row);
        label = new TextView(getContext());
        applyLabelStyle(label);
        label.setText("Wi-Fi SSID");
        // Makes the label focusable in touch mode, so it can hold focus instead of the SSID field.
        label.setFocusableInTouchMode(true);
        UiUtils.applyFixedWidthParams(label, labelWidth);
        row.addView(label);
        ssidInput = UiUtils.addNewEditText(row);
        // Caps the SSID at 32; confirmAndApply separately requires at least 4 UTF-8 bytes.
        UiUtils.setMaxLength(ssidInput, 32);
        applyLabelStyle(ssidInput);
        contentLayout.addView(row);
        // Security mode
        row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyMatchWidthWrapHeightParams(row);
        label = new TextView(getContext());
        applyLabelStyle(label);
        label.setText("Security Mode");
        UiUtils.applyFixedWidthParams(label, labelWidth);
        row.addView(label);
        // Left without an adapter until the first load succeeds; the loader builds the Open/Secure
        // list then.
        securitySpinner = new Spinner(getContext());
        FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        securitySpinner.setLayoutParams(spinnerParams);
        row.addView(securitySpinner);
        row.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
        contentLayout.addView(row);
        // Wi-Fi Key
        row = new LinearLayout(getContext());
        wifiKeyRow = row;
        row.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyMatchWidthWrapHeightParams(row);
        label = new TextView(getContext());
        applyLabelStyle(label);
        label.setText("Wi-Fi Key");
        UiUtils.applyFixedWidthParams(label, labelWidth);
        row.addView(label);
        wifiKeyInput = UiUtils.addNewEditText(row);
        UiUtils.setMaxLength(wifiKeyInput, 32);
        applyLabelStyle(wifiKeyInput);
        // Starts with the same flag the unchecked Show box would pass, so the key's masking
        // matches the checkbox from the start.
        UiUtils.setPasswordInputType(wifiKeyInput, false);
        int spaceHeight = UiUtils.dpToPx(getContext(), 10);
        row.setPadding(0, spaceHeight, 0, 0);
        contentLayout.addView(row);
        // show Wi-Fi Key
        row = new LinearLayout(getContext());
        showKeyRow = row;
        row.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyMatchWidthWrapHeightParams(row);
        label = new TextView(getContext());
        applyLabelStyle(label);
        // Empty label of the same fixed width keeps the checkbox under the input column rather
        // than under the labels.
        label.setText("");
        UiUtils.applyFixedWidthParams(label, labelWidth);
        row.addView(label);
        CheckBox checkBox = new CheckBox(getContext());
        applyLabelStyle(checkBox);
        checkBox.setText("Show Wi-Fi Key");
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UiUtils.setPasswordInputType(wifiKeyInput, isChecked);
            }
        });
        row.addView(checkBox);
        row.setPadding(0, spaceHeight, 0, 0);
        contentLayout.addView(row);
        // Login Password
        row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyMatchWidthWrapHeightParams(row);
        label = new TextView(getContext());
        applyLabelStyle(label);
        label.setText("Login Password");
        UiUtils.applyFixedWidthParams(label, labelWidth);
        row.addView(label);
        passwordInput = UiUtils.addNewEditText(row);
        UiUtils.setMaxLength(passwordInput, 32);
        applyLabelStyle(passwordInput);
        // Password starts masked to match its unchecked Show Password box, as with the Wi-Fi key.
        UiUtils.setPasswordInputType(passwordInput, false);
        spaceHeight = UiUtils.dpToPx(getContext(), 10);
        row.setPadding(0, spaceHeight, 0, 0);
        contentLayout.addView(row);
        // show Login Password
        row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyMatchWidthWrapHeightParams(row);
        label = new TextView(getContext());
        applyLabelStyle(label);
        label.setText("");
        UiUtils.applyFixedWidthParams(label, labelWidth);
        row.addView(label);
        checkBox = new CheckBox(getContext());
        checkBox.setTextSize(textSize);
        checkBox.setText("Show Password");
        applyLabelStyle(checkBox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UiUtils.setPasswordInputType(passwordInput, isChecked);
            }
        });
        row.addView(checkBox);
        row.setPadding(0, spaceHeight, 0, 0);
        contentLayout.addView(row);
        
        // Apply button
        row = new LinearLayout(getContext());
        UiUtils.applyMatchWidthWrapHeightParams(row);
        TextView btn = Theme.createButton(getContext());
        btn.setText(DeviceConfig.getString2(getContext(), R.string.apply));
        UiUtils.applyWrapParams(btn);
        row.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
        row.setGravity(Gravity.RIGHT);
        row.addView(btn);
        contentLayout.addView(row);       
        // Apply does not post directly; it goes through validation and a confirmation dialog
        // first.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmAndApply();
            }
        });

        // retrieve current settings
        getContext().getString(R.string.please_wait);
        // The loader is stopped on the UI thread after a successful parse or when the catch block
        // runs.
        DialogHelper.startLoaderCancelled(getContext());
        // Network I/O runs off the main thread, since Android rejects it there. Every view change
        // is posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean bSuccDone = false;
                try {
                    String uri = null;
                    // The page name depends on the server mode: one path for prod_6600, another
                    // for prod_LTE.
                    if (UiUtils.serverMode == UiUtils.ServerMode.prod_6600) {
                        uri = "http://" + DeviceConfig.getIpAddress() + "/mark_set_basic.xml";
                    } else if (UiUtils.serverMode == UiUtils.ServerMode.prod_LTE) {
                        uri = "http://" + DeviceConfig.getIpAddress() + "/mark_set_basic.w.xml";
                    }
                    HttpGet request = UiUtils.createHttpGet(uri);
                    HttpClient client = UiUtils.createHttpClient();
                    HttpResponse httpResponse = client.execute(request);
                    int states = httpResponse.getStatusLine().getStatusCode();
                    // Any status other than 200 is thrown, so it takes the same catch path as
                    // network errors: a toast plus the failure broadcast.
                    if (states == 200) {
                        String xml = EntityUtils.toString(httpResponse.getEntity());
                        // All four tags must be present before anything is parsed; otherwise the
                        // reply is treated as not loaded.
                        if (xml.indexOf("<ssid>") != -1 && xml.indexOf("<sec_mode>") != -1 && xml.indexOf("<wifikey>") != -1 && xml.indexOf("<loginpwd>") != -1) {
                            RouterConfig.ssid = UiUtils.extractXmlValue(xml, "<ssid>", "</ssid>");
                            String val = UiUtils.extractXmlValue(xml, "<sec_mode>", "</sec_mode>");
                            // The sec_mode value is split by position: first character to
                            // encryption, third to authMode. A value whose first and third
                            // characters are 4 and 3 gives "4" and "3", the same codes
                            // saveSettings sends for Secure. A value shorter than three characters
                            // throws here and lands in the catch.
                            RouterConfig.encryption = val.substring(0, 1);
                            RouterConfig.authMode = val.substring(2, 3);
                            RouterConfig.wifiKey = UiUtils.extractXmlValue(xml, "<wifikey>", "</wifikey>");
                            RouterConfig.loginPassword = UiUtils.extractXmlValue(xml, "<loginpwd>", "</loginpwd>");
                            
                            // update user interface
                            ((Activity)getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (RouterConfig.ssid != null) {
                                        ssidInput.setText(RouterConfig.ssid);
                                    }

                                    // The adapter is built only once. Any encryption other than
                                    // "0" selects Secure (index 1).
                                    if (securityAdapter == null) {
                                        if (RouterConfig.encryption != null) {
                                            int firstSequrityMode = RouterConfig.encryption.equals("0") ? 0 : 1;
                                            ArrayList<String> securityModes = new ArrayList<String>();
                                            securityModes.add("Open");
                                            securityModes.add("Secure");
                                            securityAdapter = new SpinnerTextAdapter(securityModes, textSize, getContext());
                                            securitySpinner.setAdapter(securityAdapter);
                                            // The listener is attached before setSelection, so
                                            // later user choices toggle the key rows.
                                            securitySpinner.setOnItemSelectedListener(new SpinnerSelectionListener(SettingBasicSetting.this));
                                            if (firstSequrityMode == 0) {
                                                // The rows are also set directly here, so they match
                                                // the selection right away rather than waiting for
                                                // the listener callback.
                                                securitySpinner.setSelection(0, true);
                                                wifiKeyRow.setVisibility(View.GONE);
                                                showKeyRow.setVisibility(View.GONE);
                                            } else {
                                                securitySpinner.setSelection(1, true);
                                                wifiKeyRow.setVisibility(View.VISIBLE);
                                                showKeyRow.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }

                                    if (RouterConfig.wifiKey != null) {
                                        wifiKeyInput.setText(RouterConfig.wifiKey);
                                    }
                                    if (RouterConfig.loginPassword != null) {
                                        passwordInput.setText(RouterConfig.loginPassword);
                                    }
                                }
                            });
                            bSuccDone = true;
                        }
                        // A 200 reply without the four tags means either the session was lost (a
                        // login page came back) or the data was unusable; each case sends its own
                        // broadcast.
                        if (!bSuccDone) {
                            if (UiUtils.isLoginPage(xml)) {
                                Intent intent = new Intent();
                                intent.setAction("com.sydalia.webserver.auth.lost");
                                getContext().sendBroadcast(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.setAction("com.sydalia.fail.get.data");
                                getContext().sendBroadcast(intent);
                            }
                        } else {
                            // Keeps the loader up for 500 ms after the field updates are posted,
                            // then stops it.
                            Thread.sleep(500);
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogHelper.stopLoader();
                                }
                            });
                        }
                    } else {
                        throw new Exception("HTTP status " + states);
                    }
                } catch(Exception ex) {
                    // Reached on network failure, a non-200 status, or a parse error such as a
                    // short sec_mode value.
                    ex.printStackTrace();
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

    @Override
    public void refresh() {

    }
    
    /**
     * CheckBox and EditText are TextView subclasses, so labels, inputs and checkboxes all share
     * black text at textSize. Only EditTexts are made single-line.
     */
    private void applyLabelStyle(TextView label) {
        label.setTextColor(Color.BLACK);
        label.setTextSize(textSize);
        if (label instanceof EditText) {
            label.setSingleLine();
            
        }
    }
        
    @Override
    public void setActionBar(ActionBar actionBar) {
        actionBar.setTitle("Quick Settings");
    }

    /**
     * Runs only after the user confirms the dialog in confirmAndApply. It posts all four values,
     * caches the ones the reply accepts, and finishes the Activity on success.
     */
    public void saveSettings() {
        getContext().getString(R.string.please_wait);
        DialogHelper.startLoaderCancelled(getContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int nRet = 0;
                String url = null;

                if (UiUtils.isProd6600Mode()) {
                    if(MainActivity.getServerUrl().endsWith("/")) {
                        url = MainActivity.getServerUrl() + "setting_basic.xml";
                    }else{
                        url = MainActivity.getServerUrl() + "/setting_basic.xml";
                    }
                } else if (UiUtils.isLteMode()) {
                    if(MainActivity.getServerUrl().endsWith("/")) {
                        url = MainActivity.getServerUrl() + "wxml/setting_basic.xml";
                    }else{
                        url = MainActivity.getServerUrl() + "/wxml/setting_basic.xml";
                    }
                }
                
                StringBuffer params = new StringBuffer();
                // Each text value goes through UiUtils.escapeUrlParam before it is added to the
                // form body.
                HttpUtil.appendParam(params, "ssid", UiUtils.escapeUrlParam(ssidInput.getText().toString()));
                String encryption = null;
                String authentication = null;
                // Spinner position 0 (Open) sends 0/0; any other position sends 4/3, matching how
                // the loader splits sec_mode.
                if (securitySpinner.getSelectedItemPosition() == 0) {
                    encryption = "0";
                    authentication = "0";
                } else {
                    encryption = "4";
                    authentication = "3";
                }
                HttpUtil.appendUrlParam(params, "enc_type", encryption);
                HttpUtil.appendUrlParam(params, "wpa", authentication);
                // The key is sent even in Open mode, where its row is hidden and confirmAndApply
                // skips checking it.
                HttpUtil.appendUrlParam(params, "key", UiUtils.escapeUrlParam(wifiKeyInput.getText().toString()));
                HttpUtil.appendUrlParam(params, "password", UiUtils.escapeUrlParam(passwordInput.getText().toString()));
                // In LTE mode this first post carries restart=0; a second post with restart=1
                // follows only if this one gets a usable reply.
                if (UiUtils.isLteMode()) {
                    HttpUtil.appendUrlParam(params, "restart", "0");
                }
                HttpUtil.HttpResult httpResult = HttpUtil.httpPost(url, params.toString());
                // A statusCode of 0 is the success value this code checks for from
                // HttpUtil.httpPost.
                if (httpResult.statusCode == 0) {
                    String body = httpResult.body;

                    // A reply without an ssid tag is either a login page, which sends the
                    // auth-lost broadcast and stops the loader, or a generic failure; both return
                    // without reaching the result toast.
                    String validate = UiUtils.extractXmlValue(body, "<ssid>", "</ssid>");
                    if (validate == null) {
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
                        } else {
                            HttpUtil.showGetDataFailure(getContext());
                            return;
                        }
                    }

                    try {
                        // The ssid tag holds a number, and only a value above 0 updates the cached
                        // SSID. A non-numeric value is logged and skipped, but the save still
                        // counts as done.
                        int nValue = Integer.valueOf(validate);
                        if (nValue > 0) {
                            RouterConfig.ssid = ssidInput.getText().toString();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Each remaining field is cached only if the reply holds its tag with the
                    // value 1; otherwise RouterConfig keeps the old value.
                    if (body.indexOf("<sec_mode>1</sec_mode>") != -1) {
                        RouterConfig.encryption = encryption;
                        RouterConfig.authMode = authentication;
                    }

                    if (body.indexOf("<key>1</key>") != -1) {
                        RouterConfig.wifiKey = wifiKeyInput.getText().toString();
                    }

                    if (body.indexOf("<login_pwd>1</login_pwd>") != -1) {
                        RouterConfig.loginPassword = passwordInput.getText().toString();
                    }

                    // Success is set as soon as the reply has an ssid tag, whichever individual
                    // fields were accepted.
                    nRet = 1;
            
                    // Repeats the same parameters with restart=1; the reply to this second post is
                    // ignored.
                    if (UiUtils.isLteMode()) {
                        StringBuffer params2 = new StringBuffer();
                        HttpUtil.appendParam(params2, "ssid", UiUtils.escapeUrlParam(ssidInput.getText().toString()));
                        HttpUtil.appendUrlParam(params2, "enc_type", encryption);
                        HttpUtil.appendUrlParam(params2, "wpa", authentication);
                        HttpUtil.appendUrlParam(params2, "key", UiUtils.escapeUrlParam(wifiKeyInput.getText().toString()));
                        HttpUtil.appendUrlParam(params2, "password", UiUtils.escapeUrlParam(passwordInput.getText().toString()));
                        HttpUtil.appendUrlParam(params2, "restart", "1");
                        HttpUtil.httpPost(url, params2.toString());
                    }
                }

                // Copied into a final local because the anonymous Runnable can only capture
                // effectively final variables, and nRet is reassigned.
                final int resultCode = nRet;

                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the hosting Activity gets RESULT_OK with the boolean extra
                        // "END?" = true and is finished; otherwise only a failure toast shows.
                        if (resultCode == 1) {
                            Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
                            
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("END?", true);
                            intent.putExtras(bundle);
                            ((Activity)getContext()).setResult(Activity.RESULT_OK, intent);
                            ((Activity)getContext()).finish();
                        }  else if (resultCode == 0) {
                            Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
                        } else if (resultCode == -1) {
                            Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
                        }
                        // Runs after either outcome, so the loader started at the top of
                        // saveSettings is dismissed.
                        DialogHelper.stopLoader();
                    }
                });
            }
        }).start();
    }

    /**
     * Checks run in order, and the first failure toasts and returns. Lengths are counted in UTF-8
     * bytes, not characters: "café" is 5 bytes and passes the SSID minimum of 4, and a
     * two-character CJK name is 6 bytes and also passes.
     */
    public void confirmAndApply() {
        if (UiUtils.getUtf8ByteLength(ssidInput.getText().toString()) < 4) {
            Toast.makeText(getContext(), "ssid too short", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // The key is checked only when its row is visible, that is, when Secure is selected.
        if (wifiKeyRow.getVisibility() == View.VISIBLE) {
            if (UiUtils.getUtf8ByteLength(wifiKeyInput.getText().toString()) < 8) {
                Toast.makeText(getContext(), "Wi-Fi key length at least 8", Toast.LENGTH_SHORT).show();
                return;
            }   
        }
        
        if (UiUtils.getUtf8ByteLength(passwordInput.getText().toString()) < 5) {
            Toast.makeText(getContext(), "login password length at least 5", Toast.LENGTH_SHORT).show();
            return;
        }

        // Nothing is sent unless the positive button is pressed; the negative handler is empty, so
        // Cancel just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("The Wi-Fi module will be reset, it will cause the Wi-Fi disconnection.Sure to continue?");
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                saveSettings();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
