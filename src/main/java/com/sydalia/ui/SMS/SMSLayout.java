/*
 * Building the layout starts a background thread that posts a form (href=0, page=0) to an SMS-box
 * endpoint on the server, then reports the outcome on the UI thread. On HTTP 200 the body is read
 * and run through UiUtils.extractBetweenTags with the sms_count tags. Success shows a toast and
 * finishes the hosting activity. Failure shows a failure toast and leaves the activity open. Both
 * paths stop the shared loader, so the loader is expected to be showing before the layout is
 * built.
 */
package com.sydalia.ui.SMS;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.TitleContextHolder;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The request fires once per instance, from the constructor; refresh does not repeat it.
 */
public class SMSLayout extends LinearLayout implements Reloadable {
    public SMSLayout(Context context) {
        super(context);
        // The network call runs off the main thread, because Android rejects network I/O on the UI
        // thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public final void run() {
                boolean succeeded;
                try {
                    String url = null;
                    // For any server mode other than these two, url stays null.
                    if (UiUtils.serverMode == UiUtils.ServerMode.prod_6600) {
                        url = MainActivity.getServerUrl() + "sms_box.xml";
                    } else if (UiUtils.serverMode == UiUtils.ServerMode.prod_LTE) {
                        url = MainActivity.getServerUrl() + "wxml/sms_box.xml";
                    }
                    HttpPost post = UiUtils.createHttpPost(url);
                    List params = new ArrayList();
                    params.add(new BasicNameValuePair("href", "0"));
                    params.add(new BasicNameValuePair("page", "0"));
                    post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    HttpResponse response = UiUtils.createHttpClient().execute(post);
                    // Only status 200 counts as success; any other code reports failure without
                    // reading the body.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String body = EntityUtils.toString(response.getEntity(), "UTF-8");
                        TitleContextHolder holder = new TitleContextHolder();
                        holder.title = body;
                        UiUtils.extractBetweenTags(holder, "<sms_count>", "</sms_count>");
                        succeeded = true;
                    } else {
                        succeeded = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    succeeded = false;
                }
                // The outcome is copied into a final local so the anonymous UI-thread Runnable can
                // capture it.
                final boolean result = succeeded;
                ((Activity) SMSLayout.this.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (result) {
                            Toast.makeText(SMSLayout.this.getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
                            ((Activity) SMSLayout.this.getContext()).finish();
                        } else {
                            Toast.makeText(SMSLayout.this.getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
                        }
                        // Runs after either toast, so the loader is dismissed whether or not the
                        // request succeeded.
                        DialogHelper.stopLoader();
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    public final void refresh() {
    }
}
