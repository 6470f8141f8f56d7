package com.sydalia.ui.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pages.other.PageWebRTC2;
import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity.ContentType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import router.RouterStandIn;

/** CommonActivity: each content type its callers send opens its screen, with its title and its rows. */
@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {

    @Test
    public void eachContentTypeOpensItsScreenWithItsTitle() throws Exception {
        RouterStandIn router = AppHarness.start();
        // With loggedIn set, the screens read the router without a login step; the storage screen
        // shows rlogin_pwd.
        router.loggedIn = true;
        router.state.put("rlogin_pwd", "guest123");
        Application app = RuntimeEnvironment.getApplication();
        // type, title, a row the screen shows (from the router where the screen reads it)
        Object[][] screens = {
                {ContentType.MACRO_CONTENT_SETTING, R.string.leftmenu_setting, app.getString(R.string.setting_advance_portforward)},
                {ContentType.MACRO_CONTENT_CONNECTION, R.string.leftmenu_connection, "60.0 Mbytes"},
                {ContentType.MACRO_CONTENT_SettingWIFISetting, R.string.setting_wifi, "MobileWiFi-0001"},
                {ContentType.MACRO_CONTENT_StorageSetting, R.string.setting_storage, "guest123"},
                {ContentType.MACRO_CONTENT_SettingMACFilterSetting, R.string.setting_advance_macfilter, "66-77-88-99-AA-BB"},
                {ContentType.MACRO_CONTENT_Setting_NETWORK, R.string.setting_network, "internet"},
                {ContentType.MACRO_CONTENT_Setting_ADMIN, R.string.setting_admin, "admin"},
                {ContentType.MACRO_CONTENT_Setting_Advance_DHCP, R.string.setting_advance_dhcp, "192.168.0.200"},
                {ContentType.MACRO_CONTENT_Setting_Advance_IPFilter, R.string.setting_advance_ipfilter,
                        app.getString(R.string.ipfiltersetting_enableipfilter)},
                {ContentType.MACRO_CONTENT_Setting_Advance_URLFilter, R.string.setting_advance_urlfilter,
                        app.getString(R.string.urlfiltersetting_enableurlfilter)},
                {ContentType.MACRO_CONTENT_Setting_Advance_PortFilter, R.string.setting_advance_portfilter,
                        app.getString(R.string.portfiltersetting_enableportfilter)},
                {ContentType.MACRO_CONTENT_Setting_Advance_Portforward, R.string.setting_advance_portforward, "laptop"},
                {ContentType.MACRO_CONTENT_Setting_Advance_DDNS, R.string.setting_advance_ddns, app.getString(R.string.ddnssetting_enableddns)},
                {ContentType.MACRO_CONTENT_Setting_Advance_WPS, R.string.setting_advance_wps, app.getString(R.string.wpssetting_pbc)},
                {ContentType.MACRO_CONTENT_Setting_Advance_WDS, R.string.setting_advance_wds, app.getString(R.string.wdssetting_resetwifi)},
                {ContentType.MACRO_CONTENT_HTTPSHARE, R.string.httpshare, app.getString(R.string.httpshare_login)},
                {ContentType.MACRO_CONTENT_Setting_Advance_NetworkOperators, R.string.setting_advance_networkoperators,
                        app.getString(R.string.networkoperatorssetting_dataroaming)},
                {ContentType.MACRO_CONTENT_USSD, R.string.setting_ussd, app.getString(R.string.ussd_input)},
                {ContentType.MACRO_CONTENT_MYSMARFREN, R.string.mysmartfren, "MySmartfrenView"}};
        for (Object[] screen : screens) {
            // The host reads the content type as the enum's ordinal, so reordering ContentType
            // changes what each number opens.
            Intent intent = new Intent(app, CommonActivity.class).putExtra("CONTENT", ((ContentType) screen[0]).ordinal());
            // setup() runs create, start and resume, so the screen has begun loading before the
            // wait.
            ActivityController<CommonActivity> controller = Robolectric.buildActivity(CommonActivity.class, intent).setup();
            CommonActivity page = controller.get();
            String title = app.getString((Integer) screen[1]);
            // The failure message holds the view tree, so it shows what was on screen. The title
            // must match a whole quoted text, while the row may be part of one.
            assertTrue(screen[0] + "\n" + AppHarness.tree(page.getWindow().getDecorView()), AppHarness.runUntil(() -> {
                String tree = AppHarness.tree(page.getWindow().getDecorView());
                return tree.contains('"' + title + '"') && tree.contains((String) screen[2]);
            }, 10000));
            // A screen that finished itself fails here even if it showed its rows.
            assertTrue(screen[0] + " closed", !page.isFinishing());
            // Each screen is paused, stopped and destroyed before the next one, so nothing it
            // started keeps running during the next wait.
            controller.pause().stop().destroy();
        }

        // the WebRTC page is an activity of its own, which the host hands over to
        Intent intent = new Intent(app, CommonActivity.class).putExtra("CONTENT", ContentType.MACRO_CONTENT_WEB_RTC.ordinal());
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        // The host starts PageWebRTC2 and finishes during setup, so the intent is there without
        // waiting.
        assertEquals(PageWebRTC2.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertTrue(host.isFinishing());
    }
}
