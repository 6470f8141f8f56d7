// Part of the router stand-in (a device, not rebuilt): the data plan, which the heartbeat reports too. State keys:
// dataPlan "days;usage,-1;usage,-1;usage,settle day;usage,yyyymmdd;usage,yyyymmdd;usage,yyyymmdd" (the plan in force
// by its days: -1 off, 0 no limit, 1, 30, 90, 183, 365; then the total of each of those six plans with its settle day
// or start date), dataWarn (the alert level in percent), dataFlow (the data used).
package router;

import java.util.Arrays;
import java.util.List;

final class DataPlan implements RouterStandIn.Part {

    static final List<String> DAYS = Arrays.asList("0", "1", "30", "90", "183", "365");

    DataPlan() {
        RouterStandIn.HANDLERS.put("mark_set_traffic.w.xml", (r, form) -> r.stateTags("dataPlan dataWarn dataFlow"));
        // dataPlan is posted as "days,total,settle day or start date" ("-1,-1,-1" switches the plan off); each field
        // posted is answered 1
        RouterStandIn.HANDLERS.put("wxml/set_traffic.xml", (r, form) -> {
            StringBuilder sb = new StringBuilder();
            String plan = form.get("dataPlan");
            if (plan != null) {
                String[] posted = plan.split(",");
                String[] plans = r.state.get("dataPlan").split(";");
                plans[0] = posted[0];
                int entry = DAYS.indexOf(posted[0]);
                if (entry >= 0) {
                    plans[entry + 1] = posted[1] + "," + posted[2];
                }
                r.state.put("dataPlan", String.join(";", plans));
                sb.append(RouterStandIn.tag("dataPlan", 1));
            }
            for (String field : new String[] {"dataWarn", "dataFlow"}) {
                if (form.containsKey(field)) {
                    r.state.put(field, form.get(field));
                    sb.append(RouterStandIn.tag(field, 1));
                }
            }
            return sb.toString();
        });
    }

    @Override
    public void reset(RouterStandIn router) {
        router.state.put("dataPlan", "-1;-1,-1;-1,-1;-1,-1;-1,-1;-1,-1;-1,-1");
    }
}
