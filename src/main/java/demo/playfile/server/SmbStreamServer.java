package demo.playfile.server;

import com.sydalia.ui.file.FileItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;

import jcifs.smb.SmbException;

import org.a.a.e;
import org.a.a.f;
import org.a.a.g;
import org.a.a.i;

public final class SmbStreamServer extends Thread implements f {

    private i server = new i();
    private String pathCache = null;
    private int port = 2222;

    public final i getServer() {
        return server;
    }

    @Override
    public final void run() {
        super.run();

        int port = this.port;
        i server = this.server;
        // Tries 2222, then 2223 and so on, counting failures in `i`. After the 101st failed
        // `open`, run returns without listening. `this.port` moves too, so it ends on the port
        // that opened.
        for (int i = 0; !server.open(port); ) {
            // try the next port, give up after 100 failures
            if (100 < ++i) {
                return;
            }
            port = ++this.port;
        }

        server.addRequestListener(this);
        server.start();

        // These values are written on this thread only after `start`, so a reader on another
        // thread may still see ServerConfig's defaults.
        ServerConfig.hostAddress = server.getHTTPServer(0).b();
        ServerConfig.portNumber = server.getHTTPServer(0).c();
    }

    @Override
    public final void a(final e httpReq) {

        String hPath = httpReq.o();
        if (!hPath.startsWith("/smb")) {
            httpReq.r();
            return;
        }
        // get url from request
        try {
            // The path is decoded before the prefix is cut. If UTF-8 were unsupported, the raw
            // path is kept.
            hPath = URLDecoder.decode(hPath, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String hUrl = "smb://" + hPath.substring(5);
        int aPos = hUrl.indexOf("&");
        if (aPos != -1) {
            hUrl = hUrl.substring(0, aPos);
        }

        try {

            FileItem item = new FileItem(hUrl);
            long fileSize = item.length2();
            String fCont = ServerConfig.mimeTypeOf(hUrl);

            InputStream fIS = item.openInputStream();

            // A size of 0 or less, or a null stream, falls to `r()` instead of a response.
            if (fileSize > 0 && fCont.length() > 0 && fIS != null) {

                g resp = new g();

                resp.c(fCont);

                resp.b(200);
                resp.a(fileSize);
                resp.a(fIS);

                // issue response to the request

                httpReq.a(resp);
                // The stream is closed only after the response call returns.
                fIS.close();
            } else {
                httpReq.r();
            }

        } catch (final MalformedURLException e) {
            httpReq.r();
        } catch (final SmbException e) {
            httpReq.r();
        } catch (final IOException 
        		e) {
            httpReq.r();
        }
        return;
    }
}
