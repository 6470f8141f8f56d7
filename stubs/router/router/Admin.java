// Part of the router stand-in: the administrator settings page (login name and password, login timeout, power
// saving delay).
package router;

final class Admin implements RouterStandIn.Part {

    Admin() {
        RouterStandIn.HANDLERS.put("mark_set_sys.w.xml", (r, form) -> "<login_username>" + r.user + "</login_username><login_pwd>"
                + r.password + "</login_pwd>" + r.answer("sys.", "login_timeout save"));
    }

    @Override
    public void reset(RouterStandIn router) {
        router.state.put("sys.login_timeout", "5");
        router.state.put("sys.save", "10");
    }
}
