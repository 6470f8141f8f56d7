// Part of the router stand-in: the administrator settings page (login name and password, login timeout, power
// saving delay, NAT type: 0 symmetric, 1 cone, time settings; all in the state's sys.* keys); wxml/set_sys.xml
// changes the admin login (username, password) and, from the settings pages, those settings, and answers 1 for each
// field taken and commit 1; wxml/set_restore.xml puts back the factory settings (restore=1) or restarts the router
// (reset=1); reboot.w.xml restarts the router, which ends the session.
package router;

final class Admin implements RouterStandIn.Part {

    /** set_sys.xml fields of the login timeout, power saving and time settings, and the state they set (sys.*). */
    static final String[][] SYS_FIELDS = {{"timeout", "login_timeout"}, {"save", "save"}, {"nat", "nat"}, {"timezone", "timezone"},
            {"daylight", "daylight"}, {"ntp_enabled", "ntp_enabled"}, {"ntp_id", "server_id"}, {"ip1", "server_ip1"}, {"ip2", "server_ip2"}};

    Admin() {
        RouterStandIn.HANDLERS.put("mark_set_sys.w.xml", (r, form) -> "<login_username>" + r.user + "</login_username><login_pwd>"
                + r.password + "</login_pwd>" + r.answer("sys.", "login_timeout save nat dsc timezone daylight ntp_enabled ntp_state"
                + " server_id server_ip1 server_ip2"));
        RouterStandIn.HANDLERS.put("wxml/set_sys.xml", (r, form) -> {
            String user = form.get("username");
            String password = form.get("password");
            boolean taken = user != null && !user.isEmpty() && password != null && !password.isEmpty();
            if (taken) {
                r.user = user;
                r.password = password;
            }
            // the login timeout, power saving, NAT type and time settings are kept when posted
            StringBuilder sb = new StringBuilder();
            for (String[] field : SYS_FIELDS) {
                if (form.containsKey(field[0])) {
                    r.state.put("sys." + field[1], form.get(field[0]));
                    sb.append(RouterStandIn.tag(field[0], 1));
                }
            }
            return "<user>" + (taken ? 1 : 0) + "</user><pwd>" + (taken ? 1 : 0) + "</pwd>" + sb
                    + RouterStandIn.tag("commit", taken || sb.length() > 0 ? 1 : 0);
        });
        RouterStandIn.HANDLERS.put("wxml/set_restore.xml", (r, form) -> {
            if ("1".equals(form.get("reset"))) {
                r.loggedIn = false; // a restart ends the session
                return "<reset>1</reset>";
            }
            if (!"1".equals(form.get("restore"))) {
                return "<restore>0</restore>";
            }
            // the factory settings: admin/admin, the first Wi-Fi name, and the setup guide to be run
            r.user = "admin";
            r.password = "admin";
            r.state.put("ssid", "MobileWiFi-0001");
            r.state.put("fq_state", "1");
            r.loggedIn = false;
            return "<restore>1</restore>";
        });
        RouterStandIn.HANDLERS.put("reboot.w.xml", (r, form) -> {
            r.loggedIn = false;
            return "<reboot>1</reboot>";
        });
    }

    @Override
    public void reset(RouterStandIn router) {
        router.state.put("sys.login_timeout", "5");
        router.state.put("sys.save", "10");
        router.state.put("sys.nat", "0");
        router.state.put("sys.dsc", "0");
        String[][] time = {{"timezone", "8"}, {"daylight", "0"}, {"ntp_enabled", "1"}, {"ntp_state", "1"}, {"server_id", "0"},
                {"server_ip1", "pool.ntp.org"}, {"server_ip2", "time.nist.gov"}};
        for (String[] kv : time) {
            router.state.put("sys." + kv[0], kv[1]);
        }
    }
}
