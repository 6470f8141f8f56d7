/*
 * Static helpers shared across the app's screens, covering network checks, address validation,
 * HTTP request setup, view layout parameters, bitmap decoding and small XML extraction. Most
 * methods are independent and hold no state; the shared mutable state is the context registry, the
 * server mode and the cached printable-character table. The server mode picks which login XML the
 * device login check requests, and the most recently registered context supplies display density
 * for file decoding. XML helpers find tags by plain string search, and the file-list parser
 * consumes a buffer front to back, so tag order in the reply matters.
 */
package com.sydalia.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.DigitsKeyListener;
import android.text.method.NumberKeyListener;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cooliris.media.MathUtils;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.file.FileInfo;
import com.sydalia.ui.file.download.FileUploader;
import com.sydalia.ui.theme.Theme;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

import zallaVel.MetroMainAct;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class UiUtils {

	/**
	 * Lazily filled by getPrintableAsciiChars and then reused for every key listener that accepts
	 * printable ASCII.
	 */
	static char[] printableChars;

	/**
	 * Registry of live contexts in registration order; every access below synchronizes on this
	 * list, and the last element is treated as the current context.
	 */
	public static ArrayList<Context> contexts = new ArrayList<Context>();

	public static String baseUrl = "";
	public static String cameraRequest;
	public static String currentUrl;
	/**
	 * Defaults to the LTE mode, which selects the "mark_m_login.w.xml" endpoint in
	 * isDeviceLoggedIn.
	 */
	public static ServerMode serverMode = ServerMode.prod_LTE;
	
	public static float touchOffsetX;
	public static float touchOffsetY;
	
	public enum ServerMode {
		prod_6600, prod_LTE
	}

	public static String defaultLabel = "DEFAULT";
	public static final String picDirectory = getPicDirectory();
	public static ArrayList<Object> objects;
	
	public static boolean isLteMode() {
		return (serverMode == ServerMode.prod_LTE);
	}

	public static boolean isProd6600Mode() {
		return (serverMode == ServerMode.prod_6600);
	}

	/**
	 * The context must be an Activity, since it is cast directly; any other Context throws
	 * ClassCastException.
	 */
	public static void runOnUiThread3(Context context, Runnable r) {
		((Activity) context).runOnUiThread(r);
	}

	/**
	 * Returns the view's existing params untouched, or installs and returns a wrap-content pair so
	 * callers can safely edit width and height.
	 */
	public static ViewGroup.LayoutParams ensureLayoutParams(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(lp);
		}
		return lp;
	}

	/**
	 * PopupWindow exposes setTouchModal only as a non-public method, so it is looked up and
	 * invoked by reflection; any lookup or invocation failure is printed and the popup is left
	 * unchanged. A null window is ignored.
	 */
	public static void setPopupTouchModal(PopupWindow win, boolean isModal) {
		if (null != win) {
			try {
				Method method = PopupWindow.class.getDeclaredMethod("setTouchModal", Boolean.TYPE);
				method.setAccessible(true);
				method.invoke(win, isModal);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With no active network, getActiveNetworkInfo gives null and the resulting exception lands in
	 * the catch, so the method returns false rather than throwing.
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = conn.getActiveNetworkInfo();
			if (activeNetworkInfo.isAvailable()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * True only when Wi-Fi is connected and either the compact-layout theme flag is set or the
	 * access point's BSSID starts with one of the listed prefixes; any exception, such as a null
	 * BSSID, yields false.
	 */
	public static boolean isOnSupportedWifi(Context context) {
		try {
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State state = ni.getState();
			if (state == NetworkInfo.State.CONNECTED) {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo == null) {
					return false;
				}
				// With the compact layout the BSSID is not inspected at all.
				if (Theme.useCompactLayout) {
					return true;
				}
				String bssid = wifiInfo.getBSSID();
				// Lowercased so the prefix tests match regardless of how the platform cases the
				// hex digits.
				bssid = bssid.toLowerCase();
				if (bssid.startsWith("fc:dd:55")) {
					return true;
				}
				if (bssid.startsWith("d8:55:a3")) {
					return true;
				}
				if (bssid.startsWith("d0:5b:a8")) {
					return true;
				}
			}
		} catch (Exception e) {
			// ignore
		}
		return false;
	}

	/**
	 * Returns null only when the Wi-Fi manager reports no connection info.
	 */
	public static String getWifiBssid(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			return wifiInfo.getBSSID();
		}
		return null;
	}

	public static String getGatewayIp(Context context) {
		String ip = null;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo d = wifiManager.getDhcpInfo();
		if (d != null) {
			long l = d.gateway;
			ip = new StringBuffer().append(String.valueOf((int) (l & 0xff))).append('.')
					.append(String.valueOf((int) ((l >> 8) & 0xff))).append('.')
					.append(String.valueOf((int) ((l >> 16) & 0xff))).append('.')
					.append(String.valueOf((int) ((l >> 24) & 0xff))).toString();
		}
		return ip;
	}

	/**
	 * Percent is replaced first so the "%" introduced by later replacements is not escaped again;
	 * "a=b&c" becomes "a%3Db%26c". Only these three characters are encoded.
	 */
	public static String escapeUrlParam(String value) {
		value = value.replace("%", "%25");
		value = value.replace("&", "%26");
		value = value.replace("=", "%3D");
		return value;
	}

	/**
	 * Separators are stripped only when a string is not already 12 characters long; the final
	 * equals is case-sensitive, so "aabbccddeeff" and "AABBCCDDEEFF" compare unequal.
	 */
	public static boolean isSameMacAddress(String mac1, String mac2) {
		if (mac1.length() != 12) {
			mac1 = mac1.replace("-", "");
			mac1 = mac1.replace(":", "");
		}
		if (mac2.length() != 12) {
			mac2 = mac2.replace("-", "");
			mac2 = mac2.replace(":", "");
		}
		return mac1.equals(mac2);
	}

	/**
	 * 标准格式：XX-XX-XX-XX-XX-XX
	 */
	public static String formatMacAddress(String mac) {
		// A 17-character input has colons swapped for dashes, a 12-character input gets a dash
		// after every two characters ("aabbccddeeff" becomes "AA-BB-CC-DD-EE-FF"), and any other
		// length is only uppercased.
		int length = mac.length();
		if (length == 17) {
			mac = mac.replace(":", "-");
			mac = mac.toUpperCase(Locale.getDefault());
		} else if (length == 12) {
			StringBuilder sb = new StringBuilder();
			sb.append(mac.substring(0, 2)).append("-");
			sb.append(mac.substring(2, 4)).append("-");
			sb.append(mac.substring(4, 6)).append("-");
			sb.append(mac.substring(6, 8)).append("-");
			sb.append(mac.substring(8, 10)).append("-");
			sb.append(mac.substring(10, 12));
			mac = sb.toString();
			mac = mac.toUpperCase(Locale.getDefault());
		} else {
			mac = mac.toUpperCase(Locale.getDefault());
		}
		return mac;
	}

	/**
	 * Accepts exactly 12 or 17 UTF-8 bytes where every byte is a hex digit, '-' or ':'; where
	 * separators sit is not checked.
	 */
	public static boolean isValidMacAddress(String mac) {
		try {
			byte[] bytes = mac.getBytes("UTF-8");
			int length = bytes.length;
			if (length != 12 && length != 17) {
				return false;
			}
			if (length == 0) {
				return false;
			}
			boolean result = false;
			for (int i = 0; i < length; ++i) {
				byte b = bytes[i];
				if (b == '-') {
					// accepted
				} else if (b == ':') {
					// accepted
				} else if (b >= '0' && b <= '9' || b >= 'a' && b <= 'f') {
					// accepted
				} else if (b >= 'A' && b <= 'F') {
					// accepted
				} else {
					return result;
				}
				// result turns true only after the last byte passes, so any rejected byte earlier
				// returns false.
				if (i == length - 1) {
					result = true;
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Requires four dot-separated numbers, each being a value that has a contiguous run of leading
	 * one bits (0, 128, ..., 255), with a non-zero first octet; a non-numeric part throws inside
	 * the loop and makes the result false.
	 */
	public static boolean isValidNetmask(String netmask) {
		String[] values = netmask.split("\\.");
		boolean valid = true;
		if (values.length != 4) {
			return false;
		}
		int value;
		try {
			for (int i = 0; i < values.length; i++) {
				value = Integer.valueOf(values[i]);
				if (i == 0 && value == 0) {
					return false;
				}
				if (value != 0 && value != 128 && value != 192 && value != 224 && value != 240 && value != 248
						&& value != 252 && value != 254 && value != 255) {
					return false;
				}
			}
		} catch (Exception e) {
			valid = false;
		}
		return valid;
	}

	/**
	 * The round trip through Integer rejects forms such as "01", "+1" or " 1", because the
	 * re-rendered number differs from the input; null and non-numeric text give false.
	 */
	private static boolean isIntegerString(String str) {
		try {
			if (str != null) {
				// 排除形如+001的整型数据
				if (String.valueOf(Integer.valueOf(str)).equals(str)) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean isValidIpAddress(String ip) {
		String[] ips = ip.split("\\.");
		if (ips.length != 4) {
			return false;
		}
		boolean invalidNumber = false;
		for (int i = 0; i < ips.length; ++i) {
			if (!isIntegerString(ips[i])) {
				return false;
			}
		}
		try {
			int a = Integer.valueOf(ips[0]);
			int b = Integer.valueOf(ips[1]);
			int c = Integer.valueOf(ips[2]);
			int d = Integer.valueOf(ips[3]);
			if (a < 0 || a > 255) {
				invalidNumber = true;
			} else if (b < 0 || b > 255) {
				invalidNumber = true;
			} else if (c < 0 || c > 255) {
				invalidNumber = true;
			} else if (d < 0 || d > 255) {
				invalidNumber = true;
			}
		} catch (Exception e) {
			invalidNumber = true;
		}
		return !invalidNumber;
	}

	/**
	 * Callers pair this with unregisterContext; getLastContext returns whichever context was
	 * registered most recently and is still present.
	 */
	public static void registerContext(Context context) {
		synchronized (contexts) {
			contexts.add(context);
		}
	}

	/**
	 * Removes the first matching entry; an unregistered context is simply not found.
	 */
	public static void unregisterContext(Context context) {
		synchronized (contexts) {
			if (contexts.size() > 0) {
				contexts.remove(context);
			}
		}
	}

	/**
	 * Returns null when nothing is registered, which callers such as decodeFileScaled pass on to
	 * dpToPx.
	 */
	public static Context getLastContext() {
		synchronized (contexts) {
			int size = contexts.size();
			if (size > 0) {
				return contexts.get(size - 1);
			}
			return null;
		}
	}

	/**
	 * Detects the "sd_login.html" target followed by "_self" in the page text.
	 */
	public static boolean isSdLoginPage(String str) {
		int start = str.indexOf("sd_login.html\",\"_self\"");
		if (start != -1) {
			ServerMode mode = ServerMode.prod_LTE;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Matches either "login.htm" or "login.html" followed by the "_self" argument; the quote after
	 * "htm" keeps the first test from matching ".html". An sd_login page also matches the second
	 * test, so isSdLoginPage must be checked first to tell the two apart.
	 */
	public static boolean isLoginPage(String str) {
		int start = str.indexOf("login.htm\",\"_self\"");
		if (start != -1) {
			ServerMode mode = ServerMode.prod_LTE;
			return true;
		}
		start = str.indexOf("login.html\",\"_self\"");
		if (start != -1) {
			ServerMode mode = ServerMode.prod_LTE;
			return true;
		}
		return false;
	}

	/**
	 * The italic span covers the whole text; an empty string clears the view instead of setting a
	 * zero-length span.
	 */
	public static void setStyledText(TextView tv, String text) {
		if (text.isEmpty()) {
			tv.setText("");
		} else {
			SpannableString str = new SpannableString(text);
			str.setSpan(new StyleSpan(Typeface.ITALIC), 0, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tv.setText(str);
		}
	}

	/**
	 * Counts bytes, not characters: "é" gives 2. Returns -1 only if UTF-8 encoding fails.
	 */
	public static int getUtf8ByteLength(String value) {
		try {
			byte[] bytes = value.getBytes("UTF-8");
			return bytes.length;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * The visible-password variation yields a plain text keyboard without suggestions, while the
	 * accepted characters limit input to printable ASCII.
	 */
	public static void setAsciiKeyListener(EditText editText) {
		editText.setKeyListener(new DigitsKeyListener() {
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			}

			@Override
			protected char[] getAcceptedChars() {
				return getPrintableAsciiChars();
			}
		});
	}

	/**
	 * Builds the 95 characters from space (32) through '~' (126) once and caches them in
	 * printableChars.
	 */
	public static char[] getPrintableAsciiChars() {
		if (printableChars == null) {
			StringBuilder sb = new StringBuilder(256);
			for (char c = 32; c <= 126; ++c) {
				sb.append(c);
			}
			printableChars = sb.toString().toCharArray();
		}
		return printableChars;
	}

	/**
	 * The hidden branch combines text class with the password variation so characters are masked.
	 */
	public static void setPasswordInputType(EditText editText, boolean isPasswordVisible) {
		if (isPasswordVisible) {
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}

	@SuppressLint("NewApi")
	public static void enableHomeButton(ActionBar actionBar) {
		// setHomeButtonEnabled is called only above HONEYCOMB_MR2; the up-arrow display option is
		// set on every version.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			actionBar.setHomeButtonEnabled(true);
		}
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
	}

	/**
	 * The new EditText fills the parent's width, and since LinearLayout params are applied the
	 * parent should be a LinearLayout.
	 */
	public static EditText addNewEditText(ViewGroup linearLayout) {
		EditText edit = new EditText(linearLayout.getContext());
		applyMatchWidthWrapHeightParams(edit);
		linearLayout.addView(edit);
		return edit;
	}

	/**
	 * Only the ten digits are accepted, so sign and decimal point cannot be typed despite the
	 * decimal flag in the input type.
	 */
	public static void setNumericKeyListener(EditText editText) {
		editText.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
			}

			@Override
			protected char[] getAcceptedChars() {
				return new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
			}
		});
	}

	/**
	 * Accepts hex digits in both cases, typed through a text keyboard.
	 */
	public static void setHexKeyListener(EditText editText) {
		editText.setKeyListener(new DigitsKeyListener() {
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			}

			@Override
			protected char[] getAcceptedChars() {
				return new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
						'A', 'B', 'C', 'D', 'E', 'F' };
			}
		});
	}

	/**
	 * Replaces any filters already on the field, so earlier filters are lost.
	 */
	public static void setMaxLength(EditText editText, int limit) {
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(limit) });
	}

	/** The look of the app's form fields: bordered box, grey hint. */
	public static void styleEditText(EditText editText) {
		editText.setBackgroundResource(R.drawable.square_border);
		editText.setHintTextColor(0xff666666);
	}

	/**
	 * The apply*Params helpers each build new LinearLayout, ViewGroup or FrameLayout params,
	 * install them on the view and return them for further tweaking; the type must match the
	 * parent layout.
	 */
	public static LinearLayout.LayoutParams applyFixedWidthParams(View view, int width) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		return lp;
	}

	/**
	 * Zero width plus weight 1 lets the view share the leftover horizontal space with other
	 * weighted siblings.
	 */
	public static LinearLayout.LayoutParams applyHorizontalWeightParams(View view) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		view.setLayoutParams(lp);
		return lp;
	}

	public static LinearLayout.LayoutParams applyHorizontalWeightWrapParams(View view) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
		view.setLayoutParams(lp);
		return lp;
	}

	public static LinearLayout.LayoutParams applySizeParams(View view, int width, int height) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		view.setLayoutParams(lp);
		return lp;
	}

	public static ViewGroup.LayoutParams applyMatchWidthParams(View view) {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		return lp;
	}

	public static FrameLayout.LayoutParams applyFrameParams(View view, int width, int height) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		view.setLayoutParams(lp);
		return lp;
	}

	/**
	 * Zero height plus weight 1 shares leftover vertical space in a vertical LinearLayout.
	 */
	public static LinearLayout.LayoutParams applyVerticalWeightParams(View view) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
		view.setLayoutParams(lp);
		return lp;
	}

	public static LinearLayout.LayoutParams applyMatchParentParams(View view) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		view.setLayoutParams(lp);
		return lp;
	}

	public static LinearLayout.LayoutParams applyFixedHeightParams(View view, int height) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		view.setLayoutParams(lp);
		return lp;
	}

	public static LinearLayout.LayoutParams applyMatchWidthWrapHeightParams(View view) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		return lp;
	}

	public static LinearLayout.LayoutParams applyWrapParams(View view) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		return lp;
	}

	@SuppressLint("NewApi")
	public static void setBackgroundCompat(View view, Drawable d) {
		// setBackground exists only from API 16, the version after ICE_CREAM_SANDWICH_MR1, so
		// older devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			view.setBackground(d);
		} else {
			view.setBackgroundDrawable(d);
		}
	}

	/**
	 * The raw resource is decoded as RGB_565 and its embedded nine-patch chunk supplies the
	 * stretch regions.
	 */
	public static Drawable loadNinePatchDrawable(Context context, int resId) {
		Bitmap bmp = decodeRawResource(context, resId);
		NinePatch np = new NinePatch(bmp, bmp.getNinePatchChunk(), null);
		return new NinePatchDrawable(context.getResources(), np);
	}

	/**
	 * When the URL contains the configured host name or IP address, the Host header is forced to
	 * the host name; other URLs get no explicit Host header.
	 */
	public static HttpGet createHttpGet(String url) {
		int index = url.indexOf(DeviceConfig.getHostName());
		if (index != -1) {
			HttpGet method = new HttpGet(url);
			method.setHeader("Host", DeviceConfig.getHostName());
			return method;
		}
		
		index = url.indexOf(DeviceConfig.getIpAddress());
		if (index != -1) {
			HttpGet method = new HttpGet(url);
			method.setHeader("Host", DeviceConfig.getHostName());
			return method;
		}
		
		HttpGet method = new HttpGet(url);
		return method;
	}

	/**
	 * Same Host-header rule as createHttpGet, applied to POST.
	 */
	public static HttpPost createHttpPost(String url) {
		int index = url.indexOf(DeviceConfig.getHostName());
		if (index != -1) {
			HttpPost method = new HttpPost(url);
			method.setHeader("Host", DeviceConfig.getHostName());
			return method;
		}
		
		index = url.indexOf(DeviceConfig.getIpAddress());
		if (index != -1) {
			HttpPost method = new HttpPost(url);
			method.setHeader("Host", DeviceConfig.getHostName());
			return method;
		}
		
		HttpPost method = new HttpPost(url);
		return method;
	}

	/**
	 * Both connection and socket timeouts are 20 000 ms.
	 */
	public static DefaultHttpClient createHttpClient() {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter("http.connection.timeout", 20 * 1000);
		httpClient.getParams().setParameter("http.socket.timeout", 20 * 1000);
		return httpClient;
	}

	/**
	 * The timeout is in milliseconds and applied to both connect and read.
	 */
	public static DefaultHttpClient createHttpClientWithTimeout(int timeout) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter("http.connection.timeout", timeout);
		httpClient.getParams().setParameter("http.socket.timeout", timeout);
		return httpClient;
	}

	/**
	 * Decodes with default bitmap settings, then scales to exactly width by height; the source is
	 * recycled only when createScaledBitmap returned a new object.
	 */
	public static BitmapDrawable loadAssetDrawableSized(Context context, String path, int width, int height) {
		Bitmap bitmap = loadAssetBitmapPlain(context, path);
		Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, width, height, true);
		if (bitmap2 != bitmap) {
			bitmap.recycle();
		}
		return bitmap2 != null ? new BitmapDrawable(context.getResources(), bitmap2) : null;
	}

	/**
	 * Same as loadAssetDrawableSized but the source is decoded as RGB_565, so it has no alpha
	 * channel.
	 */
	public static BitmapDrawable loadAssetDrawableScaled(Context context, String path, int width, int height) {
		Bitmap bitmap = loadAssetBitmap(context, path);
		Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, width, height, true);
		if (bitmap2 != bitmap) {
			bitmap.recycle();
		}
		return bitmap2 != null ? new BitmapDrawable(context.getResources(), bitmap2) : null;
	}

	/**
	 * Height follows the aspect ratio: a 200x100 asset scaled to width 50 gets height 100 * 50 /
	 * 200 = 25, with integer division truncating.
	 */
	public static BitmapDrawable loadAssetDrawableByWidth(Context context, String path, int width) {
		Bitmap bitmap = loadAssetBitmap(context, path);
		int width2 = bitmap.getWidth();
		Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / width2, true);
		if (bitmap2 != bitmap) {
			bitmap.recycle();
		}
		return bitmap2 != null ? new BitmapDrawable(context.getResources(), bitmap2) : null;
	}

	public static BitmapDrawable loadAssetDrawable(Context context, String path) {
		Bitmap bitmap = loadAssetBitmap(context, path);
		return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
	}

	/**
	 * Decodes with BitmapFactory defaults; returns null if the asset cannot be opened or decoded.
	 */
	private static Bitmap loadAssetBitmapPlain(Context context, String path) {
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = context.getAssets().open(path);
			bitmap = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (Exception e2) {
				// ignore
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * The stream is closed inside decodeBitmapRgb565 and again in the finally block, which only
	 * prints any error from the second close.
	 */
	public static Bitmap loadAssetBitmap(Context context, String path) {
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = context.getAssets().open(path);
			bitmap = decodeBitmapRgb565(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * RGB_565 halves memory against ARGB_8888 but drops transparency; the given stream is always
	 * closed before returning.
	 */
	public static Bitmap decodeBitmapRgb565(InputStream is) {
		Bitmap bitmap;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inDither = false;
		bitmap = BitmapFactory.decodeStream(is, null, opts);
		try {
			is.close();
		} catch (Exception e) {
			// ignore
		}
		return bitmap;
	}

	/**
	 * Maps 0..max onto -1..1 around the centre: with max 200, value 150 gives (150 - 100) / 100 =
	 * 0.5.
	 */
	public static float toNormalizedCoordinate(float value, float max) {
		float halfMax = max / 2.0f;
		return (value - halfMax) / halfMax;
	}

	/**
	 * Expresses a length as a fraction of half the range: length 50 with max 200 gives 0.5.
	 */
	public static float scaleFromHalfSize(float length, float max) {
		float halfMax = max / 2.0f;
		return length / halfMax;
	}

	/**
	 * Fetches the login XML for the current server mode and reads the <login> value; any network
	 * or parse failure gives false.
	 */
	public static boolean isDeviceLoggedIn() {
		if (MainActivity.getServerUrl() != null) {
			String url = null;
			if (serverMode == ServerMode.prod_LTE) {
				url = MainActivity.getServerUrl() + "mark_m_login.w.xml";
			} else {
				url = MainActivity.getServerUrl() + "mark_m_login.xml";
			}
			try {
				HttpGet method = UiUtils.createHttpGet(url);
				DefaultHttpClient httpClient = UiUtils.createHttpClient();
				HttpResponse response = httpClient.execute(method);
				int code = response.getStatusLine().getStatusCode();
				if (code == 200) {
					String body = EntityUtils.toString(response.getEntity(), "UTF-8");
					String result = extractXmlValue(body, "<login>", "</login>");
					if (result != null) {
						int login = parseIntOrDefault(result, 0);
						// The two masks leave only bit 0x02 (0x12 & 0x0f), so a value of 2, 3 or 6
						// counts as logged in and 1 or 16 does not.
						login &= 0x12;
						login &= 0x0f;
						if (login > 0) {
							return true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Adding 0.5 before truncation rounds to the nearest pixel: 10 sp at scaledDensity 1.5 gives
	 * 15.
	 */
	public static int spToPx(Context context, float sp) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * scale + 0.5f);
	}

	/**
	 * Rounded to nearest: 10 dp at density 2.0 gives 20 px.
	 */
	public static int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public static int pxToDp(Context context, float px) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}

	/**
	 * Returns the first child of the content frame, which is the root passed to setContentView.
	 */
	public static View getContentView(Activity a) {
		ViewGroup root = (ViewGroup) a.findViewById(android.R.id.content);
		return root.getChildAt(0);
	}

	/**
	 * Null or blank text yields the default directly; unparsable text prints the exception and
	 * also yields the default, so "abc" with default 0 gives 0.
	 */
	public static int parseIntOrDefault(String value, int defaultValue) {
		int i = defaultValue;
		try {
			if (value == null || value.trim().equals("")) {
				value = String.valueOf(defaultValue);
			}
			i = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return i;
	}

	public static String extractXmlTagValue(String str, String tag) {
		return extractXmlValue(str, "<" + tag + ">", "</" + tag + ">");
	}

	/**
	 * Builds the open and close tags and delegates, so the holder's text is advanced past the
	 * opening tag.
	 */
	public static String extractTagFromBuffer(TitleContextHolder h, String tag) {
		String start = "<" + tag + ">";
		String end = "</" + tag + ">";
		return extractBetweenTags(h, start, end);
	}

	/**
	 * Mutates h.title: everything up to and including the start tag is dropped even when the end
	 * tag is missing, which lets repeated calls walk forward through the text.
	 */
	public static String extractBetweenTags(TitleContextHolder h, final String start, final String end) {
		String result = null;
		int index1 = h.title.indexOf(start);
		if (index1 != -1) {
			h.title = h.title.substring(index1 + start.length());
			int index2 = h.title.indexOf(end);
			if (index2 != -1) {
				result = h.title.substring(0, index2);
			}
		}
		return result;
	}

	/**
	 * Uses the first occurrence of the start tag and the first end tag after it, and XML-unescapes
	 * the content; returns null when either tag is absent.
	 */
	public static String extractXmlValue(String content, final String tag, final String endTag) {
		String result = null;
		int index1 = content.indexOf(tag);
		if (index1 != -1) {
			String content2 = content.substring(index1 + tag.length());
			int index2 = content2.indexOf(endTag);
			if (index2 != -1) {
				String result2 = content2.substring(0, index2);
				result = unescapeXml(result2);
			} else {
				Log.i("AC", "找不到最后一个");
			}
		}
		return result;
	}

	/**
	 * Deletes from the buffer through the end tag so the next call continues after it; if the
	 * start tag exists but the end tag does not, the prefix is still deleted and null is returned.
	 */
	private static String consumeBetweenTags(StringBuilder sb, String start, final String end) {
		String result = null;
		int index1 = sb.indexOf(start);
		if (index1 != -1) {
			sb.delete(0, index1 + start.length());
			int index2 = sb.indexOf(end);
			if (index2 != -1) {
				result = sb.substring(0, index2);
				sb.delete(0, index2 + end.length());
			}
		}
		return result;
	}

	private static String unescapeXml(String result2) {
		if (result2 == null) {
			return null;
		}
		// "&amp;" is decoded first, so "&amp;lt;" becomes "&lt;" and then "<". The text is decoded
		// twice in that case.
		result2 = result2.replace("&amp;", "&");
		result2 = result2.replace("&lt;", "<");
		result2 = result2.replace("&gt;", ">");
		result2 = result2.replace("&apos;", "'");
		result2 = result2.replace("&quot;", "\"");
		return result2;
	}

	/**
	 * Expects <init> starting with "1", then <cnt>, then per-entry <succ>, <path>, <name>, <size>
	 * in that order, since each lookup consumes the buffer. The count is capped at 100, parsing
	 * stops at the first entry whose <succ> is missing or "0", and a shorter result is copied into
	 * a trimmed array.
	 */
	public static FileInfo[] parseFileList(String content) {
		int index1;
		StringBuilder sb = new StringBuilder(content.length());
		sb.append(content);

		index1 = sb.indexOf("<init>");
		final String init = consumeBetweenTags(sb, "<init>", "</init>");
		if ((init == null) || !init.startsWith("1")) {
			return null;
		}

		String cnt = consumeBetweenTags(sb, "<cnt>", "</cnt>");
		if (cnt == null || cnt.isEmpty()) {
			return null;
		}

		int number;
		try {
			number = Integer.parseInt(cnt);
		} catch (Exception e) {
			return null;
		}

		FileInfo ifs[];
		// A count of 250 allocates and reads at most 100 entries.
		if (number > 100) {
			ifs = new FileInfo[100];
			number = 100;
		} else {
			ifs = new FileInfo[number];
		}

		int i = 0;
		while (i < number) {
			boolean stop = false;
			FileInfo fi = new FileInfo();
			try {
				final String successText = consumeBetweenTags(sb, "<succ>", "</succ>");
				if (successText != null && !successText.equals("0")) {
					fi.path = consumeBetweenTags(sb, "<path>", "</path>");
					fi.path = unescapeXml(fi.path);
					fi.name = consumeBetweenTags(sb, "<name>", "</name>");
					fi.name = unescapeXml(fi.name);
					final String sizeText = consumeBetweenTags(sb, "<size>", "</size>");
					long size;
					try {
						// A missing or non-numeric size becomes 0 rather than dropping the entry.
						size = Long.parseLong(sizeText);
					} catch (Exception e) {
						size = 0;
					}
					fi.length = size;
				} else {
					stop = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				stop = true;
			}

			if (stop) {
				break;
			} else {
				ifs[i] = fi;
				i++;
			}
		}

		// For cnt 3 with succ values 1, 1, 0 the loop stops at i = 2 and a 2-element copy is
		// returned; with i still 0 the allocated array is returned as is.
		if (i != 0 && i != ifs.length) {
			FileInfo temp[];
			temp = new FileInfo[i];
			System.arraycopy(ifs, 0, temp, 0, i);
			return temp;
		}

		return ifs;
	}

	/**
	 * Same RGB_565 decoding as decodeBitmapRgb565 but reading a raw resource, which is opened and
	 * closed here.
	 */
	public static Bitmap decodeRawResource(Context context, int resId) {
		Bitmap bitmap;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inDither = false;
		InputStream is = context.getResources().openRawResource(resId);
		bitmap = BitmapFactory.decodeStream(is, null, opts);
		try {
			is.close();
		} catch (Exception e) {
			// ignore
		}
		return bitmap;
	}

	/**
	 * The larger dimension is compared with 100 dp in pixels; inSampleSize is the integer ratio,
	 * so a 1000-pixel side against 300 pixels gives 3, which the decoder may round down to a power
	 * of two.
	 */
	public static Bitmap decodeRawResourceScaled(Context context, int resId) {
		final int MAX_WIDTH = dpToPx(context, 100);
		InputStream is = context.getResources().openRawResource(resId);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, options);
		final int width = options.outHeight > options.outWidth ? options.outHeight : options.outWidth;
		if (width > MAX_WIDTH) {
			options.inSampleSize = width / MAX_WIDTH;
		}
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inDither = false;
		Bitmap bitmap = null;
		bitmap = BitmapFactory.decodeStream(is, null, options);
		try {
			is.close();
		} catch (Exception e) {
			// ignore
		}
		return bitmap;
	}

	/**
	 * Hashes the string's default-charset bytes and renders 32 lowercase hex characters, padding
	 * each byte below 16 with a leading zero; returns null only if MD5 is unavailable.
	 */
	public static String md5Hex(String k) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(k.getBytes());
			byte[] data = md5.digest();
			StringBuffer sb = new StringBuffer("");
			for (int n = 0; n < data.length; n++) {
				int a = data[n];
				if (a < 0) {
					a += 256;
				}
				if (a < 16) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(a));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each dimension is raised to the next power of two, then halved until at most 256, and the
	 * bitmap is rescaled only when both width and height differ from their targets: 300x200
	 * becomes 512 then 256, and 256, so 256x256.
	 */
	public static Bitmap decodeBitmapSized(InputStream is) {
		Bitmap bitmap;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inDither = false;

		bitmap = BitmapFactory.decodeStream(is, null, opts);
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int newWidth = MathUtils.nextPowerOfTwo(width);
			int newHeight = MathUtils.nextPowerOfTwo(height);
			while (newWidth > 256) {
				newWidth /= 2;
			}
			while (newHeight > 256) {
				newHeight /= 2;
			}

			if (width != newWidth && height != newHeight) {
				Bitmap b = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
				bitmap.recycle();
				bitmap = b;
			}
		}
		return bitmap;
	}

	/**
	 * Buffers the whole stream in memory in 1024-byte reads before decoding, then closes it; any
	 * read or decode error gives null.
	 */
	private static Bitmap readStreamToBitmap(InputStream is, BitmapFactory.Options opt) {
		final int bufSize = 1024;
		Bitmap bitmap = null;
		try {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			byte[] buffer = new byte[bufSize];
			for (;;) {
				int readCount = is.read(buffer);
				if (readCount == -1) {
					break;
				}
				bs.write(buffer, 0, readCount);
			}
			bs.close();
			is.close();
			buffer = bs.toByteArray();
			if (buffer != null) {
				bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, opt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Caps the longer side at 1024 pixels keeping the aspect ratio, since shifting by 10
	 * multiplies by 1024: 2048x1536 becomes 1024x768.
	 */
	public static Bitmap decodeBitmapLimited(InputStream is) {
		final int MAX_WIDTH = 1024;
		Bitmap bitmap;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inDither = false;

		bitmap = readStreamToBitmap(is, opts);

		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			if (width > height) {
				if (width > MAX_WIDTH) {
					Bitmap b = Bitmap.createScaledBitmap(bitmap, MAX_WIDTH, (height << 10) / width, true);
					if (b != bitmap) {
						bitmap.recycle();
						System.gc();
					}
					bitmap = b;
				}
			} else if (height > MAX_WIDTH) {
				Bitmap b = Bitmap.createScaledBitmap(bitmap, (width << 10) / height, MAX_WIDTH, true);
				if (b != bitmap) {
					bitmap.recycle();
					System.gc();
				}
				bitmap = b;
			}
		}
		return bitmap;
	}

	/**
	 * Density comes from the last registered context. The sample size is the ratio of the longer
	 * side to the limit, bumped to an even number: a 1000-pixel side against 300 pixels gives 3,
	 * which becomes 4.
	 */
	public static Bitmap decodeFileScaled(File file, int maxDPI) {
		final int MAX_WIDTH = dpToPx(getLastContext(), maxDPI);
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		final int width = options.outHeight > options.outWidth ? options.outHeight : options.outWidth;
		// A zero limit, such as maxDPI 0, skips subsampling and decodes at full size.
		if (MAX_WIDTH != 0 && width > MAX_WIDTH) {
			int n = width / MAX_WIDTH;
			if (n % 2 != 0) {
				n += 1;
			}
			options.inSampleSize = n;
		}
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inDither = false;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		return bitmap;
	}

	/**
	 * Evaluated once at class initialisation for picDirectory, so a later change of storage path
	 * or app name is not reflected there.
	 */
	public static String getPicDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DeviceConfig.getAppName()
				+ "/PIC";
	}

	/**
	 * Name of the grid group that holds the photos waiting for upload.
	 */
	public static String getUploadCacheLabel() {
		return "Cache";
	}

	public static String getCurrentUrl() {
		return currentUrl;
	}

	/**
	 * For a non-null URI the path comes from MetroMainAct.getPathFromUri, the lookup is logged,
	 * and File.length reports 0 when the file does not exist.
	 */
	public static long getUriFileSize(Uri u, Context ctx) {
		long size = 0;
		String UriString = "";
		File f = null;
		if (null != u) {
			UriString = MetroMainAct.getPathFromUri(ctx, u);
			f = new File(UriString);

			Log.v("ADDC", "文件名称：" + f.getName());
			Log.v("ADDC", "文件路径：" + f.getPath());
			try {
				FileUploader.writeLogFile("\r\n+gloGetSizeFromUri\r\nfileName=" + f.getName()
						+ "\r\nfilePath=" + f.getPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
			size = f.length();
			return size;
		}
		if (u.getScheme().toString().compareTo("content") == 0) {
			ContentResolver cr = ctx.getContentResolver();
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cur = ctx.getContentResolver().query(u, proj, null, null, null);
			if (null != cur) {
				int column_index = cur
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cur.moveToFirst();
				String returnValue = cur.getString(column_index);
				cur.close();
				f = new File(returnValue);
				size = f.length();
				return size;
			}
		} else if (u.getScheme().toString().compareTo("file") == 0) {
			String name = u.getPath();
			File f1 = null;
			if (null != name) {
				f1 = new File(name);
				size = f1.length();
				return size;
			}
		}
		return size;
	}

	/**
	 * For a non-null URI the resolved path is opened as a file; when it cannot be found the error
	 * is printed and null is returned, so callers must check the result and close the stream.
	 */
	public static InputStream openUriStream(Uri u, Context ctx) {
		InputStream isr = null;
		String UriString = "";
		File f = null;
		if (null != u) {
			UriString = MetroMainAct.getPathFromUri(ctx, u);
			f = new File(UriString);
			try {
				FileUploader.writeLogFile("\r\n+gloGetStreamFromUri\r\nfileName=" + f.getName()
						+ "\r\nfilePath=" + f.getPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				isr = new FileInputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return isr;
		}
		if (u.getScheme().toString().compareTo("content") == 0) {
			try {
				ContentResolver cr = ctx.getContentResolver();
				isr = cr.openInputStream(u);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isr;
		} else if (u.getScheme().toString().compareTo("file") == 0) {
			String path = u.getPath();
			if (null != path) {
				File f1 = new File(path);
				try {
					isr = new FileInputStream(f1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return isr;
			}
		}
		return isr;
	}

	/**
	 * Content URIs read DISPLAY_NAME from the first row of a query and return null if the column
	 * read fails; file URIs return the last path segment; other schemes return the empty string.
	 */
	public static String getUriDisplayName(Uri filePath, Context ctx) {
		String filename = "";
		Cursor cursor;
		if (filePath.getScheme().toString().compareTo("content") == 0) {
			cursor = ctx.getContentResolver().query(filePath, null, null, null, null);
			cursor.moveToNext();
			filename = null;
			try {
				filename = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME));
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
				if (null != cursor) {
					cursor.close();
				}
			}
		} else if (filePath.getScheme().toString().compareTo("file") == 0) {
			String curlPath = filePath.getPath();
			if (null != curlPath) {
				File f = new File(curlPath);
				filename = f.getName();
			}
		}
		return filename;
	}

	@SuppressLint("NewApi")
	public static void setWindowUiOptions(Window window) {
		// setUiOptions exists from API 14; passing 0 clears options such as the split action bar.
		if (Build.VERSION.SDK_INT > 13) {
			window.setUiOptions(0);
		}
	}

}
