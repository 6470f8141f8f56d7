// Part of the router stand-in: the dynamic DNS page (on/off, service, domain, account, update state).
package router;

final class Ddns implements RouterStandIn.Part {

    Ddns() {
        RouterStandIn.HANDLERS.put("mark_set_ddns.w.xml", (r, form) -> r.answer("ddns.",
                "dsc ddns_enable server domain ddns_user ddns_pwd ddns_state ddns_ip_addr"));
    }

    @Override
    public void reset(RouterStandIn router) {
        router.state.put("ddns.dsc", "0");
        router.state.put("ddns.ddns_enable", "0");
        router.state.put("ddns.server", "no-ip.com");
        router.state.put("ddns.ddns_state", "0");
    }
}
