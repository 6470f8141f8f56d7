/*
 * Builds a list of settings rows, one for each entry in titleResIds, and turns a tap on a row into
 * a CommonActivity.ContentType ordinal handed to a registered ItemClickedListener. The constructor
 * walks the titles, pairs the first eight with icons from iconResIds and gives each clickable row
 * the view id index + 100. onClick subtracts 100 to recover that index and switches on it.
 * addSettingItem builds each row's views. The two arrays and the cases in onClick share one index
 * order, so changing either array means changing the switch too.
 */
package com.pages.other.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;

import n2018.util.ScreenInfo;

public class SettingsLayout extends WdgLinearLayout implements View.OnClickListener {
    /**
     * Icons for the first rows only, matched by index with titleResIds; the last entry belongs to
     * the advanced heading row.
     */
    public static final int[] iconResIds = { R.drawable.setting_iv_quick, R.drawable.setting_iv_wifi,
            R.drawable.setting_iv_network, R.drawable.setting_iv_network_operation, R.drawable.setting_iv_roaming,
            R.drawable.setting_iv_admin, R.drawable.setting_iv_storage, R.drawable.setting_iv_advance, };

    /**
     * The index here is the row position and, for clickable rows, the case number used in onClick.
     */
    public static final int[] titleResIds = { R.string.quicksetting, R.string.wifisetting, R.string.networksetting,
            R.string.networkoperatorssetting, R.string.roaming, R.string.adminsetting, R.string.storagesetting,
            R.string.setting_advance, R.string.setting_advance_pin, R.string.setting_advance_dhcp,
            R.string.setting_advance_macfilter, R.string.setting_advance_ipfilter, R.string.setting_advance_urlfilter,
            R.string.setting_advance_portfilter, R.string.setting_advance_portforward, R.string.setting_advance_ddns,
            R.string.setting_advance_wps, R.string.setting_advance_wds, R.string.setting_ussd, R.string.setting_dmz };

    /**
     * 内部接口，用于监听Item点击事件
     */
    public static interface ItemClickedListener {
        /**
         * contentType is a ContentType ordinal, or -1 when the clicked id matched no case.
         */
        void onItemClicked(int contentType);
    }

    /**
     * Null until setOnItemClickedListener is called; until then taps select nothing.
     */
    private ItemClickedListener itemClickedListener = null;

    public SettingsLayout(Context context) {
        super(context);

        int iconCount = iconResIds.length;
        int titleCount = titleResIds.length;
        for (int i = 0; i < titleCount; ++i) {
            if (i < iconCount) {
                // At i == 7 the advanced row gets id 0 and no listener, so it is a heading that
                // can't be clicked and has no divider; that is why onClick has no case 7.
                if ((i + 1) == iconCount) { //最后一个有点不一样
                    addSettingItem(scrollContent, this.context.getString(titleResIds[i]), iconResIds[i], 0, null);
                } else {
                    // Example: the Wi-Fi title at i = 1 gets id 101, and onClick maps 101 - 100 =
                    // 1 to the Wi-Fi content type.
                    addSettingItem(scrollContent, this.context.getString(titleResIds[i]), iconResIds[i], i + 100, this);
                }
            } else {
                // Rows 8 to 19 are the advanced sub-items; passing -1 leaves a blank gap in place
                // of an icon so their titles line up with the rows above.
                addSettingItem(scrollContent, this.context.getString(titleResIds[i]), -1, i + 100, this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int contentType = -1;
        // Removes the 100 offset added in the constructor to get back the row index.
        switch (v.getId() - 100) {
        case 0:
            contentType = CommonActivity.ContentType.MACRO_CONTENT_SettingBasicSetting.ordinal();
            break;
        case 1:
            contentType = CommonActivity.ContentType.MACRO_CONTENT_SettingWIFISetting.ordinal();
            break;
        case 2:
            contentType = CommonActivity.ContentType.MACRO_CONTENT_Setting_NETWORK.ordinal();
            break;
        case 3:
            contentType = CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_NetworkOperators.ordinal();
            break;
        case 4:
            contentType = CommonActivity.ContentType.MACRO_CONTENT_Setting_Roaming.ordinal();
            break;
        case 5:
            contentType = CommonActivity.ContentType.MACRO_CONTENT_Setting_ADMIN.ordinal();
            break;
        case 6:
            contentType = CommonActivity.ContentType.MACRO_CONTENT_StorageSetting.ordinal();
            break;
        case 8: // 高级设置
            contentType = CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_PIN.ordinal();
            break;
        case 9:
            contentType = CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_DHCP.ordinal();
            break;
        case 10:
            contentType = CommonActivity.ContentType.MACRO_CONTENT_SettingMACFilterSetting.ordinal();
            break;
        case 11:
            contentType = CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_IPFilter.ordinal();
            break;
        case 12:
            contentType = CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_URLFilter.ordinal();
            break;
        case 13:
            contentType = CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_PortFilter
                    .ordinal();
            break;
        case 14:
            contentType = CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_Portforward
                    .ordinal();
            break;
        case 15:
            contentType = CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_DDNS.ordinal();
            break;
        case 16:
            contentType = CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_WPS.ordinal();
            break;
        case 17:
            contentType = CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_WDS.ordinal();
            break;
        case 18: // USSD
            contentType = CommonActivity.ContentType.MACRO_CONTENT_USSD.ordinal();
            break;
        case 19: // DMZ 主机
            contentType = CommonActivity.ContentType.MACRO_CONTENT_Setting_DMZ.ordinal();
            break;
        // An unmatched id keeps contentType at -1, and the listener below is still called with it.
        default:
            break;
        }

        if (itemClickedListener != null) {
            itemClickedListener.onItemClicked(contentType);
        }
    }

    /**
     * Row layout: a horizontal row holding an icon or spacer, then a weighted vertical column with
     * the title and, for clickable rows, a divider under it. The row is added to parent before its
     * children are filled in.
     */
    private static View addSettingItem(LinearLayout parent, String title, int iconResId, int id, View.OnClickListener l) {
        Context context = parent.getContext();
        ScreenInfo si = ScreenInfo.get(context);

        LinearLayout row = new LinearLayout(context);
        row.setId(id);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setBackgroundResource(R.drawable.btn_setting_item);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (l != null) {
            row.setOnClickListener(l);
        }
        parent.addView(row, lp);

        // The spacer has the icon's width and margin but zero height, so it takes up space without
        // being seen.
        if (-1 == iconResId) { // 没有图标时留出图标的空间
            View iv = new View(context);
            lp = new LinearLayout.LayoutParams(si.iconSize, 0);
            lp.leftMargin = si.marginLeft;
            row.addView(iv, lp);
        } else {
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setImageResource(iconResId);
            lp = new LinearLayout.LayoutParams(si.iconSize, si.iconSize);
            lp.gravity = android.view.Gravity.CENTER_VERTICAL;
            lp.leftMargin = si.marginLeft;
            row.addView(iv, lp);
        }

        LinearLayout rightDown = new LinearLayout(context);
        rightDown.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 gives the column all width left after the icon; the fixed
        // itemHeight sets the row's height.
        lp = new LinearLayout.LayoutParams(0, si.itemHeight);
        lp.gravity = android.view.Gravity.CENTER_VERTICAL;
        lp.leftMargin = si.marginLeft;
        lp.weight = 1;
        row.addView(rightDown, lp);

        TextView tv = new TextView(context);
        tv.setGravity(android.view.Gravity.CENTER_VERTICAL);
        tv.setTextSize(18);
        tv.setTextColor(Color.BLACK);
        tv.setText(title);
        // Zero height with weight 1 lets the title fill whatever height the column has left after
        // the divider.
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        lp.topMargin = si.margin;
        lp.weight = 1;
        rightDown.addView(tv, lp);

        // Only rows with a click listener get the 1-pixel divider, inset on the right by
        // marginLeft.
        if (l != null) {
            View v = new View(context);
            v.setBackgroundColor(0x8a7a7a7a);
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            lp.rightMargin = si.marginLeft;
            rightDown.addView(v, lp);
        }
        return row;
    }

    /**
     * Replaces any earlier listener; passing null stops click reports.
     */
    public void setOnItemClickedListener(ItemClickedListener listener) {
        this.itemClickedListener = listener;
    }

}
