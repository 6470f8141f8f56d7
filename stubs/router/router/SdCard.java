// Stand-in part for the router's SD card (a device, not rebuilt): a folder tree under a temporary directory that the
// sd_* endpoints list, search and change, that GET /sd/<path> reads and that the multipart upload on port 61726 writes;
// and the HTTP-share login (rlogin) that opens the card to a user from outside.
package router;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public final class SdCard implements RouterStandIn.Part {

    static final int PAGE = 100;
    /** What the router answers to the card's pages without a login. */
    static final String SD_LOGIN = "<script>window.open(\"sd_login.html\",\"_self\")</script>";
    /** Size of the card in MB. */
    static final long CAPACITY_MB = 7600;
    /** Extensions of the listing filter bits: 1 images, 2 audio, 4 video, 8 documents, 16 apps. */
    static final String[][] KINDS = {{"1", "jpg jpeg png gif bmp"}, {"2", "mp3 wav aac ogg m4a amr"},
            {"4", "mp4 3gp avi mkv mov"}, {"8", "txt doc docx xls xlsx ppt pptx pdf"}, {"16", "apk"}};

    /** The card's root folder. */
    public File root;
    /** Logged in through rlogin (HTTP share). */
    public boolean shareLoggedIn;
    /** Uploads being received. */
    int uploading;
    HttpServer uploadServer;
    RouterStandIn router;

    SdCard() {
        RouterStandIn.PAGES.put("mark_status_PC.w.xml", RouterStandIn.tags("login batt batt_p"));
        RouterStandIn.PUBLIC.addAll(Arrays.asList("mark_status_PC.w.xml", "wxml/rlogin.xml"));
        RouterStandIn.HANDLERS.put("wxml/rlogin.xml", (router, form) -> "<check>" + shareLogin(router, form) + "</check>");
        page("wxml/sd_show_curr.xml", this::list);
        page("wxml/sd_show_search.xml", this::search);
        page("wxml/sd_new.xml", this::newFolder);
        page("wxml/sd_rename.xml", this::rename);
        page("wxml/sd_del.xml", this::delete);
        page("wxml/sd_format.xml", form -> format());
        RouterStandIn.HANDLERS.put("mark_set_sd.w.xml", (r, form) -> settings(r));
        // the storage settings: the HTTP-share login, and who the card is shared with (sd_mode 0 the phone over USB,
        // 1 Wi-Fi, 2 the internet)
        RouterStandIn.HANDLERS.put("wxml/set_sd.xml", (r, form) -> {
            String[][] fields = {{"r_user", "rlogin_username", "ruser"}, {"r_pwd", "rlogin_pwd", "rpwd"}, {"mode", "sd_mode", "mode"}};
            StringBuilder sb = new StringBuilder();
            for (String[] field : fields) {
                if (form.containsKey(field[0])) {
                    r.state.put(field[1], form.get(field[0]));
                    sb.append(RouterStandIn.tag(field[2], 1));
                }
            }
            return sb.toString();
        });
        page("wxml/sd_upload_state.xml", form -> "<state>" + (uploading > 0 ? 1 : 0) + "</state><count>" + uploading + "</count>");
    }

    /** A page of the card: none without a card (sd_st 0), the SD login page without a login. */
    void page(String path, Function<Map<String, String>, String> op) {
        RouterStandIn.PUBLIC.add(path);
        RouterStandIn.HANDLERS.put(path, (router, form) -> "0".equals(router.state.get("sd_st")) ? null
                : allowed(router) ? op.apply(form) : SD_LOGIN);
    }

    /** The storage settings: whether a card is in, how it is shared, the WAN address and the HTTP-share login. */
    static String settings(RouterStandIn r) {
        return RouterStandIn.tag("sd_exist", "0".equals(r.state.get("sd_st")) ? 0 : 1) + r.stateTags("sd_mode sd_st usb_st")
                + RouterStandIn.tag("wan_ip", r.state.get("wan")) + r.stateTags("rlogin_username rlogin_pwd");
    }

    @Override
    public void reset(RouterStandIn router) {
        this.router = router;
        try {
            if (uploadServer == null) {
                root = Files.createTempDirectory("router-sd").toFile();
                router.server.createContext("/sd/", exchange -> serveFile(router, exchange));
                uploadServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 61726), 16);
                uploadServer.createContext("/upload", exchange -> receiveUpload(router, exchange));
                uploadServer.start();
            }
            deleteTree(root, false);
            put("/DCIM/Camera/IMG_0001.jpg", picture(Color.RED));
            put("/DCIM/Camera/IMG_0002.jpg", picture(Color.BLUE));
            put("/Music/song.mp3", bytes(3000));
            put("/Videos/clip.mp4", bytes(5000));
            put("/Documents/notes.txt", "Notes kept on the router's SD card.\n".getBytes(StandardCharsets.UTF_8));
            put("/Apps/tool.apk", bytes(2000));
            put("/empty.txt", new byte[0]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        shareLoggedIn = false;
        uploading = 0;
        router.state.put("sd_st", "1");
        router.state.put("sd_mode", "0");
        router.state.put("usb_st", "0");
        router.state.put("rlogin_username", "share");
        router.state.put("rlogin_pwd", "share");
    }

    /** The file or folder at a card path such as "/DCIM/x.jpg"; null when the path leaves the card. */
    public File file(String path) {
        try {
            File f = new File(root, path).getCanonicalFile();
            String base = root.getCanonicalPath();
            return f.getPath().equals(base) || f.getPath().startsWith(base + File.separator) ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Puts a file with the given bytes on the card, making its folders. */
    public void put(String path, byte[] data) throws IOException {
        File f = file(path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    /** A card is in and the user logged in (to the router, or to the share). */
    boolean allowed(RouterStandIn router) {
        return !"0".equals(router.state.get("sd_st")) && (router.loggedIn || shareLoggedIn);
    }

    /** check: 3 accepted, 0 unknown user, 1 wrong password; the password comes as md5 of the plain text. */
    String shareLogin(RouterStandIn router, Map<String, String> form) {
        if (!router.state.get("rlogin_username").equals(form.get("Name"))) {
            return "0";
        }
        if (!RouterStandIn.md5Hex(router.state.get("rlogin_pwd")).equals(form.get("password"))) {
            return "1";
        }
        shareLoggedIn = true;
        return "3";
    }

    /** A folder's entries (filter 255), or the files of the filter's kinds anywhere under path, a page of 100. */
    String list(Map<String, String> form) {
        File dir = file(form.getOrDefault("path", "/"));
        if (dir == null || !dir.isDirectory()) {
            return "<init>0</init>";
        }
        int filter = parseInt(form.get("filter"), 255);
        List<File> found = new ArrayList<File>();
        if (filter == 255) {
            found.addAll(children(dir));
        } else {
            collect(dir, found, f -> f.isFile() && (kind(f.getName()) & filter) != 0);
        }
        return page(found, parseInt(form.get("page"), 0));
    }

    /** Files and folders under path whose names hold the search text, a page of 100. */
    String search(Map<String, String> form) {
        File dir = file(form.getOrDefault("path", "/"));
        String text = form.getOrDefault("search", "").toLowerCase(Locale.ROOT);
        if (dir == null || !dir.isDirectory() || text.isEmpty()) {
            return "<init>0</init>";
        }
        List<File> found = new ArrayList<File>();
        collect(dir, found, f -> f.getName().toLowerCase(Locale.ROOT).contains(text));
        return page(found, parseInt(form.get("page"), 0));
    }

    String page(List<File> found, int page) {
        StringBuilder sb = new StringBuilder();
        int from = Math.min(page * PAGE, found.size());
        int to = Math.min(from + PAGE, found.size());
        sb.append("<init>1</init><cnt>").append(to - from).append("</cnt>");
        for (File f : found.subList(from, to)) {
            sb.append("<succ>1</succ><path>").append(escape(cardPath(f.getParentFile()))).append("</path><name>")
                    .append(escape(f.getName())).append("</name><size>").append(f.isDirectory() ? -1 : f.length())
                    .append("</size>");
        }
        return sb.append(capacity()).toString();
    }

    String capacity() {
        long used = (size(root) + 1048575) / 1048576;
        return "<tcap>" + CAPACITY_MB + "</tcap><free>" + (CAPACITY_MB - used) + "</free>" + router.stateTags("sd_st");
    }

    String newFolder(Map<String, String> form) {
        File parent = file(form.getOrDefault("path", ""));
        String name = form.getOrDefault("name", "");
        File f = parent == null ? null : file(cardPath(parent) + name);
        if (f == null || !parent.isDirectory() || !validName(name)) {
            return "<new>0</new>";
        }
        if (f.exists()) {
            return "<exist>1</exist>";
        }
        return "<new>" + (f.mkdir() ? 1 : 0) + "</new>";
    }

    String rename(Map<String, String> form) {
        String dir = form.getOrDefault("path", "");
        String newName = form.getOrDefault("new_name", "");
        File from = file(dir + "/" + form.getOrDefault("old_name", ""));
        File to = file(dir + "/" + newName);
        if (from == null || to == null || !from.exists() || !validName(newName)) {
            return "<rename>0</rename>";
        }
        if (to.exists()) {
            return "<exist>1</exist>";
        }
        return "<rename>" + (from.renameTo(to) ? 1 : 0) + "</rename>";
    }

    /** Deletes path1/file1 ... path6/file6, answering one del tag for each. */
    String delete(Map<String, String> form) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            String name = form.get("file" + i);
            if (name == null) {
                continue;
            }
            File f = name.isEmpty() ? null : file(form.getOrDefault("path" + i, "") + "/" + name);
            boolean ok = f != null && f.exists() && !f.equals(file("/")) && deleteTree(f, true);
            sb.append("<del>").append(ok ? 1 : 0).append("</del>");
        }
        return sb.toString();
    }

    String format() {
        return "<format>" + (deleteTree(root, false) ? 1 : 0) + "</format>";
    }

    /** GET /sd/<path>: the file's bytes. */
    void serveFile(RouterStandIn router, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/sd".length());
        byte[] data;
        int code = 200;
        synchronized (router) {
            router.requests.add(exchange.getRequestMethod() + " sd" + path);
            File f = file(path);
            if (!allowed(router)) {
                data = RouterStandIn.xml(SD_LOGIN).getBytes(StandardCharsets.UTF_8);
            } else if (f == null || !f.isFile()) {
                code = 404;
                data = "not found".getBytes(StandardCharsets.UTF_8);
            } else {
                data = Files.readAllBytes(f.toPath());
            }
        }
        RouterStandIn.readAll(exchange.getRequestBody());
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    /** POST :61726/upload, multipart: "path" is "sd" and the target folder, "files" the file. Answers OK or FAIL. */
    void receiveUpload(RouterStandIn router, HttpExchange exchange) throws IOException {
        synchronized (router) {
            uploading++;
        }
        boolean ok = false;
        String path = null;
        String name = null;
        try {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = exchange.getRequestBody().readAllBytes();
            byte[] data = null;
            byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8);
            int at = indexOf(body, boundary, 0);
            while (at >= 0) {
                int start = at + boundary.length + 2;
                int next = indexOf(body, boundary, start);
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
                if (next < 0 || headEnd < 0 || headEnd > next) {
                    break;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                if (head.contains("name=\"path\"")) {
                    path = new String(content, StandardCharsets.UTF_8);
                } else if (head.contains("name=\"files\"")) {
                    int n = head.indexOf("filename=\"") + 10;
                    name = head.substring(n, head.indexOf('"', n));
                    data = content;
                }
                at = next;
            }
            synchronized (router) {
                router.requests.add("POST upload?path=" + path + "&file=" + name);
                File dir = path != null && path.startsWith("sd") ? file(path.substring(2)) : null;
                if (allowed(router) && dir != null && dir.isDirectory() && data != null && validName(name)) {
                    Files.write(new File(dir, name).toPath(), data);
                    ok = true;
                }
            }
        } finally {
            synchronized (router) {
                uploading--;
            }
        }
        byte[] answer = RouterStandIn.xml("<upload>" + (ok ? "OK" : "FAIL") + "</upload>").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    static boolean validName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..") && name.indexOf('/') < 0;
    }

    /** The card path of a folder, ending in "/". */
    String cardPath(File dir) {
        String p = dir.getPath().substring(root.getPath().length()).replace(File.separatorChar, '/');
        return p.endsWith("/") ? p : p + "/";
    }

    static int kind(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        for (String[] k : KINDS) {
            if (Arrays.asList(k[1].split(" ")).contains(ext)) {
                return Integer.parseInt(k[0]);
            }
        }
        return 0;
    }

    static List<File> children(File dir) {
        File[] files = dir.listFiles();
        List<File> list = files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
        list.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return list;
    }

    static void collect(File dir, List<File> found, Predicate<File> match) {
        for (File f : children(dir)) {
            if (match.test(f)) {
                found.add(f);
            }
            if (f.isDirectory()) {
                collect(f, found, match);
            }
        }
    }

    static long size(File f) {
        long n = f.isDirectory() ? 0 : f.length();
        for (File c : f.isDirectory() ? children(f) : new ArrayList<File>()) {
            n += size(c);
        }
        return n;
    }

    /** Deletes f's contents, and f itself when self is true. */
    static boolean deleteTree(File f, boolean self) {
        boolean ok = true;
        for (File c : f.isDirectory() ? children(f) : new ArrayList<File>()) {
            ok &= deleteTree(c, true);
        }
        return self ? f.delete() && ok : ok;
    }

    static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] picture(Color color) throws IOException {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (i * 31);
        }
        return b;
    }
}
