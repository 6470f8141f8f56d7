// Stand-in for com.cooliris.media.MathUtils (Gallery3D code, not served by a registry): only the members this app calls.
package com.cooliris.media;

public class MathUtils {

    /** The smallest power of two that is >= value (1 for value <= 1). */
    public static int nextPowerOfTwo(int value) {
        if (value <= 1) {
            return 1;
        }
        return Integer.highestOneBit(value - 1) << 1;
    }
}
