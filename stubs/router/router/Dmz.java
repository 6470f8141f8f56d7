// Part of the router stand-in: the DMZ host (on/off and its address); the page checks the address against the
// router's LAN address, which the DHCP part keeps (dhcp.ip).
package router;

final class Dmz implements RouterStandIn.Part {

    Dmz() {
        RouterStandIn.HANDLERS.put("mark_dmz.w.xml", (r, form) -> r.answer("dmz.", "dmz_enable dmz_ip")
                + RouterStandIn.tag("dhcp_ip", r.state.get("dhcp.ip")));
        RouterStandIn.HANDLERS.put("wxml/set_dmz.xml", (r, form) -> {
            if (form.get("dmz_enable") == null || form.get("dmz_ip") == null) {
                return RouterStandIn.tag("commit", 0);
            }
            r.state.put("dmz.dmz_enable", form.get("dmz_enable"));
            r.state.put("dmz.dmz_ip", form.get("dmz_ip"));
            return RouterStandIn.tag("commit", 1);
        });
    }

    @Override
    public void reset(RouterStandIn router) {
        router.state.put("dmz.dmz_enable", "0");
        router.state.put("dmz.dmz_ip", "");
    }
}
