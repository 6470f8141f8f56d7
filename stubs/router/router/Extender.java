// Part of the router stand-in: the Wi-Fi survey, the access points around the router that a scan finds, five to a
// page (entries "ssid,mac,channel,signal,encryption" kept in the state separated by ";"); the Wi-Fi extender, which
// joins one of them: ext.state (1 on), ext.type, ext.ssid, ext.eapssid, ext.key, and the heartbeat's extender block
// ("-1" while it has joined none).
package router;

final class Extender implements RouterStandIn.Part {

    Extender() {
        RouterStandIn.HANDLERS.put("wxml/wifi_survey.xml", (r, form) -> {
            String[] aps = r.state.get("survey.list").split(";");
            int page = form.get("page") == null ? 0 : Integer.parseInt(form.get("page"));
            StringBuilder sb = new StringBuilder("<scan>1</scan><cnt>" + aps.length + "</cnt>");
            for (int i = page * 5; i < Math.min(aps.length, page * 5 + 5); i++) {
                String[] f = aps[i].split(",");
                sb.append("<ap><ssid>").append(f[0]).append("</ssid><mac>").append(f[1]).append("</mac><ch>").append(f[2])
                        .append("</ch><sig>").append(f[3]).append("</sig><encrypt>").append(f[4]).append("</encrypt></ap>");
            }
            return sb.toString();
        });
        RouterStandIn.HANDLERS.put("mark_set_extender.w.xml", (r, form) -> r.answer("ext.", "state type ssid eapssid key"));
        RouterStandIn.HANDLERS.put("wxml/set_extender.xml", (r, form) -> {
            String ssid = form.getOrDefault("ssid", "");
            String key = form.getOrDefault("pwd", "");
            boolean on = "1".equals(form.get("state"));
            r.state.put("ext.state", on ? "1" : "0");
            r.state.put("extender", "-1");
            for (String ap : r.state.get("survey.list").split(";")) {
                String[] f = ap.split(",");
                if (on && f[0].equals(ssid)) {
                    r.state.put("ext.ssid", ssid);
                    r.state.put("ext.key", key);
                    r.state.put("extender", "<wpa_state>COMPLETED</wpa_state><ip_address>192.168.43.2</ip_address><bssid>" + f[1]
                            + "</bssid><ssid>" + ssid + "</ssid><id>0</id><mode>station</mode><pairwise_cipher>CCMP</pairwise_cipher>"
                            + "<group_cipher>CCMP</group_cipher><key_mgmt>" + (f[4].equals("FREE") ? "NONE" : "WPA-PSK")
                            + "</key_mgmt><uuid>-</uuid>");
                }
            }
            // the lengths of the name and key taken, and commit1 once the change is made
            return RouterStandIn.tag("ssid", ssid.length()) + RouterStandIn.tag("pwd", key.length()) + RouterStandIn.tag("commit1", 1);
        });
    }

    @Override
    public void reset(RouterStandIn router) {
        router.state.put("survey.list", "Cafe,00:AA:BB:CC:DD:01,1,40,FREE;Office,00:AA:BB:CC:DD:02,6,55,WPA2;"
                + "Library,00:AA:BB:CC:DD:03,6,60,WPA2;Home-2G,00:AA:BB:CC:DD:04,11,65,WPA2;Shop,00:AA:BB:CC:DD:05,3,70,WPA;"
                + "Garden,00:AA:BB:CC:DD:06,9,80,FREE");
        router.state.put("ext.state", "0");
        router.state.put("ext.type", "0");
        router.state.put("extender", "-1");
    }
}
