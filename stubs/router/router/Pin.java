// Part of the router stand-in (a device, not rebuilt): the SIM card's PIN. State "pin" is the SIM's state, as the
// status pages report it too: -1 no SIM, 0 PIN off, 1 PIN on and verified, 2 PIN asked for, 3 PUK asked for;
// pin_left and puk_left count the attempts left; pin_code and puk_code are the card's codes.
package router;

import java.util.Map;

final class Pin implements RouterStandIn.Part {

    Pin() {
        RouterStandIn.HANDLERS.put("mark_set_pin.w.xml", (router, form) -> RouterStandIn.tag("dsc", router.state.get("dsc"))
                + RouterStandIn.tag("state", router.state.get("pin"))
                + RouterStandIn.tag("pin", router.state.get("pin_left")) + RouterStandIn.tag("puk", router.state.get("puk_left")));
        RouterStandIn.HANDLERS.put("wxml/set_pin.xml", (router, form) ->
                RouterStandIn.tag("ret", 2) + RouterStandIn.tag("result", setPin(router, form)));
    }

    /**
     * action 0 enable, 1 disable, 2 change (arg1 the PIN, arg2 the new one), 3 verify, 4 unblock (arg1 the PUK,
     * arg2 the new PIN). Result 0 done, 1 wrong code, 2 not possible in this state.
     */
    static int setPin(RouterStandIn router, Map<String, String> form) {
        int state = Integer.parseInt(router.state.get("pin"));
        int action = Integer.parseInt(form.getOrDefault("action", "-1"));
        String arg1 = form.getOrDefault("arg1", "");
        int[] allowedIn = {0, 1, 1, 2, 3};
        if (action < 0 || action > 4 || allowedIn[action] != state) {
            return 2;
        }
        if (action == 4) {
            int left = Integer.parseInt(router.state.get("puk_left"));
            if (left == 0 || !arg1.equals(router.state.get("puk_code"))) {
                router.state.put("puk_left", String.valueOf(Math.max(left - 1, 0)));
                return 1;
            }
            router.state.put("puk_left", "10");
        } else if (!arg1.equals(router.state.get("pin_code"))) {
            int left = Integer.parseInt(router.state.get("pin_left")) - 1;
            router.state.put("pin_left", String.valueOf(left));
            if (left == 0) {
                router.state.put("pin", "3");
            }
            return 1;
        }
        router.state.put("pin_left", "3");
        if (action == 2 || action == 4) {
            router.state.put("pin_code", form.get("arg2"));
        }
        router.state.put("pin", action == 1 ? "0" : "1");
        return 0;
    }

    @Override
    public void reset(RouterStandIn router) {
        router.state.put("pin_left", "3");
        router.state.put("puk_left", "10");
        router.state.put("pin_code", "1234");
        router.state.put("puk_code", "12345678");
    }
}
