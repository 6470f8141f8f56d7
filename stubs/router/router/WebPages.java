// Stand-in for the outside web servers whose pages the app opens in a WebView (servers, not rebuilt): the WebRTC
// registration page (GET reg_srv?code=N on updates.example port 8082, PageWebRTC2) and the operator's device profile
// page (POST api/device/profile.php on my.smartfren.com port 443, MySmartfrenView). The hosts file sends both names to
// this machine. HTTPS, with a certificate for those names that the JDK's keytool makes when a page is first asked for;
// sockets() gives the client side that trusts it. Each page shows what it was asked: the code, or the posted device.
package router;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class WebPages implements RouterStandIn.Part {

    private static RouterStandIn router;
    private static SSLContext tls;

    @Override
    public void reset(RouterStandIn router) {
        WebPages.router = router;
    }

    /** Sockets that trust the pages' certificate; the servers start on the first call. */
    public static synchronized SSLSocketFactory sockets() throws Exception {
        if (tls == null) {
            File store = File.createTempFile("webpages", ".p12");
            store.delete();
            char[] pass = "standin".toCharArray();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "pages", "-keyalg", "RSA", "-validity", "365", "-dname", "CN=updates.example",
                    "-ext", "SAN=dns:updates.example,dns:my.smartfren.com", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", new String(pass)).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, pass);
            }
            store.delete();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(keys, pass);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
            tmf.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            serve(context, 8082);
            serve(context, 443);
            tls = context;
        }
        return tls.getSocketFactory();
    }

    private static void serve(SSLContext context, int port) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", WebPages::handle);
        server.start();
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> form = RouterStandIn.parseForm(RouterStandIn.readAll(exchange.getRequestBody()));
        RouterStandIn asked = router;
        synchronized (asked) {
            asked.requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                    + (form.isEmpty() ? "" : "?" + form));
        }
        String page;
        int code = 200;
        if (path.equals("reg_srv") && query != null) {
            page = "<h1>WebRTC registration</h1><p>Code " + query.replaceFirst("^code=", "") + "</p>";
        } else if (path.equals("api/device/profile.php") && form.containsKey("imsi")) {
            page = "<h1>My device</h1><p>SIM " + form.get("imsi") + "</p><p>Device " + form.get("device_type")
                    + "</p><p>Software " + form.get("sw_version") + "</p>";
        } else {
            code = 404;
            page = "<h1>Not found</h1>";
        }
        byte[] bytes = ("<html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
