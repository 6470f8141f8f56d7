// Stand-in for com.net.http.request.HttpDownloader, an HTTP request library (not served by a registry): only the
// members this app calls, handing the request on to okhttp.
package com.net.http.request;

import android.os.Handler;
import android.os.Looper;

import com.net.http.request.callback.RequestCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * request() starts a form POST: url(String), then param(name, value) for each field, build(), then
 * execute(callback), which answers on the main thread; an HTTP error status counts as an error.
 */
public final class HttpDownloader {

    static final OkHttpClient CLIENT = new OkHttpClient();

    private final Request.Builder request = new Request.Builder();
    private final FormBody.Builder form = new FormBody.Builder();

    private HttpDownloader() {
    }

    public static HttpDownloader request() {
        return new HttpDownloader();
    }

    public HttpDownloader url(String url) {
        request.url(url);
        return this;
    }

    public HttpDownloader param(String name, String value) {
        form.add(name, value);
        return this;
    }

    public HttpDownloader build() {
        request.post(form.build());
        return this;
    }

    public void execute(final RequestCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(() -> callback.onError(e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final String body = response.body().string();
                    main.post(() -> callback.onResponse(body, 0));
                } catch (final IOException e) {
                    main.post(() -> callback.onError(e, 0));
                } finally {
                    response.close();
                }
            }
        });
    }
}
