// Part of the router stand-in: the SIM PIN (state, PIN and PUK attempts left) and its operations. State 0: PIN check
// off; 1: on and verified; 2: on, waiting for the PIN; 3: blocked, waiting for the PUK.
package router;

import java.util.Map;

final class Pin implements RouterStandIn.Part {

    Pin() {
        RouterStandIn.HANDLERS.put("mark_set_pin.w.xml", (r, form) -> r.answer("pin.", "dsc state pin puk"));
        // action 0 enable, 1 disable, 2 change (arg2 the new PIN), 3 verify, 4 unblock with the PUK (arg2 the new PIN);
        // result 0 done, 1 wrong code
        RouterStandIn.HANDLERS.put("wxml/set_pin.xml", (RouterStandIn r, Map<String, String> form) -> {
            String action = String.valueOf(form.get("action"));
            String arg1 = form.get("arg1");
            boolean done;
            if (action.equals("4")) {
                done = r.state.get("pin.state").equals("3") && count(r, "pin.puk", r.state.get("pin.pukcode").equals(arg1), 10);
                if (done) {
                    r.state.put("pin.state", "1");
                }
            } else {
                done = count(r, "pin.pin", r.state.get("pin.code").equals(arg1), 3);
                if (!done && r.state.get("pin.pin").equals("0")) {
                    r.state.put("pin.state", "3");
                } else if (done && !action.equals("2")) {
                    r.state.put("pin.state", action.equals("1") ? "0" : "1");
                }
            }
            if (done && (action.equals("2") || action.equals("4"))) {
                r.state.put("pin.code", form.get("arg2"));
                r.state.put("pin.pin", "3");
            }
            return "<ret>2</ret><result>" + (done ? 0 : 1) + "</result>";
        });
    }

    /** A right code puts the attempts back to full, a wrong one uses one up. */
    static boolean count(RouterStandIn r, String attempts, boolean right, int full) {
        r.state.put(attempts, String.valueOf(right ? full : Integer.parseInt(r.state.get(attempts)) - 1));
        return right;
    }

    @Override
    public void reset(RouterStandIn router) {
        router.state.put("pin.state", "0");
        router.state.put("pin.pin", "3");
        router.state.put("pin.puk", "10");
        router.state.put("pin.code", "1234");
        router.state.put("pin.pukcode", "12345678");
    }
}
