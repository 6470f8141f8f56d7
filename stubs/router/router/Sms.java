// Part of the router stand-in (a device, not rebuilt): the SIM's text messages and the SMS settings. Box 0 is the inbox (status 3 unread,
// 1 read), box 1 the outbox (status 5 sent, 7 failed). A message goes out when its number is 3 to 20 digits, with
// an optional leading +; the router keeps a failed one in the outbox.
package router;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public final class Sms implements RouterStandIn.Part {

    public static final class Message {
        public final int id;
        public final int box;
        public final String number;
        public final String text;
        /** dd-MM-yyyy HH:mm:ss */
        public final String time;
        public int status;

        Message(int id, int box, String number, String text, String time, int status) {
            this.id = id;
            this.box = box;
            this.number = number;
            this.text = text;
            this.time = time;
            this.status = status;
        }
    }

    static final int PAGE = 10;
    static final String TIME = "dd-MM-yyyy HH:mm:ss";

    public final List<Message> messages = new ArrayList<Message>();
    int lastId;

    Sms() {
        // the SMS settings: delivery report, delete after reading
        RouterStandIn.HANDLERS.put("mark_set_sms.w.xml", (router, form) -> router.answer("sms.", "report del"));
        RouterStandIn.HANDLERS.put("wxml/set_sms.xml", (router, form) -> {
            StringBuilder sb = new StringBuilder();
            for (String name : new String[] {"report", "del"}) {
                if (form.containsKey(name)) {
                    router.state.put("sms." + name, form.get(name));
                    sb.append(RouterStandIn.tag(name, 1));
                }
            }
            return sb.toString();
        });
        RouterStandIn.HANDLERS.put("wxml/sms_box.xml", (router, form) -> box(Integer.parseInt(form.getOrDefault("href", "0")),
                Integer.parseInt(form.getOrDefault("page", "0"))));
        RouterStandIn.HANDLERS.put("wxml/sms_show.xml", (router, form) -> {
            Message message = find(form.get("read_id"));
            if (message != null && message.status == 3) {
                message.status = 1;
            }
            return RouterStandIn.tag("read_id", message == null ? 0 : 1);
        });
        RouterStandIn.HANDLERS.put("wxml/sms_del.xml", (router, form) -> {
            int deleted = 0;
            for (Map.Entry<String, String> field : form.entrySet()) {
                Message message = field.getKey().startsWith("no") ? find(field.getValue()) : null;
                if (message != null && String.valueOf(message.box).equals(form.get("href"))) {
                    messages.remove(message);
                    deleted++;
                }
            }
            return RouterStandIn.tag("del_done", deleted > 0 ? 1 : 0);
        });
        RouterStandIn.HANDLERS.put("wxml/sms_send.xml", (router, form) -> {
            String time;
            try {
                time = new SimpleDateFormat(TIME, Locale.ENGLISH).format(new SimpleDateFormat("yyMMddHHmmss", Locale.ENGLISH)
                        .parse(form.getOrDefault("time", "")));
            } catch (ParseException e) {
                time = new SimpleDateFormat(TIME, Locale.ENGLISH).format(new Date());
            }
            int sent = 0;
            int failed = 0;
            for (String number : form.getOrDefault("number", "").split("[,;]")) {
                boolean goes = number.matches("\\+?[0-9]{3,20}");
                add(1, number, form.getOrDefault("content", ""), time, goes ? 5 : 7);
                if (goes) {
                    sent++;
                } else {
                    failed++;
                }
            }
            return RouterStandIn.tag("submit", sent + "," + failed);
        });
        // the older form (MTS home): five slots a page, a message named by its page and its slot (no, from 1)
        RouterStandIn.HANDLERS.put("sms_box.xml", (router, form) -> {
            int box = Integer.parseInt(form.getOrDefault("href", "0"));
            StringBuilder sb = new StringBuilder(RouterStandIn.tag("sms_count", sorted(box).size()));
            for (int no = 1; no <= OLD_PAGE; no++) {
                Message m = slot(box, form.get("page"), no);
                sb.append(RouterStandIn.tag("sms_src", m == null ? "-" : m.number)).append(RouterStandIn.tag("sms_body", m == null ? "-" : m.text))
                        .append(RouterStandIn.tag("sms_time", m == null ? "-" : m.time)).append(RouterStandIn.tag("sms_status", m == null ? "-" : m.status))
                        .append(RouterStandIn.tag("sms_id", m == null ? "-" : m.id));
            }
            return sb.toString();
        });
        RouterStandIn.HANDLERS.put("sms_show.xml", (router, form) -> {
            Message m = slot(Integer.parseInt(form.getOrDefault("href", "0")), form.get("page"), Integer.parseInt(form.getOrDefault("no", "0")));
            if (m == null) {
                return "";
            }
            if (m.status == 3) {
                m.status = 1;
            }
            return RouterStandIn.tag("src", m.number) + RouterStandIn.tag("body", m.text) + RouterStandIn.tag("time", m.time)
                    + RouterStandIn.tag("id", m.id);
        });
        // answers 1 for each slot of the page whose message was deleted
        RouterStandIn.HANDLERS.put("sms_del.xml", (router, form) -> {
            int box = Integer.parseInt(form.getOrDefault("href", "0"));
            StringBuilder sb = new StringBuilder(RouterStandIn.tag("set_box", box));
            List<Message> deleted = new ArrayList<Message>();
            for (int no = 1; no <= OLD_PAGE; no++) {
                Message m = form.containsKey("no" + no) ? slot(box, form.get("page"), no) : null;
                sb.append(RouterStandIn.tag("no" + no, m != null ? 1 : 0));
                if (m != null) {
                    deleted.add(m);
                }
            }
            messages.removeAll(deleted);
            return sb + RouterStandIn.tag("del_done", deleted.isEmpty() ? 0 : 1);
        });
    }

    static final int OLD_PAGE = 5;

    /** The messages of a box, newest first. */
    List<Message> sorted(int box) {
        return messages.stream().filter(m -> m.box == box).sorted(Comparator.comparing((Message m) -> date(m.time)).reversed())
                .collect(Collectors.toList());
    }

    /** The message in a slot (from 1) of a page of five, or null. */
    Message slot(int box, String page, int no) {
        List<Message> list = sorted(box);
        int i = Integer.parseInt(page == null ? "0" : page) * OLD_PAGE + no - 1;
        return no >= 1 && no <= OLD_PAGE && i < list.size() ? list.get(i) : null;
    }

    /** Puts a message into a box; returns its id. */
    public int add(int box, String number, String text, String time, int status) {
        messages.add(new Message(++lastId, box, number, text, time, status));
        return lastId;
    }

    public Message find(String id) {
        for (Message message : messages) {
            if (String.valueOf(message.id).equals(id)) {
                return message;
            }
        }
        return null;
    }

    /** One page of a box, newest first, after the counts: all, inbox, outbox, unread. */
    String box(int box, int page) {
        List<Message> list = sorted(box);
        int inbox = (int) messages.stream().filter(m -> m.box == 0).count();
        int unread = (int) messages.stream().filter(m -> m.status == 3).count();
        StringBuilder sb = new StringBuilder(RouterStandIn.tag("sms_count", messages.size() + "," + inbox + ","
                + (messages.size() - inbox) + "," + unread));
        for (Message m : list.subList(Math.min(page * PAGE, list.size()), Math.min((page + 1) * PAGE, list.size()))) {
            sb.append(RouterStandIn.tag("sms_id", m.id)).append(RouterStandIn.tag("sms_src", "1," + m.number))
                    .append(RouterStandIn.tag("contact_name", "0,")).append(RouterStandIn.tag("sms_body", "<![CDATA[1," + m.text + "]]>"))
                    .append(RouterStandIn.tag("sms_time", m.time)).append(RouterStandIn.tag("sms_status", m.status));
        }
        return sb.toString();
    }

    static Date date(String time) {
        try {
            return new SimpleDateFormat(TIME, Locale.ENGLISH).parse(time);
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
    }

    @Override
    public void reset(RouterStandIn router) {
        messages.clear();
        lastId = 0;
        router.state.put("sms.report", "0");
        router.state.put("sms.del", "0");
    }
}
