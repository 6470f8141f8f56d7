/*
 * Builds the form-field maps that the router client sends, with one static factory for each kind
 * of request. Each call returns a new mutable HashMap. Several start from singleFlagParams("get")
 * and add request flags, and loginParams hashes the password together with a random value through
 * md5Hex before putting it in the map.
 */
package com.widget.util.router;

import com.service.WifiSetting;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class RequestParams
{
  public static final Map<String, String> loginParams(String paramString1, String paramString2, String paramString3)
  {
    HashMap localHashMap = new HashMap();
    localHashMap.put("Name", paramString1);
    // The value sent is the MD5 hex of rand followed by the password: rand "12" and password "ab"
    // hash the string "12ab". rand is also sent as its own field.
    localHashMap.put("password", md5Hex(paramString3 + paramString2));

    localHashMap.put("rand", paramString3);
    return localHashMap;
  }

  public static final Map<String, String> statusParams(WifiSetting paramWifiSetting) {
    HashMap localHashMap = new HashMap();
    localHashMap.put("ssid", paramWifiSetting.ssid);
    localHashMap.put("ch", String.valueOf(paramWifiSetting.channel));
    localHashMap.put("enc_type", String.valueOf(paramWifiSetting.securityMode));
    localHashMap.put("wpa", String.valueOf(paramWifiSetting.wpaOption));
    localHashMap.put("bgn", String.valueOf(paramWifiSetting.ieeeBGN));
    localHashMap.put("key", String.valueOf(paramWifiSetting.wifiKey));
    localHashMap.put("brd", String.valueOf(paramWifiSetting.wifiBroadcastState));
    localHashMap.put("sw", String.valueOf(paramWifiSetting.wifiSwitch));
    localHashMap.put("mode", String.valueOf(paramWifiSetting.mode));
    localHashMap.put("max", String.valueOf(paramWifiSetting.maxUserCount));
    // restart is always 1 here, whereas in wifiParams it is optional.
    localHashMap.put("restart", "1");
    return localHashMap;
  }

  public static final Map<String, String> actionParams(int paramInt, String paramString1, String paramString2) {
    HashMap localHashMap = new HashMap();
    localHashMap.put("action", String.valueOf(paramInt));
    // When the second string is present, the two strings swap places: actionParams(3, "a", "b")
    // gives arg1=b and arg2=a, while actionParams(3, "a", null) gives arg1=a and an empty arg2.
    if (paramString2 != null)
    {
      localHashMap.put("arg1", String.valueOf(paramString2));
      localHashMap.put("arg2", String.valueOf(paramString1));
    }
    else
    {
      // String.valueOf turns a null first string into the text "null" instead of failing.
      localHashMap.put("arg1", String.valueOf(paramString1));
      localHashMap.put("arg2", "");
    }

    return localHashMap;
  }

  public static final Map<String, String> checkResultParams() {
    // singleFlagParams returns a mutable map, so extra flags are added to the same instance.
    Map localMap = singleFlagParams("get");
    localMap.put("check_result", "1");
    return localMap;
  }

  public static final Map<String, String> downloadParams() {
    Map localMap = singleFlagParams("get");
    localMap.put("dl_result", "1");
    localMap.put("dl_progress", "1");
    return localMap;
  }

  public static final Map<String, String> installParams() {
    Map localMap = singleFlagParams("get");
    localMap.put("install_result", "1");
    localMap.put("install_progress", "1");
    return localMap;
  }

  public static final Map<String, String> connParams(int paramInt) {
    Map localMap = singleFlagParams("get");
    localMap.put("conn", String.valueOf(paramInt));
    return localMap;
  }

  public static final Map<String, String> wifiParams(WifiSetting paramWifiConfig, boolean paramBoolean)
  {
    HashMap localHashMap = new HashMap();
    localHashMap.put("ssid", paramWifiConfig.ssid);
    localHashMap.put("enc_type", String.valueOf(paramWifiConfig.securityMode));
    localHashMap.put("wpa", String.valueOf(paramWifiConfig.wpaOption));
    localHashMap.put("key", paramWifiConfig.wifiKey);
    localHashMap.put("password", paramWifiConfig.loginPassword);
    // Only a true flag adds restart=1. key and password are put in without conversion.
    if (paramBoolean) {
      localHashMap.put("restart", "1");
    }
    return localHashMap;
  }

  public static final Map<String, String> smsParams(String paramString1, String paramString2) {
    HashMap localHashMap = new HashMap();
    localHashMap.put("number", paramString1);
    localHashMap.put("content", paramString2);
    // The value is twelve digits, two each for year, month, day, hour, minute and second, taken
    // from the device clock in its default time zone.
    localHashMap.put("time", new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA).format(new Date()));
    localHashMap.put("flash", "0");
    return localHashMap;
  }

  public static final Map<String, String> readIdParams(int paramInt) {
    HashMap localHashMap = new HashMap();
    localHashMap.put("read_id", String.valueOf(paramInt));
    return localHashMap;
  }

  // Keys count down from "no20" to "no00", one per given value.
  public static final Map<String, String> listParams(int paramInt, int... paramArrayOfInt) {
    HashMap localHashMap = new HashMap();
    localHashMap.put("href", String.valueOf(paramInt));
    // At most 21 values are used, for i from 0 to 20, and any extra values are ignored. For
    // example, listParams(5, 7, 8) gives href=5, no20=7 and no19=8.
    for (int i = 0; (i < paramArrayOfInt.length) && (20 - i >= 0); i++)
    {
      // Numbers below 10 are zero-padded: i=11 gives 9 and the key no09, and i=20 gives no00.
      localHashMap.put(9 < 20 - i ? "no" + (20 - i) : "no0" + (20 - i), String.valueOf(paramArrayOfInt[i]));
    }

    return localHashMap;
  }

  public static final Map<String, String> pageParams(int paramInt1, int paramInt2) {
    HashMap localHashMap = new HashMap();
    localHashMap.put("href", String.valueOf(paramInt1));
    localHashMap.put("page", String.valueOf(paramInt2));
    return localHashMap;
  }

  public static final Map<String, String> dataPlanParams() {
    HashMap localHashMap = new HashMap();
    localHashMap.put("dataPlan", "-1,-1,-1");
    localHashMap.put("dataWarn", "0");
    return localHashMap;
  }

  public static final Map<String, String> wifiSettingParams(boolean paramBoolean, String paramString1, String paramString2)
  {
    HashMap localHashMap = new HashMap();
    localHashMap.put("state", paramBoolean ? "1" : "0");
    localHashMap.put("ssid", paramString1);
    localHashMap.put("pwd", paramString2);
    // The commit key name follows the state: true sends commit1=1 and false sends commit0=1.
    localHashMap.put(paramBoolean ? "commit1" : "commit0", "1");
    return localHashMap;
  }

  public static final Map<String, String> scanPageParams(boolean paramBoolean, int paramInt)
  {
    HashMap localHashMap = new HashMap();
    localHashMap.put("page", String.valueOf(paramInt));
    // When the flag is false, scan is left out entirely rather than sent as 0.
    if (paramBoolean) {
      localHashMap.put("scan", "1");
    }
    return localHashMap;
  }

  /**
   * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex digits,
   * or null if MD5 is unavailable.
   */
  private static String md5Hex(String paramString) {
    try {
      MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
      localMessageDigest.update(paramString.getBytes());
      byte[] arrayOfByte = localMessageDigest.digest();
      StringBuffer localStringBuffer = new StringBuffer("");
      for (int i = 0; i < arrayOfByte.length; i++) {
        int j = arrayOfByte[i];
        // Java bytes are signed; adding 256 maps -1 to 255, so it prints as ff.
        if (j < 0)
          j += 256;
        // Pads single hex digits so that every byte gives two characters; 10, for example, becomes
        // 0a.
        if (j < 16) {
          localStringBuffer.append("0");
        }

        localStringBuffer.append(Integer.toHexString(j));
      }
      return localStringBuffer.toString();
    } catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
      localNoSuchAlgorithmException.printStackTrace();
    }
    return null;
  }

  public static final Map<String, String> singleFlagParams(String paramString)
  {
    HashMap localHashMap = new HashMap();
    localHashMap.put(paramString, "1");
    return localHashMap;
  }
}
