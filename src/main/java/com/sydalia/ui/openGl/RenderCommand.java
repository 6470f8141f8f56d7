package com.sydalia.ui.openGl;

/**
 * Render state of the grid scene.
 */
public final class RenderCommand {
}
