package com.widget.util.router;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.sydalia.ui.Main.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import n2018.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

// Request results: 1 = OK, 2 = unauthorized, 3 = not found, 5 = failure; other HTTP codes are returned as is.
public final class RouterClient
{
  public static int clearFotaTips(ResponseCallback paramResponseCallback)
  {
    Logger.info("执行清除 fota标签");
    HashMap localHashMap = new HashMap();
    localHashMap.put("clear", "1");
    return requestPost("wxml/fota_clear_new_tips.xml", localHashMap, paramResponseCallback);
  }

  public static int requestMarkSetExtender(ResponseCallback paramResponseCallback) {
    Logger.debug("询问:mark_set_extender.w.xml");
    return requestPath("mark_set_extender.w.xml", paramResponseCallback);
  }

  public static int requestWifiSurvey(Map<String, String> paramMap, ResponseCallback paramResponseCallback) {
    Logger.debug("询问:wxml/wifi_survey.xml");
    return requestPost("wxml/wifi_survey.xml", paramMap, paramResponseCallback);
  }

  public static int requestSetExtender(Map<String, String> paramMap, ResponseCallback paramResponseCallback) {
    Logger.debug("询问:wxml/set_extender.xml");
    return requestPost("wxml/set_extender.xml", paramMap, paramResponseCallback);
  }

  public static final int requestPath(String paramString, ResponseCallback paramResponseCallback)
  {
    String url = routerUrl(paramString);
    // Frequent polling paths are kept out of the URL log: the semicolon gives the if an empty
    // body, so only other paths reach the else.
    if ((paramString.contains("mark_title")) || (paramString.contains("simplifed_mark_m_status")) || (paramString.contains("mark_home")) || (paramString.contains("mark_heart_beat")));
    else {
      Logger.debug("url：" + url);
    }
    return doGet(url, paramResponseCallback);
  }
  public static final int doGet(String paramString, ResponseCallback paramResponseCallback) {
    try {
      HttpGet localHttpGet;
      // The Host header is set to mobile.router when the URL names that host or contains the Wi-Fi
      // gateway IP. If DHCP info is missing, getGatewayIp returns null, indexOf throws, and the
      // catch returns 5.
      if (paramString.indexOf("http://mobile.router/") != -1) {
        localHttpGet = new HttpGet(paramString);
        localHttpGet.setHeader("Host", "mobile.router");
      }
      else if (paramString.indexOf(getGatewayIp(App.instance)) != -1) {
        localHttpGet = new HttpGet(paramString);
        localHttpGet.setHeader("Host", "mobile.router");
      } else {
        localHttpGet = new HttpGet(paramString);
      }
      // Each request gets a new client with 6 s connect and socket timeouts.
      HttpResponse localHttpResponse = newHttpClient(6000, 6000).execute(localHttpGet);
      String body = EntityUtils.toString(localHttpResponse.getEntity(), "UTF-8");
      int status = localHttpResponse.getStatusLine().getStatusCode();

      if ((paramString.contains("mark_title")) || (paramString.contains("simplifed_mark_m_status")) || (paramString.contains("mark_home")) || (paramString.contains("mark_heart_beat")));
      else {
        Logger.debug("result：" + body);
      }
      // The callback receives the raw status and body for every status, before mapping. It is not
      // called when an exception occurs.
      if (paramResponseCallback != null) {
        paramResponseCallback.onResponse(status, body);
      }
      if (status == 200) {
        return 1;
      }
      if (status == 401) {
        return 2;
      }
      if (status == 404)
      {
        return 3;
      }
      // Other statuses pass through unchanged, so 500 stays 500. HTTP status codes are three
      // digits and so do not collide with 1, 2, 3 or 5.
      return status;
    } catch (Exception localException) {
      // Any failure, such as a timeout or an unreachable host, returns 5. Stack traces are skipped
      // for mark_about URLs.
      if (!paramString.contains("mark_about")) {
        localException.printStackTrace();
      }
      Logger.warn("get type = 5");
      return 5;
    }
  }

  public static final int requestPost(String paramString, Map<String, String> paramMap, ResponseCallback paramResponseCallback) {
    // POSTs get a 20 s connect timeout unless doPost overrides it based on the path.
    return doPost(paramString, paramMap, 20000, paramResponseCallback);
  }
  private static int doPost(String paramString, Map<String, String> paramMap, int connectTimeout, ResponseCallback paramResponseCallback) {
    try { HttpPost localHttpPost;
      String url = routerUrl(paramString);
      if (url.indexOf("http://mobile.router/") != -1) {
        localHttpPost = new HttpPost(url);
        localHttpPost.setHeader("Host", "mobile.router");
      }
      else if (url.indexOf(getGatewayIp(App.instance)) != -1) {
        localHttpPost = new HttpPost(url);
        localHttpPost.setHeader("Host", "mobile.router");
      } else {
        localHttpPost = new HttpPost(url);
      }
      // With a null map the POST has no body. Otherwise the fields are sent form-encoded in UTF-8,
      // in HashMap iteration order.
      if (paramMap != null) {
        ArrayList localArrayList = new ArrayList();
        for (Map.Entry<String, String> localEntry : paramMap.entrySet()) {
          localArrayList.add(new BasicNameValuePair(localEntry.getKey(), localEntry.getValue()));
        }
        localHttpPost.setEntity(new UrlEncodedFormEntity(localArrayList, "UTF-8"));
      }
      // The socket timeout is 6 s by default. sms_send paths get a 20 s socket and 30 s connect
      // timeout, and set_net paths get a 12 s socket timeout with the caller's connect timeout.
      int socketTimeout = 6000;
      if (paramString.contains("sms_send")) {
        socketTimeout = 20000;
        connectTimeout = 30000;
      } else if (paramString.contains("set_net")) {
        socketTimeout = 12000;
      }
      HttpResponse localHttpResponse = newHttpClient(connectTimeout, socketTimeout).execute(localHttpPost);
      String body = EntityUtils.toString(localHttpResponse.getEntity(), "UTF-8");
      int status = localHttpResponse.getStatusLine().getStatusCode();
      if (paramString.contains("fota_state"));

      // Response bodies of sms_box requests are kept out of the log.
      if (!paramString.contains("sms_box")) {
        Logger.debug("result->\n" + body);
      }
      if (paramResponseCallback != null) {
        paramResponseCallback.onResponse(status, body);
      }
      if (status == 200) {
        return 1;
      }
      if (status == 401) {
        return 2;
      }
      if (status == 404)
      {
        return 3;
      }
      return status;
    } catch (Exception localException) {
      localException.printStackTrace();
    }
    return 5;
  }

  private static String routerUrl(String paramString) {
    return "http://mobile.router/" + paramString; }
  private static String getGatewayIp(Context paramContext) {
    String str;
    DhcpInfo localDhcpInfo = ((WifiManager)paramContext.getSystemService("wifi")).getDhcpInfo();

    // DhcpInfo.gateway holds the IPv4 address with the first octet in its low byte, so 0x0101A8C0
    // becomes 192.168.1.1. The >>> shift keeps the top octet unsigned.
    if (localDhcpInfo == null)
      str = null;
    else
      str = new StringBuffer()
        .append(String.valueOf(0xFF & localDhcpInfo.gateway)).append('.')
        .append(String.valueOf(0xFF & localDhcpInfo.gateway >> 8)).append('.')
        .append(String.valueOf(0xFF & localDhcpInfo.gateway >> 16)).append('.')
        .append(String.valueOf(localDhcpInfo.gateway >>> 24)).toString();
    return str;
  }

  private static DefaultHttpClient newHttpClient(int connectTimeout, int socketTimeout)
  {
    // Both timeouts are in milliseconds and are set through the legacy parameter names for connect
    // and socket read timeouts.
    DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();
    localDefaultHttpClient.getParams().setParameter("http.connection.timeout", Integer.valueOf(connectTimeout));
    localDefaultHttpClient.getParams().setParameter("http.socket.timeout", Integer.valueOf(socketTimeout));
    return localDefaultHttpClient;
  }
}
