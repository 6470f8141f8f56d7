package com.sydalia.session;

import android.content.Context;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.UiUtils;

import java.io.InterruptedIOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Small HTTP helper of the settings pages: GET and form POST through UiUtils' Apache client.
 */
public final class HttpUtil {

	public static final class HttpResult {
		/** 0: HTTP 200, body read; 2: timed out; 1: any other failure. */
		public int statusCode;
		/**
		 * Null unless statusCode is 0.
		 */
		public String body;
	}

	public static HttpResult httpGet(String url) {
		return execute(UiUtils.createHttpClient(), UiUtils.createHttpGet(url));
	}

	public static HttpResult httpPost(String url, String body) {
		return execute(UiUtils.createHttpClient(), createFormPost(url, body));
	}

	public static HttpResult httpPostWithTimeout(String url, String body, int timeout) {
		return execute(UiUtils.createHttpClientWithTimeout(timeout), createFormPost(url, body));
	}

	private static HttpPost createFormPost(String url, String body) {
		HttpPost post = UiUtils.createHttpPost(url);
		// The body is sent as-is in UTF-8. Nothing here encodes it, so callers must pass it
		// already URL-encoded.
		StringEntity entity = new StringEntity(body, "UTF-8");
		// Replaces the text/plain type that StringEntity sets; no charset parameter goes with it.
		entity.setContentType("application/x-www-form-urlencoded");
		post.setEntity(entity);
		return post;
	}

	private static HttpResult execute(DefaultHttpClient client, HttpUriRequest request) {
		HttpResult result = new HttpResult();
		try {
			HttpResponse response = client.execute(request);
			// Any other status gives statusCode 1, and its body is not read.
			if (response.getStatusLine().getStatusCode() == 200) {
				result.body = EntityUtils.toString(response.getEntity(), "UTF-8");
				result.statusCode = 0;
			} else {
				result.statusCode = 1;
			}
		} catch (InterruptedIOException e) {
			// Connect and read timeouts both land here.
			result.statusCode = 2;
		} catch (Exception e) {
			e.printStackTrace();
			result.statusCode = 1;
		}
		return result;
	}

	/** Appends the first field of a form body: "key=value". */
	public static void appendParam(StringBuffer buf, String key, String value) {
		// Neither key nor value is encoded, so a value containing '&' or '=' splits the field.
		// Encode values before calling.
		buf.append(key).append('=').append(value);
	}

	/** Appends a further field of a form body: "&key=value". */
	public static void appendUrlParam(StringBuffer buf, String key, String value) {
		// Always starts with '&', so use appendParam for the first field.
		buf.append('&').append(key).append('=').append(value);
	}

	/** Called from worker threads too: stops the shared loader and tells the user on the UI thread. */
	public static void showGetDataFailure(final Context context) {
		UiUtils.runOnUiThread3(context, new Runnable() {
			@Override
			public void run() {
				DialogHelper.stopLoader();
				Toast.makeText(context, R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
