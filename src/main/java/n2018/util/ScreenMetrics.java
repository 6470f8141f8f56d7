/*
 * Measures the screen from an activity, stores the results in static fields, and writes them to
 * preferences under fixed keys. Width and height come from display metrics. Status-bar and
 * navigation-bar heights come from platform dimension resources. Title-bar height is the gap
 * between the visible window frame top and the content view top. The static sizes read zero until
 * initScreenParams runs, and the key* keyboard fields are fixed defaults not touched here.
 */
package n2018.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

/**
 * 屏幕信息
 */
public final class ScreenMetrics
{
    /**
     * <p>屏幕宽度</p>
     */
    public static int screenWidth;
    
    /**
     * <p>屏幕高度</p>
     */
    public static int screenHeight;
    
    /**
     * <p>状态栏高度</p>
     */
    public static int statusBarHeight;
    
    /**
     * <p>标题栏高度</p>
     */
    public static int titleBarHeight;
    
    /**
     * <p>导航栏高度</p>
     */
    public static int navigationBarHeight;
    /**软键盘透明度*/
    public static int keyAlpha = 224;
    /**软键盘半径*/
    public static int keyRadius = 18;
    /**软键盘之间的间隙*/
    public static int keyGap = 68;
    /**软键盘边框长度*/
    public static int keyInset = 38;
    /**软键盘边框宽度*/
    public static int keyBorder = 28;
    /**
     * 初始化屏幕参数 
     * @param activity 上下文
     */
    public static final void initScreenParams(final Activity activity)
    {
        //----------------------屏幕宽、高---------------------/
        int[] size = new int[2];
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        size[0] = dm.widthPixels;
        size[1] = dm.heightPixels;
        // The fields are static and shared process-wide, and each call overwrites them.
        ScreenMetrics.screenWidth = size[0];
        ScreenMetrics.screenHeight = size[1];
        
        //----------------------状态栏高度--------------------/
        int statusBarHeightId =
                activity.getResources().getIdentifier("status_bar_height",
                        "dimen", 
                      "android");
        // getIdentifier returns 0 when the resource is missing, which leaves the height at 0.
        ScreenMetrics.statusBarHeight = 
                statusBarHeightId > 0 ? 
                activity.getResources().getDimensionPixelSize(statusBarHeightId) : 0;
        
        //----------------------标题栏高度--------------------/
        Rect outRect = new Rect();
        View view = activity.getWindow().getDecorView();
        // Before the window is laid out these positions can be 0, which gives a title-bar height
        // of 0.
        view.getWindowVisibleDisplayFrame(outRect);
        int top = outRect.top;
        int viewTop = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight = viewTop - top;
        // Only index 1 of the array is kept, and it holds the title-bar height clamped at 0; for
        // example, frame top 63 and content top 63 give 0.
        ScreenMetrics.titleBarHeight = 
                (new int[]{top, 
                        titleBarHeight < 0 ? 0 : titleBarHeight, 
                        view.getHeight() - outRect.bottom
                })[1];
        
        //----------------------导航栏高度--------------------/
        boolean isHasNavigationBar = false;
        //API版本4.2以上
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            Point realPoint = new Point();
            display.getSize(point);
            display.getRealSize(realPoint);
            // A navigation bar is assumed when the usable height differs from the real height; for
            // example, real 1920 against usable 1794 reports a bar.
            if(realPoint.y != point.y)
                isHasNavigationBar = true;
            else
                isHasNavigationBar = false;
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) //API版本4.0至4.2
        {
            boolean haveMenuKey = 
                    ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean haveBackKey = 
                    KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            // Here a bar is assumed only when there is neither a permanent menu key nor a back
            // key.
            if(!haveMenuKey && !haveBackKey)// 无实体菜单键、返回键
                isHasNavigationBar = true;
            else
                isHasNavigationBar = false;
        }
        else //API版本4.0以下
        {
            // Older versions rely on the back key alone.
            if(KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK))// 有实体返回键
                isHasNavigationBar = false;
            else
                isHasNavigationBar = true;
        }
        Logger.debug("isHasNavigationBar=" + isHasNavigationBar);
        
        int navigationBarHeight = 0;
        if(isHasNavigationBar) //有导航栏
        {
            Resources resources = activity.getResources();
            int navigationBarHeightId =
                    resources.getIdentifier("navigation_bar_height"
                            , "dimen", "android");
            // Even when a bar is detected, a missing resource gives a height of 0.
            navigationBarHeight = navigationBarHeightId > 0 ?
                            resources.getDimensionPixelSize(navigationBarHeightId) : 0;
        }
        else //无导航栏
        {
            navigationBarHeight = 0;
        
        }
        ScreenMetrics.navigationBarHeight = navigationBarHeight;
        
        Logger.info("<<<屏幕参数>>>");
        Logger.info("screenWidth=" + ScreenMetrics.screenWidth);
        Logger.info("screenHeight=" + ScreenMetrics.screenHeight);
        Logger.info("statusBarHeight=" + ScreenMetrics.statusBarHeight);
        Logger.info("titleBarHeight=" + ScreenMetrics.titleBarHeight);
        Logger.info("navigationBarHeight=" + ScreenMetrics.navigationBarHeight);
        Logger.info("<<<    >>>");
        // Stores the five values under fixed key strings, which any reader must use unchanged.
        PrefStore.putAll(activity, "screen_key_width", ScreenMetrics.screenWidth, 
                "screen_key_height", ScreenMetrics.screenHeight, 
                "screen_key_status_bar", ScreenMetrics.statusBarHeight, 
                "screen_key_title_bar", ScreenMetrics.titleBarHeight, 
                "screen_key_navigation_bar", ScreenMetrics.navigationBarHeight);
    }
}
