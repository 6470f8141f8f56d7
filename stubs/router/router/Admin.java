// Part of the router stand-in: the administrator settings; wxml/set_sys.xml changes the admin login (n2018 form:
// username, password) and answers 1 for each field taken.
package router;

final class Admin implements RouterStandIn.Part {

    Admin() {
        RouterStandIn.HANDLERS.put("wxml/set_sys.xml", (r, form) -> {
            String user = form.get("username");
            String password = form.get("password");
            boolean taken = user != null && !user.isEmpty() && password != null && !password.isEmpty();
            if (taken) {
                r.user = user;
                r.password = password;
            }
            return "<user>" + (taken ? 1 : 0) + "</user><pwd>" + (taken ? 1 : 0) + "</pwd>";
        });
    }

    @Override
    public void reset(RouterStandIn router) {
    }
}
