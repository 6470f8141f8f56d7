package com.widget.util.router;

import android.text.TextUtils;

import java.util.Locale;

public class XmlUtils
{
  public static final String getXmlMarkContent(String paramString1, String paramString2)
  {
    if ((paramString1 != null) && (paramString2 != null))
    {
      return getXmlMarkContent(paramString1, "<" + paramString2 + ">", "</" + paramString2 + ">");
    }return null;
  }

  public static final String getXmlMarkContent(String paramString1, String paramString2, String paramString3)
  {
    String str = null;
    int i = paramString1.indexOf(paramString2);
    if (i == -1) {
      return str;
    }
    paramString1 = paramString1.substring(paramString2.length() + i);
    i = paramString1.indexOf(paramString3);
    if (i == -1) {
      return str;
    }
    return unescapeXmlChars(paramString1.substring(0, i));
  }

  public static final String unescapeXmlChars(String paramString) {
    String str = null;
    if (paramString == null) return null;

    str = paramString.replace("&amp;", "&");
    str = str.replace("&lt;", "<");
    str = str.replace("&gt;", ">");
    str = str.replace("&apos;", "'");
    str = str.replace("&quot;", "\"");
    return str;
  }

  public static final int stringToIntDefault(String paramString) {
    if (!TextUtils.isEmpty(paramString))
      return stringToInt(paramString, 0);
    return 0;
  }

  public static final int stringToInt(String paramString, int paramInt)
  {
    try
    {
      paramInt = Integer.valueOf(paramString).intValue();
    } catch (NumberFormatException localNumberFormatException) {
    }
    return paramInt;
  }

  public static final long stringToLong(String paramString, long paramLong) {
    try {
      paramLong = Long.parseLong(paramString);
    } catch (NumberFormatException localNumberFormatException) {
      localNumberFormatException.printStackTrace();
    }
    return paramLong;
  }

  public static final boolean isAuthResult(String paramString)
  {
    String str = paramString.toLowerCase(Locale.ENGLISH);
    return (!str.contains("login.htm\",\"_self\"")) && (!str.contains("login.html\",\"_self\""));
  }
}
