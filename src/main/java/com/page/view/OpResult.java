/*
 * Mutable flag that response callbacks set to report request success.
 */
package com.page.view;

public final class OpResult {
    public boolean success;
}
