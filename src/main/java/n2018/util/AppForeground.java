/*
 * Decides whether the app counts as being in the background. It returns true when the keyguard
 * restricts input. It also returns true when a running process named exactly as the package has
 * background or service importance. It returns false otherwise, including when the activity
 * manager or the process list is unavailable.
 */
package n2018.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;

import java.util.List;

/**
 * 判断应用是否处于后台（屏幕锁定，或应用进程为后台、服务级别时返回true）
 */
public final class AppForeground
{
    public static boolean isAppInForeground(final Context context)
    {
        // 屏幕锁定时，视为处于后台
        KeyguardManager keyguardManager = 
                (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        // A locked screen returns true right away, before any process is queried, so true here
        // means treated as background.
        if (keyguardManager.inKeyguardRestrictedInputMode())
        {
            return true;
        }
        else
        {
            ActivityManager activityManager = 
                    (ActivityManager)context.
                        getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null)
            {
                return false;
            }
            
            List<ActivityManager.RunningAppProcessInfo> appProcesses = 
                    activityManager.getRunningAppProcesses();
            if (appProcesses == null)
            {
                return false;
            }
            else if (appProcesses.isEmpty())
            {
                return false;
            }
            else
            {
                if (appProcesses == null || appProcesses.isEmpty())
                {
                    return false;
                }
                
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
                {
                    // The name must equal the package name exactly, so a process named like
                    // "pkg:remote" never matches.
                    if (appProcess.processName.equals(context.
                            getPackageName()))
                    {
                        /**
                         * 应用程序位于后台
                         * 或应用程序为服务进程
                         */
                        if (appProcess.importance == 
                                ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND 
                         || appProcess.importance == 
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE)
                        {
                            // Other importance levels, such as foreground or visible, keep the
                            // scan going, and the first background or service match returns true.
                            return true;
                        }
                    }
                }
                
                // With no matching process, or none at background or service importance, the
                // result is false, meaning not background.
                return false;
            }
        }
    }
}
