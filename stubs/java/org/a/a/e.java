// Stand-in for org.a.a.e, the request of an HTTP server library under short names (not served by a registry): only
// the members this app calls, answered through NanoHTTPD.
package org.a.a;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * One request: o() is its path as sent (percent-encoded), a(g) answers it, sending the whole body before it
 * returns, and r() answers 400.
 */
public class e {
    private final String uri;
    private NanoHTTPD.Response response;

    e(NanoHTTPD.IHTTPSession session) {
        String raw;
        try {
            // NanoHTTPD hands the path decoded; the listener decodes it itself
            raw = new URI(null, null, session.getUri(), null).getRawPath().replace("+", "%2B");
        } catch (URISyntaxException ex) {
            raw = session.getUri();
        }
        uri = raw;
    }

    public String o() {
        return uri;
    }

    public void r() {
        answer(NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, NanoHTTPD.MIME_PLAINTEXT, "Bad Request"));
    }

    /** Streams the body to the server's connection through a pipe; returns once it is sent or the client left. */
    public void a(g resp) {
        PipedInputStream body = new PipedInputStream(65536);
        try (PipedOutputStream out = new PipedOutputStream(body)) {
            answer(NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.lookup(resp.statusCode), resp.contentType,
                    body, resp.contentLength));
            copy(resp.content, out);
        } catch (IOException ex) {
            // the client closed the connection
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[65536];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    synchronized void answer(NanoHTTPD.Response r) {
        if (response == null) {
            response = r;
            notifyAll();
        }
    }

    /** Waits for the answer; a request that no listener answered gets 400. */
    synchronized NanoHTTPD.Response awaitAnswer(Thread listeners) throws InterruptedException {
        while (response == null && listeners.isAlive()) {
            wait(100);
        }
        if (response == null) {
            r();
        }
        return response;
    }
}
