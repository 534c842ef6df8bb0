package app.graphics;

import android.graphics.Canvas;

/**
 * Canvas helpers.
 */
public class CanvasUtils {
    /**
     * Saves the current matrix and clip onto a private stack.
     *
     * @param canvas The canvas to draw on
     * @param left  The left side of the rectangle into which the layer will be composited on
     *              restore.
     * @param top   The top of the rectangle into which the layer will be composited on restore.
     * @param right The right side of the rectangle into which the layer will be composited on
     *              restore.
     * @param alpha The alpha to apply to the layer before it is composited on restore.
     *              Must be a non-negative integer.
     * @param bottom The bottom of the rectangle into which the layer will be composited on
     *               restore.
     */
    public static int saveLayer(Canvas canvas, float left, float top, float right, float bottom, int alpha) {
        // Returns the save count from saveLayerAlpha. Pass it to restoreToCount to pop this layer;
        // the layer is composited into the given rectangle with the given alpha only at that
        // restore.
        return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
    }

}
