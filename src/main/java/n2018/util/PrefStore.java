package n2018.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储（与LoginHelper共用以包名命名的SharedPreferences）
 */
public final class PrefStore
{
    private static SharedPreferences open(final Context context)
    {
        // Mode 0 is MODE_PRIVATE. The file is named after the package and shared with LoginHelper.
        return context.getSharedPreferences(context.getPackageName(), 0);
    }
    
    /**
     * 读取字符串，不存在时返回null
     */
    public static String getString(final Context context, final String key)
    {
        return open(context).getString(key, null);
    }
    
    /**
     * 保存字符串
     * @param keyValues {key1, value1, key2, value2, ...}
     */
    public static void save(final Context context, final String[] keyValues)
    {
        SharedPreferences.Editor editor = open(context).edit();
        // With an odd length, the last key has no value and is skipped.
        for (int i = 0; i + 1 < keyValues.length; i += 2)
        {
            editor.putString(keyValues[i], keyValues[i + 1]);
        }
        // commit writes synchronously on the calling thread.
        editor.commit();
    }
    
    /**
     * 保存整数
     * @param keyValues key1, value1, key2, value2, ...
     */
    public static void putAll(final Context context, final Object... keyValues)
    {
        SharedPreferences.Editor editor = open(context).edit();
        for (int i = 0; i + 1 < keyValues.length; i += 2)
        {
            // Keys must be Strings and values Integers, or a ClassCastException is thrown; a null
            // value throws on unboxing.
            editor.putInt((String) keyValues[i], (Integer) keyValues[i + 1]);
        }
        editor.commit();
    }
    
    /**
     * 读取某个WIFI的密码，不存在时返回null
     */
    public static String readPassword(final Context context, final String ssid)
    {
        // Same key prefix as savePassword; entry[0] is the ssid.
        return open(context).getString("wifi_password_" + ssid, null);
    }
    
    /**
     * 保存WIFI密码
     * @param entry {ssid, password}
     */
    public static void savePassword(final Context context, final String[] entry)
    {
        SharedPreferences.Editor editor = open(context).edit();
        editor.putString("wifi_password_" + entry[0], entry[1]);
        editor.commit();
    }
}
