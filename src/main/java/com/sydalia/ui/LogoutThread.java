/*
 * Sends a logout request to the device's web server from a background thread and posts the outcome
 * to a LoginHost's Handler. In prod_LTE mode a logout is always attempted; in other modes it is
 * attempted only when UiUtils reports that the device is logged in. The host receives
 * LeftPage.judgeOnOffKey as the result code, not a value from the server.
 */
package com.sydalia.ui;

import com.sydalia.ui.Main.LeftPage;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

/**
 * 注销线程：请求登出并回调 UI 线程。
 */
public final class LogoutThread extends Thread {

    LoginHost callback;

    public LogoutThread(LoginHost host) {
        callback = host;
    }

    @Override
    public void run() {
        boolean alreadyLoggedIn = false;
        if (UiUtils.serverMode == UiUtils.ServerMode.prod_LTE) {
            alreadyLoggedIn = true;
        } else {
            alreadyLoggedIn = UiUtils.isDeviceLoggedIn();
        }

        boolean result = false;
        if (alreadyLoggedIn) {
            // The flag passed on is the negation of requestLogout. It is true only when a logout
            // was attempted and requestLogout returned false, and it stays false when no attempt
            // is made.
            result = !requestLogout();
        }

        final boolean success = result;
        final LoginHost host = callback;
        host.getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onLoginResult(success, LeftPage.judgeOnOffKey);
            }
        });
    }

    /**
     * Returns true when a 200 reply has no <logout> value or a value of "1". It returns false for
     * any other value, for a non-200 reply and on an exception. The LTE endpoint sits under wxml/,
     * and the POST carries no body.
     */
    private static boolean requestLogout() {
        String url = null;
        if (UiUtils.serverMode == UiUtils.ServerMode.prod_LTE) {
            url = MainActivity.getServerUrl() + "wxml/login_exit.xml";
        } else {
            url = MainActivity.getServerUrl() + "login_exit.xml";
        }
        try {
            HttpPost request = UiUtils.createHttpPost(url);
            HttpClient client = UiUtils.createHttpClient();
            HttpResponse response = client.execute(request);
            int code = response.getStatusLine().getStatusCode();
            if (code == 200) {
                HttpEntity entity = response.getEntity();
                String xml = EntityUtils.toString(entity, "UTF-8");
                String status = null;
                if (UiUtils.serverMode == UiUtils.ServerMode.prod_LTE) {
                    status = UiUtils.extractXmlValue(xml, "<logout>", "</logout>");
                    if (status == null) {
                        return true;
                    }
                    if (status.equals("1")) {
                        return true;
                    }
                } else {
                    status = UiUtils.extractXmlValue(xml, "<logout>", "</logout>");
                    if (status == null) {
                        return true;
                    }
                    if (status.equals("1")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
