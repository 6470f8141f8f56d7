// Part of the router stand-in (a device, not rebuilt): the Wi-Fi settings, main and guest network, and the guest
// network's lifetime. State keys: the main network's ssid, enc_type, key / wepkey (as BasicSettings), ch (0 auto),
// bgn, brd, wifistatus (on/off), max, mode (MAC filter); the guest's ssid_1, enc_type_1, key_1, ind_1 (on/off),
// brd_1; guest_hours (0 always on; the n2018 page reads and posts it as deadtime "hours,seconds left") and guest_since (when it was switched on, ms); wfthrough, the n2018 page's USB
// sharing (2 on, 0 off).
package router;

final class WifiSettings implements RouterStandIn.Part {

    /** setting_wifi.xml form fields and the state they set, apart from the main network's name, security and key. */
    static final String[][] FIELDS = {{"ch", "ch"}, {"bgn", "bgn"}, {"brd", "brd"}, {"sw", "wifistatus"}, {"mode", "mode"},
            {"max", "max"}, {"ssid_1", "ssid_1"}, {"key_1", "key_1"}, {"brd_1", "brd_1"}, {"sw_1", "ind_1"}};

    WifiSettings() {
        RouterStandIn.HANDLERS.put("mark_set_wifi.w.xml", (router, form) -> RouterStandIn.tag("ssid", router.state.get("ssid"))
                + RouterStandIn.tag("enc_type", router.state.get("enc_type"))
                + RouterStandIn.tag("key", router.state.get(router.state.get("enc_type").startsWith("1,") ? "wepkey" : "key"))
                + RouterStandIn.tag("ind", router.state.get("wifistatus")) + router.stateTags("brd ch bgn mode max ssid_1 enc_type_1 key_1 ind_1 brd_1")
                + RouterStandIn.tag("deadtime", router.state.get("guest_hours") + "," + Math.max(left(router), 0))
                + router.stateTags("wfthrough save"));
        // the n2018 Wi-Fi page reads and sets the main network, with its USB sharing
        RouterStandIn.HANDLERS.put("mark_set_wifi_handphone.w.xml", RouterStandIn.HANDLERS.get("mark_set_wifi.w.xml"));
        RouterStandIn.HANDLERS.put("wxml/setting_wifi_handphone.xml", (router, form) -> {
            router.state.put("wfthrough", form.getOrDefault("wfthrough", router.state.get("wfthrough")));
            return RouterStandIn.HANDLERS.get("wxml/setting_wifi.xml").answer(router, form);
        });
        RouterStandIn.HANDLERS.put("guest_wf_deadtime_read.w.xml", (router, form) -> {
            long left = left(router);
            boolean on = router.state.get("ind_1").equals("1");
            return RouterStandIn.tag("res", (on ? "1," : "0,") + (on && left > 0 ? left : -1));
        });
        RouterStandIn.HANDLERS.put("wxml/guest_wf_deadtime_write.xml", (router, form) -> {
            router.state.put("guest_hours", form.getOrDefault("time", "0"));
            router.state.put("guest_since", String.valueOf(System.currentTimeMillis()));
            return RouterStandIn.tag("time", 1);
        });
        RouterStandIn.HANDLERS.put("wxml/setting_wifi.xml", (router, form) -> {
            StringBuilder sb = new StringBuilder(BasicSettings.setBasic(router, form));
            if (form.containsKey("enc_type")) {
                sb.append(RouterStandIn.tag("enc_type", 1)); // the zennora page checks this flag, the others sec_mode
            }
            if (form.containsKey("enc_type_1")) {
                router.state.put("enc_type_1", form.get("enc_type_1") + "," + form.getOrDefault("wpa_1", "0"));
            }
            String hours = form.containsKey("deadtime") ? form.get("deadtime").split(",")[0] : router.state.get("guest_hours");
            if ("1".equals(form.get("sw_1")) && !router.state.get("ind_1").equals("1") || !hours.equals(router.state.get("guest_hours"))) {
                router.state.put("guest_since", String.valueOf(System.currentTimeMillis()));
            }
            router.state.put("guest_hours", hours);
            for (String[] field : FIELDS) {
                if (form.containsKey(field[0])) {
                    router.state.put(field[1], form.get(field[0]));
                    // the guest network's name is answered with the count of characters taken
                    sb.append(RouterStandIn.tag(field[0], field[0].equals("ssid_1") ? form.get(field[0]).length() : 1));
                }
            }
            return sb + (form.containsKey("enc_type_1") ? RouterStandIn.tag("enc_type_1", 1) : "");
        });
    }

    /** Seconds left of the guest network's lifetime (0 or less when it has none); switches it off when its time is up. */
    static long left(RouterStandIn router) {
        long hours = Long.parseLong(router.state.get("guest_hours"));
        long left = hours * 3600 - (System.currentTimeMillis() - Long.parseLong(router.state.get("guest_since"))) / 1000;
        if (hours > 0 && left <= 0) {
            router.state.put("ind_1", "0"); // its time is up
        }
        return hours > 0 ? left : 0;
    }

    @Override
    public void reset(RouterStandIn router) {
        String[][] defaults = {{"ch", "0"}, {"bgn", "2"}, {"max", "10"}, {"enc_type_1", "0,0"}, {"key_1", ""}, {"brd_1", "1"},
                {"guest_hours", "0"}, {"guest_since", "0"}, {"save", "0"}, {"wfthrough", "0"}};
        for (String[] kv : defaults) {
            router.state.put(kv[0], kv[1]);
        }
    }
}
