// Part of the router stand-in: the IP, URL and port filters and port forwarding. Each list has fixed slots; an
// empty slot reads "-". The lists are kept in the state as entries separated by ";".
package router;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Firewall implements RouterStandIn.Part {

    Firewall() {
        RouterStandIn.HANDLERS.put("mark_set_ip.w.xml", (r, form) -> filter(r, "ip"));
        RouterStandIn.HANDLERS.put("mark_set_url.w.xml", (r, form) -> filter(r, "url"));
        RouterStandIn.HANDLERS.put("mark_set_port.w.xml", (r, form) -> filter(r, "port"));
        RouterStandIn.HANDLERS.put("wxml/set_ip.xml", (r, form) -> save(r, form, "ip", "enable"));
        RouterStandIn.HANDLERS.put("wxml/set_url.xml", (r, form) -> save(r, form, "url", "enable"));
        RouterStandIn.HANDLERS.put("wxml/set_port.xml", (r, form) -> save(r, form, "port", "mode"));
        RouterStandIn.HANDLERS.put("mark_set_pf.w.xml", (r, form) -> {
            StringBuilder sb = new StringBuilder(r.answer("pf.", "dsc pf_enable") + "<dev_mac>" + r.state.get("clientMac")
                    + "</dev_mac><user_cnt>" + r.value("", "user_cnt") + "</user_cnt><user_list>" + r.value("", "user_list")
                    + "</user_list>");
            for (String rule : slots(r, "pf", 5)) {
                String[] f = rule.equals("-") ? new String[] {"-", "-", "-", "-"} : rule.split(",");
                sb.append("<pf_list><cfg_name>").append(f[0]).append("</cfg_name><mac_addr>").append(f[1]).append("</mac_addr><um>")
                        .append(f[2]).append("</um><rm>").append(f[3]).append("</rm></pf_list>");
            }
            return sb + "<wan_ip>" + r.state.get("wan") + "</wan_ip>";
        });
        // a rule slot changes only when posted (name "-": the slot is emptied); um is the WAN port, rm the LAN port
        RouterStandIn.HANDLERS.put("wxml/set_pf.xml", (r, form) -> {
            String[] rules = slots(r, "pf", 5);
            for (int i = 0; i < 5; i++) {
                String name = form.get("name" + i);
                if (name != null) {
                    rules[i] = name.equals("-") ? "-" : name + "," + form.get("mac" + i) + "," + form.get("um" + i) + ","
                            + form.get("rm" + i);
                }
            }
            if (form.get("enable") == null) {
                return "<enable>0</enable>";
            }
            r.state.put("pf.pf_enable", form.get("enable"));
            r.state.put("pf.list", String.join(";", rules));
            return "<enable>1</enable>";
        });
    }

    /** The enable flag and the slots of the ip, url or port filter. */
    static String filter(RouterStandIn r, String name) {
        StringBuilder sb = new StringBuilder(r.answer(name + ".", "dsc enable") + "<" + name + "_filter>");
        for (String entry : slots(r, name, 10)) {
            sb.append('<').append(name).append('>').append(entry).append("</").append(name).append('>');
        }
        return sb + "</" + name + "_filter>";
    }

    /** Keeps the on/off flag and the filled slots (ip0..ip9, url0..url9, or from0/to0..from9/to9 as "from,to"); empty
     *  or "-" slots are dropped. Answers enable 1 when the flag was posted. */
    static String save(RouterStandIn r, Map<String, String> form, String name, String flag) {
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            String v = form.get((name.equals("port") ? "from" : name) + i);
            if (v != null && !v.isEmpty() && !v.equals("-")) {
                entries.add(name.equals("port") ? v + "," + form.get("to" + i) : v);
            }
        }
        if (form.get(flag) == null) {
            return "<enable>0</enable>";
        }
        r.state.put(name + ".enable", form.get(flag));
        r.state.put(name + ".list", String.join(";", entries));
        return "<enable>1</enable>";
    }

    static String[] slots(RouterStandIn r, String name, int size) {
        String[] slots = new String[size];
        String list = r.state.get(name + ".list");
        String[] entries = list == null || list.isEmpty() ? new String[0] : list.split(";");
        for (int i = 0; i < size; i++) {
            slots[i] = i < entries.length ? entries[i] : "-";
        }
        return slots;
    }

    @Override
    public void reset(RouterStandIn router) {
        for (String name : new String[] {"ip", "url", "port", "pf"}) {
            router.state.put(name + ".dsc", "0");
            router.state.put(name + ".enable", "0");
            router.state.put(name + ".list", "");
        }
        router.state.put("pf.pf_enable", "0");
    }
}
