// Stand-in for the mobile Wi-Fi router (a device, not rebuilt): a small HTTP server on 127.0.0.1 that keeps
// the router's state in memory and answers the endpoints the app's jobs call, in the LTE form
// (GET mark_*.w.xml reads the state, POST wxml/*.xml changes it). Used by the tests and the launcher.
package router;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class RouterStandIn {

    /** The tags each read page answers with, in the order the app reads them. */
    static final Map<String, List<String>> PAGES = new HashMap<String, List<String>>();
    /** Pages that answer without a login. */
    static final List<String> PUBLIC = new ArrayList<String>(Arrays.asList("mark_lang.w.xml", "mark_m_login.w.xml", "mark_about.w.xml",
            "mark_title.w.xml", "mark_title_new.w.xml", "mark_heart_beat.w.xml", "simplifed_mark_m_status.w.xml",
            "wxml/post_login.xml", "wxml/login_reset.xml", "wxml/login_exit.xml"));
    static final String LOGIN_REDIRECT = "<script>window.open(\"login.htm\",\"_self\")</script>";

    /** A path the router answers: the inner XML of the answer, from the state and the posted form, or null when the router
     *  has no such page now (404). Called with the router locked. */
    public interface Handler {
        String answer(RouterStandIn router, Map<String, String> form);
    }

    /** A part of the router kept in a file of its own (SMS, FOTA, SD card...): it puts its paths into HANDLERS when
     *  created, and its starting state into the router on reset. */
    public interface Part {
        void reset(RouterStandIn router);
    }

    static final Map<String, Handler> HANDLERS = new HashMap<String, Handler>();
    static final List<Part> PARTS = new ArrayList<Part>();

    static {
        List<String> title = tags("login onex wifi batt batt_p cspn pin netstatus op_mode roam sd_st rate fota sms_ind msisdn above_quota");
        PAGES.put("mark_title.w.xml", title);
        PAGES.put("mark_title_new.w.xml", title);
        PAGES.put("mark_about.w.xml", tags("uiver imsi swver hwver imei iccid macaddr"));
        PAGES.put("simplifed_mark_m_status.w.xml", tags("tx rx all active_time t_tx t_rx t_all t_active_time user_cnt"));
        PAGES.put("mark_home.w.xml", tags("modem_mode op_mode netstatus wan pri sec wifistatus clientMac user_cnt user_list"));
        PAGES.put("mark_heart_beat.w.xml", tags("login fq_state clientMac dsc swver hwver fota sd_st batt batt_p onex cspn pin msisdn"
                + " netstatus op_mode roam up_rate dl_rate sms_ind above_quota dataPlan dataWarn dataFlow dataForce brd ssid user_cnt"
                + " ind_1 ssid_1 mode user_list user_list_1 mac_addr"));
        PARTS.add(new Connection());
        PARTS.add(new WifiSettings());
        PARTS.add(new BasicSettings());
        PARTS.add(new MacFilter());
        PARTS.add(new Pin());
        PARTS.add(new SdCard());
        PARTS.add(new Admin());
        PARTS.add(new Dhcp());
        PARTS.add(new Dmz());
        PARTS.add(new Firewall());
        PARTS.add(new Ddns());
        PARTS.add(new Wps());
        PARTS.add(new Operator());
        PARTS.add(new Ussd());
        PARTS.add(new Extender());
        PARTS.add(new QuickSetup());
        PARTS.add(new Sms());
        PARTS.add(new PhoneBook());
        PARTS.add(new Guide());
        PARTS.add(new Fota());
        PARTS.add(new DataPlan());
        PARTS.add(new AppUpdate());
        PARTS.add(new MtsStatus());
        PARTS.add(new WebPages());
    }

    private static RouterStandIn instance;

    /** The router's state: tag name to value. */
    public final Map<String, String> state = new LinkedHashMap<String, String>();
    /** Connected clients: {name, ip, mac}. */
    public final List<String[]> clients = new ArrayList<String[]>();
    /** Clients of the guest Wi-Fi: {name, ip, mac}. */
    public final List<String[]> guests = new ArrayList<String[]>();
    /** Every request received: "METHOD path?form". */
    public final List<String> requests = new ArrayList<String>();
    public String user;
    public String password;
    public boolean loggedIn;
    /** While the router installs new firmware it answers every request with 403 and this notice. */
    public boolean updating;
    static final String UPDATING = "your device is updating, please try again later";
    String rand;
    final Random random = new Random();
    HttpServer server;

    /** Starts the stand-in once per JVM on 127.0.0.1 port 80 and resets its state. */
    public static synchronized RouterStandIn start() throws IOException {
        if (instance == null) {
            instance = new RouterStandIn();
            instance.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 16);
            instance.server.createContext("/", instance::handle);
            instance.server.start();
        }
        instance.reset();
        return instance;
    }

    public synchronized void reset() {
        requests.clear();
        clients.clear();
        guests.clear();
        // the router lists its clients' MACs with dashes; clientMac (the asking phone's) has colons
        clients.add(new String[] {"phone", "192.168.0.100", "00-11-22-33-44-55"});
        clients.add(new String[] {"laptop", "192.168.0.101", "66-77-88-99-AA-BB"});
        user = "admin";
        password = "admin";
        loggedIn = false;
        updating = false;
        rand = null;
        state.clear();
        String[][] defaults = {
                {"uiver", "1.0"}, {"imsi", "510011234567890"}, {"swver", "M3Z_V1.0.05"}, {"hwver", "M3Z_HW_01"},
                {"imei", "861234567890123"}, {"iccid", "8962012345678901234"}, {"macaddr", "D8:55:A3:00:00:01"},
                {"onex", "4"}, {"wifi", "1"}, {"batt", "8"}, {"batt_p", "80"}, {"cspn", "Operator"}, {"pin", "0"},
                {"netstatus", "9"}, {"op_mode", "LTE"}, {"roam", "0"}, {"sd_st", "0"}, {"rate", "-"}, {"fota", "0"},
                {"sms_ind", "0"}, {"msisdn", "-1"}, {"above_quota", "0"},
                {"tx", "1.0 Mbytes"}, {"rx", "5.0 Mbytes"}, {"all", "6.0 Mbytes"}, {"active_time", "0:10:00"},
                {"t_tx", "10.0 Mbytes"}, {"t_rx", "50.0 Mbytes"}, {"t_all", "60.0 Mbytes"}, {"t_active_time", "5:00:00"},
                {"modem_mode", "1"}, {"wan", "10.64.0.2"}, {"pri", "10.64.0.1"}, {"sec", "10.64.0.3"}, {"wifistatus", "1"},
                {"clientMac", "00:11:22:33:44:55"}, {"fq_state", "0"}, {"dsc", "0"}, {"up_rate", "0"}, {"dl_rate", "0"},
                {"dataPlan", "-1,-1,-1"}, {"dataWarn", "0"}, {"dataFlow", "0 MB"}, {"dataForce", "0"}, {"brd", "1"},
                {"ssid", "MobileWiFi-0001"}, {"ind_1", "0"}, {"ssid_1", "MobileWiFi-Guest"}, {"mode", "0"}};
        for (String[] kv : defaults) {
            state.put(kv[0], kv[1]);
        }
        for (Part part : PARTS) {
            part.reset(this);
        }
    }

    /** Router mode is told by the last two digits of the firmware version: 09 is router mode. */
    public synchronized void setFirmwareVersion(String swver) {
        state.put("swver", swver);
    }

    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    /** The part of the given topic, which holds that topic's lists. */
    public <T extends Part> T part(Class<T> type) {
        for (Part part : PARTS) {
            if (type.isInstance(part)) {
                return type.cast(part);
            }
        }
        throw new IllegalArgumentException(type.getName());
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").substring(1);
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        String body;
        int code = 200;
        synchronized (this) {
            requests.add(exchange.getRequestMethod() + " " + path + (form.isEmpty() ? "" : "?" + form));
            if (updating) {
                code = 403;
                body = UPDATING;
            } else if (!loggedIn && !PUBLIC.contains(path) && (PAGES.containsKey(path) || HANDLERS.containsKey(path))) {
                body = LOGIN_REDIRECT;
            } else if (path.equals("mark_lang.w.xml")) {
                rand = String.valueOf(100000 + random.nextInt(900000));
                body = xml("<rand>" + rand + "</rand><lang>en</lang>");
            } else if (path.equals("wxml/post_login.xml")) {
                body = xml("<login_check>" + login(form) + "</login_check>");
            } else if (path.equals("mark_m_login.w.xml")) {
                body = xml("<login>" + value(path, "login") + "</login>");
            } else if (path.equals("wxml/login_reset.xml")) {
                body = xml("<login_reset>1</login_reset>");
            } else if (path.equals("wxml/login_exit.xml")) {
                loggedIn = false;
                body = xml("<logout>1</logout>");
            } else if (HANDLERS.containsKey(path) && (body = HANDLERS.get(path).answer(this, form)) != null) {
                body = xml(body);
            } else if (PAGES.containsKey(path)) {
                StringBuilder sb = new StringBuilder();
                for (String tag : PAGES.get(path)) {
                    sb.append('<').append(tag).append('>').append(value(path, tag)).append("</").append(tag).append('>');
                }
                body = xml(sb.toString());
            } else {
                code = 404;
                body = "not found";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** login_check: 3 accepted, 4 the rand is not the one handed out, 0 unknown user, 1 wrong password. */
    String login(Map<String, String> form) {
        if (rand == null || !rand.equals(form.get("rand"))) {
            return "4";
        }
        if (!user.equals(form.get("Name"))) {
            return "0";
        }
        if (!md5Hex(rand + password).equals(form.get("password"))) {
            return "1";
        }
        loggedIn = true;
        rand = null;
        return "3";
    }

    String value(String path, String tag) {
        if (tag.equals("login")) {
            return loggedIn ? "18" : "0";
        }
        if (tag.equals("user_cnt")) {
            // the heartbeat counts Wi-Fi users and guest users apart
            return clients.size() + (path.equals("mark_heart_beat.w.xml") ? "," + guests.size() : "");
        }
        if (tag.equals("user_list") || tag.equals("user_list_1")) {
            StringBuilder sb = new StringBuilder();
            for (String[] c : tag.equals("user_list") ? clients : guests) {
                sb.append("<user><name>").append(c[0]).append("</name><ip>").append(c[1]).append("</ip><mac>")
                        .append(c[2]).append("</mac></user>");
            }
            return sb.toString();
        }
        if (tag.equals("dataPlan")) {
            return part(DataPlan.class).heartbeat(this);
        }
        if (tag.equals("mac_addr")) {
            return part(MacFilter.class).heartbeat();
        }
        if (tag.equals("cspn") || tag.equals("cspn_1")) {
            // the router sends the operator name as UTF-16 hex entities
            StringBuilder sb = new StringBuilder();
            for (char ch : state.get("cspn").toCharArray()) {
                sb.append(String.format("&#x%04X;", (int) ch));
            }
            return sb.toString();
        }
        String v = state.get(tag);
        return v == null ? "-" : v;
    }

    /** The given tags, each answered from the state under prefix + tag ("-" when unset). */
    public String answer(String prefix, String names) {
        StringBuilder sb = new StringBuilder();
        for (String tag : names.split(" ")) {
            String v = state.get(prefix + tag);
            sb.append('<').append(tag).append('>').append(v == null ? "-" : v).append("</").append(tag).append('>');
        }
        return sb.toString();
    }

    static String xml(String inner) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + inner + "</root>";
    }

    static String tag(String name, Object value) {
        return "<" + name + ">" + value + "</" + name + ">";
    }

    /** The tags of the given state names (space-separated), from the state. */
    String stateTags(String names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names.split(" ")) {
            sb.append(tag(name, value("", name)));
        }
        return sb.toString();
    }

    static List<String> tags(String names) {
        return Arrays.asList(names.split(" "));
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String val = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(val, "UTF-8"));
        }
        return form;
    }

    public static String md5Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
