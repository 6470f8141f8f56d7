// Part of the router stand-in: the network operator search state.
package router;

final class Operator implements RouterStandIn.Part {

    Operator() {
        RouterStandIn.HANDLERS.put("mark_search_op.w.xml", (r, form) -> r.answer("op.", "mode"));
    }

    @Override
    public void reset(RouterStandIn router) {
        router.state.put("op.mode", "0");
    }
}
