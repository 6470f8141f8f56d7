// Stand-in for org.a.a.f, the request listener of an HTTP server library under short names (not served by a
// registry): only the members this app calls.
package org.a.a;

/** a(request) is called for each request; it answers with request.a(response) or request.r(). */
public interface f {
    void a(e request);
}
