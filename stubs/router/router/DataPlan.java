// Part of the router stand-in (a device, not rebuilt): the data plan limit. The router keeps one plan per period
// (none, day, month, 3, 6 and 12 months: "total,day of settlement or start date yyyymmdd or -1") in data_plans
// (";"-separated), the chosen one in dataPlan ("days,total,argument", "-1,-1,-1" off; the reads and the heartbeat
// report the chosen period followed by the plans),
// the warning level in percent (dataWarn) and the data used (dataFlow).
package router;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class DataPlan implements RouterStandIn.Part {

    static final List<String> PERIODS = Arrays.asList("0", "1", "30", "90", "183", "365");

    DataPlan() {
        RouterStandIn.HANDLERS.put("mark_set_traffic.w.xml", (router, form) -> RouterStandIn.tag("dataPlan", heartbeat(router))
                + router.stateTags("dataWarn dataFlow"));
        RouterStandIn.HANDLERS.put("wxml/set_traffic.xml", (router, form) -> {
            StringBuilder sb = new StringBuilder();
            String plan = form.get("dataPlan");
            if (plan != null) {
                String[] fields = plan.split(",");
                int index = fields.length == 3 ? PERIODS.indexOf(fields[0]) : -1;
                boolean off = plan.equals("-1,-1,-1");
                boolean valid = off || index >= 0 && fields[1].matches("[0-9]+(\\.[0-9]+)?(KB|MB|GB)")
                        && fields[2].matches(index == 2 ? "([1-9]|[12][0-9]|3[01])" : index > 2 ? "20[0-9]{6}" : "-1");
                if (valid) {
                    router.state.put("dataPlan", plan);
                }
                if (valid && !off) {
                    String[] plans = router.state.get("data_plans").split(";");
                    plans[index] = fields[1] + "," + fields[2];
                    router.state.put("data_plans", String.join(";", plans));
                }
                sb.append(RouterStandIn.tag("dataPlan", valid ? 1 : 0));
            }
            set(router, form, "dataWarn", "[0-9]{1,2}|100", sb);
            set(router, form, "dataFlow", "[0-9]+(\\.[0-9]+)?(KB|MB|GB)", sb);
            return sb.toString();
        });
    }

    /** The plans as the router reports them (the heartbeat too): the chosen period, then each period's plan, ";"-separated. */
    String heartbeat(RouterStandIn router) {
        return router.state.get("dataPlan").split(",")[0] + ";" + router.state.get("data_plans");
    }

    /** Keeps the posted field when it is valid; answers 1 if kept, 0 if not. */
    static void set(RouterStandIn router, Map<String, String> form, String field, String valid, StringBuilder answer) {
        String value = form.get(field);
        if (value != null) {
            if (value.matches(valid)) {
                router.state.put(field, value);
            }
            answer.append(RouterStandIn.tag(field, value.matches(valid) ? 1 : 0));
        }
    }

    @Override
    public void reset(RouterStandIn router) {
        router.state.put("data_plans", "-1,-1;-1,-1;-1,1;-1,-1;-1,-1;-1,-1");
        router.state.put("dataFlow", "0 Bytes");
    }
}
