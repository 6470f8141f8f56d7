/*
 * Runs a login exchange with a device's web server off the UI thread and reports the outcome to a
 * LoginHost. run first resolves the server base URL through detectGateway. Depending on
 * UiUtils.serverMode, it then uses either the LTE exchange (mark_lang.w.xml, then
 * wxml/post_login.xml) or the older one (rand.xml, then login.xml). Both exchanges fetch a random
 * token, hash it with the password, post it with the user name, and treat a returned check value
 * of "3" as success. The result is posted to the host's Handler, so onLoginResult runs on that
 * handler's thread.
 */
package com.sydalia.ui;

import com.sydalia.ui.Main.App;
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
 * 登录线程：依次探测网关、获取 rand、根据模式上传登录请求，完成后回调 UI。
 */
public final class LoginThread extends Thread {

    LoginHost callback;
    String username;
    String password;
    String resultCode;

    public LoginThread(LoginHost host, String user, String pass) {
        callback = host;
        username = user;
        password = pass;
        // This default code is what the host receives whenever no check value is read from the
        // server, for example after a network error or a missing token.
        resultCode = App.errorHappenMessage;
    }

    @Override
    public void run() {
        detectGateway();

        boolean ok = false;
        // prod_LTE selects the token-and-wxml exchange; every other mode uses the legacy
        // endpoints.
        if (UiUtils.serverMode == UiUtils.ServerMode.prod_LTE) {
            ok = loginWithRand();
        } else {
            ok = loginLegacy();
        }

        final boolean success = ok;
        final LoginHost host = callback;
        // resultCode is read on the Handler's thread after this thread has finished writing it,
        // because the post happens only after the login step returns.
        host.getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onLoginResult(success, resultCode);
            }
        });
    }
    
    /**
     * Lets callers resolve the server URL without logging in, using the same probe that run
     * performs.
     */
    public static void initConnection() {
        detectGateway();
    }
    
    private static void detectGateway() {
        // In either branch, when Theme.useSimpleBackground is set the base URL is built from the
        // device IP and no request is made.
        if (UiUtils.serverMode == UiUtils.ServerMode.prod_6600) {
            if (Theme.useSimpleBackground) {
                MainActivity.setServerUrl("http://" + DeviceConfig.getIpAddress() + "/");
                return;
            }
        } else if (Theme.useSimpleBackground) {
            MainActivity.setServerUrl("http://" + DeviceConfig.getIpAddress() + "/");
            return;
        }
        try {
            String detectUrl = "http://" + DeviceConfig.getIpAddress();
            HttpGet request = UiUtils.createHttpGet(detectUrl);
            HttpClient client = UiUtils.createHttpClient();
            HttpResponse response = client.execute(request);
            int code = response.getStatusLine().getStatusCode();
            if (code == 200) {
                HttpEntity entity = response.getEntity();
                String body = EntityUtils.toString(entity, "UTF-8");
                // The raw body is kept in cachedUrl. It is cleared only when a link has no slash
                // after the host, and kept as is when the body contains no link.
                MainActivity.cachedUrl = body;
                int count = body.indexOf("http://");
                if (count != -1) {
                    String tail = body.substring(count + "http://".length());
                    int slash = tail.indexOf("/");
                    if (slash != -1) {
                        String candidate = tail.substring(0, slash);
                        MainActivity.setServerUrl("http://" + candidate + "/");
                    } else {
                        MainActivity.cachedUrl = null;
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only logged, which leaves the server URL as it was before the probe.
            e.printStackTrace();
        }
    }

    /**
     * Returns the <rand> value from the language page. It returns null when the reply is not 200,
     * when extraction gives null, or when the request throws.
     */
    private static String fetchLangRand() {
        String endpoint = MainActivity.getServerUrl() + "mark_lang.w.xml";
        try {
            HttpGet request = UiUtils.createHttpGet(endpoint);
            HttpClient client = UiUtils.createHttpClient();
            HttpResponse response = client.execute(request);
            int code = response.getStatusLine().getStatusCode();
            if (code == 200) {
                HttpEntity entity = response.getEntity();
                String body = EntityUtils.toString(entity, "UTF-8");
                String rand = UiUtils.extractXmlValue(body, "<rand>", "</rand>");
                if (rand != null) {
                    return rand;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Legacy counterpart of fetchLangRand: reads the token from rand.xml between <value> tags,
     * with the same null cases.
     */
    private static String fetchRand() {
        String endpoint = MainActivity.getServerUrl() + "rand.xml";
        try {
            HttpGet request = UiUtils.createHttpGet(endpoint);
            HttpClient client = UiUtils.createHttpClient();
            HttpResponse response = client.execute(request);
            int code = response.getStatusLine().getStatusCode();
            if (code == 200) {
                HttpEntity entity = response.getEntity();
                String body = EntityUtils.toString(entity, "UTF-8");
                String rand = UiUtils.extractXmlValue(body, "<value>", "</value>");
                if (rand != null) {
                    return rand;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean loginWithRand() {
        if (MainActivity.isServerUrlUnset()) {
            return false;
        }
        // When the device already reports a login, no request is sent and true is returned, with
        // resultCode left at its default.
        if (!UiUtils.isDeviceLoggedIn()) {
            String rand = fetchLangRand();
            if (rand == null) {
                return false;
            }
            // The digest is the hex MD5 of the token followed by the password; for example, token
            // "abc" with password "pw" hashes "abcpw". The plain token is posted next to the
            // digest.
            String digest = UiUtils.md5Hex(rand + password);
            if (digest == null) {
                return false;
            }
            String url = MainActivity.getServerUrl() + "wxml/post_login.xml";
            try {
                HttpPost request = UiUtils.createHttpPost(url);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("rand", rand));
                params.add(new BasicNameValuePair("Name", username));
                params.add(new BasicNameValuePair("password", digest));
                UrlEncodedFormEntity body = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(body);
                HttpClient client = UiUtils.createHttpClient();
                HttpResponse response = client.execute(request);
                int code = response.getStatusLine().getStatusCode();
                if (code == 200) {
                    HttpEntity entity = response.getEntity();
                    String xml = EntityUtils.toString(entity, "UTF-8");
                    // The extracted login_check value replaces the default code and is what the
                    // host receives, whether or not it equals "3".
                    resultCode = UiUtils.extractXmlValue(xml, "<login_check>", "</login_check>");
                    return resultCode.equals("3");
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private boolean loginLegacy() {
        boolean ok = false;
        if (MainActivity.isServerUrlUnset()) {
            return ok;
        }
        // Unlike the LTE path, there is no logged-in check here, so a request is always attempted
        // once a server URL and a token exist.
        String rand = fetchRand();
        if (rand == null) {
            return ok;
        }
        String digest = UiUtils.md5Hex(rand + password);
        if (digest == null) {
            return ok;
        }
        String url = MainActivity.getServerUrl() + "login.xml";
        try {
            HttpPost request = UiUtils.createHttpPost(url);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("rand", rand));
            params.add(new BasicNameValuePair("Name", username));
            params.add(new BasicNameValuePair("password", digest));
            UrlEncodedFormEntity body = new UrlEncodedFormEntity(params, "UTF-8");
            request.setEntity(body);
            HttpClient client = UiUtils.createHttpClient();
            HttpResponse response = client.execute(request);
            int code = response.getStatusLine().getStatusCode();
            if (code == 200) {
                HttpEntity entity = response.getEntity();
                String xml = EntityUtils.toString(entity, "UTF-8");
                // Legacy replies carry the code in <check> rather than <login_check>.
                resultCode = UiUtils.extractXmlValue(xml, "<check>", "</check>");
                if (resultCode.equals("3")) {
                    ok = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }
}
