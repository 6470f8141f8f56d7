/*
 * Shows and edits a router's Wi-Fi settings in a scrolling form. The constructor builds the rows.
 * It then starts a background thread that downloads the current configuration and stores it in
 * RouterConfig's static fields. That thread posts a UI-thread task that fills the widgets and
 * creates the channel and security adapters. Apply runs validateAndApply, whose confirmation
 * dialog calls initViews to post the form; only when the router acknowledges every section is a
 * second post sent with restart=1 and the activity finished with RESULT_OK. Both threads cast the
 * context to Activity, so the view must be created from one.
 */
package com.zennora.set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.pages.other.SecurityModeStore;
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

public class SettingWifiSetting extends WdgLinearLayout implements Reloadable {
    
    /**
     * Static, so every instance shares it; each constructor call overwrites it with the width
     * measured there.
     */
    public static int fieldWidth = 20;
    // SSID fields
    int wifiMode;
    EditText ssidInput;
    
    // Security options
    LinearLayout keyRow;
    EditText keyInput;
    Spinner wpaSpinner;
    SpinnerTextAdapter wpaAdapter;
    LinearLayout wpaRow;
    LinearLayout securityExtraRow;
    // Other
    int textSize = 15;
	int spacing = 8;
	int secondaryTextSize = 15;
    Spinner maxUserSpinner;
    SpinnerTextAdapter maxUserAdapter;
    Spinner channelSpinner;
    SpinnerTextAdapter channelAdapter;
    Spinner securitySpinner, saveSpinner;
    SpinnerTextAdapter securityAdapter;
    RadioGroup broadcastGroup;
    RadioButton broadcastDisable, broadcastEnable;
    RadioGroup moduleGroup;
    RadioButton moduleDisable, moduleEnable;
    
    /**
     * Receives the raw security index through saveSecurityMode each time a configuration is
     * loaded.
     */
    SecurityModeStore helper;
    
    public SettingWifiSetting (Context context) {
        super(context);
        
        helper = SecurityModeStore.getInstance(context);
        // Initialize UI elements
        textSize = com.sydalia.ui.common.DialogHelper.fitTextSizeToWidth(
                getContext(),
                textSize,
                UiUtils.dpToPx(getContext(), 25),
                "-SSID Broadcast:     Nonaktifka-----Aktifkan---"
                );
        
        // textSize now holds the size fitTextSizeToWidth returned for the sample line. A bold
        // Paint at that size measures a second sample, and fieldWidth becomes that width plus 8dp,
        // rounded by adding 0.5 before the int cast. For example, 171.6px of text plus 24px (8dp
        // at 3x density) gives 196.
        Paint p = new Paint();
        p.setTypeface(Typeface.DEFAULT_BOLD);
        p.setTextSize(UiUtils.spToPx(getContext(), textSize));
        fieldWidth = (int) (p.measureText("FFFF FFFFFFFFFF")+UiUtils.dpToPx(getContext(),  8)+0.5f);

         UiUtils.dpToPx(getContext(),  10);
         
         setOrientation(VERTICAL);
         // The rows must exist before the load thread starts, because its UI task writes into
         // ssidInput, the spinners and the radio buttons.
         initViews2();
        
        // Try to get router configuration
        DialogHelper.stopLoader();
        getContext().getString(R.string.please_wait);
        // Any loader already showing is stopped first. The new one is closed by the success path
        // after a 500ms pause or by the catch block.
        DialogHelper.startLoaderCancelled(getContext());
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    boolean success = false;
                    // The base URL is concatenated as returned, without the slash check that
                    // initViews applies.
                    String url = MainActivity.getServerUrl() + "mark_set_wifi.w.xml";
                    HttpGet httpGet = UiUtils.createHttpGet(url );
                    HttpClient client = UiUtils.createHttpClient();
                    HttpResponse response = client.execute(httpGet);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String cfg = EntityUtils.toString(response.getEntity());
                        // Only a reply containing the ssid, ch, brd and key tags counts as a
                        // configuration. Anything else, such as a login page, leaves success false
                        // and falls to the branch below.
                        if (cfg.indexOf("<ssid>") != -1 && cfg.indexOf("<ch>") != -1
                                && cfg.indexOf("<brd>") != -1 && cfg.indexOf("<key>") != -1 && cfg.indexOf("<ch>") != -1) {
                            RouterConfig.ssid = UiUtils.extractXmlValue(cfg, "<ssid>", "</ssid>");
                            String mode = UiUtils.extractXmlValue(cfg, "<enc_type>", "</enc_type>");
                            // enc_type packs two codes: its first character is the security index
                            // (0 Disabled to 4 WPA/WPA2) and its third is the WPA cipher code. A
                            // value shorter than three characters makes substring throw, which
                            // lands in the outer catch and reports failure.
                            RouterConfig.encryption = mode.substring(0, 1);
                            RouterConfig.authMode = mode.substring(2, 3);
                            RouterConfig.wifiKey = UiUtils.extractXmlValue(cfg, "<key>", "</key>");
                            RouterConfig.broadcast = UiUtils.extractXmlValue(cfg, "<brd>", "</brd>");
                            RouterConfig.channel = UiUtils.extractXmlValue(cfg, "<ch>", "</ch>");
                            
                            final String ind = UiUtils.extractXmlValue(cfg, "<ind>", "</ind>");
                            final String mode1 = UiUtils.extractXmlValue(cfg, "<mode>", "</mode>");//接口模式
                            final String maxuseri = UiUtils.extractXmlValue(cfg, "<max>", "</max>");
                            final String saveTime = UiUtils.extractXmlValue(cfg, "<save>", "</save>");
                            Log.d("AC", "seeting wifi setting + mode = "+RouterConfig.encryption);
                            helper.saveSecurityMode(RouterConfig.encryption);

                            success = true;
                            // Widgets may only be touched on the UI thread, so the extracted
                            // values are captured as finals for the posted task.
                            Activity activity = (Activity) getContext();
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // Only the exact string "1" checks Enable; any other value,
                                    // null included, checks Disable.
                                    if ("1".equals(ind)) {
                                        moduleEnable.setChecked(true);
                                    } else {
                                        moduleDisable.setChecked(true);
                                    }

                                    // 獲取接口模式
                                    try {
                                        // A non-numeric mode is only logged and leaves wifiMode as
                                        // it was.
                                        wifiMode = Integer.valueOf(mode1);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // 獲取最大用戶數
                                    try {
                                        // For example, "8" selects index 7, which is shown as 8.
                                        // Zero and negatives fall back to 1, index 0. A
                                        // non-numeric value throws and leaves the selection
                                        // unchanged.
                                        Integer maxuserPosition = Integer.valueOf(maxuseri);
                                        if (maxuserPosition <= 0) {
                                            maxuserPosition = 1;
                                        }
                                        if (maxuserPosition > 31) {// 大於31的，都顯示為1
                                            maxuserPosition = 1;
                                        }

                                        maxuserPosition = maxuserPosition - 1;// 減1就是maxuserSpinner的索引位置，如第一個是0.
                                        maxUserSpinner.setSelection(maxuserPosition, true);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Each field is written only when a value was extracted; a
                                    // null leaves the widget as it was built.
                                    if (RouterConfig.ssid != null) {
                                        ssidInput.setText(RouterConfig.ssid);
                                    }
                                    
                                    // Setup channel adapter
                                    if (channelAdapter == null && RouterConfig.channel != null) {
                                    	// Because of the null check, the adapter is built only on
                                    	// the first successful load. The list order makes index n
                                    	// show channel n, while index 0 shows Auto.
                                    	List<String> ssidModes = new ArrayList<String>();
                                    	ssidModes.add("Auto");
                                    	ssidModes.add("1");
                                    	ssidModes.add("2");
                                    	ssidModes.add("3");
                                    	ssidModes.add("4");
                                    	ssidModes.add("5");
                                    	ssidModes.add("6");
                                    	ssidModes.add("7");
                                    	ssidModes.add("8");
                                    	ssidModes.add("9");
                                    	ssidModes.add("10");
                                    	ssidModes.add("11");
                                    	channelAdapter = new SpinnerTextAdapter(ssidModes, textSize, getContext());
                                        
                                        channelSpinner.setAdapter(channelAdapter);
                                        channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                            public void onItemSelected(AdapterView< ?> arg0,
                                                    View arg1, int arg2, long arg3) {
                                            }

                                            public void onNothingSelected(
                                                    AdapterView< ?> arg0) {

                                            }
                                        });
                                        try {
                                            // The channel number is used directly as the index:
                                            // "6" selects 6, while 12 or above selects Auto. A
                                            // non-numeric value keeps the default selection.
                                            int value = Integer.valueOf(RouterConfig.channel);
                                            if (value > 11)
                                                value = 0;
                                            channelSpinner.setSelection(value, true);
                                        } catch(Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    
                                    // Setup security adapter
                                    if (securityAdapter == null && RouterConfig.encryption != null) {
                                        // The order matches the router's security code. The loaded
                                        // code therefore selects its entry directly, and initViews
                                        // sends the chosen position back as enc_type.
                                        List<String> list_securitymode = new ArrayList<String>();
                                        list_securitymode.add("Disabled");
                                        list_securitymode.add("WEP");
                                        list_securitymode.add("WPA-PSK");
                                        list_securitymode.add("WPA2-PSK");
                                        list_securitymode.add("WPA-PSK/WPA2-PSK");
                                        securityAdapter = new SpinnerTextAdapter(list_securitymode, textSize, getContext());
                                        
                                        securitySpinner.setAdapter(securityAdapter);
                                        securitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                            public void onItemSelected(AdapterView< ?> arg0,
                                                    View arg1, int arg2, long arg3) {
                                                // Position 0 hides the key, extra and WPA rows.
                                                // Position 1 (WEP) shows the key row but hides the
                                                // WPA cipher row. Positions 2 to 4 show all of them.
                                                if (arg2 == 0) {
                                                    keyRow.setVisibility(View.GONE);
                                                    securityExtraRow.setVisibility(View.GONE);
                                                    wpaRow.setVisibility(View.GONE);
                                                   
                                                    
                                                } else {
                                                	 
                                                    if (arg2 == 1) {
                                                        keyRow.setVisibility(View.VISIBLE);
                                                        securityExtraRow.setVisibility(View.VISIBLE);
                                                        wpaRow.setVisibility(View.GONE);
                                                        
                                                    } else {
                                                        keyRow.setVisibility(View.VISIBLE);
                                                        securityExtraRow.setVisibility(View.VISIBLE);
                                                        wpaRow.setVisibility(View.VISIBLE);
                                                    }
                                                   
                                                }

                                               
                                            }

                                            public void onNothingSelected(
                                                    AdapterView< ?> arg0) {

                                            }
                                        });
                                        try {
                                        	
                                            // Row visibility is set here as well as by the
                                            // listener, so the form matches the loaded mode right
                                            // away. A code above 4 selects index 0.
                                            int encryption = Integer.valueOf(RouterConfig.encryption);
                                           
                                            if (encryption == 0) {
                                            	securitySpinner.setSelection(0, true);
                                            	keyRow.setVisibility(View.GONE);
                                            	securityExtraRow.setVisibility(View.GONE);
                                                
                                            } else {
                                                keyRow.setVisibility(View.VISIBLE);
                                            	securityExtraRow.setVisibility(View.VISIBLE);
                                                if (encryption > 4)
                                                    encryption = 0;
                                                securitySpinner.setSelection(encryption, true);
                                            }
                                            // Maps the cipher code to a wpaSpinner index, the
                                            // inverse of the +1 in initViews: 1 gives TKIP (0), 2
                                            // gives AES (1), and 3 gives AES+TKIP (2). Zero,
                                            // negatives and anything above 3 pick AES+TKIP.
                                            // Because this shares the try with the security code,
                                            // a bad security code skips it too.
                                            int authMode = Integer.valueOf(RouterConfig.authMode);
                                            int value = authMode;
                                            if (value > 3)
                                                value = 2;
                                            else
                                                value = value - 1;
                                            if (value < 0)
                                                value = 2;
                                            wpaSpinner.setSelection(value, true);
                                        } catch(Exception e) {
                                            e.printStackTrace();

                                        }
                                    }
                                    
                                    if (RouterConfig.wifiKey != null) {
                                        keyInput.setText(RouterConfig.wifiKey);
                                    }

                                    if (RouterConfig.broadcast != null) {
                                        // Only "1" checks Enable; any other value checks Disable.
                                        if (RouterConfig.broadcast.equals("1"))
                                            broadcastEnable.setChecked(true);
                                        else
                                            broadcastDisable.setChecked(true);
                                    }
                                }});
                            
                        }
                        // Without the expected tags, the reply is tested for a login page. A login
                        // page sends the auth-lost broadcast; anything else sends the generic
                        // fetch-failure broadcast.
                        if (!success) {
                            if (UiUtils.isLoginPage(cfg)) {
                                Intent intent = new Intent();
                                intent.setAction("com.sydalia.webserver.auth.lost");
                                getContext().sendBroadcast(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.setAction("com.sydalia.fail.get.data");
                                getContext().sendBroadcast(intent);
                            }
                        }else {
                            // runOnUiThread called from this worker thread queues stopLoader
                            // behind the fill-in task posted above. The loader therefore closes
                            // only after the widgets are populated.
                            Thread.sleep(500);
                        ((Activity)getContext()).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                DialogHelper.stopLoader();
                            }
                        });
                        }
                    } else {
                        // A non-200 status is turned into an exception so the shared catch shows
                        // the failure toast and broadcast.
                        throw new Exception("Unexpected status " + response.getStatusLine().getStatusCode());
                    }
                } catch (Exception e) {
                    // Network errors, bad statuses and a short enc_type all end here: the loader
                    // is stopped, a toast is shown and a fetch-failure broadcast is sent, all on
                    // the UI thread.
                    e.printStackTrace();
                    Activity activity = (Activity)getContext();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            DialogHelper.stopLoader();
                            Toast.makeText(getContext(), R.string.getting_data_failed,
                                    Toast.LENGTH_SHORT).show();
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
     * Adds the rows to scrollContent in display order: SSID, channel, security mode, WPA cipher,
     * key, module and broadcast radios, then max users. The Apply button goes in bottomContainer.
     * Only the WPA and max-user spinners get adapters here; the channel and security adapters wait
     * for the loaded configuration.
     */
    private void initViews2(){
    	ssidInput = ViewFactory.addInputField(scrollContent, context.getString(R.string.wifisetting_ssid), 32,false);
    	channelSpinner = ViewFactory.addSpinner(scrollContent, context.getString(R.string.wifisetting_channel));
    	securitySpinner = ViewFactory.addSpinner(scrollContent, context.getString(R.string.wifisetting_securitymode));
    	wpaSpinner = ViewFactory.addSpinner(scrollContent, context.getString(R.string.wifisetting_wpaoption));
            // Position order defines the wire codes: initViews sends position+1, so TKIP is 1, AES
            // is 2 and AES+TKIP is 3.
            List<String> spinnerList = new ArrayList<String>();
    		spinnerList.add("TKIP");
    		spinnerList.add("AES");
    		spinnerList.add("AES+TKIP");
        wpaAdapter = new SpinnerTextAdapter(spinnerList, textSize, getContext());
        wpaSpinner.setAdapter(wpaAdapter);
            
    	keyInput = ViewFactory.addInputField(scrollContent, context.getString(R.string.wifisetting_wifikey), 32,true);
         // Wifi module state
        moduleGroup = ViewFactory.addRadioGroup(
                scrollContent,
                context.getString(R.string.wifisetting_wifimodule),
                new String[]{
                        context.getString(R.string.wifisetting_wifimodule_disable),context.getString(R.string.wifisetting_wifimodule_enable)});
        // Child order follows the label array: index 0 is Disable and index 1 is Enable.
        moduleDisable = (RadioButton)moduleGroup.getChildAt(0);
        moduleEnable = (RadioButton)moduleGroup.getChildAt(1);    
    	
        broadcastGroup = ViewFactory.addRadioGroup(
                scrollContent,
                context.getString(R.string.wifisetting_ssidbroadcast),
                new String[]{
                        context.getString(R.string.wifisetting_ssidbroadcast_disable),context.getString(R.string.wifisetting_ssidbroadcast_enable)});
        broadcastDisable = (RadioButton)broadcastGroup.getChildAt(0);
        broadcastEnable = (RadioButton)broadcastGroup.getChildAt(1);
        
        // Maximum number of connected users
        maxUserSpinner = ViewFactory.addSpinner(
                scrollContent,
        		context.getString(R.string.wifisetting_maxuser)
                );
        List<String> listmax = new ArrayList<String>();
        
        // k runs from 1 to 31, so index i stands for i+1 users. This matches the -1 applied on
        // load and the +1 applied on apply.
        for (int k=1;k<32;k++)
        {	
        	listmax.add(String.valueOf(k));	
        	
        }
        maxUserAdapter = new SpinnerTextAdapter(listmax, textSize, getContext());
        maxUserSpinner.setAdapter(maxUserAdapter);
        
        
        // Apply button
        ViewFactory.addButton( bottomContainer,
        		0,
                context.getString(R.string.apply)).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	 
                    	// Only validation and the confirmation dialog run here; the post itself
                    	// happens in initViews.
                    	validateAndApply();
                    	

                    }
                });
    	
    	// The key and WPA rows are the parents ViewFactory created around each widget, so hiding
    	// one hides its label and control together. The casts require those parents to be
    	// LinearLayouts.
    	keyRow = (LinearLayout)keyInput.getParent();
    	securityExtraRow = new LinearLayout(context);
    	   	
    	wpaRow = (LinearLayout)wpaSpinner.getParent(); 	
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The soft keyboard is showing when the visible frame ends above the decor view's bottom
                // while one of the two inputs has focus; a navigation bar alone also leaves a gap
                int height = ((Activity) context).getWindow().getDecorView().getHeight();
                Rect rect = new Rect();
                ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                if (height - rect.bottom != 0 && (ssidInput.hasFocus() || keyInput.hasFocus())) {
                    ViewLayoutUtils.hideKeyboardAndClearFocus(
                            scrollContent,
                            ssidInput,
                            keyInput
                    );
                    // Consuming the ACTION_DOWN keeps the tap from reaching the form's children,
                    // so that first tap only dismisses the keyboard.
                    ret = true;
                    break;
                }
            // Reached by fall-through from ACTION_DOWN when the keyboard is not up or neither
            // input has focus, and directly for every other action.
            default:
                ret = super.dispatchTouchEvent(ev);
                break;
        }
        return ret;
    }


    @Override
    public final void refresh() {
        
    }
    
/**
 * Posts the form on a worker thread and reacts to the per-section flags in the reply. A slash is
 * inserted only when the base URL lacks one, so "base" and "base/" both give
 * base/wxml/setting_wifi.xml.
 */
public final void initViews() {
        
        getContext().getString(R.string.please_wait);
        DialogHelper.startLoaderCancelled(getContext());
        
        new Thread(new Runnable() {

            @Override
            public void run() {
            	String url;
                if (MainActivity.getServerUrl().endsWith("/")) {
                    url = MainActivity.getServerUrl() + "wxml/setting_wifi.xml";
                } else {
                    url = MainActivity.getServerUrl() + "/" + "wxml/setting_wifi.xml";
                }
              
                StringBuffer sb = new StringBuffer();
                String ssid = UiUtils.escapeUrlParam(ssidInput.getText().toString());
                HttpUtil.appendParam(sb, "ssid", ssid);

                // ch is the spinner position, so Auto is sent as 0 and channel n as n, mirroring
                // how the loaded value selected the item.
                String channel = String.valueOf(channelSpinner.getSelectedItemPosition());
                HttpUtil.appendUrlParam(sb, "ch", channel);

                String encryption = String.valueOf(securitySpinner.getSelectedItemPosition());

                
                String authMode = String.valueOf(wpaSpinner.getSelectedItemPosition()+1);
                HttpUtil.appendUrlParam(sb, "enc_type", encryption);
                HttpUtil.appendUrlParam(sb, "wpa", authMode);

                String key = UiUtils.escapeUrlParam(keyInput.getText().toString());
                HttpUtil.appendUrlParam(sb, "key", key);

                String broadcast = "1";
                if (broadcastDisable.isChecked())
                    broadcast = "0";
                HttpUtil.appendUrlParam(sb, "brd", broadcast);
                
                // sw is 1 only when Enable is checked. mode echoes the value read at load, or 0 if
                // none was parsed.
                String moduleSwitcher = moduleEnable.isChecked()?"1":"0";
                HttpUtil.appendUrlParam(sb, "sw", moduleSwitcher);//接口開關
                
                HttpUtil.appendUrlParam(sb, "mode", ""+wifiMode);
              	int maxIMos = maxUserSpinner.getSelectedItemPosition();
              	
                // A position of -1 (no selection) is sent as 31; otherwise index i becomes i+1, so
                // index 7 sends 8.
                String maximos= maxIMos==-1?"31":String.valueOf(maxIMos+1);
                
                HttpUtil.appendUrlParam(sb, "max", maximos);
                
                // save is appended only when saveSpinner has been set. Positions 0 to 4 send 0,
                // 10, 20, 30 and 40; any other position adds no save parameter.
                if (saveSpinner != null){
                	int saveTimeInt = saveSpinner.getSelectedItemPosition();
                	if (saveTimeInt == 0){
                		HttpUtil.appendUrlParam(sb, "save", "0");
                	}else if (saveTimeInt == 1){
                		HttpUtil.appendUrlParam(sb, "save", "10");
                	}else if (saveTimeInt == 2){
                		HttpUtil.appendUrlParam(sb, "save", "20");
                	}else if (saveTimeInt == 3){
                		HttpUtil.appendUrlParam(sb, "save", "30");
                	}else if (saveTimeInt == 4){
                		HttpUtil.appendUrlParam(sb, "save", "40");
                	}
                }
                
                
                // The first post always carries restart=0; a restart=1 copy follows only after
                // every section is acknowledged.
                HttpUtil.appendUrlParam(sb, "restart", "0");
               
                HttpUtil.HttpResult result = HttpUtil.httpPost(url, sb.toString());
               
                // A statusCode of 0 from HttpUtil is taken as a received reply; anything else
                // shows the generic failure.
                if (result.statusCode == 0) {
                	
                	String res = result.body;
                		String ssidState = UiUtils.extractXmlValue(res, "<ssid>", "</ssid>");

                    // A reply with no ssid value is either a login page, which brings the
                    // auth-lost toast and broadcast, or an unrecognised reply, which brings the
                    // generic failure.
                    if (ssidState == null) {
                        if (UiUtils.isLoginPage(res)) {
                            Activity activity = (Activity)getContext();
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getContext(), R.string.auth_lost,
                                            Toast.LENGTH_SHORT).show();
                                    DialogHelper.stopLoader();
                                }
                            });
                            Intent intent = new Intent();
                            intent.setAction("com.sydalia.webserver.auth.lost");
                            getContext().sendBroadcast(intent);
                        } else {
                            HttpUtil.showGetDataFailure(getContext());
                        }
                    } else {
                        //ssid
                        int nssid = 0;
                        try
                        {
                            // A positive ssid flag caches the submitted SSID in RouterConfig. This
                            // flag controls only that cache and is not part of the outcome
                            // computed below.
                            nssid = Integer.valueOf(ssidState);
                            if(nssid>0){
                            	RouterConfig.ssid = ssidInput.getText().toString();
                            }
                        }catch(Exception e)
                        { 
                            e.printStackTrace();
                        }
                        
                        //channel
                        int nch = 0;
                        int nencryption = 0;
                        int nKeyssid = 0;
                        int nbroadcast = 0;
                        int nMosmodemax = 0;
                        // The flags are checked as a chain: ch, enc_type, key, brd, then sw, mode
                        // and max together. A section's values reach RouterConfig only if it and
                        // every earlier section returned 1. For example, a rejected channel leaves
                        // encryption, key and broadcast uncached even if the router accepted them.
                        if (res.indexOf("<ch>1</ch>") != -1) {
                        	nch = 1;
                        	RouterConfig.channel = channel;
                        	
                        	//start encryption
                        	if (res.indexOf("<enc_type>1</enc_type>") != -1) {
                        		nencryption = 1;
                        		RouterConfig.encryption = encryption;
                        		RouterConfig.authMode = authMode;
                        		
                        		//start key
                            	if (res.indexOf("<key>1</key>") != -1) {
                            		nKeyssid = 1;
                            		RouterConfig.wifiKey = keyInput.getText().toString();
                            		
                            		//start broadcast
                                	if (res.indexOf("<brd>1</brd>") != -1) {
                                		nbroadcast= 1;
                                		RouterConfig.broadcast = broadcast;
                                		
                                		//start mode,max
                                    	if (res.indexOf("<sw>1</sw>") != -1 && res.indexOf("<mode>1</mode>") != -1 && res.indexOf("<max>1</max>") != -1) {
                                    		nMosmodemax= 1;
                                		
                                		// Repeats the same body with restart=0 replaced by
                                		// restart=1; the result of this second post is not
                                		// checked.
                                		HttpUtil.httpPost(url, sb.toString().replace("restart=0", "restart=1"));
                                		}
                    	             }
                                }
                            }
                        	
                        }
                        
                     
                                // Each flag is 0 or 1, so the bitwise AND is 1 only when all five
                                // are 1; flags 1,1,1,1,0 give 0.
                                final int outcome = nbroadcast&nKeyssid&nencryption&nch&nMosmodemax;

                                ((Activity)getContext()).runOnUiThread(new Runnable() {
                                public void run() {
                                    // On full success the hosting activity receives RESULT_OK with
                                    // END? set to true and is finished. The loader is stopped in
                                    // every branch.
                                    if (outcome == 1) {
                                        Toast.makeText(getContext(), R.string.operation_succeeds,
                                                Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent();
                                        Bundle bu = new Bundle();
                                        bu.putBoolean("END?", true);
                                        intent.putExtras(bu);
                                        ((Activity)getContext()).setResult(Activity.RESULT_OK, intent);
                                        ((Activity)getContext()).finish();
                                    } else if (outcome == 0) {
                                        Toast.makeText(getContext(), R.string.operation_failed,
                                                Toast.LENGTH_SHORT).show();
                                    } else if (outcome == -1) {
                                        Toast.makeText(getContext(), R.string.operation_failed,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    DialogHelper.stopLoader();
                                }
                            });
                            
                        }
                } else {
                    HttpUtil.showGetDataFailure(getContext());
                }
            }

        }).start();
    }

    /**
     * Lengths are counted in UTF-8 bytes, not characters. An SSID needs at least 4 bytes, so "abc"
     * fails while "abé" (4 bytes) passes.
     */
    public final void validateAndApply() {
        // Check SSID length
        if (UiUtils.getUtf8ByteLength(ssidInput.getText().toString()) < 4) {
            Toast.makeText(getContext(),
            		
            		DeviceConfig.getString2(getContext(),R.string.ssid_tooshort) , Toast.LENGTH_SHORT).show();
            return;
        }
        // WEP (position 1) needs a key of exactly 5 or 13 bytes. Positions 2 to 4 need at least 8
        // bytes. Disabled skips the key checks.
        if (securitySpinner.getSelectedItemPosition() == 1) {
            int length = UiUtils.getUtf8ByteLength(keyInput.getText().toString());
            if (!(length == 5 || length == 13)) {
            
                Toast.makeText(getContext(),
                		DeviceConfig.getString2(getContext(),R.string.wep_wordslengthlimite), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (securitySpinner.getSelectedItemPosition() > 1 && UiUtils.getUtf8ByteLength(keyInput.getText().toString()) < 8) {
            Toast.makeText(getContext(),
            		DeviceConfig.getString2(getContext(),R.string.psk_wordslengthmin) , Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Passing validation only opens a confirmation dialog with a cancel button. The post runs
        // from onNegativeClick, which calls initViews and then dismisses the dialog; the positive
        // and neutral callbacks do nothing.
        final MessageDialog srd = new MessageDialog(context);
    	srd.setTitle(context.getString(R.string.wifisetting_reset));

    	srd.showCancelButton();

    	srd.setButtonClickListener(new DialogListener(){

			@Override
			public void onPositiveClick(BaseDialog dialog) {

			}

			@Override
			public void onNeutralClick() {

			}

			@Override 
			public void onNegativeClick(BaseDialog dialog) {
				initViews();
				dialog.dismissDialog();

			}

			
    		
    	});
    	
    	
    	srd.showDialog();
    }
}
