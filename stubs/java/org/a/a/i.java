// Stand-in for org.a.a.i, the server list of an HTTP server library under short names (not served by a registry):
// only the members this app calls, handing on to NanoHTTPD.
package org.a.a;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * open(port) starts a server on the port, on this device's loopback address (where its own players reach it);
 * addRequestListener(f) hands it the requests; stop() and close() end it, clear() forgets it.
 */
public class i {
    private final List<h> servers = new ArrayList<h>();

    /** False when the port cannot be had. */
    public boolean open(int port) {
        h server = new h("127.0.0.1", port);
        try {
            server.start(h.SOCKET_READ_TIMEOUT, true);
        } catch (IOException ex) {
            return false;
        }
        servers.add(server);
        return true;
    }

    public void addRequestListener(f listener) {
        for (h server : servers) {
            server.listeners.add(listener);
        }
    }

    /** The servers take requests from open on. */
    public void start() {
    }

    public void stop() {
        for (h server : servers) {
            server.stop();
        }
    }

    public void close() {
        stop();
    }

    public void clear() {
        servers.clear();
    }

    public h getHTTPServer(int index) {
        return servers.get(index);
    }
}
