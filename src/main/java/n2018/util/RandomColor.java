/*
 * Builds a random opaque RGB color by drawing three channel values in 0 to 255. Each value is
 * formatted as two upper-case hex digits, and the resulting #RRGGBB string is parsed.
 */
package n2018.util;

import android.graphics.Color;

import java.util.Locale;
import java.util.Random;

/**
 * 随机设置颜色
 */
public final class RandomColor extends Color
{
    /**
     * <p>随机设置颜色。</p>
     * @return 随机颜色。
     */
    public static int randomColor()
    {
        Random rand = new Random();

        //生成十进制格式的三原色
        int int1 = rand.nextInt(256);
        int int2 = rand.nextInt(256);
        int int3 = rand.nextInt(256);

        //十进制转化成16进制
        String str1 =
                Integer.toHexString(int1)
                .toUpperCase(Locale.ENGLISH);
        String str2 =
                Integer.toHexString(int2)
                .toUpperCase(Locale.ENGLISH);
        String str3 =
                Integer.toHexString(int3)
                .toUpperCase(Locale.ENGLISH);

        //防止其中有的为个位数，导致少位
        if (str1.length() == 1)
        {
            str1 = "0" + str1;
        }

        if (str2.length() == 1)
        {
            str2 = "0" + str2;
        }

        if (str3.length() == 1)
        {
            str3 ="0" + str3;
        }

        // A six-digit string parses as a fully opaque color.
        return Color.parseColor("#"+str1+str2+str3);
    }
}
