// Part of the router stand-in: the mobile connection, dialled and hung up through wxml/conn.xml; the heartbeat
// reports it as netstatus (9 connected, 8 disconnected).
package router;

import java.util.Map;

final class Connection implements RouterStandIn.Part {

    Connection() {
        // conn=0 dials (netstatus 9, connected), conn=1 hangs up (8, disconnected)
        RouterStandIn.HANDLERS.put("wxml/conn.xml", (RouterStandIn r, Map<String, String> form) -> {
            String conn = form.get("conn");
            if (conn == null) {
                return "<req>0</req>";
            }
            r.state.put("netstatus", conn.equals("0") ? "9" : "8");
            return "<req>1</req>";
        });
    }

    @Override
    public void reset(RouterStandIn router) {
    }
}
