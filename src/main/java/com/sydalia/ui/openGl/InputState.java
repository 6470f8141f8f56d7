package com.sydalia.ui.openGl;

/**
 * Input state of the grid scene.
 */
public final class InputState {
}
