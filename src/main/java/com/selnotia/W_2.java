package com.selnotia;

import java.awt.Graphics;

/** The drawer that the library's caller hands to ZI_2.setImageDrawer: it draws the picture on each call. */
public interface W_2 {
    /**
     * Draws on the DC's Graphics and marks the hot spots on the DC. Returns false to decline: a DC
     * without a Graphics is the colour counter, and a declined DC is followed by a plain Graphics.
     */
    boolean encodeDraw(O.L_2 dc);

    /** draws on a plain Graphics */
    void encodeDraw(Graphics graphics);
}
