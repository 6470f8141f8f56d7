/*
 * A WebView that posts a parameter string to a remote profile page, plus a static launcher that
 * builds that string. launchSmartfrenPage reads device data from the local server on a worker
 * thread, derives a token from the IMSI, and starts CommonActivity with the query string in the
 * PARAMETER0 extra. The constructor reads PARAMETER0 from its hosting Activity's intent and posts
 * it as the request body. A DialogHelper loader spans both steps, and each shown failure path
 * stops it.
 */
package zallaVel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.sydalia.session.HttpUtil;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;

/**
 * 以 POST 参数打开 MySmartfren 网页
 */
public class MySmartfrenView extends WebView implements Reloadable {
    /**
     * Holds the context passed to the constructor, which the constructor also casts to Activity,
     * so the view must be built with an Activity.
     */
    Context context;

    @Override
    public void refresh() {
        // A reload clears the view to a blank page rather than posting the parameters again.
        this.loadUrl("about:blank");
    }

    @SuppressLint("SetJavaScriptEnabled")
    public MySmartfrenView(Context context) {
        super(context);
        this.context = context;
        WebSettings webSettings = this.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath("/data/data/com.sydalia.cn.nubia.m3z/databases/");
        webSettings.setDomStorageEnabled(true);
        this.requestFocus();
        this.setScrollBarStyle(33554432);
        this.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this view, and returning true keeps the system from
                // handing it to another app.
                view.loadUrl(url);
                Log.v("AC", "shouldOverrideUrlLoading" + "\nurl:" + url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Stops the loader started in the constructor once any page finishes loading.
                DialogHelper.stopLoader();
            }
        });
        this.setWebChromeClient(new WebChromeClient());
        String data = ((Activity)context).getIntent().getStringExtra("PARAMETER0");
        // 参数含 imsi 和 token，不写入日志
        Log.i("AC", "my smartfren view para received");
        byte[] postData = null;
        // A missing PARAMETER0 extra makes getBytes throw; the catch leaves postData null, so
        // nothing is posted.
        try {
            postData = data.getBytes("UTF-8");
        } catch (Exception e) {
        }

        if (postData != null) {
            // Any loader still showing is stopped before a new one starts, and the new dialog can
            // then be cancelled by the user.
            DialogHelper.stopLoader();
            String msg = context.getString(R.string.please_wait);
            DialogHelper.startLoaderCancelled(context);
            DialogHelper.getOrCreateProgressDialog(context).setCancelable(true);
            this.postUrl("https://my.smartfren.com/api/device/profile.php", postData);
        }

    }

    /**
     * The context must be an Activity, because the success path casts it to start the next screen.
     */
    public static void launchSmartfrenPage(final Context context) {
        String msg = context.getString(R.string.please_wait);
        DialogHelper.startLoaderCancelled(context);
        Thread captchaThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String url = MainActivity.getServerUrl();
                // Joins base and file name with exactly one slash: a base ending in / gets the
                // name directly, and any other base gets a slash inserted.
                if (url.endsWith("/")) {
                    url = url + "mark_about.w.xml";
                } else {
                    url = url + "/mark_about.w.xml";
                }
                final HttpUtil.HttpResult res = HttpUtil.httpGet(url);
                boolean success = false;
                // Only statusCode 0 is treated as a usable reply; any other code leaves success
                // false and leads to the failure broadcast.
                if (res.statusCode == 0) {
                    String content = res.body;
                    // The reply counts as device data only when it contains all three of imsi,
                    // hwver and swver.
                    if (content.indexOf("imsi") != -1 && content.indexOf("hwver") != -1 && content.indexOf("swver") != -1) {
                        success = true;
                    }

                    // For a login page the auth-lost broadcast is sent and the method returns
                    // early, so the failure broadcast is not also sent.
                    if (!success && UiUtils.isLoginPage(content)) {
                        UiUtils.runOnUiThread3(context, new Runnable() {
                            public void run() {
                                Toast.makeText(context, R.string.auth_lost, Toast.LENGTH_SHORT).show();
                                DialogHelper.stopLoader();
                            }
                        });
                        Intent homeIntent = new Intent();
                        homeIntent.setAction("com.sydalia.webserver.auth.lost");
                        context.sendBroadcast(homeIntent);
                        return;
                    }

                    if (success) {
                        final String imsi = UiUtils.extractXmlTagValue(content, "imsi");
                        // An imsi of - is treated as no SIM, so a message is shown and no page is
                        // opened.
                        if (imsi.equals("-")) {
                            UiUtils.runOnUiThread3(context, new Runnable() {
                                public void run() {
                                    DialogHelper.stopLoader();
                                    com.sydalia.ui.common.DialogHelper.showMessage("SIM not found", context);
                                }
                            });
                            return;
                        }

                        // The token input starts at the sixth character, so an IMSI shorter than
                        // five characters makes substring throw on this thread.
                        String key = imsi.substring(5);
                        // The token is the hex MD5 of that tail followed by a fixed suffix.
                        final String token = UiUtils.md5Hex(key + "YOUR_TOKEN_SALT");
                        final String swver = UiUtils.extractXmlTagValue(content, "swver");
                        final String hwver = UiUtils.extractXmlTagValue(content, "hwver");
                        StringBuffer params = new StringBuffer();
                        HttpUtil.appendParam(params, "imsi", imsi);
                        HttpUtil.appendUrlParam(params, "token", token);
                        HttpUtil.appendUrlParam(params, "device_type", hwver);
                        HttpUtil.appendUrlParam(params, "sw_version", swver);
                        HttpUtil.appendUrlParam(params, "browser", "android_apk");
                        final String swverUrl = params.toString();
                        UiUtils.runOnUiThread3(context, new Runnable() {
                            public void run() {
                                DialogHelper.stopLoader();
                                Intent intent = new Intent(context, CommonActivity.class);
                                intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_MYSMARFREN.ordinal());
                                // Uses the same PARAMETER0 name that the constructor reads back as
                                // the POST body.
                                intent.putExtra("PARAMETER0", swverUrl);
                                Theme.getInstance().startThemed((Activity)context, intent);
                            }
                        });
                    }
                }

                // Reached when the request failed, or when the reply had neither device data nor a
                // login page.
                if (!success) {
                    UiUtils.runOnUiThread3(context, new Runnable() {
                        public void run() {
                            DialogHelper.stopLoader();
                            Intent homeIntent = new Intent();
                            homeIntent.setAction("com.sydalia.fail.get.data");
                            context.sendBroadcast(homeIntent);
                        }
                    });
                }

            }
        });
        captchaThread.start();
    }
}
