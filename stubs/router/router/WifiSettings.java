// Part of the router stand-in: the Wi-Fi settings page (SSID, channel, security, key, broadcast, on/off, users).
package router;

final class WifiSettings implements RouterStandIn.Part {

    WifiSettings() {
        RouterStandIn.PAGES.put("mark_set_wifi.w.xml", RouterStandIn.tags("ssid ch brd key enc_type ind mode max save deadtime"));
    }

    @Override
    public void reset(RouterStandIn router) {
        router.state.put("ch", "6");
        router.state.put("key", "12345678");
        router.state.put("enc_type", "3,2");
        router.state.put("max", "10");
        router.state.put("save", "0");
        router.state.put("deadtime", "0");
    }
}
