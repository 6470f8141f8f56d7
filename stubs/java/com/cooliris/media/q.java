// Stand-in for com.cooliris.media.q (obfuscated Gallery3D code, not served by a registry): only the members this app calls.
package com.cooliris.media;

/** A float that moves linearly to a target over a duration in seconds, read at a time in ms. */
public final class q {
    private float from;
    private float to;
    private long start;
    private float duration;

    public q(float value) {
        a(value);
    }

    /** Sets the value at once. */
    public void a(float value) {
        from = value;
        to = value;
        duration = 0.0f;
    }

    /** Moves from the value at now to target over the given seconds. */
    public void a(float target, float seconds, long now) {
        from = b(now);
        to = target;
        start = now;
        duration = seconds;
    }

    /** Seconds left until the target is reached. */
    public float a(long now) {
        return Math.max(0.0f, duration - (now - start) / 1000.0f);
    }

    /** The value at now. */
    public float b(long now) {
        if (duration <= 0.0f) {
            return to;
        }
        float t = Math.min(1.0f, (now - start) / 1000.0f / duration);
        return from + (to - from) * t;
    }
}
