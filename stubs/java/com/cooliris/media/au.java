// Stand-in for com.cooliris.media.au (obfuscated Gallery3D code, not served by a registry): the app only names the type.
package com.cooliris.media;

/** A media item of the gallery; the app keeps lists of them but reads nothing from them. */
public final class au {
}
