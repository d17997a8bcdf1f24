package com.selnotia;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;

/**
 * The chart engine as the image encoder sees it: its palette, the device contexts it draws through,
 * and the adapter for the JDK's images.
 */
public class ChartEngine {
    private static final JDKAdapter s_adapter = new JDKAdapter();
    /** the engine's palette; initColors sets the standard one when none is set */
    public O.ColorPalette m_palette;

    public static JDKAdapter getJDKAdapter() {
        return s_adapter;
    }

    public void initColors() {
        if (m_palette == null)
            m_palette = new O.ColorPalette();
    }

    public O.ColorPalette getPalette() {
        return m_palette;
    }

    /** the root of what the engine draws: the engine itself */
    public ChartEngine getGroup() {
        return this;
    }

    /** the view whose palette resolves indexed colours: the engine itself */
    public ChartEngine getView() {
        return this;
    }

    public O.DeviceContext getDC(Graphics graphics) {
        return new O.DeviceContext(graphics);
    }

    /** a released DC records no more hot spots */
    public void release(O.DeviceContext dc) {
        dc.setImageMap(null);
    }

    /** Makes, loads and reads the JDK's images. */
    public static class JDKAdapter {
        /** an image to draw on: indexed with exactly these colours in this order, or full colour when colors is null */
        public Image createImage(int bits, int[] colors, int width, int height) {
            if (colors == null)
                return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            return new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(bits, colors.length, colors, 0, false, -1, DataBuffer.TYPE_BYTE));
        }

        /** the image loaded in full, as a BufferedImage */
        public Image getImage(Image image) {
            if (image instanceof BufferedImage)
                return image;
            PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
            try {
                grabber.grabPixels();
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
            }
            BufferedImage loaded = new BufferedImage(grabber.getWidth(), grabber.getHeight(), BufferedImage.TYPE_INT_ARGB);
            loaded.setRGB(0, 0, grabber.getWidth(), grabber.getHeight(), (int[]) grabber.getPixels(), 0, grabber.getWidth());
            return loaded;
        }

        /** true for an image of palette index bytes */
        public boolean isByteImage(Image image) {
            return image instanceof BufferedImage && ((BufferedImage) image).getColorModel() instanceof IndexColorModel
                    && ((BufferedImage) image).getRaster().getTransferType() == DataBuffer.TYPE_BYTE;
        }

        /** one palette index a pixel, rows top-down, or null when the image has no index bytes */
        public byte[] getPixelBytes(Image image) {
            if (!isByteImage(image))
                return null;
            BufferedImage buffered = (BufferedImage) image;
            return (byte[]) buffered.getRaster().getDataElements(0, 0, buffered.getWidth(), buffered.getHeight(), null);
        }

        /** the ARGB pixels, rows top-down */
        public int[] getPixels(Image image) {
            BufferedImage buffered = (BufferedImage) image;
            return buffered.getRGB(0, 0, buffered.getWidth(), buffered.getHeight(), null, 0, buffered.getWidth());
        }

        /** the palette of a byte image in index order */
        public CI.IntList getImagePalette(Image image) {
            IndexColorModel palette = (IndexColorModel) ((BufferedImage) image).getColorModel();
            int[] colors = new int[palette.getMapSize()];
            palette.getRGBs(colors);
            return new CI.IntList(colors, false, true, false);
        }
    }
}
