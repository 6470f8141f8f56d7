// Part of the router stand-in: WPS (on/off and push-button state) and WDS (on/off, mode and the bridged access
// points, five to a page; entries "mac,comment" kept in the state separated by ";").
package router;

final class Wps implements RouterStandIn.Part {

    Wps() {
        RouterStandIn.HANDLERS.put("mark_wps.w.xml", (r, form) -> r.answer("wps.", "state wps") + r.answer("", "enc_type brd"));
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
    }

    @Override
    public void reset(RouterStandIn router) {
        router.state.put("wps.state", "0");
        router.state.put("wps.wps", "0");
        router.state.put("wds.wifi", "1");
        router.state.put("wds.mode", "0");
        router.state.put("wds.state", "0");
        router.state.put("wds.list", "");
    }
}
