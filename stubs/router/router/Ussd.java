// Part of the router stand-in: the USSD session (whether the next message sends a code or answers one, and the
// network's last reply, "-" while there is none). The operator's USSD service is kept in the state as its menu:
// "ussd.service.<code>" and "ussd.service.<code>/<answer>..." hold the replies, "1:" when the service asks for an
// answer, "0:" when it ends the session. A reply is read once.
package router;

final class Ussd implements RouterStandIn.Part {

    Ussd() {
        RouterStandIn.HANDLERS.put("mark_set_action.w.xml", (r, form) -> r.answer("ussd.", "action"));
        RouterStandIn.HANDLERS.put("ussd_res.w.xml", (r, form) -> {
            String res = r.answer("ussd.", "res");
            r.state.put("ussd.res", "-");
            return res;
        });
        RouterStandIn.HANDLERS.put("wxml/ussd_send.xml", (r, form) -> reply(r, form.get("send")));
        RouterStandIn.HANDLERS.put("wxml/ussd_answer.xml", (r, form) -> reply(r, r.state.get("ussd.session") + "/" + form.get("send")));
        RouterStandIn.HANDLERS.put("wxml/ussd_cancel.xml", (r, form) -> {
            end(r);
            return RouterStandIn.tag("cancel", 0);
        });
    }

    /** The service's reply to the session so far; a code it does not know ends the session. */
    static String reply(RouterStandIn r, String session) {
        String res = r.state.get("ussd.service." + session);
        if (res == null) {
            res = "0:Unknown service code " + session;
        }
        r.state.put("ussd.session", session);
        r.state.put("ussd.res", res);
        r.state.put("ussd.action", res.startsWith("1") ? "1" : "0");
        return RouterStandIn.tag("send", 1);
    }

    static void end(RouterStandIn r) {
        r.state.put("ussd.action", "0");
        r.state.put("ussd.res", "-");
        r.state.remove("ussd.session");
    }

    @Override
    public void reset(RouterStandIn router) {
        end(router);
        router.state.put("ussd.service.*123#", "0:Your balance is Rp 25.000");
        router.state.put("ussd.service.*888#", "1:1 Data packages 2 Voice packages");
        router.state.put("ussd.service.*888#/1", "0:Data package 1 GB activated");
    }
}
