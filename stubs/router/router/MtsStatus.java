// Part of the router stand-in (a device, not rebuilt): the status pages of the MTS home (style2), in the older form,
// from the router's state. mts_home.xml: login, the connection (netstatus 0 connected, 1 disconnected; dial_mode; the
// network type "mode", state key mts.mode: 0 none, 1 CDMA 1X, 2 3G; onex and evdo the 1X and 3G signal levels), the
// usage and the rates (fwd down, rev up), the messages (sms_num unread, sms_sig 3 while the inbox's newest message is
// unread) and the card (st its state as sd_st: 0 none, 1 ready, 2 local mode; sd 0 without a card). mts_st.xml:
// login, the messages signal and the storage settings.
package router;

import java.util.Comparator;

final class MtsStatus implements RouterStandIn.Part {

    MtsStatus() {
        RouterStandIn.PUBLIC.add("mts_home.xml");
        RouterStandIn.HANDLERS.put("mts_home.xml", (r, form) -> r.stateTags("login onex dial_mode tx rx active_time user_cnt")
                + RouterStandIn.tag("evdo", r.state.get("sig")) + RouterStandIn.tag("mode", r.state.get("mts.mode"))
                + RouterStandIn.tag("netstatus", "9".equals(r.state.get("netstatus")) ? 0 : 1)
                + RouterStandIn.tag("active", "9".equals(r.state.get("netstatus")) ? 1 : 0)
                + RouterStandIn.tag("timeout", r.state.get("sys.login_timeout")) + messages(r)
                + RouterStandIn.tag("st", r.state.get("sd_st")) + RouterStandIn.tag("sd", "0".equals(r.state.get("sd_st")) ? 0 : 1)
                + RouterStandIn.tag("fwd", r.state.get("dl_rate")) + RouterStandIn.tag("rev", r.state.get("up_rate")));
        RouterStandIn.HANDLERS.put("mts_st.xml", (r, form) -> r.stateTags("login") + messages(r) + SdCard.settings(r));
    }

    /** sms_num, the unread messages of the inbox, and sms_sig, 3 while its newest message is unread. */
    static String messages(RouterStandIn r) {
        Sms sms = r.part(Sms.class);
        long unread = sms.messages.stream().filter(m -> m.box == 0 && m.status == 3).count();
        Sms.Message newest = sms.messages.stream().filter(m -> m.box == 0).max(Comparator.comparing((Sms.Message m) -> Sms.date(m.time)))
                .orElse(null);
        return RouterStandIn.tag("sms_num", unread) + RouterStandIn.tag("sms_sig", newest != null && newest.status == 3 ? 3 : 0);
    }

    @Override
    public void reset(RouterStandIn router) {
        router.state.put("mts.mode", "2");
    }
}
