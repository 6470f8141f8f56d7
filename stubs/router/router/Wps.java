// Part of the router stand-in: WPS (on/off, push-button and PIN sessions) and WDS (on/off, mode and the bridged access
// points, five to a page; entries "mac,comment" kept in the state separated by ";").
package router;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class Wps implements RouterStandIn.Part {

    Wps() {
        RouterStandIn.HANDLERS.put("mark_wps.w.xml", (r, form) -> r.answer("wps.", "state wps") + r.answer("", "enc_type brd"));
        // enable=0/1 switches WPS; start=1 (push button) or pin=... opens a session, stop=1 ends it. A session's end is 0
        // while it runs, and turns non-zero when a device joins (or it is stopped).
        RouterStandIn.HANDLERS.put("wxml/wps.xml", (r, form) -> {
            if (form.containsKey("enable")) {
                r.state.put("wps.state", form.get("enable"));
                return "<state>1</state>";
            }
            boolean on = r.state.get("wps.state").equals("1");
            if (form.containsKey("stop")) {
                r.state.put("wps.end", "2");
                return "<stop>1</stop>";
            }
            if (on) {
                r.state.put("wps.end", "0");
            }
            return form.containsKey("pin") ? "<start_pin>" + (on ? 1 : 0) + "</start_pin>" : "<start>" + (on ? 1 : 0) + "</start>";
        });
        RouterStandIn.HANDLERS.put("wps_end.w.xml", (r, form) -> r.answer("wps.", "end"));
        RouterStandIn.HANDLERS.put("wxml/wds.xml", (r, form) -> {
            String[] entries = Firewall.slots(r, "wds", 10);
            int page = "1".equals(form.get("page")) ? 1 : 0;
            int cnt = 0;
            for (String entry : entries) {
                cnt += entry.equals("-") ? 0 : 1;
            }
            StringBuilder sb = new StringBuilder(r.answer("wds.", "wifi mode state") + "<cnt>" + cnt + "</cnt>");
            for (int i = page * 5; i < page * 5 + 5; i++) {
                String[] f = entries[i].equals("-") ? new String[] {"-", "-"} : entries[i].split(",", 2);
                sb.append("<mac>").append(f[0]).append("</mac><rate>0</rate><comment>").append(f[1]).append("</comment>");
            }
            return sb.toString();
        });
        // enable (with mode) switches WDS; mac (12 hex digits), rate, comment adds an access point; restart alone
        // restarts Wi-Fi
        RouterStandIn.HANDLERS.put("wxml/wds_add.xml", (r, form) -> {
            if (form.containsKey("mac")) {
                List<String> entries = wdsEntries(r);
                boolean room = entries.size() < 10 && form.get("mac").length() == 12;
                if (room) {
                    entries.add(form.get("mac").toUpperCase().replaceAll("(..)(?!$)", "$1:") + "," + form.get("comment"));
                    r.state.put("wds.list", String.join(";", entries));
                }
                return "<add>" + (room ? 1 : 0) + "</add>";
            }
            if (form.containsKey("enable")) {
                r.state.put("wds.state", form.get("enable"));
                r.state.put("wds.mode", form.get("mode"));
                return "<enable>1</enable>";
            }
            return "<restart>1</restart>";
        });
        // page P, noN: the N-th access point (from 1) of page P
        RouterStandIn.HANDLERS.put("wxml/wds_del.xml", (r, form) -> {
            List<String> entries = wdsEntries(r);
            int first = "1".equals(form.get("page")) ? 5 : 0;
            for (int n = 5; n >= 1; n--) {
                if (form.containsKey("no" + n) && first + n - 1 < entries.size()) {
                    entries.remove(first + n - 1);
                }
            }
            r.state.put("wds.list", String.join(";", entries));
            return "<del>1</del>";
        });
    }

    /** The bridged access points, "MAC,comment" each. */
    static List<String> wdsEntries(RouterStandIn r) {
        String list = r.state.get("wds.list");
        return new ArrayList<String>(list.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(list.split(";")));
    }

    @Override
    public void reset(RouterStandIn router) {
        router.state.put("wps.state", "0");
        router.state.put("wps.wps", "0");
        router.state.put("wps.end", "2");
        router.state.put("wds.wifi", "1");
        router.state.put("wds.mode", "0");
        router.state.put("wds.state", "0");
        router.state.put("wds.list", "");
    }
}
