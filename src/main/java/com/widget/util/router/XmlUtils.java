/*
 * Extracts and unescapes the text inside the first matching tag of a router XML reply, parses
 * numbers with fallbacks, and detects login-redirect replies.
 */
package com.widget.util.router;

import android.text.TextUtils;

import java.util.Locale;

public class XmlUtils
{
  public static final String getXmlMarkContent(String xml, String tag)
  {
    if ((xml != null) && (tag != null))
    {
      return getXmlMarkContent(xml, "<" + tag + ">", "</" + tag + ">");
    }return null;
  }

  public static final String getXmlMarkContent(String xml, String startTag, String endTag)
  {
    // Only the first start tag counts, and the end tag is searched for after it:
    // "<a>1</a><a>2</a>" with tag a gives "1". A missing tag, or a start tag with attributes,
    // gives null.
    int i = xml.indexOf(startTag);
    if (i == -1) {
      return null;
    }
    xml = xml.substring(startTag.length() + i);
    i = xml.indexOf(endTag);
    if (i == -1) {
      return null;
    }
    return unescapeXmlChars(xml.substring(0, i));
  }

  public static final String unescapeXmlChars(String paramString) {
    String str = null;
    if (paramString == null) return null;

    // &amp; is replaced first, so "&amp;lt;" ends up as "<" rather than "&lt;".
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
      // A null, empty or non-numeric string throws NumberFormatException, which is caught, so the
      // default is returned.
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
    // Returns false when the lowercased body contains a quoted login.htm or login.html followed by
    // "_self". A null body throws.
    return (!str.contains("login.htm\",\"_self\"")) && (!str.contains("login.html\",\"_self\""));
  }
}
