// Part of the router stand-in: the USSD session (whether the next message sends a code or answers one, and the
// network's last reply, "-" while there is none).
package router;

final class Ussd implements RouterStandIn.Part {

    Ussd() {
        RouterStandIn.HANDLERS.put("mark_set_action.w.xml", (r, form) -> r.answer("ussd.", "action"));
        RouterStandIn.HANDLERS.put("ussd_res.w.xml", (r, form) -> r.answer("ussd.", "res"));
    }

    @Override
    public void reset(RouterStandIn router) {
        router.state.put("ussd.action", "0");
    }
}
