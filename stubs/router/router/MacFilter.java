// Part of the router stand-in: the MAC filter page (mode, clients, filtered addresses).
package router;

final class MacFilter implements RouterStandIn.Part {

    MacFilter() {
        RouterStandIn.PAGES.put("mark_set_mac.w.xml", RouterStandIn.tags("mode user_cnt user_list mac_addr"));
    }

    @Override
    public void reset(RouterStandIn router) {
    }
}
