// Part of the router stand-in: the mobile connection (state, signal, network type, usage counters), dialled and hung
// up through wxml/conn.xml (the heartbeat reports it as netstatus: 9 connected, 8 disconnected), and clearing the
// usage history.
package router;

import java.util.Map;

final class Connection implements RouterStandIn.Part {

    Connection() {
        RouterStandIn.PAGES.put("mark_conn.w.xml", RouterStandIn.tags("netstatus cspn"));
        RouterStandIn.PAGES.put("mark_m_status.w.xml", RouterStandIn.tags(
                "netstatus dial_mode net_type sig cspn tx rx all active_time t_tx t_rx t_all t_active_time user_cnt"));
        // usage and clients in the older form (the MTS home's statistics)
        RouterStandIn.PAGES.put("mark_ts.xml", RouterStandIn.tags("tx rx all active_time t_tx t_rx t_all t_active_time user_cnt user_list"));
        // conn=0 dials (netstatus 9, connected), conn=1 hangs up (8, disconnected); conn.xml and clear_ts.xml are the older
        // form's paths
        RouterStandIn.HANDLERS.put("wxml/conn.xml", (RouterStandIn r, Map<String, String> form) -> {
            String conn = form.get("conn");
            if (conn == null) {
                return "<req>0</req>";
            }
            r.state.put("netstatus", conn.equals("0") ? "9" : "8");
            return "<req>1</req>";
        });
        // the history is the total usage since the last clearing
        RouterStandIn.HANDLERS.put("wxml/clear_ts.xml", (RouterStandIn r, Map<String, String> form) -> {
            for (String tag : new String[] {"t_tx", "t_rx", "t_all"}) {
                r.state.put(tag, "0.00 Bytes");
            }
            r.state.put("t_active_time", "0:00:00");
            return "<clear>1</clear>";
        });
        RouterStandIn.HANDLERS.put("conn.xml", RouterStandIn.HANDLERS.get("wxml/conn.xml"));
        RouterStandIn.HANDLERS.put("clear_ts.xml", RouterStandIn.HANDLERS.get("wxml/clear_ts.xml"));
    }

    @Override
    public void reset(RouterStandIn router) {
        router.state.put("dial_mode", "1");
        router.state.put("net_type", "LTE");
        router.state.put("sig", "4");
    }
}
