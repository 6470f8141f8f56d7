// Part of the router stand-in: the quick setup wizard's pages in the other server mode (mark_m_apn.xml, mark_m_wifi.xml,
// set_m_quick.xml). They read and change the same state as the network and Wi-Fi settings pages.
package router;

import java.util.Map;

final class QuickSetup implements RouterStandIn.Part {

    QuickSetup() {
        RouterStandIn.HANDLERS.put("mark_m_apn.xml", (r, form) -> {
            StringBuilder sb = new StringBuilder(r.answer("", "apn_active dial_mode"));
            for (int i = 0; i < 3; i++) {
                sb.append(r.answer("apn" + i + ".", "apn_name user pwd"));
            }
            return sb.toString();
        });
        RouterStandIn.HANDLERS.put("mark_m_wifi.xml", (r, form) -> r.answer("", "ssid brd enc_type key"));
        // the wizard's save: the APN profile at apn_index, the connection mode, and the Wi-Fi name, security and key
        RouterStandIn.HANDLERS.put("set_m_quick.xml", (RouterStandIn r, Map<String, String> form) -> {
            String apn = "apn" + form.get("apn_index") + ".";
            String[][] fields = {{"dial_mode", "dial_mode"}, {"apn_index", "apn_active"}, {"apn_name", apn + "apn_name"},
                    {"user", apn + "user"}, {"pwd", apn + "pwd"}, {"ssid", "ssid"}, {"key", "key"}, {"brd", "brd"}};
            StringBuilder sb = new StringBuilder();
            for (String[] f : fields) {
                String v = form.get(f[0]);
                if (v != null) {
                    r.state.put(f[1], v.isEmpty() ? "-" : v);
                }
                sb.append('<').append(f[0]).append('>').append(v == null ? 0 : 1).append("</").append(f[0]).append('>');
            }
            r.state.put("enc_type", form.get("enc_type") + "," + form.get("wpa"));
            return sb.toString();
        });
    }

    @Override
    public void reset(RouterStandIn router) {
    }
}
