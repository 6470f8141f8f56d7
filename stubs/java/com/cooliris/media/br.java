// Stand-in for com.cooliris.media.br (obfuscated Gallery3D code, not served by a registry): only the members this app calls.
package com.cooliris.media;

/** A 3-component vector (a, b, c). */
public final class br {
    public float a;
    public float b;
    public float c;

    public br() {
    }

    public void a(float x, float y, float z) {
        a = x;
        b = y;
        c = z;
    }

    public void a(br other) {
        a = other.a;
        b = other.b;
        c = other.c;
    }

    /** Subtracts other from this vector. */
    public void c(br other) {
        a -= other.a;
        b -= other.b;
        c -= other.c;
    }

    /** Whether both vectors hold the same components. */
    public boolean d(br other) {
        return a == other.a && b == other.b && c == other.c;
    }
}
