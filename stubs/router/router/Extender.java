// Part of the router stand-in (a device, not rebuilt): the Wi-Fi extender (repeater) that joins another network.
// The networks in reach are a list of this part; the state keys ext_state (1 on), ext_ssid and ext_key say which
// one it is to join; it joins when the key fits. The status pages report it in the extender tag.
package router;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Extender implements RouterStandIn.Part {

    /** The networks in reach: {ssid, mac, channel, signal, security ("FREE" open, WEP, WPA, WPA2, WPA/WPA2), key}. */
    public final List<String[]> networks = new ArrayList<String[]>();

    Extender() {
        for (String page : Arrays.asList("mark_title.w.xml", "mark_title_new.w.xml", "mark_heart_beat.w.xml")) {
            List<String> tags = new ArrayList<String>(RouterStandIn.PAGES.get(page));
            tags.add("extender");
            RouterStandIn.PAGES.put(page, tags);
        }
        RouterStandIn.HANDLERS.put("mark_set_extender.w.xml", (router, form) -> RouterStandIn.tag("state", router.state.get("ext_state"))
                + RouterStandIn.tag("type", 0) + RouterStandIn.tag("ssid", router.state.get("ext_ssid"))
                + RouterStandIn.tag("eapssid", "") + RouterStandIn.tag("key", router.state.get("ext_key")));
        RouterStandIn.HANDLERS.put("wxml/wifi_survey.xml", (router, form) -> {
            // five networks a page; scan and cnt both give the number found (the extender pages read the one, WDS the other)
            int page = Integer.parseInt(form.getOrDefault("page", "0"));
            List<String[]> shown = networks.subList(Math.min(page * 5, networks.size()), Math.min(page * 5 + 5, networks.size()));
            StringBuilder sb = new StringBuilder(RouterStandIn.tag("scan", networks.size()) + RouterStandIn.tag("cnt", networks.size()));
            for (String[] n : shown) {
                sb.append(RouterStandIn.tag("ap", RouterStandIn.tag("ssid", n[0]) + RouterStandIn.tag("mac", n[1]) + RouterStandIn.tag("ch", n[2])
                        + RouterStandIn.tag("sig", n[3]) + RouterStandIn.tag("encrypt", n[4])));
            }
            return sb.toString();
        });
        RouterStandIn.HANDLERS.put("wxml/set_extender.xml", (router, form) -> {
            router.state.put("ext_state", form.getOrDefault("state", "0"));
            router.state.put("ext_ssid", form.getOrDefault("ssid", ""));
            router.state.put("ext_key", form.getOrDefault("pwd", ""));
            link(router);
            // the n2018 page checks the lengths of the name and key taken, and commit1
            return RouterStandIn.tag("commit", 1) + RouterStandIn.tag("ssid", router.state.get("ext_ssid").length())
                    + RouterStandIn.tag("pwd", router.state.get("ext_key").length()) + RouterStandIn.tag("commit1", 1);
        });
    }

    /** Joins the network asked for when it is in reach and the key fits; else keeps looking for it. */
    void link(RouterStandIn router) {
        String status = "-1";
        if (router.state.get("ext_state").equals("1")) {
            status = RouterStandIn.tag("wpa_state", "SCANNING");
            for (String[] n : networks) {
                if (n[0].equals(router.state.get("ext_ssid")) && (n[4].equals("FREE") || n[5].equals(router.state.get("ext_key")))) {
                    status = RouterStandIn.tag("wpa_state", "COMPLETED") + RouterStandIn.tag("ip_address", "192.168.43.20")
                            + RouterStandIn.tag("bssid", n[1]) + RouterStandIn.tag("ssid", n[0]) + RouterStandIn.tag("id", 0)
                            + RouterStandIn.tag("mode", "station") + RouterStandIn.tag("pairwise_cipher", "CCMP")
                            + RouterStandIn.tag("group_cipher", "CCMP") + RouterStandIn.tag("key_mgmt", n[4]) + RouterStandIn.tag("uuid", "-");
                }
            }
        }
        router.state.put("extender", status);
    }

    @Override
    public void reset(RouterStandIn router) {
        networks.clear();
        router.state.put("ext_state", "0");
        router.state.put("ext_ssid", "");
        router.state.put("ext_key", "");
        link(router);
    }
}
