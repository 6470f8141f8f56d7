// Part of the router stand-in: the dynamic DNS page (on/off, service, domain, account, update state). Switched on,
// the router reports state 1 (registering); off, state 0.
package router;

final class Ddns implements RouterStandIn.Part {

    Ddns() {
        RouterStandIn.HANDLERS.put("mark_set_ddns.w.xml", (r, form) -> r.answer("ddns.",
                "dsc ddns_enable server domain ddns_user ddns_pwd ddns_state ddns_ip_addr"));
        RouterStandIn.HANDLERS.put("wxml/set_ddns.xml", (r, form) -> {
            String[][] fields = {{"enable", "ddns_enable"}, {"server", "server"}, {"domain", "domain"}, {"username", "ddns_user"},
                    {"password", "ddns_pwd"}};
            for (String[] f : fields) {
                if (form.get(f[0]) == null) {
                    return "<enable>0</enable><commit>0</commit>";
                }
            }
            for (String[] f : fields) {
                r.state.put("ddns." + f[1], form.get(f[0]).isEmpty() ? "-" : form.get(f[0]));
            }
            r.state.put("ddns.ddns_state", form.get("enable").equals("1") ? "1" : "0");
            return "<enable>1</enable><set0>1</set0><set1>1</set1><set2>1</set2><set3>1</set3><commit>1</commit>";
        });
    }

    @Override
    public void reset(RouterStandIn router) {
        router.state.put("ddns.dsc", "0");
        router.state.put("ddns.ddns_enable", "0");
        router.state.put("ddns.server", "no-ip.com");
        router.state.put("ddns.ddns_state", "0");
    }
}
