// Part of the router stand-in: the DHCP server page (LAN address, mask, server on/off, address range, lease time).
package router;

final class Dhcp implements RouterStandIn.Part {

    /** Posted field, then the state tag it sets. */
    static final String[][] FIELDS = {{"srv_ip", "ip"}, {"submask", "submask"}, {"enable", "enable"}, {"start", "start"},
            {"end", "end"}, {"time", "time"}};

    Dhcp() {
        RouterStandIn.HANDLERS.put("mark_set_dhcp.w.xml", (r, form) -> r.answer("dhcp.", "ip submask enable start end time"));
        // each posted field is stored and reported set (1); a field not posted is reported not set (0)
        RouterStandIn.HANDLERS.put("wxml/set_dhcp.xml", (r, form) -> {
            StringBuilder sb = new StringBuilder();
            for (String[] f : FIELDS) {
                String v = form.get(f[0]);
                if (v != null) {
                    r.state.put("dhcp." + f[1], v);
                }
                sb.append('<').append(f[0]).append('>').append(v == null ? 0 : 1).append("</").append(f[0]).append('>');
            }
            return sb + "<commit>1</commit>";
        });
    }

    @Override
    public void reset(RouterStandIn router) {
        String[][] defaults = {{"dhcp.ip", "192.168.0.1"}, {"dhcp.submask", "255.255.255.0"}, {"dhcp.enable", "1"},
                {"dhcp.start", "192.168.0.100"}, {"dhcp.end", "192.168.0.200"}, {"dhcp.time", "86400"}};
        for (String[] kv : defaults) {
            router.state.put(kv[0], kv[1]);
        }
    }
}
