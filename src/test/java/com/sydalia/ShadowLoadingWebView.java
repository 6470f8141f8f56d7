package com.sydalia;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import router.WebPages;

/** Robolectric's WebView loads nothing. This one asks the page's server as a device's WebView does (a GET, or a POST of
 *  the given form), keeps the page it gets, then tells the view's client that the page has finished. Set for all
 *  tests and runs in robolectric.properties. */
@Implements(WebView.class)
public class ShadowLoadingWebView extends ShadowWebView {

    @RealObject
    WebView view;
    /** The last page received, or null while loading or after an error. */
    public volatile String page;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // Calling the base keeps its record of the loaded URL.
        super.loadUrl(url);
        fetch(url, null);
    }

    @Implementation
    protected void postUrl(String url, byte[] form) {
        // A POST is recorded as a load of the same URL.
        super.loadUrl(url);
        fetch(url, form);
    }

    private void fetch(final String url, final byte[] form) {
        // Cleared first, so a reader never takes the previous page for this one.
        page = null;
        // Other schemes are recorded but not fetched, and no page-finished callback follows for
        // them.
        if (!url.startsWith("http")) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        // The request runs off the main thread, since Android refuses network calls there; the
        // client is called back on the main looper.
        new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                // HTTPS uses the socket factory from WebPages, not the default one.
                if (c instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) c).setSSLSocketFactory(WebPages.sockets());
                }
                if (form != null) {
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    c.getOutputStream().write(form);
                }
                page = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posted after an error too, so the client always learns that the load ended; page
            // stays null then.
            main.post(() -> {
                WebViewClient client = getWebViewClient();
                if (client != null) {
                    client.onPageFinished(view, url);
                }
            });
        }).start();
    }
}
