// Part of the router stand-in (a device, not rebuilt): the basic settings (Wi-Fi name, security and key,
// admin password) and the WAN network settings (network mode, dial, DNS...), read and written as the router
// does. State keys: ssid, enc_type ("type,cipher"), key (WPA key), wepkey, mode_mask, modem_mode (the network mode
// mark_home reports too), dial_mode...
package router;

import java.util.Map;

final class BasicSettings implements RouterStandIn.Part {

    /** set_net.xml form fields and the state they set. */
    static final String[][] NET_FIELDS = {{"dial_mode", "dial_mode"}, {"net_mode", "modem_mode"}, {"apn_mode", "apn_mode"},
            {"upnp", "upnp"}, {"ping", "ping"}, {"wan_access", "wan_access"}, {"dns_mode", "dns_mode"}, {"pri_dns", "dns1"},
            {"sec_dns", "dns2"}, {"ip_mode", "ip_mode"}};

    /** set_net.xml's APN profile fields and the profile's keys. */
    static final String[][] APN_FIELDS = {{"apn_name", "apn_name"}, {"apn", "apn_apn"}, {"user", "user"}, {"pwd", "pwd"},
            {"number", "number"}};

    BasicSettings() {
        RouterStandIn.HANDLERS.put("mark_set_basic.w.xml", (router, form) -> RouterStandIn.tag("ssid", router.state.get("ssid"))
                + RouterStandIn.tag("sec_mode", router.state.get("enc_type")) + RouterStandIn.tag("key", router.state.get("wepkey"))
                + RouterStandIn.tag("wifikey", router.state.get("key")) + RouterStandIn.tag("loginpwd", router.password));
        RouterStandIn.HANDLERS.put("mark_get_network_mode_mask.w.xml", (router, form) -> RouterStandIn.tag("res", router.state.get("mode_mask")));
        // the APN profiles stand before the DNS settings: the older pages read the answer in this order
        RouterStandIn.HANDLERS.put("mark_set_net.w.xml", (router, form) -> {
            StringBuilder sb = new StringBuilder(router.stateTags("dial_mode") + RouterStandIn.tag("mode", router.state.get("modem_mode"))
                    + router.stateTags("ip_mode netstatus apn_mode apn_active"));
            for (int i = 0; i < 3; i++) {
                sb.append("<apn>").append(router.answer("apn" + i + ".", "apn_name apn_apn user pwd number")).append("</apn>");
            }
            return sb + router.stateTags("dns_mode dns1 dns2 upnp ping wan_access");
        });
        RouterStandIn.HANDLERS.put("wxml/set_net.xml", (router, form) -> {
            StringBuilder sb = new StringBuilder();
            for (String[] field : NET_FIELDS) {
                String value = form.get(field[0]);
                if (value != null) {
                    // an empty DNS server is kept as 0
                    router.state.put(field[1], value.isEmpty() ? "0" : value);
                    sb.append(RouterStandIn.tag(field[0], 1));
                }
            }
            // an APN profile: apn_index names the slot (apnN.*) that the profile's fields fill, which becomes the active one
            String index = form.get("apn_index");
            if (index != null) {
                for (String[] field : APN_FIELDS) {
                    if (form.containsKey(field[0])) {
                        router.state.put("apn" + index + "." + field[1], form.get(field[0]));
                    }
                }
                router.state.put("apn_active", index);
                sb.append(RouterStandIn.tag("apn", 1));
            }
            return RouterStandIn.tag("commit", 1) + sb;
        });
        RouterStandIn.HANDLERS.put("wxml/setting_basic.xml", BasicSettings::setBasic);
        RouterStandIn.HANDLERS.put("wxml/set_basic_logout.xml", (router, form) -> {
            String answer = setBasic(router, form);
            router.loggedIn = false; // the new settings take effect with a new login
            return answer;
        });
    }

    /** Applies the posted Wi-Fi name, security, key and admin password; answers 1 for each one set. */
    static String setBasic(RouterStandIn router, Map<String, String> form) {
        StringBuilder sb = new StringBuilder();
        if (form.containsKey("ssid")) {
            router.state.put("ssid", form.get("ssid"));
            sb.append(RouterStandIn.tag("ssid", 1));
        }
        if (form.containsKey("enc_type")) {
            router.state.put("enc_type", form.get("enc_type") + "," + form.getOrDefault("wpa", "0"));
            sb.append(RouterStandIn.tag("sec_mode", 1));
        }
        if (form.containsKey("key")) {
            // WEP (type 1) keeps its key apart from the WPA key
            router.state.put(router.state.get("enc_type").startsWith("1,") ? "wepkey" : "key", form.get("key"));
            sb.append(RouterStandIn.tag("key", 1));
        }
        String password = form.get("password");
        if (password != null) {
            if (!password.isEmpty()) {
                router.password = password;
            }
            sb.append(RouterStandIn.tag("pwd", password.isEmpty() ? 0 : 1));
        }
        return sb.toString();
    }

    @Override
    public void reset(RouterStandIn router) {
        String[][] defaults = {{"enc_type", "4,3"}, {"key", "12345678"}, {"wepkey", "12345"}, {"mode_mask", "6"},
                {"dial_mode", "0"}, {"ip_mode", "0"}, {"apn_mode", "0"}, {"dns_mode", "0"}, {"dns1", "0"},
                {"dns2", "0"}, {"upnp", "0"}, {"ping", "1"}, {"wan_access", "0"}, {"apn_active", "0"},
                {"apn0.apn_name", "internet"}, {"apn0.apn_apn", "internet"}};
        for (String[] kv : defaults) {
            router.state.put(kv[0], kv[1]);
        }
    }
}
