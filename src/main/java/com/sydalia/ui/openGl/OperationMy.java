package com.sydalia.ui.openGl;

/**
 * An operation queued for the grid; MainGlView keeps a queue of them.
 */
public final class OperationMy {
}
