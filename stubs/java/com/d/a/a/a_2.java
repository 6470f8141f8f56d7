// Stand-in for com.d.a.a.a_2, the entry of an HTTP helper library under short names (not served by a registry): only
// the members this app calls, handing the requests on to okhttp.
package com.d.a.a;

import android.os.Handler;
import android.os.Looper;

import com.d.a.a.b.b;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * d() starts a GET: a(Object) sets its tag, a(String) its URL, a() builds it and a(b) runs it, calling the
 * callback on the main thread.
 */
public final class a_2 {

    static final OkHttpClient CLIENT = new OkHttpClient();

    private a_2() {
    }

    public static Get d() {
        return new Get();
    }

    public static final class Get {
        private final Request.Builder request = new Request.Builder();

        public Get a(Object tag) {
            request.tag(tag);
            return this;
        }

        public Get a(String url) {
            request.url(url);
            return this;
        }

        public Built a() {
            return new Built(request.build());
        }
    }

    public static final class Built {
        private final Request request;

        Built(Request request) {
            this.request = request;
        }

        public void a(final b callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    main.post(() -> callback.a(e, 0));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        final Object file = callback.save(response.body().byteStream());
                        main.post(() -> callback.a(file, 0));
                    } catch (final IOException e) {
                        main.post(() -> callback.a(e, 0));
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }
}
