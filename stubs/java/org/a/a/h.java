// Stand-in for org.a.a.h, one server of an HTTP server library under short names (not served by a registry): only
// the members this app calls, handing on to NanoHTTPD.
package org.a.a;

import fi.iki.elonen.NanoHTTPD;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A server on one address and port: b() is the address, c() the port; each request goes to the listeners. */
public class h extends NanoHTTPD {
    final List<f> listeners = new CopyOnWriteArrayList<f>();

    h(String address, int port) {
        super(address, port);
    }

    public String b() {
        return getHostname();
    }

    public int c() {
        return getListeningPort();
    }

    /** The listeners run on a thread of their own, so that a body they send streams while they write it. */
    @Override
    public Response serve(IHTTPSession session) {
        final e request = new e(session);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                for (f listener : listeners) {
                    listener.a(request);
                }
            }
        });
        worker.start();
        try {
            return request.awaitAnswer(worker);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Interrupted");
        }
    }
}
