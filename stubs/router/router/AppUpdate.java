// Stand-in for the app's update server (outside, not rebuilt): the heartbeat service's version check, GET
// lte/vendor_cn/appver.json on updates.example, which the hosts file sends to this machine, answered on the router
// stand-in's port. State keys: app_version and app_information, the release the server offers (the app's own version
// by default, so no prompt).
package router;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

final class AppUpdate implements RouterStandIn.Part {

    boolean serving;

    @Override
    public void reset(RouterStandIn router) {
        if (!serving) {
            router.server.createContext("/lte/vendor_cn/appver.json", exchange -> {
                String json;
                synchronized (router) {
                    router.requests.add(exchange.getRequestMethod() + " lte/vendor_cn/appver.json");
                    json = "{\"version\":\"" + escape(router.state.get("app_version")) + "\",\"information\":\""
                            + escape(router.state.get("app_information")) + "\"}";
                }
                byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            });
            serving = true;
        }
        router.state.put("app_version", "1.0.0");
        router.state.put("app_information", "-");
    }

    static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }
}
