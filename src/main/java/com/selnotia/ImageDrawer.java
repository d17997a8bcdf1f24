package com.selnotia;

import java.awt.Graphics;

/** The drawer that the library's caller hands to ImageEncoder.setImageDrawer: it draws the picture on each call. */
public interface ImageDrawer {
    /**
     * Draws on the DC's Graphics, the colour counter S.ColorCounter's too, and marks the hot spots on the DC.
     * Returns true once drawn; false leaves the colours uncounted, or has the picture drawn again
     * on a plain Graphics.
     */
    boolean encodeDraw(O.DeviceContext dc);

    /** draws on a plain Graphics */
    void encodeDraw(Graphics graphics);
}
