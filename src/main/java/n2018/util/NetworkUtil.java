package n2018.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络类型工具类
 */
public final class NetworkUtil
{
    /**
     * 获取当前网络类型
     * @param context 上下文
     * @return "wifi"、"mobile"；无网络连接时为"nil"，其它类型为""
     */
    public static String getNetworkType(final Context context)
    {
        ConnectivityManager manager = 
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, gives "nil". Other types such as
        // Ethernet fall through to "".
        if (info == null || !info.isConnected())
        {
            return "nil";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
        {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE)
        {
            return "mobile";
        }
        return "";
    }
}
