/*
 * Turns the router's tagged text replies, plus a few JSON payloads, into the model objects the app
 * displays: device status, network and client lists, SIM and PIN state, firmware upgrade progress
 * and notes, SMS pages, Wi-Fi settings and scans, and data-plan usage. Each public static method
 * takes one raw reply, reads tag values with the inherited getXmlMarkContent, and converts numbers
 * with stringToInt or stringToIntDefault. Repeated elements are read by taking the first match and
 * then cutting the string just past its closing tag until no opening tag remains. The class keeps
 * no state, so calls can come in any order; parseHomeStatus and parseFullStatus share
 * parseWifiExtender, parseDataPlan hands each segment to parseDataPlanItem, and parseUpgradeInfo
 * decodes its note with decodeReleaseNote.
 */
package com.widget.util.router;

import android.text.TextUtils;

import com.service.AppVersionInfo;
import com.service.ClientsResponse;
import com.service.DeviceInfo;
import com.service.DeviceStatus;
import com.service.DataUsage;
import com.service.ListItem;
import com.service.ListResponse;
import com.service.PinResult;
import com.service.ProfileEntry;
import com.service.ProfileInfo;
import com.service.RecordModel;
import com.service.SimpleDate;
import com.service.StateRecord;
import com.service.UsageRecord;
import com.service.UserListItem;
import com.service.WifiExtenderInfo;
import com.service.WifiSetting;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import n2018.model.DeviceStatusModel;
import n2018.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class XmlResponseParser extends XmlUtils {
    /**
     * Builds the home-screen status by reading each tag independently, so a reply that lacks one
     * tag still fills every other field.
     */
    public static DeviceStatus parseHomeStatus(String xml) {
        DeviceStatus status = new DeviceStatus();
        status.login = stringToIntDefault(getXmlMarkContent(xml, "login"));
        status.signal = stringToIntDefault(getXmlMarkContent(xml, "onex"));
        status.wifi = stringToIntDefault(getXmlMarkContent(xml, "wifi"));
        status.battery = stringToIntDefault(getXmlMarkContent(xml, "batt"));
        status.batteryPercent = stringToIntDefault(getXmlMarkContent(xml, "batt_p"));

        String cspn = getXmlMarkContent(xml, "cspn");
        // The value arrives as HTML hex entities such as "&#x0041;". Stripping "&#x" and ";"
        // leaves a bare run of hex digits, four for each character.
        if (!cspn.equals("-1")) {
            cspn = cspn.replace("&amp;", "&");
            cspn = cspn.replace("&#x", "");
            cspn = cspn.replace(";", "");
            try {
                // hex digit pairs become bytes after a byte order mark, then each byte pair is swapped
                byte[] arr = new byte[(cspn.length() / 2) + 2];
                arr[0] = (byte) 0xfe;
                arr[1] = (byte) 0xff;
                int n = 2;
                byte high = 0;
                byte low = 0;
                // Each pass reads one high and one low nibble; a character outside 0-9 and A-F
                // leaves that nibble holding its value from the previous pair.
                for (int i = 0; i < cspn.length(); i += 2) {
                    byte c1 = (byte) cspn.charAt(i);
                    if (c1 >= '0' && c1 <= '9') {
                        high = (byte) ((c1 - '0') << 4);
                    } else if (c1 >= 'A' && c1 <= 'F') {
                        high = (byte) ((c1 - 'A' + 10) << 4);
                    }
                    c1 = (byte) cspn.charAt(i + 1);
                    if (c1 >= '0' && c1 <= '9') {
                        low = (byte) (c1 - '0');
                    } else if (c1 >= 'A' && c1 <= 'F') {
                        low = (byte) (c1 - 'A' + 10);
                    }
                    arr[n++] = (byte) (high | low);
                }

                // The swap also turns the FE FF mark into FF FE, so the array is little-endian
                // with a matching mark. For "0041" the bytes FE FF 00 41 become FF FE 41 00, which
                // decodes to "A".
                for (int i = 0; i < arr.length; i += 2) {
                    byte c = arr[i];
                    arr[i] = arr[i + 1];
                    arr[i + 1] = c;
                }
                // The "Unicode" charset reads the leading order mark to choose the byte order. If
                // anything in the block throws, cspn keeps its stripped hex-digit form.
                cspn = new String(arr, "Unicode");
            } catch (Exception e) {
            }
            status.cspn = cspn;
        }

        // PIN and FOTA default to -1 rather than the helper's default, so a missing or unparsable
        // value stays distinct from a real zero.
        status.pin = stringToInt(getXmlMarkContent(xml, "pin"), -1);
        status.networkStatus = stringToIntDefault(getXmlMarkContent(xml, "netstatus"));
        status.networkOperatorMode = getXmlMarkContent(xml, "op_mode");
        status.roaming = stringToIntDefault(getXmlMarkContent(xml, "roam"));
        status.sdcardStatus = stringToIntDefault(getXmlMarkContent(xml, "sd_st"));

        String rate = getXmlMarkContent(xml, "rate");
        status.rate = rate;
        status.fotaStatus = stringToInt(getXmlMarkContent(xml, "fota"), -1);
        status.sms = getXmlMarkContent(xml, "sms_ind");

        String msisdn = getXmlMarkContent(xml, "msisdn");
        // "-1" is treated as no number and stored as null, so callers only need a null check.
        status.msisdn = msisdn.equals("-1") ? null : msisdn;

        status.wifiExtender = parseWifiExtender(xml);

        // The quota read is wrapped on its own so a failure there still returns the status
        // gathered so far.
        try {
            status.quotaState = stringToIntDefault(getXmlMarkContent(xml, "above_quota"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Walks a small state ladder: the wpa_state text maps SCANNING to 1, ASSOCIATING to 2 and
     * COMPLETED to 3, and COMPLETED moves to 4 after the IP is read. Only step 4 reads the
     * remaining link fields. A null extender block yields null, and the values "-1" or "32767"
     * yield an empty info object.
     */
    private static WifiExtenderInfo parseWifiExtender(String xml) {
        String ext_xml = getXmlMarkContent(xml, "extender");
        if (ext_xml == null) {
            return null;
        }

        WifiExtenderInfo ret = new WifiExtenderInfo();
        if (ext_xml.equals("-1") || ext_xml.equals("32767")) {
            return ret;
        }

        int next = 0;

        try {
            ret.wpaState = getXmlMarkContent(ext_xml, "wpa_state");
            // Any other state text leaves next at 0, so the object carries only wpaState.
            next = ret.wpaState.equals("SCANNING") ? 1 : ret.wpaState.equals("ASSOCIATING") ? 2 : ret.wpaState.equals("COMPLETED") ? 3 : 0;
            if (next == 3) {
                ret.ip = getXmlMarkContent(ext_xml, "ip_address");
                next = 4;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The link details are read in their own try block so that an error here keeps the state
        // and IP already set.
        if (next == 4) {
            try {
                ret.bssid = getXmlMarkContent(ext_xml, "bssid");
                ret.ssid = getXmlMarkContent(ext_xml, "ssid");
                ret.id = stringToIntDefault(getXmlMarkContent(ext_xml, "id"));
                ret.mode = getXmlMarkContent(ext_xml, "mode");
                ret.pairwiseCipher = getXmlMarkContent(ext_xml, "pairwise_cipher");
                ret.groupCipher = getXmlMarkContent(ext_xml, "group_cipher");
                ret.keyMgmt = getXmlMarkContent(ext_xml, "key_mgmt");
                ret.uuid = getXmlMarkContent(ext_xml, "uuid");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Counts as connected only when the association finished (COMPLETED) and an IP was actually
     * assigned. A null info object or a null state returns false.
     */
    public static boolean isExtenderConnected(WifiExtenderInfo extSettings) {
        return extSettings != null
                && extSettings.wpaState != null
                && extSettings.wpaState.equals("COMPLETED")
                && !TextUtils.isEmpty(extSettings.ip);
    }

    public static int parseLoginCheck(String xml) {
        return stringToIntDefault(getXmlMarkContent(xml, "login_check"));
    }

    public static DeviceInfo parseDeviceInfo(String xml) {
        DeviceInfo info = new DeviceInfo();
        info.webUiVersion = getXmlMarkContent(xml, "uiver");
        info.imsi = getXmlMarkContent(xml, "imsi");
        info.softwareVersion = getXmlMarkContent(xml, "swver");
        info.hardwareVersion = getXmlMarkContent(xml, "hwver");
        info.imei = getXmlMarkContent(xml, "imei");
        info.iccid = getXmlMarkContent(xml, "iccid");
        info.macAddress = getXmlMarkContent(xml, "macaddr");
        return info;
    }

    /**
     * netstatus falls back to 8 instead of the usual default. The client list is gathered from
     * every user_list block in the reply, not just the first one.
     */
    public static ClientsResponse parseNetworkStatus(String s) {
        ClientsResponse ds = new ClientsResponse();
        ds.networkMode = stringToIntDefault(getXmlMarkContent(s, "modem_mode"));
        ds.networkType = getXmlMarkContent(s, "op_mode");
        ds.networkStatus = stringToInt(getXmlMarkContent(s, "netstatus"), 8);
        ds.wanIp = getXmlMarkContent(s, "wan");
        ds.dns1 = getXmlMarkContent(s, "pri");
        ds.dns2 = getXmlMarkContent(s, "sec");
        ds.wifiStatus = stringToIntDefault(getXmlMarkContent(s, "wifistatus"));

        String clientMac = getXmlMarkContent(s, "clientMac");
        if(!TextUtils.isEmpty(clientMac)){
            // Example: "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF", matching the uppercase,
            // colon-free form used for comparisons.
            ds.selfMac = clientMac.replace(":","").toUpperCase(Locale.ENGLISH);
        }
        ds.userCount = stringToIntDefault(getXmlMarkContent(s, "user_cnt"));
        List<UserListItem> result = new ArrayList<UserListItem>();
        // s is the method's local copy, so cutting it down does not affect userCount or the other
        // fields, which were already read.
        while (s.indexOf("<user_list>") != -1) {
            String userList = getXmlMarkContent(s, "user_list");
            while (userList.indexOf("<user>") != -1) {
                String user = getXmlMarkContent(userList, "user");
                UserListItem item = new UserListItem();
                item.name = getXmlMarkContent(user, "name");
                item.ip = getXmlMarkContent(user, "ip");
                item.mac = getXmlMarkContent(user, "mac");
                result.add(item);
                // Skips the 7 characters of "</user>" so the next search starts after the entry
                // just read.
                userList = userList.substring(userList.indexOf("</user>") + 7);
            }
            // 12 is the length of "</user_list>".
            s = s.substring(s.indexOf("</user_list>") + 12);
        }
        ds.clients = result;
        return ds;
    }

    /**
     * Returns null when the word "state" appears nowhere in the reply, so callers can tell a
     * status reply from another kind of reply.
     */
    public static PinResult parseSimStatus(String xml) {
        if (xml.contains("state")) {
            PinResult status = new PinResult();
            status.state = stringToInt(getXmlMarkContent(xml, "state"), -1);
            status.pinCount = stringToInt(getXmlMarkContent(xml, "pin"), -1);
            status.pukCount = stringToInt(getXmlMarkContent(xml, "puk"), -1);
            return status;
        }
        return null;
    }

    public static PinResult parseSimResult(String xml) {
        PinResult result = new PinResult();
        result.iRet = stringToInt(getXmlMarkContent(xml, "ret"), -1);
        result.iResult = stringToInt(getXmlMarkContent(xml, "result"), -1);
        return result;
    }

    /**
     * Which progress and result tags are read depends on state: 2 reads the dl_ tags and 3 reads
     * the install_ tags. Any other state leaves progress and resultCode unset.
     */
    public static RecordModel parseUpgradeStatus(String xml) {
        RecordModel newSoft = new RecordModel();
        newSoft.state = stringToIntDefault(getXmlMarkContent(xml, "state"));
        newSoft.subState = stringToIntDefault(getXmlMarkContent(xml, "check_result"));
        if (newSoft.state == 2) {
            newSoft.progress = getXmlMarkContent(xml, "dl_progress");
            newSoft.resultCode = stringToInt(getXmlMarkContent(xml, "dl_result"), -1);
        } else if (newSoft.state == 3) {
            newSoft.progress = getXmlMarkContent(xml, "install_progress");
            newSoft.resultCode = stringToInt(getXmlMarkContent(xml, "install_result"), -1);
        }
        return newSoft;
    }

    /**
     * If the curr_ver content is not valid JSON, the raw tag content is returned in place of the
     * version string.
     */
    public static String parseCurrentVersion(String xml) {
        xml = getXmlMarkContent(xml, "curr_ver");
        try {
            JSONObject jsonNote = new JSONObject(xml);
            xml = (String) jsonNote.get("current_version");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return xml;
    }

    /**
     * The note tag holds JSON with release_version, size, date and release_note. A JSON error
     * stops filling at that point and returns the fields set so far.
     */
    public static RecordModel parseUpgradeInfo(String xml) {
        xml = getXmlMarkContent(xml, "note");
        RecordModel item = new RecordModel();

        JSONObject jsonNote;
        try {
            jsonNote = new JSONObject(xml);
            item.note = (String) jsonNote.get("release_version");

            long filesize = Long.parseLong((String) jsonNote.get("size"));
            float size = filesize;
            String sizeFlag = "B";
            // Each step divides by 1024 only while the value is over 1024. For example, 1536000
            // bytes becomes 1500 KB, then about 1.465 MB.
            if (filesize > 1024L) {
                size /= 1024;
                sizeFlag = "KB";

                if (size > 1024) {
                    size /= 1024;
                    sizeFlag = "MB";

                    if (size > 1024) {
                        size /= 1024;
                        sizeFlag = "GB";
                    }
                }

            }
            // Continuing the example, 1.465 + 0.05 = 1.515, which formats as "1.5 MB".
            size += 0.05F;
            item.size = String.format(Locale.ENGLISH, "%.1f %s", size, sizeFlag);

            item.date = (String) jsonNote.get("date");

            xml = (String) jsonNote.get("release_note");
            try {
                // If decoding fails, item.info falls back to the release note exactly as it
                // appeared in the JSON.
                xml = decodeReleaseNote(xml);
            } catch (Exception e) {
                e.printStackTrace();
            }
            item.info = xml;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Rebuilds the text piece by piece. A plain run up to the next "&#x" is copied as is, and an
     * entity at the front becomes one char parsed from the hex digits before the first ';'. For
     * example, "Hi&#x41;!" yields "Hi", then "A", and the trailing "!" is appended after the loop.
     */
    private static String decodeReleaseNote(String s) throws Exception {
        s = s.replace("\r\n", "\n");
        // "&amp;" is turned back to "&" first, so escaped entities such as "&amp;#x41;" are also
        // decoded.
        s = s.replace("&amp;", "&");

        StringBuilder builder = new StringBuilder();
        int index;
        String letter;
        do {
            index = s.indexOf("&#x");
            if (index == -1) {
                break;
            }

            if (index == 0) {
                letter = Character.valueOf((char) Integer.parseInt(s.substring(3, s.indexOf(";")), 16)).toString();
                builder.append(letter);

                index = s.indexOf(";");
                s = s.substring(index + 1);
            } else {
                letter = s.substring(0, index);
                builder.append(letter);
                s = s.substring(index);
            }

            Logger.debug("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
            Logger.debug("字=" + letter);
        } while (true);

        if (!TextUtils.isEmpty(s)) {
            builder.append(s);
        }

        return builder.toString();
    }

    /**
     * sms_count is split into exactly four comma parts: total, page index, page size and page
     * count. Any other count of parts leaves the paging fields unset. Each message ends at its
     * sms_status closing tag, which is where the loop cuts the string.
     */
    public static ListResponse parseSmsList(int type, String s) {
        Logger.info("boxType=" + type);
        ListResponse items = new ListResponse();
        String spec = getXmlMarkContent(s, "sms_count");
        String[] arrSpec = spec.split(",");
        if (arrSpec.length == 4) {
            items.total = stringToIntDefault(arrSpec[0]);
            items.pageIndex = stringToIntDefault(arrSpec[1]);
            items.pageSize = stringToIntDefault(arrSpec[2]);
            items.pageCount = stringToIntDefault(arrSpec[3]);
        }
        items.items = new ArrayList<ListItem>();
        int fIndex;
        while (s.indexOf("sms_id") != -1) {
            ListItem item = new ListItem();
            // The model's fields are reused: id holds the box type, status holds the message id,
            // description holds the sender, value holds the contact name, extra holds the body,
            // name holds the time and type holds the state.
            item.id = type;
            String id = getXmlMarkContent(s, "sms_id");
            // An id of "-" marks an empty slot, so the loop skips to after that slot's
            // "</sms_status>" (13 characters) without adding an item.
            if (id.equals("-")) {
                fIndex = s.indexOf("</sms_status>");
                s = s.substring(fIndex + 13);
                continue;
            }
            item.status = stringToIntDefault(id);
            String src = getXmlMarkContent(s, "sms_src");
            if (src.split(",").length > 1) {
                // Values arrive as a prefix and a comma, for example "1,12345"; dropping the first
                // two characters keeps "12345". A value with no comma is not stored.
                src = src.substring(2);
                item.description = src;
            }
            String name = getXmlMarkContent(s, "contact_name");
            if (name.split(",").length > 1) {
                name = name.substring(2);
                item.value = name;
            }

            String content = getXmlMarkContent(s, "sms_body");
            if (!content.equals("0")) {
                int length = content.lastIndexOf("]]>");
                // Nine characters is the length of "<![CDATA[", and the end is cut at the last
                // "]]>", so only the wrapped text remains.
                content = content.substring(9, length);
                if (content.length() > 2) {
                    int flag = 0;
                    try {
                        // The first character of the body acts as a flag. When it is a non-zero
                        // digit, the flag and the separator after it are dropped and the rest
                        // becomes the body; a flag of 0 or a non-digit leaves extra unset.
                        flag = Integer.valueOf(content.substring(0, 1));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (flag != 0) {
                        content = content.substring(2);
                        item.extra = content;
                    }
                }
            }
            String time = getXmlMarkContent(s, "sms_time");
            if (!time.equals("-")) {
                item.name = time;
            }

            String state = getXmlMarkContent(s, "sms_status");
            int stateValue = stringToIntDefault(state);

            item.type = stateValue;
            items.items.add(item);

            fIndex = s.indexOf("</sms_status>");
            s = s.substring(fIndex + 13);
        }
        return items;
    }

    /**
     * Submission is disabled when the submit value has no comma, or when its second number is
     * above 0. For example, "3,0" stays enabled and "3,2" is disabled.
     */
    public static StateRecord parseSubmitResult(String xml) {
        StateRecord line = new StateRecord();
        line.enabled = true;
        line.text = getXmlMarkContent(xml, "submit");
        line.count = stringToInt(getXmlMarkContent(xml, "submit"), -1);
        String[] text = line.text.split(",");
        if (text.length <= 1 || Integer.valueOf(text[1]) > 0) {
            line.enabled = false;
        }
        return line;
    }

    /**
     * enc_type carries the security mode and WPA option as one "mode,option" pair; with any other
     * count of parts both fields keep their defaults.
     */
    public static WifiSetting parseWifiConfig(String xml) {
        WifiSetting setting = new WifiSetting();
        setting.ssid = getXmlMarkContent(xml, "ssid");
        String[] encTypes = getXmlMarkContent(xml, "enc_type").split(",");
        if (encTypes.length == 2) {
            setting.securityMode = stringToIntDefault(encTypes[0]);
            setting.wpaOption = stringToIntDefault(encTypes[1]);
        }
        setting.wifiKey = getXmlMarkContent(xml, "key");
        setting.wifiBroadcastState = stringToIntDefault(getXmlMarkContent(xml, "brd"));
        setting.wifiSwitch = stringToIntDefault(getXmlMarkContent(xml, "ind"));
        setting.channel = stringToIntDefault(getXmlMarkContent(xml, "ch"));
        setting.ieeeBGN = stringToIntDefault(getXmlMarkContent(xml, "bgn"));
        setting.mode = stringToIntDefault(getXmlMarkContent(xml, "mode"));
        setting.maxUserCount = stringToIntDefault(getXmlMarkContent(xml, "max"));

        setting.ssidGuest = getXmlMarkContent(xml, "ssid_1");

        // Guest-network fields are read only when the ssid_1 lookup gives a non-null value.
        if (setting.ssidGuest != null) {
            encTypes = getXmlMarkContent(xml, "enc_type_1").split(",");
            if (encTypes.length == 2) {
                setting.securityModeGuest = stringToIntDefault(encTypes[0]);
                setting.wpaOptionGuest = stringToIntDefault(encTypes[1]);
            }
            setting.wifiKeyGuest = getXmlMarkContent(xml, "key_1");
            setting.wifiSwitchGuest = stringToIntDefault(getXmlMarkContent(xml, "ind_1"));
            setting.wifiBroadcastStateGuest = stringToIntDefault(getXmlMarkContent(xml, "brd_1"));
        }

        setting.deadTime = getXmlMarkContent(xml, "deadtime");
        setting.extraInfo = getXmlMarkContent(xml, "wfthrough");
        return setting;
    }

    /**
     * Returns {first, second} from a "first,second" submit value, but the first is forced to 0
     * whenever the second is positive. "3,0" gives {3,0}, "3,2" gives {0,2}, and a value with no
     * comma gives {0, the whole value parsed or -1}.
     */
    public static int[] parseSubmitCounts(String s) {
        int[] result = new int[2];

        String submit = getXmlMarkContent(s, "submit");
        String[] arr = submit.split(",");
        if (arr.length > 1) {
            if (Integer.valueOf(arr[1]) > 0) {
                result[0] = 0;
                result[1] = stringToIntDefault(arr[1]);
            } else {
                result[0] = stringToIntDefault(arr[0]);
                result[1] = stringToIntDefault(arr[1]);
            }
        } else {
            result[0] = 0;
            result[1] = stringToInt(getXmlMarkContent(s, "submit"), -1);
        }
        return result;
    }

    /**
     * dataPlan is a ';'-separated list. The first entry is the period length in days, and each
     * later entry is a "value,extra" pair passed to parseDataPlanItem.
     */
    public static UsageRecord parseDataPlan(String s) {
        UsageRecord item = new UsageRecord();
        String plan = getXmlMarkContent(s, "dataPlan");
        String warn = getXmlMarkContent(s, "dataWarn");
        String flow = getXmlMarkContent(s, "dataFlow").toUpperCase(Locale.ENGLISH);

        Logger.debug("----\n");
        Logger.debug("plan = " + plan);
        Logger.debug("warn = " + warn);
        Logger.debug("flow = " + flow);

        String[] list = plan.split(";");
        int day = stringToInt(list[0], -1);
        // A period of -1, which includes an unparsable first entry, marks the plan as disabled.
        item.enabled = day != -1;

        int result = 0;
        // Maps the period lengths 1, 30, 90, 183 and 365 days to modes 1 to 5. Zero and any other
        // length give mode 0.
        if (day != -1 && day != 0) {
            if (day == 1) {
                result = 1;
            } else if (day == 30) {
                result = 2;
            } else if (day == 90) {
                result = 3;
            } else if (day == 183) {
                result = 4;
            } else if (day == 365) {
                result = 5;
            }
        }
        item.mode = result;
        item.usageList = new ArrayList<DataUsage>();
        // Entries 1 and 2 are parsed as type 0, entry 3 as type 1, and entry 4 onward as type 2,
        // which carries a date.
        for (int i = 1; i < list.length; i++) {
            int type = 2;
            if (i < 4) {
                type = i == 3 ? 1 : 0;
            }
            Logger.debug("plan = " + list[i] + "|type=" + type);
            DataUsage model = parseDataPlanItem(type, list[i]);
            item.usageList.add(model);
        }

        // The flow was uppercased earlier, so "0 bytes" is shown as "0MB", and a value such as
        // "512 BYTES" is shortened to "512 B".
        item.totalText = flow.equals("0 BYTES") ? "0MB" : flow.replace("BYTES", "B");
        // Integer division, so a warn value of "85" gives index 8; a missing or bad value gives 0.
        item.unitIndex = stringToInt(warn, 0) / 10;
        return item;
    }

    /**
     * Splits the segment on commas. The first part is the usage text, with "-1" shown as "0MB".
     * The second part is read according to type: type 0 ignores it and sets unit to -1, and type 1
     * treats it as a count.
     */
    public static DataUsage parseDataPlanItem(int type, String s) {
        String[] list = s.split(",");
        DataUsage item = new DataUsage();
        item.usageText = list[0].equals("-1") ? "0MB" : list[0];
        if (type == 0) {
            item.unit = -1;
        } else if (type == 1) {
            int n = stringToInt(list[1], 1);
            // A count of zero or less, or one that fails to parse, becomes 1.
            item.unit = n <= 0 ? 1 : n;
        } else {
            String date = list[1];
            SimpleDate sd = new SimpleDate();
            // Other types treat the second part as a date: "-1" means today's date, and otherwise
            // it is split as year (4 digits), month (2) and day (the rest).
            if (date.equals("-1")) {
                sd.fromCalendar(Calendar.getInstance());
            } else {
                sd.year = stringToIntDefault(date.substring(0, 4));
                sd.month = stringToIntDefault(date.substring(4, 6));
                sd.day = stringToIntDefault(date.substring(6));
            }
            item.date.year = sd.year;
            item.date.month = sd.month;
            item.date.day = sd.day;
        }

        return item;
    }

    /**
     * Wi-Fi is counted as enabled only when state is exactly 1. The model fields are reused:
     * password holds the eapssid tag and securityMode holds the key tag.
     */
    public static ProfileInfo parseWifiState(String s) {
        ProfileInfo result = new ProfileInfo();
        int state = stringToIntDefault(getXmlMarkContent(s, "state"));
        result.enabled = state == 1;

        result.type = stringToIntDefault(getXmlMarkContent(s, "type"));

        result.ssid = getXmlMarkContent(s, "ssid");
        result.password = getXmlMarkContent(s, "eapssid");
        result.securityMode = getXmlMarkContent(s, "key");
        return result;
    }

    /**
     * The counts from the scan and cnt tags are stored in maxUsers and channel. Each ap block
     * becomes one entry: name is the SSID, value the MAC, start the channel and end the signal.
     */
    public static ProfileInfo parseWifiScan(String s) {
        ProfileInfo result = new ProfileInfo();

        result.maxUsers = stringToIntDefault(getXmlMarkContent(s, "scan"));
        result.channel = stringToIntDefault(getXmlMarkContent(s, "cnt"));
        result.profiles = new ArrayList<ProfileEntry>();

        while (s.indexOf("<ap>") != -1) {
            String xml = getXmlMarkContent(s, "ap");
            String ssid = getXmlMarkContent(xml, "ssid");

            ProfileEntry item = null;
            // An SSID of "-" marks an empty slot, so no entry is added, but the loop still moves
            // past "</ap>" (5 characters).
            if (!ssid.equals("-")) {
                item = new ProfileEntry();
                item.name = ssid;
                item.value = getXmlMarkContent(xml, "mac");
                item.start = stringToIntDefault(getXmlMarkContent(xml, "ch"));
                item.end = stringToIntDefault(getXmlMarkContent(xml, "sig"));

                String encrypt = getXmlMarkContent(xml, "encrypt");
                // An empty value or "FREE" is stored as a null note, so a null note means an open
                // network.
                if (TextUtils.isEmpty(encrypt)) {
                    encrypt = null;
                } else if (encrypt.equals("FREE")) {
                    encrypt = null;
                }
                item.note = encrypt;
            }

            if (item != null) {
                result.profiles.add(item);
            }
            s = s.substring(s.indexOf("</ap>") + 5);
        }

        return result;
    }

    /**
     * Reads version and information from a JSON reply. If either key is missing or the text is not
     * JSON, the error is printed and the model keeps whatever was assigned before the failure.
     */
    public static AppVersionInfo parseVersionInfo(String s) {
        AppVersionInfo model = new AppVersionInfo();

        try {
            JSONObject object = new JSONObject(s);
            String version = object.getString("version");
            String text = object.getString("information");

            model.version = version;
            model.information = text;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return model;
    }

    public static DeviceStatusModel parseFullStatus(String s) {
        DeviceStatusModel status = null;
        // Returns null unless the reply contains all three markers ind_1, sms_ind and fq_state;
        // this separates a full status reply from partial ones.
        if (s.contains("ind_1") && s.contains("sms_ind") && s.contains("fq_state")) {
            status = new DeviceStatusModel();

            status.login = stringToIntDefault(getXmlMarkContent(s, "login"));

            status.fq_state = getXmlMarkContent(s, "fq_state");
            status.clientMac = getXmlMarkContent(s, "clientMac");
            status.dsc = stringToIntDefault(getXmlMarkContent(s, "dsc"));
            status.swver = getXmlMarkContent(s, "swver");
            status.hwver = getXmlMarkContent(s, "hwver");
            status.fota = stringToInt(getXmlMarkContent(s, "fota"), -1);
            status.sd_st = stringToIntDefault(getXmlMarkContent(s, "sd_st"));
            status.batt = stringToIntDefault(getXmlMarkContent(s, "batt"));
            status.batt_p = stringToIntDefault(getXmlMarkContent(s, "batt_p"));
            status.onex = stringToIntDefault(getXmlMarkContent(s, "onex"));
            status.cspn = getXmlMarkContent(s, "cspn");
            status.pin = stringToInt(getXmlMarkContent(s, "pin"), -1);
            status.msisdn = getXmlMarkContent(s, "msisdn");
            status.netstatus = stringToIntDefault(getXmlMarkContent(s, "netstatus"));
            status.op_mode = getXmlMarkContent(s, "op_mode");
            status.roam = stringToIntDefault(getXmlMarkContent(s, "roam"));
            status.up_rate = getXmlMarkContent(s, "up_rate");
            status.dl_rate = getXmlMarkContent(s, "dl_rate");
            status.sms_ind = getXmlMarkContent(s, "sms_ind");
            status.above_quota = stringToIntDefault(getXmlMarkContent(s, "above_quota"));
            status.dataPlan = getXmlMarkContent(s, "dataPlan");
            status.dataWarn = stringToIntDefault(getXmlMarkContent(s, "dataWarn"));
            status.dataFlow = getXmlMarkContent(s, "dataFlow");
            status.dataForce = stringToIntDefault(getXmlMarkContent(s, "dataForce"));

            status.wifiBroadcaset = stringToIntDefault(getXmlMarkContent(s, "brd"));

            status.wifiName = getXmlMarkContent(s, "ssid");
            status.wifiExtender = parseWifiExtender(s);

            status.isWifiExtenderOn();

            status.user_cnt = getXmlMarkContent(s, "user_cnt");
            status.guestWifiState = stringToIntDefault(getXmlMarkContent(s, "ind_1"));
            status.guestWifiName = getXmlMarkContent(s, "ssid_1");
            status.macFilterState = stringToIntDefault(getXmlMarkContent(s, "mode"));

            List<UserListItem> wifiUsers = new ArrayList<UserListItem>();
            // The user lists are walked on a copy, so the guest and blacklist parsers below still
            // get the full, uncut reply.
            String rest = s;
            while (rest.indexOf("<user_list>") != -1) {
                String userList = getXmlMarkContent(rest, "user_list");
                while (userList.indexOf("<user>") != -1) {
                    String user = getXmlMarkContent(userList, "user");
                    UserListItem item = new UserListItem();
                    item.name = getXmlMarkContent(user, "name");
                    item.ip = getXmlMarkContent(user, "ip");
                    item.mac = getXmlMarkContent(user, "mac");
                    wifiUsers.add(item);
                    userList = userList.substring(userList.indexOf("</user>") + 7);
                }
                rest = rest.substring(rest.indexOf("</user_list>") + 12);
            }
            status.wifiUsers = wifiUsers;
            status.guestWifiUsers = parseGuestUsers(s);
            status.blackUsers = parseMacBlacklist(s);
        }
        return status;
    }

    /**
     * Collects every mac_addr entry except the "-" placeholder. A "mac,name" value is split into
     * its two parts; any other value is used as both MAC and name.
     */
    private static List<UserListItem> parseMacBlacklist(String s) {
        List<UserListItem> items = new ArrayList<UserListItem>();
        int fIndex;
        String tagName = "mac_addr";
        String startTag = "<" + tagName + ">";
        String endTag = "</" + tagName + ">";
        while (s.indexOf(startTag) != -1) {
            String res = getXmlMarkContent(s, tagName);
            if (res != null && !res.equals("-")) {
                String[] arry = res.split(",");
                UserListItem item = new UserListItem();
                if (arry.length == 2) {
                    item.mac = arry[0];
                    item.name = arry[1];
                } else {
                    item.mac = res;
                    item.name = res;
                }
                items.add(item);
            }

            fIndex = s.indexOf(endTag);
            s = s.substring(fIndex + endTag.length());
        }
        return items;
    }

    /**
     * Same walk as the main user list but over user_list_1 blocks. It skips 14 characters, the
     * length of "</user_list_1>", after each block.
     */
    private static List<UserListItem> parseGuestUsers(String s) {
        List<UserListItem> result = new ArrayList<UserListItem>();
        while (s.indexOf("<user_list_1>") != -1) {
            String userList = getXmlMarkContent(s, "user_list_1");
            while (userList.indexOf("<user>") != -1) {
                String user = getXmlMarkContent(userList, "user");
                UserListItem item = new UserListItem();
                item.name = getXmlMarkContent(user, "name");
                item.ip = getXmlMarkContent(user, "ip");
                item.mac = getXmlMarkContent(user, "mac");
                result.add(item);
                userList = userList.substring(userList.indexOf("</user>") + 7);
            }
            s = s.substring(s.indexOf("</user_list_1>") + 14);
        }
        return result;
    }
}
