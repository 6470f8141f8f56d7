// Part of the router stand-in: the phone book, its groups and its contacts; a posted group or contact is added
// under the next id. A contact's gid 0 is no group.
package router;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PhoneBook implements RouterStandIn.Part {

    /** The groups: {id, name}. */
    public final List<String[]> groups = new ArrayList<String[]>();
    /** The contacts: {id, gid, name, num}. */
    public final List<String[]> contacts = new ArrayList<String[]>();

    PhoneBook() {
        // the number of contacts, then each group with its number of contacts
        RouterStandIn.HANDLERS.put("mark_pb_group.w.xml", (r, form) -> {
            StringBuilder sb = new StringBuilder(RouterStandIn.tag("cnt", contacts.size()) + RouterStandIn.tag("gcnt", groups.size()));
            for (String[] g : groups) {
                long count = contacts.stream().filter(c -> c[1].equals(g[0])).count();
                sb.append(RouterStandIn.tag("ginfo", RouterStandIn.tag("ginfoid", g[0]) + RouterStandIn.tag("ginfoname", g[1])
                        + RouterStandIn.tag("ginfocnt", count)));
            }
            return sb.toString();
        });
        RouterStandIn.HANDLERS.put("wxml/set_pb_group.xml", (r, form) ->
                RouterStandIn.tag("group", add(groups, form.get("name")) ? 1 : 0));
        RouterStandIn.HANDLERS.put("wxml/set_pb_contact.xml", (r, form) ->
                RouterStandIn.tag("contact", add(contacts, form.get("gid"), form.get("name"), form.get("num")) ? 1 : 0));
    }

    /** Adds an entry of the posted values under the next id (the app posts id 0, a new entry); false when a value is
     *  missing. */
    static boolean add(List<String[]> list, String... values) {
        if (Arrays.asList(values).contains(null)) {
            return false;
        }
        List<String> entry = new ArrayList<String>(Arrays.asList(values));
        entry.add(0, String.valueOf(list.isEmpty() ? 1 : Integer.parseInt(list.get(list.size() - 1)[0]) + 1));
        list.add(entry.toArray(new String[0]));
        return true;
    }

    @Override
    public void reset(RouterStandIn router) {
        groups.clear();
        contacts.clear();
        groups.add(new String[] {"1", "Family"});
        groups.add(new String[] {"2", "Work"});
        contacts.add(new String[] {"1", "1", "Mum", "0811111111"});
    }
}
