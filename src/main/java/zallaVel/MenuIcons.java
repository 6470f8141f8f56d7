/*
 * Sets a view's background to a square bitmap chosen by menu icon type. setIcon derives one edge
 * length from the screen width and MetroMainAct.getScale(). It then compares the integer type
 * against each enum constant's ordinal in turn, loads the matching image scaled to that square and
 * applies it. Callers pass an ordinal rather than the enum, so the enum order and the if-chain
 * must stay in step.
 */
package zallaVel;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.sydalia.ui.UiUtils;

public final class MenuIcons {

    /**
     * Constant order is part of the contract: callers pass ordinal(), so inserting or reordering
     * constants changes which icon every existing int selects.
     */
    public enum IconType {usr, status, conn, wifidisk, setting, more, camera, wps,plus, http_share,
        wan_camera, configure, configTool, firewall, uim, wps_config, mysmartfren, fota, about, web_rtc};

    /**
     * type is expected to be an IconType ordinal; view supplies both the Context used for loading
     * and the display metrics.
     */
    public static void setIcon( View view, int type) {
        BitmapDrawable bmd = null;
        int widthPixels = view.getContext().getResources().getDisplayMetrics().widthPixels;
        // The product and division are integer math done before the float scale is applied, so the
        // fraction is dropped first. For widthPixels 1080, 1080*326=352080 and /2048 gives 171, so
        // a scale of 1.0 yields 171 px per side.
        int size = (int) (widthPixels * 326 / 2048 * MetroMainAct.getScale());
        // Branches differ only in the image path. Only the first ordinal match runs, and since
        // ordinals are distinct, branch order (web_rtc before about) doesn't change the result.
        if (type == IconType.usr.ordinal()) {
            bmd = UiUtils.loadAssetDrawableScaled(view.getContext(), "res/smartfren_haier/Personal change small.png",size,size);

        } else if (type == IconType.status.ordinal()) {
            bmd = UiUtils.loadAssetDrawableScaled(view.getContext(), "res/smartfren_haier/status.png",size,size);

        } else if (type == IconType.conn.ordinal()) {
            bmd = UiUtils.loadAssetDrawableScaled(view.getContext(), "res/smartfren_haier/connection.png",size,size);

        } else if (type == IconType.wifidisk.ordinal()) {
            bmd = UiUtils.loadAssetDrawableScaled(view.getContext(), "res/smartfren_haier/wifi_disk chang.png",size,size);

        } else if (type == IconType.setting.ordinal()) {
            bmd = UiUtils.loadAssetDrawableScaled(view.getContext(), "res/smartfren_haier/setting.png",size,size);

        } else if (type == IconType.more.ordinal()) {
            bmd = UiUtils.loadAssetDrawableScaled(view.getContext(), "res/smartfren_haier/more.png",size,size);

        } else if (type == IconType.camera.ordinal()) {
            bmd = UiUtils.loadAssetDrawableScaled(view.getContext(), "res/smartfren_haier/Instagram_change.png",size,size);

        } else if (type == IconType.wps.ordinal()) {
            bmd = UiUtils.loadAssetDrawableScaled(view.getContext(), "res/smartfren_haier/wps.png",size,size);

        }else if (type == IconType.plus.ordinal()) {
            bmd = UiUtils.loadAssetDrawableScaled(view.getContext(), "res/smartfren_haier/plus.png",size,size);
        }else if (type == IconType.http_share.ordinal()) {
            bmd = UiUtils.loadAssetDrawableScaled(view.getContext(), "res/smartfren_haier/http_share.png",size,size);
        }else if (type == IconType.wan_camera.ordinal()) {
            bmd = UiUtils.loadAssetDrawableScaled(view.getContext(), "res/smartfren_haier/Instagram_inte.png",size,size);
        }else if (type == IconType.configure.ordinal()) {
            bmd = UiUtils.loadAssetDrawableScaled(view.getContext(), "res/smartfren_haier/Configure.png",size,size);
        }else if (type == IconType.configTool.ordinal()) {
            bmd = UiUtils.loadAssetDrawableScaled(view.getContext(), "res/smartfren_haier/config_tool.png",size,size);
        }else if (type == IconType.firewall.ordinal()) {
            bmd = UiUtils.loadAssetDrawableScaled(view.getContext(), "res/smartfren_haier/firewall.png",size,size);
        }else if (type == IconType.uim.ordinal()) {
            bmd = UiUtils.loadAssetDrawableScaled(view.getContext(), "res/smartfren_haier/uim2.png",size,size);
        }else if (type == IconType.wps_config.ordinal()){
            bmd = UiUtils.loadAssetDrawableScaled(view.getContext(), "res/smartfren_haier/wps_config.png",size,size);
        }else if (type == IconType.mysmartfren.ordinal()){
            bmd = UiUtils.loadAssetDrawableScaled(view.getContext(), "res/smartfren_haier/smart_bk_alpha.png",size,size);
        }else if (type == IconType.fota.ordinal()){
            bmd = UiUtils.loadAssetDrawableScaled(view.getContext(), "res/smartfren_haier/fota.png",size,size);
        }else if (type == IconType.web_rtc.ordinal()){
            bmd = UiUtils.loadAssetDrawableScaled(view.getContext(), "res/smartfren_haier/web_rtc.png",size,size);
        }else if (type == IconType.about.ordinal()){
            bmd = UiUtils.loadAssetDrawableScaled(view.getContext(), "res/smartfren_haier/about.png",size,size);
        }
        // A type matching no constant leaves bmd null, and that null is passed on as the
        // background.
        UiUtils.setBackgroundCompat(view,bmd);

    }
}
