package n2018.util;

import android.util.Log;

/**
 * 日志工具类（android.util.Log 的简单封装）
 */
public final class Logger
{
    /**日志标签*/
    private static final String TAG = "n2018";
    
    /**
     * trace and verbose both log at VERBOSE, log and debug both at DEBUG, all under the tag
     * "n2018".
     */
    public static void trace(String msg)
    {
        Log.v(TAG, msg);
    }
    
    public static void verbose(String msg)
    {
        Log.v(TAG, msg);
    }
    
    public static void log(String msg)
    {
        Log.d(TAG, msg);
    }
    
    public static void debug(String msg)
    {
        Log.d(TAG, msg);
    }
    
    public static void info(String msg)
    {
        Log.i(TAG, msg);
    }
    
    public static void warn(String msg)
    {
        Log.w(TAG, msg);
    }
}
