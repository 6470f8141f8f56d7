// Part of the router stand-in: the DHCP server page (LAN address, mask, server on/off, address range, lease time).
package router;

final class Dhcp implements RouterStandIn.Part {

    Dhcp() {
        RouterStandIn.HANDLERS.put("mark_set_dhcp.w.xml", (r, form) -> r.answer("dhcp.", "ip submask enable start end time"));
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
