// Part of the router stand-in: the network operator search state, and the operator and roaming choice. State keys:
// op.mode (0 automatic, 1 manual), op.list (the operators a search finds, ";"-separated "state,"name",short
// name,plmn,rat", state 1 available, 2 current, 3 forbidden), stk_roam (0 roaming allowed, 2 not).
package router;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Operator implements RouterStandIn.Part {

    Operator() {
        RouterStandIn.HANDLERS.put("mark_search_op.w.xml", (r, form) -> r.answer("op.", "mode"));
        RouterStandIn.HANDLERS.put("mark_set_stk.w.xml", (r, form) -> r.stateTags("stk_roam") + r.answer("op.", "mode"));
        RouterStandIn.HANDLERS.put("wxml/set_stk.xml", (r, form) -> {
            boolean taken = Arrays.asList("0", "2").contains(form.get("stk_roam"));
            if (taken) {
                r.state.put("stk_roam", form.get("stk_roam"));
            }
            return RouterStandIn.tag("stk_roam", taken ? 1 : 0);
        });
        // answers 0 for each thing done: mode (0 automatic, 1 manual), search (start=1), register (plmn="plmn,rat")
        RouterStandIn.HANDLERS.put("wxml/set_op.xml", (r, form) -> {
            StringBuilder sb = new StringBuilder();
            if (form.containsKey("mode")) {
                r.state.put("op.mode", form.get("mode"));
                sb.append(RouterStandIn.tag("mode", 0));
            }
            if (form.containsKey("start")) {
                sb.append(RouterStandIn.tag("search", 0));
            }
            String plmn = form.get("plmn");
            if (plmn != null) {
                List<String> ops = operators(r);
                int chosen = -1;
                for (int i = 0; i < ops.size(); i++) {
                    String[] f = ops.get(i).split(",");
                    if ((f[3] + "," + f[4]).equals(plmn) && !f[0].equals("3")) {
                        chosen = i;
                    }
                }
                for (int i = 0; chosen >= 0 && i < ops.size(); i++) {
                    String state = i == chosen ? "2" : ops.get(i).startsWith("2,") ? "1" : ops.get(i).substring(0, 1);
                    ops.set(i, state + ops.get(i).substring(1));
                }
                if (chosen >= 0) {
                    r.state.put("op.list", String.join(";", ops));
                    r.state.put("op.mode", "1");
                }
                sb.append(RouterStandIn.tag("register", chosen >= 0 ? 0 : 1));
            }
            return sb.toString();
        });
        // the operators found, ten to a page
        RouterStandIn.HANDLERS.put("wxml/op_list.xml", (r, form) -> {
            List<String> ops = operators(r);
            int page = Integer.parseInt(form.getOrDefault("page", "0"));
            StringBuilder sb = new StringBuilder(RouterStandIn.tag("cnt", ops.size()));
            for (String op : ops.subList(Math.min(page * 10, ops.size()), Math.min(page * 10 + 10, ops.size()))) {
                sb.append(RouterStandIn.tag("op", op));
            }
            return sb.toString();
        });
    }

    static List<String> operators(RouterStandIn router) {
        return new ArrayList<String>(Arrays.asList(router.state.get("op.list").split(";")));
    }

    @Override
    public void reset(RouterStandIn router) {
        router.state.put("op.mode", "0");
        router.state.put("op.list", "2,\"Operator\",OPR,51001,7;1,\"Other Net\",OTH,51002,7;3,\"Far Away\",FAR,51003,2");
        router.state.put("stk_roam", "2");
    }
}
