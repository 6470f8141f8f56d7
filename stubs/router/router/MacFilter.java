// Part of the router stand-in (a device, not rebuilt): the MAC filter (blacklist) of up to ten entries, and
// its mode in the state key "mode" (1 = blacklist on), which the heartbeat also reports.
package router;

import java.util.ArrayList;
import java.util.List;

public final class MacFilter implements RouterStandIn.Part {

    /** The blacklist: {mac, name}, the name empty when none was given. */
    public final List<String[]> blacklist = new ArrayList<String[]>();

    MacFilter() {
        RouterStandIn.HANDLERS.put("mark_set_mac.w.xml", (router, form) -> {
            // the connected clients, then the list
            StringBuilder sb = new StringBuilder(RouterStandIn.tag("mode", router.state.get("mode"))
                    + router.stateTags("user_cnt user_list"));
            for (int i = 0; i < 10; i++) {
                String[] entry = i < blacklist.size() ? blacklist.get(i) : null;
                sb.append(RouterStandIn.tag("mac_addr", entry == null ? "-" : entry[1].isEmpty() ? entry[0] : entry[0] + "," + entry[1]));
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

    @Override
    public void reset(RouterStandIn router) {
        blacklist.clear();
    }
}
