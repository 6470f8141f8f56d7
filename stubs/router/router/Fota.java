// Part of the router stand-in (a device, not rebuilt): its firmware update, which the router itself checks,
// downloads and installs on the app's commands. Each fota_state.xml request lets the work move on a step.
// State keys: fota_state (0 idle, 1 checked, 2 downloading, 3 installing, 4 installed, to reboot), fota_check
// (1 up to date, 2 a new version), fota_dl / fota_dl_result (bytes; 1 running, 2 done, 3 failed, 4 paused),
// fota_install / fota_install_result (percent; 0 waiting, 1 running, 2 done, 5 battery too low), and the
// release the update server offers: fota_new (version, "-" none), fota_size, fota_date, fota_note.
package router;

import java.util.Map;

final class Fota implements RouterStandIn.Part {

    Fota() {
        RouterStandIn.HANDLERS.put("wxml/fota_state.xml", (router, form) -> {
            step(router);
            return RouterStandIn.tag("state", router.state.get("fota_state")) + RouterStandIn.tag("check_result", router.state.get("fota_check"))
                    + RouterStandIn.tag("dl_progress", router.state.get("fota_dl") + "," + router.state.get("fota_size"))
                    + RouterStandIn.tag("dl_result", router.state.get("fota_dl_result"))
                    + RouterStandIn.tag("install_progress", router.state.get("fota_install"))
                    + RouterStandIn.tag("install_result", router.state.get("fota_install_result"));
        });
        RouterStandIn.HANDLERS.put("wxml/fota_op.xml", Fota::operate);
        RouterStandIn.HANDLERS.put("wxml/fota_clear_new_tips.xml", (router, form) -> {
            router.state.put("fota", "0");
            return RouterStandIn.tag("clear", 1);
        });
    }

    /** The download and the install go on by a quarter; a download stops when the WAN is down. */
    static void step(RouterStandIn router) {
        Map<String, String> s = router.state;
        if (s.get("fota_state").equals("2") && s.get("fota_dl_result").equals("1")) {
            long size = Long.parseLong(s.get("fota_size"));
            long done = Math.min(size, Long.parseLong(s.get("fota_dl")) + size / 4);
            if (!s.get("netstatus").equals("9")) {
                s.put("fota_dl_result", "3");
            } else if (done < size) {
                s.put("fota_dl", String.valueOf(done));
            } else {
                s.put("fota_dl", String.valueOf(done));
                s.put("fota_dl_result", "2");
                s.put("fota_state", "3");
                s.put("fota_install", "0");
                s.put("fota_install_result", "0");
            }
        } else if (s.get("fota_state").equals("3") && s.get("fota_install_result").equals("1")) {
            int done = Integer.parseInt(s.get("fota_install")) + 25;
            s.put("fota_install", String.valueOf(Math.min(done, 100)));
            if (done >= 100) {
                s.put("fota_install_result", "2");
                s.put("fota_state", "4");
            }
        }
    }

    /** The tags of the commands' answers; the router answers each, -1 for the commands not given. */
    static final String[] ANSWERS = RouterStandIn.tags("curr_ver check uncheck note download download_pause download_resume"
            + " cancel_dl install cancel_install reboot").toArray(new String[0]);

    static String operate(RouterStandIn router, Map<String, String> form) {
        StringBuilder answer = new StringBuilder(command(router, form));
        for (String tag : ANSWERS) {
            if (answer.indexOf("<" + tag + ">") < 0) {
                answer.append(RouterStandIn.tag(tag, -1));
            }
        }
        return answer.toString();
    }

    /** One command: the flag posted as 1. Answers the flag, and what curr and note ask for. */
    static String command(RouterStandIn router, Map<String, String> form) {
        Map<String, String> s = router.state;
        String state = s.get("fota_state");
        String op = form.keySet().isEmpty() ? "" : form.keySet().iterator().next();
        if (op.equals("curr")) {
            return RouterStandIn.tag("curr_ver", "{\"current_version\":\"" + s.get("swver") + "\"}");
        } else if (op.equals("note")) {
            return RouterStandIn.tag("note", "{\"release_version\":\"" + s.get("fota_new") + "\",\"size\":\"" + s.get("fota_size")
                    + "\",\"date\":\"" + s.get("fota_date") + "\",\"release_note\":\"" + entities(s.get("fota_note")) + "\"}");
        } else if (op.equals("check")) {
            s.put("fota_state", "1");
            s.put("fota_check", s.get("fota_new").equals("-") ? "1" : "2");
        } else if ((op.equals("uncheck") || op.equals("cancel_dl") || op.equals("cancel_install")) && !state.equals("4")) {
            idle(s);
        } else if (op.equals("download") && s.get("fota_check").equals("2") && !state.equals("3") && !state.equals("4")) {
            s.put("fota_state", "2");
            s.put("fota_dl", "0");
            s.put("fota_dl_result", "1");
        } else if (op.equals("pause") && state.equals("2") && s.get("fota_dl_result").equals("1")) {
            s.put("fota_dl_result", "4");
        } else if (op.equals("resume") && s.get("fota_dl_result").equals("4")) {
            s.put("fota_dl_result", "1");
        } else if (op.equals("install") && state.equals("3")) {
            s.put("fota_install_result", Integer.parseInt(s.get("batt_p")) < 30 ? "5" : "1");
        } else if (op.equals("reboot")) {
            if (state.equals("4")) {
                s.put("swver", s.get("fota_new"));
                s.put("fota_new", "-");
            }
            idle(s);
            router.loggedIn = false; // a restart ends the sessions
        }
        return RouterStandIn.tag(op, 1);
    }

    static void idle(Map<String, String> s) {
        s.put("fota_state", "0");
        s.put("fota_check", "0");
        s.put("fota_dl", "0");
        s.put("fota_dl_result", "0");
        s.put("fota_install", "0");
        s.put("fota_install_result", "0");
    }

    /** The router writes the release note's non-ASCII characters as &#xHHHH; entities. */
    static String entities(String text) {
        StringBuilder sb = new StringBuilder();
        for (char ch : text.toCharArray()) {
            sb.append(ch < 128 ? String.valueOf(ch) : String.format("&#x%04X;", (int) ch));
        }
        return sb.toString();
    }

    @Override
    public void reset(RouterStandIn router) {
        idle(router.state);
        router.state.put("fota_new", "-");
        router.state.put("fota_size", "1572864");
        router.state.put("fota_date", "2017-11-20");
        router.state.put("fota_note", "Faster Wi-Fi start");
    }
}
