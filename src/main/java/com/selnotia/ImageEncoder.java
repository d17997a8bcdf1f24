/*
 * Draws a chart through the caller's ImageDrawer, turns the pixels into an indexed or full-colour
 * bitmap, and writes that bitmap as GIF, PNG, BMP, DIB, raw data, EPS at levels 1 to 3, a plain
 * RGB dump, or as an HTML image map of the drawing's hot spots. The palette options are set first.
 * Then drawImage, or encode, renders the picture into an image made by ChartEngine's JDK adapter
 * and captures its pixels. The first writer after that runs buildBitmap, which consumes the
 * captured pixels, sets paletteArray and caches the bitmap. Later writers reuse that cached bitmap
 * and read paletteArray to choose their bit depth and to write palette entries. encodePNG is
 * separate: it encodes a ready-made AWT image without drawing.
 */
package com.selnotia;

import E.GifEncoder;

import O.ImageMap;
import O.Rect;

import S.ColorCounter;

import ZI.ApiObject;
import ZI.SortedItem;
import ZI.SXException;
import ZI.SortedList;
import ZI.ObjectList;
import ZI.ListItem;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Errors are reported through the inherited throwBadArgument, throwGeneralException and
 * throwSXException helpers. Each public writer checks its stream and then needs a bitmap built
 * from the most recent drawing.
 */
public class ImageEncoder
extends ApiObject {
    /**
     * A non-null map also serves as the switch for recording hot spots. setCreateImageMap replaces
     * it with a fresh map or clears it.
     */
    private ImageMap imageMap;
    private Image image;
    /**
     * This is the ceiling on distinct colours for an optimized palette, and setOptimizedPalette
     * keeps it within 1 to 256. resetPalette sets it to -1, so a palette chosen another way clears
     * this limit.
     */
    private int maxColors = 256;
    /**
     * Holds the caller's palette from setPalette, with every entry forced opaque. drawImage uses
     * it as the active palette.
     */
    private CI.IntList paletteList;
    /**
     * When set and no active palette exists, buildBitmap keeps the pixels as full-colour ARGB
     * instead of reducing them.
     */
    private boolean allColors = false;
    private boolean useFixedPalette = false;
    private boolean grayscale = false;
    private boolean useDefaultColors = true;
    private boolean antiAlias = false;
    private boolean packBits = true;
    private boolean rle = false;
    private ImageDrawer imageDrawer;
    /**
     * When non-null, drawImage draws straight into this Graphics and captures no pixels, so no
     * bitmap is built from that drawing.
     */
    private Graphics graphics = null;
    private Color backgroundColor = null;
    /**
     * effectiveColor uses this colour before backgroundColor, and that colour fills the image
     * before drawing.
     */
    private Color fixedColor = null;
    /**
     * drawImage captures the engine's palette here. paletteColors reads it so that those colours
     * stay exact during quantization.
     */
    private O.ColorPalette paletteSource = null;
    private int screenDpi = 96;
    private static final byte[] hexDigits = new byte[]{48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70};
    /**
     * Holds the palette the image is drawn with. When it is non-null, buildImage creates an
     * indexed image with exactly these entries, and buildBitmap uses the captured index bytes
     * directly as positions in this list.
     */
    private CI.IntList activePalette = null;
    /**
     * Holds counted colours that are drawn in full colour but must survive colour reduction
     * unchanged. isFreeColor excludes them from quantizing and merging.
     */
    private CI.IntList sortedPalette = null;
    /**
     * Holds the resolution of the last drawing. writePsHeader divides by it to size the EPS in
     * points.
     */
    private int dpiX = 96;
    private int dpiY = 96;
    /**
     * Holds the logical size passed to every bitmap. buildImage sets it for drawings and encodePNG
     * sets it for caller images.
     */
    private int imageWidth;
    private int imageHeight;
    private boolean sortPalette = true;
    /**
     * Sets the origin given to the image map before drawing, so hot spot rectangles come out
     * already shifted by it.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private static int[] standardColors = new int[]{-16777216, -16776961, -16711936, -16711681, -65536, -65281, -256, -1, -16777088, -16744448, -16744320, -8388608, -8388480, -8355840, -8355712, -4144960};
    private static int[] fixedColorTable = new int[]{-1, -52, -103, -154, -205, -256, -13057, -13108, -13159, -13210, -13261, -13312, -26113, -26164, -26215, -26266, -26317, -26368, -32640, -39169, -39220, -39271, -39322, -39373, -39424, -52225, -52276, -52327, -52378, -52429, -52480, -65281, -65332, -65383, -65434, -65485, -65536, -3342337, -3342388, -3342439, -3342490, -3342541, -3342592, -3355393, -3355444, -3355495, -3355546, -3355597, -3355648, -3368449, -3368500, -3368551, -3368602, -3368653, -3368704, -3381505, -3381556, -3381607, -3381658, -3381709, -3381760, -3394561, -3394612, -3394663, -3394714, -3394765, -3394816, -3407617, -3407668, -3407719, -3407770, -3407821, -3407872, -4144960, -6684673, -6684724, -6684775, -6684826, -6684877, -6684928, -6697729, -6697780, -6697831, -6697882, -6697933, -6697984, -6710785, -6710836, -6710887, -6710938, -6710989, -6711040, -6723841, -6723892, -6723943, -6723994, -6724045, -6724096, -6736897, -6736948, -6736999, -6737050, -6737101, -6737152, -6749953, -6750004, -6750055, -6750106, -6750157, -6750208, -6908266, -8355712, -8355840, -8388480, -8388608, -10027009, -10027060, -10027111, -10027162, -10027213, -10027264, -10040065, -10040116, -10040167, -10040218, -10040269, -10040320, -10053121, -10053172, -10053223, -10053274, -10053325, -10053376, -10066177, -10066228, -10066279, -10066330, -10066381, -10066432, -10079233, -10079284, -10079335, -10079386, -10079437, -10079488, -10092289, -10092340, -10092391, -10092442, -10092493, -10092544, -12566464, -13369345, -13369396, -13369447, -13369498, -13369549, -13369600, -13382401, -13382452, -13382503, -13382554, -13382605, -13382656, -13395457, -13395508, -13395559, -13395610, -13395661, -13395712, -13408513, -13408564, -13408615, -13408666, -13408717, -13408768, -13421569, -13421620, -13421671, -13421722, -13421773, -13421824, -13434625, -13434676, -13434727, -13434778, -13434829, -13434880, -16711681, -16711732, -16711783, -16711834, -16711885, -16711936, -16724737, -16724788, -16724839, -16724890, -16724941, -16724992, -16737793, -16737844, -16737895, -16737946, -16737997, -16738048, -16744320, -16744448, -16750849, -16750900, -16750951, -16751002, -16751053, -16751104, -16763905, -16763956, -16764007, -16764058, -16764109, -16764160, -16776961, -16777012, -16777063, -16777088, -16777114, -16777165, -16777216};
    /**
     * These three lists are built lazily from their sources and reused. drawImage clears only
     * paletteCache, because the engine palette can change between drawings.
     */
    private CI.IntList paletteCache = null;
    private CI.IntList defaultColorCache = null;
    private CI.IntList fixedPalette = null;
    /**
     * Holds the ARGB entries of the bitmap built last, or null after a full-colour bitmap.
     * bitsFor, bitDepth, pixelAt and the palette writers read it, so they are valid only after
     * buildBitmap or encodePNG.
     */
    private int[] paletteArray = null;
    /**
     * Holds the bitmap from the last buildBitmap. It is returned again until a new drawing
     * captures fresh pixels.
     */
    private E.Bitmap cachedBitmap = null;
    /**
     * Sets the lowest number of bits per component that quantize tries. Any value below 8 sends
     * colour reduction through quantizeBitmap.
     */
    private int minBits = 6;
    /**
     * Holds the ASCII85 accumulator. Up to four bytes are packed big-endian into pendingBits, and
     * pendingCount records how many are held, from 0 to 4.
     */
    private long pendingBits;
    private int pendingCount = 0;
    /**
     * Counts the characters on the current ASCII85 output line, so the output wraps after 80.
     */
    private int column = 0;
    private E.PngEncoder pngEncoder = null;
    private GifEncoder gifEncoder = null;
    /**
     * Holds the pixels captured by the last drawing: index bytes for an indexed image, or opaque
     * ARGB ints otherwise. buildBitmap consumes them once and then sets them to null.
     */
    private byte[] pendingIndices;
    private int[] pendingPixels;
    /**
     * encode sets this to false when no image stream is given, so capturePixels keeps no pixel
     * copy and only the map is produced.
     */
    private boolean imageOutput = true;
    private boolean destroyImage = false;
    /**
     * Caches the class handed to the SortedList in Pixels. It is loaded by name on first use.
     */
    static Class yClass;

    /**
     * Toolkit reports a HeadlessException without a display, and the exception is swallowed so
     * screenDpi keeps 96.
     */
    public ImageEncoder() {
        try {
            this.screenDpi = Toolkit.getDefaultToolkit().getScreenResolution();
        } catch (Exception exception) {
        }
    }

    /**
     * Returns the field's array itself, so a caller that changes it also changes the palette that
     * later writers use.
     */
    public int[] getPalette() {
        return this.paletteArray;
    }

    public boolean isCreateImageMap() {
        return this.imageMap != null;
    }

    public void setAntiAliasing(boolean enabled) {
        this.antiAlias = enabled;
    }

    public void setBackgroundColor(Color color) {
        this.backgroundColor = color;
    }

    /**
     * Passing true discards any hot spots recorded so far, because a new map is created each time.
     */
    public void setCreateImageMap(boolean create) {
        this.imageMap = create ? new ImageMap() : null;
    }

    /**
     * Accepts 1 to 256 colours. resetPalette first drops a fixed, explicit, grayscale or
     * all-colours choice, so this limit becomes the one that applies.
     */
    public void setOptimizedPalette(int colors) throws SXException {
        if (colors <= 0 || colors > 256) {
            this.throwBadArgument();
        }
        this.resetPalette();
        this.maxColors = colors;
    }

    /**
     * Each entry is ORed with the alpha mask, so 0x336699 is stored as fully opaque 0xFF336699.
     * The captured ARGB pixels then match these entries exactly.
     */
    public void setPalette(int[] colors) throws SXException {
        if (colors == null || colors.length == 0 || colors.length > 256) {
            this.throwBadArgument();
        }
        this.resetPalette();
        this.paletteList = new CI.IntList(null, true, false, false);
        for (int i = 0; i < colors.length; ++i) {
            this.paletteList.add(-16777216 | colors[i]);
        }
        this.paletteList.shrink();
    }

    /**
     * After the reset, no palette list or colour limit remains. Drawings are then kept in full
     * colour unless colour counting finds an active palette.
     */
    public void useAllColors() {
        this.resetPalette();
        this.allColors = true;
    }

    /**
     * Builds the DIB body in memory first, because the file header must contain the total size
     * before the body is written.
     */
    public void writeBMP(OutputStream outputStream) throws IOException, SXException {
        if (outputStream == null) {
            this.throwBadArgument();
        }
        E.Bitmap bitmap = this.buildBitmap();
        if (bitmap == null) {
            this.throwGeneralException();
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream(4096);
        this.writeDibBody(body, bitmap);
        body.close();
        // These are the two signature bytes of a BMP file header. The header is 14 bytes, and the
        // body holds the 40-byte info header, so the file size is 14 plus the body.
        ImageEncoder.writeByte(outputStream, 66);
        ImageEncoder.writeByte(outputStream, 77);
        ImageEncoder.writeInt(outputStream, 14 + body.size());
        ImageEncoder.writeShort(outputStream, 0);
        ImageEncoder.writeShort(outputStream, 0);
        // This is the offset to the pixel data: 14 plus 40 header bytes, plus 4 bytes for each
        // palette entry below 24 bits. For example, 16 colours give 54 + 64 = 118.
        ImageEncoder.writeInt(outputStream, 54 + (this.bitsFor(bitmap) >= 24 ? 0 : this.paletteArray.length << 2));
        outputStream.write(body.toByteArray(), 0, body.size());
    }

    /**
     * Writes the same info header, palette and rows as writeBMP, but without the 14-byte file
     * header in front.
     */
    public void writeDIB(OutputStream outputStream) throws IOException, SXException {
        if (outputStream == null) {
            this.throwBadArgument();
        }
        E.Bitmap bitmap = this.buildBitmap();
        if (bitmap == null) {
            this.throwGeneralException();
        }
        this.writeDibBody(outputStream, bitmap);
    }

    /**
     * Level 3 produces the same output as level 2. Any other level is rejected as a bad argument,
     * after the bitmap has already been built and cached.
     */
    public void writeEPSIMG(OutputStream outputStream, int level) throws IOException, SXException {
        if (outputStream == null) {
            this.throwBadArgument();
        }
        E.Bitmap bitmap = this.buildBitmap();
        if (bitmap == null) {
            this.throwGeneralException();
        }
        switch (level) {
            case 1: {
                this.writePsImage1(outputStream, bitmap);
                break;
            }
            case 2: {
                this.writePsImage2(outputStream, bitmap);
                break;
            }
            case 3: {
                this.writePsImage3(outputStream, bitmap);
                break;
            }
            default: {
                this.throwBadArgument();
            }
        }
    }

    /**
     * Format names are matched without regard to case. GIF and RLEGIF both go to writeRLEGIF, and
     * a name that matches none of the branches writes nothing and raises no error.
     */
    public void writeImage(OutputStream outputStream, String format) throws IOException, SXException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        if (outputStream == null || format == null) {
            this.throwBadArgument();
        }
        if (format.equalsIgnoreCase("GIF") || format.equalsIgnoreCase("image/gif")) {
            this.writeRLEGIF(outputStream);
        } else if (format.equalsIgnoreCase("PNG") || format.equalsIgnoreCase("image/png")) {
            this.writePNG(outputStream);
        } else if (format.equalsIgnoreCase("RLEGIF") || format.equalsIgnoreCase("image/rlegif")) {
            this.writeRLEGIF(outputStream);
        } else if (format.equalsIgnoreCase("RAW")) {
            this.writeRaw(outputStream);
        } else if (format.equalsIgnoreCase("DIB")) {
            this.writeDIB(outputStream);
        } else if (format.equalsIgnoreCase("BMP")) {
            this.writeBMP(outputStream);
        } else if (format.equalsIgnoreCase("EPSIMG1")) {
            this.writeEPSIMG(outputStream, 1);
        } else if (format.equalsIgnoreCase("EPSIMG2")) {
            this.writeEPSIMG(outputStream, 2);
        } else if (format.equalsIgnoreCase("EPSIMG3")) {
            this.writeEPSIMG(outputStream, 3);
        } else if (format.equalsIgnoreCase("PDFIMG")) {
            this.writePdfImage(outputStream);
        }
    }

    /**
     * The map is written from the hot spots recorded during the last drawing. If map creation was
     * off, only the empty map element is written.
     */
    public void writeImageMap(OutputStream outputStream) throws SXException {
        if (outputStream == null) {
            this.throwBadArgument();
        }
        this.writeMap(null, outputStream);
    }

    public void writePNG(OutputStream outputStream) throws IOException, SXException {
        if (outputStream == null) {
            this.throwBadArgument();
        }
        E.Bitmap bitmap = this.buildBitmap();
        if (bitmap == null) {
            this.throwGeneralException();
        }
        outputStream.write(this.pngEncoder().encode(bitmap));
    }

    /**
     * An indexed bitmap (colour type 1) is written as one index byte per pixel. A full-colour
     * bitmap is written as four little-endian bytes per ARGB pixel, for example 0xFF102030 becomes
     * 30 20 10 FF.
     */
    public void writeRaw(OutputStream outputStream) throws IOException, SXException {
        if (outputStream == null) {
            this.throwBadArgument();
        }
        E.Bitmap bitmap = this.buildBitmap();
        if (bitmap == null) {
            this.throwGeneralException();
        }
        if (bitmap.m_nColorType == 1) {
            outputStream.write(bitmap.m_bImage);
        } else {
            for (int i = 0; i < bitmap.m_iImage.length; ++i) {
                ImageEncoder.writeInt(outputStream, bitmap.m_iImage[i]);
            }
        }
    }

    private boolean isFullColor() {
        return this.allColors && this.activePalette == null;
    }

    /**
     * Rejects, with SX error code 67, any setting whose colours cannot fit a palette of 256
     * entries: full colour with no active palette, an active or explicit palette over 256, or an
     * optimized limit above 256.
     */
    public void writeRLEGIF(OutputStream outputStream) throws IOException, SXException {
        if (outputStream == null) {
            this.throwBadArgument();
        }
        if (this.isFullColor() || this.activePalette != null && this.activePalette.getSize() > 256 || this.paletteList != null && this.paletteList.getSize() > 256 || !this.useFixedPalette && !this.grayscale && this.maxColors > 256) {
            this.throwSXException((short) 67);
        }
        E.Bitmap bitmap = this.buildBitmap();
        if (bitmap == null) {
            this.throwGeneralException();
        }
        outputStream.write(this.gifEncoder().encode(bitmap));
    }

    /**
     * The fill colour for a fresh image and the colour the counted palette must contain. It is
     * fixedColor when set, otherwise backgroundColor, otherwise white.
     */
    private Color effectiveColor() {
        return this.fixedColor == null ? (this.backgroundColor == null ? Color.white : this.backgroundColor) : this.fixedColor;
    }

    /**
     * Needs a drawer, otherwise a general exception is raised. It runs the drawer up to three
     * times: once into a ColorCounter to learn the colours, once into the engine's device context,
     * and once more through plain Graphics if the device context declines.
     */
    void drawImage(ChartEngine engine, int width, int height, double resX, double resY) throws SXException {
        if (this.imageDrawer == null) {
            this.throwGeneralException();
        }
        // Without a target Graphics, a palette is chosen, an image is created, the picture is
        // drawn into it, and its pixels are captured for the writers.
        if (this.graphics == null) {
            this.activePalette = null;
            engine.initColors();
            this.paletteSource = engine.getPalette();
            this.paletteCache = null;
            // The palette is chosen in this order of precedence: the fixed table, the caller's
            // palette, a 256-level gray ramp, and otherwise the colours counted from a trial
            // drawing.
            if (this.useFixedPalette) {
                this.activePalette = this.fixedColors();
            } else if (this.paletteList != null) {
                this.activePalette = this.paletteList;
            } else if (this.grayscale) {
                this.activePalette = new CI.IntList(null, true, false, false);
                for (int gray = 0; gray < 256; gray++) {
                    this.activePalette.add((255 << 24) | (gray << 16) | (gray << 8) | gray);
                }
                this.activePalette.shrink();
            } else {
                // Count the colors the drawing uses to see whether they fit a palette
                ColorCounter colorCounter = new ColorCounter(engine.getGroup());
                colorCounter.setDoTextLayout(false);
                if (resX > 0.0 && resY > 0.0) {
                    colorCounter.setPixelRes(resX, resY);
                }
                colorCounter.setCountColors(engine.getView().getPalette());
                // A drawer returning false leaves no counted palette, so the image is drawn in
                // full colour and reduced afterwards.
                if (this.imageDrawer.encodeDraw(colorCounter)) {
                    this.activePalette = colorCounter.getColors();
                    if (this.activePalette != null) {
                        if (this.activePalette.getSize() > 256) {
                            this.activePalette = null;
                        } else {
                            // The fill colour must be in the palette, because every pixel that is
                            // not drawn keeps it. For example, 12 counted colours without white
                            // become 13 entries, while 256 entries without it leave no room, so
                            // the palette is dropped.
                            int rgb = this.effectiveColor().getRGB();
                            if (this.activePalette.find(rgb) < 0) {
                                if (this.activePalette.getSize() >= 256) {
                                    this.activePalette = null;
                                } else {
                                    this.activePalette.add(rgb);
                                }
                            }
                            if (this.activePalette != null) this.activePalette.shrink();
                        }
                    }
                }
                // With sorting off or antialiasing on, the counted colours only become protected
                // colours. The image is then drawn in full colour, so pixels outside the counted
                // set still come out exact before reduction.
                if (this.activePalette != null && (!this.sortPalette || this.antiAlias)) {
                    this.sortedPalette = this.activePalette;
                    this.sortedPalette.setSorted(true);
                    this.activePalette = null;
                }
            }
            CI.IntList saved = this.activePalette;
            this.buildImage(width, height);
            this.activePalette = saved;
            // Without an image, nothing is drawn and the previously captured pixels stay pending.
            if (this.image != null) {
                Graphics imageGraphics = this.image.getGraphics();
                imageGraphics.setColor(this.effectiveColor());
                imageGraphics.fillRect(0, 0, width, height);
                O.DeviceContext dc = engine.getDC(imageGraphics);
                dc.setScaleBrushes(true);
                // An explicit resolution is passed to the device context and rounded for the EPS
                // header. Otherwise the context's own pixel density is recorded.
                if (resX > 0.0 && resY > 0.0) {
                    dc.setPixelRes(resX, resY);
                    this.dpiX = O.DeviceContext.round(resX);
                    this.dpiY = O.DeviceContext.round(resY);
                } else {
                    this.dpiX = dc.getActualPixelsX();
                    this.dpiY = dc.getActualPixelsY();
                }
                dc.setAntialiasing(this.antiAlias ? (short) 1 : 0);
                // The map is attached before drawing so that the drawer can mark hot spots.
                // engine.release detaches it again after the draw.
                this.setImageMap(dc, this.offsetX, this.offsetY);
                boolean drawn = this.imageDrawer.encodeDraw(dc);
                engine.release(dc);
                // Pixels are captured before the Graphics is disposed. If the drawer declined,
                // capturing waits for the fallback drawing below.
                if (drawn) this.capturePixels();
                imageGraphics.dispose();
                // If the engine's device context declines to draw, the drawer renders again
                // through plain AWT Graphics and the pixels are captured then.
                if (!drawn) {
                    Graphics fallbackGraphics = this.image.getGraphics();
                    if (fallbackGraphics instanceof Graphics2D) {
                        ((Graphics2D) fallbackGraphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, this.antiAlias ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
                    }
                    this.imageDrawer.encodeDraw(fallbackGraphics);
                    this.capturePixels();
                    fallbackGraphics.dispose();
                }
            }
        } else {
            // When drawing into the caller's Graphics, there is no palette choice, image, fill or
            // pixel capture. Only the resolution and antialiasing are applied.
            O.DeviceContext dc = engine.getDC(this.graphics);
            if (resX > 0.0 && resY > 0.0) {
                dc.setPixelRes(resX, resY);
                this.dpiX = O.DeviceContext.round(resX);
                this.dpiY = O.DeviceContext.round(resY);
            } else {
                this.dpiX = dc.getActualPixelsX();
                this.dpiY = dc.getActualPixelsY();
            }
            dc.setAntialiasing(this.antiAlias ? (short) 1 : 0);
            boolean drawn = this.imageDrawer.encodeDraw(dc);
            engine.release(dc);
            if (!drawn) {
                if (this.graphics instanceof Graphics2D) {
                    ((Graphics2D) this.graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, this.antiAlias ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
                }
                this.imageDrawer.encodeDraw(this.graphics);
            }
        }
    }

    // Draws once, then writes the image and/or the image map to whichever streams are given.
    public void encode(ChartEngine engine, int width, int height, double dpiX, double dpiY,
                       String imageFormat, OutputStream imageOut, OutputStream mapOut)
            throws IOException, SXException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        // With neither stream given, nothing is drawn. Otherwise the map switch and imageOutput
        // are set before drawing, because the drawing records hot spots and capturePixels keeps
        // pixels only when each is wanted.
        if (imageOut == null && mapOut == null) {
            return;
        }
        setCreateImageMap(mapOut != null);
        imageOutput = (imageOut != null);
        drawImage(engine, width, height, dpiX, dpiY);
        if (imageOut != null) {
            writeImage(imageOut, imageFormat);
        }
        if (mapOut != null) {
            writeImageMap(mapOut);
        }
    }

    private void writeMap(InputStream inputStream, OutputStream outputStream) throws SXException {
        // One rectangle area for each hot spot the drawing marked, already offset by the map's origin
        try {
            ImageEncoder.writeString(outputStream, "<map name=\"imagemap\">\n");
            for (int i = 0; this.imageMap != null && i < this.imageMap.getSize(); ++i) {
                java.awt.Rectangle area = (java.awt.Rectangle) this.imageMap.getObject(i);
                // The coordinates are left, top, right and bottom. For example, a rectangle at
                // 10,20 with width 30 and height 40 gives the coordinates 10,20,40,60.
                ImageEncoder.writeString(outputStream, "<area shape=\"rect\" coords=\"" + area.x + "," + area.y + "," + (area.x + area.width) + "," + (area.y + area.height) + "\" href=\"" + this.imageMap.getLink(i) + "\">\n");
            }
            ImageEncoder.writeString(outputStream, "</map>\n");
        } catch (IOException exception) {
            this.throwGeneralException();
        }
    }

    /**
     * init resets the map with the given origin, so each drawing records a fresh set of hot spots.
     */
    protected void setImageMap(O.DeviceContext dc, int x, int y) {
        if (this.isCreateImageMap()) {
            this.imageMap.init(x, y);
            dc.setImageMap(this.imageMap);
        } else {
            dc.setImageMap(null);
        }
    }

    private static int bitCount() {
        return 8;
    }

    /**
     * The requested size is saved as the logical bitmap size. A null palette produces a
     * full-colour image, and a palette produces an 8-bit indexed image with exactly those entries.
     */
    private void buildImage(int width, int height) {
        this.imageWidth = width;
        this.imageHeight = height;
        int[] colors = this.activePalette != null ? this.activePalette.getArray() : null;
        int bits = ImageEncoder.bitCount();
        if (bits < 8) {
            width = ImageEncoder.packedWidth(bits, width) * (8 / bits);
        }
        this.image = ChartEngine.getJDKAdapter().createImage(bits, colors, width, height);
    }

    /**
     * Built once per drawing from the engine palette, with every entry made opaque so it can match
     * captured pixels. Without a palette source, it returns null.
     */
    private CI.IntList paletteColors() {
        if (this.paletteCache == null && this.paletteSource != null) {
            this.paletteCache = new CI.IntList(null, true, false, false);
            for (int i = 0; i < O.ColorPalette.getNumColors(); ++i) {
                this.paletteCache.add(-16777216 | this.paletteSource.getRGB(i));
            }
            this.paletteCache.shrink();
        }
        return this.paletteCache;
    }

    /**
     * Built on first use from the 16-entry standard table. inDefaultColors consults it only while
     * useDefaultColors is set.
     */
    private CI.IntList defaultColors() {
        if (this.defaultColorCache == null) {
            this.defaultColorCache = new CI.IntList(standardColors, true, false, false);
            this.defaultColorCache.shrink();
        }
        return this.defaultColorCache;
    }

    private CI.IntList fixedColors() {
        if (this.fixedPalette == null) {
            this.fixedPalette = new CI.IntList(fixedColorTable, true, false, false);
            this.fixedPalette.shrink();
        }
        return this.fixedPalette;
    }

    /**
     * The unsigned shift keeps the alpha byte positive. For 0xFF000000 it gives 255 instead of -1.
     */
    private static int alpha(int color) {
        return color >>> 24 & 255;
    }

    private static int red(int color) {
        return color >> 16 & 255;
    }

    private static int green(int color) {
        return color >> 8 & 255;
    }

    private static int blue(int color) {
        return color & 255;
    }

    /**
     * This is a Manhattan distance over red, green and blue that ignores alpha. For example,
     * (10,20,30) against black is 60.
     */
    private static int colorDistance(int color1, int color2) {
        return Math.abs(ImageEncoder.red(color1) - ImageEncoder.red(color2)) + Math.abs(ImageEncoder.green(color1) - ImageEncoder.green(color2)) + Math.abs(ImageEncoder.blue(color1) - ImageEncoder.blue(color2));
    }

    /**
     * An exact match is returned first. Otherwise the palette is scanned for the smallest
     * distance, and on a tie the earlier index wins. The palette needs at least one entry.
     */
    private static int nearestIndex(CI.IntList palette, int color) {
        int index = palette.find(color);
        if (index >= 0) {
            return index;
        }
        int best = ImageEncoder.colorDistance(color, palette.get(0));
        int bestIndex = 0;
        for (int i = 1; i < palette.getSize(); ++i) {
            int distance = ImageEncoder.colorDistance(color, palette.get(i));
            if (distance >= best) continue;
            best = distance;
            bestIndex = i;
        }
        return bestIndex;
    }

    /**
     * Divides with rounding half up, done in integer tenths. For example, 7 / 2 gives (70 / 2 + 5)
     * / 10 = 4, and 7 / 3 gives (23 + 5) / 10 = 2.
     */
    private static int roundDiv(int sum, int count) {
        return (sum * 10 / count + 5) / 10;
    }

    /**
     * Finds the closest other colour among the first count entries. Among equally distant colours,
     * the one with the lower frequency wins, so merges fall on rarely used colours first.
     */
    private static int nearestNeighbor(CI.IntList palette, int count, int index) {
        int best = Integer.MAX_VALUE;
        int bestIndex = 0;
        int bestFrequency = 0;
        int color = palette.get(index);
        for (int i = 0; i < count; ++i) {
            if (index == i) continue;
            int distance = ImageEncoder.colorDistance(color, palette.get(i));
            if (distance >= best && (distance != best || bestFrequency <= palette.getFrequency(i))) continue;
            best = distance;
            bestIndex = i;
            bestFrequency = palette.getFrequency(i);
        }
        return bestIndex;
    }

    // Repeatedly merges the closest pair of free colors, weighted by frequency, until the target count is reached or no free color is left
    private void reduceColors(CI.IntList palette, int target) {
        // Only acts when there are more colours than the target. Protected colours are taken out
        // and re-appended unchanged afterwards, and each one lowers the target by one. For
        // example, a target of 16 with 3 protected colours leaves 13 free slots.
        if (target < palette.getSize()) {
            CI.IntList reserved = new CI.IntList(null, false, true, false);
            // Walks backwards so that removePos does not shift entries not yet visited.
            int i = palette.getSize() - 1;
            while (i >= 0) {
                if (!this.isFreeColor(palette.get(i))) {
                    reserved.add(palette.get(i));
                    palette.removePos(i);
                    --target;
                }
                --i;
            }
            int size = palette.getSize();
            // Merged colours are written in place and break the list's order, so the list is
            // marked unsorted during merging.
            palette.setSorted(false);
            int[] distances = new int[size];
            int[] neighbors = new int[size];
            boolean forward = true;
            // Each round recomputes every colour's nearest neighbour and merges the closest pair.
            // One merge per round removes one colour, so the loop ends at the target or when the
            // list is empty.
            while (size > target && size > 0) {
                int pick;
                for (pick = 0; pick < size; ++pick) {
                    neighbors[pick] = ImageEncoder.nearestNeighbor(palette, size, pick);
                    distances[pick] = ImageEncoder.colorDistance(palette.get(pick), palette.get(neighbors[pick]));
                }
                // The scan direction alternates between rounds, so ties between equal distances
                // and frequencies are resolved from the front in one round and from the back in
                // the next.
                if (forward) {
                    pick = 0;
                    int bestDistance = distances[0];
                    int bestFrequency = palette.getFrequency(0);
                    for (i = 1; i < size; ++i) {
                        if (bestDistance <= distances[i] && (bestDistance != distances[i] || bestFrequency <= palette.getFrequency(i))) continue;
                        pick = i;
                        bestDistance = distances[i];
                        bestFrequency = palette.getFrequency(i);
                    }
                } else {
                    pick = size - 1;
                    int bestDistance = distances[size - 1];
                    int bestFrequency = palette.getFrequency(size - 1);
                    for (i = size - 2; i >= 0; --i) {
                        if (bestDistance <= distances[i] && (bestDistance != distances[i] || bestFrequency <= palette.getFrequency(i))) continue;
                        pick = i;
                        bestDistance = distances[i];
                        bestFrequency = palette.getFrequency(i);
                    }
                }
                forward = !forward;
                // The merged colour replaces the lower index and the higher one is removed, which
                // keeps every entry before the lower index in place.
                int low = Math.min(pick, neighbors[pick]);
                int high = Math.max(pick, neighbors[pick]);
                int color1 = palette.get(low);
                int color2 = palette.get(high);
                int frequency1 = palette.getFrequency(low);
                int frequency2 = palette.getFrequency(high);
                int total = frequency1 + frequency2;
                // Each channel is a frequency-weighted average. For example, red 200 used 3 times
                // merged with red 100 used once gives roundDiv(700, 4) = 175, and the merged entry
                // takes the summed frequency of 4.
                palette.put(low, ImageEncoder.roundDiv(ImageEncoder.alpha(color1) * frequency1 + ImageEncoder.alpha(color2) * frequency2, total) << 24 | ImageEncoder.roundDiv(ImageEncoder.red(color1) * frequency1 + ImageEncoder.red(color2) * frequency2, total) << 16 | ImageEncoder.roundDiv(ImageEncoder.green(color1) * frequency1 + ImageEncoder.green(color2) * frequency2, total) << 8 | ImageEncoder.roundDiv(ImageEncoder.blue(color1) * frequency1 + ImageEncoder.blue(color2) * frequency2, total));
                palette.setFrequency(low, total);
                palette.removePos(high);
                --size;
            }
            palette.setSorted(true);
            for (i = 0; i < reserved.getSize(); ++i) {
                palette.add(reserved.get(i));
            }
            palette.shrink();
        }
    }

    /**
     * Stores the palette in paletteArray as a side effect, which later writers depend on. Each
     * index byte must be a position in this palette.
     */
    private E.Bitmap makeBitmap(CI.IntList palette, byte[] indices) {
        this.paletteArray = palette.getArray();
        byte[] reds = new byte[this.paletteArray.length];
        byte[] greens = new byte[this.paletteArray.length];
        byte[] blues = new byte[this.paletteArray.length];
        int transparent = -1;
        for (int i = 0; i < this.paletteArray.length; ++i) {
            int color = this.paletteArray[i];
            reds[i] = (byte) ImageEncoder.red(color);
            greens[i] = (byte) ImageEncoder.green(color);
            blues[i] = (byte) ImageEncoder.blue(color);
            // The first entry whose RGB equals the background colour, with alpha ignored, becomes
            // the transparent index. Without a background colour, no entry is marked.
            if (this.backgroundColor == null || transparent != -1 || this.backgroundColor.getRed() != ImageEncoder.red(color) || this.backgroundColor.getGreen() != ImageEncoder.green(color) || this.backgroundColor.getBlue() != ImageEncoder.blue(color)) continue;
            transparent = i;
        }
        // The bit depth follows the palette size: 1 or 2 entries give 1 bit, 3 to 4 give 2 bits, 5
        // to 16 give 4 bits, and more give 8 bits. For example, 13 colours give 4 bits.
        int bits = 1;
        if (this.paletteArray.length > 16) {
            bits = 8;
        } else if (this.paletteArray.length > 4) {
            bits = 4;
        } else if (this.paletteArray.length > 2) {
            bits = 2;
        }
        return transparent != -1 ? new E.Bitmap(this.imageWidth, this.imageHeight, bits, reds, greens, blues, transparent, indices) : new E.Bitmap(this.imageWidth, this.imageHeight, bits, reds, greens, blues, null, indices);
    }

    /**
     * Maps each pixel to its exact or nearest palette position. The position is stored in a byte,
     * so the palette must not exceed 256 entries.
     */
    private E.Bitmap toIndexedBitmap(CI.IntList palette, int[] pixels) {
        byte[] indices = new byte[pixels.length];
        for (int i = 0; i < pixels.length; ++i) {
            indices[i] = (byte) ImageEncoder.nearestIndex(palette, pixels[i]);
        }
        return this.makeBitmap(palette, indices);
    }

    /**
     * Clears paletteArray so that bitsFor and bitDepth choose 24 bits. The background colour, when
     * set, is handed to the bitmap.
     */
    private E.Bitmap toRgbBitmap(int[] pixels) {
        this.paletteArray = null;
        return this.backgroundColor != null ? new E.Bitmap(this.imageWidth, this.imageHeight, this.backgroundColor.getRGB(), pixels) : new E.Bitmap(this.imageWidth, this.imageHeight, false, pixels);
    }

    /**
     * Turns the pending pixels into a bitmap in one of four ways: mapping onto the active palette,
     * keeping full colour, an exact palette when the colours fit maxColors, or colour reduction
     * when they do not.
     */
    private E.Bitmap buildBitmap() {
        // A second writer after the same drawing gets the same bitmap, and so the same
        // paletteArray.
        if (this.pendingIndices == null && this.pendingPixels == null && this.cachedBitmap != null) {
            return this.cachedBitmap;
        }
        if (this.destroyImage) {
            this.image = null;
        }
        this.cachedBitmap = null;
        byte[] indices = this.pendingIndices;
        int[] pixels = this.pendingPixels;
        // Returns null when no pixels were captured, for example after drawing into a caller's
        // Graphics. The public writers turn that into a general exception.
        if (indices == null && pixels == null) {
            return this.cachedBitmap;
        }
        this.pendingIndices = null;
        this.pendingPixels = null;
        // Index bytes from an indexed image already hold positions in the active palette. Only a
        // full-colour capture has to be mapped to the nearest entries.
        if (this.activePalette != null) {
            this.cachedBitmap = indices != null ? this.makeBitmap(this.activePalette, indices) : this.toIndexedBitmap(this.activePalette, pixels);
            return this.cachedBitmap;
        }
        if (this.allColors) {
            this.cachedBitmap = this.toRgbBitmap(pixels);
            return this.cachedBitmap;
        }
        // Counts exact colours, assigning each new colour the next index in order of first
        // appearance, while recording each pixel's index in mapped.
        ImageEncoder.Pixels colorCounter = new ImageEncoder.Pixels();
        byte[] mapped = new byte[pixels.length];
        int i = 0;
        // Stops after the first colour beyond the limit. If the colours fit, every pixel has been
        // mapped; if not, i marks where counting ended.
        while (i < pixels.length && colorCounter.size() <= this.maxColors) {
            mapped[i] = (byte) colorCounter.addColor(pixels[i]);
            ++i;
        }
        if (colorCounter.size() <= this.maxColors) {
            this.cachedBitmap = this.makeBitmap(colorCounter.colorList(), mapped);
            return this.cachedBitmap;
        }
        // minBits is 6 by default, so the usual overflow path is bit truncation followed, if
        // needed, by merging.
        if (this.minBits < 8) {
            this.cachedBitmap = this.quantizeBitmap(pixels);
        } else {
            CI.IntList colors = colorCounter.colorList();
            colors.setSorted(true);
            while (i < pixels.length) {
                colors.add(pixels[i++]);
            }
            this.reduceColors(colors, this.maxColors);
            this.cachedBitmap = this.toIndexedBitmap(colors, pixels);
        }
        return this.cachedBitmap;
    }

    /**
     * Clears every palette mode and the colour limit, so each palette setter starts from no choice
     * at all.
     */
    private void resetPalette() {
        this.allColors = false;
        this.useFixedPalette = false;
        this.maxColors = -1;
        this.paletteList = null;
        this.grayscale = false;
    }

    /**
     * These helpers write little-endian, as BMP headers and raw output need. For example, writeInt
     * of 0x12345678 writes 78 56 34 12.
     */
    private static void writeByte(OutputStream outputStream, int value) throws IOException {
        outputStream.write((byte) value);
    }

    private static void writeShort(OutputStream outputStream, int value) throws IOException {
        outputStream.write((byte) value);
        outputStream.write((byte) (value >> 8));
    }

    private static void writeInt(OutputStream outputStream, int value) throws IOException {
        outputStream.write((byte) value);
        outputStream.write((byte) (value >> 8));
        outputStream.write((byte) (value >> 16));
        outputStream.write((byte) (value >>> 24));
    }

    private boolean inDefaultColors(int color) {
        return this.useDefaultColors && this.defaultColors().find(color) >= 0;
    }

    private boolean inPaletteColors(int color) {
        CI.IntList colors = this.paletteColors();
        return colors != null && colors.find(color) >= 0;
    }

    private boolean isBackgroundColor(int color) {
        return this.backgroundColor != null && this.backgroundColor.getRGB() == color;
    }

    private boolean inSortedColors(int color) {
        return this.sortedPalette != null && this.sortedPalette.find(color) >= 0;
    }

    /**
     * A free colour may be truncated or merged. The background, the standard colours, the engine
     * palette and the protected counted colours are all kept exact.
     */
    private boolean isFreeColor(int color) {
        return !this.isBackgroundColor(color) && !this.inDefaultColors(color) && !this.inPaletteColors(color) && !this.inSortedColors(color);
    }

    // Drops the low bits of every free color, keeping the given number of bits per component
    private CI.IntList quantize(int[] pixels, int bits) {
        CI.IntList colors = new CI.IntList(null, true, false, true);
        // Keeps the top bits of each channel and all of alpha. For 7 bits the level is 254, and
        // for 6 bits it is 252, so 0xFF123457 becomes 0xFF103454.
        int level = 255 >> 8 - bits << 8 - bits;
        int mask = -16777216 | level << 16 | level << 8 | level;
        for (int i = 0; i < pixels.length; ++i) {
            int color = pixels[i];
            // Pixels are truncated in place, so a later pass with fewer bits works on values that
            // are already coarser and still gives the same result. Protected colours are added to
            // the list unchanged.
            if (this.isFreeColor(color)) {
                pixels[i] = color &= mask;
            }
            colors.add(color);
        }
        return colors;
    }

    /**
     * Tries 7 bits per channel down to minBits and takes the first pass that fits maxColors. If
     * none fits, the coarsest list is merged down to the limit.
     */
    private E.Bitmap quantizeBitmap(int[] pixels) {
        CI.IntList colors = null;
        for (int bits = 7; bits >= this.minBits; --bits) {
            colors = this.quantize(pixels, bits);
            if (colors.getSize() > this.maxColors) continue;
            return this.toIndexedBitmap(colors, pixels);
        }
        this.reduceColors(colors, this.maxColors);
        return this.toIndexedBitmap(colors, pixels);
    }

    public void setImageDrawer(ImageDrawer drawer) {
        this.imageDrawer = drawer;
    }

    /**
     * A full-colour bitmap, a missing palette or the all-colours mode gives 24 bits. With packing,
     * up to 2 colours give 1 bit and up to 16 give 4 bits, so a 3-colour palette takes 4 bits
     * here. Everything else is 8 bits.
     */
    private int bitsFor(E.Bitmap bitmap) {
        if (bitmap.m_iImage != null && bitmap.m_bImage == null || this.paletteArray == null || this.allColors) {
            return 24;
        }
        if (this.packBits) {
            if (this.paletteArray.length <= 2) {
                return 1;
            }
            if (this.paletteArray.length <= 16) {
                return 4;
            }
        }
        return 8;
    }

    /**
     * Returns the bytes one row needs, rounded up. For example, 7 pixels at 4 bits take 4 bytes,
     * and at 8 bits or more the width is returned unchanged.
     */
    private static int packedWidth(int bits, int width) {
        if (bits >= 8) {
            return width;
        }
        int perByte = 8 / bits;
        int bytes = width / perByte;
        if (width % perByte != 0) {
            ++bytes;
        }
        return bytes;
    }

    /**
     * BMP rows are padded to a multiple of 4 bytes. For example, 9 pixels at 4 bits take 5 bytes
     * and need 3 padding bytes.
     */
    private int rowPadding(int bits, int width) {
        int padding = ImageEncoder.packedWidth(bits, width) % 4;
        if (padding != 0) {
            padding = 4 - padding;
        }
        return padding;
    }

    /**
     * Used only at 8 bits, where each row is exactly width index bytes. Rows are written from the
     * bottom up.
     */
    private void writeRows(OutputStream outputStream, E.Bitmap bitmap, int bits) throws IOException {
        int rowBytes = ImageEncoder.packedWidth(bits, bitmap.m_nWidth);
        int padding = this.rowPadding(bits, bitmap.m_nWidth);
        for (int y = bitmap.m_nHeight - 1; y >= 0; --y) {
            outputStream.write(bitmap.m_bImage, y * rowBytes, rowBytes);
            if (padding <= 0) continue;
            for (int i = 0; i < padding; ++i) {
                ImageEncoder.writeByte(outputStream, 0);
            }
        }
    }

    /**
     * Packs indices from the high bits down. At 4 bits, pixel 0 goes in the upper nibble, and a
     * row of odd width ends with a half-filled byte before the padding.
     */
    private void writeBitRows(OutputStream outputStream, E.Bitmap bitmap, int bits) throws IOException {
        int padding = this.rowPadding(bits, bitmap.m_nWidth);
        int startShift = 8 - bits;
        for (int y = bitmap.m_nHeight - 1; y >= 0; --y) {
            int pos = y * bitmap.m_nWidth;
            int shift = startShift;
            int value = 0;
            for (int x = 0; x < bitmap.m_nWidth; ++x) {
                value |= (bitmap.m_bImage[pos++] & 255) << shift;
                if (shift == 0) {
                    ImageEncoder.writeByte(outputStream, value);
                    shift = startShift;
                    value = 0;
                    continue;
                }
                shift -= bits;
            }
            if (shift != startShift) {
                ImageEncoder.writeByte(outputStream, value);
            }
            if (padding <= 0) continue;
            for (int i = 0; i < padding; ++i) {
                ImageEncoder.writeByte(outputStream, 0);
            }
        }
    }

    /**
     * Writes 3 bytes per pixel in blue, green, red order. For example, a width of 5 gives 15
     * bytes, plus 1 padding byte.
     */
    private void writeRgbRows(OutputStream outputStream, E.Bitmap bitmap) throws IOException {
        int padding = bitmap.m_nWidth * 3 % 4;
        if (padding != 0) {
            padding = 4 - padding;
        }
        for (int y = bitmap.m_nHeight - 1; y >= 0; --y) {
            int pos = y * bitmap.m_nWidth;
            for (int x = 0; x < bitmap.m_nWidth; ++x) {
                int color = this.pixelAt(bitmap, pos++);
                ImageEncoder.writeByte(outputStream, ImageEncoder.blue(color));
                ImageEncoder.writeByte(outputStream, ImageEncoder.green(color));
                ImageEncoder.writeByte(outputStream, ImageEncoder.red(color));
            }
            if (padding <= 0) continue;
            for (int i = 0; i < padding; ++i) {
                ImageEncoder.writeByte(outputStream, 0);
            }
        }
    }

    /**
     * With RLE on, any palette depth is written as 8-bit run-length data instead of the
     * uncompressed rows below.
     */
    private void writeDibBody(OutputStream outputStream, E.Bitmap bitmap) throws IOException {
        int bits = this.bitsFor(bitmap);
        if (bits <= 8 && this.rle) {
            this.writeRleBmp(outputStream, bitmap);
            return;
        }
        // The positive height matches the bottom-up row order of the writers. The compression and
        // image size fields stay 0 for uncompressed data.
        ImageEncoder.writeInt(outputStream, 40);
        ImageEncoder.writeInt(outputStream, bitmap.m_nWidth);
        ImageEncoder.writeInt(outputStream, bitmap.m_nHeight);
        ImageEncoder.writeShort(outputStream, 1);
        ImageEncoder.writeShort(outputStream, bits);
        ImageEncoder.writeInt(outputStream, 0);
        ImageEncoder.writeInt(outputStream, 0);
        ImageEncoder.writeInt(outputStream, 2835);
        ImageEncoder.writeInt(outputStream, 2835);
        // The used and important colour counts both equal the palette length. Each entry takes 4
        // bytes, ending with a zero byte.
        if (bits <= 8) {
            ImageEncoder.writeInt(outputStream, this.paletteArray.length);
            ImageEncoder.writeInt(outputStream, this.paletteArray.length);
            for (int i = 0; i < this.paletteArray.length; ++i) {
                ImageEncoder.writeByte(outputStream, ImageEncoder.blue(this.paletteArray[i]));
                ImageEncoder.writeByte(outputStream, ImageEncoder.green(this.paletteArray[i]));
                ImageEncoder.writeByte(outputStream, ImageEncoder.red(this.paletteArray[i]));
                ImageEncoder.writeByte(outputStream, 0);
            }
            if (ImageEncoder.bitCount() == bits) {
                this.writeRows(outputStream, bitmap, bits);
            } else {
                this.writeBitRows(outputStream, bitmap, bits);
            }
        } else {
            ImageEncoder.writeInt(outputStream, 0);
            ImageEncoder.writeInt(outputStream, 0);
            this.writeRgbRows(outputStream, bitmap);
        }
    }

    /**
     * The run-length rows are built first, because their byte count goes into the header. The
     * depth is written as 8 because run-length data holds one index byte per pixel.
     */
    private void writeRleBmp(OutputStream outputStream, E.Bitmap bitmap) throws IOException {
        ByteArrayOutputStream data = this.rleRows(bitmap);
        ImageEncoder.writeInt(outputStream, 40);
        ImageEncoder.writeInt(outputStream, bitmap.m_nWidth);
        ImageEncoder.writeInt(outputStream, bitmap.m_nHeight);
        ImageEncoder.writeShort(outputStream, 1);
        ImageEncoder.writeShort(outputStream, 8);
        ImageEncoder.writeInt(outputStream, 1);
        ImageEncoder.writeInt(outputStream, data.size());
        ImageEncoder.writeInt(outputStream, 2835);
        ImageEncoder.writeInt(outputStream, 2835);
        ImageEncoder.writeInt(outputStream, this.paletteArray.length);
        ImageEncoder.writeInt(outputStream, this.paletteArray.length);
        for (int i = 0; i < this.paletteArray.length; ++i) {
            ImageEncoder.writeByte(outputStream, ImageEncoder.blue(this.paletteArray[i]));
            ImageEncoder.writeByte(outputStream, ImageEncoder.green(this.paletteArray[i]));
            ImageEncoder.writeByte(outputStream, ImageEncoder.red(this.paletteArray[i]));
            ImageEncoder.writeByte(outputStream, 0);
        }
        outputStream.write(data.toByteArray(), 0, data.size());
    }

    /**
     * Counts how many bytes from start up to and including end equal the first one, with a minimum
     * of 1. For example, 5 5 5 7 from start gives 3.
     */
    private static int runLength(byte[] data, int start, int end) {
        int count = 1;
        byte value = data[start++];
        while (start <= end && value == data[start++]) {
            ++count;
        }
        return count;
    }

    /**
     * Counts the bytes before the first pair of equal neighbours. For example, a b c c gives 2,
     * leaving the c c run for the next packet, while a b c with no repeat gives 3.
     */
    private static int distinctLength(byte[] data, int start, int end) {
        int count = 0;
        byte current = data[start];
        while (start < end) {
            byte previous = current;
            current = data[++start];
            if (previous == current) {
                return count;
            }
            ++count;
        }
        return count + 1;
    }

    // BMP RLE8: repeated bytes as (count, value), longer unique sequences as absolute runs padded to an even length
    private void writeRleRow(ByteArrayOutputStream out, byte[] data, int start, int length) throws IOException {
        // Rows are written bottom-up, so the row starting at offset 0 comes last. It gets no
        // end-of-line marker because the end marker from rleRows follows it.
        boolean endOfLine = start != 0;
        int end = start + length - 1;
        do {
            int literal;
            int run;
            if ((run = ImageEncoder.runLength(data, start, end)) > 1) {
                byte value = data[start];
                // A count byte holds at most 255. For example, a run of 600 becomes 255, 255 and
                // 90, each followed by the value.
                while (run > 255) {
                    ImageEncoder.writeByte(out, 255);
                    ImageEncoder.writeByte(out, value);
                    start += 255;
                    run -= 255;
                }
                if (run > 0) {
                    ImageEncoder.writeByte(out, run);
                    ImageEncoder.writeByte(out, value);
                    start += run;
                }
                continue;
            }
            literal = ImageEncoder.distinctLength(data, start, end);
            // The absolute form here is used only for 3 or more bytes, so 1 or 2 distinct bytes
            // are written as runs of length 1.
            if (literal <= 2) {
                for (int i = 0; i < literal; ++i) {
                    ImageEncoder.writeByte(out, 1);
                    ImageEncoder.writeByte(out, data[start++]);
                }
                continue;
            }
            // A long literal is cut into 255-byte pieces. 255 is odd, so each piece gets one
            // padding byte.
            if (literal > 255) {
                ImageEncoder.writeByte(out, 0);
                ImageEncoder.writeByte(out, 255);
                out.write(data, start, 255);
                ImageEncoder.writeByte(out, 0);
                start += 255;
                continue;
            }
            if (literal <= 0) continue;
            ImageEncoder.writeByte(out, 0);
            ImageEncoder.writeByte(out, literal);
            out.write(data, start, literal);
            // Absolute data is padded to an even length. For example, 5 bytes are followed by one
            // zero byte.
            if (literal % 2 != 0) {
                ImageEncoder.writeByte(out, 0);
            }
            start += literal;
        } while (start <= end);
        if (endOfLine) {
            ImageEncoder.writeByte(out, 0);
            ImageEncoder.writeByte(out, 0);
        }
    }

    /**
     * Rows go from the bottom to the top, and the last two bytes mark the end of the bitmap.
     */
    private ByteArrayOutputStream rleRows(E.Bitmap bitmap) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
        for (int y = bitmap.m_nHeight - 1; y >= 0; --y) {
            this.writeRleRow(out, bitmap.m_bImage, y * bitmap.m_nWidth, bitmap.m_nWidth);
        }
        ImageEncoder.writeByte(out, 0);
        ImageEncoder.writeByte(out, 1);
        return out;
    }

    /**
     * The value must lie in 0 to 255. The high nibble is written first, then the low one.
     */
    private void writeHexByte(OutputStream outputStream, int value) throws IOException {
        outputStream.write(hexDigits[value >> 4]);
        outputStream.write(hexDigits[value % 16]);
    }

    /**
     * Unlike bitsFor, this also allows 2 bits for 3 to 4 colours, because the PostScript writers
     * can handle that depth. Without a palette it returns 24.
     */
    private int bitDepth() {
        if (this.paletteArray != null) {
            if (this.packBits) {
                if (this.paletteArray.length <= 2) {
                    return 1;
                }
                if (this.paletteArray.length <= 4) {
                    return 2;
                }
                if (this.paletteArray.length <= 16) {
                    return 4;
                }
            }
            if (this.paletteArray.length <= 256) {
                return 8;
            }
        }
        return 24;
    }

    // Maps the brightness of the RGB value, 0.299 R + 0.587 G + 0.114 B, onto a gray level of the given bit depth
    private static int quantizeComponent(int color, int bits) {
        // For example, pure red at 8 bits gives 0.299 × 255 + 0.5, which becomes 76. White at 4
        // bits gives 15.
        return (int) ((double) ((1 << bits) - 1) * (0.299 * ImageEncoder.red(color) + 0.587 * ImageEncoder.green(color) + 0.114 * ImageEncoder.blue(color)) / 255.0 + 0.5);
    }

    /**
     * Replaces the last comma in the text, if any, with a dot, so the number can be read as a
     * PostScript number.
     */
    private static String formatDouble(double value) {
        String string = Double.toString(value);
        int comma = string.lastIndexOf(44);
        if (comma >= 0) {
            string = string.substring(0, comma) + "." + string.substring(comma + 1);
        }
        return string;
    }

    /**
     * Sizes the image in points at 72 per inch of the recorded resolution. For example, 400 pixels
     * at 96 dpi give 300 points. The scale maps the unit square onto that box, and the clip path
     * is given in those unit coordinates.
     */
    private void writePsHeader(OutputStream outputStream, E.Bitmap bitmap, String header) throws IOException {
        ImageEncoder.writeString(outputStream, header);
        double widthPt = (double) bitmap.m_nWidth * 72.0 / (double) this.dpiX;
        double heightPt = (double) bitmap.m_nHeight * 72.0 / (double) this.dpiY;
        ImageEncoder.writeString(outputStream, "%%BoundingBox: 0 0 " + (int) (widthPt + 0.5) + " " + (int) (heightPt + 0.5) + "\n");
        ImageEncoder.writeString(outputStream, "gsave\n");
        ImageEncoder.writeString(outputStream, ImageEncoder.formatDouble(widthPt) + " " + ImageEncoder.formatDouble(heightPt) + " scale\n");
        this.writeClipPath(outputStream, bitmap);
    }

    /**
     * Level 1 output is grayscale hexadecimal data. Full-colour pixels become 8-bit brightness
     * values, and palette entries are converted once to levels of the bitmap's depth.
     */
    private void writePsImage1(OutputStream outputStream, E.Bitmap bitmap) throws IOException {
        this.writePsHeader(outputStream, bitmap, "%!PS-Adobe-1.0 EPSF-1.2\n");
        ImageEncoder.writeString(outputStream, "/picstr " + ImageEncoder.packedWidth(this.bitDepth(), bitmap.m_nWidth) + " string def\n");
        int bits = this.bitDepth();
        // The matrix maps the rows, stored top-down, onto the unit square with the first row at
        // the top.
        ImageEncoder.writeString(outputStream, bitmap.m_nWidth + " " + bitmap.m_nHeight + " " + (bits <= 8 ? bits : 8) + " [" + bitmap.m_nWidth + " 0 0 -" + bitmap.m_nHeight + " 0 " + bitmap.m_nHeight + "]\n");
        ImageEncoder.writeString(outputStream, "{currentfile picstr readhexstring pop}\n");
        ImageEncoder.writeString(outputStream, "image\n");
        if (bits == 24) {
            for (int y = 0; y < bitmap.m_nHeight; ++y) {
                int pos = y * bitmap.m_nWidth;
                for (int x = 0; x < bitmap.m_nWidth; ++x) {
                    this.writeHexByte(outputStream, ImageEncoder.quantizeComponent(bitmap.m_iImage[pos++], 8));
                }
                outputStream.write(10);
            }
        } else {
            // Each palette entry is reduced to a gray level once, so each pixel then needs only a
            // table lookup.
            int[] levels = new int[this.paletteArray.length];
            for (int i = 0; i < levels.length; ++i) {
                levels[i] = ImageEncoder.quantizeComponent(this.paletteArray[i], bits);
            }
            if (bits == 8) {
                for (int y = 0; y < bitmap.m_nHeight; ++y) {
                    int pos = y * bitmap.m_nWidth;
                    for (int x = 0; x < bitmap.m_nWidth; ++x) {
                        this.writeHexByte(outputStream, levels[bitmap.m_bImage[pos++] & 255]);
                    }
                    outputStream.write(10);
                }
            } else {
                // Packs gray levels from the high bits down, and flushes a partial byte at the end
                // of each row to match the string length in picstr.
                int startShift = 8 - bits;
                for (int y = 0; y < bitmap.m_nHeight; ++y) {
                    int pos = y * bitmap.m_nWidth;
                    int shift = startShift;
                    int value = 0;
                    for (int x = 0; x < bitmap.m_nWidth; ++x) {
                        value |= levels[bitmap.m_bImage[pos++] & 255] << shift;
                        if (shift == 0) {
                            this.writeHexByte(outputStream, value);
                            shift = startShift;
                            value = 0;
                            continue;
                        }
                        shift -= bits;
                    }
                    if (shift != startShift) {
                        this.writeHexByte(outputStream, value);
                    }
                    outputStream.write(10);
                }
            }
        }
        ImageEncoder.writeString(outputStream, "grestore\n");
    }

    /**
     * Collects bytes big-endian into one 32-bit group. The fourth byte completes the group, which
     * is then written out.
     */
    private void encodeAscii85Byte(OutputStream outputStream, byte value) throws IOException {
        long bits = value & 255;
        switch (this.pendingCount) {
            case 0: {
                this.pendingBits = bits << 24;
                this.pendingCount = 1;
                break;
            }
            case 1: {
                this.pendingBits |= bits << 16;
                this.pendingCount = 2;
                break;
            }
            case 2: {
                this.pendingBits |= bits << 8;
                this.pendingCount = 3;
                break;
            }
            // The count is set to 4 before writing so that writeAscii85Group emits all five
            // digits, or the single zero-group character.
            case 3: {
                this.pendingBits |= bits;
                this.pendingCount = 4;
                this.writeAscii85Group(outputStream, this.pendingBits);
                this.pendingCount = 0;
            }
        }
    }

    /**
     * Must run after the last byte. For example, one leftover byte produces two digits before the
     * end marker.
     */
    public void finishAscii85(OutputStream outputStream) throws IOException {
        // A partial group of 1 to 3 bytes is flushed as count + 1 digits, followed by the end marker.
        if (this.pendingCount > 0) {
            this.writeAscii85Group(outputStream, this.pendingBits);
            this.pendingCount = 0;
        }
        this.writeAscii85Char(outputStream, 126);
        this.writeAscii85Char(outputStream, 62);
    }

    // Writes the pending bytes as their count + 1 base-85 digits; an all-zero full group may be written as 'z'
    private void writeAscii85Group(OutputStream outputStream, long group) throws IOException {
        // The divisors are 85 to the power 4, 3, 2 and 1, so c1 to c5 are the base-85 digits from
        // the most significant, each offset by 33.
        int c1 = (int) (group / 52200625L + 33L);
        group %= 52200625L;
        int c2 = (int) (group / 614125L + 33L);
        group %= 614125L;
        int c3 = (int) (group / 7225L + 33L);
        group %= 7225L;
        int c4 = (int) (group / 85L + 33L);
        int c5 = (int) (group % 85L + 33L);
        // Only a complete group of four zero bytes is shortened this way. A partial group of zeros
        // still writes its digits.
        if (this.pendingCount == 4 && c1 == 33 && c2 == 33 && c3 == 33 && c4 == 33 && c5 == 33) {
            this.writeAscii85Char(outputStream, 122);
        } else {
            this.writeAscii85Char(outputStream, c1);
            this.writeAscii85Char(outputStream, c2);
            if (this.pendingCount >= 2) this.writeAscii85Char(outputStream, c3);
            if (this.pendingCount >= 3) this.writeAscii85Char(outputStream, c4);
            if (this.pendingCount >= 4) this.writeAscii85Char(outputStream, c5);
        }
    }

    /**
     * Writes a line separator before a character when 80 characters are already on the line, then
     * counts the new character.
     */
    private void writeAscii85Char(OutputStream outputStream, int c) throws IOException {
        if (this.column >= 80) {
            this.column = 0;
            ImageEncoder.writeByte(outputStream, 10);
        }
        ++this.column;
        ImageEncoder.writeByte(outputStream, c);
    }

    /**
     * Each call starts a fresh accumulator and ends with its own end marker, so every call forms a
     * complete ASCII85 stream.
     */
    private void writeAscii85Bytes(OutputStream outputStream, byte[] data, int start, int length) throws IOException {
        this.pendingCount = 0;
        this.pendingBits = 0L;
        int end = start + length - 1;
        if (this.rle) {
            // PostScript run-length packets: 257 - n repeats the next byte n times, n - 1 copies n bytes
            do {
                int run;
                if ((run = ImageEncoder.runLength(data, start, end)) > 1) {
                    byte value = data[start];
                    start += run;
                    // A packet repeats at most 128 bytes, written as byte 129 (-127). For example,
                    // a run of 300 becomes two packets of 128 and one of 44, which is written as
                    // 213.
                    while (run > 128) {
                        this.encodeAscii85Byte(outputStream, (byte) -127);
                        this.encodeAscii85Byte(outputStream, value);
                        run -= 128;
                    }
                    if (run <= 0) continue;
                    this.encodeAscii85Byte(outputStream, (byte) (257 - run));
                    this.encodeAscii85Byte(outputStream, value);
                    continue;
                }
                int literal = ImageEncoder.distinctLength(data, start, end);
                // A literal packet copies at most 128 bytes, so its header byte is at most 127.
                while (literal > 128) {
                    this.encodeAscii85Byte(outputStream, (byte) 127);
                    for (int i = 0; i < 128; ++i) {
                        this.encodeAscii85Byte(outputStream, data[start++]);
                    }
                    literal -= 128;
                }
                if (literal <= 0) continue;
                this.encodeAscii85Byte(outputStream, (byte) (literal - 1));
                for (int i = 0; i < literal; ++i) {
                    this.encodeAscii85Byte(outputStream, data[start++]);
                }
            } while (start <= end);
            // The byte 128 (-128) ends the run-length data before the ASCII85 end marker.
            this.encodeAscii85Byte(outputStream, (byte) -128);
        } else {
            for (int i = start; i <= end; ++i) {
                this.encodeAscii85Byte(outputStream, data[i]);
            }
        }
        this.finishAscii85(outputStream);
    }

    /**
     * Each char is written as its low 8 bits, so only characters up to 255 come out unchanged.
     */
    private static void writeString(OutputStream outputStream, String text) throws IOException {
        int length = text.length();
        for (int i = 0; i < length; ++i) {
            outputStream.write(text.charAt(i));
        }
    }

    /**
     * Level 2 output uses ASCII85, with run-length packets added when RLE is set. Full colour uses
     * three per-row channel strings, and a palette uses an indexed colour space with binary
     * indices.
     */
    private void writePsImage2(OutputStream outputStream, E.Bitmap bitmap) throws IOException {
        this.column = 0;
        this.writePsHeader(outputStream, bitmap, "%!PS-Adobe-2.0 EPSF-2.0\n");
        int bits = this.bitDepth();
        if (bits == 24) {
            // Each row is sent as three separate ASCII85 streams, one per channel, read in turn by
            // the three procedures.
            ImageEncoder.writeString(outputStream, "/redstring " + bitmap.m_nWidth + " string def\n");
            ImageEncoder.writeString(outputStream, "/greenstring " + bitmap.m_nWidth + " string def\n");
            ImageEncoder.writeString(outputStream, "/bluestring " + bitmap.m_nWidth + " string def\n");
            ImageEncoder.writeString(outputStream, bitmap.m_nWidth + " " + bitmap.m_nHeight + " 8 [" + bitmap.m_nWidth + " 0 0 -" + bitmap.m_nHeight + " 0 " + bitmap.m_nHeight + "]\n");
            ImageEncoder.writeString(outputStream, "{currentfile /ASCII85Decode filter" + (this.rle ? " /RunLengthDecode filter " : " ") + "redstring readstring pop}\n");
            ImageEncoder.writeString(outputStream, "{currentfile /ASCII85Decode filter" + (this.rle ? " /RunLengthDecode filter " : " ") + "greenstring readstring pop}\n");
            ImageEncoder.writeString(outputStream, "{currentfile /ASCII85Decode filter" + (this.rle ? " /RunLengthDecode filter " : " ") + "bluestring readstring pop}\n");
            ImageEncoder.writeString(outputStream, "true 3 colorimage\n");
            byte[] reds = new byte[bitmap.m_nWidth];
            byte[] greens = new byte[bitmap.m_nWidth];
            byte[] blues = new byte[bitmap.m_nWidth];
            int pos = 0;
            for (int y = 0; y < bitmap.m_nHeight; ++y) {
                for (int x = 0; x < bitmap.m_nWidth; ++x) {
                    int color = bitmap.m_iImage[pos++];
                    reds[x] = (byte) ImageEncoder.red(color);
                    greens[x] = (byte) ImageEncoder.green(color);
                    blues[x] = (byte) ImageEncoder.blue(color);
                }
                this.writeAscii85Bytes(outputStream, reds, 0, reds.length);
                this.writeAscii85Bytes(outputStream, greens, 0, reds.length);
                this.writeAscii85Bytes(outputStream, blues, 0, reds.length);
            }
        } else {
            // The colour table always has 2 to the power bits entries, so a 3-colour palette at 2
            // bits still lists 4.
            ImageEncoder.writeString(outputStream, "[/Indexed /DeviceRGB " + ((1 << bits) - 1) + "\n <");
            for (int i = 0; i < 1 << bits; ++i) {
                int color;
                if (i != 0) {
                    outputStream.write(i % 10 != 0 ? 32 : 10);
                }
                if (i < this.paletteArray.length) {
                    color = this.paletteArray[i];
                    this.writeHexByte(outputStream, ImageEncoder.red(color));
                    this.writeHexByte(outputStream, ImageEncoder.green(color));
                    this.writeHexByte(outputStream, ImageEncoder.blue(color));
                    continue;
                }
                // Entries beyond the palette are filled with 255 in each component. Index bytes
                // never refer to them.
                color = 255;
                this.writeHexByte(outputStream, color);
                this.writeHexByte(outputStream, color);
                this.writeHexByte(outputStream, color);
            }
            ImageEncoder.writeString(outputStream, ">\n] setcolorspace\n<<\n");
            ImageEncoder.writeString(outputStream, "/ImageType 1\n");
            ImageEncoder.writeString(outputStream, "/Width " + bitmap.m_nWidth + "\n");
            ImageEncoder.writeString(outputStream, "/Height " + bitmap.m_nHeight + "\n");
            ImageEncoder.writeString(outputStream, "/BitsPerComponent " + bits + "\n");
            ImageEncoder.writeString(outputStream, "/MultipleDataSources false\n");
            ImageEncoder.writeString(outputStream, "/Decode [0 " + ((1 << bits) - 1) + "]\n");
            ImageEncoder.writeString(outputStream, "/ImageMatrix [" + bitmap.m_nWidth + " 0 0 -" + bitmap.m_nHeight + " 0 " + bitmap.m_nHeight + "]\n");
            ImageEncoder.writeString(outputStream, "/DataSource currentfile /ASCII85Decode filter");
            if (this.rle) {
                ImageEncoder.writeString(outputStream, " /RunLengthDecode filter");
            }
            ImageEncoder.writeString(outputStream, "\n>>\nimage\n");
            if (bits == 8) {
                this.writeAscii85Bytes(outputStream, bitmap.m_bImage, 0, bitmap.m_nWidth * bitmap.m_nHeight);
            } else {
                // Rows are packed from the high bits down and padded to whole bytes, as the
                // indexed image data expects.
                int perByte = 8 / bits;
                int rowBytes = bitmap.m_nWidth / perByte;
                if (bitmap.m_nWidth % perByte != 0) {
                    ++rowBytes;
                }
                byte[] packed = new byte[rowBytes * bitmap.m_nHeight];
                int src = 0;
                int dst = 0;
                for (int y = 0; y < bitmap.m_nHeight; ++y) {
                    int shift = 8 - bits;
                    int value = 0;
                    for (int x = 0; x < bitmap.m_nWidth; ++x) {
                        value |= (bitmap.m_bImage[src++] & 255) << shift;
                        if (shift == 0) {
                            packed[dst++] = (byte) value;
                            shift = 8 - bits;
                            value = 0;
                            continue;
                        }
                        shift -= bits;
                    }
                    if (shift != 8 - bits) {
                        packed[dst++] = (byte) value;
                    }
                }
                this.writeAscii85Bytes(outputStream, packed, 0, packed.length);
            }
        }
        ImageEncoder.writeString(outputStream, "\ngrestore\n");
    }

    /**
     * Level 3 output is identical to level 2.
     */
    private void writePsImage3(OutputStream outputStream, E.Bitmap bitmap) throws IOException {
        this.writePsImage2(outputStream, bitmap);
    }

    /**
     * The encoder is created on first use and kept for later calls.
     */
    private E.PngEncoder pngEncoder() {
        if (this.pngEncoder == null) {
            this.pngEncoder = new E.PngEncoder();
        }
        return this.pngEncoder;
    }

    private GifEncoder gifEncoder() {
        if (this.gifEncoder == null) {
            this.gifEncoder = new GifEncoder();
        }
        return this.gifEncoder;
    }

    public void setPackBits(boolean packBits) {
        this.packBits = packBits;
    }

    public void setRLE(boolean rle) {
        this.rle = rle;
    }

    /**
     * Checks whether any pixel shows the background colour, since only then is a clip path worth
     * writing. An indexed bitmap is searched by the background's palette position.
     */
    private boolean hasBackground(E.Bitmap bitmap) {
        if (this.backgroundColor == null) {
            return false;
        }
        int count = bitmap.m_nWidth * bitmap.m_nHeight;
        int background = -16777216 | this.backgroundColor.getRGB();
        if (bitmap.m_iImage != null) {
            for (int i = 0; i < count; ++i) {
                if (bitmap.m_iImage[i] != background) continue;
                return true;
            }
        } else if (bitmap.m_bImage != null) {
            int index = this.backgroundIndex();
            if (index < 0) {
                return false;
            }
            for (int i = 0; i < count; ++i) {
                if ((bitmap.m_bImage[i] & 255) != index) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the background with alpha forced opaque. It returns -1 when no background colour is
     * set or no palette entry matches.
     */
    private int backgroundIndex() {
        if (this.backgroundColor == null) {
            return -1;
        }
        int background = -16777216 | this.backgroundColor.getRGB();
        for (int i = 0; i < this.paletteArray.length; ++i) {
            if (this.paletteArray[i] != background) continue;
            return i;
        }
        return -1;
    }

    // Extends a rectangle ending at this row with the same span, or starts a new one
    private static void addRun(ObjectList rects, int row, int left, int right) {
        // Searches backwards for a rectangle that ends at this row with the same left and right
        // edges and grows it by one row. For example, a span from 2 to 4 on rows 5 and 6 becomes
        // one rectangle from row 5 to row 7.
        for (int i = rects.getSize() - 1; i >= 0; --i) {
            Rect rect = (Rect) rects.getObject(i);
            if (rect.bottom != row || rect.left != left || rect.right != right) continue;
            rect.bottom = row + 1;
            return;
        }
        rects.add(new Rect(left, row, right, row + 1));
    }

    /**
     * Does nothing when no pixel shows the background. Otherwise, each row's runs of other pixels
     * become rectangles, and the rectangles are written as one path in unit coordinates.
     */
    private void writeClipPath(OutputStream outputStream, E.Bitmap bitmap) throws IOException {
        boolean background;
        int match;
        if (!this.hasBackground(bitmap)) {
            return;
        }
        // Clip to the runs of non-background pixels so the background is left unpainted
        ObjectList rects = new ObjectList(Rect.class);
        int pos = 0;
        if (bitmap.m_iImage == null) {
            match = this.backgroundIndex();
            // Spans are half-open, from runStart up to the first background pixel. For example,
            // the row B B X X B gives one span from 2 to 4, and a span running to the row's end
            // closes at the width.
            for (int y = 0; y < bitmap.m_nHeight; ++y) {
                background = (bitmap.m_bImage[pos++] & 255) == match;
                int runStart = 0;
                for (int x = 1; x < bitmap.m_nWidth; ++x) {
                    if ((bitmap.m_bImage[pos++] & 255) == match) {
                        if (!background) {
                            ImageEncoder.addRun(rects, y, runStart, x);
                            background = true;
                        }
                    } else if (background) {
                        background = false;
                        runStart = x;
                    }
                }
                if (background) continue;
                ImageEncoder.addRun(rects, y, runStart, bitmap.m_nWidth);
            }
        } else {
            match = -16777216 | this.backgroundColor.getRGB();
            for (int y = 0; y < bitmap.m_nHeight; ++y) {
                background = bitmap.m_iImage[pos++] == match;
                int runStart = 0;
                for (int x = 1; x < bitmap.m_nWidth; ++x) {
                    if (bitmap.m_iImage[pos++] == match) {
                        if (!background) {
                            ImageEncoder.addRun(rects, y, runStart, x);
                            background = true;
                        }
                    } else if (background) {
                        background = false;
                        runStart = x;
                    }
                }
                if (background) continue;
                ImageEncoder.addRun(rects, y, runStart, bitmap.m_nWidth);
            }
        }
        ImageEncoder.writeString(outputStream, "newpath\n");
        int size = rects.getSize();
        // Coordinates are divided by the bitmap size because writePsHeader scaled the unit square
        // to the image.
        double scaleX = 1.0 / (double) bitmap.m_nWidth;
        double scaleY = 1.0 / (double) bitmap.m_nHeight;
        for (int i = 0; i < size; ++i) {
            Rect rect = (Rect) rects.getObject(i);
            double left = (double) rect.left * scaleX;
            double right = (double) rect.right * scaleX;
            // Rows count down from the top while PostScript counts up, so row positions are
            // subtracted from the height.
            double top = (double) (bitmap.m_nHeight - rect.top) * scaleY;
            double bottom = (double) (bitmap.m_nHeight - rect.bottom) * scaleY;
            ImageEncoder.writeString(outputStream, left + " " + bottom + " moveto ");
            ImageEncoder.writeString(outputStream, right + " " + bottom + " lineto ");
            ImageEncoder.writeString(outputStream, right + " " + top + " lineto ");
            ImageEncoder.writeString(outputStream, left + " " + top + " lineto ");
            ImageEncoder.writeString(outputStream, left + " " + bottom + " lineto\n");
        }
        ImageEncoder.writeString(outputStream, "0 0 moveto\nclosepath\nclip\n");
    }

    /**
     * Returns the ARGB value of a pixel from either form of bitmap. Reading an index byte needs
     * paletteArray from the same build.
     */
    private int pixelAt(E.Bitmap bitmap, int index) {
        return bitmap.m_iImage != null ? bitmap.m_iImage[index] : this.paletteArray[bitmap.m_bImage[index] & 255];
    }

    /**
     * Writes 3 bytes per pixel in red, green, blue order, top row first, with no header.
     */
    private void writePdfImage(OutputStream outputStream) throws IOException, SXException {
        if (outputStream == null) {
            this.throwBadArgument();
        }
        E.Bitmap bitmap = this.buildBitmap();
        int pos = 0;
        for (int y = 0; y < bitmap.m_nHeight; ++y) {
            for (int x = 0; x < bitmap.m_nWidth; ++x) {
                int color = this.pixelAt(bitmap, pos++);
                ImageEncoder.writeByte(outputStream, ImageEncoder.red(color));
                ImageEncoder.writeByte(outputStream, ImageEncoder.green(color));
                ImageEncoder.writeByte(outputStream, ImageEncoder.blue(color));
            }
        }
    }

    /**
     * Encodes a caller's image, without drawing. An indexed byte image keeps its own palette and
     * indices, and any other image is read as ARGB pixels.
     */
    public byte[] encodePNG(Image image) {
        Image source = ChartEngine.getJDKAdapter().getImage(image);
        this.imageWidth = source.getWidth(null);
        this.imageHeight = source.getHeight(null);
        E.Bitmap bitmap;
        if (ChartEngine.getJDKAdapter().isByteImage(source)) {
            bitmap = this.makeBitmap(ChartEngine.getJDKAdapter().getImagePalette(source), ChartEngine.getJDKAdapter().getPixelBytes(source));
        } else {
            int[] pixels = ChartEngine.getJDKAdapter().getPixels(source);
            CI.IntList colors = new CI.IntList(null, true, false, true);
            int i = 0;
            // Adding stops once the list exceeds 256 entries. That many colours are written as a
            // full-colour bitmap, and fewer are mapped to an indexed one.
            while (i < pixels.length && colors.getSize() <= 256) {
                colors.add(pixels[i]);
                ++i;
            }
            bitmap = colors.getSize() > 256 ? this.toRgbBitmap(pixels) : this.toIndexedBitmap(colors, pixels);
        }
        return this.pngEncoder().encode(bitmap);
    }

    /**
     * Any earlier pending pixels are dropped. Nothing is kept when no image output is wanted.
     */
    private void capturePixels() {
        this.pendingIndices = null;
        this.pendingPixels = null;
        if (this.imageOutput) {
            if (this.activePalette != null) {
                // An indexed image yields its index bytes directly. If the raster is not a byte
                // image, ARGB pixels are read instead and mapped later.
                this.pendingIndices = this.image != null ? ChartEngine.getJDKAdapter().getPixelBytes(this.image) : null;
                if (this.pendingIndices == null) {
                    this.pendingPixels = this.image != null ? ChartEngine.getJDKAdapter().getPixels(this.image) : null;
                }
            } else {
                this.pendingPixels = this.image != null ? ChartEngine.getJDKAdapter().getPixels(this.image) : null;
            }
            if (this.pendingPixels != null) {
                // Alpha is forced opaque so that pixels compare equal to the opaque palette
                // entries and the background checks.
                for (int i = 0; i < this.pendingPixels.length; ++i) {
                    this.pendingPixels[i] = -16777216 | this.pendingPixels[i];
                }
            }
        }
        // The image is dropped only after its pixels are copied, so nothing is lost.
        if (this.destroyImage) {
            this.image = null;
        }
    }

    public void setDestroyImage(boolean destroy) {
        this.destroyImage = destroy;
    }

    /**
     * Returns null instead of throwing when the class is absent.
     */
    static Class classForNameOrNull(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException classNotFoundException) {
            return null;
        }
    }

    /**
     * Assigns each distinct ARGB value an index in order of first appearance, and counts repeats
     * through the list's frequencies. For example, the pixels A B A get the indices 0 1 0.
     */
    private static class Pixels {
        private final CI.IntList colors = new CI.IntList(null, false, false, true);
        /**
         * The class named by the string is loaded once and cached in yClass.
         */
        private final SortedList items = new SortedList(yClass != null ? yClass : (yClass = ImageEncoder.classForNameOrNull("com.selnotia.Y")));
        /**
         * A single probe item is reused for lookups, so a search allocates nothing and only new
         * colours create items.
         */
        private final PixelItem probe = new PixelItem(-1, -1);

        /**
         * A known colour returns its stored index and raises its frequency. A new colour is
         * appended, and the index returned by add is remembered.
         */
        private int addColor(int color) {
            this.probe.setValue(color);
            int found = this.items.findItem(this.probe);
            int index = found >= 0 ? ((PixelItem) this.items.getObjectFast(found)).getIndex() : this.colors.add(color);
            if (found >= 0) {
                this.colors.increaseFrequency(index);
            } else {
                this.items.addItem(new PixelItem(color, index));
            }
            return index;
        }

        private CI.IntList colorList() {
            return this.colors;
        }

        private int size() {
            return this.colors.getSize();
        }

        private static class PixelItem
        extends SortedItem {
            private int value;
            private final int index;

            @Override
            public final int compare(ListItem other, ZI.CompareContext context) {
                int otherValue = ((PixelItem) other).value;
                return this.value != otherValue ? (this.value >= otherValue ? 1 : -1) : 0;
            }

            private int getIndex() {
                return this.index;
            }

            private void setValue(int value) {
                this.value = value;
            }

            private PixelItem(int value, int index) {
                this.value = value;
                this.index = index;
            }
        }
    }
}
