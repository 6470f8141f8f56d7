package com.widget.util.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.service.ClientsResponse;
import com.service.DeviceInfo;
import com.service.RecordModel;
import com.service.UsageRecord;
import com.service.WifiSetting;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The router's XML answers (shared/notes/router-api.md) read into the com.service models. Robolectric: the parser logs through android.util.Log. */
@RunWith(RobolectricTestRunner.class)
public class XmlResponseParserTest {

    private static String xml(String body) {
        // The parser reads fields from inside this root element.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + body + "</root>";
    }

    @Test
    public void aboutPageGivesVersionsAndIdsAndNullForMissingTags() {
        DeviceInfo info = XmlResponseParser.parseDeviceInfo(xml("<uiver>1.0</uiver><imsi>510011234567890</imsi>"
                + "<swver>M3Z_V1.0.09</swver><hwver>M3Z_HW_01</hwver><imei>861234567890123</imei>"
                + "<iccid>8962012345678901234</iccid><macaddr>D8:55:A3:00:00:01</macaddr>"));
        assertEquals("1.0", info.webUiVersion);
        // BLHomeHeatService takes the device mode from the last two digits of this value.
        assertEquals("M3Z_V1.0.09", info.softwareVersion);
        assertEquals("M3Z_HW_01", info.hardwareVersion);
        assertEquals("861234567890123", info.imei);
        assertEquals("510011234567890", info.imsi);
        assertEquals("8962012345678901234", info.iccid);
        assertEquals("D8:55:A3:00:00:01", info.macAddress);

        // A tag that is absent gives null, not an empty string.
        info = XmlResponseParser.parseDeviceInfo(xml("<swver>V05</swver>"));
        assertEquals("V05", info.softwareVersion);
        assertNull(info.webUiVersion);
        assertNull(info.imei);
    }

    @Test
    public void homePageGivesNetworkStateAndTheClientsOfEveryUserList() {
        ClientsResponse r = XmlResponseParser.parseNetworkStatus(xml("<modem_mode>1</modem_mode><op_mode>LTE</op_mode>"
                + "<netstatus>9</netstatus><wan>10.64.0.2</wan><pri>10.64.0.1</pri><sec>10.64.0.3</sec>"
                + "<wifistatus>1</wifistatus><clientMac>00:11:22:aa:bb:cc</clientMac><user_cnt>3</user_cnt>"
                + "<user_list><user><name>phone</name><ip>192.168.0.100</ip><mac>00:11:22:aa:bb:cc</mac></user>"
                + "<user><name>laptop</name><ip>192.168.0.101</ip><mac>66:77:88:99:AA:BB</mac></user></user_list>"
                + "<user_list><user><name>tv</name><ip>192.168.0.102</ip><mac>12:34:56:78:9A:BC</mac></user></user_list>"));
        assertEquals(1, r.networkMode);
        assertEquals("LTE", r.networkType);
        assertEquals(9, r.networkStatus);
        assertEquals("10.64.0.2", r.wanIp);
        assertEquals("10.64.0.1", r.dns1);
        assertEquals("10.64.0.3", r.dns2);
        assertEquals(1, r.wifiStatus);
        // The client MAC loses its colons and is upper-cased: 00:11:22:aa:bb:cc becomes
        // 001122AABBCC.
        assertEquals("001122AABBCC", r.selfMac);
        assertEquals(3, r.userCount);
        // Clients from every user_list are joined in order: 2 from the first, 1 from the second.
        assertEquals(3, r.clients.size());
        assertEquals("phone", r.clients.get(0).name);
        assertEquals("66:77:88:99:AA:BB", r.clients.get(1).mac);
        assertEquals("192.168.0.102", r.clients.get(2).ip);
    }

    @Test
    public void homePageWithoutClientsOrWithBadNumbersFallsBackToDefaults() {
        ClientsResponse r = XmlResponseParser.parseNetworkStatus(xml("<modem_mode>x</modem_mode><netstatus>-</netstatus>"
                + "<clientMac></clientMac><user_cnt>0</user_cnt>"));
        // A field that is not a number gives the default: 0 for modem_mode and 8 for netstatus,
        // the same 8 as when netstatus is absent. An empty clientMac gives null.
        assertEquals(0, r.networkMode);
        assertEquals(8, r.networkStatus);
        assertNull(r.selfMac);
        assertNull(r.wanIp);
        assertTrue(r.clients.isEmpty());

        assertEquals(8, XmlResponseParser.parseNetworkStatus(xml("<user_cnt>0</user_cnt>")).networkStatus);
    }

    @Test
    public void upgradeStateReadsDownloadOrInstallFieldsByState() {
        String fields = "<check_result>2</check_result><dl_progress>40</dl_progress><dl_result>1</dl_result>"
                + "<install_progress>70</install_progress><install_result>4</install_result>";
        // check_result becomes subState. State 2 reads the dl_ fields, state 3 the install_
        // fields, and state 1 neither.
        RecordModel download = XmlResponseParser.parseUpgradeStatus(xml("<state>2</state>" + fields));
        assertEquals(2, download.state);
        assertEquals(2, download.subState);
        assertEquals("40", download.progress);
        assertEquals(1, download.resultCode);

        RecordModel install = XmlResponseParser.parseUpgradeStatus(xml("<state>3</state>" + fields));
        assertEquals("70", install.progress);
        assertEquals(4, install.resultCode);

        RecordModel checking = XmlResponseParser.parseUpgradeStatus(xml("<state>1</state>" + fields));
        assertNull(checking.progress);
        assertEquals(0, checking.resultCode);

        // Without check_result, subState is 0. Without dl_result, resultCode is -1, unlike the 0
        // given in state 1.
        RecordModel noResult = XmlResponseParser.parseUpgradeStatus(xml("<state>2</state><dl_progress>5</dl_progress>"));
        assertEquals(0, noResult.subState);
        assertEquals(-1, noResult.resultCode);
    }

    @Test
    public void releaseNoteGivesVersionSizeDateAndDecodedText() {
        // release_version lands in note. The size of 1536000 bytes becomes 1536000 / 1024 / 1024 ≈
        // 1.46, shown as "1.5 MB". Hex entities in the release note are decoded.
        RecordModel m = XmlResponseParser.parseUpgradeInfo(xml("<note>{\"release_version\":\"V1.0.10\",\"size\":\"1536000\","
                + "\"date\":\"2018-05-01\",\"release_note\":\"Fix &#x4E2D;&#x6587; ok\"}</note>"));
        assertEquals("V1.0.10", m.note);
        assertEquals("1.5 MB", m.size);
        assertEquals("2018-05-01", m.date);
        assertEquals("Fix \u4E2D\u6587 ok", m.info);

        // The unit steps up only above 1024; an entity without ";" leaves the note as sent.
        m = XmlResponseParser.parseUpgradeInfo(xml("<note>{\"release_version\":\"V2\",\"size\":\"1024\","
                + "\"date\":\"-\",\"release_note\":\"bad &#x4E2D\"}</note>"));
        assertEquals("1024.1 B", m.size);
        assertEquals("bad &#x4E2D", m.info);

        // A note of "-1" gives no version and no text.
        m = XmlResponseParser.parseUpgradeInfo(xml("<note>-1</note>"));
        assertNull(m.note);
        assertNull(m.info);
    }

    @Test
    public void wifiPageFillsMainAndGuestSettings() {
        WifiSetting s = XmlResponseParser.parseWifiConfig(xml("<ssid>MobileWiFi-0001</ssid><enc_type>4,3</enc_type>"
                + "<key>secret12</key><brd>1</brd><ind>1</ind><ch>6</ch><bgn>2</bgn><mode>1</mode><max>10</max>"
                + "<ssid_1>Guest</ssid_1><enc_type_1>1,0</enc_type_1><key_1>12345</key_1><ind_1>1</ind_1><brd_1>0</brd_1>"
                + "<deadtime>1,5400</deadtime><wfthrough>1</wfthrough>"));
        assertEquals("MobileWiFi-0001", s.ssid);
        // enc_type "4,3" splits into securityMode 4 and wpaOption 3. The guest enc_type_1 splits
        // the same way.
        assertEquals(4, s.securityMode);
        assertEquals(3, s.wpaOption);
        assertEquals("secret12", s.wifiKey);
        assertEquals(1, s.wifiBroadcastState);
        assertEquals(1, s.wifiSwitch);
        assertEquals(6, s.channel);
        assertEquals(2, s.ieeeBGN);
        assertEquals(1, s.mode);
        assertEquals(10, s.maxUserCount);
        assertEquals("Guest", s.ssidGuest);
        assertEquals(1, s.securityModeGuest);
        assertEquals(0, s.wpaOptionGuest);
        assertEquals("12345", s.wifiKeyGuest);
        // Guest wifi counts as on only with a guest SSID. The next test sets ind_1 to 1 without
        // ssid_1 and gets false.
        assertTrue(s.isGuestWifiOn());
        assertEquals(0, s.wifiBroadcastStateGuest);
        assertEquals("1,5400", s.deadTime);
        // wfthrough is kept as extraInfo.
        assertEquals("1", s.extraInfo);
    }

    @Test
    public void wifiPageWithoutGuestSsidOrWithOneFieldEncTypeLeavesThoseFieldsUnset() {
        WifiSetting s = XmlResponseParser.parseWifiConfig(xml("<ssid>Home</ssid><enc_type>0</enc_type><brd>x</brd>"
                + "<enc_type_1>4,3</enc_type_1><key_1>guestkey</key_1><ind_1>1</ind_1>"));
        // A one-field enc_type leaves wpaOption 0, and a non-numeric brd gives 0.
        assertEquals(0, s.securityMode);
        assertEquals(0, s.wpaOption);
        assertEquals(0, s.wifiBroadcastState);
        // Without ssid_1, every guest field stays unset, even those that are sent.
        assertNull(s.ssidGuest);
        assertNull(s.wifiKeyGuest);
        assertEquals(0, s.securityModeGuest);
        assertFalse(s.isGuestWifiOn());
        assertNull(s.deadTime);
    }

    @Test
    public void dataPlanPeriodGivesModeAndFieldsGiveUsageItems() {
        // Plan length in days maps to a mode: 1, 30, 90, 183 and 365 give 1 to 5, and any other
        // count, such as 7, gives 0.
        int[][] dayToMode = {{1, 1}, {30, 2}, {90, 3}, {183, 4}, {365, 5}, {7, 0}};
        for (int[] c : dayToMode) {
            UsageRecord r = XmlResponseParser.parseDataPlan(xml("<dataPlan>" + c[0] + "</dataPlan><dataWarn>0</dataWarn><dataFlow>0 MB</dataFlow>"));
            assertTrue(r.enabled);
            assertEquals("day " + c[0], c[1], r.mode);
        }
        // "-1,-1,-1" turns the plan off. A flow of "0 Bytes" reads as "0MB" with unit index 0.
        UsageRecord off = XmlResponseParser.parseDataPlan(xml("<dataPlan>-1,-1,-1</dataPlan><dataWarn>x</dataWarn><dataFlow>0 Bytes</dataFlow>"));
        assertFalse(off.enabled);
        assertEquals(0, off.mode);
        assertEquals("0MB", off.totalText);
        assertEquals(0, off.unitIndex);

        // After the period, each ";" entry is a usage and a date. Five entries give five items. A
        // usage of -1 reads as 0MB. A yyyyMMdd date is split into year, month and day, and a date
        // of -1 falls back to the current year.
        UsageRecord r = XmlResponseParser.parseDataPlan(xml("<dataPlan>30;-1,0;2GB,0;500MB,0;1GB,20180501;3GB,-1</dataPlan>"
                + "<dataWarn>85</dataWarn><dataFlow>12.5 MBytes</dataFlow>"));
        assertEquals(5, r.usageList.size());
        assertEquals("0MB", r.usageList.get(0).usageText);
        assertEquals(-1, r.usageList.get(1).unit);
        assertEquals(1, r.usageList.get(2).unit);
        assertEquals(2018, r.usageList.get(3).date.year);
        assertEquals(5, r.usageList.get(3).date.month);
        assertEquals(1, r.usageList.get(3).date.day);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), r.usageList.get(4).date.year);
        assertEquals("12.5 MB", r.totalText);
        assertEquals(8, r.unitIndex);
    }
}
