// Part of the router stand-in: the network settings page (connection mode, network mode, APN profiles, DNS, UPnP,
// ping and admin access from the WAN).
package router;

final class BasicSettings implements RouterStandIn.Part {

    BasicSettings() {
        RouterStandIn.HANDLERS.put("mark_set_net.w.xml", (r, form) -> {
            StringBuilder sb = new StringBuilder(r.answer("", "dial_mode") + r.answer("net.", "mode ip_mode apn_active"));
            for (int i = 0; i < 3; i++) {
                sb.append("<apn>").append(r.answer("apn" + i + ".", "apn_name apn_apn user pwd number")).append("</apn>");
            }
            return sb + r.answer("net.", "dns_mode dns1 dns2 upnp ping wan_access");
        });
        // the basic page's Wi-Fi part is the Wi-Fi settings' state, its login password the router's
        RouterStandIn.HANDLERS.put("mark_set_basic.w.xml", (r, form) -> r.answer("", "ssid") + "<sec_mode>" + r.state.get("enc_type")
                + "</sec_mode><wifikey>" + r.state.get("key") + "</wifikey><loginpwd>" + r.password + "</loginpwd>");
    }

    @Override
    public void reset(RouterStandIn router) {
        String[][] defaults = {{"net.mode", "0"}, {"net.ip_mode", "0"}, {"net.apn_active", "0"}, {"apn0.apn_name", "internet"},
                {"apn0.apn_apn", "internet"}, {"net.dns_mode", "0"}, {"net.upnp", "0"}, {"net.ping", "0"}, {"net.wan_access", "0"}};
        for (String[] kv : defaults) {
            router.state.put(kv[0], kv[1]);
        }
    }
}
