// Part of the router stand-in: the SIM PIN state (state, PIN and PUK attempts left).
package router;

final class Pin implements RouterStandIn.Part {

    Pin() {
        RouterStandIn.HANDLERS.put("mark_set_pin.w.xml", (r, form) -> r.answer("pin.", "dsc state pin puk"));
    }

    @Override
    public void reset(RouterStandIn router) {
        router.state.put("pin.state", "0");
        router.state.put("pin.pin", "3");
        router.state.put("pin.puk", "10");
    }
}
