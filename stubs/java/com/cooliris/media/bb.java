// Stand-in for com.cooliris.media.bb (obfuscated Gallery3D code, not served by a registry): only the members this app calls.
package com.cooliris.media;

/** A pool over preallocated objects: a() takes one, a(E) gives it back. */
public final class bb<E> {
    private final E[] free;
    private int count;

    public bb(E[] objects) {
        free = objects;
        count = objects.length;
    }

    public E a() {
        if (count == 0) {
            return null;
        }
        E object = free[--count];
        free[count] = null;
        return object;
    }

    public void a(E object) {
        if (count < free.length) {
            free[count++] = object;
        }
    }
}
