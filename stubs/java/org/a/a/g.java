// Stand-in for org.a.a.g, the response of an HTTP server library under short names (not served by a registry):
// only the members this app calls.
package org.a.a;

import java.io.InputStream;

/** c(type) sets the content type, b(code) the status, a(long) the length and a(InputStream) the body. */
public class g {
    String contentType = "application/octet-stream";
    int statusCode = 200;
    long contentLength = -1;
    InputStream content;

    public void c(String type) {
        contentType = type;
    }

    public void b(int code) {
        statusCode = code;
    }

    public void a(long length) {
        contentLength = length;
    }

    public void a(InputStream in) {
        content = in;
    }
}
