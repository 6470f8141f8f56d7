// Part of the router stand-in: the storage settings page (remote login, storage mode, SD and USB state).
package router;

final class SdCard implements RouterStandIn.Part {

    SdCard() {
        RouterStandIn.HANDLERS.put("mark_set_sd.w.xml", (r, form) -> r.answer("", "sd_exist sd_mode sd_st usb_st")
                + "<wan_ip>" + r.state.get("wan") + "</wan_ip>" + r.answer("", "rlogin_username rlogin_pwd"));
    }

    @Override
    public void reset(RouterStandIn router) {
        router.state.put("sd_mode", "0");
        router.state.put("usb_st", "0");
        router.state.put("rlogin_username", "guest");
        router.state.put("rlogin_pwd", "guest123");
    }
}
