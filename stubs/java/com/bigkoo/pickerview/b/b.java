// Stand-in for com.bigkoo.pickerview (not served by a registry): only the members this app calls.
package com.bigkoo.pickerview.b;

/**
 * Told when a picker's dialog goes away, whether by its confirm button or otherwise.
 */
public interface b {
    void a();
}
