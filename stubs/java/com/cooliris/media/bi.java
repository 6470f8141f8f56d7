// Stand-in for com.cooliris.media.bi (obfuscated Gallery3D code, not served by a registry): only the members this app calls.
package com.cooliris.media;

public final class bi {

    /** Whether value is a power of two. */
    public static boolean a(int value) {
        return value > 0 && (value & (value - 1)) == 0;
    }

    /** The smallest power of two that is >= value. */
    public static int b(int value) {
        return MathUtils.nextPowerOfTwo(value);
    }

    /** value clamped to min..max. */
    public static int a(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }
}
