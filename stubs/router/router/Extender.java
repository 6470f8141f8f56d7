// Part of the router stand-in: the Wi-Fi survey, the access points around the router that a scan finds, five to a
// page (entries "ssid,mac,channel,signal,encryption" kept in the state separated by ";").
package router;

final class Extender implements RouterStandIn.Part {

    Extender() {
        RouterStandIn.HANDLERS.put("wxml/wifi_survey.xml", (r, form) -> {
            String[] aps = r.state.get("survey.list").split(";");
            int page = form.get("page") == null ? 0 : Integer.parseInt(form.get("page"));
            StringBuilder sb = new StringBuilder("<scan>1</scan><cnt>" + aps.length + "</cnt>");
            for (int i = page * 5; i < Math.min(aps.length, page * 5 + 5); i++) {
                String[] f = aps[i].split(",");
                sb.append("<ap><ssid>").append(f[0]).append("</ssid><mac>").append(f[1]).append("</mac><ch>").append(f[2])
                        .append("</ch><sig>").append(f[3]).append("</sig><encrypt>").append(f[4]).append("</encrypt></ap>");
            }
            return sb.toString();
        });
    }

    @Override
    public void reset(RouterStandIn router) {
        router.state.put("survey.list", "Cafe,00:AA:BB:CC:DD:01,1,40,FREE;Office,00:AA:BB:CC:DD:02,6,55,WPA2;"
                + "Library,00:AA:BB:CC:DD:03,6,60,WPA2;Home-2G,00:AA:BB:CC:DD:04,11,65,WPA2;Shop,00:AA:BB:CC:DD:05,3,70,WPA;"
                + "Garden,00:AA:BB:CC:DD:06,9,80,FREE");
    }
}
