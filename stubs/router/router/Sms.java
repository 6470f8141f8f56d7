// Part of the router stand-in: the SMS settings page (delivery report, delete after reading).
package router;

final class Sms implements RouterStandIn.Part {

    Sms() {
        RouterStandIn.HANDLERS.put("mark_set_sms.w.xml", (r, form) -> r.answer("sms.", "report del"));
    }

    @Override
    public void reset(RouterStandIn router) {
        router.state.put("sms.report", "0");
        router.state.put("sms.del", "0");
    }
}
