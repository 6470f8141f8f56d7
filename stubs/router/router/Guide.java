// Part of the router stand-in: the setup guide run on a router in factory settings (fq_state 1). mark_set_guide.w.xml
// reads the Wi-Fi name and key, the admin password and the mobile network's state; wxml/set_guide.xml sets them
// (connection_type 0 dials, 1 hangs up), answers the name's length and 1 for each other field, and ends factory mode.
package router;

final class Guide implements RouterStandIn.Part {

    Guide() {
        RouterStandIn.HANDLERS.put("mark_set_guide.w.xml", (r, form) -> "<wifi_name>" + r.state.get("ssid") + "</wifi_name><wifi_key>"
                + r.state.get("key") + "</wifi_key><admin_password>" + r.password + "</admin_password><network_status>"
                + r.state.get("netstatus") + "</network_status>");
        RouterStandIn.HANDLERS.put("wxml/set_guide.xml", (r, form) -> {
            String name = form.getOrDefault("wifi_name", "");
            String key = form.getOrDefault("wifi_key", "");
            String password = form.getOrDefault("admin_password", "");
            String type = form.getOrDefault("connection_type", "");
            if (name.isEmpty() || key.length() < 8 || password.isEmpty() || !(type.equals("0") || type.equals("1"))) {
                return "<wifi_name>0</wifi_name><wifi_key>0</wifi_key><admin_password>0</admin_password><connection_type>0</connection_type>";
            }
            r.state.put("ssid", name);
            r.state.put("key", key);
            r.password = password;
            r.state.put("netstatus", type.equals("0") ? "9" : "8");
            r.state.put("fq_state", "0");
            return "<wifi_name>" + name.length() + "</wifi_name><wifi_key>1</wifi_key><admin_password>1</admin_password>"
                    + "<connection_type>1</connection_type>";
        });
    }

    @Override
    public void reset(RouterStandIn router) {
        router.state.put("key", "12345678");
    }
}
