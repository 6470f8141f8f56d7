// Part of the router stand-in (a device, not rebuilt): the MAC filter (blacklist) of up to ten entries, and
// its mode in the state key "mode" (1 = blacklist on), both of which the heartbeat also reports.
package router;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public final class MacFilter implements RouterStandIn.Part {

    /** The blacklist: {mac, name}, the name empty when none was given. */
    public final List<String[]> blacklist = new ArrayList<String[]>();

    MacFilter() {
        RouterStandIn.HANDLERS.put("mark_set_mac.w.xml", (router, form) -> {
            // the connected clients, then the list, the MACs alone (its pages take each entry whole as the MAC)
            StringBuilder sb = new StringBuilder(RouterStandIn.tag("mode", router.state.get("mode"))
                    + router.stateTags("user_cnt user_list"));
            for (int i = 0; i < 10; i++) {
                sb.append(RouterStandIn.tag("mac_addr", i < blacklist.size() ? blacklist.get(i)[0] : "-"));
            }
            return sb.toString();
        });
        RouterStandIn.HANDLERS.put("wxml/set_mac.xml", (router, form) -> {
            blacklist.clear();
            for (int i = 0; i < 10; i++) {
                String mac = form.getOrDefault("mac" + i, "");
                if (!mac.isEmpty()) {
                    blacklist.add(new String[] {mac, form.getOrDefault("name" + i, "")});
                }
            }
            router.state.put("mode", form.getOrDefault("mode", router.state.get("mode")));
            if (router.state.get("mode").equals("1")) {
                // a blacklisted client is put off the Wi-Fi
                router.clients.removeIf(c -> blacklist.stream().anyMatch(b -> b[0].equalsIgnoreCase(c[2])));
            }
            return RouterStandIn.tag("commit", 1) + RouterStandIn.tag("mode", router.state.get("mode"));
        });
    }

    /** An entry as the heartbeat lists it: "mac,name", or the MAC alone when it has no name. */
    static String entry(String[] entry) {
        return entry[1].isEmpty() ? entry[0] : entry[0] + "," + entry[1];
    }

    /** The blacklist as the heartbeat reports it: the entries of its mac_addr tags ("-" when empty), one tag an entry. */
    String heartbeat() {
        return blacklist.isEmpty() ? "-" : blacklist.stream().map(MacFilter::entry).collect(Collectors.joining("</mac_addr><mac_addr>"));
    }

    @Override
    public void reset(RouterStandIn router) {
        blacklist.clear();
    }
}
