package n2018.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕信息：屏幕宽高、密度，以及按密度换算好的常用尺寸（像素）
 */
public final class ScreenInfo
{
    /**
     * Lazily created on first use and then shared by every caller.
     */
    private static ScreenInfo instance = null;
    
    private final Context context;
    
    /**屏幕宽度、高度（像素）*/
    public int width;
    public int screenHeight;
    /**屏幕密度（dp到px的比例）*/
    public float density;
    /**每英寸像素数*/
    public int dpi;
    
    // 常用尺寸（像素），各自对应括号中的dp值
    public int padding;                // 10
    public int smallPadding;           // 5
    public int verticalPadding;        // 10
    public int topPadding;             // 10
    public int bottomPadding;          // 10
    public int rightPadding;           // 10
    public int margin;                 // 10
    public int smallMargin;            // 5
    public int mediumMargin;           // 8
    public int marginLarge;            // 20
    public int sideMargin;             // 15
    public int marginLeft;             // 15
    public int edgeMargin;             // 15
    public int horizontalMargin;       // 15
    public int bottomMargin;           // 20
    public int firstMargin;            // 20
    public int spacing;                // 10
    public int gap;                    // 5
    public int textMargin;             // 10
    public int iconMargin;             // 10
    public int labelMargin;            // 5
    public int iconSize;               // 30
    public int smallIconSize;          // 20
    public int buttonSize;             // 30
    public int buttonHeight;           // 40
    public int buttonMargin;           // 10
    public int buttonPadding;          // 5
    public int badgePadding;           // 2
    public int titleHeight;            // 40
    public int statusBarHeight;        // 60, a page's title bar, which the page keeps free at its top
    public int titlePadding;           // 10
    public int valuePadding;           // 10
    public int popupPadding;           // 20
    public int cancelVerticalPadding;  // 5
    public int itemHeight;             // 50
    public int itemPadding;            // 10
    public int itemSpacing;            // 10
    public int rowHeight;              // 40
    public int rowPadding;             // 10
    public int rowMargin;              // 10
    public int rowGap;                 // 5
    public int sectionGap;             // 10
    public int groupSpacing;           // 10
    public int groupPaddingTop;        // 10
    public int groupPaddingBottom;     // 10
    public int innerGroupPaddingTop;   // 10
    public int lastGroupPaddingBottom; // 10
    public int spacerHeight;           // 10
    public int dividerHeight;          // 1
    public int shadowHeight;           // 4
    public int progressHeight;         // 5
    
    private ScreenInfo(final Context context)
    {
        // Only an application context is held, so the shared instance keeps no activity alive.
        this.context = context;
        update();
    }
    
    /**
     * 用当前Activity初始化屏幕信息
     */
    public static void init(final Activity activity)
    {
        // init always replaces the instance and re-reads the metrics; get keeps an existing one.
        instance = new ScreenInfo(activity.getApplicationContext());
    }
    
    /**
     * 获取屏幕信息，尚未初始化时用context初始化
     */
    public static ScreenInfo get(final Context context)
    {
        // The first caller creates the instance. Its values stay fixed until update() is called.
        if (instance == null)
        {
            instance = new ScreenInfo(context.getApplicationContext());
        }
        return instance;
    }
    
    /**
     * 浮点像素值四舍五入为整数像素
     */
    public static int scale(final float px)
    {
        // Math.round rounds halves up: 2.5 gives 3, and -2.5 gives -2.
        return Math.round(px);
    }
    
    /**
     * 重新读取屏幕参数
     */
    public void update()
    {
        // width and screenHeight follow the orientation at the time of reading. After a rotation
        // they stay swapped until update() runs again.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        dpi = dm.densityDpi;
        
        padding = dp(10);
        smallPadding = dp(5);
        verticalPadding = dp(10);
        topPadding = dp(10);
        bottomPadding = dp(10);
        rightPadding = dp(10);
        margin = dp(10);
        smallMargin = dp(5);
        mediumMargin = dp(8);
        marginLarge = dp(20);
        sideMargin = dp(15);
        marginLeft = dp(15);
        edgeMargin = dp(15);
        horizontalMargin = dp(15);
        bottomMargin = dp(20);
        firstMargin = dp(20);
        spacing = dp(10);
        gap = dp(5);
        textMargin = dp(10);
        iconMargin = dp(10);
        labelMargin = dp(5);
        iconSize = dp(30);
        smallIconSize = dp(20);
        buttonSize = dp(30);
        buttonHeight = dp(40);
        buttonMargin = dp(10);
        buttonPadding = dp(5);
        badgePadding = dp(2);
        titleHeight = dp(40);
        statusBarHeight = dp(60);
        titlePadding = dp(10);
        valuePadding = dp(10);
        popupPadding = dp(20);
        cancelVerticalPadding = dp(5);
        itemHeight = dp(50);
        itemPadding = dp(10);
        itemSpacing = dp(10);
        rowHeight = dp(40);
        rowPadding = dp(10);
        rowMargin = dp(10);
        rowGap = dp(5);
        sectionGap = dp(10);
        groupSpacing = dp(10);
        groupPaddingTop = dp(10);
        groupPaddingBottom = dp(10);
        innerGroupPaddingTop = dp(10);
        lastGroupPaddingBottom = dp(10);
        spacerHeight = dp(10);
        dividerHeight = dp(1);
        shadowHeight = dp(4);
        progressHeight = dp(5);
    }
    
    private int dp(final float value)
    {
        // Rounds to the nearest pixel. For example, dp(15) at density 1.5 is 22.5, which rounds to
        // 23.
        return Math.round(value * density);
    }
}
