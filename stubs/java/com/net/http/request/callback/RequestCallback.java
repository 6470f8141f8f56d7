// Stand-in for com.net.http.request.callback.RequestCallback, the callback of an HTTP request library (not served by
// a registry): only the members this app calls.
package com.net.http.request.callback;

/** Called on the main thread: onResponse with the body text, onError when the request fails. */
public interface RequestCallback {
    void onResponse(Object response, int id);

    void onError(Exception error, int id);
}
